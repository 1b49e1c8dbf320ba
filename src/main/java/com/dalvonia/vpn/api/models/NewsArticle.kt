package com.dalvonia.vpn.api.models

import com.google.gson.annotations.SerializedName

/**
 * content is HTML and only sent by the detail call; the list sends the excerpt.
 */
data class NewsArticle(
    @SerializedName("id") val id: String,
    @SerializedName("title") val title: String,
    @SerializedName("excerpt") val excerpt: String?,
    @SerializedName("content") val content: String?,
    @SerializedName("image_url") val imageUrl: String?,
    @SerializedName("created_at") val createdAt: String
)

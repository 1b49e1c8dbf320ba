/*
 * Body of ApiService.getNewsDetail, naming the user and the article by id.
 */
package com.dalvonia.vpn.api.models

import com.google.gson.annotations.SerializedName

data class NewsDetailRequest(
    @SerializedName("user_id") val userId: String,
    @SerializedName("news_id") val newsId: String
)

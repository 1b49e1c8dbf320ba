/*
 * Body of ApiService.getNewsList: the user id, the page wanted and the articles per page.
 */
package com.dalvonia.vpn.api.models

import com.google.gson.annotations.SerializedName

data class NewsListRequest(
    @SerializedName("user_id") val userId: String,
    @SerializedName("page") val page: Int,
    @SerializedName("limit") val limit: Int
)

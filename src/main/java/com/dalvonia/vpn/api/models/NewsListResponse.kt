/*
 * Answer of ApiService.getNewsList: one page of articles plus the Pagination giving the page
 * count.
 */
package com.dalvonia.vpn.api.models

import com.google.gson.annotations.SerializedName

data class NewsListResponse(
    @SerializedName("status") val status: Int,
    @SerializedName("data") val data: List<NewsArticle>?,
    @SerializedName("pagination") val pagination: Pagination?
)

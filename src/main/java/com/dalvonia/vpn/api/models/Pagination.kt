/*
 * Position within the news list: the current page and the total page count.
 */
package com.dalvonia.vpn.api.models

import com.google.gson.annotations.SerializedName

data class Pagination(
    @SerializedName("page") val page: Int,
    @SerializedName("total_pages") val totalPages: Int
)

/*
 * Answer of ApiService.getProfile; data is the user record, or null.
 */
package com.dalvonia.vpn.api.models

import com.google.gson.annotations.SerializedName

data class ProfileResponse(
    @SerializedName("status") val status: Int,
    @SerializedName("data") val data: User?
)

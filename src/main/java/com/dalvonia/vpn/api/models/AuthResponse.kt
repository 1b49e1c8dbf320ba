package com.dalvonia.vpn.api.models

import com.google.gson.annotations.SerializedName

/**
 * Answer of register and Google sign-in; isNewUser is only sent by Google sign-in.
 */
data class AuthResponse(
    @SerializedName("status") val status: Int,
    @SerializedName("data") val data: User?,
    @SerializedName("error") val error: String?,
    @SerializedName("is_new_user") val isNewUser: Boolean?
)

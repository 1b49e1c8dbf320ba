/*
 * Gson request body for account registration; referralCode defaults to null, so callers may leave
 * it out when no code is given.
 */
package com.dalvonia.vpn.api.models

import com.google.gson.annotations.SerializedName

data class RegisterRequest(
    @SerializedName("username") val username: String,
    @SerializedName("email") val email: String,
    @SerializedName("password") val password: String,
    @SerializedName("referral_code") val referralCode: String? = null
)

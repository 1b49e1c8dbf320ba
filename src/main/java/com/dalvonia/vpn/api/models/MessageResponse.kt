/*
 * Status plus optional message and error texts; returned by submitReferralCode.
 */
package com.dalvonia.vpn.api.models

import com.google.gson.annotations.SerializedName

data class MessageResponse(
    @SerializedName("status") val status: Int,
    @SerializedName("message") val message: String?,
    @SerializedName("error") val error: String?
)

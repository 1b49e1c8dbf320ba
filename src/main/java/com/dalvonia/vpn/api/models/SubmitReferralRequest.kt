/*
 * Gson request body linking a referral code to the given user id.
 */
package com.dalvonia.vpn.api.models

import com.google.gson.annotations.SerializedName

data class SubmitReferralRequest(
    @SerializedName("user_id") val userId: String,
    @SerializedName("referral_code") val referralCode: String
)

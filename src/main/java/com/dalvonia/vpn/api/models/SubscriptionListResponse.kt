/*
 * Gson response bundling a numeric status and message with the user's subscription status and the
 * list of available plans.
 */
package com.dalvonia.vpn.api.models

import com.google.gson.annotations.SerializedName

data class SubscriptionListResponse(
    @SerializedName("status") val status: Int,
    @SerializedName("message") val message: String,
    @SerializedName("user_status") val userStatus: UserSubscriptionStatus,
    @SerializedName("plans") val plans: List<SubscriptionPlan>
)

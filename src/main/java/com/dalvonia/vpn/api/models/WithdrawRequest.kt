/*
 * Gson maps userId, toAddress and amount to the snake_case keys user_id, to_address and amount.
 */
package com.dalvonia.vpn.api.models

import com.google.gson.annotations.SerializedName

data class WithdrawRequest(
    @SerializedName("user_id") val userId: String,
    @SerializedName("to_address") val toAddress: String,
    @SerializedName("amount") val amount: Double
)

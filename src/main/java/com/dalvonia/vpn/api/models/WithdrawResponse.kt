/*
 * Gson reads this reply; txid and newBalance are nullable, and newBalance is kept as text, not a
 * number.
 */
package com.dalvonia.vpn.api.models

import com.google.gson.annotations.SerializedName

data class WithdrawResponse(
    @SerializedName("status") val status: Int,
    @SerializedName("message") val message: String,
    @SerializedName("txid") val txid: String?,
    @SerializedName("new_balance") val newBalance: String?
)

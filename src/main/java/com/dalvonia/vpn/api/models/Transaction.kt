/*
 * Holds one payment transaction that Gson reads from JSON by its SerializedName keys; amount and
 * timestamp stay strings, and only txid is declared nullable.
 */
package com.dalvonia.vpn.api.models

import com.google.gson.annotations.SerializedName

data class Transaction(
    @SerializedName("id") val id: String,
    @SerializedName("amount") val amount: String,
    @SerializedName("currency") val currency: String,
    @SerializedName("payment_method") val paymentMethod: String,
    @SerializedName("txid") val txid: String?,
    @SerializedName("status") val status: String,
    @SerializedName("created_at") val createdAt: String
)

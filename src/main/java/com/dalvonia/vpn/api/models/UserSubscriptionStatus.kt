package com.dalvonia.vpn.api.models

import com.google.gson.annotations.SerializedName

/**
 * Resposta da API para o status da assinatura.
 */
data class UserSubscriptionStatus(
    @SerializedName("is_premium") val isPremium: Boolean,
    @SerializedName("plan_name") val planName: String,
    @SerializedName("days_remaining") val daysRemaining: Int,
    @SerializedName("expiration_date") val expirationDate: String?,
    // Saldo de RXD (Base Unit)
    @SerializedName("balance_rxd") val balanceRxd: String
)

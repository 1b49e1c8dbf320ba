/*
 * Describes a user account as the API returns it, which Gson parses by the SerializedName keys.
 * Balances, byte counts and rank are kept as strings, so any arithmetic must parse them first;
 * authToken and referralCode are the only non-null strings without a default.
 */
package com.dalvonia.vpn.api.models

import com.google.gson.annotations.SerializedName

/**
 * Defaults such as balance "0.00" apply only when Kotlin code calls this constructor; Gson builds
 * the object without calling it, so an absent key leaves null, 0 or false.
 */
data class User(
    @SerializedName("id")
    val id: String?,

    @SerializedName("user_id")
    val userId: String?,

    @SerializedName("username")
    val username: String?,

    @SerializedName("email")
    val email: String?,

    @SerializedName("auth_token")
    val authToken: String,

    @SerializedName("total_earned") // Usamos o nome EXATO do JSON
    val totalEarned: String?,

    @SerializedName("balance") val balance: String? = "0.00",
    @SerializedName("shield_token_balance") val shieldTokenBalance: String? = "0.00",

    @SerializedName("total_nonconverted_data") val redeemableData: String? = "0", // Bytes para Mintar
    @SerializedName("total_data_consumed_month") val monthlyData: String? = "0", // Bytes consumidos no mês

    @SerializedName("radiant_address") val radiantAddress: String? = null,
    @SerializedName("total_data_consumed_lifetime") val totalDataConsumedLifetime: String? = "0",

    // Campos de limite diário
    @SerializedName("daily_minted_bytes") val dailyMintedBytes: String? = "0",
    @SerializedName("daily_limit_bytes") val dailyLimitBytes: String? = "536870912", // 512MB como padrão

    @SerializedName("is_premium") val isPremium: Boolean = false,
    @SerializedName("days_remaining") val daysRemaining: Int = 0,
    @SerializedName("referral_code") val referralCode: String,

    // Status de assinatura
    @SerializedName("current_subscription") val currentSubscription: String? = "free",

    @SerializedName("global_rank") val globalRank: String?
)

/*
 * Gson model of one VPN server entry, where flags, port and load arrive as strings and computed
 * properties turn them into typed values.
 */
package com.dalvonia.vpn.api.models

import com.google.gson.annotations.SerializedName

data class Server(
    @SerializedName("id") val id: String,
    @SerializedName("name") val name: String,
    @SerializedName("ip_address") val ipAddress: String,
    @SerializedName("port") val port: String,
    @SerializedName("public_key") val publicKey: String,
    @SerializedName("is_premium") val isPremiumRaw: String,
    @SerializedName("is_tor") val isTorRaw: String?,
    @SerializedName("status") val status: String,
    @SerializedName("current_load") val currentLoad: String,
    @SerializedName("country_code") val countryCode: String? = "US"
) {
    // Values derived from the raw string fields sent by the server
    val isPremium: Boolean get() = isPremiumRaw == "1"
    /**
     * As with isPremium, only the exact string "1" counts as true, so null, "true" or "0" all give
     * false.
     */
    val isTorNode: Boolean get() = isTorRaw == "1"
    /**
     * Blank or non-numeric load falls back to 0, e.g. "42" gives 42 but "n/a" gives 0.
     */
    val load: Int get() = currentLoad.toIntOrNull() ?: 0
    val endpoint: String get() = "$ipAddress:$port"
}

/*
 * Gson model of one purchasable plan; price and priceRxd are separate amounts, and googleProductId
 * may be null, so callers must handle plans without it.
 */
package com.dalvonia.vpn.api.models

import com.google.gson.annotations.SerializedName

data class SubscriptionPlan(
    @SerializedName("id") val id: Int,
    @SerializedName("name") val name: String,
    @SerializedName("description") val description: String,
    @SerializedName("price") val price: Double,
    @SerializedName("price_rxd") val priceRxd: Double,
    @SerializedName("duration_days") val durationDays: Int,
    @SerializedName("google_product_id") val googleProductId: String?
)

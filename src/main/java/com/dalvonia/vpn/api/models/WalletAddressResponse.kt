/*
 * Gson reads a JSON reply holding a numeric status and an address string.
 */
package com.dalvonia.vpn.api.models

import com.google.gson.annotations.SerializedName

data class WalletAddressResponse(
    @SerializedName("status") val status: Int,
    @SerializedName("address") val address: String
)

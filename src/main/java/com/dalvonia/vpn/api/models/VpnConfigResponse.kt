/*
 * Gson maps a JSON reply with a status code, a message and a nested WgConfigData onto this class.
 */
package com.dalvonia.vpn.api.models

import com.google.gson.annotations.SerializedName

data class VpnConfigResponse(
    @SerializedName("status") val status: Int,
    @SerializedName("message") val message: String,
    @SerializedName("config") val config: WgConfigData
)

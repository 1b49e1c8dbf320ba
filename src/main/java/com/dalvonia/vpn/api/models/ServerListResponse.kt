/*
 * Gson wrapper pairing a string status with the parsed server list.
 */
package com.dalvonia.vpn.api.models

import com.google.gson.annotations.SerializedName

data class ServerListResponse(
    @SerializedName("status") val status: String,
    @SerializedName("data") val data: List<Server>
)

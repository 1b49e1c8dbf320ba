package com.dalvonia.vpn.api.models

import com.google.gson.annotations.SerializedName

/**
 * Asks for a tunnel config on one server; the public key is the device identity from KeyManager.
 */
data class VpnConfigRequest(
    @SerializedName("user_id") val userId: String,
    @SerializedName("server_id") val serverId: String,
    @SerializedName("public_key") val publicKey: String
)

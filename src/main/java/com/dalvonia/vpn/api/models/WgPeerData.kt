/*
 * Gson fills publicKey, endpoint and allowedIps from same-named JSON keys, each as one unparsed
 * string.
 */
package com.dalvonia.vpn.api.models

import com.google.gson.annotations.SerializedName

data class WgPeerData(
    @SerializedName("publicKey") val publicKey: String,
    @SerializedName("endpoint") val endpoint: String,
    @SerializedName("allowedIps") val allowedIps: String
)

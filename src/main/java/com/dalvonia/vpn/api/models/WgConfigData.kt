/*
 * Groups WgInterfaceData and WgPeerData, read by Gson from the interfaceData and peerData keys.
 */
package com.dalvonia.vpn.api.models

import com.google.gson.annotations.SerializedName

data class WgConfigData(
    @SerializedName("interfaceData") val interfaceData: WgInterfaceData,
    @SerializedName("peerData") val peerData: WgPeerData
)

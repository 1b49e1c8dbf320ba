/*
 * Gson fills address and dns as raw strings, which stay unparsed here.
 */
package com.dalvonia.vpn.api.models

import com.google.gson.annotations.SerializedName

data class WgInterfaceData(
    @SerializedName("address") val address: String,
    @SerializedName("dns") val dns: String
)

/*
 * Gson wrapper for settings, whose status is numeric, not a string.
 */
package com.dalvonia.vpn.api.models

import com.google.gson.annotations.SerializedName

data class SettingsResponse(
    @SerializedName("status") val status: Int,
    @SerializedName("data") val data: AppConfigData
)

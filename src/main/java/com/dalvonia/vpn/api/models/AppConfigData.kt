package com.dalvonia.vpn.api.models

import com.google.gson.annotations.SerializedName

/**
 * Public app settings. Flags arrive as strings: "true" in any case or "1" switches them on.
 */
data class AppConfigData(
    @SerializedName("android_force_update") val androidForceUpdate: String?,
    @SerializedName("android_latest_version_code") val androidLatestVersionCode: String?,
    @SerializedName("maintenance_mode") val maintenanceMode: String?
)

/*
 * Body of ApiService.getServers, sending only the user id.
 */
package com.dalvonia.vpn.api.models

import com.google.gson.annotations.SerializedName

data class ServerListRequest(
    @SerializedName("user_id") val userId: String
)

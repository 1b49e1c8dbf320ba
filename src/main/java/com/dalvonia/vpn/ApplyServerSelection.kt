/*
 * Makes a server the current selection, showing its name and a status line that depends on its Tor
 * flag.
 */
package com.dalvonia.vpn

import android.content.SharedPreferences

import com.dalvonia.vpn.api.models.Server

internal fun MainActivity.applyServerSelection(server: Server, prefs: SharedPreferences) {
    selectedServerId = server.id
    tvServerName.text = server.name
    tvServerDetails.text = if (server.isTorNode) "Protocol: Onion over VPN" else "Status: Optimal"

    // apply() writes in the background without blocking the caller.
    prefs.edit()
        .putString("saved_server_id", server.id)
        .putString("saved_server_name", server.name)
        .apply()
}

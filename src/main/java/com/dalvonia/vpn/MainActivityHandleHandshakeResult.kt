package com.dalvonia.vpn

import android.widget.Toast
import com.dalvonia.vpn.api.models.WgConfigData

internal fun MainActivity.handleHandshakeResult(connected: Boolean, configData: WgConfigData) {
    if (connected) {
        // Kernel accepted config, now apply it.
        applyVpnConfig(configData)
    } else {
        // Kernel rejected config; reset UI.
        Toast.makeText(this, "Kernel rejected config.", Toast.LENGTH_SHORT).show()
        // The config is never applied on this path, and the UI returns to idle.
        resetUi()
    }
}

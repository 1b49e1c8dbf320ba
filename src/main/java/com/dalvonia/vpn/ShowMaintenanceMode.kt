/*
 * Signals maintenance with a long toast and red status text, and disables and dims the connect
 * button, relabelling it OFFLINE.
 */
package com.dalvonia.vpn

import android.widget.Toast
import androidx.core.content.ContextCompat

internal fun MainActivity.showMaintenanceMode() {
    Toast.makeText(this, "Servers are in Maintenance Mode.", Toast.LENGTH_LONG).show()
    btnConnect.isEnabled = false
    btnConnect.alpha = 0.5f
    btnConnect.text = "OFFLINE"
    tvStatus.text = "Maintenance Mode"
    tvStatus.setTextColor(ContextCompat.getColor(this, R.color.error_red))
}

/*
 * Shows a hard-coded server and status when the server request fails.
 */
package com.dalvonia.vpn

internal fun MainActivity.showFallbackServer() {
    selectedServerId = "1"
    tvServerName.text = "France Alpha-1"
    tvServerDetails.text = "Status: Optimal"
}

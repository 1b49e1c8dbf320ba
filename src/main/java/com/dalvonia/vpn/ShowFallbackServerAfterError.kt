/*
 * Sets the same hard-coded server after an exception during server selection.
 */
package com.dalvonia.vpn

internal fun MainActivity.showFallbackServerAfterError() {
    selectedServerId = "1"
    tvServerName.text = "France Alpha-1"
    tvServerDetails.text = "Status: Optimal"
}

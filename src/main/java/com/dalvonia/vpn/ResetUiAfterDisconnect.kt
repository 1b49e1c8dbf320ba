/*
 * Resets the UI after a disconnect by delegating entirely to resetUi.
 */
package com.dalvonia.vpn

internal fun MainActivity.resetUiAfterDisconnect() {
    resetUi()
}

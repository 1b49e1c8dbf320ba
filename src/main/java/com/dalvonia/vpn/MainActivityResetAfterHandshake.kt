package com.dalvonia.vpn

/**
 * This only delegates to resetUi(), so both calls reset identically.
 */
internal fun MainActivity.resetAfterHandshake() {
    // Return the UI to its idle state.
    resetUi()
}

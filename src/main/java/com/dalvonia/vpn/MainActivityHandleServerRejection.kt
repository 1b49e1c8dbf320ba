package com.dalvonia.vpn

import android.widget.Toast

internal fun MainActivity.handleServerRejection() {
    // Server rejected the request, so reset UI and notify the user.
    resetUi()
    // The UI resets first, so the toast appears over the idle screen.
    Toast.makeText(this, "Server Rejected Connection", Toast.LENGTH_LONG).show()
}

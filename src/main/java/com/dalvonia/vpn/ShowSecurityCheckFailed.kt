/*
 * Reports a failed security check in the status line and with a long toast.
 */
package com.dalvonia.vpn

import android.widget.Toast

internal fun MainActivity.showSecurityCheckFailed() {
    tvStatus.text = "Security Check Failed"
    Toast.makeText(this, "Security verification failed. Check your connection.", Toast.LENGTH_LONG).show()
}

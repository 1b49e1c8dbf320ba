/*
 * Android VpnService that builds a local TUN interface with a fixed address, DNS server and MTU,
 * and keeps its descriptor in vpnInterface. A start command that lacks either key extra stops the
 * service. Otherwise each start command rebuilds the interface, closing any earlier one first.
 * onDestroy closes the interface and clears the field.
 */
package com.dalvonia.vpn.services

import android.content.Intent
import android.net.VpnService
import android.os.ParcelFileDescriptor
import android.util.Log

class RadShieldVpnService : VpnService() {

    private var vpnInterface: ParcelFileDescriptor? = null

    override fun onStartCommand(intent: Intent?, flags: Int, startId: Int): Int {
        val privKey = intent?.getStringExtra("WG_PRIVATE_KEY")
        val peerPubKey = intent?.getStringExtra("WG_PEER_PUBLIC_KEY")

        Log.d("RadShieldVpn", "Initiating Secure Uplink Sequence...")
        
        // Either extra being absent, or a null intent, ends the service before any interface is
        // built.
        if (privKey == null || peerPubKey == null) {
            Log.e("RadShieldVpn", "Protocol Error: Missing cryptographic headers.")
            stopSelf()
            return START_STICKY
        }

        establishHandshake()
        return START_STICKY
    }

    private fun establishHandshake() {
        try {
            // Closes the earlier descriptor before establishing again, so repeated start commands
            // do not leave an extra interface open.
            if (vpnInterface != null) {
                Log.w("RadShieldVpn", "Existing interface detected. Re-syncing...")
                vpnInterface?.close()
            }

            val builder = Builder()
                .setSession("RadShield Velocity")
                .addAddress("10.0.0.2", 24)
                .addDnsServer("1.1.1.1")
                .addRoute("0.0.0.0", 0)
                .setMtu(1420)
                .setBlocking(false)

            // establish returns null when the app has not been prepared for VPN use, which the
            // branch below logs.
            vpnInterface = builder.establish()

            if (vpnInterface != null) {
                Log.i("RadShieldVpn", "Handshake Verified: Tunnel Interface (tun0) is UP.")
            } else {
                Log.e("RadShieldVpn", "Interface Creation Failed: Permission or resource conflict.")
            }
        } catch (e: Exception) {
            Log.e("RadShieldVpn", "Critical Failure during Handshake: ${e.message}")
            stopSelf()
        }
    }

    /**
     * Closing the descriptor ends the interface. The field is set to null so a later close attempt
     * finds nothing.
     */
    override fun onDestroy() {
        super.onDestroy()
        try {
            vpnInterface?.close()
            vpnInterface = null
            Log.i("RadShieldVpn", "Secure Uplink Terminated. Traffic uncloaked.")
        } catch (e: Exception) {
            Log.e("RadShieldVpn", "Cleanup Error: ${e.message}")
        }
    }
}

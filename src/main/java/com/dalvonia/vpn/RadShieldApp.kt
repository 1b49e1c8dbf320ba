package com.dalvonia.vpn

import android.app.Application
import com.dalvonia.vpn.api.ApiClient
import com.dalvonia.vpn.engine.VpnTunnelManager
import com.dalvonia.vpn.utils.KeyManager

class RadShieldApp : Application() {

    // The Key Manager is accessible from anywhere in the app via (application as RadShieldApp)
    lateinit var keyManager: KeyManager

    /**
     * keyManager is lateinit, so reading it before this assignment throws
     * UninitializedPropertyAccessException.
     */
    override fun onCreate() {
        super.onCreate()

        // --- Initialize ApiClient with context ---
        ApiClient.init(this)

        // --- Initialize Persistent Identity Keys ---
        keyManager = KeyManager(this)
        VpnTunnelManager.init(this)

        // Only the public key is logged, never the private key
        val myPubKey = keyManager.getPublicKey()
        // println output reaches Logcat under the System.out tag.
        println("RadShield Identity: $myPubKey")
    }
}

/*
 * Connects and disconnects a single WireGuard tunnel through the WireGuard Go backend. init must
 * run first and creates the backend once. connect turns WgConfigData and the key pair from
 * KeyManager into a Config and brings the shared activeTunnel handle up. disconnect brings that
 * same handle down. Both calls run on the IO dispatcher, log any exception and return false
 * instead of throwing it.
 */
package com.dalvonia.vpn.engine

import android.content.Context
import android.util.Log
import com.dalvonia.vpn.api.models.WgConfigData
import com.dalvonia.vpn.utils.KeyManager
import com.wireguard.android.backend.Backend
import com.wireguard.android.backend.GoBackend
import com.wireguard.android.backend.Tunnel
import com.wireguard.config.Config
import com.wireguard.config.InetEndpoint
import com.wireguard.config.InetNetwork
import com.wireguard.config.Interface
import com.wireguard.config.Peer
import com.wireguard.crypto.Key
import com.wireguard.crypto.KeyPair
import java.net.InetAddress
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/**
 * Singleton that manages the WireGuard tunnel through the GoBackend.
 */
object VpnTunnelManager {
    private const val TAG = "VpnTunnelManager"
    /**
     * Stays null until init runs. Without it, connect returns false, while disconnect skips the
     * backend call and still returns true.
     */
    var backend: Backend? = null
        private set

    fun init(context: Context) {
        if (backend == null) {
            // Keeps the application context so the long-lived singleton does not hold on to the
            // caller's context; later init calls keep the first backend.
            backend = GoBackend(context.applicationContext)
        }
    }

    // Tunnel handle passed to the backend for every state change
    val activeTunnel: Tunnel = object : Tunnel {
        // Fixed name for the one tunnel this manager controls; connect and disconnect both pass
        // this same object.
        override fun getName(): String = "rad_shield_wg0"

        // State changes are only logged here; nothing else in this object reacts to them.
        override fun onStateChange(newState: Tunnel.State) {
            Log.d(TAG, "Tunnel state changed to: $newState")
        }
    }

    suspend fun connect(configData: WgConfigData, keyManager: KeyManager): Boolean = withContext(Dispatchers.IO) {
        try {
            // Thrown inside the try, so a missing backend ends in the catch and connect returns
            // false.
            val localBackend = backend ?: throw IllegalStateException("Backend not initialized")
            // The local private key comes from KeyManager, while the peer's public key comes from
            // the server config.
            val keyPair = keyManager.getOrCreateKeyPair()

            // Map the configuration fields onto the WireGuard config classes
            val interfaceBuilder = Interface.Builder()
                .addAddress(InetNetwork.parse(configData.interfaceData.address))
                .addDnsServer(InetAddress.getByName(configData.interfaceData.dns))
                .setKeyPair(KeyPair(keyPair.privateKey))

            // Each section gets exactly one address, DNS server, endpoint and allowed-IP range. A
            // parse error in any field, or a bad Base64 key, is caught below.
            val peerBuilder = Peer.Builder()
                .setPublicKey(Key.fromBase64(configData.peerData.publicKey))
                .setEndpoint(InetEndpoint.parse(configData.peerData.endpoint))
                .addAllowedIp(InetNetwork.parse(configData.peerData.allowedIps))

            val wgConfig = Config.Builder()
                .setInterface(interfaceBuilder.build())
                .addPeer(peerBuilder.build())
                .build()

            // Start the tunnel using the backend runtime
            localBackend.setState(activeTunnel, Tunnel.State.UP, wgConfig)
            Log.d(TAG, "Tunnel Connected Successfully.")
            true
        } catch (e: Exception) {
            Log.e(TAG, "Failed to build or start tunnel", e)
            false
        }
    }

    suspend fun disconnect(): Boolean = withContext(Dispatchers.IO) {
        try {
            // DOWN needs no config, so null is passed.
            backend?.setState(activeTunnel, Tunnel.State.DOWN, null)
            Log.d(TAG, "Tunnel Disconnected.")
            true
        } catch (e: Exception) {
            Log.e(TAG, "Failed to stop tunnel", e)
            false
        }
    }
}

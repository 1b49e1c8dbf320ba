package com.wireguard.android.backend

import android.content.Context
import com.wireguard.config.Config

/**
 * STAND-IN for WireGuard's GoBackend, whose native library (wg-go) no JVM host can load. It keeps
 * each tunnel's state and config and reports every change to the tunnel; no packets flow.
 */
class GoBackend(@Suppress("UNUSED_PARAMETER") context: Context) : Backend {
    private val running = LinkedHashMap<String, Config>()

    @Synchronized
    override fun getRunningTunnelNames(): Set<String> = running.keys.toSet()

    @Synchronized
    override fun getState(tunnel: Tunnel): Tunnel.State =
        if (tunnel.name in running) Tunnel.State.UP else Tunnel.State.DOWN

    override fun getStatistics(tunnel: Tunnel): Statistics = Statistics()

    override fun getVersion(): String = "stand-in"

    @Synchronized
    override fun setState(tunnel: Tunnel, state: Tunnel.State, config: Config?): Tunnel.State {
        val wanted = if (state == Tunnel.State.TOGGLE) {
            if (tunnel.name in running) Tunnel.State.DOWN else Tunnel.State.UP
        } else state
        if (wanted == Tunnel.State.UP) {
            running[tunnel.name] = config ?: running[tunnel.name]
                ?: throw IllegalArgumentException("A tunnel needs a config to come up")
        } else {
            running.remove(tunnel.name)
        }
        tunnel.onStateChange(wanted)
        return wanted
    }

    /** The config the tunnel runs with, or null when it is down. */
    @Synchronized
    fun configOf(tunnel: Tunnel): Config? = running[tunnel.name]
}

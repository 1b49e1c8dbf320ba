/*
 * Robolectric tests for connecting from MainActivity, each run as a newly signed-up user against
 * the stub API and the tunnel backend that VpnTunnelManager holds. They cover connect and
 * disconnect, auto-connect, a premium server refused to a free user, the consent dialog, a
 * rejected handshake and RadShieldVpnService's start rules.
 */
package com.dalvonia.vpn

import android.app.Activity
import android.content.Intent
import com.dalvonia.vpn.engine.VpnTunnelManager
import com.dalvonia.vpn.services.RadShieldVpnService
import com.wireguard.android.backend.GoBackend
import com.wireguard.android.backend.Tunnel
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowLog
import org.robolectric.shadows.ShadowToast
import org.robolectric.shadows.ShadowVpnService

@RunWith(RobolectricTestRunner::class)
class ConnectionTest {
    private lateinit var user: com.dalvonia.stubs.StubApiServer.StubUser
    /**
     * A getter, so each read casts the current VpnTunnelManager.backend.
     */
    private val backend get() = VpnTunnelManager.backend as GoBackend

    @Before
    fun setUp() {
        api.reset()
        user = signUp()
        // A null prepare result means consent is already given, so connect goes straight to
        // startConnection; the consent test overrides this.
        ShadowVpnService.setPrepareResult(null)
    }

    @Test
    fun connectBringsTunnelUpThenDisconnect() {
        val activity = startMain()
        activity.btnConnect.performClick()
        waitUntil { activity.isConnected }
        assertEquals("Protected", activity.tvStatus.text.toString())
        assertEquals("DISCONNECT", activity.btnConnect.text.toString())
        assertEquals(Tunnel.State.UP, backend.getState(VpnTunnelManager.activeTunnel))
        val config = backend.configOf(VpnTunnelManager.activeTunnel)!!
        assertEquals("127.0.0.11:51820", config.peers[0].endpoint.get().toString())
        // The stub recorded the device key from the request, and the tunnel interface holds the
        // same key, so one key pair serves both.
        assertEquals(appContext().keyManager.getPublicKey(), user.publicKey)
        assertEquals(appContext().keyManager.getPublicKey(), config.`interface`.keyPair.publicKey.toBase64())

        activity.btnConnect.performClick()
        waitUntil { !activity.isConnected && activity.btnConnect.isEnabled }
        assertEquals("CONNECT", activity.btnConnect.text.toString())
        // After disconnect, the details line shows the text it had before connecting.
        assertEquals("Status: Optimal", activity.tvServerDetails.text.toString())
        assertEquals(Tunnel.State.DOWN, backend.getState(VpnTunnelManager.activeTunnel))
    }

    @Test
    fun autoConnectConnectsOnStart() {
        // commit rather than apply, so the value is written before MainActivity reads it at start.
        prefs().edit().putBoolean("pref_auto_connect", true).commit()
        val activity = startMain()
        waitUntil { activity.isConnected }
        assertEquals(Tunnel.State.UP, backend.getState(VpnTunnelManager.activeTunnel))
    }

    @Test
    fun premiumServerIsRejectedForFreeUser() {
        // Both saved keys are set, so startup keeps server 3 instead of picking one, and the
        // server then rejects it for this free user.
        prefs().edit().putString("saved_server_id", "3").putString("saved_server_name", "Singapore Elite-1").commit()
        val activity = startMain()
        activity.btnConnect.performClick()
        waitUntil { ShadowToast.getTextOfLatestToast() == "Server Rejected Connection" }
        assertFalse(activity.isConnected)
        assertTrue(activity.btnConnect.isEnabled)
        assertEquals("Not Protected", activity.tvStatus.text.toString())
    }

    @Test
    fun consentIsAskedFirstAndRefusalResets() {
        val consent = Intent("com.android.vpndialogs.CONFIRM")
        ShadowVpnService.setPrepareResult(consent)
        val activity = startMain()
        activity.btnConnect.performClick()
        // With a consent intent pending, the click launches it for a result instead of connecting.
        val asked = shadowOf(activity).nextStartedActivityForResult
        assertEquals(consent.action, asked.intent.action)
        shadowOf(activity).receiveResult(asked.intent, Activity.RESULT_CANCELED, null)
        assertFalse(activity.isConnected)

        activity.btnConnect.performClick()
        // After RESULT_OK, the launcher callback starts the connection.
        shadowOf(activity).receiveResult(shadowOf(activity).nextStartedActivityForResult.intent, Activity.RESULT_OK, null)
        waitUntil { activity.isConnected }
    }

    @Test
    fun rejectedHandshakeResetsUi() {
        val activity = startMain()
        val config = com.dalvonia.vpn.api.models.WgConfigData(
            com.dalvonia.vpn.api.models.WgInterfaceData("10.8.0.2/32", "10.8.0.1"),
            com.dalvonia.vpn.api.models.WgPeerData("bad", "127.0.0.11:51820", "0.0.0.0/0")
        )
        // applyVpnConfig first puts the screen in the connected state, so the test can see the
        // failed handshake undo it.
        activity.applyVpnConfig(config)
        activity.handleHandshakeResult(false, config)
        assertEquals("Kernel rejected config.", ShadowToast.getTextOfLatestToast())
        assertFalse(activity.isConnected)
        assertEquals("CONNECT", activity.btnConnect.text.toString())
    }

    @Test
    fun vpnServiceBuildsInterfaceOnlyWithKeys() {
        // The service needs both key extras to bring its interface up; the log lines confirm start
        // and teardown.
        val keys = Intent().putExtra("WG_PRIVATE_KEY", "priv").putExtra("WG_PEER_PUBLIC_KEY", "peer")
        val controller = Robolectric.buildService(RadShieldVpnService::class.java, keys).create()
        controller.startCommand(0, 1)
        assertTrue(ShadowLog.getLogsForTag("RadShieldVpn").any { it.msg.contains("tun0) is UP") })
        controller.destroy()
        assertTrue(ShadowLog.getLogsForTag("RadShieldVpn").any { it.msg.contains("Uplink Terminated") })

        // Without the extras, the service stops itself.
        val bare = Robolectric.buildService(RadShieldVpnService::class.java, Intent()).create()
        bare.startCommand(0, 2)
        assertTrue(shadowOf(bare.get()).isStoppedBySelf)
    }
}

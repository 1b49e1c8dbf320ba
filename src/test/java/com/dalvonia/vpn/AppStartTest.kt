/*
 * Checks that the device key and the session survive a restart: a fresh KeyManager reads the same
 * public key, ApiClient.init reloads the stored token, and performLogout clears both the token and
 * user_id.
 */
package com.dalvonia.vpn

import com.dalvonia.vpn.api.ApiClient
import com.dalvonia.vpn.engine.VpnTunnelManager
import com.dalvonia.vpn.utils.KeyManager
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class AppStartTest {
    @org.junit.Before
    fun setUp() {
        api.reset()
    }

    @Test
    fun identityKeySurvivesRestart() {
        val app = appContext()
        val first = app.keyManager.getPublicKey()
        assertEquals(first, KeyManager(app).getPublicKey())
        assertEquals(44, first.length)
        assertNotNull(VpnTunnelManager.backend)
    }

    @Test
    fun initRestoresStoredTokenAndLogoutDropsSession() {
        signUp()
        val token = prefs().getString("auth_token", null)
        // Clearing the field first shows that init really reads the token back from prefs.
        ApiClient.authToken = null
        ApiClient.init(appContext())
        assertEquals(token, ApiClient.authToken)

        ApiClient.performLogout()
        assertEquals(null, ApiClient.authToken)
        assertEquals(null, prefs().getString("user_id", null))
    }
}

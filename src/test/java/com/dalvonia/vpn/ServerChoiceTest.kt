/*
 * Tests how MainActivity picks and remembers a server: the default choice, switching between Tor
 * and VPN modes, a saved choice, fallbacks when the list is refused or unreachable, and picking
 * from ServerListSheet, also after the sheet is closed early or the activity is recreated. Choices
 * made by the user or by a mode switch are stored as saved_server_id and saved_server_name, while
 * fallback choices leave those prefs empty. The sheet is found by its "server_list" tag in the
 * activity's fragment manager.
 */
package com.dalvonia.vpn

import android.os.Looper
import android.view.View
import android.widget.TextView
import com.dalvonia.vpn.ui.servers.ServerListSheet
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast

@RunWith(RobolectricTestRunner::class)
class ServerChoiceTest {
    @Before
    fun setUp() {
        api.reset()
        signUp()
    }

    @Test
    fun torModeChoosesTorNodeAndBack() {
        val activity = startMain()
        activity.findViewById<View>(R.id.tvModeTor).performClick()
        // Tor mode selects server "2", shows the onion protocol line and stores its name.
        waitUntil { activity.selectedServerId == "2" }
        assertEquals("Protocol: Onion over VPN", activity.tvServerDetails.text.toString())
        assertEquals("Germany Onion-1", prefs().getString("saved_server_name", null))

        activity.findViewById<View>(R.id.tvModeVpn).performClick()
        waitUntil { activity.selectedServerId == "1" }
        // Back in VPN mode, server "1" is selected again with the optimal status line.
        assertEquals("Status: Optimal", activity.tvServerDetails.text.toString())
    }

    @Test
    fun savedServerIsKept() {
        prefs().edit().putString("saved_server_id", "4").putString("saved_server_name", "Canada Beta-2").commit()
        val activity = startMain()
        // A saved id and name are used as they are at start.
        assertEquals("4", activity.selectedServerId)
        assertEquals("Canada Beta-2", activity.tvServerName.text.toString())
    }

    @Test
    fun refusedOrFailedListFallsBackWithoutSaving() {
        // A stale token is stored and ApiClient is initialised again so its requests carry it,
        // which gets the server list refused.
        prefs().edit().putString("auth_token", "stale").commit()
        com.dalvonia.vpn.api.ApiClient.init(appContext())
        val activity = startMain()
        // The refused list falls back to server "1" without saving it.
        assertEquals("1", activity.selectedServerId)
        assertEquals("France Alpha-1", activity.tvServerName.text.toString())
        assertNull(prefs().getString("saved_server_id", null))

        activity.selectedServerId = null
        withApiDown {
            // selectOptimalServer is called off the main thread, and with the API down it still
            // ends on server "1".
            CoroutineScope(Dispatchers.IO).launch { activity.selectOptimalServer("1", prefs()) }
            waitUntil { activity.selectedServerId == "1" }
        }
        assertNull(prefs().getString("saved_server_id", null))
    }

    @Test
    fun serverSheetListsLockedPremiumAndAppliesPick() {
        val activity = startMain()
        activity.findViewById<View>(R.id.cardServer).performClick()
        waitUntil { activity.supportFragmentManager.findFragmentByTag("server_list") != null }
        val sheet = activity.supportFragmentManager.findFragmentByTag("server_list") as ServerListSheet
        waitUntil { sheet.rvServers.adapter != null }
        val rv = sheet.rvServers
        // The sheet lists four servers; the one at position 2 is premium and shows a lock, while
        // position 0 does not.
        assertEquals(4, rv.adapter!!.itemCount)

        val premium = row(rv, 2)
        assertEquals("Singapore Elite-1", premium.findViewById<TextView>(R.id.tvServerNameList).text.toString())
        assertEquals(View.VISIBLE, premium.findViewById<View>(R.id.ivPremiumLock).visibility)
        assertEquals(View.GONE, row(rv, 0).findViewById<View>(R.id.ivPremiumLock).visibility)

        // Tapping the locked premium row still selects it and saves its id.
        premium.performClick()
        waitUntil { activity.selectedServerId == "3" }
        assertEquals("Singapore Elite-1", activity.tvServerName.text.toString())
        assertEquals("3", prefs().getString("saved_server_id", null))
    }

    @Test
    fun sheetClosedBeforeItsListArrivesLeavesQuietly() {
        val activity = startMain()
        val uncaught = mutableListOf<Throwable>()
        val handler = Thread.getDefaultUncaughtExceptionHandler()
        // Exceptions thrown on any thread are collected instead of ending the run; the previous
        // handler is put back in finally.
        Thread.setDefaultUncaughtExceptionHandler { _, e -> synchronized(uncaught) { uncaught += e } }
        // A loopback socket on a free port with a backlog of one accepts the sheet's request but
        // never answers, so the list stays pending; accept waits at most 5 seconds.
        java.net.ServerSocket(0, 1, java.net.InetAddress.getLoopbackAddress()).use { stalled ->
            stalled.soTimeout = 5000
            withApiOn(stalled.localPort) {
                try {
                    activity.findViewById<View>(R.id.cardServer).performClick()
                    waitUntil { activity.supportFragmentManager.findFragmentByTag("server_list") != null }
                    val request = stalled.accept()
                    (activity.supportFragmentManager.findFragmentByTag("server_list") as ServerListSheet).dismiss()
                    shadowOf(Looper.getMainLooper()).idle()
                    request.close()
                    // The pause gives the failed request time to come back before the looper runs
                    // whatever it posted.
                    Thread.sleep(300)
                    shadowOf(Looper.getMainLooper()).idle()
                } finally {
                    Thread.setDefaultUncaughtExceptionHandler(handler)
                }
            }
        }
        // Neither a crash nor a toast may follow the late failure.
        assertEquals(emptyList<Throwable>(), uncaught)
        assertNull(ShadowToast.getTextOfLatestToast())
    }

    @Test
    fun serverSheetIsRebuiltAfterRotationAndStillApplies() {
        val controller = Robolectric.buildActivity(MainActivity::class.java).setup()
        waitUntil { controller.get().selectedServerId != null }
        controller.get().findViewById<View>(R.id.cardServer).performClick()
        waitUntil { controller.get().supportFragmentManager.findFragmentByTag("server_list") != null }

        // recreate rebuilds the activity as a rotation would; the fragment manager restores the
        // sheet under the same tag, and a pick in it must reach the new activity.
        controller.recreate()
        val activity = controller.get()
        waitUntil { activity.selectedServerId != null }
        val sheet = activity.supportFragmentManager.findFragmentByTag("server_list") as ServerListSheet
        waitUntil { sheet.rvServers.adapter != null }
        row(sheet.rvServers, 2).performClick()
        waitUntil { activity.selectedServerId == "3" }
        assertEquals("Singapore Elite-1", activity.tvServerName.text.toString())
    }
}

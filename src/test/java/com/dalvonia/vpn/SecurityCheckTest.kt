/*
 * Checks what MainActivity does at start with the backend's settings: a forced newer version hands
 * off to the update screen, maintenance disables connecting, an unreachable backend shows a failed
 * check, and a missing session goes to registration. Settings are added to the stub's settings
 * object before the activity is built, so they are in place for its first request.
 */
package com.dalvonia.vpn

import android.content.Intent
import com.dalvonia.vpn.ui.RegisterActivity
import com.dalvonia.vpn.ui.UpdateRequiredActivity
import android.widget.Button
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast

@RunWith(RobolectricTestRunner::class)
class SecurityCheckTest {
    @Before
    fun setUp() {
        api.reset()
        signUp()
    }

    /**
     * Returns the next queued start, or null if none.
     */
    private fun nextStarted(activity: MainActivity): Intent? = shadowOf(activity).nextStartedActivity

    @Test
    fun forcedNewerVersionOpensUpdateScreen() {
        api.settings.addProperty("android_force_update", "TRUE")
        // The upper-case "TRUE" must be accepted as forcing, and a latest version of "1.10" must
        // count as newer than the installed one.
        api.settings.addProperty("android_latest_version_code", "1.10")
        val activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        waitUntil { activity.isFinishing }
        val intent = nextStarted(activity)!!
        assertEquals(UpdateRequiredActivity::class.java.name, intent.component!!.className)
        assertEquals("https://updates.example/downloads/latest.apk", intent.getStringExtra("UPDATE_URL"))
        // The hand-off replaces the security-check failure status instead of following it.
        assertFalse(activity.tvStatus.text.contains("Security"))
    }

    @Test
    fun sameVersionOrOptionalUpdateStartsNormally() {
        // A flag of "1" with latest "1.3.0" must not force an update; the screen stays open and
        // goes on to select the default server.
        api.settings.addProperty("android_force_update", "1")
        api.settings.addProperty("android_latest_version_code", "1.3.0")
        val activity = startMain()
        assertFalse(activity.isFinishing)
        assertEquals("France Alpha-1", activity.tvServerName.text.toString())
    }

    @Test
    fun unreachableBackendShowsSecurityCheckFailed() {
        // withApiDown returns the block's activity; the failed check also stops server selection,
        // so no server id is set.
        val activity = withApiDown { startMain() }
        assertEquals("Security Check Failed", activity.tvStatus.text.toString())
        assertEquals("Security verification failed. Check your connection.", ShadowToast.getTextOfLatestToast())
        assertNull(activity.selectedServerId)
    }

    @Test
    fun maintenanceBlocksConnecting() {
        api.settings.addProperty("maintenance_mode", "true")
        val activity = startMain()
        waitUntil { activity.tvStatus.text.toString() == "Maintenance Mode" }
        // In maintenance the connect button is disabled and labelled "OFFLINE".
        assertFalse(activity.btnConnect.isEnabled)
        assertEquals("OFFLINE", activity.btnConnect.text.toString())
    }

    @Test
    fun noSessionOpensRegistration() {
        prefs().edit().clear().commit()
        val activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        // Without a session the hand-off happens during setup, so no waiting is needed.
        assertTrue(activity.isFinishing)
        assertEquals(RegisterActivity::class.java.name, nextStarted(activity)!!.component!!.className)
    }

    @Test
    fun updateScreenOpensDownloadUrl() {
        val url = "https://updates.example/downloads/latest.apk"
        val intent = Intent(appContext(), UpdateRequiredActivity::class.java).putExtra("UPDATE_URL", url)
        val activity = Robolectric.buildActivity(UpdateRequiredActivity::class.java, intent).setup().get()
        // The download button opens the URL passed in UPDATE_URL with a VIEW intent.
        activity.findViewById<Button>(R.id.btnDownloadUpdate).performClick()
        val opened = shadowOf(activity).nextStartedActivity
        assertEquals(Intent.ACTION_VIEW, opened.action)
        assertEquals(url, opened.dataString)
    }
}

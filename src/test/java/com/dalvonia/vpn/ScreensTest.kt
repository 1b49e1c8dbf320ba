/*
 * Covers the smaller screens one by one: bandwidth figures and their formatting, the how-it-works
 * and wallet screens, the leaderboard, the P2P drawer, stored settings, and the server list cards.
 * setUp signs up "gina" and keeps the stub user, so each test can set byte counters before its
 * screen starts and loads them. Byte values are expected in binary units with two decimals from KB
 * up and as whole bytes below 1024, and progress bars are expected to stop at 100. Screen changes
 * are checked through the next started activity and whether the current one is finishing.
 */
package com.dalvonia.vpn

import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.view.View
import android.widget.Button
import android.widget.ProgressBar
import android.widget.TextView
import androidx.appcompat.widget.SwitchCompat
import androidx.drawerlayout.widget.DrawerLayout
import androidx.recyclerview.widget.RecyclerView
import com.dalvonia.vpn.api.models.Server
import com.dalvonia.vpn.ui.AccountPlansActivity
import com.dalvonia.vpn.ui.BandwidthActivity
import com.dalvonia.vpn.ui.HowItWorksActivity
import com.dalvonia.vpn.ui.LeaderboardActivity
import com.dalvonia.vpn.ui.P2PActivity
import com.dalvonia.vpn.ui.SettingsActivity
import com.dalvonia.vpn.ui.WalletActivity
import com.dalvonia.vpn.ui.servers.ServerAdapter
import com.google.android.material.navigation.NavigationView
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast

@RunWith(RobolectricTestRunner::class)
class ScreensTest {
    private lateinit var user: com.dalvonia.stubs.StubApiServer.StubUser

    @Before
    fun setUp() {
        api.reset()
        user = signUp("gina")
    }

    /**
     * Reads a TextView's text as a String for comparison.
     */
    private fun text(activity: android.app.Activity, id: Int) = activity.findViewById<TextView>(id).text.toString()


    @Test
    fun bandwidthShowsFormattedUsageAndLinksHowItWorks() {
        // 256 MB of the 512 MB default limit gives the 50 on the bar, and 1023 bytes stays below 1
        // KB, so it shows as "1023 B".
        user.dailyMintedBytes = 256L * 1024 * 1024
        user.lifetimeBytes = 1023
        val activity = Robolectric.buildActivity(BandwidthActivity::class.java).setup().get()
        waitUntil { text(activity, R.id.tvDailyMinted) == "256.00 MB" }
        assertEquals("512.00 MB", text(activity, R.id.tvDailyLimit))
        assertEquals("1023 B", text(activity, R.id.tvLifetimeData))
        assertEquals(50, activity.findViewById<ProgressBar>(R.id.pbDailyLimit).progress)

        activity.findViewById<Button>(R.id.btnHowItWorks).performClick()
        assertEquals(HowItWorksActivity::class.java.name, shadowOf(activity).nextStartedActivity.component!!.className)
    }

    @Test
    fun bandwidthFormatsEdgesAndClampsProgress() {
        // 1536 / 1024 = 1.5 gives "1.50 KB", and exactly 1024 becomes "1.00 KB". 1536 minted
        // against a limit of 1024 is 150%, so the bar is expected to stop at 100.
        user.dailyMintedBytes = 1536
        user.dailyLimitBytes = 1024
        user.lifetimeBytes = 1024
        val activity = Robolectric.buildActivity(BandwidthActivity::class.java).setup().get()
        waitUntil { text(activity, R.id.tvDailyMinted) == "1.50 KB" }
        assertEquals("1.00 KB", text(activity, R.id.tvLifetimeData))
        assertEquals(100, activity.findViewById<ProgressBar>(R.id.pbDailyLimit).progress)
    }

    @Test
    fun howItWorksOpensPlans() {
        val activity = Robolectric.buildActivity(HowItWorksActivity::class.java).setup().get()
        activity.findViewById<Button>(R.id.btnViewPlans).performClick()
        assertEquals(AccountPlansActivity::class.java.name, shadowOf(activity).nextStartedActivity.component!!.className)
        // Opening the plans screen also finishes this one.
        assertTrue(activity.isFinishing)
    }

    @Test
    fun leaderboardRanksByMintedBytes() {
        // gina has 2048 bytes, hank 3 × 1024³ and ivy none, so hank must rank first with "3.00 GB"
        // and gina second with "2.00 KB"; the first rank is expected in the colour #FF2EDB.
        user.dailyMintedBytes = 2048
        signUp("hank").dailyMintedBytes = 3L * 1024 * 1024 * 1024
        signUp("ivy")
        val activity = Robolectric.buildActivity(LeaderboardActivity::class.java).setup().get()
        val rv = activity.findViewById<RecyclerView>(R.id.rvLeaderboard)
        // A set adapter marks the list as loaded, and the spinner must be gone by then.
        waitUntil { rv.adapter != null }
        assertEquals(View.GONE, activity.findViewById<View>(R.id.pbLeaderboard).visibility)
        val first = row(rv, 0)
        assertEquals("#1", first.findViewById<TextView>(R.id.tvRank).text.toString())
        assertEquals("hank", first.findViewById<TextView>(R.id.tvUsername).text.toString())
        assertEquals("3.00 GB", first.findViewById<TextView>(R.id.tvDataMinted).text.toString())
        assertEquals(Color.parseColor("#FF2EDB"), first.findViewById<TextView>(R.id.tvRank).currentTextColor)
        assertEquals("2.00 KB", row(rv, 1).findViewById<TextView>(R.id.tvDataMinted).text.toString())
    }

    @Test
    fun leaderboardFailureToasts() {
        // Without a stored user id the request fails with "Failed to load rankings."; with the API
        // down the message is the network one, so the two failures are told apart.
        prefs().edit().remove("user_id").commit()
        Robolectric.buildActivity(LeaderboardActivity::class.java).setup().get()
        waitUntil { ShadowToast.getTextOfLatestToast() == "Failed to load rankings." }
        withApiDown {
            Robolectric.buildActivity(LeaderboardActivity::class.java).setup().get()
            waitUntil { ShadowToast.getTextOfLatestToast() == "Network Error. Please try again." }
        }
    }

    @Test
    fun p2pDrawerOpensAndRoutes() {
        val activity = Robolectric.buildActivity(P2PActivity::class.java).setup().get()
        activity.findViewById<View>(R.id.btnMenuP2P).performClick()
        // The drawer slides in as the screen is drawn.
        shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(1))
        // The bitmap is thrown away; only the draw pass is needed for the drawer to reach its open
        // position.
        val screen = activity.window.decorView
        screen.draw(Canvas(Bitmap.createBitmap(screen.width, screen.height, Bitmap.Config.ARGB_8888)))
        assertTrue(activity.findViewById<DrawerLayout>(R.id.drawerLayoutP2P).isDrawerVisible(android.view.Gravity.START))
        activity.findViewById<NavigationView>(R.id.navViewP2P).menu.performIdentifierAction(R.id.nav_settings, 0)
        assertEquals(SettingsActivity::class.java.name, shadowOf(activity).nextStartedActivity.component!!.className)
        // Choosing settings from the P2P drawer opens that screen and closes the P2P one.
        assertTrue(activity.isFinishing)
    }

    @Test
    fun settingsAreStoredAndRestored() {
        val activity = Robolectric.buildActivity(SettingsActivity::class.java).setup().get()
        val autoConnect = activity.findViewById<SwitchCompat>(R.id.switchAutoConnect)
        // The switch is marked pressed before the click so the change counts as a user action,
        // after which the toast and the stored preference are expected.
        autoConnect.isPressed = true
        autoConnect.performClick()
        assertEquals("Auto-Connect Enabled", ShadowToast.getTextOfLatestToast())
        assertTrue(prefs().getBoolean("pref_auto_connect", false))
        // Only the switched preference is written, and the kill switch stays false.
        assertFalse(prefs().getBoolean("pref_kill_switch", false))

        // A new SettingsActivity must read the stored value back into the switch.
        val restored = Robolectric.buildActivity(SettingsActivity::class.java).setup().get()
        assertTrue(restored.findViewById<SwitchCompat>(R.id.switchAutoConnect).isChecked)
        restored.findViewById<View>(R.id.btnPrivacyPolicy).performClick()
        val opened = shadowOf(restored).nextStartedActivity
        assertEquals(Intent.ACTION_VIEW, opened.action)
        // The privacy policy button opens a VIEW intent for a web page, not a screen of the app.
        assertEquals("https://provider.example/privacy-policy", opened.dataString)
    }

    @Test
    fun walletIsDisabled() {
        val activity = Robolectric.buildActivity(WalletActivity::class.java).setup().get()
        // The wallet screen closes itself at start and only toasts.
        assertTrue(activity.isFinishing)
        assertEquals("Wallet feature is coming soon!", ShadowToast.getTextOfLatestToast())
    }

    @Test
    fun serverCardsShowLoadAndReportClicks() {
        val servers = listOf(29, 30).map {
            // Loads of 29 and 30 sit either side of the point where the status dot is hidden and
            // the load text turns neon cyan.
            Server("$it", "Node $it", "127.0.0.1", "51820", "k", "0", "0", "online", "$it", "FR")
        }
        var clicked: Server? = null
        // The RecyclerView is built in code and never attached to a window; row() is used to get
        // its bound item views.
        val rv = RecyclerView(appContext())
        rv.layoutManager = androidx.recyclerview.widget.LinearLayoutManager(appContext())
        rv.adapter = ServerAdapter(servers) { clicked = it }
        val low = row(rv, 0)
        val high = row(rv, 1)
        assertEquals("29% Load", low.findViewById<TextView>(R.id.tvLoad).text.toString())
        assertEquals(View.VISIBLE, low.findViewById<View>(R.id.viewStatusDot).visibility)
        assertEquals(View.GONE, high.findViewById<View>(R.id.viewStatusDot).visibility)
        assertEquals(appContext().getColor(R.color.neon_cyan), high.findViewById<TextView>(R.id.tvLoad).currentTextColor)
        high.performClick()
        // The click callback receives the Server of the tapped row.
        assertEquals("30", clicked!!.id)
    }
}

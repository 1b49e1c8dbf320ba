/*
 * Exercises the main screen against the stub API: the daily minting bar, the drawer header with
 * its menu routes, and logout. setUp resets the stub, signs up a user and changes that user's
 * counters before startMain builds the activity, so the screen reads the changed values on its
 * first load. Checks that depend on a network answer wait with waitUntil instead of asserting
 * right after start.
 */
package com.dalvonia.vpn

import android.view.View
import android.widget.ProgressBar
import android.widget.TextView
import com.dalvonia.vpn.api.models.User
import com.dalvonia.vpn.ui.RegisterActivity
import com.dalvonia.vpn.ui.news.NewsActivity
import com.google.android.material.navigation.NavigationView
import org.junit.Assert.assertEquals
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
class MainScreenTest {
    private lateinit var user: com.dalvonia.stubs.StubApiServer.StubUser

    @Before
    fun setUp() {
        api.reset()
        user = signUp()
        // 128 MB minted against the 512 MB limit the tests expect by default gives 128 / 512 =
        // 0.25, the 25 on the bar and the "128 / 512 MB" ratio checked below.
        user.dailyMintedBytes = 128L * 1024 * 1024
        user.balance = 12.5
    }

    @Test
    fun mintingProgressShowsDailyShare() {
        val activity = startMain()
        waitUntil { activity.layoutMintingProgress.visibility == View.VISIBLE }
        assertEquals(25, activity.findViewById<ProgressBar>(R.id.pbMintingBar).progress)
        assertEquals("128 / 512 MB", activity.findViewById<TextView>(R.id.tvMintingRatio).text.toString())
    }

    @Test
    fun mintingRulesFallBackAndClamp() {
        val activity = startMain()
        // Byte fields that are not numbers test the parse fallbacks: "x" must give a base of 0 and
        // "n/a" the 512 MB default limit.
        val profile = User(null, null, null, null, "t", null, dailyMintedBytes = "x",
            dailyLimitBytes = "n/a", referralCode = "R", globalRank = null)
        activity.applyMintingLimits(profile)
        assertEquals(0L, activity.baseMintedBytes)
        assertEquals(512L * 1024 * 1024, activity.dailyLimitBytes)

        // 2048 MB against a 512 MB limit would be 400%, so the bar is expected to stop at 100.
        activity.updateMintingUI(2048L * 1024 * 1024)
        assertEquals(100, activity.findViewById<ProgressBar>(R.id.pbMintingBar).progress)
        // A null profile must not throw and leaves the base at 0.
        activity.applyMintingLimits(null)
        assertEquals(0L, activity.baseMintedBytes)
    }

    @Test
    fun drawerHeaderShowsBalanceAndRoutes() {
        val activity = startMain()
        val nav = activity.findViewById<NavigationView>(R.id.navView)
        val header = nav.getHeaderView(0)
        // The balance 12.5 is expected with two decimals and the "RXD" suffix, while the data line
        // shows whole megabytes.
        waitUntil { header.findViewById<TextView>(R.id.tvNavBalance).text.toString() == "12.50 RXD" }
        assertEquals("128 MB", header.findViewById<TextView>(R.id.tvNavData).text.toString())
        assertEquals("alice", header.findViewById<TextView>(R.id.tvNavUsername).text.toString())

        nav.menu.performIdentifierAction(R.id.nav_news, 0)
        assertEquals(NewsActivity::class.java.name, shadowOf(activity).nextStartedActivity.component!!.className)
        // The wallet item only toasts; assertNull shows that no activity was queued after the news
        // one was taken.
        nav.menu.performIdentifierAction(R.id.nav_wallet, 0)
        assertEquals("Wallet is currently disabled.", ShadowToast.getTextOfLatestToast())
        assertNull(shadowOf(activity).nextStartedActivity)
    }

    @Test
    fun logoutEndsSessionAndNextStartAsksToRegister() {
        val activity = startMain()
        activity.findViewById<NavigationView>(R.id.navView).menu.performIdentifierAction(R.id.nav_logout, 0)
        assertTrue(activity.isFinishing)
        assertNull(prefs().getString("user_id", null))

        // A fresh MainActivity after logout finds no session and hands off to RegisterActivity.
        val next = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        assertEquals(RegisterActivity::class.java.name, shadowOf(next).nextStartedActivity.component!!.className)
    }
}

package com.dalvonia.vpn

import android.view.View
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class MainActivityTest {
    @Before
    fun setUp() {
        api.reset()
    }

    @Test
    fun startPicksFreeServerAndShowsMinting() {
        val user = signUp()
        user.dailyMintedBytes = 128L * 1024 * 1024
        val activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        waitUntil { activity.layoutMintingProgress.visibility == View.VISIBLE }
        waitUntil { activity.selectedServerId == "1" }
        assertEquals("France Alpha-1", activity.tvServerName.text.toString())
        assertEquals("1", prefs().getString("saved_server_id", null))
    }
}

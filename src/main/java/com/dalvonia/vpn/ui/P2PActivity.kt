/*
 * Builds a screen with a slide-out navigation drawer, an animated background and a header whose
 * text is painted with a horizontal color gradient. onCreate runs the setup steps in a fixed
 * order: views are looked up first, and then the background, the header and the drawer use them.
 * The drawer header shows the stored user name and email. Most menu items open another screen and
 * close this one, the wallet item only shows a message, and logout calls ApiClient.performLogout
 * before closing.
 */
package com.dalvonia.vpn.ui

import android.content.Intent
import android.graphics.Color
import android.graphics.LinearGradient
import android.graphics.Shader
import android.graphics.drawable.AnimationDrawable
import android.os.Bundle
import android.view.View
import android.widget.ImageButton
import android.widget.TextView
import android.widget.Toast

import androidx.appcompat.app.AppCompatActivity
import androidx.core.view.GravityCompat
import androidx.drawerlayout.widget.DrawerLayout

import com.google.android.material.navigation.NavigationView
import com.dalvonia.vpn.MainActivity
import com.dalvonia.vpn.R
import com.dalvonia.vpn.api.ApiClient
import com.dalvonia.vpn.ui.news.NewsActivity

class P2PActivity : AppCompatActivity() {
    private lateinit var drawerLayout: DrawerLayout
    private lateinit var navView: NavigationView
    private lateinit var btnMenu: ImageButton
    private lateinit var tvP2PHeader: TextView

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_p2p)
        // This must run before the other setup steps, because they read these lateinit fields and
        // would throw UninitializedPropertyAccessException if the fields were still unset.
        initViews()
        applyBackgroundAnimation()
        applyGradientHeader()
        setupNavigation()
    }

    private fun initViews() {
        drawerLayout = findViewById(R.id.drawerLayoutP2P)
        navView = findViewById(R.id.navViewP2P)
        btnMenu = findViewById(R.id.btnMenuP2P)
        tvP2PHeader = findViewById(R.id.tvP2PHeader)
    }

    private fun applyGradientHeader() {
        // post waits until the view has been laid out. Before layout the width is still 0, and the
        // check below would skip the gradient.
        tvP2PHeader.post {
            val textPaint = tvP2PHeader.paint
            val width = tvP2PHeader.width.toFloat()
            if (width > 0) {
                // The gradient runs from x = 0 to the view's width, with the three colors spaced
                // evenly. For a width of 600, the middle color lands at x = 300. CLAMP repeats the
                // edge colors past either end.
                val textShader = LinearGradient(0f, 0f, width, 0f,
                    intArrayOf(Color.parseColor("#00F0FF"), Color.parseColor("#7000FF"), Color.parseColor("#FF2EDB")),
                    null, Shader.TileMode.CLAMP)
                textPaint.shader = textShader
                tvP2PHeader.invalidate()
            }
        }
    }

    private fun applyBackgroundAnimation() {
        val rootView = findViewById<View>(R.id.p2pRootLayout)
        // If the background is any other drawable, the cast gives null and no animation starts.
        val animationDrawable = rootView.background as? AnimationDrawable
        animationDrawable?.apply {
            // The fades are in milliseconds, so each frame change blends over 4 seconds.
            setEnterFadeDuration(4000)
            setExitFadeDuration(4000)
            start()
        }
    }

    private fun setupNavigation() {
        val prefs = getSharedPreferences("rad_shield_prefs", MODE_PRIVATE)
        val headerView = navView.getHeaderView(0)

        // When the preferences lack these keys, the literal defaults "User" and "Email" are shown.
        headerView.findViewById<TextView>(R.id.tvNavUsername).text = prefs.getString("user_name", "User")
        headerView.findViewById<TextView>(R.id.tvNavEmail).text = prefs.getString("user_email", "Email")

        btnMenu.setOnClickListener { drawerLayout.openDrawer(GravityCompat.START) }

        // The drawer closes before any action is taken. Returning true marks the item as selected.
        // Branches that start another screen also call finish(), so pressing back does not return
        // here.
        navView.setNavigationItemSelectedListener { menuItem ->
            drawerLayout.closeDrawer(GravityCompat.START)
            when (menuItem.itemId) {
                R.id.nav_home -> { startActivity(Intent(this, MainActivity::class.java)); finish() }
                R.id.nav_news -> { startActivity(Intent(this, NewsActivity::class.java)); finish() }
                R.id.nav_wallet -> { Toast.makeText(this, "Wallet is currently disabled.", Toast.LENGTH_SHORT).show() }
                R.id.nav_bandwidth -> { startActivity(Intent(this, BandwidthActivity::class.java)); finish() }
                R.id.nav_how_it_works -> { startActivity(Intent(this, HowItWorksActivity::class.java)); finish() }
                R.id.nav_leaderboard -> { startActivity(Intent(this, LeaderboardActivity::class.java)); finish() }
                R.id.nav_referral -> { startActivity(Intent(this, ReferralActivity::class.java)); finish() }
                R.id.nav_p2p -> { /* We are already here! */ }
                R.id.nav_account -> { startActivity(Intent(this, AccountPlansActivity::class.java)); finish() }
                R.id.nav_settings -> { startActivity(Intent(this, SettingsActivity::class.java)); finish() }
                // Logout closes this screen without starting another one.
                R.id.nav_logout -> { ApiClient.performLogout(); finish() }
            }
            true
        }
    }
}

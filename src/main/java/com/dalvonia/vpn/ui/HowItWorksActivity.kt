/*
 * Shows an explanatory screen with an animated background, a gradient-painted header, a button
 * that opens the plans screen, and a side drawer for moving to other screens. onCreate inflates
 * the layout and then binds the views, styles them, fills and wires the drawer, and wires the
 * button, in that order. The styling and drawer steps read the lateinit view fields, so initViews
 * must run before them. Most drawer choices start another screen and then finish this one, so it
 * does not remain on the back stack.
 */
package com.dalvonia.vpn.ui

import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.graphics.LinearGradient
import android.graphics.Shader
import android.graphics.drawable.AnimationDrawable
import android.os.Bundle
import android.view.View
import android.widget.Button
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

class HowItWorksActivity : AppCompatActivity() {

    private lateinit var drawerLayout: DrawerLayout
    private lateinit var navView: NavigationView
    private lateinit var btnMenu: ImageButton
    private lateinit var tvHeader: TextView

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_how_it_works)

        initViews()
        applyWeb3Aesthetics()
        setupNavigation()
        setupListeners()
    }

    private fun initViews() {
        drawerLayout = findViewById(R.id.howItWorksRoot)
        navView = findViewById(R.id.navViewHow)
        btnMenu = findViewById(R.id.btnMenuHow)
        tvHeader = findViewById(R.id.tvHowItWorksHeader)
    }

    private fun applyWeb3Aesthetics() {
        val rootLayout = findViewById<View>(R.id.howItWorksRoot)
        // This is the same root view held in drawerLayout; if its background is not an
        // AnimationDrawable the cast yields null and no animation starts.
        val animationDrawable = rootLayout.background as? AnimationDrawable
        animationDrawable?.apply {
            // Each frame fades in and out over 4000 ms, giving a slow cross-fade rather than hard
            // frame switches.
            setEnterFadeDuration(4000)
            setExitFadeDuration(4000)
            start()
        }

        // The header width is only known after layout, so the gradient is applied in a posted runnable
        tvHeader.post {
            val paint = tvHeader.paint
            val width = tvHeader.width.toFloat()
            // If the width is still 0 the gradient is skipped, and the header keeps its normal
            // text colour.
            if (width > 0) {
                // Runs horizontally across the full header width; with null positions the three
                // colours are spaced evenly, so a 300 px header reaches the middle colour at 150
                // px. CLAMP repeats the edge colours beyond the ends.
                val shader = LinearGradient(
                    0f, 0f, width, 0f,
                    intArrayOf(
                        Color.parseColor("#00F0FF"),
                        Color.parseColor("#7000FF"),
                        Color.parseColor("#FF2EDB")
                    ),
                    null, Shader.TileMode.CLAMP
                )
                // A shader on the text paint takes precedence over the text colour, and invalidate
                // forces a redraw with it.
                paint.shader = shader
                tvHeader.invalidate()
            }
        }
    }

    private fun setupListeners() {
        findViewById<Button>(R.id.btnViewPlans).setOnClickListener {
            startActivity(Intent(this, AccountPlansActivity::class.java))
            // Finishing here means that Back from the plans screen does not return to this one.
            finish()
        }
    }

    private fun setupNavigation() {
        // The drawer header shows the stored name and email, or the fallback strings when those
        // keys were never saved.
        val prefs = getSharedPreferences("rad_shield_prefs", Context.MODE_PRIVATE)
        val headerView = navView.getHeaderView(0)
        val tvNavUsername = headerView.findViewById<TextView>(R.id.tvNavUsername)
        val tvNavEmail = headerView.findViewById<TextView>(R.id.tvNavEmail)
        
        tvNavUsername.text = prefs.getString("user_name", "Operator")
        tvNavEmail.text = prefs.getString("user_email", "Email")

        btnMenu.setOnClickListener {
            drawerLayout.openDrawer(GravityCompat.START)
        }

        navView.setNavigationItemSelectedListener { menuItem ->
            drawerLayout.closeDrawer(GravityCompat.START)
            when (menuItem.itemId) {
                R.id.nav_home -> {
                    startActivity(Intent(this, MainActivity::class.java))
                    finish()
                }
                R.id.nav_news -> {
                    startActivity(Intent(this, NewsActivity::class.java))
                    finish()
                }
                R.id.nav_wallet -> {
                    // The wallet entry keeps the user on this screen and only shows a notice.
                    Toast.makeText(this, "Wallet is currently disabled.", Toast.LENGTH_SHORT).show()
                }
                R.id.nav_bandwidth -> {
                    startActivity(Intent(this, BandwidthActivity::class.java))
                    finish()
                }
                // This screen is already showing, so only the drawer closes.
                R.id.nav_how_it_works -> {}
                R.id.nav_leaderboard -> {
                    startActivity(Intent(this, LeaderboardActivity::class.java))
                    finish()
                }
                R.id.nav_referral -> {
                    startActivity(Intent(this, ReferralActivity::class.java))
                    finish()
                }
                R.id.nav_p2p -> {
                    startActivity(Intent(this, P2PActivity::class.java))
                    finish()
                }
                R.id.nav_account -> {
                    startActivity(Intent(this, AccountPlansActivity::class.java))
                    finish()
                }
                R.id.nav_settings -> {
                    startActivity(Intent(this, SettingsActivity::class.java))
                    finish()
                }
                R.id.nav_logout -> {
                    // Logout finishes only this activity; anything else that logout does is left
                    // to ApiClient.
                    ApiClient.performLogout()
                    finish()
                }
            }
            // Returning true marks the tapped item as handled and selected, including the item ids
            // not matched above.
            true
        }
    }
}

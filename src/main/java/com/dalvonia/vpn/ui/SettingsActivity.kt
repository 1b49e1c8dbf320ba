/*
 * Shows a settings screen whose two switches mirror boolean flags stored in the private
 * shared-preferences file "rad_shield_prefs", and writes each flag back to that file when the user
 * flips it. onCreate runs the setup steps in a fixed order: bind views, load saved flags into the
 * switches, style the header and background, wire the side drawer, then attach listeners. The same
 * preferences file also supplies the user name and email shown in the drawer header. Drawer items
 * mostly start another screen and finish this one. The support and privacy rows open fixed
 * addresses in a browser.
 */
package com.dalvonia.vpn.ui

import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.graphics.LinearGradient
import android.graphics.Shader
import android.graphics.drawable.AnimationDrawable
import android.net.Uri
import android.os.Bundle
import android.view.View
import android.widget.ImageButton
import android.widget.TextView
import android.widget.Toast

import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.SwitchCompat
import androidx.core.view.GravityCompat
import androidx.drawerlayout.widget.DrawerLayout

import com.google.android.material.navigation.NavigationView
import com.dalvonia.vpn.MainActivity
import com.dalvonia.vpn.R
import com.dalvonia.vpn.api.ApiClient
import com.dalvonia.vpn.ui.news.NewsActivity

class SettingsActivity : AppCompatActivity() {

    private lateinit var drawerLayout: DrawerLayout
    private lateinit var navView: NavigationView
    private lateinit var btnMenu: ImageButton
    
    private lateinit var tvSettingsHeader: TextView
    private lateinit var switchAutoConnect: SwitchCompat
    private lateinit var switchKillSwitch: SwitchCompat
    private lateinit var btnContactSupport: TextView
    private lateinit var btnPrivacyPolicy: TextView

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_settings)

        // Must run first: every later step reads these lateinit fields, and reading one before it
        // is assigned throws UninitializedPropertyAccessException.
        initViews()
        // Runs before setupListeners, so setting isChecked here fires no change listener and
        // writes nothing back.
        loadSettings()
        applyWeb3Aesthetics()
        setupNavigation()
        setupListeners()
    }

    private fun initViews() {
        drawerLayout = findViewById(R.id.drawerLayoutSettings)
        navView = findViewById(R.id.navViewSettings)
        btnMenu = findViewById(R.id.btnMenuSettings)
        
        tvSettingsHeader = findViewById(R.id.tvSettingsHeader)
        switchAutoConnect = findViewById(R.id.switchAutoConnect)
        switchKillSwitch = findViewById(R.id.switchKillSwitch)
        btnContactSupport = findViewById(R.id.btnContactSupport)
        btnPrivacyPolicy = findViewById(R.id.btnPrivacyPolicy)
    }

    private fun loadSettings() {
        val prefs = getSharedPreferences("rad_shield_prefs", Context.MODE_PRIVATE)
        
        // A missing key yields false, so on first launch both switches start off.
        val autoConnect = prefs.getBoolean("pref_auto_connect", false)
        switchAutoConnect.isChecked = autoConnect
        
        val killSwitch = prefs.getBoolean("pref_kill_switch", false)
        switchKillSwitch.isChecked = killSwitch
    }

    private fun applyWeb3Aesthetics() {
        // Start the animated background, if the root has one
        val rootLayout: View = findViewById(R.id.settingsRootLayout)
        // The safe cast gives null when the root's background is not an AnimationDrawable, and the
        // three calls below are then skipped.
        val animDrawable = rootLayout.background as? AnimationDrawable
        animDrawable?.setEnterFadeDuration(4000)
        animDrawable?.setExitFadeDuration(4000)
        animDrawable?.start()

        // Apply web3 gradient linear shader text aesthetics for header
        tvSettingsHeader.post {
            // This block runs after the header has been laid out, so width holds the measured size
            // rather than the 0 it has before layout.
            val paint = tvSettingsHeader.paint
            val width = tvSettingsHeader.width.toFloat()
            // A zero width, such as for a view with no size, leaves the header in its plain text
            // colour.
            if (width > 0) {
                // Spans the gradient horizontally across the text. With null positions the three
                // colours are spread evenly: for a width of 300, cyan sits at x=0, purple at 150
                // and pink at 300. CLAMP repeats the edge colours past either end.
                val shader = LinearGradient(
                    0f, 0f, width, 0f,
                    intArrayOf(
                        Color.parseColor("#00F0FF"), // Neon Cyan
                        Color.parseColor("#7000FF"), // Neon Purple
                        Color.parseColor("#FF2EDB")  // Pink
                    ),
                    null,
                    Shader.TileMode.CLAMP
                )
                paint.shader = shader
                // Forces a redraw; otherwise the new shader would only show on the next unrelated
                // redraw.
                tvSettingsHeader.invalidate()
            }
        }
    }

    private fun setupNavigation() {
        val prefs = getSharedPreferences("rad_shield_prefs", Context.MODE_PRIVATE)
        // The fallback strings are shown when no name or email has been saved.
        val userName = prefs.getString("user_name", "Operator")
        val userEmail = prefs.getString("user_email", "Secure Node")

        // Pre-populate navigation header
        val headerView = navView.getHeaderView(0)
        // Reads from the first header view of the drawer.
        headerView.findViewById<TextView>(R.id.tvNavUsername).text = userName
        headerView.findViewById<TextView>(R.id.tvNavEmail).text = userEmail

        btnMenu.setOnClickListener { drawerLayout.openDrawer(GravityCompat.START) }

        // Each selection closes the drawer first, including items that keep this screen open.
        navView.setNavigationItemSelectedListener { menuItem ->
            drawerLayout.closeDrawer(GravityCompat.START)
            when (menuItem.itemId) {
                // The navigating branches call finish, so this screen is removed from the back
                // stack rather than stacked under the new one.
                R.id.nav_home -> {
                    startActivity(Intent(this, MainActivity::class.java))
                    finish()
                }
                R.id.nav_news -> {
                    startActivity(Intent(this, NewsActivity::class.java))
                    finish()
                }
                R.id.nav_wallet -> {
                    // Only shows a message; the screen stays open.
                    Toast.makeText(this, "Wallet is currently disabled.", Toast.LENGTH_SHORT).show()
                }
                R.id.nav_bandwidth -> {
                    startActivity(Intent(this, BandwidthActivity::class.java))
                    finish()
                }
                R.id.nav_how_it_works -> {
                    startActivity(Intent(this, HowItWorksActivity::class.java))
                    finish()
                }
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
                    // Already in settings
                }
                R.id.nav_logout -> {
                    // Unlike the other exits, no new screen is started here; this activity simply
                    // finishes after the logout call.
                    ApiClient.performLogout()
                    finish()
                }
            }
            // Returning true marks the item as handled and selected.
            true
        }
    }

    private fun setupListeners() {
        // The isPressed check means only a change made by touch is saved and announced; a change
        // of isChecked from code passes through silently.
        switchAutoConnect.setOnCheckedChangeListener { buttonView, isChecked ->
            // Performs subtle haptic/visual feedback if user actively checks it
            if (buttonView.isPressed) {
                buttonView.performHapticFeedback(android.view.HapticFeedbackConstants.VIRTUAL_KEY)
                val prefs = getSharedPreferences("rad_shield_prefs", Context.MODE_PRIVATE)
                // apply() queues the write and does not wait for it to finish.
                prefs.edit().putBoolean("pref_auto_connect", isChecked).apply()
                val status = if (isChecked) "Enabled" else "Disabled"
                Toast.makeText(this, "Auto-Connect $status", Toast.LENGTH_SHORT).show()
            }
        }

        // Same pattern for the kill-switch flag under its own key.
        switchKillSwitch.setOnCheckedChangeListener { buttonView, isChecked ->
            if (buttonView.isPressed) {
                buttonView.performHapticFeedback(android.view.HapticFeedbackConstants.VIRTUAL_KEY)
                val prefs = getSharedPreferences("rad_shield_prefs", Context.MODE_PRIVATE)
                prefs.edit().putBoolean("pref_kill_switch", isChecked).apply()
                val status = if (isChecked) "Enabled" else "Disabled"
                Toast.makeText(this, "Kill Switch $status", Toast.LENGTH_SHORT).show()
            }
        }

        btnContactSupport.setOnClickListener {
            it.performHapticFeedback(android.view.HapticFeedbackConstants.VIRTUAL_KEY)
            openWebLink("https://provider.example/support")
        }

        btnPrivacyPolicy.setOnClickListener {
            it.performHapticFeedback(android.view.HapticFeedbackConstants.VIRTUAL_KEY)
            openWebLink("https://provider.example/privacy-policy")
        }
    }

    /**
     * The catch covers a failed start, for example when no installed app handles ACTION_VIEW for
     * the address, and shows a message instead of crashing.
     */
    private fun openWebLink(url: String) {
        try {
            val browserIntent = Intent(Intent.ACTION_VIEW, Uri.parse(url))
            startActivity(browserIntent)
        } catch (e: Exception) {
            Toast.makeText(this, "Unable to open web browser.", Toast.LENGTH_SHORT).show()
        }
    }
}

/*
 * Shows the signed-in user's daily and lifetime data usage on a screen with an animated gradient
 * background, a gradient-painted header and a navigation drawer. onCreate binds the views, styles
 * them, wires navigation and the button, then starts one profile fetch. The fetch reads the user
 * id from the "rad_shield_prefs" store, calls the profile API on the IO dispatcher, then switches
 * to the main thread to write byte counts and a percentage into the views. Most drawer items open
 * another screen and finish this one.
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
import android.widget.ProgressBar
import android.widget.TextView
import android.widget.Toast

import androidx.appcompat.app.AppCompatActivity
import androidx.core.view.GravityCompat
import androidx.drawerlayout.widget.DrawerLayout
import androidx.lifecycle.lifecycleScope

import com.google.android.material.navigation.NavigationView
import com.dalvonia.vpn.MainActivity
import com.dalvonia.vpn.R
import com.dalvonia.vpn.api.ApiClient
import com.dalvonia.vpn.api.models.ProfileRequest
import com.dalvonia.vpn.ui.news.NewsActivity

import java.util.Locale

import kotlin.math.ln
import kotlin.math.pow

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

class BandwidthActivity : AppCompatActivity() {

    private lateinit var drawerLayout: DrawerLayout
    private lateinit var navView: NavigationView
    private lateinit var btnMenu: ImageButton
    private lateinit var tvBandwidthHeader: TextView

    private lateinit var tvDailyMinted: TextView
    private lateinit var tvDailyLimit: TextView
    private lateinit var pbDailyLimit: ProgressBar
    private lateinit var tvLifetimeData: TextView

    private lateinit var btnHowItWorks: Button

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_bandwidth)

        // This must run first: the styling, navigation and listener steps all read lateinit view
        // fields, which would throw if still unset.
        initViews()
        applyWeb3Aesthetics()
        setupNavigation()
        setupListeners()
        
        loadBandwidthData()
    }

    private fun initViews() {
        drawerLayout = findViewById(R.id.drawerLayoutBandwidth)
        navView = findViewById(R.id.navViewBandwidth)
        btnMenu = findViewById(R.id.btnMenuBandwidth)
        tvBandwidthHeader = findViewById(R.id.tvBandwidthHeader)
        
        tvDailyMinted = findViewById(R.id.tvDailyMinted)
        tvDailyLimit = findViewById(R.id.tvDailyLimit)
        pbDailyLimit = findViewById(R.id.pbDailyLimit)
        tvLifetimeData = findViewById(R.id.tvLifetimeData)
        btnHowItWorks = findViewById(R.id.btnHowItWorks)
    }

    private fun applyWeb3Aesthetics() {
        val rootLayout = findViewById<View>(R.id.bandwidthRootLayout)
        rootLayout.setBackgroundResource(R.drawable.bg_animated_gradient)
        (rootLayout.background as? AnimationDrawable)?.apply {
            setEnterFadeDuration(4000)
            setExitFadeDuration(4000)
            start()
        }

        // Posting defers the shader until after layout. Before layout the width is 0, and the
        // check below would leave the header in its plain colour.
        tvBandwidthHeader.post {
            val paint = tvBandwidthHeader.paint
            val width = tvBandwidthHeader.width.toFloat()
            if (width > 0f) {
                // The gradient runs horizontally across the header's measured width. Null
                // positions spread the three colours evenly, and CLAMP repeats the end colours
                // past the edges.
                val textShader = LinearGradient(
                    0f, 0f, width, 0f,
                    intArrayOf(
                        Color.parseColor("#00F0FF"), // Cyan
                        Color.parseColor("#7000FF"), // Purple
                        Color.parseColor("#FF2EDB")  // Pink/Magenta
                    ),
                    null, Shader.TileMode.CLAMP
                )
                paint.shader = textShader
                tvBandwidthHeader.invalidate()
            }
        }
    }

    private fun setupListeners() {
        btnHowItWorks.setOnClickListener {
            startActivity(Intent(this, HowItWorksActivity::class.java))
        }
    }

    private fun loadBandwidthData() {
        val prefs = getSharedPreferences("rad_shield_prefs", Context.MODE_PRIVATE)
        // With no stored user id nothing is fetched, and no toast is shown.
        val userId = prefs.getString("user_id", null) ?: return

        lifecycleScope.launch(Dispatchers.IO) {
            try {
                val resp = ApiClient.service.getProfile(ProfileRequest(userId))
                // Views are only touched on the main thread; any failure leaves them at their
                // layout values and says so in a toast.
                withContext(Dispatchers.Main) {
                    if (resp.isSuccessful && resp.body()?.status == 200) {
                        // A successful response with no data returns quietly, with no toast.
                        val data = resp.body()?.data ?: return@withContext
                        
                        val dailyUsed = data.dailyMintedBytes?.toLongOrNull() ?: 0L
                        // A missing or unparseable limit falls back to 512 MiB, that is
                        // 536,870,912 bytes.
                        val dailyLimit = data.dailyLimitBytes?.toLongOrNull() ?: (512L * 1024 * 1024)
                        val lifetimeSpent = data.totalDataConsumedLifetime?.toLongOrNull() ?: 0L

                        tvDailyMinted.text = formatBytes(dailyUsed)
                        tvDailyLimit.text = formatBytes(dailyLimit)
                        tvLifetimeData.text = formatBytes(lifetimeSpent)

                        // For example, 268,435,456 bytes used of a 536,870,912 limit gives 50. A
                        // zero limit yields NaN (0/0, which becomes 0) or Infinity (which becomes
                        // Int.MAX_VALUE), and the clamp below keeps either case in 0 to 100.
                        val progress = ((dailyUsed.toDouble() / dailyLimit.toDouble()) * 100).toInt()
                        pbDailyLimit.progress = progress.coerceIn(0, 100)
                    } else {
                        Toast.makeText(this@BandwidthActivity, "Failed to load usage data.", Toast.LENGTH_SHORT).show()
                    }
                }
            } catch (_: Exception) {
                // Any exception thrown in the try block, including one from the API call, ends in
                // this toast on the main thread.
                withContext(Dispatchers.Main) {
                    Toast.makeText(this@BandwidthActivity, "Network Error. Please try again.", Toast.LENGTH_SHORT).show()
                }
            }
        }
    }

    /**
     * The unit is picked from log base 1024. For example, 1,572,864 bytes gives ln ratio 2.03, so
     * exp 2, 'M' and "1.50 MB". Values under 1024, including negatives, print as plain bytes.
     * Locale.US keeps the decimal point a dot.
     */
    private fun formatBytes(bytes: Long): String {
        if (bytes < 1024) return "$bytes B"
        val exp = (ln(bytes.toDouble()) / ln(1024.0)).toInt()
        // exp runs from 1 to 6 for positive Long values, because Long.MAX_VALUE is just under 8
        // EiB. So the index stays within "KMGTPE".
        val pre = "KMGTPE"[exp - 1]
        return String.format(Locale.US, "%.2f %sB", bytes / 1024.0.pow(exp.toDouble()), pre)
    }

    private fun setupNavigation() {
        val prefs = getSharedPreferences("rad_shield_prefs", Context.MODE_PRIVATE)
        val headerView = navView.getHeaderView(0)
        // Stored name and email fill the drawer header, or "Operator" and "Email" when the keys
        // are absent.
        headerView.findViewById<TextView>(R.id.tvNavUsername).text = prefs.getString("user_name", "Operator")
        headerView.findViewById<TextView>(R.id.tvNavEmail).text = prefs.getString("user_email", "Email")

        btnMenu.setOnClickListener {
            drawerLayout.openDrawer(GravityCompat.START)
        }

        // The drawer closes before each item is handled, and returning true marks every item as
        // handled. Wallet only shows a toast, the bandwidth item does nothing, and logout calls
        // performLogout and finishes without opening another screen.
        navView.setNavigationItemSelectedListener { menuItem ->
            drawerLayout.closeDrawer(GravityCompat.START)
            when (menuItem.itemId) {
                R.id.nav_home -> { startActivity(Intent(this, MainActivity::class.java)); finish() }
                R.id.nav_news -> { startActivity(Intent(this, NewsActivity::class.java)); finish() }
                R.id.nav_wallet -> Toast.makeText(this, "Wallet is currently disabled.", Toast.LENGTH_SHORT).show()
                R.id.nav_bandwidth -> { /* Currently here */ }
                R.id.nav_how_it_works -> { startActivity(Intent(this, HowItWorksActivity::class.java)); finish() }
                R.id.nav_leaderboard -> { startActivity(Intent(this, LeaderboardActivity::class.java)); finish() }
                R.id.nav_referral -> { startActivity(Intent(this, ReferralActivity::class.java)); finish() }
                R.id.nav_p2p -> { startActivity(Intent(this, P2PActivity::class.java)); finish() }
                R.id.nav_account -> { startActivity(Intent(this, AccountPlansActivity::class.java)); finish() }
                R.id.nav_settings -> { startActivity(Intent(this, SettingsActivity::class.java)); finish() }
                R.id.nav_logout -> { ApiClient.performLogout(); finish() }
            }
            true
        }
    }
}

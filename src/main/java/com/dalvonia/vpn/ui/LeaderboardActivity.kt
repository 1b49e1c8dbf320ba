/*
 * Shows a ranked leaderboard screen, with a drawer that leads to the app's other screens. onCreate
 * binds the views first, then starts the animated background, the gradient header text, the drawer
 * wiring and the network fetch. The fetch reads the stored user id, calls the leaderboard API off
 * the main thread, and returns to the main thread to hide the spinner. On success it hands the
 * entries to the inner adapter, whose rows format byte counts through the activity's formatBytes.
 */
package com.dalvonia.vpn.ui

import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.graphics.LinearGradient
import android.graphics.Shader
import android.graphics.drawable.AnimationDrawable
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageButton
import android.widget.ProgressBar
import android.widget.TextView
import android.widget.Toast

import androidx.appcompat.app.AppCompatActivity
import androidx.core.view.GravityCompat
import androidx.drawerlayout.widget.DrawerLayout
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.google.android.material.navigation.NavigationView
import com.dalvonia.vpn.MainActivity
import com.dalvonia.vpn.R
import com.dalvonia.vpn.api.ApiClient
import com.dalvonia.vpn.api.models.LeaderboardEntry
import com.dalvonia.vpn.api.models.ProfileRequest
import com.dalvonia.vpn.ui.news.NewsActivity

import java.util.Locale

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/**
 * The lateinit view fields are only assigned in initViews, so every other setup step depends on it
 * running first.
 */
class LeaderboardActivity : AppCompatActivity() {

    private lateinit var drawerLayout: DrawerLayout
    private lateinit var navView: NavigationView
    private lateinit var btnMenu: ImageButton
    private lateinit var rvLeaderboard: RecyclerView
    private lateinit var pbLeaderboard: ProgressBar
    private lateinit var tvHeader: TextView

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_leaderboard)

        // Must stay first: reading any lateinit view before it is assigned throws
        // UninitializedPropertyAccessException.
        initViews()
        applyBackgroundAnimation()
        applyGradientHeader()
        setupNavigation()
        fetchLeaderboard()
    }

    private fun initViews() {
        drawerLayout = findViewById(R.id.drawerLayoutLeaderboard)
        navView = findViewById(R.id.navViewLeaderboard)
        btnMenu = findViewById(R.id.btnMenuLeaderboard)
        rvLeaderboard = findViewById(R.id.rvLeaderboard)
        pbLeaderboard = findViewById(R.id.pbLeaderboard)
        tvHeader = findViewById(R.id.tvLeaderboardHeader)

        rvLeaderboard.layoutManager = LinearLayoutManager(this)
    }

    private fun applyGradientHeader() {
        // Posted so it runs after layout, when the view has a real width. Before layout the width
        // is 0, which is why the zero check skips the shader.
        tvHeader.post {
            val paint = tvHeader.paint
            val width = tvHeader.width.toFloat()
            if (width > 0) {
                // The gradient runs horizontally across the full view width. CLAMP repeats the
                // edge colours if the text extends past that width.
                val textShader: Shader = LinearGradient(
                    0f, 0f, width, 0f,
                    intArrayOf(
                        Color.parseColor("#00F0FF"),
                        Color.parseColor("#7000FF"),
                        Color.parseColor("#FF2EDB")
                    ),
                    null, Shader.TileMode.CLAMP
                )
                paint.shader = textShader
                // Changing the paint's shader does not redraw the view by itself, so the view is
                // invalidated.
                tvHeader.invalidate()
            }
        }
    }

    private fun applyBackgroundAnimation() {
        val rootLayout = findViewById<View>(R.id.leaderboardRootLayout)
        val backgroundDrawable = rootLayout.background
        // Only an AnimationDrawable background is animated. Any other background is left as is.
        if (backgroundDrawable is AnimationDrawable) {
            // Each frame fades in and out over 4000 ms, so frames blend rather than switching
            // abruptly.
            backgroundDrawable.setEnterFadeDuration(4000)
            backgroundDrawable.setExitFadeDuration(4000)
            backgroundDrawable.start()
        }
    }

    private fun setupNavigation() {
        val sharedPrefs = getSharedPreferences("rad_shield_prefs", Context.MODE_PRIVATE)
        // Assumes the drawer has at least one header view and that it holds both TextViews.
        val headerView = navView.getHeaderView(0)
        val tvNavUsername = headerView.findViewById<TextView>(R.id.tvNavUsername)
        val tvNavEmail = headerView.findViewById<TextView>(R.id.tvNavEmail)

        // If the prefs have no stored name or email, the fixed fallback strings are shown.
        tvNavUsername.text = sharedPrefs.getString("user_name", "Operator")
        tvNavEmail.text = sharedPrefs.getString("user_email", "Email")

        btnMenu.setOnClickListener { drawerLayout.openDrawer(GravityCompat.START) }

        navView.setNavigationItemSelectedListener { menuItem ->
            drawerLayout.closeDrawer(GravityCompat.START)
            when (menuItem.itemId) {
                R.id.nav_home -> {
                    startActivity(Intent(this, MainActivity::class.java))
                    // Finishing after each switch keeps screens from stacking, so Back does not
                    // return to this leaderboard.
                    finish()
                }
                R.id.nav_news -> {
                    startActivity(Intent(this, NewsActivity::class.java))
                    finish()
                }
                // Wallet only shows a toast; the user stays on this screen.
                R.id.nav_wallet -> Toast.makeText(this, "Wallet is currently disabled.", Toast.LENGTH_SHORT).show()
                R.id.nav_bandwidth -> {
                    startActivity(Intent(this, BandwidthActivity::class.java))
                    finish()
                }
                R.id.nav_how_it_works -> {
                    startActivity(Intent(this, HowItWorksActivity::class.java))
                    finish()
                }
                R.id.nav_leaderboard -> {
                    // Already on this screen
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
                    // Logout finishes this screen without starting another activity here.
                    ApiClient.performLogout()
                    finish()
                }
            }
            // Returning true marks the item as handled for every id, including wallet and the
            // current screen.
            true
        }
    }

    private fun fetchLeaderboard() {
        val sharedPrefs = getSharedPreferences("rad_shield_prefs", Context.MODE_PRIVATE)
        // A missing id becomes an empty string, which is still sent in the request.
        val userId = sharedPrefs.getString("user_id", "") ?: ""

        // The network call runs on the IO dispatcher. lifecycleScope cancels it if the activity is
        // destroyed.
        lifecycleScope.launch(Dispatchers.IO) {
            try {
                val request = ProfileRequest(userId)
                val response = ApiClient.service.getLeaderboard(request)

                // Views may only be touched on the main thread, so UI updates switch back to it.
                withContext(Dispatchers.Main) {
                    // The spinner is hidden on every outcome, whether success, error status or
                    // exception.
                    pbLeaderboard.visibility = View.GONE
                    // Success needs both an HTTP success code and a body status of 200. A missing
                    // body falls into the failure toast.
                    if (response.isSuccessful && response.body()?.status == 200) {
                        val leaderboardData = response.body()?.data
                        // With status 200 but null data, the list stays empty and no message is
                        // shown.
                        if (leaderboardData != null) {
                            rvLeaderboard.adapter = LeaderboardAdapter(leaderboardData)
                        }
                    } else {
                        Toast.makeText(this@LeaderboardActivity, "Failed to load rankings.", Toast.LENGTH_SHORT).show()
                    }
                }
            } catch (e: Exception) {
                withContext(Dispatchers.Main) {
                    pbLeaderboard.visibility = View.GONE
                    Toast.makeText(this@LeaderboardActivity, "Network Error. Please try again.", Toast.LENGTH_SHORT).show()
                }
            }
        }
    }

    /**
     * Turns a byte count into a string with two decimals and a binary unit.
     */
    private fun formatBytes(bytes: Long): String {
        if (bytes < 1024) return "$bytes B"
        // exp is the floor of log base 1024. For 1536 bytes the log is about 1.06, so exp is 1,
        // the letter is K, and 1536 / 1024 gives "1.50 KB".
        val exp = (Math.log(bytes.toDouble()) / Math.log(1024.0)).toInt()
        // exp is at least 1 here because bytes is at least 1024. Long.MAX_VALUE yields exp 6, the
        // last letter.
        val pre = "KMGTPE"[exp - 1]
        return String.format(Locale.US, "%.2f %sB", bytes / Math.pow(1024.0, exp.toDouble()), pre)
    }

    /**
     * Declared inner so its rows can call the activity's formatBytes.
     */
    inner class LeaderboardAdapter(private val entries: List<LeaderboardEntry>) : RecyclerView.Adapter<LeaderboardAdapter.ViewHolder>() {

        inner class ViewHolder(view: View) : RecyclerView.ViewHolder(view) {
            val tvRank: TextView = view.findViewById(R.id.tvRank)
            val tvUsername: TextView = view.findViewById(R.id.tvUsername)
            val tvDataMinted: TextView = view.findViewById(R.id.tvDataMinted)

            fun bind(entry: LeaderboardEntry) {
                // rank is a String, so the colour cases below compare text, not numbers.
                tvRank.text = "#${entry.rank}"
                tvUsername.text = entry.username

                // Parse the byte count string and format it
                val bytes = entry.dataMinted.toLongOrNull() ?: 0L
                tvDataMinted.text = formatBytes(bytes)

                // Apply unique styling to the Top 3 Ranks!
                when (entry.rank) {
                    "1" -> tvRank.setTextColor(Color.parseColor("#FF2EDB")) // Pink
                    "2" -> tvRank.setTextColor(Color.parseColor("#00F0FF")) // Cyan
                    "3" -> tvRank.setTextColor(Color.parseColor("#00FFA3")) // Green
                    else -> tvRank.setTextColor(Color.parseColor("#94A3B8")) // Gray
                }
            }
        }

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
            // attachToRoot is false because RecyclerView attaches the row itself. The parent is
            // still passed so layout params are applied.
            val view = LayoutInflater.from(parent.context).inflate(R.layout.item_leaderboard, parent, false)
            return ViewHolder(view)
        }

        override fun onBindViewHolder(holder: ViewHolder, position: Int) {
            holder.bind(entries[position])
        }

        override fun getItemCount() = entries.size
    }
}

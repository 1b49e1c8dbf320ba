/*
 * Shows the signed-in user's referral code and RXD totals, with a side drawer for moving to other
 * screens. onCreate binds the views, starts the animated background and the gradient header, wires
 * the drawer and the copy and share buttons, and then fetches the profile in the background. The
 * fetched code is stored in myReferralCodeStr, which both buttons read. The user id, name and
 * email come from the "rad_shield_prefs" shared preferences.
 */
package com.dalvonia.vpn.ui

import android.content.ClipData
import android.content.ClipboardManager
import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.graphics.LinearGradient
import android.graphics.Shader
import android.graphics.drawable.AnimationDrawable
import android.os.Bundle
import android.view.HapticFeedbackConstants
import android.view.View
import android.widget.Button
import android.widget.ImageButton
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

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

class ReferralActivity : AppCompatActivity() {

    private lateinit var drawerLayout: DrawerLayout
    private lateinit var navView: NavigationView
    private lateinit var btnMenu: ImageButton
    private lateinit var tvReferralHeader: TextView
    private lateinit var tvMyReferralCode: TextView
    private lateinit var btnCopyCode: ImageButton
    private lateinit var btnShareNetwork: Button
    private lateinit var tvTotalEarned: TextView
    private lateinit var tvCurrentWallet: TextView
    
    /**
     * Stays empty until a profile response arrives. The copy and share handlers check isNotEmpty,
     * so after an ERROR or OFFLINE result they only give haptic feedback, even though the code
     * view shows text.
     */
    private var myReferralCodeStr: String = ""

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_referral)

        // initViews must run first, because every later step reads these lateinit fields, and
        // reading one before it is assigned throws UninitializedPropertyAccessException.
        initViews()
        applyWeb3Aesthetics()
        setupNavigation()
        setupListeners()
        loadReferralData()
    }

    private fun initViews() {
        drawerLayout = findViewById(R.id.drawerLayoutReferral)
        navView = findViewById(R.id.navViewReferral)
        btnMenu = findViewById(R.id.btnMenuReferral)
        tvReferralHeader = findViewById(R.id.tvReferralHeader)
        tvMyReferralCode = findViewById(R.id.tvMyReferralCode)
        btnCopyCode = findViewById(R.id.btnCopyCode)
        btnShareNetwork = findViewById(R.id.btnShareNetwork)
        tvTotalEarned = findViewById(R.id.tvTotalEarned)
        tvCurrentWallet = findViewById(R.id.tvCurrentWallet)
    }

    private fun applyWeb3Aesthetics() {
        val referralRoot = findViewById<View>(R.id.referralRootLayout)
        val background = referralRoot.background
        // The animation starts only when the layout's background is an AnimationDrawable; any
        // other background is left untouched. The 4000 ms enter and exit fades cross-blend each
        // frame into the next.
        if (background is AnimationDrawable) {
            background.setEnterFadeDuration(4000)
            background.setExitFadeDuration(4000)
            background.start()
        }

        // Gradient text on the header, applied once the view has been laid out
        tvReferralHeader.post {
            val paint = tvReferralHeader.paint
            val width = tvReferralHeader.width.toFloat()
            // Width is 0 until the view is measured, so this guard skips the shader and leaves the
            // plain text colour in that case.
            if (width > 0) {
                 // With null positions the three colours are spaced evenly, at x = 0, width / 2
                 // and width, and CLAMP repeats the edge colours beyond that span.
                 val textShader = LinearGradient(
                     0f, 0f, width, 0f,
                     intArrayOf(
                         Color.parseColor("#00F0FF"), // Neon Blue
                         Color.parseColor("#7000FF"), // Electric Purple
                         Color.parseColor("#FF2EDB")  // Neon Pink
                     ), 
                     null, 
                     Shader.TileMode.CLAMP
                 )
                 paint.shader = textShader
                 // Setting a shader on the Paint does not trigger a redraw by itself, so the view
                 // is invalidated explicitly.
                 tvReferralHeader.invalidate()
            }
        }
    }

    private fun setupListeners() {
        btnCopyCode.setOnClickListener {
            it.performHapticFeedback(HapticFeedbackConstants.VIRTUAL_KEY)
            if (myReferralCodeStr.isNotEmpty()) {
                val clipboard = getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager
                val clip = ClipData.newPlainText("RXD Referral Code", myReferralCodeStr)
                clipboard.setPrimaryClip(clip)
                Toast.makeText(this, "Code copied to clipboard!", Toast.LENGTH_SHORT).show()
            }
        }

        btnShareNetwork.setOnClickListener {
            it.performHapticFeedback(HapticFeedbackConstants.LONG_PRESS)
            if (myReferralCodeStr.isNotEmpty()) {
                val sendIntent = Intent().apply {
                    action = Intent.ACTION_SEND
                    putExtra(Intent.EXTRA_TEXT, "Use my code $myReferralCodeStr to start earning RXD while securing your internet with the DalvoNia VPN network! https://shieldnet.example")
                    type = "text/plain"
                }
                // Wrapping the send intent in a chooser shows the app picker every time, instead
                // of reusing a remembered default target.
                startActivity(Intent.createChooser(sendIntent, "Share via"))
            }
        }
    }

    private fun loadReferralData() {
        val prefs = getSharedPreferences("rad_shield_prefs", Context.MODE_PRIVATE)
        // Without a stored user_id, no request is made, and the code view keeps whatever text the
        // layout gives it.
        val uid = prefs.getString("user_id", null) ?: return

        // The network call runs on the IO dispatcher, and each view update switches to Main.
        // lifecycleScope cancels the job when the activity is destroyed.
        lifecycleScope.launch(Dispatchers.IO) {
            try {
                val response = ApiClient.service.getProfile(ProfileRequest(uid))
                withContext(Dispatchers.Main) {
                    // Both an HTTP success and a body status of 200 are required; anything else
                    // shows ERROR.
                    if (response.isSuccessful && response.body()?.status == 200) {
                        // A missing data object returns without changing any view.
                        val data = response.body()?.data ?: return@withContext
                        
                        // A null code becomes "UNAVAILABLE", which is non-empty, so copy and share
                        // will then send that word as the code.
                        myReferralCodeStr = data.referralCode ?: "UNAVAILABLE"
                        tvMyReferralCode.text = myReferralCodeStr
                        
                        // Null totals fall back to "0.00". A totalEarned of 12.5, for example, is
                        // shown as "12.5 RXD".
                        val earned = data.totalEarned ?: "0.00"
                        tvTotalEarned.text = "$earned RXD"
                        
                        val wallet = data.balance ?: "0.00"
                        tvCurrentWallet.text = "$wallet RXD"
                    } else {
                        tvMyReferralCode.text = "ERROR"
                    }
                }
            } catch (e: Exception) {
                withContext(Dispatchers.Main) {
                    tvMyReferralCode.text = "OFFLINE"
                }
            }
        }
    }

    private fun setupNavigation() {
        val prefs = getSharedPreferences("rad_shield_prefs", Context.MODE_PRIVATE)
        // Index 0 is the first header view of the NavigationView.
        val headerView = navView.getHeaderView(0)
        // "Operator" and "Email" are shown when the name or email has not been saved.
        headerView.findViewById<TextView>(R.id.tvNavUsername).text = prefs.getString("user_name", "Operator")
        headerView.findViewById<TextView>(R.id.tvNavEmail).text = prefs.getString("user_email", "Email")

        btnMenu.setOnClickListener { drawerLayout.openDrawer(GravityCompat.START) }

        // The drawer closes before the item is handled. Most items start their screen and finish
        // this one, so this one is not left on the back stack. Wallet only shows a toast, and the
        // referral item does nothing. Logout calls performLogout and finishes without starting
        // another screen.
        navView.setNavigationItemSelectedListener { menuItem ->
            drawerLayout.closeDrawer(GravityCompat.START)
            when (menuItem.itemId) {
                R.id.nav_home -> { startActivity(Intent(this, MainActivity::class.java)); finish() }
                R.id.nav_news -> { startActivity(Intent(this, NewsActivity::class.java)); finish() }
                R.id.nav_wallet -> { Toast.makeText(this, "Wallet is currently disabled.", Toast.LENGTH_SHORT).show() }
                R.id.nav_bandwidth -> { startActivity(Intent(this, BandwidthActivity::class.java)); finish() }
                R.id.nav_how_it_works -> { startActivity(Intent(this, HowItWorksActivity::class.java)); finish() }
                R.id.nav_leaderboard -> { startActivity(Intent(this, LeaderboardActivity::class.java)); finish() }
                R.id.nav_referral -> { /* Already here */ }
                R.id.nav_p2p -> { startActivity(Intent(this, P2PActivity::class.java)); finish() }
                R.id.nav_account -> { startActivity(Intent(this, AccountPlansActivity::class.java)); finish() }
                R.id.nav_settings -> { startActivity(Intent(this, SettingsActivity::class.java)); finish() }
                R.id.nav_logout -> { ApiClient.performLogout(); finish() }
            }
            // Returning true marks the tapped item as handled and selected.
            true
        }
    }
}

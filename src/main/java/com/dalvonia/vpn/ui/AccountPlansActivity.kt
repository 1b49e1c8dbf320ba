/*
 * Shows which subscription plan the signed-in account holds and offers upgrade buttons, inside a
 * screen with a side navigation drawer. onCreate binds the views and starts the background
 * animation and header gradient. It then fills the drawer from shared preferences and fetches the
 * profile on an IO coroutine, switching back to the main thread to set the plan label and button
 * states. Last, it attaches click handlers. Every upgrade or manage action opens the same bottom
 * sheet, which sends the user to a web portal instead of buying in the app.
 */
package com.dalvonia.vpn.ui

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
import androidx.appcompat.widget.AppCompatButton
import androidx.core.view.GravityCompat
import androidx.drawerlayout.widget.DrawerLayout
import com.google.android.material.bottomsheet.BottomSheetDialog
import com.google.android.material.navigation.NavigationView
import com.dalvonia.vpn.MainActivity
import com.dalvonia.vpn.R
import com.dalvonia.vpn.api.ApiClient
import com.dalvonia.vpn.api.models.ProfileRequest
import com.dalvonia.vpn.ui.news.NewsActivity
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

class AccountPlansActivity : AppCompatActivity() {

    private lateinit var drawerLayout: DrawerLayout
    private lateinit var navView: NavigationView
    private lateinit var btnMenu: ImageButton

    private lateinit var tvAccountHeader: TextView
    private lateinit var tvCurrentPlan: TextView

    private lateinit var btnUpgradePro: AppCompatButton
    private lateinit var btnUpgradeElite: AppCompatButton
    private lateinit var tvManageSubscription: TextView

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_account_plans)

        // Order matters: every later step reads the lateinit fields set here, and reading one
        // before this runs throws UninitializedPropertyAccessException.
        initViews()
        applyWeb3Aesthetics()
        setupNavigation()
        loadProfileData()
        setupListeners()
    }

    private fun initViews() {
        drawerLayout = findViewById(R.id.drawerLayoutAccount)
        navView = findViewById(R.id.navViewAccount)
        btnMenu = findViewById(R.id.btnMenuAccount)

        tvAccountHeader = findViewById(R.id.tvAccountHeader)
        tvCurrentPlan = findViewById(R.id.tvCurrentPlan)
        btnUpgradePro = findViewById(R.id.btnUpgradePro)
        btnUpgradeElite = findViewById(R.id.btnUpgradeElite)
        tvManageSubscription = findViewById(R.id.tvManageSubscription)
    }

    private fun applyWeb3Aesthetics() {
        val root = findViewById<View>(R.id.accountRootLayout)
        // The safe cast means a root background that is not an AnimationDrawable just skips the
        // animation instead of crashing; the 4000 ms fades blend each frame into the next.
        val background = root.background as? AnimationDrawable
        if (background != null) {
            background.setEnterFadeDuration(4000)
            background.setExitFadeDuration(4000)
            background.start()
        }

        // post defers the block until after the view is laid out; run directly in onCreate, width
        // would still be 0 and the check below would skip the gradient.
        tvAccountHeader.post {
            val paint = tvAccountHeader.paint
            val width = tvAccountHeader.width.toFloat()
            // The gradient needs a laid-out width
            if (width > 0f) {
                // Horizontal gradient from x=0 to the full text width, with three colors spaced
                // evenly because positions are null; for a width of 600 the middle color sits at
                // x=300, and CLAMP extends the edge colors past the ends.
                val shader = LinearGradient(
                    0f, 0f, width, 0f,
                    intArrayOf(Color.parseColor("#00F0FF"), Color.parseColor("#7000FF"), Color.parseColor("#FF2EDB")),
                    null, Shader.TileMode.CLAMP
                )
                paint.shader = shader
                // Setting a shader on the paint does not redraw text already drawn, so the view is
                // invalidated to repaint with the gradient.
                tvAccountHeader.invalidate()
            }
        }
    }

    private fun setupNavigation() {
        val prefs = getSharedPreferences("rad_shield_prefs", MODE_PRIVATE)
        val headerView = navView.getHeaderView(0)
        // The fallbacks "User" and "Email" show when these keys were never stored.
        headerView.findViewById<TextView>(R.id.tvNavUsername).text = prefs.getString("user_name", "User")
        headerView.findViewById<TextView>(R.id.tvNavEmail).text = prefs.getString("user_email", "Email")

        btnMenu.setOnClickListener { drawerLayout.openDrawer(GravityCompat.START) }
        // The drawer closes before navigating, and returning true marks the tapped item as
        // handled.
        navView.setNavigationItemSelectedListener { menuItem ->
            drawerLayout.closeDrawer(GravityCompat.START)
            // Most items start their screen and finish this one, so this activity does not stay
            // behind it; the account item does nothing because it is this screen, and the wallet
            // item only shows a toast and stays here.
            when (menuItem.itemId) {
                R.id.nav_home -> {
                    startActivity(Intent(this, MainActivity::class.java))
                    finish()
                }
                R.id.nav_news -> {
                    startActivity(Intent(this, NewsActivity::class.java))
                    finish()
                }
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
                R.id.nav_account -> {}
                R.id.nav_settings -> {
                    startActivity(Intent(this, SettingsActivity::class.java))
                    finish()
                }
                R.id.nav_logout -> {
                    // Logout finishes this screen after calling performLogout; what follows
                    // depends on that call.
                    ApiClient.performLogout()
                    finish()
                }
            }
            true
        }
    }

    private fun loadProfileData() {
        val prefs = getSharedPreferences("rad_shield_prefs", MODE_PRIVATE)
        // With no stored user id the method returns before any network call, so the label and
        // buttons keep their layout defaults.
        val uid = prefs.getString("user_id", null) ?: return
        // Placeholder shown until the request succeeds or fails.
        tvCurrentPlan.text = "SYNCING..."
        tvCurrentPlan.setTextColor(Color.parseColor("#94A3B8")) // Neutral slate
        
        // The request runs on the IO dispatcher, and views are touched only inside
        // withContext(Dispatchers.Main).
        CoroutineScope(Dispatchers.IO).launch {
            try {
                val response = ApiClient.service.getProfile(ProfileRequest(uid))
                withContext(Dispatchers.Main) {
                    // Both HTTP success and a body status of 200 are required; for example, an
                    // HTTP 200 whose body status is 401 shows OFFLINE.
                    if (response.isSuccessful && response.body()?.status == 200) {
                        val user = response.body()?.data
                        // Lowercasing lets "PRO" and "Pro" match; a null user or a null
                        // subscription falls back to "free".
                        val sub = user?.currentSubscription?.lowercase() ?: "free"
                        
                        when (sub) {
                            "pro" -> {
                                tvCurrentPlan.text = "PRO NODE ACCESS"
                                tvCurrentPlan.setTextColor(Color.parseColor("#00F0FF"))
                                btnUpgradePro.text = "CURRENT PLAN"
                                // The held plan's button is disabled and dimmed to half alpha,
                                // while Elite stays selectable as the upgrade.
                                btnUpgradePro.isEnabled = false
                                btnUpgradePro.alpha = 0.5f
                                
                                btnUpgradeElite.text = "UPGRADE TO ELITE"
                                btnUpgradeElite.isEnabled = true
                                btnUpgradeElite.alpha = 1f
                            }
                            "elite" -> {
                                tvCurrentPlan.text = "ELITE STEALTH"
                                tvCurrentPlan.setTextColor(Color.parseColor("#FF2EDB"))
                                // On Elite both buttons are disabled, with Pro labelled as
                                // included.
                                btnUpgradePro.text = "INCLUDED"
                                btnUpgradePro.isEnabled = false
                                btnUpgradePro.alpha = 0.5f
                                
                                btnUpgradeElite.text = "CURRENT PLAN"
                                btnUpgradeElite.isEnabled = false
                                btnUpgradeElite.alpha = 0.5f
                            }
                            else -> {
                                // This branch covers "free" and also any value not listed, such as
                                // "trial".
                                tvCurrentPlan.text = "FREE ACCESS"
                                tvCurrentPlan.setTextColor(Color.WHITE)
                                btnUpgradePro.text = "SELECT PRO"
                                btnUpgradePro.isEnabled = true
                                btnUpgradePro.alpha = 1f
                                
                                btnUpgradeElite.text = "SELECT ELITE"
                                btnUpgradeElite.isEnabled = true
                                btnUpgradeElite.alpha = 1f
                            }
                        }
                    } else {
                        tvCurrentPlan.text = "OFFLINE"
                    }
                }
            } catch (e: Exception) {
                withContext(Dispatchers.Main) { tvCurrentPlan.text = "OFFLINE" }
            }
        }
    }

    private fun setupListeners() {
        btnUpgradePro.setOnClickListener { 
            // Only the two upgrade buttons give haptic feedback; all three handlers open the same
            // sheet.
            it.performHapticFeedback(HapticFeedbackConstants.LONG_PRESS)
            showWebRedirectPopup() 
        }
        btnUpgradeElite.setOnClickListener { 
            it.performHapticFeedback(HapticFeedbackConstants.LONG_PRESS)
            showWebRedirectPopup() 
        }
        tvManageSubscription.setOnClickListener { showWebRedirectPopup() }
    }

    private fun showWebRedirectPopup() {
        // Inflated with a null parent because setContentView attaches it to the dialog.
        val view = layoutInflater.inflate(R.layout.sheet_wallet_receive, null)
        val dialog = BottomSheetDialog(this, R.style.Theme_RadShield_BottomSheet)
        dialog.setContentView(view)
        // Clearing the Material sheet container's background lets the inflated layout's own
        // background show; the safe calls skip this if the window or container is missing.
        dialog.window?.findViewById<View>(com.google.android.material.R.id.design_bottom_sheet)?.setBackgroundColor(Color.TRANSPARENT)

        val tvTitle = view.findViewById<TextView>(R.id.tvReceiveTitle)
        val tvDesc = view.findViewById<TextView>(R.id.tvReceiveDesc)
        val qr = view.findViewById<View>(R.id.qrContainer)
        val tvAddress = view.findViewById<TextView>(R.id.tvDepositAddress)
        val btnAction = view.findViewById<Button>(R.id.btnCopyAddress)

        tvTitle.text = "MANAGE SUBSCRIPTION"
        tvDesc.text = "To ensure maximum security, subscription plans must be managed through our secure web portal at portal.example."
        // The layout is shared with the wallet receive sheet, so its QR and address views are
        // hidden and its copy button becomes a dismiss button.
        qr.visibility = View.GONE
        tvAddress.visibility = View.GONE
        btnAction.text = "DISMISS"
        btnAction.setOnClickListener { dialog.dismiss() }

        dialog.show()
    }
}

/*
 * Runs the main screen. Users without a stored session are sent to registration. Otherwise a
 * background startup checks the public config, picks a server, loads minting limits and the drawer
 * header, and may auto-connect. Connecting runs connect, then the system VPN consent, then
 * startConnection, which asks the API for a tunnel config tied to the device public key and hands
 * it to VpnTunnelManager on an IO coroutine. Every result returns through
 * withContext(Dispatchers.Main) before it touches views. The state shared across these steps is
 * selectedServerId, isConnected and serverDetails: server pickers set the first, and
 * applyVpnConfig and resetUi switch the other two together.
 */
package com.dalvonia.vpn

import android.content.Context
import android.content.Intent
import android.content.SharedPreferences
import android.graphics.drawable.AnimationDrawable
import android.net.VpnService
import android.os.Bundle
import android.view.View
import android.widget.Button
import android.widget.ImageButton
import android.widget.ProgressBar
import android.widget.TextView
import android.widget.Toast

import androidx.activity.result.contract.ActivityResultContracts
import androidx.appcompat.app.AppCompatActivity
import androidx.core.content.ContextCompat
import androidx.core.view.GravityCompat
import androidx.drawerlayout.widget.DrawerLayout

import com.google.android.material.navigation.NavigationView
import com.dalvonia.vpn.api.ApiClient
import com.dalvonia.vpn.api.models.VpnConfigRequest
import com.dalvonia.vpn.api.models.WgConfigData
import com.dalvonia.vpn.engine.VpnTunnelManager
import com.dalvonia.vpn.ui.AccountPlansActivity
import com.dalvonia.vpn.ui.BandwidthActivity
import com.dalvonia.vpn.ui.HowItWorksActivity
import com.dalvonia.vpn.ui.LeaderboardActivity
import com.dalvonia.vpn.ui.P2PActivity
import com.dalvonia.vpn.ui.ReferralActivity
import com.dalvonia.vpn.ui.RegisterActivity
import com.dalvonia.vpn.ui.SettingsActivity
import com.dalvonia.vpn.ui.news.NewsActivity
import com.dalvonia.vpn.ui.servers.ServerListSheet

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

class MainActivity : AppCompatActivity() {

    private lateinit var drawerLayout: DrawerLayout
    private lateinit var navView: NavigationView
    private lateinit var btnMenu: ImageButton
    private lateinit var tvModeVpn: TextView
    private lateinit var tvModeTor: TextView
    private lateinit var pbMintingBar: ProgressBar
    private lateinit var tvMintingRatio: TextView
    private lateinit var prefs: SharedPreferences

    /**
     * These views and the flags below are public; the tests read tvStatus, btnConnect,
     * tvServerDetails and isConnected directly.
     */
    lateinit var tvServerName: TextView
    lateinit var tvServerDetails: TextView
    lateinit var tvStatus: TextView
    lateinit var btnConnect: Button
    lateinit var tvMintingInfoSummary: TextView
    lateinit var layoutMintingProgress: View

    /**
     * Stays null until a saved or picked server arrives; connect refuses to start while it is
     * null.
     */
    var selectedServerId: String? = null
    var isTorModeActive = false
    /**
     * True only between applyVpnConfig and the next resetUi; the connect button toggles on it.
     */
    var isConnected = false
    var baseMintedBytes = 0L
    /**
     * Starts at 512 MB (512 × 1024 × 1024 = 536,870,912 bytes); updateMintingUI divides by it and
     * treats zero as 0%.
     */
    var dailyLimitBytes = 512L * 1024L * 1024L
    /**
     * Holds the details text that applyVpnConfig saves before it shows the tunnel address, so
     * resetUi can put it back.
     */
    private var serverDetails: CharSequence = ""

    // The system asks once for VPN consent; a refusal returns the UI to idle.
    private val vpnConsentLauncher = registerForActivityResult(ActivityResultContracts.StartActivityForResult()) { result ->
        if (result.resultCode == RESULT_OK) startConnection() else resetUi()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // This file name matches ApiClient's PREFS, so when performLogout removes user_id, the
        // check below sends the next launch to registration.
        prefs = getSharedPreferences("rad_shield_prefs", Context.MODE_PRIVATE)

        // Without a stored session the user registers first.
        val userId = prefs.getString("user_id", null)
        if (userId == null) {
            startActivity(Intent(this, RegisterActivity::class.java))
            finish()
            // Returning before setContentView means none of the lateinit views is read on this
            // path.
            return
        }

        setContentView(R.layout.activity_main)
        // initViews must run before setupNavigation, setupListeners and resetUi, which all use the
        // lateinit views it assigns; reading one earlier throws
        // UninitializedPropertyAccessException.
        initViews()
        setupNavigation()
        setupListeners()
        // Sets the idle button and status; isConnected is still false here, so serverDetails is
        // not restored.
        resetUi()
        // A sheet that the system re-created after a rotation reports its pick here again.
        (supportFragmentManager.findFragmentByTag("server_list") as? ServerListSheet)
            ?.onServerSelected = { server -> applyServerSelection(server, prefs) }

        // startUp is suspend and runs on an IO coroutine; the view writes it makes itself go
        // through withContext(Dispatchers.Main).
        CoroutineScope(Dispatchers.IO).launch { startUp(userId) }
    }

    private fun initViews() {
        drawerLayout = findViewById(R.id.drawerLayout)
        navView = findViewById(R.id.navView)
        btnMenu = findViewById(R.id.btnMenu)
        tvServerName = findViewById(R.id.tvServerName)
        tvServerDetails = findViewById(R.id.tvServerDetails)
        tvStatus = findViewById(R.id.tvStatus)
        btnConnect = findViewById(R.id.btnConnect)
        tvModeVpn = findViewById(R.id.tvModeVpn)
        tvModeTor = findViewById(R.id.tvModeTor)
        tvMintingInfoSummary = findViewById(R.id.tvMintingInfoSummary)
        layoutMintingProgress = findViewById(R.id.layoutMintingProgress)
        pbMintingBar = findViewById(R.id.pbMintingBar)
        tvMintingRatio = findViewById(R.id.tvMintingRatio)

        (findViewById<View>(R.id.rootLayout).background as? AnimationDrawable)?.apply {
            setEnterFadeDuration(4000)
            setExitFadeDuration(4000)
            start()
        }
    }

    /**
     * Security check first: a null config stops the start, maintenance blocks connecting. Then
     * the saved or the optimal server, the minting limits and the drawer header.
     */
    private suspend fun startUp(userId: String) {
        val config = loadAppConfig()
        if (config == null) {
            // A forced update has already finished this screen.
            withContext(Dispatchers.Main) { if (!isFinishing) showSecurityCheckFailed() }
            return
        }
        // Maintenance counts as on for "true" in any letter case or exactly "1"; null or any other
        // text lets startup go on.
        if (config.maintenanceMode?.lowercase() == "true" || config.maintenanceMode == "1") {
            withContext(Dispatchers.Main) { showMaintenanceMode() }
            return
        }

        // Both keys must be present to reuse the saved server; if either is missing,
        // selectOptimalServer picks one instead.
        val savedId = prefs.getString("saved_server_id", null)
        val savedName = prefs.getString("saved_server_name", null)
        if (savedId != null && savedName != null) {
            withContext(Dispatchers.Main) {
                selectedServerId = savedId
                tvServerName.text = savedName
            }
        } else {
            selectOptimalServer(userId, prefs)
        }

        fetchMintingLimits(userId)
        loadNavHeader(userId, navView.getHeaderView(0))

        // connect touches views and may launch the consent intent, so it runs on Main, and only
        // after the server step has had its chance to set selectedServerId.
        if (prefs.getBoolean("pref_auto_connect", false)) {
            withContext(Dispatchers.Main) { connect() }
        }
    }

    private fun setupListeners() {
        btnConnect.setOnClickListener {
            it.performHapticFeedback(android.view.HapticFeedbackConstants.VIRTUAL_KEY)
            // The button toggles on isConnected, between disconnect and connect.
            if (isConnected) disconnect() else connect()
        }

        findViewById<View>(R.id.cardServer).setOnClickListener {
            // The tag "server_list" must match the lookup in onCreate, or a sheet re-created after
            // rotation loses its callback.
            ServerListSheet { server -> applyServerSelection(server, prefs) }
                .show(supportFragmentManager, "server_list")
        }

        tvModeVpn.setOnClickListener { setTorMode(false) }
        tvModeTor.setOnClickListener { setTorMode(true) }
    }

    /**
     * Colours the active mode label cyan and the other one secondary, then calls
     * selectOptimalServer again on an IO coroutine.
     */
    private fun setTorMode(enabled: Boolean) {
        isTorModeActive = enabled
        tvModeVpn.setTextColor(ContextCompat.getColor(this, if (enabled) R.color.text_secondary else R.color.neon_cyan))
        tvModeTor.setTextColor(ContextCompat.getColor(this, if (enabled) R.color.neon_cyan else R.color.text_secondary))
        // A missing user id becomes an empty string rather than null.
        val userId = prefs.getString("user_id", "") ?: ""
        CoroutineScope(Dispatchers.IO).launch { selectOptimalServer(userId, prefs) }
    }

    /**
     * VpnService.prepare returns null once the user has already approved this app, so the
     * connection starts at once; otherwise its intent goes to vpnConsentLauncher, whose callback
     * calls startConnection or resetUi.
     */
    private fun connect() {
        if (selectedServerId == null) {
            Toast.makeText(this, "Select a server first.", Toast.LENGTH_SHORT).show()
            return
        }
        val consent = VpnService.prepare(this)
        if (consent != null) vpnConsentLauncher.launch(consent) else startConnection()
    }

    private fun startConnection() {
        // Read again here because the consent path arrives later; the method returns quietly if no
        // server is set by then.
        val serverId = selectedServerId ?: return
        val userId = prefs.getString("user_id", "") ?: ""
        // The app-wide keyManager supplies the public key sent with the request, and the same
        // keyManager is handed to VpnTunnelManager.connect.
        val keyManager = (application as RadShieldApp).keyManager

        // The button stays disabled until a result handler re-enables it, which blocks a second
        // request during the handshake.
        btnConnect.isEnabled = false
        tvStatus.text = "Connecting..."

        CoroutineScope(Dispatchers.IO).launch {
            try {
                val response = ApiClient.service.getVpnConfig(
                    VpnConfigRequest(userId, serverId, keyManager.getPublicKey())
                )
                val configData = response.body()?.config
                // Three checks must pass: HTTP success, a body status of 200 and a non-null
                // config. An HTTP error, any other body status or a missing config all end in
                // handleServerRejection.
                if (!response.isSuccessful || response.body()?.status != 200 || configData == null) {
                    withContext(Dispatchers.Main) { handleServerRejection() }
                    return@launch
                }
                // Brings the tunnel up on this IO thread and returns a Boolean, which goes with
                // the config to handleHandshakeResult on Main.
                val connected = VpnTunnelManager.connect(configData, keyManager)
                withContext(Dispatchers.Main) { handleHandshakeResult(connected, configData) }
            } catch (e: Exception) {
                withContext(Dispatchers.Main) {
                    Toast.makeText(this@MainActivity, "Connection Failed.", Toast.LENGTH_SHORT).show()
                    resetAfterHandshake()
                }
            }
        }
    }

    private fun disconnect() {
        // The button stays disabled until resetUiAfterDisconnect runs on Main after the tunnel is
        // down, so a quick second tap cannot start a connect during teardown.
        btnConnect.isEnabled = false
        CoroutineScope(Dispatchers.IO).launch {
            VpnTunnelManager.disconnect()
            withContext(Dispatchers.Main) { resetUiAfterDisconnect() }
        }
    }

    fun applyVpnConfig(configData: WgConfigData) {
        isConnected = true
        btnConnect.isEnabled = true
        btnConnect.text = "DISCONNECT"
        tvStatus.text = "Protected"
        tvStatus.setTextColor(ContextCompat.getColor(this, R.color.neon_green))
        serverDetails = tvServerDetails.text
        tvServerDetails.text = "Tunnel IP: ${configData.interfaceData.address}"
    }

    fun resetUi() {
        // The server line shows the tunnel address only while connected.
        if (isConnected) tvServerDetails.text = serverDetails
        // Must come after the restore above, which reads the old value.
        isConnected = false
        btnConnect.isEnabled = true
        btnConnect.alpha = 1f
        btnConnect.text = "CONNECT"
        tvStatus.text = "Not Protected"
        tvStatus.setTextColor(ContextCompat.getColor(this, R.color.text_secondary))
    }

    /**
     * Shows the minted bytes against the daily limit in whole MB, the bar clamped to 0..100.
     */
    fun updateMintingUI(mintedBytes: Long) {
        // Example: with a 512 MB limit and 128 MB minted, 134,217,728 × 100 / 536,870,912 = 25. A
        // negative count shows 0, and anything above the limit shows 100.
        val percent = (if (dailyLimitBytes > 0) (mintedBytes * 100 / dailyLimitBytes).toInt() else 0).coerceIn(0, 100)
        pbMintingBar.progress = percent
        val mb = 1024L * 1024L
        // Integer division drops the fraction, so 1.5 MB minted shows as 1.
        tvMintingRatio.text = "${mintedBytes / mb} / ${dailyLimitBytes / mb} MB"
        tvMintingInfoSummary.text = "Daily minting: $percent%"
    }

    private fun setupNavigation() {
        val headerView = navView.getHeaderView(0)
        // The header shows the stored name and email at once, falling back to "Operator" and
        // "Email".
        headerView.findViewById<TextView>(R.id.tvNavUsername).text = prefs.getString("user_name", "Operator")
        headerView.findViewById<TextView>(R.id.tvNavEmail).text = prefs.getString("user_email", "Email")

        btnMenu.setOnClickListener { drawerLayout.openDrawer(GravityCompat.START) }

        navView.setNavigationItemSelectedListener { menuItem ->
            drawerLayout.closeDrawer(GravityCompat.START)
            when (menuItem.itemId) {
                R.id.nav_home -> { /* Currently here */ }
                R.id.nav_news -> startActivity(Intent(this, NewsActivity::class.java))
                // The wallet item only shows a toast.
                R.id.nav_wallet -> Toast.makeText(this, "Wallet is currently disabled.", Toast.LENGTH_SHORT).show()
                R.id.nav_bandwidth -> startActivity(Intent(this, BandwidthActivity::class.java))
                R.id.nav_how_it_works -> startActivity(Intent(this, HowItWorksActivity::class.java))
                R.id.nav_leaderboard -> startActivity(Intent(this, LeaderboardActivity::class.java))
                R.id.nav_referral -> startActivity(Intent(this, ReferralActivity::class.java))
                R.id.nav_p2p -> startActivity(Intent(this, P2PActivity::class.java))
                R.id.nav_account -> startActivity(Intent(this, AccountPlansActivity::class.java))
                R.id.nav_settings -> startActivity(Intent(this, SettingsActivity::class.java))
                // Clears the stored session through ApiClient and closes this screen; with user_id
                // gone, the next start of MainActivity goes to registration.
                R.id.nav_logout -> { ApiClient.performLogout(); finish() }
            }
            // Every pick closes the drawer first; returning true marks the item as handled.
            true
        }
    }
}

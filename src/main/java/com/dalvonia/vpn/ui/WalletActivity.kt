/*
 * Shows a wallet screen whose onCreate only displays a notice and finishes, alongside helpers that
 * build the full wallet UI: view binding, a gradient header, an animated background, a navigation
 * drawer, and three bottom sheets for receiving, sending and viewing history. Each network helper
 * reads user_id from the rad_shield_prefs preferences, calls ApiClient.service on Dispatchers.IO,
 * then switches to Dispatchers.Main before touching views. A reply counts as good only when the
 * HTTP call succeeded and the body status is 200. currentDepositAddress is a cache shared by the
 * profile sync and the receive sheet, and activeSendAddressInput routes QR scan results into the
 * open send sheet.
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
import android.util.Log
import android.view.HapticFeedbackConstants
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import android.widget.Button
import android.widget.EditText
import android.widget.ImageButton
import android.widget.ImageView
import android.widget.ProgressBar
import android.widget.TextView
import android.widget.Toast
import androidx.appcompat.app.AppCompatActivity
import androidx.core.view.GravityCompat
import androidx.drawerlayout.widget.DrawerLayout
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.google.android.material.bottomsheet.BottomSheetDialog
import com.google.android.material.navigation.NavigationView
import com.google.zxing.BarcodeFormat
import com.journeyapps.barcodescanner.BarcodeEncoder
import com.journeyapps.barcodescanner.ScanContract
import com.journeyapps.barcodescanner.ScanOptions
import com.dalvonia.vpn.MainActivity
import com.dalvonia.vpn.R
import com.dalvonia.vpn.api.ApiClient
import com.dalvonia.vpn.api.models.ProfileRequest
import com.dalvonia.vpn.api.models.Transaction
import com.dalvonia.vpn.api.models.WithdrawRequest
import com.dalvonia.vpn.ui.news.NewsActivity
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

class WalletActivity : AppCompatActivity() {

    /**
     * Log tag used by every Log call in this class, so all wallet output can be filtered together.
     */
    val TAG = "WALLET_DEBUG"

    private lateinit var drawerLayout: DrawerLayout
    private lateinit var navView: NavigationView
    private lateinit var btnMenu: ImageButton

    /**
     * Written by syncWalletData from the profile balance and by a successful send from the
     * returned newBalance.
     */
    lateinit var tvRxdBalance: TextView

    private lateinit var btnSendMenu: Button
    private lateinit var btnReceiveMenu: Button
    private lateinit var btnHistoryMenu: Button

    /**
     * Cached deposit address; once set, showReceiveSheet uses it without a network call.
     * syncWalletData only overwrites it with a non-empty value, so a known address is kept when
     * the profile returns none.
     */
    var currentDepositAddress: String? = null

    /**
     * Points at the address field of the most recently opened send sheet; while it is null, scan
     * results are dropped.
     */
    private var activeSendAddressInput: EditText? = null

    // Scanned QR contents go into the currently open send sheet's address field
    private val barcodeLauncher = registerForActivityResult(ScanContract()) { result ->
        if (result.contents != null) {
            // contents is null when the scan is cancelled, so a cancelled scan leaves the field
            // unchanged. The launcher is registered as a field initializer because
            // registerForActivityResult must be called before the activity is started.
            activeSendAddressInput?.setText(result.contents)
        }
    }

    /**
     * No layout is set here, so the view helpers below have nothing to bind to on this path.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // Wallet screen is disabled: inform the user and close right away
        Toast.makeText(this, "Wallet feature is coming soon!", Toast.LENGTH_LONG).show()
        finish()

    }

    /**
     * Binds the lateinit view fields; setupListeners and setupNavigation read them, so this must
     * run after a layout containing these ids is set, or they throw
     * UninitializedPropertyAccessException.
     */
    private fun initViews() {
        drawerLayout = findViewById(R.id.drawerLayoutWallet)
        navView = findViewById(R.id.navViewWallet)
        btnMenu = findViewById(R.id.btnMenuWallet)
        tvRxdBalance = findViewById(R.id.tvRxdBalance)

        btnSendMenu = findViewById(R.id.btnSendMenu)
        btnReceiveMenu = findViewById(R.id.btnReceiveMenu)
        btnHistoryMenu = findViewById(R.id.btnHistoryMenu)
    }

    private fun applyGradientHeader() {
        val tvHeader = findViewById<TextView>(R.id.tvWalletHeader)
        // Deferred with post so it runs after layout; before measuring, width is 0 and the
        // gradient would have no span.
        tvHeader.post {
            val paint = tvHeader.paint
            val width = tvHeader.width.toFloat()
            if (width > 0) {
                // The gradient runs horizontally from x 0 to the full text width; passing null
                // positions spaces the three colors evenly, and CLAMP holds the end colors past
                // the edges.
                val textShader = LinearGradient(
                    0f, 0f, width, 0f,
                    intArrayOf(
                        Color.parseColor("#00F0FF"),
                        Color.parseColor("#7000FF"),
                        Color.parseColor("#FF2EDB")
                    ),
                    null, Shader.TileMode.CLAMP
                )
                paint.shader = textShader
                // Changing the paint's shader alone does not redraw the view, so invalidate forces
                // the gradient to appear.
                tvHeader.invalidate()
            }
        }
    }

    private fun applyBackgroundAnimation() {
        val rootLayout = findViewById<View>(R.id.walletRootLayout)
        // The safe cast means a background that is not an AnimationDrawable is simply left alone
        // instead of throwing.
        val animationDrawable = rootLayout.background as? AnimationDrawable
        animationDrawable?.apply {
            // Fade durations are in milliseconds, so each frame cross-fades in and out over 4
            // seconds.
            setEnterFadeDuration(4000)
            setExitFadeDuration(4000)
            start()
        }
    }

    private fun setupListeners() {
        btnReceiveMenu.setOnClickListener {
            it.performHapticFeedback(HapticFeedbackConstants.VIRTUAL_KEY)
            showReceiveSheet()
        }

        btnSendMenu.setOnClickListener {
            it.performHapticFeedback(HapticFeedbackConstants.VIRTUAL_KEY)
            showSendSheet()
        }

        btnHistoryMenu.setOnClickListener {
            it.performHapticFeedback(HapticFeedbackConstants.VIRTUAL_KEY)
            showHistorySheet()
        }
    }

    private fun syncWalletData() {
        val prefs = getSharedPreferences("rad_shield_prefs", Context.MODE_PRIVATE)
        // With no stored user_id the sync is skipped silently and the balance text is left as it
        // is.
        val userId = prefs.getString("user_id", null) ?: return

        CoroutineScope(Dispatchers.IO).launch {
            try {
                val res = ApiClient.service.getProfile(ProfileRequest(userId))
                withContext(Dispatchers.Main) {
                    if (res.isSuccessful && res.body()?.status == 200) {
                        val data = res.body()?.data

                        data?.let {
                            // A missing balance is shown as "0.00" rather than leaving the
                            // previous value.
                            tvRxdBalance.text = it.balance ?: "0.00"

                            if (!it.radiantAddress.isNullOrEmpty()) {
                                currentDepositAddress = it.radiantAddress
                            }
                        }
                    } else {

                        // Any non-200 result is only logged; the balance and cached address stay
                        // unchanged.
                        Log.e(TAG, "Sync Failed: ${res.errorBody()?.string()}")
                    }
                }
            } catch (e: Exception) {
                // Network or parsing exceptions are logged on the IO thread and do not touch the
                // UI.
                Log.e(TAG, "Sync Exception", e)
            }
        }
    }

    private fun showReceiveSheet() {
        val bottomSheet = BottomSheetDialog(this, R.style.Theme_RadShield_BottomSheet)
        val v = layoutInflater.inflate(R.layout.sheet_wallet_receive, null)
        bottomSheet.setContentView(v)
        bottomSheet.window?.findViewById<View>(com.google.android.material.R.id.design_bottom_sheet)?.setBackgroundColor(Color.TRANSPARENT)

        val tvAddr = v.findViewById<TextView>(R.id.tvDepositAddress)
        val qr = v.findViewById<ImageView>(R.id.ivQrCode)
        val btnCopy = v.findViewById<Button>(R.id.btnCopyAddress)

        // Uses the cached address when present, so the QR and text appear at once with no request.
        if (currentDepositAddress != null) {
            tvAddr.text = currentDepositAddress
            generateQrCode(currentDepositAddress!!, qr)
        } else {
            val prefs = getSharedPreferences("rad_shield_prefs", Context.MODE_PRIVATE)
            // Returning here skips bottomSheet.show below, so without a stored user_id the sheet
            // never appears.
            val userId = prefs.getString("user_id", null) ?: return

            Log.d(TAG, "Requesting MuonPay address for user: $userId")

            CoroutineScope(Dispatchers.IO).launch {
                try {
                    val res = ApiClient.service.getDepositAddress(ProfileRequest(userId))
                    // The error body is read while still on the IO thread, since string() reads
                    // the response stream and is blocking work.
                    val rawError = res.errorBody()?.string()

                    withContext(Dispatchers.Main) {
                        if (res.isSuccessful && res.body()?.status == 200) {
                            // Caches the fetched address so later openings of the sheet and
                            // syncWalletData share it.
                            currentDepositAddress = res.body()?.address
                            tvAddr.text = currentDepositAddress
                            generateQrCode(currentDepositAddress!!, qr)
                        } else {
                            Log.e(TAG, "MuonPay Address Fetch Failed. Status: ${res.code()} | Body: $rawError")
                            // On failure the address field shows a red status message in place of
                            // an address.
                            tvAddr.text = "MuonPay Engine Offline"
                            tvAddr.setTextColor(Color.parseColor("#FF5555"))
                        }
                    }
                } catch (e: Exception) {
                    withContext(Dispatchers.Main) {
                        Log.e(TAG, "Address Fetch Exception", e)
                        tvAddr.text = "Network Error: ${e.message}"
                    }
                }
            }
        }

        btnCopy.setOnClickListener {
            val clipboard = getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager
            // Copies whatever tvAddr currently shows, which may be a status or error message if
            // the address fetch failed.
            val clip = ClipData.newPlainText("RXD Address", tvAddr.text)
            clipboard.setPrimaryClip(clip)
            Toast.makeText(this, "Address copied to clipboard", Toast.LENGTH_SHORT).show()
        }

        bottomSheet.show()
    }

    /**
     * Encodes text as a 600 by 600 pixel QR bitmap; if encoding throws, the error is logged and
     * the ImageView keeps its previous image.
     */
    fun generateQrCode(text: String, imageView: ImageView) {
        try {
            val barcodeEncoder = BarcodeEncoder()
            val bitmap = barcodeEncoder.encodeBitmap(text, BarcodeFormat.QR_CODE, 600, 600)
            imageView.setImageBitmap(bitmap)
        } catch (e: Exception) {
            Log.e(TAG, "QR Generation Failed", e)
        }
    }

    private fun showSendSheet() {
        val bottomSheet = BottomSheetDialog(this, R.style.Theme_RadShield_BottomSheet)
        val v = layoutInflater.inflate(R.layout.sheet_wallet_send, null)
        bottomSheet.setContentView(v)
        bottomSheet.window?.findViewById<View>(com.google.android.material.R.id.design_bottom_sheet)?.setBackgroundColor(Color.TRANSPARENT)
        // ADJUST_RESIZE lets the soft keyboard shrink the sheet window so the input fields stay
        // visible while typing.
        bottomSheet.window?.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE)

        val etTo = v.findViewById<EditText>(R.id.etToAddress)
        val etAmt = v.findViewById<EditText>(R.id.etSendAmount)
        val btnScan = v.findViewById<ImageButton>(R.id.btnScanQr)
        val btnConfirm = v.findViewById<Button>(R.id.btnConfirmSend)
        val pbSend = v.findViewById<ProgressBar>(R.id.pbSend)

        // Lets barcodeLauncher write the scanned address into this sheet's field; opening another
        // send sheet replaces the reference.
        activeSendAddressInput = etTo

        btnScan.setOnClickListener {
            val options = ScanOptions()
            options.setDesiredBarcodeFormats(ScanOptions.QR_CODE)
            options.setPrompt("Scan RXD Wallet Address")
            // Camera id 0 selects the device's first camera; the scanner is limited to QR codes
            // and plays no beep.
            options.setCameraId(0)
            options.setBeepEnabled(false)
            options.setBarcodeImageEnabled(true)
            barcodeLauncher.launch(options)
        }

        btnConfirm.setOnClickListener {
            val addr = etTo.text.toString().trim()
            val amt = etAmt.text.toString().trim().toDoubleOrNull()

            // Requires a non-empty trimmed address and a positive amount; "0" or "-2" fail the
            // amount > 0 check and go to the toast below.
            if (addr.isNotEmpty() && amt != null && amt > 0) {
                pbSend.visibility = View.VISIBLE
                // Disabling the button while the request runs stops a second tap from sending a
                // duplicate withdrawal; every outcome path below turns it back on.
                btnConfirm.isEnabled = false

                val prefs = getSharedPreferences("rad_shield_prefs", Context.MODE_PRIVATE)
                // A missing user_id falls back to an empty string here, so unlike the other
                // helpers the request is still sent.
                val userId = prefs.getString("user_id", "") ?: ""

                Log.d(TAG, "Initiating Withdrawal. User: $userId | Amount: $amt | To: $addr")

                CoroutineScope(Dispatchers.IO).launch {
                    try {
                        val req = WithdrawRequest(userId, addr, amt)
                        val res = ApiClient.service.withdrawRxd(req)
                        val rawError = res.errorBody()?.string()

                        withContext(Dispatchers.Main) {
                            pbSend.visibility = View.GONE
                            btnConfirm.isEnabled = true

                            if (res.isSuccessful && res.body()?.status == 200) {
                                Toast.makeText(this@WalletActivity, "Broadcast Successful!", Toast.LENGTH_LONG).show()

                                // The balance comes straight from the withdraw reply; a missing
                                // newBalance shows "0.00". Dismissing the sheet happens only on
                                // success, so the entered values stay for a retry after failure.
                                tvRxdBalance.text = res.body()?.newBalance ?: "0.00"
                                bottomSheet.dismiss()
                            } else {
                                Log.e(TAG, "Withdraw Failed. Status: ${res.code()} | Body: $rawError")
                                Toast.makeText(this@WalletActivity, "MuonPay Connection Error", Toast.LENGTH_LONG).show()
                            }
                        }
                    } catch (e: Exception) {
                        withContext(Dispatchers.Main) {
                            Log.e(TAG, "Withdraw Exception", e)
                            pbSend.visibility = View.GONE
                            btnConfirm.isEnabled = true
                            // Exceptions restore the progress bar and button the same way as a
                            // completed request, then show the exception message.
                            Toast.makeText(this@WalletActivity, "Network Error: ${e.message}", Toast.LENGTH_SHORT).show()
                        }
                    }
                }
            } else {
                Toast.makeText(this, "Enter valid address and amount", Toast.LENGTH_SHORT).show()
            }
        }
        bottomSheet.show()
    }

    private fun showHistorySheet() {
        val bottomSheet = BottomSheetDialog(this, R.style.Theme_RadShield_BottomSheet)
        val v = layoutInflater.inflate(R.layout.sheet_wallet_history, null)
        bottomSheet.setContentView(v)
        bottomSheet.window?.findViewById<View>(com.google.android.material.R.id.design_bottom_sheet)?.setBackgroundColor(Color.TRANSPARENT)

        val rv = v.findViewById<RecyclerView>(R.id.rvHistory)
        val pb = v.findViewById<ProgressBar>(R.id.pbHistory)
        val tvEmpty = v.findViewById<TextView>(R.id.tvNoTransactions)

        // The layout manager is set before any adapter so the list can lay out as soon as data
        // arrives.
        rv.layoutManager = LinearLayoutManager(this)

        val prefs = getSharedPreferences("rad_shield_prefs", Context.MODE_PRIVATE)
        // Returning here skips both the progress bar and bottomSheet.show, so without a stored
        // user_id the sheet never appears.
        val userId = prefs.getString("user_id", null) ?: return

        pb.visibility = View.VISIBLE

        CoroutineScope(Dispatchers.IO).launch {
            try {
                val res = ApiClient.service.getWalletHistory(ProfileRequest(userId))
                val rawError = res.errorBody()?.string()
                withContext(Dispatchers.Main) {
                    pb.visibility = View.GONE
                    if (res.isSuccessful && res.body()?.status == 200) {
                        // A null data field is treated as an empty list, so it shows the
                        // no-transactions text rather than failing.
                        val txList = res.body()?.data ?: emptyList()
                        if (txList.isEmpty()) {
                            tvEmpty.visibility = View.VISIBLE
                        } else {
                            rv.adapter = TransactionAdapter(txList)
                        }
                    } else {
                        Log.e(TAG, "History Fetch Failed. Body: $rawError")
                        // The same empty-state TextView is reused for errors by replacing its text
                        // before making it visible.
                        tvEmpty.text = "Failed to load history."
                        tvEmpty.visibility = View.VISIBLE
                    }
                }
            } catch (e: Exception) {
                withContext(Dispatchers.Main) {
                    Log.e(TAG, "History Fetch Exception", e)
                    pb.visibility = View.GONE
                    tvEmpty.text = "Network Error."
                    tvEmpty.visibility = View.VISIBLE
                }
            }
        }
        // The sheet is shown right away while the request is still pending, with the progress bar
        // visible until it completes.
        bottomSheet.show()
    }

    /**
     * Fixed-list adapter over the transactions passed in; as an inner class it keeps a reference
     * to the enclosing activity.
     */
    inner class TransactionAdapter(private val transactions: List<Transaction>) : RecyclerView.Adapter<TransactionAdapter.ViewHolder>() {
        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
            val v = LayoutInflater.from(parent.context).inflate(R.layout.item_transaction, parent, false)
            return ViewHolder(v)
        }
        override fun onBindViewHolder(holder: ViewHolder, position: Int) {
            holder.bind(transactions[position])
        }
        override fun getItemCount() = transactions.size

        inner class ViewHolder(view: View) : RecyclerView.ViewHolder(view) {
            val ivIcon: ImageView = view.findViewById(R.id.ivTxIcon)
            val tvMethod: TextView = view.findViewById(R.id.tvTxMethod)
            val tvDate: TextView = view.findViewById(R.id.tvTxDate)
            val tvAmount: TextView = view.findViewById(R.id.tvTxAmount)
            val tvStatus: TextView = view.findViewById(R.id.tvTxStatus)

            fun bind(tx: Transaction) {
                // Method and status are shown upper-cased regardless of how the server cases them.
                tvMethod.text = tx.paymentMethod.uppercase()
                tvDate.text = tx.createdAt
                tvAmount.text = "${tx.amount} ${tx.currency}"
                tvStatus.text = tx.status.uppercase()

                // Case-insensitive substring match, so "withdrawal" or "WITHDRAW_RXD" both get the
                // upload icon and white amount, while anything else, such as "deposit", gets the
                // save icon and cyan amount.
                if (tx.paymentMethod.contains("Withdraw", ignoreCase = true)) {
                    ivIcon.setImageResource(android.R.drawable.ic_menu_upload)
                    tvAmount.setTextColor(Color.WHITE)
                } else {
                    ivIcon.setImageResource(android.R.drawable.ic_menu_save)
                    tvAmount.setTextColor(Color.parseColor("#00F0FF"))
                }
            }
        }
    }

    private fun setupNavigation() {
        val prefs = getSharedPreferences("rad_shield_prefs", Context.MODE_PRIVATE)
        // The drawer header is taken as header view 0; the name and email fall back to "Operator"
        // and "Email" when nothing is stored.
        val headerView = navView.getHeaderView(0)
        headerView.findViewById<TextView>(R.id.tvNavUsername).text = prefs.getString("user_name", "Operator")
        headerView.findViewById<TextView>(R.id.tvNavEmail).text = prefs.getString("user_email", "Email")

        btnMenu.setOnClickListener {
            drawerLayout.openDrawer(GravityCompat.START)
        }

        navView.setNavigationItemSelectedListener { menuItem ->
            drawerLayout.closeDrawer(GravityCompat.START)
            // Each destination starts its activity and then finishes this one, so the wallet does
            // not remain on the back stack.
            when (menuItem.itemId) {

                R.id.nav_home -> {
                    startActivity(Intent(this, MainActivity::class.java))
                    finish()
                }

                R.id.nav_news -> {
                    startActivity(Intent(this, NewsActivity::class.java))
                    finish()
                }

                // Selecting the wallet item does nothing because this screen is already showing;
                // the drawer has just been closed above.
                R.id.nav_wallet -> {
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
                    startActivity(Intent(this, SettingsActivity::class.java))
                    finish()
                }

                R.id.nav_logout -> {
                    // Logout calls ApiClient.performLogout and closes this screen without starting
                    // another activity.
                    ApiClient.performLogout()
                    finish()
                }
            }
            // Returning true marks the item as handled so the NavigationView shows it as selected.
            true
        }
    }
}

/*
 * Robolectric tests for the referral, plan and payment screens, each run against the StubApiServer
 * reset before every test. Activities are built with Robolectric and clicks are simulated.
 * waitUntil polls until the background calls land, and then the tests check toasts, started
 * intents, result codes and the stub users' records.
 */
package com.dalvonia.vpn

import android.app.Activity
import android.content.ClipboardManager
import android.content.Context
import android.content.Intent
import android.view.View
import android.webkit.WebView
import android.widget.Button
import android.widget.EditText
import android.widget.TextView
import com.dalvonia.vpn.ui.AccountPlansActivity
import com.dalvonia.vpn.ui.PaymentWebViewActivity
import com.dalvonia.vpn.ui.ReferralActivity
import com.dalvonia.vpn.ui.ReferralEntryActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast

@RunWith(RobolectricTestRunner::class)
class AccountTest {
    /**
     * erin is signed up first as the referrer; frank is signed up last, and the screens act as
     * him, as the dashboard and plan tests show.
     */
    private lateinit var referrer: com.dalvonia.stubs.StubApiServer.StubUser

    @Before
    fun setUp() {
        api.reset()
        referrer = signUp("erin")
        signUp("frank")
    }

    /**
     * Types a code and clicks submit, leaving the caller to wait for the outcome.
     */
    private fun submit(activity: ReferralEntryActivity, code: String) {
        activity.findViewById<EditText>(R.id.etReferralCode).setText(code)
        activity.btnSubmitCode.performClick()
    }

    @Test
    fun referralCodeAppliesOnceAndCreditsReferrer() {
        val activity = Robolectric.buildActivity(ReferralEntryActivity::class.java).setup().get()
        // Lowercasing the code shows that codes match regardless of letter case.
        submit(activity, referrer.referralCode.lowercase())
        waitUntil { activity.isFinishing }
        assertEquals("Code Applied Successfully!", ShadowToast.getTextOfLatestToast())
        assertEquals(MainActivity::class.java.name, shadowOf(activity).nextStartedActivity.component!!.className)
        // A successful code credits the referrer 10.0 on the stub server.
        assertEquals(10.0, referrer.balance, 0.0)

        // A second attempt by the same user fails with a toast, re-enables both buttons and keeps
        // the screen open.
        val again = Robolectric.buildActivity(ReferralEntryActivity::class.java).setup().get()
        submit(again, referrer.referralCode)
        waitUntil { ShadowToast.getTextOfLatestToast() == "A referral code was already applied." }
        assertTrue(again.btnSubmitCode.isEnabled && again.tvSkip.isEnabled)
        assertFalse(again.isFinishing)
    }

    @Test
    fun invalidEmptyAndSkip() {
        val activity = Robolectric.buildActivity(ReferralEntryActivity::class.java).setup().get()
        // The toast is asserted with no wait, so the blank check does not depend on the server.
        submit(activity, "   ")
        assertEquals("Enter a code or press skip.", ShadowToast.getTextOfLatestToast())
        submit(activity, "ZZZZ9999")
        waitUntil { ShadowToast.getTextOfLatestToast() == "Invalid referral code." }
        // An unknown code leaves the referrer's balance untouched.
        assertEquals(0.0, referrer.balance, 0.0)

        activity.tvSkip.performClick()
        assertTrue(activity.isFinishing)
        assertEquals(MainActivity::class.java.name, shadowOf(activity).nextStartedActivity.component!!.className)
    }

    @Test
    fun dashboardShowsCodeEarningsAndShares() {
        val frank = api.userByName("frank")!!
        // Values set on the stub user before the screen starts are what the screen loads; both
        // show with two decimals and an RXD suffix.
        frank.totalEarned = 30.0
        frank.balance = 4.25
        val activity = Robolectric.buildActivity(ReferralActivity::class.java).setup().get()
        val code = activity.findViewById<TextView>(R.id.tvMyReferralCode)
        waitUntil { code.text.toString() == frank.referralCode }
        assertEquals("30.00 RXD", activity.findViewById<TextView>(R.id.tvTotalEarned).text.toString())
        assertEquals("4.25 RXD", activity.findViewById<TextView>(R.id.tvCurrentWallet).text.toString())

        activity.findViewById<View>(R.id.btnCopyCode).performClick()
        val clipboard = activity.getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager
        assertEquals(frank.referralCode, clipboard.primaryClip!!.getItemAt(0).text.toString())
        activity.findViewById<View>(R.id.btnShareNetwork).performClick()
        // Sharing goes through a chooser whose wrapped intent carries the code in EXTRA_TEXT.
        val chooser = shadowOf(activity).nextStartedActivity
        assertEquals(Intent.ACTION_CHOOSER, chooser.action)
        val shared = chooser.getParcelableExtra<Intent>(Intent.EXTRA_INTENT)!!
        assertTrue(shared.getStringExtra(Intent.EXTRA_TEXT)!!.contains(frank.referralCode))
    }

    /**
     * Builds a fresh plans screen, waits until its label no longer reads "SYNCING...", then
     * returns the screen and that label.
     */
    private fun plans(): Pair<AccountPlansActivity, TextView> {
        val activity = Robolectric.buildActivity(AccountPlansActivity::class.java).setup().get()
        val plan = activity.findViewById<TextView>(R.id.tvCurrentPlan)
        waitUntil { plan.text.toString() != "SYNCING..." }
        return activity to plan
    }

    @Test
    fun planFollowsProfileAndUpgradeOpensPortalSheet() {
        val (free, freePlan) = plans()
        assertEquals("FREE ACCESS", freePlan.text.toString())
        free.findViewById<Button>(R.id.btnUpgradePro).performClick()
        val sheet = ShadowDialog.getLatestDialog()
        // For the free plan, the sheet is titled "MANAGE SUBSCRIPTION" with its QR area hidden,
        // and its copy button closes it.
        assertEquals("MANAGE SUBSCRIPTION", sheet.findViewById<TextView>(R.id.tvReceiveTitle).text.toString())
        assertEquals(View.GONE, sheet.findViewById<View>(R.id.qrContainer).visibility)
        sheet.findViewById<Button>(R.id.btnCopyAddress).performClick()
        assertFalse(sheet.isShowing)

        val frank = api.userByName("frank")!!
        // The lowercase "pro" here and the capitalised "Elite" below both match, so these plan
        // names are recognised regardless of case.
        frank.subscription = "pro"
        val (pro, proPlan) = plans()
        assertEquals("PRO NODE ACCESS", proPlan.text.toString())
        // The current plan's button is disabled, while the higher plan stays available.
        assertFalse(pro.findViewById<Button>(R.id.btnUpgradePro).isEnabled)
        assertTrue(pro.findViewById<Button>(R.id.btnUpgradeElite).isEnabled)

        frank.subscription = "Elite"
        val (elite, elitePlan) = plans()
        assertEquals("ELITE STEALTH", elitePlan.text.toString())
        assertFalse(elite.findViewById<Button>(R.id.btnUpgradeElite).isEnabled)

        // With the API unreachable, the label falls back to "OFFLINE".
        withApiDown { assertEquals("OFFLINE", plans().second.text.toString()) }
    }

    @Test
    fun paymentPageAcceptsBridgeOnlyOnPaymentHost() {
        val intent = Intent(appContext(), PaymentWebViewActivity::class.java)
            .putExtra("PLAN_NAME", "Elite Plan").putExtra("PLAN_PRICE", 9000).putExtra("USER_ID", "7")
        val activity = Robolectric.buildActivity(PaymentWebViewActivity::class.java, intent).setup().get()
        val web = activity.findViewById<WebView>(R.id.paymentWebView)
        // The page URL carries the plan, price and user id as query parameters, with the space in
        // "Elite Plan" encoded as %20.
        assertEquals("https://payments.example/pay.html?plan=Elite%20Plan&price=9000&user_id=7", shadowOf(web).lastLoadedUrl)
        val bridge = shadowOf(web).getJavascriptInterface("AndroidBridge") as PaymentWebViewActivity.PaymentBridge

        // A success call while another host is loaded is ignored, and the screen stays open.
        web.loadUrl("https://elsewhere.example/pay.html")
        bridge.onPaymentSuccess()
        assertFalse(activity.isFinishing)

        // Only on the payment host does the same call finish the screen with RESULT_OK and a
        // toast.
        web.loadUrl("https://payments.example/pay.html")
        bridge.onPaymentSuccess()
        assertTrue(activity.isFinishing)
        assertEquals(Activity.RESULT_OK, shadowOf(activity).resultCode)
        assertEquals("Payment Verified!", ShadowToast.getTextOfLatestToast())
    }

    @Test
    fun paymentPageCloseCancels() {
        // Built with no extras; the close button alone cancels.
        val activity = Robolectric.buildActivity(PaymentWebViewActivity::class.java).setup().get()
        activity.findViewById<View>(R.id.btnClose).performClick()
        assertTrue(activity.isFinishing)
        assertEquals(Activity.RESULT_CANCELED, shadowOf(activity).resultCode)
    }
}

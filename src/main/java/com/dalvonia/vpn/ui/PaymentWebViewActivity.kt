/*
 * Shows a hosted payment page in a WebView, passing the plan name, price and user id as query
 * parameters. The page signals success by calling AndroidBridge.onPaymentSuccess from JavaScript.
 * The bridge moves to the UI thread and accepts the call only while the WebView is on an https
 * page of paymentHost. It then returns RESULT_OK and closes, while the close button returns
 * RESULT_CANCELED.
 */
package com.dalvonia.vpn.ui

import android.annotation.SuppressLint
import android.net.Uri
import android.os.Bundle
import android.webkit.JavascriptInterface
import android.webkit.WebChromeClient
import android.webkit.WebView
import android.webkit.WebViewClient
import android.widget.ImageButton
import android.widget.Toast

import androidx.appcompat.app.AppCompatActivity

import com.dalvonia.vpn.R

class PaymentWebViewActivity : AppCompatActivity() {

    private lateinit var webView: WebView
    private lateinit var btnClose: ImageButton

    private val paymentHost = "payments.example"

    @SuppressLint("SetJavaScriptEnabled")
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_payment_webview)

        webView = findViewById(R.id.paymentWebView)
        btnClose = findViewById(R.id.btnClose)

        // Missing extras fall back to "Pro", 5000 and an empty user id.
        val planName = intent.getStringExtra("PLAN_NAME") ?: "Pro"
        val planPrice = intent.getIntExtra("PLAN_PRICE", 5000)
        val userId = intent.getStringExtra("USER_ID") ?: ""

        btnClose.setOnClickListener {
            setResult(RESULT_CANCELED)
            finish()
        }

        webView.settings.apply {
            javaScriptEnabled = true
            domStorageEnabled = true
        }

        // A plain WebViewClient keeps link navigation inside this WebView instead of handing it to
        // a browser.
        webView.webViewClient = WebViewClient()
        webView.webChromeClient = WebChromeClient()

        // Lets the payment page report a successful payment back to the app
        webView.addJavascriptInterface(PaymentBridge(), "AndroidBridge")

        // Plan, price and user id are passed to the payment page as query parameters
        val paymentUrl = "https://$paymentHost/pay.html?plan=${Uri.encode(planName)}&price=$planPrice&user_id=${Uri.encode(userId)}"

        webView.loadUrl(paymentUrl)
    }

    inner class PaymentBridge {
        @JavascriptInterface
        fun onPaymentSuccess() {
            // JavascriptInterface methods are called on a WebView background thread. The hop to
            // the UI thread is needed both for reading webView.url and for the Toast and finish
            // calls.
            runOnUiThread {
                if (!isPaymentPageShown()) return@runOnUiThread
                Toast.makeText(this@PaymentWebViewActivity, "Payment Verified!", Toast.LENGTH_LONG).show()
                setResult(RESULT_OK)
                finish()
            }
        }
    }

    private fun isPaymentPageShown(): Boolean {
        // With no page loaded the URL is null and the result is false. Only an exact host match
        // passes, so a subdomain of paymentHost is rejected.
        val current = webView.url?.let { Uri.parse(it) } ?: return false
        return current.scheme == "https" && current.host == paymentHost
    }
}

/*
 * Shows a screen where the user can enter a referral code or skip it, and in both cases leads on
 * to MainActivity. onCreate binds the views, starts the background animation when there is one,
 * and wires up the two clicks. Submit passes the trimmed code to submitCode. submitCode reads the
 * stored user id, locks the controls, sends the request off the main thread, then returns to the
 * main thread to either move on or unlock the controls and show a message.
 */
package com.dalvonia.vpn.ui

import android.content.Intent
import android.graphics.drawable.AnimationDrawable
import android.os.Bundle
import android.view.View
import android.widget.Button
import android.widget.EditText
import android.widget.ProgressBar
import android.widget.TextView
import android.widget.Toast
import androidx.appcompat.app.AppCompatActivity
import com.dalvonia.vpn.MainActivity
import com.dalvonia.vpn.R
import com.dalvonia.vpn.api.ApiClient
import com.dalvonia.vpn.api.models.SubmitReferralRequest
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

class ReferralEntryActivity : AppCompatActivity() {

    private lateinit var etReferralCode: EditText
    lateinit var btnSubmitCode: Button
    lateinit var tvSkip: TextView
    lateinit var progressBar: ProgressBar

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_referral_entry)

        etReferralCode = findViewById(R.id.etReferralCode)
        btnSubmitCode = findViewById(R.id.btnSubmitCode)
        tvSkip = findViewById(R.id.tvSkip)
        progressBar = findViewById(R.id.progressBar)

        // The root is taken to be the submit button's parent, so the animation runs only if that
        // parent's background is an AnimationDrawable; any other background is left untouched.
        val rootLayout = btnSubmitCode.parent as View
        val animDrawable = rootLayout.background
        if (animDrawable is AnimationDrawable) {
            animDrawable.setEnterFadeDuration(4000)
            animDrawable.start()
        }

        btnSubmitCode.setOnClickListener {
            // Trimming means a code made only of spaces counts as empty and shows the hint instead
            // of sending a request.
            val code = etReferralCode.text.toString().trim()
            if (code.isNotEmpty()) {
                submitCode(code)
            } else {
                Toast.makeText(this, "Enter a code or press skip.", Toast.LENGTH_SHORT).show()
            }
        }

        tvSkip.setOnClickListener {
            navigateToMain()
        }
    }

    private fun submitCode(code: String) {
        val prefs = getSharedPreferences("rad_shield_prefs", android.content.Context.MODE_PRIVATE)
        // A missing user id falls back to an empty string, which is sent unchanged in the request.
        val userId = prefs.getString("user_id", "") ?: ""

        // Disabling both controls before the request stops a second submit or a skip from starting
        // while one is in flight; both failure branches turn them back on.
        btnSubmitCode.isEnabled = false
        tvSkip.isEnabled = false
        progressBar.visibility = View.VISIBLE

        CoroutineScope(Dispatchers.IO).launch {
            try {
                val response = ApiClient.service.submitReferralCode(
                    SubmitReferralRequest(userId, code)
                )
                withContext(Dispatchers.Main) {
                    // Success needs both an HTTP 2xx response and a body status of 200. For
                    // example, an HTTP 200 whose body carries status 400 takes the error branch.
                    if (response.isSuccessful && response.body()?.status == 200) {
                        Toast.makeText(
                            this@ReferralEntryActivity,
                            "Code Applied Successfully!",
                            Toast.LENGTH_LONG
                        ).show()
                        navigateToMain()
                    } else {
                        btnSubmitCode.isEnabled = true
                        tvSkip.isEnabled = true
                        progressBar.visibility = View.GONE
                        // The shown text prefers the body's message, then its error, then a fixed
                        // fallback when the body or both fields are null.
                        val errorMsg = response.body()?.message ?: response.body()?.error ?: "Invalid Code"
                        Toast.makeText(
                            this@ReferralEntryActivity,
                            errorMsg,
                            Toast.LENGTH_LONG
                        ).show()
                    }
                }
            } catch (e: Exception) {
                // Any exception from the call lands here; the view updates switch back to the main
                // thread because views may only be touched there.
                withContext(Dispatchers.Main) {
                    btnSubmitCode.isEnabled = true
                    tvSkip.isEnabled = true
                    progressBar.visibility = View.GONE
                    Toast.makeText(
                        this@ReferralEntryActivity,
                        "Network Error",
                        Toast.LENGTH_SHORT
                    ).show()
                }
            }
        }
    }

    /**
     * Calling finish after starting MainActivity removes this screen, so pressing back from the
     * main screen does not return here.
     */
    fun navigateToMain() {
        val intent = Intent(this, MainActivity::class.java)
        startActivity(intent)
        finish()
    }
}

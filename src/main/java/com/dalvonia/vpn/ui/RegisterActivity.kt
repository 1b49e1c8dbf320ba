/*
 * Creates an account either from a username, email and password form or through Google sign-in,
 * then stores the session and leaves the screen. The Google button shows the loading state and
 * launches the sign-in intent. Its result comes back through the launcher to
 * handleGoogleSignInResult, which passes the ID token to authenticateWithBackend. Both network
 * paths run on an IO coroutine, switch to Main to clear the loading state, and on success call
 * saveSession before navigating. While a request is pending, setLoadingState disables both buttons
 * so neither can start a second one.
 */
package com.dalvonia.vpn.ui

import android.content.Context
import android.content.Intent
import android.graphics.Rect
import android.graphics.drawable.AnimationDrawable
import android.os.Bundle
import android.util.Log
import android.view.View
import android.view.inputmethod.InputMethodManager
import android.widget.Button
import android.widget.EditText
import android.widget.ProgressBar
import android.widget.TextView
import androidx.activity.result.contract.ActivityResultContracts
import androidx.appcompat.app.AppCompatActivity
import com.google.android.gms.auth.api.signin.GoogleSignIn
import com.google.android.gms.auth.api.signin.GoogleSignInAccount
import com.google.android.gms.auth.api.signin.GoogleSignInClient
import com.google.android.gms.auth.api.signin.GoogleSignInOptions
import com.google.android.gms.common.api.ApiException
import com.google.android.gms.tasks.Task
import com.dalvonia.vpn.MainActivity
import com.dalvonia.vpn.R
import com.dalvonia.vpn.api.ApiClient
import com.dalvonia.vpn.api.models.GoogleAuthRequest
import com.dalvonia.vpn.api.models.RegisterRequest
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import org.json.JSONObject

class RegisterActivity : AppCompatActivity() {

    private lateinit var etUsername: EditText
    private lateinit var etEmail: EditText
    private lateinit var etReferralCode: EditText
    private lateinit var etPassword: EditText
    private lateinit var btnRegister: Button
    private lateinit var btnGoogleSignIn: Button
    private lateinit var progressBar: ProgressBar
    private lateinit var tvLoginLink: TextView
    private lateinit var tvErrorMessage: TextView

    private lateinit var googleSignInClient: GoogleSignInClient
    /**
     * Log tag shared by the Google failure log and both network exception logs.
     */
    private val TAG = "AUTH_DEBUG"

    // ─── 1. Launcher لنتيجة تسجيل الدخول بجوجل ───
    private val googleSignInLauncher = registerForActivityResult(ActivityResultContracts.StartActivityForResult()) { result ->
        val task = GoogleSignIn.getSignedInAccountFromIntent(result.data)
        // Registered as a field initializer because a launcher must be registered before the
        // activity starts. A cancelled or failed sign-in also arrives here, and
        // handleGoogleSignInResult turns it into an error message.
        handleGoogleSignInResult(task)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_register)
        bindViews()
        setupGoogleAuth()
        triggerBackgroundAnimation()
    }

    // ─── 2. إعداد جوجل ───
    private fun setupGoogleAuth() {
        // Asking for an ID token with the web client ID lets the account carry a token for the
        // backend to check; without it idToken is null and the handler shows an error.
        val gso = GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN)
            .requestIdToken(getString(R.string.default_web_client_id))
            .requestEmail()
            .build()
        googleSignInClient = GoogleSignIn.getClient(this, gso)
    }

    private fun bindViews() {
        etUsername = findViewById(R.id.etUsername)
        etEmail = findViewById(R.id.etEmail)
        etReferralCode = findViewById(R.id.etReferralCode)
        etPassword = findViewById(R.id.etPassword)
        btnRegister = findViewById(R.id.btnRegister)
        btnGoogleSignIn = findViewById(R.id.btnGoogleSignInRegister)
        progressBar = findViewById(R.id.progressBar)
        tvLoginLink = findViewById(R.id.tvLoginLink)
        tvErrorMessage = findViewById(R.id.tvErrorMessage)

        btnRegister.setOnClickListener { performRegistration() }
        // Only closes this screen, which returns to whatever screen opened it.
        tvLoginLink.setOnClickListener { finish() }

        // ربط الزر بالـ Launcher
        btnGoogleSignIn.setOnClickListener {
            // Loading starts before the intent launches, so every outcome of the Google flow must
            // end in setLoadingState(false), or both buttons stay disabled.
            setLoadingState(true)
            tvErrorMessage.visibility = View.GONE
            val signInIntent = googleSignInClient.signInIntent
            googleSignInLauncher.launch(signInIntent)
        }
    }

    // ─── 3. معالجة نتيجة جوجل ───
    private fun handleGoogleSignInResult(completedTask: Task<GoogleSignInAccount>) {
        try {
            val account = completedTask.getResult(ApiException::class.java)
            // A missing account or missing token is handled the same way as a failed sign-in.
            val idToken = account?.idToken

            if (idToken != null) {
                authenticateWithBackend(idToken)
            } else {
                setLoadingState(false)
                showError("Google Sign-In failed. Please try again.")
            }
        } catch (e: ApiException) {
            setLoadingState(false)
            Log.e(TAG, "Google Auth Failed. Code: ${e.statusCode}")
            showError("Google Sign-In failed. Please try again.")
        }
    }

    // ─── 4. إرسال التوكن للباك إند ───
    private fun authenticateWithBackend(idToken: String) {
        // The network call runs on IO, and all view updates are moved back to Main through
        // withContext.
        CoroutineScope(Dispatchers.IO).launch {
            try {
                val service = ApiClient.service
                val response = service.googleAuth(GoogleAuthRequest(idToken))

                withContext(Dispatchers.Main) {
                    setLoadingState(false)

                    val body = response.body()
                    // Success needs three things at once: an HTTP success, a non-null body, and
                    // status 200 inside that body. Anything else goes to the error branch.
                    if (response.isSuccessful && body != null && body.status == 200) {
                        val data = body.data!!
                        // استخدام id أو userId أيهما موجود
                        val id = data.id ?: data.userId ?: ""
                        val username = data.username ?: "Operator"
                        saveSession(id, data.authToken, username, data.email ?: "")

                        // A new account goes to the referral entry screen instead of the main
                        // screen. Both branches finish this activity.
                        if (body.isNewUser == true) {
                            startActivity(Intent(this@RegisterActivity, ReferralEntryActivity::class.java))
                            finish()
                        } else {
                            navigateToMain()
                        }
                    } else {
                        // For HTTP errors Retrofit's body() is null, so the message falls back to
                        // the default text.
                        val error = body?.error ?: "Google Authentication Failed"
                        showError(error)
                    }
                }
            } catch (e: Exception) {
                Log.e(TAG, "Registration exception", e)
                withContext(Dispatchers.Main) {
                    setLoadingState(false)
                    showError("Connection Failed: Check your network.")
                }
            }
        }
    }

    // ─── تحريك الخلفية والـ UI ───
    private fun triggerBackgroundAnimation() {
        val rootScrollView = findViewById<View>(R.id.rootScrollView)
        (rootScrollView.background as? AnimationDrawable)?.apply {
            // This runs only when the background really is an AnimationDrawable; otherwise the
            // cast gives null and nothing happens.
            setEnterFadeDuration(4000)
            start()
        }
    }

    override fun dispatchTouchEvent(ev: android.view.MotionEvent): Boolean {
        // On a tap that lands outside the focused text field's visible rectangle, the field loses
        // focus and the keyboard is hidden.
        if (ev.action == android.view.MotionEvent.ACTION_DOWN) {
            val v = currentFocus
            if (v is EditText) {
                val outRect = Rect()
                v.getGlobalVisibleRect(outRect)
                if (!outRect.contains(ev.rawX.toInt(), ev.rawY.toInt())) {
                    v.clearFocus()
                    val imm = getSystemService(INPUT_METHOD_SERVICE) as InputMethodManager
                    imm.hideSoftInputFromWindow(v.windowToken, 0)
                }
            }
        }
        // The event is still passed on, so the tapped view receives it as usual.
        return super.dispatchTouchEvent(ev)
    }

    // ─── معالجة التسجيل اليدوي ───
    private fun performRegistration() {
        val username = etUsername.text.toString().trim()
        val email = etEmail.text.toString().trim()
        // Trimming happens before the length check. For example, "  abc1234 " becomes "abc1234",
        // which has 7 characters and is rejected.
        val password = etPassword.text.toString().trim()
        val refCode = etReferralCode.text.toString().trim()
        // A blank referral field is sent as null rather than as an empty string.
        val finalRefCode = if (refCode.isNotEmpty()) refCode else null

        if (username.isEmpty() || email.isEmpty() || password.isEmpty()) {
            showError("Please fill in all required fields.")
            return
        }

        if (password.length < 8) {
            showError("Password must be at least 8 characters.")
            return
        }

        setLoadingState(true)
        tvErrorMessage.visibility = View.GONE

        CoroutineScope(Dispatchers.IO).launch {
            try {
                // Clears any token held in ApiClient before the register request is made.
                ApiClient.authToken = null

                val service = ApiClient.service
                val response = service.register(RegisterRequest(username, email, password, finalRefCode))

                withContext(Dispatchers.Main) {
                    setLoadingState(false)

                    // التأكد من نجاح الـ Body قبل الحفظ
                    if (response.isSuccessful && response.body()?.status == 200) {
                        val data = response.body()?.data
                        if (data != null) {
                            val id = data.id ?: data.userId ?: ""
                            // Unlike the Google path, this stores the username and email the user
                            // typed, not values returned by the server.
                            saveSession(id, data.authToken, username, email)
                            navigateToMain()
                        }
                        return@withContext
                    }

                    // If the HTTP call succeeded but status was not 200, errorBody is null and the
                    // generic message stays.
                    val errorBody = response.errorBody()?.string()
                    var displayError = "Registration failed."
                    try {
                        if (!errorBody.isNullOrEmpty()) {
                            val json = JSONObject(errorBody)
                            if (json.has("messages")) {
                                val messagesObj = json.getJSONObject("messages")
                                // Only the first entry is shown. For example,
                                // {"messages":{"email":"taken"}} gives "taken". An empty messages
                                // object makes next() throw, which leads to the "Server Error"
                                // message.
                                val firstKey = messagesObj.keys().next()
                                displayError = messagesObj.getString(firstKey)
                            } else if (json.has("message")) {
                                displayError = json.getString("message")
                            }
                        }
                    } catch (e: Exception) {
                        // Any body that is not valid JSON ends here, for example "Server Error:
                        // 500".
                        displayError = "Server Error: ${response.code()}"
                    }
                    showError(displayError)
                }
            } catch (e: Exception) {
                // Network and other exceptions from the request end here, and the loading state is
                // cleared on Main.
                Log.e(TAG, "Registration exception", e)
                withContext(Dispatchers.Main) {
                    setLoadingState(false)
                    showError("Connection Failed.")
                }
            }
        }
    }

    /**
     * The message stays visible until a new attempt hides it again, either from the Google button
     * or from a form submission that passes validation.
     */
    private fun showError(message: String) {
        tvErrorMessage.text = message
        tvErrorMessage.visibility = View.VISIBLE
    }

    /**
     * Both buttons are disabled and dimmed to half opacity together, and they are restored to full
     * opacity together.
     */
    private fun setLoadingState(isLoading: Boolean) {
        progressBar.visibility = if (isLoading) View.VISIBLE else View.GONE
        btnRegister.isEnabled = !isLoading
        btnGoogleSignIn.isEnabled = !isLoading
        btnRegister.alpha = if (isLoading) 0.5f else 1.0f
        btnGoogleSignIn.alpha = if (isLoading) 0.5f else 1.0f
    }

    /**
     * The token goes both into ApiClient in memory and into private preferences, along with the
     * id, name and email. apply() writes to disk asynchronously.
     */
    private fun saveSession(userId: String, token: String, username: String, email: String) {
        ApiClient.authToken = token
        val prefs = getSharedPreferences("rad_shield_prefs", Context.MODE_PRIVATE)
        prefs.edit()
            .putString("user_id", userId)
            .putString("auth_token", token)
            .putString("user_name", username)
            .putString("user_email", email)
            .apply()
    }

    private fun navigateToMain() {
        startActivity(Intent(this, MainActivity::class.java))
        // Finishing removes registration from the back stack, so Back does not return here.
        finish()
    }
}

/*
 * Tests the registration screen: checks made on the device, field errors from the server, the
 * session saved on success, and Google sign-in. fill types all four fields and presses register;
 * results are read from the error label, the stub's user list, stored prefs and the next activity
 * the screen started. Google sign-in is driven by taking the picker intent the screen launched for
 * a result and feeding back a result built by GoogleAccountPicker.
 */
package com.dalvonia.vpn

import android.app.Activity
import android.view.View
import android.widget.EditText
import android.widget.TextView
import com.dalvonia.stubs.GoogleAccountPicker
import com.dalvonia.vpn.ui.ReferralEntryActivity
import com.dalvonia.vpn.ui.RegisterActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class RegistrationTest {
    private lateinit var activity: RegisterActivity

    @Before
    fun setUp() {
        api.reset()
        activity = Robolectric.buildActivity(RegisterActivity::class.java).setup().get()
    }

    /**
     * The referral code defaults to empty, so most calls register without one.
     */
    private fun fill(username: String, email: String, password: String, referral: String = "") {
        activity.findViewById<EditText>(R.id.etUsername).setText(username)
        activity.findViewById<EditText>(R.id.etEmail).setText(email)
        activity.findViewById<EditText>(R.id.etPassword).setText(password)
        activity.findViewById<EditText>(R.id.etReferralCode).setText(referral)
        activity.findViewById<View>(R.id.btnRegister).performClick()
    }

    private fun error() = activity.findViewById<TextView>(R.id.tvErrorMessage).text.toString()

    /**
     * The null-safe chain returns null when nothing was started, so the result can be compared
     * directly.
     */
    private fun started() = shadowOf(activity).nextStartedActivity?.component?.className

    @Test
    fun registerSavesSessionAndOpensMain() {
        // The password is padded with spaces; the stored "secret123" below shows it is trimmed
        // before it is sent.
        fill("bob", "bob@mail.example", "  secret123 ")
        waitUntil { activity.isFinishing }
        assertEquals(MainActivity::class.java.name, started())
        val user = api.userByName("bob")!!
        assertEquals(user.id, prefs().getString("user_id", null))
        assertEquals(user.token, prefs().getString("auth_token", null))
        assertEquals("secret123", user.password)
    }

    @Test
    fun localChecksStopBeforeTheCall() {
        // An empty email stops on the required-fields message, and "short" has 5 characters, below
        // the minimum of 8. Neither check waits, since both must answer without a call, and the
        // empty user list confirms nothing reached the stub.
        fill("bob", "", "secret123")
        assertEquals("Please fill in all required fields.", error())
        fill("bob", "bob@mail.example", "short")
        assertEquals("Password must be at least 8 characters.", error())
        assertTrue(api.users.isEmpty())
    }

    @Test
    fun serverFieldErrorsAreShown() {
        // Signing up "bob" first makes the later "bob" a duplicate username.
        signUp("bob")
        fill("bob", "other@mail.example", "secret123")
        waitUntil { error() == "Username is already taken." }
        fill("carol", "carol@mail.example", "secret123", referral = "NOPE")
        waitUntil { error() == "Unknown referral code." }
        // A rejected referral code must not leave a "carol" account behind.
        assertNull(api.userByName("carol"))
    }

    @Test
    fun googleNewUserGoesToReferralEntryThenReturningUserToMain() {
        activity.findViewById<View>(R.id.btnGoogleSignInRegister).performClick()
        val picker = shadowOf(activity).nextStartedActivityForResult.intent
        shadowOf(activity).receiveResult(picker, Activity.RESULT_OK, GoogleAccountPicker.signedIn("dana@mail.example", "Dana"))
        waitUntil { activity.isFinishing }
        // A first-time Google account goes to referral entry, and its display name is stored.
        assertEquals(ReferralEntryActivity::class.java.name, started())
        assertEquals("Dana", prefs().getString("user_name", null))

        val again = Robolectric.buildActivity(RegisterActivity::class.java).setup().get()
        again.findViewById<View>(R.id.btnGoogleSignInRegister).performClick()
        shadowOf(again).receiveResult(shadowOf(again).nextStartedActivityForResult.intent, Activity.RESULT_OK,
            GoogleAccountPicker.signedIn("dana@mail.example", "Dana"))
        waitUntil { again.isFinishing }
        assertEquals(MainActivity::class.java.name, shadowOf(again).nextStartedActivity.component!!.className)
        // Signing in again with the same email reaches the main screen and reuses the account, so
        // the stub still holds one user.
        assertEquals(1, api.users.size)
    }

    @Test
    fun googleFailureIsShown() {
        activity.findViewById<View>(R.id.btnGoogleSignInRegister).performClick()
        val picker = shadowOf(activity).nextStartedActivityForResult.intent
        // A cancelled result shows the error at once and leaves the register button enabled for
        // another try.
        shadowOf(activity).receiveResult(picker, Activity.RESULT_CANCELED, GoogleAccountPicker.failed(12501))
        assertEquals("Google Sign-In failed. Please try again.", error())
        assertTrue(activity.findViewById<View>(R.id.btnRegister).isEnabled)
    }
}

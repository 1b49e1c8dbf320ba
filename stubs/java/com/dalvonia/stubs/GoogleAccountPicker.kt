package com.dalvonia.stubs

import android.content.Intent
import com.google.android.gms.auth.api.signin.GoogleSignInAccount
import com.google.android.gms.common.api.Status
import java.util.Base64

/**
 * STAND-IN for Google's account picker, a Play Services host service: it gives the activity
 * result that Play Services returns, an account whose ID token carries the account's claims, or a
 * failure status.
 */
object GoogleAccountPicker {
    fun signedIn(email: String, name: String): Intent {
        val encoder = Base64.getUrlEncoder().withoutPadding()
        val sub = "${email.hashCode().toUInt()}"
        val header = encoder.encodeToString("""{"alg":"none","typ":"JWT"}""".toByteArray())
        val claims = encoder.encodeToString("""{"sub":"$sub","email":"$email","name":"$name"}""".toByteArray())
        val account = GoogleSignInAccount.zaa(sub, "$header.$claims.", email, name, name, null, null,
            System.currentTimeMillis() / 1000 + 3600, sub, emptySet())
        return Intent().putExtra("googleSignInAccount", account)
    }

    fun failed(statusCode: Int): Intent = Intent().putExtra("googleSignInStatus", Status(statusCode))
}

package com.dalvonia.stubs

import android.app.Activity
import android.graphics.Bitmap
import android.graphics.Canvas
import android.os.Looper
import com.dalvonia.vpn.api.ApiClient
import com.dalvonia.vpn.api.models.RegisterRequest
import java.io.File
import kotlinx.coroutines.runBlocking
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.GraphicsMode

/**
 * The Android host for a run on this machine (Robolectric): it creates RadShieldApp and the
 * manifest's launcher activity against the API stand-in, follows the screens that it opens, and
 * writes the screen shown last to target/screen.png. With -Dhost.user=NAME, NAME first registers
 * with the stand-in, so the start finds a stored session.
 */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class AppHost {
    @Test
    fun run() {
        val app = RuntimeEnvironment.getApplication()
        System.getProperty("host.user")?.let { signUp(it) }

        var intent = app.packageManager.getLaunchIntentForPackage(app.packageName)!!
        var activity: Activity
        do {
            @Suppress("UNCHECKED_CAST")
            val type = Class.forName(intent.component!!.className) as Class<Activity>
            activity = Robolectric.buildActivity(type, intent).setup().get()
            settle()
            intent = shadowOf(activity).nextStartedActivity ?: break
        } while (activity.isFinishing)

        val view = activity.window.decorView
        val bitmap = Bitmap.createBitmap(view.width, view.height, Bitmap.Config.ARGB_8888)
        view.draw(Canvas(bitmap))
        val out = File("target/screen.png")
        out.outputStream().use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
        println("Showing ${activity.javaClass.simpleName}; screen written to ${out.absolutePath}")
    }

    companion object {
        /** Registers NAME with the API stand-in and stores the session as RegisterActivity does. */
        fun signUp(name: String): String {
            val user = runBlocking {
                ApiClient.service.register(RegisterRequest(name, "$name@mail.example", "password123"))
            }.body()!!.data!!
            ApiClient.authToken = user.authToken
            RuntimeEnvironment.getApplication().getSharedPreferences("rad_shield_prefs", 0).edit()
                .putString("user_id", user.id).putString("auth_token", user.authToken)
                .putString("user_name", name).putString("user_email", user.email).commit()
            return user.id!!
        }
    }

    /** Lets the start-up calls to the stand-in come back and the screen update. */
    private fun settle() {
        repeat(150) {
            shadowOf(Looper.getMainLooper()).idle()
            Thread.sleep(10)
        }
    }
}

package com.dalvonia.vpn

import android.content.Context
import android.os.Looper
import org.robolectric.RuntimeEnvironment
import com.dalvonia.stubs.StubApiServer
import com.dalvonia.vpn.api.ApiClient
import org.junit.Assert.assertTrue
import org.robolectric.Shadows.shadowOf

val api: StubApiServer get() = StubApiServer.instance

fun appContext(): RadShieldApp = RuntimeEnvironment.getApplication() as RadShieldApp

fun prefs() = appContext().getSharedPreferences("rad_shield_prefs", Context.MODE_PRIVATE)

/** Runs the main looper until the condition holds; network calls finish on their own threads. */
fun waitUntil(timeoutMs: Long = 5000, condition: () -> Boolean) {
    val end = System.currentTimeMillis() + timeoutMs
    while (System.currentTimeMillis() < end) {
        shadowOf(Looper.getMainLooper()).idle()
        if (condition()) return
        Thread.sleep(10)
    }
    shadowOf(Looper.getMainLooper()).idle()
    assertTrue("condition not met in $timeoutMs ms", condition())
}

/** Registers a user with the API stand-in and stores the session, as the host start does. */
fun signUp(username: String = "alice"): StubApiServer.StubUser {
    return api.users[com.dalvonia.stubs.AppHost.signUp(username)]!!
}

/** Starts the launcher screen as the host does and waits for its start-up calls. */
fun startMain(): MainActivity {
    val activity = org.robolectric.Robolectric.buildActivity(MainActivity::class.java).setup().get()
    waitUntil { activity.selectedServerId != null || activity.tvStatus.text.toString() != "Not Protected" }
    return activity
}

/** Points ApiClient at a closed loopback port, as if the backend were unreachable. */
fun <T> withApiDown(block: () -> T): T =
    withApiOn(java.net.ServerSocket(0, 1, java.net.InetAddress.getLoopbackAddress()).use { it.localPort }, block)

/** Points ApiClient at the given loopback port while the block runs. */
fun <T> withApiOn(port: Int, block: () -> T): T {
    val url = System.getProperty("dalvonia.api.url")
    System.setProperty("dalvonia.api.url", "http://127.0.0.1:$port/")
    ApiClient.init(appContext())
    try {
        return block()
    } finally {
        System.setProperty("dalvonia.api.url", url)
        ApiClient.init(appContext())
    }
}

/** Creates and binds one row of a list through its adapter, as the list does on screen. */
@Suppress("UNCHECKED_CAST")
fun row(rv: androidx.recyclerview.widget.RecyclerView, position: Int): android.view.View {
    val adapter = rv.adapter as androidx.recyclerview.widget.RecyclerView.Adapter<androidx.recyclerview.widget.RecyclerView.ViewHolder>
    return adapter.createViewHolder(rv, 0).also { adapter.bindViewHolder(it, position) }.itemView
}

package com.dalvonia.vpn.api

import android.content.Context
import android.content.SharedPreferences
import okhttp3.OkHttpClient
import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory

/**
 * Holds the one Retrofit service of the app and the session token sent with each request.
 * The base URL is the system property "dalvonia.api.url", else the production host.
 */
object ApiClient {
    private const val DEFAULT_BASE_URL = "https://api.dalvonia.example/"
    private const val PREFS = "rad_shield_prefs"

    private lateinit var appContext: Context

    // Sent as a bearer token while set; RegisterActivity clears it before a new registration.
    @Volatile
    var authToken: String? = null

    lateinit var service: ApiService
        private set

    fun init(context: Context) {
        appContext = context.applicationContext
        authToken = prefs().getString("auth_token", null)

        val client = OkHttpClient.Builder()
            .addInterceptor { chain ->
                val token = authToken
                val request = if (token != null) {
                    chain.request().newBuilder().header("Authorization", "Bearer $token").build()
                } else {
                    chain.request()
                }
                chain.proceed(request)
            }
            .build()

        service = Retrofit.Builder()
            .baseUrl(System.getProperty("dalvonia.api.url") ?: DEFAULT_BASE_URL)
            .client(client)
            .addConverterFactory(GsonConverterFactory.create())
            .build()
            .create(ApiService::class.java)
    }

    /**
     * Drops the token and the stored session, so the next start of MainActivity asks to register.
     */
    fun performLogout() {
        authToken = null
        prefs().edit()
            .remove("user_id")
            .remove("auth_token")
            .remove("user_name")
            .remove("user_email")
            .apply()
    }

    private fun prefs(): SharedPreferences = appContext.getSharedPreferences(PREFS, Context.MODE_PRIVATE)
}

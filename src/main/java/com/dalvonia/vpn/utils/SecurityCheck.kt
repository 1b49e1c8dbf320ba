/*
 * Fetches public settings from the API and returns them when the app may continue. When a newer
 * version is forced, it instead opens the update screen in a fresh task and returns null. A failed
 * response, missing body data or any thrown exception also yields null.
 */
package com.dalvonia.vpn.utils

import android.app.Activity
import android.content.Intent
import android.util.Log

import com.dalvonia.vpn.api.ApiClient
import com.dalvonia.vpn.api.models.AppConfigData
import com.dalvonia.vpn.ui.UpdateRequiredActivity

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

object SecurityCheck {

    /**
     * Güvenlik ve Versiyon Denetimi.
     * Zorunlu güncelleme varsa kullanıcıyı güncelleme ekranına yönlendirir ve null döner.
     */
    suspend fun performSecurityCheck(activity: Activity): AppConfigData? {
        try {
            val response = ApiClient.service.getPublicSettings()
            
            if (response.isSuccessful && response.body()?.status == 200) {
                val config = response.body()?.data ?: return null

                // 1. Versiyon Kontrolü
                val currentVersionName = "1.3"
                
                // Force update is on only when the server flag reads "true" in any letter case or
                // exactly "1"; a missing flag counts as off.
                val isUpdateRequired = config.androidForceUpdate?.lowercase() == "true" || config.androidForceUpdate == "1"
                // A missing latest version falls back to "0", which is never newer than the
                // current one.
                val serverVersionCode = config.androidLatestVersionCode ?: "0"

                if (isVersionOutdated(currentVersionName, serverVersionCode) && isUpdateRequired) {
                    withContext(Dispatchers.Main) {
                        val intent = Intent(activity, UpdateRequiredActivity::class.java).apply {
                            putExtra("UPDATE_URL", "https://updates.example/downloads/latest.apk")
                            // Clearing the task drops this activity's back stack, so the user
                            // cannot navigate back past the update screen.
                            flags = Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK
                        }
                        activity.startActivity(intent)
                        activity.finish()
                    }
                    return null // Güncelleme gerekli, devam etme
                }

                // Versiyon güncel
                return config
            }
        } catch (e: Exception) {
            Log.e("SecurityCheck", "Critical security check failure", e)
        }
        return null
    }

    private fun isVersionOutdated(current: String, latest: String): Boolean {
        try {
            // Basit bir karşılaştırma (1.1 vs 1.2)
            val currentParts = current.split(".").map { it.toIntOrNull() ?: 0 }
            val latestParts = latest.split(".").map { it.toIntOrNull() ?: 0 }
            
            // The shorter list is padded with zeros. "1.3" against "1.4" stops at index 1 (3 < 4)
            // and returns true, while "1.3" against "1.3.0" ends equal and returns false.
            // Non-numeric parts count as 0.
            for (i in 0 until maxOf(currentParts.size, latestParts.size)) {
                val c = currentParts.getOrElse(i) { 0 }
                val l = latestParts.getOrElse(i) { 0 }
                if (c < l) return true
                if (c > l) return false
            }
        } catch (e: Exception) {
            // Hata durumunda güncelleme istemiyoruz
        }
        return false
    }
}

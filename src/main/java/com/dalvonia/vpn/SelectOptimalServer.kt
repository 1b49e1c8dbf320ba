/*
 * Fetches the user's server list, picks one by Tor mode and applies it on the main thread because
 * it touches views; failures show a fixed fallback.
 */
package com.dalvonia.vpn

import android.content.SharedPreferences

import com.dalvonia.vpn.api.ApiClient
import com.dalvonia.vpn.api.models.ServerListRequest

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

internal suspend fun MainActivity.selectOptimalServer(userId: String, prefs: SharedPreferences) {
    try {
        val response = ApiClient.service.getServers(ServerListRequest(userId))
        if (response.isSuccessful && response.body()?.status == "success") {
            val servers = response.body()?.data.orEmpty()
            // Tor mode takes the first Tor node; otherwise the first non-Tor server with
            // isPremiumRaw "0"; if none match, the first server.
            val selected = if (isTorModeActive) {
                servers.firstOrNull { it.isTorNode } ?: servers.firstOrNull()
            } else {
                servers.firstOrNull { it.isPremiumRaw == "0" && !it.isTorNode } ?: servers.firstOrNull()
            }

            // An empty or missing list changes nothing, not even to the fallback.
            if (selected != null) {
                withContext(Dispatchers.Main) {
                    applyServerSelection(selected, prefs)
                }
            }
        } else {
            withContext(Dispatchers.Main) {
                showFallbackServer()
            }
        }
    } catch (_: Exception) {
        withContext(Dispatchers.Main) {
            showFallbackServerAfterError()
        }
    }
}

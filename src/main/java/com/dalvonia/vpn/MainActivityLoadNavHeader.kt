/*
 * Loads the user's profile and, on success, fills the drawer header with balance and minted
 * megabytes, switching to the main thread before touching views.
 */
package com.dalvonia.vpn

import android.view.View
import com.dalvonia.vpn.api.ApiClient
import com.dalvonia.vpn.api.models.ProfileRequest
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

internal suspend fun loadNavHeader(userId: String, headerView: View) {
    // Any exception, such as a network failure, is swallowed silently, so the header keeps its
    // previous text.
    try {
        // Pull latest profile snapshot and map it into navigation header views.
        val response = ApiClient.service.getProfile(
            ProfileRequest(userId = userId)
        )
        if (response.isSuccessful && response.body()?.status == 200) {
            val user = response.body()?.data
            withContext(Dispatchers.Main) {
                updateNavHeader(user, headerView)
            }
        }
    } catch (_: Exception) { }
}

/*
 * Fetches the user's profile and, when the request succeeds, hands its minting limits to the
 * activity on the main thread so the views can be updated there.
 */
package com.dalvonia.vpn

import android.util.Log
import com.dalvonia.vpn.api.ApiClient
import com.dalvonia.vpn.api.models.ProfileRequest
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

internal suspend fun MainActivity.fetchMintingLimits(userId: String) {
    try {
        // Fetch user profile to obtain daily minting limits and minted usage.
        val response = ApiClient.service.getProfile(
            ProfileRequest(userId = userId)
        )
        // Both the HTTP success flag and a body status of 200 are required; any other response
        // leaves the state unchanged and logs nothing.
        if (response.isSuccessful && response.body()?.status == 200) {
            val user = response.body()?.data
            withContext(Dispatchers.Main) {
                applyMintingLimits(user)
            }
        }
    } catch (e: Exception) {
        Log.e("API", "Failed to fetch minting limits", e)
    }
}

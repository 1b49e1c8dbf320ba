/*
 * Body carrying only the user id, shared by the profile, leaderboard, wallet address and history
 * calls.
 */
package com.dalvonia.vpn.api.models

import com.google.gson.annotations.SerializedName

data class ProfileRequest(
    @SerializedName("user_id") val userId: String
)

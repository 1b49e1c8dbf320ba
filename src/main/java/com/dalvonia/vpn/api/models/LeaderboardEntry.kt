package com.dalvonia.vpn.api.models

import com.google.gson.annotations.SerializedName

/**
 * Rank and minted bytes arrive as strings, like the byte counts in User.
 */
data class LeaderboardEntry(
    @SerializedName("rank") val rank: String,
    @SerializedName("username") val username: String,
    @SerializedName("data_minted") val dataMinted: String
)

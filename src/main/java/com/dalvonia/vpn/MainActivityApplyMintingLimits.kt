package com.dalvonia.vpn

import android.view.View
import com.dalvonia.vpn.api.models.User

internal fun MainActivity.applyMintingLimits(user: User?) {
    // A null user leaves state and visibility unchanged.
    user?.let {
        // Convert strings to longs and store in activity state for UI use.
        baseMintedBytes = it.dailyMintedBytes?.toLongOrNull() ?: 0L
        // A missing or non-numeric limit falls back to 512 MiB (536,870,912 bytes).
        dailyLimitBytes = it.dailyLimitBytes?.toLongOrNull()
            ?: 512L * 1024L * 1024L

        updateMintingUI(baseMintedBytes)
        tvMintingInfoSummary.visibility = View.VISIBLE
        layoutMintingProgress.visibility = View.VISIBLE
    }
}

package com.dalvonia.vpn

import android.view.View
import android.widget.TextView
import com.dalvonia.vpn.api.models.User

internal fun updateNavHeader(user: User?, headerView: View) {
    user?.let {
        val tvBalance = headerView.findViewById<TextView>(R.id.tvNavBalance)
        // A null balance displays as 0.00 RXD.
        tvBalance.text = "${it.balance ?: "0.00"} RXD"

        // Convert bytes -> MB for compact daily usage label in drawer header.
        val minted = it.dailyMintedBytes?.toLongOrNull() ?: 0L
        // Integer division truncates, so 1,572,864 bytes (1.5 MiB) shows as 1 MB.
        val mintedMb = minted / (1024 * 1024)
        headerView.findViewById<TextView>(R.id.tvNavData).text = "$mintedMb MB"
    }
}

/*
 * Blocks use of the app with a single screen whose one button hands the UPDATE_URL extra to any
 * app that can view it.
 */
package com.dalvonia.vpn.ui

import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.widget.Button
import android.widget.Toast
import androidx.appcompat.app.AppCompatActivity
import com.dalvonia.vpn.R

/**
 * Shown alone when SecurityCheck finds a forced update; the button opens UPDATE_URL.
 */
class UpdateRequiredActivity : AppCompatActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_update_required)

        val updateUrl = intent.getStringExtra("UPDATE_URL")
        findViewById<Button>(R.id.btnDownloadUpdate).setOnClickListener {
            // If no app can handle ACTION_VIEW, the thrown exception is caught below and reported
            // with a toast instead of crashing.
            try {
                startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(updateUrl)))
            } catch (e: Exception) {
                Toast.makeText(this, "Unable to open web browser.", Toast.LENGTH_SHORT).show()
            }
        }
    }
}

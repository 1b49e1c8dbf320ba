/*
 * Keeps one WireGuard private key in encrypted shared preferences and rebuilds the key pair from
 * it on demand, so the public key stays the same across launches.
 */
package com.dalvonia.vpn.utils

import android.content.Context
import android.content.SharedPreferences

import androidx.security.crypto.EncryptedSharedPreferences
import androidx.security.crypto.MasterKey

import com.wireguard.crypto.Key
import com.wireguard.crypto.KeyPair

class KeyManager(context: Context) {

    private val masterKey = MasterKey.Builder(context)
        .setKeyScheme(MasterKey.KeyScheme.AES256_GCM)
        .build()

    /**
     * Preference names are encrypted deterministically with AES-SIV so lookups by name still work,
     * while values use AES-GCM under the master key.
     */
    private val prefs: SharedPreferences = EncryptedSharedPreferences.create(
        context,
        "rad_shield_keys",
        masterKey,
        EncryptedSharedPreferences.PrefKeyEncryptionScheme.AES256_SIV,
        EncryptedSharedPreferences.PrefValueEncryptionScheme.AES256_GCM
    )

    /**
     * The first call generates a pair and saves only its private key with apply(); later calls
     * derive the same pair from the stored Base64 string.
     */
    fun getOrCreateKeyPair(): KeyPair {
        val b64Private = prefs.getString("private_key", null)
        return if (b64Private != null) {
            KeyPair(Key.fromBase64(b64Private))
        } else {
            val newPair = KeyPair()
            prefs.edit().putString("private_key", newPair.privateKey.toBase64()).apply()
            newPair
        }
    }

    fun getPublicKey(): String {
        return getOrCreateKeyPair().publicKey.toBase64()
    }
}

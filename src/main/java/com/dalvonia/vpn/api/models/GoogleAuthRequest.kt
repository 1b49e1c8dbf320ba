/*
 * Body of ApiService.googleAuth, a JSON object with one id_token field.
 */
package com.dalvonia.vpn.api.models

import com.google.gson.annotations.SerializedName

data class GoogleAuthRequest(
    @SerializedName("id_token") val idToken: String
)

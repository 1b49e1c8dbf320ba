/*
 * Gets the app config by running the security check on this activity.
 */
package com.dalvonia.vpn

import com.dalvonia.vpn.api.models.AppConfigData
import com.dalvonia.vpn.utils.SecurityCheck

internal suspend fun MainActivity.loadAppConfig(): AppConfigData? {
    return SecurityCheck.performSecurityCheck(this)
}

package com.dalvonia.stubs

import org.robolectric.pluginapi.TestEnvironmentLifecyclePlugin

/**
 * Prepares the Robolectric host before the Application exists: the Keystore stand-in and the API
 * stand-in, whose loopback address ApiClient reads from "dalvonia.api.url".
 */
class HostPlugin : TestEnvironmentLifecyclePlugin {
    override fun onSetupApplicationState() {
        AndroidKeyStoreProvider.install()
        System.setProperty("dalvonia.api.url", StubApiServer.instance.baseUrl)
    }
}

package com.dalvonia.stubs

import android.net.VpnService
import android.os.ParcelFileDescriptor
import java.io.File
import java.net.InetAddress
import org.robolectric.annotation.Implementation
import org.robolectric.annotation.Implements
import org.robolectric.annotation.RealObject

/**
 * STAND-IN for the kernel's tun device: Robolectric leaves VpnService.Builder to the system, whose
 * address parsing (InetAddress.parseNumericAddress) no JVM has. Addresses are parsed here, and
 * establish() opens a temporary file as the interface descriptor.
 */
@Implements(VpnService.Builder::class)
class ShadowVpnServiceBuilder {
    @RealObject
    private lateinit var builder: VpnService.Builder

    @Implementation
    protected fun addAddress(address: String, prefixLength: Int): VpnService.Builder = parsed(address, prefixLength)

    @Implementation
    protected fun addRoute(address: String, prefixLength: Int): VpnService.Builder = parsed(address, prefixLength)

    @Implementation
    protected fun addDnsServer(address: String): VpnService.Builder = parsed(address, 0)

    @Implementation
    protected fun establish(): ParcelFileDescriptor {
        val tun = File.createTempFile("tun", null).apply { deleteOnExit() }
        return ParcelFileDescriptor.open(tun, ParcelFileDescriptor.MODE_READ_WRITE)
    }

    private fun parsed(address: String, prefixLength: Int): VpnService.Builder {
        val bits = InetAddress.getByName(address).address.size * 8
        require(address.first().isDigit() || ':' in address) { "Not a numeric address: $address" }
        require(prefixLength in 0..bits) { "Bad prefix length $prefixLength" }
        return builder
    }
}

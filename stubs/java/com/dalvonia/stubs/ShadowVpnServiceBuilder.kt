package com.dalvonia.stubs

import android.net.VpnService
import android.os.ParcelFileDescriptor
import java.io.File
import org.robolectric.annotation.Implementation
import org.robolectric.annotation.Implements

/**
 * STAND-IN for the kernel's tun device: Robolectric leaves VpnService.Builder.establish() to the
 * system, so here it opens a temporary file as the interface descriptor.
 */
@Implements(VpnService.Builder::class)
class ShadowVpnServiceBuilder {
    @Implementation
    protected fun establish(): ParcelFileDescriptor {
        val tun = File.createTempFile("tun", null).apply { deleteOnExit() }
        return ParcelFileDescriptor.open(tun, ParcelFileDescriptor.MODE_READ_WRITE)
    }
}

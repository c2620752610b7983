/*
 * Gives one shared provider of the device's ANDROID_ID, read from the session context on each call
 * and empty when the system returns null.
 */
package app.screen

import android.provider.Settings
import app.session.SessionInfo

object DeviceInfo {
    private val deviceIdProvider = DeviceIdProvider()

    fun getDeviceIdProvider(): DeviceIdProvider = deviceIdProvider

    class DeviceIdProvider {
        /** The device's ANDROID_ID. */
        fun getDeviceId(): String =
            Settings.Secure.getString(SessionInfo.getContext().contentResolver, Settings.Secure.ANDROID_ID) ?: ""
    }
}

/*
 * Builds the parts shared by both send tasks: the common parameter map placed in every
 * JackpotBody, and the API path suffix chosen by NNGConfig.apiMode.
 */
package app.jackpot.log

import android.os.Build
import app.device.prefs.DevicePrefs
import app.screen.DeviceInfo
import app.screen.log.Logger
import app.session.SessionInfo
import com.navercorp.nng.android.sdk.NNGConfig

object GaltaLinHelper {
    private val LOGGER = Logger.create("GaltaLinHelper")

    fun buildLogParams(): HashMap<String, Any> {
        val logParams = HashMap<String, Any>()
        logParams["service_id"] = "nng"
        val prefs: DevicePrefs = DevicePrefs()
        val userKey: Long = prefs.userKey
        // DevicePrefs reads an unset user key as 0, which is sent as "__UNKNOWN__". A stored 12345
        // is sent as the string "12345".
        logParams["user_key"] = if (userKey != 0L) userKey.toString() else "__UNKNOWN__"
        logParams["product"] = "app"
        logParams["os_name"] = "android"
        logParams["os_ver"] = Build.VERSION.RELEASE
        logParams["app_ver"] = NNGConfig.versionName
        // Country is uppercased and language is left as it is. For a Korean locale this gives
        // country "KR" and language "ko".
        logParams["country"] = SessionInfo.getContext().resources.configuration.locale.country.toUpperCase()
        logParams["language"] = SessionInfo.getContext().resources.configuration.locale.language
        logParams["device_id"] = DeviceInfo.getDeviceIdProvider().getDeviceId()
        logParams["device_model"] =
            "${Build.MANUFACTURER} ${Build.MODEL}"
        return logParams
    }

    fun getApiPathSuffix(): String {
        // ApiMode 에 따른 경로 접미사
        return when (NNGConfig.apiMode) {
            // REAL and RC share the base path. STAGE appends "/stage" and DEV appends "/test".
            NNGConfig.ApiMode.REAL, NNGConfig.ApiMode.RC -> ""
            NNGConfig.ApiMode.STAGE -> "/stage"
            NNGConfig.ApiMode.DEV -> "/test"
        }

    }
}

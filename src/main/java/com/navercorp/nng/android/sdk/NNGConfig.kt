/*
 * Holds the SDK version constants and the mutable API mode and build type that the rest of the SDK
 * reads. configurate replaces both from a host-supplied wrapper and applies the API mode to
 * ApiModeManager right away. Each enum's parseOf matches names case-insensitively and never
 * throws.
 */
package com.navercorp.nng.android.sdk

import app.net.api.ApiModeManager
import java.io.IOException
import java.security.InvalidKeyException
import java.security.NoSuchAlgorithmException

object NNGConfig {
    val versionName: String = "1.0.3"
    val versionCode: Int = 1

    var apiMode: ApiMode = ApiMode.parseOf("real")
    /**
     * "deployGradle" matches no BuildType name, so parseOf falls back and the default build type
     * is RELEASE.
     */
    var buildType: BuildType = BuildType.parseOf("deployGradle")

    @Throws(IOException::class, InvalidKeyException::class, NoSuchAlgorithmException::class)
    fun configurate(buildConfigWrapper: BuildConfigWrapper) {
        apiMode = buildConfigWrapper.getApiMode()
        buildType = buildConfigWrapper.getBuildType()
        ApiModeManager.getInstance().applyApiMode(apiMode)
    }

    enum class BuildType{
        RELEASE,
        RC,
        STAGE,
        DEBUG;

        companion object{
            /**
             * Case-insensitive, so "debug" or "Debug" yields DEBUG; any unmatched string yields
             * RELEASE instead of an error.
             */
            fun parseOf(buildTypeStr: String): BuildType{
                for(buildType in values()){
                    if(buildType.name.toLowerCase() == buildTypeStr.toLowerCase()){
                        return buildType
                    }
                }
                return RELEASE
            }
        }
    }

    enum class ApiMode{
        REAL,
        RC,
        STAGE,
        DEV;

        companion object{
            fun parseOf(apiModeStr: String):ApiMode{
                for(apiMode in values()){
                    if(apiMode.name.toLowerCase() == apiModeStr.toLowerCase()){
                        return apiMode
                    }
                }
                return REAL
            }
        }
    }

    /**
     * A wrapper that overrides neither method reports REAL and RELEASE.
     */
    interface BuildConfigWrapper{
        fun getApiMode() :ApiMode = ApiMode.REAL

        fun getBuildType() : BuildType = BuildType.RELEASE
    }
}

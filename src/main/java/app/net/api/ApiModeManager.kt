/*
 * A process-wide holder of the API mode, REAL until applyApiMode changes it; the private setter
 * leaves that method as the only writer.
 */
package app.net.api

import com.navercorp.nng.android.sdk.NNGConfig

/**
 * Holds the API mode in force.
 */
class ApiModeManager private constructor() {
    var apiMode: NNGConfig.ApiMode = NNGConfig.ApiMode.REAL
        private set

    fun applyApiMode(mode: NNGConfig.ApiMode) {
        apiMode = mode
    }

    companion object {
        private val instance = ApiModeManager()

        @JvmStatic
        fun getInstance(): ApiModeManager = instance
    }
}

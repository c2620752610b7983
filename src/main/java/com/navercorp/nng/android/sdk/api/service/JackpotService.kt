package com.navercorp.nng.android.sdk.api.service

import app.net.api.ApiCall
import app.net.api.ApiHost
import com.navercorp.nng.android.sdk.api.entity.statics.JackpotBody
import com.navercorp.nng.android.sdk.api.entity.statics.JackpotResponse
import retrofit2.http.Body
import retrofit2.http.POST
import retrofit2.http.Path

/**
 * The log service. pathSuffix is "", "/stage" or "/test", after the API mode.
 */
interface JackpotService {
    /**
     * encoded = true keeps the slash of "/stage" or "/test"; encoded it would become %2F. An empty
     * suffix posts to v1/logs.
     */
    @POST("v1/logs{pathSuffix}")
    fun sendLog(@Path(value = "pathSuffix", encoded = true) pathSuffix: String, @Body body: JackpotBody): ApiCall<JackpotResponse>

    companion object {
        // read by ServiceFactory
        @JvmField
        val host = ApiHost.JACKPOT
    }
}

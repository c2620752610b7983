package app.net.api

import app.net.api.option.ApiOptions
import com.google.gson.Gson
import com.navercorp.nng.android.sdk.NNGConfig.ApiMode
import com.navercorp.nng.android.sdk.api.settings.GsonSingleton
import okhttp3.Interceptor
import retrofit2.CallAdapter
import retrofit2.Converter
import retrofit2.converter.gson.GsonConverterFactory

/**
 * The servers the SDK talks to, with the host of each API mode. DEV is this machine, where the
 * stand-in server of stubs/ answers.
 */
enum class ApiHost(val defaultHost: String, val hosts: Map<ApiMode, String>, val factories: Factories) {
    // banner payloads are parsed with bannerGson, which carries the BannerResponse deserializer
    NNG_API(
        "api.nng.example",
        mapOf(
            ApiMode.REAL to "api.nng.example",
            ApiMode.RC to "rc-api.nng.example",
            ApiMode.STAGE to "stage-api.nng.example",
            ApiMode.DEV to "localhost:18443"
        ),
        Factories(GsonSingleton.bannerGson)
    ),
    JACKPOT(
        "log.nng.example",
        mapOf(
            ApiMode.REAL to "log.nng.example",
            ApiMode.RC to "rc-log.nng.example",
            ApiMode.STAGE to "stage-log.nng.example",
            ApiMode.DEV to "localhost:18443"
        ),
        Factories(GsonSingleton.gson)
    );

    /**
     * Built per host, so each keeps its own Gson in the converter; neither adds interceptors here.
     */
    class Factories(private val gson: Gson) {
        fun createCallAdapterFactory(options: ApiOptions): CallAdapter.Factory = ApiCallAdapterFactory(options)

        fun createConverterFactory(): Converter.Factory = GsonConverterFactory.create(gson)

        fun interceptors(): List<Interceptor> = emptyList()
    }
}

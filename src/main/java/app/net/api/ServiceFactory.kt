/*
 * Builds Retrofit service implementations whose host, scheme, adapters, converters and
 * interceptors are chosen from static fields on the service interface. createService reads those
 * fields, composes the base URL and attaches a freshly configured OkHttpClient. getInstance hands
 * out one shared factory.
 */
package app.net.api

import app.api.config.HostHeaderInterceptor
import app.net.api.option.ApiOptions
import com.navercorp.nng.android.sdk.NNGConfig
import java.lang.reflect.Field
import java.util.concurrent.TimeUnit
import okhttp3.OkHttpClient
import retrofit2.Retrofit

class ServiceFactory {
    /**
     * Create Service
     *
     * @param service api service class
     * @return interface class
     */
    fun <T> createService(service: Class<T>, apiOptions: ApiOptions): T {
        var host = ApiHost.NNG_API
        var scheme = Scheme.HTTPS
        try {
            // A missing or mistyped public static host field leaves ApiHost.NNG_API in place; a
            // missing or mistyped scheme field likewise leaves HTTPS.
            val field: Field = service.getField("host")
            host = field.get(service) as ApiHost
        } catch (e: Exception) {

        }
        try {
            val field: Field = service.getField("scheme")
            scheme = field.get(service) as Scheme
        } catch (e: Exception) {
            scheme = Scheme.HTTPS
        }
        val builder: Retrofit.Builder = Retrofit.Builder()
                .baseUrl(scheme.toString().toLowerCase() + "://" + (host.hosts[NNGConfig.apiMode] ?: host.defaultHost))
                .addCallAdapterFactory(host.factories.createCallAdapterFactory(apiOptions))
                .addConverterFactory(host.factories.createConverterFactory())
        val clientBuilder: OkHttpClient.Builder = OkHttpClient.Builder()
        clientBuilder.connectTimeout(apiOptions.connectTimeout, TimeUnit.MILLISECONDS)
        clientBuilder.readTimeout(apiOptions.readTimeout, TimeUnit.MILLISECONDS)
        clientBuilder.writeTimeout(apiOptions.writeTimeout, TimeUnit.MILLISECONDS)
        // HostHeaderInterceptor is added before the host's own interceptors, so OkHttp runs it
        // first.
        clientBuilder.addInterceptor(HostHeaderInterceptor(host))
        for (interceptor in host.factories.interceptors()) {
            clientBuilder.addInterceptor(interceptor)
        }
        // Each createService call builds a new client and a new Retrofit instance.
        val client = clientBuilder.build()
        val retrofit = builder.client(client).build()
        return retrofit.create<T>(service)
    }

    companion object {
        private var instance: ServiceFactory? = null

        fun getInstance(): ServiceFactory {
            return instance ?: synchronized(this) {
                ServiceFactory().also { instance = it }
            }
        }
    }
}

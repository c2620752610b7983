/*
 * An OkHttp interceptor that adds the session client's id and secret as two request headers for
 * NNG_API only; every other host's request passes through unchanged.
 */
package app.api.config

import app.net.api.ApiHost
import app.session.SessionInfo
import okhttp3.Interceptor
import okhttp3.Response

/**
 * Adds the registered client's id and secret to every request for the banner host.
 */
class HostHeaderInterceptor(private val host: ApiHost) : Interceptor {
    override fun intercept(chain: Interceptor.Chain): Response {
        if (host != ApiHost.NNG_API) return chain.proceed(chain.request())
        // getSession throws IllegalStateException when no client has been registered, so a banner
        // request then fails here before it is sent.
        val client = SessionInfo.getClientRegistry().getSession()
        val request = chain.request().newBuilder()
            .header(HEADER_CLIENT_ID, client.clientId)
            .header(HEADER_CLIENT_SECRET, client.clientSecret)
            .build()
        return chain.proceed(request)
    }

    companion object {
        const val HEADER_CLIENT_ID = "X-Client-Id"
        const val HEADER_CLIENT_SECRET = "X-Client-Secret"
    }
}

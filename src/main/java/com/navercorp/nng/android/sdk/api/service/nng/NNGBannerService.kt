package com.navercorp.nng.android.sdk.api.service.nng

import app.net.api.ApiCall
import com.navercorp.nng.android.sdk.api.entity.banner.BannerResponse
import retrofit2.http.GET
import retrofit2.http.Path

/**
 * The banner service of a lounge (host: ApiHost.NNG_API, the default of ServiceFactory).
 */
interface NNGBannerService {
    /**
     * loungeId is percent-encoded into one path segment, so a slash in it cannot change the route.
     */
    @GET("v1/lounges/{loungeId}/banners")
    fun getBanners(@Path("loungeId") loungeId: String): ApiCall<BannerResponse>

    @GET("v1/lounges/{loungeId}/banners/sorry")
    fun getSorryBanners(@Path("loungeId") loungeId: String): ApiCall<BannerResponse>
}

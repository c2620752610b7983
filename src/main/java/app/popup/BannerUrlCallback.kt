/*
 * Finds a banner image URL in a banner response and passes it to the given callback.
 */
package app.popup

import app.net.api.JackpotCallback
import com.navercorp.nng.android.sdk.api.entity.banner.BannerGroup.TypeBanner
import com.navercorp.nng.android.sdk.api.entity.banner.BannerResponse

class BannerUrlCallback(private val callback: (String) -> Unit) : JackpotCallback<BannerResponse>() {
    override fun onResponse(response: Any) {
        // A response of any other type throws ClassCastException here.
        response as BannerResponse

        var url: String? = null
        if (response.bannerGroups.isNotEmpty()) {
            for (group in response.bannerGroups) {
                // IMAGE_SINGLE 의 bannerType 중 항목이 있는 마지막 그룹의 첫 url 사용
                if (group.bannerType == TypeBanner.IMAGE_SINGLE && group.bannerItems.isNotEmpty()) {
                    url = group.bannerItems[0].url
                }
            }
        }

        // If no group matches, the callback is never called; for example, groups IMAGE_SINGLE[a]
        // and IMAGE_SINGLE[b, c] yield b.
        if (url != null) callback(url)
    }
}

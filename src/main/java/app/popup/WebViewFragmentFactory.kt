/*
 * Turns a popup dialog into a WebViewFragment page built on the given activity, with url set as
 * the first address it loads.
 */
package app.popup

import android.app.Activity
import android.app.Dialog
import app.banner.pager.BannerPageCallbacks
import com.navercorp.nng.android.sdk.ui.WebViewFragment

/**
 * Builds the popup page that shows url.
 */
class WebViewFragmentFactory(val activity: Activity, val url: String) : (Dialog) -> BannerPageCallbacks {
    override fun invoke(dialog: Dialog): BannerPageCallbacks =
        WebViewFragment(activity).also {
            it.firstLoadingUrl = url
        }
}

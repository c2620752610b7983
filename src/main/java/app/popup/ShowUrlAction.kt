/*
 * Opens a URL in a WebViewFragment inside the shared popup frame.
 */
package app.popup

import android.app.Activity
import com.navercorp.nng.android.sdk.ui.WebViewFragment

class ShowUrlAction(val activity: Activity) : Function1<String, Unit> {
    override fun invoke(url: String) {
        // Because the url is non-null data, show applies it at once if the fragment is attached,
        // or else keeps it as pending data.
        ActivityTracker.PopupHost.popupFactory.show(
            context = activity,
            data = url,
            body = {
                WebViewFragment(activity).also {
                    it.firstLoadingUrl = url
                }
            }
        )
    }
}

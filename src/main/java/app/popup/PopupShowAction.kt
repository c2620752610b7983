/*
 * Shows a new BannerFragment in the shared popup frame, with no data, creating the frame for this
 * activity if none exists.
 */
package app.popup

import android.app.Activity
import app.banner.ui.BannerFragment

class PopupShowAction(val activity: Activity) : Function0<Unit> {
    override fun invoke() {
        ActivityTracker.PopupHost.popupFactory.show(
            context = activity,
            data = null,
            body = { BannerFragment(activity) }
        )
    }
}

/*
 * A contract for showing a view, possibly null, over an activity, and for hiding it again.
 */
package app.banner.pager

import android.app.Activity
import android.view.View

interface FullscreenCallback {
    fun showFullscreen(activity: Activity, view: View?)

    fun hideFullscreen()
}

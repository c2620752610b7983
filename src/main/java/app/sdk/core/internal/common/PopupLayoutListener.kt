package app.sdk.core.internal.common

import android.graphics.Rect
import android.view.View
import android.view.ViewTreeObserver

/**
 * Keeps the view's bottom at the bottom of the window's visible frame, so the soft keyboard does
 * not cover it.
 */
class PopupLayoutListener(private val view: View) : ViewTreeObserver.OnGlobalLayoutListener {
    private val visibleFrame = Rect()
    private val location = IntArray(2)

    override fun onGlobalLayout() {
        view.getWindowVisibleDisplayFrame(visibleFrame)
        view.getLocationOnScreen(location)
        // E.g. visible bottom 1500 with the view's top at 300 gives height 1200.
        val height = visibleFrame.bottom - location[1]
        val params = view.layoutParams
        // Only on a change, since requestLayout brings another global layout; a height of zero or
        // less is ignored.
        if (height > 0 && params.height != height) {
            params.height = height
            view.requestLayout()
        }
    }
}

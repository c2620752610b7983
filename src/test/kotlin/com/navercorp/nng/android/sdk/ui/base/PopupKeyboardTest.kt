/*
 * Checks that the popup's back button hides while the soft keyboard is open and comes back once it
 * closes, and that an opened keyboard stores a portrait height in DevicePrefs. The test opens the
 * sorry page and then a URL in the popup. It swaps the keyboard detector's root view for one whose
 * visible frame height the test sets, and fires the layout listener by hand.
 */
package com.navercorp.nng.android.sdk.ui.base

import android.graphics.Rect
import android.os.Looper
import android.view.View
import app.device.prefs.DevicePrefs
import app.popup.ActivityTracker
import app.popup.ShowUrlAction
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import sdk.hostActivity
import sdk.openSorryPage

@RunWith(RobolectricTestRunner::class)
class PopupKeyboardTest {
    @Test
    fun theBackButtonHidesWhileTheKeyboardIsOpenAndComesBackAfter() {
        val activity = hostActivity()
        openSorryPage(activity)
        ShowUrlAction(activity)("https://cafe.portal.example/lounge/notice/101")
        shadowOf(Looper.getMainLooper()).idle()
        val frame = ActivityTracker.popupFrame!!
        assertEquals(View.VISIBLE, frame.backButton.visibility)
        // No height is stored before a keyboard has been seen, so a nonzero value later can only
        // come from the layout passes below.
        assertEquals(0, DevicePrefs().portraitHeight)

        // the window's visible frame, which the soft keyboard shortens
        val windowHeight = activity.resources.displayMetrics.heightPixels
        var visibleHeight = windowHeight
        val detector = frame.keyboardDetector
        detector.rootView = object : View(activity) {
            override fun getWindowVisibleDisplayFrame(outRect: Rect) = outRect.set(0, 0, 100, visibleHeight)
        }

        // A 400-pixel drop in the visible height is read as an open keyboard. The stored height is
        // only required to lie in 201..400, so it need not equal the whole drop.
        visibleHeight = windowHeight - 400
        detector.layoutListener.onGlobalLayout()
        assertEquals(View.GONE, frame.backButton.visibility)
        assertTrue(DevicePrefs().portraitHeight in 201..400)

        visibleHeight = windowHeight
        detector.layoutListener.onGlobalLayout()
        assertEquals(View.VISIBLE, frame.backButton.visibility)
    }
}

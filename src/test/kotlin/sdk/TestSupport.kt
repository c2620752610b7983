package sdk

import android.os.Looper
import app.popup.ActivityTracker
import org.robolectric.Shadows.shadowOf

/**
 * Runs the main looper until the condition holds: answers of the stand-in arrive on OkHttp's
 * threads and are posted to the main thread.
 */
fun awaitMain(what: String, timeoutMs: Long = 10_000, condition: () -> Boolean) {
    val deadline = System.currentTimeMillis() + timeoutMs
    while (true) {
        shadowOf(Looper.getMainLooper()).idle()
        if (condition()) return
        if (System.currentTimeMillis() > deadline) throw AssertionError("timed out waiting for $what")
        Thread.sleep(20)
    }
}

/** Closes a popup that an earlier test left open; the tracker is shared by all tests. */
fun closePopup() {
    ActivityTracker.popupFrame?.dismiss()
    ActivityTracker.popupFrame = null
    shadowOf(Looper.getMainLooper()).idle()
}

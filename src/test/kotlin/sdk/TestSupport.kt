package sdk

import android.app.Activity
import android.os.Looper
import app.popup.ActivityTracker
import com.navercorp.nng.android.sdk.ui.WebViewFragment
import com.navercorp.nng.android.sdk.NNGConfig
import com.navercorp.nng.android.sdk.NNGLink
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import stub.StubServer

/**
 * Runs the main looper until the condition holds: answers of the stand-in arrive on OkHttp's
 * threads and are posted to the main thread.
 */
fun awaitMain(what: String, timeoutMs: Long = 10_000, condition: () -> Boolean) {
    // The deadline is wall-clock time, because the answers come from other threads and not from
    // the paused main looper.
    val deadline = System.currentTimeMillis() + timeoutMs
    while (true) {
        // The looper is idled before each check, so a result posted to the main thread is handled
        // before the condition is read.
        shadowOf(Looper.getMainLooper()).idle()
        if (condition()) return
        if (System.currentTimeMillis() > deadline) throw AssertionError("timed out waiting for $what")
        // The short sleep gives the network threads time to run without busy-spinning.
        Thread.sleep(20)
    }
}

/** Closes a popup that an earlier test left open; the tracker is shared by all tests. */
fun closePopup() {
    // The dismissal may post work; idling runs it before the next test starts.
    ActivityTracker.popupFrame?.dismiss()
    shadowOf(Looper.getMainLooper()).idle()
}

/** The game's part: an activity that configures DEV (the stand-in) and initialises the SDK. */
fun hostActivity(
    loungeId: String = "example_lounge",
    clientId: String = "example-client",
    clientSecret: String = "example-secret"
): Activity {
    // start() returns at once if the server is already running, so every helper and test can call
    // it.
    StubServer.start()
    val activity = Robolectric.buildActivity(Activity::class.java).setup().get()
    NNGConfig.configurate(object : NNGConfig.BuildConfigWrapper {
        override fun getApiMode() = NNGConfig.ApiMode.DEV
    })
    NNGLink.initModule(activity, loungeId, clientId, clientSecret)
    return activity
}

/** The page on top of the popup's view stack. */
fun topPage() = ActivityTracker.popupFrame?.viewStackManager?.currentRecord()?.fragment

/** Opens the lounge's sorry page, a web page in the popup, as the game does with startSorry. */
fun openSorryPage(activity: Activity): WebViewFragment {
    NNGLink.startSorry(activity)
    // startSorry loads its page asynchronously, so the page is only on top once the answer has
    // been handled.
    awaitMain("the sorry page") { topPage() is WebViewFragment }
    return topPage() as WebViewFragment
}

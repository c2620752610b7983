/*
 * Robolectric tests of NNGLink.startSorry and of a WebViewFragment given its URL before attach. A
 * lounge with a sorry banner opens its URL in the popup's web page. A URL set early loads once the
 * page is in a window. A lounge without a sorry banner opens no popup.
 */
package app.popup

import android.os.Looper
import com.navercorp.nng.android.sdk.NNGLink
import com.navercorp.nng.android.sdk.ui.WebViewFragment
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import sdk.awaitMain
import sdk.closePopup
import sdk.hostActivity
import sdk.topPage
import stub.StubServer

@RunWith(RobolectricTestRunner::class)
class SorryPageTest {
    @After
    fun closeThePopup() = closePopup()

    @Test
    fun startSorryOpensTheSorryUrlInThePopupsWebPage() {
        NNGLink.startSorry(hostActivity())

        awaitMain("the sorry page") { topPage() is WebViewFragment }
        val page = topPage() as WebViewFragment
        assertEquals("https://cafe.portal.example/lounge/status/900", shadowOf(page.webView).lastLoadedUrl)
        assertTrue(ActivityTracker.popupFrame!!.isShowing)
    }

    @Test
    fun aUrlGivenBeforeTheWebPageIsBuiltLoadsOnceItIs() {
        val activity = hostActivity()
        val page = WebViewFragment(activity)
        // The URL is handed over before the page is set as content view, and it is loaded once the
        // page is attached.
        page.applyPendingData("https://cafe.portal.example/lounge/status/900")
        activity.setContentView(page)
        assertEquals("https://cafe.portal.example/lounge/status/900", shadowOf(page.webView).lastLoadedUrl)
    }

    @Test
    fun aLoungeWithoutASorryBannerOpensNothing() {
        NNGLink.startSorry(hostActivity("list_lounge", "list-client", "list-secret"))

        awaitMain("the sorry request") { "GET /v1/lounges/list_lounge/banners/sorry" in StubServer.requests }
        // the answer is handed to the main thread
        Thread.sleep(1000)
        shadowOf(Looper.getMainLooper()).idle()
        assertNull(ActivityTracker.popupFrame)
    }
}

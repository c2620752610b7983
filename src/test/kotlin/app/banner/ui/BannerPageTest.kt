/*
 * Robolectric tests of tapping a home banner. The banner's URL opens in a WebViewFragment pushed
 * onto the popup frame's view stack, and a click log records the banner's index. The frame's back
 * and close buttons then unwind the stack and end the popup. Each test starts the home popup for a
 * lounge and client passed to hostActivity and waits for the banner response. It then reaches the
 * tappable views by walking the child views of the pager or list containers. The After hook closes
 * any popup left open.
 */
package app.banner.ui

import android.os.Looper
import android.view.View
import android.widget.FrameLayout
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager2.widget.ViewPager2
import app.popup.ActivityTracker
import com.google.gson.JsonObject
import com.navercorp.nng.android.sdk.NNGLink
import com.navercorp.nng.android.sdk.R
import com.navercorp.nng.android.sdk.ui.WebViewFragment
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertSame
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
class BannerPageTest {
    @After
    fun closeThePopup() = closePopup()

    /**
     * The client id and secret are built from client, so "dual" gives "dual-client" and
     * "dual-secret". The fragment is returned only once it holds a banner response, because its
     * pages are built from that response.
     */
    private fun startHome(loungeId: String = "example_lounge", client: String = "example"): BannerFragment {
        NNGLink.startHome(hostActivity(loungeId, "$client-client", "$client-secret"))
        awaitMain("the banners") { (topPage() as? BannerFragment)?.recentBannerResponse != null }
        return topPage() as BannerFragment
    }

    /**
     * Idling the main looper runs the work the click posted, so the pushed WebViewFragment is on
     * top when topPage is read. The cast fails if the tap opened no page.
     */
    private fun tap(view: View): WebViewFragment {
        view.performClick()
        shadowOf(Looper.getMainLooper()).idle()
        return topPage() as WebViewFragment
    }

    /**
     * The last URL the shadow WebView was asked to load, or null if none.
     */
    private fun url(page: WebViewFragment) = shadowOf(page.webView).lastLoadedUrl

    /**
     * Logs reach StubServer asynchronously, so this polls. From each received body it takes the
     * extra object of the first log entry, and it waits until one of them carries this feed_id.
     */
    private fun awaitClickLog(feedId: Long): JsonObject {
        var extra: JsonObject? = null
        awaitMain("the click log of $feedId") {
            extra = StubServer.receivedLogs.map { it.getAsJsonArray("logs")[0].asJsonObject.getAsJsonObject("extra") }
                .firstOrNull { it.has("feed_id") && it["feed_id"].asLong == feedId }
            extra != null
        }
        return extra!!
    }

    /**
     * Presses the frame's own back button, so its handler is what is tested. That handler steps
     * back in web history first and pops the page after that.
     */
    private fun back() {
        ActivityTracker.popupFrame!!.backButton.performClick()
        shadowOf(Looper.getMainLooper()).idle()
    }

    @Test
    fun aTappedPageOpensItsUrlOnTopAndBackReturnsToTheBannersAndCloseEndsThePopup() {
        val banners = startHome()
        val frame = ActivityTracker.popupFrame!!
        // The ViewPager2's first child is its inner RecyclerView, and that RecyclerView's child 0
        // is the view of the first banner page.
        val pages = (banners.pagerContainer!!.getChildAt(0) as ViewPager2).getChildAt(0) as RecyclerView

        val web = tap(pages.getChildAt(0))

        assertEquals("https://cafe.portal.example/lounge/notice/101", url(web))
        // Two entries: the banner page underneath and the web page over it. The banner page is
        // hidden, not removed.
        assertEquals(2, frame.viewStackManager.backStack.size)
        assertEquals(View.GONE, banners.visibility)
        assertEquals(View.VISIBLE, frame.backButton.visibility)
        // Feed 101 is the first page, so its click log carries banner_index 0.
        assertEquals(0, awaitClickLog(101)["banner_index"].asInt)

        back()
        assertEquals(1, frame.viewStackManager.backStack.size)
        assertSame(banners, topPage())
        assertEquals(View.VISIBLE, banners.visibility)
        // Popping detaches the web page's view and drops its entry, keyed by its tag name, from
        // fragmentViewMap.
        assertNull(web.parent)
        assertFalse(frame.viewStackManager.fragmentViewMap.containsKey(web.getTagName()))
        // The back button follows the stack depth: it is visible at two pages and hidden again at
        // one.
        assertEquals(View.GONE, frame.backButton.visibility)

        frame.closeButton.performClick()
        shadowOf(Looper.getMainLooper()).idle()
        assertFalse(frame.isShowing)
        assertNull(ActivityTracker.popupFrame)
        // Closing also empties the frame's content view and clears the tracker's reference, not
        // only hiding the dialog.
        assertEquals(0, frame.contentView.childCount)
    }

    @Test
    fun theDualMainImageAndAListRowLogTheirIndexInTheirGroup() {
        val banners = startHome("dual_lounge", "dual")

        // In the dual layout the main image is left_container itself and takes the click.
        val main = tap(banners.listContainer!!.findViewById(R.id.left_container))
        assertEquals("https://cafe.portal.example/dual/notice/201", url(main))
        assertEquals(0, awaitClickLog(201)["banner_index"].asInt)
        back()

        // right_container holds a FrameLayout wrapping the RecyclerView of rows. Each row is a
        // FrameLayout whose first child takes the click.
        val rows = (banners.listContainer!!.findViewById<FrameLayout>(R.id.right_container).getChildAt(0) as FrameLayout)
            .getChildAt(0) as RecyclerView
        val row = tap((rows.getChildAt(1) as FrameLayout).getChildAt(0))
        assertEquals("https://cafe.portal.example/dual/event/212", url(row))
        // Feed 212 is the second row, so its index is 1. The count starts at 0 within the list
        // group, apart from the main image's own 0.
        assertEquals(1, awaitClickLog(212)["banner_index"].asInt)
    }

    @Test
    fun backStepsBackInThePagesHistoryBeforeItPopsThePage() {
        val banners = startHome()
        val pages = (banners.pagerContainer!!.getChildAt(0) as ViewPager2).getChildAt(0) as RecyclerView
        val web = tap(pages.getChildAt(0))
        // the page followed a link
        shadowOf(web.webView).pushEntryToHistory(url(web))
        shadowOf(web.webView).pushEntryToHistory("https://cafe.portal.example/lounge/notice/101/comments")

        back()
        // The first back made exactly one goBack call and left the web page on top.
        assertEquals(1, shadowOf(web.webView).goBackInvocations)
        assertSame(web, topPage())

        back()
        assertSame(banners, topPage())
    }

    @Test
    fun aLogoutLinkPopsThePageThenClosesThePopup() {
        val banners = startHome()
        val pages = (banners.pagerContainer!!.getChildAt(0) as ViewPager2).getChildAt(0) as RecyclerView
        val web = tap(pages.getChildAt(0))
        val logout = "https://cafe.portal.example/lounge#logout"

        // Each logout link is consumed and pops one level once the looper runs. With only the
        // banner page left, the same link closes the whole popup.
        assertTrue(web.webViewClient.shouldOverrideUrlLoading(web.webView, logout))
        shadowOf(Looper.getMainLooper()).idle()
        assertSame(banners, topPage())

        assertTrue(web.webViewClient.shouldOverrideUrlLoading(web.webView, logout))
        shadowOf(Looper.getMainLooper()).idle()
        assertNull(ActivityTracker.popupFrame)
    }
}

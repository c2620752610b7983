// Runs the example host under Robolectric (which plays the device) against the stand-in server,
// and prints what the user would see. Start it with the README's example command.
package example

import android.view.View
import android.view.ViewGroup
import android.webkit.WebView
import androidx.recyclerview.widget.RecyclerView
import app.banner.ui.BannerFragment
import app.popup.ActivityTracker
import com.navercorp.nng.android.sdk.ui.WebViewFragment
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import sdk.awaitMain
import stub.StubServer

@RunWith(RobolectricTestRunner::class)
class ExampleRun {
    @Test
    fun run() {
        // Started before the activity exists, since onCreate switches the SDK to DEV mode and
        // every later tap sends its requests to the stub server on this machine.
        StubServer.start()
        // setup() takes the activity through create, start and resume, so the SDK is configured
        // and initialised and both buttons exist before any tap.
        val activity = Robolectric.buildActivity(ExampleActivity::class.java).setup().get()
        println("== example host started, lounge ${ExampleActivity.LOUNGE_ID}, stand-in at ${StubServer.BASE_URL}")

        println("== tap Home")
        activity.homeButton.performClick()
        // Banners load asynchronously, so this polls until the popup's top page is a
        // BannerFragment that already holds a response, not merely until the page exists.
        awaitMain("the banners") { currentPage() is BannerFragment && (currentPage() as BannerFragment).recentBannerResponse != null }
        val banners = currentPage() as BannerFragment
        val response = banners.recentBannerResponse!!
        println("popup open, ${pageCount()} page: banners, ${response.layoutType} ${response.templateType}")
        for (group in response.bannerGroups) {
            println("  ${group.bannerType}:")
            group.bannerItems.forEach { println("    \"${it.title}\" image ${it.imageUrl} -> ${it.url}") }
        }
        val pager = banners.pagerContainer!!
        if (pager.visibility == View.VISIBLE) {
            println("pager shows ${pager.listAdapter.itemCount} pages, ${ActivityTracker.popupFrame!!.indicator.childCount} dots")
        }

        println("== tap the first banner")
        firstBannerView(banners)!!.performClick()
        // Idling the main looper runs the work posted by the click, so the new web page is on top
        // before it is read.
        shadowOf(android.os.Looper.getMainLooper()).idle()
        val web = currentPage() as WebViewFragment
        println("popup shows ${pageCount()} pages, top: web page ${shadowOf(web.webView as WebView).lastLoadedUrl}")

        println("== tap Back")
        // Each tap below is followed by idling the main looper, so the next print sees the page
        // stack as the tap left it.
        ActivityTracker.popupFrame!!.backButton.performClick()
        shadowOf(android.os.Looper.getMainLooper()).idle()
        println("popup shows ${pageCount()} page: ${currentPage()?.getTagName()}")

        println("== tap Close")
        ActivityTracker.popupFrame!!.closeButton.performClick()
        shadowOf(android.os.Looper.getMainLooper()).idle()
        println("popup open: ${ActivityTracker.popupFrame != null}")

        println("== tap Sorry")
        activity.sorryButton.performClick()
        awaitMain("the sorry page") { currentPage() is WebViewFragment }
        println("popup shows the sorry page: ${shadowOf((currentPage() as WebViewFragment).webView as WebView).lastLoadedUrl}")
        ActivityTracker.popupFrame!!.dismiss()

        // Logs reach the stub server asynchronously, so the run waits for at least three received
        // requests before printing each one's logs array.
        awaitMain("the logs") { StubServer.receivedLogs.size >= 3 }
        println("== the stand-in's log server received ${StubServer.receivedLogs.size} logs:")
        StubServer.receivedLogs.forEach { println("  ${it.getAsJsonArray("logs")}") }
    }

    /**
     * Every step may be null, so the awaitMain conditions can poll this before any popup is open.
     */
    private fun currentPage() = ActivityTracker.popupFrame?.viewStackManager?.currentRecord()?.fragment

    private fun pageCount() = ActivityTracker.popupFrame!!.viewStackManager.backStack.size

    // the first page of the pager, or the main image of a dual layout
    private fun firstBannerView(banners: BannerFragment): View? {
        val pager = banners.pagerContainer!!
        // With the pager hidden, the banner to tap is the left_container view inside the list
        // container.
        if (pager.visibility != View.VISIBLE) return banners.listContainer!!.findViewById(com.navercorp.nng.android.sdk.R.id.left_container)
        // The pager's first child is a ViewGroup wrapping the RecyclerView, whose first child is
        // the first page shown.
        val recycler = (pager.getChildAt(0) as ViewGroup).getChildAt(0) as RecyclerView
        return recycler.getChildAt(0)
    }
}

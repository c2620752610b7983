/*
 * Robolectric tests of the popup that NNGLink.startHome opens. They cover the single-image
 * lounge's pager with its dot indicator, the dual lounge's main image plus list, and the error
 * view with retry for a refused client. They also cover exposure logging per activation and
 * closing then reopening the popup. Tests drive the main looper by hand and wait for
 * recentBannerResponse before inspecting views. They also check that a second load or attach does
 * not duplicate views.
 */
package app.banner.ui

import android.app.Activity
import android.os.Looper
import android.view.View
import android.widget.FrameLayout
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager2.widget.ViewPager2
import app.popup.ActivityTracker
import app.session.SessionInfo
import app.session.service.NngServiceType
import com.navercorp.nng.android.sdk.NNGLink
import com.navercorp.nng.android.sdk.R
import com.navercorp.nng.android.sdk.api.util.progress.NNGProgressBar
import com.navercorp.nng.android.sdk.ui.custom.RoundRectImageView
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotSame
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import sdk.awaitMain
import sdk.closePopup
import sdk.hostActivity
import sdk.topPage
import stub.StubServer

@RunWith(RobolectricTestRunner::class)
class HomeBannersTest {
    @After
    fun closeThePopup() = closePopup()

    private fun startHome(activity: Activity): BannerFragment {
        NNGLink.startHome(activity)
        awaitMain("the banners") { (topPage() as? BannerFragment)?.recentBannerResponse != null }
        return topPage() as BannerFragment
    }

    @Test
    fun singleImageLoungeShowsAPageAndADotPerBanner() {
        val activity = hostActivity()
        NNGLink.startHome(activity)
        // one task at a time: the banners' answer may follow the progress in the same idle
        while (ShadowDialog.getLatestDialog() === ActivityTracker.popupFrame) shadowOf(Looper.getMainLooper()).runOneTask()
        // The loop stops at the first latest dialog that is not the popup frame, so this is the
        // dialog shown while the banners load.
        val progress = ShadowDialog.getLatestDialog()
        assertTrue(progress.isShowing)
        // Searches the whole view tree of that dialog for an NNGProgressBar.
        assertTrue(progress.window!!.decorView.findViewsOfType(NNGProgressBar::class.java))

        // By the time the banners have arrived the progress dialog is no longer showing.
        val page = startHome(activity).also { assertFalse(progress.isShowing) }

        val pager = page.pagerContainer!!
        assertEquals(View.VISIBLE, pager.visibility)
        assertEquals(View.GONE, page.listContainer!!.visibility)
        // The adapter of the pager's inner RecyclerView. It has three pages for the three banners
        // this lounge returns.
        val pages = ((pager.getChildAt(0) as ViewPager2).getChildAt(0) as RecyclerView).adapter!!
        assertEquals(3, pages.itemCount)
        // The dots belong to the popup frame, not the fragment: one dot per page, with the first
        // selected.
        val dots = ActivityTracker.popupFrame!!.indicator
        assertEquals(View.VISIBLE, dots.visibility)
        assertEquals(3, dots.childCount)
        assertTrue(dots.getChildAt(0).isSelected)
        assertFalse(dots.getChildAt(1).isSelected)
        // the count reported again keeps one row of dots
        dots.onItemChanged(1, 3)
        assertEquals(3, dots.childCount)
        assertTrue(dots.getChildAt(1).isSelected)

        // a second load and a second attach keep one pager of three pages
        page.applyPendingData(page.recentBannerResponse)
        // Removing and re-adding the pager makes it go through detach and attach again.
        pager.reattach()
        assertEquals(1, pager.childCount)
        assertEquals(3, pages.itemCount)
    }

    @Test
    fun dualLoungeShowsTheMainImageLeftAndTheSubBannersInTheList() {
        val page = startHome(hostActivity("dual_lounge", "dual-client", "dual-secret"))

        // The dual lounge hides the pager and shows the list container instead.
        assertEquals(View.GONE, page.pagerContainer!!.visibility)
        val list = page.listContainer!!
        assertEquals(View.VISIBLE, list.visibility)
        assertTrue(list.findViewById<RoundRectImageView>(R.id.left_container).hasOnClickListeners())
        val right = list.findViewById<FrameLayout>(R.id.right_container)
        val rows = right.getChildAt(0) as BannerRecyclerView
        // Sub-banners 211, 212 and 213 become LIST rows in order.
        assertEquals(listOf(211L, 212L, 213L), rows.listAdapter.contentList.map { it.item.feedId })
        assertTrue(rows.listAdapter.contentList.all { it.type == BannerAdapter.ItemTemplate.LIST })

        // a second load and a second attach keep one list
        page.applyPendingData(page.recentBannerResponse)
        assertEquals(1, right.childCount)
        (right.getChildAt(0) as BannerRecyclerView).run { reattach(); assertEquals(1, childCount) }
    }

    @Test
    fun aRefusedClientSeesTheServersMessageAndRetryLoadsOnceTheRequestIsRight() {
        // Only the secret is wrong here. The text asserted below is the server's refusal message,
        // shown as sent.
        val activity = hostActivity(clientSecret = "wrong-secret")
        NNGLink.startHome(activity)
        awaitMain("the error view") { (topPage() as? BannerFragment)?.errorContainer?.visibility == View.VISIBLE }
        val page = topPage() as BannerFragment
        val error = page.errorContainer!!
        assertEquals(
            "Client not allowed for lounge example_lounge",
            error.findViewById<TextView>(R.id.common_view_api_error_tv).text.toString()
        )
        // A failed load keeps no response.
        assertNull(page.recentBannerResponse)

        // Registering the right secret for the same lounge and client before the retry is what
        // lets the second request succeed.
        SessionInfo.registerClient(NngServiceType.NNG, "example_lounge", "example-client", "example-secret")
        error.findViewById<View>(R.id.common_view_api_error_retry_fl).performClick()

        // The retry hides the error view at once, before the reload completes.
        assertEquals(View.GONE, error.visibility)
        awaitMain("the reloaded banners") { page.recentBannerResponse != null }
        assertEquals(View.VISIBLE, page.pagerContainer!!.visibility)
    }

    @Test
    fun theExposureIsLoggedOncePerActivation() {
        val page = startHome(hostActivity())
        // An exposure is a home_banner log without feed_id, since click logs carry one.
        fun exposures() = StubServer.receivedLogs.count {
            val log = it.getAsJsonArray("logs")[0].asJsonObject
            log["event_label"].asString == "home_banner" && !log.getAsJsonObject("extra").has("feed_id")
        }
        awaitMain("the first exposure") { exposures() == 1 }

        // Inactive, active, inactive is one new activation, so exactly one more exposure is
        // expected.
        page.onInactive()
        page.onActive()
        page.onInactive()

        awaitMain("the second exposure") { exposures() == 2 }
        // Waits a further half second so a late extra exposure would be counted.
        Thread.sleep(500)
        assertEquals(2, exposures())
    }

    @Test
    fun closeDismissesThePopupAndALaterStartHomeBuildsANewOne() {
        val activity = hostActivity()
        startHome(activity)
        val frame = ActivityTracker.popupFrame!!

        frame.closeButton.performClick()
        shadowOf(Looper.getMainLooper()).idle()

        assertFalse(frame.isShowing)
        assertNull(ActivityTracker.popupFrame)
        assertEquals(0, frame.contentView.childCount)
        startHome(activity)
        // A later startHome on the same activity builds a new frame and shows it.
        assertNotSame(frame, ActivityTracker.popupFrame)
        assertTrue(ActivityTracker.popupFrame!!.isShowing)
    }
}

/**
 * True if this view or any descendant is an instance of type, searched depth first.
 */
private fun View.findViewsOfType(type: Class<*>): Boolean =
    type.isInstance(this) || (this is android.view.ViewGroup && (0 until childCount).any { getChildAt(it).findViewsOfType(type) })

/**
 * Removes this view from its parent and adds it back at the end, which makes it go through detach
 * and attach. The parent must be a ViewGroup.
 */
private fun View.reattach() = (parent as android.view.ViewGroup).let { it.removeView(this); it.addView(this) }

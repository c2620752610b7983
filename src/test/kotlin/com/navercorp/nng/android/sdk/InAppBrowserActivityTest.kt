/*
 * Tests, under Robolectric, the in-app browser activity started with a "URL" extra. They check
 * that it loads that URL into its WebView and shows its progress bar only between a page start and
 * a finish or error. They also check that its close button finishes it, and that the back key
 * steps back through the WebView's history before closing. The fields find the views by their
 * position in the content layout: a root group whose first child holds the progress bar and then
 * the WebView, and whose second child is the close button. Reordering that layout breaks every
 * test here.
 */
package com.navercorp.nng.android.sdk

import android.content.Intent
import android.net.Uri
import android.view.KeyEvent
import android.view.View
import android.view.ViewGroup
import android.webkit.WebResourceError
import android.webkit.WebResourceRequest
import android.webkit.WebView
import android.widget.ImageView
import android.widget.ProgressBar
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class InAppBrowserActivityTest {
    private val pageUrl = "https://cafe.portal.example/lounge/notice/101"
    /**
     * setup() takes the activity through create, start and resume, so the URL from the extra has
     * already been handed to the WebView before any test body runs.
     */
    private val activity = Robolectric.buildActivity(InAppBrowserActivity::class.java, Intent().putExtra("URL", pageUrl)).setup().get()
    private val root = activity.findViewById<ViewGroup>(android.R.id.content).getChildAt(0) as ViewGroup
    private val page = root.getChildAt(0) as ViewGroup
    private val bar = page.getChildAt(0) as ProgressBar
    private val webView = page.getChildAt(1) as WebView

    @Test
    fun theUrlIsLoadedAndTheBarShowsOnlyWhileThePageLoads() {
        assertEquals(pageUrl, shadowOf(webView).lastLoadedUrl)
        assertEquals(View.GONE, bar.visibility)
        val client = shadowOf(webView).webViewClient

        // The callbacks are called directly on the clients the activity registered with the
        // shadow, so only the activity's reaction to them is tested, not a real page load.
        client.onPageStarted(webView, pageUrl, null)
        assertEquals(View.VISIBLE, bar.visibility)
        shadowOf(webView).webChromeClient.onProgressChanged(webView, 60)
        assertEquals(60, bar.progress)
        client.onPageFinished(webView, pageUrl)
        assertEquals(View.GONE, bar.visibility)

        client.onPageStarted(webView, pageUrl, null)
        // A main-frame error after a start must hide the bar just as onPageFinished does;
        // otherwise a failed load would leave the bar showing.
        client.onReceivedError(webView, object : WebResourceRequest {
            override fun getUrl() = Uri.parse(pageUrl)
            override fun isForMainFrame() = true
            override fun isRedirect() = false
            override fun hasGesture() = false
            override fun getMethod() = "GET"
            override fun getRequestHeaders() = emptyMap<String, String>()
        }, object : WebResourceError() {
            override fun getErrorCode() = WebViewClientErrorHostLookup
            override fun getDescription() = "net::ERR_NAME_NOT_RESOLVED"
        })
        assertEquals(View.GONE, bar.visibility)
    }

    @Test
    fun theCloseButtonShowsAndClosesThePage() {
        val close = root.getChildAt(1) as ImageView
        // A drawable with a positive intrinsic width shows that the button really carries an image
        // and is not an empty view.
        assertTrue(close.drawable.intrinsicWidth > 0)
        close.performClick()
        assertTrue(activity.isFinishing)
    }

    @Test
    fun backStepsBackInThePagesHistoryThenCloses() {
        shadowOf(webView).pushEntryToHistory(pageUrl)
        shadowOf(webView).pushEntryToHistory("$pageUrl/comments")

        // With two history entries the WebView can go back, so this first back press is consumed
        // by exactly one goBack and the activity stays open.
        assertTrue(activity.onKeyDown(KeyEvent.KEYCODE_BACK, KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)))
        assertEquals(1, shadowOf(webView).goBackInvocations)
        assertFalse(activity.isFinishing)

        // The second back press arrives as a down and up pair; goBackInvocations stays at 1, so
        // once no earlier entry is left the press finishes the activity instead of going back
        // again.
        activity.dispatchKeyEvent(KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK))
        activity.dispatchKeyEvent(KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK))
        assertEquals(1, shadowOf(webView).goBackInvocations)
        assertTrue(activity.isFinishing)
    }
}

/**
 * Same value as WebViewClient.ERROR_HOST_LOOKUP, used as the error code of the simulated failed
 * host lookup.
 */
private const val WebViewClientErrorHostLookup = -2

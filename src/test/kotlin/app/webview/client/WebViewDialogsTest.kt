/*
 * Robolectric tests of the script dialogs opened through the web chrome client of the page that
 * openSorryPage returns. The counter confirmed rises whenever a JsResult built by these tests
 * completes. The tests read it as 0 after a cancel and 1 after OK. Further tests check
 * DialogUtils' dismiss listener and the fullscreen video cover placed over the popup frame's
 * window.
 */
package app.webview.client

import android.app.AlertDialog
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.webkit.JsPromptResult
import android.webkit.JsResult
import android.widget.EditText
import app.dialog.SimpleDialog
import app.popup.ActivityTracker
import com.navercorp.nng.android.sdk.R
import com.navercorp.nng.android.sdk.ui.WebViewFragment
import common.util.DialogUtils
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowAlertDialog
import org.robolectric.shadows.ShadowDialog
import sdk.closePopup
import sdk.openSorryPage
import sdk.hostActivity

// The page's script dialogs are the SDK's dialogs, and each settles its JsResult by the button pressed.
@RunWith(RobolectricTestRunner::class)
class WebViewDialogsTest {
    private val url = "https://cafe.portal.example/lounge/status/900"
    private lateinit var page: WebViewFragment
    private var confirmed = 0

    @Before
    fun openAPage() {
        page = openSorryPage(hostActivity())
    }

    @After
    fun closeThePopup() = closePopup()

    /**
     * The result's receiver adds one to confirmed when it is called.
     */
    private fun result() = JsResult { confirmed++ }

    private fun simpleDialog(): SimpleDialog = ShadowDialog.getLatestDialog() as SimpleDialog

    private fun click(button: View) {
        button.performClick()
        shadowOf(Looper.getMainLooper()).idle()
    }

    @Test
    fun alertIsConfirmedByOk() {
        val alert = result()
        // true means the client shows the alert itself instead of leaving it to the WebView.
        assertTrue(page.webChromeClient.onJsAlert(page.webView, url, "Saved", alert))
        val dialog = simpleDialog()
        assertEquals("Saved", dialog.contentView.text.toString())
        // An alert offers only OK; the negative button is hidden.
        assertEquals(View.GONE, dialog.negativeButton.visibility)

        click(dialog.positiveButton)
        // result becomes true only through confirm.
        assertTrue(alert.result)
        assertEquals(1, confirmed)
        assertFalse(dialog.isShowing)
    }

    @Test
    fun confirmIsCancelledByCancelAndConfirmedByOk() {
        val first = result()
        page.webChromeClient.onJsConfirm(page.webView, url, "Delete?", first)
        click(simpleDialog().negativeButton)
        // Cancel is seen through the shadow, and confirmed stays 0.
        assertTrue(shadowOf(first).wasCancelled())
        assertEquals(0, confirmed)

        val second = result()
        page.webChromeClient.onJsConfirm(page.webView, url, "Delete?", second)
        click(simpleDialog().positiveButton)
        assertTrue(second.result)
        assertEquals(1, confirmed)
    }

    @Test
    fun promptGivesTheTypedText() {
        page.webView.settings.userAgentString = "Mozilla/5.0 (Linux; Android 15) Chrome/120.0.6099.230 Mobile Safari/537.36"
        val prompt = JsPromptResult { confirmed++ }
        assertTrue(page.webChromeClient.onJsPrompt(page.webView, url, "Your name?", "guest", prompt))
        val dialog = ShadowAlertDialog.getLatestAlertDialog()
        // The title keeps the URL's scheme and host and drops the path /lounge/status/900.
        assertEquals("The page at https://cafe.portal.example says", shadowOf(dialog).title.toString())
        // The prompt is a platform AlertDialog holding an EditText with id value, prefilled with
        // the default text.
        val input = dialog.findViewById<EditText>(R.id.value)
        assertEquals("guest", input.text.toString())

        input.setText("Kim")
        click(dialog.getButton(AlertDialog.BUTTON_POSITIVE))
        // OK hands back the edited text, not the default.
        assertEquals("Kim", prompt.stringResult)
        assertEquals(1, confirmed)
    }

    @Test
    fun beforeUnloadLeavesByLeaveAndStaysByStay() {
        val leave = result()
        page.webChromeClient.onJsBeforeUnload(page.webView, url, "", leave)
        val dialog = simpleDialog()
        // With an empty message the dialog shows a fixed warning text instead.
        assertEquals("Changes you made may not be saved.", dialog.contentView.text.toString())
        click(dialog.positiveButton)
        assertTrue(leave.result)

        val stay = result()
        page.webChromeClient.onJsBeforeUnload(page.webView, url, "Unsaved post", stay)
        click(simpleDialog().negativeButton)
        assertTrue(shadowOf(stay).wasCancelled())
    }

    @Test
    fun aDismissListenerGivenToTheDialogRunsWhenItCloses() {
        var dismissed = 0
        // Called directly with null click listeners. The cast shows that the builder produced a
        // SimpleDialog.
        val dialog = DialogUtils.show(ActivityTracker.currentActivity!!, null, "Delete?", R.string.common_dialog_ok, null,
            R.string.common_dialog_cancel, null, { dismissed++ }, false) as SimpleDialog
        click(dialog.positiveButton)
        // The dismiss listener ran exactly once when the positive button closed the dialog.
        assertEquals(1, dismissed)
    }

    @Test
    fun aFullscreenVideoCoversThePopupUntilItHides() {
        // The cover goes into the popup frame window's decor view, not the page.
        val decor = ActivityTracker.popupFrame!!.window!!.decorView as ViewGroup
        val video = View(page.context)

        page.webChromeClient.onShowCustomView(video, null)
        // The last child of the decor is a TouchBlockingLayout wrapping the video view.
        val cover = decor.getChildAt(decor.childCount - 1) as WebViewChromeClient.TouchBlockingLayout
        assertSame(video, cover.getChildAt(0))

        page.webChromeClient.onHideCustomView()
        // Hiding removes the cover from the decor.
        assertEquals(-1, decor.indexOfChild(cover))
    }
}

/*
 * Handles JavaScript dialogs, file chooser requests and fullscreen custom views for a WebView.
 * Alert, confirm, prompt and before-unload requests each open a native dialog whose buttons feed
 * back into the WebView's JsResult through the nested listener classes. When no live activity
 * exists, the result is cancelled at once instead. Alerts and confirms take their activity from
 * ActivityTracker, while prompts and before-unload use the WebView's own context. Custom views go
 * either to an observer held by ActivityTracker or onto a touch-blocking cover in the popup
 * window's decor view, and that cover is kept in ActivityTracker so onHideCustomView can remove
 * it.
 */
package app.webview.client

import android.app.Activity
import android.app.AlertDialog
import android.content.Context
import android.content.DialogInterface
import android.net.Uri
import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.webkit.JsPromptResult
import android.webkit.JsResult
import android.webkit.URLUtil
import android.webkit.ValueCallback
import android.webkit.WebChromeClient
import android.webkit.WebView
import android.widget.EditText
import android.widget.FrameLayout
import android.widget.TextView

import androidx.core.content.ContextCompat

import app.banner.pager.FullscreenActivity
import app.dialog.DialogBuilder
import app.popup.ActivityTracker
import app.webview.plugin.WebViewFileUploader

import com.navercorp.nng.android.sdk.R

import common.util.DialogUtils

import java.net.MalformedURLException
import java.net.URL

class WebViewChromeClient : WebChromeClient() {
    /**
     * When set, this takes over every file chooser request; otherwise the default WebChromeClient
     * behavior applies.
     */
    var fileChooserHandler: WebViewFileUploader.WebViewFileChooserListener? = null
    var activity: Activity? = null

    override fun onJsPrompt(
        webView: WebView,
        url: String,
        message: String,
        defaultValue: String,
        result: JsPromptResult
    ): Boolean {
        // Older Chrome builds, and user agents without a readable Chrome version, fall back to the
        // default prompt handling in the else branch.
        val shouldShowJsPromptDialog = isChromeVersionAtLeast40(webView)
        if (shouldShowJsPromptDialog) {
            val context = webView.context
            // Returning true after cancelling tells the WebView the prompt was handled, so the
            // script's prompt call gets no entered value.
            if (context == null || context !is Activity || context.isFinishing()) {
                // Just cancel the result
                result.cancel()
                return true
            }

            val title = getPageTitle(context, url)

            val btnTextConfirm = R.string.common_dialog_ok
            val btnTextCancel = R.string.common_dialog_cancel

            // If we are running on Chrome >= 40, then we show a dialog when the app invokes "window.prompt()"

            // Create content view of dialog
            val builder = AlertDialog.Builder(context)
            builder.setTitle(title)

            // If user touches outside of the dialog, just cancel the result
            builder.setOnCancelListener(JsResultCancelListener(result))

            // Inflate the customized layout
            val dialogContentView =
                LayoutInflater.from(context).inflate(R.layout.common_dialog_js_prompt, null)
            // Set default value of this prompt dialog
            val input = dialogContentView.findViewById<EditText>(R.id.value)
            // The confirm listener later reads this same EditText, so whatever the user leaves
            // here becomes the prompt's return value.
            input.setText(defaultValue)
            // Add button for confirming the result
            builder.setPositiveButton(
                btnTextConfirm,
                JsResultConfirmListener(result, input)
            )

            // Initialize prompt message
            val messageView = dialogContentView.findViewById<TextView>(R.id.message)
            messageView.text = message
            // Set customized view
            builder.setView(dialogContentView)
            // Just cancel the result
            builder.setNegativeButton(btnTextCancel, JsResultCancelListener(result))
            // Every way out of this dialog ends in confirm or cancel on result: OK, Cancel, and
            // cancelling by touching outside or pressing back.
            builder.show()
        } else {
            return super.onJsPrompt(webView, url, message, defaultValue, result)
        }
        return true
    }

    /**
     * Builds the title of the JS prompt dialog from the page URL.
     */
    private fun getPageTitle(context: Context, url: String): String {
        // Data URIs get a default title instead of the long URI itself
        if (URLUtil.isDataUrl(url)) {
            return context.getString(R.string.common_js_title_default)
        }
        try {
            val originalUrl = URL(url)
            return context.getString(R.string.common_js_title, originalUrl.protocol + "://" + originalUrl.host)
        } catch (e: MalformedURLException) {
        }
        return url
    }

    override fun onShowFileChooser(
        webView: WebView,
        filePathCallback: ValueCallback<Array<Uri>?>,
        fileChooserParams: FileChooserParams
    ): Boolean {
        // Returning true means the handler now owns filePathCallback and must deliver a result to
        // it.
        if (fileChooserHandler != null) {
            fileChooserHandler?.showFileChooser(webView, filePathCallback, fileChooserParams)
            return true
        }
        return super.onShowFileChooser(webView, filePathCallback, fileChooserParams)
    }

    override fun onReceivedTitle(view: WebView, title: String) {
        super.onReceivedTitle(view, title)
    }

    override fun onJsAlert(view: WebView, url: String, message: String, result: JsResult): Boolean {
        val activity = ActivityTracker.currentActivity
        // Uses the tracked current activity rather than the WebView's context, and cancels the
        // alert if that activity is missing or finishing.
        if (activity == null || activity.isFinishing()) {
            result.cancel()
        } else {
            val btnTextConfirm = R.string.common_dialog_ok
            // A null input makes the listener call plain confirm rather than the prompt form.
            val listener: DialogInterface.OnClickListener =
                JsResultConfirmListener(
                    result,
                    null
                )

            val builder =
                DialogBuilder(
                    activity
                )
            // A null title makes DialogBuilder.create hide the title view, leaving only the
            // message and a single OK button.
            builder.title = null
            builder.message = message
            // The builder's activity is the non-null activity checked above, so this !! cannot
            // fail here.
            builder.positiveText = builder.activity!!
                .resources
                .getString(btnTextConfirm)
            builder.positiveListener = listener
            val alertDialog = builder.create()
            DialogUtils.show(alertDialog)
        }
        return true
    }

    override fun onJsConfirm(view: WebView, url: String, message: String, result: JsResult): Boolean {
        val activity = ActivityTracker.currentActivity
        if (activity == null || activity.isFinishing()) {
            result.cancel()
        } else {
            val btnTextConfirm = R.string.common_dialog_ok
            val btnTextCancel = R.string.common_dialog_cancel
            val isCancelable = false
            // A positive click confirms the JsResult and a negative click cancels it; isCancelable
            // is passed to DialogUtils as false.
            DialogUtils.show(
                activity,
                null,
                message,
                btnTextConfirm,
                JsResultConfirmListener(
                    result,
                    null
                ),
                btnTextCancel,
                JsResultCancelListener(result),
                null,
                isCancelable
            )
        }
        return true
    }

    override fun onShowCustomView(view: View?, callback: CustomViewCallback?) {
        // The activity field must be set before any custom view is shown, because it is
        // dereferenced here with !!.
        val activity = activity!!
        // In a FullscreenActivity the view goes to the registered observer, but only if the
        // observer reference still holds an object; otherwise nothing is shown.
        if (ActivityTracker.currentActivity is FullscreenActivity) {
            if (ActivityTracker.observerRef != null && ActivityTracker.observerRef!!.get() != null) {
                ActivityTracker.observerRef!!.get()!!.showFullscreen(activity, view)
            }
        } else if (!ActivityTracker.popupVisible) {
            val popupFrame = ActivityTracker.popupFrame
            if (popupFrame != null) {
                // The cover fills the decor view in both dimensions.
                val params = FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)
                val coverView: TouchBlockingLayout =
                    TouchBlockingLayout(
                        activity
                    )
                // Stored in the shared tracker so that onHideCustomView removes this same cover
                // from the decor view.
                ActivityTracker.popupContainer = coverView
                coverView.addView(view)
                // Adding the cover to the decor view places it above all of the popup window's
                // content.
                val decor = popupFrame.window?.decorView as ViewGroup
                decor.addView(coverView, params)
            }
        }
    }

    override fun onHideCustomView() {
        // Mirrors the branches of onShowCustomView, so a hide only undoes a show that ran under
        // the same tracker state.
        if (ActivityTracker.currentActivity is FullscreenActivity) {
            if (ActivityTracker.observerRef != null && ActivityTracker.observerRef!!.get() != null) {
                ActivityTracker.observerRef!!.get()!!.hideFullscreen()
            }
        } else if (!ActivityTracker.popupVisible) {
            val popupFrame = ActivityTracker.popupFrame
            if (popupFrame != null) {
                val decor = popupFrame.window?.decorView as ViewGroup
                decor.removeView(ActivityTracker.popupContainer)
            }
        }
    }

    /**
     * Full-screen cover for a custom view that consumes every touch.
     */
    class TouchBlockingLayout(ctx: Context) : FrameLayout(ctx) {
        /**
         * Consuming every touch stops taps from reaching the views under the cover while a custom
         * view is shown.
         */
        override fun onTouchEvent(evt: MotionEvent): Boolean {
            return true // don't let through
        }

        init {
            setBackgroundColor(ContextCompat.getColor(ctx, R.color.NNG_BK))
        }
    }

    class JsResultConfirmListener(
        private val result: JsResult,
        private val input: EditText?
    ) : DialogInterface.OnClickListener {
        override fun onClick(dialog: DialogInterface, which: Int) {
            // Only the prompt dialog passes an EditText, so a non-null input implies that result
            // is a JsPromptResult; any other pairing fails at the cast.
            if (input == null) {
                // If the user clicks on "OK" button, then we call "result.confirm" method
                result.confirm()
            } else {
                // If the user clicks on "OK" button, then we call "result.confirm" method with the
                // user typed value in input field
                (result as JsPromptResult).confirm(input.text.toString())
            }
        }
    }

    /**
     * Cancels the JS result when the dialog is cancelled or its negative button is clicked.
     */
    class JsResultCancelListener(private val result: JsResult) : DialogInterface.OnCancelListener,
        DialogInterface.OnClickListener {
        override fun onCancel(dialog: DialogInterface) {
            // If user touches outside of the dialog, just cancel the result
            result.cancel()
        }

        override fun onClick(dialog: DialogInterface, which: Int) {
            // If the user selects "Cancel" button, just cancel the result
            result.cancel()
        }
    }

    override fun onJsBeforeUnload(view: WebView, url: String, message: String, result: JsResult): Boolean {
        val context = view.context
        // Uses the same context check as the prompt: a missing or finishing activity cancels the
        // result, which keeps the page from unloading.
        if (context == null || context !is Activity || context.isFinishing()) {
            result.cancel()
            return true
        }
        val title = context.getString(R.string.common_js_dialog_before_unload_title)
        var msg = message
        // An empty page message is replaced by a default string, so the dialog never shows a blank
        // body.
        if (msg.length == 0) {
            msg = context.getString(R.string.common_js_dialog_before_unload)
        }
        // The positive button confirms and lets navigation continue; the negative button cancels
        // and keeps the page.
        DialogUtils.show(
            context,
            title,
            msg,
            R.string.common_js_dialog_before_unload_positive_button,
            JsResultConfirmListener(
                result,
                null
            ),
            R.string.common_js_dialog_before_unload_negative_button,
            JsResultCancelListener(
                result
            ),
            null,
            false
        )
        return true
    }

    /**
     * Finds "Chrome/" in the user agent, skips its seven characters, and parses up to the next
     * dot. For "Chrome/96.0" the index moves onto '9', the dot comes two characters later, and
     * "96" parses to 96, which passes. A match at index 0, a missing dot, or a non-numeric major
     * version all return false.
     */
    fun isChromeVersionAtLeast40(webView: WebView): Boolean {
        val settings = webView.settings
        val ua = settings.userAgentString
        var ver = ua.indexOf("Chrome/", 0)
        if (ver > 0) {
            ver += 7
            val dot = ua.indexOf(".", ver)
            if (dot > 0) {
                // Major version between "Chrome/" and the first dot
                val major = ua.substring(ver, dot).trim { it <= ' ' }
                try {
                    if (major.toInt() >= 40) {
                        return true
                    }
                } catch (e: Exception) {
                }
            }
        }
        return false
    }

    companion object {
        val FULL_SCREEN_PARAMS =
            FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)
    }
}

package app.webview.plugin

import android.app.Activity
import android.webkit.WebView

/**
 * Handles the links it takes (isTargetUrl) instead of the web page.
 */
abstract class WebServicePlugin {
    /**
     * Both url parameters are nullable, so implementations must handle null.
     */
    abstract fun isTargetUrl(url: String?): Boolean

    /** Returns true when the link was handled, so the page does not load it. */
    abstract fun handleUrl(webView: WebView?, url: String?, args: Any?): Boolean

    interface IWebServicePlugin {
        fun getParentActivity(): Activity

        fun logResume()

        fun logStop()
    }
}

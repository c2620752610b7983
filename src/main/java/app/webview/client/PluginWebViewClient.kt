/*
 * Extends WebViewClient to report page start, finish and load errors to an optional PageListener.
 * It also sends each url navigation through an ordered list of plugins, which starts with a
 * PhoneUriPlugin built from the parent. Only the String overload of shouldOverrideUrlLoading calls
 * dispatchToPlugins. A true result there stops the WebView from loading the url.
 */
package app.webview.client

import android.annotation.SuppressLint
import android.graphics.Bitmap
import android.os.Build
import android.webkit.WebResourceError
import android.webkit.WebResourceRequest
import android.webkit.WebResourceResponse
import android.webkit.WebView
import android.webkit.WebViewClient
import app.webview.plugin.PhoneUriPlugin
import app.webview.plugin.WebServicePlugin
import java.util.Vector

class PluginWebViewClient(parent: WebServicePlugin.IWebServicePlugin) : WebViewClient() {

    interface PageListener {
        fun onPageStart(view: WebView, url: String?)
        fun onLoadError(view: WebView, errorcode: Int, isHttpError: Boolean)
        fun onPageFinish(view: WebView, url: String?)
    }

    /**
     * Plugins are asked in order, and the PhoneUriPlugin added in init comes first.
     */
    var plugins = Vector<WebServicePlugin>()
    var listener: PageListener? = null

    init {
        plugins.add(PhoneUriPlugin(parent))
    }

    override fun onReceivedError(view: WebView?, request: WebResourceRequest?, error: WebResourceError?) {
        if (listener != null) {
            // Network-level errors have no HTTP status, so -1 is reported with isHttpError false
            // to tell them apart from HTTP failures.
            val statusCode = -1
            listener!!.onLoadError(view!!, statusCode, false)
        }
        super.onReceivedError(view, request, error)
    }

    override fun onReceivedHttpError(view: WebView?, request: WebResourceRequest?, errorResponse: WebResourceResponse?) {
        if (listener != null) {
            var statusCode = -1
            // On SDK versions below LOLLIPOP, the reported code stays -1.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                statusCode = errorResponse?.statusCode!!
            }
            listener!!.onLoadError(view!!, statusCode, true)
        }
        super.onReceivedHttpError(view, request, errorResponse)
    }

    @SuppressLint("NewApi")
    override fun shouldOverrideUrlLoading(view: WebView, request: WebResourceRequest): Boolean {
        // This overload does not call dispatchToPlugins; it leaves the decision to the superclass.
        return super.shouldOverrideUrlLoading(view, request)
    }

    override fun shouldOverrideUrlLoading(view: WebView, url: String): Boolean {
        if (listener != null) {
            // onPageStarted also calls onPageStart, so a listener may see it more than once for
            // one navigation.
            listener!!.onPageStart(view, url)
        }
        val urlStringBuffer = StringBuffer(url)
        return dispatchToPlugins(view, urlStringBuffer)
    }

    override fun doUpdateVisitedHistory(view: WebView, url: String, isReload: Boolean) {
        super.doUpdateVisitedHistory(view, url, isReload)
    }

    override fun onPageStarted(view: WebView?, url: String?, favicon: Bitmap?) {
        if (listener != null) {
            listener!!.onPageStart(view!!, url)
        }
        super.onPageStarted(view, url, favicon)
    }

    override fun onPageFinished(view: WebView, url: String) {
        if (listener != null) {
            listener!!.onPageFinish(view, url)
        }
        super.onPageFinished(view, url)
    }

    // Returns true as soon as one of the accepting plugins handles the url.
    fun dispatchToPlugins(view: WebView?, urlStringBuffer: StringBuffer): Boolean {
        val url = urlStringBuffer.toString()
        if (plugins.isEmpty()) {
            return false
        }
        // A plugin that accepts the url but returns false from handleUrl lets the later plugins
        // try. Returning false at the end lets the WebView load the url itself.
        for (plugin in plugins) {
            if (plugin.isTargetUrl(url)) {
                val result = plugin.handleUrl(view, url, null)
                if (result) {
                    return true
                }
            }
        }
        return false
    }
}

/*
 * Hosts a configured WebView inside a view-based page and acts as the receiver for its page,
 * file-chooser and plugin callbacks. createView inflates the layout, sets up the WebView, optional
 * cookies, the PluginWebViewClient with its URI plugins and the chrome client, then sets
 * initialized and replays any URL kept earlier. A URL passed to applyPendingData before createView
 * is stored in firstLoadingUrl and loaded once the view exists; the initialized flag is the shared
 * guard for that order and for the pause, resume and back checks. Page start, finish and error
 * events are logged and forwarded to an optional pageFinishedListener.
 */
package com.navercorp.nng.android.sdk.ui

import android.annotation.SuppressLint
import android.annotation.TargetApi
import android.app.Activity
import android.content.Context
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.webkit.CookieManager
import android.webkit.CookieSyncManager
import android.webkit.ValueCallback
import android.webkit.WebChromeClient
import android.webkit.WebSettings
import android.webkit.WebView

import androidx.core.content.res.ResourcesCompat
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout

import com.navercorp.nng.android.sdk.NNGConfig
import com.navercorp.nng.android.sdk.R
import com.navercorp.nng.android.sdk.ui.webkit.VideoEnabledWebView

import app.popup.ActivityTracker
import sdk.core.internal.shared.impl.api.viewmodel.ApiServiceViewModel
import app.screen.log.Logger
import app.banner.pager.BannerPageCallbacks
import app.webview.client.PluginWebViewClient
import app.webview.client.WebViewChromeClient
import app.webview.plugin.ExternalHostUriPlugin
import app.webview.plugin.LogoutUriPlugin
import app.webview.plugin.WebServicePlugin
import app.webview.plugin.WebViewFileUploader

class WebViewFragment : BannerPageCallbacks, WebViewFileUploader.WebViewFileChooserListener, WebServicePlugin.IWebServicePlugin, PluginWebViewClient.PageListener {
    /**
     * Extra request headers for applyPendingData; when non-null they are sent with every load made
     * there.
     */
    var headerMap: Map<String, String>? = null
    var firstLoadingUrl: String? = null
    /**
     * Read in createView, so it must be set before then for cookie setup to happen; onPageFinish,
     * onInactive and onActive read it again later.
     */
    var useCookieManager: Boolean = false

    /**
     * Only String payloads act; any other type is ignored. A URL that arrives before createView is
     * stored and the method returns; createView calls it again with that stored URL once
     * initialized is true, and this time it loads.
     */
    override fun applyPendingData(obj: Any?) {
        if (obj is String) {
            firstLoadingUrl = obj
            if (!initialized) return
            headerMap?.also {
                webView.loadUrl(obj, it)
            } ?: webView.loadUrl(obj)
        }
    }

    /**
     * Because webView is lateinit, a non-null map needs createView to have run. A map without a
     * "User-Agent" key passes null, which WebSettings treats as the system default user agent.
     */
    fun setHeader(additionalHeader: Map<String, String>?) {
        headerMap = additionalHeader
        additionalHeader?.also {
            webView.settings.userAgentString = additionalHeader["User-Agent"]
        }
    }

    lateinit var root: View
    lateinit var swipeLayout: SwipeRefreshLayout
    lateinit var webView: VideoEnabledWebView
    private val logger = Logger.create("WebViewFragment")
    lateinit var webViewClient: PluginWebViewClient
    lateinit var webViewFileUploader: WebViewFileUploader
    lateinit var webChromeClient: WebViewChromeClient
    var apiServiceViewModel = ApiServiceViewModel()
    /**
     * Stays false until createView has wired every lateinit view and client.
     */
    var initialized = false

    /**
     * Overrides the activity that createView took from ActivityTracker; webChromeClient must
     * already exist.
     */
    fun setParentActivityForFullscreen(activity: Activity) {
        webChromeClient.activity = activity
    }

    var pageFinishedListener: PluginWebViewClient.PageListener? = null

    /**
     * Read only in createView, so changing it afterwards does not rename the registered bridge.
     */
    var JAVASCRIPT_INTERFACE_ANDROID = "NngSdk"

    constructor(context: Context) : super(context)

    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs)

    @SuppressLint("JavascriptInterface", "SetJavaScriptEnabled")
    override fun createView(inflater: LayoutInflater): View {
        root = inflater.inflate(R.layout.nng_frag_webview, this, true)
        swipeLayout = root.findViewById(R.id.nng_refresh_layout)
        webView = root.findViewById(R.id.nng_webview)

        webView.settings.setRenderPriority(WebSettings.RenderPriority.HIGH)
        webView.settings.javaScriptEnabled = true
        webView.settings.domStorageEnabled = true
        // For example "Android 10; wv)" becomes "Android 10;wv nng-<versionName>)"; if " wv" is
        // absent the string is left unchanged.
        webView.settings.userAgentString =
            webView.settings.userAgentString.replace(" wv", "wv nng-" + NNGConfig.versionName)

        webView.setVerticalScrollbarOverlay(true)
        webView.setHorizontalScrollbarOverlay(true)

        webView.setLayerType(View.LAYER_TYPE_HARDWARE, null)
        webView.requestFocus()
        webView.addJavascriptInterface(JsBridge(context), JAVASCRIPT_INTERFACE_ANDROID)

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            webView.settings.mixedContentMode = WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE
        }

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            // LOAD_CACHE_ELSE_NETWORK uses cached resources even when expired and goes to the
            // network only when nothing is cached.
            webView.settings.cacheMode = WebSettings.LOAD_CACHE_ELSE_NETWORK

            webView.scrollBarStyle = View.SCROLLBARS_INSIDE_OVERLAY
            webView.settings.layoutAlgorithm =
                WebSettings.LayoutAlgorithm.TEXT_AUTOSIZING
            webView.settings.useWideViewPort = true
            webView.settings.setEnableSmoothTransition(true)

            webView.setLayerType(View.LAYER_TYPE_HARDWARE, null)
        }

        webView.setBackgroundColor(
            ResourcesCompat.getColor(
                resources, R.color.NNG_g_d8, null
            )
        )
        // Each createView gets a fresh view model, replacing the one made at construction.
        apiServiceViewModel = ApiServiceViewModel()

        if (useCookieManager) {
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
                // On these versions CookieSyncManager needs an instance before the getInstance
                // calls in onPageFinish, onInactive and onActive.
                CookieSyncManager.createInstance(context)
            }

            try {
                val cookieManager = CookieManager.getInstance()
                cookieManager.setAcceptCookie(true)
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    //웹뷰에서 http,https혼합시 정상적인 처리를 위한 설정을 추가한다.
                    webView.settings.mixedContentMode = WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE
                    // Lets pages in this WebView set and send third-party cookies.
                    cookieManager.setAcceptThirdPartyCookies(webView, true)
                }
            } catch (e: Exception) {
            }
        }

        webViewClient = PluginWebViewClient(this)
        // Inserting at index 0 puts ExternalHostUriPlugin ahead of any existing plugins.
        webViewClient.plugins.add(
            0,
            ExternalHostUriPlugin(this)
        )

        // This also inserts at index 0, so LogoutUriPlugin ends up ahead of ExternalHostUriPlugin.
        webViewClient.plugins.add(0, LogoutUriPlugin(this))

        // Bound to whichever activity ActivityTracker reports when the view is created.
        webViewFileUploader = WebViewFileUploader(
            ActivityTracker.currentActivity
        )
        // Routes the client's page events to onPageStart, onPageFinish and onLoadError here.
        with(webViewClient) {
            listener = this@WebViewFragment
        }
        // File chooser requests from page content come back through showFileChooser.
        webChromeClient = WebViewChromeClient().apply {
            fileChooserHandler = this@WebViewFragment
            activity = ActivityTracker.currentActivity
        }


        webView.setWebViewClient(webViewClient)
        webView.setWebChromeClient(webChromeClient)

        // The spinner shown by a pull is cleared in onPageStart when the reload begins.
        swipeLayout.setOnRefreshListener {
            webView.reload()
        }

        // Set before the first load, so the lifecycle guards in onInactive, onActive and canGoBack
        // now reach webView.
        initialized =
            true

        // This loads a URL handed to applyPendingData before the view existed. If it is null, nothing
        // is loaded.
        applyPendingData(firstLoadingUrl)

        return root
    }

    override fun onStateReady(savedInstanceState: Bundle?) {
        logger.debug("onCreate")
    }

    override fun onViewReady(view: View?, savedInstanceState: Bundle?) {}

    override fun onPageStart(webView: WebView, url: String?) {
        logger.debug("onPageStarted $url")
        // Clears the pull-to-refresh indicator as soon as any load starts, not when it ends.
        swipeLayout.isRefreshing = false

        if (pageFinishedListener != null) {
            pageFinishedListener!!.onPageStart(webView, url)
        }
    }

    override fun onPageFinish(webView: WebView, url: String?) {
        logger.debug("onPageFinished $url")
        if (pageFinishedListener != null) {
            pageFinishedListener!!.onPageFinish(webView, url)
        }

        // Persists cookies after each finished page: CookieSyncManager.sync before Lollipop,
        // CookieManager.flush from Lollipop on.
        if (useCookieManager) {
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) CookieSyncManager.getInstance()
                .sync() else CookieManager.getInstance().flush()
        }

    }


    /**
     * The log uses the passed view's originalUrl, while the listener is given this class's webView
     * field.
     */
    override fun onLoadError(view: WebView, statusCode: Int, isHttpError: Boolean) {
        val url = view.originalUrl
        logger.debug("onPageLoadFailed $url statusCode = $statusCode")

        if (pageFinishedListener != null) {
            pageFinishedListener!!.onLoadError(webView, statusCode, isHttpError)
        }

    }

    /**
     * Returning true tells the WebView the request is handled; the uploader then owns
     * filePathCallback and completes it.
     */
    override fun showFileChooser(
        view: WebView?,
        filePathCallback: ValueCallback<Array<Uri>?>?,
        fileChooserParams: WebChromeClient.FileChooserParams?
    ): Boolean {
        webViewFileUploader.onShowFileChooser(filePathCallback, fileChooserParams)
        return true
    }

    /**
     * pauseTimers pauses JavaScript timers for every WebView in the process, not only this one;
     * nothing happens before createView.
     */
    override fun onInactive() {
        logger.debug("onPause")
        if (!initialized) return

        if (useCookieManager) if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) CookieSyncManager.getInstance()
            .stopSync()

        webView.onPause()
        webView.pauseTimers()
    }

    @TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR2)
    override fun onActive() {
        logger.debug("onResume")
        if (!initialized) return

        if (useCookieManager) if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) CookieSyncManager.getInstance().startSync()
        webView.resumeTimers()

        webView.onResume()
    }

    override fun onDetach() {
        logger.debug("onDestroy")
    }

    /**
     * Throws if ActivityTracker currently reports no activity.
     */
    override fun getParentActivity(): Activity {
        return ActivityTracker.currentActivity!!
    }

    override fun logResume() {
        logger.debug("onResume")
    }

    override fun logStop() {
        logger.debug("onStop")
    }

    /**
     * Reports no history before createView, so a back press is not consumed.
     */
    fun canGoBack(): Boolean {
        if (!initialized) return false

        return webView.canGoBack()
    }

    override fun getTagName(): String {
        return "WebViewFragment"
    }

    /**
     * Drops the listener so no more events are forwarded, then destroys the WebView, which cannot
     * load again afterwards.
     */
    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()

        pageFinishedListener = null
        webView.destroy()
    }

    // Registered as the JavaScript interface; exposes no methods.
    class JsBridge(context: Context?)
}

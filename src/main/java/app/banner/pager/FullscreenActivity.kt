package app.banner.pager

import android.app.Activity
import android.widget.FrameLayout
import app.webview.client.PluginWebViewClient
import com.navercorp.nng.android.sdk.ui.custom.IndicatorView

/**
 * A full-screen host for pages; nothing in the SDK starts one yet.
 */
abstract class FullscreenActivity : Activity(), PluginWebViewClient.PageListener {
    /**
     * lateinit: reading either before it is set throws UninitializedPropertyAccessException.
     */
    lateinit var containerView: FrameLayout
    lateinit var indicator: IndicatorView
}

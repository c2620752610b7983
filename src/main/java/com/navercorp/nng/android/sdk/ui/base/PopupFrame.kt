/*
 * A popup dialog that shows a stack of fragment pages in its content frame, with back and close
 * buttons and a loading indicator. Stack pushes, pops and page starts all lead to updateControls.
 * It shows the back button only when there is back history, and the indicator only when the
 * current fragment needs a refresh. While the keyboard is open the back button is hidden and, in
 * landscape, the looser system UI flags apply; both are restored when it closes.
 */
package com.navercorp.nng.android.sdk.ui.base

import android.content.Context
import android.os.Bundle
import android.view.View
import android.webkit.WebView
import android.widget.FrameLayout
import android.widget.ImageView
import androidx.lifecycle.Lifecycle
import app.popup.ActivityTracker
import app.screen.ScreenInfo
import app.webview.client.PluginWebViewClient
import com.navercorp.nng.android.sdk.R
import com.navercorp.nng.android.sdk.ui.custom.IndicatorView

class PopupFrame(
    context: Context,
    lifecycle: Lifecycle,
    themeResId: Int
) : BaseDialog(
    context, lifecycle, themeResId
), PluginWebViewClient.PageListener {

    lateinit var contentView: FrameLayout

    lateinit var backButton: ImageView
    lateinit var closeButton: ImageView

    lateinit var indicator: IndicatorView
    /**
     * Holds the back button's visibility from just before the keyboard opened, so closing the
     * keyboard restores that value rather than VISIBLE.
     */
    var backButtonVisibility = View.VISIBLE

    override fun onPageStart(webView: WebView, url: String?) {
        updateControls()
    }

    override fun onPageFinish(webView: WebView, url: String?) {

    }

    override fun onLoadError(view: WebView, statusCode: Int, isHttpError: Boolean) {

    }

    override fun onPushed(stackRecord: ViewStackManager.BackStackRecord, currentStackSize: Int) {
        updateControls()
    }

    override fun onPopped(stackRecord: ViewStackManager.BackStackRecord, currentStackSize: Int) {
        updateControls()
    }

    override fun onKeyboardChanged(isOpen: Boolean, windowScreenHeight: Int, statusBarHeight: Int) {
        if (isOpen) {
            backButtonVisibility = backButton.visibility
            backButton.visibility = View.GONE

            // Throws if ScreenInfo has not been set up, since instance is forced non-null.
            if (!ScreenInfo.instance!!.isPortrait) {
                applySystemUi(true)
            }
        } else {
            backButton.visibility = backButtonVisibility

            if (!ScreenInfo.instance!!.isPortrait) {
                applySystemUi(false)
            }
        }
        // Relayout lets the content frame adjust to the changed space once the keyboard opens or
        // closes.
        contentLayout().requestLayout()
    }

    fun contentLayout(): View {
        return contentView
    }

    fun updateControls() {
        // With no current record or fragment the buttons and indicator keep their current state.
        val fragment = viewStackManager.currentRecord()?.fragment ?: return
        if (viewStackManager.hasBackHistory()) {
            backButton.visibility = View.VISIBLE
        } else {
            backButton.visibility = View.GONE
        }

        if (fragment.needsRefresh()) {
            indicator.visibility = View.VISIBLE
        } else {
            indicator.visibility = View.GONE
        }
    }

    /**
     * The views are bound only here, after super.onCreate; a stack, page or keyboard callback
     * before this would hit uninitialised lateinit fields.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.nng_popup_frame)
        contentView = findViewById(R.id.content_view)

        backButton = findViewById(R.id.back_btn)
        closeButton = findViewById(R.id.close_btn)

        indicator = findViewById(R.id.indicator)

        backButton.setOnClickListener {
            // Routes through onBackPressed, so the view stack is popped before the dialog itself
            // handles back.
            onBackPressed()
        }

        closeButton.setOnClickListener {
            dismiss()
        }
    }

    /**
     * super still runs onDelegateResume on focus; the flags are then set again on both windows.
     */
    override fun onWindowFocusChanged(hasFocus: Boolean) {
        super.onWindowFocusChanged(hasFocus)
        if (hasFocus) {
            ActivityTracker.currentActivity?.window?.decorView?.systemUiVisibility = IMMERSIVE_FLAGS
            (window ?: throw NullPointerException()).decorView.systemUiVisibility = IMMERSIVE_FLAGS
        }
    }
}

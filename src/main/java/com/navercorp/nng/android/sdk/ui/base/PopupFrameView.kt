/*
 * A popup window that, when shown at a location, gives its content view the same immersive flags
 * as BaseDialog and records that it was shown that way.
 */
package com.navercorp.nng.android.sdk.ui.base

import android.os.Build
import android.view.View
import android.webkit.WebView
import android.widget.PopupWindow
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleObserver
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.OnLifecycleEvent
import app.webview.client.PluginWebViewClient

class PopupFrameView : PopupWindow(), LifecycleOwner, LifecycleObserver, ViewStackManager.StackObserver,
    PluginWebViewClient.PageListener {
    /**
     * Set only by showAtLocation; nothing here clears it.
     */
    var shownAtLocation = false

    override fun onPushed(stackRecord: ViewStackManager.BackStackRecord, currentStackSize: Int) {
        throw NullPointerException()
    }

    override fun onPopped(stackRecord: ViewStackManager.BackStackRecord, currentStackSize: Int) {
        throw NullPointerException()
    }

    override fun onPageStart(webView: WebView, url: String?) {
        throw NullPointerException()
    }

    override fun onPageFinish(webView: WebView, url: String?) {
    }

    override fun onLoadError(view: WebView, statusCode: Int, isHttpError: Boolean) {
    }

    /**
     * Below KitKat (API 19) the view's flags are left unchanged.
     */
    fun applyImmersiveFlags(view: View) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            view.systemUiVisibility = BaseDialog.IMMERSIVE_FLAGS
        }
    }

    override fun dismiss() {
        throw NullPointerException()
    }

    override fun showAtLocation(parent: View?, gravity: Int, x: Int, y: Int) {
        super.showAtLocation(parent, gravity, x, y)
        // Applied after super.showAtLocation, so the flags go on the content view once the popup
        // is displaying it.
        applyImmersiveFlags(contentView)
        shownAtLocation = true
    }

    override fun getLifecycle(): Lifecycle {
        return null!!
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_RESUME)
    fun onResume() {
        throw NullPointerException()
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_PAUSE)
    fun onPause() {
        throw NullPointerException()
    }

}

/*
 * Shows the page named by the intent's "URL" extra in a full-screen WebView, with a thin progress
 * bar above it and a close image over its top-left corner. onCreate builds the view tree in code,
 * then attaches a PopupLayoutListener to the column that holds the bar and the WebView. PageClient
 * shows or hides the bar as pages start, finish or fail, and ProgressChromeClient moves it. The
 * back key walks the page history, the close image finishes the activity, and the lifecycle
 * methods pause, resume and tear down the WebView.
 */
package com.navercorp.nng.android.sdk

import android.annotation.SuppressLint
import android.app.Activity
import android.graphics.Bitmap
import android.os.Bundle
import android.view.KeyEvent
import android.view.View
import android.view.ViewGroup
import android.view.Window
import android.webkit.WebChromeClient
import android.webkit.WebResourceError
import android.webkit.WebResourceRequest
import android.webkit.WebView
import android.webkit.WebViewClient
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.RelativeLayout
import app.sdk.core.internal.common.PopupLayoutListener

/**
 * Needed because initViews enables JavaScript on the WebView.
 */
@SuppressLint("SetJavaScriptEnabled")
class InAppBrowserActivity : Activity(), View.OnClickListener
{
	private lateinit var mWebView: WebView
	private lateinit var mWebviewProgressbar: ProgressBar
	private lateinit var mImgCloseButton: ImageView
	private lateinit var mWholeView: LinearLayout

	public override fun onCreate(savedInstanceState: Bundle?)
	{
		super.onCreate(savedInstanceState)

		// Must run first: it assigns mWholeView, which is lateinit and would throw if read before
		// that.
		initViews()

		mWholeView.viewTreeObserver.addOnGlobalLayoutListener (PopupLayoutListener (mWholeView))
	}

	fun initViews()
	{
		// Has to come before setContentView, which is called later in this method.
		requestWindowFeature (Window.FEATURE_NO_TITLE)
		mWebviewProgressbar = ProgressBar(this, null, android.R.attr.progressBarStyleHorizontal)
		mWebviewProgressbar.layoutParams = LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 5)
		mWebviewProgressbar.visibility = View.GONE
		mWebviewProgressbar.max=100
		mWebView = WebView (this)

		with(mWebView)
		{
			// Weight 1 lets the WebView take all the height left under the 5px bar.
			layoutParams = LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT, 1F)
			settings.domStorageEnabled = true
			settings.javaScriptEnabled = true
			// Strips the " wv" token that the default user agent carries in a WebView.
			settings.userAgentString = settings.userAgentString.replace (" wv", "")
			setVerticalScrollbarOverlay(true)
			setHorizontalScrollbarOverlay(true)
			webViewClient = PageClient()
			webChromeClient = ProgressChromeClient()
			settings.setSupportZoom (true)
			settings.builtInZoomControls = true
			settings.displayZoomControls = false
			settings.loadWithOverviewMode = true
			settings.useWideViewPort = true
			settings.allowUniversalAccessFromFileURLs = false
			settings.allowFileAccessFromFileURLs = false
			settings.databaseEnabled = true
		}

		mImgCloseButton = ImageView(this)

		with(mImgCloseButton)
		{
			layoutParams = RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT)
			setImageResource (R.drawable.nng_btn_close)
			isClickable = true
			setOnClickListener (this@InAppBrowserActivity)
		}

		mWholeView = LinearLayout(this)

		with(mWholeView)
		{
			layoutParams = RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT)
			orientation = LinearLayout.VERTICAL
			addView (mWebviewProgressbar)
			addView (mWebView)
		}

		val rootView = RelativeLayout(this)

		with(rootView)
		{
			layoutParams = RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT)
			addView (mWholeView)
			// Added after mWholeView, so it draws on top; with no layout rules it sits at the
			// top-left.
			addView (mImgCloseButton)
		}

		setContentView (rootView)

		val url = intent.getStringExtra ("URL")
		mWebView.loadUrl (url)
	}

	private inner class PageClient : WebViewClient()
	{
		override fun onPageFinished(webview: WebView, url: String)
		{
			super.onPageFinished(webview, url)
			mWebviewProgressbar.visibility = View.GONE
		}

		override fun onPageStarted (webview: WebView, urlstring : String, bm: Bitmap?)
		{
			super.onPageStarted (webview, urlstring, bm)
			mWebviewProgressbar.visibility = View.VISIBLE
		}

		override fun onReceivedError(webview: WebView, request: WebResourceRequest, error: WebResourceError)
		{
			mWebviewProgressbar.visibility = View.GONE
			super.onReceivedError(webview, request, error)
		}
	}

	private inner class ProgressChromeClient : WebChromeClient()
	{
		override fun onProgressChanged (vw: WebView, newProgress: Int)
		{
			// Values run from 0 to 100, matching the bar's max.
			mWebviewProgressbar.progress = newProgress
		}
	}

	override fun onClick (v : View)
	{
		finish()
	}

	public override fun onDestroy()
	{
		super.onDestroy()

		// The WebView is stopped and detached from its parent before destroy() is called on it.
		mWebView.stopLoading()
		(mWebView.parent as ViewGroup).removeView (mWebView)
		mWholeView.removeView (mWebView)
		mWebView.removeAllViews()
		mWebView.destroy()
	}

	// The back key steps back through the page history while there is one
	public override fun onKeyDown (keyCode : Int, event : KeyEvent) : Boolean
	{
		return when
		{
			keyCode == KeyEvent.KEYCODE_BACK &&  mWebView.canGoBack() ->
			{
				mWebView.goBack()
				true
			}
			else -> super.onKeyDown (keyCode, event)
		}
	}
	
	public override fun onPause()
	{
		super.onPause()
		mWebView.onPause()
	}
	
	public override fun onResume()
	{
		super.onResume()
		// resumeTimers acts on the JavaScript timers of every WebView in the process, not just
		// this one.
		mWebView.resumeTimers()
		mWebView.onResume()
	}
}

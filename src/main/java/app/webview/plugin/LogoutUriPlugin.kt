/*
 * Intercepts logout links on the cafe and play hosts and, instead of loading them, steps back
 * inside the tracked popup dialog.
 */
package app.webview.plugin

import android.net.Uri
import android.util.Log
import android.webkit.WebView
import app.popup.ActivityTracker

class LogoutUriPlugin(
  var mIWebServicePlugin: WebServicePlugin.IWebServicePlugin
) : WebServicePlugin() {

  override fun handleUrl(
    webView: WebView?,
    url: String?,
    args: Any?
  ): Boolean {
    // The URL is reported handled even when no popup is tracked.
    val dialog = ActivityTracker.popupFrame
    if (dialog != null) {
      // Go back one page if possible, otherwise close the dialog
      if (dialog.viewStackManager.backStack.size > 1) {
        dialog.viewStackManager.popFragment()
      } else {
        dialog.dismiss()
      }
    }

    return true
  }

  override fun isTargetUrl(url: String?): Boolean {
    Log.d(
      "LogoutUriPlugin",
      "url:$url"
    )

    val uri = Uri.parse(url)
    val host = uri.host
    if (host != null && url != null) {
      // The URL must end in the literal #logout, so .../a#logout matches but .../a#logout?x=1 does
      // not.
      if ((host.contains("cafe.portal.example") || host.contains("play.portal.example"))
        && url.endsWith("#logout")
      ) {
        return true
      }
    }
    return false
  }
}

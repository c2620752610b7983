/*
 * Decides which web links leave the WebView for an external app and launches them. isTargetUrl
 * keeps login and service pages, inapp_ paths on cafe and play hosts, and gallery hosts in the
 * view; handleUrl passes everything else to UriActionRunner.
 */
package app.webview.plugin

import android.net.Uri
import android.util.Log
import android.webkit.WebView
import app.webview.action.ServiceUrlMatcher
import app.webview.action.UriActionRunner
import java.util.regex.Pattern

class ExternalHostUriPlugin(var mIWebServicePlugin: WebServicePlugin.IWebServicePlugin) :
  WebServicePlugin() {

  override fun isTargetUrl(url: String?): Boolean {
    Log.d(
      "ExternalHostUriPlugin",
      "url:$url"
    )

    val uri = Uri.parse(url)

    // Login URLs on the login host, with an optional subdomain and query, are tested first; any
    // match keeps the page in the WebView.
    var isServiceUrl = Pattern.matches(
      "https?://([^/]*\\.)?login.portal.example/authlogin.login(\\?.*)?",
      url
    )

    if (!isServiceUrl) {
      isServiceUrl = (ServiceUrlMatcher.isServiceUrl(url!!)
        || Pattern.matches(
        "https?://([^/]*\\.)?login.portal.example/signin(/.*)?",
        url
      )
        || Pattern.matches(
        "https?://([^/]*\\.)?login.portal.example/authlogin.logout(\\?.*)?",
        url
      )
        || Pattern.matches(
        "https?://([^/]*\\.)?login.portal.example/login/scheme.redirect(\\?.*)?",
        url
      ))
    }

    if (isServiceUrl) {
      return false
    }

    val host = uri.host
    if (host != null) {
      val isAppUrlExceptionHost = (host.contains("cafe.portal.example")
        || host.contains("play.portal.example"))
      val isAppUrlExceptionPath = host.contains("m.gallery.portal.example")
      var isInappScheme = false
      if (uri.pathSegments.size > 0) {
        isInappScheme = uri.pathSegments[0].startsWith("inapp_")
      }
      return !(isAppUrlExceptionHost && isInappScheme || isAppUrlExceptionPath)
    }
    // A URL without a host is not claimed.
    return false
  }

  override fun handleUrl(
    webView: WebView?,
    url: String?,
    args: Any?
  ): Boolean {
    val activity = mIWebServicePlugin.getParentActivity()
    var handled = false
    try {
      UriActionRunner.startExternalActivity(
        activity,
        url
      )
      // Reaching here means no exception was thrown; a failure returns false.
      handled = true
    } catch (anException: Exception) {
      // ignore
    }
    return handled
  }
}

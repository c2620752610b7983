/*
 * Handles links that URLUtil rejects as web URLs, such as tel: or sms:. handleUrl lets
 * UriActionRunner.runUriAction try first; if that declines, call and message links are dropped on
 * devices unable to call, and anything else opens through an external activity.
 */
package app.webview.plugin

import android.content.Context
import android.content.pm.PackageManager
import android.telephony.TelephonyManager
import android.webkit.URLUtil
import android.webkit.WebView
import app.webview.action.UriActionRunner
import java.util.regex.Pattern

class PhoneUriPlugin(var mIWebServicePlugin: WebServicePlugin.IWebServicePlugin) :
  WebServicePlugin() {

  override fun isTargetUrl(url: String?): Boolean {
    return !URLUtil.isValidUrl(url)
  }

  override fun handleUrl(
    webView: WebView?,
    url: String?,
    args: Any?
  ): Boolean {
    val activity = mIWebServicePlugin.getParentActivity()

    var handled = false
    try {
      handled = UriActionRunner.runUriAction(
        activity,
        url
      )
    } catch (anException: Exception) {
      // A throwing runUriAction ends handling with false, skipping every fallback.
      return false
    }

    try {
      if (!handled) {
        var phoneCallable = false
        // A null activity leaves phoneCallable false.
        if (activity != null) {
          val packageManager = activity.packageManager
          val telephonyManager = activity
            .getSystemService(Context.TELEPHONY_SERVICE) as TelephonyManager
          val hasTelephonyFeature = packageManager
            .hasSystemFeature(PackageManager.FEATURE_TELEPHONY)
          val hasSimCard = telephonyManager.phoneType != TelephonyManager.PHONE_TYPE_NONE
          // Either the telephony feature or a radio type other than PHONE_TYPE_NONE counts as able
          // to call.
          phoneCallable = hasTelephonyFeature || hasSimCard
        }
        // Without telephony, message and call links are left unhandled
        if (!phoneCallable) {
          val messageRegex = Pattern.matches("(sms|mms):.*", url)
          val phoneRegex = Pattern.matches("tel:.*", url)
          if (messageRegex || phoneRegex) {
            // handled is false here, so tel:123 on a device without telephony returns false.
            return handled
          }
        }
      }

      if (!handled) {
        UriActionRunner.startExternalActivity(activity, url)
        handled = true
      }
    } catch (exception: Exception) {
      // ignore
    }

    return handled
  }
}

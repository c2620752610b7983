/*
 * Routes non-web urls to other apps with Android intents. runUriAction takes the scheme before the
 * first colon and looks it up in SCHEME_HANDLERS to get a method name. It then calls that method
 * by reflection with the Context and the url. Each handler builds an intent and passes it to
 * startIntent, which adds FLAG_ACTIVITY_NEW_TASK and starts it. startExternalActivity works on its
 * own: it tries ACTION_VIEW first and falls back to ACTION_SEND.
 */
package app.webview.action

import android.content.ActivityNotFoundException
import android.content.Context
import android.content.Intent
import android.net.Uri
import java.lang.reflect.InvocationTargetException

/**
 * hybrid web view uri 액션 지원.
 */
object UriActionRunner {

    /**
     * Values must name a public method of this object that takes (Context, String) and returns
     * Boolean, because runUriAction finds the method with getMethod by that exact signature. Keys
     * are compared case-sensitively, so "TEL:" finds no handler.
     */
    var SCHEME_HANDLERS: MutableMap<String, String> = HashMap(8)

    init {
        SCHEME_HANDLERS["tel"] = "doActionView"
        SCHEME_HANDLERS["mailto"] = "doActionView"
        SCHEME_HANDLERS["sms"] = "doOpenSMS"
        SCHEME_HANDLERS["mms"] = "doOpenSMS"
        SCHEME_HANDLERS["geo"] = "doActionView"
        SCHEME_HANDLERS["market"] = "doActionView"
        SCHEME_HANDLERS["intent"] = "doOpenNewIntent"
    }

    /**
     * 주어진 url로 외부 앱 실행을 처리한다.
     * @return 성공 또는 실패
     */
    fun startExternalActivity(cs: Context?, url: String?): Boolean {
        if (cs == null) {
            return false
        }
        var vResult = false
        try {
            val uri = Uri.parse(url)
            val vIntent = Intent(Intent.ACTION_VIEW, uri)
            // The Context may not be an Activity, and starting an activity from a non-Activity
            // context requires FLAG_ACTIVITY_NEW_TASK.
            vIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            cs.startActivity(vIntent)
            vResult = true
        } catch (ex: Exception) {
        }
        if (vResult) {
            return true
        }
        // Any exception from the ACTION_VIEW attempt, such as no matching activity, leads to this
        // second try with ACTION_SEND.
        try {
            val uri = Uri.parse(url)
            val vIntent = Intent(Intent.ACTION_SEND, uri)
            vIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            cs.startActivity(vIntent)
        } catch (ex: Exception) {
            return false
        }
        return true
    }

    /** Opens the url with ACTION_VIEW (tel, mailto, geo and market links). */
    @JvmStatic
    fun doActionView(cs: Context, url: String): Boolean =
        startIntent(cs, Intent(Intent.ACTION_VIEW, Uri.parse(url)))

    /** Opens a message to the sms or mms address. */
    @JvmStatic
    fun doOpenSMS(cs: Context, url: String): Boolean =
        startIntent(cs, Intent(Intent.ACTION_SENDTO, Uri.parse(url)))

    /** Starts the intent that an intent: url describes. */
    @JvmStatic
    fun doOpenNewIntent(cs: Context, url: String): Boolean =
        startIntent(cs, Intent.parseUri(url, Intent.URI_INTENT_SCHEME))

    private fun startIntent(cs: Context, intent: Intent): Boolean {
        // FLAG_ACTIVITY_NEW_TASK is set for the same reason as in startExternalActivity.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
        return try {
            cs.startActivity(intent)
            true
        } catch (ex: ActivityNotFoundException) {
            false
        }
    }

    /**
     * 전달 받은 url로 연결된 서비스를 실행.
     */
    fun runUriAction(cs: Context?, url: String?): Boolean {
        if (cs == null) {
            return false
        }
        if (url.isNullOrEmpty()) {
            return false
        }
        // A url with no colon, or one that starts with a colon, leaves colon at or below 0 and
        // returns false. For example, "tel:0123" gives the key "tel" and the handler
        // "doActionView".
        val colon = url.indexOf(':')
        var vResult = false
        if (colon > 0) {
            val key = url.substring(0, colon)
            val handler = SCHEME_HANDLERS[key] ?: return false
            try {
                val method = UriActionRunner::class.java.getMethod(handler, Context::class.java, String::class.java)
                // The handlers are @JvmStatic, so the receiver passed to invoke does not matter.
                // An exception thrown inside a handler arrives as InvocationTargetException and is
                // caught, so vResult stays false.
                vResult = method.invoke(UriActionRunner::class.java, cs, url) as Boolean
            } catch (ex: IllegalArgumentException) {
                ex.printStackTrace()
            } catch (ex: IllegalAccessException) {
                ex.printStackTrace()
            } catch (ex: InvocationTargetException) {
                ex.printStackTrace()
            } catch (ex: Exception) {
                ex.printStackTrace()
            }
        }
        return vResult
    }
}

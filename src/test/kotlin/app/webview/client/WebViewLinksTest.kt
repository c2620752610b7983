/*
 * Robolectric tests of shouldOverrideUrlLoading on the page that openSorryPage returns: true means
 * the page does not load the link, and false means it does. Each test follows a URL and then reads
 * the next intent the host activity started. Call, message, intent-scheme and outside links show
 * up as started intents, while service links start none.
 */
package app.webview.client

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.telephony.TelephonyManager
import com.navercorp.nng.android.sdk.ui.WebViewFragment
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import sdk.closePopup
import sdk.openSorryPage
import sdk.hostActivity

// Links that the popup's web page (here the sorry page) follows go through its plugins first.
@RunWith(RobolectricTestRunner::class)
class WebViewLinksTest {
    private lateinit var activity: Activity
    private lateinit var page: WebViewFragment

    @Before
    fun openAPage() {
        activity = hostActivity()
        page = openSorryPage(activity)
    }

    @After
    fun closeThePopup() = closePopup()

    private fun follow(url: String) = page.webViewClient.shouldOverrideUrlLoading(page.webView, url)

    /**
     * Takes the next started intent, so each call sees only what the latest link started, or null.
     */
    private fun started(): Intent? = shadowOf(activity).nextStartedActivity

    @Test
    fun appLinksStartTheirIntent() {
        // tel opens with ACTION_VIEW and the URL as data.
        assertTrue(follow("tel:0212345678"))
        started()!!.let { assertEquals(Intent.ACTION_VIEW, it.action); assertEquals("tel:0212345678", it.dataString) }

        // sms uses ACTION_SENDTO instead.
        assertTrue(follow("sms:0101234567"))
        started()!!.let { assertEquals(Intent.ACTION_SENDTO, it.action); assertEquals("sms:0101234567", it.dataString) }

        // The intent URL is parsed, so the action and package come from its fields.
        assertTrue(follow("intent:#Intent;action=com.example.SCAN;package=com.example.scanner;end"))
        started()!!.let { assertEquals("com.example.SCAN", it.action); assertEquals("com.example.scanner", it.`package`) }
    }

    @Test
    fun hostsOutsideTheServiceListOpenOutsideTheApp() {
        // A host outside the service list goes to the system with ACTION_VIEW and is consumed.
        assertTrue(follow("https://news.example/today"))
        started()!!.let { assertEquals(Intent.ACTION_VIEW, it.action); assertEquals("https://news.example/today", it.dataString) }

        // the app-login query and the portal name after it do not make the host a service
        val shared = "https://news.example?logintype=applogin&ref=m.cafe.portal.example"
        assertTrue(follow(shared))
        assertEquals(shared, started()!!.dataString)
    }

    @Test
    fun serviceAndInAppLinksStayInThePage() {
        // in SERVICE_BASE_URLS only, not in the host paths
        assertFalse(follow("http://m.commcast.portal.example/"))
        assertFalse(follow("https://m.mail.portal.example/write/index.page"))
        // An inapp_event path on the cafe host also stays in the page.
        assertFalse(follow("https://cafe.portal.example/inapp_event/7"))
        // None of the three links started an intent.
        assertNull(started())
    }

    @Test
    fun callAndMessageLinksAreLeftAloneOnADeviceThatCannotCall() {
        // checkActivities makes an unresolved start fail, and the device has no telephony feature
        // and no phone type.
        shadowOf(activity.application).checkActivities(true)
        shadowOf(activity.packageManager).setSystemFeature(PackageManager.FEATURE_TELEPHONY, false)
        shadowOf(activity.getSystemService(Context.TELEPHONY_SERVICE) as TelephonyManager)
            .setPhoneType(TelephonyManager.PHONE_TYPE_NONE)

        // false leaves these links to the WebView, and no intent is started.
        assertFalse(follow("tel:0212345678"))
        assertFalse(follow("sms:0101234567"))
        assertNull(started())
    }
}

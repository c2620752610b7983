package app.webview.action

import android.text.TextUtils
import java.net.MalformedURLException
import java.net.URL
import java.net.URLDecoder
import java.util.regex.Pattern

/**
 * 전달된 url이 연계 서비스 컴포넌트인지 여부를 확인한다.
 */
object ServiceUrlMatcher {
    val SERVICE_BASE_URLS: Array<String> = arrayOf(
            "http://m.mail.portal.example/",
            "http://m.calendar.portal.example/main.page",
            "http://m.commcast.portal.example/",
            "http://m.commcast.portal.example/",
            "http://m.kin.portal.example/mobile/mykin/messageList.page",
            "http://m.ndrive.portal.example/",
            "http://m.nphoto.portal.example/",
            "http://m.contact.portal.example/",
            "http://m.note.portal.example/")

    val SERVICE_HOST_PATHS = arrayOf(
            "m.mail.portal.example",
            "m.mail.portal.example/write/index.page",
            "m.calendar.portal.example/main.page",
            "m.calendar.portal.example",
            "m.kin.portal.example/mobile/mykin/messageList.page",
            "m.kin.portal.example/mobile/qna/question.page",
            "m.ndrive.portal.example",
            "m.nphoto.portal.example",
            "m.contact.portal.example",
            "moneybook.portal.example/m",
            "m.myshelf.portal.example",
            "m.memo.portal.example",
            "m.memo.portal.example/plugin/view.page",
            "m.memo.portal.example/mobile/memo.page",
            "m.note.portal.example",
            "m.me.portal.example/mobile/main.page",
            "id.portal.example/mobile/user/help/myInfo.page",
            "m.bookmark.portal.example/mobile/index.page",
            "m.me.portal.example/mobile/main.page?vTabCode=V0001")

    /**
     * URL에서 특정 파라미터의 값을 가져온다.
     * @param vUrl
     * 입력 url
     * @param pKey
     * 찾을 파라미터 key
     * @return
     * 파라미터 or 실패시 null
     */
    @Suppress("SameParameterValue")
    fun getQueryParameter(vUrl: String, pKey: String): String? {
        // Only text after the first '?' is searched, and the first "key=" that starts a parameter
        // wins, so "xlogintype=" does not match "logintype".
        val vStartIndex = vUrl.indexOf('?')
        if (vStartIndex >= 0) {
            var vElementIndex = vUrl.indexOf("$pKey=", vStartIndex + 1)
            while (vElementIndex >= 0 && vUrl[vElementIndex - 1] != '?' && vUrl[vElementIndex - 1] != '&') {
                vElementIndex = vUrl.indexOf("$pKey=", vElementIndex + 1)
            }
            // Searched from the key position; for "?a=1&logintype=applogin" the key is last, no
            // '&' follows, and the value runs to the end.
            val vTerminateCharIndex = vUrl.indexOf('&', vElementIndex)
            if (vElementIndex >= 0) {
                val value: String = if (vTerminateCharIndex >= 0) {
                    vUrl.substring(vElementIndex + pKey.length + 1, vTerminateCharIndex)
                } else {
                    vUrl.substring(vElementIndex + pKey.length + 1)
                }
                // Uses the platform default charset for decoding.
                return URLDecoder.decode(value)
            }
        }
        return null
    }

    /**
     * url 이 연계 서비스에 해당되는지 여부를 확인한다.
     * @param url
     * 입력 url
     * @return
     * 연계 서비스 여부
     */
    fun isServiceUrl(url: String): Boolean {
        // Only http or https urls whose host ends in ".portal.example" go on to the other checks.
        if (!Pattern.matches("https?://[^/?#]*\\.portal.example(/.*)?", url)) {
            return false
        }
        val vLoginType = getQueryParameter(url, "logintype")
        if ("applogin" == vLoginType) {
            return true
        }
        // compare host and path with the known list
        try {
            val vUrl = URL(url)
            var vHostAndPath = vUrl.host
            val vPath = vUrl.path
            if (!TextUtils.isEmpty(vPath) && vPath.length > 1) {
                vHostAndPath += vPath
            }
            // A match here decides the result; otherwise the base list below is consulted.
            if (SERVICE_HOST_PATHS.contains(vHostAndPath)) {
                return true
            }
        } catch (ignore: MalformedURLException) {
        }

        // test if url has same format of base url
        return SERVICE_BASE_URLS.contains(url)
    }
}

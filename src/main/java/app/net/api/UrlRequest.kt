/*
 * Holds a URL with optional headers and gives it value semantics. Two requests are equal when both
 * url and headerMap match, with two null maps counting as equal, and hashCode agrees with that.
 */
package app.net.api

class UrlRequest(val url: String, val headerMap: Map<String, String>?) {

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is UrlRequest) return false
        return if (url != other.url) false else headerMap == other.headerMap
    }

    override fun hashCode(): Int {
        var result = url.hashCode()
        result = 31 * result + if (headerMap != null) headerMap.hashCode() else 0
        return result
    }

    override fun toString(): String {
        return "WebViewCall(" +
                "url=" + url +
                ", headerMap=" + headerMap +
                ')'
    }
}

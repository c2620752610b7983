package app.net.api

class UrlRequest(url: String, headerMap: Map<String, String>?) {
    val url: String
    val headerMap: Map<String, String>?

    init {
        this.url = url
        this.headerMap = headerMap
    }

    /**
     * Equality compares url and headerMap only, and two null header maps count as equal.
     */
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is UrlRequest) return false
        val that = other
        return if (url != that.url) false else headerMap == that.headerMap
    }

    override fun hashCode(): Int {
        var result = url.hashCode()
        // This matches equals: a null header map contributes 0.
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

package app.net.api.option

/**
 * Timeouts of a service, in milliseconds.
 */
class ApiOptions(val connectTimeout: Long, val readTimeout: Long, val writeTimeout: Long) {
    companion object {
        /**
         * Ten seconds each for connect, read and write.
         */
        val DEFAULT = ApiOptions(10_000, 10_000, 10_000)

        // the log service
        val statics = ApiOptions(5_000, 5_000, 5_000)
    }
}

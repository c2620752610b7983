package com.navercorp.nng.android.sdk.api.entity.statics

/**
 * The common params and the logs of one request to the log service.
 */
class JackpotBody(val common: Map<String, Any>, val logs: List<Map<String, Any>>) {
    /**
     * A single log is sent as a list of one.
     */
    constructor(common: Map<String, Any>, log: Map<String, Any>) : this(common, listOf(log))
}

package com.navercorp.nng.android.sdk.api.entity.statics

/**
 * Code 1 is success; 2 and above ask for a resend.
 */
class JackpotResponse(private val code: Int, private val message: String?) {
    fun getCode(): Int = code

    fun getMessage(): String? = message
}

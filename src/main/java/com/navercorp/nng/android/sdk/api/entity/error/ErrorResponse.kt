/*
 * An error body: a numeric code and an optional message.
 */
package com.navercorp.nng.android.sdk.api.entity.error

data class ErrorResponse(val errorCode: Int, val errorMessage: String?)

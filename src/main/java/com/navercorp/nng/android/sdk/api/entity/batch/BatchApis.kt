/*
 * Declares an empty class with no members or state.
 */
package com.navercorp.nng.android.sdk.api.entity.batch

class BatchApis

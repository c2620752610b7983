/*
 * A Retrofit call adapter factory: for a return type ApiCall<T> it reports T as the body type to
 * convert, and wraps each Call in an ApiCall carrying these options.
 */
package app.net.api

import app.net.api.option.ApiOptions
import java.lang.reflect.ParameterizedType
import java.lang.reflect.Type
import retrofit2.Call
import retrofit2.CallAdapter
import retrofit2.Retrofit

/**
 * Lets service methods return ApiCall<T>: the Retrofit Call<T> is wrapped in an ApiCall.
 */
class ApiCallAdapterFactory(private val options: ApiOptions) : CallAdapter.Factory() {
    override fun get(returnType: Type, annotations: Array<Annotation>, retrofit: Retrofit): CallAdapter<*, *>? {
        // Returning null lets Retrofit try the next factory; a raw ApiCall without a type argument
        // is declined too.
        if (getRawType(returnType) != ApiCall::class.java || returnType !is ParameterizedType) return null
        val responseType = getParameterUpperBound(0, returnType)
        return object : CallAdapter<Any, ApiCall<Any>> {
            override fun responseType(): Type = responseType

            override fun adapt(call: Call<Any>): ApiCall<Any> = ApiCall(call, false, false, options)
        }
    }
}

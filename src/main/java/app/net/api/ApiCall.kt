/*
 * Runs a Retrofit call asynchronously and reports its outcome through an ApiCallbackWrapper to an
 * ApiCallback and an ApiExceptionHandler. enqueue checks connectivity, fires onStart and then
 * enqueues the call. Responses go to handleResponse, which sorts status codes into success, silent
 * failure or an error, while transport failures are mapped in onFailure. On both of those paths
 * the error is reported before onFinished.
 */
package app.net.api

import app.api.error.ApiException
import app.api.error.ApiExceptionHandler
import app.api.error.NetworkDisconnectedException
import app.api.error.ServerErrorException
import app.session.SessionInfo
import app.net.api.ApiCallback.ApiCallbackWrapper
import app.net.api.option.ApiOptions
import app.screen.NetworkUtil
import app.screen.Validator
import app.screen.log.Logger
import com.navercorp.nng.android.sdk.R
import com.navercorp.nng.android.sdk.api.entity.batch.BatchApis
import com.navercorp.nng.android.sdk.api.entity.error.ErrorResponse
import com.navercorp.nng.android.sdk.api.settings.GsonSingleton
import java.io.IOException
import java.lang.reflect.Field
import java.util.concurrent.Executors
import java.util.concurrent.ScheduledExecutorService
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class ApiCall<T> @JvmOverloads constructor(
    val originalCall: Call<T>,
    cacheEnabled: Boolean,
    retryEnabled: Boolean,
    apiOptions: ApiOptions,
    apis: BatchApis? = null
) {

    fun enqueue(callback: ApiCallback<T>, errorHandler: ApiExceptionHandler) {
        val wrapper: ApiCallbackWrapper<T> = ApiCallbackWrapper<T>(callback, errorHandler)
        // Without a connection nothing is sent. onFinished(false) comes first, and the handler is
        // then called directly rather than through the wrapper.
        if (!NetworkUtil.isConnected()) {
            wrapper.notifyFinished(false)
            errorHandler.handleException(NetworkDisconnectedException("Network not disconnected"))
            return
        }
        // A call that has already been executed is skipped, and no callback fires at all.
        if (!originalCall.isExecuted()) {
            // When posted, onStart still runs on the main Handler ahead of any result that is
            // posted there later.
            if (wrapper.isOffMainThread()) {
                wrapper.handler.post(PreExecuteTask(wrapper))
            } else {
                wrapper.logger.debug("onPreExecute")
                wrapper.callback.onStart()
            }
            originalCall.enqueue(object : Callback<T> {
                override fun onResponse(call: Call<T>, response: Response<T>) {
                    handleResponse(response, wrapper)
                }

                override fun onFailure(call: Call<T>, throwable: Throwable) {
                    val exception: Exception
                    // An IOException is treated as a connectivity failure; any other throwable
                    // becomes an ApiException with zero codes.
                    if (throwable is IOException) {
                        exception = NetworkDisconnectedException(describeFailure())
                    } else {
                        exception = ApiException(0, 0, describeFailure())
                    }
                    wrapper.notifyError(exception)
                    wrapper.notifyFinished(false)
                }
            })
        }
    }

    /**
     * handle http response
     *
     * @param response http response
     * @param wrapper callback wrapper
     */
    fun handleResponse(response: Response<T>, wrapper: ApiCallbackWrapper<T>) {
        var isSucceeded = true
        LOG.debug("onResponse :: url (%s)", response.raw().request().url())
        LOG.debug("onResponse :: code (%s)", response.code())
        LOG.debug("onResponse :: body (%s)", response.body())
        val statusCode = response.code()
        // Any code from 200 to 299 counts as success, and the body is passed on as received.
        if (statusCode in 200..299) {
            val body: T = response.body() as T
            if (wrapper.isOffMainThread()) {
                wrapper.handler.post(CompleteTask(wrapper, body))
            } else {
                wrapper.logger.debug("onComplete::%s", body)
                wrapper.callback.onSuccess(body)
            }
        } else if (statusCode == 2001) {
            // no error is reported for this status code
            isSucceeded = false
        } else {
            var exception: Exception
            val errorBody = response.errorBody()
            // This default, which carries the localized generic message, is replaced only when the
            // error body parses to a valid message.
            exception = ApiException(statusCode, 0, SessionInfo.getContext().resources.getString(R.string.api_error_default_message))
            try {
                // Only codes 400 through 500 inclusive are parsed. A 404 can give
                // ServerErrorException(404, errorCode, errorMessage), while a 503 always reports
                // the default.
                if (statusCode >= 400 && statusCode <= 500 && errorBody != null) {
                    val errorMessage = errorBody.string()
                    if (Validator.isValid(errorMessage)) {
                        val errorResponse: ErrorResponse? = GsonSingleton.gson.fromJson(errorMessage, ErrorResponse::class.java)
                        if (errorResponse != null && Validator.isValid(errorResponse.errorMessage)) {
                            exception = ServerErrorException(statusCode, errorResponse.errorCode, errorResponse.errorMessage)
                        }
                    }
                }
            } catch (e: Exception) {
                // the default error is reported instead
            } finally {
                // This sits in finally so exactly one error is reported, whether parsing succeeds,
                // finds nothing usable or throws.
                wrapper.notifyError(exception)
            }
            isSucceeded = false
        }
        // Every branch reaches onFinished, which gets true only for 2xx codes.
        wrapper.notifyFinished(isSucceeded)
    }

    /**
     * Reads the call's private rawCall field by reflection, then that object's originalRequest
     * field, and embeds the request's text in the message. If either step fails, the fixed default
     * text is returned.
     */
    fun describeFailure(): String {
        var message = "ApiCall default api call message"
        try {
            val callField: Field = originalCall.javaClass.getDeclaredField("rawCall")
            callField.setAccessible(true)
            val rawCall = callField.get(originalCall)
            val requestField: Field = rawCall.javaClass.getDeclaredField("originalRequest")
            requestField.setAccessible(true)
            val originalRequest = requestField.get(rawCall)
            message = "Api exception message={" + originalRequest.toString() + "}"
        } catch (e: Exception) {
        }
        return message
    }

    companion object {
        val LOG: Logger = Logger.create("ApiCall")
        var executor: ScheduledExecutorService = Executors.newScheduledThreadPool(3)
    }
}

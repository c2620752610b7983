/*
 * Defines the three lifecycle callbacks of an API request, plus a wrapper that delivers them. For
 * each notification, the wrapper decides whether to post to the main looper's Handler or to invoke
 * directly. As a result, a JackpotCallback driven from a background thread gets its onStart,
 * onSuccess, error and onFinished on the main thread, in the order they were posted.
 */
package app.net.api

import android.os.Handler
import android.os.Looper
import app.api.error.ApiExceptionHandler
import app.screen.log.Logger

/**
 * Api Callback
 */
interface ApiCallback<T> {
    /**
     * on http request start
     */
    fun onStart()

    /**
     * on api call success
     *
     * @param response response
     */
    fun onSuccess(response: T)

    /**
     * on finished
     */
    fun onFinished(isSucceeded: Boolean)

    class ApiCallbackWrapper<T>(val callback: ApiCallback<T>, val errorHandler: ApiExceptionHandler) {
        val logger: Logger = Logger.create("ApiCallback")
        var handler: Handler = Handler(Looper.getMainLooper())
        val statusNone = -1
        val statusOk = 2
        val statusError = 3

        fun notifyError(e: Exception) {
            if (isOffMainThread()) {
                handler.post(Runnable {
                    if (callback != null) {
                        logger.debug("onError :: %s", e.message)
                        errorHandler.handleException(e)
                    }
                })
            } else if (callback != null) {
                logger.debug("onError")
                errorHandler.handleException(e)
            }
        }

        fun notifyFinished(isSucceeded: Boolean) {
            if (isOffMainThread()) {
                handler.post(Runnable {
                    logger.debug("onPostExecute :: %s", isSucceeded)
                    callback.onFinished(isSucceeded)
                })
            } else {
                logger.debug("onPostExecute :: %s", isSucceeded)
                callback.onFinished(isSucceeded)
            }
        }

        fun isOffMainThread(): Boolean {
            // Only JackpotCallback instances are rerouted; any other callback is invoked on
            // whatever thread calls the wrapper.
            return callback is JackpotCallback<*> && Looper.getMainLooper() != Looper.myLooper()
        }
    }
}

/*
 * A Runnable that logs the body and hands it to the wrapped callback's onSuccess.
 */
package app.net.api

class CompleteTask<T>(private val wrapper: ApiCallback.ApiCallbackWrapper<T>, private val body: T) : Runnable {
    override fun run() {
        wrapper.logger.debug("onComplete::%s", body)
        wrapper.callback.onSuccess(body)
    }
}

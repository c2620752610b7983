/*
 * A Runnable that logs and calls the wrapped callback's onStart.
 */
package app.net.api

class PreExecuteTask<T>(private val wrapper: ApiCallback.ApiCallbackWrapper<T>) : Runnable {
    override fun run() {
        wrapper.logger.debug("onPreExecute")
        wrapper.callback.onStart()
    }
}

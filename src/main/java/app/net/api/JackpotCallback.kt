package app.net.api

/**
 * An ApiCallback whose success hands the body to onResponse; onStart and onFinished do nothing
 * unless overridden.
 */
abstract class JackpotCallback<T> : ApiCallback<T> {
    override fun onStart() {}

    override fun onSuccess(response: T) {
        // A null body is dropped, so onResponse never receives null.
        if (response != null) onResponse(response)
    }

    open fun onResponse(response: Any) {}

    override fun onFinished(isSucceeded: Boolean) {}
}

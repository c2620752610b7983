package app.api.error

import android.widget.Toast
import app.session.SessionInfo

/**
 * Reports a failed call; by default as a Toast of the error's message.
 */
open class ApiExceptionHandler {
    fun handleException(e: Exception) {
        val apiException = e as? ApiException
        // An exception that is not an ApiException reports status and code 0; a null message shows
        // an empty toast.
        showErrorToast(apiException?.statusCode ?: 0, apiException?.errorCode ?: 0, e.message ?: "")
    }

    open fun showErrorToast(statusCode: Int, errorCode: Int, msg: String) {
        Toast.makeText(SessionInfo.getContext(), msg, Toast.LENGTH_SHORT).show()
    }
}

/*
 * An ApiException whose status and error codes are both 0.
 */
package app.api.error

class NetworkDisconnectedException(message: String) : ApiException(0, 0, message)

/*
 * An exception carrying a status code and an error code besides its message.
 */
package app.api.error

open class ApiException(val statusCode: Int, val errorCode: Int, message: String?) : Exception(message)

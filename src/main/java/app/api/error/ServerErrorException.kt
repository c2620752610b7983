/*
 * An ApiException that passes its status, code and message straight through.
 */
package app.api.error

class ServerErrorException(status: Int, code: Int, message: String?) : ApiException(status, code, message)

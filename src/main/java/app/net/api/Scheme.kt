/*
 * The two URL schemes; HTTPS comes first, so its ordinal is 0.
 */
package app.net.api

enum class Scheme {
    HTTPS, HTTP
}

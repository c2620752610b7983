/*
 * The service types clients are registered under; NNG is the only one.
 */
package app.session.service

enum class NngServiceType {
    NNG
}

/*
 * Declares an empty class with no members, constructor parameters or behaviour.
 */
package sdk.core.internal.shared.impl.api.viewmodel

class ApiServiceViewModel

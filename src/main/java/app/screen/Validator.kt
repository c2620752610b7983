/*
 * Treats null, empty and whitespace-only text as invalid.
 */
package app.screen

object Validator {
    fun isValid(text: String?): Boolean = !text.isNullOrBlank()
}

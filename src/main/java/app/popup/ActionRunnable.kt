/*
 * Wraps a lambda as a Runnable, discarding its result, for Handler posting.
 */
package app.popup

class ActionRunnable(private val action: () -> Any?) : Runnable {
    override fun run() {
        action()
    }
}

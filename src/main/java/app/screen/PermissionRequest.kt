/*
 * Pairs a permission with the action to run after the answer, under a request code unique in the
 * process and counting up from 200; the registry keeps pending requests until a result's code
 * removes them.
 */
package app.screen

import app.webview.plugin.Permission
import java.util.concurrent.atomic.AtomicInteger

/**
 * A permission asked for, and what runs once the user has answered.
 */
class PermissionRequest(val permission: Permission, val then: () -> Unit) {
    private val requestCode = nextRequestCode.getAndIncrement()

    fun getRequestCode(): Int = requestCode

    object PermissionRegistry {
        private val requests = ArrayList<PermissionRequest>()

        @Synchronized
        fun getRequests(): List<PermissionRequest> = ArrayList(requests)

        @Synchronized
        fun add(request: PermissionRequest) {
            requests.add(request)
        }

        @Synchronized
        fun remove(requestCode: Int): PermissionRequest? =
            requests.firstOrNull { it.getRequestCode() == requestCode }?.also { requests.remove(it) }
    }

    companion object {
        private val nextRequestCode = AtomicInteger(200)
    }
}

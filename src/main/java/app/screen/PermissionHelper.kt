package app.screen

import android.app.Activity
import android.content.Context
import android.content.pm.PackageManager
import app.banner.pager.LifecycleFragment
import app.webview.plugin.Permission

object PermissionHelper {
    /**
     * A null context counts as not held; every permission of the group must be granted.
     */
    fun hasPermission(context: Context?, permission: Permission): Boolean =
        context != null && permission.permissions.all { context.checkSelfPermission(it) == PackageManager.PERMISSION_GRANTED }

    /**
     * Runs then at once when the permission is held; otherwise asks for it through the popup's
     * LifecycleFragment and runs then once the user has answered, granted or not.
     */
    fun requestPermission(activity: Activity, permission: Permission, then: () -> Unit) {
        if (hasPermission(activity, permission)) {
            then()
            return
        }
        // Registered before asking, so the answer can find it by its request code.
        val request = PermissionRequest(permission, then)
        PermissionRequest.PermissionRegistry.add(request)
        // Without the popup's LifecycleFragment nothing is asked, and then stays registered
        // without running.
        activity.fragmentManager.findFragmentByTag(LifecycleFragment.LIFECYCLE_FRAGMENT_TAG)
            ?.requestPermissions(permission.permissions, request.getRequestCode())
    }

    fun handleResult(activity: Activity, requestCode: Int, grantResults: IntArray) {
        // then runs whether or not the permission was granted; grantResults is not read. An
        // unknown code does nothing.
        PermissionRequest.PermissionRegistry.remove(requestCode)?.then?.invoke()
    }
}

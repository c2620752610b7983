package app.banner.pager

import android.app.Activity
import android.app.Fragment
import android.content.Intent
import android.media.MediaScannerConnection
import android.net.Uri
import android.os.Bundle
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleObserver
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.LifecycleRegistry
import app.popup.ActivityTracker
import app.screen.PermissionHelper
import app.screen.PermissionRequest
import app.webview.plugin.MediaScanListener
import app.webview.plugin.WebViewFileUploader
import java.io.File

/**
 * Fragment that forwards its own lifecycle events to a LifecycleRegistry and routes activity and
 * permission results.
 */
internal class LifecycleFragment : Fragment(), LifecycleOwner {
    val registry = LifecycleRegistry(this)
    var fileUploader: WebViewFileUploader? = null
    val observers: ArrayList<LifecycleObserver> = ArrayList()

    companion object {
        const val LIFECYCLE_FRAGMENT_TAG = "LIFECYCLE_FRAGMENT_TAG"
    }

    /** Sets the uploader that receives the next activity result. */
    fun registerFileUploader(fileUploader: WebViewFileUploader) {
        this.fileUploader = fileUploader
    }

    /**
     * Routes Activity results back to the active [WebViewFileUploader].
     *
     * For a successful result whose launch was not a fallback, the captured
     * file is also registered with Android's media scanner. The resulting URI
     * is then handed to whichever of the uploader's two callbacks is set:
     * [WebViewFileUploader.uploadCallback] first, else
     * [WebViewFileUploader.filePathCallback].
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)

        // The registration is cleared before the request code check, so any result consumes it.
        fileUploader?.let { uploader ->
            uploader.logger.debug("onResult start request=$requestCode resultcode=$resultCode")
            (ActivityTracker.currentActivity?.fragmentManager
                ?.findFragmentByTag(LIFECYCLE_FRAGMENT_TAG) as LifecycleFragment).fileUploader = null
            // Only the uploader's request code 128 is handled here
            if (requestCode != 128) return

            // Stays null on cancel or a fallback launch, so the callback receives null.
            var singleUri: Uri? = null

            // A picked file comes back as the result's data; a taken photo is at currentPhotoPath.
            val pickedUri = data?.data
            if (resultCode == Activity.RESULT_OK && pickedUri != null) {
                singleUri = pickedUri
            } else if (resultCode == Activity.RESULT_OK && !uploader.launchedWithFallback) {
                val file = File(uploader.currentPhotoPath)
                singleUri = Uri.fromFile(file)
                // The URI is set even when the file is missing. Only an existing file is scanned.
                if (file.exists()) {
                    MediaScannerConnection.scanFile(
                        uploader.context!!,
                        arrayOf(Uri.fromFile(file).toString()),
                        null,
                        MediaScanListener(uploader)
                    )
                }
            }

            // Hand the result to whichever of the two callbacks is set.
            if (uploader.uploadCallback != null) {
                // uploadCallback takes a single Uri and is cleared after use, so it fires once.
                uploader.uploadCallback?.onReceiveValue(singleUri)
                uploader.uploadCallback = null
            } else if (uploader.filePathCallback != null) {
                // filePathCallback takes an array, or null when there is no Uri.
                uploader.filePathCallback?.onReceiveValue(singleUri?.let { arrayOf(it) })
                uploader.filePathCallback = null
            }
            // Reset so the next launch starts without the fallback flag.
            uploader.launchedWithFallback = false
        }
    }

    /**
     * Routes the user's permission decision back to [PermissionHelper].
     *
     * Only request codes of registered permission requests are handled here;
     * other codes are forwarded to the standard parent handler.
     */
    override fun onRequestPermissionsResult(
        requestCode: Int,
        permissions: Array<out String>,
        grantResults: IntArray
    ) {
        // Matches against the codes of every registered request.
        val ourRequest = PermissionRequest.PermissionRegistry.getRequests().any { pr ->
            requestCode == pr.getRequestCode()
        }
        if (ourRequest) {
            // Requires a tracked current activity, else it throws.
            PermissionHelper.handleResult(ActivityTracker.currentActivity!!, requestCode, grantResults)
        } else {
            super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        }
    }

    /** Returns the lifecycle registry shared with registered observers. */
    override fun getLifecycle(): Lifecycle {
        return registry
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Each registry event is dispatched after the platform callback.
        registry.handleLifecycleEvent(Lifecycle.Event.ON_CREATE)
    }

    override fun onDestroy() {
        super.onDestroy()
        registry.handleLifecycleEvent(Lifecycle.Event.ON_DESTROY)

        // Only observers added to the observers list are removed here.
        for (lifecycleObserver in observers) {
            registry.removeObserver(lifecycleObserver)
        }
        observers.clear()
    }

    override fun onPause() {
        super.onPause()
        registry.handleLifecycleEvent(Lifecycle.Event.ON_PAUSE)
    }

    override fun onResume() {
        super.onResume()
        registry.handleLifecycleEvent(Lifecycle.Event.ON_RESUME)
    }

    override fun onStart() {
        super.onStart()
        registry.handleLifecycleEvent(Lifecycle.Event.ON_START)
    }

    override fun onStop() {
        super.onStop()
        registry.handleLifecycleEvent(Lifecycle.Event.ON_STOP)
    }
}

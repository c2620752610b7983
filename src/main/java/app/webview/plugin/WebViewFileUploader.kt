/*
 * Runs a WebView file upload from start to launch. onShowFileChooser keeps the page's callback and
 * turns the chooser params into an accept type and a capture type. uploadFile asks for microphone
 * or camera permission and hands a lambda to PermissionHelper that calls openChooser. openChooser
 * picks a camera, camcorder, recorder or content intent by MIME type. Every launch goes through
 * the LifecycleFragment found by tag on ActivityTracker's current activity. The fragment gets this
 * uploader registered first, then startActivityForResult runs with request code 128. The public
 * fields hold the photo path, the callbacks and whether the fallback launch was used.
 */
package app.webview.plugin

import app.popup.ActivityTracker
import app.banner.pager.LifecycleFragment
import app.screen.PermissionHelper
import app.screen.log.Logger
import com.navercorp.nng.android.sdk.R

import android.annotation.SuppressLint
import android.annotation.TargetApi
import android.app.Activity
import android.app.Fragment
import android.content.ActivityNotFoundException
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Build
import android.os.Environment
import android.provider.MediaStore
import android.webkit.ValueCallback
import android.webkit.WebChromeClient
import android.webkit.WebView
import android.widget.Toast

import androidx.core.content.FileProvider

import java.io.File

/**
 * uploadFile, requestCameraAndOpenChooser and the fallback in startIntentWithFragment cast context
 * to Activity, so those paths throw unless an Activity was passed.
 */
class WebViewFileUploader(var context: Context?) {
    val logger = Logger.create("WebViewFileUploader")
    /**
     * Replaced by each createCameraIntent call with the absolute path of the JPEG the camera is
     * told to write. That happens even when the user then picks an existing file from the chooser.
     */
    var currentPhotoPath: String? = null
    /**
     * Set by openChooser from its callback argument. Calls that come through uploadFile always
     * pass null here.
     */
    var uploadCallback: ValueCallback<Uri?>? = null
    /**
     * Set by onShowFileChooser before any permission request, so it is already in place when the
     * chooser launches.
     */
    var filePathCallback: ValueCallback<Array<Uri>?>? = null
    /**
     * Set to true only when the fragment launch threw ActivityNotFoundException, meaning the
     * result was requested from the context activity instead. Nothing here resets it.
     */
    var launchedWithFallback = false

    @SuppressLint("NewApi")
    fun createCameraIntent(): Intent {
        val imageTakeIntent = Intent(MediaStore.ACTION_IMAGE_CAPTURE)
        val imageUri: Uri
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            logger.debug("createCameraIntent start nougat")
            // The !! throws if external storage is unavailable, because getExternalFilesDir then
            // returns null.
            val storageDir = context!!.getExternalFilesDir(Environment.DIRECTORY_PICTURES)!!
            currentPhotoPath = storageDir.absolutePath + File.separator + System.currentTimeMillis() + ".jpg"
            imageUri = FileProvider.getUriForFile(context!!, context!!.packageName + ".provider", File(currentPhotoPath!!))
        } else {
            logger.debug("createCameraIntent start nougat")
            var storageDir: File? = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM)
            if (!PermissionHelper.hasPermission(context, Permission.STORAGE)) {
                storageDir = context!!.getExternalFilesDir(null)?.parentFile
            }
            val subDir = File(storageDir!!.absolutePath + File.separator + "browser-photos")
            // The mkdirs result is ignored; if the folder cannot be made, the camera app simply
            // fails to write there.
            subDir.mkdirs()
            currentPhotoPath = subDir.absolutePath + File.separator + System.currentTimeMillis() + ".jpg"
            imageUri = Uri.fromFile(File(currentPhotoPath))
        }
        logger.debug("createCameraIntent end path=" + imageUri.toString())
        imageTakeIntent.putExtra(MediaStore.EXTRA_OUTPUT, imageUri)
        return imageTakeIntent
    }

    fun startDefaultChooser() {
        // The unsafe cast to LifecycleFragment throws when there is no current activity or no
        // fragment with that tag. The same holds at every lookup below.
        val fragment = ActivityTracker.currentActivity?.fragmentManager
            ?.findFragmentByTag(LifecycleFragment.LIFECYCLE_FRAGMENT_TAG) as LifecycleFragment
        fragment.registerFileUploader(this)
        startIntentWithFragment(fragment, createContentIntentWithCaptures())
    }

    fun openChooser(callback: ValueCallback<Uri?>?, acceptType: String?, requestedCaptureType: String?) {
        var acceptType = acceptType
        var captureType = requestedCaptureType
        logger.debug("openChooser start")
        // With neither type given, this is a plain any-type content picker inside a system
        // chooser, with no capture option.
        if (acceptType == null && captureType == null) {
            uploadCallback = callback
            val fragment = ActivityTracker.currentActivity?.fragmentManager
                ?.findFragmentByTag(LifecycleFragment.LIFECYCLE_FRAGMENT_TAG) as LifecycleFragment
            fragment.registerFileUploader(this)
            startIntentWithFragment(
                fragment,
                Intent.createChooser(createGetContentIntent("*/*"), "Select File")
            )
            return
        }
        if (acceptType == null || acceptType.trim { it <= ' ' }.length == 0) {
            acceptType = "*/*"
        }
        val acceptArray = acceptType.split(";").toTypedArray()
        val acceptMimeType = acceptArray[0]
        if (captureType == null || captureType.length <= 0) {
            captureType = "filesystem"
        }
        // Only an explicitly requested "filesystem" capture is overridden by a capture=... accept parameter
        if (requestedCaptureType != null && requestedCaptureType == "filesystem") {
            for (col in acceptArray) {
                val kv = col.split("=").toTypedArray()
                if (kv.size == 2 && "capture" == kv[0]) {
                    captureType = kv[1]
                }
            }
        }
        uploadCallback = callback
        val action = MIME_TO_ACTION[acceptMimeType]
        if (action != null) {
            when (action) {
                "selectVideo" -> {
                    // With camera permission, "camcorder" launches video capture directly. Any
                    // other capture type wraps it as an initial intent in a chooser whose main
                    // intent is get-content. Without permission, only the content picker is
                    // offered.
                    if (PermissionHelper.hasPermission(context, Permission.CAMERA)) {
                        var takeVideoIntent = Intent(MediaStore.ACTION_VIDEO_CAPTURE)
                        if (captureType == null || captureType != "camcorder") {
                            takeVideoIntent = createChooserIntent(takeVideoIntent)
                            takeVideoIntent.putExtra(Intent.EXTRA_INTENT, createGetContentIntent(acceptMimeType))
                        }
                        val fragment = ActivityTracker.currentActivity?.fragmentManager
                            ?.findFragmentByTag(LifecycleFragment.LIFECYCLE_FRAGMENT_TAG) as LifecycleFragment
                        fragment.registerFileUploader(this)
                        startIntentWithFragment(fragment, takeVideoIntent)
                    } else {
                        val fragment = ActivityTracker.currentActivity?.fragmentManager
                            ?.findFragmentByTag(LifecycleFragment.LIFECYCLE_FRAGMENT_TAG) as LifecycleFragment
                        fragment.registerFileUploader(this)
                        startIntentWithFragment(
                            fragment,
                            createGetContentIntent(acceptMimeType)
                        )
                    }
                    return
                }
                "selectImage" -> {
                    logger.debug("selectImage start")
                    if (PermissionHelper.hasPermission(context, Permission.CAMERA)) {
                        // Calling createCameraIntent here sets currentPhotoPath before the user
                        // chooses.
                        var takePictureIntent: Intent? = createCameraIntent()
                        if (captureType == null || captureType != "camera") {
                            takePictureIntent = createChooserIntent(takePictureIntent)
                            takePictureIntent!!.putExtra(Intent.EXTRA_INTENT, createGetContentIntent(acceptMimeType))
                        }
                        val fragment = ActivityTracker.currentActivity?.fragmentManager
                            ?.findFragmentByTag(LifecycleFragment.LIFECYCLE_FRAGMENT_TAG) as LifecycleFragment
                        fragment.registerFileUploader(this)
                        startIntentWithFragment(fragment, takePictureIntent)
                    } else {
                        val fragment = ActivityTracker.currentActivity?.fragmentManager
                            ?.findFragmentByTag(LifecycleFragment.LIFECYCLE_FRAGMENT_TAG) as LifecycleFragment
                        fragment.registerFileUploader(this)
                        startIntentWithFragment(
                            fragment,
                            createGetContentIntent(acceptMimeType)
                        )
                    }
                    return
                }
                "selectAudio" -> {
                    // There is no permission check in this branch; uploadFile asks for MIC before
                    // reaching openChooser with audio types.
                    var takeSoundIntent = Intent(MediaStore.Audio.Media.RECORD_SOUND_ACTION)
                    if (captureType == null || captureType != "microphone") {
                        takeSoundIntent = createChooserIntent(takeSoundIntent)
                        takeSoundIntent.putExtra(Intent.EXTRA_INTENT, createGetContentIntent(acceptMimeType))
                    }
                    val fragment = ActivityTracker.currentActivity?.fragmentManager
                        ?.findFragmentByTag(LifecycleFragment.LIFECYCLE_FRAGMENT_TAG) as LifecycleFragment
                    fragment.registerFileUploader(this)
                    startIntentWithFragment(fragment, takeSoundIntent)
                    return
                }
            }
        }
        // uploadCallback was already stored above, so the default chooser result can still reach
        // it.
        startDefaultChooser()
    }

    /**
     * A null type leaves the intent type unset.
     */
    fun createGetContentIntent(type: String?): Intent {
        val contentSelectionIntent = Intent(Intent.ACTION_GET_CONTENT)
        contentSelectionIntent.addCategory(Intent.CATEGORY_OPENABLE)
        contentSelectionIntent.type = type
        return contentSelectionIntent
    }

    /**
     * The given intents become extra chooser entries. Callers add EXTRA_INTENT afterwards as the
     * main target; without it the chooser has no primary intent.
     */
    fun createChooserIntent(vararg intents: Intent?): Intent {
        val chooserIntent = Intent(Intent.ACTION_CHOOSER)
        chooserIntent.putExtra(Intent.EXTRA_INITIAL_INTENTS, intents)
        chooserIntent.putExtra(Intent.EXTRA_TITLE, "Select File")
        return chooserIntent
    }

    /**
     * A missing activity triggers one retry with the broad capture chooser, started from the
     * context activity rather than the fragment. If that is also missing, a toast is shown. Any
     * other exception is printed and swallowed, so nothing is launched and no callback is called
     * here.
     */
    fun startIntentWithFragment(fragment: Fragment, intent: Intent?) {
        logger.debug("startActivityWithFragment start")
        try {
            fragment.startActivityForResult(intent, 128)
        } catch (ae: ActivityNotFoundException) {
            try {
                launchedWithFallback = true
                (context as Activity?)!!.startActivityForResult(createContentIntentWithCaptures(), 128)
            } catch (e: ActivityNotFoundException) {
                Toast.makeText(context, R.string.common_msg_error_upload_file_failed, Toast.LENGTH_LONG).show()
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    fun onShowFileChooser(filePathCallback: ValueCallback<Array<Uri>?>?, fileChooserParams: WebChromeClient.FileChooserParams?): Boolean {
        logger.debug("onShowFileChooser")
        this.filePathCallback = filePathCallback
        if (fileChooserParams == null) {
            return true
        }
        if (fileChooserParams.isCaptureEnabled) {
            val mimeType = if (fileChooserParams.acceptTypes != null) fileChooserParams.acceptTypes!![0] else "*/*"
            val captureType: String
            captureType = if (mimeType.startsWith("image")) {
                "camera"
            } else if (mimeType.startsWith("video")) {
                "camcorder"
            } else if (mimeType.startsWith("audio")) {
                "microphone"
            } else {
                "filesystem"
            }
            // The callback passed on is null, so openChooser clears uploadCallback and only
            // filePathCallback refers to the page's callback.
            uploadFile(null, mimeType, captureType)
        } else {
            var acceptType: String? = "*/*"
            if (fileChooserParams.acceptTypes != null && fileChooserParams.acceptTypes.size > 0) {
                acceptType = fileChooserParams.acceptTypes[0]
            }
            uploadFile(null, acceptType, null)
        }
        return true
    }

    /**
     * Camera alone offers photo and video capture; microphone alone offers sound recording; both
     * offer all three. With neither, a bare get-content intent is returned without a chooser. The
     * any-type picker is the chooser's main intent.
     */
    fun createContentIntentWithCaptures(): Intent {
        val originalIntent = Intent(Intent.ACTION_GET_CONTENT)
        originalIntent.addCategory(Intent.CATEGORY_OPENABLE)
        originalIntent.type = "*/*"
        val intent: Intent
        val hasCameraPermission = PermissionHelper.hasPermission(context, Permission.CAMERA)
        val hasMicrophonePermission = PermissionHelper.hasPermission(context, Permission.MIC)
        if (hasCameraPermission && !hasMicrophonePermission) {
            intent = createChooserIntent(createCameraIntent(), Intent(MediaStore.ACTION_VIDEO_CAPTURE))
        } else if (!hasCameraPermission && hasMicrophonePermission) {
            intent = createChooserIntent(Intent(MediaStore.Audio.Media.RECORD_SOUND_ACTION))
        } else if (hasCameraPermission) {
            intent = createChooserIntent(
                createCameraIntent(), Intent(MediaStore.ACTION_VIDEO_CAPTURE),
                Intent(MediaStore.Audio.Media.RECORD_SOUND_ACTION)
            )
        } else {
            return createGetContentIntent("*/*")
        }
        intent.putExtra(Intent.EXTRA_INTENT, originalIntent)
        return intent
    }

    /**
     * Asks for camera permission and passes openChooser as the lambda to
     * PermissionHelper.requestPermission.
     */
    fun requestCameraAndOpenChooser(
        callback: ValueCallback<Uri?>?,
        acceptType: String?,
        captureType: String?
    ) {
        PermissionHelper.requestPermission(
            context as Activity, Permission.CAMERA
        ) { openChooser(callback, acceptType, captureType) }
    }

    fun uploadFile(callback: ValueCallback<Uri?>?, acceptType: String?, captureType: String?) {
        logger.debug("uploadFile start")
        val activity = context as Activity
        if (acceptType != null && acceptType.length > 0) {
            if (acceptType == "audio/*" || captureType != null && captureType == "microphone") {
                PermissionHelper.requestPermission(
                    activity, Permission.MIC
                ) { openChooser(null, acceptType, captureType) }
                return
            } else if (acceptType == "video/*" || acceptType == "image/*" || captureType != null && (captureType == "camera" || captureType == "camcorder")) {
                PermissionHelper.requestPermission(
                    activity, Permission.CAMERA
                ) { openChooser(null, acceptType, captureType) }
                return
            } else if (acceptType == "*/*") {
                // any type: handled by the default camera request below
            }
        }
        requestCameraAndOpenChooser(null, acceptType, captureType)
    }

    /**
     * Matches the WebChromeClient.onShowFileChooser signature, so an implementer can forward to
     * onShowFileChooser here.
     */
    interface WebViewFileChooserListener {
        fun showFileChooser(
            webView: WebView?,
            filePathCallback: ValueCallback<Array<Uri>?>?,
            fileChooserParams: WebChromeClient.FileChooserParams?
        ): Boolean
    }

    companion object {
        /**
         * Keys are matched exactly against the first accept segment, so specific types like
         * "image/png" get no entry.
         */
        val MIME_TO_ACTION: Map<String, String> = hashMapOf(
            "*/*" to "selectAll",
            "image/*" to "selectImage",
            "video/*" to "selectVideo",
            "audio/*" to "selectAudio"
        )
    }
}

/*
 * Robolectric tests of the web chrome client's file chooser for an image input. With the camera
 * permission, a chooser opens whose initial intent is a camera capture. The picked file, the
 * captured photo or null then reaches the page's ValueCallback. Without the permission, it is
 * requested first, and after a denial only a content picker opens. chooseFile and answer each idle
 * the main looper so the work they post has run.
 */
package app.webview.plugin

import android.Manifest
import android.app.Activity
import android.content.Intent
import android.content.pm.PackageManager
import android.net.Uri
import android.os.Looper
import android.provider.MediaStore
import android.webkit.ValueCallback
import android.webkit.WebChromeClient
import app.screen.PermissionRequest
import com.navercorp.nng.android.sdk.ui.WebViewFragment
import java.io.File
import org.junit.After
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowActivity
import org.robolectric.shadows.ShadowMediaScannerConnection
import sdk.closePopup
import sdk.openSorryPage
import sdk.hostActivity

// A file input of the popup's web page (here the sorry page) asking for an image.
@RunWith(RobolectricTestRunner::class)
class FileUploadTest {
    private lateinit var activity: Activity
    private lateinit var page: WebViewFragment
    /**
     * Every value passed to the page's ValueCallback, in order. A null entry means the page got
     * nothing.
     */
    private val received = ArrayList<Array<Uri>?>()
    private val picked = Uri.parse("content://media/external/images/media/42")

    @Before
    fun openAPage() {
        activity = hostActivity()
        page = openSorryPage(activity)
    }

    @After
    fun closeThePopup() = closePopup()

    private val imageInput = object : WebChromeClient.FileChooserParams() {
        override fun getMode() = MODE_OPEN
        override fun getAcceptTypes() = arrayOf("image/*")
        override fun isCaptureEnabled() = false
        override fun getTitle(): CharSequence? = null
        override fun getFilenameHint(): String? = null
        override fun createIntent(): Intent = Intent(Intent.ACTION_GET_CONTENT)
    }

    private fun chooseFile(): ShadowActivity.IntentForResult? {
        page.webChromeClient.onShowFileChooser(page.webView, ValueCallback { received.add(it) }, imageInput)
        shadowOf(Looper.getMainLooper()).idle()
        // The next activity the host started for a result, or null if none.
        return shadowOf(activity).nextStartedActivityForResult
    }

    /**
     * Delivers the result to the host activity as the answer to that request.
     */
    private fun answer(request: ShadowActivity.IntentForResult, resultCode: Int, data: Intent?) {
        shadowOf(activity).receiveResult(request.intent, resultCode, data)
        shadowOf(Looper.getMainLooper()).idle()
    }

    @Test
    fun withTheCameraPermissionThePageGetsThePickedFileThePhotoOrNothing() {
        shadowOf(activity.application).grantPermissions(Manifest.permission.CAMERA)

        val chooser = chooseFile()!!
        assertEquals(Intent.ACTION_CHOOSER, chooser.intent.action)
        @Suppress("DEPRECATION")
        val camera = chooser.intent.getParcelableArrayExtra(Intent.EXTRA_INITIAL_INTENTS)!![0] as Intent
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.action)
        @Suppress("DEPRECATION")
        val output = camera.getParcelableExtra<Uri>(MediaStore.EXTRA_OUTPUT)!!
        // The photo's output Uri is a content Uri under the SDK's provider authority.
        assertEquals("com.navercorp.nng.android.sdk.provider", output.authority)
        @Suppress("DEPRECATION")
        assertEquals("image/*", chooser.intent.getParcelableExtra<Intent>(Intent.EXTRA_INTENT)!!.type)
        answer(chooser, Activity.RESULT_OK, Intent().setData(picked))
        assertArrayEquals(arrayOf(picked), received.last())

        val photoChooser = chooseFile()!!
        // The path is set when the chooser opens. The file is written before the answer so it
        // exists when RESULT_OK arrives.
        val photo = File(page.webViewFileUploader.currentPhotoPath!!).apply { writeText("jpeg") }
        answer(photoChooser, Activity.RESULT_OK, null)
        // RESULT_OK with no data takes the photo path: the page gets the photo's file Uri.
        assertArrayEquals(arrayOf(Uri.fromFile(photo)), received.last())
        // The photo file is also passed to the media scanner.
        assertTrue(Uri.fromFile(photo).toString() in ShadowMediaScannerConnection.getSavedPaths())

        // A cancel hands the page null, which still counts, so three callbacks in all.
        answer(chooseFile()!!, Activity.RESULT_CANCELED, null)
        assertNull(received.last())
        assertEquals(3, received.size)
    }

    @Test
    fun withTheCameraPermissionDeniedThePageCanOnlyPickAnImage() {
        // Without the permission, the first started intent is the system permission request, not a
        // chooser.
        val ask = chooseFile()!!
        assertEquals(PackageManager.ACTION_REQUEST_PERMISSIONS, ask.intent.action)
        // Exactly one pending request is registered, for CAMERA.
        assertEquals(Permission.CAMERA, PermissionRequest.PermissionRegistry.getRequests().single().permission)

        // the user's answer comes back to the popup's LifecycleFragment
        answer(
            ask, Activity.RESULT_OK, Intent()
                .putExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_NAMES, arrayOf(Manifest.permission.CAMERA))
                .putExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_RESULTS, intArrayOf(PackageManager.PERMISSION_DENIED))
        )

        // After the denial, the picker opens with no chooser or camera, and its result reaches the
        // same callback.
        val picker = shadowOf(activity).nextStartedActivityForResult
        assertEquals(Intent.ACTION_GET_CONTENT, picker.intent.action)
        assertEquals("image/*", picker.intent.type)
        answer(picker, Activity.RESULT_OK, Intent().setData(picked))
        assertArrayEquals(arrayOf(picked), received.last())
    }
}

/*
 * Logs, through the uploader's logger, the path and URI of each finished media scan; either may be
 * null.
 */
package app.webview.plugin

import android.media.MediaScannerConnection
import android.net.Uri

class MediaScanListener(private val uploader: WebViewFileUploader) : MediaScannerConnection.OnScanCompletedListener {
    override fun onScanCompleted(path: String?, uri: Uri?) {
        uploader.logger.debug("onScanCompleted path=%s uri=%s", path, uri)
    }
}

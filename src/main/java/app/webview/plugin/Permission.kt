/*
 * Maps each permission kind to the Android permissions it needs, one for each kind.
 */
package app.webview.plugin

import android.Manifest

enum class Permission(val permissions: Array<String>) {
    CAMERA(arrayOf(Manifest.permission.CAMERA)),
    MIC(arrayOf(Manifest.permission.RECORD_AUDIO)),
    STORAGE(arrayOf(Manifest.permission.WRITE_EXTERNAL_STORAGE))
}

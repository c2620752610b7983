/*
 * Shows a progress dialog for a request: onStart opens it only for an Activity context, and
 * onFinished dismisses it on every outcome.
 */
package app.net.api

import android.app.Activity
import android.content.Context
import android.content.DialogInterface
import app.api.config.progress.ProgressDialog

abstract class ProgressApiCallback<T>(val context: Context?) : JackpotCallback<T>() {

    override fun onStart() {
        if (context is Activity) {
            // cancelling the dialog needs no extra handling here
            ProgressDialog.show(context, DialogInterface.OnCancelListener { }, true)
        }
    }

    override fun onFinished(isSucceed: Boolean) {
        ProgressDialog.dismiss()
    }
}

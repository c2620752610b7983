/*
 * Keeps at most one progress dialog: show always closes the previous one first, then builds a
 * translucent, title-less dialog around an NNGProgressBar.
 */
package app.api.config.progress

import android.app.Activity
import android.app.Dialog
import android.content.DialogInterface
import android.view.Window
import com.navercorp.nng.android.sdk.R
import com.navercorp.nng.android.sdk.api.util.progress.NNGProgressBar

/**
 * The one loading dialog shown while an API call runs.
 */
object ProgressDialog {
    private var dialog: Dialog? = null

    fun show(activity: Activity, cancelListener: DialogInterface.OnCancelListener, cancelable: Boolean) {
        dismiss()
        // A finishing activity can no longer show a window; the old dialog has still been
        // dismissed, and the field stays null.
        if (activity.isFinishing) return
        dialog = Dialog(activity, R.style.Theme_NNG_Android_Translucent).apply {
            requestWindowFeature(Window.FEATURE_NO_TITLE)
            setContentView(NNGProgressBar(activity))
            setCancelable(cancelable)
            setOnCancelListener(cancelListener)
            show()
        }
    }

    fun dismiss() {
        dialog?.takeIf { it.isShowing }?.dismiss()
        dialog = null
    }
}

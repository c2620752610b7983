/*
 * Builds dialogs with DialogBuilder and shows them, returning the shown Dialog so callers can read
 * its buttons or dismiss it.
 */
package common.util

import android.app.Activity
import android.app.Dialog
import android.content.DialogInterface
import app.dialog.DialogBuilder

object DialogUtils {
    fun show(dialog: Dialog) {
        dialog.show()
    }

    fun show(
        activity: Activity,
        title: String?,
        message: String?,
        positiveTextRes: Int,
        positiveListener: DialogInterface.OnClickListener?,
        negativeTextRes: Int,
        negativeListener: DialogInterface.OnClickListener?,
        dismissListener: DialogInterface.OnDismissListener?,
        cancelable: Boolean
    ): Dialog {
        val builder = DialogBuilder(activity)
        builder.title = title
        builder.message = message
        // Both text ids go through getString, so each must be a valid string resource; an unknown
        // id throws Resources.NotFoundException.
        builder.positiveText = activity.getString(positiveTextRes)
        builder.positiveListener = positiveListener
        builder.negativeText = activity.getString(negativeTextRes)
        builder.negativeListener = negativeListener
        builder.dismissListener = dismissListener
        val dialog = builder.create()
        dialog.setCancelable(cancelable)
        // Goes through the one-argument show, so every dialog built here is shown the same way.
        show(dialog)
        return dialog
    }
}

/*
 * Builds a SimpleDialog from plain settable fields: a caller fills in the title, message, button
 * texts and listeners, then calls create. create inflates the shared layout, binds its views, and
 * shows or hides each part depending on which fields are set. Fields are read only during create,
 * so changing them afterwards does not affect a dialog that is already built.
 */
package app.dialog

import android.app.Activity
import android.content.DialogInterface.OnClickListener
import android.content.DialogInterface.OnDismissListener
import android.view.View
import android.view.Window
import android.widget.LinearLayout

import com.navercorp.nng.android.sdk.R

class DialogBuilder(activityArg: Activity?) {
    @JvmField
    var activity: Activity? = activityArg
    @JvmField
    var title: String? = null
    @JvmField
    var message: String? = null
    @JvmField
    var negativeText: String? = null
    @JvmField
    var positiveText: String? = null
    @JvmField
    var negativeListener: OnClickListener? = null
    @JvmField
    var positiveListener: OnClickListener? = null
    @JvmField
    var dismissListener: OnDismissListener? = null
    /**
     * Requires activity to be non-null, because both the inflater and the dialog come from it.
     * Null or empty text hides the matching title, message or button instead of showing it blank.
     */
    fun create(): SimpleDialog {
        val view = activity!!.layoutInflater.inflate(R.layout.common_dialog_simple_layout, null)
        val dialog = SimpleDialog(activity!!)
        dialog.window!!.setBackgroundDrawableResource(R.drawable.NNG_TR_DRAWABLE)
        dialog.window!!.setDimAmount(0.8f)
        // The no-title feature has to be requested before setContentView, because Android rejects
        // feature requests once content has been added.
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE)
        dialog.setContentView(view)
        // Must follow setContentView, since bindViews looks its views up in that content and every
        // later line reads those lateinit fields.
        dialog.bindViews()
        if (dismissListener != null) {
            dialog.setOnDismissListener(dismissListener)
        }
        if (title.isNullOrEmpty()) {
            dialog.titleView.visibility = View.GONE
        } else {
            dialog.titleView.text = title
        }
        if (message.isNullOrEmpty()) {
            dialog.contentView.visibility = View.GONE
        } else {
            dialog.contentView.text = message
            // Only a dialog with a message lays its buttons out side by side; otherwise the
            // container keeps the layout's own orientation.
            dialog.buttonContainer.orientation =
                LinearLayout.HORIZONTAL
        }
        if (!dialog.isNullOrEmpty(negativeText)) {
            dialog.negativeButton.text = negativeText
            dialog.negativeButton.setOnClickListener(NegativeClickListener(dialog, negativeListener))
        } else {
            dialog.negativeButton.visibility = View.GONE
        }
        val neutralText: String? = null
        val neutralListener: OnClickListener? = null
        if (!dialog.isNullOrEmpty(neutralText)) {
            dialog.neutralButton.text = neutralText
            dialog.neutralButton.setOnClickListener(NeutralClickListener(dialog, neutralListener))
        } else {
            dialog.neutralButton.visibility = View.GONE
        }
        if (!dialog.isNullOrEmpty(positiveText)) {
            dialog.positiveButton.text = positiveText
            dialog.positiveButton.setOnClickListener(PositiveClickListener(dialog, positiveListener))
        } else {
            dialog.positiveButton.visibility = View.GONE
        }
        return dialog
    }
}

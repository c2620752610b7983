/*
 * Click listeners for a dialog's own button views, which forward the standard positive, negative
 * or neutral id to a DialogInterface.OnClickListener and then close the dialog.
 */
package app.dialog

import android.app.Dialog
import android.content.DialogInterface
import android.view.View

/**
 * A dialog button's click: the listener is called with the button's id, then the dialog closes.
 */
open class DialogButtonClickListener(
    private val dialog: Dialog,
    private val listener: DialogInterface.OnClickListener?,
    private val which: Int
) : View.OnClickListener {
    override fun onClick(v: View?) {
        // The listener runs before dismiss, so it still sees the dialog open; with a null listener
        // the click only closes it.
        listener?.onClick(dialog, which)
        dialog.dismiss()
    }
}

class PositiveClickListener(dialog: Dialog, listener: DialogInterface.OnClickListener?) :
    DialogButtonClickListener(dialog, listener, DialogInterface.BUTTON_POSITIVE)

class NegativeClickListener(dialog: Dialog, listener: DialogInterface.OnClickListener?) :
    DialogButtonClickListener(dialog, listener, DialogInterface.BUTTON_NEGATIVE)

class NeutralClickListener(dialog: Dialog, listener: DialogInterface.OnClickListener?) :
    DialogButtonClickListener(dialog, listener, DialogInterface.BUTTON_NEUTRAL)

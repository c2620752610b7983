/*
 * A Dialog whose views are bound by hand. bindViews must run after setContentView and before any
 * of the lateinit view fields are read, which DialogBuilder.create does in that order. It
 * registers itself as its own dismiss listener and does nothing on dismiss.
 */
package app.dialog

import android.app.Dialog
import android.content.Context
import android.content.DialogInterface
import android.os.Bundle
import android.widget.LinearLayout
import android.widget.TextView

import com.navercorp.nng.android.sdk.R

class SimpleDialog(context: Context) : Dialog(context), DialogInterface.OnDismissListener {
    lateinit var titleView: TextView
    lateinit var contentView: TextView
    lateinit var buttonContainer: LinearLayout
    lateinit var negativeButton: TextView
    lateinit var neutralButton: TextView
    lateinit var positiveButton: TextView

    init {
        // Set at construction, not in onCreate, so a dismiss listener set later by the builder stays.
        setOnDismissListener(this)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
    }

    fun bindViews() {
        titleView = findViewById(R.id.titleView)
        contentView = findViewById(R.id.contentView)
        buttonContainer = findViewById(R.id.buttonContainer)
        negativeButton = findViewById(R.id.buttonDefaultNegative)
        neutralButton = findViewById(R.id.buttonDefaultNeutral)
        positiveButton = findViewById(R.id.buttonDefaultPositive)
    }

    override fun onDismiss(dialog: DialogInterface?) {}
    /**
     * Returns true for null or zero-length text, while whitespace-only text counts as present.
     */
    fun isNullOrEmpty(text: String?): Boolean = text == null || text.isEmpty()
}

/*
 * Error panel that inflates common_view_api_error into itself in every constructor. showError then
 * fills in its message text and sets the click listener on the retry area.
 */
package com.navercorp.nng.android.sdk.ui.custom

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.FrameLayout
import android.widget.TextView
import com.navercorp.nng.android.sdk.R

class CommonApiErrorLayout : FrameLayout {
    constructor(context: Context) : super(context) {
        inflateLayout(context)
    }

    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs) {
        inflateLayout(context)
    }

    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(
        context,
        attrs,
        defStyleAttr
    ) {
        inflateLayout(context)
    }

    fun inflateLayout(context: Context) {
        LayoutInflater.from(context).inflate(R.layout.common_view_api_error, this)
    }

    /**
     * Call this after construction. If either id is absent from the inflated layout, the safe call
     * skips that step without error.
     */
    fun showError(errorText: String, onClickListener: OnClickListener) {
        findViewById<TextView>(R.id.common_view_api_error_tv)
            ?.text = errorText

        findViewById<View>(R.id.common_view_api_error_retry_fl)
            ?.setOnClickListener(onClickListener)
    }
}

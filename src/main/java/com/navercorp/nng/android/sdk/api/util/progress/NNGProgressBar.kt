/*
 * A ProgressBar that each constructor switches to indeterminate mode, with main_load_light as its
 * animation drawable.
 */
package com.navercorp.nng.android.sdk.api.util.progress

import android.content.Context
import android.util.AttributeSet
import android.widget.ProgressBar
import com.navercorp.nng.android.sdk.R

class NNGProgressBar : ProgressBar {
    constructor(context: Context) : super(context) {
        applyIndeterminateStyle(context)
    }

    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs) {
        applyIndeterminateStyle(context)
    }

    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(
        context,
        attrs,
        defStyleAttr
    ) {
        applyIndeterminateStyle(context)
    }

    /**
     * Runs after the superclass constructor, so it replaces any indeterminate setting or drawable
     * given through XML attributes or a style.
     */
    fun applyIndeterminateStyle(context: Context) {
        isIndeterminate = true
        indeterminateDrawable = context.resources.getDrawable(R.drawable.main_load_light)
    }
}

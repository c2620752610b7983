/*
 * Shows a row of dot indicators for a paged banner and listens for page changes. onItemChanged
 * rebuilds the row with one 7dp dot per page and marks the current one selected. onPageSelected
 * later moves the selection among the dots already there. onVisibilityChanged hides the row
 * whenever there are no pages.
 */
package com.navercorp.nng.android.sdk.ui.custom

import android.content.Context
import android.util.AttributeSet
import android.view.Gravity
import android.view.View
import android.widget.LinearLayout
import androidx.annotation.DrawableRes
import app.banner.pager.BannerPageCallbacks
import com.navercorp.nng.android.sdk.R

/**
 * @suppress
 */
class IndicatorView : LinearLayout, BannerPageCallbacks.PageChangeListener {
    var maxIndicator = 0

    @DrawableRes
    var indicatorBackgroundResId = R.drawable.nng_selector_indicator

    constructor(context: Context?) : super(context) {
        init()
    }

    constructor(context: Context?, attrs: AttributeSet?) : super(context, attrs) {
        init()
    }

    constructor(context: Context?, attrs: AttributeSet?, defStyleAttr: Int) :
            super(context, attrs, defStyleAttr) {
        init()
    }

    fun init() {
        orientation = HORIZONTAL
        gravity = Gravity.CENTER
    }

    /**
     * An index outside 0 until max leaves every dot unselected.
     */
    override fun onItemChanged(index: Int, max: Int) {
        // The old dots are always removed, so a second call with the same max keeps one row.
        removeAllViews()
        maxIndicator = max
        var i = 0
        while (i < maxIndicator) {
            val v = View(context)
            v.setBackgroundResource(indicatorBackgroundResId)
            val params = LayoutParams(dpToPx(7f), dpToPx(7f))
            params.leftMargin = dpToPx(2.5f)
            params.rightMargin = dpToPx(2.5f)
            addView(v, params)
            v.isSelected = i == index
            i++
        }
    }

    /**
     * Rounds to the nearest pixel: 2.5dp at density 3 gives 7.5 + 0.5, so 8px.
     */
    fun dpToPx(dp: Float): Int {
        return ((dp * resources.displayMetrics.density) + 0.5f).toInt()
    }

    override fun onScrollStateChanged(state: Int) {}
    override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) {}
    override fun onPageSelected(position: Int) {
        val count = childCount
        // Positions past the last dot are ignored, and the current selection stays as it is.
        if (position >= count) {
            return
        }
        for (i in 0 until count) {
            getChildAt(i).isSelected = (i == position)
        }
    }

    override fun onVisibilityChanged(visible: Boolean) {
        // maxIndicator is only set by onItemChanged, so before its first call the row stays GONE
        // even when visible is true.
        if (maxIndicator <= 0) {
            visibility = GONE
        } else {
            visibility = when (visible) {
                true -> VISIBLE
                false -> GONE
            }
        }
    }

}

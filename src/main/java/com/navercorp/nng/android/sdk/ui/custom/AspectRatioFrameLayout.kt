/*
 * Sizes a frame layout so its sides keep a horizontalRatio:verticalRatio proportion, within
 * maxWidth and maxHeight. Settings come from the AspectRatio attributes when inflated with attrs,
 * or can be set on the fields directly. onMeasure takes one side from the parent spec, derives the
 * other from the ratio, and passes both to FrameLayout as EXACTLY specs.
 */
package com.navercorp.nng.android.sdk.ui.custom

import android.annotation.SuppressLint
import android.content.Context
import android.util.AttributeSet
import android.widget.FrameLayout
import com.navercorp.nng.android.sdk.R

/**
 * @suppress
 */
class AspectRatioFrameLayout : FrameLayout {
    /**
     * Width and height parts of the ratio, such as 16 and 9 for a 16:9 box. Both default to 1,
     * which gives a square.
     */
    var horizontalRatio = 1
    var verticalRatio = 1
    /**
     * Mode 0 takes width from the spec and 1 takes height. Mode 2 picks 0 or 1 by the space
     * available. Mode 3 acts as 0 and mode 4 acts as 1, each with a square cap. Any other value
     * measures as a plain FrameLayout.
     */
    var aspectType = 0
    var disableAspectRatio = false
    
    constructor(context: Context) : super(context)

    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs) {
        readAttributes(attrs)
    }

    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(
        context,
        attrs,
        defStyleAttr
    ) {
        readAttributes(attrs)
    }

    @SuppressLint("CustomViewStyleable")
    fun readAttributes(attrs: AttributeSet?) {
        attrs?.let {
            val ta = getContext().obtainStyledAttributes(attrs, R.styleable.AspectRatio, 0, 0)
            horizontalRatio = ta.getInteger(R.styleable.AspectRatio_horizontalRatio, 1)
            verticalRatio = ta.getInteger(R.styleable.AspectRatio_verticalRatio, 1)
            aspectType = ta.getInteger(R.styleable.AspectRatio_aspect, 0)
            // A missing max attribute leaves Int.MAX_VALUE, so there is no cap.
            maxWidth = ta.getDimensionPixelSize(R.styleable.AspectRatio_maxAspectWidth, Int.MAX_VALUE)
            maxHeight = ta.getDimensionPixelSize(R.styleable.AspectRatio_maxAspectHeight, Int.MAX_VALUE)
            disableAspectRatio = ta.getBoolean(R.styleable.AspectRatio_disableAspectRatio, false)
            ta.recycle()
        }
    }

    var maxWidth = Int.MAX_VALUE
    var maxHeight = Int.MAX_VALUE
    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        if (disableAspectRatio) {
            super.onMeasure(widthMeasureSpec, heightMeasureSpec)
            return
        }
        var height: Int
        var width: Int
        var newWidthMeasureSpec = widthMeasureSpec
        var newHeightMeasureSpec = heightMeasureSpec
        val widthSize = MeasureSpec.getSize(widthMeasureSpec)
        val heightSize = MeasureSpec.getSize(heightMeasureSpec)

        val params = layoutParams

        var aspect = aspectType

        // Mode 2 sizes by height when the height derived from width would fill the available
        // height and the width derived from height fits. For example, 1000x500 at 16:9 gives 562
        // >= 500 and 888 < 1000, so the result is 888x500.
        if (aspect == 2) {
            // choose which side follows the aspect ratio
            aspect = if ((widthSize * verticalRatio.toFloat() / horizontalRatio).toInt() >= heightSize &&
                ((heightSize * horizontalRatio.toFloat() / verticalRatio).toInt() < widthSize || horizontalRatio <= verticalRatio)
            ) {
                1
            } else {
                0
            }
        } else if (aspect == 3) {
            // height must follows aspect ratio
            aspect = 0
        } else if (aspect == 4) {
            aspect = 1
        }
        if (aspect == 0) { // height is variable, width is fixed
            width = if (widthSize > maxWidth) maxWidth else widthSize
            // Width 400 at 16:9 gives height 225. A maxHeight of 200 would instead give width
            // 200*16/9 = 355 and height 200.
            height = (width.toFloat() * verticalRatio / horizontalRatio).toInt()
            // In mode 3 the square cap takes the place of the maxHeight check.
            if (aspectType == 3 && height > width) {
                height = width
            } else if (height > maxHeight) {
                width = (maxHeight.toFloat() * horizontalRatio / verticalRatio).toInt()
                newWidthMeasureSpec = MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY)
                height = maxHeight
                newHeightMeasureSpec = MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY)
            }
            newWidthMeasureSpec = MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY)
            newHeightMeasureSpec = MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY)
        } else if (aspect == 1) { // width is variable, height is fixed
            height = if (heightSize > maxHeight) maxHeight else heightSize
            width = (height.toFloat() * horizontalRatio / verticalRatio).toInt()
            if (aspectType == 4 && width > height) {
                width = height
            }
            // This runs after the mode 4 square cap and derives height again from the ratio.
            if (width > maxWidth) {
                width = maxWidth
                height = (width.toFloat() * verticalRatio / horizontalRatio).toInt()
            }
            newWidthMeasureSpec = MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY)
            newHeightMeasureSpec = MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY)
        }
        super.onMeasure(newWidthMeasureSpec, newHeightMeasureSpec)
    }

    companion object
}

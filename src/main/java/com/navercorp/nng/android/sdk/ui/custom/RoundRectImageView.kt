/*
 * Clips the view to a rounded rectangle the size of the view before the ImageView draws its
 * content. A radius of 0 skips clipping.
 */
package com.navercorp.nng.android.sdk.ui.custom

import android.content.Context
import android.graphics.Canvas
import android.graphics.Path
import android.graphics.RectF
import android.util.AttributeSet
import android.widget.ImageView
import androidx.annotation.DimenRes

/**
 * An ImageView clipped to a rounded rectangle whose corner radius is the dimen resource radius.
 */
class RoundRectImageView : ImageView {
    constructor(context: Context) : super(context)
    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs)

    /**
     * Holds a dimen resource id, not pixels. onDraw resolves it with getDimension on every draw,
     * so a changed id takes effect at the next draw.
     */
    @DimenRes
    var radius: Int = 0

    private val clipPath = Path()
    private val bounds = RectF()

    override fun onDraw(canvas: Canvas) {
        if (radius != 0) {
            val corner = resources.getDimension(radius)
            bounds.set(0f, 0f, width.toFloat(), height.toFloat())
            clipPath.reset()
            clipPath.addRoundRect(bounds, corner, corner, Path.Direction.CW)
            // The clip is set before super.onDraw, so the image is drawn inside the rounded
            // corners.
            canvas.clipPath(clipPath)
        }
        super.onDraw(canvas)
    }
}

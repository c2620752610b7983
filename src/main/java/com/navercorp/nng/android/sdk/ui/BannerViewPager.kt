/*
 * Hosts a ViewPager2 that pages through banners from a BannerAdapter in PAGE layout.
 * setFullResponseData hands the BannerResponse to that adapter, and the pager, built on first
 * attach, sends its page events to viewPagerCallback.
 */
package com.navercorp.nng.android.sdk.ui

import android.content.Context
import android.util.AttributeSet
import android.widget.FrameLayout
import androidx.viewpager2.widget.ViewPager2
import app.banner.ui.BannerAdapter
import app.banner.pager.BannerPageCallbacks
import com.navercorp.nng.android.sdk.api.entity.banner.BannerResponse

class BannerViewPager : FrameLayout {
    constructor(context: Context) : super(context)
    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs)
    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(
        context, attrs, defStyleAttr
    )

    /**
     * The pager takes this adapter when it is built, so assigning a new adapter after the first
     * attach does not reach the pager.
     */
    var listAdapter = BannerAdapter(BannerAdapter.LayoutType.PAGE)

    fun setFullResponseData(response: BannerResponse) {
        listAdapter.response = response
    }

    /**
     * Read on each event, so it can be set or swapped at any time; while it is null, events are
     * dropped.
     */
    var viewPagerCallback: BannerPageCallbacks.PageChangeListener? = null

    /**
     * Any existing child, including one inflated from XML, skips building; on reattach this keeps
     * the first pager and its single callback.
     */
    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        // The pager is built and added on the first attach, not in a constructor. It fills this
        // frame and forwards its scroll, state and selection events to viewPagerCallback.
        if (childCount > 0) return
        ViewPager2(context).apply {
            adapter = listAdapter
            registerOnPageChangeCallback(object : ViewPager2.OnPageChangeCallback() {
                override fun onPageScrollStateChanged(state: Int) {
                    viewPagerCallback?.onScrollStateChanged(state)
                }

                override fun onPageScrolled(
                    position: Int,
                    positionOffset: Float,
                    positionOffsetPixels: Int
                ) {
                    viewPagerCallback?.onPageScrolled(position, positionOffset, positionOffsetPixels)
                }

                override fun onPageSelected(position: Int) {
                    viewPagerCallback?.onPageSelected(position)
                }
            })
            // The qualified this adds the pager to the frame, filling it in both directions.
            this@BannerViewPager.addView(
                this, LayoutParams(
                    LayoutParams.MATCH_PARENT,
                    LayoutParams.MATCH_PARENT
                )
            )
        }
    }
}

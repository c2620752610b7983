/*
 * Wraps a vertical RecyclerView around one BannerAdapter to show banner lists. Callers set the
 * response and add entries to listAdapter before or after attaching, and the inner list shows
 * whatever the adapter holds once it exists.
 */
package app.banner.ui

import android.content.Context
import android.graphics.Rect
import android.view.View
import android.widget.FrameLayout
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.navercorp.nng.android.sdk.R
import com.navercorp.nng.android.sdk.api.entity.banner.BannerResponse

class BannerRecyclerView(context: Context) : FrameLayout(context) {
    // adapter for the banner list
    var listAdapter: BannerAdapter = BannerAdapter(BannerAdapter.LayoutType.BANNER)

    fun setFullResponseData(response: BannerResponse) {
        listAdapter.response = response
    }

    /**
     * The RecyclerView is created here, on the first attach, and it reuses listAdapter. Items added
     * earlier are therefore shown.
     */
    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        // A later attach, after this view was detached or moved, returns here, so a second
        // RecyclerView is never stacked on the first.
        if (childCount > 0) return
        val spacing = context.resources.getDimensionPixelSize(R.dimen.nng_spacing)

        val list = RecyclerView(context)
        list.layoutManager = LinearLayoutManager(context, RecyclerView.VERTICAL, false)
        list.adapter = listAdapter
        list.addItemDecoration(SpacingDecoration(spacing))
        addView(list, FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT))
    }

    class SpacingDecoration(val spacing: Int) : RecyclerView.ItemDecoration() {
        override fun getItemOffsets(outRect: Rect, view: View, parent: RecyclerView, state: RecyclerView.State) {
            super.getItemOffsets(outRect, view, parent, state)
            // Only the bottom is offset: with a spacing of 8 px, every row, the last included,
            // gets 8 px below it.
            outRect.bottom = spacing
        }
    }
}

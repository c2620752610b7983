/*
 * Supplies RecyclerView holders for banner images in one of two modes: BANNER, where each entry's
 * template picks a 1:1 square or a 280:62 wide frame, and PAGE, where every entry gets a full-size
 * image. Entries are kept in two lists, headers first and then content, and adapter positions run
 * across both. getItemViewType returns the entry's template ordinal, and onCreateViewHolder turns
 * it back into a template. The companion logs banner clicks tagged with the current session's
 * lounge id and the clicked item's index within its group.
 */
package app.banner.ui

import android.util.Pair
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ImageView

import androidx.recyclerview.widget.RecyclerView

import app.analytics.AnalyticsEvent
import app.analytics.AnalyticsLogger
import app.session.SessionInfo

import com.navercorp.nng.android.sdk.R
import com.navercorp.nng.android.sdk.api.entity.banner.BannerItem
import com.navercorp.nng.android.sdk.api.entity.banner.BannerResponse
import com.navercorp.nng.android.sdk.ui.custom.AspectRatioFrameLayout
import com.navercorp.nng.android.sdk.ui.custom.RoundRectImageView

class BannerAdapter(var layoutType: LayoutType) :
    RecyclerView.Adapter<BannerBaseViewHolder>() {

    companion object BannerClickTracker {

        /**
         * Sends one HOME_BANNER event with four key/value pairs; the lounge id is read from the
         * session at click time, not cached.
         */
        fun logClick(clickedItem: BannerItem, clickedIndex: Int, templateType: String) {
            AnalyticsLogger.log(
                AnalyticsEvent.HOME_BANNER,
                Pair("lounge_id", SessionInfo.getClientRegistry().getSession().getLoungeId()),
                Pair("template_type", templateType),
                Pair("feed_id", clickedItem.feedId),
                Pair("banner_index", clickedIndex)
            )
        }

        /**
         * The clicked item's index within its own group.
         */
        fun indexOf(bannerResponse: BannerResponse, clickedItem: BannerItem): Int {
            // Searches every group and returns the match's position within its own group. If
            // nothing matches, the result is the size of the last group, or 0 when there are no
            // groups.
            var currentIndex = 0

            for (group in bannerResponse.bannerGroups) {
                // the count restarts for every group
                currentIndex = 0
                for (item in group.bannerItems) {
                    if (item == clickedItem) {
                        // Compared with ==, so an equal item in an earlier group wins over the
                        // clicked one.
                        return currentIndex
                    }
                    currentIndex++
                }
            }
            return currentIndex
        }
    }

    enum class LayoutType {
        BANNER, PAGE
    }

    enum class ItemTemplate {
        SQUARE, LIST;

        companion object
    }

    /**
     * Not read by any of this class's methods.
     */
    var response: BannerResponse? = null

    var headerList = ArrayList<BannerEntry>()
    var contentList = ArrayList<BannerEntry>()

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): BannerBaseViewHolder {
        when (layoutType) {

            LayoutType.BANNER -> {
                // Maps the ordinal from getItemViewType back to a template; any other value, such
                // as -1, falls back to LIST.
                val type =
                    ItemTemplate.values().firstOrNull { it.ordinal == viewType }
                        ?: ItemTemplate.LIST

                when (type) {
                    ItemTemplate.SQUARE -> {
                        // The square template gives its ratio container a 1:1 ratio pair and wraps
                        // content in height.
                        val ratioContainer = AspectRatioFrameLayout(parent.context).apply {
                            layoutParams = FrameLayout.LayoutParams(
                                FrameLayout.LayoutParams.MATCH_PARENT,
                                FrameLayout.LayoutParams.WRAP_CONTENT
                            )
                            aspectType = 0
                            horizontalRatio = 1
                            verticalRatio = 1
                        }
                        val imageView = RoundRectImageView(parent.context).apply {
                            radius = R.dimen.nng_image_radius
                            scaleType = ImageView.ScaleType.CENTER_CROP
                            layoutParams = FrameLayout.LayoutParams(
                                FrameLayout.LayoutParams.MATCH_PARENT,
                                FrameLayout.LayoutParams.MATCH_PARENT
                            )
                        }
                        ratioContainer.addView(imageView)
                        return FrameViewHolder(this, ratioContainer, imageView)
                    }
                    ItemTemplate.LIST -> {
                        // Same structure as the square branch, but with a 280:62 ratio pair.
                        val ratioContainer = AspectRatioFrameLayout(parent.context).apply {
                            layoutParams = FrameLayout.LayoutParams(
                                FrameLayout.LayoutParams.MATCH_PARENT,
                                FrameLayout.LayoutParams.WRAP_CONTENT
                            )
                            aspectType = 0
                            horizontalRatio = 280
                            verticalRatio = 62
                        }
                        val imageView = RoundRectImageView(parent.context).apply {
                            radius = R.dimen.nng_image_radius
                            scaleType = ImageView.ScaleType.CENTER_CROP
                            layoutParams = FrameLayout.LayoutParams(
                                FrameLayout.LayoutParams.MATCH_PARENT,
                                FrameLayout.LayoutParams.MATCH_PARENT
                            )
                        }
                        ratioContainer.addView(imageView)
                        return FrameViewHolder(this, ratioContainer, imageView)
                    }
                }
            }
            LayoutType.PAGE -> {
                // PAGE mode ignores viewType and sets no radius, so every entry gets the same
                // full-size image holder.
                val imageView = RoundRectImageView(parent.context).apply {
                    scaleType = ImageView.ScaleType.CENTER_CROP
                    layoutParams = FrameLayout.LayoutParams(
                        FrameLayout.LayoutParams.MATCH_PARENT,
                        FrameLayout.LayoutParams.MATCH_PARENT
                    )
                }
                return ImageViewHolder(this, imageView)
            }
        }
    }

    override fun getItemViewType(position: Int): Int {
        // Positions at or past itemCount get -1, which onCreateViewHolder treats as LIST.
        return if (position < itemCount) {
            getItem(position).type.ordinal
        } else {
            -1
        }
    }

    override fun onBindViewHolder(holder: BannerBaseViewHolder, position: Int) {
        holder.bind(getItem(position))
    }

    fun getItem(position: Int): BannerEntry {
        // Headers come first. With 2 headers, position 1 is headerList[1] and position 3 is
        // contentList[1]. A position at or past itemCount throws.
        return if (position < headerList.size) headerList[position] else contentList[position - headerList.size]
    }

    /**
     * Appends to contentList only, after any earlier entries. No change notification is sent here,
     * so the caller has to refresh the adapter.
     */
    fun addItems(type: ItemTemplate, items: List<BannerItem>) {
        items.forEach {
            contentList.add(BannerEntry(type, it))
        }
    }

    override fun getItemCount() = headerList.size + contentList.size
}

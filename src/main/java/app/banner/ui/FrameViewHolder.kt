/*
 * Binds a banner entry to an image view: a click logs the banner's index when the adapter holds a
 * response, then shows its URL in a popup web view; Glide loads the image as a bitmap.
 */
package app.banner.ui

import android.view.ViewGroup
import android.widget.ImageView
import app.popup.ActivityTracker
import app.popup.WebViewFragmentFactory
import com.bumptech.glide.Glide
import java.util.Locale

/**
 * ImageView-based banner ViewHolder.
 *
 * Binds banners using Glide for image loading
 * and ActivityTracker for click navigation.
 */
class FrameViewHolder(
    val adapter: BannerAdapter,
    itemView: ViewGroup,
    val imageView: ImageView,
) : BannerBaseViewHolder(itemView) {

    override fun bind(entry: BannerEntry) {
        imageView.setOnClickListener {
            // Entries without a url get a listener that does nothing.
            entry.item.url?.let { url ->
                val transferData = adapter.response
                if (transferData != null) {
                    BannerAdapter.logClick(
                        entry.item,
                        BannerAdapter.indexOf(transferData, entry.item),
                        transferData.templateType.jackpotStr!!.uppercase(Locale.getDefault())
                    )
                }
                val activity = ActivityTracker.currentActivity!!
                ActivityTracker.PopupHost.popupFactory.show(
                    activity, url,
                    WebViewFragmentFactory(activity, url)
                )
            }
        }

        // The click listener is set before this check, so it still works when no activity is
        // tracked or it is finishing and the image load is skipped.
        val activity = ActivityTracker.currentActivity ?: return
        if (activity.isFinishing) return

        Glide.with(activity)
            .load(entry.item.imageUrl)
            .asBitmap()
            .into(imageView)
    }
}

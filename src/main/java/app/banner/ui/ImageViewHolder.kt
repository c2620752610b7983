/*
 * Binds a banner entry to a rounded image view: loads its picture and, on tap, logs the click and
 * opens the item's url in a web view popup.
 */
package app.banner.ui

import android.view.View
import app.popup.ActivityTracker
import app.popup.WebViewFragmentFactory
import com.bumptech.glide.Glide
import com.navercorp.nng.android.sdk.ui.custom.RoundRectImageView

class ImageViewHolder(val adapter: BannerAdapter, itemView: RoundRectImageView) : BannerBaseViewHolder(itemView) {
    override fun bind(entry: BannerEntry) {
        // The listener is set again on each bind because holders are reused, so a tap always uses
        // the entry bound last.
        itemView.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                if (entry.item.url != null) {
                    // With no response on the adapter, logging is skipped but the popup still
                    // opens.
                    adapter.response?.apply {
                        val clickTracker = BannerAdapter.BannerClickTracker
                        clickTracker.logClick(entry.item, clickTracker.indexOf(this, entry.item), templateType.jackpotStr.toUpperCase())
                    }

                    val activity = ActivityTracker.currentActivity!!
                    val url = entry.item.url!!
                    ActivityTracker.PopupHost.popupFactory.show(activity, url, WebViewFragmentFactory(activity, url))
                }
            }
        })

        // The cast holds because the constructor only accepts a RoundRectImageView.
        Glide.with(ActivityTracker.currentActivity).load(entry.item.imageUrl).asBitmap().into(itemView as RoundRectImageView)
    }
}

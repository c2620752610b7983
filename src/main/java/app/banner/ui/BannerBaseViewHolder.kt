/*
 * Base holder whose subclasses bind one BannerEntry to their item view.
 */
package app.banner.ui

import android.view.View
import androidx.recyclerview.widget.RecyclerView

abstract class BannerBaseViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
    abstract fun bind(entry: BannerEntry)
}

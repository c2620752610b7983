/*
 * Pairs one banner item with the template used to display it.
 */
package app.banner.ui

import com.navercorp.nng.android.sdk.api.entity.banner.BannerItem

class BannerEntry(val type: BannerAdapter.ItemTemplate, val item: BannerItem)

/*
 * Holds one banner group read by Gson: the items come from the JSON "list" field, and the banner
 * type says how this group is laid out.
 */
package com.navercorp.nng.android.sdk.api.entity.banner

import sdk.gson.DefaultValue

import com.google.gson.annotations.SerializedName

data class BannerGroup(
        // 해당 리스트모음 배너의 타입
        val bannerType: TypeBanner,
        @SerializedName("list") private var _bannerItems: MutableList<BannerItem>?,
) {
    /**
     * When the backing list is null, a new empty list is created under a lock and stored, so later
     * reads return that same list.
     */
    val bannerItems: List<BannerItem> get() = _bannerItems ?: synchronized(this) { ArrayList<BannerItem>().also { _bannerItems = it } }

    enum class TypeBanner(val code: Int) {
        @DefaultValue
        @SerializedName("IMAGE_SINGLE")
        IMAGE_SINGLE(1),

        @SerializedName("NOTICE_SINGLE")
        NOTICE_SINGLE(2),

        @SerializedName("IMAGE_DUAL_MAIN")
        IMAGE_DUAL_MAIN(11),

        @SerializedName("IMAGE_DUAL_SUB")
        IMAGE_DUAL_SUB(12),

        @SerializedName("IMAGE_LIST")
        IMAGE_LIST(21),
    }
}

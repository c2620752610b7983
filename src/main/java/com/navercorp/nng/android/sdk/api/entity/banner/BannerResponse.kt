/*
 * Turns cafe banner JSON into a layout type, a template type and a list of banner groups. The
 * nested deserializer reads an integer layout code and maps it to a layout and template pair. It
 * then parses the "mains" and "banners" arrays with the shared banner Gson. Each array the
 * template uses becomes a BannerGroup whose banner type follows that template, and bannerGroups
 * gives callers a list that is never null.
 */
package com.navercorp.nng.android.sdk.api.entity.banner

import sdk.gson.DefaultValue

import com.google.gson.JsonDeserializationContext
import com.google.gson.JsonDeserializer
import com.google.gson.JsonElement
import com.google.gson.annotations.SerializedName
import com.google.gson.reflect.TypeToken
import com.navercorp.nng.android.sdk.api.entity.banner.BannerGroup.TypeBanner
import com.navercorp.nng.android.sdk.api.settings.GsonSingleton

import java.lang.reflect.Type

data class BannerResponse(
        // 레이아웃 타입( landscape, portrait )
        val layoutType: TypeLayout,
        // 템플릿 타입( SINGLE, DUAL, LIST )
        val templateType: TypeTemplate,
        @SerializedName("banners") private var _bannerGroups: MutableList<BannerGroup>?,
) {
    class BannerResponseCafeDeserializer : JsonDeserializer<BannerResponse?> {
        /**
         * A null element throws NullPointerException. A non-object element makes asJsonObject
         * throw, and a missing "layout" key also fails at asInt.
         */
        override fun deserialize(json: JsonElement?, typeOfT: Type?, context: JsonDeserializationContext?): BannerResponse? {
            val jsonObj = json?.asJsonObject ?: throw NullPointerException()
            val layout: TypeLayout
            val template: TypeTemplate
            // Codes 1 and 2 are landscape and 101 to 103 are portrait. The last digit picks
            // single, dual or list, so 102 gives PORTRAIT with DUAL. Any other code falls back to
            // LANDSCAPE with SINGLE.
            when (jsonObj["layout"].asInt) {
                1    -> {
                    layout = TypeLayout.LANDSCAPE
                    template = TypeTemplate.SINGLE
                }
                2    -> {
                    layout = TypeLayout.LANDSCAPE
                    template = TypeTemplate.DUAL
                }
                101  -> {
                    layout = TypeLayout.PORTRAIT
                    template = TypeTemplate.SINGLE
                }
                102  -> {
                    layout = TypeLayout.PORTRAIT
                    template = TypeTemplate.DUAL
                }
                103  -> {
                    layout = TypeLayout.PORTRAIT
                    template = TypeTemplate.LIST
                }
                else -> {
                    layout = TypeLayout.LANDSCAPE
                    template = TypeTemplate.SINGLE
                }
            }

            // An absent or JSON-null array leaves the value null, so no group is built from it
            // below. An empty array still gives an empty list and therefore an empty group.
            val mains = if (jsonObj.has("mains") && !jsonObj["mains"].isJsonNull)
                GsonSingleton.bannerGson.fromJson<MutableList<BannerItem>>(jsonObj["mains"], object : TypeToken<MutableList<BannerItem>>() {}.type)
            else
                null
            val banners = if (jsonObj.has("banners") && !jsonObj["banners"].isJsonNull)
                GsonSingleton.bannerGson.fromJson<MutableList<BannerItem>>(jsonObj["banners"], object : TypeToken<MutableList<BannerItem>>() {}.type)
            else
                null

            // 배너 그룹 정보 작성
            val _bannerGroups = mutableListOf<BannerGroup>()
            // Only the arrays the template uses become groups. SINGLE takes mains, LIST takes
            // banners, and DUAL adds mains first, then banners.
            when (template) {
                TypeTemplate.SINGLE -> {
                    mains?.let {
                        _bannerGroups.add(BannerGroup(TypeBanner.IMAGE_SINGLE, it))
                    }
                }
                TypeTemplate.DUAL   -> {
                    mains?.let {
                        _bannerGroups.add(BannerGroup(TypeBanner.IMAGE_DUAL_MAIN, it))
                    }
                    banners?.let {
                        _bannerGroups.add(BannerGroup(TypeBanner.IMAGE_DUAL_SUB, it))
                    }
                }
                TypeTemplate.LIST   -> {
                    banners?.let {
                        _bannerGroups.add(BannerGroup(TypeBanner.IMAGE_LIST, it))
                    }
                }
            }
            // The group list is empty when the needed arrays were missing, but it is never null
            // here.
            return BannerResponse(layout, template, _bannerGroups)
        }
    }

    enum class TypeLayout(val code: Int, val jackpotStr: String) {
        @DefaultValue @SerializedName("LANDSCAPE") LANDSCAPE(0, "landscape"), @SerializedName("PORTRAIT") PORTRAIT(1, "portrait");
    }

    enum class TypeTemplate(val code: Int, val jackpotStr: String) {
        @DefaultValue @SerializedName("SINGLE") SINGLE(0, "SINGLE"), @SerializedName("DUAL") DUAL(1, "DUAL"), @SerializedName("LIST") LIST(2, "LIST");
    }

    /**
     * The backing list can still be null when Gson fills the object by reflection without this
     * deserializer. That case is replaced by an empty list stored under a lock.
     */
    val bannerGroups: List<BannerGroup> get() = _bannerGroups ?: synchronized(this) { ArrayList<BannerGroup>().also { _bannerGroups = it } }
}

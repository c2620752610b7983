package com.navercorp.nng.android.sdk.api.entity.banner

import com.google.gson.annotations.SerializedName

/**
 * All fields are nullable or primitive, because Gson may leave out any key.
 */
data class BannerItem constructor(
        // 배너 제목
        val title: String?,
        // 배너 이미지 URL
        val imageUrl: String?,
        // 이미지 가로값
        val imageWidth: Int,
        // 이미지 세로값
        val imageHeight: Int,
        // 배너의 게시글 ID
        @SerializedName("feedId", alternate = ["articleId"]) val feedId: Long,
        // 터치 이벤트 : url
        val url: String?,
        // 터치 이벤트 : scheme
        val scheme: String?,
)

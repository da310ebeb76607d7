/*
 * Holds an optional array of native ad entries, each a mutable record with flags, image and target
 * URLs, a position and names, defaulting to false, zero or null.
 */
package com.dradario.core.features.nativeads

class NativeAdsFeature {

    var nativeAds: Array<NativeAd>? = null

    data class NativeAd(
        @JvmField var enable: Boolean = false,
        @JvmField var hide_button: Boolean = false,
        @JvmField var imageUrl: String? = null,
        @JvmField var bigImageUrl: String? = null,
        @JvmField var url: String? = null,
        @JvmField var position: Int = 0,
        @JvmField var native_card_name: String? = null,
        @JvmField var app_id: String? = null
    )
}

/*
 * Holds one app's listing data (name, flags, description, image URLs, ids and title) as a mutable
 * data class whose properties each carry a config key name.
 */
package com.dradario.moreapps.model.entity

import com.dradario.custompromos.annotations.ConfigField
import com.dradario.custompromos.annotations.Optional

data class AppInfo @JvmOverloads constructor(
        @ConfigField("appName") var appName: String = "",
        @ConfigField("free") @Optional var free: Boolean = true,
        @ConfigField("new") @Optional var new: Boolean = false,
        @ConfigField("active") @Optional var active: Boolean = true,
        @ConfigField("appDescription")var appDescription: String = "",
        @ConfigField("back_landscape_image_url") @Optional var backLandImageUrl: String = "",
        @ConfigField("back_portrait_image_url") @Optional var backPortImageUrl: String = "",
        @ConfigField("icon_image_url") @Optional var iconImageUrl: String = "",
        @ConfigField("appId") var appId: String = "",
        @ConfigField("title") var title: String = "",
        @ConfigField("product_id") @Optional var productId: String = ""
)

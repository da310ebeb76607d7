/*
 * A Creative variant that points to a banner by URL, with its common fields held in a wrapped
 * CreativeData.
 */
package com.dradario.custoppromos.campaign.promotemplate.creative.creativetypes

import com.dradario.custoppromos.campaign.promotemplate.creative.Creative
import com.dradario.custoppromos.campaign.promotemplate.creative.CreativeData

data class BannerCreative(
    private val creativeData: CreativeData,
    val bannerUrl : String
) : Creative {
    override fun getCreativeData() = creativeData
}

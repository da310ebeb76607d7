/*
 * A Creative variant that points to HTML content by URL, with its common fields kept in the
 * wrapped CreativeData.
 */
package com.dradario.custoppromos.campaign.promotemplate.creative.creativetypes

import com.dradario.custoppromos.campaign.promotemplate.creative.Creative
import com.dradario.custoppromos.campaign.promotemplate.creative.CreativeData

data class HtmlCreative(
    private val creativeData: CreativeData,
    val htmlUrl : String
) : Creative {
    override fun getCreativeData() = creativeData
}

/*
 * A Creative variant carrying notification text (title, body and close-button label), with its
 * common fields kept in a private CreativeData.
 */
package com.dradario.custoppromos.campaign.promotemplate.creative.creativetypes

import com.dradario.custoppromos.campaign.promotemplate.creative.Creative
import com.dradario.custoppromos.campaign.promotemplate.creative.CreativeData

data class NotificationCreative(
    private val creativeData: CreativeData,
    val titleText : String,
    val bodyText : String,
    val closeButtonText : String
) : Creative {
    override fun getCreativeData() = creativeData
}

/*
 * A Creative variant for a system alert with title, body, action-button and close-button labels;
 * its CreativeData stays private and is read through getCreativeData.
 */
package com.dradario.custoppromos.campaign.promotemplate.creative.creativetypes

import com.dradario.custoppromos.campaign.promotemplate.creative.Creative
import com.dradario.custoppromos.campaign.promotemplate.creative.CreativeData

data class SystemAlertCreative(
    private val creativeData: CreativeData,
    val titleText : String,
    val bodyText : String,
    val actionButtonText : String,
    val closeButtonText : String
) : Creative {
    override fun getCreativeData() = creativeData
}

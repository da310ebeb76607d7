/*
 * Bundles campaign data and a promo template as a data class; equality, hashing and copy() all
 * rely on just these two properties.
 */
package com.dradario.custoppromos.campaign.campaigntypes

import com.dradario.custoppromos.campaign.Campaign
import com.dradario.custoppromos.campaign.CampaignData
import com.dradario.custoppromos.campaign.promotemplate.PromoTemplate

data class CustomCampaign(
        override val campaignData: CampaignData,
        override val promoTemplate: PromoTemplate): Campaign, PromoTemplatable

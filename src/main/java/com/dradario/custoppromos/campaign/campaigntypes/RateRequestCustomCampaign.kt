/*
 * Adds a public rateUrl string beside campaign data and promo template; being a constructor
 * property, it takes part in equality and copy().
 */
package com.dradario.custoppromos.campaign.campaigntypes

import com.dradario.custoppromos.campaign.Campaign
import com.dradario.custoppromos.campaign.CampaignData
import com.dradario.custoppromos.campaign.promotemplate.PromoTemplate

data class RateRequestCustomCampaign(
        override val campaignData: CampaignData,
        override val promoTemplate: PromoTemplate,
        val rateUrl: String) : Campaign, PromoTemplatable

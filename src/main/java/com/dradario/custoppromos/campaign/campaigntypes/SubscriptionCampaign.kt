/*
 * Wraps campaign data and a promo template into a data class, implementing Campaign and
 * PromoTemplatable purely through overridden constructor properties.
 */
package com.dradario.custoppromos.campaign.campaigntypes

import com.dradario.custoppromos.campaign.Campaign
import com.dradario.custoppromos.campaign.CampaignData
import com.dradario.custoppromos.campaign.promotemplate.PromoTemplate

data class SubscriptionCampaign(
        override val campaignData: CampaignData,
        override val promoTemplate: PromoTemplate) : Campaign, PromoTemplatable

/*
 * Carries campaign data and a promo template as a data class that satisfies both Campaign and
 * PromoTemplatable through its constructor properties.
 */
package com.dradario.custoppromos.campaign.campaigntypes

import com.dradario.custoppromos.campaign.Campaign
import com.dradario.custoppromos.campaign.CampaignData
import com.dradario.custoppromos.campaign.promotemplate.PromoTemplate

data class NotificationCampaign(
        override val campaignData: CampaignData,
        override val promoTemplate: PromoTemplate) : Campaign, PromoTemplatable

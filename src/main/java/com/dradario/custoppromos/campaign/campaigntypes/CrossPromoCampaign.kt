/*
 * Pairs campaign data with a promo template in an immutable data class, so two instances compare
 * equal exactly when both values match.
 */
package com.dradario.custoppromos.campaign.campaigntypes

import com.dradario.custoppromos.campaign.Campaign
import com.dradario.custoppromos.campaign.CampaignData
import com.dradario.custoppromos.campaign.promotemplate.PromoTemplate

data class CrossPromoCampaign(
        override val campaignData: CampaignData,
        override val promoTemplate: PromoTemplate): Campaign, PromoTemplatable

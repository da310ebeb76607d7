package com.dradario.custoppromos.campaign.campaigntypes

import com.dradario.custoppromos.campaign.CampaignData

/**
 * Both Int values take part in equals, hashCode and copy.
 */
data class InterstitialStaticCampaign(
        override val campaignData: CampaignData,
        override val loadingTimeoutSec: Int,
        override val precacheStep: Int
) : InterstitialCampaign

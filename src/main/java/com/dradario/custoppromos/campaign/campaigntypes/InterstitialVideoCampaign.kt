package com.dradario.custoppromos.campaign.campaigntypes

import com.dradario.custoppromos.campaign.CampaignData

/**
 * Mirrors InterstitialStaticCampaign's fields; the two types never compare equal.
 */
data class InterstitialVideoCampaign(
        override val campaignData: CampaignData,
        override val loadingTimeoutSec: Int,
        override val precacheStep: Int) : InterstitialCampaign

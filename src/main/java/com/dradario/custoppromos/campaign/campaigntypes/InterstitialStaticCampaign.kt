/*
 * Holds campaign data plus a loading timeout in seconds and a precache step, hiding both numbers
 * behind the getter overrides InterstitialCampaign declares.
 */
package com.dradario.custoppromos.campaign.campaigntypes

import com.dradario.custoppromos.campaign.CampaignData

data class InterstitialStaticCampaign(
        override val campaignData: CampaignData,
        private val loadingTimeoutSec: Int,
        private val precacheStep: Int
) : InterstitialCampaign {
    override fun getLoadingTimeoutSec() = loadingTimeoutSec
    override fun getPrecacheStep() = precacheStep
}

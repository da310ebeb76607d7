/*
 * Holds campaign data with a private loading timeout in seconds and precache step, read only
 * through the InterstitialCampaign getter overrides below.
 */
package com.dradario.custoppromos.campaign.campaigntypes

import com.dradario.custoppromos.campaign.CampaignData

data class InterstitialVideoCampaign(
        override val campaignData: CampaignData,
        private val loadingTimeoutSec: Int,
        private val precacheStep: Int) : InterstitialCampaign {
    override fun getLoadingTimeoutSec() = loadingTimeoutSec
    override fun getPrecacheStep() = precacheStep
}

package com.dradario.custoppromos.campaign

interface Campaign {
    val campaignData: CampaignData
}

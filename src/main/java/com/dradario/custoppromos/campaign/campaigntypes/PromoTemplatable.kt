package com.dradario.custoppromos.campaign.campaigntypes

import com.dradario.custoppromos.campaign.promotemplate.PromoTemplate

interface PromoTemplatable {
    val promoTemplate: PromoTemplate
}

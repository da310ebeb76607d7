/*
 * Holds one parsed campaign: ids, type, target users, impression limit, link, loading timeout,
 * placements and optional segments, with cardinality as its only mutable field. The constants give
 * the default timeout and the unlimited-impressions marker.
 */
package com.dradario.custoppromos.campaign

import com.dradario.custoppromos.campaign.placement.Placement
import com.dradario.custoppromos.campaign.segment.Segment

data class CampaignData constructor(
    val id: String,
    val name: String,
    val slug: String,
    val type: CampaignType,
    val targetUsers: String,
    val impressionsLimit: Int,
    var cardinality: Int,
    val link: String?,
    val contentLoadingTimeoutSec: Int,
    val placements: List<Placement>,
    val segments: List<Segment>?
) {
    companion object {
        const val DEFAULT_CONTENT_LOADING_TIMEOUT_SEC = 3
        const val IMPRESSION_LIMIT_UNLIMITED = -1
    }
}

/*
 * Parses a whole campaigns payload. The top-level segments, promo-templates and ad-placements
 * sections are each parsed into id-keyed maps first, then every entry of the campaigns array is
 * built against those maps. The maps must exist before any campaign is built, because campaigns
 * refer to their dependencies only by id. Campaigns the factory rejects are left out, and the rest
 * keep their array order.
 */
package com.dradario.custoppromos.campaign;

import kotlin.ranges.RangesKt;

import com.dradario.custoppromos.campaign.common.CampaignDependencyParserKt;
import com.dradario.custoppromos.campaign.placement.Placement;
import com.dradario.custoppromos.campaign.placement.PlacementFactoryKt;
import com.dradario.custoppromos.campaign.promotemplate.PromoTemplate;
import com.dradario.custoppromos.campaign.promotemplate.PromoTemplateFactoryKt;
import com.dradario.custoppromos.campaign.segment.Segment;
import com.dradario.custoppromos.campaign.segment.SegmentFactoryKt;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public final class CampaignParserKt {
    private static final String CAMPAIGNS_JSON_KEY = "campaigns";
    private static final String PLACEMENT_JSON_KEY = "ad-placements";
    private static final String PROMO_TEMPLATE_JSON_KEY = "promo-templates";
    private static final String SEGMENTS_JSON_KEY = "segments";

    /**
     * The top-level keys here use hyphens, while a campaign's own reference list is read under
     * ad_placements with an underscore.
     */
    public static final List<Campaign> parseCampaignsFromJson(JSONObject jsonObject) throws Throwable {
        return parseCampaignsFromJson(jsonObject, CampaignDependencyParserKt.parseDependency(jsonObject, SEGMENTS_JSON_KEY, SegmentFactoryKt.getBuildSegmentFromJson()), CampaignDependencyParserKt.parseDependency(jsonObject, PROMO_TEMPLATE_JSON_KEY, PromoTemplateFactoryKt.getBuildPromoTemplateFromJson()), CampaignDependencyParserKt.parseDependency(jsonObject, PLACEMENT_JSON_KEY, PlacementFactoryKt.getBuildPlacementFromJson()));
    }

    /**
     * Takes prebuilt maps, so callers can supply them directly. A missing campaigns array throws
     * JSONException; a null from buildCampaign just skips that entry, but an exception from it
     * stops the whole parse.
     */
    public static final List<Campaign> parseCampaignsFromJson(JSONObject jsonObject, Map<String, Segment> idToSegmentMap, Map<String, PromoTemplate> idToPromoTemplates, Map<String, ? extends Placement> idToPlacementMap) throws Throwable {
        JSONArray campaignsJson = jsonObject.getJSONArray(CAMPAIGNS_JSON_KEY);
        Collection<Campaign> campaigns = new ArrayList<>();
        for (int index : RangesKt.until(0, campaignsJson.length())) {
            JSONObject campaignJson = campaignsJson.getJSONObject(index);
            Campaign campaign = CampaignFactoryKt.buildCampaign(campaignJson, idToSegmentMap, idToPromoTemplates, idToPlacementMap);
            if (campaign != null) {
                campaigns.add(campaign);
            }
        }
        return (List<Campaign>) campaigns;
    }
}

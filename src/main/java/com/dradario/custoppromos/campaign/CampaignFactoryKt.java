/*
 * Turns one campaign JSON object into a typed Campaign, resolving its placements, segments and
 * promo template by id against maps built beforehand. buildCampaign first calls
 * campaignDataFromJson for the fields every type shares, then branches on
 * CampaignType.isPromoTemplatable. Templatable types also need a resolved promo template, while
 * the two interstitial types read a loading timeout and a precache step instead. Most rejected
 * input yields null rather than an exception, but an unknown type name throws
 * IllegalStateException.
 */
package com.dradario.custoppromos.campaign;

import android.util.Log;

import kotlin.ranges.RangesKt;
import kotlin.text.StringsKt;

import com.dradario.custoppromos.campaign.campaigntypes.CrossPromoCampaign;
import com.dradario.custoppromos.campaign.campaigntypes.CustomCampaign;
import com.dradario.custoppromos.campaign.campaigntypes.InterstitialCampaign;
import com.dradario.custoppromos.campaign.campaigntypes.InterstitialStaticCampaign;
import com.dradario.custoppromos.campaign.campaigntypes.InterstitialVideoCampaign;
import com.dradario.custoppromos.campaign.campaigntypes.NotificationCampaign;
import com.dradario.custoppromos.campaign.campaigntypes.RateRequestCustomCampaign;
import com.dradario.custoppromos.campaign.campaigntypes.SubscriptionCampaign;
import com.dradario.custoppromos.campaign.common.Identifiable;
import com.dradario.custoppromos.campaign.placement.Placement;
import com.dradario.custoppromos.campaign.promotemplate.PromoTemplate;
import com.dradario.custoppromos.campaign.segment.Segment;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class CampaignFactoryKt {
    private static final String ID_KEY = "id";
    private static final String TAG = "Campaign factory";

    /**
     * Returns null when the shared data can't be parsed, when a templatable campaign's template
     * can't be resolved, or when the type has no branch here. For example, a "cross_promo"
     * campaign whose promo_template id is not a key of idToPromoTemplates is dropped.
     */
    public static final Campaign buildCampaign(JSONObject jsonObject, Map<String, Segment> idToSegmentMap, Map<String, PromoTemplate> idToPromoTemplates, Map<String, ? extends Placement> idToPlacementMap) throws Throwable {
        CampaignData campaignData = campaignDataFromJson(jsonObject, idToSegmentMap, idToPlacementMap);
        // The type decides which extra data is required; a null campaignData skips this branch and
        // returns null just below.
        if (campaignData != null && campaignData.getType().isPromoTemplatable()) {
            PromoTemplate promoTemplate = promoTemplateFromJsonWithId(jsonObject, idToPromoTemplates);
            if (promoTemplate == null) {
                return null;
            }
            switch (campaignData.getType()) {
                case CROSS_PROMO:
                    return new CrossPromoCampaign(campaignData, promoTemplate);
                case SUBSCRIPTION:
                    return new SubscriptionCampaign(campaignData, promoTemplate);
                case RATE_REQUEST_CUSTOM:
                    return new RateRequestCustomCampaign(campaignData, promoTemplate, jsonObject.optString("rate_url"));
                case CUSTOM:
                    return new CustomCampaign(campaignData, promoTemplate);
                case NOTIFICATION:
                    return new NotificationCampaign(campaignData, promoTemplate);
                default:
                    return null;
            }
        } else if (campaignData == null) {
            return null;
        } else {
            // timeout is read again with InterstitialCampaign's default, so when the key is absent
            // the interstitial constructor gets that default and not the CampaignData one used for
            // the same key in campaignDataFromJson.
            int timeout = jsonObject.optInt("timeout", InterstitialCampaign.DEFAULT_LOADING_TIMEOUT_SEC);
            int precacheStep = jsonObject.optInt("precache_step", InterstitialCampaign.DEFAULT_PRECACHE_STEP);
            switch (campaignData.getType()) {
                case INTERSTITIAL_STATIC:
                    return new InterstitialStaticCampaign(campaignData, timeout, precacheStep);
                case INTERSTITIAL_VIDEO:
                    return new InterstitialVideoCampaign(campaignData, timeout, precacheStep);
                default:
                    return null;
            }
        }
    }

    /**
     * Reads the fields shared by all campaign types. A missing id, name, slug, type, target_users
     * or cardinality throws JSONException, which is caught, logged and turned into null; an
     * unknown type throws IllegalStateException, which is not caught and leaves through the
     * declared Throwable.
     */
    public static final CampaignData campaignDataFromJson(JSONObject jsonObject, Map<String, Segment> idToSegmentMap, Map<String, ? extends Placement> idToPlacementMap) throws Throwable {
        boolean hasValidSegments = true;
        try {
            String id = jsonObject.getString("id");
            String name = jsonObject.getString("name");
            String slug = jsonObject.getString("slug");
            String typeName = jsonObject.getString("type");
            CampaignType[] values = CampaignType.values();
            int length = values.length;
            CampaignType campaignType = null;
            int i = 0;
            // Matches the type string against enum names ignoring case, e.g. "interstitial_video"
            // gives INTERSTITIAL_VIDEO. A non-matching candidate keeps the previous result, so the
            // last match wins, and with distinct names at most one matches.
            while (i < length) {
                CampaignType candidate = values[i];
                if (!StringsKt.equals(typeName, candidate.name(), true)) {
                    candidate = campaignType;
                }
                i++;
                campaignType = candidate;
            }
            if (campaignType == null) {
                StringBuilder sb = new StringBuilder();
                sb.append(typeName);
                sb.append(" not found in ");
                sb.append(CampaignType.class.getSimpleName());
                throw new IllegalStateException(sb.toString());
            }
            String targetUsers = jsonObject.getString("target_users");
            int impressionsLimit = jsonObject.optInt("impressions_limit", CampaignData.IMPRESSION_LIMIT_UNLIMITED);
            int cardinality = getCardinality(jsonObject);
            // Null, not an empty string, when link is absent.
            String link = jsonObject.optString("link", null);
            int timeout = jsonObject.optInt("timeout", CampaignData.DEFAULT_CONTENT_LOADING_TIMEOUT_SEC);
            // A missing ad_placements array rejects the campaign outright; ids that aren't in the
            // map are dropped, so the list can also come back empty.
            List placements = objectsFromJsonArrayWithId(jsonObject, "ad_placements", idToPlacementMap);
            if (placements == null) {
                return null;
            }
            List segments = objectsFromJsonArrayWithId(jsonObject, "segments", idToSegmentMap);
            // A campaign without a segments array is not restricted to any segment
            if (segments != null) {
                hasValidSegments = !segments.isEmpty();
            }
            // At least one resolved placement is required, and a segments array that is present
            // but resolves to nothing rejects the campaign; e.g. segments [{"id":"s9"}] with no
            // "s9" in the map gives an empty list and null.
            if (!placements.isEmpty() && hasValidSegments) {
                return new CampaignData(id, name, slug, campaignType, targetUsers, impressionsLimit, cardinality, link, timeout, placements, segments);
            }
            Log.d(TAG, "campaign not parsed because placement or segments is not valid");
            return null;
        } catch (JSONException e) {
            Log.d(TAG, "campaign not parsed because: " + e);
            return null;
        }
    }

    /**
     * Resolves an array of objects carrying an id under objectKey to the mapped objects, in array
     * order. Returns null when the key is absent or not an array, and skips ids that have no
     * mapping; an element that isn't an object or lacks id throws JSONException. Duplicate ids
     * give duplicate entries.
     */
    public static final <T extends Identifiable> List<T> objectsFromJsonArrayWithId(JSONObject jsonObject, String objectKey, Map<String, ? extends T> idToObjectMap) throws JSONException {
        JSONArray objectsJson = jsonObject.optJSONArray(objectKey);
        List<T> objects = null;
        if (objectsJson != null) {
            Collection<T> found = new ArrayList<>();
            for (int index : RangesKt.until(0, objectsJson.length())) {
                String id = objectsJson.getJSONObject(index).getString(ID_KEY);
                T identifiable = idToObjectMap.get(id);
                if (identifiable != null) {
                    found.add(identifiable);
                }
            }
            objects = (List<T>) found;
        }
        return objects;
    }

    /**
     * Null when promo_template is absent or its id has no mapping; a promo_template object without
     * an id throws JSONException to the caller.
     */
    public static final PromoTemplate promoTemplateFromJsonWithId(JSONObject jsonObject, Map<String, PromoTemplate> idToPromoTemplateMap) throws JSONException {
        JSONObject promoTemplateJson = jsonObject.optJSONObject("promo_template");
        return promoTemplateJson != null ? idToPromoTemplateMap.get(promoTemplateJson.getString("id")) : null;
    }

    // A non-positive cardinality means no limit
    private static final int getCardinality(JSONObject jsonObject) throws JSONException {
        // getInt makes cardinality required; a missing or non-numeric value throws JSONException,
        // which campaignDataFromJson turns into null.
        int cardinality = jsonObject.getInt("cardinality");
        if (cardinality <= 0) {
            cardinality = Integer.MAX_VALUE;
        }
        return cardinality;
    }
}

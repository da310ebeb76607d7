/*
 * Builds a simple alert promo config from a campaign, fixing every value in the constructor.
 * Priority and impressions limit come from the campaign data, the promo name from the campaign id
 * rather than its name, and the rotator mode is Random. The handler list starts empty and the type
 * is SIMPLE_CROSS_PROMO. The title packs the campaign name, cardinality and impressions limit into
 * one string, and the description is the campaign name. The button texts and URL are fixed
 * literals. All rotator and remaining PromoConfig behaviour comes from
 * SimpleAlertPromoConfig.DefaultImpls, so the rotator count is 1 and the rotator index -1.
 */
package com.dradario.custoppromos.promos.config.campaign;

import com.dradario.custoppromos.PromoConstants;
import com.dradario.custoppromos.campaign.Campaign;
import com.dradario.custoppromos.promos.config.SimpleAlertPromoConfig;
import com.dradario.custoppromos.promos.eventhandlers.PromoEventHandler;
import com.dradario.custoppromos.promos.promo.PromoType;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class CampaignSimpleAlertPromoConfig implements SimpleAlertPromoConfig {

    private final int priority;
    private final int totalImpressionsLimit;
    private final String promoName;
    private final PromoConstants.RotatorMode rotatorMode;
    private final List<PromoEventHandler> promoHandlers;
    private final PromoType promoType;
    private final String title;
    private final String description;
    private final String buttonAction;
    private final String buttonCancel;
    private final String url;

    /**
     * Initializes config with default data.
     *
     * @param campaign  Data for campaign and campaign param.
     */
    public CampaignSimpleAlertPromoConfig(Campaign campaign) {
        this.priority = campaign.getCampaignData().getCardinality();
        this.totalImpressionsLimit = campaign.getCampaignData().getImpressionsLimit();
        // Analytics params report this id as "promoName"; with the rotator count at 1 no index
        // suffix is appended.
        this.promoName = campaign.getCampaignData().getId();
        this.rotatorMode = PromoConstants.RotatorMode.Random;
        // Nothing here adds to this list, so getPromoHandlers returns an empty list.
        this.promoHandlers = new ArrayList<>();
        this.promoType = PromoType.SIMPLE_CROSS_PROMO;
        // Example: name "Spring", cardinality 5 and limit 10 give
        // "CampName:Spring,Card:5,ImprLim:10".
        this.title = "CampName:" + campaign.getCampaignData().getName() + ",Card:" + campaign.getCampaignData().getCardinality()
                + ",ImprLim:" + campaign.getCampaignData().getImpressionsLimit();
        this.description = campaign.getCampaignData().getName();
        this.buttonAction = "Stub Ok";
        this.buttonCancel = "Stub Cancel";
        this.url = "https://www.google.by/";
    }

    @Override
    public int calculateIndex(int impressionsCount) {
        // Always returns -1, whatever the count.
        return SimpleAlertPromoConfig.DefaultImpls.calculateIndex(this, impressionsCount);
    }

    /**
     * Yields a map with only "promoName" set to the campaign id, since getRotatorCount here
     * returns 1.
     */
    @Override
    public Map<String, String> getAnalyticsParams() {
        return SimpleAlertPromoConfig.DefaultImpls.getAnalyticsParams(this);
    }

    @Override
    public JSONObject getGetOriginalObject() throws JSONException {
        return SimpleAlertPromoConfig.DefaultImpls.getGetOriginalObject(this);
    }

    /**
     * A null or empty array throws IllegalArgumentException; otherwise out-of-range indexes map to
     * 0.
     */
    @Override
    public int getIndexInArray(JSONArray list, int index) {
        return SimpleAlertPromoConfig.DefaultImpls.getIndexInArray(this, list, index);
    }

    @Override
    public PromoConstants.PromoHandlersMode getPromoHandlersMode() {
        return SimpleAlertPromoConfig.DefaultImpls.getPromoHandlersMode(this);
    }

    @Override
    public boolean getResetOnUpdate() {
        return SimpleAlertPromoConfig.DefaultImpls.getResetOnUpdate(this);
    }

    @Override
    public int getRotatorCount() {
        return SimpleAlertPromoConfig.DefaultImpls.getRotatorCount(this);
    }

    /**
     * Returns -1, which no call in this class changes.
     */
    @Override
    public int getRotatorIndex() {
        return SimpleAlertPromoConfig.DefaultImpls.getRotatorIndex(this);
    }

    @Override
    public int getTotalClickLimit() {
        return SimpleAlertPromoConfig.DefaultImpls.getTotalClickLimit(this);
    }

    /**
     * Does nothing, so the rotator index stays -1 however many impressions are passed.
     */
    @Override
    public void updateIndex(int impressionsCount) {
        SimpleAlertPromoConfig.DefaultImpls.updateIndex(this, impressionsCount);
    }

    @Override
    public int getPriority() {
        return priority;
    }

    @Override
    public int getTotalImpressionsLimit() {
        return totalImpressionsLimit;
    }

    @Override
    public String getPromoName() {
        return promoName;
    }

    @Override
    public PromoConstants.RotatorMode getRotatorMode() {
        return rotatorMode;
    }

    @Override
    public List<PromoEventHandler> getPromoHandlers() {
        return promoHandlers;
    }

    @Override
    public PromoType getPromoType() {
        return promoType;
    }

    @Override
    public String getTitle() {
        return title;
    }

    @Override
    public String getDescription() {
        return description;
    }

    @Override
    public String getButtonAction() {
        return buttonAction;
    }

    @Override
    public String getButtonCancel() {
        return buttonCancel;
    }

    @Override
    public String getUrl() {
        return url;
    }
}

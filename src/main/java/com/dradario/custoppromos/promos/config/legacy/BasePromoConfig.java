/*
 * Parses one legacy promo's JSON into its name, type, event handlers, impression and click limits,
 * reset flag and handler mode. The raw JSON is kept so that subclasses can read further keys on
 * demand through the string helpers. A string value may be plain or a map from locale keys to
 * text. The helpers resolve that map against the device locale and fall back to English.
 */
package com.dradario.custoppromos.promos.config.legacy;

import com.dradario.custoppromos.ConfigManager;
import com.dradario.custoppromos.PromoConstants;
import com.dradario.custoppromos.promos.config.PromoConfig;
import com.dradario.custoppromos.promos.eventhandlers.OldPromoEventHandler;
import com.dradario.custoppromos.promos.eventhandlers.PromoEventHandler;
import com.dradario.custoppromos.promos.promo.PromoType;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class BasePromoConfig implements PromoConfig {
    protected static final String DEFAULT_LOCALE = "en";
    private static final String REGION_PREFIX = "-r";
    private JSONObject mOriginal;
    private ArrayList<PromoEventHandler> mPromoHandlers;
    private String mPromoName;
    private PromoType mPromoType;
    /**
     * Stays -1 when parsing fails before totalImpressionsLimit is read.
     */
    private int mTotalImpressionsLimit = -1;
    private PromoConstants.PromoHandlersMode mPromoHandlersMode;
    private boolean mResetOnUpdate;
    private int mTotalClickLimit;

    public BasePromoConfig(JSONObject original) {
        mOriginal = original;
        // The required keys are read in order. A JSONException on any of them skips the rest,
        // leaving those fields null, -1, false or 0. In that case mTotalClickLimit is 0, not -1.
        // In verbose mode the failure is rethrown instead.
        try
        {
            mPromoName = mOriginal.getString("promoName");
            mPromoType = PromoType.find(mOriginal.getString("promoType"));
            mPromoHandlers = getHandlers(mOriginal.getJSONArray("handlers"));
            mTotalImpressionsLimit = mOriginal.getInt("totalImpressionsLimit");
            mResetOnUpdate = optBoolean("resetOnUpdate", false);
            // The JSON key is plural. A missing or non-integer value gives -1.
            mTotalClickLimit = getIntegerWithDefault(mOriginal, "totalClicksLimit", -1);

        }
        catch (JSONException e)
        {
            e.printStackTrace();
            if (ConfigManager.isVerboseMode())
                throw new IllegalStateException(e);
        }
        // This runs outside the try, so the handler mode is set even when parsing failed. A
        // missing key gives an empty string, and And is passed as the fallback.
        String handlersMode = mOriginal.optString("handlersMode");
        mPromoHandlersMode = PromoConstants.PromoHandlersMode.fromString(handlersMode, PromoConstants.PromoHandlersMode.And);
    }

    public boolean optBoolean(String name, boolean defaultValue) {
        return getOriginalObject().optBoolean(name, defaultValue);
    }

    protected JSONObject getOriginalObject() {
        return mOriginal;
    }

    @Override
    public Map<String, String> getAnalyticsParams() {
        Map<String, String> params = new HashMap<>();
        params.put("promoName", getPromoName());
        return params;
    }

    /**
     * Each element needs eventName, impressionIndex and comparator, while impressionStartIndex
     * defaults to -1. One element missing a required key throws, and that aborts the whole
     * constructor parse.
     */
    private ArrayList<PromoEventHandler> getHandlers(JSONArray jsonArray) throws JSONException {
        ArrayList<PromoEventHandler> result = new ArrayList<>();
        for (int i = 0; i < jsonArray.length(); i++) {
            JSONObject jsonObject = jsonArray.getJSONObject(i);
            String event = jsonObject.getString("eventName");
            int number = jsonObject.getInt("impressionIndex");
            int impressionStartIndex = jsonObject.optInt("impressionStartIndex", -1);
            PromoConstants.PromoComparator comparator = PromoConstants.PromoComparator.fromString(jsonObject.getString("comparator"));
            result.add(new OldPromoEventHandler(event, impressionStartIndex, number, comparator));
        }
        return result;
    }

    /**
     * This goes through the two-argument overload, which subclasses override. In a rotator config
     * it therefore picks the current variant.
     */
    public String getString(String name) throws JSONException {
        return getString(getOriginalObject(), name);
    }

    /**
     * Returns null instead of throwing when the key is missing or cannot be read.
     */
    public String optString(String name) {
        try {
            return getString(name);
        } catch (JSONException e) {
            return null;
        }
    }

    /**
     * A nested object is treated as a map from locale to text. Any other value is read as a plain
     * string.
     */
    String getString(JSONObject object, String name) throws JSONException {
        if (object.optJSONObject(name) != null)
            return getLocalizedString(object.getJSONObject(name));
        return object.getString(name);
    }

    String getStringWithDefault(JSONObject object, String name, String defaultValue) {
        try {
            return getString(object, name);
        } catch (JSONException e) {
            return defaultValue;
        }
    }

    Integer getInteger(JSONObject object, String name) throws JSONException {
        return object.getInt(name);
    }

    Integer getIntegerWithDefault(JSONObject object, String name, Integer defaultValue) {
        try {
            return getInteger(object, name);
        } catch (JSONException e) {
            return defaultValue;
        }
    }

    @Override
    public int getTotalClickLimit() {
        return mTotalClickLimit;
    }


    /**
     * Tries the most specific key first. For a device locale of pt_BR it tries "pt-rBR", then
     * "pt", then "en". If none exists, optString returns an empty string, not null.
     */
    protected String getLocalizedString(JSONObject object)
    {
        String mainLanguage = Locale.getDefault().getLanguage();
        String fullLanguage = mainLanguage + REGION_PREFIX + Locale.getDefault().getCountry();
        try {
            return object.getString(fullLanguage);
        } catch (JSONException e) {
            try {
                return object.getString(mainLanguage);
            } catch (JSONException ex) {
                return object.optString(DEFAULT_LOCALE);
            }
        }
    }

    @Override
    public int getTotalImpressionsLimit() {
        return mTotalImpressionsLimit;
    }

    @Override
    public String getPromoName() {
        return mPromoName;
    }

    @Override
    public PromoConstants.PromoHandlersMode getPromoHandlersMode() {
        return mPromoHandlersMode;
    }

    @Override
    public List<PromoEventHandler> getPromoHandlers() {
        return mPromoHandlers;
    }

    @Override
    public PromoType getPromoType() {
        return mPromoType;
    }

    /**
     * Every legacy config reports the same priority, 0.
     */
    @Override
    public int getPriority() {
        return 0;
    }

    @Override
    public boolean getResetOnUpdate() {
        return mResetOnUpdate;
    }

    @Override
    public JSONObject getGetOriginalObject() {
        return mOriginal;
    }
}

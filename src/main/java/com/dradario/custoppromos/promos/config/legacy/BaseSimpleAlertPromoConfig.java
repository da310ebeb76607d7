/*
 * Reads the title, description, button labels and URL of a simple alert promo through the
 * rotator-aware string lookup. It pins rotation to the first variant. Both calculateIndex and
 * getIndexInArray always return 0, so array-valued keys always yield their first element.
 */
package com.dradario.custoppromos.promos.config.legacy;

import com.dradario.custoppromos.ConfigManager;
import com.dradario.custoppromos.CounterFactory;
import com.dradario.custoppromos.promos.config.SimpleAlertPromoConfig;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class BaseSimpleAlertPromoConfig extends BaseRotatorPromoConfig implements SimpleAlertPromoConfig {
    private static final String URL_KEY = "url";

    public BaseSimpleAlertPromoConfig(JSONObject original, CounterFactory counterFactory) {
        super(original, counterFactory);
    }

    /**
     * Always 0, so updateIndex sets the index to the first variant and the shared counter is never
     * read or written here.
     */
    @Override
    public int calculateIndex(int impressionsCount) {
        return 0;
    }

    /**
     * Every array-valued key resolves to its first element, whatever the rotator index is.
     */
    @Override
    public int getIndexInArray(JSONArray array, int index) {
        return 0;
    }

    private String parseUrl(JSONObject object) throws JSONException {
        if (getRotatorIndex() == INVALID_ROTATOR_INDEX) {
            return null;
        }
        JSONArray array = object.optJSONArray(URL_KEY);
        if (array == null) {
            return object.getString(URL_KEY);
        }
        int pos = getIndexInArray(array, getRotatorIndex());
        return array.getString(pos);
    }

    /**
     * Null when the key is missing or the rotator index is invalid.
     */
    @Override
    public String getTitle() {
        return getStringWithDefault(getOriginalObject(), "title", null);
    }

    @Override
    public String getDescription() {
        return getStringWithDefault(getOriginalObject(), "description", null);
    }

    @Override
    public String getButtonAction() {
        return getStringWithDefault(getOriginalObject(), "buttonAction", null);
    }

    @Override
    public String getButtonCancel() {
        return getStringWithDefault(getOriginalObject(), "buttonCancel", null);
    }

    /**
     * Unlike the other getters, a missing url is logged and, in verbose mode, thrown as
     * IllegalStateException.
     */
    @Override
    public String getUrl() {
        try {
            return getString(getOriginalObject(), URL_KEY);
        } catch (JSONException e) {
            e.printStackTrace();
            if (ConfigManager.isVerboseMode()) {
                throw new IllegalStateException(e);
            }
            return null;
        }
    }
}

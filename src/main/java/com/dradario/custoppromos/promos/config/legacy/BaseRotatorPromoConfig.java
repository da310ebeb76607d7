/*
 * Adds variant rotation to the legacy promo config. Several values can be JSON arrays, and the
 * current rotator index chooses which element the string getters return. calculateIndex asks the
 * configured rotator mode for the next index and stores it in a counter keyed by the promo name.
 * updateIndex stores that result as the current index, which the getters and analytics parameters
 * then use.
 */
package com.dradario.custoppromos.promos.config.legacy;

import com.dradario.custoppromos.Counter;
import com.dradario.custoppromos.CounterFactory;
import com.dradario.custoppromos.PromoConstants;
import com.dradario.custoppromos.promos.config.RotatorPromoConfig;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public abstract class BaseRotatorPromoConfig extends BasePromoConfig implements RotatorPromoConfig {
    private static final String ROTATOR_COUNT_KEY = "rotatorCount";
    private static final String ROTATOR_MODE_KEY = "rotatorMode";
    private int mRotatorCount;
    private PromoConstants.RotatorMode mMode;
    /**
     * Stays 0 until updateIndex runs, so the first element is read before then.
     */
    private int mRotatorIndex;
    private Counter mIndexCounter;

    public BaseRotatorPromoConfig(JSONObject original, CounterFactory counterFactory) {
        super(original);
        // Both keys fall back when missing: the count to DEFAULT_ROTATOR_COUNT and the mode to
        // "Random".
        mRotatorCount = getIntegerWithDefault(original, ROTATOR_COUNT_KEY, DEFAULT_ROTATOR_COUNT);
        String modeStr = getStringWithDefault(original, ROTATOR_MODE_KEY, "Random");
        mMode = PromoConstants.RotatorMode.fromString(modeStr);
        // The counter is keyed by promo name, so configs with the same name share the last index.
        mIndexCounter = counterFactory.getIndexCounter(getPromoName());
    }

    @Override
    public int getRotatorIndex() {
        return mRotatorIndex;
    }

    @Override
    public int getRotatorCount() {
        return mRotatorCount;
    }

    @Override
    public PromoConstants.RotatorMode getRotatorMode() {
        return mMode;
    }

    @Override
    public int getIndexInArray(JSONArray array, int index) {
        if (array == null || array.length() == 0)
        {
            throw new IllegalArgumentException("list can't be empty");
        }
        // An index past the end falls back to the first element. For example, a 3-element array
        // with index 5 gives 0.
        return index >= array.length() ? 0 : index;
    }

    @Override
    public Map<String, String> getAnalyticsParams() {
        return new HashMap<String, String>() {{
            // The suffix is one-based. With a rotator count of 3 and index 1, "promo" becomes
            // "promo_2". With a count of 1 there is no suffix.
            String suffix = mRotatorCount > 1 ? "_" + String.valueOf(getRotatorIndex() + 1) : "";
            put("promoName", getPromoName() + suffix);
        }};
    }

    @Override
    public int calculateIndex(int impressionsCount) {
        // The mode receives the impression count, the previously stored index and the variant
        // count. The result is written back so that the next call continues from it.
        int newIndex = getRotatorMode().next(impressionsCount, mIndexCounter.get(), getRotatorCount());
        mIndexCounter.set(newIndex);
        return newIndex;
    }

    /**
     * This must run before the rotated getters for them to see a new variant.
     */
    @Override
    public void updateIndex(int impressionsCount) {
        mRotatorIndex = calculateIndex(impressionsCount);
    }

    @Override
    public String getString(JSONObject object, String name) throws JSONException {
        // The invalid index makes every rotated string lookup return null instead of reading the
        // JSON.
        if (getRotatorIndex() == INVALID_ROTATOR_INDEX) {
            return null;
        }
        // The value may be an array indexed by the rotator position
        JSONArray array = object.optJSONArray(name);
        if (array != null) {
            int index = getIndexInArray(array, getRotatorIndex());
            // An element may be an object holding localized strings
            JSONObject nestedObject = array.optJSONObject(index);
            if (nestedObject != null)
                return getLocalizedString(nestedObject);
            // Otherwise the element is a plain string
            return array.getString(index);
        }
        // Not an array: plain or localized value
        return super.getString(object, name);
    }
}

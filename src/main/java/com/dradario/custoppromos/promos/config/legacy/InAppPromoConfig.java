/*
 * Adds in-app display settings to the graphics promo config: close delay, touch area, close icon
 * size and fill. Each setting is read from the JSON on every call and falls back to a constant
 * when the key is missing or has the wrong type.
 */
package com.dradario.custoppromos.promos.config.legacy;

import com.dradario.custoppromos.CounterFactory;

import java.lang.ref.WeakReference;
import java.util.List;

import org.json.JSONObject;

public class InAppPromoConfig extends GraphicsPromoConfig
{
    private static final String CLOSE_TIME_KEY="close_time";
    private static final String TOUCH_AREA_KEY = "touch_area_size";
    private static final String CLOSE_ICON_SIZE_KEY = "close_icon_size";
    private static final String IS_CLOSE_ICON_FILLED_KEY = "is_close_icon_filled";

    // Defaults
    private static final double DEFAULT_CLOSE_TIME = 3;
    private static final int DEFAULT_TOUCH_AREA = 30;
    private static final boolean DEFAULT_IS_CLOSE_ICON_FILLED = true;
    private static final int DEFAULT_CLOSE_ICON_SIZE = 24;

    /**
     * Stores the filter only when none is held, the same rule as the other createConfig methods.
     */
    public static InAppPromoConfig createConfig(JSONObject original, CounterFactory counterFactory, PackageFilter filter) {
        if (sFilter == null || sFilter.get() == null)
            sFilter = new WeakReference<>(filter);
        return new InAppPromoConfig(original, counterFactory);
    }

    /**
     * The filter must be set before construction. The constructor reads it when the JSON has a
     * urlScheme array.
     */
    protected InAppPromoConfig(JSONObject original, CounterFactory counterFactory) {
        super(original, counterFactory);
    }

    @Override
    public List<String> getAllImageUrls() {
        return super.getAllImageUrls();
    }

    @Override
    public String getImageUrl() {
        return super.getImageUrl();
    }

    public double getCloseTime() {
        // Defaults to 3 when close_time is missing or not numeric.
        return getOriginalObject().optDouble(CLOSE_TIME_KEY, DEFAULT_CLOSE_TIME);
    }

    public int getTouchArea() {
        return getOriginalObject().optInt(TOUCH_AREA_KEY, DEFAULT_TOUCH_AREA);
    }

    public boolean isCloseIconFilled() {
        return getOriginalObject().optBoolean(IS_CLOSE_ICON_FILLED_KEY, DEFAULT_IS_CLOSE_ICON_FILLED);
    }

    public int getCloseIconSize() {
        return getOriginalObject().optInt(CLOSE_ICON_SIZE_KEY, DEFAULT_CLOSE_ICON_SIZE);
    }
}

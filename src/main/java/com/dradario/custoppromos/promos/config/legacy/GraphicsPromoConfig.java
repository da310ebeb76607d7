/*
 * Exposes the image URLs of a graphics cross promo. The src_image key may hold an array of
 * per-locale objects, one locale object, or a plain string. getAllImageUrls collects every URL
 * from whichever form is present. getImageUrl returns only the one for the current variant and
 * locale.
 */
package com.dradario.custoppromos.promos.config.legacy;

import com.dradario.custoppromos.CounterFactory;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class GraphicsPromoConfig extends SimpleCrossPromoConfig {
    private static final String IMAGE_KEY = "src_image";

    public GraphicsPromoConfig(JSONObject original, CounterFactory counterFactory) {
        super(original, counterFactory);
    }

    /**
     * Only the first filter ever given is kept, until it is cleared, and it is shared with the
     * other createConfig methods.
     */
    public static GraphicsPromoConfig createConfig(JSONObject original, CounterFactory counterFactory, PackageFilter filter) {
        if (sFilter == null || sFilter.get() == null)
            sFilter = new WeakReference<>(filter);
        return new GraphicsPromoConfig(original, counterFactory);
    }

    public List<String> getAllImageUrls() {
        List<String> result = new ArrayList<>();
        JSONArray jsonArray = getOriginalObject().optJSONArray(IMAGE_KEY);
        // The array form yields one localized URL per element. Elements that are not objects are
        // skipped.
        if (jsonArray != null && jsonArray.length() != 0)
        {
            for (int i = 0; i < jsonArray.length(); i++) {
                JSONObject jsonObject = jsonArray.optJSONObject(i);
                if (jsonObject != null) {
                    result.add(getLocalizedString(jsonObject));
                }
            }
        }
        else
        {
            // The object form yields the URL for every locale in the object, not only the device's
            // locale.
            JSONObject object = getOriginalObject().optJSONObject(IMAGE_KEY);
            if (object != null) {
                Iterator<String> iterator = object.keys();
                while (iterator.hasNext()) {
                    String urlLocalization = iterator.next();
                    String url = object.optString(urlLocalization);
                    result.add(url);
                }
            } else {
                String optString = getOriginalObject().optString(IMAGE_KEY);
                // A missing key gives an empty string, so the result is then an empty list.
                if (!optString.isEmpty()) {
                    result.add(optString);
                }
            }
        }
        return result;
    }

    public String getImageUrl() {
        // This goes through the rotator-aware lookup, so an array picks the element at the current
        // rotator index. The result is null when the key is missing.
        return getStringWithDefault(getOriginalObject(), IMAGE_KEY, null);
    }

}

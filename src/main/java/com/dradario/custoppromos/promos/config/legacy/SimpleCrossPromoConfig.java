/*
 * Rotates only among cross-promo variants whose target apps are not all installed. At construction
 * it checks each entry of the urlScheme array against a shared package filter and keeps the
 * positions with at least one missing package. It then reports the number of kept positions as the
 * rotator count. calculateIndex maps the rotator's position into that list, so the rotated getters
 * read the matching variant.
 */
package com.dradario.custoppromos.promos.config.legacy;

import com.dradario.custoppromos.ConfigManager;
import com.dradario.custoppromos.CounterFactory;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class SimpleCrossPromoConfig extends BaseSimpleAlertPromoConfig {
    public interface PackageFilter {
        boolean isPackageInstalled(String packageName);
    }

    /**
     * Static and set once: later createConfig calls replace it only after it has been cleared.
     */
    protected static WeakReference<PackageFilter> sFilter;
    private static final String URL_SCHEMES_KEY = "urlScheme";
    /**
     * Holds scheme positions with at least one package not installed, or every index below the
     * rotator count when there is no urlScheme array.
     */
    private List<Integer> mValidIndexes;

    /**
     * An element may be one package or an array of packages. It counts as not installed if any of
     * its packages is missing. For example, with [["a","b"],"c"], where only b is absent, the
     * result is [0].
     */
    private static List<Integer> getNotInstalledIndexes(JSONArray array, PackageFilter filter) {
        List<Integer> result = new ArrayList<>();
        for (int i = 0; i < array.length(); i++)
        {
            JSONArray innerArray = array.optJSONArray(i);
            if (innerArray != null)
            {
                for (int j = 0; j < innerArray.length(); j++) {
                    if (!filter.isPackageInstalled(innerArray.optString(j))) {
                        result.add(i);
                        break;
                    }
                }
            }
            else if (!filter.isPackageInstalled(array.optString(i)))
            {
                result.add(i);
            }
        }
        return result;
    }

    public boolean checkPackages() {
        // True when at least one variant can still be shown.
        return mValidIndexes != null && !mValidIndexes.isEmpty();
    }

    public static SimpleCrossPromoConfig createConfig(JSONObject original, CounterFactory counterFactory, PackageFilter filter) {
        if (sFilter == null || sFilter.get() == null)
            sFilter = new WeakReference<>(filter);
        return new SimpleCrossPromoConfig(original, counterFactory);
    }

    protected SimpleCrossPromoConfig(JSONObject original, CounterFactory counterFactory) {
        super(original, counterFactory);
        // While this runs, mValidIndexes is still null, so getAllIndexes uses the parent rotator
        // count.
        mValidIndexes = getValidIndexes();
    }

    @Override
    public int getRotatorCount() {
        if (mValidIndexes == null) {
            return super.getRotatorCount();
        } else {
            // Once computed, the count is the number of valid variants, so the rotator mode cycles
            // over them only.
            return mValidIndexes.size();
        }
    }

    private List<Integer> getValidIndexes() {
        JSONArray schemes = getSchemes();
        if (schemes != null) {
            return getNotInstalledIndexes(schemes, ensureFilter());
        } else {
            return getAllIndexes();
        }
    }

    private JSONArray getSchemes() {
        return getOriginalObject().optJSONArray(URL_SCHEMES_KEY);
    }

    @Override
    public int calculateIndex(int impressionsCount) {
        // An empty list is recomputed so that packages removed since then can make variants valid
        // again.
        if (mValidIndexes == null || mValidIndexes.isEmpty()) {
            mValidIndexes = getValidIndexes();
        }
        if (mValidIndexes.isEmpty()) {
            // INVALID_ROTATOR_INDEX makes the rotated getters return null.
            return INVALID_ROTATOR_INDEX;
        } else {
            // The parent returns a position within the valid list, and that position is mapped to
            // a scheme index. With valid indexes [0, 2] and position 1, the index is 2. The
            // counter stores the position, not the mapped index.
            return mValidIndexes.get(super.calculateIndex(impressionsCount));
        }
    }

    /**
     * The rotator index is the position of a valid variant, so the element there is read.
     */
    @Override
    public int getIndexInArray(JSONArray array, int index) {
        // Unlike the simple alert parent, this uses the rotator index. An out-of-range index falls
        // back to 0.
        return index < array.length() ? index : 0;
    }

    private List<Integer> getAllIndexes() {
        List<Integer> list = new ArrayList<>();
        // Runs during construction, when getRotatorCount still returns the parent count.
        for (int i = 0; i < getRotatorCount(); i++) {
            list.add(i);
        }
        return list;
    }

    private static PackageFilter ensureFilter() {
        PackageFilter result = sFilter.get();
        // A cleared filter throws only in verbose mode. Otherwise null is returned to the caller.
        if (result == null) {
            if (ConfigManager.isVerboseMode())
                throw new IllegalStateException();
        }
        return result;
    }

    public static boolean isPackageInstalled(JSONArray array, int index, PackageFilter filter) {
        // A null or empty array gives false. An array element is installed only when every package
        // in it is installed, so an empty sub-array gives true.
        if (array == null || array.length() == 0) {
            return false;
        }
        JSONArray subArray = array.optJSONArray(index);
        if (subArray != null) {
            for (int i = 0; i < subArray.length(); i++) {
                if (!filter.isPackageInstalled(subArray.optString(i))) {
                    return false;
                }
            }
            return true;
        }
        return filter.isPackageInstalled(array.optString(index));
    }
}

package com.dradario.custoppromos.promos.config;

import kotlin.collections.MapsKt;
import kotlin.TuplesKt;

import com.dradario.custoppromos.PromoConstants;

import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Rotator promo config manages the promo array elements when the promo contains
 * more than one element.
 *
 * @see SimpleAlertPromoConfig
 */
public interface RotatorPromoConfig extends PromoConfig {

    /**
     * These must match the Companion values below; change both together.
     */
    int DEFAULT_ROTATOR_COUNT = 1;
    int INVALID_ROTATOR_INDEX = -1;

    /**
     * Defaults to 1, which keeps the analytics name free of an index postfix.
     */
    int getRotatorCount();

    /**
     * Returns current index of the promo in the list
     */
    int getRotatorIndex();

    /**
     * The default does nothing, so the index only changes in implementations that override it.
     */
    void updateIndex(final int impressionsCount);

    /**
     * Clamps an index into the array. It throws if the array is null or empty.
     */
    int  getIndexInArray(final JSONArray list, int index);

    /**
     * Returns next index for the rotator.
     */
    int calculateIndex(final int impressionsCount);

    /**
     * Returns the dictionary of analytics parameters.
     * By default it holds the promo name, suffixed with the one-based rotator index
     * when there is more than one element.
     */
    @Override
    Map<String, String> getAnalyticsParams();

    /**
     * Return the rotator mode of the promo
     * @return {@link PromoConstants.RotatorMode}
     */
    PromoConstants.RotatorMode getRotatorMode();

    // Companion singleton; the qualified name avoids an illegal self-reference
    Companion Companion = RotatorPromoConfig.Companion.$$INSTANCE;

    /**
     * Holds the same two constants as the interface, so keep both copies equal.
     */
    public static final class Companion {
        public static final int DEFAULT_ROTATOR_COUNT = 1;
        public static final int INVALID_ROTATOR_INDEX = -1;
        static final Companion $$INSTANCE = new Companion();

        private Companion() {
        }
    }

    /**
     * Rotation defaults: one element, no valid index, and no index updates.
     */
    static final class DefaultImpls {

        public static void updateIndex(RotatorPromoConfig config, int impressionsCount) {
        }

        public static JSONObject getGetOriginalObject(RotatorPromoConfig config) throws JSONException {
            return PromoConfig.DefaultImpls.getGetOriginalObject(config);
        }

        public static boolean getResetOnUpdate(RotatorPromoConfig config) {
            return PromoConfig.DefaultImpls.getResetOnUpdate(config);
        }

        public static int getRotatorCount(RotatorPromoConfig config) {
            return DEFAULT_ROTATOR_COUNT;
        }

        public static PromoConstants.PromoHandlersMode getPromoHandlersMode(RotatorPromoConfig config) {
            return PromoConfig.DefaultImpls.getPromoHandlersMode(config);
        }

        public static int getIndexInArray(RotatorPromoConfig config, JSONArray list, int index) {
            // A rotator with nothing to rotate is a caller error, so this throws rather than
            // returning an index.
            if (list == null || list.length() == 0) {
                throw new IllegalArgumentException("list can't be empty");
            }
            // An index past the end or below 0 wraps to 0, and others pass through. For length 3:
            // index 3 gives 0, index 2 gives 2, index -1 gives 0.
            return index >= list.length() || index < 0 ? 0 : index;
        }

        public static int getTotalClickLimit(RotatorPromoConfig config) {
            return PromoConfig.DefaultImpls.getTotalClickLimit(config);
        }

        public static int calculateIndex(RotatorPromoConfig config, int impressionsCount) {
            // Returns -1 whatever the input, so by default there is never a next element.
            return INVALID_ROTATOR_INDEX;
        }

        public static int getRotatorIndex(RotatorPromoConfig config) {
            return INVALID_ROTATOR_INDEX;
        }

        public static Map<String, String> getAnalyticsParams(RotatorPromoConfig config) {
            String postfix;
            // The postfix is one-based. With 3 elements and index 0 the name becomes "Promo_1". A
            // single element adds no postfix. With the default index of -1 and more than one
            // element, the postfix would be "_0".
            if(config.getRotatorCount() > 1) {
                postfix = "_" + String.valueOf(config.getRotatorIndex() + 1);
            } else {
                postfix = "";
            }

            // The value stored under "promoName" is the promo name with the postfix appended.
            return MapsKt.mutableMapOf(TuplesKt.to("promoName", config.getPromoName() + postfix));
        }

    }
}

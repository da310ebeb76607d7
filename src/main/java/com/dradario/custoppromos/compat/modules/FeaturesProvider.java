/*
 * Looks up a PromoFeature by name, typed by the requested class; the companion's EMPTY instance
 * answers null for any request.
 */
package com.dradario.custoppromos.compat.modules;

import com.dradario.custompromos.PromoFeature;

public interface FeaturesProvider {
    Companion Companion = new Companion();

    <F extends PromoFeature> F get(String name, Class<F> clazz);

    public static final class Companion {
        private static final FeaturesProvider EMPTY;

        /**
         * Callers given EMPTY must treat every lookup result as null.
         */
        public final FeaturesProvider getEMPTY() {
            return EMPTY;
        }

        private Companion() {
        }

        static {
            // Provider that never supplies a feature
            EMPTY = new FeaturesProvider() {
                @Override
                public <F extends PromoFeature> F get(String name, Class<F> clazz) {
                    return null;
                }
            };
        }
    }
}

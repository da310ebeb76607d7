/*
 * Declares the extra settings of an interstitial campaign: a loading timeout in seconds and a
 * precache step. Their defaults of 5 and 0 are kept both on the interface and in Companion.
 */
package com.dradario.custoppromos.campaign.campaigntypes;

import com.dradario.custoppromos.campaign.Campaign;

public interface InterstitialCampaign extends Campaign {

    int DEFAULT_LOADING_TIMEOUT_SEC = 5;
    int DEFAULT_PRECACHE_STEP = 0;
    Companion COMPANION = Companion.INSTANCE;

    int getLoadingTimeoutSec();

    int getPrecacheStep();

    final class Companion {
        static final Companion INSTANCE = new Companion();

        public static final int DEFAULT_LOADING_TIMEOUT_SEC = 5;
        public static final int DEFAULT_PRECACHE_STEP = 0;

        private Companion() {
        }
    }

}

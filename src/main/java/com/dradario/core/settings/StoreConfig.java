/*
 * Immutable description of a build's store target: market, ads flag, analytics flag and version
 * code. Instances come from Builder, whose build passes itself to the private constructor to copy
 * its fields. The deprecated no-argument constructor gives a Google Play build with analytics on
 * and version code 1. getNamePart and getNameSuffix turn the market and ads flag into name
 * fragments.
 */
package com.dradario.core.settings;

public class StoreConfig {

    private final String appId;
    private final Market market;
    private final boolean showAds;
    private final boolean analyticsEnabled;
    private final boolean testMode;
    private final int versionCode;

    @Deprecated
    public StoreConfig() {
        this.appId = "";
        this.market = Market.GOOGLE_PLAY;
        this.showAds = false;
        this.analyticsEnabled = true;
        this.testMode = false;
        this.versionCode = 1;
    }

    /**
     * Only build calls this, passing itself, so the null check does not fire on that path.
     */
    private StoreConfig(Builder builder) {
        if (builder != null) {
            this.appId = builder.appId;
            this.market = builder.market;
            this.showAds = builder.showAds;
            this.analyticsEnabled = builder.analyticsEnabled;
            this.testMode = builder.testMode;
            this.versionCode = builder.versionCode;
        } else {
            throw new IllegalArgumentException("Builder can not be null");
        }
    }

    public Market getMarket() {
        return market;
    }

    public boolean isShowAds() {
        return showAds;
    }

    public boolean isAnalyticsEnabled() {
        return analyticsEnabled;
    }

    public int getVersionCode() {
        return versionCode;
    }

    /**
     * The market's part of the title, e.g. "_google_play"; empty for UNDEFINED.
     */
    public String getNamePart() {
        // Lowercased name(), e.g. AMAZON gives "_amazon".
        return market == Market.UNDEFINED ? "" : "_" + market.name().toLowerCase();
    }

    /**
     * "_free" for a build that shows ads.
     */
    public String getNameSuffix() {
        return showAds ? "_free" : "";
    }

    @Override
    public String toString() {
        // Plain concatenation, e.g. AMAZON with ads gives "AMAZONtrue".
        return market.toString() + showAds;
    }

    /**
     * Defaults are an UNDEFINED market, ads off, analytics on and version code 0. Only market,
     * showAds and analyticsEnabled have setters here, so appId, testMode and versionCode keep
     * their defaults in built configs.
     */
    public static class Builder {

        private Market market = Market.UNDEFINED;
        private String appId = "";
        private boolean showAds = false;
        private boolean analyticsEnabled = true;
        private boolean testMode = false;
        private int versionCode = 0;

        public Builder market(Market market) {
            if (market == null) {
                throw new IllegalArgumentException("market can not be null");
            }
            this.market = market;
            return this;
        }

        public Builder showAds(boolean showAds) {
            this.showAds = showAds;
            return this;
        }

        public Builder analyticsEnabled(boolean analyticsEnabled) {
            this.analyticsEnabled = analyticsEnabled;
            return this;
        }

        public StoreConfig build() {
            return new StoreConfig(this);
        }
    }

    /**
     * Each market carries a prefix string; UNDEFINED's is empty.
     */
    public enum Market {
        UNDEFINED(""),
        GOOGLE_PLAY("market://details?id="),
        AMAZON("amzn://apps/android?p="),
        SAMSUNG("samsungapps://ProductDetail/");

        private final String urlPrefix;

        Market(String urlPrefix) {
            this.urlPrefix = urlPrefix;
        }

        public String getUrlPrefix() {
            return urlPrefix;
        }
    }
}

/*
 * Immutable value holding one promoted app's store market, texts, image URLs, package name, status
 * flags and product id. The constructor rejects null for every reference argument, then derives a
 * more-apps key from the name once. Because every field is final and non-null, equals, hashCode
 * and toString can read fields directly with no null branches. Equality and hashing cover the same
 * thirteen constructor fields in the same order, so two models built from identical arguments are
 * interchangeable as map keys or set entries.
 */
package com.dradario.moreapps.model.entity;

import kotlin.jvm.internal.Intrinsics;

import com.dradario.core.settings.StoreConfig;

/**
 * Common model
 *
 * @param market app market info
 * @param name app alias; used to build the more apps key
 * @param title app title
 * @param description app description
 * @param iconUrl URL of the app icon
 * @param bgPortraitUrl URL of the background image (portrait)
 * @param bgLandscapeUrl URL of the background image (landscape)
 * @param packageName app package name
 * @param hasFreeMark app is free or not
 * @param isInstalled app is installed or not
 * @param hasNewMark app is new or not
 * @param isDefault app is default or not
 * @param productId app product id
 */
public final class AppModel {

    private final StoreConfig.Market market;
    private final String name;
    private final String title;
    private final String description;
    private final String iconUrl;
    private final String bgPortraitUrl;
    private final String bgLandscapeUrl;
    private final String packageName;
    private final boolean hasFreeMark;
    private final boolean isInstalled;
    private final boolean hasNewMark;
    private final boolean isDefault;
    private final String productId;
    /**
     * Derived, not passed in; computed once in the constructor from name and never changed
     * afterwards.
     */
    private final String moreAppsKey;


    /**
     * Argument order matters for callers because several neighbours share a type, e.g. the two
     * background URLs or the four flags, and a swap would compile silently.
     */
    public AppModel(
            StoreConfig.Market market,
            String name,
            String title,
            String description,
            String iconUrl,
            String bgPortraitUrl,
            String bgLandscapeUrl,
            String packageName,
            boolean hasFreeMark,
            boolean isInstalled,
            boolean hasNewMark,
            boolean isDefault,
            String productId
    ) {
        // Each check throws at once if the argument is null, naming the parameter, so no field
        // below can ever hold null; the four booleans need no check.
        Intrinsics.checkParameterIsNotNull(market, "market");
        Intrinsics.checkParameterIsNotNull(name, "name");
        Intrinsics.checkParameterIsNotNull(title, "title");
        Intrinsics.checkParameterIsNotNull(description, "description");
        Intrinsics.checkParameterIsNotNull(iconUrl, "iconUrl");
        Intrinsics.checkParameterIsNotNull(bgPortraitUrl, "bgPortraitUrl");
        Intrinsics.checkParameterIsNotNull(bgLandscapeUrl, "bgLandscapeUrl");
        Intrinsics.checkParameterIsNotNull(packageName, "packageName");
        Intrinsics.checkParameterIsNotNull(productId, "productId");
        this.market = market;
        this.name = name;
        this.title = title;
        this.description = description;
        this.iconUrl = iconUrl;
        this.bgPortraitUrl = bgPortraitUrl;
        this.bgLandscapeUrl = bgLandscapeUrl;
        this.packageName = packageName;
        this.hasFreeMark = hasFreeMark;
        this.isInstalled = isInstalled;
        this.hasNewMark = hasNewMark;
        this.isDefault = isDefault;
        this.productId = productId;
        // The key is the prefix followed by the alias, e.g. a name of "piano" gives
        // "more_apps_piano".
        this.moreAppsKey = "more_apps_" + this.name;
    }

    public StoreConfig.Market getMarket() {
        return this.market;
    }

    public String getName() {
        return this.name;
    }

    public String getTitle() {
        return this.title;
    }

    public String getDescription() {
        return this.description;
    }

    public String getIconUrl() {
        return this.iconUrl;
    }

    public String getBgPortraitUrl() {
        return this.bgPortraitUrl;
    }

    public String getBgLandscapeUrl() {
        return this.bgLandscapeUrl;
    }

    public String getPackageName() {
        return this.packageName;
    }

    public boolean hasFreeMark() {
        return this.hasFreeMark;
    }

    public boolean isInstalled() {
        return this.isInstalled;
    }

    public boolean hasNewMark() {
        return this.hasNewMark;
    }

    public boolean isDefault() {
        return this.isDefault;
    }

    public String getProductId() {
        return this.productId;
    }

    public String getMoreAppsKey() {
        return moreAppsKey;
    }

    /**
     * Compares all constructor fields but leaves out moreAppsKey, which cannot differ when names
     * are equal.
     */
    @Override
    public boolean equals(Object other) {
        if (this == other) return true;
        if (!(other instanceof AppModel)) return false;
        AppModel that = (AppModel) other;
        // areEqual is a null-tolerant equals, and the flags are compared as primitives; any single
        // differing field makes the result false.
        return Intrinsics.areEqual(this.market, that.market)
                && Intrinsics.areEqual(this.name, that.name)
                && Intrinsics.areEqual(this.title, that.title)
                && Intrinsics.areEqual(this.description, that.description)
                && Intrinsics.areEqual(this.iconUrl, that.iconUrl)
                && Intrinsics.areEqual(this.bgPortraitUrl, that.bgPortraitUrl)
                && Intrinsics.areEqual(this.bgLandscapeUrl, that.bgLandscapeUrl)
                && Intrinsics.areEqual(this.packageName, that.packageName)
                && this.hasFreeMark == that.hasFreeMark
                && this.isInstalled == that.isInstalled
                && this.hasNewMark == that.hasNewMark
                && this.isDefault == that.isDefault
                && Intrinsics.areEqual(this.productId, that.productId);
    }

    /**
     * Standard 31-multiplier fold over the same fields equals uses, so equal models always hash
     * alike; calling hashCode directly is fine because the constructor forbids nulls.
     */
    @Override
    public int hashCode() {
        int result = market.hashCode();
        result = 31 * result + name.hashCode();
        result = 31 * result + title.hashCode();
        result = 31 * result + description.hashCode();
        result = 31 * result + iconUrl.hashCode();
        result = 31 * result + bgPortraitUrl.hashCode();
        result = 31 * result + bgLandscapeUrl.hashCode();
        result = 31 * result + packageName.hashCode();
        // Booleans add 1 for true and 0 for false, so flipping only hasFreeMark changes the hash
        // by 31 to the fourth power times one, wrapped in int arithmetic.
        result = 31 * result + (hasFreeMark ? 1 : 0);
        result = 31 * result + (isInstalled ? 1 : 0);
        result = 31 * result + (hasNewMark ? 1 : 0);
        result = 31 * result + (isDefault ? 1 : 0);
        result = 31 * result + productId.hashCode();
        return result;
    }

    /**
     * Lists every constructor field in declaration order; moreAppsKey is left out since it follows
     * from name.
     */
    @Override
    public String toString() {
        return "AppModel("
                + "market=" + this.market + ", "
                + "name=" + this.name + ", "
                + "title=" + this.title + ", "
                + "description=" + this.description + ", "
                + "iconUrl=" + this.iconUrl + ", "
                + "bgPortraitUrl=" + this.bgPortraitUrl + ", "
                + "bgLandscapeUrl=" + this.bgLandscapeUrl + ", "
                + "packageName=" + this.packageName + ", "
                + "hasFreeMark=" + this.hasFreeMark + ", "
                + "isInstalled=" + this.isInstalled + ", "
                + "hasNewMark=" + this.hasNewMark + ", "
                + "isDefault=" + this.isDefault + ", "
                + "productId=" + this.productId
                + ")";
    }
}

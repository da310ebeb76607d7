/*
 * Platform side of the more-apps screen: opens links, launches or detects packages, gives a
 * thumbnail cache path, presenter and feature, and closes.
 */
package com.dradario.moreapps;

import com.dradario.moreapps.model.entity.MoreAppsFeature;

public interface MoreAppsHost {
    void openUrl(String url);

    void launchApp(String packageName);

    boolean isAppInstalled(String packageName);

    String getThumbnailCachePath();

    MoreAppsContract.Presenter getPresenter();

    MoreAppsFeature getFeature();

    void close();
}

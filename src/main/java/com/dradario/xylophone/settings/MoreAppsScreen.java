/*
 * Adapts the shared more-apps screen to the xylophone game. It hands the base screen the game's
 * more-apps data and the analytics singleton, and uses one font name for banner, titles and
 * descriptions. It tells the game that loading is done when shown, and switches to screen 2 on
 * finish.
 */
package com.dradario.xylophone.settings;

import com.dradario.analytics.Analytics;
import com.dradario.xylophone.XylophoneScreen;

public class MoreAppsScreen extends com.dradario.moreapps.screen.MoreAppsScreen {

    public MoreAppsScreen(XylophoneScreen app) {
        super(app, app.getGame().getMoreApps(), Analytics.getInstance());

    }

    @Override
    public void show() {
        // The base screen's show runs before the game is told that loading has finished.
        super.show();
        ((XylophoneScreen) game).finishLoading();
    }

    @Override
    public void onProductClicked(String offerId) {
    }

    @Override
    public String getBannerFont() {
        return "Roboto-Regular";
    }

    @Override
    public String getTitleFont() {
        return "Roboto-Regular";
    }

    @Override
    public String getDescriptionFont() {
        return "Roboto-Regular";
    }

    @Override
    public void onFinish() {
        ((XylophoneScreen) game).showScreen(2);
    }
}

/*
 * Turns integer action codes sent by the game into calls on the hosting activity, and supplies the
 * more-apps host. The activity builds this handler in setupGameView and gives XylophoneScreen the
 * same StoreConfig. Query codes answer with a ParamBundle holding one value. Command codes break
 * out of the switch and return null.
 */
package com.dradario.xylophone.android;

import com.dradario.base_android.util.MoreApps;
import com.dradario.core.settings.ParamBundle;
import com.dradario.core.settings.StoreConfig;
import com.dradario.moreapps.MoreAppsHost;
import com.dradario.moreapps.host.BaseMoreAppsHost;
import com.dradario.moreapps.model.entity.MoreAppsFeature;
import com.dradario.xylophone.XylophoneGame;

import java.util.ArrayList;

class XylophoneActionHandler implements XylophoneGame {

    private XylophoneActivity activity;
    private StoreConfig config;

    XylophoneActionHandler(XylophoneActivity activity, StoreConfig config) {
        this.activity = activity;
        this.config = config;
    }

    @Override
    public ParamBundle dispatch(int action, ParamBundle params) {
        // Only codes 1, 16 and 17 fill this bundle; codes 25 and 130 return a fresh one instead.
        ParamBundle result = new ParamBundle();

        switch (action) {
            case 1:
                return result.putBool(activity.isPackageInstalled(params.getString()));
            case 2:
                activity.openLink(params.getString());
                break;
            case 130:
                // After opening the link, code 130 answers with the ad-free flag, exactly
                // like code 25.
                activity.openLink(params.getString());
                // falls through
            case 25:
                return new ParamBundle().putBool(activity.isMusicEnabled());
            case 7:
                activity.loadSounds();
                break;
            case 3:
                activity.playSound(params.getInt());
                break;
            case 8:
                activity.openUrl(params.getString());
                break;
            case 4:
                activity.showCloseDialog();
                break;
            case 9:
                activity.showBanner();
                break;
            case 10:
                activity.hideBanner();
                break;
            case 12:
                activity.showRateDialog(params.getBool());
                break;
            case 26:
                activity.refreshBannerHeight();
                break;
            case 19:
                activity.selectStickSounds();
                break;
            case 18:
                activity.unloadSounds();
                break;
            case 133:
                MoreApps.openCompanyFacebook(activity);
                break;
            case 134:
                MoreApps.openCompanyTwitter(activity);
                break;
            case 17:
                result.putString(activity.getPackageName());
                return result;
            case 16:
                String ownPackage = activity.getPackageName();
                // The second argument is the negation of isShowAds. Each entry is a String array
                // whose index 1 is compared with the app's own package below.
                ArrayList<String[]> apps = MoreApps.getAvailableApps(activity, !config.isShowAds(), false);

                // Removing at i and then decrementing i makes the loop check index i again, which
                // now holds the following entry; with matches at indexes 2 and 3, both are
                // removed.
                for (int i = 0; i < apps.size(); i++)
                    if (ownPackage.equals(apps.get(i)[1])) {
                        apps.remove(i--);
                    }

                // One is added when the package checked here is not installed, so 4 remaining apps
                // plus an absent package gives 5.
                int numMoreApps = apps.size() + (MoreApps.isPackageInstalled(activity, "com.dradario.toyguitar") ? 0 : 1);
                result.putInt(numMoreApps);

                return result;
        }

        // Commands and any unlisted code reach here, so callers must accept null.
        return null;
    }

    @Override
    public MoreAppsHost getMoreApps() {
        // A new host is built on every call. Its close() routes to hideBanner on the activity.
        return new BaseMoreAppsHost(activity,
                activity.getAppConfig(),
                activity.getConfigHelper().getPreParsedFeatureOrDefault(new MoreAppsFeature()),
                "xylophone") {
            @Override
            public void close() {
                activity.hideBanner();
            }
        };
    }
}

/*
 * Android host for the more-apps screen, built from a Context, store config, feature and referrer
 * name. The constructor creates a MoreAppsPresenter bound to this host, and both getPresenter and
 * getModel return it. Opened links get a UTM referrer parameter appended, app launch and install
 * checks go through the PackageManager, and the thumbnail path picks the external or internal
 * cache directory. Subclasses must supply close.
 */
package com.dradario.moreapps.host;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;

import com.dradario.core.settings.StoreConfig;
import com.dradario.moreapps.MoreAppsContract;
import com.dradario.moreapps.MoreAppsHost;
import com.dradario.moreapps.model.MoreAppsPresenter;
import com.dradario.moreapps.model.entity.MoreAppsFeature;

import java.io.File;

public abstract class BaseMoreAppsHost implements MoreAppsHost {

    private final Context context;
    private MoreAppsFeature feature;
    private final MoreAppsPresenter model;
    private String referrerSuffix;

    public BaseMoreAppsHost(Context context, StoreConfig appConfig, MoreAppsFeature feature, String referrerName) {
        this.context = context;
        model = new MoreAppsPresenter(this, appConfig);
        this.feature = feature;
        // With referrerName "game" the suffix is "&referrer=utm_source%3Dgame_moreapps", where %3D
        // is the URL-encoded "=". Because it starts with "&", the URL passed to openUrl must
        // already have a query string.
        referrerSuffix = "&referrer=" +
                "utm_source" + "%3D" + referrerName + "_" + "moreapps";
    }

    @Override
    public MoreAppsContract.Presenter getPresenter() {
        return getModel();
    }

    @Override
    public MoreAppsFeature getFeature() {
        return feature;
    }

    @Override
    public void openUrl(String url) {
        String urlWithReferrer = url + referrerSuffix;
        Intent browserLinkIntent = new Intent(Intent.ACTION_VIEW);
        browserLinkIntent.setData(Uri.parse(urlWithReferrer));
        // The activity starts only when some app can handle the intent, which avoids
        // ActivityNotFoundException on devices without a browser.
        if (browserLinkIntent.resolveActivity(context.getPackageManager()) != null) {
            context.startActivity(browserLinkIntent);
        }
    }

    @Override
    public void launchApp(String packageName) {
        PackageManager packageManager = context.getPackageManager();
        // Null when the package is not installed or has no launcher activity, and then nothing is
        // started.
        Intent launchIntent = packageManager.getLaunchIntentForPackage(packageName);
        if (launchIntent != null) {
            context.startActivity(launchIntent);
        }
    }

    @Override
    public boolean isAppInstalled(String packageName) {
        try {
            // NameNotFoundException means the package is not installed, which is reported as
            // false.
            context.getPackageManager().getPackageInfo(packageName, PackageManager.GET_ACTIVITIES);
            return true;
        } catch (PackageManager.NameNotFoundException exception) {
            return false;
        }
    }

    @Override
    public String getThumbnailCachePath() {
        final String cachePath;
        // Uses external storage when it is mounted or not removable; otherwise it uses the
        // internal cache.
        if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState()) ||
                !isExternalCacheRemovable()) {
            File externalCacheDir = getExternalCacheDir(context);
            // Fall back to the internal cache when no external cache dir is available
            cachePath = externalCacheDir != null && externalCacheDir.getPath() != null
                    ? externalCacheDir.getPath() : context.getCacheDir().getPath();
        } else {
            cachePath = context.getCacheDir().getPath();
        }

        // Adds a hidden ".thumbs" subfolder, e.g. ".../cache/.thumbs".
        return cachePath + File.separator + ".thumbs";
    }

    public MoreAppsPresenter getModel() {
        return model;
    }

    @TargetApi(Build.VERSION_CODES.GINGERBREAD)
    private boolean isExternalCacheRemovable() {
        // Below Gingerbread, storage counts as removable, so only a mounted state selects external
        // storage.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD) {
            return Environment.isExternalStorageRemovable();
        }
        return true;
    }

    @TargetApi(Build.VERSION_CODES.FROYO)
    private File getExternalCacheDir(Context context) {
        // From Froyo on, the system gives the external cache dir, which can be null; the caller
        // then falls back to internal.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.FROYO) {
            return context.getExternalCacheDir();
        }

        // Before Froyo we need to construct the external cache dir ourselves
        final String cacheDir = "/Android/data/" + context.getPackageName() + "/cache/";
        return new File(Environment.getExternalStorageDirectory().getPath() + cacheDir);
    }

    public static final class Companion {
        private Companion() {
        }
    }

    public static final Companion COMPANION = new Companion();
}

/*
 * Answers package questions for the running app through the Context's PackageManager: its own
 * package name, its version code and name, and whether another package is installed. When the
 * app's own package lookup fails, the platform exception is turned into the NameNotFoundException
 * the methods declare.
 */
package com.dradario.custoppromos.promos;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import com.dradario.custoppromos.PackageResolver;

public class AndroidPackageResolver implements PackageResolver {

    private Context context;

    public AndroidPackageResolver(Context context) {
        this.context = context;
    }

    @Override
    public String getPackageName() {
        return context.getPackageName();
    }

    @Override
    public int getVersionCode() throws NameNotFoundException {
        try {
            final PackageInfo info = context.getPackageManager().getPackageInfo(getPackageName(), 0);
            return info.versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            throw new NameNotFoundException();
        }
    }

    @Override
    public String getVersionName() throws NameNotFoundException {
        try {
            final PackageInfo info = context.getPackageManager().getPackageInfo(getPackageName(), 0);
            return info.versionName;
        } catch (PackageManager.NameNotFoundException e) {
            throw new NameNotFoundException();
        }
    }

    @Override
    public boolean isPackagePresent(String packageName) {
        try {
            // Any lookup failure means not installed; the activity data requested by
            // GET_ACTIVITIES is not read, only whether the call throws.
            context.getPackageManager().getPackageInfo(packageName, PackageManager.GET_ACTIVITIES);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }
}

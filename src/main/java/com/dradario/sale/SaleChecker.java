/*
 * Checks whether one of three specific promoter packages is installed, or whether any activity
 * handles a custom check URI. If so, it sends a HEAD request to a fixed server. A 200 response
 * marks the sale as on and stores a device-derived id in the app's private preferences. On later
 * calls, a stored id that matches this device skips all checks. The listener gets onResult(true)
 * on a new activation, onResult(false) when the id was already stored, and onError otherwise. The
 * network call runs synchronously, so callers must stay off Android's main thread.
 */
package com.dradario.sale;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.util.Log;

import java.net.HttpURLConnection;
import java.net.URL;
import java.util.List;
import java.util.UUID;

public class SaleChecker {
    private static final String[] TURBO_PACKAGES = new String[]{"com.appturbo.appoftheday2015", "com.appturbo.appturboCA2015"};

    public interface SaleListener {
        void onResult(boolean success);

        void onError(String errorDetails);
    }

    private boolean logEnabled;

    // Builds a device-specific id from build properties and the serial number
    private static int computeDeviceId() {
        // Each property adds its length mod 10 as one digit after the prefix. For example, a
        // five-character brand adds "5".
        final String m_szDevIDShort = "35" +
                Build.BOARD.length() % 10 + Build.BRAND.length() % 10 +
                Build.CPU_ABI.length() % 10 + Build.DEVICE.length() % 10 +
                Build.MANUFACTURER.length() % 10 + Build.MODEL.length() % 10 +
                Build.PRODUCT.length() % 10;

        String serial = "serial";
        try {
            // SERIAL is read by reflection. If that fails for any reason, the placeholder text is
            // kept.
            serial = Build.class.getField("SERIAL").get(null).toString();
        } catch (Exception e) {
        }
        // The two string hashes become the halves of a UUID, which is then folded back into an
        // int.
        return new UUID(m_szDevIDShort.hashCode(), serial.hashCode()).hashCode();
    }

    private static SharedPreferences getPrefs(Context context) {
        return context.getSharedPreferences(context.getPackageName(), Context.MODE_PRIVATE);
    }

    public void checkSale(Context context, SaleListener listener) {
        boolean success;
        boolean saleOn = false;

        SharedPreferences prefs = getPrefs(context);
        PackageManager pm = context.getPackageManager();
        List<PackageInfo> packages = pm.getInstalledPackages(0);

        final int deviceId = computeDeviceId();
        // The default -1 is returned when nothing has been stored yet.
        int valueFromPrefs = prefs.getInt("turbo", -1);
        if (valueFromPrefs != deviceId) {
            boolean appInstalled = false;
            for (PackageInfo pi : packages) {
                if (pi.packageName.equalsIgnoreCase("com.appturbo.appturboCA2015") ||
                        pi.packageName.equalsIgnoreCase("com.appturbo.appoftheday2015") ||
                        pi.packageName.equalsIgnoreCase("com.appturbo.appofthenight")) {
                    appInstalled = true;
                    break;
                }
            }
            if (!appInstalled) {
                Intent foreign = new Intent(Intent.ACTION_VIEW);
                foreign.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                foreign.setData(Uri.parse("appturbo://check"));
                // As a fallback, any activity that handles the custom scheme counts as the app
                // being installed.
                if (context.getPackageManager().queryIntentActivities(foreign, PackageManager.MATCH_DEFAULT_ONLY).size() > 0) {
                    appInstalled = true;
                } else {
                    appInstalled = false;
                }
            }
            success = false;
            if (appInstalled) {
                success = isSaleActive();
                if (success) {
                    // The id is stored only after the server confirms, so a failed check is
                    // retried on the next call.
                    prefs.edit().putInt("turbo", deviceId).apply();
                    saleOn = true;
                }
            }
        } else
            success = true;

        if (success) {
            if (logEnabled) Log.d("Sale", "success");
            // saleOn is true only when activation happened during this call.
            if (listener != null) listener.onResult(saleOn);
        } else {
            if (logEnabled) Log.d("Sale", "no success");
            if (listener != null) listener.onError("no success");
        }
    }

    public boolean isSaleActive() {
        HttpURLConnection con = null;
        try {
            // This is a static setting that applies to every HttpURLConnection in the process. A
            // redirect response is not 200, so it counts as inactive.
            HttpURLConnection.setFollowRedirects(false);
            con = (HttpURLConnection) new URL("http://sale-server.example/sale.txt").openConnection();
            con.setRequestMethod("HEAD");
            // Only an exact 200 returns true. Any other code, or any exception, returns false.
            if (con.getResponseCode() == HttpURLConnection.HTTP_OK) {
                return true;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    public void setLogEnabled(boolean logEnabled) {
        this.logEnabled = logEnabled;
    }
}

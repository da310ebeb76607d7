/*
 * Builds a list of other apps to promote from string and integer array resources. It also opens
 * apps, store pages and social profiles through intents. Names, free packages and paid packages
 * are parallel arrays matched by index. An optional priority array reorders names and packages
 * together before installed apps are dropped, and a free entry also needs the paid package at its
 * name's index to exist and be uninstalled. openApp launches an installed app and otherwise opens
 * a store or web URL as an ACTION_VIEW intent.
 */
package com.dradario.base_android.util;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.text.TextUtils;

import com.dradario.base_android.AppResources;

import java.util.ArrayList;
import java.util.Locale;

public class MoreApps
{

    /**
     * Installation is judged only by whether getPackageInfo throws NameNotFoundException; the
     * returned info is discarded.
     */
    public static boolean isPackageInstalled(Context context, String packageName)
    {
        PackageManager packageManager = context.getPackageManager();
        try
        {
            packageManager.getPackageInfo(packageName, PackageManager.GET_ACTIVITIES);
            return true;
        }
        catch (PackageManager.NameNotFoundException e)
        {
            return false;
        }
    }

    /**
     * Names come from one array for both variants while packages depend on isFree, so the package
     * array needs at least as many entries as names. Sorting happens before filtering and reorders
     * both arrays in place. Each result element is a two-entry array of name then package.
     */
    public static ArrayList<String[]> getAvailableApps(Context context, boolean isFree, boolean sortByPriority)
    {
        String[] names = getNames(context);
        String[] packages = getPackages(context, isFree);
        if (sortByPriority) sortByPriority(context, names, packages, isFree);
        ArrayList<String[]> availableApps = new ArrayList<String[]>();
        for (int i = 0; i < names.length; i++)
        {
            String packageName = packages[i];
            if (!isPackageInstalled(context, packageName)) availableApps.add(new String[]{names[i], packageName});
        }
        if (isFree) return filterPaidNotInstalled(context, availableApps);
        else return availableApps;
    }

    /**
     * Looks each name up in the paid array by its index. For a name at index 2, the paid package
     * at index 2 must exist and be uninstalled, so a free app drops out once its paid counterpart
     * is installed.
     */
    private static ArrayList<String[]> filterPaidNotInstalled(Context context, ArrayList<String[]> inputAvailableApps)
    {
        ArrayList<String[]> outputAvailableApps = new ArrayList<String[]>();
        for (String[] pair : inputAvailableApps)
        {
            String correspondingPaidPackage = getAppPackage(context, false, pair[0]);
            if (correspondingPaidPackage != null && !isPackageInstalled(context, correspondingPaidPackage))
                outputAvailableApps.add(pair);
        }
        return outputAvailableApps;
    }

    /**
     * With searchByName true, this finds the key among names and returns the package at that
     * index. With false, it finds it among packages and returns the name. Empty input or no match
     * gives null. With duplicates, the first match wins.
     */
    private static String lookupApp(Context context, String key, boolean isFree, boolean searchByName)
    {
        if (TextUtils.isEmpty(key)) return null;
        String[] names = getNames(context);
        String[] packages = getPackages(context, isFree);
        int index = indexOf(key, !searchByName ? packages : names);
        if (index >= 0)
        {
            return searchByName ? packages[index] : names[index];
        } else return null;
    }

    /**
     * Picks the free or paid package array; each call reads the resource again.
     */
    private static String[] getPackages(Context context, boolean isFree)
    {
        int packagesResourceId = isFree ? AppResources.ArrayIds.advt_moreapps_packages_free : AppResources.ArrayIds.advt_moreapps_packages_paid;
        return context.getResources().getStringArray(packagesResourceId);
    }

    private static String[] getNames(Context context)
    {
        return context.getResources().getStringArray(AppResources.ArrayIds.advt_moreapps_names);
    }

    /**
     * Insertion sort by ascending priority that moves names and packages along with each priority,
     * so the three stay aligned. The strict less-than keeps equal priorities in their original
     * order. Example: priorities 3,1,2 with names A,B,C become 1,2,3 and B,C,A. Only the first
     * priorities.length entries are sorted, and names and packages need at least that many.
     */
    private static void sortByPriority(Context context, String[] names, String[] packages, boolean isFree)
    {
        int[] priorities = context.getResources().getIntArray(isFree ? AppResources.ArrayIds.priority_free : AppResources.ArrayIds.priority_paid);

        int i = 1;
        int j;
        int priority;
        String name;
        String packageName;
        int n = priorities.length - 1;
        while (i <= n)
        {
            priority = priorities[i];
            name = names[i];
            packageName = packages[i];
            j = i - 1;
            while (j >= 0 && priority < priorities[j])
            {
                priorities[j + 1] = priorities[j];
                names[j + 1] = names[j];
                packages[j + 1] = packages[j];
                j--;
            }
            priorities[j + 1] = priority;
            names[j + 1] = name;
            packages[j + 1] = packageName;
            i++;
        }
    }

    /**
     * Resolves a display name to its package in the free or paid array; an empty or unlisted name
     * gives null.
     */
    public static String getAppPackage(Context ctx, boolean free, String appName)
    {
        return lookupApp(ctx, appName, free, true);
    }


    private static int indexOf(String value, String[] list)
    {
        for (int i = 0; i < list.length; i++)
        {
            // Entries are dereferenced, so none may be null. A null value simply gives -1.
            if (list[i].equals(value)) return i;
        }
        return -1;
    }

    public static void openApp(final Context context, String appUrl, String localUrl, String trackerId, boolean openPageInMarketApp)
    {
        String packageName = localUrl.replace("market://details?id=", "").replace("amzn://apps/android?p=", "");
        if (isPackageInstalled(context, packageName))
        {
            launchPackage(context, packageName);
        } else
        {
            // openStoreLink appends the package plus referrer parameters; openUrlPath appends only
            // the package.
            if (openPageInMarketApp) openStoreLink(context, appUrl, packageName, trackerId);
            else openUrlPath(context, appUrl, packageName);
        }
    }

    public static void launchPackage(Context context, String packageName)
    {
        Intent launchIntent = context.getPackageManager().getLaunchIntentForPackage(packageName);
        context.startActivity(launchIntent);
    }

    public static void openStoreLink(Context context, String storeUrl, String packageName, String trackerId)
    {
        // Example: package com.x and tracker t1 give com.x&referrer=utm_source%3Dt1_moreapps,
        // where %3D is an encoded equals sign inside the referrer value. storeUrl must end where
        // the package belongs, because params start with it.
        final String params = packageName + "&referrer=utm_source%3D" + trackerId + "_" + "moreapps";
        openUrl(context, storeUrl + params);
    }

    public static void openUrl(Context context, String link)
    {
        final Intent marketIntent = new Intent(Intent.ACTION_VIEW);
        marketIntent.setData(Uri.parse(link));
        // The intent starts only when some activity can handle it; otherwise the call does
        // nothing.
        if (marketIntent.resolveActivity(context.getPackageManager()) != null)
        {
            context.startActivity(marketIntent);
        }
    }

    public static void openFacebookPage(Context context, String user, String pageId)
    {
        final PackageManager packageManager = context.getPackageManager();
        try
        {
            context.getPackageManager().getPackageInfo("com.facebook.katana", 0);
            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(String.format("fb://page/%s", pageId)));
            context.startActivity(intent);
        } catch (Exception e)
        {
            String urlStr = "https://www.facebook.com/%s";
            final Intent browserIntent = new Intent(new Intent(Intent.ACTION_VIEW, Uri.parse(String.format(Locale.ENGLISH, urlStr, user))));
            if (browserIntent.resolveActivity(packageManager) != null)
            {
                context.startActivity(browserIntent);
            }
        }
    }

    public static void openTwitterProfile(Context context, String screenName)
    {
        final PackageManager packageManager = context.getPackageManager();
        try
        {
            // There is no install check here. If no activity handles this link, startActivity
            // throws and the catch opens the web profile instead.
            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(String.format("twitter://user?screen_name=%s", screenName)));
            context.startActivity(intent);
        } catch (Exception e)
        {
            String urlStr = "https://twitter.com/%s";
            final Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(String.format(Locale.ENGLISH, urlStr, screenName)));
            if (browserIntent.resolveActivity(packageManager) != null)
            {
                context.startActivity(browserIntent);
            }
        }
    }

    public static void openCompanyTwitter(Context context)
    {
        openTwitterProfile(context, "sampleartist");
    }

    public static void openCompanyFacebook(Context context)
    {
        openFacebookPage(context, "sampleartist", "YOUR_FACEBOOK_PAGE_ID");
    }

    /**
     * Only the paid package array is searched, so a package listed only among free ones gives
     * false.
     */
    public static boolean isMoreAppPackage(Context ctx, String packageName)
    {
        String[] morePackages = getPackages(ctx, false);
        for (String morePackage : morePackages)
        {
            if (morePackage.equals(packageName)) return true;
        }
        return false;
    }

    public static void openUrlPath(Context context, String appUrl, String packageName)
    {
        // appUrl must already end with whatever the package name completes.
        openUrl(context, appUrl + packageName);
    }

}

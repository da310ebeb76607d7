/*
 * Reports whether the device's API level is at least the given one.
 */
package com.dradario.base_android.util;

import android.os.Build;

public class VersionUtils
{
    public static boolean isSdkAtLeast(int version)
    {
        return Build.VERSION.SDK_INT >= version;
    }
}

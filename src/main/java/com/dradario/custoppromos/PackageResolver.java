package com.dradario.custoppromos;

/**
 * Answers questions about this app's package and the installed ones.
 */
public interface PackageResolver {

    String getPackageName();

    int getVersionCode() throws NameNotFoundException;

    String getVersionName() throws NameNotFoundException;

    boolean isPackagePresent(String packageName);

    class NameNotFoundException extends Exception {
    }
}

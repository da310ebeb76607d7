package com.dradario.core.utils;

/**
 * Helpers for working with text.
 */
public class TextUtils {

    /**
     * Returns true if the string is null or 0-length.
     *
     * @param str the string to be examined
     * @return true if str is null or zero length
     */
    public static boolean isEmpty(CharSequence str) {
        // Only length is checked, so a string of spaces is not empty.
        if (str == null || str.length() == 0)
            return true;
        else
            return false;
    }

    private static String[] EMPTY_STRINGS = new String[0];
    private static Object sLock = new Object();
    private static char[] sTemp = null;

}

/*
 * Lets the manager push one consent flag into each ad wrapper.
 */
package com.dradario.xylophone.android.ads;

public interface ConsentAware {
    void setConsent(boolean consent);
}

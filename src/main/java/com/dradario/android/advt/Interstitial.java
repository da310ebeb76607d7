/*
 * Base for full-screen ads that adds a single flag, true by default, saying whether to load the
 * next ad once this one closes. Only code within the package can read the flag.
 */
package com.dradario.android.advt;

import android.app.Activity;

public abstract class Interstitial<T> extends Advt<T> {

    private boolean isPrecacheOnClose = true;

    public Interstitial(Activity activity, AdvtType advtType) {
        super(activity, advtType);
    }

    boolean isPrecacheOnClose() {
        return isPrecacheOnClose;
    }

    public void setPrecacheOnClose(boolean shouldPrecache) {
        isPrecacheOnClose = shouldPrecache;
    }

}

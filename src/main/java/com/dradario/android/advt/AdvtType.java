/*
 * Ad kinds the manager keys its rotations by, each carrying a fixed string in its message field.
 */
package com.dradario.android.advt;

/**
 * Kinds of ads handled by {@link AdvtManager}.
 */
public enum AdvtType {

    BANNER ("advt_banner"),
    REWARDED_VIDEO ("advt_rewarded"),
    INTERSTITIAL_STATIC ("advt_interstitial_static"),
    INTERSTITIAL_VIDEO ("advt_interstitial_video");

    public final String message;

    AdvtType(String message){
        this.message = message;
    }
}

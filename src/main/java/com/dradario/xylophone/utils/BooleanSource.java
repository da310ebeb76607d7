package com.dradario.xylophone.utils;

import io.reactivex.Single;

/**
 * Supplies, through observeLaunchAdReady, whether the interstitial of an OnLaunch promo has loaded.
 */
public interface BooleanSource {
    Single<Boolean> observeLaunchAdReady();
}

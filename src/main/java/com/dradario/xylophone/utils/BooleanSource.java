package com.dradario.xylophone.utils;

import io.reactivex.Single;

/**
 * Supplies an enabled flag through observeEnabled.
 */
public interface BooleanSource {
    Single<Boolean> observeEnabled();
}

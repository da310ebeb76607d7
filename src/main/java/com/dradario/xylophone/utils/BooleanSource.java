package com.dradario.xylophone.utils;

import a.b.u;

/**
 * Supplies an enabled flag through observeEnabled.
 */
public interface BooleanSource {
    u<Boolean> observeEnabled();
}

package com.dradario.custoppromos.helper;

import a.b.g.d;

/**
 * Completion is ignored and cannot be overridden, so subclasses only react to values and errors.
 */
public abstract class Callback<T> extends d<T> {

    @Override
    public final void onComplete() {
    }

}

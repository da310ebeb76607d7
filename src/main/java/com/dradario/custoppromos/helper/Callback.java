/*
 * DisposableObserver base whose onComplete is final and empty, so subclasses supply only onNext
 * and onError.
 */
package com.dradario.custoppromos.helper;

import io.reactivex.observers.DisposableObserver;

public abstract class Callback<T> extends DisposableObserver<T> {

    @Override
    public final void onComplete() {
    }

}

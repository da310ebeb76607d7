/*
 * Builds an observer that forwards items and errors from a source into a subject but ignores
 * completion, so the subject can keep receiving items after that source ends; disposing the
 * returned observer detaches it.
 */
package com.dradario.custoppromos.utils;

import io.reactivex.observers.DisposableObserver;

public class RxUtils {

    private RxUtils() {}

    public static <T> DisposableObserver<T> withoutCompletion(io.reactivex.subjects.Subject<T> subject) {
        return new DisposableObserver<T>() {

            @Override
            public void onError(Throwable e) {
                subject.onError(e);
            }

            @Override
            public void onNext(T t) {
                subject.onNext(t);
            }

            @Override
            public void onComplete() {

            }
        };
    }
}

package com.dradario.custoppromos.utils;

import a.b.g.d;

public class RxUtils {

    private RxUtils() {}

    /**
     * Forwards items and errors to the subject but drops completion, so a finishing source never
     * completes the subject.
     */
    public static <T> d<T> withoutCompletion(a.b.j.d<T> subject) {
        return new d<T>() {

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

package com.dradario.threading;

/** Represents instance of thread scheduler. */
public interface MainThreadExecutor {

    /**
     * @param runnable runnable object to be executed
     */
    void post(Runnable runnable);

    void showStaticInterstitial();

    void showVideoInterstitial();

}

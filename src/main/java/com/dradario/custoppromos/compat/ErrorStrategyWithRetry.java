/*
 * Decides after each failure whether a config load should be retried. Up to the threshold, it
 * reloads through the supplied strategy, posts the result to the manager on the Android main
 * thread, and answers true. Past the threshold, it answers false without loading.
 */
package com.dradario.custoppromos.compat;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.BiFunction;

import com.dradario.custoppromos.ConfigManager;
import com.dradario.custoppromos.ConfigResponse;
import com.dradario.custoppromos.loader.ConfigLoader;

/**
 * Advanced error strategy, which perform retry logic when loading config
 */
public class ErrorStrategyWithRetry implements BiFunction<Integer, Throwable, Boolean> {
  private ConfigManager mManager;
  private ConfigLoader mLoader;
  private BiFunction<ConfigLoader, Integer, ConfigResponse> mStrategy;
  private int mRetryThreshold;

  public ErrorStrategyWithRetry(
      ConfigManager manager,
      ConfigLoader loader,
      BiFunction<ConfigLoader, Integer, ConfigResponse> strategy,
      int retryThreshold) {
    this.mStrategy = strategy;
    this.mRetryThreshold = retryThreshold;
    this.mManager = manager;
    this.mLoader = loader;
  }

  @Override
  public Boolean apply(Integer attemptIndex, Throwable throwable) throws Exception {
    // With a threshold of 3, indices up to and including 3 still reload and retry, and index 4
    // stops.
    if (attemptIndex > mRetryThreshold) {
      return false;
    } else {
      // The reloaded config reaches the manager on the main thread, after retry has resubscribed.
      final ConfigResponse response = mStrategy.apply(mLoader, attemptIndex);
      AndroidSchedulers.mainThread().scheduleDirect(new Runnable() {
        @Override
        public void run() {
          mManager.onConfigUpdated(response);
        }
      });
      return true;
    }
  }
}

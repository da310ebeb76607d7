/*
 * Keeps the latest parsed value of each promo feature, keyed by feature key, and fills it from a
 * stream of feature providers. processFeature subscribes one feature to the BehaviorSubject. On
 * each provider, the feature is looked up on the io scheduler, and any value found overwrites the
 * map entry; errors are only logged. getFeatureOrDefault reads the map synchronously, so callers
 * get the default they pass in until some provider has supplied that feature. The map is
 * concurrent because io threads write to it while callers read it from their own threads.
 */
package com.dradario.custoppromos.features

import android.util.Log
import com.dradario.custompromos.PromoFeature
import com.dradario.custoppromos.compat.modules.FeaturesProvider
import io.reactivex.Observable
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.disposables.Disposable
import io.reactivex.schedulers.Schedulers
import io.reactivex.subjects.BehaviorSubject
import java.util.concurrent.ConcurrentHashMap

internal class FeatureStoreImpl(
        private val featuresBS: BehaviorSubject<FeaturesProvider>
) : FeatureStore {

    private val features: MutableMap<String, PromoFeature> = ConcurrentHashMap()
    private val subscriptions: CompositeDisposable = CompositeDisposable()

    override fun <F : PromoFeature> processFeature(feature: F) {
        subscriptions.add(createSubscription(feature))
    }

    /**
     * Passing the same feature twice adds a second subscription that writes to the same key.
     */
    override fun <F : PromoFeature> processAllFeatures(features: List<F>) {
        features.forEach { processFeature(it) }
    }

    @Suppress("UNCHECKED_CAST")
    override fun <F : PromoFeature> getFeatureOrDefault(defaultFeature: F): F {
        // The lookup uses only the key. The cast is unchecked because F is erased, so a stored
        // value is returned as it is.
        return features.getOrElse(defaultFeature.key) {
            defaultFeature
        } as F?
                ?: defaultFeature
    }

    private fun <F : PromoFeature> createSubscription(
            feature: F
    ): Disposable {

       return onFeature(feature.key, feature.javaClass).subscribe({
            // Each later match overwrites the entry, so the most recent provider that has the
            // feature wins.
            features[feature.key] = it
        }, {
           // An error ends this feature's subscription, and any value stored before it stays in
           // the map.
           Log.e(TAG, it.message ?: "feature ${feature.javaClass.simpleName} not parsed", it)
        })
    }

    private fun <T : PromoFeature> onFeature(name: String, clazz: Class<T>): Observable<T> {
        Log.d("Threading", "calling thread id = ${Thread.currentThread().id}")

        // The BehaviorSubject replays its latest provider to each new subscriber, and every later
        // provider triggers a fresh lookup on the io scheduler. A provider without the feature
        // emits nothing, so the stored value stays and later providers are still read.
        return featuresBS.flatMap { provider ->
            Observable.defer {
                Log.d("Threading", "parsing thread id = ${Thread.currentThread().id}")
                provider[name, clazz]?.let { Observable.just(it) } ?: Observable.empty()
            }.subscribeOn(Schedulers.io())
        }
    }

    companion object {
        internal val TAG = FeatureStoreImpl::class.java.simpleName
    }
}

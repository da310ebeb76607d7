/*
 * Turns a JSON config into a PromoController. process parses the campaigns and subscribes so that
 * promo activities receive dependencies when they are created. It then maps the campaigns to
 * promos and builds the controller with analytics, counters, logger, activity stream and filter. A
 * JSONException is logged and rethrown as IllegalArgumentException. mapDependencies wraps the
 * upper provider in a Callable, so PromosDependenciesImpl is only built when the Callable is
 * called.
 */
package com.dradario.custoppromos.campaign

import io.reactivex.android.schedulers.AndroidSchedulers
import com.dradario.custoppromos.Module
import com.dradario.custoppromos.di.DependenciesProvider
import com.dradario.custoppromos.promos.PromoController
import com.dradario.custoppromos.promos.PromoControllerImpl
import com.dradario.custoppromos.promos.activities.PromoActivity
import com.dradario.custoppromos.promos.dependencies.PromosDependencies
import com.dradario.custoppromos.promos.dependencies.PromosDependenciesImpl
import com.dradario.custoppromos.rxbinding.ActivityState
import java.util.concurrent.Callable
import org.json.JSONException
import org.json.JSONObject

class CampaignModule :
    Module<@JvmSuppressWildcards Map<String, String>, PromoController, PromosDependencies>() {

    override fun process(
        json: JSONObject,
        dependencies: PromosDependencies,
        input: Map<String, String>
    ): PromoController {
        val logger = dependencies.upper.logger

        try {
            val campaigns = CampaignParserKt.parseCampaignsFromJson(json)

            // Each call to process adds one more subscription to the activity stream.
            injectActivityDependencies(dependencies)

            val controller = PromoControllerImpl(
                CampaignsToPromosMapperKt.mapCampaignsToPromos(campaigns, dependencies),
                dependencies.upper.analytics,
                dependencies.counterFactory,
                logger,
                dependencies.upper.activityListener,
                dependencies.activityFilter
            )
            logger.v(TAG, "result : $controller")
            return controller

        } catch (ex: JSONException) {
            logger.e(TAG, "Can't find campaign in config : $json")
            throw IllegalArgumentException("can't campaign in json $ex")
        }
    }

    override fun mapDependencies(provider: Callable<DependenciesProvider>): Callable<PromosDependencies> =
        Callable { PromosDependenciesImpl(provider.call()) }

    private fun injectActivityDependencies(dependencies: PromosDependencies) {
        dependencies.upper.activityListener
            .filter { activityState ->
                val activity = activityState.activity.get()
                // Keeps only creation events whose activity is a PromoActivity; the map below
                // relies on this for its cast.
                activityState.state == ActivityState.State.CREATED && activity is PromoActivity
            }
            .map { activityState -> activityState.activity.get() as PromoActivity }
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe { it?.injectDependencies(dependencies) }
    }

    companion object {
        private val TAG = CampaignModule::class.java.simpleName
    }
}

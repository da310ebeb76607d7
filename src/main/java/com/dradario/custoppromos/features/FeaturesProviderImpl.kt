/*
 * Looks up a named feature in a JSON object and converts it to the requested class. get takes the
 * nested object under the name and wraps it in an UnresolvedFeature, which shares one
 * AnnotatedStateResolver built from the parsers. It then asks that wrapper for the class. A
 * missing object, or an IllegalStateException during conversion, is logged and returns null.
 */
package com.dradario.custoppromos.features

import com.dradario.custompromos.PromoFeature
import com.dradario.custoppromos.compat.modules.FeaturesProvider
import com.dradario.custoppromos.features.parsers.Parser
import com.dradario.custoppromos.logger.Logger
import org.json.JSONObject

internal class FeaturesProviderImpl(
        private val json: JSONObject,
        parsers: Map<Class<*>, Parser<*>>,
        private val logger: Logger
) : FeaturesProvider {
    private val annotatedStateResolver: AnnotatedStateResolver = AnnotatedStateResolver(parsers, logger)
    override fun <F : PromoFeature> get(name: String, clazz: Class<F>): F? {
        // optJSONObject returns null when the name is absent or its value is not a JSON object.
        val obj = json.optJSONObject(name)
        var feature: F? = null
        if (obj != null) {
            try {
                // Only IllegalStateException is caught here, so any other exception from the
                // conversion reaches the caller.
                feature = instantiate(obj).`as`(clazz)
            } catch (e: IllegalStateException) {
                logParsingError(name, clazz, e)
            }
        } else {
            logParsingError(name, clazz)
        }
        return feature
    }

    private fun <F : PromoFeature> logParsingError(
            name: String,
            clazz: Class<F>,
            e: Throwable? = null
    ) {
        e?.let {
            logger.e(TAG, e)
        } ?: run {
            logger.e(TAG, "Cannot parse feature! name = $name, class = $clazz")
        }
    }

    private fun instantiate(obj: JSONObject): UnresolvedFeature {
        return UnresolvedFeature(obj, annotatedStateResolver)
    }

    companion object {
        private val TAG = FeaturesProviderImpl::class.java.simpleName
    }
}

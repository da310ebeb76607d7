/*
 * Sends analytics events for the config download and parsing stages through PromoAnalytics, with a
 * start event and a completion event for each stage. Both completion events build their parameters
 * with the same helper, which records success and, on failure, the reason.
 */
package com.dradario.custoppromos.logger

import com.dradario.custoppromos.ConfigResponse

/**
 * Example: null gives {success=true}, and "timeout" gives {success=false, failure_reason=timeout}.
 */
private fun obtainSuccessParam(failureReason: String?): MutableMap<String, String> {
    return mutableMapOf(
        "success" to (failureReason == null).toString()
    ).apply {
        failureReason?.let { this["failure_reason"] = it }
    }
}


//------------------- Loading Analytics ------------------------//

fun sendStartLoadingConfig() {
    PromoAnalytics.getInstance().send("config_download_started")
}

/**
 * Java callers can omit the reason, which reports success.
 */
@JvmOverloads
fun sendEndLoadingConfig(failureReason: String? = null) {
    PromoAnalytics.getInstance().send("config_download_completed", obtainSuccessParam(failureReason))
}

//------------------- Loading Analytics ------------------------//


//------------------- Reading & Parsing Analytics------------------------//

fun sendStartParsingConfig() {
    PromoAnalytics.getInstance().send("config_parsing_started")
}

fun sendEndParsingConfig(source: ConfigResponse.Source?, failureReason: String?) {
    PromoAnalytics.getInstance().send("config_parsing_completed", obtainSuccessParam(failureReason).apply {
        // A null source adds no key; an enum constant named CACHE would be sent as cache.
        source?.let { this["source"] = it.name.lowercase() }
    })
}

//------------------- Reading & Parsing Analytics------------------------//

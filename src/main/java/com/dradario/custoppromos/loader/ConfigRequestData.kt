/*
 * Holds user and device details for a config request and turns them into string parameters.
 * getDataMap maps fields to the request keys: userId is sent as "userID" and deviceType as
 * "device". platform defaults to "android".
 */
package com.dradario.custoppromos.loader

import com.dradario.custoppromos.campaign.configsettings.PlatformType
import java.util.UUID

data class ConfigRequestData(
        private val userId: UUID,
        private val platform: String = "android",
        private val osVersion: String,
        private val appVersion: String,
        private val language: String,
        private val region: String,
        private val deviceType: PlatformType,
        private val deviceModel: String
) {
    fun getDataMap(): Map<String, String> {
        return mapOf<String, String>(
                "userID" to userId.toString(),
                "platform" to platform,
                "osVersion" to osVersion,
                "appVersion" to appVersion,
                "language" to language,
                "region" to region,
                "device" to deviceType.name.lowercase(),
                "deviceModel" to deviceModel
        )
    }
}

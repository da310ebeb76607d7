/*
 * Holds the key names for config request data (user id, device model, OS version, app version,
 * language, region, platform, device), plus the platform value "android".
 */
package com.dradario.custoppromos.loader;

public final class ConfigRequestDataKt {
    private final static String USER_ID_PARAM = "userID";
    private final static String DEVICE_MODEL_PARAM = "deviceModel";
    private final static String OS_VERSION_PARAM = "osVersion";
    private final static String APP_VERSION_PARAM = "appVersion";
    private final static String LANGUAGE_PARAM = "language";
    private final static String REGION_PARAM = "region";
    private final static String PLATFORM_PARAM = "platform";
    private final static String PLATFORM_NAME = "android";
    private final static String DEVICE_PARAM = "device";
}

/*
 * Builds the ConfigRequestData that describes this device and app for config requests: user UUID,
 * OS release, app version, language, region, platform type and device model. The build waits until
 * getConfigRequestData is first called. Every later call returns that same object, and it is
 * logged only when built.
 */
package com.dradario.custoppromos.loader;

import android.content.Context;
import android.os.Build;

import kotlin.Lazy;
import kotlin.LazyKt;

import com.dradario.custoppromos.campaign.configsettings.PlatformType;
import com.dradario.custoppromos.logger.Logger;
import com.dradario.custoppromos.utils.CommonUtilsKt;

import java.util.Locale;
import java.util.UUID;

/*
Basic implementation of data required for creating request to server
*/
public final class RequestDataProvider {
    public static final Companion Companion = new Companion();
    private static final String TAG = RequestDataProvider.class.getSimpleName();
    private final Context context;
    private final PlatformType deviceType;
    private final Logger logger;
    /**
     * Kotlin's lazy defaults to synchronized mode, so concurrent first calls still run
     * buildRequestData once.
     */
    private final Lazy<ConfigRequestData> configRequestDataDelegate = LazyKt.lazy(this::buildRequestData);

    public RequestDataProvider(Context context,
                               PlatformType deviceType,
                               Logger logger) {
        this.context = context;
        this.deviceType = deviceType;
        this.logger = logger;
    }

    private ConfigRequestData buildRequestData() {
        UUID userId = CommonUtilsKt.getUserUUID(context);
        String osVersion = Build.VERSION.RELEASE;
        String appVersion = CommonUtilsKt.getAppVersion(context);
        // Language comes from the JVM default Locale but region from the resources configuration,
        // so the two can describe different locales if the default is changed.
        String languageCode = Locale.getDefault().getLanguage();
        String region = context.getResources().getConfiguration().locale.getCountry();
        String deviceModel = CommonUtilsKt.getDeviceName();

        // Java has no default arguments, so the platform is passed as its default value
        ConfigRequestData data = new ConfigRequestData(userId,
                "android",
                osVersion,
                appVersion,
                languageCode,
                region,
                deviceType,
                deviceModel);
        logger.d(TAG, data.toString());
        return data;
    }

    public ConfigRequestData getConfigRequestData() {
        // Values are captured at the first call, so later locale or version changes are not
        // reflected.
        return configRequestDataDelegate.getValue();
    }

    public static final class Companion {
        private Companion() {
        }
    }

}

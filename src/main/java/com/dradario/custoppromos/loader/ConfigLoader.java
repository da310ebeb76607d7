package com.dradario.custoppromos.loader;

import com.dradario.custoppromos.ConfigResponse;

/**
 * Base class for loaders that fetch the config from {@link #getUrl()}.
 */
public abstract class ConfigLoader {

    /**
     * Default config load timeout
     */
    public static final long DEFAULT_TIMEOUT = 5;

    public static final Companion Companion = new Companion();

    /**
     * Loads the config from the given url.
     *
     * @param url      URL from which the config should be loaded
     * @param timeout  load timeout
     * @param listener result listener
     */
    abstract protected void loadConfig(String url, long timeout, ConfigLoaderListener listener);

    abstract protected String getUrl();

    abstract public ConfigResponse getCacheOrDefault();

    abstract public ConfigResponse getDefault();

    /**
     * Starts at 0 until setTimeout is called. DEFAULT_TIMEOUT is not applied here.
     */
    private long timeout;

    private String appId;

    private String appVersion;

    /**
     * Private, so appId and appVersion can only be set together through setAppConfigParams. Both
     * are null until then.
     */
    private void setAppId(String appId) {
        this.appId = appId;
    }

    protected final String getAppId() {
        return appId;
    }

    private void setAppVersion(String appVersion) {
        this.appVersion = appVersion;
    }

    protected final String getAppVersion() {
        return appVersion;
    }

    public final long getTimeout() {
        return timeout;
    }

    public final void setTimeout(long timeout) {
        this.timeout = timeout;
    }

    /**
     * Sets application data related fields
     *
     * @param appId      application id
     * @param appVersion application version
     */
    public final void setAppConfigParams(String appId,
                                         String appVersion) {
        this.setAppId(appId);
        this.setAppVersion(appVersion);
    }

    /**
     * Loads the config from {@link #getUrl()} with the current timeout.
     *
     * @param listener result listener
     */
    public final void updateConfig(ConfigLoaderListener listener) {
        // getUrl() is asked again on every call, and the timeout in effect at call time is passed
        // along.
        this.loadConfig(getUrl(), timeout, listener);
    }

    /**
     * Null-object loader. loadConfig does nothing, so a listener passed to updateConfig is never
     * called. Both responses are built once and the same instances are returned on every call.
     */
    public static final ConfigLoader EMPTY_CONFIG_LOADER = new ConfigLoader() {

        private final String url = "";
        private final ConfigResponse cacheOrDefault = ConfigResponse.takeDefault("");
        private final ConfigResponse defaultResponse = ConfigResponse.takeDefault("");

        @Override
        protected void loadConfig(String url,
                                  long timeout,
                                  ConfigLoaderListener listener) {
        }

        @Override
        protected String getUrl() {
            return this.url;
        }

        @Override
        public ConfigResponse getCacheOrDefault() {
            return this.cacheOrDefault;
        }

        @Override
        public ConfigResponse getDefault() {
            return this.defaultResponse;
        }
    };

    public static final class Companion {
        /**
         * Private constructor, so the static Companion field is the only instance.
         */
        private Companion() {
        }
    }

}

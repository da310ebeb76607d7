/*
 * Loads a remote promo config and pushes it through a pipe of processing modules. Builder gathers
 * options, and build() wires a lifecycle subject, the dependencies, a loader, a retrying error
 * policy and the ModulesPipe into a ConfigManager. load() starts the loader with the manager as
 * listener, and loader callbacks feed each ConfigResponse into the pipe. Each item on the pipe's
 * completion stream then saves an ETag if it came from the network, is written to the cache if it
 * succeeded, and becomes a Boolean result. Because loader and modules are only set in build(),
 * load() must not be called on a manager built any other way.
 */
package com.dradario.custoppromos;

import io.reactivex.functions.BiFunction;
import io.reactivex.functions.Consumer;
import io.reactivex.functions.Function;
import io.reactivex.functions.Predicate;
import io.reactivex.Observable;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.pm.ApplicationInfo;

import com.dradario.custompromos.PromoFeature;
import com.dradario.custoppromos.campaign.configsettings.LogLevel;
import com.dradario.custoppromos.campaign.configsettings.PlatformType;
import com.dradario.custoppromos.campaign.configsettings.PromoOrientation;
import com.dradario.custoppromos.compat.ErrorStrategyWithRetry;
import com.dradario.custoppromos.compat.LoggerWithMode;
import com.dradario.custoppromos.di.DependenciesProvider;
import com.dradario.custoppromos.di.DependenciesProviderImpl;
import com.dradario.custoppromos.exceptions.ModuleNotFoundException;
import com.dradario.custoppromos.loader.ConfigLoader;
import com.dradario.custoppromos.loader.ConfigLoaderListener;
import com.dradario.custoppromos.loader.RequestDataProvider;
import com.dradario.custoppromos.loader.fastnetworking.OkHttpConfigLoader;
import com.dradario.custoppromos.loader.localization.EtagStore;
import com.dradario.custoppromos.logger.Analytics;
import com.dradario.custoppromos.logger.DefaultAndroidLogger;
import com.dradario.custoppromos.logger.LoadingAnalyticsKt;
import com.dradario.custoppromos.logger.Logger;
import com.dradario.custoppromos.logger.PromoAnalytics;
import com.dradario.custoppromos.rxbinding.ActivityObservable;
import com.dradario.custoppromos.rxbinding.ActivityState;
import com.dradario.custoppromos.utils.CollectionsUtils;
import com.dradario.custoppromos.utils.UserOptionsUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

public class ConfigManager implements ConfigLoaderListener {
    /**
     * Header name read from network responses to get the ETag value.
     */
    private static final String ETAG_KEY = "Etag";
    /**
     * Static and overwritten by each constructor, so the most recently built manager decides
     * isVerboseMode for the whole process.
     */
    private static boolean isDebug = false;
    private static final String TAG = ConfigManager.class.getSimpleName();
    private static final String CONFIG_FILE = "promos.json";
    /**
     * Ensures the start-parsing analytics event is sent on the first onConfigUpdated only.
     */
    private boolean isFirstUpdate = true;
    private final DependenciesProvider dependencies;
    /**
     * Comes from the builder's configPath; successful responses are cached under this key.
     */
    private final String configName;
    /**
     * Set by build() after construction; startLoader dereferences it, so a null loader makes
     * load() throw NullPointerException.
     */
    private ConfigLoader loader;
    private final EtagStore eTagStore;
    private ModulesPipe modules;
    private final List<PromoFeature> featuresToParse;

    /**
     * Private, so only Builder.build() creates managers; the EtagStore made here is also handed to
     * the default network loader.
     */
    private ConfigManager(DependenciesProvider dependencies, String configName, List<PromoFeature> featuresToParse) {
        this.dependencies = dependencies;
        isDebug = checkMode(dependencies.getContext());
        this.configName = configName;
        eTagStore = new EtagStore(dependencies.getContext());
        this.featuresToParse = featuresToParse;
    }

    /**
     * Only the Application is checked for null; configUrl is passed through as given.
     */
    public static Builder create(Application context, String configUrl) {
        if (context == null) {
            throw new IllegalArgumentException("Application can't be null!");
        }
        return new Builder(context, configUrl);
    }

    public DependenciesProvider getDependencies() {
        return dependencies;
    }

    public Logger getLogger() {
        return dependencies.getLogger();
    }

    public void setLoader(ConfigLoader loader) {
        this.loader = loader;
    }

    /**
     * Subscribes a cache writer to the completion stream at build time: items with an error are
     * dropped, and the rest are written on the io scheduler.
     */
    private void setModules(ModulesPipe modules) {
        this.modules = modules;
        this.modules
                .getCompletion()
                .filter(new Predicate<ModuleData<?>>() {
                    @Override
                    public boolean test(ModuleData<?> data) {
                        return !data.hasError();
                    }
                })
                .observeOn(io.reactivex.schedulers.Schedulers.io())
                .subscribe(new Consumer<ModuleData<?>>() {
                    @Override
                    public void accept(ModuleData<?> data) {
                        dependencies.getLogger().v(TAG,
                                "source of config : " + data.getResponse().getSource());
                        // The stored copy is re-tagged as CACHE, so anything read back from the
                        // cache reports CACHE as its source whatever source it first had.
                        ConfigResponse response = data.response.copyWithSource(ConfigResponse.Source.CACHE);
                        dependencies.getLogger().d(TAG, "caching data : " + data.getJSON().toString());
                        dependencies.getCache().put(configName, response);
                    }
                });
    }

    public static boolean isVerboseMode() {
        return isDebug;
    }

    public List<PromoFeature> getFeaturesToParse() {
        return featuresToParse;
    }

    /**
     * True when the app's ApplicationInfo flags have FLAG_DEBUGGABLE set.
     */
    private boolean checkMode(Context context) {
        return (context.getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0;
    }

    private static String getPackageName(Context context) {
        return context.getPackageName();
    }

    /**
     * The loader starts as soon as load() is called, not when the returned Observable is
     * subscribed. Each completion item maps to true when it has no error and to false otherwise.
     */
    public Observable<Boolean> load() {
        startLoader();
        // Return stream of verified 'true' and 'false' responses
        return modules.getCompletion()
                .doOnNext(new Consumer<ModuleData<?>>() {
                    @Override
                    public void accept(ModuleData<?> data) {
                        // Handle ETag
                        if (!data.hasError() && data.response.getSource() == ConfigResponse.Source.NETWORK) {
                            String eTag = data.response.getHeaders().get(ETAG_KEY);
                            dependencies.getLogger().d(TAG, "handling ETag : " + eTag);
                            eTagStore.saveEtag(eTag, getLanguage());
                        }
                    }
                })
                .map(new Function<ModuleData<?>, Boolean>() {
                    @Override
                    public Boolean apply(ModuleData<?> data) {
                        boolean result = !data.hasError();
                        String parseError = null;
                        if (!result) {
                            parseError = data.getError() != null ? data.getError().getMessage() : "undefined";
                            dependencies.getLogger().d(TAG, "parsing failed, error : " + parseError);
                        }
                        // On success analytics gets the response source and a null error; on
                        // failure it gets a null source and the error message.
                        LoadingAnalyticsKt.sendEndParsingConfig(parseError == null ?
                                data.response.getSource() : null, parseError);
                        return result;
                    }
                })
                .doOnNext(new Consumer<Boolean>() {
                    @Override
                    public void accept(Boolean loaded) {
                        dependencies.getLogger().d(TAG, "load onNext : " + loaded);
                    }
                });
    }

    private String getLanguage() {
        // Language code of the current locale, for example "en".
        return dependencies.getContext().getResources().getConfiguration().locale.getLanguage();
    }

    private void startLoader() {
        loader.updateConfig(this);
    }

    @Override
    public void onConfigUpdated(ConfigResponse response) {
        // The response goes into the pipe before the one-time start-parsing event is sent.
        modules.accept(response);
        if (isFirstUpdate) {
            LoadingAnalyticsKt.sendStartParsingConfig();
            isFirstUpdate = false;
        }
    }

    @Override
    public void onConfigUpdateFailed() {
        dependencies.getLogger().e(TAG, "onConfigUpdateFailed");
        // Pushes an error response, whose json is null so hasError() is true, instead of dropping
        // the failure; it is tagged CACHE.
        modules.accept(ConfigResponse
                .withError(ConfigResponse.Source.CACHE, new IllegalStateException("Can't get valid response")));
    }

    public <O> O getModuleOutput(Class<? extends Module> module) throws ModuleNotFoundException {
        // Unchecked cast to the caller's type, so a wrong O fails with ClassCastException where
        // the caller uses the result.
        return (O) modules.getModuleOutput(module);
    }

    /**
     * Fluent setters return the same builder; fields left unset keep the defaults below.
     */
    public static class Builder {
        private static final Function<Application, Observable<ActivityState>> DEFAULT_LIFECYCLE_PROVIDER = new Function<Application, Observable<ActivityState>>() {
            @Override
            public Observable<ActivityState> apply(Application context) {
                return ActivityObservable.create(context);
            }
        };
        /**
         * The Integer attemptIndex is unboxed in the comparison, so a null index throws
         * NullPointerException.
         */
        private static final BiFunction<ConfigLoader, Integer, ConfigResponse> DEFAULT_ERROR_STRATEGY =
                new BiFunction<ConfigLoader, Integer, ConfigResponse>() {
                    @Override
                    public ConfigResponse apply(ConfigLoader loader, Integer attemptIndex) {
                        // When attemptIndex is exactly 1 the cache is tried before the default; any
                        // later attempt yields the default.
                        if (attemptIndex == 1) {
                            return loader.getCacheOrDefault();
                        } else {
                            return loader.getDefault();
                        }
                    }
                };
        private static final Function<Activity, Boolean> DEFAULT_ACTIVITY_PROMO_FILTER = new Function<Activity, Boolean>() {
            @Override
            public Boolean apply(Activity activity) {
                // Lets promos run on every activity unless promoActivities or activityFilter
                // replaces this.
                return true;
            }
        };
        private final Application context;
        private final String configUrl;
        /**
         * Sentinel compared by identity in build(); while it is still set, build() creates an
         * OkHttpConfigLoader.
         */
        private ConfigLoader loader = ConfigLoader.EMPTY_CONFIG_LOADER;
        /**
         * Passed to ErrorStrategyWithRetry together with the error strategy.
         */
        private int retryCount = 2;
        private LogLevel logLevel = LogLevel.VERBOSE;
        private Analytics analytics = Analytics.EMPTY_IMPL;
        private Logger logger = new DefaultAndroidLogger();
        private PlatformType platformType = PlatformType.PHONE;
        private String configPath = CONFIG_FILE;
        private PromoOrientation promoOrientation = PromoOrientation.SENSOR;
        /**
         * featuresToParse() appends to this list, so repeated calls add up, and build() hands this
         * same list to the manager.
         */
        private List<PromoFeature> featuresToParse = new ArrayList<>();
        private BiFunction<ConfigLoader, Integer, ConfigResponse> errorHandler = DEFAULT_ERROR_STRATEGY;
        private Function<Activity, Boolean> activityPromoFilter = DEFAULT_ACTIVITY_PROMO_FILTER;
        private long loadingTimeout = ConfigLoader.DEFAULT_TIMEOUT;
        private ModulesPipe modulesPipe = ModulesPipe.EMPTY;
        private Function<Application, Observable<ActivityState>> lifecycleProvider = DEFAULT_LIFECYCLE_PROVIDER;

        private Builder(Application context, String configUrl) {
            this.context = context;
            this.configUrl = configUrl;
        }

        public Builder logLevel(LogLevel logLevel) {
            this.logLevel = logLevel;
            return this;
        }

        public Builder loader(ConfigLoader loader) {
            this.loader = loader;
            return this;
        }

        public Builder retryCount(int retryCount) {
            this.retryCount = retryCount;
            return this;
        }

        public Builder promoOrientation(PromoOrientation promoOrientation) {
            this.promoOrientation = promoOrientation;
            return this;
        }

        public Builder activityFilter(Function<Activity, Boolean> activityFilter) {
            this.activityPromoFilter = activityFilter;
            return this;
        }

        /**
         * Replaces any filter set earlier; whichever of promoActivities and activityFilter is
         * called last wins.
         */
        public Builder promoActivities(String... packages) {
            this.activityPromoFilter = generatePromoActivityWhitelisted(packages);
            return this;
        }

        /**
         * An activity passes when its package name contains any given string as a substring, so
         * "com.example" matches "com.example.ui". A null activity, or an empty package list, gives
         * false.
         */
        private static Function<Activity, Boolean> generatePromoActivityWhitelisted(
                final String... activityPackages) {

            CollectionsUtils.newHashSet(activityPackages);
            return new Function<Activity, Boolean>() {
                @Override
                public Boolean apply(Activity activity) {
                    if (activity == null) {
                        return false;
                    }
                    String activityPackage = activity.getClass().getPackage().getName();
                    for (String allowedPackage : activityPackages) {
                        if (activityPackage.contains(allowedPackage)) {
                            return true;
                        }
                    }
                    return false;
                }
            };
        }

        public Builder errorStrategy(BiFunction<ConfigLoader, Integer, ConfigResponse> errorHandler) {
            this.errorHandler = errorHandler;
            return this;
        }

        /**
         * configPath is both the manager's cache key and the path given to the default loader.
         */
        public Builder configName(String configName) {
            this.configPath = configName;
            return this;
        }

        public Builder analytics(Analytics analytics) {
            this.analytics = analytics;
            // Injects the implementation globally at once, when this setter is called rather than
            // at build().
            PromoAnalytics.injectImpl(analytics);
            return this;
        }

        public Builder timeout(long timeout) {
            this.loadingTimeout = timeout;
            return this;
        }

        public Builder lifecycle(Function<Application, Observable<ActivityState>> lifecycleProvider) {
            this.lifecycleProvider = lifecycleProvider;
            return this;
        }

        public Builder modules(ModulesPipe modules) {
            this.modulesPipe = modules;
            return this;
        }

        public Builder logger(Logger logger) {
            this.logger = logger;
            return this;
        }

        public Builder platform(PlatformType platformType) {
            this.platformType = platformType;
            return this;
        }

        public Builder featuresToParse(List<PromoFeature> featuresToParse) {
            this.featuresToParse.addAll(featuresToParse);
            return this;
        }

        private static Logger wrap(Logger logger, LogLevel logLevel) {
            // The level filter is applied by LoggerWithMode; only the dependencies get this
            // wrapped logger.
            return new LoggerWithMode(logLevel, logger);
        }

        /**
         * Order matters. The lifecycle provider is subscribed first so the BehaviorSubject can
         * replay the latest ActivityState to later subscribers. Next the dependencies and manager
         * are made, the loader is chosen and configured, and the error policy and dependency
         * supplier go to the pipe. Finally setModules attaches the cache writer.
         */
        public ConfigManager build() {
            final io.reactivex.subjects.BehaviorSubject<ActivityState> activitySubject = io.reactivex.subjects.BehaviorSubject.create();

            try {
                lifecycleProvider.apply(context).subscribe(activitySubject);
            } catch (Exception e) {
                // Any exception from the provider is rethrown as IllegalStateException, and
                // build() stops.
                throw new IllegalStateException(
                        "Exception occurred in lifecycle provider e: " + e);
            }

            final DependenciesProvider dependencies =
                    new DependenciesProviderImpl(context, analytics,
                            wrap(logger, logLevel), promoOrientation, platformType,
                            activitySubject, activityPromoFilter);
            final ConfigManager manager =
                    new ConfigManager(dependencies, configPath, featuresToParse);
            if (loader == ConfigLoader.EMPTY_CONFIG_LOADER) {
                // The default loader gets the raw logger, not the level-wrapped one, and shares
                // the manager's EtagStore and the dependencies' cache.
                loader = new OkHttpConfigLoader(context, configPath, dependencies.getCache(),
                        manager.eTagStore, logger, configUrl, new RequestDataProvider(context,
                        platformType,
                        logger));
            }
            loader.setAppConfigParams(getPackageName(context), UserOptionsUtil.getCurrentAppVersionString(context));
            loader.setTimeout(loadingTimeout);
            final ErrorStrategyWithRetry errorPolicy =
                    new ErrorStrategyWithRetry(manager, loader, errorHandler, retryCount);
            modulesPipe.setErrorPolicy(errorPolicy);
            // A Callable rather than the object itself, so modules ask for the dependencies when
            // they run.
            modulesPipe.setDependenciesImpl(new Callable<DependenciesProvider>() {
                @Override
                public DependenciesProvider call() {
                    return manager.dependencies;
                }
            });
            manager.setLoader(loader);
            manager.setModules(modulesPipe);
            return manager;
        }
    }
}

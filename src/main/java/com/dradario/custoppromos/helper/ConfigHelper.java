/*
 * Single entry point that builds a config manager with the campaign and features modules, starts
 * loading on the first activity creation and forwards app events to the promo controller. Each
 * load result goes into mParsingCompletion, and getOutput maps true to a module output and false
 * to an error. That feeds FeaturesProvider into mFeatures and gives each caller its own
 * PromoController chain. Event forwarding also waits on promoEventsLatch, which fires once the
 * completion passed to instance finishes. App-state changes after the first become foreground and
 * background events.
 */
package com.dradario.custoppromos.helper;

import static com.dradario.custoppromos.PromoConstants.DefaultEvents.OnEnterBackground;
import static com.dradario.custoppromos.PromoConstants.DefaultEvents.OnEnterForeground;
import static com.dradario.custoppromos.PromoConstants.DefaultEvents.OnLaunch;
import static com.dradario.custoppromos.PromoConstants.DefaultEvents.OnSession;

import io.reactivex.subjects.BehaviorSubject;

import io.reactivex.Completable;
import io.reactivex.CompletableObserver;
import io.reactivex.Observable;
import io.reactivex.Observer;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.BiFunction;
import io.reactivex.functions.Consumer;
import io.reactivex.functions.Function;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.os.Bundle;

import com.dradario.custompromos.PromoFeature;
import com.dradario.custoppromos.AppState;
import com.dradario.custoppromos.ConfigManager;
import com.dradario.custoppromos.Module;
import com.dradario.custoppromos.ModulesPipe;
import com.dradario.custoppromos.PromoEvent;
import com.dradario.custoppromos.campaign.CampaignModule;
import com.dradario.custoppromos.compat.EmptyActivityLifecycleCallbacks;
import com.dradario.custoppromos.compat.modules.FeaturesProvider;
import com.dradario.custoppromos.exceptions.ModuleNotFoundException;
import com.dradario.custoppromos.features.FeatureStore;
import com.dradario.custoppromos.features.FeatureStoreImpl;
import com.dradario.custoppromos.features.FeaturesModule;
import com.dradario.custoppromos.logger.Logger;
import com.dradario.custoppromos.promos.PromoActionInterceptor;
import com.dradario.custoppromos.promos.PromoController;
import com.dradario.custoppromos.promos.promo.BasePromo;
import com.dradario.custoppromos.promos.promo.PromoActionListener;
import com.dradario.custoppromos.promos.promo.PromoType;
import com.dradario.custoppromos.rxbinding.ActivityState;
import com.dradario.custoppromos.rxbinding.AppStateObservable;
import com.dradario.custoppromos.utils.UserOptionsUtil;

import java.util.List;

/**
 * Facade for simple config library use
 */
public class ConfigHelper implements PromoController {

    private static final String TAG = ConfigHelper.class.getSimpleName();
    /**
     * Process-wide instance; only the first call to instance builds it, and later calls return it
     * while ignoring their arguments.
     */
    private static ConfigHelper mInstance;
    private FeatureStore mFeatureStore;
    private final ConfigManager mManager;
    private Logger mLogger;
    private Disposable mAppStateSubscription;
    /**
     * Replaced with a new CompositeDisposable on each CREATED activity state and disposed on
     * DESTROYED.
     */
    private CompositeDisposable mSubscriptions;
    /**
     * Holds the latest FeaturesProvider and replays it to each new subscriber, so onFeature gets
     * it even when subscribing after the load; it is also handed to FeatureStoreImpl.
     */
    private BehaviorSubject<FeaturesProvider> mFeatures = BehaviorSubject.create();
    /**
     * Emits true once promoActionsCompletion completes, or its error; because
     * getPromoControllerWithLatch zips against it, events and day events are not forwarded before
     * that.
     */
    private BehaviorSubject<Boolean> promoEventsLatch = BehaviorSubject.create();
    /**
     * Receives true or false per config load and replays the latest to new subscribers, so
     * controller and feature lookups made after a load still see its result.
     */
    private BehaviorSubject<Boolean> mParsingCompletion = BehaviorSubject.create();

    /**
     * The module pipe is built with CampaignModule then FeaturesModule and set on the caller's
     * builder before the manager is built.
     */
    public static ConfigHelper instance(ConfigManager.Builder configBuilder, Completable promoActionsCompletion) {
        if (mInstance == null) {
            ModulesPipe modules = ModulesPipe
                    .create(new CampaignModule())
                    .with(new FeaturesModule())
                    .build();

            ConfigManager manager = configBuilder
                    .modules(modules)
                    .build();

            mInstance = new ConfigHelper(manager, promoActionsCompletion);
        }
        return mInstance;
    }

    /**
     * Same as the two-argument form, with Completable.complete() as the completion that drives
     * promoEventsLatch.
     */
    public static ConfigHelper instance(ConfigManager.Builder configBuilder) {
        return instance(configBuilder, Completable.complete());
    }

    private ConfigHelper(ConfigManager manager, Completable promoActionsCompletion) {
        setAutoUnsubscribe(manager);
        mFeatureStore = new FeatureStoreImpl(mFeatures);
        mLogger = manager.getLogger();
        mManager = manager;
        // The subscription is made now, so a completion that finishes on subscribe, such as
        // Completable.complete(), opens the latch during construction.
        promoActionsCompletion.subscribe(new CompletableObserver() {
                    @Override
                    public void onSubscribe(Disposable d) {
                        // not required
                    }

                    @Override
                    public void onComplete() {
                        promoEventsLatch.onNext(true);
                    }

                    @Override
                    public void onError(Throwable e) {
                        promoEventsLatch.onError(e);
                    }
                });
        // The dependency context must be the Application itself, since the cast fails for any
        // other Context; callbacks registered on it see every activity of the process.
        Application context = (Application) manager.getDependencies().getContext();
        EventActivityCallbacks activityLifecycleCallbacks = new EventActivityCallbacks();
        context.registerActivityLifecycleCallbacks(activityLifecycleCallbacks);
        // Dropping the first state means only later transitions produce foreground and background
        // events; startup is announced by OnLaunch instead.
        Observable<AppState> appStateObservable =
                AppStateObservable.ownImpl(context, mLogger)
                        .skip(1); // skip the initial state
        setAppStateController(appStateObservable);
        // Made once, at construction; from then on each FeaturesProvider from a successful load
        // reaches mFeatures, and an error from a failed load reaches it too and ends it.
        subscribeToFeaturesHolder();
        mFeatureStore.processAllFeatures(mManager.getFeaturesToParse());
    }

    private void subscribeToFeaturesHolder() {
        getFeatureProvider().subscribe(mFeatures);
    }

    /**
     * The load result goes to mParsingCompletion. A load error is logged and counts as a failed
     * load (false).
     */
    private void loadConfig() {
        mManager.load().subscribe(new Observer<Boolean>() {
            @Override
            public void onSubscribe(Disposable d) {
            }

            @Override
            public void onNext(Boolean loaded) {
                mLogger.d(TAG, "onNext manager : " + mManager);
                // Each value drives the flatMaps in getFeatureProvider and getPromosController;
                // false turns into the pipeBroken error there.
                mParsingCompletion.onNext(loaded);
            }

            @Override
            public void onError(Throwable e) {
                mLogger.e(TAG, "onError " + e);
                mParsingCompletion.onNext(false);
            }

            @Override
            public void onComplete() {
                mLogger.d(TAG, "onCompleted");
            }
        });
    }

    /**
     * Only CREATED and DESTROYED states act; all others are ignored.
     */
    private void setAutoUnsubscribe(ConfigManager manager) {
        manager.getDependencies().getActivityListener().subscribe(new Consumer<ActivityState>() {
            @Override
            public void accept(ActivityState activityState) {
                switch (activityState.state) {
                    case CREATED:
                        mLogger.d(TAG, "fromLibrary new subscription");
                        mSubscriptions = new CompositeDisposable();
                        break;
                    case DESTROYED:
                        mLogger.d(TAG, "release subscription");
                        mSubscriptions.dispose();
                        break;
                }
            }
        });
    }

    /**
     * mActivityShown makes only the first activity creation in the process start the load and send
     * OnLaunch and the day event; later activities, including recreated ones, do nothing here.
     */
    private class EventActivityCallbacks extends EmptyActivityLifecycleCallbacks {

        private boolean mActivityShown;

        @Override
        public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
            super.onActivityCreated(activity, savedInstanceState);
            if (!mActivityShown) {
                mActivityShown = true;
                loadConfig();
                // Sent right after the load starts; onEvent waits through the latch and
                // mParsingCompletion for the controller, and the replay of both subjects still
                // delivers a load that finishes first.
                ConfigHelper.this.onEvent(OnLaunch.obtain());
                ConfigHelper.this.onDayEvent(UserOptionsUtil.getDaysAfterInstall(activity));
            }
        }
    }

    public void setAppStateController(Observable<AppState> appStates) {
        // The default action turns FOREGROUND and BACKGROUND into events and ignores any other
        // state.
        setAppStateController(appStates, new Consumer<AppState>() {
            @Override
            public void accept(AppState state) {
                switch (state) {
                    case FOREGROUND:
                        ConfigHelper.this.onEvent(OnEnterForeground.obtain());
                        break;
                    case BACKGROUND:
                        ConfigHelper.this.onEvent(OnEnterBackground.obtain());
                        break;
                }
            }
        });
    }

    public void setAppStateController(Observable<AppState> appStates, Consumer<AppState> action) {
        // Disposing the previous subscription keeps a single app-state source active at a time.
        if (mAppStateSubscription != null) {
            mAppStateSubscription.dispose();
        }

        mAppStateSubscription = appStates.subscribe(action);
    }

    private void checkSession(Context context) {
    }

    private void throwEventIfExpired(Context context, int sessionTimeMinutes) {
        // Minutes become milliseconds, for example 30 * 60 * 1000 = 1,800,000.
        if (UserOptionsUtil.isSessionExpired(context, sessionTimeMinutes * 60 * 1000)) {
            mLogger.d(TAG, "sessionExpired");
            onEvent(OnSession.obtain());
        }
    }

    private Observable<FeaturesProvider> getFeatureProvider() {
        // A true load result becomes the FeaturesModule output; false or a missing module becomes
        // an error, which flatMap passes on and which ends this stream.
        Observable<FeaturesProvider> outputObservable =
                mParsingCompletion.flatMap(
                        getOutput(FeaturesModule.class));
        return outputObservable
                .doOnNext(new Consumer<FeaturesProvider>() {
                    @Override
                    public void accept(FeaturesProvider featuresProvider) {
                        mLogger.d(TAG, "FeaturesProvider received : " + featuresProvider);
                    }
                });
    }

    /**
     * getModuleOutput is only asked after a successful load, and ModuleNotFoundException is turned
     * into an error item rather than thrown.
     */
    private <T> Function<Boolean, Observable<T>> getOutput(final Class<? extends Module<?, T, ?>> moduleClass) {
        return new Function<Boolean, Observable<T>>() {
            @Override
            public Observable<T> apply(final Boolean completed) {
                if (completed) {
                    try {
                        return Observable.just(mManager.getModuleOutput(moduleClass));
                    } catch (ModuleNotFoundException e) {
                        return Observable.error(e);
                    }
                } else {
                    return pipeBroken();
                }
            }
        };
    }

    /**
     * Raw type so the same error fits any output type requested by getOutput.
     */
    private Observable pipeBroken() {
        return Observable.error(new IllegalStateException("ModulesPipe broken, see logs for details"));
    }

    /**
     * hide keeps callers from pushing values into the subject while still replaying the latest
     * load result.
     */
    public Observable<Boolean> getInitializeObservable() {
        return mParsingCompletion.hide();
    }

    private Observable<PromoController> getPromosController() {
        // Each call builds a fresh chain over mParsingCompletion, so it yields a controller for
        // the latest load and for every later successful one.
        Observable<PromoController> promoController = mParsingCompletion.flatMap(getOutput(CampaignModule.class));
        return promoController
                .doOnNext(new Consumer<PromoController>() {
                    @Override
                    public void accept(PromoController controller) {
                        mLogger.d(TAG, "PromoController received : " + controller);
                    }

                });
    }

    @Override
    public void onEvent(final PromoEvent event) {
        // The controller call waits for the latch and a loaded controller, while the session
        // bookkeeping below runs at once on the calling thread.
        getPromoControllerWithLatch()
                .subscribe(new Callback<PromoController>() {
                    @Override
                    public void onNext(PromoController promoController) {
                        promoController.onEvent(event);
                    }

                    @Override
                    public void onError(Throwable e) {
                        if (e != null) {
                            mLogger.e(TAG, "Error occurred when trying to handle event");
                        }
                    }
                });
        // OnLaunch and OnEnterForeground start the session check; OnEnterBackground resets the
        // stored session time; other events skip both.
        boolean sessionTimeTrigger = OnLaunch.getName().equals(event.getName())
                || OnEnterForeground.getName().equals(event.getName());
        boolean sessionEndsEvent = OnEnterBackground.getName().equals(event.getName());
        Context context = mManager.getDependencies().getContext();
        if (sessionTimeTrigger) {
            checkSession(context);
        } else if (sessionEndsEvent) {
            mLogger.d(TAG, "reset of session...");
            UserOptionsUtil.resetSessionTime(context);
        }
    }

    private Observable<PromoController> getPromoControllerWithLatch() {
        // zip pairs the nth latch value with the nth controller; the latch emits at most one
        // value, so each call forwards to at most one controller, and an error from either side
        // goes to the caller's onError.
        return Observable.zip(
                promoEventsLatch,
                getPromosController(),
                new BiFunction<Boolean, PromoController, PromoController>() {
                    @Override
                    public PromoController apply(Boolean promoActionsComplete,
                                                 PromoController promoController) {
                        return promoController;
                    }
                }
        );
    }

    @Override
    public void onDayEvent(final int daysAfterInstall) {
        getPromoControllerWithLatch()
                .subscribe(new Callback<PromoController>() {
                    @Override
                    public void onNext(PromoController promoController) {
                        promoController.onDayEvent(daysAfterInstall);
                    }

                    @Override
                    public void onError(Throwable e) {
                        if (e != null) {
                            mLogger.e(TAG, "Error occurred when trying to handle onDayEvent");
                        }
                    }
                });
    }

    public <T extends PromoFeature> T getPreParsedFeatureOrDefault(T defaultValue) {
        // Answers at once from mFeatureStore without waiting on mFeatures.
        return mFeatureStore.getFeatureOrDefault(defaultValue);
    }

    public <T extends PromoFeature> Observable<T> onFeature(final String featureName, final Class<T> instanceType) {
        // flatMap runs for every FeaturesProvider mFeatures emits, the replayed latest first; a
        // provider lacking the feature sends an error that ends the returned stream.
        return mFeatures.flatMap(new Function<FeaturesProvider, Observable<T>>() {
            @Override
            public Observable<T> apply(FeaturesProvider featuresProvider) {
                T feature = featuresProvider.get(featureName, instanceType);
                if (feature == null) {
                    return Observable.error(new IllegalStateException("Json doesn't contain feature : " + featureName));
                } else {
                    return Observable.just(feature);
                }
            }
        });
    }

    public <T extends PromoFeature> T getFeatureWithBlocking(String featureName, Class<T> type) {
        Observable<T> observable = onFeature(featureName, type);
        // blockingFirst holds the calling thread until mFeatures or the lookup emits, and rethrows
        // an error from either as an exception.
        return observable.blockingFirst();
    }

    @Override
    public void setActionListener(final PromoActionListener actionListener) {
        waitForPromoController("addActionListener", new Consumer<PromoController>() {
            @Override
            public void accept(PromoController promoController) {
                promoController.setActionListener(actionListener);
            }
        });
    }

    @Override
    public void setAdapter(final PromoType promoType, final PromoActionInterceptor promoActionInterceptor) {
        waitForPromoController("setAdapter", new Consumer<PromoController>() {
            @Override
            public void accept(PromoController promoController) {
                promoController.setAdapter(promoType, promoActionInterceptor);
            }
        });
    }

    @Override
    public Observable<List<BasePromo>> getPromosForEvent(final String event) {
        // Unlike onEvent, this does not wait on promoEventsLatch; every controller the load stream
        // yields is asked, so several lists can arrive.
        return getPromosController().flatMap(new Function<PromoController, Observable<List<BasePromo>>>() {
            @Override
            public Observable<List<BasePromo>> apply(PromoController promoController) {
                return promoController.getPromosForEvent(event);
            }
        });
    }


    @Override
    public void setEventFilter(final kotlin.jvm.functions.Function1<String, Boolean> filterFun) {
        waitForPromoController("setEventFilter", new Consumer<PromoController>() {
            @Override
            public void accept(PromoController promoController) {
                promoController.setEventFilter(filterFun);
            }
        });
    }

    @Override
    public void resetEventFilter() {
        waitForPromoController("resetEventFilter", new Consumer<PromoController>() {
            @Override
            public void accept(PromoController promoController) {
                promoController.resetEventFilter();
            }
        });
    }

    private void waitForPromoController(final String actionType, final Consumer<PromoController> actionWithController) {
        // firstElement applies the action to one controller only; an exception from the action is
        // printed and kept from the error consumer, which handles only failures to get the
        // controller and logs actionType with them.
        getPromosController().firstElement().subscribe(new Consumer<PromoController>() {
            @Override
            public void accept(PromoController promoController) throws Exception {
                try {
                    actionWithController.accept(promoController);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }, new Consumer<Throwable>() {
            @Override
            public void accept(Throwable throwable) {
                mLogger.e(TAG, "Can't get PromoController when trying to handle " + actionType);
                if (throwable != null) {
                    mLogger.e(TAG, throwable);
                }
            }
        });
    }
}

/*
 * Decides which promo to show for an app event and shows it on the visible activity. Each event
 * waits until a filtered activity is resumed. Its event counter is then incremented and every
 * promo is checked on one background thread. The check yields actions: precaching for
 * interstitials that are due, and showing one random promo among the due ones with the highest
 * priority. These run on that activity's UI thread, while the shared isPromoShown flag blocks a
 * second promo when the first is on screen.
 */
package com.dradario.custoppromos.promos;

import io.reactivex.Maybe;
import io.reactivex.subjects.BehaviorSubject;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.Scheduler;
import io.reactivex.functions.Consumer;
import io.reactivex.functions.Function;
import io.reactivex.functions.Predicate;
import io.reactivex.schedulers.Schedulers;

import android.app.Activity;

import kotlin.jvm.functions.Function1;

import com.dradario.custoppromos.Counter;
import com.dradario.custoppromos.CounterFactory;
import com.dradario.custoppromos.PromoConstants;
import com.dradario.custoppromos.PromoEvent;
import com.dradario.custoppromos.logger.Analytics;
import com.dradario.custoppromos.logger.Logger;
import com.dradario.custoppromos.promos.config.PromoConfig;
import com.dradario.custoppromos.promos.eventhandlers.PromoEventHandler;
import com.dradario.custoppromos.promos.promo.BasePromo;
import com.dradario.custoppromos.promos.promo.InternalPromoAction;
import com.dradario.custoppromos.promos.promo.PromoActionListener;
import com.dradario.custoppromos.promos.promo.PromoEventDetails;
import com.dradario.custoppromos.promos.promo.PromoType;
import com.dradario.custoppromos.promos.promo.promotypes.InterstitialPromo;
import com.dradario.custoppromos.rxbinding.ActivityState;
import com.dradario.custoppromos.utils.RxExtensions;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.concurrent.Callable;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicBoolean;

public class PromoControllerImpl implements PromoController {

    private static final String TAG = "PromoControllerImpl";

    /**
     * true while a promo is on screen; it is set from each promo event's isPromoShown and cleared
     * when a matching activity is destroyed or when showing throws.
     */
    private AtomicBoolean isPromoShown = new AtomicBoolean(false);
    /**
     * Replays the latest RESUMED or PAUSED state of activities that pass the activity filter, so a
     * pending event can tell at once whether an activity is resumed.
     */
    private BehaviorSubject<ActivityState> activityObservable;
    /**
     * Backed by one thread, so event checks and their counter increments run one at a time, in
     * arrival order.
     */
    private Scheduler mHandlersScheduler;
    /**
     * At most one interceptor per promo type; setAdapter replaces an earlier one.
     */
    private Map<PromoType, PromoActionInterceptor> mInterceptors;
    private CounterFactory counterFactory;
    private Logger logger;
    private PromoContainer promoContainer;
    private PromoActionListener actionListener;
    private Analytics analytics;
    /**
     * Lets every event name through; used until setEventFilter is called and again after
     * resetEventFilter.
     */
    private static final Function1<String, Boolean> DEFAULT_EVENTS_FILTER = new Function1<String, Boolean>() {
        @Override
        public Boolean invoke(String s) { return true; }
    };

    private Function1<String, Boolean> eventsFilter = DEFAULT_EVENTS_FILTER;

    public PromoControllerImpl(PromoContainer promoContainer, Analytics analytics, CounterFactory counterFactory,
                               Logger logger, Observable<ActivityState> activityStateObservable,
                               final Function<Activity, Boolean> activityFilter) {

        activityObservable = BehaviorSubject.create();
        mInterceptors = new HashMap<>();
        this.promoContainer = promoContainer;
        // Every promo event the container collects now goes through PromoAnalyticsController.
        this.promoContainer.setListener(new PromoAnalyticsController());
        this.counterFactory = counterFactory;
        this.logger = logger;
        activityStateObservable
                .filter(new Predicate<ActivityState>() {
                    @Override
                    public boolean test(ActivityState activityState) throws Exception {
                        // Only resumed and paused states feed the subject, so a later PAUSED hides
                        // an earlier RESUMED from pending events.
                        final boolean isResumedOrPaused = activityState.state == ActivityState.State.RESUMED || activityState.state == ActivityState.State.PAUSED;
                        return isResumedOrPaused && activityFilter.apply(activityState.activity.get());
                    }
                }).subscribe(activityObservable);
        this.analytics = analytics;
        mHandlersScheduler = Schedulers.from(Executors.newSingleThreadExecutor());
        activityStateObservable.filter(new Predicate<ActivityState>() {
            @Override
            public boolean test(ActivityState activityState) {
                Activity activity = activityState.activity.get();
                // The reference may no longer hold the activity; such states are ignored.
                if (activity == null) {
                    return false;
                }
                // An activity filter that throws counts as not matching.
                try {
                    return activityState.state == ActivityState.State.DESTROYED && activityFilter.apply(activity);
                } catch (Exception e) {
                    return false;
                }
            }
        })
        .subscribe(new Consumer<ActivityState>() {
            @Override
            public void accept(ActivityState activityState) {
                // Clears the flag so that a promo still marked as shown when its activity is
                // destroyed does not block later promos.
                if (isPromoShown.get()) {
                    isPromoShown.set(false);
                }
            }
        });
    }

    @Override
    public void onEvent(final PromoEvent promoEvent) {
        // Deferred so that nothing, including the counter increment, happens until
        // onAppActivityVisible subscribes after an activity has resumed.
        final Observable<PromoEvent> defer = Observable.defer(new Callable<Observable<PromoEvent>>() {
            @Override
            public Observable<PromoEvent> call() {
                return Observable.just(promoEvent);
            }
        });
        onAppActivityVisible(defer
                .filter(new Predicate<PromoEvent>() {
                    @Override
                    public boolean test(PromoEvent promoEvent) {
                        // The filter is read when the event is released, not when onEvent was
                        // called, so a filter set in between applies.
                        return eventsFilter.invoke(promoEvent.getName());
                    }
                })
                .flatMap(new Function<PromoEvent, Observable<List<Consumer<Activity>>>>() {
                    @Override
                    public Observable<List<Consumer<Activity>>> apply(PromoEvent promoEvent) {
                        logger.d(TAG, "checking handlers");
                        // Deferred, so the check itself runs on the handlers thread.
                        return Observable.defer(new Callable<Observable<List<Consumer<Activity>>>>() {
                            @Override
                            public Observable<List<Consumer<Activity>>> call() {
                                return checkEventHandler(promoEvent);
                            }
                        }).subscribeOn(mHandlersScheduler);
                    }
                })
                .map(new Function<List<Consumer<Activity>>, Consumer<Activity>>() {
                    @Override
                    public Consumer<Activity> apply(final List<Consumer<Activity>> consumers) throws Exception {
                        // Folds the action list into one consumer that runs the actions in list
                        // order, precaching first and the show action last; an empty list does
                        // nothing.
                        return new Consumer<Activity>() {
                            @Override
                            public void accept(Activity activity) throws Exception {
                                for (final Consumer<Activity> consumer : consumers) {
                                    consumer.accept(activity);
                                }
                            }
                        };
                    }
                })
        );
    }

    @Override
    public void onDayEvent(int days) {
        logger.d(TAG, "onDayEvent days : " + days);
        // Both the OnDay event counter and the days counter are overwritten with the given value,
        // not incremented.
        counterFactory.getForEvent(PromoConstants.DefaultEvents.OnDay).set(days);
        counterFactory.getDaysCounter().set(days);
    }

    @Override
    public void setActionListener(PromoActionListener actionListener) {
        logger.d(TAG, "addActionListener");
        // Replaces any earlier listener; it receives each promo event after counting and
        // analytics.
        this.actionListener = actionListener;
    }

    @Override
    public void setAdapter(PromoType promoType, PromoActionInterceptor actionInterceptor) {
        logger.d(TAG, "setAdapter for promo : " + promoType.name());
        mInterceptors.put(promoType, actionInterceptor);
    }

    @Override
    public Observable<List<BasePromo>> getPromosForEvent(final String eventName) {
        // Cold: each subscription scans the promos again on the subscribing thread, emits one
        // list, then completes. A promo with several handlers for the name is added only once,
        // because of the break.
        return Observable.create(new ObservableOnSubscribe<List<BasePromo>>() {
            @Override
            public void subscribe(ObservableEmitter<List<BasePromo>> emitter) throws Exception {
                List<BasePromo> promos = new ArrayList<>();
                for (BasePromo promo : promoContainer.getPromos()) {
                    for (PromoEventHandler handler : (List<PromoEventHandler>) promo.getPromoHandlers()) {
                        if (eventName.equals(handler.getEventName())) {
                            promos.add(promo);
                            break;
                        }
                    }
                }
                emitter.onNext(promos);
                emitter.onComplete();
            }
        });
    }

    @Override
    public void setEventFilter(Function1<String, Boolean> filter) {
        eventsFilter = filter;
    }

    @Override
    public void resetEventFilter() {
        eventsFilter = DEFAULT_EVENTS_FILTER;
    }

    /**
     * Waits for the first RESUMED state, taking it at once if the latest state is RESUMED, then
     * runs the event's single consumer on that activity's UI thread. If the event was filtered
     * out, the Maybe completes empty and nothing runs.
     */
    private void onAppActivityVisible(final Observable<Consumer<Activity>> observable) {
        logger.d(TAG, "onAppActivityVisible");
        // Only RESUMED passes; firstElement ends the wait at the first one, and observeOn moves
        // the later steps to the io scheduler.
        activityObservable.filter(new Predicate<ActivityState>() {
            @Override
            public boolean test(ActivityState activityState) {
                return activityState.state == ActivityState.State.RESUMED;
            }
        })
        .firstElement()
        .observeOn(Schedulers.io())
        .flatMap(new Function<ActivityState, Maybe<Runnable>>() {
            @Override
            public Maybe<Runnable> apply(final ActivityState activityState) {
                logger.d("VisibilityHandler", "applying flatMap to activityObservable");
                // Only the first mapped consumer is taken, and the source emits at most one.
                return observable.map(new Function<Consumer<Activity>, Runnable>() {
                    @Override
                    public Runnable apply(final Consumer<Activity> consumer) {
                        logger.d("VisibilityHandler", "created runOnUIThread action");
                        return new Runnable() {
                            @Override
                            public void run() {
                                // The activity is looked up when the action runs; if it is gone by
                                // then, the actions are dropped.
                                Activity activity = activityState.activity.get();
                                if (activity != null) {
                                    activity.runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            RxExtensions.safeAccept(consumer, activity, logger);
                                        }
                                    });
                                }
                            }
                        };
                    }
                }).firstElement();
            }
        })
        .subscribe(new Consumer<Runnable>() {
            @Override
            public void accept(Runnable action) {
                logger.d("VisibilityHandler", "calling action");
                action.run();
            }
        });
    }

    private Observable<List<Consumer<Activity>>> checkEventHandler(final PromoEvent promoEvent) {
        ArrayList<Consumer<Activity>> actions = new ArrayList<>();
        // Incremented before checking, so handlers and precaching see a count that includes this
        // event: starting from 0, the third event of a name sees 3.
        Counter eventCounter = promoEvent.getCounter(counterFactory);
        eventCounter.increment();
        logger.v(TAG, "counter for event : " + promoEvent.getName() + " equals " + eventCounter.get());
        ArrayList<BasePromo> promoWithHighestProvidedPriority = new ArrayList<>();
        // Starts at Integer.MIN_VALUE so the first due promo sets the level. Example with due
        // promos A(5), B(5), C(3), D(7) in that order: A starts the list at 5, B ties and is
        // added, C is lower and skipped, D clears the list, leaving [D] at 7.
        Integer highestPriority = Integer.MIN_VALUE;
        for (final BasePromo promo : promoContainer.getPromos()) {
            // Precaching is decided for every promo, whether or not it is due to show.
            addPreCachingActionIfNeeded(promo, promoEvent, eventCounter, actions);
            final boolean isTheTime = isTimeToShowPromo(promo, promoEvent);
            final int promoPriority = promo.getPriority();
            // compare against the highest priority seen before this promo, so lower ones are dropped
            collectPromosWithMaxPriority(promoWithHighestProvidedPriority, promo, isTheTime, promoPriority, highestPriority);
            // Raises the level only when this promo is due and strictly higher.
            highestPriority = obtainMaxPriority(isTheTime, promoPriority, highestPriority);
        }
        // At most one show action is added, after any precaching actions.
        addShowPromoActionIfNeeded(promoWithHighestProvidedPriority, promoEvent, eventCounter, actions);
        return Observable.just(actions);
    }

    private boolean isTimeToShowPromo(BasePromo promo, PromoEvent promoEvent) {
        final boolean isInImpressionsLimit = isPromoInImpressionsLimit(promo);
        final boolean isHandlersInTime = promo.checkHandlers(counterFactory, promoEvent,
                PromoEvent.createEvent(PromoConstants.DefaultEvents.OnDay));
        logger.d(TAG, "for promo " + promo.getPromoName() + " isImpressionsCounter = " + isInImpressionsLimit
                + " isHandlersInTime = " + isHandlersInTime);
        // A promo is due only if its handlers accept it, given this event and an OnDay event, and
        // its impressions limit is not reached.
        return isHandlersInTime && isInImpressionsLimit;
    }

    private Counter getPromoCounter(BasePromo promo) {
        return counterFactory.getImpressionsCounter(promo.getPromoName());
    }

    private boolean isPromoInImpressionsLimit(BasePromo promo) {
        // A limit of -1 means no limit; with a limit of 3, counts 0 to 2 pass and 3 blocks.
        return getPromoCounter(promo).get() < promo.getTotalImpressionsLimit()
                || promo.getTotalImpressionsLimit() == -1;
    }

    private void addPreCachingActionIfNeeded(BasePromo promo, PromoEvent promoEvent,
                                             Counter eventCounter, List<Consumer<Activity>> actions) {
        // Only interstitials precache; other promo types add nothing here.
        if (promo instanceof InterstitialPromo) {
            InterstitialPromo interstitial = (InterstitialPromo) promo;
            if (interstitial.isTimeToPrecache(eventCounter, promoEvent, promo)) {
                logger.v(TAG, "interstitial precaching for " + promo.getPromoName());
                actions.add(createPreCacheAction(interstitial));
            }
        }
    }

    private void addShowPromoActionIfNeeded(List<BasePromo> promosSuitable, PromoEvent promoEvent,
                                            Counter counter, List<Consumer<Activity>> actions) {
        // One promo among those tied at the highest priority is picked at random with equal
        // chance; an empty list adds nothing.
        Random rand = new Random();
        if (!promosSuitable.isEmpty()) {
            int n = rand.nextInt(promosSuitable.size());
            Map<String, String> conditions = new HashMap<>();
            conditions.put("event_name", promoEvent.getName());
            // The event number is the counter value after this event's increment.
            conditions.put("event_number", String.valueOf(counter.get()));
            BasePromo promo = promosSuitable.get(n);
            // The show action gets the promo's impressions counter, the same counter the check
            // compared against the limit.
            final Counter promoCounter = getPromoCounter(promo);
            actions.add(showPromoAction(promo, promoCounter, conditions));
        }
    }

    private void collectPromosWithMaxPriority(List<BasePromo> promoWithHighestProvidedPriority,
                                              BasePromo promo, boolean isTheTime, int promoPriority, int highestPriority) {
        if (isTimeToShowPromoAndPriorityIsMax(isTheTime, promoPriority, highestPriority)) {
            // A strictly higher priority replaces the collected list; an equal one joins it.
            if (highestPriority != promoPriority) {
                promoWithHighestProvidedPriority.clear();
            }
            promoWithHighestProvidedPriority.add(promo);
        }
    }

    private int obtainMaxPriority(boolean isTheTime, int promoPriority, int highestPriority) {
        // Returns promoPriority only when the promo is due and strictly above the current level;
        // ties and promos that are not due keep the level.
        return isTimeToShowPromoAndPriorityIsMax(isTheTime, promoPriority, highestPriority) && highestPriority != promoPriority ? promoPriority : highestPriority;
    }

    private Consumer<Activity> showPromoAction(final BasePromo promo, final Counter promoCounter, final Map<String, String> conditions) {
        return new Consumer<Activity>() {
            @Override
            public void accept(Activity activity) {
                // Checked when the action runs on the UI thread, not when it was built, so a promo
                // shown in between still blocks this one.
                if (isPromoShown.get()) {
                    logger.v(TAG, "can't show promo " + promo.getPromoName() + " , because other in front");
                } else {
                    logger.v(TAG, "going to show promo " + promo.getPromoName());
                    try {
                        // An interceptor is attached only while the promo reports none, and only
                        // if one is registered for its type.
                        if (mInterceptors.containsKey(promo.getPromoType()) && !promo.isInterceptorExist()) {
                            logger.d(TAG, "found interceptor for promo : " + promo.getPromoName());
                            promo.setActionInterceptor(mInterceptors.get(promo.getPromoType()));
                        } else {
                            logger.d(TAG, "interceptor for promo : " + promo.getPromoName() + " not found");
                        }
                        promo.show(activity, promoCounter, conditions);
                    } catch (RuntimeException e) {
                        logger.e(TAG," caught exception at promo showing " +  e);
                        // A failed show clears the flag so it does not keep later promos blocked.
                        isPromoShown.set(false);
                    }
                }
            }
        };
    }

    private Consumer<Activity> createPreCacheAction(final InterstitialPromo promo) {
        return new Consumer<Activity>() {
            @Override
            public void accept(Activity activity) {
                try {
                    if (mInterceptors.containsKey(promo.getPromoType())  && !promo.isInterceptorExist()) {
                        logger.d(TAG, "found interceptor for promo : " + promo.getPromoName());
                        promo.setActionInterceptor(mInterceptors.get(promo.getPromoType()));
                    } else {
                        logger.d(TAG, "interceptor for promo : " + promo.getPromoName() + " not found");
                    }
                    promo.cache();
                } catch (RuntimeException e) {
                    // Precaching attaches the interceptor the same way showing does; its failures
                    // are logged as both message and throwable and leave isPromoShown unchanged.
                    logger.e(TAG," caught exception at promo caching " +  e);
                    logger.e(TAG, e);
                }
            }
        };
    }

    private boolean isTimeToShowPromoAndPriorityIsMax(boolean isTheTime, int promoPriority, int highestPriority) {
        // Ties count as maximal here; callers tell ties from strictly higher values by comparing
        // the priorities themselves.
        return (isTheTime && promoPriority >= highestPriority);
    }

    /**
     * Receives each promo event from the container. It counts clicks per promo, copies the shown
     * state into isPromoShown, sends analytics when the event asks for it, and then forwards the
     * event to the app's listener.
     */
    private class PromoAnalyticsController extends PromoActionListener {

        @Override
        public void onEvent(PromoEventDetails promoEventDetails, PromoConfig params) {
            logger.v(TAG, "event : " + promoEventDetails.getAction().name());
            if (promoEventDetails.getAction() == InternalPromoAction.PROMO_CLICKED) {
                logger.d(TAG, "PROMO_CLICKED event received");
                final Counter clicksCounter = counterFactory.getClicksCounter(params.getPromoName());
                logger.d(TAG, "current clicks count : " + clicksCounter.get());
                clicksCounter.increment();
                logger.d(TAG, "current clicks count incremented");
            }
            // Every event sets the flag, so an event reporting "not shown" releases the block for
            // the next promo.
            isPromoShown.set(promoEventDetails.isPromoShown());
            if (promoEventDetails.isAnalyticsNeeded()) {
                // The event name sent is the action's enum name, with the promo config's analytics
                // parameters.
                analytics.send(promoEventDetails.getAction().name(), params.getAnalyticsParams());
            }
            if (actionListener != null) {
                // The app listener sees the event only after counting and analytics are done.
                actionListener.onEvent(promoEventDetails, params);
            }
        }
    }
}

/*
 * Chains modules into a reactive pipe that turns each received config into a final output. Builder
 * starts from a PublishSubject fed by accept, appends one flatMap per module through with(), and
 * records each module's emitted payload under that module's class. build hands the chain to the
 * pipe, whose constructor subscribes to it at once behind two retry stages and forwards results,
 * on the main thread, into a completion subject read through getCompletion. Dependencies, error
 * policy and memoization are wrappers shared by all stages, so setDependenciesImpl and
 * setErrorPolicy change behaviour for later calls, while getModuleOutput reads the payloads stored
 * so far.
 */
package com.dradario.custoppromos;

import io.reactivex.observers.DisposableObserver;

import io.reactivex.Observable;
import io.reactivex.Observer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.BiConsumer;
import io.reactivex.functions.BiFunction;
import io.reactivex.functions.BiPredicate;
import io.reactivex.functions.Consumer;
import io.reactivex.functions.Function;
import io.reactivex.subjects.PublishSubject;

import android.util.Log;

import com.dradario.custoppromos.di.DependenciesProvider;
import com.dradario.custoppromos.exceptions.ModuleNotFoundException;
import com.dradario.custoppromos.exceptions.ModuleOutputNotValidated;
import com.dradario.custoppromos.loader.LoadersUtils;
import com.dradario.custoppromos.logger.Logger;
import com.dradario.custoppromos.utils.Functional;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.Callable;

/**
 * Pipe for processing configurations data
 * <p>Receive responses only on UI thread and return completion on UI thread also</p>
 *
 * @param <O> output type
 */
public class ModulesPipe<O> implements Consumer<ConfigResponse> {
    private static final String TAG = "ModulesPipe";
    /**
     * Raw-typed placeholder pipe with no modules: its source is Observable.empty(), so its
     * completion stream only completes, once the main thread receives that completion, and configs
     * passed to its accept go into a subject that nothing subscribes to.
     */
    public static final ModulesPipe EMPTY = new ModulesPipe<>(
        PublishSubject.create(),
        Observable.empty(),
        Functional.WrappedFunc.memoized(),
        new Functional.WrappedAction2<>(),
        new Functional.WrappedFunc2<>(false)
    );
    /**
     * Entry point of the chain and the same subject the Builder's stages hang from; it only ever
     * receives onNext here, which lets a retry resubscribe and wait for the next config.
     */
    private final Observer<ModuleData<? extends Map<String, String>>> mFirstObservable;
    /**
     * Results reach callers through this subject; a terminal error arrives as ModuleData through
     * onNext rather than onError, and subscribers that attach late miss earlier values because it
     * is a PublishSubject.
     */
    private final PublishSubject<ModuleData<O>> mLastObservable = PublishSubject.create();
    private final Functional.WrappedFunc2<Integer, Throwable, Boolean> mErrorHandler;
    private final Functional.WrappedFunc<DependenciesProvider> mDependencies;
    /**
     * Latest payload per module class, filled by the memoization action; a later emission, or a
     * second module of the same class, overwrites the entry.
     */
    private Map<Class, Object> mMemoized = new HashMap<>();

    private ModulesPipe(
        Observer<ModuleData<? extends Map<String, String>>> first,
        Observable<ModuleData<O>> last,
        Functional.WrappedFunc<DependenciesProvider> dependencies,
        Functional.WrappedAction2<Class, ModuleData> memoizationStrategy,
        Functional.WrappedFunc2<Integer, Throwable, Boolean> errorStrategy
    ) {
        LoadersUtils.ensureMainLooper();
        mErrorHandler = errorStrategy;
        mDependencies = dependencies;
        mFirstObservable = first;
        // First retry stage handles only a RuntimeException whose cause is
        // ModuleOutputNotValidated: NEED_TO_RETRY resubscribes to the chain, which then waits on
        // the open first subject for the next config, and any other resolving type, PASS included
        // since it has no case, is rethrown and ends this stage with an error. Every other error
        // returns false and goes downstream to the second stage.
        last.retry(new BiPredicate<Integer, Throwable>() {
            @Override
            public boolean test(Integer retry, Throwable throwable) throws Exception {
                if (throwable instanceof RuntimeException && throwable.getCause() instanceof ModuleOutputNotValidated) {
                    getLogger().d(TAG, "process ModuleOutputNotValidated");
                    ModuleResolveStrategy resolvingType = ((ModuleOutputNotValidated) throwable.getCause()).getResolvingType();
                    switch (resolvingType) {
                        case NEED_TO_RETRY:
                            return true;
                        case PROPAGATE_ERROR:
                        default:
                            // default behaviour for unknown exception, propagate them to error handler
                            throw (RuntimeException) throwable;
                    }
                } else {
                    getLogger().d(TAG, "propagate error to next retry");
                    return false;
                }
            }
        }).retry(new BiPredicate<Integer, Throwable>() {
            @Override
            public boolean test(Integer retry, Throwable throwable) {
                try {
                    getLogger().d(TAG, "error occurred " + throwable.getClass() + " trying to handle error");
                    getLogger().d(TAG, "stackTrace:\n" + Log.getStackTraceString(throwable));
                    return mErrorHandler.apply(retry, throwable);
                } catch (Exception onHandlingError) {
                    getLogger().e(TAG, "error occurred in call of resolvingStrategy error : " + onHandlingError);
                }
                return false;
            }
        })
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(new DisposableObserver<ModuleData<O>>() {
                @Override
                public void onNext(ModuleData<O> value) {
                    mLastObservable.onNext(value);
                }

                @Override
                public void onError(Throwable throwable) {
                    getLogger().e(TAG, "can't handle error " + throwable.getClass() + " stackTrace:\n" + Log.getStackTraceString(throwable));
                    // The terminal error is turned into data so completion subscribers see it in
                    // onNext; the internal subscription has ended by this point, so later configs
                    // no longer produce results.
                    mLastObservable.onNext(new ModuleData<O>(throwable));
                }

                @Override
                public void onComplete() {
                    mLastObservable.onComplete();
                }
            });
        // The memoization action is installed after subscribing, which is in time because the
        // stages only call it once a config arrives through accept.
        setMemoizeImpl(memoizationStrategy);
    }

    public static <O> Builder<O> create(Module<Map<String, String>, O, ?> firstModule) {
        return new Builder<>(firstModule);
    }

    @Override
    public void accept(ConfigResponse config) {
        DependenciesProvider dependencies = mDependencies.call();
        Logger logger = dependencies.getLogger();
        logger.d(TAG, "onConfigReceived input : " + config);
        // The error travels as data, so the first module fails with it and the first subject stays
        // open for the config that a retry waits for.
        if (config == null || config.hasError()) {
            if (config == null) {
                logger.e(TAG, "received null as config");
                mFirstObservable.onNext(new ModuleData<Map<String, String>>(new IllegalStateException("config is null")));
            } else {
                logger.e(TAG, "received config with error : " + config.getError());
                mFirstObservable.onNext(new ModuleData<Map<String, String>>(config.getError()));
            }
        } else {
            logger.d(TAG, "received valid config");
            // A valid config travels as its headers, which become the first module's Map input,
            // together with the config itself.
            mFirstObservable.onNext(new ModuleData<Map<String, String>>(config.getHeaders(), config));
        }
    }

    public Observable<ModuleData<O>> getCompletion() {
        // hide() keeps callers from casting back to the subject and emitting into it.
        return mLastObservable.hide();
    }

    private Logger getLogger() {
        return mDependencies.call().getLogger();
    }

    private void setMemoizeImpl(Functional.WrappedAction2<Class, ModuleData> wrappedMemoization) {
        wrappedMemoization.setImpl(new BiConsumer<Class, ModuleData>() {
            @Override
            public void accept(Class moduleClass, ModuleData data) throws Exception {
                mDependencies.call().getLogger().d(TAG, "memoization class : " + moduleClass + " , " + data);
                // Only the payload is stored, keyed by the module class that Functional.partial
                // bound in the Builder.
                mMemoized.put(moduleClass, data.payload);
            }
        });
    }

    /**
     * Swaps the provider inside the wrapper that this pipe and every module's with(dependencies)
     * function share, so all later lookups see it.
     */
    public void setDependenciesImpl(Callable<DependenciesProvider> dependencies) {
        mDependencies.setImpl(dependencies);
    }

    /**
     * Replaces the policy used by the second retry stage; returning true from it resubscribes and
     * waits for the next config.
     */
    public void setErrorPolicy(BiFunction<Integer, Throwable, Boolean> resolvingStrategy) {
        mErrorHandler.setImpl(resolvingStrategy);
    }

    /**
     * The method's own O hides the class's O and the cast is unchecked, so a mismatched type fails
     * with ClassCastException at the caller's assignment; ModuleNotFoundException is thrown until
     * a module of that class has emitted at least once.
     */
    @SuppressWarnings("unchecked")
    public <O> O getModuleOutput(Class<? extends Module<?, O, ?>> moduleClass) throws ModuleNotFoundException {
        if (!mMemoized.containsKey(moduleClass)) {
            mDependencies.call().getLogger().e(TAG, "pipe doesn't contains module : " + moduleClass);
            throw new ModuleNotFoundException(moduleClass);
        } else {
            O result = (O) mMemoized.get(moduleClass);
            mDependencies.call().getLogger().d(TAG, "getModuleOutput result : " + result);
            return result;
        }
    }

    /**
     * Each with() returns a new Builder typed by the next module's output, sharing the first
     * subject and the wrappers with the previous one while extending its chain by one flatMap.
     */
    public static class Builder<O> {
        private Functional.WrappedFunc2<Integer, Throwable, Boolean> errorStrategy;
        private Functional.WrappedAction2<Class, ModuleData> memoizationStrategy;
        private Functional.WrappedFunc<DependenciesProvider> dependencies;
        private Observable<ModuleData<O>> lastObservable;
        private PublishSubject<ModuleData<Map<String, String>>> firstObservable;

        private Builder(final Module<Map<String, String>, O, ?> firstModule) {
            errorStrategy = new Functional.WrappedFunc2<>(false);
            memoizationStrategy = new Functional.WrappedAction2<>();
            dependencies = Functional.WrappedFunc.memoized();
            firstObservable = PublishSubject.create();
            // Every incoming ModuleData is logged, expanded by the first module, and each output
            // memoized under the first module's class.
            lastObservable = firstObservable.doOnNext(new Consumer<ModuleData<Map<String, String>>>() {
                @Override
                public void accept(ModuleData<Map<String, String>> value) throws Exception {
                    dependencies.call().getLogger().d(TAG, "ModulePipe onNext value : " + value);
                }
            })
                .flatMap(firstModule.with(dependencies))
                .doOnNext(Functional.partial(memoizationStrategy, firstModule.getClass()));
        }

        private <I> Builder(Builder<I> previous, Module<I, O, ?> module) {
            dependencies = previous.dependencies;
            memoizationStrategy = previous.memoizationStrategy;
            errorStrategy = previous.errorStrategy;
            firstObservable = previous.firstObservable;
            // Appended after the previous chain, so every ModuleData the previous stage emits is
            // expanded by this module and then memoized under its class.
            Function<ModuleData<I>, Observable<ModuleData<O>>> transform = module.with(dependencies);
            lastObservable = previous.lastObservable
                .flatMap(transform)
                .doOnNext(Functional.partial(memoizationStrategy, module.getClass()));
        }

        public <O2> Builder<O2> with(Module<O, O2, ?> nextModule) {
            return new Builder<O2>(this, nextModule);
        }

        public ModulesPipe<O> build() {
            // The subject is cast to a raw Observer because an Observer of ModuleData<Map> is not
            // assignable to the constructor's wildcard-typed parameter.
            return new ModulesPipe<>((Observer) firstObservable, lastObservable, dependencies, memoizationStrategy, errorStrategy);
        }
    }
}

/*
 * One processing step of the config pipeline. apply rejects failed input by throwing; otherwise it
 * runs process on the response JSON, the module's dependencies and the incoming payload, then
 * wraps the result with the same ConfigResponse. with() turns a module into a function suitable
 * for flatMap. That function resolves the dependencies on the Android main thread and then runs
 * apply on the io scheduler.
 */
package com.dradario.custoppromos;

import io.reactivex.functions.BiFunction;
import io.reactivex.functions.Function;
import io.reactivex.schedulers.Schedulers;
import io.reactivex.Observable;

import com.dradario.custoppromos.di.DependenciesProvider;
import com.dradario.custoppromos.di.ModuleDependencies;
import com.dradario.custoppromos.logger.Logger;

import java.util.concurrent.Callable;

import org.json.JSONObject;

public abstract class Module<I, O, D extends ModuleDependencies>
        implements BiFunction<D, ModuleData<I>, ModuleData<O>> {
    private static final String TAG = "Module";

    @Override
    public ModuleData<O> apply(D dependencies, ModuleData<I> input) {
        final Logger logger = dependencies.getUpper().getLogger();
        if (input.hasError()) {
            logger.v(TAG, "input contains error : " + input.getError());
            // The error is wrapped in a RuntimeException, so it ends the Observable with an error
            // instead of passing on as an error ModuleData.
            throw new RuntimeException(input.getError());
        } else {
            logger.v(TAG, "call method input : " + input);
            final O result = process(input.getJSON(), dependencies, input.payload);
            // The original response is carried forward, so later modules and callers still see its
            // source and headers.
            return new ModuleData<>(result, input.getResponse());
        }
    }

    public Function<ModuleData<I>, Observable<ModuleData<O>>> with(final Callable<DependenciesProvider> dependencies) {
        return new Function<ModuleData<I>, Observable<ModuleData<O>>>() {
            @Override
            public Observable<ModuleData<O>> apply(final ModuleData<I> input) {
                // mapDependencies is called when the function runs. The Callable it returns is
                // invoked on the main thread, and only the process step moves to io.
                return Observable.just(mapDependencies(dependencies))
                        .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
                        .map(new Function<Callable<D>, D>() {
                            @Override
                            public D apply(Callable<D> callable) throws Exception {
                                return callable.call();
                            }
                        })
                        .observeOn(Schedulers.io())
                        .map(new Function<D, ModuleData<O>>() {
                            @Override
                            public ModuleData<O> apply(D d) {
                                return Module.this.apply(d, input);
                            }
                        });
            }
        };
    }

    /**
     * Builds a supplier of this module's dependency type from the shared DependenciesProvider
     * supplier.
     */
    protected abstract Callable<D> mapDependencies(Callable<DependenciesProvider> dependencies);

    protected abstract O process(JSONObject json, D dependencies, I input);

}

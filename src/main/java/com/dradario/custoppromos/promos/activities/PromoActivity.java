/*
 * Base for promo activities: holds the promo dependencies in a BehaviorSubject that a caller fills
 * through injectDependencies, and reports how the user left through finishWithResult. Because the
 * subject replays its latest value, subclasses may subscribe before or after injection and still
 * receive the provider.
 */
package com.dradario.custoppromos.promos.activities;

import io.reactivex.Observable;
import io.reactivex.subjects.BehaviorSubject;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;

import com.dradario.custoppromos.promos.dependencies.PromosDependencies;

public abstract class PromoActivity extends AppCompatActivity {

    private static final String ACTION_KEY = PromoActivity.class.getSimpleName() + ".Result";

    private BehaviorSubject<PromosDependencies> dependencies = BehaviorSubject.create();
    /**
     * hide() lets subclasses subscribe without being able to push values; it wraps the subject
     * present at construction.
     */
    private final Observable<PromosDependencies> dependenciesObservable = dependencies.hide();

    public final BehaviorSubject<PromosDependencies> getDependencies() {
        return dependencies;
    }

    public final void setDependencies(BehaviorSubject<PromosDependencies> dependencies) {
        this.dependencies = dependencies;
    }

    protected final Observable<PromosDependencies> getDependenciesObservable() {
        return dependenciesObservable;
    }

    public final void injectDependencies(PromosDependencies provider) {
        dependencies.onNext(provider);
    }

    /**
     * Results always carry RESULT_OK, with the action code such as ACTION_CLICK or ACTION_CLOSE in
     * an extra under ACTION_KEY, which callers read through Companion.getACTION_KEY().
     */
    protected final void finishWithResult(int value) {
        Bundle bundle = new Bundle();
        bundle.putInt(ACTION_KEY, value);
        setResult(RESULT_OK, new Intent().putExtras(bundle));
        finish();
    }

    public static final int VIEW_REQUEST = 807;
    public static final int ACTION_CLICK = 4541;
    public static final int ACTION_CLOSE = 0;

    public static final Companion Companion = new Companion();

    public static final class Companion {
        private Companion() {
        }

        public final String getACTION_KEY() {
            return PromoActivity.ACTION_KEY;
        }
    }
}

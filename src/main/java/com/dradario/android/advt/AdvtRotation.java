/*
 * Keeps an ordered list of ads with a cursor that cycles through them, plus an enabled flag.
 * Adding an ad always rewinds the cursor to the first entry. Lifecycle calls go out to every ad in
 * the list. Hiding treats each entry as a Banner and reports the current one to the listener as
 * shrunk to zero size.
 */
package com.dradario.android.advt;

import android.app.Activity;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

class AdvtRotation {

    private List<Advt> advts = new ArrayList<>();
    private AtomicInteger index = new AtomicInteger(0);
    private boolean enabled = true;

    void addAdvt(Advt advt) {
        if (advt != null) {
            advts.add(advt);
            // The rotation restarts from the first ad whenever the list grows.
            reset();
        }
    }

    List<Advt> getAdvts() {
        return advts;
    }

    Advt getCurrent() {
        // Precondition: at least one ad has been added, or the list lookup fails.
        return advts.get(index.get());
    }

    boolean isEnabled() {
        return enabled;
    }

    void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    int getIndex() {
        return index.get();
    }

    boolean hasAdvts() {
        return !advts.isEmpty();
    }

    void moveToNext() {
        index.set(nextIndex());
    }

    void reset() {
        index.set(0);
    }

    void hideAll(Banner.OnSizeChangedListener listener) {
        int current = getIndex();

        // The current ad is captured before hiding so the listener can be told which banner
        // collapsed.
        Banner banner = (Banner) advts.get(current);
        for (Advt advt : advts) {
            ((Banner) advt).hide();
        }

        if (listener != null)
            listener.onSizeChanged(banner, 0, 0);
    }

    void resumeAll(Activity activity) {
        for (Advt advt : advts) {
            advt.resume(activity);
        }
    }

    void pauseAll() {
        for (Advt advt : advts) {
            advt.pause();
        }
    }

    void destroyAll() {
        for (Advt advt : advts) {
            advt.destroy();
        }
    }

    private int nextIndex() {
        int next = index.get() + 1;
        // With three ads, index 2 gives next 3, which is not below size 3, so the cursor wraps to
        // 0.
        return next >= advts.size() ? 0 : next;
    }

}

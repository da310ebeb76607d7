/*
 * Sends each ad callback and the loggable flag to a set of registered listeners, after first
 * running the inherited handling for that event. Registration uses a hash set, so adding an equal
 * listener twice keeps one entry, and delivery order is unspecified. Each dispatch loops over a
 * snapshot copy of the set. A listener may therefore add or remove listeners from inside a
 * callback without breaking the current loop, and such changes apply from the next event.
 */
package com.dradario.android.advt;

import java.util.HashSet;
import java.util.Set;

public final class CompositeAdvtListener extends AdvtListener {

    /**
     * Duplicates collapse according to the listeners' equals and hashCode.
     */
    private Set<AdvtListener> advtListeners = new HashSet<>();

    public void addListener(AdvtListener advtListener) {
        advtListeners.add(advtListener);
    }

    public void removeListener(AdvtListener advtListener) {
        advtListeners.remove(advtListener);
    }

    @Override
    public void onAdLoaded(Advt advt) {
        super.onAdLoaded(advt);
        // The copy keeps a removeListener call made from inside a callback from raising
        // ConcurrentModificationException in this loop.
        Set<AdvtListener> advtListeners = new HashSet<>(this.advtListeners);
        for (AdvtListener advtListener : advtListeners) {
            advtListener.onAdLoaded(advt);
        }
    }

    @Override
    public void onAdFailedToLoad(Advt advt, AdvtError error) {
        super.onAdFailedToLoad(advt, error);
        Set<AdvtListener> advtListeners = new HashSet<>(this.advtListeners);
        for (AdvtListener advtListener : advtListeners) {
            advtListener.onAdFailedToLoad(advt, error);
        }
    }

    @Override
    public void onAdOpened(Advt advt) {
        super.onAdOpened(advt);
        Set<AdvtListener> advtListeners = new HashSet<>(this.advtListeners);
        for (AdvtListener advtListener : advtListeners) {
            advtListener.onAdOpened(advt);
        }
    }

    @Override
    public void onAdClosed(Advt advt) {
        super.onAdClosed(advt);
        Set<AdvtListener> advtListeners = new HashSet<>(this.advtListeners);
        for (AdvtListener advtListener : advtListeners) {
            advtListener.onAdClosed(advt);
        }
    }

    @Override
    public void onAdFailedToShow(Advt advt, AdvtError error) {
        super.onAdFailedToShow(advt, error);
        Set<AdvtListener> advtListeners = new HashSet<>(this.advtListeners);
        for (AdvtListener advtListener : advtListeners) {
            advtListener.onAdFailedToShow(advt, error);
        }
    }

    @Override
    public void onAdClicked(Advt advt) {
        super.onAdClicked(advt);
        Set<AdvtListener> advtListeners = new HashSet<>(this.advtListeners);
        for (AdvtListener advtListener : advtListeners) {
            advtListener.onAdClicked(advt);
        }
    }

    @Override
    public void setLoggable(boolean isLoggable) {
        // Forwarded as well, so every child listener ends up with the same logging setting as this
        // one.
        super.setLoggable(isLoggable);
        Set<AdvtListener> advtListeners = new HashSet<>(this.advtListeners);
        for (AdvtListener advtListener : advtListeners) {
            advtListener.setLoggable(isLoggable);
        }
    }

}

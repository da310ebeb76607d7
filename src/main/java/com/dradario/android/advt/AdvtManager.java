/*
 * Routes loading, showing and callbacks for ads grouped by type, each type backed by an
 * AdvtRotation in the ads map that addAdvt must fill first, since many entry points throw
 * IllegalStateException for a type with no advts. When loading banners and interstitials the
 * manager sets itself as their listener, so each callback runs base logging, then manager rules
 * (showing a loaded banner, moving on or retrying after failure, precaching after close), then
 * forwards to the deprecated listener, the composite listeners and the logger. Rewarded advts get
 * a separate composite listener instead, and delayed reloads run on the main looper until pause
 * cancels them.
 */
package com.dradario.android.advt;

import android.app.Activity;
import android.graphics.Point;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.view.ViewTreeObserver;

import com.dradario.android.advt.logger.AdvtEvent;
import com.dradario.android.advt.logger.AdvtLogger;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * A facade for processing with Ads as a Feature.
 * <p>
 * Controllable, callable, observable(attach & detach AdvtListener on callbacks)
 * <p>
 * Responsibilities:
 * <p>
 * 1.banner:onAdLoaded -> call showBanner, if banner visible.
 * 2.onFail -> not isDefault: move to the next Advt of the type and load it, until the rotation wraps;
 * isDefault (except rewarded video): reload after a delay.
 * 3.onClicked
 * 4.onClosed
 * 5.cache & reload Advt after close.
 */

public class AdvtManager extends AdvtListener {

    /**
     * Last width and height measured by updateBannerSize, clamped to zero or more; written even
     * while the banner is hidden.
     */
    private final Point bannerSize = new Point(0, 0);

    /**
     * One rotation per type, created by addAdvt on the first advt of that type.
     */
    private Map<AdvtType, AdvtRotation> ads = new HashMap<>();

    private AdvtLogger advtLogger;
    private Banner.OnSizeChangedListener bannerSizeListener;
    /**
     * Set only through the deprecated setter; in every callback it is called before the composite
     * listeners.
     */
    private AdvtListener advtListener = null;

    private CompositeAdvtListener compositeAdvtListener = new CompositeAdvtListener();
    /**
     * Attached to every rewarded advt by loadAdvt, replacing any listener they had, so rewarded
     * callbacks do not pass through this manager's overrides.
     */
    private CompositeAdvtListener rewardedListener = new CompositeAdvtListener();

    /**
     * Last params passed to loadAdvt per kind, reused by delayed reloads, failure rotation and
     * precache on close. Both interstitial types share interstitialParams, so loading one replaces
     * the stored value for the other.
     */
    private Advt.AdvtParams bannerParams;
    private Advt.AdvtParams interstitialParams;

    /**
     * Bound to the main looper, so delayed reloads run on the UI thread whichever thread reported
     * the failure.
     */
    private Handler reloadHandler = new Handler(Looper.getMainLooper());
    /**
     * Holds every reload task posted by onAdvtFailToLoad; pause cancels all of them that are still
     * pending.
     */
    private List<Runnable> reloadActions = new ArrayList<>();

    /**
     * In milliseconds, as postDelayed expects: 15 * 1000 = 15000, so a default advt retries 15
     * seconds after failing.
     */
    private static final int RELOAD_DELAY = 15 * 1000;

    /**
     * True between showBanner and hideBanner; while false, a freshly loaded banner is not shown
     * and size changes are not reported.
     */
    private boolean bannerVisible;

    /**
     * Retry for one type, posted by onAdvtFailToLoad for default advts.
     */
    private class LoadAdvtTask implements Runnable {

        private AdvtType type;

        LoadAdvtTask(AdvtType adplacementType) {
            this.type = adplacementType;
        }

        @Override
        public void run() {
            // Reads the type's params when the task runs, not when it was posted.
            loadAdvt(type, getAdvtParamsByType(type));
        }
    }

    /**
     * Banner handling comes before forwarding, so listeners see the banner already shown when
     * bannerVisible is true.
     */
    @Override
    public void onAdLoaded(Advt advt) {
        super.onAdLoaded(advt);

        if (advt instanceof Banner)
            onBannerLoaded((Banner) advt);

        if (advtListener != null)
            advtListener.onAdLoaded(advt);

        compositeAdvtListener.onAdLoaded(advt);

        if (advtLogger != null)
            advtLogger.logEvent(advt.getType(), AdvtEvent.LOADED);
    }

    /**
     * Rotation or retry starts before listeners are told, so when they run the next advt of the
     * type may already be loading.
     */
    @Override
    public void onAdFailedToLoad(Advt advt, AdvtError error) {
        super.onAdFailedToLoad(advt, error);

        onAdvtFailToLoad(advt);

        if (advtListener != null)
            advtListener.onAdFailedToLoad(advt, error);

        compositeAdvtListener.onAdFailedToLoad(advt, error);

        if (advtLogger != null)
            advtLogger.logError(advt.getType(), AdvtEvent.FAILED_TO_LOAD, error);
    }

    @Override
    public void onAdOpened(Advt advt) {
        super.onAdOpened(advt);

        if (advtListener != null)
            advtListener.onAdOpened(advt);

        compositeAdvtListener.onAdOpened(advt);

        if (advtLogger != null)
            advtLogger.logEvent(advt.getType(), AdvtEvent.OPENED);
    }

    @Override
    public void onAdFailedToShow(Advt advt, AdvtError error) {
        super.onAdFailedToShow(advt, error);

        if (advtListener != null)
            advtListener.onAdFailedToShow(advt, error);

        compositeAdvtListener.onAdFailedToShow(advt, error);

        if (advtLogger != null)
            advtLogger.logError(advt.getType(), AdvtEvent.FAILED_TO_SHOW, error);
    }

    @Override
    public void onAdClicked(Advt advt) {
        super.onAdClicked(advt);

        if (advtListener != null)
            advtListener.onAdClicked(advt);

        compositeAdvtListener.onAdClicked(advt);

        if (advtLogger != null)
            advtLogger.logEvent(advt.getType(), AdvtEvent.CLICKED);
    }

    @Override
    public void onAdClosed(Advt advt) {
        super.onAdClosed(advt);

        AdvtType type = advt.getType();

        // Precache the next interstitial after close.
        if (advt instanceof Interstitial && ((Interstitial) advt).isPrecacheOnClose())
            loadAdvt(type, getAdvtParamsByType(type));

        if (advtListener != null)
            advtListener.onAdClosed(advt);

        compositeAdvtListener.onAdClosed(advt);

        if (advtLogger != null)
            advtLogger.logEvent(advt.getType(), AdvtEvent.CLOSED);
    }

    /**
     * Replace with {@link #addAdvtListenter(AdvtListener)},{@link #removeAdvtListener(AdvtListener)}
     */
    @Deprecated
    public void setAdvtListener(AdvtListener advtListener) {
        this.advtListener = advtListener;
    }

    /**
     * Listeners here receive every callback this manager handles; rewarded callbacks reach them
     * only when the manager raises one itself, such as a NOT_ACTIVE failure.
     */
    public void addAdvtListenter(AdvtListener advtListener) {
        compositeAdvtListener.addListener(advtListener);
    }

    public void removeAdvtListener(AdvtListener advtListener) {
        compositeAdvtListener.removeListener(advtListener);
    }

    /**
     * Listeners here hear rewarded advts only after loadAdvt(REWARDED_VIDEO, ...) has attached
     * rewardedListener to them.
     */
    public void addRewardedListener(AdvtListener advtListener) {
        rewardedListener.addListener(advtListener);
    }

    public void removeRewardedListener(AdvtListener advtListener) {
        rewardedListener.removeListener(advtListener);
    }

    /**
     * One method to load all loadable Advt items.
     */
    public void loadAdvt(AdvtType type, Advt.AdvtParams advtParams) {
        // Throws IllegalStateException when the type has no advts, before the enabled check reads
        // the rotation.
        ensureValidAdType(type);

        // A disabled type is reported as a NOT_ACTIVE load failure through this manager's own
        // callback, which also runs onAdvtFailToLoad for the current advt, so the rotation may
        // move on or a delayed retry may be queued.
        if (!isAdvtEnabled(type)) {
            onAdFailedToLoad(getCurrentAdvt(type), AdvtError.NOT_ACTIVE);
            return;
        }

        switch (type) {
            case BANNER:
                // Stored before loading so later retries and precache reuse these params.
                this.bannerParams = advtParams;
                loadBannerOrInterstitial(type, advtParams);
                break;
            case INTERSTITIAL_STATIC:
            case INTERSTITIAL_VIDEO:
                this.interstitialParams = advtParams;
                loadBannerOrInterstitial(type, advtParams);
                break;
            case REWARDED_VIDEO:
                // Every rewarded advt gets rewardedListener, replacing this manager as listener;
                // the current one is then loaded with null params.
                setRewardedListenerToAdvts();
                Advt current = getCurrentAdvt(type);
                current.load();
                break;
        }

    }

    private void setRewardedListenerToAdvts() {
        List<Advt> advts = ads.get(AdvtType.REWARDED_VIDEO).getAdvts();
        for (Advt advt : advts) {
            advt.setAdvtListener(rewardedListener);
        }
    }

    /**
     * Resets the rotation of every ad type.
     */
    public void reset() {
        // Delegates to each rotation; pending delayed reloads are left in place.
        for (Map.Entry<AdvtType, AdvtRotation> entry : ads.entrySet())
            entry.getValue().reset();
    }

    /**
     * bannerVisible is cleared before the check, so it is false even when the call throws for lack
     * of banners.
     */
    public void hideBanner() {
        bannerVisible = false;
        ensureValidAdType(AdvtType.BANNER);
        ads.get(AdvtType.BANNER).hideAll(bannerSizeListener);
    }

    /**
     * Unlike most queries, returns false instead of throwing when no rewarded advts were added or
     * the type is disabled.
     */
    public boolean isRewardedVideoLoaded() {
        if (!hasAdvtByType(AdvtType.REWARDED_VIDEO) || !isAdvtEnabled(AdvtType.REWARDED_VIDEO))
            return false;

        Interstitial current = ((Interstitial) getCurrentAdvt(AdvtType.REWARDED_VIDEO));
        return current != null && current.isLoaded();
    }

    public void showAdvt(AdvtType type, Activity act) {
        showAdvt(type, act, null);
    }

    /**
     * One method to show all showable Advt items.
     */
    public void showAdvt(AdvtType type, Activity act, String impressionSource) {
        ensureValidAdType(type);
        // The impression source is set before the enabled check, so it stays recorded even when
        // showing fails with NOT_ACTIVE.
        getCurrentAdvt(type).setImpressionSource(impressionSource);

        if (!isAdvtEnabled(type)) {
            onAdFailedToShow(getCurrentAdvt(type), AdvtError.NOT_ACTIVE);
            return;
        }

        switch (type) {
            case BANNER:
                showBanner();
                break;
            case INTERSTITIAL_STATIC:
            case INTERSTITIAL_VIDEO:
            case REWARDED_VIDEO:
                showInterstitialAdvt(type, act);
                break;
        }
    }

    /**
     * Hands the activity to every rotation; reloads cancelled by pause are not posted again here.
     */
    public void resume(Activity activity) {
        for (Map.Entry<AdvtType, AdvtRotation> entry : ads.entrySet()) {
            entry.getValue().resumeAll(activity);
        }
    }

    /**
     * Pending delayed reloads are cancelled first so none fires while paused.
     */
    public void pause() {
        for (Runnable action : reloadActions)
            reloadHandler.removeCallbacks(action);

        for (Map.Entry<AdvtType, AdvtRotation> entry : ads.entrySet()) {
            entry.getValue().pauseAll();
        }

    }

    public void destroy() {

        for (Map.Entry<AdvtType, AdvtRotation> entry : ads.entrySet())
            entry.getValue().destroyAll();

    }

    /**
     * Adds an Advt to the rotation of its type.
     *
     * @throws IllegalArgumentException if advt is null
     */
    public void addAdvt(Advt advt) {
        if (advt == null)
            throw new IllegalArgumentException("Advt can't be null");

        AdvtType type = advt.getType();
        AdvtRotation rotation;

        // The first advt of a type creates its rotation; later ones join it.
        if (!ads.containsKey(type)) {
            rotation = new AdvtRotation();
            ads.put(type, rotation);
        } else {
            rotation = ads.get(type);
        }

        rotation.addAdvt(advt);
    }

    /**
     * {@link #addAdvt(Advt)} with array
     */
    public void addAllAdvt(Advt... advts) {
        // A null element in a non-empty array throws from addAdvt after the earlier elements were
        // already added.
        if (advts == null || advts.length == 0)
            throw new IllegalArgumentException("Advt array can not be empty");

        for (Advt advt : advts)
            addAdvt(advt);
    }

    public Banner.OnSizeChangedListener getBannerSizeListener() {
        return bannerSizeListener;
    }

    public void setBannerSizeListener(Banner.OnSizeChangedListener bannerSizeListener) {
        this.bannerSizeListener = bannerSizeListener;
    }

    /**
     * Reaches only rotations that exist now; a type added later keeps its rotation's own setting.
     */
    public void setAdvtsEnabled(boolean enabled) {
        for (Map.Entry<AdvtType, AdvtRotation> entry : ads.entrySet())
            entry.getValue().setEnabled(enabled);
    }

    public void setAdvtEnabled(AdvtType type, boolean enabled) {
        ensureValidAdType(type);
        ads.get(type).setEnabled(enabled);
    }

    public boolean isBannerVisible() {
        return bannerVisible;
    }

    /**
     * Short-circuits to false instead of throwing when there are no banners.
     */
    public boolean isBannerLoaded() {
        return hasAdvtByType(AdvtType.BANNER) && getCurrentBanner().isLoaded();
    }

    public boolean isAdvtLoaded(AdvtType type) {
        ensureValidAdType(type);
        // Reads the current advt's isLoaded field; throws when the type has no advts.
        return ads.get(type).getCurrent().isLoaded;
    }

    public void setAdvtLogger(AdvtLogger advtLogger) {
        this.advtLogger = advtLogger;
    }

    /**
     * Measures the view as it is now, so callers run it in a pre-draw pass when layout is fresh.
     */
    protected void updateBannerSize(Banner banner, Banner.OnSizeChangedListener sizeChangedListener) {
        final View bannerView = getBannerView(banner);

        if (bannerView != null) {
            final int bannerViewWidth = bannerView.getWidth();
            final int bannerViewHeight = bannerView.getHeight();

            // Negative sizes become 0, e.g. -1 x 50 is stored as 0 x 50.
            final int width = Math.max(0, bannerViewWidth);
            final int height = Math.max(0, bannerViewHeight);

            // Only a visible banner reports its size; the stored size is updated either way.
            if (bannerVisible && sizeChangedListener != null) {
                sizeChangedListener.onSizeChanged(banner, width, height);
            }

            bannerSize.set(width, height);
        }
    }

    /**
     * Rewarded video gets null, matching the parameterless load in loadAdvt.
     */
    private Advt.AdvtParams getAdvtParamsByType(AdvtType type) {
        if (type == AdvtType.INTERSTITIAL_STATIC || type == AdvtType.INTERSTITIAL_VIDEO)
            return interstitialParams;
        else if (type == AdvtType.BANNER)
            return bannerParams;

        return null;
    }

    private boolean hasAdvtByType(AdvtType type) {
        final AdvtRotation rotation = ads.get(type);
        return rotation != null && rotation.hasAdvts();
    }

    private void loadBannerOrInterstitial(AdvtType type, Advt.AdvtParams advtParams) {
        Advt current = getCurrentAdvt(type);

        // An inactive, non-default advt is skipped and the next one in the rotation is loaded, until
        // the rotation wraps to its start. An inactive default advt is left as it is, with no callback.
        if (current.isActive) {
            // The manager becomes the listener right before loading so its callbacks drive
            // rotation and banner showing.
            current.setAdvtListener(this);
            current.load(advtParams);
        } else if (!current.isDefault()) {
            ads.get(type).moveToNext();
            // Index 0 ends the chain; otherwise loadAdvt re-checks the enabled flag for the next
            // advt. Example: with three advts where index 1 and 2 are inactive and non-default, a
            // start at 1 moves to 2, then to 0, and stops without loading index 0.
            if (ads.get(type).getIndex() != 0)
                loadAdvt(type, advtParams);
        }
    }

    /**
     * One-shot: the listener removes itself on its first pre-draw and returns true so that frame
     * still draws.
     */
    private void runPreDraw(final View view, final Runnable runnable) {
        view.getViewTreeObserver().addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {
            @Override
            public boolean onPreDraw() {
                if (runnable != null)
                    runnable.run();
                view.getViewTreeObserver().removeOnPreDrawListener(this);
                return true;
            }
        });
    }

    private boolean isAdvtEnabled(AdvtType adType) {
        return ads.get(adType).isEnabled();
    }

    private void showInterstitialAdvt(AdvtType type, Activity act) {
        ensureValidAdType(type);
        Advt current = getCurrentAdvt(type);

        if (current != null)
            current.show(act);
    }

    private void showBanner() {
        bannerVisible = true;
        AdvtRotation rotation = ads.get(AdvtType.BANNER);
        int index = rotation.getIndex();
        List<Advt> advtList = rotation.getAdvts();
        int size = advtList.size();
        // Every banner except the current one is hidden first, so at most one banner view is
        // visible; each hide reports 0 x 0 through that banner's own listener when its stored size
        // was not already zero.
        for (int i = 0; i < size; i++)
            if (index != i)
                getBanner(i).hide();

        final Banner banner = getBanner(index);

        if (banner != null) {
            // Calls the deprecated Advt.show(), which passes the banner's stored activity to
            // show(Activity).
            banner.show();

            final View bannerView = (View) banner.getView();
            // Size is read on the next pre-draw, after the view was made visible and laid out.
            runPreDraw(bannerView, new Runnable() {
                @Override
                public void run() {
                    updateBannerSize(banner, bannerSizeListener);
            }
            });
        }
    }

    private List<Advt> getBanners() {
        return ads.get(AdvtType.BANNER).getAdvts();
    }

    /**
     * The cast relies on the BANNER rotation holding only Banner instances.
     */
    private Banner getBanner(int position) {
        return (Banner) getBanners().get(position);
    }

    private Banner getCurrentBanner() {
        return ((Banner) getCurrentAdvt(AdvtType.BANNER));
    }

    private Advt getCurrentAdvt(AdvtType adplacementType) {
        return ads.get(adplacementType).getCurrent();
    }

    /**
     * A banner that loads while hidden stays hidden until showAdvt(BANNER) is called.
     */
    private void onBannerLoaded(Banner banner) {
        if (isBannerVisible())
            showBanner();
    }

    private void onAdvtFailToLoad(Advt advt) {
        AdvtType type = advt.getType();
        // A non-default advt moves the rotation on and loads the next one immediately, until the
        // rotation wraps to its start. A default advt waits RELOAD_DELAY before retrying, and a
        // default rewarded advt is not retried.
        if (!advt.isDefault()) {
            ads.get(type).moveToNext();
            if (ads.get(type).getIndex() != 0)
                loadAdvt(type, getAdvtParamsByType(type));
        } else if (advt.getType() != AdvtType.REWARDED_VIDEO) {
            // A default advt is retried after a delay.
            LoadAdvtTask action = new LoadAdvtTask(advt.getType());
            // Kept so pause can cancel it before it fires.
            reloadActions.add(action);
            reloadHandler.postDelayed(action, RELOAD_DELAY);
        }

        // A failed banner still has its current view size measured, and reported when visible, so
        // layout can react.
        if (type == AdvtType.BANNER && advt instanceof Banner) {
            updateBannerSize((Banner) advt, bannerSizeListener);
        }
    }

    private View getBannerView(Advt banner) {
        if (banner instanceof Banner)
            return (View) ((Banner) banner).getView();
        return null;
    }

    private void ensureValidAdType(AdvtType type) {
        if (!hasAdvtByType(type))
            throw new IllegalStateException("Have no " + type.name() + ", call #addAdvt(Advt) or" +
                    "#addAllAdvt(Advts...) first");
    }

}

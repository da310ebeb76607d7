/*
 * Wires ads and consent into the game activity. runInit first resolves GDPR consent through
 * requestConsent, then passes it to the AdvtManagerImpl, starts MobileAds and AppLovin, and
 * registers the smart banner and the static and video interstitials with that one manager. Banner
 * show, hide and height requests run on the UI thread, and the height reaches the game through
 * postRunnable. observeLaunchAdReady turns OnLaunch promos into a single Boolean by waiting for
 * the first matching interstitial to become ready. Runnables given to post wait for the next
 * onStart, and the two interceptors are created in onCreate, registered as adapters in onStart and
 * disposed in onDestroy.
 */
package com.dradario.xylophone.android;

import io.reactivex.Observable;
import io.reactivex.Single;
import io.reactivex.functions.Consumer;
import io.reactivex.functions.Function;

import android.os.Bundle;
import android.view.View;
import android.widget.RelativeLayout;

import kotlin.Unit;
import kotlin.jvm.internal.DefaultConstructorMarker;

import com.applovin.sdk.AppLovinSdk;
import com.dradario.android.advt.AdvtType;
import com.dradario.android.advt.Banner;
import com.dradario.custoppromos.PromoConstants;
import com.dradario.custoppromos.compat.ActivityResultHandler;
import com.dradario.custoppromos.promos.promo.BasePromo;
import com.dradario.custoppromos.promos.promo.PromoType;
import com.dradario.custoppromos.utils.ProgressDialogHelper;
import com.dradario.threading.MainThreadExecutor;
import com.dradario.xylophone.android.ads.AdMobBanner;
import com.dradario.xylophone.android.ads.AdMobInterstitial;
import com.dradario.xylophone.android.ads.AdRequests;
import com.dradario.xylophone.android.ads.AdvtManagerImpl;
import com.dradario.xylophone.android.utils.NetworkKt;
import com.dradario.xylophone.android.promos.InterstitialInterceptor;
import com.dradario.xylophonefree.R;
import com.google.ads.consent.ConsentForm;
import com.google.ads.consent.ConsentFormListener;
import com.google.ads.consent.ConsentInfoUpdateListener;
import com.google.ads.consent.ConsentInformation;
import com.google.ads.consent.ConsentStatus;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.MobileAds;

import java.net.URL;
import java.util.Iterator;
import java.util.List;

public abstract class AdActivity
        extends XylophoneActivity
        implements Banner.OnSizeChangedListener, ActivityResultHandler, MainThreadExecutor
{
    /**
     * One helper is shared by both interceptors.
     */
    private final ProgressDialogHelper progressDialogHelper = new ProgressDialogHelper();
    /**
     * The only ad manager for this activity; the banner, both interstitials and both interceptors
     * all go through it, and the lifecycle methods below resume, pause and destroy it.
     */
    private final AdvtManagerImpl advtManager;
    /**
     * Stays null until createSmartBanner runs inside runInit's consent callback, which is why
     * refreshBannerHeight and onDestroy check it.
     */
    private AdView adView;

    /**
     * Set in onCreate; onDestroy disposes both without a null check, so it relies on onCreate
     * having run.
     */
    private InterstitialInterceptor<AdActivity> videoInterceptor;
    private InterstitialInterceptor<AdActivity> staticInterceptor;

    /**
     * Holds every runnable given to post since the last onStart, chained into one; null when
     * nothing is waiting.
     */
    private Runnable pendingRunnable;

    public AdActivity()
    {
        advtManager = new AdvtManagerImpl(getContext());
    }

    public final void setConsentForm(ConsentForm form)
    {
        consentForm = form;
    }

    public final ConsentForm getConsentForm()
    {
        return consentForm;
    }

    /**
     * Kept in a field so the form listener can show the form built in requestConsent once it
     * finishes loading.
     */
    private ConsentForm consentForm;

    protected final AdvtManagerImpl getAdvtManager()
    {
        return advtManager;
    }

    @Override
    public Single<Boolean> observeLaunchAdReady()
    {
        // Each promo list for OnLaunch is checked for a usable interstitial; the first Boolean
        // from any list wins, and false is emitted if the stream completes without one.
        return getConfigHelper()
                .getPromosForEvent(PromoConstants.DefaultEvents.OnLaunch.getName())
                .flatMap((Function<List<BasePromo>, Observable<Boolean>>) this::checkPromos)
                .first(false);
    }

    private Observable<Boolean> checkPromos(List<? extends BasePromo> promos)
    {
        return AdActivity.checkInterstitial(this, getAdvtManager(), promos).toObservable();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        // Two separate interceptors with the same dependencies, one per interstitial promo type,
        // as mapped in onStart.
        videoInterceptor = new InterstitialInterceptor<>(getApplication(), this, advtManager, progressDialogHelper);
        staticInterceptor = new InterstitialInterceptor<>(getApplication(), this, advtManager, progressDialogHelper);
    }

    @Override
    protected void onStart()
    {
        super.onStart();

        // Queued work runs before the adapters are set, and is cleared so it runs once only.
        if (pendingRunnable != null) {
            pendingRunnable.run();
            pendingRunnable = null;
        }

        getConfigHelper().setAdapter(PromoType.INTERSTITIAL_STATIC, staticInterceptor);
        getConfigHelper().setAdapter(PromoType.INTERSTITIAL_VIDEO, videoInterceptor);
    }

    @Override
    protected void onResume()
    {
        super.onResume();
        advtManager.resume(this);

    }

    @Override
    protected void onPause()
    {
        super.onPause();
        advtManager.onActivityPaused(this);
    }

    @Override
    protected void onDestroy()
    {
        super.onDestroy();
        // The manager is destroyed before the banner view it created.
        advtManager.destroy();
        if (adView != null)
        {
            adView.destroy();
        }
        staticInterceptor.dispose();
        videoInterceptor.dispose();
    }

    @Override
    public void showBanner()
    {
        runOnUiThread(new Runnable()
        {
            @Override
            public final void run()
            {
                // Loads, then shows, on the UI thread; an IllegalStateException from the manager
                // is printed and swallowed rather than crashing the activity.
                try {
                    AdActivity.this.getAdvtManager().loadAdvt(AdvtType.BANNER, null);
                    AdActivity.this.getAdvtManager().showAdvt(AdvtType.BANNER, AdActivity.this);
                }
                catch (IllegalStateException ex) {
                    ex.printStackTrace();
                }

            }
        });
    }

    @Override
    public void hideBanner()
    {
        runOnUiThread(new Runnable()
        {
            @Override
            public final void run()
            {
                try {
                    AdActivity.this.getAdvtManager().hideBanner();
                }
                catch (IllegalStateException ex) {
                    ex.printStackTrace();
                }


            }
        });
    }

    @Override
    public void refreshBannerHeight()
    {
        runOnUiThread(new Runnable() {
            @Override
            public final void run()
            {
                AdView view = AdActivity.this.adView;
                // Before the banner exists the fallback is 75; a view that has not been laid out
                // yet reports 0 and nothing is sent. Example: a laid-out banner 90 high calls
                // onSizeChanged(null, 0, 90) and the game gets 90.
                int adHeight = view != null ? view.getHeight() : 75;
                if (adHeight > 0)
                {
                    AdActivity.this.onSizeChanged(null, 0, adHeight);
                }

            }
        });
    }

    @Override
    public <V extends View> void onSizeChanged(Banner<V> banner, int width, int height)
    {
        // The banner and width are ignored; only the height is forwarded, through postRunnable.
        postRunnable(new Runnable()
        {
            @Override
            public final void run()
            {
                // A height of zero or less, including the 0 that refreshBannerHeight never sends, is
                // replaced with 75 before reaching the game.
                int adHeight = height > 0 ? height : 75;
                AdActivity.this.game.setBannerHeight(adHeight);
            }
        });
    }

    @Override
    public void showStaticInterstitial()
    {
        // Unlike the banner methods, the interstitial calls run on the caller's thread.
        advtManager.showAdvt(AdvtType.INTERSTITIAL_STATIC, this);
    }

    @Override
    public void showVideoInterstitial()
    {
        advtManager.showAdvt(AdvtType.INTERSTITIAL_VIDEO, this);

    }

    @Override
    public void post(Runnable runnable)
    {
        // Only stores the runnable; a second call before the next onStart runs after the first.
        final Runnable previous = pendingRunnable;
        // With three posts a, b, c, the third wraps the wrapper of a and b, so onStart runs a, b,
        // c in that order.
        pendingRunnable = previous == null ? runnable : new Runnable()
        {
            @Override
            public void run()
            {
                previous.run();
                runnable.run();
            }
        };
    }

    @Override
    public void runInit(Consumer<Unit> finishedConsumer)
    {
        // Consent comes first; the consumer may be called from the form closing, a form error or a
        // failed consent update, and each of those paths ends up in onConsent.
        requestConsent(new Consumer()
        {
            @Override
            public void accept(Object o) throws Exception
            {
                onConsent((Boolean)o);
            }

            public final void onConsent(Boolean consented) throws Exception
            {
                // The consent flag reaches the manager before any SDK starts or any ad is created.
                AdActivity.this.getAdvtManager().setConsent(consented.booleanValue());
                MobileAds.initialize(AdActivity.this, AdActivity.this.getString(R.string.admob_app_id));
                AppLovinSdk.initializeSdk(AdActivity.this);
                AdActivity.initSmartBanner(AdActivity.this);
                AdActivity.initInterstitials(AdActivity.this);
                AdActivity.onAdsReady(AdActivity.this);
                // Reached only when every step above succeeded; an exception earlier skips it.
                finishedConsumer.accept(Unit.INSTANCE);

            }
        });
    }

    public static final AdView getAdView(AdActivity activity)
    {
        return activity.adView;
    }

    public static final AdActivity.Companion Companion = new AdActivity.Companion(null);

    /**
     * Static bridges to the private instance methods, used by checkPromos and by runInit's
     * consumer.
     */
    public static final Single checkInterstitial(AdActivity activity, AdvtManagerImpl manager, List list)
    {
        return activity.findInterstitial(manager, list);
    }

    /**
     * Builds and loads the smart banner through createSmartBanner.
     */
    public static final void initSmartBanner(AdActivity activity)
    {
        activity.createSmartBanner();
    }

    public static final void initInterstitials(AdActivity activity)
    {
        activity.initInterstitialsAds();
    }

    public static final void onAdsReady(AdActivity activity)
    {
        activity.trackLaunch();
    }

    public static final class Companion {
        private Companion()
        {

        }

        public Companion(DefaultConstructorMarker defaultConstructorMarker)
        {
            this();
        }
    }

    private final void createSmartBanner()
    {
        // The banner is added to the layout, the size listener is set before the banner joins the
        // manager, and a first load is started at once.
        AdMobBanner banner = new AdMobBanner(this, AdSize.SMART_BANNER);
        banner.setPublisherId(getString(R.string.admob_banner_id));
        banner.setDefault(true);
        // The banner is pinned to the parent's top and centred horizontally.
        RelativeLayout.LayoutParams adParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        adParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
        adParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
        rootLayout.addView(banner.getView(), adParams);
        advtManager.setBannerSizeListener(this);
        advtManager.addAdvt(banner);
        // From here refreshBannerHeight reads the real view height instead of 75.
        adView = banner.getView();
        advtManager.loadAdvt(AdvtType.BANNER, null);
    }

    private final void initInterstitialsAds()
    {
        // Both interstitials use the same interstitial id and do not precache on close; only the
        // static one is marked default and put in testing mode.
        AdMobInterstitial staticAd = new AdMobInterstitial(this, AdvtType.INTERSTITIAL_STATIC);

        staticAd.setPublisherId(getString(R.string.admob_interstitial_id));
        staticAd.setDefault(true);
        staticAd.enableTesting();
        staticAd.setPrecacheOnClose(false);
        advtManager.addAdvt(staticAd);

        AdMobInterstitial videoAd = new AdMobInterstitial(this, AdvtType.INTERSTITIAL_VIDEO);

        videoAd.setPublisherId(getString(R.string.admob_interstitial_id));
        videoAd.setPrecacheOnClose(false);
        advtManager.addAdvt(videoAd);
    }

    private final void requestConsent(final Consumer<Boolean> consumer)
    {
        // Consent maps to a Boolean: NON_PERSONALIZED gives false and every other outcome gives
        // true, including errors. Example: PERSONALIZED gives true at once; UNKNOWN builds, loads
        // and shows a form, and the answer comes when it closes.
        ConsentInformation consentInformation = ConsentInformation.getInstance(getContext());
        String[] publisherIds = new String[] {getString(R.string.admob_publisher_id)};
        consentInformation.requestConsentInfoUpdate(publisherIds, new ConsentInfoUpdateListener() {
            @Override
            public void onConsentInfoUpdated(ConsentStatus consentStatus)
            {
                try {
                    if (consentStatus == ConsentStatus.UNKNOWN) {
                        ConsentFormListener formListener = new ConsentFormListener() {
                            @Override
                            public void onConsentFormLoaded()
                            {
                                ConsentForm form = AdActivity.this.getConsentForm();
                                if (form != null) {
                                    form.show();
                                }

                            }

                            @Override
                            public void onConsentFormOpened()
                            {

                            }

                            @Override
                            public void onConsentFormClosed(ConsentStatus status, Boolean userPrefersAdFree)
                            {
                                try {
                                    // userPrefersAdFree is not used; only the status decides.
                                    consumer.accept(Boolean.valueOf(status != ConsentStatus.NON_PERSONALIZED));
                                } catch (Exception ex) {
                                    throw rethrow(ex);
                                }
                            }

                            @Override
                            public void onConsentFormError(String errorDescription)
                            {
                                try {
                                    consumer.accept(Boolean.valueOf(true));
                                } catch (Exception ex) {
                                    throw rethrow(ex);
                                }
                            }
                        };
                        // The form offers both personalised and non-personalised ads; an invalid
                        // privacy URL throws MalformedURLException, which is caught below.
                        ConsentForm consentForm = new ConsentForm.Builder(AdActivity.this.getContext(), new URL(AdActivity.this.getString(R.string.dradario_privacy))).withListener(formListener).withNonPersonalizedAdsOption().withPersonalizedAdsOption().build();
                        AdActivity.this.setConsentForm(consentForm);
                        ConsentForm form = AdActivity.this.getConsentForm();
                        if (form != null) {
                            form.load();
                        }
                    } else {
                        consumer.accept(Boolean.valueOf(consentStatus != ConsentStatus.NON_PERSONALIZED));
                    }
                } catch (Exception ex) {
                    // Checked exceptions from the URL or the consumer leave the listener
                    // unchanged, through rethrow.
                    throw rethrow(ex);
                }
            }

            @Override
            public void onFailedToUpdateConsentInfo(String errorDescription)
            {
                try {
                    consumer.accept(Boolean.valueOf(true));
                } catch (Exception ex) {
                    throw rethrow(ex);
                }
            }
        });
    }

    // Rethrows a checked exception unchanged from callbacks that cannot declare it
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T
    {
        // The cast is erased at runtime, so the original throwable is thrown as is while the
        // compiler treats it as unchecked.
        throw (T) thrown;
    }

    private final Single<Boolean> findInterstitial(AdvtManagerImpl manager, List<? extends BasePromo<?>> promos)
    {
        // With no list or no network the answer is false without touching the manager.
        if (promos == null || NetworkKt.isOnline(this) == false) {
            return Single.just(Boolean.valueOf(false));
        } else {
            Iterator iterator = promos.iterator();

            // Only the first promo whose type maps to an AdvtType is used; later promos are not
            // looked at. That type's interstitial is loaded through AdvtLoadMapper, and
            // firstOrError fails if its ready stream completes empty.
            while (iterator.hasNext()) {
                BasePromo promo = (BasePromo) iterator.next();
                PromoType promoType = promo.getPromoType();
                AdvtType type = AdRequests.toAdvtType(promoType);
                if (type != null) {
                    return manager.observeAddedInterstitial(type).flatMap(new AdvtLoadMapper(type, manager)).firstOrError();
                }
            }

            // Reached when no promo maps to an ad type, including an empty list.
            return Single.just(Boolean.valueOf(false));

        }

    }

    private final void trackLaunch()
    {

    }
}

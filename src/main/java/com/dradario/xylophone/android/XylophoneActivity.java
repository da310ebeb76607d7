/*
 * Hosts the libGDX xylophone game in an Android activity and links it to sounds, dialogs,
 * analytics and the promo system. onCreate makes the window fullscreen, builds the game view with
 * a loading bar over it, queues launch analytics on the render thread and prepares the close
 * dialog. SoundManager reports loading through onProgress and onAllLoaded. onAllLoaded finishes
 * game loading on the render thread and, once per activity, passes the application's init relay to
 * the subclass's runInit. When promo setup succeeds, launch and install-day events go to the
 * application's ConfigHelper. Calls into the game are posted with postRunnable, and the close
 * dialog is shown through runOnUiThread.
 */
package com.dradario.xylophone.android;

import io.reactivex.functions.Consumer;

import android.annotation.TargetApi;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.DialogInterface.OnClickListener;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.PackageManager.NameNotFoundException;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.media.AudioManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Process;
import android.support.multidex.MultiDex;
import android.support.percent.PercentRelativeLayout;
import android.support.v7.app.AlertDialog;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import kotlin.Unit;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.backends.android.AndroidApplication;
import com.badlogic.gdx.backends.android.AndroidApplicationConfiguration;
import com.dradario.analytics.Analytics;
import com.dradario.base_android.sound.SoundManager;
import com.dradario.base_android.sound.SoundManager.SoundListener;
import com.dradario.base_android.util.MoreApps;
import com.dradario.base_android.util.dialogs.CustomTypefaceSpan;
import com.dradario.base_android.util.dialogs.DialogUtils;
import com.dradario.core.settings.StoreConfig;
import com.dradario.custoppromos.OnInitializedListener;
import com.dradario.custoppromos.PromoConstants;
import com.dradario.custoppromos.PromoEvent;
import com.dradario.custoppromos.PromoOnEventListener;
import com.dradario.custoppromos.helper.ConfigHelper;
import com.dradario.xylophone.XylophoneScreen;
import com.dradario.xylophone.android.timer.InactivityTimer;
import com.dradario.xylophone.utils.BooleanSource;
import com.dradario.xylophone.utils.GameSettings;
import com.dradario.xylophonefree.R;
import com.google.android.gms.appindexing.Action;
import com.google.android.gms.appindexing.AppIndex;
import com.google.android.gms.appindexing.Thing;
import com.google.android.gms.common.api.GoogleApiClient;
import com.onesignal.OneSignal;

import java.util.HashMap;

public abstract class XylophoneActivity extends AndroidApplication
        implements SoundListener, OnInitializedListener, PromoOnEventListener, BooleanSource {

    protected Typeface typeface;
    protected XylophoneScreen game;
    protected View gameView;
    protected final SoundManager soundPlayer = new SoundManager(true);
    protected PercentRelativeLayout rootLayout;
    private ProgressBar progressBar;

    /**
     * Set after the first initPromos, so later onAllLoaded calls, such as after sounds are loaded
     * again, do not start promo setup a second time.
     */
    private boolean promoRequested = false;

    protected HeadsetReceiver headsetReceiver = new HeadsetReceiver();
    protected InactivityTimer inactivityTimer;
    private GoogleApiClient apiClient;

    /**
     * Set in onStop and cleared in the next onStart.
     */
    protected boolean wasStopped;
    /**
     * Written by showRateDialog and read in the dialog's click handler, which may run on a
     * different thread.
     */
    protected volatile boolean rateFromClose;
    private AlertDialog closeDialog;

    @Override
    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    protected void onCreate(Bundle savedInstanceState) {
        MultiDex.install(this);

        super.onCreate(savedInstanceState);

        // Fullscreen
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN);

        // The typeface must exist before createCloseDialog and showRateDialog use it for their
        // text.
        typeface = Typeface.createFromAsset(getAssets(), "fonts/Roboto-Regular.ttf");

        // Comes after requestWindowFeature because a window feature must be requested before
        // setContentView, which setupGameView calls.
        setupGameView();

        inactivityTimer = new InactivityTimer(this);

        // Runs later on the libGDX render thread.
        postRunnable(new Runnable() {
            @Override
            public void run() {
                GameSettings settings = new GameSettings();
                settings.registerLaunch();

                AudioManager audio = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
                if (audio.isWiredHeadsetOn()) {
                    Analytics.getInstance().logEvent("headphones", new HashMap<String, String>() {{
                        put("parameter", "startOn");
                    }});
                }

                // A day_ event fires only when tracking is on, an age bucket exists and
                // consumeFlag returns false for that bucket.
                if (settings.shouldTrackDays()) {
                    String dayFor = settings.getInstallAgeBucket();
                    if (dayFor != null && !settings.consumeFlag(dayFor)) {
                        Analytics.getInstance().logEvent("day_" + dayFor);
                    }
                }
            }
        });

        OneSignal.startInit(this).init();

        apiClient = new GoogleApiClient.Builder(this).addApi(AppIndex.API).build();
        createCloseDialog();
    }

    private void createCloseDialog() {
        final OnClickListener listener = new OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                switch (which) {
                    case DialogInterface.BUTTON_POSITIVE:
                        // Release and dispose run on the render thread. Exit and process kill sit
                        // in finally, so the process ends even if either of them throws.
                        postRunnable(new Runnable() {
                            @Override
                            public void run() {
                                try {
                                    soundPlayer.release();
                                    game.dispose();
                                } catch (Exception e) {
                                    e.printStackTrace();
                                } finally {
                                    Gdx.app.exit();
                                    Process.killProcess(Process.myPid());
                                }
                            }
                        });
                        break;
                    case DialogInterface.BUTTON_NEGATIVE:
                        break;
                }
                // Both buttons dismiss the dialog, and the dismiss listener then posts
                // game.showMainScreen to the render thread.
                dialog.dismiss();
            }
        };

        String titleText = getString(R.string.dialog_close_app_msg);
        Spannable title = new SpannableStringBuilder(titleText);
        // The span runs from 0 to the title's length, so the whole title uses the loaded typeface.
        title.setSpan(new CustomTypefaceSpan("", typeface), 0, titleText.length(), Spanned
                .SPAN_EXCLUSIVE_INCLUSIVE);

        // setCancelable(false), together with setCanceledOnTouchOutside below, keeps Back and
        // outside taps from closing the dialog; only the two buttons close it.
        final AlertDialog dialog = new AlertDialog.Builder(this).setPositiveButton(R.string
                        .dialog_close_app_yes, listener)
                .setNegativeButton(R.string.dialog_close_app_no, listener)
                .setTitle(title)
                .setCancelable(false)
                .setOnDismissListener(new DialogInterface.OnDismissListener() {
                    @Override
                    public void onDismiss(DialogInterface dialog) {
                        postRunnable(new Runnable() {
                            @Override
                            public void run() {
                                game.showMainScreen();
                            }
                        });
                    }
                }).create();
        dialog.setCanceledOnTouchOutside(false);
        // Built once here and reused by every showCloseDialog call.
        closeDialog = dialog;
    }

    /**
     * Builds a new index Action on each call; onStart and onStop each pass one to the AppIndex
     * API.
     */
    public Action getIndexAction() {
        Thing object = new Thing.Builder()
                .setName("Xylophone Page")
                .setUrl(Uri.parse("http://[ENTER-YOUR-URL-HERE]"))
                .build();
        return new Action.Builder("http://schema.org/ViewAction")
                .setObject(object)
                .setActionStatus("http://schema.org/CompletedActionStatus")
                .build();
    }

    protected void setupGameView() {
        AndroidApplicationConfiguration conf = new AndroidApplicationConfiguration();
        conf.useImmersiveMode = true;


        // Ads are on when MoreApps lists this app's own package; the handler later passes the
        // negation of this flag to MoreApps.getAvailableApps.
        StoreConfig config = new StoreConfig.Builder()
                .showAds(MoreApps.isMoreAppPackage(this, getPackageName()))
                .build();
        // The handler and the screen share this config, and the activity itself fills the last two
        // arguments.
        game = new XylophoneScreen(new XylophoneActionHandler(this, config), config, this, this);
        rootLayout = new PercentRelativeLayout(this);

        setContentView(rootLayout);
        // The game view is added before the progress bar, so the bar is laid out and drawn above
        // it.
        gameView = initializeForView(game, conf);
        rootLayout.addView(gameView);
        progressBar = new ProgressBar(this, null, android.R.attr.progressBarStyleHorizontal);
        Drawable loadBarDrawable = getResources().getDrawable(R.drawable.progress_bar);
        progressBar.setProgressDrawable(loadBarDrawable);
        // widthPercent 0.6 overrides the MATCH_PARENT width: with a 1920 px wide parent the bar is 1152 px
        // wide. The bottom margin is a tenth of the parent.
        PercentRelativeLayout.LayoutParams params = new PercentRelativeLayout.LayoutParams(PercentRelativeLayout.LayoutParams.MATCH_PARENT, PercentRelativeLayout.LayoutParams.WRAP_CONTENT);
        params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        params.addRule(RelativeLayout.CENTER_HORIZONTAL);
        params.getPercentLayoutInfo().widthPercent = 0.6f;
        params.getPercentLayoutInfo().bottomMarginPercent = 0.1f;
        rootLayout.addView(progressBar, params);
    }

    public boolean isPackageInstalled(String packageName) {
        PackageManager pm = getPackageManager();
        try {
            // Only success matters here; a NameNotFoundException means the package is not
            // installed and returns false.
            pm.getPackageInfo(packageName, PackageManager.GET_ACTIVITIES);
            return true;
        } catch (NameNotFoundException e) {
            e.printStackTrace();
            return false;
        }
    }
    
    /**
     * Synchronized, so overlapping calls on this activity load one at a time. Any instrument type
     * not listed keeps the xylophone pack.
     */
    public synchronized void loadSounds() {
        GameSettings settings = new GameSettings();
        String packName = "xylophone";
        switch (settings.getInstrumentType()) {
            case MARIMBA:
                packName = "marimba";
                break;
            case GLOCKENSPIEL:
                packName = "glockenspiel";
                break;
            case VIBRAPHONE:
                packName = "vibraphone";
                break;
            case TOY:
                packName = "toy";
                break;
        }

        // The listener is set before load so that onProgress and onAllLoaded reach this activity.
        soundPlayer.setListener(this);

        // Two folders of the chosen pack are loaded, for example sfx/marimba/0/ and
        // sfx/marimba/1/, and selectGroup then picks one by the stored stick index;
        // selectStickSounds repeats only that last step.
        soundPlayer.load(this, "sfx/" + packName + "/0/", "sfx/" + packName + "/1/");

        soundPlayer.selectGroup(settings.getStickIndex());
    }

    public void playSound(int noteId) {
        try {
            // A NullPointerException from the player is swallowed, so a note request never stops
            // the game.
            soundPlayer.play(noteId, 127);
        } catch (NullPointerException e) {
            // ignored
        }
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        if (ev.getAction() == MotionEvent.ACTION_DOWN) {
            // Only a finger going down restarts the timer, and every event still goes on to super.
            inactivityTimer.start();
        }
        return super.dispatchTouchEvent(ev);
    }

    public void showCloseDialog() {
        // The check skips the dialog while the activity is finishing; runOnUiThread lets callers
        // on other threads, such as the render thread, show it.
        if (!isFinishing()) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    closeDialog.show();
                }
            });
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        // The view action is ended while apiClient is still connected, and only then does the
        // client disconnect; onStart connects first and then starts the action.
        AppIndex.AppIndexApi.end(apiClient, getIndexAction());
        apiClient.disconnect();

        wasStopped = true;
        // The timer is released on every stop.
        inactivityTimer.release();
    }

    @Override
    protected void onStart() {
        super.onStart();

        apiClient.connect();
        AppIndex.AppIndexApi.start(apiClient, getIndexAction());


        if (wasStopped) {
            wasStopped = false;
        }
    }

    /**
     * Receives the application's init relay; a value pushed into it completes the signal the
     * application gave to ConfigHelper.
     */
    public abstract void runInit(Consumer<Unit> callback);

    public void showRateDialog(boolean fromClose) {
        // Stored so the click handler knows whether this prompt came from the close flow.
        rateFromClose = fromClose;
        DialogUtils.showRateDialog(this, typeface, rateClickListener);
    }

    protected final OnClickListener rateClickListener = new OnClickListener() {
        @Override
        public void onClick(DialogInterface dialog, int which) {
            // The dialog closes first for either answer.
            dialog.dismiss();

            if (which == DialogInterface.BUTTON_POSITIVE) {
                GameSettings settings = new GameSettings();
                settings.setRated();

                // Only a positive answer from the close flow records that and notifies the
                // settings screen on the render thread.
                if (rateFromClose) {
                    settings.markRatedFromClose();
                    postRunnable(new Runnable() {
                        public void run() {
                            game.notifySettingsScreen();
                        }
                    });
                }
                Analytics.getInstance().logEvent("Rate_yes");
                // Goes through the subclass's openLink with this app's store URI.
                openMarketPage();
            } else {
                Analytics.getInstance().logEvent("Rate_no");
            }
        }
    };

    public abstract void refreshBannerHeight();

    protected void openMarketPage() {
        openLink("market://details?id=com.dradario.xylophonefree");
    }

    public abstract void openLink(String link);

    public void openUrl(String url) {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setData(Uri.parse(url));
        startActivity(intent);
    }

    /**
     * Empty in this class; action codes 9 and 10 and the more-apps host's close land in these two
     * methods unless a subclass overrides them.
     */
    public void showBanner() {

    }

    public void hideBanner() {

    }

    public void selectStickSounds() {
        soundPlayer.selectGroup(new GameSettings().getStickIndex());
    }

    public void unloadSounds() {
        soundPlayer.unloadAll();
    }

    /**
     * Wrapped so that onAllLoaded can post it as a method reference.
     */
    private void finishLoading() {
        game.finishLoading();
    }

    public abstract boolean isMusicEnabled();

    /**
     * finishLoading is posted because game.finishLoading() must run on the render thread.
     */
    @Override
    public void onAllLoaded() {
        postRunnable(this::finishLoading);
        // The bar is hidden at once on the calling thread, while game loading waits for the render
        // thread.
        if (progressBar != null)
            progressBar.setVisibility(View.GONE);
        initPromos();
    }

    @Override
    public void onProgress(int progress) {
        // Each update also makes the bar visible, so it reappears if sounds load again after it
        // was hidden.
        if (progressBar != null) {
            progressBar.setVisibility(View.VISIBLE);
            progressBar.setProgress(progress);
        }
    }

    private void initPromos() {
        if (!promoRequested) {
            try {
                // accept leads to initGame and then to runInit. A thrown exception is only printed
                // and promoRequested still becomes true, so setup is not retried.
                getInitCallback().accept(Unit.INSTANCE);
            } catch (Exception e) {
                e.printStackTrace();
            }

            promoRequested = true;
        }
    }

    public Consumer<Unit> getInitCallback() {
        return this::initGame;
    }

    private void initGame(Unit unit) throws Exception {
        // Casts the application, so it must be a XylophoneAndroidApplication or this throws
        // ClassCastException.
        runInit(((XylophoneAndroidApplication) getApplication()).getInitSubject());
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        // Focus goes back to the game view on every change, whether focus was gained or lost.
        if (gameView != null)
            gameView.requestFocus();
        super.onWindowFocusChanged(hasFocus);
    }


    public ConfigHelper getConfigHelper() {
        return getXylophoneApp().getConfigHelper();
    }

    protected XylophoneAndroidApplication getXylophoneApp() {
        return (XylophoneAndroidApplication) getApplication();
    }


    private void sendEvent(PromoConstants.DefaultEvents event) {
        onEvent(event.obtain());
    }

    public abstract com.dradario.core.settings.StoreConfig getAppConfig();
    
    @Override
    public void onInitializeSuccessful() {
        // Launch tracking reads game presets, so it is posted to the render thread; a failed init
        // sends nothing.
        postRunnable(this::trackLaunch);
    }

    @Override
    public void onInitializeFailed() {

    }

    private void trackLaunch() {
        // OnLaunch is sent first, then the day count is narrowed to int for onDayEvent.
        long dayExist = game.getPresets().getDaysSinceInstall();
        sendEvent(PromoConstants.DefaultEvents.OnLaunch);
        onDayEvent((int) dayExist);
    }

    @Override
    public void onEvent(PromoEvent event) {
        // Both promo callbacks forward to the application's shared ConfigHelper.
        getConfigHelper().onEvent(event);
    }

    @Override
    public void onDayEvent(int dayExist) {
        getConfigHelper().onDayEvent(dayExist);
    }


    private class HeadsetReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context ctx, Intent intent) {
            String action = intent.getAction();

            // The event is logged for an ACTION_HEADSET_PLUG broadcast whose "state" extra is 1.
            if (Intent.ACTION_HEADSET_PLUG.equals(action)) {
                // A missing extra gives -1 and an unplug gives 0, so neither of them logs.
                if (intent.getIntExtra("state", -1) == 1) {
                    // turned on
                    Analytics.getInstance().logEvent("headphones", new HashMap<String, String>() {{
                        put("parameter", "on");
                    }});
                }
            }
        }
    }

}

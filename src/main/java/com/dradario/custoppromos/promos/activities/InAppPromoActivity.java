/*
 * Shows an in-app promo whose close button appears only after a delay from the intent, with a
 * touch zone of configurable height that opens the intent's URL in an overlaid WebView. onCreate
 * reads the extras before starting the timer and sizing the touch zone and close icon, since those
 * steps use the parsed values. While the WebView is visible, the close button and back key hide it
 * instead of leaving. Back is ignored entirely until the timer fires.
 */
package com.dradario.custoppromos.promos.activities;

import android.content.res.Resources;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ImageView;

import com.dradario.custoppromos.R;

import java.util.Timer;
import java.util.TimerTask;

public class InAppPromoActivity extends GraphicsActivity {

    public static final String CLOSE_TIME_KEY = InAppPromoActivity.class.getSimpleName() + ".CloseTime";
    public static final String TOUCH_AREA_KEY = InAppPromoActivity.class.getSimpleName() + ".TouchArea";
    public static final String IS_CLOSE_ICON_FILLED_KEY = InAppPromoActivity.class.getSimpleName() + ".IsCloseIconFilled";
    public static final String CLOSE_ICON_SIZE_KEY = InAppPromoActivity.class.getSimpleName() + ".CloseIconSize";

    private double closeTime;
    private int touchArea;
    private String url;
    private boolean isCloseIconFilled = true;
    private int closeIconSize;

    private View touchZone;
    private WebView webView;
    private CloseTimerTask timerTask;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        touchZone = findViewById(R.id.touchZone);
        webView = (WebView) findViewById(R.id.webView);
        readExtras();
        initTimer();
        ViewGroup.LayoutParams layoutParams = touchZone.getLayoutParams();
        // touchArea is already in pixels from readExtras; a missing extra gives a height of 0.
        layoutParams.height = touchArea;
        touchZone.setLayoutParams(layoutParams);
        setupCloseIcon();
    }

    public void onTouchZoneClicked(View view) {
        webView.setVisibility(View.VISIBLE);
        // The WebView stays hidden until the first tap, and each tap loads the URL again.
        webView.loadUrl(url);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_in_app_promo;
    }

    @Override
    protected void onImageClicked() {
        finishWithResult(PromoActivity.ACTION_CLICK);
    }

    @Override
    protected void onCloseButtonClicked() {
        if (webView.getVisibility() == View.VISIBLE) {
            webView.setVisibility(View.GONE);
        } else super.onCloseButtonClicked();
    }

    private void readExtras() {
        // Close time is in seconds and may be fractional; touch area and icon size arrive in dp
        // and are converted to pixels here.
        closeTime = getIntent().getDoubleExtra(CLOSE_TIME_KEY, 0);
        touchArea = dpToPx(getIntent().getIntExtra(TOUCH_AREA_KEY, 0));
        isCloseIconFilled = getIntent().getBooleanExtra(IS_CLOSE_ICON_FILLED_KEY, true);
        closeIconSize = dpToPx(getIntent().getIntExtra(CLOSE_ICON_SIZE_KEY, 0));
        url = getIntent().getStringExtra(URL_KEY);
    }

    // Shows the close button once the close time has passed.
    private void initTimer() {
        Timer timer = new Timer();
        timerTask = new CloseTimerTask();
        // The cast binds to closeTime before the multiply, so 2.7 seconds becomes 2000 ms; the
        // default 0 fires at once.
        timer.schedule(timerTask, (long) closeTime * 1000L);
    }

    private void setupCloseIcon() {
        final ImageView view = (ImageView) findViewById(R.id.buttonClose);
        view.setImageResource(getCloseIconRes());
        ViewGroup.LayoutParams layoutParams = view.getLayoutParams();
        // The icon size excludes padding, so padding is added: a 48 px icon with 8 px padding on
        // each side gets a 64 px box.
        layoutParams.height = closeIconSize + view.getPaddingTop() + view.getPaddingBottom();
        layoutParams.width = closeIconSize + view.getPaddingRight() + view.getPaddingLeft();
        view.requestLayout();
    }

    private int getCloseIconRes() {
        if (isCloseIconFilled) return R.drawable.ic_close_promo_filled;
        else return R.drawable.ic_close_promo;
    }

    @Override
    public void onBackPressed() {
        if (!timerTask.isRunning) {
            if (webView.getVisibility() == View.VISIBLE) {
                webView.setVisibility(View.GONE);
            } else super.onBackPressed();
        }
    }

    private class CloseTimerTask extends TimerTask {

        /**
         * Cleared on the Timer thread when the delay ends and read by onBackPressed on the UI
         * thread.
         */
        private boolean isRunning = true;

        @Override
        public void run() {
            isRunning = false;
            // Timer runs tasks on its own background thread, so the view change is posted to the
            // UI thread.
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    setCloseButtonVisible(true);
                }
            });
        }
    }

    public int dpToPx(int dp) {
        // Uses the system display density and truncates toward zero: 25 dp at density 1.5 gives 37
        // px.
        return (int) (dp * Resources.getSystem().getDisplayMetrics().density);
    }

}

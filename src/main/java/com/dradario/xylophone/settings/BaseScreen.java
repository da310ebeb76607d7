/*
 * Common base for the app's screens. It fixes a 1136 by 640 horizontal-fit viewport and gives
 * subclasses shared settings and an asset manager. It opens a timed analytics event per screen in
 * the constructor and closes it in dispose. Once the inherited initialize step finishes, an
 * optional callback set through setLoadCompleteAction runs, so it has to be set before
 * initialization to take effect.
 */
package com.dradario.xylophone.settings;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;

import com.badlogic.gdx.assets.AssetManager;
import com.dradario.analytics.Analytics;
import com.dradario.core.AssetScreen;
import com.dradario.core.viewport.HorizontalFitViewport;
import com.dradario.xylophone.XylophoneScreen;
import com.dradario.xylophone.utils.GameSettings;

public abstract class BaseScreen extends AssetScreen<XylophoneScreen, HorizontalFitViewport> {
    private int mode;

    private final String screenName;
    private GameSettings settings;

    private AssetManager assetManager;
    private Function0<Unit> loadCompleteAction;

    public BaseScreen(XylophoneScreen game, String screenName) {
        super(game, new HorizontalFitViewport(1136, 640));

        this.screenName = screenName;
        settings = new GameSettings();

        Analytics.getInstance().logEvent(timeEventName(), true);
    }

    public final void setMode(int mode) {
        this.mode = mode;
    }

    protected final GameSettings getSettings() {
        return settings;
    }

    protected final void setAssetManager(AssetManager assetManager) {
        this.assetManager = assetManager;
    }

    protected final AssetManager getAssetManager() {
        return assetManager;
    }

    /**
     * Start and end must use the same name: "Play" gives "Time on the Play screen".
     */
    private String timeEventName() {
        return "Time on the " + screenName + " screen";
    }

    /**
     * Does nothing here; subclasses that lay out around a banner override it.
     */
    public void setBannerHeight(float height) {}

    @Override
    protected void initialize() {
        super.initialize();

        Function0<Unit> action = loadCompleteAction;
        if (action != null) {
            action.invoke();
        }
    }

    @Override
    public void dispose() {
        // send the event that session is done
        Analytics.getInstance().endTimedEvent(timeEventName());

        super.dispose();
    }

    public final void setLoadCompleteAction(Function0<Unit> loadCompleteAction) {
        this.loadCompleteAction = loadCompleteAction;
    }
}

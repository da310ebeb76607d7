/*
 * Top-level game that draws a loading overlay stage above the active screen and swaps between play
 * (1), settings (2) and more-apps (3) screens. create builds the overlay from two curtain images
 * over a black background. The first render queues a delayed launch that builds the current screen
 * and dispatches sound loading. Loading ends only after finishLoading has fired once and the
 * launch-ad source has emitted; zip then fades the overlay out, replaces the curtains with a
 * "Loading..." label and stops drawing the stage. Later switches fade the overlay back in, swap
 * the screen, and let PresetController reload sounds when the instrument type changed.
 */
package com.dradario.xylophone;

import io.reactivex.Observable;
import io.reactivex.disposables.Disposable;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.subjects.PublishSubject;

import kotlin.Unit;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Screen;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.GL20;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.Texture.TextureFilter;
import com.badlogic.gdx.graphics.g2d.BitmapFont;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.scenes.scene2d.Action;
import com.badlogic.gdx.scenes.scene2d.Stage;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.utils.TextureRegionDrawable;
import com.badlogic.gdx.utils.Align;
import com.dradario.core.AssetScreen;
import com.dradario.core.BaseGame;
import com.dradario.core.settings.ParamBundle;
import com.dradario.core.settings.StoreConfig;
import com.dradario.core.viewport.HorizontalFitViewport;
import com.dradario.custoppromos.PromoConstants;
import com.dradario.custoppromos.PromoOnEventListener;
import com.dradario.xylophone.settings.BaseScreen;
import com.dradario.xylophone.settings.MoreAppsScreen;
import com.dradario.xylophone.settings.PlayScreen;
import com.dradario.xylophone.settings.SettingsScreen;
import com.dradario.xylophone.ui.ScaledLabel;
import com.dradario.xylophone.ui.ShaderLabel;
import com.dradario.xylophone.utils.BooleanSource;
import com.dradario.xylophone.utils.GameSettings;
import com.dradario.xylophone.utils.StyleRepository;
import com.dradario.xylophone.utils.TextureFactory;

public class XylophoneScreen extends BaseGame {

    private Stage stage;
    /**
     * While false, render skips acting and drawing the overlay stage; only HideLoadingAction
     * clears it, and each fade-in sets it back to true.
     */
    private boolean stageVisible = true;
    private Image background;
    private Texture loadingTexture;
    private Texture topTexture;
    private Texture bottomTexture;
    private Texture blackTexture;
    private Image topCurtain;
    private Image bottomCurtain;
    /**
     * Lets startLaunch run exactly once, after the first frame has been drawn.
     */
    private boolean firstFrame = true;
    private GameSettings presets;
    private XylophoneGame game;
    // 1 - main screen, 2 - settings screen, 3 - more apps screen
    private int currentScreenId = 1;
    public int mode = 1;

    /**
     * Default listener passed by showScreen; it runs after each faded switch has set the new
     * screen.
     */
    private ScreenChangeListener screenListener = new PresetController();
    private ScaledLabel loadingLabel;
    private BitmapFont loadingFont;

    private PromoOnEventListener promoListener;
    /**
     * One-shot signal: finishLoading emits into it once and then drops it, so later finishLoading
     * calls fade the overlay out directly.
     */
    private PublishSubject<Object> readySubject = PublishSubject.create();
    private CompositeDisposable subscription;

    private final BooleanSource launchAdSource;

    public XylophoneScreen(XylophoneGame game, StoreConfig config,
                           PromoOnEventListener promoListener,
                           BooleanSource launchAdSource) {
        // 1136 by 640 is the virtual size that the layout numbers below are written against.
        super(game, config, 1136.0F, 640.0F);
        this.promoListener = promoListener;
        this.game = game;
        this.launchAdSource = launchAdSource;
        // The container must exist before the loading subscription is added; disposeSubscription
        // releases it in dispose.
        if (subscription == null) {
            subscription = new CompositeDisposable();
        }
        subscription.add(subscribeLoad());
    }

    @Override
    public void pause() {
        // Tears the current screen down fully and clears the field, which is what tells resume to
        // build a fresh one.
        if (screen != null) {
            screen.pause();
            screen.hide();
            screen.dispose();
            screen = null;
        }
    }

    @Override
    public void resume() {
        // The old black texture is disposed before a new one is made, and the background is
        // rebound right after so it never draws the disposed texture.
        if (blackTexture != null) {
            blackTexture.dispose();
        }
        blackTexture = TextureFactory.createSolidTexture(1, 1, Color.BLACK, TextureFilter.Nearest);
        if (background != null) {
            background.setDrawable(new TextureRegionDrawable(new TextureRegion(blackTexture)));
        }
        // Rebuilds whatever screen was last chosen, without the transition-end callback that faded
        // switches install.
        if (screen == null) {
            screen = createScreen(currentScreenId, false);
            screen.resume();
            screen.show();
        }
    }

    @Override
    public void create() {
        super.create();
        presets = new GameSettings();
        Gdx.input.setCatchBackKey(true);

        // The instance initializer sets linear filtering as part of construction, so no caller
        // sees the texture with its default filter.
        topTexture = new Texture(Gdx.files.internal("gfx/loading_top.jpg")) {
            {
                setFilter(TextureFilter.Linear, TextureFilter.Linear);
            }
        };
        bottomTexture = new Texture(Gdx.files.internal("gfx/loading_bottom.jpg")) {
            {
                setFilter(TextureFilter.Linear, TextureFilter.Linear);
            }
        };

        loadingTexture = new Texture(Gdx.files.internal("gfx/loading.png")) {
            {
                setFilter(TextureFilter.Linear, TextureFilter.Linear);
            }
        };

        // The font draws its glyphs from loadingTexture, which therefore has to outlive it;
        // dispose releases both.
        loadingFont = new BitmapFont(
                Gdx.files.internal("fonts/loading.fnt"),
                new TextureRegion(loadingTexture)
        );
        loadingLabel = new ScaledLabel("Loading...", new ShaderLabel.ShaderLabelStyle(loadingFont, Color.WHITE));
        // 568 and 320 are half the virtual size, so the label is centred, e.g. a width of 200
        // gives x = 468.
        loadingLabel.setPosition(568 - loadingLabel.getWidth() / 2, 320 - loadingLabel.getHeight() / 2);
        loadingLabel.setOrigin(Align.center);
        loadingLabel.setScale(2f);

        blackTexture = TextureFactory.createSolidTexture(1, 1, Color.BLACK, TextureFilter.Nearest);
        topCurtain = new Image(topTexture);
        bottomCurtain = new Image(bottomTexture);
        // Stacks the top curtain directly above the bottom one before resize rescales both.
        topCurtain.setY(bottomCurtain.getHeight());
        background = new Image(blackTexture);
        background.setSize(1138.0F, 640.0F);

        stage = new Stage(new HorizontalFitViewport(1136.0F, 640.0F));
        stage.addActor(background);
        stage.addActor(topCurtain);
        stage.addActor(bottomCurtain);
        // Sets the virtual size first; the resize call then fits the stage and curtains to the
        // real window.
        stage.getViewport().update(1136, 640);
        resize(Gdx.graphics.getWidth(), Gdx.graphics.getHeight());
    }

    @Override
    public void resize(int width, int height) {
        super.resize(width, height);
        // topTexture doubles as a flag: it is null before create runs and after HideLoadingAction,
        // so the stage and curtain layout are touched only while the curtains exist.
        if (topTexture != null) {
            HorizontalFitViewport viewport = (HorizontalFitViewport) stage.getViewport();
            viewport.update(width, height);
            // Shrinks the curtains to the width left between the side offsets, e.g. an offset of
            // 100 gives (1136 - 200) / 1136, about 0.82.
            float scale = (1136.0F - viewport.getCenterOffset() * 2) / 1136.0F;
            bottomCurtain.setX(viewport.getCenterOffset());
            topCurtain.setX(viewport.getCenterOffset());
            bottomCurtain.setScale(scale);
            topCurtain.setScale(scale, 4);
            // Re-stacks the top curtain on the bottom one's scaled height, so the two stay joined
            // at any scale.
            topCurtain.setY(bottomCurtain.getHeight() * scale);
        }
    }

    @Override
    public void render() {
        Gdx.gl.glClearColor(0, 0, 0, 0);
        Gdx.gl.glClear(GL20.GL_COLOR_BUFFER_BIT);

        // The active screen renders first, so the overlay stage drawn next always sits on top of
        // it.
        super.render();

        if (stageVisible) {
            stage.act();
            stage.draw();
        }

        // Runs after the first draw, so the curtains are on screen before the 0.2 s delay starts
        // and the first screen is built.
        if (firstFrame) {
            startLaunch();
            firstFrame = false;
        }
    }

    private void startLaunch() {
        // After 0.2 s the current screen is built, then the two action calls run in order.
        stage.addAction(Actions.sequence(
                Actions.delay(0.2f),
                new LaunchScreenAction(),
                new Action() {
                    @Override
                    public boolean act(float delta) {
                        // load sounds
                        actions.dispatch(7, null);
                        // Returning true ends this step, so the sequence moves on and the dispatch
                        // happens only once.
                        return true;
                    }
                },
                new Action() {
                    @Override
                    public boolean act(float delta) {
                        // Code 27 carries an event name in the bundle; switchScreen uses the same
                        // code for its transition and per-screen names.
                        actions.dispatch(27, new ParamBundle().putString("onLaunch"));
                        return true;
                    }
                }));
    }

    /**
     * The id is stored first because createScreen, resume and the PresetController path all read
     * it. An id outside 1 to 3 sends only the generic event, yet still builds a PlayScreen.
     */
    private void switchScreen(final int id, final ScreenChangeListener changeListener) {
        currentScreenId = id;
        actions.dispatch(27, new ParamBundle().putString("onScreenTransition"));

        if (currentScreenId == 1) {
            actions.dispatch(27, new ParamBundle().putString("onMainScreen"));
            promoListener.onEvent(PromoConstants.DefaultEvents.OnMainScreen.obtain());
        }

        if (currentScreenId == 2) {
            actions.dispatch(27, new ParamBundle().putString("onSettingsScreen"));
            promoListener.onEvent(PromoConstants.DefaultEvents.OnSettingsScreen.obtain());
        }

        if (currentScreenId == 3) {
            actions.dispatch(27, new ParamBundle().putString("onMoreScreen"));
            promoListener.onEvent(PromoConstants.DefaultEvents.OnMoreScreen.obtain());
        }

        fadeToScreen(id, changeListener);
    }

    public void showScreen(final int id) {
        switchScreen(id, screenListener);
    }

    private void fadeToScreen(final int screenId, final ScreenChangeListener changeListener) {
        // Clears input so taps and the back key do nothing during the 0.5 s fade.
        Gdx.input.setInputProcessor(null);
        stageVisible = true;
        // Drops any pending fade-out or hide step so it cannot run in the middle of this
        // transition.
        stage.getRoot().clearActions();
        stage.addAction(Actions.sequence(
                Actions.alpha(1f, .5f),
                new Action() {
                    @Override
                    public boolean act(float delta) {
                        // Only faded switches pass true, so only they report a transition end once
                        // the new screen finishes loading.
                        setScreen(createScreen(screenId, true));
                        if (changeListener != null) {
                            changeListener.onScreenChanged(screenId);
                        }
                        return true;
                    }
                })
        );
    }

    /**
     * Ids 2 and 3 pick their screens and anything else gives PlayScreen. The load-complete hook is
     * installed only on BaseScreen instances.
     */
    private Screen createScreen(int screenId, boolean notifyOnLoadCompleted) {
        AssetScreen screen;
        switch (screenId) {
            case 2:
                screen = new SettingsScreen(this);
                break;
            case 3:
                screen = new MoreAppsScreen(this);
                break;
            default:
                screen = new PlayScreen(this);
        }
        if (notifyOnLoadCompleted && screen instanceof BaseScreen) {
            ((BaseScreen) screen).setLoadCompleteAction(() -> notifyTransitionEnd());
        }
        return screen;
    }

    /**
     * Returns Kotlin's Unit type so it fits the Kotlin callback that setLoadCompleteAction
     * expects.
     */
    private Unit notifyTransitionEnd() {
        promoListener.onEvent(PromoConstants.DefaultEvents.OnScreenTransition.obtain());
        return null;
    }

    /**
     * Example: the first call feeds the zip and waits for the launch-ad signal; every later call
     * fades the overlay out at once.
     */
    public void finishLoading() {
        if (readySubject != null) {
            readySubject.onNext(new Object());
            readySubject = null;
        } else {
            fadeOutLoading();
        }
    }

    /**
     * Makes the overlay opaque immediately rather than fading, then replaces any screen with a
     * fresh play screen sized to the window and ends loading.
     */
    public void showMainScreen() {
        stageVisible = true;
        stage.getRoot().clearActions();
        stage.addAction(Actions.sequence(
                Actions.alpha(1),
                new Action() {
                    @Override
                    public boolean act(float delta) {
                        if (screen != null) {
                            screen.pause();
                            screen.hide();
                            screen.dispose();
                        }
                        screen = createScreen(1, false);
                        screen.resume();
                        screen.show();
                        // The screen is built outside setScreen here, so it is given the current
                        // window size explicitly.
                        screen.resize(Gdx.graphics.getWidth(), Gdx.graphics.getHeight());
                        finishLoading();
                        return true;
                    }
                })
        );
    }

    @Override
    public void dispose() {
        super.dispose();
        if (blackTexture != null) {
            blackTexture.dispose();
        }
        if (loadingTexture != null) {
            loadingTexture.dispose();
        }
        if (loadingFont != null) {
            loadingFont.dispose();
        }
        if (stage != null) {
            stage.dispose();
        }
        // Stops the loading subscription so no fade is queued on a disposed stage.
        disposeSubscription();
    }

    @Override
    public void onStart() {
        // Start enters through a faded switch to the settings screen, which fires its dispatch and
        // promo events.
        showScreen(2);
    }

    @Override
    public String getTitle() {
        return "xylophone" + settings.getNamePart() + settings.getNameSuffix();
    }

    public XylophoneGame getGame() {
        return game;
    }

    public void notifySettingsScreen() {
        if (screen != null && screen instanceof SettingsScreen) {
            ((SettingsScreen) screen).refreshWheel();
        }
    }

    public void setBannerHeight(float height) {
        if (screen != null && screen instanceof BaseScreen) {
            ((BaseScreen) screen).setBannerHeight(height * 640.0F / Gdx.graphics.getHeight());
        }
    }

    public void removeBannerOverlays() {
        if (screen != null && screen instanceof PlayScreen) {
            ((PlayScreen) screen).removeOverlays();
        }
    }

    public GameSettings getPresets() {
        return presets;
    }

    /**
     * Remembers which instrument type's sounds are loaded, so returning to the play screen reloads
     * sounds only when the type differs.
     */
    private class PresetController implements ScreenChangeListener {
        StyleRepository.InstrumentType currentType;

        @Override
        public void onScreenChanged(int id) {
            Gdx.app.log("PresetController", "onScreenChanged : id = " + id);
            if (id == 1) {
                // The first visit always counts as changed because currentType starts null.
                if (isTypeChanged()) {
                    Gdx.app.log("PresetController", "unload previous sounds, with type = " + currentType);
                    // Unloads the old sounds (18) before recording the new type and loading again
                    // (7); this branch does not call finishLoading.
                    actions.dispatch(18, null);
                    currentType = getPresets().getInstrumentType();
                    Gdx.app.log("PresetController", "load new sounds with type = " + currentType);
                    actions.dispatch(7, null);
                } else {
                    finishLoading();
                }
            }
        }

        private boolean isTypeChanged() {
            // Compares against the type stored in the current settings each time, so a change made
            // on the settings screen is picked up here.
            return currentType == null || !currentType.equals(getPresets().getInstrumentType());
        }
    }

    @Override
    public void onCreate() {
    }

    // fades out the loading stage once loading finished and the launch ad check has emitted
    private Disposable subscribeLoad() {
        // Converted to an Observable so it can be zipped with the subject.
        Observable<Boolean> launchAdReady = launchAdSource.observeLaunchAdReady().toObservable();
        // zip pairs items one to one and readySubject emits only once, so onReady runs at most
        // once, and only after both sources have emitted.
        return Observable.zip(readySubject, launchAdReady,
                (ready, adReady) -> new Object()).subscribe(this::onReady);
    }

    /**
     * The zipped value carries nothing; only its arrival matters.
     */
    private void onReady(Object result) throws Exception {
        fadeOutLoading();
    }

    private void disposeSubscription() {
        if (subscription != null) {
            subscription.dispose();
            // Clearing the field makes a second dispose call a no-op.
            subscription = null;
        }
    }

    private void fadeOutLoading() {
        // Cancels any pending fade-in before fading the overlay to transparent over half a second
        // and then hiding it.
        stage.getRoot().clearActions();
        stage.addAction(Actions.sequence(
                Actions.alpha(0, .5f),
                new HideLoadingAction()
        ));
    }

    /**
     * Builds, resumes and shows the screen itself and then stores it in the field directly, so no
     * transition callback is installed.
     */
    private class LaunchScreenAction extends Action {
        @Override
        public boolean act(float delta) {
            Screen screen = createScreen(currentScreenId, false);
            screen.resume();
            screen.show();
            // Qualified because the local variable shadows the inherited screen field.
            XylophoneScreen.this.screen = screen;
            return true;
        }
    }

    /**
     * The first run removes and frees the curtains and puts the "Loading..." label on the stage,
     * so later fade-ins show the label instead; later runs only stop the stage drawing.
     */
    private class HideLoadingAction extends Action {
        @Override
        public boolean act(float delta) {
            stageVisible = false;
            if (topTexture != null) {
                topCurtain.remove();
                bottomCurtain.remove();
                bottomTexture.dispose();
                topTexture.dispose();
                // Nulling topTexture turns off curtain layout in resize and stops this block
                // running again.
                topTexture = null;
                bottomTexture = null;
                stage.addActor(loadingLabel);
            }
            return true;
        }
    }

    /**
     * Receives the target id after a faded switch has set the new screen.
     */
    public interface ScreenChangeListener {
        void onScreenChanged(int id);
    }
}

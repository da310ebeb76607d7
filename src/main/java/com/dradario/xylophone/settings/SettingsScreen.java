/*
 * Builds the settings screen, where the player picks an instrument from a carousel and slides note
 * letters in or out over four strings. createAssets queues the sounds, atlas and background, and
 * buildStage later reads them back to make fonts, regions, the layout, the carousel and a
 * more-apps counter badge, then reports loading as finished. Carousel events return through
 * onEvent, which stores the instrument index in the settings, moves the pulse and label, and plays
 * that instrument's sample. Leaving by the back button, the back key or a clicked item goes
 * through trackBack, which logs what changed since construction and shows screen 1.
 */
package com.dradario.xylophone.settings;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.audio.Music;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.BitmapFont;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.Stage;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.scenes.scene2d.ui.Button;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.badlogic.gdx.scenes.scene2d.utils.TextureRegionDrawable;
import com.badlogic.gdx.utils.Align;
import com.badlogic.gdx.utils.Array;
import com.dradario.analytics.Analytics;
import com.dradario.carousel.Carousel;
import com.dradario.carousel.CarouselItem;
import com.dradario.carousel.HighlightItem;
import com.dradario.core.assets.Asset;
import com.dradario.core.assets.loaders.AtlasAsset;
import com.dradario.core.assets.loaders.TextureAsset;
import com.dradario.xylophone.XylophoneScreen;
import com.dradario.xylophone.utils.GameSettings;
import com.dradario.xylophone.utils.StyleRepository;
import com.dradario.xylophone.ui.ScaledLabel;
import com.dradario.xylophone.ui.ShaderLabel;

import java.util.HashMap;

public class SettingsScreen extends BaseScreen implements Carousel.Listener {

    /**
     * Indexed from 0, filled from atlas regions numbered from 1, so instrumentRegions[0] holds
     * region "xylophone1".
     */
    private TextureRegion[] instrumentRegions;
    private TextureRegion[] shadowRegions;

    private TextureRegion[] stringRegions;

    private Group[] stringGroups;

    /**
     * Raised y of each string group when letters are shown; a hidden group sits at -80 instead.
     */
    private static final float[] stringOffsetsY = {0, 26, 26 * 2, 26 * 3};
    private static final float[] stringPositionsX = {80, 180, 280, 380};
    private static final String[] noteNames = {"C", "E", "G", "B"};

    private Image backgroundImage;

    private Group stringsGroup;

    private Image redCircle;
    private ScaledLabel counterLabel;

    /**
     * Starts at -1 so the first SELECTED event always counts as a change, whatever index it
     * carries.
     */
    private int selectedIndex = -1;
    private Array<Music> sounds;
    private BitmapFont titleFont;
    private BitmapFont numberFont;

    private Carousel instrumentWheel;

    private ScaledLabel instrumentLabel;

    /**
     * Snapshot taken at construction so trackBack can report whether the letters setting changed
     * during this visit.
     */
    private final boolean initialSignature;
    private int initialInstrument;

    public SettingsScreen(XylophoneScreen xylophoneScreen) {
        super(xylophoneScreen, "Settings");
        setMode(2);

        initialInstrument = getSettings().getInstrumentIndex();
        initialSignature = getSettings().isLettersShown();

    }

    @Override
    public Asset[] createAssets() {
        setAssetManager(game.assetManager);

        // Queues sfx/1.ogg to sfx/5.ogg; buildStage fetches them in the same order, so
        // sounds.get(i) holds file i+1.
        for (int i = 1; i <= 5; i++) {
            getAssetManager().load("sfx/" + i + ".ogg", Music.class);
        }

        atlas = new AtlasAsset(getAssetManager(), "instruments_screen");
        background = new TextureAsset(getAssetManager(), "instruments_screen_bg", Asset.jpgExt);

        // Only the background and atlas are returned; the sounds are read straight from the asset
        // manager in buildStage.
        return new Asset[]{background, atlas};
    }

    @Override
    public void pause() {
        super.pause();
        if (titleFont != null) {
            titleFont.dispose();
        }
        if (numberFont != null) {
            numberFont.dispose();
        }
    }

    private void rebuildWheel() {
        // Detaching the previous carousel lets refreshWheel rebuild it without leaving a stale
        // copy on the stage.
        if (instrumentWheel != null) {
            instrumentWheel.remove();
        }

        instrumentWheel = new Carousel(1136, 450);
        instrumentWheel.setListener(this);
        instrumentWheel.setSpreadFactor(0.6f);
        // Spacing shrinks as the viewport center offset grows: an offset of 0 gives 200, and an
        // offset of 96 gives 152.
        instrumentWheel.setItemSpacing(150 + 50 - viewport.getCenterOffset() / 2);
        instrumentWheel.setY(240);
        Array<String> styleNames = StyleRepository.getInstance().getStyleNames();

        // Needs at least this many entries in instrumentRegions, shadowRegions and styleNames.
        // instrumentRegions and shadowRegions are sized from GameSettings.getColumnCount(), not
        // from this count.
        for (int i = 0; i < getSettings().getColumnCount(); i++) {
            HighlightItem item = new HighlightItem(instrumentRegions[i], shadowRegions[i], instrumentWheel);
            item.setLabel(styleNames.get(i));
            instrumentWheel.addItem(item);
        }
        int index = getSettings().getInstrumentIndex();
        // The carousel is snapped to the stored index so it reopens on the saved instrument.
        instrumentWheel.snapToItem(index);
        if (index == 0) {
            playSelectedSample();
        }
        // The stored item is pulsed directly so the highlight shows before any SELECTED event
        // arrives.
        CarouselItem item = instrumentWheel.getItemByIndex(index);
        if (item instanceof HighlightItem) {
            ((HighlightItem) item).startPulse();
        }

    }

    @Override
    protected void buildStage(Stage stage) {
        // Must run after the asset manager has loaded the five sfx files queued in createAssets,
        // or get fails.
        sounds = new Array<Music>();
        for (int i = 1; i <= 5; i++) {
            sounds.add(getAssetManager().get("sfx/" + i + ".ogg", Music.class));
        }

        GameSettings settings = new GameSettings();
        int itemCount = settings.getColumnCount();
        instrumentRegions = new TextureRegion[itemCount];
        shadowRegions = new TextureRegion[itemCount];

        titleFont = new BitmapFont(Gdx.files.internal("fonts/xylophone_settings.fnt"),
                atlas.findRegion("xylophone_settings"));

        numberFont = new BitmapFont(Gdx.files.internal("fonts/xylophone_numbers.fnt"),
                atlas.findRegion("xylophone_numbers"));

        // Loops from 1 so the atlas names match: with three columns it reads xylophone1..3 and
        // sh1..3 into slots 0..2.
        for (int i = 1; i <= itemCount; i++) {
            instrumentRegions[i - 1] = atlas.findRegion("xylophone" + i);
            shadowRegions[i - 1] = atlas.findRegion("sh" + i);
        }

        stringRegions = new TextureRegion[4];
        stringRegions[0] = atlas.findRegion("strun_c");
        stringRegions[1] = atlas.findRegion("strun_e");
        stringRegions[2] = atlas.findRegion("strun_g");
        stringRegions[3] = atlas.findRegion("strun_b");

        // The layout below reads viewport.getCenterOffset(), so resize runs before any positioning.
        resize(Gdx.graphics.getWidth(), Gdx.graphics.getHeight());

        backgroundImage = new Image(background.getAsset());

        stage.addActor(backgroundImage);

        Image leftCurtain = new Image(atlas.findRegion("shtory"));
        final Image rightCurtain = new Image(atlas.findRegion("shtory"));
        leftCurtain.setTouchable(Touchable.disabled);
        rightCurtain.setTouchable(Touchable.disabled);
        rightCurtain.setOrigin(Align.center);
        // Mirrors the curtain about its own center so one atlas region serves both sides.
        rightCurtain.setScaleX(-1);
        leftCurtain.setPosition(viewport.getCenterOffset() - 2, 640 - leftCurtain.getHeight());
        // Each curtain is pushed inward by the center offset and overlaps the screen edge by 2
        // units.
        rightCurtain.setPosition(1136 - rightCurtain.getWidth() - viewport.getCenterOffset() + 2, 640 - rightCurtain.getHeight());

        Button backButton = new Button(
                new TextureRegionDrawable(atlas.findRegion("back_on")),
                new TextureRegionDrawable(atlas.findRegion("back_off"))
        );
        backButton.addListener(new ClickListener() {
            @Override
            public void clicked(InputEvent event, float x, float y) {
                onBackPressed();
            }
        });
        backButton.setX(viewport.getCenterOffset());

        Button moreAppsButton = new Button(
                new TextureRegionDrawable(atlas.findRegion("more_on")),
                new TextureRegionDrawable(atlas.findRegion("more_off"))
        );
        moreAppsButton.setX(1136 - viewport.getCenterOffset() - moreAppsButton.getWidth());
        moreAppsButton.addListener(new ClickListener() {
            @Override
            public void clicked(InputEvent event, float x, float y) {
                Analytics.getInstance().logEvent("More_apps");

                // Any unread-app badge is not cleared here; it is only rebuilt the next time
                // buildStage runs.
                game.showScreen(3);
            }
        });

        final Button switchButton = new Button(
                new TextureRegionDrawable(atlas.findRegion("switch_off")),
                null,
                new TextureRegionDrawable(atlas.findRegion("switch_on"))
        );
        switchButton.addListener(new ClickListener() {
            @Override
            public void clicked(InputEvent event, float x, float y) {
                // Calling super.clicked first lets the button toggle its checked state before it
                // is read below.
                super.clicked(event, x, y);
                boolean checked = switchButton.isChecked();

                getSettings().setLetters(checked);

                Analytics
                        .getInstance()
                        .logEvent("Signature_" + (checked ? "on" : "off"));

                // Clearing actions first stops moves from an earlier toggle from running against
                // the new target.
                for (int i = 0; i < stringGroups.length; i++) {
                    stringGroups[i].clearActions();
                    // Each string waits 0.1 s per index and moves for 0.1 + 0.025 per index
                    // seconds, so string 3 starts after 0.3 s and takes 0.175 s.
                    stringGroups[i].addAction(
                            Actions.delay(0.1f * i, Actions.moveTo(stringPositionsX[i], switchButton.isChecked() ? stringOffsetsY[i] : -80, 0.1f + (0.1f * i / 4)))
                    );
                }
            }
        });

        final Image stringsBoard = new Image(atlas.findRegion("struns"));
        // stringsBoard is still at 0,0 here, so the switch sits at its right edge.
        switchButton.setPosition(stringsBoard.getX() + stringsBoard.getWidth(), stringsBoard.getY());
        stringsGroup = new Group();
        stringsGroup.setWidth(stringsBoard.getWidth());
        // 568 is half of the 1136-wide layout, so the board is centered and then shifted 50 units
        // left.
        stringsGroup.setPosition(568 - stringsGroup.getWidth() / 2 - 50, 20);
        stringGroups = new Group[4];

        stringsGroup.addActor(stringsBoard);
        stringsGroup.addActor(switchButton);

        ShaderLabel.ShaderLabelStyle titleStyle = new ShaderLabel.ShaderLabelStyle(titleFont,
                Color.BLACK, Color.WHITE);

        ShaderLabel.ShaderLabelStyle labelStyle = new ShaderLabel.ShaderLabelStyle(titleFont,
                new Color(0xf3a155ff));

        boolean lettersShown = getSettings().isLettersShown();

        for (int i = 0; i < stringRegions.length; i++) {
            stringGroups[i] = new Group();

            Image stringImage = new Image(stringRegions[i]);

            ShaderLabel noteLabel = new ShaderLabel(noteNames[i], titleStyle);
            noteLabel.setShadowOffset(0, -2);
            noteLabel.setShadowEnabled(true);
            noteLabel.setPosition(stringImage.getWidth() / 2 - noteLabel.getPrefWidth() / 2, 4);
            // The starting position uses the saved setting, so the strings open already raised or
            // hidden without animating.
            stringGroups[i].setPosition(stringPositionsX[i], lettersShown ? stringOffsetsY[i] : -80);
            stringGroups[i].addActor(stringImage);
            stringGroups[i].addActor(noteLabel);
            stringsGroup.addActor(stringGroups[i]);
        }
        // Setting the checked state in code here does not run the click listener above, so nothing
        // is logged or animated at build time.
        switchButton.setChecked(lettersShown);
        instrumentLabel = new ScaledLabel(StyleRepository.getInstance().getStyleNames().first(), labelStyle);
        // Centered on 568 and shifted 48 left; onEvent repeats this after each text change because
        // the width changes with the text.
        instrumentLabel.setPosition(568 - instrumentLabel.getWidth() / 2 - 48, 165);
        instrumentLabel.setAlignment(Align.center);
        instrumentLabel.setScale(1.4f);

        rebuildWheel();

        // Adding order sets drawing order: the curtains, buttons and string board are drawn over
        // the carousel and the label.
        stage.addActor(instrumentWheel);
        stage.addActor(instrumentLabel);
        stage.addActor(leftCurtain);
        stage.addActor(rightCurtain);
        stage.addActor(backButton);
        stage.addActor(moreAppsButton);
        stage.addActor(stringsGroup);

        {
            // Number of apps to announce, shown on the badge if it is greater than 0.
            int count = game.actions.dispatch(16, null).getInt();

            game.getContainer().refresh();
            boolean appClicked = game.getContainer().isMoreWasAppClicked();
            if (appClicked) {
                // Recording the click in the settings keeps the badge hidden on later visits, even
                // after the container forgets it.
                getSettings().setNotInstalledClicked();
            }
            // The badge shows only when no more-apps click is known, now or saved, and the count
            // is positive; for example, a count of 3 with no clicks shows "3".
            if (!(appClicked | getSettings().isNotInstalledClicked()) && count > 0) {
                redCircle = new Image(atlas.findRegion("red_circle"));
                redCircle.setPosition(moreAppsButton.getX() - 20, 100);
                stage.addActor(redCircle);
                ShaderLabel.ShaderLabelStyle newNotifyStyle = new ShaderLabel.ShaderLabelStyle(numberFont, Color.WHITE);
                counterLabel = new ScaledLabel(count + "", newNotifyStyle);
                counterLabel.setPosition(moreAppsButton.getX() + 7, 124);
                counterLabel.setScale(1.4f);
                stage.addActor(counterLabel);
            }
        }

        // Reports loading as finished only after every actor is on the stage.
        game.finishLoading();
    }

    private void trackBack() {
        // Compares with the index captured in the constructor, not with the last carousel event.
        if (initialInstrument != getSettings().getInstrumentIndex()) {
            Analytics.getInstance().logEvent("Back_" + getSettings().getInstrumentKey().toLowerCase(), new HashMap<String, String>() {{
                put("sign", getSettings().isLettersShown() ? "on" : "off");
            }});
        } else {
            final boolean letters = getSettings().isLettersShown();
            Analytics.getInstance().logEvent("Back_same_instr", new HashMap<String, String>() {{
                // Reports no_change when the letters setting ends where it started, even if it was
                // toggled twice; otherwise it reports the current state.
                put("sign", initialSignature == letters ? "no_change" : getSettings().isLettersShown() ? "on" : "off");
            }});
        }

        // Navigation happens after logging, so the event describes the settings as the player
        // leaves them.
        game.showScreen(1);
    }

    @Override
    protected boolean onBackPressed() {
        trackBack();

        // Returns true after navigating away, reporting the back key as handled.
        return true;
    }

    public void refreshWheel() {
        rebuildWheel();

        stage.addActor(instrumentWheel);
        // Sits the new carousel just above the background, keeping the curtains and buttons drawn
        // over it as in buildStage.
        instrumentWheel.setZIndex(backgroundImage.getZIndex() + 1);
    }

    @Override
    public void dispose() {
        if (titleFont != null) {
            titleFont.dispose();
        }
        if (numberFont != null) {
            numberFont.dispose();
        }

        // The fonts are built in buildStage, not loaded through the asset manager, so they are
        // disposed here before the base class runs.
        super.dispose();
    }

    @Override
    public void onEvent(Carousel.CarouselEvent event, CarouselItem item) {
        int index = item.getIndex();
        switch (event) {
            case SELECTED:
                // Repeated SELECTED events for the same index skip the highlight and settings
                // update but still log and play below.
                if (index != selectedIndex) {
                    selectedIndex = index;
                    // Stops every pulse first, so only the newly selected item pulses.
                    for (Actor el : instrumentWheel.getItems()) {
                        if (el instanceof HighlightItem) {
                            ((HighlightItem) el).stopPulse();
                        }
                    }
                    if (item instanceof HighlightItem) {
                        ((HighlightItem) item).startPulse();
                        instrumentLabel.setText(item.getLabel());
                        instrumentLabel.setX(568 - instrumentLabel.getWidth() / 2 - 48);
                    }
                    // The stored index is clamped to 0..4, matching the five loaded sounds, so
                    // index 5 is saved as 4.
                    getSettings().setInstrumentIndex(MathUtils.clamp(index, 0, 4));
                }

                // Index 5 is the coming-soon item: it logs a coming-soon event instead of playing
                // a sample.
                if (index != 5) {
                    Analytics.getInstance().logEvent("Instr_selected", new HashMap<String, String>() {{
                        put("instr_name", getSettings().getInstrumentKey().toLowerCase());
                    }});

                    playSelectedSample();
                } else {
                    Analytics.getInstance().logEvent("Coming_soon", new HashMap<String, String>() {{
                        put("tap", "no");
                    }});
                }

                break;

            case CLICKED: {
                // Clicking the coming-soon item logs the tap; clicking any other item leaves the
                // screen as the back button does.
                if (index == 5) {
                    Analytics.getInstance().logEvent("Coming_soon", new HashMap<String, String>() {{
                        put("tap", "yes");
                    }});
                } else {
                    trackBack();
                }
            }

        }
    }

    private void playSelectedSample() {
        // Every sound is paused, rewound and muted first, so switching instruments cuts off the
        // previous sample rather than overlapping it.
        for (Music sound : sounds) {
            sound.pause();
            sound.setPosition(0);
            sound.setVolume(0);
        }

        // Uses the stored index, which onEvent clamps to 0..4, so it selects one of the five
        // sounds in load order.
        Music selectedSound = sounds.get(getSettings().getInstrumentIndex());

        selectedSound.play();
        // The volume is restored after play starts because the loop above left every sound at 0.
        selectedSound.setVolume(1);
    }
}

/*
 * Play screen where touches strike xylophone keys with an animated stick. createAssets must run
 * first: it declares the theme atlas, the shared "game_screen" atlas and a theme background, and
 * buildStage reads all three. buildStage stacks the playfield (background, key rows, optional
 * bolts), a full-size touch area, the color switch, the settings button and an optional shade and
 * logo. Each touch pointer owns one of 20 StickSlot entries, so a finger that pans within one key
 * strikes it only once. Key presses come back through onKeyPressed and are sent on as action 3.
 */
package com.dradario.xylophone.settings;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g2d.BitmapFont;
import com.badlogic.gdx.graphics.g2d.NinePatch;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.scenes.scene2d.Action;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.Stage;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.utils.ActorGestureListener;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.badlogic.gdx.utils.Align;
import com.dradario.analytics.Analytics;
import com.dradario.core.assets.Asset;
import com.dradario.core.assets.loaders.AtlasAsset;
import com.dradario.core.assets.loaders.TextureAsset;
import com.dradario.core.settings.ParamBundle;
import com.dradario.xylophone.XylophoneScreen;
import com.dradario.xylophone.objects.buttons.RegionProvider;
import com.dradario.xylophone.objects.buttons.SlideButton;
import com.dradario.xylophone.utils.StyleRepository;
import com.dradario.xylophone.utils.TextureFactory;
import com.dradario.xylophone.keys.KeyLayout;
import com.dradario.xylophone.ui.keys.KeyRow;
import com.dradario.xylophone.ui.keys.KeyView;

import java.util.Random;

public class PlayScreen extends BaseScreen implements KeyView.KeyListener, com.dradario.xylophone.keys.KeyView.ColorListener{
    private KeyRow topRow;
    private KeyRow centerRow;
    private KeyLayout stickRenderer;

    private AtlasAsset themeAtlas;
    private BitmapFont font;

    private Random random;

    private Image logo;
    private Image topShade;

    private Group playfield;

    private StyleRepository.InstrumentType instrumentType;

    String themeName;
    private Texture stickShadowTexture;

    @Override
    public void render(float delta) {
        super.render(delta);
    }

    /**
     * The playfield matches the 1136 by 640 viewport and has a centered origin, so the X scale set
     * in resize shrinks it around the middle.
     */
    public PlayScreen(XylophoneScreen game) {
        super(game, "Play");

        setMode(1);

        playfield = new Group();
        playfield.setSize(1136.0F, 640.0F);
        playfield.setOrigin(Align.center);

        random = new Random();
        instrumentType = getSettings().getInstrumentType();

        // Timed event named after the stick texture; dispose ends it.
        Analytics.getInstance().logEvent(getSettings().getStickTextureName(), true);
    }

    @Override
    public void pause() {
        super.pause();
        // Frees the generated textures on pause; the null checks in releaseTextures keep a later
        // dispose from freeing the shadow twice.
        releaseTextures();
    }

    @Override
    public void resume() {
        super.resume();
    }

    @Override
    public Asset[] createAssets() {
        // The asset manager must be set before the AtlasAsset and TextureAsset constructors below
        // read it through getAssetManager.
        setAssetManager(game.assetManager);
        // set fields
        setMode(game.mode);

        // Uses the instrument type taken in the constructor, so the background name is "back_"
        // plus the theme name.
        themeName = getSettings().getInstrumentName(instrumentType);

        themeAtlas = new AtlasAsset(getAssetManager(), themeName);
        atlas = new AtlasAsset(getAssetManager(), "game_screen");
        background = new TextureAsset(getAssetManager(), "back_" + themeName, Asset.jpgExt);

        return new Asset[] {themeAtlas, atlas, background};
    }

    @Override
    protected void buildStage(Stage stage) {
        // init BitmapFont
        font = new BitmapFont(Gdx.files.internal("fonts/arial.fnt"), atlas.findRegion("arial"));

        // Brings the viewport's center offset and the playfield scale up to date before the switch
        // is placed against that offset.
        resize(Gdx.graphics.getWidth(), Gdx.graphics.getHeight());

        instrumentType = getSettings().getInstrumentType();

        // back
        Image back = new Image(background.getAsset());
        // Added first so it is drawn behind the key rows and bolts.
        playfield.addActor(back);

        createKeyRows();

        // One slot per pointer index 0 to 19, matching the pointer > 19 checks in playStick and
        // releaseStick.
        StickSlot[] stickSlots = new StickSlot[20];

        for(int i = 0;i < stickSlots.length;i++) {
            stickSlots[i] = new StickSlot();
        }

        slots = stickSlots;

        // stick color switch

        com.dradario.xylophone.keys.KeyView stickSwitch = new com.dradario.xylophone.keys.KeyView(new com.dradario.xylophone.keys.KeyView.KeyTextures() {{
            redRegion = PlayScreen.this.atlas.findRegion("switch_stick_red");
            whiteRegion = PlayScreen.this.atlas.findRegion("switch_stick_white");
        }});
        stickSwitch.setColorListener(this);
        // Right edge minus the center offset: a 100-wide switch with offset 0 lands at x 1036.
        stickSwitch.setX(1136.0F - stickSwitch.getWidth() - viewport.getCenterOffset());

        // Stick
        stickShadowTexture = TextureFactory.createStickShadowTexture();
        stickRenderer = new KeyLayout(new KeyLayout.LayoutTextures() {{
            redRegion = PlayScreen.this.atlas.findRegion("stick_red");
            whiteRegion = PlayScreen.this.atlas.findRegion("stick_white");
        }}, stickShadowTexture);

        // Button
        SlideButton settingsButton = new SlideButton(new RegionProvider(atlas));
        settingsButton.setClickListener(new ClickListener() {
            @Override
            public void clicked(InputEvent event, float x, float y) {
                Analytics.getInstance().logEvent("Settings");
                // Opens screen 2 once the slide button's tap has started its animation.
                game.showScreen(2);
            }

        });

        // Puts the button 10 units to the left of the switch.
        settingsButton.setX(stickSwitch.getX() - settingsButton.getWidth() - 10);

        stickSwitch.setX(1136.0F - stickSwitch.getWidth() - viewport.getCenterOffset());
        settingsButton.setX(stickSwitch.getX() - settingsButton.getWidth() - 10);

        // Only the glockenspiel theme gets bolts. The left pair is drawn unmirrored and the right
        // pair mirrored, and each length sets the gap between a pair's bolts.
        if(instrumentType == StyleRepository.InstrumentType.GLOCKENSPIEL) {
            TextureAtlas.AtlasRegion boltRegion = themeAtlas.findRegion("bolt");
            NinePatch stringPatch = new NinePatch(themeAtlas.findRegion("string"), 0, 0, 3, 11);

            Group bLBolt = createBolt(boltRegion, stringPatch, 249, false);
            Group tLBolt = createBolt(boltRegion, stringPatch, 168, false);
            Group bRBolt = createBolt(boltRegion, stringPatch, 168, true);
            Group tRBolt = createBolt(boltRegion, stringPatch, 90, true);

            bLBolt.setPosition(64, 79);
            tLBolt.setPosition(95, 445);
            bRBolt.setPosition(1066, 163);
            tRBolt.setPosition(1025, 446);

            playfield.addActor(bLBolt);
            playfield.addActor(tLBolt);
            playfield.addActor(bRBolt);
            playfield.addActor(tRBolt);
        }

        // playfield inner actors
        stage.addActor(playfield);

        // touch area for stick

        Actor touchArea = new Actor();
        touchArea.setSize(1136.0F, 640.0F);
        stage.addActor(touchArea);
        touchArea.addListener(new ActorGestureListener() {
            @Override
            public void pan(InputEvent event, float x, float y, float deltaX, float deltaY) {
                // Touches at or above the shade's bottom edge are ignored; with an 85-high shade
                // that edge is y 555.
                if(!isBelowBar(y)) return;

                playStick(true, x, y, event.getPointer());
            }

            @Override
            public void touchDown(InputEvent event, float x, float y, int pointer, int button) {
                if(!isBelowBar(y)) return;

                playStick(false, x, y, pointer);
            }

            @Override
            public void touchUp(InputEvent event, float x, float y, int pointer, int button) {
                // Released wherever the finger lifts, also at or above the bar, so the slot is free
                // for the next touch.
                releaseStick(x, y, pointer);
            }
        });


        // A 1x1 black texture stretched into the top shade.
        Texture texture = TextureFactory.createSolidTexture(1, 1, Color.BLACK, Texture.TextureFilter.Linear);

        topShade = new Image(texture);
        topShade.setSize(1136.0F, 85);
        topShade.setY(640.0F - topShade.getHeight());

        logo = new Image(atlas.findRegion("logo"));
        // Centered on x 568, half of 1136, with the top edge at 630; the top origin keeps that
        // edge fixed when setBannerHeight scales the logo.
        logo.setPosition(568.0F - logo.getWidth() / 2, 630.0F - logo.getHeight());
        logo.setOrigin(Align.top);

        topShade.setTouchable(Touchable.disabled);
        logo.setTouchable(Touchable.disabled);

        // other
        stage.addActor(stickSwitch);
        stage.addActor(settingsButton);

        // When action 25 answers false and the banner is not hidden, a forever loop dispatches
        // action 26 every 2 seconds, and the shade and logo are shown.
        if (!game.actions.dispatch(25, null).getBool()
                && !getSettings().isBannerHidden()) {
            stage.addAction(Actions.forever(Actions.sequence(new Action() {
                @Override
                public boolean act(float delta) {
                    // Returning true ends this step at once, so the sequence moves straight on to
                    // its 2-second delay.
                    game.actions.dispatch(26, null);
                    return true;
                }
            }, Actions.delay(2))));

            stage.addActor(topShade);
            stage.addActor(logo);
        }

        game.actions.dispatch(9, null);
    }

    @Override
    protected boolean onBackPressed() {
        game.actions.dispatch(4, null);

        // Returning true marks the back press as handled.
        return true;
    }

    @Override
    public void hide() {
        super.hide();

        game.actions.dispatch(10, null);
    }

    private boolean isBelowBar(float y) {
        // Uses the shade's Y even after removeOverlays takes it off the stage, so the same top
        // strip still ignores touches.
        return y < topShade.getY();
    }

    /**
     * Builds a group with the string behind two bolts: one at y 0 and one at y = length. The
     * string sits at x 5 when mirrored or x -5 otherwise, at y 21. Its Y scale is length / height
     * + 0.55; for length 168 and height 40 that is 4.75.
     */
    private Group createBolt(final TextureRegion boltRegion, final NinePatch stringPatch, final float length, final boolean mirror) {
        return new Group() {{
            final Image topBolt = new Image(boltRegion) {{
                setY(length);
            }};

            final Image bottomBolt = new Image(boltRegion);

            final Image fiber = new Image(stringPatch) {
                {
                    this.setPosition(mirror? 5 : -5, 21);
                    this.setScaleY(length / getHeight() + 0.55f);
                }
            };

            addActor(fiber);
            addActor(topBolt);
            addActor(bottomBolt);
        }};
    }

    /**
     * Finds the key under the touch, checking the top row before the center row. A key is struck
     * when the pointer's slot is free or holds a different key. Returns true whenever a key is
     * found, even if the slot already holds it.
     */
    private boolean playStick(boolean move, float x, float y, int pointer) {
        if(pointer > 19) return false;

        // get the key
        StickSlot slot = slots[pointer];
        KeyView key = null;

        if(topRow != null)
            key = topRow.findKeyAt(x, y);

        // The center row always exists; the top row is null for the TOY instrument.
        if(key == null)
            key = centerRow.findKeyAt(x, y);

        if(key != null && slot != null) {
            if(!slot.busy || !slot.holds(key)) {
                key.animatePress();

                // The stick always lands on the key's horizontal center, given in stage
                // coordinates.
                Vector2 target = key.localToStageCoordinates(new Vector2(key.getWidth() / 2, key.getHeight() / 2));

                if(!key.isUpper()) {
                    // add a little random vertical offset so the stick appears differently each time
                    float delta = 30;
                    // nextInt(30) gives 0 to 29, so y ranges from center - 15 to center + 14.
                    // Upper-row keys skip this and keep the touch's y.
                    y = target.y + random.nextInt((int) delta) - delta /2;

                    StyleRepository.InstrumentType type = getSettings().getInstrumentType();
                    if(type != StyleRepository.InstrumentType.TOY)
                        // also shift it by the key's index
                        y += StyleRepository.getInstance().getStyle(type).keysDelta * key.getIndex() / 2.0F;
                }

                stickRenderer.handleTouch(stage, target.x, y, pointer, move);

                // Recording the key lets pan events over the same key pass without striking it
                // again.
                slot.busy = true;
                slot.key = key;
            }

            return true;
        }

        return false;
    }

    private boolean releaseStick(float x, float y, int pointer) {
        if(pointer > 19) return false;

        // Clearing the slot lets the next touch with this pointer strike the same key again.
        slots[pointer].reset();

        return false;
    }

    /**
     * Created in buildStage; indexed by pointer.
     */
    private StickSlot[] slots;

    /**
     * The center row is centered on (568, 320) and moved down 100 when the style has a top row.
     * Only non-TOY instruments get a top row, 5 left of center and 315 higher. Both rows reject
     * touch, since playStick hit-tests them itself from the touch area.
     */
    public void createKeyRows() {
        StyleRepository repository = StyleRepository.getInstance();

        StyleRepository.Style style = repository.getStyle(instrumentType);

        // The initializer reads PlayScreen's atlas and font, so buildStage must create the font
        // before calling this.
        KeyRow.KeyAssets rowAssets = new KeyRow.KeyAssets(themeAtlas) {{
            instrumentType = PlayScreen.this.instrumentType;
            keyBackground = PlayScreen.this.atlas.findRegion("elipse");
            font = PlayScreen.this.font;
        }};

        centerRow = new KeyRow(instrumentType, rowAssets, false, this);
        centerRow.setPosition(568.0F - centerRow.getWidth() / 2, 320.0F - centerRow.getHeight() / 2 - (style.hasTop? 100 : 0));
        centerRow.setTouchable(Touchable.disabled);
        playfield.addActor(centerRow);

        if(instrumentType != StyleRepository.InstrumentType.TOY) {
            topRow = new KeyRow(instrumentType, rowAssets, true, this);
            topRow.setPosition(568.0F - topRow.getWidth() / 2 - 5, 320.0F - topRow.getHeight() / 2 + 315);
            playfield.addActor(topRow);
            topRow.setTouchable(Touchable.disabled);
        }
    }

    @Override
    public void resize(int width, int height) {
        super.resize(width, height);

        if(viewport.getCenterOffset() > 50) {
            // With an offset of 100 the scale is 936 / 1036, about 0.90; offsets of 50 or less
            // leave the scale as it is.
            playfield.setScaleX((1136.0F - viewport.getCenterOffset() * 2) / 1036.0F);
        }
    }

    @Override
    public void onColorChanged(com.dradario.xylophone.keys.KeyView.KeyColor color) {
        // Recolors the stick, then dispatches action 19.
        stickRenderer.setColor(color);

        game.actions.dispatch(19, null);
    }

    @Override
    public synchronized void onKeyPressed(final KeyView key) {
        // Sends the note index as a one-based value: index 0 goes out as 1.
        game.actions.dispatch(3, new ParamBundle(){{putInt(key.getNote().getIndex() + 1);}});
    }

    private void releaseTextures() {
        if(stickShadowTexture != null) {
            stickShadowTexture.dispose();
            // Nulling the field makes repeated calls free the shadow only once.
            stickShadowTexture = null;
        }

        if(centerRow != null)
            centerRow.disposeTexture();

        if(topRow != null)
            topRow.disposeTexture();
    }

    @Override
    public void dispose() {
        // Ends this screen's stick event before the base class ends its screen-time event.
        Analytics.getInstance().endTimedEvent(getSettings().getStickTextureName());

        super.dispose();

        if(font != null) font.dispose();
    }

    @Override
    public void setBannerHeight(float height) {
        // The logo's top stays at 630, so the denominator is logo height + 10. With logo height 50
        // and banner height 65, the scale is 1 and the shade is 75 high.
        logo.setScale((height - 5) / (logo.getHeight() + (640.0F - (logo.getY() + logo.getHeight()))));

        topShade.setHeight(height + 10);
        // Keeps the shade's top edge at 640 after its height changes.
        topShade.setY(640.0F - topShade.getHeight());
    }

    public void removeOverlays() {
        // Removes the shade and logo from the stage.
        topShade.remove();
        logo.remove();
    }

    /**
     * Per-pointer state: busy with the key that pointer last struck, or free with no key.
     */
    private class StickSlot {
        public KeyView key;
        public boolean busy;

        public StickSlot() {
            reset();
        }

        public void reset() {
            key = null;
            busy = false;
        }

        public boolean holds(KeyView key) {
            // Compares by identity, so only the same KeyView instance counts as held.
            return this.key == key;
        }
    }
}

/*
 * Runs the started app end to end under Robolectric. Each test builds a fresh activity through
 * AppStart, taps or drags actors found on the current screen's stage through Touches, and checks
 * the resulting screen, the stored presets and the calls recorded by the NumberingSoundPool
 * shadow. The promo server is shared by the whole class. The process statics and the recorded
 * calls are reset before every test. Sound checks depend on sample ids being numbered in load
 * order, which play() rebuilds from the asset folders. calls() drains the shared log, so each
 * assertion sees only the calls made since the one before.
 */
package com.dradario.xylophone.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.MotionEvent;

import com.badlogic.gdx.audio.Music;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.ui.Button;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.utils.BaseDrawable;
import com.badlogic.gdx.scenes.scene2d.utils.TextureRegionDrawable;
import com.dradario.base_android.sound.SoundManagerTest.NumberingSoundPool;
import com.dradario.carousel.Carousel;
import com.dradario.carousel.CarouselItem;
import com.dradario.carousel.HighlightItem;
import com.dradario.moreapps.cards.CardActor;
import com.dradario.moreapps.cards.CardCarousel;
import com.dradario.moreapps.cards.LayeredDrawable;
import com.dradario.moreapps.fonts.AppCard;
import com.dradario.xylophone.objects.buttons.SlideButton;
import com.dradario.xylophone.settings.MoreAppsScreen;
import com.dradario.xylophone.settings.PlayScreen;
import com.dradario.xylophone.settings.SettingsScreen;
import com.dradario.xylophone.ui.ScaledLabel;
import com.dradario.xylophone.ui.keys.KeyView;

import org.junit.Before;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.annotation.Config;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.function.BooleanSupplier;

/** The play, settings and more-apps screens from the app's start, driven by touches on the game view. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = NumberingSoundPool.class)
public class GameScreensTest {
    @BeforeClass
    public static void server() throws Exception {
        // The server has to be up before any test creates the Application. startServer also clears
        // the statics and points promo.config.url at this server.
        AppStart.startServer(new File("stubs/promoserver/sample"));
    }

    @AfterClass
    public static void stopServer() {
        AppStart.server.stop();
    }

    private AppStart app;
    private Touches touches;

    @Before
    public void freshProcess() throws Exception {
        // Robolectric gives each test a new Application but keeps JVM statics, so the promo helper
        // and settings store are cleared here. calls is static too and would otherwise carry the
        // previous test's calls.
        Touches.freshProcess();
        NumberingSoundPool.calls.clear();
    }

    private void start() throws Exception {
        app = new AppStart();
        touches = new Touches(app);
        // Blocks until both sound groups exist, then marks every sample as loaded; until then taps
        // on keys would find nothing ready to play.
        app.soundsLoaded();
    }

    private void toSettings() throws InterruptedException {
        // The menu button is taken as the first child of the first SlideButton in drawing order.
        touches.tap(touches.find(SlideButton.class).get(0).getChildren().first());
        assertTrue(app.renderUntil(() -> app.screen() instanceof SettingsScreen, 5000));
        // The condition never holds, so this just renders for 300 ms more, letting the new
        // screen's actions run before its actors are touched.
        app.renderUntil(() -> false, 300);
    }

    /** The "play" call of the note's sample: samples are numbered in load order, group 0 then group 1, after the first. */
    private String play(String pack, int group, KeyView key, int first) throws Exception {
        List<String> files = Arrays.asList(app.activity.getAssets().list("sfx/" + pack + "/" + group));
        // Example: for the toy's group 1 with first = 1, the note of index 0 is "1.ogg". If that
        // file is third in the group-1 listing and group 0 holds 8 files, the id is 1 + 2 + 8 =
        // 11. The result depends on the order in which the asset listing returns the files.
        int id = first + files.indexOf(key.getNote().getIndex() + 1 + ".ogg") + (group == 1 ? app.activity.getAssets().list("sfx/" + pack + "/0").length : 0);
        return "play " + id + " 1.0";
    }

    private List<String> calls(int expected) throws InterruptedException {
        // Waits at most 100 × 20 ms = 2 s for at least the expected count; with 0 it returns at
        // once. More calls than expected are all returned.
        for (int i = 0; i < 100 && NumberingSoundPool.calls.size() < expected; i++) Thread.sleep(20);
        List<String> calls = new ArrayList<>(NumberingSoundPool.calls);
        NumberingSoundPool.calls.clear();
        return calls;
    }

    private Music sample(int number) {
        // The instrument previews are Music assets named by number: these tests expect 1 for the
        // toy and 2 for the xylophone.
        return app.activity.game.assetManager.get("sfx/" + number + ".ogg", Music.class);
    }

    @Test
    public void playKeysSticksLettersMenuAndBanner() throws Exception {
        // Written before start() so the play screen is built with letters on: the eight key labels
        // C to C.
        RuntimeEnvironment.getApplication().getSharedPreferences("com.dradario.xylophone.XylophoneScreen", 0)
                .edit().putBoolean("letters", true).commit();
        start();
        List<KeyView> keys = touches.find(KeyView.class);
        assertEquals(8, keys.size());
        List<String> letters = new ArrayList<>();
        for (Label label : touches.find(Label.class)) letters.add(label.getText().toString().trim());
        assertEquals(List.of("C", "D", "E", "F", "G", "A", "B", "C"), letters);
        assertEquals(Color.WHITE, touches.find(Label.class).get(0).getStyle().font.getColor()); // drawing their shadows left the font as it was

        // a touch plays the key's note from the red stick's group (1) and animates it
        KeyView first = keys.get(0);
        touches.tap(first);
        assertEquals(List.of(play("toy", 1, first, 1)), calls(1));
        boolean animated = false;
        // At least one part of the key must still have pending actions after the tap's frames.
        for (Actor part : first.getChildren()) animated |= part.getActions().size > 0;
        assertTrue(animated);

        // sliding across three keys, one move event per key, plays each as the finger reaches it
        Vector2 from = touches.centre(keys.get(1));
        touches.touch(MotionEvent.ACTION_DOWN, from.x, from.y);
        // y stays fixed and x jumps to each next key's centre, so exactly one move event lands on
        // each key.
        for (int i = 2; i <= 3; i++) touches.touch(MotionEvent.ACTION_MOVE, touches.centre(keys.get(i)).x, from.y);
        touches.touch(MotionEvent.ACTION_UP, touches.centre(keys.get(3)).x, from.y);
        assertEquals(List.of(play("toy", 1, keys.get(1), 1), play("toy", 1, keys.get(2), 1), play("toy", 1, keys.get(3), 1)), calls(3));

        // a finger that slides off the top and lifts above the bar leaves the key free for the next touch
        touches.touch(MotionEvent.ACTION_DOWN, from.x, from.y);
        // The finger goes straight up off the key to y 630 and lifts there; the tap that follows
        // must still play, giving two calls for the same note.
        touches.touch(MotionEvent.ACTION_MOVE, from.x, 630);
        touches.touch(MotionEvent.ACTION_UP, from.x, 630);
        touches.tap(keys.get(1));
        assertEquals(List.of(play("toy", 1, keys.get(1), 1), play("toy", 1, keys.get(1), 1)), calls(2));

        // the stick switch: white stick, group 0, stored
        touches.tap(touches.find(com.dradario.xylophone.keys.KeyView.class).get(0));
        assertEquals(0, app.activity.game.getPresets().getStickIndex());
        touches.tap(first);
        assertEquals(List.of(play("toy", 0, first, 1)), calls(1));
        TextureAtlas atlas = app.activity.game.assetManager.get("gfx/game_screen.pack", TextureAtlas.class);
        boolean whiteStick = false;
        for (Image image : touches.find(Image.class))
            whiteStick |= image.getDrawable() instanceof TextureRegionDrawable
                    && ((TextureRegionDrawable) image.getDrawable()).getRegion() == atlas.findRegion("stick_white");
        assertTrue(whiteStick);

        // a banner 200 high covers the tops of the keys: a touch there plays nothing
        Vector2 top = touches.centre(first).add(0, 150);
        app.activity.game.setBannerHeight(200);
        touches.touch(MotionEvent.ACTION_DOWN, top.x, top.y);
        touches.touch(MotionEvent.ACTION_UP, top.x, top.y);
        // calls(0) does not wait, so this checks only the calls recorded by the time the up
        // event's frame has rendered.
        assertEquals(List.of(), calls(0));
        app.activity.game.setBannerHeight(50);
        touches.touch(MotionEvent.ACTION_DOWN, top.x, top.y);
        touches.touch(MotionEvent.ACTION_UP, top.x, top.y);
        assertEquals(1, calls(1).size());

        // the menu button opens the settings
        toSettings();
    }

    @Test
    public void settingsWheelLettersMoreAppsCountAndBackWithAnotherInstrument() throws Exception {
        start();
        toSettings();
        List<String> names = new ArrayList<>();
        List<HighlightItem> items = touches.find(HighlightItem.class);
        // Sorted by wheel index, because drawing order need not follow the wheel.
        items.sort((a, b) -> a.getIndex() - b.getIndex());
        for (HighlightItem item : items) names.add(item.getLabel());
        assertEquals(List.of("Toy", "Xylophone", "Vibraphone", "Glockenspiel", "Marimba", "Coming Soon"), names);
        // The toy, which is selected, previews sample 1 as soon as the settings open.
        assertTrue(sample(1).isPlaying());

        // choosing the xylophone previews its sound and stores it
        touches.tap(items.get(1));
        // Renders for 600 ms so the preview switch can complete.
        app.renderUntil(() -> false, 600);
        assertTrue(sample(2).isPlaying());
        assertFalse(sample(1).isPlaying());
        assertEquals(1, app.activity.game.getPresets().getInstrumentIndex());

        // the letters switch is stored; the more-apps button carries the count of dispatch 16
        List<Button> buttons = touches.find(Button.class);
        // Buttons are picked by drawing order: this class uses 0 as back, 1 as more apps and 2 as
        // the letters switch.
        touches.tap(buttons.get(2));
        assertTrue(app.activity.game.getPresets().isLettersShown());
        List<Label> labels = touches.find(Label.class);
        // The last label in drawing order is the more-apps count and must equal getInt() of
        // dispatch 16's result.
        assertEquals(String.valueOf(app.activity.game.actions.dispatch(16, null).getInt()), labels.get(labels.size() - 1).getText().toString());
        ScaledLabel count = (ScaledLabel) AppStart.field(app.screen(), "counterLabel"); // scaled about its centre
        // localToStageCoordinates applies the label's scale and origin, so its centre matches the
        // unscaled box's centre within 0.01 only when scaling is about the centre.
        assertTrue(touches.centre(count).epsilonEquals(count.getX() + count.getWidth() / 2, count.getY() + count.getHeight() / 2, 0.01f));

        // back: the toy's sounds are unloaded and the xylophone's loaded, with letters on its keys
        touches.tap(buttons.get(0));
        assertTrue(app.renderUntil(() -> app.screen() instanceof PlayScreen, 5000));
        // Leaving the settings unloads the toy's samples: 16 calls, the first an unload.
        List<String> unloaded = calls(16);
        assertEquals(16, unloaded.size());
        assertTrue(unloaded.get(0).startsWith("unload"));
        // The xylophone's groups are new, so their samples must be marked loaded again before a
        // key can play.
        app.soundsLoaded();
        KeyView first = touches.find(KeyView.class).get(0);
        assertTrue(touches.find(Label.class).size() >= 13);
        touches.tap(first);
        // first is 17 because the toy's 16 samples took ids 1 to 16 and numbering carries on.
        assertEquals(List.of(play("xylophone", 1, first, 17)), calls(1));
    }

    @Test
    public void settingsWheelFlingStopsOnTheItemItReachesAndAnEmptyWheelActs() throws Exception {
        start();
        toSettings();
        // a fast swipe to the left flings the wheel on by its clamped 1200 and stops on the item whose centre
        // (one every 150 + 200) is then nearest the middle (568)
        List<HighlightItem> items = touches.find(HighlightItem.class);
        // The items' parent moves as a whole, so its x gives the wheel's offset.
        Group content = items.get(0).getParent();
        Vector2 from = touches.centre(items.get(items.size() - 1));
        touches.touch(MotionEvent.ACTION_DOWN, from.x, from.y);
        for (int i = 1; i <= 3; i++) touches.touch(MotionEvent.ACTION_MOVE, from.x - 150 * i, from.y);
        // Item i is centred when the content's x is 568 - 350·i. After the fling moves x by -1200,
        // the nearest item is round((568 - x + 1200) / 350): with x at 118, for example,
        // round(4.71) = 5. x is read before the finger lifts, because lifting starts the fling.
        int reached = Math.round((1200 + 568 - content.getX()) / 350);
        touches.touch(MotionEvent.ACTION_UP, from.x - 450, from.y);
        // Two seconds of frames so the fling and the snap to the item both finish.
        app.renderUntil(() -> false, 2000);
        assertEquals(568 - reached * 350, content.getX(), 0.5f);
        assertEquals(reached, app.activity.game.getPresets().getInstrumentIndex());

        // a wheel on the stage acts before its first item is added, then centres that item
        Carousel wheel = new Carousel(400, 100);
        touches.stage().addActor(wheel);
        // A frame is rendered while the wheel has no items, which must not fail; the item added
        // afterwards is selected within two more frames.
        Frames.render(app.activity, 1);
        CarouselItem item = new CarouselItem(50, 50, wheel);
        wheel.addItem(item);
        Frames.render(app.activity, 2);
        assertTrue(item.isSelected());
    }

    @Test
    public void moreAppsCardsIconsSwipeStoreLinkAndBack() throws Exception {
        start();
        toSettings();
        touches.viewerInstalled("market");
        // The more-apps button is second in drawing order.
        touches.tap(touches.find(Button.class).get(1));
        assertTrue(app.renderUntil(() -> app.screen() instanceof MoreAppsScreen, 5000));
        BooleanSupplier iconsDownloaded = () -> {
            List<CardActor> cards = touches.find(CardActor.class);
            if (cards.size() < 3) return false;
            for (CardActor card : cards)
                if (((TextureRegionDrawable) card.getIcon().getDrawable()).getRegion().getTexture().getWidth() != 96) return false;
            return true;
        };
        assertTrue(app.renderUntil(iconsDownloaded, 10000));
        List<String> titles = new ArrayList<>();
        for (CardActor card : touches.find(CardActor.class)) titles.add(card.getTitle());
        assertEquals(List.of("Piano", "Drums", "Guitar"), titles);
        List<String> labels = new ArrayList<>();
        for (Label label : touches.find(Label.class)) labels.add(label.getText().toString());
        assertTrue(labels.contains("More apps"));

        // a swipe to the left brings the next card and its music; a tap on it opens its store page with the referrer
        CardCarousel carousel = touches.find(CardCarousel.class).get(0);
        Vector2 centre = touches.centre(carousel);
        touches.touch(MotionEvent.ACTION_DOWN, centre.x, centre.y);
        // Four moves of 60 make a 240 drag to the left; 700 ms of frames let the carousel settle
        // on the next card.
        for (int i = 1; i <= 4; i++) touches.touch(MotionEvent.ACTION_MOVE, centre.x - 60 * i, centre.y);
        touches.touch(MotionEvent.ACTION_UP, centre.x - 240, centre.y);
        app.renderUntil(() -> false, 700);
        assertTrue(app.activity.game.assetManager.get("sfx/more_apps_drums.mp3", Music.class).isPlaying());
        assertFalse(app.activity.game.assetManager.get("sfx/more_apps_piano.mp3", Music.class).isPlaying());
        touches.tap(carousel);
        assertEquals("market://details?id=com.dradario.drums&referrer=utm_source%3Dxylophone_moreapps",
                Shadows.shadowOf(app.activity).getNextStartedActivity().getDataString());

        // pausing the app frees the cards' textures made from the downloaded icons; resuming builds the cards again
        List<Texture> icons = new ArrayList<>();
        for (CardActor card : touches.find(CardActor.class))
            icons.add(((TextureRegionDrawable) card.getIcon().getDrawable()).getRegion().getTexture());
        // The textures are read first, because pausing frees them; a handle of 0 after one frame
        // shows they were disposed. After resuming, the cards must be rebuilt and their icons must
        // again reach the 96 width.
        app.controller.pause();
        Frames.render(app.activity, 1);
        for (Texture icon : icons) assertEquals(0, icon.getTextureObjectHandle());
        app.controller.resume();
        Frames.render(app.activity, 1);
        assertTrue(app.renderUntil(iconsDownloaded, 10000));

        // A tap on the first AppCard in drawing order must lead back to the settings screen.
        touches.tap(touches.find(AppCard.class).get(0));
        assertTrue(app.renderUntil(() -> app.screen() instanceof SettingsScreen, 5000));
    }

    @Test
    public void aCardBackgroundImageSitsAtTheTopOfTheCardWhereverItIsDrawn() {
        List<Float> drawnAt = new ArrayList<>();
        BaseDrawable image = new BaseDrawable() {
            @Override
            public void draw(Batch batch, float x, float y, float width, float height) {
                drawnAt.add(y);
            }
        };
        image.setMinHeight(120);
        // Needs no app: with a null batch and a 500-high area at y 100, the top is 600, so an
        // image of min height 120 is drawn at 600 - 120 = 480.
        new LayeredDrawable(new BaseDrawable(), image).draw(null, 0, 100, 400, 500);
        assertEquals(List.of(480f), drawnAt);
    }
}

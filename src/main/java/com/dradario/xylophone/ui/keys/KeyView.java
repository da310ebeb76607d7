/*
 * A single bar actor: a body group holding a nine-patch key image, an optional letter label and
 * bolts, plus a shadow in a separate pressGroup. The constructor reads the Style of the assets'
 * instrument and sizes the bar with spacedHeight, which shortens it per index. It positions body
 * by row and instrument, then calls layoutBolts and addLabel, which subclasses override.
 * animatePress notifies the listener and then runs a short squash and wobble on the body and the
 * shadow. Only children take touches and pressGroup is disabled, so hitImage is the only actor
 * that receives hits.
 */
package com.dradario.xylophone.ui.keys;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g2d.NinePatch;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.math.Interpolation;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.utils.Align;
import com.badlogic.gdx.utils.Array;
import com.dradario.xylophone.objects.NoteInfo;
import com.dradario.xylophone.utils.GameSettings;
import com.dradario.xylophone.utils.StyleRepository;
import com.dradario.xylophone.ui.ShaderLabel;

import java.util.Random;

public class KeyView extends Group {
    protected float keyWidth;
    protected float totalHeight;

    protected int index;
    protected float innerHeight;
    protected Image hitImage;
    protected Image shadow;
    protected Group pressGroup;
    protected Group body;
    protected Image topBolt, bottomBolt;
    protected StyleRepository.Style layout;
    protected Array<Integer> skippedIndices;
    protected GameSettings settings;
    protected NoteInfo note;
    protected TextureRegion keyRegion;
    protected Random random;
    protected boolean upper;
    protected KeyListener listener;
    protected KeyRow.KeyAssets assets;

    public KeyView(KeyRow.KeyAssets assets, Texture shadowTexture, int index, boolean upper, Array<Integer> skippedIndices) {
        StyleRepository.InstrumentType type = assets.instrumentType;
        this.assets = assets;
        random = new Random();
        settings = new GameSettings();
        // TOY keys need at least index + 1 atlas regions; other instruments get a random region on
        // each construction.
        keyRegion = type == StyleRepository.InstrumentType.TOY ? assets.loadKeyRegions().get(index) : assets.loadKeyRegions().random();

        TextureRegion boltRegion = assets.boltRegion;
        this.skippedIndices = skippedIndices;
        layout = StyleRepository.getInstance().getStyle(type);
        this.upper = upper;
        this.index = index;

        // The shadow keeps 60 pixels at top and bottom unstretched and stretches fully across its
        // width.
        NinePatch patch = new NinePatch(shadowTexture, 0, 0, 60, 60);

        totalHeight = 440;
        keyWidth = 60;

        // With keysDelta 10, index 5 gives 440 - 50 = 390.
        innerHeight = spacedHeight(totalHeight, index);
        setWidth(keyWidth);
        setHeight(totalHeight);

        body = new Group();
        body.setSize(keyWidth, innerHeight);

        // Half the key width stays fixed on each side and 35 pixels at top and bottom, so only the
        // middle stretches with the bar height.
        NinePatch bodyPatch = new NinePatch(keyRegion, (int) keyWidth / 2, (int) keyWidth / 2, 35, 35);

        hitImage = new Image(bodyPatch) {
            @Override
            public Actor hit(float x, float y, boolean touchable) {
                // Accepts x up to half a keysOffset beyond either edge, e.g. from -5 to 65 for
                // width 60 and offset 10, so adjacent keys split the gap between them.
                return x < -layout.keysOffset / 2 || x > getWidth() + layout.keysOffset / 2 || y < 0 || y > getHeight() ? null : this;
            }
        };

        shadow = new Image(patch);
        topBolt = new Image(boltRegion);
        bottomBolt = new Image(boltRegion);

        if (!upper) {
            // Lower-row bodies are aligned to the top, so shorter bars lose height at the bottom;
            // upper-row bodies stay at 0.
            body.setY(totalHeight - innerHeight);
        }
        if (type == StyleRepository.InstrumentType.TOY) {
            // TOY bars are centered vertically instead, overriding the row placement above.
            body.setY(getHeight() / 2 - body.getHeight() / 2);
        }
        shadow.setSize(keyWidth + 68, innerHeight + 74);
        // The shadow is 68 wider and 74 taller than the body, centered on it and starting 43 below
        // it. innerHeight 390 gives 128 by 464 at x = -34.
        shadow.setPosition(body.getWidth() / 2 - shadow.getWidth() / 2, body.getY() - 43);
        hitImage.setHeight(innerHeight);

        pressGroup = new Group();
        // Full key size, so pressGroup's center origin is the key's center and the shadow shrinks
        // toward it.
        pressGroup.setSize(keyWidth, totalHeight);

        body.setOrigin(Align.center);
        pressGroup.setOrigin(Align.center);
        setOrigin(Align.center);

        pressGroup.addActor(shadow);
        body.addActor(hitImage);

        addActor(pressGroup);
        addActor(body);

        // Runs after body and the bolt images exist, since overrides read both.
        layoutBolts();

        if (!upper && settings.isLettersShown()) {
            addLabel(index);
        }
        setTouchable(Touchable.childrenOnly);

        pressGroup.setTouchable(Touchable.disabled);
    }

    public void animatePress() {
        if (listener != null) {
            listener.onKeyPressed(this);
        }
        // nextInt(500) is 0 to 499, so delta spans -2.5 to 2.49, a small random sideways nudge
        // before the body returns to x 0.
        float delta = (random.nextInt(500) - 250) / 100f;
        Interpolation pressInterpolation = Interpolation.pow2In;
        Interpolation releaseInterpolation = Interpolation.bounceOut;
        body.addAction(Actions.parallel(
                Actions.sequence(Actions.moveTo(body.getX() + delta, body.getY(), 0.1f), Actions.moveTo(0, body.getY(), 0.1f)),
                Actions.sequence(Actions.scaleTo(.97f, .95f, 0.1f, pressInterpolation), Actions.scaleTo(1f, 1f, 0.1f, releaseInterpolation))));
        // The shadow shrinks more than the body, 0.94 by 0.92, over the same 0.2 seconds.
        pressGroup.addAction(Actions.sequence(Actions.scaleTo(0.94000006f, .92f, 0.1f, pressInterpolation), Actions.scaleTo(1f, 1f, 0.1f, releaseInterpolation)));
    }

    public boolean isUpper() {
        return upper;
    }

    public int getIndex() {
        return index;
    }

    /**
     * Only the stored value changes; height, bolts and region chosen from the old index stay as
     * built.
     */
    public void setIndex(int index) {
        this.index = index;
    }

    protected float spacedHeight(float totalHeight, int index) {
        return totalHeight - layout.keysDelta * index;
    }

    protected void addLabel(int index) {
        String letter = settings.getNoteLetter(index);
        Image background = new Image(assets.keyBackground);
        ShaderLabel.ShaderLabelStyle style = new ShaderLabel.ShaderLabelStyle(assets.font, Color.WHITE, Color.BLACK);
        ShaderLabel label = new ShaderLabel(" " + letter + " ", style);
        label.setShadowEnabled(true);
        label.setShadowOffset(0, -1);
        // Coordinates are in body space, so the badge is centered on the bar's own height.
        background.setPosition(getWidth() / 2 - background.getWidth() / 2, innerHeight / 2 - background.getHeight() / 2);
        // The label is centered on the badge, then shifted 2 left and 2 up.
        label.setPosition(background.getX() + background.getWidth() / 2 - label.getPrefWidth() / 2 - 2, background.getY() + background.getHeight() / 2 - label.getHeight() / 2 + 2);
        label.setAlignment(Align.center, Align.center);
        body.addActor(background);
        body.addActor(label);
    }

    protected void layoutBolts() {
        // Bolts are added when the style sets a bolt alignment, or for a key past index 0 that is
        // lower or whose previous index is not skipped.
        if (layout.boltsAlign != -1 || index != 0 && (!upper || !skippedIndices.contains(index - 1, false))) {
            // With no bolt alignment, -9 puts the bolts just left of the key's left edge;
            // otherwise they are centered.
            float x = layout.boltsAlign == -1 ? -9 : getWidth() / 2 - topBolt.getWidth() / 2;
            if (upper) {
                // Upper-row top bolts step down by boltsOffset per index while bottom bolts stay
                // at 30.
                topBolt.setPosition(x, 338 - layout.boltsOffset * index - topBolt.getHeight() / 2);
                bottomBolt.setPosition(x, 30);
            } else {
                topBolt.setPosition(x, 330);
                // The lower row keeps the top bolt at 330 while the bottom bolt rises by
                // boltsOffset per index, e.g. offset 5 at index 4 gives 129 minus half a bolt.
                bottomBolt.setPosition(x, layout.boltsOffset * index + 109 - topBolt.getHeight() / 2);
            }
            // Bolts are children of the key, not of body, so the press animation leaves them
            // still.
            addActor(topBolt);
            addActor(bottomBolt);
        }
    }

    public NoteInfo getNote() {
        return note;
    }

    public void setNote(NoteInfo note) {
        this.note = note;
    }

    public void setListener(KeyListener listener) {
        this.listener = listener;
    }

    /**
     * Called at the start of animatePress, before the animations are queued.
     */
    public interface KeyListener {
        void onKeyPressed(KeyView key);
    }
}

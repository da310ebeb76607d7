/*
 * Builds one horizontal row of key actors for an instrument, either the lower row of notes or the
 * upper row of sharps. The constructor looks up the instrument's Style, creates a shadow texture
 * chosen by the style's shape, and then buildKeys places keys left to right. Each placed key has
 * its listener and NoteInfo attached, and the row grows to cover them. findKeyAt maps a stage
 * point to the key under it. The shadow texture made here is released only by disposeTexture.
 */
package com.dradario.xylophone.ui.keys;

import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g2d.BitmapFont;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.utils.Array;
import com.dradario.core.assets.loaders.AtlasAsset;
import com.dradario.xylophone.objects.NoteInfo;
import com.dradario.xylophone.utils.NoteRepository;
import com.dradario.xylophone.utils.StyleRepository;
import com.dradario.xylophone.utils.TextureFactory;

public class KeyRow extends Group {

    protected StyleRepository.InstrumentType instrumentType;
    protected Array<KeyView> keys;
    protected KeyAssets assets;

    protected StyleRepository.Style layout;
    protected Texture shadowTexture;

    protected KeyView.KeyListener listener;

    public KeyRow(StyleRepository.InstrumentType instrumentType, KeyAssets assets, boolean upper, KeyView.KeyListener listener) {
        this.assets = assets;
        this.listener = listener;
        this.instrumentType = instrumentType;
        layout = StyleRepository.getInstance().getStyle(instrumentType);
        shadowTexture = layout.shape == 1 ? TextureFactory.createBarShadowTexture() : TextureFactory.createKeyShadowTexture();
        buildKeys(upper);
    }

    public void buildKeys(boolean upper) {
        keys = new Array<KeyView>();

        Array<NoteInfo> notes = NoteRepository.getInstance().getNotes();
        Array<NoteInfo> sharps = NoteRepository.getInstance().getSharps();

        Array<Integer> skippedKeys = new Array<Integer>();
        // In the upper row only 20, 24 and 27 fall inside the range 18 to 30, so ten of the
        // thirteen indices get keys. The same list goes to each KeyView to place its bolts.
        skippedKeys.addAll(17, 27, 24, 20);

        int start = upper ? 18 : 0;
        int end = upper ? 31: layout.noteCount;

        int noteIndex = 0;

        for (int i = start; i < end; i++) {
            if (upper && skippedKeys.contains(i, false)) {
                continue;
            }

            KeyView key;

            // The first style name gets LetterKey bars; every other style gets plain KeyView keys.
            if (layout.name.equals(StyleRepository.getInstance().getStyleNames().first())) {
                key = new LetterKey(assets, shadowTexture, i);
            } else {
                key = new KeyView(assets, shadowTexture, i, upper, skippedKeys);
            }

            float step = (key.getWidth() + layout.keysOffset);
            // x is offset + (i - start) * step, using i and not the count of placed keys, so a
            // skipped index leaves a gap. With width 60 and offset 10, step is 70: i = 19 sits at
            // 80, and after skipping 20, i = 21 sits at 220.
            key.setX(layout.keysOffset + i * step - start * step);
            addActor(key);
            // Width runs to the last key's left edge plus one step, which leaves one offset of
            // margin past its right side.
            setWidth(key.getX() + step);
            // Row height comes from the first key, and every key is centered vertically on it.
            if (i == start) {
                setHeight(key.getHeight());
            }
            key.setY(getHeight() / 2 - key.getHeight() / 2);
            key.setListener(listener);
            if (upper) {
                // Upper keys are re-indexed to their position in the row, 0 to 9. Their layout in
                // the constructor already used the raw index i.
                key.setIndex(noteIndex);
            }
            // noteIndex counts placed keys. In the lower row it equals i.
            key.setNote((upper ? sharps : notes).get(noteIndex));
            // Each note list needs at least as many entries as keys placed here; Array.get throws
            // past its size.
            keys.add(key);
            noteIndex++;
        }
    }

    public void disposeTexture() {
        if (shadowTexture != null) {
            // Cleared after disposal, so a second call does nothing.
            shadowTexture.dispose();
            shadowTexture = null;
        }
    }

    public KeyView findKeyAt(float stageX, float stageY) {
        for (KeyView key : keys) {
            // The first key in placement order whose hit test passes wins. Key hit areas reach
            // half an offset past each side, so a point in a gap goes to the nearer key.
            Vector2 local = key.stageToLocalCoordinates(new Vector2(stageX, stageY));
            if (key.hit(local.x, local.y, true) != null) {
                return key;
            }
        }
        return null;
    }

    /**
     * Atlas-derived resources shared by the keys of a row. The constructor fills only boltRegion;
     * instrumentType, font and keyBackground must be assigned before keys are built.
     */
    public static class KeyAssets {
        public StyleRepository.InstrumentType instrumentType;
        private final AtlasAsset atlas;
        public BitmapFont font;
        public TextureRegion keyBackground;
        public TextureRegion boltRegion;


        public KeyAssets(AtlasAsset atlas) {
            this.atlas = atlas;
            boltRegion = this.atlas.findRegion("bolt");
        }

        public Array<TextureRegion> loadKeyRegions() {
            Array<TextureRegion> regions = new Array<TextureRegion>();
            // Looks up key1 to key13 and skips missing regions, so a list position matches its
            // region name only when no earlier region is absent.
            for (int i = 1; i < 14; i++) {
                TextureAtlas.AtlasRegion atlasRegion = atlas.findRegion("key" + i);
                if (atlasRegion != null) {
                    regions.add(atlasRegion);
                }
            }
            return regions;
        }
    }
}

package com.dradario.xylophone.ui.keys;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.utils.Array;
import com.dradario.xylophone.ui.ShaderLabel;

public class LetterKey extends KeyView {

    public LetterKey(KeyRow.KeyAssets assets, Texture shadowTexture, int index) {
        // Always built as a lower-row key with no skipped indices.
        super(assets, shadowTexture, index, false, new Array<>());
    }

    @Override
    protected float spacedHeight(float totalHeight, int index) {
        // Height comes from the region rather than the index. This works because keyRegion is set
        // before the base constructor calls this.
        return keyRegion.getRegionHeight();
    }

    @Override
    protected void addLabel(int index) {
        String letter = settings.getNoteLetter(index);
        Image background = new Image(assets.keyBackground);
        ShaderLabel.ShaderLabelStyle style = new ShaderLabel.ShaderLabelStyle(assets.font, Color.WHITE, Color.BLACK);
        ShaderLabel label = new ShaderLabel(" " + letter + " ", style);
        label.setShadowEnabled(true);
        label.setShadowOffset(0, -1);
        // Shifted 4.5 px right of center to match this key art.
        background.setPosition(getWidth() / 2 - background.getWidth() / 2 + 4.5f, innerHeight / 2 - background.getHeight() / 2);
        label.setPosition(background.getX() + background.getWidth() / 2 - label.getPrefWidth() / 2 - 2, background.getY() + background.getHeight() / 2 - label.getPrefHeight() / 2 + 2);
        body.addActor(background);
        body.addActor(label);
    }

    @Override
    protected void layoutBolts() {
        // This runs from the base constructor, so body and the bolts are already created.
        float x = getWidth() / 2 - topBolt.getWidth() / 2 + 5;
        // Bolts spread apart by boltsOffset per index, the top one up and the bottom one down.
        topBolt.setPosition(x, body.getY() + body.getHeight() - 145 + layout.boltsOffset * index);
        bottomBolt.setPosition(x, body.getY() + 94 - layout.boltsOffset * index);
        addActor(topBolt);
        addActor(bottomBolt);
    }
}

/*
 * A carousel item with a tinted highlight image centered behind its main image. The highlight
 * starts hidden, can pulse in and out, and can be faded away.
 */
package com.dradario.carousel;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.scenes.scene2d.ui.Image;

public class HighlightItem extends CarouselItem
{
    private Image highlight;

    public HighlightItem(TextureRegion image, TextureRegion highlight, Carousel carousel)
    {
        super(image, carousel);
        this.highlight = new Image(highlight);
        // Centers the highlight on the item: a 100 px highlight on a 60 px item sits at -20.
        this.highlight.setPosition(getWidth() / 2 - this.highlight.getWidth() / 2,
                getHeight() / 2 - this.highlight.getHeight() / 2);
        // The alpha action only runs at the first act, after the opaque color set below, so the
        // highlight starts hidden.
        this.highlight.addAction(Actions.alpha(0));
        addActor(this.highlight);
        this.highlight.toBack();
        this.highlight.setColor(new Color(0xffd736ff));
        // Touches pass through the highlight to the item.
        this.highlight.setTouchable(Touchable.disabled);
    }

    public void startPulse()
    {
        // Fades in over 2 s and out over 2 s, repeating until stopPulse.
        highlight.addAction(Actions.forever(Actions.sequence(Actions.alpha(1.0f, 2), Actions.alpha(0f, 2))));
    }

    public void stopPulse()
    {
        // Clearing the pulse leaves the current alpha, which then fades to 0 over 0.4 s.
        highlight.clearActions();
        highlight.addAction(Actions.alpha(0f, 0.4f));
    }
}

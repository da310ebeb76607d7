package com.dradario.carousel;

import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.utils.Align;

/**
 * Carousel item has a fixed item index assigned when it's added to the carousel.
 * Gestures on the item are handled in {@link CarouselHelper}.
 */
public class CarouselItem extends Group
{
    protected Image image;

    /**
     * Current item index.
     */
    private int index;

    /**
     * Convenient reference to the parent carousel.
     */
    private Carousel carousel;

    /**
     * Whether item is selected.
     */
    private boolean selected;

    /**
     * Absolute distance to the carousel's center.
     */
    float distance;

    /**
     * Base x position inside the items group.
     */
    float baseX;
    private String label;

    /**
     * Initialize an item with the given dimensions and parent carousel.
     *
     * @param width    width of the item
     * @param height   height of the item
     * @param carousel parent carousel
     */
    public CarouselItem(float width, float height, Carousel carousel)
    {
        this.carousel = carousel;
        setSize(width, height);
        // Origin is the left edge until updateTransform picks a side.
        setOrigin(Align.left);
        CarouselHelper.attachGestures(this, this.carousel);
    }

    @Override
    public void act(float delta)
    {
        super.act(delta);
    }

    void updateTransform(float delta)
    {
        // Item center relative to the carousel center, using baseX rather than the current x. The
        // parent must be the items group inside a Carousel. Example: baseX 66, content x 84,
        // carousel width 400 and width 100 give 66 + 84 - 200 + 50 = 0.
        float projectedX = baseX + this.getParent().getX() - this.getParent().getParent().getWidth() / 2 + getWidth() / 2;
        int direction = projectedX >= 0 ? 1 : -1;
        distance = Math.abs(projectedX);
        // At exactly zero, scale and x keep their previous values.
        if (distance != 0)
        {
            // Example: falloff 0.1, width 100 and distance 200 give 1 - 0.1 * 2 = 0.8.
            float scale = 1.0f - carousel.getScaleFalloff() * (distance / getWidth());
            scale = Math.max(0, scale);
            setScale(scale);
            setVisible(scale >= carousel.getMinVisibleScale());

            // Pulls the item toward the center quadratically. With spread 0.4 the divisor is 40,
            // so distance 200 gives factor 5 and a shift of 25.
            float factor = distance / (carousel.getSpreadFactor() * 100.00f);
            setX(baseX - direction * factor * factor);
        }
        // Scales about the edge nearer the center: the left edge for items right of center, the
        // right edge for items left of it.
        if (direction > 0) setOrigin(Align.left);
        else setOrigin(Align.right);

        super.act(delta);
    }

    public CarouselItem(TextureRegion textureRegion, Carousel carousel)
    {
        // Item size is taken from the texture region.
        this(textureRegion.getRegionWidth(), textureRegion.getRegionHeight(), carousel);
        image = new Image(textureRegion);
        this.addActor(image);
    }

    void setBaseX(float baseX)
    {
        this.baseX = baseX;
    }

    public boolean isSelected()
    {
        return selected;
    }

    public void setSelected(boolean selected)
    {
        this.selected = selected;
    }

    public int getIndex()
    {
        return index;
    }

    public void setIndex(int index)
    {
        this.index = index;
    }

    public void setLabel(String label)
    {
        this.label = label;
    }

    public String getLabel()
    {
        return label;
    }
}

package com.dradario.xylophone.objects.buttons;

import com.badlogic.gdx.scenes.scene2d.Action;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.utils.ActorGestureListener;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;

/** An animated button. Its images slide down one after another
 * when it's tapped.
 *
 */
public final class SlideButton extends Group {
    /**
     * Lays the four regions from the provider side by side, left to right, and adds them as
     * children.
     */
    public SlideButton(RegionProvider regions) {
        super();

        // we need to keep track of images being animated
        final Image[] images = new Image[4];

        for(int i = 0; i < images.length; i++) {
            images[i] = new Image(regions.getRegion(i));
            // Each image starts where the previous one ends, because the group's width is the
            // running sum of the widths added so far.
            images[i].setX(getWidth());
            setWidth(getWidth() + images[i].getWidth());

            addActor(images[i]);
        }

        addListener(new ActorGestureListener() {
            @Override
            public void tap(InputEvent event, float x, float y, int count, int button) {
                // disable the button
                setTouchable(Touchable.disabled);

                // animate subimages
                for(int i = 0; i < images.length; i++) {
                    // each next image starts sliding a little later than the previous one
                    final int index = i;

                    // Image i starts 0.1 s after image i-1. For example, image 3 starts at 0.3 s
                    // and settles at 0.45 s.
                    final float delay = 0.1f * index;
                    final float duration = 0.15f;

                    images[i].addAction(createSlide(delay, duration, images[index]));
                }

                // call the listener (if any)
                ClickListener listener;
                // The listener is called right away, not when the slide ends.
                if ((listener = getClickListener())!=null)
                    listener.clicked(event, x, y);
            }

        });
    }

    private Action createSlide(float delay, float duration, Image target) {
        // The move is relative, so each image ends one own-height below where it was at tap time.
        return Actions.delay(delay, Actions.moveBy(0, -target.getHeight(), duration));
    }

    private ClickListener clickListener;

    public ClickListener getClickListener() {
        return clickListener;
    }

    public void setClickListener(ClickListener clickListener) {
        this.clickListener = clickListener;
    }
}

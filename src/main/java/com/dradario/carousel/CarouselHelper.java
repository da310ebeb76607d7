/*
 * Attaches gesture listeners that drive a carousel: the items group gets pan, fling and release
 * handling, and each item gets tap handling. They coordinate through carousel fields. A tap sets
 * ignoreTouchUp and a fling sets a local flag, so the release that follows does not start another
 * scroll. Release, fling and tap each end by moving the group so one item's center sits at the
 * carousel's center, followed by an action that marks that item selected.
 */
package com.dradario.carousel;

import com.badlogic.gdx.math.Interpolation;
import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.scenes.scene2d.utils.ActorGestureListener;
import com.badlogic.gdx.utils.Array;

/**
 * Listeners for handling all of the carousel scrolling, snapping, and hit detection.
 */
public class CarouselHelper
{
    /**
     * Attaches necessary listeners to the carousel and its items.
     * @param actor any {@link CarouselItem}, {@link Carousel.ItemsGroup}
     * @param carousel The current carousel
     */
    public static void attachGestures(Actor actor, final Carousel carousel)
    {
        if (actor instanceof Carousel.ItemsGroup)
        {
            final Carousel.ItemsGroup itemsGroup = (Carousel.ItemsGroup) actor;
            itemsGroup.addListener(new ActorGestureListener()
            {
                // Set by fling and cleared by the next touchUp, which then skips its own
                // re-centering.
                boolean flinging;

                @Override
                public void touchUp(InputEvent event, float x, float y, int pointer, int button)
                {
                    // Either flag consumes one release, and both are reset here.
                    if (flinging || carousel.ignoreTouchUp)
                    {
                        carousel.ignoreTouchUp = false;
                        flinging = false;
                        return;
                    }
                    // A plain release re-centers centeredItem over 0.05 s. The scroll action moves
                    // the carousel's content and then queues the select step.
                    itemsGroup.addAction(carousel.createScrollAction(0.05f));
                }

                @Override
                public void pan(InputEvent event, float x, float y, float deltaX, float deltaY)
                {
                    // In snap mode dragging does not move items; only a fling changes the
                    // position.
                    if (!carousel.snapEnabled)
                    {
                        // Each pan step moves the group by its horizontal delta over 0.1 s;
                        // vertical motion is ignored.
                        itemsGroup.addAction(Actions.moveBy(deltaX, 0, 0.1f));
                    }
                }

                @Override
                public void fling(InputEvent event, float velocityX, float velocityY, int button)
                {
                    // Snap mode steps one item away from the last selected one, with direction
                    // from the velocity's sign and the index clamped to the ends, then scrolls
                    // there over 0.2 s. The scroll action is added to the carousel but moves the
                    // content group.
                    if (carousel.snapEnabled)
                    {
                        flinging = true;
                        // the following touchUp is skipped while flinging
                        CarouselItem item = carousel.findNearestItem(new Array<Actor>(itemsGroup.getChildren()), velocityX);
                        if (item != null)
                        {
                            carousel.centeredItem = item;
                            carousel.addAction(carousel.createScrollAction(0.2f));
                        }
                    } else
                    {
                        // only flings faster than 100 scroll the content
                        if (Math.abs(velocityX) > 100)
                        {
                            // Cancels pending pan moves so they do not fight the fling animation.
                            itemsGroup.clearActions();
                            flinging = true;
                            // The velocity then serves as a pixel offset, because findNearestItem
                            // subtracts it from the group's x. Example: velocityX 1000 becomes
                            // -1000, clamps to -400 and halves to -200, so items are judged as if
                            // the group sat 200 px further right. velocityX -2000 becomes 2000 and
                            // clamps to 1200.
                            velocityX *= -1;

                            // clamp the fling and halve it when scrolling to the left
                            velocityX = MathUtils.clamp(velocityX, -400f, 1200f);
                            if (velocityX < 0) velocityX /= 2;

                            CarouselItem nearestItem = carousel.findNearestItem(new Array<Actor>(itemsGroup.getChildren()), velocityX);
                            // The group x that puts the chosen item's center at the carousel's
                            // center.
                            float newX = carousel.getWidth() / 2 - (nearestItem.baseX + nearestItem.getWidth() / 2);
                            // Duration grows with the share of the group width to travel. Moving
                            // from x 0 to -300 in a 1200-wide group takes 300/1200 + 0.25 = 0.5 s,
                            // and the trailing scroll action then closes any gap and fires
                            // selection.
                            float duration = (Math.abs(itemsGroup.getX() - newX) / itemsGroup.getWidth()) + 0.25f;
                            itemsGroup.addAction(Actions.sequence(Actions.moveTo(newX, itemsGroup.getY(), duration, Interpolation.pow2Out),
                                    carousel.createScrollAction(0.2f)));
                        }
                    }
                }
            });
        } else if (actor instanceof CarouselItem)
        {
            final CarouselItem item = (CarouselItem) actor;
            item.addListener(new ActorGestureListener()
            {
                @Override
                public void tap(InputEvent event, float x, float y, int count, int button)
                {
                    // Set first so the group's touchUp for this same release skips re-centering.
                    carousel.ignoreTouchUp = true;
                    // Tapping the selected item reports a click. Tapping any other item scrolls it
                    // to the center over 0.3 s and then reports it selected.
                    if (item.isSelected())
                    {
                        carousel.onItemClicked(item);
                    } else
                    {
                        Group itemsGroup = item.getParent();
                        // Stops any running scroll so two moves do not compete.
                        itemsGroup.clearActions();
                        itemsGroup.addAction(Actions.sequence(Actions.moveTo(carousel.getWidth() / 2 -
                                        item.baseX - item.getWidth() / 2,
                                itemsGroup.getY(), 0.3f, Interpolation.pow2Out), carousel.createSelectAction(item)));
                    }
                }
            });
        }
    }

    /**
     * Does the same move as a tap on an unselected item, but with the caller's duration; 0 moves
     * it on the next act. The item's parent is the group that gets moved, so the item must already
     * be in the carousel.
     */
    public static void scrollItemToCenter(CarouselItem item, Carousel carousel, float duration)
    {
        Group itemsGroup = item.getParent();
        itemsGroup.clearActions();
        itemsGroup.addAction(Actions.sequence(Actions.moveTo(carousel.getWidth() / 2 -
                        item.baseX - item.getWidth() / 2,
                itemsGroup.getY(), duration, Interpolation.pow2Out), carousel.createSelectAction(item)));
    }

}

package com.dradario.carousel;

import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.scenes.scene2d.Action;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.utils.Array;

/**
 * A horizontal carousel that scales items down with their distance from the center.
 */
public class Carousel extends Group
{
    /**
     * Scale lost per item width of distance from the center.
     */
    private float scaleFalloff = 0.1f;
    /**
     * Items scaled below this are hidden.
     */
    private float minVisibleScale = 0.65f;
    /**
     * Larger values pull side items toward the center less. The setter keeps it within 0.3 to 1.0.
     */
    private float spreadFactor = 0.4f;
    private int itemCount;
    Group content;
    CarouselItem centeredItem;
    CarouselItem lastSelected;

    /**
     * Snap enabled the carousel will lock to the nearest item when touch has been lifted.
     */
    boolean snapEnabled;

    /**
     * Used to skip the touchUp event that follows a tap.
     */
    boolean ignoreTouchUp;

    private float itemSpacing = 16f;
    private Listener listener;

    public Carousel(float width, float height)
    {
        setSize(width, height);
        // Only items and the content group receive touches.
        setTouchable(Touchable.childrenOnly);
        content = new ItemsGroup();
        CarouselHelper.attachGestures(content, this);
        // Starts at half width so the first item, shifted left by half its width in addItem, sits
        // centered.
        content.setX(width / 2);
        // super is required because this class's addActor overrides do nothing.
        super.addActor(content);
    }

    public Array<Actor> getItems()
    {
        return new Array<Actor>(content.getChildren());
    }

    /**
     * Returns the nearest item for the given fling velocity.
     *
     * @param actors list of items in the carousel
     * @param vX     horizontal fling velocity from which the scroll direction is derived
     * @return nearest item based on velocity or null
     */
    CarouselItem findNearestItem(Array<Actor> actors, float vX)
    {
        // Requires lastSelected, which is set on first layout or on select. The clamp keeps flings
        // at either end on the first or last item.
        if (snapEnabled)
        {
            // take the item next to the last selected one (based on fling direction)
            int next = vX < 0 ? 1 : -1;
            int newIndex = lastSelected.getIndex() + next;
            int maxIndex = actors.size - 1;
            newIndex = MathUtils.clamp(newIndex, 0, maxIndex);
            return findItemByIndex(newIndex);
        }
        // pick the item whose center is closest to the position the fling scrolls to
        CarouselItem item;
        CarouselItem closestItem = centeredItem;
        // The content width serves as the starting limit. If no item is nearer, the current
        // centered item is returned.
        float smallestDistance = content.getWidth();
        for (Actor actor : actors)
        {
            if (actor instanceof CarouselItem)
            {
                item = (CarouselItem) actor;
                float distance = item.baseX + item.getWidth() / 2;
                distance += content.getX() - vX - getWidth() / 2;
                // Example: baseX 100, width 50, content x 100, vX 0 and carousel width 400 give
                // |100 + 25 + 100 - 0 - 200| = 25.
                distance = Math.abs(distance);
                if (distance < smallestDistance)
                {
                    smallestDistance = distance;
                    closestItem = item;
                }
            }
        }
        return closestItem;
    }

    /**
     * Returns null when no item has this index.
     */
    public CarouselItem findItemByIndex(int index)
    {
        CarouselItem currentItem;
        Array<Actor> actors = new Array<Actor>(content.getChildren());
        for (Actor actor : actors)
        {
            if (actor instanceof CarouselItem)
            {
                currentItem = (CarouselItem) actor;
                if (currentItem.getIndex() == index)
                {
                    return currentItem;
                }
            }
        }
        return null;
    }

    public void addItem(CarouselItem item)
    {
        // Indexes follow add order, starting at 0.
        item.setIndex(itemCount);
        float contentWidth = content.getWidth();

        // the first item is shifted left by half its width
        float x = contentWidth - (itemCount == 0 ? item.getWidth() / 2 : 0);
        item.setX(x);
        item.setBaseX(x);
        content.addActor(item);
        content.setWidth(contentWidth + (item.getWidth() + itemSpacing));
        if (itemCount == 0)
        {
            // the first item only takes up half its width
            content.setWidth(contentWidth + (item.getWidth() + itemSpacing) - item.getWidth() / 2);
        }
        // Height follows the most recently added item.
        content.setHeight(item.getHeight());
        itemCount++;
        // Later items are drawn behind earlier ones. The centered item is raised to the front
        // during act.
        item.toBack();
    }

    public float getScaleFalloff()
    {
        return scaleFalloff;
    }

    public float getSpreadFactor()
    {
        return spreadFactor;
    }

    public void setSpreadFactor(float factor)
    {
        spreadFactor = MathUtils.clamp(factor, 0.3f, 1.0f);
    }

    public void setItemSpacing(float spacing)
    {
        itemSpacing = spacing;
    }

    /**
     * Ignore add as a child actor.  Use {@link Carousel#addItem(CarouselItem)} to add items to the carousel.
     */
    @Deprecated
    @Override
    public void addActor(Actor actor)
    {
        // no-op
    }

    /**
     * Ignore add as a child actor.  Use {@link Carousel#addItem(CarouselItem)} to add items to the carousel.
     */
    @Deprecated
    @Override
    public void addActorAfter(Actor actorAfter, Actor actor)
    {
        // no-op
    }

    /**
     * Ignore add as a child actor.  Use {@link Carousel#addItem(CarouselItem)} to add items to the carousel.
     */
    @Deprecated
    @Override
    public void addActorAt(int index, Actor actor)
    {
        // no-op
    }

    /**
     * Ignore add as a child actor.  Use {@link Carousel#addItem(CarouselItem)} to add items to the carousel.
     */
    @Deprecated
    @Override
    public void addActorBefore(Actor actorBefore, Actor actor)
    {
        // no-op
    }

    public float getMinVisibleScale()
    {
        return minVisibleScale;
    }

    public ScrollToCenterAction createScrollAction(float duration)
    {
        return new ScrollToCenterAction(duration);
    }

    public SelectAction createSelectAction(CarouselItem item)
    {
        return new SelectAction(item);
    }

    /**
     * Rescales items and picks the centered one only on frames where the content's x has changed
     * and it holds items.
     */
    public class ItemsGroup extends Group
    {
        float lastX;
        int lastIndex;
        boolean firstLayout = true;

        @Override
        public void act(float delta)
        {
            super.act(delta);
            float x = getX();
            if (x != lastX && hasChildren())
            {
                lastX = x;
                int index = 0;
                float smallestDistance = getWidth();
                CarouselItem item, closestItem;
                Array<Actor> actors = new Array<Actor>(this.getChildren());

                // The default is the last child, which must be a CarouselItem.
                closestItem = (CarouselItem) actors.get(actors.size - 1);

                if (firstLayout)
                {
                    firstLayout = false;
                    actors.first().toBack();
                    // Gives snap flings a reference item before any selection happens.
                    lastSelected = closestItem;
                }
                for (Actor actor : actors)
                {
                    if (actor instanceof CarouselItem)
                    {
                        item = (CarouselItem) actor;
                        // Must run before distance is read, because it recomputes distance from
                        // the current x.
                        item.updateTransform(delta);
                        item.setSelected(false);
                        if (firstLayout) continue;
                        float distance = item.distance;
                        if (distance < smallestDistance)
                        {
                            smallestDistance = distance;
                            index = item.getIndex();
                            closestItem = item;
                        }
                    }
                }
                centeredItem = closestItem;
                // Raised so the centered item draws over its neighbours.
                centeredItem.toFront();
                centeredItem.setSelected(true);
                // CENTERED fires only when the index changes. lastIndex starts at 0, so item 0
                // being centered at start does not fire.
                if (lastIndex != index)
                {
                    onItemCentered(closestItem);
                    lastIndex = index;
                }
            }
        }
    }

    public void setListener(Listener listener)
    {
        this.listener = listener;
    }

    public interface Listener
    {
        void onEvent(CarouselEvent event, CarouselItem carouselItem);
    }

    public enum CarouselEvent
    {
        CENTERED, CLICKED, SELECTED
    }

    /**
     * A zero duration jumps directly but still runs the select step. An unknown index does
     * nothing.
     */
    public void snapToItem(int index)
    {
        CarouselItem item = getItemByIndex(index);
        if (item != null)
        {
            CarouselHelper.scrollItemToCenter(item, this, 0f);
        }
    }

    public CarouselItem getItemByIndex(int index)
    {
        CarouselItem currentItem;
        Array<Actor> actors = new Array<Actor>(content.getChildren());
        for (Actor actor : actors)
        {
            if (actor instanceof CarouselItem)
            {
                currentItem = (CarouselItem) actor;
                if (currentItem.getIndex() == index)
                {
                    return currentItem;
                }
            }
        }
        return null;
    }

    public class ScrollToCenterAction extends Action
    {
        float duration;

        public ScrollToCenterAction(float duration)
        {
            this.duration = duration;
        }

        @Override
        public boolean act(float delta)
        {
            // Puts the centered item's middle at the carousel middle. Example: width 400, baseX 66
            // and item width 100 give 200 - 66 - 50 = 84.
            float x = Carousel.this.getWidth() / 2 - centeredItem.baseX - centeredItem.getWidth() / 2;
            if (Carousel.this.content.getX() != x)
            {
                content.addAction(Actions.sequence(Actions.moveTo(x, content.getY(), duration), new SelectAction(centeredItem)));
            } else
            {
                content.addAction(new SelectAction(centeredItem));
            }
            // Returning true ends this action after one frame. The actual movement runs on the
            // content group.
            return true;
        }
    }

    public class SelectAction extends Action
    {
        private CarouselItem item;

        public SelectAction(CarouselItem item)
        {
            this.item = item;
        }

        @Override
        public boolean act(float delta)
        {
            // SELECTED fires only when the item differs from the last selected one.
            if (item != lastSelected)
            {
                onItemSelected(item);
                lastSelected = item;
            }
            return true;
        }
    }

    void onItemClicked(CarouselItem item)
    {
        // No event is sent without a listener or for a null item.
        if (listener != null && item != null)
        {
            listener.onEvent(CarouselEvent.CLICKED, item);
        }
    }

    void onItemCentered(CarouselItem item)
    {
        if (listener != null && item != null)
        {
            listener.onEvent(CarouselEvent.CENTERED, item);
        }
    }

    void onItemSelected(CarouselItem item)
    {
        if (listener != null && item != null)
        {
            listener.onEvent(CarouselEvent.SELECTED, item);
        }
    }
}

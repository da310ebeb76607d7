/*
 * Shows a sideways-scrolling ring of cards and snaps the card nearest the middle of the group into
 * the middle. A Builder collects cards, size, position, spacing, scale and callbacks, and the
 * private constructor lays the cards out from it. Drags move every card together, flings scroll by
 * one card, and taps on a side card bring that card to the middle. Each of these goes through
 * moveCard, which sets needsLayout so that act wraps off-screen cards to the far end and fades
 * cards by distance. A snap schedules onSnapFinished after its 0.4 second slide; that call clears
 * needsLayout and reports the centred index.
 */
package com.dradario.moreapps.cards;

import kotlin.collections.CollectionsKt;

import com.badlogic.gdx.math.Interpolation;
import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.scenes.scene2d.utils.ActorGestureListener;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public final class CardCarousel extends Group {

    public static final Companion Companion = new Companion();

    /**
     * Callbacks to the owner: onCardSelected gets the index of the card left in the middle after a
     * snap, and onCardClicked gets the index of the middle card when it is tapped.
     */
    public interface CardListener {
        void onCardSelected(int index);

        void onCardClicked(int index);
    }

    public static final class Companion {
        private Companion() {
        }
    }

    /**
     * Mutable settings that the CardCarousel constructor reads once; the defaults are 1136 by 640,
     * position 0,0, spacing 35 and scale 1.
     */
    public static final class Builder {

        @Deprecated
        public static final Companion Companion = new Companion();
        @NotNull
        private final List<CardActor> cards = new ArrayList<>();
        @NotNull
        private final Vector2 size = new Vector2(1136, 640);
        @NotNull
        private final Vector2 position = new Vector2(0, 0);
        @Nullable
        private CardListener listener;
        private float spacing = 35;
        private float scale = 1;

        @NotNull
        public final List<CardActor> getCards() {
            return cards;
        }

        @NotNull
        public final Vector2 getSize() {
            return size;
        }

        @NotNull
        public final Vector2 getPosition() {
            return position;
        }

        @Nullable
        public final CardListener getListener() {
            return listener;
        }

        public final float getSpacing() {
            return spacing;
        }

        public final float getScale() {
            return scale;
        }

        public final void addCard(@NotNull CardActor card) {
            cards.add(card);
        }

        /**
         * Wraps the two Kotlin functions in one CardListener; a second call replaces the first
         * pair.
         */
        public final void setCallbacks(@NotNull final Function1<? super Integer, Unit> onSelected,
                                       @NotNull final Function1<? super Integer, Unit> onClicked) {
            this.listener = new CardListener() {
                @Override
                public void onCardSelected(int index) {
                    onSelected.invoke(index);
                }

                @Override
                public void onCardClicked(int index) {
                    onClicked.invoke(index);
                }
            };
        }

        public final void setSize(float width, float height) {
            size.set(width, height);
        }

        public final void setPosition(float x, float y) {
            position.set(x, y);
        }

        public final void setSpacing(float spacing) {
            this.spacing = spacing;
        }

        public final void setScale(float scale) {
            this.scale = scale;
        }

        /**
         * Example: with scale 2 and position.y 10, y becomes 10 + 10 × 2 = 30 before the carousel
         * is made; at scale 1 y is left unchanged.
         */
        public final CardCarousel build() {
            // The vertical offset grows with the card scale
            if (1f != scale)
                position.y += position.y * scale;
            return new CardCarousel(this);
        }

        private static final class Companion {
            private Companion() {
            }
        }
    }

    /**
     * Turns drags and fast swipes into card movement; the flinging flag carries a fling over to
     * the touchUp that ends the same gesture.
     */
    public final class SwipeGestureListener extends ActorGestureListener {

        private boolean flinging;

        @Override
        public void pan(InputEvent event, float x, float y, float deltaX, float deltaY) {
            // Any drag cancels the pending click, so a card that passes under the finger is not
            // also treated as tapped.
            getClickListener().cancel();
            final int count = getCards().size();
            if (!isPanAllowed(count, deltaX))
                return;

            // Each drag step moves all cards by deltaX with a short linear slide, and through
            // clearActions it also drops any scheduled onSnapFinished.
            moveAllCards(deltaX, 0);
        }

        @Override
        public void fling(InputEvent event, float velocityX, float velocityY, int button) {
            // Only speeds above 1000 in either direction count; a positive velocity (finger moving
            // right) brings in the previous card, and a negative one brings in the next.
            if (getCards().size() > 1) {
                if (velocityX > 1000) {
                    flinging = true;
                    scrollLeft();
                } else if (velocityX < -1000) {
                    flinging = true;
                    scrollRight();
                }
            }
        }

        @Override
        public void touchUp(InputEvent event, float x, float y, int pointer, int button) {
            // A fling has already started a snap, so its touchUp only clears the flag and cancels
            // the click; otherwise a release over a card snaps the nearest card to the middle
            // unless its centre is already exactly there.
            boolean wasFlinging = flinging;
            if (wasFlinging) {
                flinging = false;
                getClickListener().cancel();
            } else if (!wasFlinging && (event != null ? event.getTarget() : null) instanceof CardActor) {
                CardActor center = findCenteredCard();
                if (center != null &&
                        center.getX() + center.getWidth() * center.getScaleX() * .5f != getWidth() * .5f) {
                    animateToCard(center);
                }
            }
        }

        // With two cards, panning beyond either end is blocked
        private boolean isPanAllowed(int count, float delta) {
            // With one card or none, panning is never allowed.
            if (count <= 1)
                return false;

            // Example: with two cards and the first centred, a drag to the right (delta > 0) is
            // refused and a drag to the left is allowed; with the second centred it is the other
            // way round.
            if (count == 2) {
                CardActor center = findCenteredCard();
                if (center != null) {
                    int index = getCards().indexOf(center);
                    if (index == 1 && delta < 0)
                        return false;
                    if (index == 0 && delta > 0)
                        return false;
                }
            }
            return true;
        }
    }

    /**
     * Taps on the middle card report its index; a tap on any other card snaps that card to the
     * middle instead.
     */
    public final class CardClickListener extends ClickListener {

        @Override
        public void clicked(InputEvent event, float x, float y) {
            final Actor target = event != null ? event.getTarget() : null;
            final CardActor center = findCenteredCard();
            if (target instanceof CardActor) {
                // The target is compared with the card that findCenteredCard picked, so a tap on a
                // side card never reaches onCardClicked.
                if (target.equals(center)) {
                    CardListener listener = getListener();
                    if (listener != null)
                        listener.onCardClicked(getConfig().getCards().indexOf(target));
                } else {
                    animateToCard((CardActor) target);
                }
            }
        }
    }

    @NotNull
    private final Builder config;
    @NotNull
    private final List<CardActor> cards;
    @NotNull
    private final CardClickListener clickListener;
    @NotNull
    private final SwipeGestureListener swipeListener;
    /**
     * Taken from the Builder at construction; when it is null, selections and clicks go
     * unreported.
     */
    @Nullable
    private CardListener listener;
    private final float spacing;
    /**
     * Every moveCard sets this and only onSnapFinished clears it, so wrapping and fading run on
     * every frame from the first move until a snap ends.
     */
    private boolean needsLayout;

    /**
     * setSize and the spacing field have to be set before addCards, because addCard places cards
     * using getWidth() and spacing.
     */
    private CardCarousel(Builder config) {
        this.config = config;
        cards = new ArrayList<>();
        swipeListener = new SwipeGestureListener();
        clickListener = new CardClickListener();
        listener = getConfig().getListener();
        spacing = getConfig().getSpacing();

        setSize(getConfig().getSize().x, getConfig().getSize().y);
        setPosition(getConfig().getPosition().x, getConfig().getPosition().y);

        addListener(swipeListener);
        addListener(clickListener);
        addCards(getConfig().getCards(), getConfig().getScale());
    }

    @NotNull
    public final Builder getConfig() {
        return config;
    }

    @NotNull
    public final List<CardActor> getCards() {
        return cards;
    }

    @NotNull
    public final CardClickListener getClickListener() {
        return clickListener;
    }

    @Nullable
    public final CardListener getListener() {
        return listener;
    }

    @Override
    public void act(float delta) {
        super.act(delta);
        // super.act runs first, so this frame's actions have already moved the cards before they
        // are wrapped and faded.
        if (needsLayout) {
            layoutCards();
            updateCardAlpha();
        }
    }

    /**
     * The index has to lie within cards, because ArrayList.get throws otherwise; the snap then
     * reports the new selection through onSnapFinished.
     */
    public final void scrollToIndex(int index) {
        CardActor card = cards.get(index);
        animateToCard(card);
    }

    // Wraps cards that left the visible area around to the opposite side
    private void layoutCards() {
        // A card that is fully off one edge jumps by one loop length, count × (card width +
        // spacing). Example: three cards 200 wide with spacing 35 make a loop of 705, so a card at
        // x = -250 moves to 455.
        final int count = cards.size();
        for (CardActor card : cards) {
            float x = card.getX();
            float cardFullWidth = card.getWidth() * card.getScaleX();
            if (x < -cardFullWidth) {
                card.setX(card.getX() + (cardFullWidth * count + spacing * count));
            } else if (x > getWidth()) {
                card.setX(card.getX() - (cardFullWidth * count + spacing * count));
            }
        }
    }

    // Fades cards by their distance from the middle of the carousel
    private void updateCardAlpha() {
        // The last card's width stands in for every card's width, so the fade assumes all cards
        // are equally wide.
        final CardActor last = CollectionsKt.lastOrNull(cards);
        if (last != null) {
            final float halfContainer = getWidth() * 0.5f;
            final float halfCardWidth = last.getWidth() * last.getScaleX() * 0.5f;
            for (CardActor card : cards) {
                final float centerX = card.getX() + halfCardWidth;
                float distance = Math.abs(halfContainer - centerX);
                // A card that is exactly centred gets full alpha; otherwise calcAlphaValue
                // receives the ratio of half the carousel width to the card's distance from the
                // middle.
                card.getColor().a = distance == 0 ? 1 :
                        calcAlphaValue(halfContainer / distance);
            }
        }
    }

    /**
     * Scales the ratio by 0.6, clamps it to 0.6..1 and maps it through sineIn onto 0.6..1.
     * Example: with width 1136 (half 568), a card 568 away gets ratio 1, input 0.6 and alpha about
     * 0.77; any card within about 341 of the middle reaches input 1 and full alpha.
     */
    private float calcAlphaValue(float ratio) {
        return Interpolation.sineIn.apply(0.6f, 1f, MathUtils.clamp(ratio * 0.6f, 0.6f, 1f));
    }

    /**
     * Tells addCard which card comes last, so that card can be placed differently.
     */
    private void addCards(@NotNull List<CardActor> cards, float scale) {
        int i = 0;
        for (CardActor card : cards) {
            addCard(card, scale, i == cards.size() - 1);
            i++;
        }
    }

    /**
     * clearActions drops the group's pending onSnapFinished, so a drag that begins during a snap
     * stops that snap from reporting a selection.
     */
    private void moveAllCards(float deltaX, float deltaY) {
        clearActions();
        for (CardActor card : cards) {
            moveCard(card, deltaX, deltaY);
        }
    }

    /**
     * Puts the previous card (the first wraps round to the last) right next to the middle card on
     * its left, then snaps to it, so the card slides in from the left wherever it had wrapped to.
     * With two cards and the first in the middle, nothing happens.
     */
    private void scrollLeft() {
        CardActor center = findCenteredCard();
        if (center != null) {
            if (cards.size() == 2 && cards.indexOf(center) == 0)
                return;

            CardActor card = getPreviousCard(center);
            card.setX(center.getX() - spacing - card.getWidth() * card.getScaleX());
            animateToCard(card);
        }
    }

    /**
     * Mirrors scrollLeft: the next card (the last wraps round to the first) goes directly right of
     * the middle card before the snap. With two cards and the second in the middle, nothing
     * happens.
     */
    private void scrollRight() {
        CardActor center = findCenteredCard();
        if (center != null) {
            if (cards.size() == 2 && cards.indexOf(center) == 1)
                return;

            CardActor card = getNextCard(center);
            card.setX(center.getX() + center.getWidth() * center.getScaleX() + spacing);
            animateToCard(card);
        }
    }

    /**
     * Every card moves by the same deltaX, which brings this card's centre to the middle of the
     * group. Example: width 1136 and a card at x 703 that is 200 wide give 568 − 703 − 100 = −235.
     */
    private void animateToCard(@NotNull CardActor card) {
        final float deltaX = (getWidth() * 0.5f) - card.getX() - (card.getWidth() * card.getScaleX() * 0.5f);

        // Clearing first drops any older pending onSnapFinished, so only this snap reports; the
        // 0.4 second delay matches the slide duration.
        clearActions();
        addAction(Actions.delay(0.4f, Actions.run(new Runnable() {
            @Override
            public void run() {
                onSnapFinished();
            }
        })));
        for (CardActor item : cards) {
            item.resetActions();
            moveCard(item, deltaX, 0, 0.4f, Interpolation.sineOut);
        }
    }

    /**
     * Picks the card whose centre is nearest the middle of the group; on a tie the earlier card in
     * the list wins, because only a strictly smaller distance replaces it. Returns null only when
     * there are no cards.
     */
    @Nullable
    private CardActor findCenteredCard() {
        Iterator<CardActor> it = cards.iterator();
        if (!it.hasNext())
            return null;
        CardActor closest = it.next();

        float closestDistance = Math.abs(getWidth() * 0.5f - (closest.getX() + closest.getWidth() * closest.getScaleX() * .5f));
        while (it.hasNext()) {
            CardActor card = it.next();
            float distance = Math.abs(getWidth() * 0.5f - (card.getX() + card.getWidth() * card.getScaleX() * .5f));
            if (Float.compare(closestDistance, distance) > 0) {
                closest = card;
                closestDistance = distance;
            }
        }
        return closest;
    }

    /**
     * Wraps past the end, so the card after the last is the first.
     */
    private CardActor getNextCard(@NotNull CardActor current) {
        int index = cards.indexOf(current) + 1;
        return (index < cards.size()) ? cards.get(index) : cards.get(index - cards.size());
    }

    /**
     * Wraps before the start, so the card before the first is the last.
     */
    private CardActor getPreviousCard(@NotNull CardActor current) {
        int index = cards.indexOf(current) - 1;
        return (index >= 0) ? cards.get(index) : cards.get(index + cards.size());
    }

    /**
     * The short 0.1 second linear slide used for drag steps.
     */
    private void moveCard(CardActor card, float deltaX, float deltaY) {
        moveCard(card, deltaX, deltaY, 0.1f, Interpolation.linear);
    }

    private void moveCard(CardActor card, float deltaX, float deltaY, float duration, Interpolation interpolation) {
        // Every move marks layout as pending before its slide starts, which turns on wrapping and
        // fading in act.
        markLayoutPending();
        card.slideBy(deltaX, deltaY, duration, interpolation);
    }

    // The last card goes to the middle, right of it or left of it, depending on how many cards precede it;
    // all others are lined up from the middle to the right
    private void addCard(CardActor card, float scale, boolean isLast) {
        card.setScale(scale);
        addActor(card);

        // index is the number of cards already placed, read before this card is added. Example:
        // width 1136, cards 200 wide and spacing 35 give diff 468; the first card sits at 468
        // (centred), the second at 703, and a third card that is last goes to 233, left of the
        // middle.
        int index = cards.size();
        float cardWidth = card.getWidth() * card.getScaleX();
        float diff = (getWidth() - cardWidth) * 0.5f;
        if (isLast) {
            switch (index) {
                case 0:
                    card.setX(diff);
                    break;
                case 1:
                    card.setX(diff + cardWidth + spacing);
                    break;
                default:
                    card.setX(diff - cardWidth - spacing);
            }
        } else {
            card.setX(index * (cardWidth + spacing) + diff);
        }
        cards.add(card);
    }

    private void markLayoutPending() {
        needsLayout = true;
    }

    /**
     * Runs 0.4 seconds after a snap starts unless a later clearActions removed it; it stops the
     * per-frame wrapping and reports the index of the card now nearest the middle.
     */
    private void onSnapFinished() {
        needsLayout = false;
        if (listener != null) {
            listener.onCardSelected(cards.indexOf(findCenteredCard()));
        }
    }
}

/*
 * Places the widgets of the more-apps screen for portrait orientation. It centers the title near
 * the top, pins the back button at the top left, moves the card carousel to the screen's card
 * position and resets each card's height, then sets the page indicator's y from the carousel's
 * position. Here the viewport's center offset is applied vertically, while the landscape layout
 * applies it horizontally. Each widget the screen has not created yet is skipped. The indicator
 * step reads the carousel y that was just set, so it must come after the carousel is moved.
 */
package com.dradario.moreapps.ui.layout;

import kotlin.jvm.internal.Intrinsics;

import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.dradario.core.drawables.ui.ProgressIndicator;
import com.dradario.core.viewport.ScaledFitViewport;
import com.dradario.moreapps.screen.MoreAppsScreen;
import com.dradario.moreapps.cards.CardActor;
import com.dradario.moreapps.cards.CardCarousel;

public final class PortraitLayout implements LayoutStrategy {
    public PortraitLayout(MoreAppsScreen screen) {
        Intrinsics.checkParameterIsNotNull(screen, "screen");
        this.screen = screen;
    }

    @Override
    public void layout(ScaledFitViewport viewport) {
        Intrinsics.checkParameterIsNotNull(viewport, "viewport");
        final float worldWidth = viewport.getWorldWidth();
        final float worldHeight = viewport.getWorldHeight();
        final float centerOffset = viewport.getCenterOffset();

        Label label = screen.getTitleLabel();
        if (label != null) {
            // Example: in a 720x1280 world with a 200x40 label and zero offset, x = (720 - 200) /
            // 2 = 260 and y = 1280 - (20 + 35) = 1225.
            label.setPosition((worldWidth - label.getPrefWidth()) * 0.5f, worldHeight - (label.getPrefHeight() * .5f + 35) - centerOffset);
        }

        Image image = screen.getBackButton();
        if (image != null) {
            image.setPosition(25.f, worldHeight - (70 - (image.getHeight() * .5f)) - centerOffset);
        }

        CardCarousel cardGroup = screen.getCardGroup();
        if (cardGroup != null) {
            cardGroup.setPosition(screen.getCardPosition().x, screen.getCardPosition().y);
            for (CardActor card : cardGroup.getCards()) {
                // Keeps each card's width and sets its height to the screen's card height minus
                // half the offset, e.g. 900 - 40 / 2 = 880.
                card.setSize(card.getWidth(), screen.getCardSize().y - centerOffset * 0.5f);
            }
        }

        ProgressIndicator pageIndicator = screen.getPageIndicator();
        if (pageIndicator != null) {
            CardCarousel carousel = screen.getCardGroup();
            if (carousel != null) {
                pageIndicator.setPosition(
                        pageIndicator.getX(),
                        (carousel.getY() - pageIndicator.getHeight() + centerOffset) * 0.5f);
            }
        }
    }

    private MoreAppsScreen screen;
}

/*
 * Builds a card carousel by adding every given card to a new builder in list order, letting the
 * init callback configure that builder, and returning the built carousel.
 */
package com.dradario.moreapps.cards;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Intrinsics;

import java.util.List;

public final class CardLayoutKt {
    public static final CardCarousel buildCardLayout (
            List<CardActor> cards,
            Function1<? super CardCarousel.Builder, Unit> init
    ) {
        Intrinsics.checkParameterIsNotNull(cards, "cards");
        Intrinsics.checkParameterIsNotNull(init, "init");
        CardCarousel.Builder builder = new CardCarousel.Builder();
        for (CardActor card : cards) {
            builder.addCard(card);
        }
        // Runs after the cards are added, so the callback works on a builder that already holds
        // them.
        init.invoke(builder);
        return builder.build();
    }
}

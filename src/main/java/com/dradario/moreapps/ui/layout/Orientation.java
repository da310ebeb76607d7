/*
 * Screen orientation, with a helper that classifies a width and height. A negative or NaN size
 * fails the >= 0 checks and throws IllegalArgumentException.
 */
package com.dradario.moreapps.ui.layout;

public enum Orientation {
    PORTRAIT,
    LANDSCAPE;

    public static final Companion companion = new Companion();

    public static final class Companion {
        public final Orientation orientationFor(float width, float height) {
            if (!(width >= 0)) {
                throw new IllegalArgumentException("Failed requirement.");
            }
            if (!(height >= 0)) {
                throw new IllegalArgumentException("Failed requirement.");
            }
            // Only a strictly wider size counts as landscape; a square such as 800x800 is
            // portrait.
            return width > height ? LANDSCAPE : PORTRAIT;
        }

        private Companion() {
        }
    }
}

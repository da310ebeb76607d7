package com.dradario.android.advt;

/**
 * Size of a {@link Banner}; AUTO leaves it to the banner's own view.
 */
public enum AdvtSize {
    AUTO
}

package com.dradario.custompromos.annotations.model;

/**
 * How a JSON value is matched to an enum constant.
 */
public enum NamingPolicy {
    EQUALS {
        @Override
        public boolean check(Enum item, String name) {
            return item.name().equals(name);
        }
    };

    public abstract boolean check(Enum item, String name);
}

/*
 * Abstract integer counter: subclasses supply storage through get and set, and increment and check
 * build on them.
 */
package com.dradario.custoppromos;

import com.dradario.custoppromos.utils.Functional;

public abstract class Counter {
    public abstract int get();
    public abstract void set(int value);

    public void increment() {
        set(get() + 1);
    }

    public boolean check(Functional.Comparator comparator, int checkedValue) {
        return comparator.invoke(get(), checkedValue);
    }
}

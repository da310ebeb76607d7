/*
 * Defines the string-named enums that promo configuration is parsed into: event names, the
 * comparators and combining mode used to evaluate promo rules, and the way the rotator picks the
 * next promo index. Comparators, handler modes and rotator modes delegate their behaviour to a
 * function supplied per constant and are looked up from configuration strings through a shared
 * case-insensitive Parser, with each lookup choosing its own fallback for unknown names.
 */
package com.dradario.custoppromos;

import io.reactivex.functions.Function3;

import com.dradario.custoppromos.utils.Functional;

import java.util.Random;

/**
 * Constant definitions for promo
 *
 * @see PromoEvent
 */
public final class PromoConstants {
    /**
     * Events paired with their string names; obtain turns the name into a PromoEvent through
     * PromoEvent.fromString.
     */
    public enum DefaultEvents implements Functional.Named {
        /**
         * called on push screen
         */
        OnPushScreen("onPushScreen"),
        /**
         * called when screen popped
         */
        OnPopScreen("onPopScreen"),
        /**
         * called on main screen
         */
        OnMainScreen("onMainScreen"),
        /**
         * called on settings screen
         */
        OnSettingsScreen("onSettingsScreen"),
        /**
         * called on application launch
         */
        OnLaunch("onLaunch"),
        /**
         * called when application return from background
         */
        OnEnterForeground("onEnterForeground"),
        /**
         * called when application enter background
         */
        OnEnterBackground("onEnterBackground"),
        /**
         * called on more screen
         */
        OnMoreScreen("onMoreScreen"),
        /**
         * when record was saved locally
         */
        OnRecordSaved("onRecordSaved"),
        /**
         * event called each day
         */
        OnDay("onDay"),

        /**
         * called when starts a new application session
         */
        OnSession("onSession"),
        /**
         * called on screen transition
         */
        OnScreenTransition("onScreenTransition");

        private String mName;

        DefaultEvents(String name) {
            mName = name;
        }

        @Override
        public String getName() {
            return mName;
        }

        public PromoEvent obtain() {
            return PromoEvent.fromString(mName);
        }
    }

    /**
     * Simple parser for stringly types
     *
     * @param <T> enum type for parsing
     */
    private static final class Parser<T extends Functional.Named> {
        /**
         * Linear, case-insensitive match against getName(); a null name throws
         * IllegalArgumentException, no match yields defaultValue, which may be null, and among
         * items with equal names the first in array order wins.
         */
        public T parse(T[] items, T defaultValue, String name) {
            if (name == null) {
                throw new IllegalArgumentException("Name can't be null");
            }
            for (T each : items) {
                if (name.equalsIgnoreCase(each.getName())) {
                    return each;
                }
            }
            return defaultValue;
        }

        public T parse(T[] items, String name) {
            // Passes no default, so an unknown name returns null.
            return parse(items, null, name);
        }
    }

    /**
     * Supported comparators for promo rules
     */
    public enum PromoComparator implements Functional.Comparator, Functional.Named {
        /**
         * Tests the divisibility of numbers
         */
        Mod(new Functional.Comparator() {
            @Override
            public boolean invoke(int value1, int value2) {
                // Zero is ruled out first so Mod(0, n) is false; otherwise Mod(10, 5) is true and
                // Mod(7, 5) is false, and a value2 of 0 makes % throw ArithmeticException.
                if (value1 == 0) {
                    return false;
                }
                return value1 % value2 == 0;
            }
        }),
        /**
         * Tests like value1 >= value2
         */
        MoreThan(new Functional.Comparator() {
            @Override
            public boolean invoke(int value1, int value2) {
                // Inclusive, so MoreThan(5, 5) is true.
                return value1 >= value2;
            }
        }),
        /**
         * Tests like value1 == value2
         */
        Equal(new Functional.Comparator() {
            @Override
            public boolean invoke(int value1, int value2) {
                return value1 == value2;
            }
        });

        private static Parser<PromoComparator> sParser = new Parser<PromoComparator>();
        private Functional.Comparator mComparator;

        PromoComparator(Functional.Comparator comparator) {
            mComparator = comparator;
        }

        @Override
        public String getName() {
            return name();
        }

        public static PromoComparator fromString(String name) {
            // Unknown names give null; matching uses the constant name, so "mod" finds Mod.
            return sParser.parse(values(), name);
        }

        @Override
        public boolean invoke(int value1, int value2) {
            return mComparator.invoke(value1, value2);
        }
    }

    /**
     * configure how to handle promo rules
     */
    public enum PromoHandlersMode implements Functional.Named, Functional.Predicate<Boolean> {
        /**
         * pass if any rule matches
         * exit on first matched rule
         */
        Or(new Functional.Predicate<Boolean>() {
            @Override
            public boolean invoke(Boolean... booleans) {
                // Returns on the first true; an empty argument list gives false.
                for (Boolean b : booleans) {
                    if (b) {
                        return b;
                    }
                }
                return false;
            }
        }),
        /**
         * pass if all rules match
         * exit on not matched rule
         */
        And(new Functional.Predicate<Boolean>() {
            @Override
            public boolean invoke(Boolean... booleans) {
                // Returns on the first false; an empty argument list gives true, so And over no
                // rules passes.
                for (Boolean b : booleans) {
                    if (!b) {
                        return b;
                    }
                }
                return true;
            }
        });

        private static Parser<PromoHandlersMode> sParser = new Parser<PromoHandlersMode>();
        private Functional.Predicate<Boolean> mPredicate;

        PromoHandlersMode(Functional.Predicate<Boolean> predicate) {
            mPredicate = predicate;
        }

        @Override
        public String getName() {
            return name();
        }

        public static PromoHandlersMode fromString(String mode) {
            return fromString(mode, null);
        }

        /**
         * An unknown mode returns defaultMode; the one-argument overload passes null for it, so
         * callers of that one get null.
         */
        public static PromoHandlersMode fromString(String mode, PromoHandlersMode defaultMode) {
            return sParser.parse(values(), defaultMode, mode);
        }

        @Override
        public boolean invoke(Boolean... params) {
            return mPredicate.invoke(params);
        }
    }

    public enum LaunchMode {
        VERBOSE,
        TEST,
        SILENT
    }

    /**
     * determines how the next promo index is chosen for rotator
     */
    public enum RotatorMode implements Functional.Named {
        /**
         * serial ordering: 2, 3, 4, ..., n, 1
         */
        Serial(new Function3<Integer, Integer, Integer, Integer>() {
            @Override
            public Integer apply(Integer launchCount, Integer lastShownPromoIndex, Integer promoCount) {
                // The first launch always starts at index 0; afterwards the index advances and
                // wraps, e.g. last index 2 of 3 promos gives (2 + 1) % 3 = 0. A promoCount of 0
                // throws ArithmeticException, which next wraps.
                if (launchCount == 0) {
                    return 0;
                }
                return (lastShownPromoIndex + 1) % promoCount;
            }
        }),
        /**
         * random index on first launch, serial ordering afterwards
         */
        Random(new Function3<Integer, Integer, Integer, Integer>() {
            @Override
            public Integer apply(Integer launchCount, Integer lastShownPromoIndex, Integer promoCount) {
                // After the first launch this behaves exactly like Serial; only launch 0 picks a
                // random start in [0, promoCount), with a single promo answered by 0 directly.
                if (launchCount > 0) {
                    return Serial.next(launchCount, lastShownPromoIndex, promoCount);
                } else {
                    if (promoCount == 1) {
                        return 0;
                    } else {
                        return getRandom().nextInt(promoCount);
                    }
                }
            }
        });
        /**
         * Created lazily by getRandom and shared by every call of the Random constant.
         */
        private static Random sRandom;
        private static Parser<RotatorMode> sParser = new Parser<RotatorMode>();
        private Function3<Integer, Integer, Integer, Integer> mFunc;

        private static Random getRandom() {
            if (sRandom == null) {
                sRandom = new Random();
            }
            return sRandom;
        }

        RotatorMode(Function3<Integer, Integer, Integer, Integer> func) {
            mFunc = func;
        }

        /**
         * @return name of enum
         */
        @Override
        public String getName() {
            return name();
        }

        public static RotatorMode fromString(String rotatorMode) {
            // Unknown names fall back to Random, while a null name still throws from Parser.
            return sParser.parse(values(), RotatorMode.Random, rotatorMode);
        }

        /**
         * The ints are boxed for Function3, and any exception from apply, checked or unchecked, is
         * rethrown wrapped in a new RuntimeException.
         */
        public int next(int launchCount, int lastShownPromoIndex, int promoCount) {
            try {
                return mFunc.apply(launchCount, lastShownPromoIndex, promoCount);
            } catch (Exception e) {
                throw new RuntimeException(e);
            }
        }
    }
}

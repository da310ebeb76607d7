/*
 * Functional building blocks for Rx code: an Optional that carries a value, nothing or a wrapped
 * error; partial-application helpers that fix leading arguments of RxJava function types, either
 * as fixed values or through Callable factories evaluated on every call; and wrappers whose
 * implementation is plugged in later through setImpl, each with its own behaviour while unset. A
 * few small callback interfaces complete the set.
 */
package com.dradario.custoppromos.utils;

import io.reactivex.functions.Action;

import io.reactivex.functions.BiConsumer;
import io.reactivex.functions.BiFunction;
import io.reactivex.functions.Consumer;
import io.reactivex.functions.Function;
import io.reactivex.functions.Function3;

import java.util.concurrent.Callable;

public class Functional {

    /**
     * Holds a value, an error, or neither. nil and map share the single NULL instance, while
     * opt(null) builds a separate empty instance that behaves the same way.
     */
    public static final class Optional<T> {

        public static Optional NULL = new Optional<>(null);
        private T value;
        private RuntimeException error;

        public static final <T> Optional<T> nil() {
            return NULL;
        }

        /**
         * Any Throwable, checked or not, is wrapped in IllegalStateException so that get can
         * rethrow it unchecked.
         */
        public static final <T> Optional<T> error(Throwable e) {
            return new Optional<T>(new IllegalStateException(e));
        }

        public static <T> Optional<T> opt(T value) {
            return new Optional<>(value);
        }

        private Optional(T value) {
            this.value = value;
        }

        private Optional(RuntimeException e) {
            this.error = e;
        }

        /**
         * Runs consumer only when a value is present; empty and error instances do nothing, and a
         * checked exception from the consumer propagates.
         */
        public void let(Consumer<T> consumer) throws Exception {
            if (consumer == null) {
                throw new IllegalArgumentException();
            }

            if (this.value != null) {
                consumer.accept(this.value);
            }
        }

        /**
         * An error instance throws its stored error; an empty instance returns null.
         */
        public T get() {
            if (this.value == null && this.error != null) {
                throw this.error;
            }
            return this.value;
        }

        /**
         * Turns the error case into null, so error and empty look the same to the caller.
         */
        public T getSilently() {
            try {
                return get();
            }
            catch (Exception ignored) {}
            return null;
        }

        /**
         * The error is ignored here: an error instance returns defaultValue just as an empty one
         * does.
         */
        public T withDefault(T defaultValue) {
            if (defaultValue == null) {
                throw new IllegalArgumentException("Default value can't be null");
            }

            T result;
            if (this.value != null) {
                result = this.value;
            } else {
                result = defaultValue;
            }

            return result;
        }

        /**
         * Empty and error instances both map to NULL, so an error is lost at this step. A checked
         * exception from func is rethrown wrapped in RuntimeException, and a null result gives an
         * empty Optional.
         */
        public <V> Optional<V> map(Function<T, V> func) {
            if (func == null) {
                throw new IllegalArgumentException();
            }

            if (this.value != null) {
                try {
                    return new Optional<>(func.apply(this.value));
                } catch (Exception e) {
                    throw new RuntimeException(e);
                }
            } else {
                return NULL;
            }
        }
    }

    public static <I> Action partial(Consumer<I> consumer, I arg) {
        // Each run of the returned object calls consumer again with the same fixed arg.
        return () -> {
            consumer.accept(arg);
        };
    }

    public static <I1, I2, O> Function<I2, O> partial(BiFunction<I1, I2, O> function, I1 arg) {
        return (I2 arg2) -> function.apply(arg, arg2);
    }

    public static <I, O> Callable<O> partial(Function<I, O> function, I arg) {
        return () -> function.apply(arg);
    }

    public static <I1, I2> Consumer<I2> partial(BiConsumer<I1, I2> consumer, I1 arg) {
        return (I2 arg2) -> consumer.accept(arg, arg2);
    }

    /**
     * Factory overloads call the factory on every application, so the first argument is fresh each
     * time; an exception from the factory propagates out of apply or accept.
     */
    public static <I1, I2, O> Function<I2, O> partial(BiFunction<I1, I2, O> function, Callable<I1> argFactory) {
        return (I2 arg2) -> function.apply(argFactory.call(), arg2);
    }

    public static <I1, I2> Consumer<I2> partial(BiConsumer<I1, I2> consumer, Callable<I1> argFactory) {
        return (I2 arg2) -> consumer.accept(argFactory.call(), arg2);
    }

    public static <I1, I2, I3, O> BiFunction<I2, I3, O> partial(Function3<I1, I2, I3, O> function, I1 arg) {
        return (arg2, arg3) -> function.apply(arg, arg2, arg3);
    }

    /**
     * arg1Factory is called before arg2Factory, because Java evaluates arguments left to right.
     */
    public static <I1, I2, I3, O> Function<I3, O> partial(Function3<I1, I2, I3, O> function, Callable<I1> arg1Factory, Callable<I2> arg2Factory) {
        return (I3 arg3) -> function.apply(arg1Factory.call(), arg2Factory.call(), arg3);
    }

    public static <I1, I2, I3, O> Function<I3, O> partial(Function3<I1, I2, I3, O> function, I1 arg1, I2 arg2) {
        return (I3 arg3) -> function.apply(arg1, arg2, arg3);
    }

    /**
     * EMPTY is a shared no-op for callers that must return a Disposable when nothing needs
     * releasing.
     */
    public interface Disposable {
        Disposable EMPTY = () -> {
        };

        void dispose();
    }

    /**
     * Until setImpl has supplied an impl, call returns the default given to withDefault (or the
     * last memoized result) and throws IllegalStateException when there is none. Checked
     * exceptions from the impl are rethrown wrapped in RuntimeException.
     */
    public static class WrappedFunc<O> implements Callable<O>, Wrapper<Callable<O>> {

        /**
         * Holds the default from withDefault or, in memoized mode, the latest impl result; null
         * here means there is nothing to fall back on.
         */
        private O memoizedResult;
        private boolean isMemoized = false;
        /**
         * volatile, so an impl set on one thread is seen by call on another.
         */
        private volatile Callable<O> mImpl;

        private WrappedFunc() {}

        /**
         * Trace: the impl returns 5, so 5 is stored; after setImpl(null), call returns 5 instead
         * of throwing.
         */
        public static <O> WrappedFunc<O> memoized() {
            WrappedFunc<O> result = new WrappedFunc<>();
            result.isMemoized = true;
            return result;
        }

        /**
         * The default is used only while no impl is set, and impl results are not stored;
         * withDefault(null) therefore throws until an impl arrives.
         */
        public static <O> WrappedFunc<O> withDefault(O def) {
            WrappedFunc<O> result = new WrappedFunc<>();
            result.memoizedResult = def;
            return result;
        }

        @Override
        public O call() {
            if (mImpl != null) {
                try {
                    O result = this.mImpl.call();
                    if (isMemoized) {
                        this.memoizedResult = result;
                    }
                    return result;
                } catch (Exception e) {
                    throw new RuntimeException(e);
                }
            }
            if (memoizedResult != null) {
                return memoizedResult;
            }

            throw new IllegalStateException("WrappedFunction doesn't have impl");
        }

        @Override
        public void setImpl(Callable<O> impl) {
            mImpl = impl;
        }
    }

    /**
     * Returns the constructor's defaultResult while no impl is set and delegates otherwise;
     * setImpl(null) restores the default. Exceptions from the impl propagate unchanged, unlike
     * WrappedFunc.
     */
    public static class WrappedFunction<I, O> implements Function<I, O>, Wrapper<Function<I, O>> {

        private volatile Function<I, O> wrapped;
        private O defaultResult;

        public WrappedFunction(O defaultResult) {
            this.defaultResult = defaultResult;
        }

        @Override
        public O apply(I i) throws Exception {
            if (this.wrapped == null) {
                return this.defaultResult;
            } else {
                return this.wrapped.apply(i);
            }
        }

        @Override
        public void setImpl(Function<I, O> impl) {
            this.wrapped = impl;
        }
    }

    /**
     * Two-argument counterpart of WrappedFunction, with the same default and delegation rules.
     */
    public static class WrappedFunc2<I1, I2, O> implements BiFunction<I1, I2, O>, Wrapper<BiFunction<I1, I2, O>> {

        private volatile BiFunction<I1, I2, O> wrapped;
        private O defaultResult;

        public WrappedFunc2(O defaultResult) {
            this.defaultResult = defaultResult;
        }

        @Override
        public O apply(I1 i1, I2 i2) throws Exception {
            if (this.wrapped == null) {
                return this.defaultResult;
            } else {
                return this.wrapped.apply(i1, i2);
            }
        }

        @Override
        public void setImpl(BiFunction<I1, I2, O> impl) {
            this.wrapped = impl;
        }
    }

    /**
     * Does nothing until setImpl is called. The field is not volatile, so Java gives no visibility
     * guarantee to accept for a setImpl made on another thread.
     */
    public static class WrappedAction<I> implements Consumer<I>, Wrapper<Consumer<I>> {

        private Consumer<I> mImpl;


        @Override
        public void accept(I i) throws Exception {
            if (mImpl != null) {
                mImpl.accept(i);
            }
        }

        @Override
        public void setImpl(Consumer<I> consumer) {
            mImpl = consumer;
        }
    }

    /**
     * Two-argument form of WrappedAction that ignores calls while unset; its field is volatile.
     */
    public static class WrappedBiConsumer<I1, I2> implements BiConsumer<I1, I2>, Wrapper<BiConsumer<I1, I2>> {

        private volatile BiConsumer<I1, I2> wrapped;

        @Override
        public void accept(I1 i1, I2 i2) throws Exception {
            if (this.wrapped != null) {
                this.wrapped.accept(i1, i2);
            }
        }

        @Override
        public void setImpl(BiConsumer<I1, I2> biConsumer) {
            this.wrapped = biConsumer;
        }
    }

    /**
     * Unlike WrappedBiConsumer there is no null check, so setImpl must come before accept or
     * accept throws NullPointerException.
     */
    public static class WrappedAction2<I1, I2> implements BiConsumer<I1, I2>, Wrapper<BiConsumer<I1, I2>> {

        private BiConsumer<I1, I2> mImpl;

        @Override
        public void setImpl(BiConsumer<I1, I2> impl) {
            this.mImpl = impl;
        }

        @Override
        public void accept(I1 i1, I2 i2) throws Exception {
            mImpl.accept(i1, i2);
        }
    }

    public interface Named {
        String getName();
    }

    public interface Comparator {
        boolean invoke(int value1, int value2);
    }

    public interface Wrapper<T> {
        void setImpl(T impl);
    }

    public interface Predicate<T> {
        boolean invoke(T... args);
    }
}

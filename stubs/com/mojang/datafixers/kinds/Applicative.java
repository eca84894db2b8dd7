// Stand-in for DataFixerUpper's Applicative: combines several App values into one with a builder function.
package com.mojang.datafixers.kinds;

import java.util.List;
import java.util.function.Function;

public interface Applicative<F extends K1, Mu extends Applicative.Mu> {

    interface Mu extends K1 {
    }

    <A> App<F, A> point(A value);

    /** Combines the parts in order; build receives their values as an array. */
    <R> App<F, R> combine(List<? extends App<F, ?>> parts, Function<Object[], R> build);
}

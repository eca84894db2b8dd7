// Stand-in for DataFixerUpper's App: "F applied to A", a type witness used by RecordCodecBuilder.
package com.mojang.datafixers.kinds;

public interface App<F extends K1, A> {
}

// Stand-in for DataFixerUpper's K1: a marker for type constructors of one argument.
package com.mojang.datafixers.kinds;

public interface K1 {
}

// Stand-in for Minecraft's TestEnvironmentDefinition: the world setup a group of game tests runs
// in; the plain one sets up nothing.
package net.minecraft.gametest.framework;

import java.util.List;

import net.minecraft.core.Holder;
import net.minecraft.server.level.ServerLevel;

public interface TestEnvironmentDefinition<T> {
    /** Prepares the level before the tests; returns what teardown needs. */
    default T setup(ServerLevel level) {
        return null;
    }

    default void teardown(ServerLevel level, T saved) {
    }

    /** An environment made of others (none: nothing to set up). */
    record AllOf(List<Holder<TestEnvironmentDefinition<?>>> definitions) implements TestEnvironmentDefinition<Object> {
    }
}

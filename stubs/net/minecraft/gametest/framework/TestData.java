// Stand-in for Minecraft's TestData: a registered game test's settings (environment, structure,
// tick budget, setup ticks, whether it must pass).
package net.minecraft.gametest.framework;

import net.minecraft.resources.Identifier;

public record TestData<EnvironmentType>(EnvironmentType environment, Identifier structure, int maxTicks,
                                        int setupTicks, boolean required) {
}

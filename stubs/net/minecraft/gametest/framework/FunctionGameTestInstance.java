// Stand-in for Minecraft's FunctionGameTestInstance: a game test whose body is a function
// registered in the TEST_FUNCTION registry, found by key when the test runs.
package net.minecraft.gametest.framework;

import java.util.function.Consumer;

import net.minecraft.core.Holder;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceKey;

public class FunctionGameTestInstance extends GameTestInstance {
    private final ResourceKey<Consumer<GameTestHelper>> function;

    public FunctionGameTestInstance(ResourceKey<Consumer<GameTestHelper>> function,
                                    TestData<Holder<TestEnvironmentDefinition<?>>> info) {
        super(info);
        this.function = function;
    }

    public ResourceKey<Consumer<GameTestHelper>> function() {
        return function;
    }

    @Override
    public void run(GameTestHelper helper) {
        Consumer<GameTestHelper> body = BuiltInRegistries.TEST_FUNCTION.getValue(function.identifier());
        if (body == null) {
            throw new GameTestAssertException("No test function registered as " + function.identifier());
        }
        body.accept(helper);
    }
}

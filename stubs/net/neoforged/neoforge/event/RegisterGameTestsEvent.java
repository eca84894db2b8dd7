// Stand-in for NeoForge's RegisterGameTestsEvent (mod bus): collects game test environments and
// instances; FML hands the collected tests to the game test runner.
package net.neoforged.neoforge.event;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import net.minecraft.core.Holder;
import net.minecraft.gametest.framework.GameTestInstance;
import net.minecraft.gametest.framework.TestEnvironmentDefinition;
import net.minecraft.resources.Identifier;
import net.neoforged.bus.api.Event;
import net.neoforged.fml.event.IModBusEvent;

public class RegisterGameTestsEvent extends Event implements IModBusEvent {
    private final Map<Identifier, Holder<TestEnvironmentDefinition<?>>> environments = new LinkedHashMap<>();
    private final Map<Identifier, GameTestInstance> tests = new LinkedHashMap<>();

    /** An environment made of the given definitions (none: one that sets nothing up). */
    public Holder<TestEnvironmentDefinition<?>> registerEnvironment(Identifier name, TestEnvironmentDefinition<?>... definitions) {
        TestEnvironmentDefinition<?> environment;
        if (definitions.length == 1) {
            environment = definitions[0];
        } else {
            List<Holder<TestEnvironmentDefinition<?>>> parts = new ArrayList<>();
            for (TestEnvironmentDefinition<?> d : definitions) parts.add(Holder.direct(d));
            environment = new TestEnvironmentDefinition.AllOf(parts);
        }
        Holder<TestEnvironmentDefinition<?>> holder = Holder.direct(environment);
        if (environments.putIfAbsent(name, holder) != null) throw new IllegalArgumentException("Duplicate test environment " + name);
        return holder;
    }

    public void registerTest(Identifier name, GameTestInstance test) {
        if (tests.putIfAbsent(name, test) != null) throw new IllegalArgumentException("Duplicate game test " + name);
    }

    public Map<Identifier, GameTestInstance> getTests() {
        return Collections.unmodifiableMap(tests);
    }
}

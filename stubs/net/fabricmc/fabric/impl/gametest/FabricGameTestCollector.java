// Stand-in for Fabric Game Test API's discovery: the @GameTest methods of every "fabric-gametest" entry point.
package net.fabricmc.fabric.impl.gametest;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.List;

import net.fabricmc.fabric.api.gametest.v1.GameTest;
import net.fabricmc.loader.impl.FabricLoaderImpl;
import net.minecraft.gametest.framework.GameTestHelper;
import net.minecraft.gametest.framework.GameTestRunner;

public final class FabricGameTestCollector {
    public static final String ENTRYPOINT = "fabric-gametest";

    private FabricGameTestCollector() {
    }

    /** One case per @GameTest method, named modid:method, in name order within each class. */
    public static List<GameTestRunner.Case> collect() {
        List<GameTestRunner.Case> cases = new ArrayList<>();
        for (FabricLoaderImpl.EntrypointEntry<Object> entry
                : FabricLoaderImpl.INSTANCE.getEntrypointEntries(ENTRYPOINT, Object.class)) {
            Object instance = entry.entrypoint();
            Method[] methods = instance.getClass().getMethods();
            Arrays.sort(methods, Comparator.comparing(Method::getName));
            for (Method method : methods) {
                GameTest test = method.getAnnotation(GameTest.class);
                if (test == null) continue;
                if (method.getParameterCount() != 1 || method.getParameterTypes()[0] != GameTestHelper.class
                        || method.getReturnType() != void.class) {
                    throw new IllegalStateException("@GameTest method " + method
                            + " must be public void and take a single GameTestHelper");
                }
                Object target = Modifier.isStatic(method.getModifiers()) ? null : instance;
                cases.add(new GameTestRunner.Case(entry.modId() + ":" + method.getName(), test.maxTicks(),
                        helper -> invoke(method, target, helper)));
            }
        }
        return cases;
    }

    private static void invoke(Method method, Object target, GameTestHelper helper) {
        try {
            method.invoke(target, helper);
        } catch (InvocationTargetException e) {
            Throwable cause = e.getCause();
            if (cause instanceof RuntimeException r) throw r;
            if (cause instanceof Error err) throw err;
            throw new RuntimeException(cause);
        } catch (IllegalAccessException e) {
            throw new IllegalStateException("Cannot call " + method, e);
        }
    }
}

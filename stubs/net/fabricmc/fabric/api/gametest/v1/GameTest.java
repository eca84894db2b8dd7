// Stand-in for Fabric Game Test API's @GameTest: marks a public void method(GameTestHelper) of a fabric-gametest
// entry point as a game test.
package net.fabricmc.fabric.api.gametest.v1;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Target(ElementType.METHOD)
@Retention(RetentionPolicy.RUNTIME)
public @interface GameTest {
    /** The structure the test runs in. */
    String structure() default "fabric-gametest-api-v1:empty";

    /** Ticks the test may take before it fails. */
    int maxTicks() default 20;
}

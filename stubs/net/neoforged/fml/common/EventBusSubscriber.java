// Stand-in for FML's @EventBusSubscriber: FML registers the class's static @SubscribeEvent
// methods on the mod bus (mod-bus events) or on NeoForge.EVENT_BUS (the rest), on the listed sides.
package net.neoforged.fml.common;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

import net.neoforged.api.distmarker.Dist;

@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.TYPE)
public @interface EventBusSubscriber {
    Dist[] value() default { Dist.CLIENT, Dist.DEDICATED_SERVER };

    /** The owning mod; empty means the mod whose files hold the class. */
    String modid() default "";
}

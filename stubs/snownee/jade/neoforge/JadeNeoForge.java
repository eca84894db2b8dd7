// Stand-in for Jade's NeoForge entry: finds the plugins as the mods' classes annotated @WailaPlugin.
package snownee.jade.neoforge;

import java.util.ArrayList;
import java.util.List;

import net.neoforged.api.distmarker.Dist;
import net.neoforged.fml.loading.ModScanner;

import snownee.jade.Jade;
import snownee.jade.api.IWailaPlugin;
import snownee.jade.api.WailaPlugin;

public final class JadeNeoForge {
    private JadeNeoForge() {
    }

    /** Called by FML once the mods are set up; on the client the tooltip components are registered too. */
    public static void init(Dist dist) {
        ClassLoader loader = Thread.currentThread().getContextClassLoader();
        if (loader == null) loader = JadeNeoForge.class.getClassLoader();
        List<IWailaPlugin> found = new ArrayList<>();
        for (ModScanner.ModFile file : ModScanner.scan(loader)) {
            for (String name : file.classAnnotations().getOrDefault(WailaPlugin.class.getName(), List.of())) {
                try {
                    Class<?> type = Class.forName(name, true, loader);
                    var ctor = type.getDeclaredConstructor();
                    ctor.setAccessible(true);
                    found.add((IWailaPlugin) ctor.newInstance());
                } catch (ReflectiveOperationException | ClassCastException e) {
                    throw new IllegalStateException("Cannot load Jade plugin " + name, e);
                }
            }
        }
        Jade.init(found);
        if (dist == Dist.CLIENT) Jade.initClient();
    }
}

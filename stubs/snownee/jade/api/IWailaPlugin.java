// Stand-in for Jade's IWailaPlugin: a mod's plugin, found by Jade and asked to register its providers.
package snownee.jade.api;

public interface IWailaPlugin {
    default void register(IWailaCommonRegistration registration) {
    }

    default void registerClient(IWailaClientRegistration registration) {
    }
}

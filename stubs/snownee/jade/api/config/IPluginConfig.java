// Stand-in for Jade's IPluginConfig: the plugin settings handed to components (no options are read here).
package snownee.jade.api.config;

public interface IPluginConfig {
}

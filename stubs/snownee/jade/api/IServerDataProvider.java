// Stand-in for Jade's IServerDataProvider: runs on the server and writes the data sent to the looking client.
package snownee.jade.api;

import net.minecraft.nbt.CompoundTag;

public interface IServerDataProvider<T> extends IJadeProvider {
    void appendServerData(CompoundTag data, T accessor);
}

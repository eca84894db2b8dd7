// Stand-in for Minecraft's ReloadableServerRegistries: the loot tables read from data/*/loot_table/**.json.
package net.minecraft.server;

import com.google.gson.JsonElement;
import java.util.HashMap;
import java.util.Map;
import net.minecraft.resources.Identifier;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.packs.resources.DataFiles;
import net.minecraft.world.level.storage.loot.LootTable;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ReloadableServerRegistries {
    private static final Logger LOGGER = LoggerFactory.getLogger(ReloadableServerRegistries.class);

    public static class Holder {
        private final Map<Identifier, LootTable> lootTables = new HashMap<>();

        public Holder() {
            // Parses the loot table files once, when the holder is built, whereas Minecraft's
            // holder is given tables already loaded by the data pack reload.
            for (Map.Entry<Identifier, JsonElement> e : DataFiles.listJson("loot_table").entrySet()) {
                try {
                    lootTables.put(e.getKey(), LootTable.fromJson(e.getValue()));
                } catch (RuntimeException ex) {
                    LOGGER.error("Couldn't parse element {} of loot_table: {}", e.getKey(), ex.getMessage());
                }
            }
            LOGGER.info("Loaded {} loot tables", lootTables.size());
        }

        /** The table, or LootTable.EMPTY when none is loaded under that key. */
        public LootTable getLootTable(ResourceKey<LootTable> key) {
            return lootTables.getOrDefault(key.identifier(), LootTable.EMPTY);
        }
    }
}

// Stand-in for Minecraft's ServerLevel: a server-side Level that ticks, holds saved data and forced
// chunks, and saves/loads its blocks, block entities and saved data under a world folder.
package net.minecraft.server.level;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import net.minecraft.core.BlockPos;
import net.minecraft.core.RegistryAccess;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.NbtIo;
import net.minecraft.resources.Identifier;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.MinecraftServer;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.properties.Property;
import net.minecraft.world.level.storage.DimensionDataStorage;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ServerLevel extends Level {
    private static final Logger LOGGER = LoggerFactory.getLogger(ServerLevel.class);
    private static final String BLOCKS_FILE = "blocks.dat";
    private final MinecraftServer server;
    private final DimensionDataStorage dataStorage;
    private final Set<Long> forcedChunks = new LinkedHashSet<>();

    public ServerLevel(MinecraftServer server, ResourceKey<Level> dimension) {
        super(dimension, false);
        this.server = server;
        this.dataStorage = new DimensionDataStorage(this::registryAccess);
    }

    @Override
    public MinecraftServer getServer() {
        return server;
    }

    @Override
    public RegistryAccess registryAccess() {
        return server.registryAccess();
    }

    public DimensionDataStorage getDataStorage() {
        return dataStorage;
    }

    /** Marks a chunk as kept loaded; returns whether that changed anything. */
    public boolean setChunkForced(int x, int z, boolean forced) {
        long key = ChunkPos.asLong(x, z);
        return forced ? forcedChunks.add(key) : forcedChunks.remove(key);
    }

    /** One game tick: scheduled block ticks, entities, then block entity tickers. */
    public void tick() {
        // Only game time and these three steps run; Minecraft's level tick also handles weather,
        // day time, the chunk source, raids and more.
        gameTime++;
        runScheduledTicks();
        tickEntities();
        tickBlockEntities();
    }

    // ---- persistence ----

    /** The overworld lives in the world folder itself, other dimensions under dimensions/<ns>/<path>. */
    private Path folder(Path worldDir) {
        Identifier id = dimension().identifier();
        // The Nether and the End also go under dimensions/ here, whereas Minecraft stores them in
        // the DIM-1 and DIM1 folders.
        return dimension().equals(OVERWORLD) ? worldDir
                : worldDir.resolve("dimensions").resolve(id.getNamespace()).resolve(id.getPath());
    }

    /** Writes block states (palette of registry id + properties), block entities and dirty saved data. */
    public void save(Path worldDir) {
        Path dir = folder(worldDir);
        CompoundTag root = new CompoundTag();
        root.putLong("GameTime", gameTime);
        ListTag palette = new ListTag();
        Map<BlockState, Integer> index = new HashMap<>();
        int n = states.size();
        int[] xs = new int[n], ys = new int[n], zs = new int[n], ss = new int[n];
        int i = 0;
        for (Map.Entry<Long, BlockState> e : states.entrySet()) {
            BlockPos pos = unpack(e.getKey());
            Integer idx = index.get(e.getValue());
            if (idx == null) {
                idx = palette.size();
                index.put(e.getValue(), idx);
                palette.add(writeState(e.getValue()));
            }
            xs[i] = pos.getX();
            ys[i] = pos.getY();
            zs[i] = pos.getZ();
            ss[i++] = idx;
        }
        root.put("palette", palette);
        root.putIntArray("x", xs);
        root.putIntArray("y", ys);
        root.putIntArray("z", zs);
        root.putIntArray("state", ss);
        ListTag bes = new ListTag();
        for (BlockEntity be : blockEntities.values()) {
            try {
                bes.add(be.saveWithFullMetadata(registryAccess()));
            } catch (RuntimeException ex) {
                LOGGER.error("Failed to save block entity at {}", be.getBlockPos(), ex);
            }
        }
        root.put("block_entities", bes);
        List<Long> forced = new ArrayList<>(forcedChunks);
        int[] fx = new int[forced.size()], fz = new int[forced.size()];
        for (int k = 0; k < fx.length; k++) {
            fx[k] = (int) (long) forced.get(k);
            fz[k] = (int) (forced.get(k) >>> 32);
        }
        root.putIntArray("forced_x", fx);
        root.putIntArray("forced_z", fz);
        try {
            NbtIo.writeCompressed(root, dir.resolve(BLOCKS_FILE));
        } catch (IOException ex) {
            LOGGER.error("Failed to save level {}", dimension().identifier(), ex);
        }
        dataStorage.setFolder(dir.resolve("data"));
        dataStorage.save();
    }

    /** Reads what save wrote (a missing file leaves the level empty); block entities join the level as on chunk load. */
    public void load(Path worldDir) {
        Path dir = folder(worldDir);
        dataStorage.setFolder(dir.resolve("data"));
        Path file = dir.resolve(BLOCKS_FILE);
        if (!Files.exists(file)) return;
        CompoundTag root;
        try {
            root = NbtIo.readCompressed(file);
        } catch (IOException ex) {
            LOGGER.error("Failed to read level {}", file, ex);
            return;
        }
        if (root == null) return;
        gameTime = root.getLongOr("GameTime", 0L);
        ListTag paletteTag = root.getListOrEmpty("palette");
        List<BlockState> palette = new ArrayList<>();
        for (int k = 0; k < paletteTag.size(); k++) palette.add(readState(paletteTag.getCompoundOrEmpty(k)));
        int[] xs = root.getIntArray("x").orElse(new int[0]);
        int[] ys = root.getIntArray("y").orElse(new int[0]);
        int[] zs = root.getIntArray("z").orElse(new int[0]);
        int[] ss = root.getIntArray("state").orElse(new int[0]);
        for (int k = 0; k < ss.length; k++) {
            BlockState state = ss[k] >= 0 && ss[k] < palette.size() ? palette.get(ss[k]) : Blocks.AIR.defaultBlockState();
            if (!state.isAir()) states.put(pack(xs[k], ys[k], zs[k]), state);
        }
        ListTag bes = root.getListOrEmpty("block_entities");
        for (int k = 0; k < bes.size(); k++) {
            CompoundTag tag = bes.getCompoundOrEmpty(k);
            BlockPos pos = new BlockPos(tag.getIntOr("x", 0), tag.getIntOr("y", 0), tag.getIntOr("z", 0));
            BlockState state = getBlockState(pos);
            if (!state.hasBlockEntity()) continue;
            BlockEntity be = BlockEntity.loadStatic(pos, state, tag, registryAccess());
            if (be != null) setBlockEntity(be);
        }
        int[] fx = root.getIntArray("forced_x").orElse(new int[0]);
        int[] fz = root.getIntArray("forced_z").orElse(new int[0]);
        for (int k = 0; k < Math.min(fx.length, fz.length); k++) setChunkForced(fx[k], fz[k], true);
    }

    @SuppressWarnings({"unchecked", "rawtypes"})
    private static CompoundTag writeState(BlockState state) {
        CompoundTag t = new CompoundTag();
        t.putString("Name", BuiltInRegistries.BLOCK.getKey(state.getBlock()).toString());
        if (!state.getValues().isEmpty()) {
            CompoundTag props = new CompoundTag();
            for (Map.Entry<Property<?>, Comparable<?>> e : state.getValues().entrySet()) {
                props.putString(e.getKey().getName(), ((Property) e.getKey()).getName((Comparable) e.getValue()));
            }
            t.put("Properties", props);
        }
        return t;
    }

    private static BlockState readState(CompoundTag t) {
        String name = t.getStringOr("Name", "minecraft:air");
        Block block = BuiltInRegistries.BLOCK.getOptional(Identifier.parse(name)).orElse(null);
        if (block == null) {
            LOGGER.warn("Unknown block {} in saved level, loading air", name);
            return Blocks.AIR.defaultBlockState();
        }
        BlockState state = block.defaultBlockState();
        CompoundTag props = t.getCompoundOrEmpty("Properties");
        for (String key : props.keySet()) {
            Property<?> p = block.getStateDefinition().getProperty(key);
            if (p != null) state = withValue(state, p, props.getStringOr(key, ""));
        }
        return state;
    }

    private static <T extends Comparable<T>> BlockState withValue(BlockState state, Property<T> p, String value) {
        return p.getValue(value).map(v -> state.setValue(p, v)).orElse(state);
    }
}

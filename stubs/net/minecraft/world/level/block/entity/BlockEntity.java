// Stand-in for Minecraft's BlockEntity: per-position data of a block, saved through ValueOutput/ValueInput,
// with data components moved between the block entity and its item.
package net.minecraft.world.level.block.entity;

import java.util.HashSet;
import java.util.Map;
import java.util.Optional;
import java.util.Set;
import net.minecraft.core.BlockPos;
import net.minecraft.core.HolderLookup;
import net.minecraft.core.component.DataComponentGetter;
import net.minecraft.core.component.DataComponentMap;
import net.minecraft.core.component.DataComponentType;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.protocol.Packet;
import net.minecraft.network.protocol.game.ClientGamePacketListener;
import net.minecraft.resources.Identifier;
import net.minecraft.util.ProblemReporter;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.storage.TagValueInput;
import net.minecraft.world.level.storage.TagValueOutput;
import net.minecraft.world.level.storage.ValueInput;
import net.minecraft.world.level.storage.ValueOutput;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public abstract class BlockEntity {
    private static final Logger LOGGER = LoggerFactory.getLogger(BlockEntity.class);
    private final BlockEntityType<?> type;
    protected final BlockPos worldPosition;
    private BlockState blockState;
    protected Level level;
    protected boolean remove;
    private DataComponentMap components = DataComponentMap.EMPTY;

    public BlockEntity(BlockEntityType<?> type, BlockPos pos, BlockState state) {
        if (!type.isValid(state)) {
            throw new IllegalStateException("Invalid block entity " + type + " state at " + pos + ", got " + state);
        }
        this.type = type;
        this.worldPosition = pos;
        this.blockState = state;
    }

    public BlockEntityType<?> getType() {
        return type;
    }

    public BlockPos getBlockPos() {
        return worldPosition;
    }

    public BlockState getBlockState() {
        return blockState;
    }

    public void setBlockState(BlockState state) {
        this.blockState = state;
    }

    public Level getLevel() {
        return level;
    }

    public void setLevel(Level level) {
        this.level = level;
    }

    public boolean hasLevel() {
        return level != null;
    }

    public boolean isRemoved() {
        return remove;
    }

    public void setRemoved() {
        remove = true;
    }

    public void clearRemoved() {
        remove = false;
    }

    /** Marks the block entity's data as changed (saves write every block entity, so nothing else is owed). */
    public void setChanged() {
    }

    /** Runs just before the block entity's block is replaced (not on a state change of the same block). */
    public void preRemoveSideEffects(BlockPos pos, BlockState state) {
    }

    // ---- persistence ----

    protected void loadAdditional(ValueInput in) {
    }

    protected void saveAdditional(ValueOutput out) {
    }

    public final void loadWithComponents(ValueInput in) {
        loadAdditional(in);
        components = in.read("components", DataComponentMap.CODEC).orElse(DataComponentMap.EMPTY);
    }

    public final void loadCustomOnly(ValueInput in) {
        loadAdditional(in);
    }

    public final void saveWithoutMetadata(ValueOutput out) {
        saveAdditional(out);
        if (!components.isEmpty()) out.store("components", DataComponentMap.CODEC, components);
    }

    public final void saveWithFullMetadata(ValueOutput out) {
        saveWithoutMetadata(out);
        saveId(out);
        out.putInt("x", worldPosition.getX());
        out.putInt("y", worldPosition.getY());
        out.putInt("z", worldPosition.getZ());
    }

    public void saveCustomOnly(ValueOutput out) {
        saveAdditional(out);
    }

    private void saveId(ValueOutput out) {
        Identifier id = BlockEntityType.getKey(type);
        if (id == null) throw new IllegalStateException(getClass() + " is missing a mapping! This is a bug!");
        out.putString("id", id.toString());
    }

    public final CompoundTag saveWithFullMetadata(HolderLookup.Provider regs) {
        TagValueOutput out = TagValueOutput.createWithContext(ProblemReporter.DISCARDING, regs);
        saveWithFullMetadata(out);
        return out.buildResult();
    }

    public final CompoundTag saveWithoutMetadata(HolderLookup.Provider regs) {
        TagValueOutput out = TagValueOutput.createWithContext(ProblemReporter.DISCARDING, regs);
        saveWithoutMetadata(out);
        return out.buildResult();
    }

    /** Creates the block entity named by the tag's "id" and loads it; null (logged) when that fails. */
    public static BlockEntity loadStatic(BlockPos pos, BlockState state, CompoundTag tag, HolderLookup.Provider regs) {
        String id = tag.getStringOr("id", "");
        Optional<BlockEntityType<?>> type;
        try {
            type = BuiltInRegistries.BLOCK_ENTITY_TYPE.getOptional(Identifier.parse(id));
        } catch (RuntimeException e) {
            type = Optional.empty();
        }
        if (type.isEmpty()) {
            LOGGER.error("Skipped BlockEntity with id {}", id);
            return null;
        }
        BlockEntity be;
        try {
            be = type.get().create(pos, state);
        } catch (RuntimeException e) {
            LOGGER.error("Failed to create block entity {} for block {} at position {}", id, state, pos, e);
            return null;
        }
        if (be == null) {
            LOGGER.warn("Skipping BlockEntity with id {} as it does not match block {} at {}", id, state, pos);
            return null;
        }
        try {
            be.loadWithComponents(TagValueInput.create(ProblemReporter.DISCARDING, regs, tag));
            return be;
        } catch (RuntimeException e) {
            LOGGER.error("Failed to load data for block entity {} for block {} at position {}", id, state, pos, e);
            return null;
        }
    }

    // ---- client sync ----

    public CompoundTag getUpdateTag(HolderLookup.Provider regs) {
        return new CompoundTag();
    }

    public Packet<ClientGamePacketListener> getUpdatePacket() {
        return null;
    }

    // ---- data components ----

    protected void applyImplicitComponents(DataComponentGetter input) {
    }

    protected void collectImplicitComponents(DataComponentMap.Builder builder) {
    }

    /** Strips from a saved tag what the item carries as components instead. */
    public void removeComponentsFromTag(ValueOutput out) {
    }

    /** Reads the item's components into this block entity; the ones it does not read stay attached to it. */
    @SuppressWarnings({"unchecked", "rawtypes"})
    public final void applyComponentsFromItemStack(ItemStack stack) {
        Set<DataComponentType<?>> read = new HashSet<>();
        applyImplicitComponents(new DataComponentGetter() {
            @Override
            public <T> T get(DataComponentType<? extends T> componentType) {
                read.add(componentType);
                return stack.get(componentType);
            }
        });
        DataComponentMap.Builder kept = DataComponentMap.builder();
        for (Map.Entry<DataComponentType<?>, Optional<?>> e : stack.getComponentsPatch().entrySet()) {
            if (e.getValue().isPresent() && !read.contains(e.getKey())) {
                kept.set((DataComponentType) e.getKey(), e.getValue().get());
            }
        }
        components = kept.build();
        // setChanged is empty in this stub, unlike Minecraft, where it marks the chunk as unsaved
        // and updates neighbouring comparators.
        setChanged();
    }

    /** The components an item of this block would carry: the kept ones plus the implicit ones. */
    public final DataComponentMap collectComponents() {
        DataComponentMap.Builder builder = DataComponentMap.builder();
        builder.addAll(components);
        collectImplicitComponents(builder);
        return builder.build();
    }

    public DataComponentMap components() {
        return components;
    }

    public void setComponents(DataComponentMap components) {
        this.components = components;
        setChanged();
    }
}

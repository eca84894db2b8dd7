/*
 * Builds small conduit layouts inside a test structure and checks what the transport code does
 * with items, fluids, energy and gas, along with saved data, datapack content, wrench edits,
 * port-edit payloads and integration hooks. Each public static scenario takes a GameTestHelper,
 * places blocks through the pipe and mode helpers, seeds containers or buffers, and then either
 * checks invariants on every tick, polls with succeedWhen, or waits a fixed number of ticks with
 * runAfterDelay before asserting. Conservation checks add container contents to buffered(...), so
 * an amount counts the same whether it sits in a container or in a conduit buffer. Scenarios that
 * need timing nest runAfterDelay calls, so later steps only run after earlier graph changes have
 * had ticks to settle. The static team set, the claim flag and the channel and provider registries
 * outlive a single scenario, so the scenarios that touch them clean up before succeeding.
 */
package dev.galranex.pipster.gametest;

import dev.galranex.pipster.Pipster;
import dev.galranex.pipster.api.PortMode;
import dev.galranex.pipster.api.ResourceKind;
import dev.galranex.pipster.block.ConduitBlock;
import dev.galranex.pipster.block.ConduitShapes;
import dev.galranex.pipster.blockentity.ConduitBlockEntity;
import dev.galranex.pipster.blockentity.TesseractBlockEntity;
import dev.galranex.pipster.core.filter.CardTier;
import dev.galranex.pipster.core.filter.FilterRule;
import dev.galranex.pipster.core.port.PortConfig;
import dev.galranex.pipster.core.port.PortSlot;
import dev.galranex.pipster.core.port.PortStatus;
import dev.galranex.pipster.core.tier.Tier;
import dev.galranex.pipster.menu.PortMenu;
import dev.galranex.pipster.network.PortEditPayload;
import dev.galranex.pipster.network.PortEdits;
import dev.galranex.pipster.recipe.EmptyContentsShapedRecipe;
import dev.galranex.pipster.registry.PipsterBlocks;
import dev.galranex.pipster.registry.PipsterComponents;
import dev.galranex.pipster.registry.PipsterItems;
import dev.galranex.pipster.resource.ItemKey;
import dev.galranex.pipster.transport.TransportService;

import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.registries.Registries;
import net.minecraft.gametest.framework.GameTestHelper;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.Container;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.LayeredCauldronBlock;
import net.minecraft.world.level.block.entity.ChestBlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.storage.loot.LootTable;
import net.minecraft.world.phys.AABB;

/**
 * In-game behaviour tests. Each scenario builds conduits inside the
 * {@code pipster:empty} template and asserts on block and block entity state.
 * Invariants such as conservation and per-tick throughput are checked every
 * tick with {@link GameTestHelper#onEachTick}.
 */
public final class PipsterGameTests {
    /**
     * Structure id for the template these scenarios are built in; positions below are relative to
     * it.
     */
    public static final String TEMPLATE = "pipster:empty";

    /**
     * Holds only static scenarios and helpers, so it is never instantiated.
     */
    private PipsterGameTests() {}

    /** Places a conduit at a template-relative position and returns its entity. */
    private static ConduitBlockEntity pipe(GameTestHelper h, BlockPos rel, ResourceKind kind, Tier tier) {
        // The default block state is used, so arm properties start at their defaults and the
        // placed conduit's own update logic works out its connections.
        h.setBlock(rel, PipsterBlocks.conduit(kind, tier).get().defaultBlockState());
        // Looked up after setBlock, because the block entity only exists once the block is placed.
        return h.getBlockEntity(rel, ConduitBlockEntity.class);
    }

    private static void mode(ConduitBlockEntity be, Direction side, PortMode mode) {
        // Port settings are keyed by the side's 3D data value, and sideOrCreate makes the per-side
        // data if it is not there yet, so the mode can be set on a bare conduit.
        be.sideOrCreate(side.get3DDataValue()).config.setMode(mode);
    }

    private static int count(Container c, Item item) {
        int n = 0;
        // Sums every slot holding the item, so a stack split over several slots still counts in
        // full; a container without the item gives 0.
        for (int i = 0; i < c.getContainerSize(); i++) if (c.getItem(i).is(item)) n += c.getItem(i).getCount();
        return n;
    }

    private static long buffered(ConduitBlockEntity... bes) {
        long t = 0;
        // Adds up the buffered amounts of all given conduits; the conservation checks add this to
        // container contents.
        for (ConduitBlockEntity b : bes) t += b.bufferedTotal();
        return t;
    }

    // ---- Transport scenarios. ----

    public static void itemsChestToChest(GameTestHelper h) {
        // Chests sit three blocks apart so the three conduits at a.east(1..3) fill the gap
        // exactly, with p3 touching chest b.
        BlockPos a = new BlockPos(1, 1, 1);
        BlockPos b = new BlockPos(5, 1, 1);
        h.setBlock(a, Blocks.CHEST);
        h.setBlock(b, Blocks.CHEST);
        Container ca = h.getBlockEntity(a, ChestBlockEntity.class);
        Container cb = h.getBlockEntity(b, ChestBlockEntity.class);
        ca.setItem(0, new ItemStack(Items.STONE, 64));
        ca.setItem(1, new ItemStack(Items.STONE, 64));

        ConduitBlockEntity p1 = pipe(h, a.east(), ResourceKind.ITEM, Tier.T2);
        ConduitBlockEntity p2 = pipe(h, a.east(2), ResourceKind.ITEM, Tier.T2);
        ConduitBlockEntity p3 = pipe(h, a.east(3), ResourceKind.ITEM, Tier.T2);
        // Only p1 is set to extract; p3 is left in its default mode and is expected to deliver
        // into chest b, since the test waits for all 128 stone to arrive there.
        mode(p1, Direction.WEST, PortMode.EXTRACT); // pull from the west container

        h.onEachTick(() -> {
            // 128 is the two seeded stacks of 64; any stone that leaves chest a has to show up in
            // a buffer or in chest b on the same tick, or the test fails at once.
            long total = count(ca, Items.STONE) + count(cb, Items.STONE) + buffered(p1, p2, p3);
            if (total != 128) h.fail("conservation violated: " + total);
        });
        h.succeedWhen(() -> {
            h.assertTrue(count(cb, Items.STONE) == 128, "target has " + count(cb, Items.STONE));
            // ARMS maps each direction to the block-state property that shows an arm; the WEST arm
            // of p1 faces the source chest, so its port should be drawn.
            h.assertTrue(h.getBlockState(a.east()).getValue(ConduitBlock.ARMS.get(Direction.WEST)), "port arm shown");
        });
    }

    /**
     * For example, at a cap of 2 per tick, 60 ticks can deliver at most 120 of the 256
     * cobblestone, so the line cannot finish in this window; the test only checks that some flow
     * happened.
     */
    public static void itemsT1Bottleneck(GameTestHelper h) {
        // T1 segment in the middle of an otherwise T5 line limits throughput.
        BlockPos a = new BlockPos(1, 1, 1);
        BlockPos b = new BlockPos(5, 1, 1);
        h.setBlock(a, Blocks.CHEST);
        h.setBlock(b, Blocks.CHEST);
        Container ca = h.getBlockEntity(a, ChestBlockEntity.class);
        Container cb = h.getBlockEntity(b, ChestBlockEntity.class);
        // Four stacks of 64 in slots 0 to 3, more than the bottleneck can move in the time
        // allowed.
        for (int i = 0; i < 4; i++) ca.setItem(i, new ItemStack(Items.COBBLESTONE, 64));

        ConduitBlockEntity p1 = pipe(h, a.east(), ResourceKind.ITEM, Tier.T5);
        pipe(h, a.east(2), ResourceKind.ITEM, Tier.T1);
        pipe(h, a.east(3), ResourceKind.ITEM, Tier.T5);
        mode(p1, Direction.WEST, PortMode.EXTRACT);

        // One-element array so the per-tick lambda can keep the previous count between calls; on
        // the first tick the difference is measured from 0.
        int[] last = {0};
        h.onEachTick(() -> {
            int now = count(cb, Items.COBBLESTONE);
            // Fails on the first tick where chest b gained more than 2 items, so a single burst
            // over the cap is caught, not only the average.
            if (now - last[0] > 2) h.fail("T1 segment exceeded: " + (now - last[0]) + " items in one tick");
            last[0] = now;
        });
        // 3 seconds: the T1 segment moves at most 2 items per tick.
        h.runAfterDelay(60L, () -> {
            h.assertTrue(count(cb, Items.COBBLESTONE) > 0, "something must flow");
            h.succeed();
        });
    }

    public static void filterBlocksNonMatching(GameTestHelper h) {
        BlockPos a = new BlockPos(1, 1, 1);
        // Chests are only three apart here, so p1 and p2 cover the gap and p2's east side faces
        // chest b.
        BlockPos b = new BlockPos(4, 1, 1);
        h.setBlock(a, Blocks.CHEST);
        h.setBlock(b, Blocks.CHEST);
        Container ca = h.getBlockEntity(a, ChestBlockEntity.class);
        Container cb = h.getBlockEntity(b, ChestBlockEntity.class);
        ca.setItem(0, new ItemStack(Items.STONE, 32));
        ca.setItem(1, new ItemStack(Items.DIRT, 32));

        ConduitBlockEntity p1 = pipe(h, a.east(), ResourceKind.ITEM, Tier.T3);
        ConduitBlockEntity p2 = pipe(h, a.east(2), ResourceKind.ITEM, Tier.T3);
        mode(p1, Direction.WEST, PortMode.EXTRACT);

        // Target accepts only dirt via a rule set plus a filter card placed in
        // the real card slot.
        ConduitBlockEntity.SideData target = p2.sideOrCreate(Direction.EAST.get3DDataValue());
        // The allowlist has a single rule matching the dirt id; it is set on p2's EAST side, the
        // port facing the target chest.
        target.config.filter().setRules(java.util.List.of(FilterRule.ofId("minecraft:dirt")));
        // The card goes into slot 0 of the side's card inventory; the assertion below expects
        // installedFilterCard() to reflect it as BASIC.
        target.cards.setItem(0, new ItemStack(PipsterItems.BASIC_FILTER.get()));

        // After 40 ticks the 32 dirt is expected to be in chest b while all 32 stone stays out,
        // since only dirt matches the rule.
        h.runAfterDelay(40L, () -> {
            h.assertTrue(count(cb, Items.DIRT) == 32, "dirt passes the allowlist");
            h.assertTrue(count(cb, Items.STONE) == 0, "stone blocked by target filter");
            h.assertTrue(target.config.installedFilterCard() == CardTier.BASIC, "card state applied from real slot");
            h.succeed();
        });
    }

    public static void fluidCauldronToCauldron(GameTestHelper h) {
        BlockPos a = new BlockPos(1, 1, 1);
        BlockPos b = new BlockPos(4, 1, 1);
        // Level 3 is the full water cauldron, so the source holds one full cauldron of water.
        h.setBlock(a, Blocks.WATER_CAULDRON.defaultBlockState().setValue(LayeredCauldronBlock.LEVEL, 3));
        h.setBlock(b, Blocks.CAULDRON);
        // The T3 line at z = 1 is expected to move the full cauldron, leaving the source as a
        // plain CAULDRON.
        ConduitBlockEntity p1 = pipe(h, a.east(), ResourceKind.FLUID, Tier.T3);
        pipe(h, a.east(2), ResourceKind.FLUID, Tier.T3);
        mode(p1, Direction.WEST, PortMode.EXTRACT);

        // Copper line to an empty target: the source is indivisible.
        BlockPos c = new BlockPos(1, 1, 4);
        BlockPos d = new BlockPos(4, 1, 4);
        h.setBlock(c, Blocks.WATER_CAULDRON.defaultBlockState().setValue(LayeredCauldronBlock.LEVEL, 3));
        h.setBlock(d, Blocks.CAULDRON);
        // This T1 line at z = 4 mirrors the T3 line above, so any difference in outcome comes from
        // the tier alone.
        ConduitBlockEntity q1 = pipe(h, c.east(), ResourceKind.FLUID, Tier.T1);
        pipe(h, c.east(2), ResourceKind.FLUID, Tier.T1);
        mode(q1, Direction.WEST, PortMode.EXTRACT);

        // Polled every tick until all four conditions hold together or the test times out; the
        // copper checks are only meaningful once the T3 transfer has finished.
        h.succeedWhen(() -> {
            BlockState tb = h.getBlockState(b);
            h.assertTrue(tb.is(Blocks.WATER_CAULDRON) && tb.getValue(LayeredCauldronBlock.LEVEL) == 3, "target full: " + tb);
            h.assertTrue(h.getBlockState(a).is(Blocks.CAULDRON), "source empty: " + h.getBlockState(a));
            h.assertTrue(h.getBlockState(c).is(Blocks.WATER_CAULDRON) && h.getBlockState(d).is(Blocks.CAULDRON),
                    "copper line moves nothing");
            // port(...) may return null when the side has no port yet, so the check and the
            // failure message both guard against it.
            PortSlot port = q1.port(Direction.WEST.get3DDataValue());
            h.assertTrue(port != null && port.status() == PortStatus.SOURCE_INDIVISIBLE,
                    "copper port status: " + (port == null ? null : port.status()));
        });
    }

    public static void energyGeneratorToConsumer(GameTestHelper h) {
        // Without the test content the energy blocks are not registered; returning right after
        // fail stops the method before it touches those registry objects.
        if (!dev.galranex.pipster.testcontent.TestContent.ENABLED) { h.fail("test content disabled"); return; }
        BlockPos a = new BlockPos(1, 1, 1);
        BlockPos b = new BlockPos(4, 1, 1);
        h.setBlock(a, dev.galranex.pipster.testcontent.TestContent.ENERGY_SOURCE.get());
        h.setBlock(b, dev.galranex.pipster.testcontent.TestContent.ENERGY_SINK.get());
        var src = h.getBlockEntity(a, dev.galranex.pipster.testcontent.TestEnergyBlockEntity.class);
        var dst = h.getBlockEntity(b, dev.galranex.pipster.testcontent.TestEnergyBlockEntity.class);
        // Energy is set straight on the block entity field; 20000 is the amount the conservation
        // check below expects on every tick.
        src.energy = 20000L;
        ConduitBlockEntity p1 = pipe(h, a.east(), ResourceKind.ENERGY, Tier.T2);
        ConduitBlockEntity p2 = pipe(h, a.east(2), ResourceKind.ENERGY, Tier.T2);
        mode(p1, Direction.WEST, PortMode.EXTRACT);

        // Source, consumer and both pipe buffers must always add up to the seeded 20000.
        h.onEachTick(() -> {
            long total = src.energy + dst.energy + buffered(p1, p2);
            if (total != 20000L) h.fail("energy conservation violated: " + total);
        });
        h.succeedWhen(() -> h.assertTrue(dst.energy == 20000L, "consumer has " + dst.energy));
    }

    public static void gasTankToTank(GameTestHelper h) {
        if (!dev.galranex.pipster.testcontent.TestContent.ENABLED) { h.fail("test content disabled"); return; }
        BlockPos a = new BlockPos(1, 1, 1);
        BlockPos b = new BlockPos(4, 1, 1);
        // Both ends are the same tank type; only tank a is seeded with gas.
        h.setBlock(a, dev.galranex.pipster.testcontent.TestContent.GAS_TANK.get());
        h.setBlock(b, dev.galranex.pipster.testcontent.TestContent.GAS_TANK.get());
        var ta = h.getBlockEntity(a, dev.galranex.pipster.testcontent.TestGasTankBlockEntity.class);
        var tb = h.getBlockEntity(b, dev.galranex.pipster.testcontent.TestGasTankBlockEntity.class);
        // The gas id and amount are set as plain fields, so tank a holds 1000 of the test gas
        // before the first tick.
        ta.gas = dev.galranex.pipster.PipsterCommon.TEST_GAS.id();
        ta.amount = 1000L;
        ConduitBlockEntity p1 = pipe(h, a.east(), ResourceKind.GAS, Tier.T1);
        ConduitBlockEntity p2 = pipe(h, a.east(2), ResourceKind.GAS, Tier.T1);
        mode(p1, Direction.WEST, PortMode.EXTRACT);

        // Holds tank b's amount from the previous tick, starting at 0, so each tick's gain can be
        // measured.
        final long[] last = {0};
        h.onEachTick(() -> {
            // The sum over both tanks and both buffers must stay at the seeded 1000 on every tick.
            if (ta.amount + tb.amount + buffered(p1, p2) != 1000L) h.fail("gas conservation violated");
            // T1 is 100 mB per tick for the whole segment.
            if (tb.amount - last[0] > 100) h.fail("T1 gas budget exceeded: " + (tb.amount - last[0]));
            last[0] = tb.amount;
        });
        // At up to 100 per tick, reaching 1000 takes at least 10 ticks.
        h.succeedWhen(() -> h.assertTrue(tb.amount == 1000L, "target has " + tb.amount));
    }

    public static void gasIntoProviderEndpoint(GameTestHelper h) {
        if (!dev.galranex.pipster.testcontent.TestContent.ENABLED) { h.fail("test content disabled"); return; }
        BlockPos a = new BlockPos(1, 1, 1);
        // The sink sits three blocks from the tank, at the far end of the two-pipe line.
        BlockPos s = new BlockPos(4, 1, 1);
        h.setBlock(a, dev.galranex.pipster.testcontent.TestContent.GAS_TANK.get());
        var ta = h.getBlockEntity(a, dev.galranex.pipster.testcontent.TestGasTankBlockEntity.class);
        ta.gas = dev.galranex.pipster.PipsterCommon.TEST_GAS.id();
        ta.amount = 1000L;
        // A sink that exists only as a registered provider, without its own block entity.
        var sink = dev.galranex.pipster.testcontent.ProvidedGasSink.place(h.getLevel(), h.absolutePos(s), 4000L);
        // An ordinary vanilla block with no block entity occupies the spot, so whatever the
        // conduit finds there comes from the provider registered above.
        h.setBlock(s, Blocks.LODESTONE);
        ConduitBlockEntity p1 = pipe(h, a.east(), ResourceKind.GAS, Tier.T1);
        ConduitBlockEntity p2 = pipe(h, a.east(2), ResourceKind.GAS, Tier.T1);
        mode(p1, Direction.WEST, PortMode.EXTRACT);

        h.onEachTick(() -> {
            // Conservation counts the provider's amount in place of a second tank.
            if (ta.amount + sink.amount + buffered(p1, p2) != 1000L) h.fail("gas conservation violated");
        });
        h.succeedWhen(() -> {
            // Both the amount and the gas id must match, so a transfer that stored the right
            // amount under another gas would still fail.
            h.assertTrue(sink.amount == 1000L
                    && dev.galranex.pipster.PipsterCommon.TEST_GAS.id().equals(sink.gas),
                    "provider sink has " + sink.amount);
            // Runs only on the poll where the assertions above pass, removing the provider before
            // the test ends so it does not remain registered at that position afterwards.
            dev.galranex.pipster.testcontent.ProvidedGasSink.remove(h.getLevel(), h.absolutePos(s));
        });
    }

    // ---- Datapack content. ----

    /** Every recipe that is not derived from a conduit block. */
    private static final java.util.List<String> OTHER_RECIPES = java.util.List.of(
            "advanced_filter_card", "basic_filter_card", "conductor_core", "conduit_wrench",
            "copper_sleeve", "gasket", "insulation", "port_ring", "precision_bolt", "precision_core",
            "precision_filter_card", "quantum_bolt", "quantum_core", "quantum_tesseract", "reinforcement",
            "reinforcement_bolt", "resonance_bolt", "resonance_core", "resonant_tesseract", "rule_card");

    /**
     * Checks that every expected recipe and block loot table is loaded, and that the pipster
     * namespace holds no recipes beyond the expected set.
     */
    public static void dataLoaded(GameTestHelper h) {
        MinecraftServer server = h.getLevel().getServer();
        // Conduit recipe names are derived from the registered blocks, so this
        // list stays correct when the conduit kinds or tiers change.
        java.util.List<String> recipes = new java.util.ArrayList<>(OTHER_RECIPES);
        java.util.List<String> loot = new java.util.ArrayList<>(
                java.util.List.of("resonant_tesseract", "quantum_tesseract"));
        // One recipe and one loot table per conduit kind and tier, so the expected counts grow
        // with either enum.
        for (var kind : ResourceKind.values()) for (Tier tier : Tier.values()) {
            String name = PipsterBlocks.conduitName(kind, tier);
            // Only T1 has a plain recipe; every higher tier is named after the conduit with
            // "_upgrade" appended. For example, a kind's T3 conduit named N expects the recipe
            // N_upgrade.
            recipes.add(tier == Tier.T1 ? name : name + "_upgrade");
            loot.add(name);
        }
        for (String r : recipes) {
            ResourceKey<net.minecraft.world.item.crafting.Recipe<?>> key =
                    ResourceKey.create(Registries.RECIPE, Pipster.id(r));
            // byKey returns an Optional, so a missing recipe shows up as isPresent() == false and
            // the message names it.
            h.assertTrue(server.getRecipeManager().byKey(key).isPresent(), "recipe missing: " + r);
        }
        // Counts every loaded recipe whose id namespace is pipster, including any the lists above
        // do not name.
        long ours = server.getRecipeManager().getRecipes().stream()
                .filter(x -> x.id().identifier().getNamespace().equals("pipster")).count();
        // Equality catches extra recipes as well as missing ones; together with the per-name check
        // above, it means no unexpected pipster recipe is loaded.
        h.assertTrue(ours == recipes.size(), "unexpected pipster recipe count " + ours);
        for (String l : loot) {
            ResourceKey<net.minecraft.world.level.storage.loot.LootTable> key =
                    ResourceKey.create(Registries.LOOT_TABLE, Pipster.id("blocks/" + l));
            // A missing table is detected by comparing against LootTable.EMPTY rather than null.
            h.assertTrue(server.reloadableRegistries().getLootTable(key) != LootTable.EMPTY,
                    "loot table missing: " + l);
        }
        // No waiting is needed: recipes and loot tables are already loaded when the test runs, so
        // it succeeds right away.
        h.succeed();
    }

    // ---- Core behaviours from outside. ----

    public static void bufferSurvivesBreakAndPlace(GameTestHelper h) {
        // One pipe on its own, so only its drop and its buffer are involved.
        BlockPos p = new BlockPos(2, 1, 2);
        ConduitBlockEntity be = pipe(h, p, ResourceKind.ITEM, Tier.T1);
        // Five diamonds go straight into the UP side's buffer, with no container taking part.
        be.sideOrCreate(Direction.UP.get3DDataValue()).buffer
                .forceAdd(ItemKey.of(Items.DIAMOND.getDefaultInstance()), 5, 0);

        // destroyBlock and the entity search need world coordinates, not template-relative ones.
        BlockPos abs = h.absolutePos(p);
        // The true argument makes the block drop as an item, which is what carries the buffer.
        h.getLevel().destroyBlock(abs, true);
        // Waits two ticks so the dropped item entities exist before the area is searched.
        h.runAfterDelay(2, () -> {
            // The search box reaches 2 blocks around the broken pipe so drops that scattered a
            // little are still found.
            List<ItemEntity> drops = h.getLevel().getEntitiesOfClass(ItemEntity.class, new AABB(abs).inflate(2));
            // Takes the first dropped stack of this T1 item conduit, or EMPTY when none dropped,
            // which the next assertion reports.
            ItemStack pipeItem = drops.stream().map(ItemEntity::getItem)
                    .filter(s -> s.is(PipsterBlocks.conduit(ResourceKind.ITEM, Tier.T1).get().asItem()))
                    .findFirst().orElse(ItemStack.EMPTY);
            h.assertTrue(!pipeItem.isEmpty(), "pipe dropped");
            h.assertTrue(pipeItem.has(PipsterComponents.STORED_CONTENTS.get()), "buffer travels in the item");
            // The upgrade recipes need an empty container, so a pipe still holding diamonds must
            // not count as one.
            h.assertTrue(!EmptyContentsShapedRecipe.isEmptyContainer(pipeItem),
                    "filled pipe is rejected by upgrade recipes");
            // The buffer travels only inside the pipe item and is never dropped
            // as separate item entities beside it.
            h.assertTrue(drops.stream().noneMatch(e -> e.getItem().is(Items.DIAMOND)),
                    "buffer content is not dropped a second time");

            // Placing the item restores the buffer.
            BlockPos p2 = new BlockPos(5, 1, 5);
            ConduitBlockEntity be2 = pipe(h, p2, ResourceKind.ITEM, Tier.T1);
            // Applies the dropped stack's components to a fresh pipe the way placing the item
            // would, so the five buffered diamonds should come back.
            be2.applyComponentsFromItemStack(pipeItem);
            h.assertTrue(be2.bufferedTotal() == 5, "buffer restored on placement: " + be2.bufferedTotal());

            // The save tag is free of resource state, so nothing can be restored
            // twice: what pick-block writes via saveCustomOnly carries settings,
            // never resources, and the buffer is no tag-only component beside it.
            net.minecraft.world.level.storage.TagValueOutput out =
                    net.minecraft.world.level.storage.TagValueOutput.createWithContext(
                            net.minecraft.util.ProblemReporter.DISCARDING, h.getLevel().registryAccess());
            // saveCustomOnly then removeComponentsFromTag leaves the data that pick-block writes;
            // the check below expects no resource ids in it.
            be2.saveCustomOnly(out);
            be2.removeComponentsFromTag(out);
            // Built from the TagValueOutput after both steps, so it is what would be stored.
            net.minecraft.nbt.CompoundTag clean = out.buildResult();
            // A text search for the diamond id is enough, since any buffered stack would name its
            // item there.
            h.assertTrue(!clean.toString().contains("minecraft:diamond"),
                    "pick-block data never carries resources: " + clean);
            // collectComponents() is what an item copy of the block would get; STORED_CONTENTS
            // must not be among them.
            h.assertTrue(!be2.collectComponents().has(PipsterComponents.STORED_CONTENTS.get()),
                    "buffers are no implicit component");
            // Removes the collected drops so they do not lie around in the test area.
            drops.forEach(Entity::discard);
            h.succeed();
        });
    }

    public static void nbtRoundTrip(GameTestHelper h) {
        BlockPos p = new BlockPos(2, 1, 2);
        ConduitBlockEntity be = pipe(h, p, ResourceKind.ITEM, Tier.T3);
        // Side index 2 is NORTH in Minecraft's 3D data value order (DOWN 0, UP 1, NORTH 2, SOUTH
        // 3, WEST 4, EAST 5).
        var sd = be.sideOrCreate(2);
        sd.config.setPriority(7);
        sd.config.setMode(PortMode.BOTH);
        // Two rules of different kinds, a tag rule and an id rule with a quantity, so both forms
        // must survive saving.
        sd.config.filter().setRules(List.of(
                FilterRule.ofTag("minecraft:logs"),
                new FilterRule("minecraft:stone", null, null, null, 12L, FilterRule.QuantityMode.TARGET_STOCK)));
        sd.cards.setItem(0, new ItemStack(PipsterItems.ADVANCED_FILTER.get()));
        // Nine iron ingots are buffered so the round trip also covers resource data.
        sd.buffer.forceAdd(ItemKey.of(new ItemStack(Items.IRON_INGOT)), 9, 0);

        net.minecraft.core.RegistryAccess regs = h.getLevel().registryAccess();
        // The full-metadata tag includes the block entity's type id, which loadStatic needs to
        // know what to build.
        net.minecraft.nbt.CompoundTag tag = be.saveWithFullMetadata(regs);
        // Builds a new block entity from the tag alone, using the original position and state; it
        // is never placed in the level.
        var loaded = net.minecraft.world.level.block.entity.BlockEntity.loadStatic(be.getBlockPos(),
                be.getBlockState(), tag, regs);
        h.assertTrue(loaded instanceof ConduitBlockEntity, "reload type");
        ConduitBlockEntity c = (ConduitBlockEntity) loaded;
        // side(2) returns null if the side was not restored, so the next check tests for null
        // first.
        var cs = c.side(2);
        h.assertTrue(cs != null && cs.config.priority() == 7 && cs.config.mode() == PortMode.BOTH, "settings survive");
        h.assertTrue(cs.config.filter().rules().size() == 2 && cs.config.filter().rule(1).quantity() == 12, "rules survive");
        h.assertTrue(cs.config.installedFilterCard() == CardTier.ADVANCED, "card survives");
        h.assertTrue(cs.buffer.total() == 9, "buffer survives");
        h.succeed();
    }

    // ---- Tesseract. ----

    public static void tesseractItems(GameTestHelper h) {
        BlockPos ta = new BlockPos(1, 1, 1);
        // The two tesseracts are placed far apart and not connected by conduits, so only the
        // channel can link them.
        BlockPos tb = new BlockPos(6, 1, 6);
        h.setBlock(ta, PipsterBlocks.RESONANT_TESSERACT.get());
        h.setBlock(tb, PipsterBlocks.RESONANT_TESSERACT.get());
        // Each tesseract has a chest directly above it, served through its UP side.
        h.setBlock(ta.above(), Blocks.CHEST);
        h.setBlock(tb.above(), Blocks.CHEST);
        Container ca = h.getBlockEntity(ta.above(), ChestBlockEntity.class);
        Container cb = h.getBlockEntity(tb.above(), ChestBlockEntity.class);
        ca.setItem(0, new ItemStack(Items.GOLD_INGOT, 64));

        TesseractBlockEntity a = h.getBlockEntity(ta, TesseractBlockEntity.class);
        TesseractBlockEntity b = h.getBlockEntity(tb, TesseractBlockEntity.class);
        // A fixed owner id so the channel's creator, the binds and the later delete all use the
        // same owner.
        java.util.UUID owner = new java.util.UUID(32343, 1);
        // Channels live in the global TransportService registry, not in the test level, which is
        // why the channel is deleted when the test passes.
        dev.galranex.pipster.core.tesseract.ChannelRegistry reg = TransportService.get().channels();
        dev.galranex.pipster.core.tesseract.Channel ch =
                reg.create(owner, ResourceKind.ITEM, "gametest", dev.galranex.pipster.core.tesseract.Visibility.PRIVATE);
        // Both members are bound to the same private ITEM channel under the same owner, so they
        // share one channel.
        reg.bind(a.member(), ResourceKind.ITEM, ch.id(), owner);
        reg.bind(b.member(), ResourceKind.ITEM, ch.id(), owner);
        // The source side extracts and the target side inserts; both are the UP side facing the
        // chests.
        a.member().side(ResourceKind.ITEM, Direction.UP.get3DDataValue()).config().setMode(PortMode.EXTRACT);
        b.member().side(ResourceKind.ITEM, Direction.UP.get3DDataValue()).config().setMode(PortMode.INSERT);

        h.succeedWhen(() -> {
            h.assertTrue(count(cb, Items.GOLD_INGOT) == 64, "target has " + count(cb, Items.GOLD_INGOT));
            h.assertTrue(count(ca, Items.GOLD_INGOT) == 0, "source empty");
            // Runs only once both assertions pass, removing the channel before the test finishes.
            reg.delete(owner, false, ch.id());
        });
    }

    // ---- Wrench. ----

    /**
     * Disconnecting an arm with the wrench must split the network, and
     * reconnecting it from the other end must join it again.
     */
    public static void wrenchArmToggleSplitsNetwork(GameTestHelper h) {
        BlockPos a = new BlockPos(1, 1, 1);
        BlockPos b = new BlockPos(2, 1, 1);
        // Two adjacent fluid pipes, expected to join into one network.
        ConduitBlockEntity p1 = pipe(h, a, ResourceKind.FLUID, Tier.T1);
        ConduitBlockEntity p2 = pipe(h, b, ResourceKind.FLUID, Tier.T1);
        // Wrench parts and arm indices use the 3D data value, so direction checks compare against
        // these ints.
        int east = Direction.EAST.get3DDataValue();
        int west = Direction.WEST.get3DDataValue();

        // Waits two ticks for the two pipes to form a shared network before any edits.
        h.runAfterDelay(2, () -> {
            h.assertTrue(p1.node().network() != null && p1.node().network() == p2.node().network(), "connected");

            // A hit on the centre's north face selects that face.
            int plate = Direction.NORTH.get3DDataValue();
            // The local point lies on the core's north side at z = 5/16, where hitPart is expected
            // to return the NORTH face index.
            int centre = wrenchPart(h, a, new net.minecraft.world.phys.Vec3(0.5, 0.5, 5 / 16.0));
            h.assertTrue(centre == plate, "centre face hit: " + centre);
            // wrenchArm returns a code the test reads as 0 = dismantle, 1 = disconnected and 2 =
            // reconnected; a centre face hit must give 0.
            h.assertTrue(p1.wrenchArm(centre, armVisible(h, a, centre)) == 0, "centre click dismantles");
            // The centre never disabled an arm: a hidden arm stays allowed.
            h.assertTrue(p1.armAllowed(Direction.NORTH), "centre click never disables a hidden arm");

            // Disconnecting the arm makes the permission part of the shape and
            // graph, so the segment really splits.
            int arm = wrenchPart(h, a, new net.minecraft.world.phys.Vec3(0.9, 0.5, 0.5));
            h.assertTrue(arm == east, "arm hit: " + arm);
            h.assertTrue(p1.wrenchArm(arm, armVisible(h, a, arm)) == 1, "arm disconnected");
            // Three ticks let the graph rebuild after the arm change before the split is checked.
            h.runAfterDelay(3, () -> {
                h.assertTrue(p1.node().network() != p2.node().network(), "split after disconnecting the arm");
                h.assertTrue(!h.getBlockState(a).getValue(ConduitBlock.ARMS.get(Direction.EAST)), "arm hidden");

                // Reconnecting is possible from the other end.
                int face = wrenchPart(h, b, new net.minecraft.world.phys.Vec3(5 / 16.0, 0.5, 0.5));
                h.assertTrue(face == west, "neighbour face hit: " + face);
                // Reconnecting from b is expected to enable both ends, as the next assertion
                // checks.
                h.assertTrue(p2.wrenchArm(face, armVisible(h, b, face)) == 2, "reconnected");
                h.assertTrue(p1.armAllowed(Direction.EAST) && p2.armAllowed(Direction.WEST), "both ends enabled");
                // Three more ticks let the graph merge the two networks again.
                h.runAfterDelay(3, () -> {
                    h.assertTrue(p1.node().network() == p2.node().network(), "joined again");
                    h.assertTrue(h.getBlockState(a).getValue(ConduitBlock.ARMS.get(Direction.EAST)), "arm visible again");
                    h.succeed();
                });
            });
        });
    }

    /** Runs the conduit part hit test at a block-local position. */
    private static int wrenchPart(GameTestHelper h, BlockPos rel, net.minecraft.world.phys.Vec3 local) {
        net.minecraft.world.level.block.state.BlockState s = h.getBlockState(rel);
        // Hit testing uses only the conduit kind, the arm mask from the block state and the local
        // point, so it works on the state without the block entity.
        return ConduitShapes.hitPart(((ConduitBlock) s.getBlock()).kind(), ConduitBlock.mask(s), local);
    }

    private static boolean armVisible(GameTestHelper h, BlockPos rel, int part) {
        // Each part index is a bit in the arm mask; for example, EAST is index 5, so it tests mask
        // & 32.
        return (ConduitBlock.mask(h.getBlockState(rel)) & (1 << part)) != 0;
    }

    // ---- Network packets. ----

    /**
     * The port screen is edited through C2S payloads, so the server-side checks
     * are what protect it. Invalid messages must leave the config untouched,
     * and valid ones must only change the port whose menu is open.
     */
    public static void packetValidation(GameTestHelper h) {
        // The chest gives p1 a WEST neighbour, so a port can exist on that side.
        BlockPos a = new BlockPos(1, 1, 1);
        h.setBlock(a, Blocks.CHEST);
        ConduitBlockEntity p1 = pipe(h, a.east(), ResourceKind.ITEM, Tier.T1);
        // A player made with quietPlayer, so the payload handler has a player and connection to
        // work with.
        ServerPlayer player = quietPlayer(h);
        BlockPos abs = h.absolutePos(a.east());
        // The player stands on top of the pipe, well within any distance limit; the final check
        // later moves the player away.
        player.snapTo(abs.getX() + 0.5, abs.getY() + 1, abs.getZ() + 0.5);

        // Two ticks let the pipe connect to the chest before any edits.
        h.runAfterDelay(2, () -> {
            var config = p1.sideOrCreate(Direction.WEST.get3DDataValue()).config;

            // Without an open menu session nothing can be changed at all.
            PortEdits.handle(player, new PortEditPayload(999, 1, config.revision(), PortEditPayload.OP_PRIORITY, 0, 42, ""));
            h.assertTrue(config.priority() == 0, "request without session must be ignored");

            // A request carrying an outdated revision.
            openSession(player, p1, Direction.WEST.get3DDataValue(), 101);
            h.assertTrue(player.containerMenu instanceof PortMenu, "menu opened");
            int id = player.containerMenu.containerId;
            // The revision is one lower than the config's current one, so the server treats it as
            // sent before the latest change.
            PortEdits.handle(player, new PortEditPayload(id, 2, config.revision() - 1, PortEditPayload.OP_PRIORITY, 0, 42, ""));
            h.assertTrue(config.priority() == 0, "stale revision must be rejected");

            // Out-of-range values are clamped and an out-of-range rule index is ignored.
            PortEdits.handle(player, new PortEditPayload(id, 3, config.revision(), PortEditPayload.OP_PRIORITY, 0, 1_000_000, ""));
            // 1,000,000 must be clamped down to MAX_PRIORITY, the upper bound this check expects.
            h.assertTrue(config.priority() == PortConfig.MAX_PRIORITY, "clamped priority: " + config.priority());
            // Rule index 54 is past the end of the empty rule list, so nothing may be added.
            PortEdits.handle(player, new PortEditPayload(id, 4, config.revision(), PortEditPayload.OP_TAG, 54, 0, "minecraft:logs"));
            h.assertTrue(config.filter().rules().isEmpty(), "out-of-range rule index must be ignored");

            // A filter item ghost-sets only the rule. The server takes the item
            // from ITS OWN carried stack (the client's claim is ignored) and
            // never consumes the player's real item.
            player.containerMenu.setCarried(new ItemStack(Items.EMERALD));
            PortEdits.handle(player, new PortEditPayload(id, 5, config.revision(), PortEditPayload.OP_GHOST, 0, 0, "minecraft:diamond"));
            h.assertTrue("minecraft:emerald".equals(config.filter().rule(0).id()),
                    "ghost uses server carried stack, not client text");
            // The carried stack must still be emerald afterwards, and it is then emptied so later
            // steps start clean.
            h.assertTrue(player.containerMenu.getCarried().is(Items.EMERALD), "ghost slot consumes nothing");
            player.containerMenu.setCarried(ItemStack.EMPTY);

            // Put a wrench in hand and a precision filter in the open port, then
            // paste to a second port: settings only, cards never.
            var side = p1.side(Direction.WEST.get3DDataValue());
            h.assertTrue(side.cards.isEmpty(), "no cards before");
            // The wrench is in the main hand when the copy request is sent.
            player.setItemInHand(net.minecraft.world.InteractionHand.MAIN_HAND,
                    new ItemStack(PipsterItems.WRENCH.get()));
            side.cards.setItem(0, new ItemStack(PipsterItems.PRECISION_FILTER.get()));
            // Copy from the open port, which at this point has the clamped priority and a
            // precision filter card.
            PortEdits.handle(player, new PortEditPayload(id, 6, config.revision(), PortEditPayload.OP_COPY, 0, 0, ""));

            // The second pipe is at z = 4, so the copy target is a separate pipe, not another side
            // of p1.
            ConduitBlockEntity p2 = pipe(h, new BlockPos(1, 1, 4), ResourceKind.ITEM, Tier.T1);
            var other = p2.sideOrCreate(Direction.WEST.get3DDataValue());
            // Opening a second session replaces player.containerMenu, so id2 belongs to p2's port.
            openSession(player, p2, Direction.WEST.get3DDataValue(), 102);
            int id2 = player.containerMenu.containerId;
            PortEdits.handle(player, new PortEditPayload(id2, 7, other.config.revision(), PortEditPayload.OP_PASTE, 0, 0, ""));
            h.assertTrue(other.config.priority() == config.priority(), "settings pasted");
            // The target must stay without cards, and installedFilterCard must read NONE although
            // the source held a precision filter.
            h.assertTrue(other.cards.isEmpty() && other.config.installedFilterCard() == CardTier.NONE,
                    "paste never creates cards");

            // Out of range, edits are ignored.
            player.snapTo(abs.getX() + 40, abs.getY(), abs.getZ());
            int before = other.config.priority();
            // Any accepted change would move the priority away from its value in before, whether
            // -5 were stored or clamped.
            PortEdits.handle(player, new PortEditPayload(id2, 8, other.config.revision(), PortEditPayload.OP_PRIORITY, 0, -5, ""));
            h.assertTrue(other.config.priority() == before, "distance check");
            h.succeed();
        });
    }

    /** Opens a server-side port menu session for the given conduit side. */
    private static void openSession(ServerPlayer player, ConduitBlockEntity be, int side, int windowId) {
        // Assigns containerMenu directly, with no network open packet, so later payloads find this
        // menu by windowId. The OpenData records the conduit's position, side and kind ordinal.
        player.containerMenu = PortMenu.serverSession(windowId, player.getInventory(),
                new PortMenu.OpenData(be.getBlockPos(), side, be.kind().ordinal(), false),
                dev.galranex.pipster.menu.PortTarget.conduit(be, side));
    }

    // ---- Lifecycle. ----

    public static void unloadReloadKeepsBuffersAndResumes(GameTestHelper h) {
        // Chests three apart, linked by two T1 pipes, with p1 extracting from chest a.
        BlockPos a = new BlockPos(1, 1, 1);
        BlockPos b = new BlockPos(4, 1, 1);
        h.setBlock(a, Blocks.CHEST);
        h.setBlock(b, Blocks.CHEST);
        Container ca = h.getBlockEntity(a, ChestBlockEntity.class);
        Container cb = h.getBlockEntity(b, ChestBlockEntity.class);
        ca.setItem(0, new ItemStack(Items.IRON_INGOT, 64));

        ConduitBlockEntity p1 = pipe(h, a.east(), ResourceKind.ITEM, Tier.T1);
        ConduitBlockEntity p2 = pipe(h, a.east(2), ResourceKind.ITEM, Tier.T1);
        mode(p1, Direction.WEST, PortMode.EXTRACT);
        // Three extra ingots in p1's UP buffer bring the expected total to 64 + 3 = 67.
        p1.sideOrCreate(Direction.UP.get3DDataValue()).buffer.forceAdd(ItemKey.of(new ItemStack(Items.IRON_INGOT)), 3, 0);

        // Five ticks let the transfer start before the simulated unload.
        h.runAfterDelay(5, () -> {
            // setRemoved on both pipes stands in for a chunk unload; the next line expects the
            // graph node to be gone.
            p1.setRemoved();
            p2.setRemoved();
            h.assertTrue(p1.node() == null, "unloaded pipe has no graph node");
            // clearRemoved brings them back the way a reload would, and the pipes must rejoin the
            // graph on their own.
            p1.clearRemoved();
            p2.clearRemoved();
            // After re-activation the buffer is intact and the transfer resumes
            // (checked after three seconds, without item loss).
            h.runAfterDelay(60, () -> {
                long total = count(ca, Items.IRON_INGOT) + count(cb, Items.IRON_INGOT) + buffered(p1, p2);
                // Counts both chests and both buffers; 67 means no ingot was lost or copied during
                // the unload and reload.
                h.assertTrue(total == 67, "no loss or duplication across unload/reload: " + total);
                // More than 3 in chest b shows the line moved items after the reload, not just
                // that the buffer was kept.
                h.assertTrue(count(cb, Items.IRON_INGOT) > 3, "transfer resumed after reload");
                h.succeed();
            });
        });
    }

    /** Names of the test methods above. */
    public static final List<String> NAMES = List.of(
            "itemsChestToChest", "itemsT1Bottleneck", "filterBlocksNonMatching",
            "fluidCauldronToCauldron", "energyGeneratorToConsumer", "gasTankToTank", "gasIntoProviderEndpoint",
            "dataLoaded", "bufferSurvivesBreakAndPlace", "nbtRoundTrip", "tesseractItems",
            "wrenchArmToggleSplitsNetwork", "packetValidation", "unloadReloadKeepsBuffersAndResumes");

    // ---- Cross-mod hooks as a player sees them. ----

    /** An owner that the test claim guard denies everywhere. */
    static final java.util.UUID CLAIM_DENIED_OWNER = java.util.UUID.fromString("00000000-0000-4000-8000-0000000c1a1d");
    /**
     * Static so the claim guard and team providers are registered at most once per server run,
     * even when the scenario runs again.
     */
    private static boolean claimProviderInstalled;

    /** Members of the test team. */
    static final java.util.Set<java.util.UUID> TEST_TEAM = java.util.concurrent.ConcurrentHashMap.newKeySet();

    /**
     * Claim guard, team and computer-control hooks in one scenario; the test
     * providers are registered only once.
     */
    public static void integrationHooks(GameTestHelper h) {
        // The flag is set before registering, so a later run skips both register calls.
        if (!claimProviderInstalled) {
            claimProviderInstalled = true;
            // The guard's check is true for any action whose actor equals CLAIM_DENIED_OWNER;
            // level, from and to are ignored.
            dev.galranex.pipster.integration.ClaimGuard.register("GameTest",
                    (level, actor, from, to) -> CLAIM_DENIED_OWNER.equals(actor));
            // Two owners count as teammates only while both are in TEST_TEAM; the set starts
            // empty, so no pair does.
            dev.galranex.pipster.core.tesseract.Teams.register("GameTest team",
                    (a, b) -> TEST_TEAM.contains(a) && TEST_TEAM.contains(b));
        }

        // One segment between two containers, carrying the denied owner.
        BlockPos a = new BlockPos(1, 1, 1);
        BlockPos b = new BlockPos(4, 1, 1);
        h.setBlock(a, Blocks.CHEST);
        h.setBlock(b, Blocks.CHEST);
        Container ca = h.getBlockEntity(a, ChestBlockEntity.class);
        Container cb = h.getBlockEntity(b, ChestBlockEntity.class);
        ca.setItem(0, new ItemStack(Items.STONE, 16));
        ConduitBlockEntity p1 = pipe(h, a.east(), ResourceKind.ITEM, Tier.T3);
        ConduitBlockEntity p2 = pipe(h, a.east(2), ResourceKind.ITEM, Tier.T3);
        // Both pipes of the first line belong to the denied owner, so their port is expected to
        // show CLAIM_PROTECTED and move nothing.
        p1.setOwner(CLAIM_DENIED_OWNER);
        p2.setOwner(CLAIM_DENIED_OWNER);
        mode(p1, Direction.WEST, PortMode.EXTRACT);

        // Two adjacent pipes with different owners, one of them denied by the
        // claim guard: they may not join until both owners share a team.
        ConduitBlockEntity r1 = pipe(h, new BlockPos(1, 1, 6), ResourceKind.ITEM, Tier.T1);
        ConduitBlockEntity r2 = pipe(h, new BlockPos(2, 1, 6), ResourceKind.ITEM, Tier.T1);
        r1.setOwner(CLAIM_DENIED_OWNER);
        // A random owner that is not the denied one, so r1 and r2 have different owners.
        r2.setOwner(java.util.UUID.randomUUID());

        // A computer port starts disabled: the line moves nothing until the
        // computer switches the port on, and the status says why.
        BlockPos c = new BlockPos(1, 1, 3);
        BlockPos d = new BlockPos(4, 1, 3);
        h.setBlock(c, Blocks.CHEST);
        h.setBlock(d, Blocks.CHEST);
        Container cc = h.getBlockEntity(c, ChestBlockEntity.class);
        Container cd = h.getBlockEntity(d, ChestBlockEntity.class);
        cc.setItem(0, new ItemStack(Items.DIRT, 16));
        ConduitBlockEntity q1 = pipe(h, c.east(), ResourceKind.ITEM, Tier.T3);
        pipe(h, c.east(2), ResourceKind.ITEM, Tier.T3);
        mode(q1, Direction.WEST, PortMode.EXTRACT);
        PortConfig computerPort = q1.sideOrCreate(Direction.WEST.get3DDataValue()).config;
        // In COMPUTER mode the port stays off until setComputerEnabled(true) is called below.
        computerPort.setRedstone(dev.galranex.pipster.core.port.RedstoneMode.COMPUTER);

        // The standard permission nodes match the operator check.
        ServerPlayer player = quietPlayer(h);
        // Both nodes are expected to give the same answer as isOperator for this player, whatever
        // it is.
        h.assertTrue(dev.galranex.pipster.PipsterPermissions.check(player, "admin")
                        == dev.galranex.pipster.PipsterPermissions.isOperator(player),
                "admin node = operator check");
        h.assertTrue(dev.galranex.pipster.PipsterPermissions.check(player, "command")
                        == dev.galranex.pipster.PipsterPermissions.isOperator(player),
                "command node = operator check");

        // Thirty ticks is enough time for any transfer to start, so an empty target means the
        // lines really are blocked.
        h.runAfterDelay(30, () -> {
            h.assertTrue(count(cb, Items.STONE) == 0 && count(ca, Items.STONE) == 16, "claim-protected port moves nothing");
            PortSlot claimed = p1.port(Direction.WEST.get3DDataValue());
            h.assertTrue(claimed != null && claimed.status() == PortStatus.CLAIM_PROTECTED,
                    "status: " + (claimed == null ? null : claimed.status()));
            // r1 must have a network but not share it with r2, showing the claim stops the join.
            h.assertTrue(r1.node().network() != null && r1.node().network() != r2.node().network(),
                    "no join across the claim");

            // The computer port stays off until enabled, and its status says so.
            h.assertTrue(count(cd, Items.DIRT) == 0, "computer port is off");
            PortSlot off = q1.port(Direction.WEST.get3DDataValue());
            h.assertTrue(off != null && off.status() == PortStatus.COMPUTER_OFF,
                    "status: " + (off == null ? null : off.status()));

            // After enabling, changed() on the port target is called so the transport code picks
            // up the new state.
            computerPort.setComputerEnabled(true);
            dev.galranex.pipster.menu.PortTarget.conduit(q1, Direction.WEST.get3DDataValue()).changed();
            h.runAfterDelay(30, () -> {
                h.assertTrue(count(cd, Items.DIRT) == 16, "computer switched the port on");

                // Teams come and go without any graph change of their own, so
                // connectivity has to be re-evaluated explicitly.
                TEST_TEAM.add(CLAIM_DENIED_OWNER);
                // Adds r2's actual owner, so the team check sees both owners as teammates.
                TEST_TEAM.add(r2.owner());
                // Invalidate drops any team answers already worked out, so the new members are
                // looked up again.
                dev.galranex.pipster.core.tesseract.Teams.invalidate();
                dev.galranex.pipster.transport.LevelTransport lt =
                        dev.galranex.pipster.transport.TransportService.forLevel(h.getLevel());
                // Queueing both pipes makes the transport code reconnect them, since no block
                // changed.
                lt.queueRefresh(r1);
                lt.queueRefresh(r2);
                h.runAfterDelay(10, () -> {
                    h.assertTrue(r1.node().network() != null && r1.node().network() == r2.node().network(),
                            "teammates' pipes join across the claim");
                    // Clearing the team and invalidating again leaves the next run starting with
                    // no teammates.
                    TEST_TEAM.clear();
                    dev.galranex.pipster.core.tesseract.Teams.invalidate();
                    h.succeed();
                });
            });
        });
    }

    /** A creative-mode player on an embedded connection, for packet-handler tests. */
    static ServerPlayer quietPlayer(GameTestHelper h) {
        // The player is created in the test level, so it shares the server and level with the
        // scenario.
        MinecraftServer server = h.getLevel().getServer();
        // The cookie uses a random profile id so several test players do not share an identity.
        net.minecraft.server.network.CommonListenerCookie cookie =
                net.minecraft.server.network.CommonListenerCookie.createInitial(
                        new com.mojang.authlib.GameProfile(java.util.UUID.randomUUID(), "test-mock-player"), false);
        // Overriding gameMode makes the player report CREATIVE without setting up the server's
        // game mode handling.
        ServerPlayer player = new ServerPlayer(server, h.getLevel(), cookie.gameProfile(), cookie.clientInformation()) {
            @Override
            public net.minecraft.world.level.GameType gameMode() {
                return net.minecraft.world.level.GameType.CREATIVE;
            }
        };
        // A serverbound Connection, as for a client connecting to this server.
        net.minecraft.network.Connection connection = new net.minecraft.network.Connection(
                net.minecraft.network.protocol.PacketFlow.SERVERBOUND);
        // The embedded channel attaches the connection to an in-memory Netty channel, so it has a
        // live channel without a socket; the channel object is not kept.
        new io.netty.channel.embedded.EmbeddedChannel(connection);
        // The listener is built only for its effect of linking the player and the connection; its
        // reference is not stored.
        new net.minecraft.server.network.ServerGamePacketListenerImpl(server, connection, player, cookie);
        // The player is not added to the level, so it only exists for the handler calls it is
        // passed to.
        return player;
    }
}

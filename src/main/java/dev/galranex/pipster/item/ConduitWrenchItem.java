/*
 * Handles the wrench's use on conduits and its own profile switching. A use on a conduit works out
 * which part was clicked from the block-local hit point and the block's connection mask. Then, on
 * the server, it either toggles an arm or breaks the block when sneaking, or opens the port menu,
 * or shows network diagnostics. Sneak-using in the air advances the active profile kept in the
 * stack's WRENCH_STATE component, wrapping after PROFILES, and the tooltip reads that same
 * component.
 */
package dev.galranex.pipster.item;

import dev.galranex.pipster.block.ConduitBlock;
import dev.galranex.pipster.block.ConduitShapes;
import dev.galranex.pipster.blockentity.ConduitBlockEntity;
import dev.galranex.pipster.menu.PortMenu;
import dev.galranex.pipster.registry.PipsterComponents;
import dev.galranex.pipster.transport.TransportService;

import java.util.function.Consumer;

import net.minecraft.ChatFormatting;
import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.TooltipFlag;
import net.minecraft.world.item.component.TooltipDisplay;
import net.minecraft.world.item.context.UseOnContext;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.Vec3;

/**
 * The Conduit Wrench: connect/disconnect arms, open port settings, show
 * network diagnostics and cycle through its profiles.
 */
public class ConduitWrenchItem extends Item {
    /**
     * Size of the profile cycle: active indices run 0 to 2 and are shown to players as 1 to 3.
     */
    public static final int PROFILES = 3;

    public ConduitWrenchItem(Properties properties) {
        super(properties.stacksTo(1));
    }

    /**
     * Picks the clicked part of the conduit. Shift-click toggles an arm, or
     * breaks the conduit when no arm is hit; a plain click on a side with a
     * port or handler opens its settings, elsewhere it shows diagnostics.
     */
    @Override
    public InteractionResult useOn(UseOnContext ctx) {
        Level level = ctx.getLevel();
        BlockPos pos = ctx.getClickedPos();
        BlockState state = level.getBlockState(pos);
        if (!(state.getBlock() instanceof ConduitBlock cb)) return InteractionResult.PASS;
        // Once the target is a conduit, the client just reports SUCCESS; every change below
        // happens on the server.
        if (level.isClientSide()) return InteractionResult.SUCCESS;
        Player player = ctx.getPlayer();
        // A null player, as with automated use, fails this pattern match and gets PASS.
        if (!(player instanceof ServerPlayer sp)) return InteractionResult.PASS;
        // Both the level's interaction check and the player's build permission must pass;
        // otherwise a message is shown and FAIL returns before anything changes.
        if (!level.mayInteract(player, pos) || !player.mayBuild()) {
            player.sendOverlayMessage(Component.translatable("message.pipster.no_permission"));
            return InteractionResult.FAIL;
        }
        if (!(level.getBlockEntity(pos) instanceof ConduitBlockEntity be)) return InteractionResult.FAIL;

        // Subtracting the block origin gives coordinates within the block. hitPart tests these
        // against the shapes for this kind and current mask, and a negative result means no arm
        // was hit.
        Vec3 local = ctx.getClickLocation().subtract(pos.getX(), pos.getY(), pos.getZ());
        int part = ConduitShapes.hitPart(cb.kind(), ConduitBlock.mask(state), local);

        // Shift-click: toggle the hit arm, or break the conduit when no arm was hit.
        if (player.isSecondaryUseActive()) {
            // Bit part of the mask tells wrenchArm whether that arm is currently connected, for
            // example part 3 with mask 0b001000 passes true. A miss counts as action 0 without
            // calling wrenchArm.
            int action = part < 0 ? 0 : be.wrenchArm(part, (ConduitBlock.mask(state) & (1 << part)) != 0);
            if (action == 0) {
                // Action 0 breaks the conduit with drops, attributed to the player.
                level.destroyBlock(pos, true, player);
            } else {
                // Pitch 1.4 is used only for action 2. The message says disconnected only for
                // action 1 and connected for every other non-zero action.
                level.playSound(null, pos, SoundEvents.COPPER_HIT, SoundSource.BLOCKS,
                        0.8F, action == 2 ? 1.4F : 0.8F);
                player.sendOverlayMessage(Component.translatable(action == 1
                        ? "message.pipster.arm_disconnected" : "message.pipster.arm_connected"));
            }
            return InteractionResult.CONSUME;
        }
        // Plain click on a side with a port or handler: open its settings.
        if (part >= 0 && be.side(part) != null
                && (be.port(part) != null || be.handlerPresent(part))) {
            // Reached only for a hit part whose side is non-null and that has a port or a handler
            // present.
            PortMenu.openConduit(sp, be, part);
            return InteractionResult.CONSUME;
        }
        sendDiagnostics(sp, be); // plain click elsewhere
        return InteractionResult.CONSUME;
    }

    /**
     * Shows the network id, tier, network size, port count and the
     * segment's current load and capacity (overlay).
     */
    private static void sendDiagnostics(ServerPlayer player, ConduitBlockEntity be) {
        // A conduit with no node, or a node not in a network, gets the paused message instead of
        // figures.
        var n = be.node();
        var net = n == null ? null : n.network();
        if (net == null) {
            player.sendOverlayMessage(Component.translatable("message.pipster.diag.paused")
                    .withStyle(ChatFormatting.YELLOW));
            return;
        }
        // Without a TransportService the tick falls back to 0, and that value is what used(tick)
        // reads the segment load at.
        long tick = TransportService.get() == null ? 0
                : TransportService.get().tick();
        // Argument order must match the key's placeholders: network id, tier level, network size,
        // port count, load, capacity.
        player.sendOverlayMessage(Component.translatable("message.pipster.diag",
                net.id, be.tier().level(), net.size(), net.ports().size(),
                n.segment.used(tick), n.segment.capacity()));
    }

    /** Sneak-use: switch to the next profile (overlay message). */
    @Override
    public InteractionResult use(Level level, Player player, InteractionHand hand) {
        ItemStack stack = player.getItemInHand(hand);
        // A plain use returns PASS and leaves the use unhandled.
        if (!player.isSecondaryUseActive()) return InteractionResult.PASS;
        if (!level.isClientSide()) {
            // A missing component falls back to WrenchState.EMPTY. Only the active index is
            // replaced and profiles are carried over, e.g. active 2 becomes (2 + 1) % 3 = 0.
            var s = stack.getOrDefault(PipsterComponents.WRENCH_STATE.get(),
                    PipsterComponents.WrenchState.EMPTY);
            int next = (s.active() + 1) % PROFILES;
            stack.set(PipsterComponents.WRENCH_STATE.get(),
                    new PipsterComponents.WrenchState(next, s.profiles()));
            // The number shown is next + 1, so index 0 appears as profile 1.
            player.sendOverlayMessage(Component.translatable("message.pipster.profile_selected", next + 1));
        }
        return InteractionResult.SUCCESS;
    }

    @Override
    public void appendHoverText(ItemStack stack, TooltipContext ctx, TooltipDisplay display,
                                Consumer<Component> tooltip, TooltipFlag flag) {
        // Four fixed usage lines, keyed wrench.1 through wrench.4.
        for (int i = 1; i <= 4; i++) {
            tooltip.accept(Component.translatable("tooltip.pipster.wrench." + i)
                    .withStyle(ChatFormatting.GRAY));
        }
        // Same EMPTY fallback as in use, so a fresh wrench shows profile 1.
        int active = stack.getOrDefault(PipsterComponents.WRENCH_STATE.get(),
                PipsterComponents.WrenchState.EMPTY).active();
        tooltip.accept(Component.translatable("tooltip.pipster.wrench.profile", active + 1)
                .withStyle(ChatFormatting.DARK_AQUA));
    }
}

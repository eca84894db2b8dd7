/*
 * Gives the port GUI one editable port, built either from a conduit side or from one tesseract
 * side for a given resource kind. Callers read config, buffer, cards and status through the
 * interface. They check isValid while the screen is open and call changed after an edit so the
 * owning block entity can react. Both validity checks apply the same rules for level, loaded
 * position, block entity identity and range. The tesseract check also requires a member.
 */
package dev.galranex.pipster.menu;

import dev.galranex.pipster.api.ResourceKind;
import dev.galranex.pipster.blockentity.ConduitBlockEntity;
import dev.galranex.pipster.blockentity.TesseractBlockEntity;
import dev.galranex.pipster.core.buffer.ResourceBuffer;
import dev.galranex.pipster.core.port.PortConfig;
import dev.galranex.pipster.core.port.PortSlot;
import dev.galranex.pipster.core.port.PortStatus;
import dev.galranex.pipster.core.tesseract.TesseractSide;

import net.minecraft.core.BlockPos;
import net.minecraft.world.Container;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.Vec3;

/**
 * One configurable port, abstracting over a conduit side and a tesseract side.
 * The per-port GUI binds to this. After any config/card change,
 * {@link #changed()} calls conduit {@code onConfigChanged} or tesseract
 * {@code onSideConfigChanged}.
 */
public interface PortTarget {

    /**
     * This is a squared distance, so the range is 8 blocks and no square root is needed. For
     * example, a player 6 blocks off on two axes is at 36 + 36 = 72, which is over 64 and fails.
     */
    double MAX_DISTANCE_SQR = 8.0 * 8.0;

    Level level();

    BlockPos pos();

    int side();

    ResourceKind kind();

    PortConfig config();

    ResourceBuffer buffer();

    Container cards();

    PortStatus status();

    boolean isTesseract();

    /** Block entity alive and in place, still a member (tesseract), loaded and within range. */
    boolean isValid(Player player);

    /** Run the change-effects after the screen edited this target. */
    void changed();

    static PortTarget conduit(ConduitBlockEntity be, int side) {
        // The side data is fetched once, when the target is built. Config, buffer and cards
        // therefore always come from this same SideData instance for the target's whole lifetime.
        ConduitBlockEntity.SideData sd = be.sideOrCreate(side);
        return new PortTarget() {
            @Override public Level level() { return be.getLevel(); }
            @Override public BlockPos pos() { return be.getBlockPos(); }
            @Override public int side() { return side; }
            @Override public ResourceKind kind() { return be.kind(); }
            @Override public PortConfig config() { return sd.config; }
            @Override public ResourceBuffer buffer() { return sd.buffer; }
            @Override public Container cards() { return sd.cards; }
            @Override public PortStatus status() {
                // Status is looked up again on each call. A side with no port slot reports OFFLINE
                // rather than null.
                PortSlot p = be.port(side);
                return p == null ? PortStatus.OFFLINE : p.status();
            }
            @Override public boolean isTesseract() { return false; }
            @Override public boolean isValid(Player player) {
                // no separate attachment check: when the conduit is gone the BE is
                // removed and the getBlockEntity identity check already fails
                Level l = be.getLevel();
                // The removal and null-level tests come before any call on the level, and isLoaded
                // is checked before getBlockEntity. The identity test fails if the position now
                // holds a different block entity.
                return !be.isRemoved() && l != null && l == player.level()
                    && l.isLoaded(be.getBlockPos())
                    && l.getBlockEntity(be.getBlockPos()) == be
                    && player.distanceToSqr(Vec3.atCenterOf(be.getBlockPos())) <= MAX_DISTANCE_SQR;
            }
            @Override public void changed() {
                be.onConfigChanged(side);
            }
        };
    }

    static PortTarget tesseract(TesseractBlockEntity be, ResourceKind kind, int side) {
        return new PortTarget() {
            // Unlike the conduit factory, the side is looked up through member() on every call, so
            // config, buffer and status follow the current member. This needs member() to be
            // non-null, which isValid checks.
            TesseractSide s() {
                return be.member().side(kind, side);
            }
            @Override public Level level() { return be.getLevel(); }
            @Override public BlockPos pos() { return be.getBlockPos(); }
            @Override public int side() { return side; }
            @Override public ResourceKind kind() { return kind; }
            @Override public PortConfig config() { return s().config(); }
            @Override public ResourceBuffer buffer() { return s().buffer(); }
            // Cards are held by the block entity itself for each kind and side, not by the
            // member's side object.
            @Override public Container cards() { return be.cards(kind, side); }
            @Override public PortStatus status() { return s().status(); }
            @Override public boolean isTesseract() { return true; }
            @Override public boolean isValid(Player player) {
                Level l = be.getLevel();
                // member() is also required here, so a tesseract with no member fails even when it
                // is in place and in range.
                return !be.isRemoved() && be.member() != null && l != null && l == player.level()
                    && l.isLoaded(be.getBlockPos())
                    && l.getBlockEntity(be.getBlockPos()) == be
                    && player.distanceToSqr(Vec3.atCenterOf(be.getBlockPos())) <= MAX_DISTANCE_SQR;
            }
            @Override public void changed() {
                be.onSideConfigChanged(kind, side);
            }
        };
    }
}

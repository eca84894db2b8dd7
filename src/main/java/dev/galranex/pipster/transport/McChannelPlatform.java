/*
 * Resolves a tesseract side to an endpoint on the adjacent block. resolve requires a live owner on
 * a server level and a loaded neighbour. A neighbouring tesseract then yields null, and a
 * same-kind conduit yields a PipeArrival feeding that level's scheduler. Any other block goes
 * through the claim check, then the provider lookup with a cache kept on the side. adjacentNetwork
 * reports the network of a neighbouring attached conduit, and unavailableStatus reports whether
 * the last claim check denied access.
 */
package dev.galranex.pipster.transport;

import dev.galranex.pipster.api.ResourceDomain;
import dev.galranex.pipster.blockentity.ConduitBlockEntity;
import dev.galranex.pipster.blockentity.TesseractBlockEntity;
import dev.galranex.pipster.core.endpoint.Endpoint;
import dev.galranex.pipster.core.endpoint.TransactionalEndpoint;
import dev.galranex.pipster.core.port.PortStatus;
import dev.galranex.pipster.core.resource.BudgetScale;
import dev.galranex.pipster.core.resource.ResourceKey;
import dev.galranex.pipster.core.tesseract.ChannelPlatform;
import dev.galranex.pipster.core.tesseract.TesseractSide;
import dev.galranex.pipster.integration.PipsterEndpointProviders;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.block.entity.BlockEntity;

/**
 * Binds a {@link TesseractSide} to its adjacent block: a neighbouring {@link ConduitBlockEntity} of the
 * same kind (delivery into that pipe's transport scheduler; other kinds are refused) or any world
 * resource via {@link PipsterEndpointProviders}, subject to the claim guard. Neighbouring tesseracts
 * are never bound.
 */
final class McChannelPlatform implements ChannelPlatform {

	private final TransportService service;

	McChannelPlatform(TransportService service) {
		this.service = service;
	}

	private static TesseractBlockEntity owner(TesseractSide side) {
		// Null when the owner is not a live tesseract block entity, which makes every caller
		// return null.
		return side.member().owner() instanceof TesseractBlockEntity be && !be.isRemoved() ? be : null;
	}

	@Override
	public Endpoint resolve(TesseractSide side, ResourceDomain preferred) {
		TesseractBlockEntity be = owner(side);
		if (be == null || !(be.getLevel() instanceof ServerLevel level)) return null;
		Direction dir = Direction.from3DDataValue(side.side());
		BlockPos np = be.getBlockPos().relative(dir);
		if (!level.isLoaded(np)) return null;
		BlockEntity nbe = level.getBlockEntity(np);
		if (nbe instanceof TesseractBlockEntity) return null; // no tesseract<->tesseract tunnel
		if (nbe instanceof ConduitBlockEntity c) {
			if (c.kind() != side.kind()) return null;
			// The conduit's port on the face pointing back at the tesseract; a conduit of another
			// kind was already refused.
			var p = c.port(dir.getOpposite().get3DDataValue());
			// Null when the level has no transport, which also yields no endpoint.
			LevelTransport lt = TransportService.forLevel(level);
			return p == null || lt == null ? null
					: new PipeArrival(lt.scheduler(side.kind()), p,
							preferred != null ? preferred : BudgetScale.budgetDomain(side.kind()));
		}
		// Access is checked for the tesseract's placer.
		if (dev.galranex.pipster.integration.ClaimGuard.deniesCached(
				side, level, be.placer(), be.getBlockPos(), np)) return null;
		// The cache is created on first use; any other object in platformCache is replaced.
		if (!(side.platformCache instanceof dev.galranex.pipster.platform.EndpointLookup.CacheSlot)) {
			side.platformCache = new dev.galranex.pipster.platform.EndpointLookup.CacheSlot();
		}
		return PipsterEndpointProviders.lookup().find(level, np, dir.getOpposite(),
				side.kind(), preferred, (dev.galranex.pipster.platform.EndpointLookup.CacheSlot) side.platformCache, side::wake);
	}

	@Override
	public PortStatus unavailableStatus(TesseractSide side) {
		return dev.galranex.pipster.integration.ClaimGuard.lastDenied(side)
				? PortStatus.CLAIM_PROTECTED : PortStatus.OFFLINE;
	}

	@Override
	public Object adjacentNetwork(TesseractSide side) {
		TesseractBlockEntity be = owner(side);
		if (be == null || !(be.getLevel() instanceof ServerLevel level)) return null;
		BlockPos np = be.getBlockPos().relative(Direction.from3DDataValue(side.side()));
		if (!level.isLoaded(np)) return null;
		// Null when the neighbour is not a conduit or its node is not attached.
		return level.getBlockEntity(np) instanceof ConduitBlockEntity c
				? (c.node() == null ? null : c.node().network()) : null;
	}

	/** Tesseract -> pipe delivery: hands channel output to the scheduler at the adjacent pipe port. */
	private record PipeArrival(dev.galranex.pipster.core.transfer.TransportScheduler scheduler,
			dev.galranex.pipster.core.port.PortSlot port, ResourceDomain domain) implements TransactionalEndpoint {
		/**
		 * Insert-only: extract moves nothing, scan reports a finished pass, and amountOf reports
		 * UNSUPPORTED.
		 */
		@Override public boolean supportsExtraction() { return false; }
		@Override public long insert(ResourceKey key, long amount, dev.galranex.pipster.core.tx.Tx tx) {
			// The amount accepted is whatever the scheduler takes at this port under the caller's
			// transaction.
			return scheduler.acceptFromChannel(port, key, amount, tx);
		}
		@Override public long extract(ResourceKey key, long amount, dev.galranex.pipster.core.tx.Tx tx) {
			return 0L;
		}
		@Override public int scan(int cursor, dev.galranex.pipster.core.endpoint.ResourceScanner scanner,
				dev.galranex.pipster.core.budget.WorkBudget work) {
			return 0;
		}
		@Override public long amountOf(ResourceKey key, dev.galranex.pipster.core.budget.WorkBudget work) {
			return UNSUPPORTED;
		}
	}
}

package dev.galranex.pipster.testcontent;

import dev.galranex.pipster.api.ResourceDomain;
import dev.galranex.pipster.api.ResourceKind;
import dev.galranex.pipster.api.TransferSemantics;
import dev.galranex.pipster.api.TransportEndpointProvider;
import dev.galranex.pipster.api.gas.GasHandler;
import dev.galranex.pipster.api.gas.GasStack;
import dev.galranex.pipster.integration.PipsterEndpointProviders;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;

/**
 * A gas handler that is not backed by a block entity. It is found only through
 * the {@link PipsterEndpointProviders} SPI, looked up by dimension and block
 * position. Sinks are added with {@link #place} and dropped with {@link #remove}.
 */
public final class ProvidedGasSink implements GasHandler {
	/**
	 * One sink per dimension and position. Placing again at the same key replaces the earlier sink
	 * and its contents.
	 */
	private static final Map<String, ProvidedGasSink> SINKS = new ConcurrentHashMap<>();

	private static String key(ServerLevel level, BlockPos pos) {
		// The key is the dimension's text form, "@", then the position packed into a long, so the
		// same coordinates in two dimensions give different keys.
		return level.dimension() + "@" + pos.asLong();
	}

	/** Register a sink at an absolute position. */
	public static ProvidedGasSink place(ServerLevel level, BlockPos absolutePos, long capacity) {
		ProvidedGasSink s = new ProvidedGasSink(capacity);
		SINKS.put(key(level, absolutePos), s);
		return s;
	}

	public static void remove(ServerLevel level, BlockPos absolutePos) {
		SINKS.remove(key(level, absolutePos));
	}

	/** Registers the provider that resolves placed sinks by position. */
	static void register() {
		PipsterEndpointProviders.register(new TransportEndpointProvider<PipsterEndpointProviders.Context, GasHandler>() {
			@Override
			public int apiVersion() {
				return 1;
			}

			@Override
			public ResourceKind kind() {
				return ResourceKind.GAS;
			}

			@Override
			public ResourceDomain domain() {
				return ResourceDomain.GAS;
			}

			@Override
			public TransferSemantics semantics() {
				return TransferSemantics.SIMULATE_EXECUTE;
			}

			@Override
			public GasHandler find(PipsterEndpointProviders.Context ctx, Runnable invalidationCallback) {
				// Returns null when no sink is placed at this position. The invalidation callback
				// is not used.
				return SINKS.get(key(ctx.level(), ctx.pos()));
			}
		});
	}

	public String gas = "";
	public long amount;
	public final long capacity;

	private ProvidedGasSink(long capacity) { this.capacity = capacity; }

	@Override public int tanks() { return 1; }

	@Override public GasStack gas(int t) {
		// The stored id is never cleared, because nothing is extracted. An empty sink therefore
		// reports EMPTY from the amount alone.
		return amount == 0 ? GasStack.EMPTY : new GasStack(gas, "", amount);
	}

	@Override public long capacity(int t) { return capacity; }

	@Override public long insert(String gasId, String components, long max, boolean simulate) {
		// Rejects non-positive amounts, any component data, and a different gas while not empty.
		// An empty sink accepts any id.
		if (max <= 0 || !components.isEmpty() || amount > 0 && !gas.equals(gasId)) return 0;
		// Capped by free space. With capacity 1000, amount 700 and max 500, this gives 300.
		long n = Math.min(max, capacity - amount);
		if (!simulate && n > 0) {
			gas = gasId;
			amount += n;
		}
		return n;
	}

	@Override public long extract(String gasId, String components, long max, boolean simulate) {
		return 0; // sink only
	}
}

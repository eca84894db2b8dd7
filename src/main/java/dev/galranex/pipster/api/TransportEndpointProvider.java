package dev.galranex.pipster.api;

/**
 * Endpoint provider contract for resource domains.
 *
 * @param <C> the endpoint context type
 * @param <H> the provider-defined handle bundle
 */
public interface TransportEndpointProvider<C, H> {

    int apiVersion();

    ResourceKind kind();

    ResourceDomain domain();

    /**
     * Tells callers whether to wrap transfers in a transaction or to simulate and then execute.
     */
    TransferSemantics semantics();

    /**
     * Find the handle bundle for an endpoint context.
     */
    H find(C context, Runnable invalidate);
}

package dev.galranex.pipster.core.endpoint;

import dev.galranex.pipster.api.ResourceDomain;
import dev.galranex.pipster.core.port.PortSlot;
import dev.galranex.pipster.core.port.PortStatus;

/**
 * Maps a port and domain to an endpoint. unavailableStatus says why none is available.
 */
public interface EndpointResolver {

    Endpoint resolve(PortSlot port, ResourceDomain domain);

    /**
     * The status explaining an unavailable endpoint for {@code port};
     * {@code OFFLINE} by default.
     */
    default PortStatus unavailableStatus(PortSlot port) {
        return PortStatus.OFFLINE;
    }
}

package dev.galranex.pipster.core.tesseract;

import dev.galranex.pipster.api.ResourceDomain;
import dev.galranex.pipster.core.endpoint.Endpoint;
import dev.galranex.pipster.core.port.PortStatus;

/**
 * What the {@link ChannelService} needs from the host platform: resolving neighbouring
 * endpoints and identifying adjacent transport networks.
 */
public interface ChannelPlatform {
    /**
     * The endpoint next to a channel member's side, or {@code null} if none is available.
     * {@code requested == null} means no particular domain is requested.
     */
    Endpoint resolve(TesseractSide side, ResourceDomain requested);

    /**
     * The transport-identity object adjacent to a side, or {@code null} when nothing is
     * there. Channel movement refuses flows between sides sharing one.
     */
    Object adjacentNetwork(TesseractSide side);

    /**
     * The status reported when {@link #resolve} returns {@code null}; {@link PortStatus#OFFLINE}
     * by default.
     */
    default PortStatus unavailableStatus(TesseractSide side) {
        // ChannelService writes this status onto the side when extraction finds no endpoint.
        return PortStatus.OFFLINE;
    }
}

// Stand-in for Open Parties and Claims' party manager.
package xaero.pac.common.server.parties.party.api;

import java.util.UUID;

public interface IPartyManagerAPI {
    /** The party the player belongs to, or null. */
    IServerPartyAPI getPartyByMember(UUID player);
}

// Stand-in for Open Parties and Claims' server-side party.
package xaero.pac.common.server.parties.party.api;

import java.util.UUID;

public interface IServerPartyAPI {
    UUID getId();
}

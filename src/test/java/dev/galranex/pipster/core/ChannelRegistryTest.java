/*
 * Exercises ChannelRegistry's access rules with three players (owner, friend and stranger) and one
 * tier T4 tesseract member used for binding. The registry draws channel ids from UUID::randomUUID.
 * Each admin action is collected in adminLog through a sink set before every test, so tests can
 * check that only admin overrides are logged. channel creates an item channel named ch for the
 * owner with the given visibility.
 */
package dev.galranex.pipster.core;

import dev.galranex.pipster.api.ResourceKind;
import dev.galranex.pipster.core.tesseract.Channel;
import dev.galranex.pipster.core.tesseract.ChannelRegistry;
import dev.galranex.pipster.core.tesseract.ChannelRegistry.Result;
import dev.galranex.pipster.core.tesseract.Teams;
import dev.galranex.pipster.core.tesseract.TesseractMember;
import dev.galranex.pipster.core.tesseract.Visibility;
import dev.galranex.pipster.core.tier.Tier;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import static org.junit.jupiter.api.Assertions.*;

/** Who may see, bind, manage and delete tesseract channels. */
class ChannelRegistryTest {
    private final UUID owner = UUID.randomUUID();
    private final UUID friend = UUID.randomUUID();
    private final UUID stranger = UUID.randomUUID();
    private final List<String> adminLog = new ArrayList<>();
    /**
     * Each test gets a fresh registry and log, because JUnit creates a new instance for every test
     * method by default.
     */
    private final ChannelRegistry reg = new ChannelRegistry(UUID::randomUUID);
    /**
     * One member is shared by the bind tests; the tests expect it to start with no binding.
     */
    private final TesseractMember member = new TesseractMember(null, 0L, "overworld", Tier.T4);

    @BeforeEach
    void auditSink() {
        // Only the action name is kept, so assertions compare plain strings such as delete.
        reg.setAdminLog((admin, action, c) -> adminLog.add(action));
    }

    private Channel channel(Visibility v) {
        return reg.create(owner, ResourceKind.ITEM, "ch", v);
    }

    @Test
    void channelWithoutVisibilityIsPrivateToOwner() {
        // A null visibility falls back to PRIVATE.
        Channel c = channel(null);
        assertEquals(Visibility.PRIVATE, c.visibility());
        assertEquals(List.of(c), reg.visibleTo(owner, ResourceKind.ITEM));
        assertTrue(reg.visibleTo(stranger, ResourceKind.ITEM).isEmpty());
    }

    @Test
    void publicChannelOpenToAnyoneButNull() {
        Channel c = channel(Visibility.PUBLIC);
        assertTrue(c.canAccess(stranger));
        // Even a public channel refuses a null player id.
        assertFalse(c.canAccess(null));
    }

    @Test
    void invitedChannelOpenOnlyToInvitees() {
        Channel c = channel(Visibility.INVITED);
        assertEquals(Result.OK, reg.invite(owner, false, c.id(), friend));
        assertTrue(c.canAccess(friend));
        assertFalse(c.canAccess(stranger));
    }

    @Test
    void teammateActsAsOwner() {
        UUID mate = UUID.randomUUID();
        // answers yes only for this fresh pair, so other tests are unaffected
        Teams.register("test", (a, b) -> a.equals(owner) && b.equals(mate)
                || a.equals(mate) && b.equals(owner));
        Channel c = channel(Visibility.PRIVATE);
        assertTrue(c.canAccess(mate));
        // The teammate renames without the admin flag and gets OK, and the empty log shows this
        // counted as owner access, not as an admin override.
        assertEquals(Result.OK, reg.rename(mate, false, c.id(), "ours"));
        assertTrue(adminLog.isEmpty());
    }

    @Test
    void onlyOwnerOrAdminMayDeleteAndAdminIsLogged() {
        Channel c = channel(Visibility.PUBLIC);
        // Without the admin flag, a stranger is denied and the channel stays registered; with the
        // flag, the same call deletes it and writes exactly one delete entry.
        assertEquals(Result.DENIED, reg.delete(stranger, false, c.id()));
        assertSame(c, reg.get(c.id()));
        assertEquals(Result.OK, reg.delete(stranger, true, c.id()));
        assertNull(reg.get(c.id()));
        assertEquals(List.of("delete"), adminLog);
    }

    @Test
    void bindNeedsMatchingKindAndAccess() {
        Channel c = channel(Visibility.PRIVATE);
        // Binding under the wrong kind reports NOT_FOUND, as if the channel did not exist, even
        // for the owner.
        assertEquals(Result.NOT_FOUND, reg.bind(member, ResourceKind.FLUID, c.id(), owner));
        assertEquals(Result.DENIED, reg.bind(member, ResourceKind.ITEM, c.id(), stranger));
        // A denied bind leaves the member unbound.
        assertNull(member.binding(ResourceKind.ITEM));
        assertEquals(Result.OK, reg.bind(member, ResourceKind.ITEM, c.id(), owner));
    }

    @Test
    void revokedInviteStopsMovementButKeepsBinding() {
        Channel c = channel(Visibility.INVITED);
        reg.invite(owner, false, c.id(), friend);
        assertEquals(Result.OK, reg.bind(member, ResourceKind.ITEM, c.id(), friend));
        assertTrue(reg.isAuthorised(member, ResourceKind.ITEM));
        // Revoking the invite keeps the stored binding, but isAuthorised turns false, so the
        // member is still bound yet may not move anything.
        reg.uninvite(owner, false, c.id(), friend);
        assertFalse(reg.isAuthorised(member, ResourceKind.ITEM));
        assertEquals(c.id(), member.binding(ResourceKind.ITEM));
    }

    @Test
    void deleteUnbindsLoadedMembers() {
        Channel c = channel(Visibility.PRIVATE);
        // The member is reported as loaded first; after binding it shows up in the channel's
        // members, and delete then clears both the binding and the member list.
        reg.onLoaded(member);
        reg.bind(member, ResourceKind.ITEM, c.id(), owner);
        assertEquals(List.of(member), c.members());
        assertEquals(Result.OK, reg.delete(owner, false, c.id()));
        assertNull(member.binding(ResourceKind.ITEM));
        assertTrue(c.members().isEmpty());
    }

    @Test
    void ownerChannelCapRefusesCreation() {
        // MAX_CHANNELS_PER_OWNER creations succeed, the next one returns null instead of a
        // channel, and a different owner can still create one.
        for (int i = 0; i < ChannelRegistry.MAX_CHANNELS_PER_OWNER; i++) {
            assertNotNull(channel(Visibility.PUBLIC));
        }
        assertNull(channel(Visibility.PUBLIC));
        assertNotNull(reg.create(stranger, ResourceKind.ITEM, "other", null));
    }
}

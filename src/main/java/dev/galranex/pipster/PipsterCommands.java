/*
 * Registers an operator-gated /pipster channels command tree whose list and delete subcommands act
 * on the channel registry of the running transport service. Both subcommands look the registry up
 * through registry() on every run and return 0 when no service is active. list prints one line per
 * channel and returns the channel count. delete parses a UUID, deletes on behalf of the calling
 * entity and reports the Result.
 */
package dev.galranex.pipster;

import com.mojang.brigadier.CommandDispatcher;
import com.mojang.brigadier.arguments.StringArgumentType;

import dev.galranex.pipster.core.tesseract.Channel;
import dev.galranex.pipster.core.tesseract.ChannelRegistry;
import dev.galranex.pipster.transport.TransportService;

import java.util.UUID;

import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.Commands;
import net.minecraft.network.chat.Component;

/**
 * {@code /pipster channels ...}: operator commands to list and delete tesseract channels.
 */
public final class PipsterCommands {

    private PipsterCommands() {
    }

    public static void register(CommandDispatcher<CommandSourceStack> dispatcher) {
        // The requires filter hides the whole tree unless PipsterPermissions.check grants the
        // COMMAND node; sources without a player need gamemaster permission instead.
        dispatcher.register(Commands.literal("pipster")
            .requires(source -> PipsterPermissions.check(source, PipsterPermissions.COMMAND))
            .then(Commands.literal("channels")
                .then(Commands.literal("list").executes(ctx -> {
                    ChannelRegistry reg = registry();
                    if (reg == null) {
                        return 0;
                    }
                    for (Channel c : reg.all()) {
                        ctx.getSource().sendSuccess(() -> Component.literal(c.id()
                                + "  " + c.kind().serializedName()
                                + "  '" + c.name() + "'"
                                + "  owner=" + c.owner()
                                + "  " + c.visibility()
                                + "  loaded=" + c.members().size()), false);
                    }
                    // Brigadier takes this return value as the command result, so list reports how
                    // many channels it printed; with no channels it prints nothing and returns 0.
                    return reg.all().size();
                }))
                .then(Commands.literal("delete").then(Commands.argument("id", StringArgumentType.word())
                    .executes(ctx -> {
                        ChannelRegistry reg = registry();
                        if (reg == null) {
                            return 0;
                        }
                        UUID id;
                        try {
                            // StringArgumentType.word() accepts any unquoted word, so malformed
                            // text reaches UUID.fromString, and the IllegalArgumentException it
                            // throws is turned into a failure message.
                            id = UUID.fromString(StringArgumentType.getString(ctx, "id"));
                        } catch (IllegalArgumentException e) {
                            ctx.getSource().sendFailure(Component.literal("Invalid UUID"));
                            return 0;
                        }
                        // Sources without an entity, such as the server console, pass a UUID built
                        // from two zero longs as the actor.
                        UUID actor = ctx.getSource().getEntity() != null
                            ? ctx.getSource().getEntity().getUUID()
                            : new UUID(0L, 0L);
                        // Every caller that passes the requires filter reaches delete with the
                        // second argument set to true.
                        ChannelRegistry.Result r = reg.delete(actor, true, id);
                        // The true flag broadcasts the message to operators, for example "delete
                        // <id>: OK".
                        ctx.getSource().sendSuccess(() -> Component.literal("delete " + id + ": " + r), true);
                        // Only Result.OK counts as success and returns 1; any other Result returns
                        // 0.
                        return r == ChannelRegistry.Result.OK ? 1 : 0;
                    })))));
    }

    private static ChannelRegistry registry() {
        TransportService service = TransportService.get();
        return service == null ? null : service.channels();
    }
}

// Stand-in for Brigadier's CommandDispatcher: holds the command tree, parses a command line against it
// (literals, arguments, requirements) and runs the command it ends at.
package com.mojang.brigadier;

import com.mojang.brigadier.builder.LiteralArgumentBuilder;
import com.mojang.brigadier.context.CommandContext;
import com.mojang.brigadier.exceptions.CommandSyntaxException;
import com.mojang.brigadier.tree.ArgumentCommandNode;
import com.mojang.brigadier.tree.CommandNode;
import com.mojang.brigadier.tree.LiteralCommandNode;
import com.mojang.brigadier.tree.RootCommandNode;

import java.util.LinkedHashMap;
import java.util.Map;

public class CommandDispatcher<S> {
    private final RootCommandNode<S> root = new RootCommandNode<>();

    public RootCommandNode<S> getRoot() {
        return root;
    }

    /**
     * Returns the node now in the tree, which is the earlier node when a same-named one was merged
     * into it; Brigadier's register returns the newly built node instead.
     */
    public LiteralCommandNode<S> register(LiteralArgumentBuilder<S> command) {
        LiteralCommandNode<S> node = command.build();
        root.addChild(node);
        return (LiteralCommandNode<S>) root.getChild(node.getName());
    }

    /** Parses input (without a leading '/') for source and runs the matched command; returns its result. */
    public int execute(String input, S source) throws CommandSyntaxException {
        Parse<S> parse = new Parse<>(input, source);
        Match<S> match = parse.walk(root, 0, new LinkedHashMap<>());
        if (match == null) {
            throw parse.error != null ? parse.error
                    : new CommandSyntaxException("Unknown or incomplete command", input, parse.furthest);
        }
        return match.command.run(new CommandContext<>(source, input, match.arguments));
    }

    private record Match<S>(Command<S> command, Map<String, Object> arguments) {
    }

    private static final class Parse<S> {
        private final String input;
        private final S source;
        private CommandSyntaxException error;
        private int furthest;

        Parse(String input, S source) {
            this.input = input;
            this.source = source;
        }

        /** Depth-first: literals before arguments, backtracking on a dead end. */
        Match<S> walk(CommandNode<S> node, int cursor, Map<String, Object> args) {
            furthest = Math.max(furthest, cursor);
            if (cursor >= input.length()) {
                return node.getCommand() == null ? null : new Match<>(node.getCommand(), args);
            }
            int start = cursor;
            if (node != null && !(node instanceof RootCommandNode)) {
                if (input.charAt(cursor) != ' ') {
                    return null;
                }
                start++;
            }
            // Literals are tried before arguments, a failing branch falls back to the next child,
            // and the first full match wins; Brigadier tries only the literal whose word matches
            // when there is one, and the arguments otherwise.
            for (boolean literals : new boolean[] {true, false}) {
                for (CommandNode<S> child : node.getChildren()) {
                    if (child instanceof LiteralCommandNode<S> != literals || !child.canUse(source)) {
                        continue;
                    }
                    Match<S> m = tryChild(child, start, args);
                    if (m != null) {
                        return m;
                    }
                }
            }
            return null;
        }

        private Match<S> tryChild(CommandNode<S> child, int start, Map<String, Object> args) {
            if (child instanceof LiteralCommandNode<S> lit) {
                String word = lit.getLiteral();
                int end = start + word.length();
                if (!input.startsWith(word, start) || end < input.length() && input.charAt(end) != ' ') {
                    return null;
                }
                return walk(child, end, args);
            }
            ArgumentCommandNode<S, ?> arg = (ArgumentCommandNode<S, ?>) child;
            StringReader reader = new StringReader(input, start);
            Object value;
            try {
                value = arg.getType().parse(reader);
            } catch (CommandSyntaxException e) {
                if (error == null || e.getCursor() >= error.getCursor()) {
                    error = e;
                }
                return null;
            }
            if (reader.canRead() && reader.peek() != ' ') {
                error = new CommandSyntaxException("Expected whitespace to end one argument", input, reader.getCursor());
                return null;
            }
            Map<String, Object> next = new LinkedHashMap<>(args);
            next.put(arg.getName(), value);
            return walk(child, reader.getCursor(), next);
        }
    }
}

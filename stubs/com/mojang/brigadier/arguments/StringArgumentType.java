// Stand-in for Brigadier's StringArgumentType: word, quotable phrase or rest-of-line string arguments.
package com.mojang.brigadier.arguments;

import com.mojang.brigadier.StringReader;
import com.mojang.brigadier.context.CommandContext;
import com.mojang.brigadier.exceptions.CommandSyntaxException;

public final class StringArgumentType implements ArgumentType<String> {
    private enum Kind { WORD, QUOTABLE, GREEDY }

    private final Kind kind;

    private StringArgumentType(Kind kind) {
        this.kind = kind;
    }

    public static StringArgumentType word() {
        return new StringArgumentType(Kind.WORD);
    }

    public static StringArgumentType string() {
        return new StringArgumentType(Kind.QUOTABLE);
    }

    public static StringArgumentType greedyString() {
        return new StringArgumentType(Kind.GREEDY);
    }

    public static String getString(CommandContext<?> context, String name) {
        return context.getArgument(name, String.class);
    }

    @Override
    public String parse(StringReader reader) throws CommandSyntaxException {
        String value;
        switch (kind) {
            case GREEDY:
                value = reader.getRemaining();
                reader.setCursor(reader.getString().length());
                return value;
            case QUOTABLE:
                value = reader.readString();
                break;
            default:
                value = reader.readUnquotedString();
        }
        // An empty word throws here, while Brigadier's word type returns the empty string.
        if (value.isEmpty() && kind == Kind.WORD) {
            throw new CommandSyntaxException("Expected a word", reader.getString(), reader.getCursor());
        }
        return value;
    }
}

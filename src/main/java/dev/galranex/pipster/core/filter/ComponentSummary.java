/*
 * Turns a canonical component string into display entries. topLevel splits a brace-wrapped body at
 * commas that sit outside brackets, braces and quotes. entry then cuts each part into an id and a
 * value at the part's second colon, marks a leading '!' as removed, and shortens long values with
 * an ellipsis. count reports the full number of parts, so callers can compare it with the capped
 * list from entries.
 */
package dev.galranex.pipster.core.filter;

import java.util.ArrayList;
import java.util.List;

public final class ComponentSummary {

    public record Entry(String id, boolean removed, String value) {}

    private ComponentSummary() {
    }

    /**
     * Parts beyond maxEntries are dropped, not merged; count(canonical) still reports them all.
     */
    public static List<Entry> entries(String canonical, int maxEntries, int maxValue) {
        List<Entry> out = new ArrayList<>();
        for (String part : topLevel(canonical)) {
            if (out.size() >= maxEntries) {
                break;
            }
            out.add(entry(part, maxValue));
        }
        return out;
    }

    public static int count(String canonical) {
        return topLevel(canonical).size();
    }

    private static Entry entry(String part, int maxValue) {
        boolean removed = part.startsWith("!");
        String p = removed ? part.substring(1) : part;
        int first = p.indexOf(':');
        // The id runs up to the second colon, so "a:b:v" gives id "a:b" and value "v". A part with
        // fewer than two colons becomes the whole id with an empty value.
        int sep = first < 0 ? -1 : p.indexOf(':', first + 1);
        String id = sep < 0 ? p : p.substring(0, sep);
        String value = sep < 0 ? "" : p.substring(sep + 1);
        if (value.length() > maxValue) {
            // The result stays maxValue characters long. For example, maxValue 5 turns "abcdefg"
            // into "abcd…". With maxValue 0, Math.max avoids a negative index and the value
            // becomes a lone "…".
            value = value.substring(0, Math.max(0, maxValue - 1)) + "\u2026";
        }
        return new Entry(id, removed, value);
    }

    /**
     * Splits the canonical component body at top-level commas. This
     * intentionally does not parse SNBT; values remain raw text.
     */
    private static List<String> topLevel(String s) {
        List<String> parts = new ArrayList<>();
        if (s == null || s.isEmpty()) {
            return parts;
        }
        // Text not wrapped in braces is returned whole, as a single part.
        if (!s.startsWith("{") || !s.endsWith("}")) {
            parts.add(s);
            return parts;
        }

        int depth = 0;
        int start = 1;
        boolean quoted = false;
        char quote = 0;
        // The loop starts at 1 and stops before the last character, so the outer braces are never
        // scanned.
        for (int i = 1; i < s.length() - 1; i++) {
            char c = s.charAt(i);
            if (quoted) {
                // A backslash skips the next character, so an escaped quote does not end the
                // quoted run.
                if (c == '\\') {
                    i++;
                } else if (c == quote) {
                    quoted = false;
                }
                continue;
            }
            switch (c) {
                case '"', '\'' -> {
                    quoted = true;
                    quote = c;
                }
                case '[', '{' -> depth++;
                case ']', '}' -> depth--;
                case ',' -> {
                    if (depth == 0) {
                        parts.add(s.substring(start, i));
                        start = i + 1;
                    }
                }
                default -> {
                }
            }
        }
        // The text after the last top-level comma is added only when non-empty. So "{}" yields no
        // parts, and "{a,}" yields just "a".
        if (start < s.length() - 1) {
            parts.add(s.substring(start, s.length() - 1));
        }
        return parts;
    }
}

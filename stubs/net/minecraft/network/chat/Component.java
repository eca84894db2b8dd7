// Stand-in for Minecraft's Component: chat text (literal or translated) with a style and appended siblings.
package net.minecraft.network.chat;

import java.util.List;

public interface Component {

    static MutableComponent literal(String text) {
        return MutableComponent.create(text, null, new Object[0]);
    }

    static MutableComponent translatable(String key) {
        return MutableComponent.create(null, key, new Object[0]);
    }

    static MutableComponent translatable(String key, Object... args) {
        return MutableComponent.create(null, key, args);
    }

    static MutableComponent empty() {
        return literal("");
    }

    Style getStyle();

    List<Component> getSiblings();

    /** This component's own text, translated, without its siblings. */
    String getContentString();

    /** The whole text: own text followed by every sibling's. */
    default String getString() {
        StringBuilder sb = new StringBuilder(getContentString());
        for (Component c : getSiblings()) {
            sb.append(c.getString());
        }
        return sb.toString();
    }

    MutableComponent copy();
}

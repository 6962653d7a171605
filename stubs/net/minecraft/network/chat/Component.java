// Stand-in for Minecraft's Component: a chat text, plain or translated, with styled siblings.
package net.minecraft.network.chat;

import java.util.List;

public interface Component {
    static MutableComponent translatable(String key, Object... args) {
        return new MutableComponent(key, args);
    }

    static MutableComponent literal(String text) {
        return new MutableComponent(text, null);
    }

    static MutableComponent empty() {
        return literal("");
    }

    String getString();

    List<Component> getSiblings();

    MutableComponent copy();

    Style getStyle();
}

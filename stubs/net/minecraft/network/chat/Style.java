// Stand-in for Minecraft's Style: colour, boldness and click action of a chat text.
package net.minecraft.network.chat;

import net.minecraft.ChatFormatting;

public record Style(ChatFormatting color, Boolean bold, ClickEvent clickEvent) {
    public Style withColor(ChatFormatting color) {
        return new Style(color == ChatFormatting.RESET ? null : color, bold, clickEvent);
    }

    public Style withBold(Boolean bold) {
        return new Style(color, bold, clickEvent);
    }

    public Style withClickEvent(ClickEvent clickEvent) {
        return new Style(color, bold, clickEvent);
    }

    public ClickEvent getClickEvent() {
        return clickEvent;
    }
}

// Stand-in for Minecraft's GuiGraphics: draws rectangles, text, items and tooltips into an image.
package net.minecraft.client.gui;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.util.List;

import com.mojang.blaze3d.vertex.PoseStack;

import net.minecraft.network.chat.Component;
import net.minecraft.world.item.ItemStack;

public class GuiGraphics {
    private final Graphics2D graphics;
    private final PoseStack pose = new PoseStack();

    public GuiGraphics(BufferedImage image) {
        this.graphics = image.createGraphics();
    }

    public PoseStack pose() {
        return pose;
    }

    public void fill(int x1, int y1, int x2, int y2, int color) {
        graphics.setTransform(pose.transform());
        graphics.setColor(new Color(color, true));
        graphics.fillRect(Math.min(x1, x2), Math.min(y1, y2), Math.abs(x2 - x1), Math.abs(y2 - y1));
    }

    /**
     * Returns nothing here, while Minecraft's drawString returns an int.
     */
    public void drawString(Font font, String text, int x, int y, int color, boolean shadow) {
        graphics.setTransform(pose.transform());
        graphics.setFont(font.awtFont);
        int baseline = y + font.metrics.getAscent();
        if (shadow) {
            graphics.setColor(new Color(color, true).darker().darker());
            graphics.drawString(text, x + 1, baseline + 1);
        }
        graphics.setColor(new Color(color, true));
        graphics.drawString(text, x, baseline);
    }

    public void drawCenteredString(Font font, String text, int x, int y, int color) {
        drawString(font, text, x - font.width(text) / 2, y, color, true);
    }

    /** A 16 by 16 square in a colour of the item, with its first letter. */
    public void renderItem(ItemStack stack, int x, int y) {
        String name = stack.getHoverName().getString();
        fill(x, y, x + 16, y + 16, name.hashCode() | 0xFF404040);
        graphics.setColor(Color.BLACK);
        graphics.drawString(name.isEmpty() ? "?" : name.substring(0, 1), x + 5, y + 12);
    }

    /** The count in the lower right corner when above 1. */
    public void renderItemDecorations(Font font, ItemStack stack, int x, int y) {
        // Only the count is drawn; Minecraft's version also draws the durability bar and the
        // cooldown overlay.
        if (stack.getCount() > 1) {
            String count = String.valueOf(stack.getCount());
            drawString(font, count, x + 17 - font.width(count), y + 9, -1, true);
        }
    }

    public void renderTooltip(Font font, ItemStack stack, int x, int y) {
        renderComponentTooltip(font, List.of(stack.getHoverName()), x, y);
    }

    public void renderComponentTooltip(Font font, List<Component> lines, int x, int y) {
        int width = lines.stream().mapToInt(line -> font.width(line.getString())).max().orElse(0);
        int left = x + 12;
        int top = y - 12;
        fill(left - 3, top - 3, left + width + 3, top + lines.size() * 10 + 1, 0xF0100010);
        for (int i = 0; i < lines.size(); i++) {
            drawString(font, lines.get(i).getString(), left, top + i * 10, -1, true);
        }
    }
}

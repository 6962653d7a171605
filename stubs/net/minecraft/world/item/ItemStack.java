// Stand-in for Minecraft's ItemStack: an item id, a count and an optional custom name.
package net.minecraft.world.item;

import java.util.Locale;
import java.util.Objects;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.chat.Component;
import net.minecraft.network.codec.StreamCodec;

public final class ItemStack {
    public static final ItemStack EMPTY = new ItemStack("minecraft:air", 0, null);
    /** The count as a VarInt, 0 for an empty stack; otherwise then the id and the custom name ("" for none). */
    public static final StreamCodec<RegistryFriendlyByteBuf, ItemStack> OPTIONAL_STREAM_CODEC = StreamCodec.of(
            (buffer, stack) -> {
                buffer.writeVarInt(stack.isEmpty() ? 0 : stack.count);
                if (!stack.isEmpty()) {
                    buffer.writeUtf(stack.id, 256);
                    buffer.writeUtf(stack.customName == null ? "" : stack.customName, 256);
                }
            }, buffer -> {
                int count = buffer.readVarInt();
                if (count <= 0) {
                    return EMPTY;
                }
                String id = buffer.readUtf(256);
                String name = buffer.readUtf(256);
                return new ItemStack(id, count, name.isEmpty() ? null : name);
            });
    private final String id;
    private final String customName;
    private int count;

    public ItemStack(String id, int count, String customName) {
        this.id = id.contains(":") ? id : "minecraft:" + id;
        this.count = count;
        this.customName = customName;
    }

    public boolean isEmpty() {
        // Only the count and the shared EMPTY make a stack empty here, so a stack of minecraft:air
        // with a positive count is not empty, while the game treats air as empty.
        return this == EMPTY || count <= 0;
    }

    public int getCount() {
        return isEmpty() ? 0 : count;
    }

    public void setCount(int count) {
        if (this != EMPTY) {
            this.count = count;
        }
    }

    public ItemStack copy() {
        return isEmpty() ? EMPTY : new ItemStack(id, count, customName);
    }

    public static boolean isSameItemSameComponents(ItemStack a, ItemStack b) {
        // Only the id and the custom name are compared, while the game compares all data
        // components.
        return a.id.equals(b.id) && Objects.equals(a.customName, b.customName);
    }

    /** The custom name, else the id's path in words: minecraft:iron_ingot is "Iron Ingot". */
    public Component getHoverName() {
        if (customName != null) {
            return Component.literal(customName);
        }
        StringBuilder name = new StringBuilder();
        // The game shows the item's translated name, while this stub spells the name out from the
        // id.
        for (String word : id.substring(id.indexOf(':') + 1).split("_")) {
            if (!word.isEmpty()) {
                name.append(name.length() == 0 ? "" : " ").append(word.substring(0, 1).toUpperCase(Locale.ROOT))
                        .append(word.substring(1));
            }
        }
        return Component.literal(name.toString());
    }
}

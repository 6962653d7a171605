/*
 * Carries one player's view of a trade to the client: the partner's name, both offer lists and
 * both ready flags. write and read use the same fixed field order, so any change to one must be
 * mirrored in the other.
 */
package com.renmelin.trocasegura;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.world.item.ItemStack;

record TradeView(String otherName, List<Entry> mine, List<Entry> theirs, boolean myReady, boolean theirReady) {
    record Entry(int slot, int count, ItemStack stack) {
    }

    static void write(TradeView view, RegistryFriendlyByteBuf buf) {
        // The name is limited to 64 characters on both the write and the read side.
        buf.writeUtf(view.otherName, 64);
        writeEntries(view.mine, buf);
        writeEntries(view.theirs, buf);
        buf.writeBoolean(view.myReady);
        buf.writeBoolean(view.theirReady);
    }

    static TradeView read(RegistryFriendlyByteBuf buf) {
        var name = buf.readUtf(64);
        var mine = readEntries(buf);
        var theirs = readEntries(buf);
        return new TradeView(name, mine, theirs, buf.readBoolean(), buf.readBoolean());
    }

    private static void writeEntries(List<Entry> entries, RegistryFriendlyByteBuf buf) {
        buf.writeVarInt(entries.size());
        for (Entry entry : entries) {
            buf.writeVarInt(entry.slot);
            buf.writeVarInt(entry.count);
            // The optional codec also handles empty stacks.
            ItemStack.OPTIONAL_STREAM_CODEC.encode(buf, entry.stack);
        }
    }

    /**
     * Rejects counts outside 0–9, matching the nine-offer cap per side in TradeService, before
     * allocating the list.
     */
    private static List<Entry> readEntries(RegistryFriendlyByteBuf buf) {
        int size = buf.readVarInt();
        if (size < 0 || size > 9) {
            throw new IllegalArgumentException("Invalid trade offer size");
        }
        var entries = new ArrayList<Entry>(size);
        for (int i = 0; i < size; i++) {
            entries.add(new Entry(buf.readVarInt(), buf.readVarInt(), ItemStack.OPTIONAL_STREAM_CODEC.decode(buf)));
        }
        return entries;
    }
}

/*
 * Runs two-player item trades on the server, with all state held in memory. A player invites a
 * nearby player with a chat message whose buttons run accept or decline commands carrying a random
 * token. Accepting creates one Trade stored under both players' UUIDs in TRADES. Each side then
 * offers or withdraws inventory slots, which clears both ready flags and pushes a fresh TradeView
 * to both clients. Confirm checks the offers against live inventories and, once both sides are
 * ready and have room, removes every offered item from both players before handing the items over.
 */
package com.renmelin.trocasegura;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import net.minecraft.ChatFormatting;
import net.minecraft.network.chat.ClickEvent;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.item.ItemStack;

final class TradeService {
    /**
     * Cap on distinct offered slots per side. Re-offering a slot already in the map still passes,
     * because it replaces that entry rather than adding one.
     */
    private static final int MAX_OFFERS = 9;
    /**
     * Invites older than 60,000 ms are refused by both respond and accept.
     */
    private static final long INVITE_LIFETIME_MS = 60_000L;
    /**
     * Keyed by the invited player, so a new invite to the same player overwrites any earlier one,
     * and only the latest token works.
     */
    private static final Map<UUID, Invite> INVITES = new HashMap<>();
    /**
     * Each active trade is stored twice, once under each participant, so either side can look it
     * up; the cancel and completion paths remove both keys.
     */
    private static final Map<UUID, Trade> TRADES = new HashMap<>();

    private TradeService() {
    }

    /**
     * The token ties the clickable buttons to this exact invite, so buttons from an older,
     * overwritten invite are rejected by respond.
     */
    private record Invite(UUID from, long createdAt, UUID token) {
    }

    /**
     * The snapshot is a copy of the stack taken at offer time and is later compared with the live
     * slot to detect swaps; count may be less than the snapshot's own count.
     */
    private record Offer(int slot, int count, ItemStack snapshot) {
    }

    /**
     * Per-side state is chosen by comparing the given UUID with first, so any UUID other than
     * first is treated as second.
     */
    private static final class Trade {
        private final UUID first;
        private final UUID second;
        /**
         * Insertion order fixes the order of entries in views, in the chat listing, and in take
         * and deliver.
         */
        private final Map<Integer, Offer> firstOffers = new LinkedHashMap<>();
        private final Map<Integer, Offer> secondOffers = new LinkedHashMap<>();
        private boolean firstReady;
        private boolean secondReady;

        Trade(UUID first, UUID second) {
            this.first = first;
            this.second = second;
        }

        UUID other(UUID player) {
            return first.equals(player) ? second : first;
        }

        Map<Integer, Offer> offers(UUID player) {
            return first.equals(player) ? firstOffers : secondOffers;
        }

        boolean ready(UUID player) {
            return first.equals(player) ? firstReady : secondReady;
        }

        void setReady(UUID player) {
            if (first.equals(player)) {
                firstReady = true;
            } else {
                secondReady = true;
            }
        }

        boolean bothReady() {
            return firstReady && secondReady;
        }

        void resetReady() {
            firstReady = false;
            secondReady = false;
        }
    }

    /**
     * Rejects self-invites, players in another level or more than eight blocks apart, and cases
     * where either side is already trading.
     */
    static void invite(ServerPlayer from, ServerPlayer to) {
        if (from == to || !near(from, to)) {
            tell(from, "trocasegura.chat.distance");
            return;
        }

        if (TRADES.containsKey(from.getUUID()) || TRADES.containsKey(to.getUUID())) {
            tell(from, "trocasegura.chat.busy");
            return;
        }

        // The random token is embedded in both button commands and checked again in respond.
        UUID token = UUID.randomUUID();
        INVITES.put(to.getUUID(), new Invite(from.getUUID(), System.currentTimeMillis(), token));
        tell(from, "trocasegura.chat.sent", to.getGameProfile().getName());
        var message = Component.translatable("trocasegura.chat.received", from.getGameProfile().getName())
                .append(" ")
                .append(inviteButton(true, token))
                .append(" ")
                .append(inviteButton(false, token));
        to.sendSystemMessage(message);
    }

    /**
     * Builds a bold green or red chat button that runs /trade accept or /trade decline with the
     * token when clicked.
     */
    private static Component inviteButton(boolean accept, UUID token) {
        var command = "/trade " + (accept ? "accept " : "decline ") + token;
        Component base = Component.translatable(accept ? "trocasegura.chat.accept" : "trocasegura.chat.decline");
        return base.copy().withStyle(style -> style
                .withColor(accept ? ChatFormatting.GREEN : ChatFormatting.RED)
                .withBold(true)
                .withClickEvent(new ClickEvent(ClickEvent.Action.RUN_COMMAND, command)));
    }

    /**
     * Handles the clicked buttons. On a wrong or expired token nothing is removed, so the latest
     * invite stays pending.
     */
    static void respond(ServerPlayer player, UUID token, boolean accept) {
        var invite = INVITES.get(player.getUUID());
        if (invite == null || !invite.token.equals(token)
                || System.currentTimeMillis() - invite.createdAt > INVITE_LIFETIME_MS) {
            tell(player, "trocasegura.chat.invalid");
            return;
        }
        if (accept) {
            accept(player);
        } else {
            decline(player);
        }
    }

    /**
     * Removes the invite before checking it, so an expired invite is discarded even when the call
     * fails. The inviter must still be online, near and free, and the invited player must be free,
     * before the shared Trade is registered and both clients get the initial empty state.
     */
    static void accept(ServerPlayer to) {
        var invite = INVITES.remove(to.getUUID());
        if (invite == null || System.currentTimeMillis() - invite.createdAt > INVITE_LIFETIME_MS) {
            tell(to, "trocasegura.chat.invalid");
            return;
        }
        ServerPlayer from = to.server.getPlayerList().getPlayer(invite.from);
        if (from == null || !near(from, to) || TRADES.containsKey(from.getUUID())
                || TRADES.containsKey(to.getUUID())) {
            tell(to, "trocasegura.chat.unavailable");
            return;
        }

        var trade = new Trade(from.getUUID(), to.getUUID());
        TRADES.put(from.getUUID(), trade);
        TRADES.put(to.getUUID(), trade);
        tellBoth(from, to, "trocasegura.chat.started");
        sync(from, to, trade);
    }

    /**
     * Removes any pending invite; the inviter is told about the decline only if still online.
     */
    static void decline(ServerPlayer player) {
        var invite = INVITES.remove(player.getUUID());
        tell(player, invite == null ? "trocasegura.chat.no_pending" : "trocasegura.chat.declined");
        if (invite != null) {
            var from = player.server.getPlayerList().getPlayer(invite.from);
            if (from != null) {
                tell(from, "trocasegura.chat.declined_by", player.getGameProfile().getName());
            }
        }
    }

    /**
     * Offering an existing slot replaces its offer, so the limit check lets it through even at
     * nine entries. Any accepted change clears both ready flags, so neither side can confirm
     * offers the other has not yet seen.
     */
    static void offer(ServerPlayer player, int slot, int count) {
        var trade = TRADES.get(player.getUUID());
        if (trade == null) {
            tell(player, "trocasegura.chat.no_trade");
            return;
        }
        var offers = trade.offers(player.getUUID());
        if (offers.size() >= MAX_OFFERS && !offers.containsKey(slot)) {
            tell(player, "trocasegura.chat.limit");
            return;
        }
        // Slot range is not checked here; clientAction keeps it within 0–35 before calling.
        // Offering 20 from a slot holding 16 is refused.
        var item = player.getInventory().getItem(slot);
        if (item.isEmpty() || count > item.getCount()) {
            tell(player, "trocasegura.chat.quantity");
            return;
        }
        offers.put(slot, new Offer(slot, count, item.copy()));
        trade.resetReady();
        notifyChange(player, trade);
    }

    /**
     * Withdrawing a slot also clears both ready flags, while a slot that was not on offer leaves
     * the flags untouched.
     */
    static void remove(ServerPlayer player, int slot) {
        var trade = TRADES.get(player.getUUID());
        if (trade == null) {
            tell(player, "trocasegura.chat.no_trade");
            return;
        }
        if (trade.offers(player.getUUID()).remove(slot) != null) {
            trade.resetReady();
            notifyChange(player, trade);
        } else {
            tell(player, "trocasegura.chat.not_offered");
        }
    }

    /**
     * Reports the trade as chat lines, and cancels it for both players if the partner is no longer
     * online.
     */
    static void view(ServerPlayer player) {
        var trade = TRADES.get(player.getUUID());
        if (trade == null) {
            tell(player, "trocasegura.chat.no_trade");
            return;
        }
        ServerPlayer other = other(player, trade);
        if (other == null) {
            cancel(player, "trocasegura.chat.left");
            return;
        }
        tell(player, "trocasegura.chat.mine", describe(trade.offers(player.getUUID())));
        tell(player, "trocasegura.chat.theirs", other.getGameProfile().getName(),
                describe(trade.offers(other.getUUID())));
        tell(player, "trocasegura.chat.status",
                yesNo(trade.ready(player.getUUID())), yesNo(trade.ready(other.getUUID())));
    }

    /**
     * The trade completes only on the call that makes the second side ready; every earlier return
     * leaves the items where they are.
     */
    static void confirm(ServerPlayer player) {
        var trade = TRADES.get(player.getUUID());
        if (trade == null) {
            tell(player, "trocasegura.chat.no_trade");
            return;
        }
        ServerPlayer other = other(player, trade);
        if (other == null || !near(player, other)) {
            cancel(player, "trocasegura.chat.out_of_range");
            return;
        }
        // A trade with nothing offered by either side cannot be confirmed, but a one-sided trade
        // is allowed.
        if (trade.offers(player.getUUID()).isEmpty() && trade.offers(other.getUUID()).isEmpty()) {
            tell(player, "trocasegura.chat.empty");
            return;
        }
        // Offers are checked against live inventories before the flag is set, so a moved or used
        // stack resets both flags instead of confirming stale offers.
        if (!valid(player, trade.offers(player.getUUID())) || !valid(other, trade.offers(other.getUUID()))) {
            trade.resetReady();
            tellBoth(player, other, "trocasegura.chat.inventory_changed");
            sync(player, other, trade);
            return;
        }
        trade.setReady(player.getUUID());
        if (!trade.bothReady()) {
            tellBoth(player, other, "trocasegura.chat.confirmed", player.getGameProfile().getName());
            sync(player, other, trade);
            return;
        }

        // Each receiver needs enough free slots for the incoming stacks, counting the slots its
        // own offer will empty.
        if (!capacity(player, trade.offers(player.getUUID()), trade.offers(other.getUUID()))
                || !capacity(other, trade.offers(other.getUUID()), trade.offers(player.getUUID()))) {
            trade.resetReady();
            tellBoth(player, other, "trocasegura.chat.full");
            sync(player, other, trade);
            return;
        }

        // Revalida imediatamente antes de remover nos dois inventários.
        if (!valid(player, trade.offers(player.getUUID())) || !valid(other, trade.offers(other.getUUID()))) {
            trade.resetReady();
            tellBoth(player, other, "trocasegura.chat.changed");
            sync(player, other, trade);
            return;
        }

        // Remove primeiro tudo o que ambos ofereceram; só depois entrega os dois conjuntos.
        var firstItems = take(player, trade.offers(player.getUUID()));
        var secondItems = take(other, trade.offers(other.getUUID()));
        deliver(player, secondItems);
        deliver(other, firstItems);

        // Both map keys are removed and both clients are told to close the trade screen.
        TRADES.remove(player.getUUID());
        TRADES.remove(other.getUUID());
        TradeNetwork.sendClose(player);
        TradeNetwork.sendClose(other);
        tellBoth(player, other, "trocasegura.chat.complete");
    }

    /**
     * Used for voluntary cancel, disconnect, a missing partner and range failures; it also drops
     * the player's own pending invite. The partner's map entry is removed even when the partner is
     * offline, but only an online partner is notified.
     */
    static void cancel(ServerPlayer player, String reason) {
        var invite = INVITES.remove(player.getUUID());
        if (invite != null) {
            tell(player, "trocasegura.chat.invite_canceled");
        }
        var trade = TRADES.remove(player.getUUID());
        if (trade == null) {
            return;
        }
        var otherId = trade.other(player.getUUID());
        TRADES.remove(otherId);
        TradeNetwork.sendClose(player);
        tell(player, reason);
        ServerPlayer other = player.server.getPlayerList().getPlayer(otherId);
        if (other != null) {
            TradeNetwork.sendClose(other);
            tell(other, reason);
        }
    }

    /**
     * Also removes every invite this player sent, so their pending buttons stop working.
     */
    static void disconnected(ServerPlayer player) {
        cancel(player, "trocasegura.chat.disconnected");
        INVITES.values().removeIf(invite -> invite.from.equals(player.getUUID()));
    }

    /**
     * Called on server stop to drop all invites and trades.
     */
    static void reset() {
        INVITES.clear();
        TRADES.clear();
    }

    /**
     * Dispatches client requests by kind: 0 offer, 1 remove, 2 confirm, 3 cancel. Unknown kinds
     * are ignored, and out-of-range offers and removals are dropped without any reply.
     */
    static void clientAction(ServerPlayer player, int kind, int slot, int count) {
        switch (kind) {
            case 0 -> {
                if (slot >= 0 && slot < 36 && count > 0 && count <= 4096) {
                    offer(player, slot, count);
                }
            }
            case 1 -> {
                if (slot >= 0 && slot < 36) {
                    remove(player, slot);
                }
            }
            case 2 -> confirm(player);
            case 3 -> cancel(player, "trocasegura.chat.canceled");
            default -> {
            }
        }
    }

    /**
     * Tells both players who changed the trade and resyncs both; nothing is sent if the partner is
     * offline.
     */
    private static void notifyChange(ServerPlayer player, Trade trade) {
        ServerPlayer other = other(player, trade);
        if (other != null) {
            tellBoth(player, other, "trocasegura.chat.changed_by", player.getGameProfile().getName());
            sync(player, other, trade);
        }
    }

    /**
     * Each player gets a view built from their own side, so mine and theirs are swapped between
     * the two packets.
     */
    private static void sync(ServerPlayer a, ServerPlayer b, Trade trade) {
        TradeNetwork.sendState(a, viewFor(a, b, trade));
        TradeNetwork.sendState(b, viewFor(b, a, trade));
    }

    private static TradeView viewFor(ServerPlayer me, ServerPlayer other, Trade trade) {
        return new TradeView(other.getGameProfile().getName(), entries(trade.offers(me.getUUID())),
                entries(trade.offers(other.getUUID())), trade.ready(me.getUUID()), trade.ready(other.getUUID()));
    }

    /**
     * Copies each snapshot and sets its count to the offered amount, so 20 offered from a 64-stack
     * is shown as a stack of 20.
     */
    private static List<TradeView.Entry> entries(Map<Integer, Offer> offers) {
        var entries = new ArrayList<TradeView.Entry>();
        for (Offer offer : offers.values()) {
            var item = offer.snapshot.copy();
            item.setCount(offer.count);
            entries.add(new TradeView.Entry(offer.slot, offer.count, item));
        }
        return entries;
    }

    private static boolean near(ServerPlayer a, ServerPlayer b) {
        // A squared distance of at most 64 means within 8 blocks, and both players must be in the
        // same level.
        return a.level() == b.level() && a.distanceToSqr(b) <= 64.0;
    }

    /**
     * Returns null when the partner is not online.
     */
    private static ServerPlayer other(ServerPlayer player, Trade trade) {
        return player.server.getPlayerList().getPlayer(trade.other(player.getUUID()));
    }

    /**
     * Every offered slot must still hold the same item with the same components and at least the
     * offered count; an offer of 20 fails if the slot now holds 19.
     */
    private static boolean valid(ServerPlayer player, Map<Integer, Offer> offers) {
        for (Offer offer : offers.values()) {
            var current = player.getInventory().getItem(offer.slot);
            if (current.getCount() < offer.count
                    || !ItemStack.isSameItemSameComponents(current, offer.snapshot)) {
                return false;
            }
        }
        return true;
    }

    /**
     * Free slots among the 36 main slots are the empty ones plus slots the receiver offered in
     * full, which take will empty. Offering 10 of 16 leaves the slot occupied. deliver puts each
     * stack in its own empty slot without merging, so one free slot is needed per incoming offer.
     */
    private static boolean capacity(ServerPlayer receiver, Map<Integer, Offer> own, Map<Integer, Offer> incoming) {
        int free = 0;
        for (int i = 0; i < 36; i++) {
            var current = receiver.getInventory().getItem(i);
            if (current.isEmpty() || own.containsKey(i) && own.get(i).count == current.getCount()) {
                free++;
            }
        }
        return free >= incoming.size();
    }

    /**
     * removeItem splits the offered count off its slot and returns it; the inventory is marked
     * changed once, after all removals.
     */
    private static List<ItemStack> take(ServerPlayer player, Map<Integer, Offer> offers) {
        var result = new ArrayList<ItemStack>();
        for (Offer offer : offers.values()) {
            result.add(player.getInventory().removeItem(offer.slot, offer.count));
        }
        player.getInventory().setChanged();
        return result;
    }

    /**
     * Puts each stack into the first empty main slot, then pushes the changes to the player's open
     * menu.
     */
    private static void deliver(ServerPlayer player, List<ItemStack> stacks) {
        for (ItemStack stack : stacks) {
            for (int i = 0; i < 36; i++) {
                if (player.getInventory().getItem(i).isEmpty()) {
                    player.getInventory().setItem(i, stack);
                    break;
                }
            }
        }
        player.getInventory().setChanged();
        player.containerMenu.broadcastChanges();
    }

    /**
     * Joins the entries with commas and shows slot numbers counted from 1; a comma is added only
     * once the result already has a child.
     */
    private static Component describe(Map<Integer, Offer> offers) {
        if (offers.isEmpty()) {
            return Component.translatable("trocasegura.chat.none");
        }
        var result = Component.empty();
        for (Offer offer : offers.values()) {
            if (!result.getSiblings().isEmpty()) {
                result.append(", ");
            }
            result.append(Component.translatable("trocasegura.chat.entry", offer.count, offer.snapshot.getHoverName(),
                    offer.slot + 1));
        }
        return result;
    }

    private static Component yesNo(boolean value) {
        return Component.translatable(value ? "trocasegura.chat.yes" : "trocasegura.chat.no");
    }

    /**
     * Prefixes each message with the aqua mod title; RESET on the rest keeps the title colour from
     * carrying into the text.
     */
    private static void tell(ServerPlayer player, String key, Object... args) {
        player.sendSystemMessage(Component.translatable("trocasegura.title").withStyle(ChatFormatting.AQUA)
                .append(Component.literal("  ").withStyle(ChatFormatting.RESET))
                .append(Component.translatable(key, args).withStyle(ChatFormatting.RESET)));
    }

    private static void tellBoth(ServerPlayer a, ServerPlayer b, String key, Object... args) {
        tell(a, key, args);
        tell(b, key, args);
    }
}

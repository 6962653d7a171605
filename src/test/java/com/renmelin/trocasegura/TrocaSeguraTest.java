/*
 * Drives the trade mod end to end on a test server: players join at chosen x positions, run /trade
 * commands or click on the trade screen, and each test checks their chat, open screen and
 * inventory. Expected chat comes from text, which builds translatable keys under trocasegura.chat,
 * so checks follow the language entries rather than fixed wording. The mod is loaded once before
 * all tests. After each test every player is logged out and the server stopped, so the next test
 * starts with no players online.
 */
package com.renmelin.trocasegura;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.image.BufferedImage;
import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import io.netty.buffer.Unpooled;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.chat.Component;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.item.ItemStack;

/** Runs the mod's jobs through the host stand-in; the mod is loaded once, as its game bus is static. */
class TrocaSeguraTest {
    /**
     * Shared by every test; state left on it is cleared only by logoutAll after each test.
     */
    static final MinecraftServer SERVER = new MinecraftServer();
    // Screen points at 427x240: the panel's origin is (78.5, 17); cells are 18 wide, 19 apart.
    static final double HOTBAR_Y = 17 + 179 + 5;
    /**
     * Each y is the panel top 17 plus a row offset plus 5 to land inside an 18-pixel cell: the
     * hotbar row at 179 gives 201, and the clicker's own offer row at 43 gives 65.
     */
    static final double MINE_Y = 17 + 43 + 5;

    @BeforeAll
    static void load() throws ReflectiveOperationException {
        SERVER.loadMod(TrocaSegura.class);
    }

    @AfterEach
    void logoutAll() {
        // Logs out over a copy of the list, so that logout can change the server's player list
        // without disturbing the loop.
        new ArrayList<>(SERVER.getPlayerList().getPlayers()).forEach(SERVER::logout);
        // Stops the server as well, which the last part of logoutAndStopEndTrades shows ends any
        // trade still open.
        SERVER.stop();
    }

    static ServerPlayer join(String name, double x) {
        // Players joined here share the overworld at y 64 and z 0, so x alone sets their distance:
        // Ana at 0 and Bruno at 3 are close enough to trade, while Dani at 9 is refused as too
        // far.
        return SERVER.join(name, "overworld", x, 64, 0);
    }

    static String chat(ServerPlayer player) {
        // Joins every message as plain text, one per line, so endsWith checks the latest message
        // and contains checks any of them.
        return String.join("\n", player.chat.stream().map(Component::getString).toList());
    }

    static String text(String key, Object... args) {
        // For example, text("received", "Ana") gives the string of key trocasegura.chat.received
        // with Ana filled in.
        return Component.translatable("trocasegura.chat." + key, args).getString();
    }

    static void give(ServerPlayer player, int slot, String item, int count) {
        // Replaces the slot's stack; giving minecraft:air with count 0 empties the slot, as the
        // confirm test does to free room.
        player.getInventory().setItem(slot, new ItemStack(item, count, null));
    }

    /** Ana at 0 invites Bruno at 3, who accepts. */
    static ServerPlayer[] trading() {
        ServerPlayer ana = join("Ana", 0);
        ServerPlayer bruno = join("Bruno", 3);
        SERVER.runCommand(ana, "/trade invite Bruno");
        SERVER.runCommand(bruno, "/trade accept");
        return new ServerPlayer[] {ana, bruno};
    }

    /** The commands the clickable parts of the player's last message run. */
    static List<String> buttons(ServerPlayer player) {
        List<String> commands = new ArrayList<>();
        // Only the last message's sibling parts are checked, in order, so for an invite index 0 is
        // the accept button and index 1 the decline button.
        for (Component part : player.chat.get(player.chat.size() - 1).getSiblings()) {
            if (part.getStyle().getClickEvent() != null) {
                commands.add(part.getStyle().getClickEvent().getValue());
            }
        }
        return commands;
    }

    static void click(ServerPlayer player, double x, double y, int button) {
        // Runs inside the player's client, so Minecraft.getInstance gives that client while the
        // screen handles the click.
        player.client.run(() -> player.client.screen.mouseClicked(x, y, button));
    }

    static double cell(int index) {
        // Takes the column as index mod 9 and adds the left edge 78.5, a 10 margin, 19 per column
        // and 5 into the cell: cell(1) is 112.5, and cell(9) wraps back to column 0 at 93.5.
        return 78.5 + 10 + index % 9 * 19 + 5;
    }

    /** Renders the player's screen and lists the stacks drawn in the partner's offer row. */
    static List<String> theirRow(ServerPlayer player) {
        List<String> drawn = new ArrayList<>();
        GuiGraphics gui = new GuiGraphics(new BufferedImage(427, 240, BufferedImage.TYPE_INT_ARGB)) {
            @Override
            public void renderItem(ItemStack stack, int x, int y) {
                // Only items drawn at y 81, the partner's offer row, are recorded; items in other
                // rows are skipped.
                if (y == 81) {
                    drawn.add(stack.getCount() + " " + stack.getHoverName().getString());
                }
            }
        };
        // The mouse is placed at (-1, -1), outside the 427 by 240 screen, so it rests over no
        // cell.
        player.client.run(() -> player.client.screen.render(gui, -1, -1, 0));
        return drawn;
    }

    @Test
    void tradeShowsHelp() {
        ServerPlayer ana = join("Ana", 0);
        SERVER.runCommand(ana, "/trade");
        // A bare /trade answers with help that includes the invite usage.
        assertTrue(chat(ana).contains("/trade invite <player>"), chat(ana));
    }

    @Test
    void inviteShowsButtonsOrRefuses() {
        ServerPlayer ana = join("Ana", 0);
        ServerPlayer bruno = join("Bruno", 3);
        SERVER.runCommand(ana, "/trade invite Bruno");
        // The invitee gets the received message with two clickable parts whose commands end in a
        // token after the trailing space.
        assertTrue(chat(bruno).contains(text("received", "Ana")));
        List<String> buttons = buttons(bruno);
        assertEquals(2, buttons.size());
        assertTrue(buttons.get(0).startsWith("/trade accept ") && buttons.get(1).startsWith("/trade decline "));

        SERVER.join("Cara", "the_nether", 0, 64, 0);
        join("Dani", 9);
        for (String name : List.of("Ana", "Cara", "Dani")) {
            ana.chat.clear();
            SERVER.runCommand(ana, "/trade invite " + name);
            // Inviting oneself, a player in the nether, and one 9 blocks away all give the
            // distance message; only the text after the first double space of the reply is
            // compared.
            assertEquals(text("distance"), chat(ana).substring(chat(ana).indexOf("  ") + 2), name);
        }
        SERVER.runCommand(bruno, "/trade accept");
        ServerPlayer eva = join("Eva", 1);
        SERVER.runCommand(eva, "/trade invite Ana");
        // While Ana is in a trade, a new invite to her is refused as busy.
        assertTrue(chat(eva).contains(text("busy")));
    }

    @Test
    void acceptOpensBothScreensOrRefuses() {
        ServerPlayer[] p = trading();
        assertTrue(chat(p[0]).contains(text("started")) && chat(p[1]).contains(text("started")));
        assertInstanceOf(TradeScreen.class, p[0].client.screen);
        assertInstanceOf(TradeScreen.class, p[1].client.screen);

        ServerPlayer cara = join("Cara", 1);
        // Accepting with no invite pending is invalid; an invite whose sender then moves to x 50
        // is refused as unavailable.
        SERVER.runCommand(cara, "/trade accept");
        assertTrue(chat(cara).contains(text("invalid")));
        ServerPlayer dani = join("Dani", 2);
        SERVER.runCommand(dani, "/trade invite Cara");
        dani.x = 50;
        SERVER.runCommand(cara, "/trade accept");
        assertTrue(chat(cara).contains(text("unavailable")));
    }

    @Test
    void buttonsCarryTheLatestToken() {
        ServerPlayer ana = join("Ana", 0);
        ServerPlayer bruno = join("Bruno", 3);
        SERVER.runCommand(ana, "/trade invite Bruno");
        List<String> first = buttons(bruno);
        SERVER.runCommand(ana, "/trade invite Bruno");
        List<String> second = buttons(bruno);
        // A second invite replaces the token, so the first accept button is now invalid while the
        // second decline button still works and tells Ana.
        SERVER.runCommand(bruno, first.get(0));
        assertTrue(chat(bruno).endsWith(text("invalid")));
        SERVER.runCommand(bruno, second.get(1));
        assertTrue(chat(bruno).endsWith(text("declined")));
        assertTrue(chat(ana).endsWith(text("declined_by", "Bruno")));

        SERVER.runCommand(ana, "/trade invite Bruno");
        // Accepting through the newest invite's own button starts the trade for both players.
        SERVER.runCommand(bruno, buttons(bruno).get(0));
        assertTrue(chat(ana).endsWith(text("started")));
    }

    @Test
    void declineWithNothingPending() {
        ServerPlayer ana = join("Ana", 0);
        SERVER.runCommand(ana, "/trade decline");
        assertTrue(chat(ana).endsWith(text("no_pending")));
    }

    @Test
    void offerAndRemoveReachThePartnersScreen() {
        ServerPlayer[] p = trading();
        give(p[0], 0, "minecraft:diamond", 5);
        // Slot numbers are 1-based: slot 1 is inventory index 0, so all 5 diamonds appear in
        // Bruno's view of Ana's row.
        SERVER.runCommand(p[0], "/trade offer 1 5");
        assertEquals(List.of("5 Diamond"), theirRow(p[1]));
        // Asking for 6 from a 5-stack is refused as quantity, and removing slot 2, never offered,
        // is refused as not_offered.
        SERVER.runCommand(p[0], "/trade offer 1 6");
        assertTrue(chat(p[0]).endsWith(text("quantity")));
        SERVER.runCommand(p[0], "/trade remove 2");
        assertTrue(chat(p[0]).endsWith(text("not_offered")));
        SERVER.runCommand(p[0], "/trade remove 1");
        assertEquals(List.of(), theirRow(p[1]));

        // Ten one-stone offers from slots 1 to 10: the tenth is refused as over the limit, and the
        // partner still sees 9.
        for (int slot = 0; slot < 10; slot++) {
            give(p[0], slot, "minecraft:stone", 1);
            SERVER.runCommand(p[0], "/trade offer " + (slot + 1) + " 1");
        }
        assertTrue(chat(p[0]).endsWith(text("limit")));
        assertEquals(9, theirRow(p[1]).size());

        // A player outside any trade cannot offer.
        ServerPlayer cara = join("Cara", 1);
        SERVER.runCommand(cara, "/trade offer 1 1");
        assertTrue(chat(cara).endsWith(text("no_trade")));
    }

    @Test
    void viewListsBothSides() {
        ServerPlayer[] p = trading();
        give(p[0], 2, "minecraft:diamond", 5);
        SERVER.runCommand(p[0], "/trade offer 3 4");
        SERVER.runCommand(p[1], "/trade confirm");
        p[0].chat.clear();
        SERVER.runCommand(p[0], "/trade view");
        String chat = chat(p[0]);
        // Each entry holds the count, name and 1-based slot, here 4 Diamond from slot 3; status
        // lists Ana's confirmation first (no), then Bruno's (yes).
        assertTrue(chat.contains(text("mine", text("entry", 4, "Diamond", 3))), chat);
        assertTrue(chat.contains(text("theirs", "Bruno", text("none"))), chat);
        assertTrue(chat.contains(text("status", text("no"), text("yes"))), chat);
    }

    @Test
    void confirmSwapsItemsOrEndsAsTheRulesSay() {
        ServerPlayer[] p = trading();
        SERVER.runCommand(p[0], "/trade confirm");
        // Confirming while neither side offers anything is refused as empty.
        assertTrue(chat(p[0]).endsWith(text("empty")));

        give(p[0], 0, "minecraft:diamond", 5);
        give(p[1], 4, "minecraft:oak_log", 32);
        SERVER.runCommand(p[0], "/trade offer 1 5");
        SERVER.runCommand(p[1], "/trade offer 5 10");
        // Bruno offered 10 logs but now holds 2, so Ana's confirm finds the offer no longer
        // covered and reports inventory_changed.
        p[1].getInventory().removeItem(4, 30);
        SERVER.runCommand(p[0], "/trade confirm");
        assertTrue(chat(p[0]).endsWith(text("inventory_changed")));

        give(p[1], 4, "minecraft:oak_log", 32);
        // Refills the logs and puts dirt in the other 35 slots, so Bruno has no room for the
        // diamonds and the swap stops as full once both confirm.
        for (int slot = 0; slot < 36; slot++) {
            if (slot != 4) {
                give(p[1], slot, "minecraft:dirt", 1);
            }
        }
        SERVER.runCommand(p[0], "/trade confirm");
        SERVER.runCommand(p[1], "/trade confirm");
        assertTrue(chat(p[1]).endsWith(text("full")));

        // Freeing Bruno's slot 0 lets the swap go through. Ana gets 10 logs in the slot her
        // diamonds left, Bruno gets the 5 diamonds in slot 0 and keeps 32 - 10 = 22 logs, and both
        // screens close.
        give(p[1], 0, "minecraft:air", 0);
        SERVER.runCommand(p[0], "/trade confirm");
        SERVER.runCommand(p[1], "/trade confirm");
        assertTrue(chat(p[0]).endsWith(text("complete")));
        ItemStack received = p[0].getInventory().getItem(0);
        assertEquals("10 Oak Log", received.getCount() + " " + received.getHoverName().getString());
        assertEquals(5, p[1].getInventory().getItem(0).getCount());
        assertEquals(22, p[1].getInventory().getItem(4).getCount());
        assertNull(p[0].client.screen);
        assertNull(p[1].client.screen);

        SERVER.runCommand(p[1], "/trade invite Ana");
        SERVER.runCommand(p[0], "/trade accept");
        SERVER.runCommand(p[0], "/trade offer 2 1");
        // Moving Bruno to x 20 makes the next confirm end the trade as out_of_range, closing his
        // screen.
        p[1].x = 20;
        SERVER.runCommand(p[0], "/trade confirm");
        assertTrue(chat(p[1]).endsWith(text("out_of_range")));
        assertNull(p[1].client.screen);
    }

    @Test
    void cancelClosesBothScreens() {
        ServerPlayer[] p = trading();
        // A cancel from either side closes both screens.
        SERVER.runCommand(p[1], "/trade cancel");
        for (ServerPlayer player : p) {
            assertTrue(chat(player).endsWith(text("canceled")));
            assertNull(player.client.screen);
        }
    }

    @Test
    void screenClicksOfferRemoveConfirmAndCancel() {
        ServerPlayer[] p = trading();
        give(p[0], 0, "minecraft:diamond", 5);
        give(p[0], 1, "minecraft:stone", 7);
        // A left click on a hotbar cell offers the whole stack and a right click offers one, so
        // the partner sees 5 diamonds and 1 of the 7 stones; a left click on the own offer row
        // takes the diamonds back.
        click(p[0], cell(0), HOTBAR_Y, 0);
        click(p[0], cell(1), HOTBAR_Y, 1);
        assertEquals(List.of("5 Diamond", "1 Stone"), theirRow(p[1]));
        click(p[0], cell(0), MINE_Y, 0);
        assertEquals(List.of("1 Stone"), theirRow(p[1]));
        // The confirm and cancel buttons sit at panel x 200, at panel y 135 and 161.
        click(p[0], 78.5 + 200, 17 + 135, 0);
        assertTrue(chat(p[1]).endsWith(text("confirmed", "Ana")));
        click(p[0], 78.5 + 200, 17 + 161, 0);
        assertTrue(chat(p[1]).endsWith(text("canceled")));
        assertNull(p[0].client.screen);

        SERVER.runCommand(p[0], "/trade invite Bruno");
        SERVER.runCommand(p[1], "/trade accept");
        // Closing the screen also cancels the trade for the partner.
        p[1].client.run(() -> p[1].client.screen.onClose());
        assertTrue(chat(p[0]).endsWith(text("canceled")));
        assertNull(p[0].client.screen);
    }

    @Test
    void logoutAndStopEndTrades() {
        ServerPlayer[] p = trading();
        ServerPlayer cara = join("Cara", 1);
        SERVER.runCommand(p[0], "/trade cancel");
        SERVER.runCommand(p[0], "/trade invite Cara");
        SERVER.runCommand(p[0], "/trade invite Bruno");
        SERVER.runCommand(p[1], "/trade accept");
        // Ana's logout ends her trade with Bruno, and Cara's earlier invite from Ana can no longer
        // be accepted.
        SERVER.logout(p[0]);
        assertTrue(chat(p[1]).endsWith(text("disconnected")));
        assertNull(p[1].client.screen);
        SERVER.runCommand(cara, "/trade accept");
        assertTrue(chat(cara).endsWith(text("invalid")));

        SERVER.runCommand(cara, "/trade invite Bruno");
        SERVER.runCommand(p[1], "/trade accept");
        // Stopping the server ends the trade between Cara and Bruno, so view then finds none.
        SERVER.stop();
        SERVER.runCommand(cara, "/trade view");
        assertTrue(chat(cara).endsWith(text("no_trade")));
    }

    @Test
    void packetsRefuseOutOfRangeData() {
        var buf = new RegistryFriendlyByteBuf(Unpooled.buffer());
        buf.writeUtf("Ana", 64);
        buf.writeVarInt(10);
        // A view packet whose varint after the name is 10, out of range here, fails to read with
        // IllegalArgumentException.
        assertThrows(IllegalArgumentException.class, () -> TradeView.read(buf));

        ServerPlayer[] p = trading();
        give(p[0], 0, "minecraft:diamond", 5);
        int before = p[0].chat.size();
        // Client actions carrying out-of-range values (36, 0, 4097, -1) are dropped without any
        // chat reply, so the message count stays the same.
        TradeService.clientAction(p[0], 0, 36, 1);
        TradeService.clientAction(p[0], 0, 0, 0);
        TradeService.clientAction(p[0], 0, 0, 4097);
        TradeService.clientAction(p[0], 1, -1, 0);
        assertEquals(before, p[0].chat.size());
    }
}

// Stand-in for the game's start: a console host that loads the mod named by the argument and plays
// the players' part (joining, moving, items, typed commands, clicks on their screens) from standard input.
package net.minecraft.server;

import java.awt.image.BufferedImage;
import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.Arrays;

import javax.imageio.ImageIO;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.item.ItemStack;

public final class Main {
    private static final String USAGE = "usage: join NAME [X Y Z [LEVEL]] | NAME tp X Y Z [LEVEL] | NAME give ITEM COUNT [NAME]"
            + " | NAME drop SLOT COUNT | NAME inv | NAME /COMMAND | /COMMAND | NAME click X Y [right] | NAME escape"
            + " | NAME screenshot FILE.png [X Y] | NAME logout | stop";

    public static void main(String[] args) throws Exception {
        MinecraftServer server = new MinecraftServer();
        // The first argument is the mod's class name, which this host loads itself, while the
        // game's Main takes server options and finds mods on its own.
        server.loadMod(Class.forName(args[0]));
        BufferedReader in = new BufferedReader(new InputStreamReader(System.in));
        for (String line = in.readLine(); line != null && !line.trim().equals("stop"); line = in.readLine()) {
            try {
                if (!line.isBlank() && !handle(server, line.trim())) {
                    System.out.println(USAGE);
                }
            } catch (RuntimeException | IOException e) {
                System.out.println(USAGE);
            }
        }
        server.stop();
    }

    /** Carries out one line; false when it is not understood. */
    private static boolean handle(MinecraftServer server, String line) throws IOException {
        String[] w = line.split(" +");
        if (line.startsWith("/")) {
            server.runCommand(null, line);
            return true;
        }
        if (w[0].equals("join") && (w.length == 2 || w.length == 5 || w.length == 6)) {
            server.join(w[1], w.length == 6 ? w[5] : "overworld", w.length > 2 ? Double.parseDouble(w[2]) : 0,
                    w.length > 2 ? Double.parseDouble(w[3]) : 64, w.length > 2 ? Double.parseDouble(w[4]) : 0);
            return true;
        }
        ServerPlayer player = server.getPlayerList().getPlayerByName(w[0]);
        if (player == null || w.length < 2) {
            return false;
        }
        String rest = line.substring(w[0].length()).trim();
        if (rest.startsWith("/")) {
            server.runCommand(player, rest);
            return true;
        }
        Inventory inventory = player.getInventory();
        Minecraft client = player.client;
        switch (w[1]) {
            case "tp" -> {
                player.x = Double.parseDouble(w[2]);
                player.y = Double.parseDouble(w[3]);
                player.z = Double.parseDouble(w[4]);
                if (w.length > 5) {
                    player.level = server.level(w[5]);
                }
            }
            case "give" -> {
                String name = w.length > 4 ? String.join(" ", Arrays.copyOfRange(w, 4, w.length)) : null;
                int slot = 0;
                // Unlike the game's give command, which first tops up matching stacks and keeps to
                // the stack size, this puts the whole count into the first empty slot of the 36,
                // so "give iron_ingot 100" makes one slot of 100.
                while (slot < 36 && !inventory.getItem(slot).isEmpty()) {
                    slot++;
                }
                if (slot == 36) {
                    System.out.println("inventory full");
                } else {
                    inventory.setItem(slot, new ItemStack(w[2], Integer.parseInt(w[3]), name));
                    System.out.println("slot " + (slot + 1));
                }
            }
            case "drop" -> inventory.removeItem(Integer.parseInt(w[2]) - 1, Integer.parseInt(w[3]));
            case "inv" -> {
                for (int i = 0; i < 36; i++) {
                    ItemStack stack = inventory.getItem(i);
                    if (!stack.isEmpty()) {
                        System.out.println("slot " + (i + 1) + ": " + stack.getCount() + " " + stack.getHoverName().getString());
                    }
                }
            }
            case "click" -> client.run(() -> {
                if (client.screen == null) {
                    System.out.println("no screen is open");
                } else {
                    client.screen.mouseClicked(Double.parseDouble(w[2]), Double.parseDouble(w[3]),
                            w.length > 4 && w[4].equals("right") ? 1 : 0);
                }
            });
            case "escape" -> client.run(() -> {
                if (client.screen != null) {
                    client.screen.onClose();
                }
            });
            case "screenshot" -> {
                if (client.screen == null) {
                    System.out.println("no screen is open");
                    return true;
                }
                BufferedImage image = new BufferedImage(427, 240, BufferedImage.TYPE_INT_ARGB);
                int mouseX = w.length > 4 ? Integer.parseInt(w[3]) : -1;
                int mouseY = w.length > 4 ? Integer.parseInt(w[4]) : -1;
                client.run(() -> client.screen.render(new GuiGraphics(image), mouseX, mouseY, 0));
                ImageIO.write(image, "png", new File(w[2]));
                System.out.println("saved " + w[2]);
            }
            case "logout" -> server.logout(player);
            default -> {
                return false;
            }
        }
        return true;
    }
}

// Stand-in for Minecraft's ServerPlayer: a joined player, with its server, its chat and its own client.
package net.minecraft.server.level;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.client.Minecraft;
import net.minecraft.network.chat.Component;
import net.minecraft.server.MinecraftServer;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;

public class ServerPlayer extends Player {
    public final MinecraftServer server;
    /** The player's game client, and the chat it has received so far. */
    public final Minecraft client = new Minecraft(this);
    public final List<Component> chat = new ArrayList<>();

    public ServerPlayer(MinecraftServer server, String name, Level level, double x, double y, double z) {
        super(name, level, x, y, z);
        this.server = server;
    }

    /** Adds the message to the player's chat and shows it, with the command of each clickable part. */
    public void sendSystemMessage(Component message) {
        chat.add(message);
        System.out.println("[" + getGameProfile().getName() + "] " + message.getString());
        printClicks(message);
    }

    private static void printClicks(Component part) {
        if (part.getStyle().getClickEvent() != null) {
            System.out.println("    " + part.getString() + ": " + part.getStyle().getClickEvent().getValue());
        }
        part.getSiblings().forEach(ServerPlayer::printClicks);
    }
}

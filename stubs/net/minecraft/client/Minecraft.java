// Stand-in for Minecraft's client: one per joined player, showing that player's screen.
package net.minecraft.client;

import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.server.level.ServerPlayer;

public class Minecraft {
    private static Minecraft instance;
    /** The joined player itself, so the client sees the server's inventory. */
    public final ServerPlayer player;
    public final Font font = new Font();
    public Screen screen;

    public Minecraft(ServerPlayer player) {
        this.player = player;
    }

    /** The client now active. */
    public static Minecraft getInstance() {
        return instance;
    }

    /** Runs work with this client active, then makes the previous one active again. */
    public void run(Runnable work) {
        Minecraft previous = instance;
        instance = this;
        try {
            work.run();
        } finally {
            instance = previous;
        }
    }

    /** Opens the screen at the 427 by 240 GUI size; null closes the open one. */
    public void setScreen(Screen screen) {
        this.screen = screen;
        if (screen != null) {
            screen.init(this, 427, 240);
        }
    }
}

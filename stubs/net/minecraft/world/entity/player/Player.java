// Stand-in for Minecraft's Player: identity, inventory, level and position of a player.
package net.minecraft.world.entity.player;

import java.util.UUID;

import com.mojang.authlib.GameProfile;

import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.level.Level;

public class Player {
    /**
     * Each player gets a fresh random UUID, so rejoining under one name gives a new id, while in
     * the game the id comes from the account's profile.
     */
    private final UUID uuid = UUID.randomUUID();
    private final GameProfile profile;
    private final Inventory inventory = new Inventory();
    public AbstractContainerMenu containerMenu = new AbstractContainerMenu() {
    };
    /** Where the player stands; the host moves the player by setting these. */
    public Level level;
    public double x;
    public double y;
    public double z;

    public Player(String name, Level level, double x, double y, double z) {
        this.profile = new GameProfile(uuid, name);
        this.level = level;
        this.x = x;
        this.y = y;
        this.z = z;
    }

    public UUID getUUID() {
        return uuid;
    }

    public GameProfile getGameProfile() {
        return profile;
    }

    public Inventory getInventory() {
        return inventory;
    }

    public Level level() {
        return level;
    }

    public double distanceToSqr(Player other) {
        double dx = x - other.x;
        double dy = y - other.y;
        double dz = z - other.z;
        return dx * dx + dy * dy + dz * dz;
    }
}

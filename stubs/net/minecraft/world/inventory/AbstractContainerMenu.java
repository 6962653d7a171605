// Stand-in for Minecraft's AbstractContainerMenu: the menu a player has open.
package net.minecraft.world.inventory;

public abstract class AbstractContainerMenu {
    /**
     * Pushes changed slots to the client. Here each client shows its server player's own inventory,
     * so nothing is left to push.
     */
    public void broadcastChanges() {
    }
}

/*
 * Entry point that connects the trade system to NeoForge. Network payloads are registered on the
 * mod bus, while command registration, logout handling and server-stop cleanup listen on the game
 * bus. Logging out cancels the player's trade and their sent invites, and stopping the server
 * clears all trade state so none carries into the next start.
 */
package com.renmelin.trocasegura;

import net.minecraft.server.level.ServerPlayer;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.fml.common.Mod;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.RegisterCommandsEvent;
import net.neoforged.neoforge.event.entity.player.PlayerEvent;
import net.neoforged.neoforge.event.server.ServerStoppedEvent;

@Mod(TrocaSegura.MOD_ID)
public final class TrocaSegura {
    public static final String MOD_ID = "trocasegura";

    public TrocaSegura(IEventBus modBus) {
        modBus.addListener(TradeNetwork::registerPayloads);
        NeoForge.EVENT_BUS.addListener(this::registerCommands);
        NeoForge.EVENT_BUS.addListener(this::playerLoggedOut);
        NeoForge.EVENT_BUS.addListener(this::serverStopped);
    }

    private void registerCommands(RegisterCommandsEvent event) {
        TradeCommands.register(event.getDispatcher());
    }

    /**
     * Only server players have trade state, so other logged-out entities are ignored.
     */
    private void playerLoggedOut(PlayerEvent.PlayerLoggedOutEvent event) {
        if (event.getEntity() instanceof ServerPlayer player) {
            TradeService.disconnected(player);
        }
    }

    private void serverStopped(ServerStoppedEvent event) {
        TradeService.reset();
    }
}

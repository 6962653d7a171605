package com.renmelin.trocasegura;

import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.ArrayList;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import net.minecraft.network.chat.Component;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;

/** Runs the mod's jobs through the host stand-in; the mod is loaded once, as its game bus is static. */
class TrocaSeguraTest {
    static final MinecraftServer SERVER = new MinecraftServer();

    @BeforeAll
    static void load() throws ReflectiveOperationException {
        SERVER.loadMod(TrocaSegura.class);
    }

    @AfterEach
    void logoutAll() {
        new ArrayList<>(SERVER.getPlayerList().getPlayers()).forEach(SERVER::logout);
        SERVER.stop();
    }

    static String chat(ServerPlayer player) {
        return String.join("\n", player.chat.stream().map(Component::getString).toList());
    }

    @Test
    void tradeShowsHelp() {
        ServerPlayer ana = SERVER.join("Ana", "overworld", 0, 64, 0);
        SERVER.runCommand(ana, "/trade");
        assertTrue(chat(ana).contains("/trade invite <player>"), chat(ana));
    }
}

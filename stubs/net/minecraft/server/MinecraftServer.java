// Stand-in for Minecraft's MinecraftServer and the mod loader's host part: loads a mod, lets players
// join, runs typed commands, logs players out and stops.
package net.minecraft.server;

import java.util.HashMap;
import java.util.Map;

import com.mojang.brigadier.CommandDispatcher;
import com.mojang.brigadier.exceptions.CommandSyntaxException;

import net.minecraft.ChatFormatting;
import net.minecraft.commands.CommandSourceStack;
import net.minecraft.locale.Language;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.server.players.PlayerList;
import net.minecraft.world.level.Level;
import net.neoforged.bus.api.BusBuilder;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.fml.common.Mod;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.RegisterCommandsEvent;
import net.neoforged.neoforge.event.entity.player.PlayerEvent;
import net.neoforged.neoforge.event.server.ServerStoppedEvent;
import net.neoforged.neoforge.network.event.RegisterPayloadHandlersEvent;

public class MinecraftServer {
    private final PlayerList playerList = new PlayerList();
    private final CommandDispatcher<CommandSourceStack> dispatcher = new CommandDispatcher<>();
    private final Map<String, Level> levels = new HashMap<>();

    public PlayerList getPlayerList() {
        return playerList;
    }

    /** Loads the mod's language, constructs it with a new mod bus and lets it register payloads and commands. */
    public Object loadMod(Class<?> modClass) throws ReflectiveOperationException {
        Language.load(modClass.getAnnotation(Mod.class).value());
        IEventBus modBus = BusBuilder.builder().build();
        Object mod = modClass.getConstructor(IEventBus.class).newInstance(modBus);
        modBus.post(new RegisterPayloadHandlersEvent());
        NeoForge.EVENT_BUS.post(new RegisterCommandsEvent(dispatcher));
        return mod;
    }

    public Level level(String name) {
        return levels.computeIfAbsent(name, Level::new);
    }

    public ServerPlayer join(String name, String level, double x, double y, double z) {
        ServerPlayer player = new ServerPlayer(this, name, level(level), x, y, z);
        playerList.getPlayers().add(player);
        return player;
    }

    /** Runs a command as the player, or the console when player is null; a syntax error shows in red. */
    public void runCommand(ServerPlayer player, String command) {
        try {
            dispatcher.execute(command.startsWith("/") ? command.substring(1) : command,
                    new CommandSourceStack(this, player));
        } catch (CommandSyntaxException e) {
            if (player != null) {
                player.sendSystemMessage(Component.literal(e.getMessage()).withStyle(ChatFormatting.RED));
            } else {
                System.out.println("[Server] " + e.getMessage());
            }
        }
    }

    public void logout(ServerPlayer player) {
        NeoForge.EVENT_BUS.post(new PlayerEvent.PlayerLoggedOutEvent(player));
        playerList.getPlayers().remove(player);
    }

    public void stop() {
        NeoForge.EVENT_BUS.post(new ServerStoppedEvent());
    }
}

// Stand-in for Minecraft's Commands: builders for the nodes of a command tree.
package net.minecraft.commands;

import com.mojang.brigadier.arguments.ArgumentType;
import com.mojang.brigadier.builder.LiteralArgumentBuilder;
import com.mojang.brigadier.builder.RequiredArgumentBuilder;

public final class Commands {
    private Commands() {
    }

    public static LiteralArgumentBuilder<CommandSourceStack> literal(String name) {
        return new LiteralArgumentBuilder<>(name);
    }

    public static <V> RequiredArgumentBuilder<CommandSourceStack, V> argument(String name, ArgumentType<V> type) {
        return new RequiredArgumentBuilder<>(name, type);
    }
}

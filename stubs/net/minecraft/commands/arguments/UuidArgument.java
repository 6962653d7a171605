// Stand-in for Minecraft's UuidArgument: a UUID in its usual hyphenated form.
package net.minecraft.commands.arguments;

import java.util.UUID;
import java.util.regex.Pattern;

import com.mojang.brigadier.arguments.ArgumentType;
import com.mojang.brigadier.context.CommandContext;
import com.mojang.brigadier.exceptions.CommandSyntaxException;

public final class UuidArgument implements ArgumentType<UUID> {
    private static final Pattern FORM = Pattern.compile("\\p{XDigit}{1,8}(-\\p{XDigit}{1,4}){3}-\\p{XDigit}{1,12}");

    private UuidArgument() {
    }

    public static UuidArgument uuid() {
        return new UuidArgument();
    }

    public static UUID getUuid(CommandContext<?> context, String name) {
        return context.getArgument(name, UUID.class);
    }

    @Override
    public UUID parse(String word) throws CommandSyntaxException {
        if (!FORM.matcher(word).matches()) {
            throw new CommandSyntaxException("Invalid UUID: " + word);
        }
        return UUID.fromString(word);
    }
}

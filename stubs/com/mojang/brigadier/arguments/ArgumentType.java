// Stand-in for Brigadier's ArgumentType: parses one typed word into a value.
package com.mojang.brigadier.arguments;

import com.mojang.brigadier.exceptions.CommandSyntaxException;

public interface ArgumentType<V> {
    V parse(String word) throws CommandSyntaxException;
}

// Stand-in for Brigadier's RequiredArgumentBuilder: a node matched by a word its argument type parses.
package com.mojang.brigadier.builder;

import com.mojang.brigadier.arguments.ArgumentType;

public class RequiredArgumentBuilder<S, V> extends ArgumentBuilder<S, RequiredArgumentBuilder<S, V>> {
    private final String name;
    private final ArgumentType<V> type;

    public RequiredArgumentBuilder(String name, ArgumentType<V> type) {
        this.name = name;
        this.type = type;
    }

    public String getName() {
        return name;
    }

    public ArgumentType<V> getType() {
        return type;
    }

    @Override
    protected RequiredArgumentBuilder<S, V> getThis() {
        return this;
    }
}

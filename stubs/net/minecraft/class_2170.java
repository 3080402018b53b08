// Stand-in for Minecraft's CommandManager: the builders for command literals and arguments.
package net.minecraft;

import com.mojang.brigadier.LiteralArgumentBuilder;
import com.mojang.brigadier.RequiredArgumentBuilder;
import com.mojang.brigadier.arguments.ArgumentType;

public class class_2170 {
    public static LiteralArgumentBuilder<class_2168> method_9247(String literal) {
        return new LiteralArgumentBuilder<>(literal);
    }

    public static <T> RequiredArgumentBuilder<class_2168, T> method_9244(String name, ArgumentType<T> type) {
        return new RequiredArgumentBuilder<>(name, type);
    }
}

// Stand-in for Minecraft's EntityArgumentType: a selector (a name, @a or @e) resolved in the world.
package net.minecraft;

import com.mojang.brigadier.CommandContext;
import com.mojang.brigadier.CommandSyntaxException;
import com.mojang.brigadier.arguments.ArgumentType;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

public class class_2186 implements ArgumentType<String> {
    public static class_2186 method_9306() { return new class_2186(); }

    public static class_2186 method_9308() { return new class_2186(); }

    public static class_2186 method_9305() { return new class_2186(); }

    public String parse(String selector) { return selector; }

    public static Collection<? extends class_1297> method_9317(CommandContext<class_2168> context, String name)
            throws CommandSyntaxException {
        String selector = context.getArgument(name, String.class);
        // A bare name matches any entity so named, mobs too, and only names, @a and @e are known;
        // Minecraft's bare name selects only a player.
        List<class_1309> found = context.getSource().server().method_30002().entities.stream().filter(entity ->
                selector.equals("@e") && entity.method_5805() || selector.equals("@a") && entity instanceof class_3222
                        || entity.name.equals(selector)).toList();
        if (found.isEmpty()) throw new CommandSyntaxException("No entity was found");
        return found;
    }

    public static Collection<class_3222> method_9312(CommandContext<class_2168> context, String name)
            throws CommandSyntaxException {
        List<class_3222> players = new ArrayList<>();
        for (class_1297 entity : method_9317(context, name)) {
            if (!(entity instanceof class_3222 player)) {
                throw new CommandSyntaxException("Only players may be affected by this command");
            }
            players.add(player);
        }
        return players;
    }

    public static class_3222 method_9315(CommandContext<class_2168> context, String name) throws CommandSyntaxException {
        Collection<class_3222> players = method_9312(context, name);
        if (players.size() > 1) throw new CommandSyntaxException("Only one player is allowed");
        return players.iterator().next();
    }
}

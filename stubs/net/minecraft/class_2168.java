// Stand-in for Minecraft's ServerCommandSource: who runs a command, on which server, at which level.
package net.minecraft;

import net.minecraft.server.MinecraftServer;

public record class_2168(MinecraftServer server, int level) {
    public boolean method_9259(int level) { return this.level >= level; }
}

// Stand-in for Minecraft's ServerWorld: its time, entities and players.
package net.minecraft;

import java.util.List;
import java.util.UUID;
import java.util.concurrent.CopyOnWriteArrayList;

import net.minecraft.server.MinecraftServer;

public class class_3218 {
    private final MinecraftServer server;
    // Copy-on-write, so that tick can remove dead entities while it goes through them.
    public final List<class_1309> entities = new CopyOnWriteArrayList<>();
    private final List<class_3222> players = new CopyOnWriteArrayList<>();
    private long time;

    public class_3218(MinecraftServer server) { this.server = server; }

    public MinecraftServer method_8503() { return server; }

    public long method_8510() { return time; }

    public List<class_3222> method_18456() { return players; }

    public class_1297 method_14190(UUID uuid) {
        for (class_1297 entity : entities) {
            if (entity.method_5667().equals(uuid)) return entity;
        }
        return null;
    }

    public void add(class_1309 entity) {
        entities.add(entity);
        if (entity instanceof class_3222 player) players.add(player);
    }

    public void remove(class_1309 entity) {
        entities.remove(entity);
        players.remove(entity);
    }

    // Dead players stay until they respawn; other dead entities leave the world.
    public void tick() {
        time++;
        for (class_1309 entity : entities) {
            entity.tick();
            if (!entity.method_5805() && !(entity instanceof class_3222)) remove(entity);
        }
    }

    // What the host prints, stamped with the world time.
    public void log(String line) { System.out.println("[" + time + "] " + line); }
}

// Stand-in for Minecraft's Entity: identity, name, position, facing and velocity in one world.
package net.minecraft;

import java.util.UUID;

import net.minecraft.server.MinecraftServer;

public abstract class class_1297 {
    private static int nextId;
    private final int id = ++nextId;
    private final UUID uuid;
    public final String name;
    final class_3218 world;
    class_243 pos;
    class_243 velocity = class_243.field_1353;
    float yaw;
    public boolean field_6007;

    protected class_1297(class_3218 world, String name, UUID uuid, class_243 pos) {
        this.world = world;
        this.name = name;
        this.uuid = uuid;
        this.pos = pos;
    }

    public abstract boolean method_5805();

    public UUID method_5667() { return uuid; }

    public int method_5628() { return id; }

    public class_2561 method_5477() { return () -> name; }

    public class_3218 method_37908() { return world; }

    public MinecraftServer method_5682() { return world.method_8503(); }

    public class_243 method_19538() { return pos; }

    public float method_36454() { return yaw; }

    /**
     * Every entity gets a 0.6 by 1.8 box centred on its feet; Minecraft sizes the box by entity
     * type.
     */
    public class_238 method_5829() {
        return new class_238(pos.field_1352 - 0.3, pos.field_1351, pos.field_1350 - 0.3,
                pos.field_1352 + 0.3, pos.field_1351 + 1.8, pos.field_1350 + 0.3);
    }

    public double method_5649(double x, double y, double z) {
        double dx = pos.field_1352 - x, dy = pos.field_1351 - y, dz = pos.field_1350 - z;
        return dx * dx + dy * dy + dz * dz;
    }

    public void method_18799(class_243 velocity) { this.velocity = velocity; }
}

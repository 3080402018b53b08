// Stand-in for Minecraft's ServerPlayerEntity: an offline player, whose UUID comes from the name.
package net.minecraft;

import java.nio.charset.StandardCharsets;
import java.util.UUID;

public class class_3222 extends class_1657 {
    public class_3222(class_3218 world, String name, class_243 pos) {
        super(world, name, UUID.nameUUIDFromBytes(("OfflinePlayer:" + name).getBytes(StandardCharsets.UTF_8)), pos);
    }

    public class_3218 method_51469() { return world; }

    public void method_17356(class_3414 sound, class_3419 category, float volume, float pitch) {
        world.log("sound " + name + " " + sound.id() + " " + category + " " + volume + " " + pitch);
    }
}

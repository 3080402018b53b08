// Stand-in for Minecraft's PlayerEntity.
package net.minecraft;

import java.util.UUID;

public abstract class class_1657 extends class_1309 {
    protected class_1657(class_3218 world, String name, UUID uuid, class_243 pos) { super(world, name, uuid, pos); }
}

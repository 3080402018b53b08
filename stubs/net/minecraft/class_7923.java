// Stand-in for Minecraft's Registries: the status effect registry, holding one plain host effect.
package net.minecraft;

public class class_7923 {
    public static final class_2378<class_1291> field_41174 = new class_2378<>();

    static {
        class_2378.method_10230(field_41174, new class_2960("minecraft", "speed"), new class_1291(class_4081.field_18271, 0x7CAFC6));
    }
}

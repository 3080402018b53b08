// Stand-in for Minecraft's DamageSources: magic damage has no attacker.
package net.minecraft;

public class class_8109 {
    public class_1282 method_48831() { return new class_1282(null); }
}

// Stand-in for Minecraft's LimbAnimator: the limb swing state a living entity is drawn with.
package net.minecraft;

public class class_8080 {
    float speed;
    float pos;

    public void method_48567(float speed) { this.speed = speed; }

    public void method_48572(float pos) { this.pos = pos; }
}

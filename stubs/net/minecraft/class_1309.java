// Stand-in for Minecraft's LivingEntity: health, damage with invulnerability, death and status effects.
package net.minecraft;

import java.util.Collection;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.UUID;

import net.fabricmc.fabric.api.entity.event.v1.ServerLivingEntityEvents;

public class class_1309 extends class_1297 {
    public int field_6008;
    public int field_6235;
    public final class_8080 field_42108 = new class_8080();
    private final Map<class_1291, class_1293> effects = new LinkedHashMap<>();
    private float health = 20;

    public class_1309(class_3218 world, String name, UUID uuid, class_243 pos) { super(world, name, uuid, pos); }

    public boolean method_5805() { return health > 0; }

    public float method_6032() { return health; }

    public void method_6033(float health) { this.health = health; }

    public float method_6063() { return 20; }

    public class_8109 method_48923() { return new class_8109(); }

    public boolean method_5643(class_1282 source, float amount) {
        // Refuses every hit while field_6008 exceeds 10; Minecraft lets a bigger hit through for
        // the difference.
        if (!method_5805() || !ServerLivingEntityEvents.ALLOW_DAMAGE.invoker().allowDamage(this, source, amount)
                || field_6008 > 10) {
            return false;
        }
        health = Math.max(0, health - amount);
        field_6008 = 20;
        field_6235 = 10;
        world.log("damage " + name + " " + amount + " " + health);
        if (health == 0) ServerLivingEntityEvents.AFTER_DEATH.invoker().afterDeath(this, source);
        return true;
    }

    /**
     * Replaces any instance of the type; Minecraft keeps the stronger or longer one and may refuse
     * the effect.
     */
    public boolean method_6092(class_1293 effect) {
        effects.put(effect.method_5579(), effect);
        return true;
    }

    public boolean method_6059(class_1291 type) { return effects.containsKey(type); }

    public class_1293 method_6112(class_1291 type) { return effects.get(type); }

    public Collection<class_1293> method_6026() { return effects.values(); }

    public boolean method_6016(class_1291 type) { return effects.remove(type) != null; }

    public boolean method_6012() {
        boolean any = !effects.isEmpty();
        effects.clear();
        return any;
    }

    // One tick: the invulnerability counters fall, effects act and count down, and expire here.
    void tick() {
        field_6008 = Math.max(0, field_6008 - 1);
        field_6235 = Math.max(0, field_6235 - 1);
        for (Iterator<class_1293> it = effects.values().iterator(); it.hasNext(); ) {
            class_1293 effect = it.next();
            if (effect.type.method_5552(effect.duration, effect.amplifier)) {
                effect.type.method_5572(this, effect.amplifier);
            }
            if (--effect.duration <= 0) it.remove();
        }
    }
}

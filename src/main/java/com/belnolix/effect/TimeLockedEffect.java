package com.belnolix.effect;

import net.minecraft.class_1291;
import net.minecraft.class_1309;
import net.minecraft.class_4081;

/**
 * Status effect whose own per-tick hooks do nothing; the mixin checks for it by identity.
 */
public class TimeLockedEffect extends class_1291 {

    public TimeLockedEffect() {
        super(class_4081.field_18272, 0x8B00FF); // Purple color
    }

    @Override
    public void method_5572(class_1309 entity, int amplifier) {
        // The effect has no per-tick behaviour
    }

    @Override
    public boolean method_5552(int duration, int amplifier) {
        // Never request per-tick updates
        return false;
    }
}

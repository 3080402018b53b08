package com.belnolix.mixin;

import com.belnolix.TimeLockMod;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.class_1291;
import net.minecraft.class_1293;
import net.minecraft.class_1309;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

@Mixin(class_1309.class)
public class TimeLockedEffectMixin {

    /**
     * Runs before removal of a single effect; other effects, including those removed below, pass
     * through unchanged.
     */
    @Inject(method = "method_6016", at = @At("HEAD"), cancellable = true)
    public void preventTimeLockedRemoval(class_1291 effect, CallbackInfoReturnable<Boolean> cir) {
        class_1309 entity = (class_1309) (Object) this;
        
        // If this is the TimeLockedEffect and it's already active, prevent removal
        if (effect == TimeLockMod.TIMELOCKED_EFFECT && entity.method_6059(TimeLockMod.TIMELOCKED_EFFECT)) {
            // Reports no removal and cancels; the effect must be active, so removing it when
            // absent runs normally.
            cir.setReturnValue(false);
        }
    }

    @Inject(method = "method_6012", at = @At("HEAD"), cancellable = true)
    public void preventAllEffectsRemoval(CallbackInfoReturnable<Boolean> cir) {
        class_1309 entity = (class_1309) (Object) this;
        class_1293 timeLockedInstance = entity.method_6112(TimeLockMod.TIMELOCKED_EFFECT);
        
        // If the entity has TimeLockedEffect, only clear other effects
        if (timeLockedInstance != null) {
            // Collect all active effects except TimeLockedEffect
            List<class_1291> effectsToRemove = new ArrayList<>();
            // The list is filled before any removal, so the loop never removes from the collection
            // it is walking.
            for (class_1293 activeEffect : entity.method_6026()) {
                if (activeEffect.method_5579() != TimeLockMod.TIMELOCKED_EFFECT) {
                    effectsToRemove.add(activeEffect.method_5579());
                }
            }
            // Remove them
            for (class_1291 effectToRemove : effectsToRemove) {
                entity.method_6016(effectToRemove);
            }
            
            // Clamp health to max health
            entity.method_6033(Math.min(entity.method_6032(), entity.method_6063()));
            
            // Cancels the original method so its own clearing never runs and the locked effect
            // remains.
            cir.setReturnValue(true);
        }
        // If TimeLockedEffect is not present, allow normal behavior
    }
}

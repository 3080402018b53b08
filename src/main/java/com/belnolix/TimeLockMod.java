/*
 * Adds a time-lock ability to a Fabric server. Admin commands grant or revoke it for players, and
 * a damage listener gives each holder a STUN_CHANCE roll on every hit they cause. A successful
 * roll, or the timebash command, plays a sound, streams afterimage frames to nearby clients and
 * runs a four-step damage-and-stun sequence. That sequence sleeps on a background thread and posts
 * each step back to the server thread. Stuns are stored in STUNNED_ENTITIES as an expiry time, and
 * an end-of-tick handler releases them when they expire. A death handler and a second tick handler
 * send one more unstun packet for entities that die while stunned, once those entities pass the
 * method_5805 check again.
 */
package com.belnolix;

import com.belnolix.effect.TimeLockedEffect;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import net.fabricmc.api.ModInitializer;
import net.fabricmc.fabric.api.command.v2.CommandRegistrationCallback;
import net.fabricmc.fabric.api.entity.event.v1.ServerLivingEntityEvents;
import net.fabricmc.fabric.api.event.lifecycle.v1.ServerLifecycleEvents;
import net.fabricmc.fabric.api.event.lifecycle.v1.ServerTickEvents;
import net.fabricmc.fabric.api.networking.v1.PacketByteBufs;
import net.fabricmc.fabric.api.networking.v1.ServerPlayNetworking;
import net.minecraft.class_1291;
import net.minecraft.class_1293;
import net.minecraft.class_1297;
import net.minecraft.class_1309;
import net.minecraft.class_1657;
import net.minecraft.class_2170;
import net.minecraft.class_2186;
import net.minecraft.class_2378;
import net.minecraft.class_238;
import net.minecraft.class_243;
import net.minecraft.class_2540;
import net.minecraft.class_2960;
import net.minecraft.class_3218;
import net.minecraft.class_3222;
import net.minecraft.class_3414;
import net.minecraft.class_3419;
import net.minecraft.class_7923;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class TimeLockMod implements ModInitializer {
    public static final String MOD_ID = "timelock";
    public static final Logger LOGGER = LoggerFactory.getLogger(MOD_ID);

    public static final class_2960 STUN_EFFECT_PACKET = new class_2960(MOD_ID, "stun_effect");
    public static final class_2960 AFTERIMAGE_SPAWN_PACKET = new class_2960(MOD_ID, "afterimage_spawn");
    /**
     * Uses a different namespace from MOD_ID; playTimeLockSound builds a class_3414 from this id
     * on every call.
     */
    public static final class_2960 TIME_LOCK_SOUND = new class_2960("facelessvoid", "tl");

    public static final Set<UUID> PLAYERS_WITH_ABILITY = new HashSet<>();
    /**
     * Maps each stunned entity's UUID to the method_8510 value of its own world plus
     * STUN_DURATION. stunEntity writes it, registerTickHandler prunes it and the death handler and
     * isStunned read it.
     */
    public static final Map<UUID, Long> STUNNED_ENTITIES = new HashMap<>();
    /**
     * Holds the UUIDs of entities that died while they had an entry in STUNNED_ENTITIES. Each one
     * waits here until findEntity either fails to find it or finds it passing method_5805.
     */
    public static final Set<UUID> WAS_STUNNED_BEFORE_DEATH = new HashSet<>();

    /**
     * Compared against Math.random() once per damaging hit, so about 26 of every 100 hits by an
     * ability holder start a time bash.
     */
    public static final double STUN_CHANCE = 0.26;
    /**
     * Stun length in ticks. It is used both as the effect duration and as the offset added to
     * world time for the expiry stored in STUNNED_ENTITIES.
     */
    public static final int STUN_DURATION = 10;
    public static final float MAGIC_DAMAGE = 2.0f;
    /**
     * Milliseconds slept between the hit steps and between afterimage frames. The four hit steps
     * therefore finish about 200 ms after scheduling, and the nine frames span about 450 ms.
     */
    public static final int FRAME_DELAY_MS = 50;

    /**
     * Stays null until onInitialize assigns it; stunEntity passes it to class_1293.
     */
    public static class_1291 TIMELOCKED_EFFECT;

    @Override
    public void onInitialize() {
        LOGGER.info("TimeLock Mod Initialized!");
        registerCommands();
        registerAttackListener();
        registerTickHandler();
        registerDeathHandler();
        registerServerStartHandler();
        // Registers TimeLockedEffect under timelock:timelocked and keeps the returned instance.
        // The callbacks registered above read it only when their events fire.
        TIMELOCKED_EFFECT = class_2378.method_10230(
                class_7923.field_41174,
                new class_2960(MOD_ID, "timelocked"),
                new TimeLockedEffect()
        );
    }

    private void registerServerStartHandler() {
        // Passes the server to TimeLockData.load each time SERVER_STARTED fires.
        ServerLifecycleEvents.SERVER_STARTED.register(server -> {
            TimeLockData.load(server);
        });
    }

    private void registerCommands() {
        // Registers three command trees (timelock add/remove, timebash and animplay), each gated
        // by source.method_9259(2).
        CommandRegistrationCallback.EVENT.register((dispatcher, registryAccess, environment) -> {
            dispatcher.register(
                    class_2170.method_9247("timelock")
                            .requires(source -> source.method_9259(2))
                            .then(class_2170.method_9247("add")
                                    .then(class_2170.method_9244("target", class_2186.method_9308())
                                            .executes(context -> {
                                                // Calls setAbility(true) for every class_3222 the
                                                // target argument resolves to. The command returns 1
                                                // however many players match.
                                                for (class_3222 player : class_2186.method_9312(context, "target")) {
                                                    TimeLockData.setAbility(player.method_5667(), true);
                                                }
                                                return 1;
                                            })))
                            .then(class_2170.method_9247("remove")
                                    .then(class_2170.method_9244("target", class_2186.method_9308())
                                            .executes(context -> {
                                                for (class_3222 player : class_2186.method_9312(context, "target")) {
                                                    TimeLockData.setAbility(player.method_5667(), false);
                                                }
                                                return 1;
                                            })))
            );

            dispatcher.register(
                    class_2170.method_9247("timebash")
                            .requires(source -> source.method_9259(2))
                            .then(class_2170.method_9244("target", class_2186.method_9306())
                                    .executes(context -> {
                                        // The selector can match entities that are not class_1309;
                                        // those are skipped without a message.
                                        for (class_1297 entity : class_2186.method_9317(context, "target")) {
                                            if (entity instanceof class_1309 living) {
                                                applyTimeBashCommand(living);
                                            }
                                        }
                                        return 1;
                                    }))
            );

            dispatcher.register(
                    class_2170.method_9247("animplay")
                            .requires(source -> source.method_9259(2))
                            .then(class_2170.method_9244("target", class_2186.method_9305())
                                    .then(class_2170.method_9244("animation", com.mojang.brigadier.arguments.StringArgumentType.word())
                                            .suggests((context, builder) -> {
                                                // These are only suggestions: the word argument
                                                // accepts any single word and forwards it to clients
                                                // as typed.
                                                builder.suggest("timestop");
                                                builder.suggest("timed");
                                                builder.suggest("timew");
                                                return builder.buildFuture();
                                            })
                                            .executes(context -> {
                                                class_3222 player = class_2186.method_9315(context, "target");
                                                String animationId = com.mojang.brigadier.arguments.StringArgumentType.getString(context, "animation");
                                                // Payload order is the UUID, then method_5628 as an
                                                // int, then the animation string, and a receiver has
                                                // to read it in that order.
                                                class_2540 buf = PacketByteBufs.create();
                                                buf.method_10797(player.method_5667());
                                                buf.writeInt(player.method_5628());
                                                buf.method_10814(animationId);
                                                class_2960 packetId = new class_2960(MOD_ID, "animation_sync");
                                                for (class_3222 nearby : player.method_51469().method_18456()) {
                                                    // Sends to every class_3222 in the target's world,
                                                    // whatever their distance. Each send wraps its own
                                                    // buf.copy(), so no two sends share reader indices.
                                                    ServerPlayNetworking.send(nearby, packetId, new class_2540(buf.copy()));
                                                }
                                                return 1;
                                            }))
                            )
            );
        });
    }

    private void registerAttackListener() {
        // Runs on every damage attempt, but only rolls when source.method_5529 is a class_1657
        // that TimeLockData.hasAbility accepts. The bash goes through execute and rechecks
        // method_5805 on the target before applyTimeBash.
        ServerLivingEntityEvents.ALLOW_DAMAGE.register((entity, source, amount) -> {
            class_1297 attackerEntity = source.method_5529();
            if (attackerEntity instanceof class_1657 player) {
                if (TimeLockData.hasAbility(player.method_5667())) {
                    if (Math.random() < STUN_CHANCE) {
                        entity.method_5682().execute(() -> {
                            if (entity.method_5805()) {
                                applyTimeBash(entity, player);
                            }
                        });
                    }
                }
            }
            // Always returns true, so this listener never cancels damage; the bash comes on top of
            // the normal hit.
            return true;
        });
    }

    private void registerDeathHandler() {
        // When a stunned entity dies, its entry moves from STUNNED_ENTITIES to
        // WAS_STUNNED_BEFORE_DEATH and a stunned=false packet goes out at once. The expiry path in
        // registerTickHandler then never sees that entity.
        ServerLivingEntityEvents.AFTER_DEATH.register((entity, source) -> {
            UUID entityId = entity.method_5667();
            if (STUNNED_ENTITIES.containsKey(entityId)) {
                WAS_STUNNED_BEFORE_DEATH.add(entityId);
                STUNNED_ENTITIES.remove(entityId);
                if (entity instanceof class_1309 living) {
                    sendStunEffectToAllNearby(living, false);
                }
            }
        });
        // Second END_SERVER_TICK listener, separate from registerTickHandler. Removals are
        // collected and applied after the loop, because removing from a HashSet while iterating it
        // throws ConcurrentModificationException.
        ServerTickEvents.END_SERVER_TICK.register(server -> {
            List<UUID> toRemove = new ArrayList<>();
            for (UUID entityId : WAS_STUNNED_BEFORE_DEATH) {
                class_1297 entity = findEntity(server, entityId);
                // Entities no longer found are dropped; dead ones still found are checked on
                // every tick.
                if (entity == null) toRemove.add(entityId);
                // An entity found and passing method_5805 gets one more stunned=false packet, and
                // its UUID is then dropped.
                if (entity instanceof class_1309 living && living.method_5805()) {
                    sendStunEffectToAllNearby(living, false);
                    toRemove.add(entityId);
                }
            }
            WAS_STUNNED_BEFORE_DEATH.removeAll(toRemove);
        });
    }

    private void registerTickHandler() {
        ServerTickEvents.END_SERVER_TICK.register(server -> {
            // Compares against method_8510 of server.method_30002(), while stunEntity stored
            // method_8510 of the entity's own world plus STUN_DURATION.
            long currentTime = server.method_30002().method_8510();
            List<UUID> toRemove = new ArrayList<>();
            // Expired keys are gathered before any removal, since changing the map during the
            // entrySet loop would throw. Example: an entity stunned at time 1000 has expiry 1010
            // and is released on the first tick that reads 1010 or more.
            for (Map.Entry<UUID, Long> entry : STUNNED_ENTITIES.entrySet()) {
                if (currentTime >= entry.getValue()) {
                    toRemove.add(entry.getKey());
                }
            }
            for (UUID entityId : toRemove) {
                class_1297 entity = findEntity(server, entityId);
                // An entity that is not found, or fails method_5805, gets no unstun packet, but
                // its entry is still removed below so no stale UUID stays in the map.
                if (entity instanceof class_1309 living && living.method_5805()) {
                    unStunEntity(living);
                }
                STUNNED_ENTITIES.remove(entityId);
            }
        });
    }

    /**
     * Proc path for attacks: the sound plays at the target, the afterimage appears beside the
     * attacker, then the delayed hit sequence runs.
     */
    public static void applyTimeBash(class_1309 target, class_1297 attacker) {
        if (target == null || !target.method_5805()) return;
        class_3218 world = (class_3218) target.method_37908();
        playTimeLockSound(world, target.method_19538());
        spawnAfterimageAnimation(attacker, world);
        scheduleDamageAndStun(target, world);
    }

    /**
     * Same sequence as applyTimeBash, but with no attacker the afterimage is placed around the
     * target instead.
     */
    public static void applyTimeBashCommand(class_1309 target) {
        if (target == null || !target.method_5805()) return;
        class_3218 world = (class_3218) target.method_37908();
        playTimeLockSound(world, target.method_19538());
        spawnAfterimageAroundTarget(target, world);
        scheduleDamageAndStun(target, world);
    }

    // Runs each step of the hit sequence on the server thread, one step per frame delay.
    private static void scheduleDamageAndStun(class_1309 target, class_3218 world) {
        // The sleeps run on a new thread so the server thread does not wait for them. Every entity
        // access is posted back through method_8503().execute, and each step rechecks method_5805,
        // so a target that fails it midway gets no later steps.
        new Thread(() -> {
            try {
                Thread.sleep(FRAME_DELAY_MS);
                world.method_8503().execute(() -> {
                    if (!target.method_5805()) return;
                    // Steps 1 and 3 zero field_6008 and field_6235, once before and once after the
                    // method_5643 call in step 2.
                    target.field_6008 = 0;
                    target.field_6235 = 0;
                    System.out.println("[TimeLock] Tick 1: cleared invulnerability");
                });
                Thread.sleep(FRAME_DELAY_MS);
                world.method_8503().execute(() -> {
                    if (!target.method_5805()) return;
                    target.method_5643(target.method_48923().method_48831(), MAGIC_DAMAGE);
                    System.out.println("[TimeLock] Tick 2: dealt " + MAGIC_DAMAGE + " magic damage");
                });
                Thread.sleep(FRAME_DELAY_MS);
                world.method_8503().execute(() -> {
                    if (!target.method_5805()) return;
                    target.field_6008 = 0;
                    target.field_6235 = 0;
                    System.out.println("[TimeLock] Tick 3: cleared invulnerability again");
                });
                Thread.sleep(FRAME_DELAY_MS);
                world.method_8503().execute(() -> {
                    if (!target.method_5805()) return;
                    // The stun is applied last, after four FRAME_DELAY_MS sleeps.
                    stunEntity(target);
                });
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }).start();
    }

    private static void spawnAfterimageAnimation(class_1297 attacker, class_3218 world) {
        // Returns without an afterimage when the attacker is not a class_1309.
        if (!(attacker instanceof class_1309)) return;
        class_243 attackerPos = attacker.method_19538();
        float attackerYaw = attacker.method_36454();
        double yawRad = Math.toRadians(attackerYaw);
        // Turns the yaw into a horizontal direction: yaw 0 gives (0, 0, 1) and yaw 90 gives (-1,
        // 0, 0).
        class_243 forwardDir = new class_243(-Math.sin(yawRad), 0, Math.cos(yawRad));
        // Rotates forward a quarter turn in the horizontal plane: forward (0, 0, 1) becomes (-1,
        // 0, 0).
        class_243 rightDir = new class_243(-forwardDir.field_1350, 0, forwardDir.field_1352);
        boolean rightSide = Math.random() < 0.5;
        class_243 sideOffset = rightSide ? rightDir.method_1021(1.0) : rightDir.method_1021(-1.0);
        class_243 forwardOffset = forwardDir.method_1021(1.0);
        // Example at yaw 0 with rightSide true: the side offset (-1, 0, 0) plus forward (0, 0, 1)
        // puts the image at (-1, 0, 1) from the attacker.
        class_243 afterimagePos = attackerPos.method_1019(sideOffset).method_1019(forwardOffset);
        afterimagePos = new class_243(afterimagePos.field_1352, attackerPos.field_1351, afterimagePos.field_1350);
        float bodyYaw = rightSide ? attackerYaw - 45.0f : attackerYaw + 225.0f;
        sendAfterimageFrames(attacker, afterimagePos, bodyYaw, world);
    }

    private static void spawnAfterimageAroundTarget(class_1309 target, class_3218 world) {
        class_243 targetPos = target.method_19538();
        double[] angles = {0, Math.PI / 2, Math.PI, 3 * Math.PI / 2};
        // Picks one of four directions uniformly, placing the image 1.5 blocks from the target
        // along +x, +z, -x or -z.
        double angle = angles[new java.util.Random().nextInt(angles.length)];
        class_243 offset = new class_243(Math.cos(angle) * 1.5, 0, Math.sin(angle) * 1.5);
        class_243 afterimagePos = targetPos.method_1019(offset);
        afterimagePos = new class_243(afterimagePos.field_1352, targetPos.field_1351, afterimagePos.field_1350);
        // This faces the afterimage toward the target. For angle 0 the offset is (+1.5, 0, 0), so
        // atan2(0, -1.5) gives 180 degrees, less 90 because yaw 0 faces +z.
        float bodyYaw = (float) Math.toDegrees(Math.atan2(targetPos.field_1350 - afterimagePos.field_1350, targetPos.field_1352 - afterimagePos.field_1352)) - 90;
        sendAfterimageFrames(target, afterimagePos, bodyYaw, world);
    }

    private static void sendAfterimageFrames(class_1297 attacker, class_243 pos, float bodyYaw, class_3218 world) {
        // The arm angle sweeps 0 to 90 and back over nine frames. Only the last frame gets a
        // lifetime of 100 instead of 70.
        float[] armAngles = {0f, 30f, 45f, 60f, 90f, 60f, 45f, 30f, 0f};
        double px = pos.field_1352;
        double py = pos.field_1351;
        double pz = pos.field_1350;

        // Recipients are fixed once, before streaming: every player whose method_5829 box meets a
        // cube reaching 64 blocks each way from pos. With no recipients, no thread is started.
        class_238 range = new class_238(px - 64, py - 64, pz - 64, px + 64, py + 64, pz + 64);
        List<class_3222> nearbyPlayers = new ArrayList<>();
        for (class_3222 player : world.method_18456()) {
            if (player.method_5829().method_994(range)) {
                nearbyPlayers.add(player);
            }
        }
        if (nearbyPlayers.isEmpty()) return;

        // Each frame's packet is built and sent on the server thread through execute, and then
        // this thread sleeps FRAME_DELAY_MS.
        new Thread(() -> {
            try {
                for (int i = 0; i < armAngles.length; i++) {
                    final float armAngle = armAngles[i];
                    int frameLifetime = (i == armAngles.length - 1) ? 100 : 70;

                    world.method_8503().execute(() -> {
                        // Field order is UUID, x, y, z, bodyYaw, a 0 float, two false booleans,
                        // floats 0, 0 and 1.0, the negated arm angle, three 0 floats and the
                        // lifetime int. The client reader must match this order exactly.
                        class_2540 buf = PacketByteBufs.create();
                        buf.method_10797(attacker.method_5667());
                        buf.writeDouble(px); buf.writeDouble(py); buf.writeDouble(pz);
                        buf.writeFloat(bodyYaw); buf.writeFloat(0);
                        buf.writeBoolean(false); buf.writeBoolean(false);
                        buf.writeFloat(0); buf.writeFloat(0); buf.writeFloat(1.0f);
                        buf.writeFloat(-armAngle);
                        buf.writeFloat(0); buf.writeFloat(0); buf.writeFloat(0);
                        buf.writeInt(frameLifetime);

                        for (class_3222 player : nearbyPlayers) {
                            ServerPlayNetworking.send(player, AFTERIMAGE_SPAWN_PACKET, new class_2540(buf.copy()));
                        }
                    });

                    Thread.sleep(FRAME_DELAY_MS);
                }
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }).start();
    }

    private static void playTimeLockSound(class_3218 world, class_243 pos) {
        class_3414 sound = class_3414.method_47908(TIME_LOCK_SOUND);
        for (class_3222 player : world.method_18456()) {
            // The threshold of 400 applies to the value returned by method_5649 for each player in
            // this world.
            if (player.method_5649(pos.field_1352, pos.field_1351, pos.field_1350) <= 400) {
                player.method_17356(sound, class_3419.field_15250, 0.4f, 1.0f);
            }
        }
    }

    /**
     * Calls method_18799 with class_243.field_1353, sets field_6007, zeroes two field_42108 values
     * and adds TIMELOCKED_EFFECT for STUN_DURATION with all three flags false. It then notifies
     * clients and records the expiry.
     */
    public static void stunEntity(class_1309 entity) {
        UUID entityId = entity.method_5667();
        entity.method_18799(class_243.field_1353);
        entity.field_6007 = true;
        entity.field_42108.method_48567(0.0f);
        entity.field_42108.method_48572(0.0f);
        entity.method_6092(new class_1293(TIMELOCKED_EFFECT, STUN_DURATION, 0, false, false, false));
        sendStunEffectToAllNearby(entity, true);
        // A second stun before expiry overwrites the entry, so the expiry moves later instead of
        // stacking. Example: world time 500 gives expiry 510.
        STUNNED_ENTITIES.put(entityId, entity.method_37908().method_8510() + STUN_DURATION);
        LOGGER.info("Stunned entity: {} (ID:{})", entity.method_5477().getString(), entityId);
    }

    public static void unStunEntity(class_1309 entity) {
        // Leaves the STUNNED_ENTITIES entry alone; registerTickHandler removes it right after this
        // call.
        sendStunEffectToAllNearby(entity, false);
        WAS_STUNNED_BEFORE_DEATH.remove(entity.method_5667());
        LOGGER.info("Unstunned entity: {}", entity.method_5477().getString());
    }

    private static void sendStunEffectToAllNearby(class_1309 entity, boolean stunned) {
        class_3218 world = (class_3218) entity.method_37908();
        // Packet is a boolean followed by method_5628 as an int. It goes to every class_3222 in
        // the entity's world regardless of distance, each with its own buffer copy.
        class_2540 buf = PacketByteBufs.create();
        buf.writeBoolean(stunned);
        buf.writeInt(entity.method_5628());
        for (class_3222 player : world.method_18456()) {
            ServerPlayNetworking.send(player, STUN_EFFECT_PACKET, new class_2540(buf.copy()));
        }
    }

    /**
     * Checks each class_3218 from server.method_3738() in order and returns the first match, or
     * null if no world holds the UUID.
     */
    private class_1297 findEntity(net.minecraft.server.MinecraftServer server, UUID uuid) {
        for (class_3218 world : server.method_3738()) {
            class_1297 entity = world.method_14190(uuid);
            if (entity != null) return entity;
        }
        return null;
    }

    /**
     * Stays true from stunEntity until the tick handler or the death handler removes the entry.
     * Reaching the expiry time alone does not clear it before the next END_SERVER_TICK pass.
     */
    public static boolean isStunned(UUID entityId) {
        return STUNNED_ENTITIES.containsKey(entityId);
    }
}

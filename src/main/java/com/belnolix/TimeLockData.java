package com.belnolix;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.UUID;

import net.minecraft.class_5218;
import net.minecraft.server.MinecraftServer;

/**
 * Keeps the holders of the stun-on-hit ability in a file in the world's save folder, one UUID a
 * line, so that they survive a restart.
 */
public class TimeLockData {
    private static Path file;

    public static void load(MinecraftServer server) {
        file = server.method_27050(class_5218.field_24188).resolve("timelock_abilities.txt");
        TimeLockMod.PLAYERS_WITH_ABILITY.clear();
        if (!Files.exists(file)) return;
        try {
            for (String line : Files.readAllLines(file)) {
                TimeLockMod.PLAYERS_WITH_ABILITY.add(UUID.fromString(line));
            }
        } catch (IOException e) {
            TimeLockMod.LOGGER.error("Could not read {}", file, e);
        }
    }

    // Written at once, because nothing else saves the file.
    public static void setAbility(UUID player, boolean enabled) {
        if (enabled) {
            TimeLockMod.PLAYERS_WITH_ABILITY.add(player);
        } else {
            TimeLockMod.PLAYERS_WITH_ABILITY.remove(player);
        }
        try {
            Files.write(file, TimeLockMod.PLAYERS_WITH_ABILITY.stream().map(UUID::toString).toList());
        } catch (IOException e) {
            TimeLockMod.LOGGER.error("Could not write {}", file, e);
        }
    }

    public static boolean hasAbility(UUID player) {
        return TimeLockMod.PLAYERS_WITH_ABILITY.contains(player);
    }
}

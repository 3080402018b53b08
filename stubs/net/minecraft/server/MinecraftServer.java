// Stand-in for Minecraft's dedicated server: one world ticked 20 times a second on the server
// thread, the command dispatcher, and the console lines read from standard input.
package net.minecraft.server;

import com.mojang.brigadier.*;

import java.io.*;
import java.nio.file.*;
import java.util.*;
import java.util.concurrent.*;
import java.util.concurrent.locks.LockSupport;
import java.util.stream.Collectors;

import net.fabricmc.fabric.api.command.v2.CommandRegistrationCallback;
import net.fabricmc.fabric.api.event.lifecycle.v1.*;
import net.minecraft.*;

/**
 * Runs the single world on a daemon server thread that drains queued tasks, ticks the world and
 * fires the end-of-tick event, then sleeps for the rest of 50 milliseconds. The calling thread
 * reads console lines and hands each one to that thread, waiting for it to finish before reading
 * the next.
 */
public class MinecraftServer implements Executor {
    private final Queue<Runnable> tasks = new ConcurrentLinkedQueue<>();
    private final class_3218 world = new class_3218(this);
    private final CommandDispatcher<class_2168> dispatcher = new CommandDispatcher<>();
    private final Path directory;
    private volatile long ticks;

    private MinecraftServer(Path directory) { this.directory = directory; }

    public void execute(Runnable task) { tasks.add(task); }

    public class_3218 method_30002() { return world; }

    /**
     * Only the one world is returned, while the real server holds one world per dimension:
     * overworld, nether and end.
     */
    public Iterable<class_3218> method_3738() { return List.of(world); }

    public Path method_27050(class_5218 path) { return directory.resolve(path.relativePath()); }

    // Called by the launcher once the mod is initialized; returns when the console ends.
    public static void run(String worldFolder) throws Exception {
        MinecraftServer server = new MinecraftServer(Path.of(worldFolder));
        Files.createDirectories(server.directory);
        // The registry access and environment arguments are passed as null here, whereas the real
        // Fabric callback receives non-null values for both.
        CommandRegistrationCallback.EVENT.invoker().register(server.dispatcher, null, null);
        ServerLifecycleEvents.SERVER_STARTED.invoker().onServerStarted(server);
        Thread thread = new Thread(server::loop, "Server thread");
        thread.setDaemon(true);
        thread.start();
        BufferedReader console = new BufferedReader(new InputStreamReader(System.in));
        for (String line; (line = console.readLine()) != null && !line.equals("stop"); ) {
            if (line.startsWith("wait ")) {
                long end = server.ticks + Long.parseLong(line.substring(5).trim());
                while (server.ticks < end) Thread.sleep(5);
            } else {
                String command = line;
                CompletableFuture.runAsync(() -> server.console(command), server).join();
            }
        }
    }

    private void loop() {
        while (true) {
            long start = System.nanoTime();
            for (Runnable task; (task = tasks.poll()) != null; ) task.run();
            world.tick();
            ServerTickEvents.END_SERVER_TICK.invoker().onEndTick(this);
            ticks++;
            LockSupport.parkNanos(50_000_000 - (System.nanoTime() - start));
        }
    }

    private void console(String line) {
        String[] words = line.trim().split(" +");
        String command = line.substring(line.indexOf('/') + 1);
        try {
            switch (words[0]) {
                case "as" -> dispatcher.execute(command, new class_2168(this, 0));
                case "join" -> world.add(new class_3222(world, words[1], position(words)));
                case "spawn" -> world.add(new class_1309(world, words[1], UUID.randomUUID(), position(words)));
                case "hit" -> living(words[2]).method_5643(new class_1282(living(words[1])), Float.parseFloat(words[3]));
                case "effect" -> living(words[1]).method_6092(new class_1293(
                        effect(words[2]), Integer.parseInt(words[3]), 0, false, true, true));
                case "clear" -> world.log("clear " + words[1] + " " + (words.length > 2
                        ? living(words[1]).method_6016(effect(words[2]))
                        : living(words[1]).method_6012()));
                case "kill" -> {
                    class_1309 entity = living(words[1]);
                    entity.field_6008 = 0;
                    entity.method_5643(new class_1282(null), Float.MAX_VALUE);
                }
                case "respawn" -> {
                    class_1309 dead = living(words[1]);
                    world.remove(dead);
                    world.add(new class_3222(world, words[1], dead.method_19538()));
                }
                case "complete" -> world.log("suggestions " + dispatcher.complete(command, new class_2168(this, 4)));
                case "list" -> world.entities.forEach(entity -> world.log("entity " + entity.name + " "
                        + entity.method_5628() + " " + entity.method_6032() + " " + entity.method_5805()
                        + entity.method_6026().stream().map(effect -> " " + class_7923.field_41174.method_10221(
                                effect.method_5579()) + "=" + effect.method_5584()).collect(Collectors.joining())));
                default -> {
                    if (!line.startsWith("/")) throw new IllegalArgumentException("Unknown console line");
                    dispatcher.execute(command, new class_2168(this, 4));
                }
            }
        } catch (CommandSyntaxException | RuntimeException e) {
            world.log("error " + line + ": " + e.getMessage());
        }
    }

    private class_1309 living(String name) {
        for (class_1309 entity : world.entities) {
            if (entity.name.equals(name)) return entity;
        }
        throw new IllegalArgumentException("No entity named " + name);
    }

    private static class_1291 effect(String id) { return class_7923.field_41174.method_10223(new class_2960(id)); }

    private static class_243 position(String[] words) {
        return words.length < 5 ? class_243.field_1353 : new class_243(
                Double.parseDouble(words[2]), Double.parseDouble(words[3]), Double.parseDouble(words[4]));
    }
}

package org.bukkit.scheduler;

import java.util.concurrent.ExecutionException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

import org.bukkit.plugin.java.JavaPlugin;

/**
 * Stand-in for Paper (not served by any registry here): one main thread runs every event, command
 * and sync task, a tick being 50 ms; async tasks run on other threads.
 */
public class BukkitScheduler {
    private final ScheduledExecutorService main = Executors.newSingleThreadScheduledExecutor();
    private final ExecutorService async = Executors.newCachedThreadPool();

    /**
     * The plugin argument is ignored and nothing is returned in this stub, whereas Bukkit refuses
     * a disabled plug-in and returns a BukkitTask.
     */
    public void runTask(JavaPlugin plugin, Runnable task) {
        main.execute(task);
    }

    public void runTaskAsynchronously(JavaPlugin plugin, Runnable task) {
        async.execute(task);
    }

    public void runTaskTimer(JavaPlugin plugin, Runnable task, long delayTicks, long periodTicks) {
        main.scheduleAtFixedRate(() -> {
            try {
                task.run();
            } catch (RuntimeException e) {
                e.printStackTrace();
            }
        }, delayTicks * 50, periodTicks * 50, TimeUnit.MILLISECONDS);
    }

    /** The stand-in server's hook: runs the task on the main thread and waits for it. */
    public void callSync(Runnable task) {
        try {
            main.submit(task).get();
        } catch (InterruptedException | ExecutionException e) {
            throw new IllegalStateException(e.getCause() != null ? e.getCause() : e);
        }
    }

    /** The stand-in server's hook: stops both threads. */
    public void shutdown() {
        main.shutdownNow();
        async.shutdownNow();
    }
}

package org.bukkit.scheduler;

import org.bukkit.Bukkit;
import org.bukkit.plugin.java.JavaPlugin;

/** Stand-in for Paper (not served by any registry here): a task that schedules itself. */
public abstract class BukkitRunnable implements Runnable {
    /**
     * Nothing is returned, and a second call is not refused, whereas Bukkit returns a BukkitTask
     * and throws IllegalStateException if the runnable is already scheduled.
     */
    public void runTaskTimer(JavaPlugin plugin, long delayTicks, long periodTicks) {
        Bukkit.getScheduler().runTaskTimer(plugin, this, delayTicks, periodTicks);
    }
}

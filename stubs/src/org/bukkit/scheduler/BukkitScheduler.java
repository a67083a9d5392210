// Stand-in for the Bukkit API's org.bukkit.scheduler.BukkitScheduler (see README: stubs/)
package org.bukkit.scheduler;

import org.bukkit.plugin.Plugin;

/**
 * Runs tasks after a number of server ticks (20 a second): sync ones on the server thread, async
 * ones on worker threads. Task ids start at 1.
 */
public interface BukkitScheduler {
    /**
     * Runs on the next tick.
     */
    BukkitTask runTask(Plugin plugin, Runnable task);

    BukkitTask runTaskLater(Plugin plugin, Runnable task, long delay);

    BukkitTask runTaskAsynchronously(Plugin plugin, Runnable task);

    /**
     * First after delay ticks, then every period ticks; returns the task id.
     */
    int scheduleSyncRepeatingTask(Plugin plugin, Runnable task, long delay, long period);

    int scheduleAsyncRepeatingTask(Plugin plugin, Runnable task, long delay, long period);

    /**
     * Does nothing for an id that is not scheduled.
     */
    void cancelTask(int taskId);
}

// Stand-in for the Bukkit API's org.bukkit.scheduler.BukkitTask (see README: stubs/)
package org.bukkit.scheduler;

/**
 * A scheduled task.
 */
public interface BukkitTask {
    int getTaskId();
}

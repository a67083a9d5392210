// Stand-in server's scheduler: the Bukkit API's BukkitScheduler driven by typed ticks (see README: stubs/)
package org.bukkit.standin;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.logging.Level;

import org.bukkit.plugin.Plugin;
import org.bukkit.scheduler.BukkitScheduler;
import org.bukkit.scheduler.BukkitTask;

/**
 * A tick runs the due sync tasks on the calling thread (the server thread) and hands the due
 * async tasks to worker threads. A task scheduled on the server thread runs at the earliest on
 * the next tick; one scheduled on a worker thread may run in the current tick (see settle).
 */
class StandInScheduler implements BukkitScheduler {
    private static final long SETTLE_MILLIS = 20000;

    private final ExecutorService workers = Executors.newCachedThreadPool(runnable -> {
        Thread thread = new Thread(runnable, "Stand-in worker");
        thread.setDaemon(true);
        return thread;
    });
    private final List<Task> tasks = new ArrayList<>();
    private final AtomicInteger runningAsync = new AtomicInteger();
    private int nextId = 1;
    private long currentTick;
    volatile Thread serverThread;

    private static class Task implements BukkitTask {
        final int id;
        final Plugin plugin;
        final Runnable runnable;
        final boolean async;
        final long period;
        long due;

        Task(int id, Plugin plugin, Runnable runnable, boolean async, long due, long period) {
            this.id = id;
            this.plugin = plugin;
            this.runnable = runnable;
            this.async = async;
            this.due = due;
            this.period = period;
        }

        @Override
        public int getTaskId() {
            return id;
        }
    }

    private synchronized Task schedule(Plugin plugin, Runnable runnable, boolean async, long delay, long period) {
        long earliest = Thread.currentThread() == serverThread ? 1 : 0;
        Task task = new Task(nextId++, plugin, runnable, async, currentTick + Math.max(delay, earliest), period);
        tasks.add(task);
        return task;
    }

    @Override
    public BukkitTask runTask(Plugin plugin, Runnable task) {
        return schedule(plugin, task, false, 0, 0);
    }

    @Override
    public BukkitTask runTaskLater(Plugin plugin, Runnable task, long delay) {
        return schedule(plugin, task, false, delay, 0);
    }

    @Override
    public BukkitTask runTaskAsynchronously(Plugin plugin, Runnable task) {
        return schedule(plugin, task, true, 0, 0);
    }

    @Override
    public int scheduleSyncRepeatingTask(Plugin plugin, Runnable task, long delay, long period) {
        return schedule(plugin, task, false, delay, Math.max(period, 1)).id;
    }

    @Override
    public int scheduleAsyncRepeatingTask(Plugin plugin, Runnable task, long delay, long period) {
        return schedule(plugin, task, true, delay, Math.max(period, 1)).id;
    }

    @Override
    public synchronized void cancelTask(int taskId) {
        tasks.removeIf(task -> task.id == taskId);
    }

    /**
     * Advances the server by one tick.
     */
    void tick() {
        synchronized (this) {
            currentTick++;
        }
        runDue();
    }

    /**
     * Runs the tasks due by the current tick, earliest first; returns whether there were any.
     */
    private boolean runDue() {
        boolean any = false;
        while (true) {
            Task next = null;
            synchronized (this) {
                for (Task task : tasks) {
                    if (task.due <= currentTick && (next == null || task.due < next.due || task.due == next.due && task.id < next.id)) {
                        next = task;
                    }
                }
                if (next == null) return any;
                if (next.period > 0) {
                    next.due = currentTick + next.period;
                } else {
                    tasks.remove(next);
                }
            }
            any = true;
            Task task = next;
            if (task.async) {
                runningAsync.incrementAndGet();
                workers.execute(() -> {
                    try {
                        run(task);
                    } finally {
                        runningAsync.decrementAndGet();
                    }
                });
            } else {
                run(task);
            }
        }
    }

    private void run(Task task) {
        try {
            task.runnable.run();
        } catch (Throwable t) {
            task.plugin.getLogger().log(Level.WARNING, "Task #" + task.id + " for " + task.plugin.getName() + " v"
                    + task.plugin.getDescription().getVersion() + " generated an exception", t);
        }
    }

    /**
     * Waits (at most 20 s) until the async tasks started so far have finished, running the tasks
     * they schedule for the current tick, so that a typed line's results are complete when it
     * returns.
     */
    void settle() {
        long end = System.currentTimeMillis() + SETTLE_MILLIS;
        while (true) {
            // Read before runDue: once no async task is running, all they scheduled is in tasks.
            boolean busy = runningAsync.get() > 0;
            if (!runDue() && !busy) return;
            if (System.currentTimeMillis() > end) {
                StandInServer.print("server", "async tasks still running after " + SETTLE_MILLIS / 1000 + " s");
                return;
            }
            try {
                Thread.sleep(1);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
                return;
            }
        }
    }

    /**
     * Runs the job on a worker thread.
     */
    Future<?> submit(Runnable job) {
        return workers.submit(job);
    }

    /**
     * Drops all tasks and waits (at most 5 s) for running async ones.
     */
    void shutdown() {
        synchronized (this) {
            tasks.clear();
        }
        workers.shutdown();
        try {
            if (!workers.awaitTermination(5, TimeUnit.SECONDS)) workers.shutdownNow();
        } catch (InterruptedException e) {
            workers.shutdownNow();
            Thread.currentThread().interrupt();
        }
    }
}

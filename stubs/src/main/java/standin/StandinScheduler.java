// Stand-in server (not a real game server): a ticking scheduler; sync tasks run on tick() in order of scheduling, async ones on a daemon thread.
package standin;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.logging.Level;

import org.bukkit.plugin.Plugin;
import org.bukkit.scheduler.BukkitScheduler;
import org.bukkit.scheduler.BukkitTask;

public class StandinScheduler implements BukkitScheduler {
    final class Task implements BukkitTask {
        final int id;
        final Plugin plugin;
        final Runnable body;
        final long period;
        final boolean async;
        long due, order;
        volatile boolean cancelled;
        Task(Plugin plugin, Runnable body, long delay, long period, boolean async) {
            this.id = ++lastId; this.plugin = plugin; this.body = body; this.period = period; this.async = async;
            this.due = tick + Math.max(1, delay);
            this.order = ++lastOrder;
        }
        @Override public int getTaskId() { return id; }
        @Override public boolean isCancelled() { return cancelled; }
        @Override public void cancel() { cancelTask(id); }
        void run() {
            try { body.run(); }
            catch (Throwable t) { server.getLogger().log(Level.WARNING, "Task #" + id + " for " + plugin.getName() + " generated an exception", t); }
        }
    }

    private final StandinServer server;
    private final List<Task> tasks = new ArrayList<>();
    /**
     * All async tasks share this one daemon thread and so run one after another, unlike Bukkit,
     * whose async tasks run on a pool of worker threads.
     */
    private final ExecutorService async = Executors.newSingleThreadExecutor(r -> {
        Thread t = new Thread(r, "Stand-in async tasks");
        t.setDaemon(true);
        return t;
    });
    private long tick;
    private int lastId;
    private long lastOrder;

    StandinScheduler(StandinServer server) { this.server = server; }

    public synchronized long currentTick() { return tick; }

    private synchronized Task add(Plugin plugin, Runnable body, long delay, long period, boolean async) {
        if (plugin == null) throw new IllegalArgumentException("Plugin cannot be null");
        if (body == null) throw new IllegalArgumentException("Task cannot be null");
        if (!plugin.isEnabled()) throw new IllegalArgumentException("Plugin attempted to register task while disabled");
        Task t = new Task(plugin, body, delay, period, async);
        tasks.add(t);
        return t;
    }

    @Override public BukkitTask runTask(Plugin plugin, Runnable task) { return add(plugin, task, 1, -1, false); }
    @Override public BukkitTask runTaskLater(Plugin plugin, Runnable task, long delay) { return add(plugin, task, delay, -1, false); }
    @Override public BukkitTask runTaskTimer(Plugin plugin, Runnable task, long delay, long period) { return add(plugin, task, delay, Math.max(1, period), false); }

    @Override public BukkitTask runTaskAsynchronously(Plugin plugin, Runnable task) {
        Task t = add(plugin, task, 0, -1, true);
        synchronized (this) { tasks.remove(t); }
        async.execute(() -> { if (!t.cancelled) t.run(); });
        return t;
    }

    @Override public synchronized void cancelTask(int taskId) {
        tasks.removeIf(t -> {
            if (t.id != taskId) return false;
            t.cancelled = true;
            return true;
        });
    }

    @Override public synchronized void cancelTasks(Plugin plugin) {
        tasks.removeIf(t -> {
            if (t.plugin != plugin) return false;
            t.cancelled = true;
            return true;
        });
    }

    /** True while a one-shot sync task waits to run. */
    public synchronized boolean hasPendingOneShot() { return tasks.stream().anyMatch(t -> t.period < 0 && !t.async); }

    /** Advances one tick and runs the sync tasks due by then, in order of scheduling. */
    public void tick() {
        // Time moves only when tick() is called; nothing advances on its own as a real server's
        // main loop does.
        List<Task> due;
        synchronized (this) {
            tick++;
            due = tasks.stream().filter(t -> t.due <= tick).sorted(Comparator.comparingLong(t -> t.order)).toList();
        }
        for (Task t : due) {
            synchronized (this) {
                if (t.cancelled) continue;
                if (t.period < 0) tasks.remove(t);
                else { t.due = tick + t.period; t.order = ++lastOrder; }
            }
            if (t.async) async.execute(t::run); else t.run();
        }
    }
}

// Stand-in of the Bukkit server API (not the real one): BukkitTask.
package org.bukkit.scheduler;

public interface BukkitTask {
    int getTaskId();
    boolean isCancelled();
    void cancel();
}

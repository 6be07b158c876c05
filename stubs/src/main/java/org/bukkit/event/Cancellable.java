// Stand-in of the Bukkit server API (not the real one): Cancellable.
package org.bukkit.event;

public interface Cancellable {
    boolean isCancelled();
    void setCancelled(boolean cancel);
}

// Stand-in of the Bukkit server API (not the real one): Keyed.
package org.bukkit;

public interface Keyed {
    NamespacedKey getKey();
}

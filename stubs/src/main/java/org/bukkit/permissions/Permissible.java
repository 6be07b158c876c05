// Stand-in of the Bukkit server API (not the real one): Permissible.
package org.bukkit.permissions;

public interface Permissible extends ServerOperator {
    boolean hasPermission(String name);
}

// Stand-in of the Bukkit server API (not the real one): ServerOperator.
package org.bukkit.permissions;

public interface ServerOperator {
    boolean isOp();
    void setOp(boolean value);
}

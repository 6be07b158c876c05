// Stand-in of the Bukkit server API (not the real one): Chest.
package org.bukkit.block;

public interface Chest extends Container {}

// Stand-in of the Bukkit server API (not the real one): Barrel.
package org.bukkit.block;

public interface Barrel extends Container {}

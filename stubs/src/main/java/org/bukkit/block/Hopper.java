// Stand-in of the Bukkit server API (not the real one): Hopper.
package org.bukkit.block;

public interface Hopper extends Container {}

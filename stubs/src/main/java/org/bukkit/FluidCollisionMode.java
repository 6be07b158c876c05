// Stand-in of the Bukkit server API (not the real one): FluidCollisionMode.
package org.bukkit;

public enum FluidCollisionMode { NEVER, SOURCE_ONLY, ALWAYS }

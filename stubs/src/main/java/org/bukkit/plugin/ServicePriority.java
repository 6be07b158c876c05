// Stand-in of the Bukkit server API (not the real one): ServicePriority.
package org.bukkit.plugin;

public enum ServicePriority { Lowest, Low, Normal, High, Highest }

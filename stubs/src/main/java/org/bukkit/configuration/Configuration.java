// Stand-in of the Bukkit server API (not the real one): Configuration (a root section).
package org.bukkit.configuration;

public interface Configuration extends ConfigurationSection {}

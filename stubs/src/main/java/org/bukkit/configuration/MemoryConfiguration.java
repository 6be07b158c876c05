// Stand-in of the Bukkit server API (not the real one): MemoryConfiguration (no defaults in the stand-in).
package org.bukkit.configuration;

public class MemoryConfiguration extends MemorySection implements Configuration {
    public MemoryConfiguration() {}
}

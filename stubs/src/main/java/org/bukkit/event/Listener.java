// Stand-in of the Bukkit server API (not the real one): Listener marker.
package org.bukkit.event;

public interface Listener {}

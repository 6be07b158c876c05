// Stand-in of the Bukkit server API (not the real one): EntityType.
package org.bukkit.entity;

public enum EntityType { TEXT_DISPLAY, ITEM_DISPLAY, PLAYER, UNKNOWN }

// Stand-in of the Bukkit server API (not the real one): EquipmentSlot.
package org.bukkit.inventory;

public enum EquipmentSlot { HAND, OFF_HAND, FEET, LEGS, CHEST, HEAD, BODY, SADDLE }

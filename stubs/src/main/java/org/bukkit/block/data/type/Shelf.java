// Stand-in of the Bukkit server API (not the real one): Shelf block data.
package org.bukkit.block.data.type;

import org.bukkit.block.data.Directional;
import org.bukkit.block.data.Powerable;
import org.bukkit.block.data.SideChaining;
import org.bukkit.block.data.Waterlogged;

public interface Shelf extends Directional, Powerable, SideChaining, Waterlogged {}

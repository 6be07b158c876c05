// Stand-in of the Bukkit server API (not the real one): TileState.
package org.bukkit.block;

import org.bukkit.persistence.PersistentDataHolder;

public interface TileState extends BlockState, PersistentDataHolder {}

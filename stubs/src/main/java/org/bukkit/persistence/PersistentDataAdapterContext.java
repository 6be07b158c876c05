// Stand-in of the Bukkit server API (not the real one): context handed to PersistentDataType conversions.
package org.bukkit.persistence;

public interface PersistentDataAdapterContext {
    PersistentDataContainer newPersistentDataContainer();
}

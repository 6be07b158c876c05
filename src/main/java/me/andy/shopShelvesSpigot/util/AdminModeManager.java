package me.andy.shopShelvesSpigot.util;

import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import org.bukkit.entity.Player;

/**
 * Keeps in memory which players have admin mode on; it is off again after a restart.
 */
public final class AdminModeManager {

    private static final Set<UUID> ADMINS = ConcurrentHashMap.newKeySet();

    private AdminModeManager() {}

    public static boolean isAdmin(Player player) {
        return ADMINS.contains(player.getUniqueId());
    }

    /** @return the new state: true when admin mode is now on */
    public static boolean toggleAdminMode(Player player) {
        UUID uuid = player.getUniqueId();
        if (ADMINS.remove(uuid)) return false;
        ADMINS.add(uuid);
        return true;
    }
}

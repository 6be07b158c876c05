package me.andy.shopShelvesSpigot.util;

import java.lang.reflect.Array;
import java.lang.reflect.Method;
import java.util.logging.Level;

import me.andy.shopShelvesSpigot.ShopShelvesSpigot;

import org.bukkit.Location;
import org.bukkit.entity.Player;

/**
 * Soft-dependency bridge to WorldGuard.
 *
 * Compiles without WorldGuard API on the classpath. This class uses reflection:
 *   - registerFlag() registers the flag and caches the Method refs
 *   - isShopAllowedAt() queries regions via the cached Method refs
 *   - Fails open: any exception → true (ShopShelves always works without WG)
 */
public final class WorldGuardHook {

    public static final String FLAG_NAME = "allow-shop";

    private static boolean  available      = false;
    private static Object   registeredFlag = null; // StateFlag instance

    // Cached reflection method handles (set at registration time)
    private static Method getInstanceWG;   // WorldGuard.getInstance()
    private static Method getPlatform;     // wg.getPlatform()
    private static Method getRegContainer; // platform.getRegionContainer()
    private static Method createQuery;     // container.createQuery()
    private static Method instWGPlugin;    // WorldGuardPlugin.inst()
    private static Method wrapPlayerM;     // plugin.wrapPlayer(Player)
    private static Method adaptLocationM;  // BukkitAdapter.adapt(Location)
    private static Method queryStateM;     // query.queryState(loc, player, flags...)

    private WorldGuardHook() {}

    /**
     * Registers the 'allow-shop' StateFlag with WorldGuard's FlagRegistry
     * and caches the reflection handles used for region queries.
     */
    public static void registerFlag() {
        // Without this check, a server without WorldGuard would log a registration-failure warning
        // on every call.
        if (!isPresent()) return;

        try {
            Class<?> wgClass      = Class.forName("com.sk89q.worldguard.WorldGuard");
            Class<?> stateFlagCls = Class.forName("com.sk89q.worldguard.protection.flags.StateFlag");
            Class<?> flagCls      = Class.forName("com.sk89q.worldguard.protection.flags.Flag");
            Class<?> registryCls  = Class.forName("com.sk89q.worldguard.protection.flags.registry.FlagRegistry");

            // Cache the main entry points while we're here
            getInstanceWG = wgClass.getMethod("getInstance");

            Object wg       = getInstanceWG.invoke(null);
            Object registry = wgClass.getMethod("getFlagRegistry").invoke(wg);
            Method getFlagM = registryCls.getMethod("get", String.class);

            Object flagInstance;
            Object existing = getFlagM.invoke(registry, FLAG_NAME);

            // A flag under this name that is not a StateFlag is not reused. A new one is built
            // instead, and its registration then goes through the conflict path below.
            if (existing != null && stateFlagCls.isInstance(existing)) {
                // Already registered — reuse it
                flagInstance = existing;
            } else {
                flagInstance = stateFlagCls
                    .getConstructor(String.class, boolean.class)
                    .newInstance(FLAG_NAME, true); // true = default ALLOW on all regions

                try {
                    registryCls.getMethod("register", flagCls).invoke(registry, flagInstance);
                } catch (Exception regEx) {
                    // Conflict → re-fetch and use whatever got registered
                    Object fallback = getFlagM.invoke(registry, FLAG_NAME);
                    if (fallback != null && stateFlagCls.isInstance(fallback)) {
                        flagInstance = fallback;
                    } else {
                        ShopShelvesSpigot.getInstance().getLogger().warning(
                            "[WG] Flag conflict, cannot retrieve 'allow-shop' — WG checks disabled.");
                        return;
                    }
                }
            }

            // available is set last, so an exception in cacheMethods leaves it false and region
            // checks stay off, while the flag itself may already be registered.
            registeredFlag = flagInstance;
            cacheMethods(wgClass, stateFlagCls);
            available = true;
            ShopShelvesSpigot.getInstance().getLogger()
                .info("[WG] Flag 'allow-shop' registered successfully.");

        } catch (Exception e) {
            ShopShelvesSpigot.getInstance().getLogger()
                .log(Level.WARNING, "[WG] Flag registration failed: " + e.getMessage());
        }
    }

    private static void cacheMethods(Class<?> wgClass, Class<?> stateFlagCls) throws Exception {
        Class<?> wgPluginCls   = Class.forName("com.sk89q.worldguard.bukkit.WorldGuardPlugin");
        Class<?> wgPlatformCls = Class.forName("com.sk89q.worldguard.WorldGuardPlatform");
        Class<?> containerCls  = Class.forName("com.sk89q.worldguard.protection.regions.RegionContainer");
        Class<?> queryCls      = Class.forName("com.sk89q.worldguard.protection.regions.RegionQuery");
        Class<?> adapterCls    = Class.forName("com.sk89q.worldedit.bukkit.BukkitAdapter");

        getPlatform     = wgClass.getMethod("getPlatform");
        getRegContainer = wgPlatformCls.getMethod("getRegionContainer");
        createQuery     = containerCls.getMethod("createQuery");
        instWGPlugin    = wgPluginCls.getMethod("inst");
        wrapPlayerM     = wgPluginCls.getMethod("wrapPlayer", Player.class);
        adaptLocationM  = adapterCls.getMethod("adapt", Location.class);

        // queryState(Location, LocalPlayer, StateFlag... flags) returns the flag's State;
        // testState would return a boolean, which never reads as DENY
        // There may be multiple overloads; find the one with 3 args
        for (Method m : queryCls.getMethods()) {
            // getMethods() returns methods in no set order and parameter types are not checked, so
            // the first three-argument "queryState" found is used. If none matches, queryStateM
            // stays null and every check returns true.
            if ("queryState".equals(m.getName()) && m.getParameterCount() == 3) {
                queryStateM = m;
                break;
            }
        }
    }

    /**
     * Returns true if the 'allow-shop' flag is not DENY at this location
     * for this player.  Returns TRUE on any error (fail-open).
     */
    public static boolean isShopAllowedAt(Player player, Location location) {
        // Returns true until registration has fully completed, including when WorldGuard is absent
        // or registration failed.
        if (!available || registeredFlag == null || queryStateM == null) return true;

        try {
            // wg.getPlatform().getRegionContainer().createQuery()
            Object wg        = getInstanceWG.invoke(null);
            // A new query is built on every call; only the Method handles are cached.
            Object platform  = getPlatform.invoke(wg);
            Object container = getRegContainer.invoke(platform);
            Object query     = createQuery.invoke(container);

            Object wgPlugin    = instWGPlugin.invoke(null);
            Object localPlayer = wrapPlayerM.invoke(wgPlugin, player);
            Object adaptedLoc  = adaptLocationM.invoke(null, location);

            // Build a one-element flag array for the varargs parameter
            Object flagsArr = Array.newInstance(registeredFlag.getClass(), 1);
            Array.set(flagsArr, 0, registeredFlag);

            // query.queryState(loc, player, flags[])
            Object state = queryStateM.invoke(query, adaptedLoc, localPlayer, flagsArr);
            // Only a result whose text is exactly "DENY" blocks the shop; a null result or any
            // other value allows it.
            return state == null || !"DENY".equals(state.toString());

        } catch (Exception e) {
            // Every failed query logs a warning, one per call.
            ShopShelvesSpigot.getInstance().getLogger()
                .warning("[WG] Region query failed (fail-open): " + e.getMessage());
            return true;
        }
    }

    public static boolean isAvailable() { return available; }

    /** Returns true if the WorldGuard jar is on the server classpath. */
    private static boolean isPresent() {
        try { Class.forName("com.sk89q.worldguard.WorldGuard"); return true; }
        catch (ClassNotFoundException e) { return false; }
    }
}

// Stand-in of the WorldGuard API (not the real one): the entry point, with an in-memory flag registry.
package com.sk89q.worldguard;

import java.util.Locale;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import com.sk89q.worldguard.protection.flags.Flag;
import com.sk89q.worldguard.protection.flags.registry.FlagConflictException;
import com.sk89q.worldguard.protection.flags.registry.FlagRegistry;
import com.sk89q.worldguard.protection.regions.RegionContainer;

public final class WorldGuard {
    private static final WorldGuard INSTANCE = new WorldGuard();

    private final FlagRegistry flagRegistry = new FlagRegistry() {
        private final Map<String, Flag<?>> flags = new ConcurrentHashMap<>();
        @Override public Flag<?> get(String name) { return flags.get(name.toLowerCase(Locale.ROOT)); }
        // Unlike WorldGuard, which throws IllegalStateException for a flag registered after it has
        // loaded, this stub accepts new names at any time and throws only on a duplicate.
        @Override public void register(Flag<?> flag) throws FlagConflictException {
            if (flags.putIfAbsent(flag.getName().toLowerCase(Locale.ROOT), flag) != null)
                throw new FlagConflictException("A flag already exists by the name " + flag.getName());
        }
    };
    private final RegionContainer container = new RegionContainer() {};
    private final WorldGuardPlatform platform = () -> container;

    private WorldGuard() {}

    public static WorldGuard getInstance() { return INSTANCE; }
    public FlagRegistry getFlagRegistry() { return flagRegistry; }
    public WorldGuardPlatform getPlatform() { return platform; }
}

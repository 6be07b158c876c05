// Stand-in of the WorldGuard API (not the real one): flags by name.
package com.sk89q.worldguard.protection.flags.registry;

import com.sk89q.worldguard.protection.flags.Flag;

public interface FlagRegistry {
    Flag<?> get(String name);
    void register(Flag<?> flag) throws FlagConflictException;
}

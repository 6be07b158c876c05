// Stand-in of the WorldGuard API (not the real one): thrown when a flag name is taken.
package com.sk89q.worldguard.protection.flags.registry;

public class FlagConflictException extends RuntimeException {
    public FlagConflictException(String message) { super(message); }
}

// Stand-in of the WorldGuard API (not the real one): an allow/deny flag, default ALLOW when built with true.
package com.sk89q.worldguard.protection.flags;

public class StateFlag extends Flag<StateFlag.State> {
    public enum State { ALLOW, DENY }

    private final boolean def;

    public StateFlag(String name, boolean def) {
        super(name);
        this.def = def;
    }

    @Override public State getDefault() { return def ? State.ALLOW : null; }
}

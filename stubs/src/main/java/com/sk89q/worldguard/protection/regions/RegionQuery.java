// Stand-in of the WorldGuard API (not the real one): state flag lookups over the stand-in's box regions.
package com.sk89q.worldguard.protection.regions;

import java.util.Locale;

import com.sk89q.worldedit.util.Location;
import com.sk89q.worldguard.LocalPlayer;
import com.sk89q.worldguard.protection.flags.StateFlag;
import com.sk89q.worldguard.protection.flags.StateFlag.State;

public class RegionQuery {
    RegionQuery() {}

    /** True unless the resolved state is DENY. */
    public boolean testState(Location location, LocalPlayer player, StateFlag... flags) {
        return queryState(location, player, flags) != State.DENY;
    }

    /** Per flag: DENY if any containing region denies, else ALLOW if one allows, else the default; over flags DENY wins, then ALLOW, else null. */
    public State queryState(Location location, LocalPlayer player, StateFlag... flags) {
        int x = (int) Math.floor(location.getX()), y = (int) Math.floor(location.getY()), z = (int) Math.floor(location.getZ());
        State result = null;
        for (StateFlag flag : flags) {
            String name = flag.getName().toLowerCase(Locale.ROOT);
            State value = null;
            for (RegionContainer.Region r : RegionContainer.REGIONS) {
                State s = r.contains(location.getWorldName(), x, y, z) ? r.flags().get(name) : null;
                if (s == State.DENY) { value = State.DENY; break; }
                if (s == State.ALLOW) value = State.ALLOW;
            }
            if (value == null) value = flag.getDefault();
            if (value == State.DENY) return State.DENY;
            if (value == State.ALLOW) result = State.ALLOW;
        }
        return result;
    }
}

// Stand-in of the WorldGuard API (not the real one): the platform, giving the region container.
package com.sk89q.worldguard;

import com.sk89q.worldguard.protection.regions.RegionContainer;

public interface WorldGuardPlatform {
    RegionContainer getRegionContainer();
}

// Stand-in of the WorldGuard API (not the real one): a player as seen by region queries.
package com.sk89q.worldguard;

public abstract class LocalPlayer {
}

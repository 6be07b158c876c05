package me.andy.shopShelvesSpigot;

import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.io.TempDir;

import standin.Host;

/**
 * Runs the plug-in in the example host, as its users do: one host (and, by the build's settings,
 * one JVM) per test class, since the plug-in keeps static state.
 */
public abstract class HostTest {

    @TempDir
    static Path temp;
    protected static Host host;

    @BeforeAll
    static void startHost() throws Exception {
        host = new Host(temp.resolve("ShopShelves"));
    }

    @AfterAll
    static void stopHost() {
        host.disable();
    }

    protected static Path dataFolder() {
        return temp.resolve("ShopShelves");
    }

    /**
     * {@code owner} sneak-places a shelf at x 64 0 against a new chest at x 64 1 (a player shop),
     * then puts {@code diamonds} diamonds, if any, on its left slot.
     */
    protected static void playerShop(String owner, int x, int diamonds) {
        run("block " + x + " 64 1 CHEST", owner + " hold OAK_SHELF", owner + " sneak on", owner + " place " + x + " 64 0 NORTH", owner + " sneak off");
        if (diamonds > 0) run(owner + " hold DIAMOND " + diamonds, owner + " right " + x + " 64 0 0.1 0.5");
    }

    /** Runs host verbs; returns what was printed, colour codes removed. */
    protected static List<String> run(String... verbs) {
        List<String> out = new ArrayList<>();
        for (String verb : verbs) {
            for (String line : host.run(verb)) out.add(line.replaceAll("\u00a7.", ""));
        }
        return out;
    }

    /** The same as one text, to look for a line in. */
    protected static String text(String... verbs) {
        return String.join("\n", run(verbs));
    }
}

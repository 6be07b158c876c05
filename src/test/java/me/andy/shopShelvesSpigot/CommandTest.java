/*
 * Drives the /shops and /shopshelves commands through the host and checks the printed lines. Help
 * entries carry hover and click-to-suggest parts for a player, built with the label the player
 * typed, and plain text for the console. An unknown subcommand is named before the help, and
 * /shops update rebuilds missing displays. Tab completion must offer subcommands, modes, price
 * types, world names and player names.
 */
package me.andy.shopShelvesSpigot;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;

import org.bukkit.entity.TextDisplay;
import org.junit.jupiter.api.Test;

/** Help, update and tab completion. */
class CommandTest extends HostTest {

    @Test
    void helpIsClickableForAPlayerWithTheTypedLabelAndPlainForTheConsole() {
        // Typed as /shopshelves, so the suggested command keeps that label rather than /shops.
        assertTrue(run("alice /shopshelves").contains("alice: /shopshelves worlds add/remove <world> [hover: Modify the player shop allowlist.] [click: suggest_command /shopshelves worlds add ]"));
        assertTrue(text("alice /shops help").contains("alice: /shops deals [hover: View active sales and taxes.] [click: suggest_command /shops deals]"));
        // A verb without a player name runs as the console.
        String console = text("/shops");
        assertTrue(console.contains("console: /shops reload\n"));
        // The console gets neither hover nor click markers.
        assertFalse(console.contains("[click:") || console.contains("[hover:"));
    }

    @Test
    void unknownSubcommandIsReportedBeforeTheHelp() {
        List<String> out = run("alice /shops bogus");
        // It has no action-bar text, so in the default ACTIONBAR mode its chat text goes to chat.
        assertEquals("alice: Unknown subcommand: bogus", out.get(0));
        // The fourth printed line is already a help entry.
        assertTrue(out.get(3).startsWith("alice: /shops itemprice [hover:"));
    }

    @Test
    void updateRebuildsADisplayRemovedByHand() {
        run("block 40 64 40 OAK_SHELF NORTH", "carol op", "carol /shops admin", "carol hold IRON_INGOT", "carol right 40 64 40 0.5 0.5");
        // Removes by hand the text displays tagged with the shelf's position, so only a rebuild
        // can bring them back.
        host.world().getEntities().stream().filter(e -> e instanceof TextDisplay && e.getScoreboardTags().contains("pos_40_64_40")).forEach(e -> e.remove());
        assertFalse(text("look 40 64 40").contains("display"));
        assertTrue(text("carol /shops update").contains("carol [actionbar]: Shop displays updated!"));
        // The rebuilt price display shows the default iron ingot buy price of $20.
        assertTrue(text("look 40 64 40").contains("display \"$20\""));
    }

    @Test
    void tabCompletesSubcommandsModesTypesWorldsAndPlayers() {
        run("dave op");
        assertEquals("dave tab: mode", text("dave tab /shops mo"));
        assertEquals("dave tab: SINGLEPRICE", text("dave tab /shops mode si"));
        // After a price and a space, completion lists the three price types.
        assertEquals("dave tab: sell, buy, both", text("dave tab /shops itemprice 5 "));
        assertEquals("dave tab: world", text("dave tab /shops worlds remove w"));
        // Player names are completed both for admin and for the player argument of sale.
        assertEquals("dave tab: dave", text("dave tab /shops admin da"));
        assertEquals("dave tab: dave", text("dave tab /shops sale 10 d"));
    }
}

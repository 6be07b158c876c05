/*
 * Runs host commands against the admin toggle and checks both the action-bar replies and
 * AdminModeManager's in-memory set.
 */
package me.andy.shopShelvesSpigot;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

import me.andy.shopShelvesSpigot.util.AdminModeManager;

class AdminModeTest extends HostTest {

    @Test
    void adminTogglesOnThenOffForOneself() {
        // Operator status gives the permission that the admin subcommand needs.
        run("alice op");
        assertTrue(text("alice /shops admin").contains("alice [actionbar]: ▶ Admin Mode: ON ◀"));
        assertTrue(AdminModeManager.isAdmin(host.player("alice")));
        // A second call turns it off, because toggleAdminMode removes a UUID that is present.
        assertTrue(text("alice /shops admin").contains("alice [actionbar]: ▶ Admin Mode: OFF ◀"));
        assertFalse(AdminModeManager.isAdmin(host.player("alice")));
    }

    @Test
    void adminForAnotherPlayerUnknownNameAndNoPermission() {
        run("carol op", "dave join");
        String out = text("carol /shops admin dave");
        assertTrue(out.contains("dave [actionbar]: ▶ Admin Mode: ON ◀"), out);
        assertTrue(out.contains("carol [actionbar]: ▶ Admin Mode ON for dave ◀"), out);
        assertTrue(AdminModeManager.isAdmin(host.player("dave")));
        // Toggling another player leaves the caller's own state unchanged.
        assertFalse(AdminModeManager.isAdmin(host.player("carol")));

        // A name that matches no player is refused with its name echoed back.
        assertTrue(text("carol /shops admin nobody").contains("Player not found: nobody"));
        // dave is not an operator and lacks shopshelves.admin.
        assertTrue(text("dave /shops admin").contains("dave [actionbar]: No Permission"));
        // A refused call toggles nothing, so the player keeps the admin mode that was granted
        // earlier.
        assertTrue(AdminModeManager.isAdmin(host.player("dave")));
    }
}

/*
 * Checks custom shop labels. The label button in the shelf menu asks for a chat line that becomes
 * the display header, and the word clear brings back the owner header. The setlabel and colour
 * permissions decide whether the button works at all and whether colour codes in the label are
 * kept.
 */
package me.andy.shopShelvesSpigot;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

class LabelTest extends HostTest {

    @Test
    void labelTypedInChatBecomesTheHeaderAndClearRemovesIt() {
        // No diamonds: only the header matters here.
        playerShop("alice", 0, 0);
        // A click high on the face opens the shelf menu, whose slot 5 is the label button.
        run("alice right 0 64 0 0.5 0.9");
        assertTrue(text("alice click 5", "alice chat Corner Store").contains("Custom label set!"));
        assertTrue(text("look 0 64 0").contains("display \"[ Corner Store ]\""));
        // Typing clear removes both the header text and the stored custom_label.
        run("alice click 5", "alice chat clear");
        String look = text("look 0 64 0");
        assertTrue(look.contains("display \"[ alice's Shop ]\"") && !look.contains("custom_label"), look);
    }

    @Test
    void colourCodesStayOnlyWithTheColourPermission() {
        playerShop("bob", 3, 0);
        run("bob right 3 64 0 0.5 0.9");
        run("bob click 5", "bob chat &cRed Corner");
        // bob, without the colour permission, keeps the text but loses the &c code.
        assertTrue(text("look 3 64 0").contains("custom_label=Red Corner"));
        run("carol op", "carol /shops admin", "carol right 3 64 0 0.5 0.9", "carol click 5", "carol chat &aGreen");
        // carol, an op in admin mode, may edit bob's shelf, and her &a code is kept.
        assertTrue(text("look 3 64 0").contains("custom_label=&aGreen"));
    }

    @Test
    void withoutTheLabelPermissionTheButtonIsRefused() {
        // Takes setlabel away from dave explicitly.
        run("dave perm shopshelves.setlabel false");
        playerShop("dave", 6, 0);
        run("dave right 6 64 0 0.5 0.9");
        // The button is refused instead of asking for a label.
        assertTrue(text("dave click 5").contains("dave: You do not have permission"));
        // No label prompt is waiting: the next chat line is public and sets nothing.
        assertTrue(text("dave chat Sneaky").contains("<dave> Sneaky"));
        assertFalse(text("look 6 64 0").contains("custom_label"));
    }
}

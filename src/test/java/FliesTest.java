import org.junit.Test;

import static org.junit.Assert.assertEquals;

public class FliesTest {

    /** Holding FIRE keeps the tongue out, so each fly that reaches it is caught. */
    @Test
    public void catchingTheLastFlyLoadsTheNextLevel() {
        Game.play();
        Game.set("Lives", 9);
        Game.press(Game.FIRE);
        int flies = Game.get("kalanSinek");
        Game.waitFor("a caught fly", 10000, () -> Game.get("kalanSinek") == flies - 1);
        int[] skies = {0xFAB478, 0x28286E, 0x96D2FA}; // lvl2.png, lvl3.png, then lvl1.png again
        for (int level = 2; level <= 4; level++) {
            int next = level;
            // With no flies left, the game loads the next level.
            Game.set("kalanSinek", 0);
            // The eagle is pushed away on every poll until the level loads.
            Game.waitFor("level " + level, 10000, () -> keepTheEagleAway() && Game.get("level") == next);
            // Level 2 asks for 12 flies, level 3 for 14.
            assertEquals("flies to catch", 8 + 2 * level, Game.get("kalanSinekMax"));
            Game.waitFor("its tiles", 1000, () -> keepTheEagleAway() && Game.pixel(120, 60) == skies[next - 2]);
            int eagle = Game.get("kartal_x");
            // The eagle moving left shows it is active on the new level.
            Game.waitFor("the eagle", 1000, () -> Game.get("kartal_x") < eagle);
        }
        Game.press(0);
    }

    /** Keeps the eagle far off, clear of the host's collision defect (see shared/NOTES.md). */
    private static boolean keepTheEagleAway() {
        // Only an eagle that has come within 10000 is pushed back out.
        if (Game.get("kartal_x") < 10000) {
            Game.set("kartal_x", 100000);
        }
        return true;
    }
}

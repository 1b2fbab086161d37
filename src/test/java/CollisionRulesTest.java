import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** Level 1 holds a gap at column 20, an obstacle at 32 (solid from 8 px into its tile) and an overhead piece at 44. */
public class CollisionRulesTest {

    @Test
    public void aGapDropsRangoUnlessHeJumps() {
        assertFalse(passes(20, 0, 0));
        assertEquals("a life lost", 2, Game.get("Lives"));
        // Platform_x above -100 means the run has restarted from the start.
        Game.waitFor("the run again from the start", 5000, () -> Game.state() == 3 && Game.get("Platform_x") > -100);
        assertTrue(passes(20, 0, Game.UP));
    }

    @Test
    public void anObstacleKnocksRangoDownUnlessHeJumps() {
        assertFalse(passes(32, 8, 0));
        assertTrue(passes(32, 8, Game.UP));
    }

    @Test
    public void anOverheadPieceKnocksRangoDownUnlessHeDucks() {
        assertFalse(passes(44, 0, 0));
        // A jump does not clear an overhead piece.
        assertFalse(passes(44, 0, Game.UP));
        assertTrue(passes(44, 0, Game.DOWN));
    }

    /** Brings the hazard at column col 60 px before Rango, holds key once it is 24 px off, and tells whether he gets past. */
    private static boolean passes(int col, int offset, int key) {
        Game.play();
        Game.set("Lives", 3);
        for (String layer : new String[]{"obstacles_x", "Platform_x", "ForeGround_x"}) {
            // All three layers move together. Setting them to 100 - col * 32 - offset puts the
            // hazard's left edge at screen x 100, e.g. col 20 gives -540.
            Game.set(layer, 100 - col * 32 - offset);
        }
        // Rango stands at x 40, so the key goes down once the hazard is 24 px or less ahead.
        Game.waitFor("the hazard", 2000, () -> Game.get("Platform_x") + col * 32 + offset - 40 <= 24);
        Game.press(key);
        // The hazard is past once its right edge, 32 px on, leaves the screen. State 4 ends the
        // wait at once.
        Game.waitFor("the hazard to pass", 3000, () -> Game.state() == 4 || Game.get("Platform_x") + col * 32 + offset + 32 < 0);
        Game.press(0);
        return Game.state() == 3 && Game.get("Lives") == 3;
    }
}

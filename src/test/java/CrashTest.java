/*
 * Checks that losing with no lives left ends the run, shows the game-over screen, then returns to
 * the title menu.
 */
import org.junit.Test;

import static org.junit.Assert.assertEquals;

public class CrashTest {

    @Test
    public void theLastLifeLostShowsGameOverThenTheTitleMenu() {
        Game.play();
        // With zero lives, the fall drops Lives to -1.
        Game.set("Lives", 0);
        Game.waitFor("a fall into the gap", 10000, () -> Game.state() == 4);
        assertEquals(-1, Game.get("Lives"));
        Game.waitFor("the game-over screen", 5000, () -> Game.state() == 5 && Game.pixel(120, 160) == 0xDC1E1E);
        Game.waitFor("the title menu", 3000, () -> Game.state() == 0 && Game.pixel(200, 285) == 0xFFE600);
    }
}

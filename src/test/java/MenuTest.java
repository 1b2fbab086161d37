import org.junit.Test;

import static org.junit.Assert.assertEquals;

public class MenuTest {

    /** After each UP or DOWN, the highlighted button is the one that FIRE acts on. */
    @Test
    public void fireActsOnTheHighlightedButton() {
        Game.start();
        int[] keys = {Game.UP, Game.DOWN, Game.DOWN, Game.UP};
        for (int key : keys) {
            Game.tap(key);
            // Quit shows orange when highlighted, and then Play must not be yellow.
            boolean quit = Game.pixel(200, 308) == 0xFF7800;
            assertEquals("Play highlighted", !quit, Game.pixel(200, 285) == 0xFFE600);
            // menu is 1 for Quit and 0 for Play.
            assertEquals("the button FIRE acts on", quit ? 1 : 0, Game.get("menu"));
        }
        Game.tap(Game.FIRE);
        Game.waitFor("the game", 3000, () -> Game.state() == 3);
    }
}

/*
 * Checks that the MIDlet starts on the title menu with Play highlighted, on the 240x320 screen
 * Game.start asks the emulator for.
 */
import org.junit.Test;

import static org.junit.Assert.assertEquals;

public class StartTest {

    @Test
    public void startShowsTheTitleMenuWithPlayHighlighted() {
        Game.start();
        Game.waitFor("the title menu on the screen", 3000, () -> Game.pixel(120, 100) == 0x145A5A);
        assertEquals("play_on.png", 0xFFE600, Game.pixel(200, 285));
        assertEquals("quit.png", 0x606060, Game.pixel(200, 308));
        assertEquals(240, Rango.c.sWidth);
        assertEquals(320, Rango.c.sHeight);
    }
}

/*
 * Checks that choosing Quit on the title menu sends a visit URL to the phone and ends the MIDlet.
 */
import java.util.Vector;

import org.junit.Test;
import org.microemu.MIDletBridge;
import org.microemu.app.ui.Message;

import static org.junit.Assert.assertTrue;

public class QuitTest {

    @Test
    public void quitHandsTheVisitUrlToThePhoneAndEnds() {
        // The listener is added before the start, so no message is missed.
        Vector<String> messages = new Vector<>();
        Message.addListener((level, title, text, throwable) -> messages.add(text));
        Game.start();
        // DOWN moves the highlight from Play to Quit.
        Game.tap(Game.DOWN);
        Game.tap(Game.FIRE);
        // The URL must name the game and the 240x320 screen and end in a 13-digit ts value.
        Game.waitFor("the visit URL", 3000, () -> messages.stream().anyMatch(m -> m.matches(
                ".*http://games\\.example/javavisit/\\?game=Rango&screen=240x320&ts=\\d{13}")));
        assertTrue("the MIDlet ended", Rango.c.Mum != MIDletBridge.getCurrentMIDlet());
    }
}

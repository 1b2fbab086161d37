/*
 * Checks that starting a run loads level 1's four tile layers cell by cell from their text files,
 * scrolls them and draws the HUD, and that pausing and resuming the MIDlet keeps the same canvas
 * and run.
 */
import java.util.Scanner;

import javax.microedition.lcdui.game.TiledLayer;

import org.junit.Test;
import org.microemu.MIDletAccess;
import org.microemu.MIDletBridge;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

public class PlayTest {

    @Test
    public void playBuildsLevelOneFromItsFilesAndShowsTheHud() {
        Game.play();
        assertEquals(1, Game.get("level"));
        String[] layers = {"back", "Platform", "obstacles", "ForeGround"};
        String[] files = {"back1.txt", "platform1.txt", "kurba1.txt", "fore1.txt"};
        for (int i = 0; i < layers.length; i++) {
            TiledLayer layer = (TiledLayer) Game.field(layers[i]);
            // Each file holds one comma-separated token of cell numbers, read with a single
            // Scanner.next call.
            String[] cells = new Scanner(getClass().getResourceAsStream(files[i])).next().split(",");
            // The 740 cells fill 74 columns by 10 rows in row order, so cell n sits at column n %
            // 74, row n / 74; for example, n = 75 is column 1, row 1.
            for (int n = 0; n < 740; n++) {
                assertEquals(files[i] + " #" + n, Integer.parseInt(cells[n]), layer.getCell(n % 74, n / 74));
            }
        }
        int x = Game.get("Platform_x");
        // The layers scroll left, so Platform_x must fall below its first reading.
        Game.waitFor("the layers to scroll", 1000, () -> Game.get("Platform_x") < x);
        Game.waitFor("a head per life, the fly icon and the flies bar", 1000, () -> Game.pixel(52, 10) == 0xF09628
                && Game.pixel(73, 10) == 0x96D2FA && Game.pixel(228, 8) == 0x141414 && Game.pixel(233, 50) == 0);
    }

    @Test
    public void aResumeAfterAPauseGoesOnWithTheSameRun() throws Exception {
        Game.play();
        cnv canvas = Rango.c;
        // Pausing and resuming through the emulator's access object calls the MIDlet's own
        // lifecycle methods.
        MIDletAccess phone = MIDletBridge.getMIDletAccess(Rango.c.Mum);
        phone.pauseApp();
        phone.startApp();
        // Resuming must neither rebuild the canvas nor leave state 3.
        assertSame(canvas, Rango.c);
        assertEquals(3, Game.state());
    }
}

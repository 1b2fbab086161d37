import java.io.ByteArrayInputStream;
import java.io.IOException;

import javax.microedition.media.Manager;
import javax.microedition.media.MediaException;
import javax.microedition.media.Player;

/**
 * Wraps one Player for an in-memory WAV clip; each instance also starts its own thread.
 */
public class soundPlayer extends Thread {

    public Player p;
    boolean loop = false;

    protected soundPlayer(byte[] data) {
        try {
            // create a WAV player from the raw sound bytes
            ByteArrayInputStream playStream = new ByteArrayInputStream(data);
            // If creation fails, p stays null and play() does nothing.
            p = Manager.createPlayer(playStream, "audio/x-wav");
        } catch (IOException ex) {
            ex.printStackTrace();
        } catch (MediaException ex) {
            ex.printStackTrace();
        }
        this.start();
    }

    public void run() {
        // keep the thread alive while looping is enabled
        while (loop) {
            try {
                // Rechecks loop every 100 ms, so clearing it ends the thread within about that
                // delay.
                sleep(100);
            } catch (InterruptedException ex) {
                ex.printStackTrace();
            }
        }
    }

    // starts playback unless there is no player or it is already playing
    public void play() {
        if (p != null && p.getState() != Player.STARTED) {
            try {
                p.start();
            } catch (MediaException ex) {
                ex.printStackTrace();
            }
        }
    }
}

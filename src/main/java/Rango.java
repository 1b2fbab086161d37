/*
 * MIDlet entry that shows one shared game canvas and, on exit, asks the platform to open a visit
 * page tagged with screen size and time.
 */
import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

public class Rango extends MIDlet {

    public static cnv c;

    public void startApp() {
        // Builds the canvas on first start or when another MIDlet instance owns it; a later start
        // keeps the running game.
        if (c == null || c.Mum != this) {
            c = new cnv(true, this);
            c.init();
        }
        Display.getDisplay(this).setCurrent(c);
    }

    public void pauseApp() {
    }

    public void destroyApp(boolean unconditional) {
        String url = "http://games.example/javavisit/?game=Rango"
                + "&screen=" + String.valueOf(c.sWidth) + "x" + String.valueOf(c.sHeight)
                + "&ts=" + String.valueOf(System.currentTimeMillis());
        try {
            platformRequest(url);
        } catch (Exception e) {
        }
        Display.getDisplay(this).setCurrent(null);
        notifyDestroyed();
    }
}

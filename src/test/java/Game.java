import java.lang.reflect.Field;
import java.util.function.BooleanSupplier;

import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.GameCanvas;

import org.microemu.EmulatorContext;
import org.microemu.MIDletBridge;
import org.microemu.app.Common;
import org.microemu.app.Headless;

import static org.junit.Assert.assertTrue;

/** Runs Rango in MicroEmulator without a window, as the phone does, and plays it with the keys. */
class Game {

    /**
     * Key state bit masks; press combines them with | and 0 releases all.
     */
    static final int UP = GameCanvas.UP_PRESSED, DOWN = GameCanvas.DOWN_PRESSED, FIRE = GameCanvas.FIRE_PRESSED;

    /** Starts the MIDlet (once per test JVM) and waits for the title menu. */
    static void start() {
        // Rango.c stays set for the rest of the JVM, so later tests reuse the MIDlet already
        // running.
        if (Rango.c == null) {
            // The system class loader makes Rango and cnv here the same classes the MIDlet runs on
            // its 240 x 320 screen.
            Headless.main(new String[]{"--usesystemclassloader", "--resizableDevice", "240", "320", "Rango"});
        }
        waitFor("the title menu", 5000, () -> Rango.c != null && state() == 0);
    }

    /** Plays FIRE on the title menu where it shows, and waits for a run. */
    static void play() {
        // FIRE is tapped only on the title menu; a run already going is just waited on.
        if (Rango.c == null || state() == 0) {
            start();
            tap(FIRE);
        }
        waitFor("a run", 10000, () -> state() == 3);
    }

    static void press(int keys) {
        // This replaces the whole key state, so keys not in keys are released.
        MIDletBridge.getGameCanvasKeyAccess(Rango.c).setActualKeyState(Rango.c, keys);
    }

    /** Holds a key long enough for the game to read it, then lets it go. */
    static void tap(int key) {
        press(key);
        // 200 ms is long enough for the game loop to read the key before it is released.
        sleep(200);
        press(0);
        sleep(200);
    }

    static int state() {
        return Rango.c.gameState;
    }

    static int get(String field) {
        // Works only for int fields; any other field type fails the cast.
        return (Integer) field(field);
    }

    static Object field(String name) {
        try {
            return declared(name).get(Rango.c);
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }

    static void set(String name, int value) {
        try {
            declared(name).setInt(Rango.c, value);
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }

    private static Field declared(String name) throws NoSuchFieldException {
        // Only fields declared in cnv itself are found, not inherited ones.
        Field f = cnv.class.getDeclaredField(name);
        f.setAccessible(true);
        return f;
    }

    /** The colour (0xRRGGBB) at x, y of what the phone's screen last showed; -1 before it showed anything. */
    static int pixel(int x, int y) {
        try {
            Field f = Common.class.getDeclaredField("emulatorContext");
            f.setAccessible(true);
            Image screen = ((EmulatorContext) f.get(MIDletBridge.getMicroEmulator())).getDisplayComponent().getDisplayImage();
            int[] rgb = {-1};
            if (screen != null) screen.getRGB(rgb, 0, 1, x, y, 1, 1);
            // The alpha byte is dropped so results compare with 0xRRGGBB values.
            return rgb[0] & 0xFFFFFF;
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }

    static void waitFor(String what, long millis, BooleanSupplier condition) {
        long end = System.currentTimeMillis() + millis;
        // The condition is checked before the deadline, so one that already holds passes at once.
        // Otherwise it polls every 5 ms.
        while (!condition.getAsBoolean()) {
            assertTrue("waited in vain for " + what, System.currentTimeMillis() < end);
            sleep(5);
        }
    }

    static void sleep(long millis) {
        try {
            Thread.sleep(millis);
        } catch (InterruptedException e) {
            // An interrupt fails the test instead of cutting the wait short.
            throw new AssertionError(e);
        }
    }
}

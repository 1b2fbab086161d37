/*
 * Checks the run's controls by holding keys through Game.press, which stays in effect until
 * press(0): FIRE puts the tongue out, DOWN ducks, and UP jumps both from a duck and from a run.
 */
import javax.microedition.lcdui.game.Sprite;

import org.junit.Test;

public class ControlsTest {

    @Test
    public void fireShootsTheTongueDownDucksUpJumps() {
        Game.play();
        Sprite rango = (Sprite) Game.field("Rango_sprite");
        // Rango's resting height, which each jump must rise above and each landing must return to
        // exactly.
        int base = Game.get("rangoBaseY");
        Game.press(Game.FIRE);
        Game.waitFor("the tongue", 1000, () -> Game.get("tongue") > 0);
        Game.press(Game.DOWN);
        Game.waitFor("a duck", 1000, () -> Game.get("RangoStatus") == 1);
        Game.press(Game.UP);
        // UP is pressed while DOWN is still held from the duck, so this checks a jump can start
        // from ducking.
        Game.waitFor("a jump from ducking", 1000, () -> Game.get("RangoStatus") == 2 && rango.getY() < base);
        Game.press(0);
        // Releasing every key lets the jump finish back on the ground.
        Game.waitFor("the landing", 2000, () -> Game.get("RangoStatus") == 0 && rango.getY() == base);
        Game.press(Game.UP);
        Game.waitFor("a jump from running", 1000, () -> Game.get("RangoStatus") == 2 && rango.getY() < base);
        Game.press(0);
    }
}

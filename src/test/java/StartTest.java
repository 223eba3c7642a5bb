/*
 * Starts a game, checks it waits at the intro, state 13, and that the menu highlight wraps between
 * items 0 and 6.
 */
import static org.junit.Assert.assertEquals;

import javax.microedition.lcdui.Canvas;

import org.junit.Test;

public class StartTest {
    @Test
    public void loadingThenIntroThenMenuWhoseHighlightWraps() {
        Game.start();
        assertEquals(13, Game.state());
        Game.press(Canvas.FIRE);
        assertEquals(0, Game.state());
        Game.press(Canvas.UP);
        assertEquals(6, Game.get("mainMenuIndex"));
        Game.press(Canvas.DOWN);
        assertEquals(0, Game.get("mainMenuIndex"));
    }
}

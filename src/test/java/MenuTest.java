/*
 * Checks the main menu's items, each test starting from a fresh game at the menu with the
 * highlight on item 0.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;

import javax.microedition.lcdui.Canvas;

import org.junit.Before;
import org.junit.Test;
import org.microemu.MIDletBridge;

public class MenuTest {
    @Before
    public void toMenu() {
        Game.toMenu();
    }

    /** Moves the highlight down to the item and presses FIRE on it. */
    static void choose(int item) {
        // Item numbers count DOWN presses from the top item.
        for (int i = 0; i < item; i++) {
            Game.press(Canvas.DOWN);
        }
        Game.press(Canvas.FIRE);
    }

    @Test
    public void instructionsShowAndFireReturns() {
        choose(1);
        assertEquals(12, Game.state());
        // Two paints draw the screen before FIRE leaves it.
        Game.paint(2);
        Game.press(Canvas.FIRE);
        assertEquals(0, Game.state());
    }

    @Test
    public void aboutShowsAndFireReturns() {
        choose(5);
        assertEquals(2, Game.state());
        Game.paint(2);
        Game.press(Canvas.FIRE);
        assertEquals(0, Game.state());
    }

    @Test
    public void soundItemFlipsItsLabel() {
        choose(2);
        // The label names the opposite of soundOn: it reads ON while the flag is false.
        assertEquals("Sound  ON", ((String[]) Game.get("mainMenuItems"))[2]);
        assertEquals(false, Game.get("soundOn"));
        Game.press(Canvas.FIRE);
        assertEquals("Sound  OFF", ((String[]) Game.get("mainMenuItems"))[2]);
        assertEquals(true, Game.get("soundOn"));
    }

    @Test
    public void exitEndsTheMidlet() {
        assertSame(Game.midlet, MIDletBridge.getCurrentMIDlet());
        // Six DOWNs reach item 6, the last one; key then presses FIRE with no paint after the
        // MIDlet ends.
        for (int i = 0; i < 6; i++) {
            Game.press(Canvas.DOWN);
        }
        Game.key(Game.canvas.getKeyCode(Canvas.FIRE));
        assertNotSame(Game.midlet, MIDletBridge.getCurrentMIDlet());
    }
}

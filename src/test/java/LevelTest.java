/*
 * Plays levels through the headless emulator and checks the canvas's private fields: the level
 * select, flipping, cursor jumps, unlocking, the move limit and the pause menu. Each test starts
 * at the main menu with one level open, and a test that needs a later level first writes the open
 * count with IntRecordStore. Animations span several paints, so the tests wait on states with
 * Game.paintUntil.
 */
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Canvas;

import org.junit.Before;
import org.junit.Test;
import org.microemu.MIDletBridge;

public class LevelTest {
    @Before
    public void toMenu() {
        Game.toMenu();
    }

    @Test
    public void levelSelectRefusesLockedLevelAndSlidesTheOpenOneIn() {
        // Two FIREs lead from the menu through state 7 to the level select, state 21.
        Game.press(Canvas.FIRE);
        assertEquals(7, Game.state());
        Game.press(Canvas.FIRE);
        assertEquals(21, Game.state());
        Game.press(Canvas.UP);
        assertEquals(1, Game.get("level"));
        // Level 2 is still locked, so FIRE on it keeps the select screen.
        Game.press(Canvas.DOWN);
        Game.press(Canvas.FIRE);
        assertEquals(21, Game.state());
        Game.press(Canvas.UP);
        Game.press(Canvas.FIRE);
        assertEquals(25, Game.state());
        // Each call waits for the first frame of its state, so these states must come in this
        // order.
        Game.press(Canvas.FIRE);
        Game.paintUntil(17);
        Game.paintUntil(15);
        Game.paintUntil(4);
        Game.paintUntil(24);
        // The cursor starts at column 2, row 1, and a cell without a monk holds null.
        assertArrayEquals(new int[] { 2, 1 }, Game.cursor());
        assertNotNull(Game.monk(1, 2));
        assertNull(Game.monk(0, 0));
    }

    @Test
    public void flipTurnsTheChosenMonkAndItsMonkNeighbours() {
        Game.startLevel(1);
        // A press costs one of the level's 100 points.
        Game.press(Canvas.FIRE);
        assertEquals(3, Game.state());
        assertEquals(99, Game.get("levelScore"));
        assertEquals(1, Game.get("movesCount"));
        // Only the chosen monk and its monk neighbour (2, 2) turn, not the cells around (2, 2).
        Game.paintUntil(24);
        assertTrue(Game.monk(2, 1).getInverted());
        assertTrue(Game.monk(2, 2).getInverted());
        assertFalse(Game.monk(1, 2).getInverted());
        assertFalse(Game.monk(3, 2).getInverted());
        assertFalse(Game.monk(2, 3).getInverted());
    }

    @Test
    public void cursorJumpsToTheNearestMonkAndStaysAtTheEdge() throws Exception {
        new IntRecordStore("_ShaoLinMonk", 2).writeValue(2);
        Game.startLevel(2);
        assertArrayEquals(new int[] { 0, 1 }, Game.cursor());
        // At the top and left edge neither key moves the cursor, and the state stays 24.
        Game.press(Canvas.UP);
        Game.press(Canvas.LEFT);
        assertEquals(24, Game.state());
        assertArrayEquals(new int[] { 0, 1 }, Game.cursor());
        // DOWN skips the empty row 2 and lands on row 3, the nearest monk below.
        Game.move(Canvas.DOWN);
        assertArrayEquals(new int[] { 0, 3 }, Game.cursor());
        Game.move(Canvas.RIGHT);
        assertArrayEquals(new int[] { 3, 3 }, Game.cursor());
        Game.move(Canvas.UP);
        assertArrayEquals(new int[] { 3, 1 }, Game.cursor());
    }

    @Test
    public void cursorStaysWhenNoMonkLiesInTheFourCellsAhead() throws Exception {
        new IntRecordStore("_ShaoLinMonk", 2).writeValue(3);
        Game.startLevel(3);
        assertArrayEquals(new int[] { 4, 1 }, Game.cursor());
        Game.press(Canvas.LEFT);
        assertEquals(24, Game.state());
        assertArrayEquals(new int[] { 4, 1 }, Game.cursor());
        Game.press(Canvas.FIRE);
        assertEquals(3, Game.state());
    }

    @Test
    public void solvingMapOneUnlocksLevelTwoAndRightSoftKeyGoesOn() throws Exception {
        assertEquals(1, Game.unlocked());
        Game.startLevel(1);
        // Flipping the centre monk clears the level in one press, so the level score of 99 becomes
        // the total.
        Game.move(Canvas.DOWN);
        Game.press(Canvas.FIRE);
        Game.paintUntil(15);
        Game.paintUntil(18);
        Game.paintUntil(6);
        Game.paintUntil(10);
        assertEquals(2, Game.unlocked());
        assertEquals(99, GameCanvas.totalScore);
        // Soft key -7 moves on to the banner of level 2.
        Game.soft(-7);
        assertEquals(25, Game.state());
        assertEquals(2, Game.get("level"));
    }

    @Test
    public void afterLevelFifteenComesGameOverThenTheSubmitPrompt() {
        Game.clearLevelOne();
        // Setting level to 15 on the score screen makes -7 end the game instead of starting a
        // level.
        Game.set("level", 15);
        Game.soft(-7);
        assertEquals(5, Game.state());
        Game.press(Canvas.FIRE);
        assertEquals(23, Game.state());
    }

    @Test
    public void theHundredthPressEndsInTheGameBreak() {
        Game.startLevel(1);
        // After 99 landed presses one point is left, and the hundredth press ends in state 8.
        for (int i = 0; i < 99; i++) {
            Game.press(Canvas.FIRE);
            Game.paintUntil(24);
        }
        assertEquals(1, Game.get("levelScore"));
        Game.press(Canvas.FIRE);
        assertEquals(8, Game.state());
        Game.press(Canvas.FIRE);
        assertEquals(23, Game.state());
    }

    @Test
    public void pauseOverlayAndPauseMenuItems() {
        Game.startLevel(1);
        Object board = Game.get("board");
        Game.soft(-7);
        assertEquals(true, Game.get("paused"));
        // While paused, FIRE and DOWN are ignored: no move is made and the score stays 100.
        Game.press(Canvas.FIRE);
        Game.press(Canvas.DOWN);
        assertEquals(24, Game.state());
        assertEquals(100, Game.get("levelScore"));
        Game.soft(-7);
        assertEquals(false, Game.get("paused"));
        Game.soft(-7);
        // -6 opens the pause menu, state 1, and clears paused.
        Game.soft(-6);
        assertEquals(false, Game.get("paused"));
        assertEquals(1, Game.state());
        Game.press(Canvas.DOWN);
        Game.press(Canvas.FIRE);
        assertEquals(24, Game.state());
        assertSame(board, Game.get("board"));
        Game.soft(-6);
        // The same keys now give state 7, so the highlight kept its place from the last opening.
        Game.press(Canvas.DOWN);
        Game.press(Canvas.FIRE);
        assertEquals(7, Game.state());
        Game.press(Canvas.FIRE);
        Game.press(Canvas.FIRE);
        Game.press(Canvas.FIRE);
        Game.paintUntil(24);
        Game.soft(-6);
        Game.press(Canvas.UP);
        Game.press(Canvas.UP);
        Game.press(Canvas.FIRE);
        assertEquals(23, Game.state());
    }

    @Test
    public void pauseMenuExitEndsTheMidlet() {
        Game.startLevel(1);
        Game.soft(-6);
        Game.press(Canvas.UP);
        // key is used instead of press, so that no paint follows once the MIDlet has ended.
        Game.key(Game.canvas.getKeyCode(Canvas.FIRE));
        assertNotSame(Game.midlet, MIDletBridge.getCurrentMIDlet());
    }
}

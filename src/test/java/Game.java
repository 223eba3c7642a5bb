import java.lang.reflect.Field;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Image;

import org.microemu.MIDletBridge;
import org.microemu.app.Headless;

/**
 * Starts the MIDlet in-process in MicroEmulator with no window and drives its canvas as the
 * phone would: key presses, and paints into an offscreen 240 x 320 image.
 */
public final class Game {
    static ShaoLinMonks_N240_320 midlet;
    static GameCanvas canvas;
    static Image screen;

    static void start() {
        start("memory");
    }

    /**
     * Starts the game with the record store kind given (memory, or file to keep it across starts)
     * and lets its own FrameTask paint through the loading screen to the intro; then stops that
     * timer, so that the test alone paints from there on.
     */
    static void start(String rms) {
        Headless.main(new String[] { "--rms", rms, "--appclassloader", "system", "ShaoLinMonks_N240_320" });
        midlet = (ShaoLinMonks_N240_320) MIDletBridge.getCurrentMIDlet();
        canvas = midlet.screen;
        screen = Image.createImage(240, 320);
        try {
            for (int i = 0; i < 100 && state() != 13; i++) {
                Thread.sleep(50);
            }
            ((java.util.Timer) get("gameTimer")).cancel();
            Thread.sleep(100);
            paint(1);
        } catch (InterruptedException e) {
            throw new IllegalStateException(e);
        }
    }

    /** Paints n frames, each on a fresh Graphics as the phone hands one to every paint. */
    static void paint(final int n) {
        run(() -> {
            for (int i = 0; i < n; i++) {
                canvas.paint(screen.getGraphics());
            }
        });
    }

    static void press(int gameAction) {
        soft(canvas.getKeyCode(gameAction));
    }

    static void soft(int keyCode) {
        key(keyCode);
        paint(1);
    }

    /** Presses the key with no paint after it. */
    static void key(final int keyCode) {
        run(() -> canvas.keyPressed(keyCode));
    }

    /**
     * Runs the action on MicroEmulator's event thread, as the phone runs key presses, commands and
     * paints one after another, and waits for it to end.
     */
    static void run(final Runnable action) {
        final CountDownLatch done = new CountDownLatch(1);
        Display.getDisplay(midlet).callSerially(() -> {
            try {
                action.run();
            } finally {
                done.countDown();
            }
        });
        try {
            org.junit.Assert.assertTrue(done.await(20, TimeUnit.SECONDS));
        } catch (InterruptedException e) {
            throw new IllegalStateException(e);
        }
    }

    static int state() {
        return ((Integer) get("state")).intValue();
    }

    /** Paints until the state is reached, at most 500 frames. */
    static void paintUntil(int st) {
        for (int i = 0; i < 500 && state() != st; i++) {
            paint(1);
        }
        org.junit.Assert.assertEquals(st, state());
    }

    /** Starts the game and goes through the loading and intro screens to the main menu. */
    static void toMenu() {
        start();
        press(Canvas.FIRE);
    }

    /** From the main menu, starts the level through the story, level select and banner. */
    static void startLevel(int level) {
        press(Canvas.FIRE);
        press(Canvas.FIRE);
        for (int i = 1; i < level; i++) {
            press(Canvas.DOWN);
        }
        press(Canvas.FIRE);
        press(Canvas.FIRE);
        paintUntil(24);
    }

    /** From the main menu, clears level 1 by flipping its centre monk, up to the level score screen. */
    static void clearLevelOne() {
        startLevel(1);
        move(Canvas.DOWN);
        press(Canvas.FIRE);
        paintUntil(10);
    }

    /** Presses the arrow and paints until the cursor has landed. */
    static void move(int gameAction) {
        press(gameAction);
        paintUntil(24);
    }

    static int[] cursor() {
        return ((IsoCursor) get("cursor")).getGridPosition();
    }

    static ToggleFlags monk(int column, int row) {
        return ((ToggleFlags[][]) get("board"))[column][row];
    }

    static int unlocked() throws Exception {
        return new IntRecordStore("_ShaoLinMonk", 2).readValue();
    }

    static void set(String name, Object value) {
        try {
            field(canvas, name).set(canvas, value);
        } catch (IllegalAccessException e) {
            throw new IllegalStateException(e);
        }
    }

    static Object get(String name) {
        return get(canvas, name);
    }

    /** Reads a private field of one of the game's objects. */
    static Object get(Object target, String name) {
        try {
            return field(target, name).get(target);
        } catch (IllegalAccessException e) {
            throw new IllegalStateException(e);
        }
    }

    private static Field field(Object target, String name) {
        try {
            Field f = target.getClass().getDeclaredField(name);
            f.setAccessible(true);
            return f;
        } catch (NoSuchFieldException e) {
            throw new IllegalStateException(e);
        }
    }
}

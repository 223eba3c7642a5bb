import java.lang.reflect.Field;

import javax.microedition.lcdui.Canvas;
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

    /**
     * Starts the game and lets its own FrameTask paint through the loading screen to the intro;
     * then stops that timer, so that the test alone paints from there on.
     */
    static void start() {
        System.setProperty("java.awt.headless", "true");
        Headless.main(new String[] { "--rms", "memory", "--appclassloader", "system", "ShaoLinMonks_N240_320" });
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
    static void paint(int n) {
        for (int i = 0; i < n; i++) {
            canvas.paint(screen.getGraphics());
        }
    }

    static void press(int gameAction) {
        canvas.keyPressed(canvas.getKeyCode(gameAction));
        paint(1);
    }

    static void soft(int keyCode) {
        canvas.keyPressed(keyCode);
        paint(1);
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

    static Object get(String name) {
        try {
            Field f = GameCanvas.class.getDeclaredField(name);
            f.setAccessible(true);
            return f.get(canvas);
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }
}

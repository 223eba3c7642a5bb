/*
 * Checks TextRenderer's word wrap and its drawing of characters outside the font, with a font
 * image loaded in the running emulator.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.Vector;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import org.junit.BeforeClass;
import org.junit.Test;

public class TextRendererTest {
    @BeforeClass
    public static void startEmulator() {
        Game.start();
    }

    static String wrap(String text, int limit) {
        TextRenderer box = new TextRenderer(240, 320);
        box.setText("", text, limit);
        // Reads the private lines Vector of a box wrapped at the limit.
        return ((Vector) Game.get(box, "lines")).toString();
    }

    @Test
    public void wrapsAtSpacesWithinTheLimitAndCutsLongerWords() {
        // "aaaa bbbb" is nine characters and fits a limit of 9; "aaaa bbbbb" would be ten, so it
        // breaks.
        assertEquals("[aaaa bbbb, cc]", wrap("aaaa bbbb cc", 9));
        assertEquals("[aaaa, bbbbb]", wrap("aaaa bbbbb", 9));
        assertEquals("[abcde, fghij, k]", wrap("abcdefghijk", 5));
        assertEquals("[]", wrap("", 5));
    }

    /** Counts the dark pixels that the text leaves on a white image. */
    static int inked(String text) throws Exception {
        Image font = Image.createImage("/text/blackMenu.png");
        Image image = Image.createImage(60, 20);
        Graphics g = image.getGraphics();
        g.setColor(0xffffff);
        g.fillRect(0, 0, 60, 20);
        TextRenderer.drawText(g, text, 30, 5, font);
        int[] rgb = new int[60 * 20];
        image.getRGB(rgb, 0, 60, 0, 0, 60, 20);
        int dark = 0;
        for (int pixel : rgb) {
            // A pixel counts as dark when its lowest byte, blue, is below half.
            if ((pixel & 0xff) < 0x80) {
                dark++;
            }
        }
        return dark;
    }

    @Test
    public void aCharacterOutsideTheFontIsDrawnAsASpace() throws Exception {
        assertTrue(inked("A") > 0);
        // Both é and tab lie outside 32 to 126 and draw as blank spaces, leaving AéA with the ink
        // of AA.
        assertEquals(0, inked("\u00e9\t"));
        assertEquals(inked("AA"), inked("A\u00e9A"));
    }
}

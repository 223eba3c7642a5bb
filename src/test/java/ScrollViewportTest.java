/*
 * Checks how ScrollViewport clamps a 320 x 320 map seen through a 240 x 320 view.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class ScrollViewportTest {
    @Test
    public void boardScrollStopsAtBothHorizontalBoundsAndNotVertically() {
        ScrollViewport camera = new ScrollViewport(240, 320);
        camera.setMapSize(320, 320);
        // Fifteen steps of 5 return false; the sixteenth reaches 240 - 320 = -80 and returns true.
        for (int i = 0; i < 15; i++) {
            assertFalse(camera.clampOffset(5, 0, 2));
        }
        assertTrue(camera.clampOffset(5, 0, 2));
        assertEquals(-80, camera.getOffsetX());
        assertTrue(camera.clampOffset(5, 0, 2));
        assertEquals(-80, camera.getOffsetX());

        // From -7 one step of 5 gives -2, and the next is held at 0.
        camera.setOffset(-7, 0);
        assertFalse(camera.clampOffset(5, 0, 1));
        assertTrue(camera.clampOffset(5, 0, 1));
        assertEquals(0, camera.getOffsetX());

        assertTrue(camera.clampOffset(0, 5, 8));
        assertTrue(camera.clampOffset(0, 5, 4));
        assertEquals(0, camera.getOffsetY());
    }
}

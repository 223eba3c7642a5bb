/*
 * Clears level 1 with a file record store in a new home folder, starts the game again and checks
 * that level 2 can then be started.
 */
import static org.junit.Assert.assertEquals;

import java.io.File;
import java.nio.file.Files;

import javax.microedition.lcdui.Canvas;

import org.junit.Test;

public class UnlockTest {
    @Test
    public void aClearedLevelStaysUnlockedAfterARestart() throws Exception {
        File home = Files.createTempDirectory("home").toFile();
        System.setProperty("user.home", home.getPath());
        Game.start("file");
        Game.press(Canvas.FIRE);
        Game.clearLevelOne();

        Game.start("file");
        Game.press(Canvas.FIRE);
        Game.startLevel(2);
        assertEquals(2, Game.get("level"));
    }
}

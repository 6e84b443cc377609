package RalriNo.ProjectA16.battle;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.nio.file.Files;
import java.nio.file.Paths;

/**
 * Starts the game as a player would and replays a script (the file named by -Dplay): one command a
 * line, in 480x320 game coordinates: tap X Y, press X Y, release X Y, drag X1 Y1 X2 Y2, key back,
 * wait MS, dialog yes|no, pause and resume (the Activity's), shot NAME (writes target/play/NAME.png).
 * Lines starting with # are skipped.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = GameDriver.ShadowGameSurface.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Play {
    @Test
    public void play() throws Exception {
        GameDriver driver = new GameDriver(false);
        try {
            script(driver);
        } finally {
            driver.stop();
        }
    }

    void script(GameDriver driver) throws Exception {
        for (String line : Files.readAllLines(Paths.get(System.getProperty("play", "src/test/resources/play.txt")))) {
            String[] w = line.trim().split("\\s+");
            if (w[0].isEmpty() || w[0].startsWith("#")) continue;
            System.out.println("> " + line.trim());
            switch (w[0]) {
                case "tap": driver.tap(Integer.parseInt(w[1]), Integer.parseInt(w[2])); break;
                case "drag": driver.drag(Integer.parseInt(w[1]), Integer.parseInt(w[2]), Integer.parseInt(w[3]), Integer.parseInt(w[4])); break;
                case "key": driver.key(android.view.KeyEvent.KEYCODE_BACK); break;
                case "press": driver.press(Integer.parseInt(w[1]), Integer.parseInt(w[2])); break;
                case "release": driver.release(Integer.parseInt(w[1]), Integer.parseInt(w[2])); break;
                case "pause": driver.controller.pause(); break;
                case "resume": driver.controller.resume(); break;
                case "wait": driver.run(Long.parseLong(w[1])); break;
                case "dialog":
                    if (!driver.dialog(w[1].equals("yes"))) System.out.println("  no dialog on screen");
                    break;
                case "shot": System.out.println("  shot: " + driver.shot(w[1]).getAbsolutePath()); break;
                default: throw new IllegalArgumentException("unknown command: " + line);
            }
            if (GameDriver.exited) {
                System.out.println("  the game ended");
                return;
            }
        }
    }
}

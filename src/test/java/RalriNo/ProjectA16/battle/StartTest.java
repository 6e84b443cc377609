package RalriNo.ProjectA16.battle;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = GameDriver.ShadowGameSurface.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartTest {
    GameDriver driver;

    @After
    public void stop() {
        driver.stop();
    }

    @Test
    public void startShowsSplashThenReachesMenuReadyForInput() {
        driver = new GameDriver(true);
        driver.frames(5);
        assertEquals(0, GameContext.screenState);
        // the splash and logo stay for 60 ticks in all
        assertTrue(driver.framesUntilState(2, 200) >= 55);
        BattleScreen screen = driver.game.gameView.battleScreen;
        for (int i = 0; i < 300 && !screen.menuReady; i++) driver.frames(1);
        assertTrue(screen.menuReady);
    }
}

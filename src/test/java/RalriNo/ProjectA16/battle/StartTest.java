package RalriNo.ProjectA16.battle;

import android.graphics.Color;
import android.view.KeyEvent;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = GameDriver.ShadowGameSurface.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartTest {
    GameDriver driver;
    BattleScreen screen;

    @After
    public void stop() {
        driver.stop();
    }

    /** Runs frames until the title animation has made the menu ready; returns the frames used. */
    int untilMenuReady() {
        int i = 0;
        for (; i < 300 && !screen.menuReady; i++) driver.frames(1);
        assertTrue(screen.menuReady);
        return i;
    }

    @Test
    public void startShowsSplashThenReachesMenuReadyForInput() {
        driver = new GameDriver(true);
        screen = driver.game.gameView.battleScreen;
        driver.frames(5);
        assertEquals(0, GameContext.screenState);
        assertEquals(Color.WHITE, driver.frame().getPixel(5, 5));
        driver.frames(35);
        assertEquals(Color.BLACK, driver.frame().getPixel(5, 5));
        assertNotEquals(Color.BLACK, driver.frame().getPixel(400, 240));
        // the splash and logo stay for 60 ticks in all
        assertTrue(driver.framesUntilState(2, 200) >= 20);
        // the titles drop, then slide, and the menu buttons come up
        driver.frames(8);
        assertTrue(screen.introDropping);
        untilMenuReady();
        assertTrue(screen.introSliding);
        assertEquals(3, screen.slideStep);
        for (int i = 0; i < 30 && screen.playButton.state != 2; i++) driver.frames(1);
        assertEquals(2, screen.playButton.state);
    }

    @Test
    public void backKeyInTheMenuAsksToLeaveCancelResumesConfirmEnds() {
        driver = new GameDriver(true);
        driver.framesUntilState(2, 200);
        screen = driver.game.gameView.battleScreen;
        untilMenuReady();
        driver.key(KeyEvent.KEYCODE_BACK);
        assertTrue(driver.dialog(false));
        driver.frames(3);
        assertFalse(GameDriver.exited);
        assertFalse(screen.pauseScreenShown);
        driver.key(KeyEvent.KEYCODE_BACK);
        assertTrue(driver.dialog(true));
        assertTrue(GameDriver.exited);
    }

    @Test
    public void pausingShowsThePauseImageAndATapResumesWithTheMusic() {
        driver = new GameDriver(true);
        driver.framesUntilState(2, 200);
        screen = driver.game.gameView.battleScreen;
        untilMenuReady();
        assertTrue(GameContext.soundManager.musicPlayer.isPlaying());
        driver.controller.pause();
        driver.frames(2);
        assertFalse(GameContext.soundManager.musicPlayer.isPlaying());
        assertEquals(Color.BLACK, driver.frame().getPixel(5, 5));
        assertNotEquals(Color.BLACK, driver.frame().getPixel(400, 240));
        driver.controller.resume();
        driver.frames(2);
        assertTrue(screen.pauseScreenShown);
        // the tap that dismisses the pause image does nothing else
        driver.tap(240, 250);
        driver.frames(4);
        assertFalse(screen.pauseScreenShown);
        assertTrue(GameContext.soundManager.musicPlayer.isPlaying());
        assertEquals(2, GameContext.screenState);
        assertNotEquals(Color.BLACK, driver.frame().getPixel(5, 5));
    }

    @Test
    public void menuReachedAgainFromTheMapPlaysTheTitleAnimationAgain() {
        driver = new GameDriver(true);
        driver.framesUntilState(2, 200);
        screen = driver.game.gameView.battleScreen;
        int first = untilMenuReady();
        driver.frames(3);
        driver.tap(240, 250);
        driver.framesUntilState(22, 50);
        // the map's back button leaves through the loading screen
        screen.cursorType = 2;
        screen.setMode((byte) 23);
        driver.framesUntilState(2, 200);
        assertEquals(first, untilMenuReady());
        assertTrue(screen.introSliding);
        assertFalse(screen.introDropping);
    }
}

package RalriNo.ProjectA16.battle;

import android.content.Context;

import cn.cmgame.billing.api.GameInterface;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import RalriNo.ProjectA16.YD_BWRM.R;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The main menu's jobs, played from the start through _Project. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = {GameDriver.ShadowGameSurface.class, MenuTest.ShadowMoreGames.class},
        instrumentedPackages = "cn.cmgame.billing.api")
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class MenuTest {
    GameDriver driver;
    BattleScreen screen;

    @After
    public void stop() {
        driver.stop();
    }

    /** Starts the game and waits in the menu until the title animation has made it ready. */
    void readyMenu() {
        driver = new GameDriver(true);
        driver.framesUntilState(2, 200);
        screen = driver.game.gameView.battleScreen;
        for (int i = 0; i < 100 && !screen.menuReady; i++) driver.frames(1);
        driver.frames(1);
    }

    /** A tap, then the frames the input latch needs before the next one. */
    void tap(int x, int y) {
        driver.tap(x, y);
        driver.frames(4);
    }

    boolean music() {
        return GameContext.soundManager.musicPlayer.isPlaying();
    }

    @Test
    public void playIsIgnoredUntilReadyThenPressShowsPressedAndReleaseGoesToTheMapWithMusic() {
        driver = new GameDriver(true);
        driver.framesUntilState(2, 200);
        screen = driver.game.gameView.battleScreen;
        driver.frames(3);
        tap(240, 250);
        assertFalse(screen.menuReady);
        driver.frames(10);
        assertEquals(2, GameContext.screenState);
        for (int i = 0; i < 100 && !screen.menuReady; i++) driver.frames(1);
        driver.press(240, 250);
        driver.frames(2);
        assertEquals(4, screen.playButton.state);
        assertEquals(2, GameContext.screenState);
        driver.release(240, 250);
        driver.framesUntilState(22, 50);
        assertTrue(music());
    }

    @Test
    public void settingsSwitchMusicAndEffectsAndTheChoiceHoldsInBattle() {
        readyMenu();
        tap(450, 30);
        assertTrue(screen.toggleOn);
        assertTrue(music());
        tap(380, 30);
        assertTrue(screen.soundOff);
        assertFalse(music());
        tap(380, 30);
        assertFalse(screen.soundOff);
        assertTrue(music());
        tap(380, 30);
        tap(390, 70);
        assertTrue(screen.soundMuted);
        shadowOf(GameContext.soundManager.soundPool).clearPlayed();
        tap(450, 30);
        assertFalse(screen.toggleOn);
        assertFalse(shadowOf(GameContext.soundManager.soundPool).wasResourcePlayed(R.raw.dazhonganniu));
        tap(240, 250);
        driver.framesUntilState(22, 50);
        screen.levelIndex = 0;
        screen.setMode((byte) 12);
        driver.framesUntilState(3, 200);
        driver.frames(120);
        assertFalse(music());
        assertFalse(shadowOf(GameContext.soundManager.soundPool).wasResourcePlayed(R.raw.go));
    }

    @Test
    public void helpTurnsPagesAndAboutOpensWhileOtherControlsWait() {
        readyMenu();
        tap(450, 30);
        tap(420, 100);
        assertTrue(BattleScreen.helpShown);
        tap(240, 250);
        tap(30, 30);
        assertEquals(2, GameContext.screenState);
        assertFalse(driver.dialog(false));
        tap(448, 170);
        assertEquals(1, screen.overlayState);
        tap(38, 170);
        assertEquals(0, screen.overlayState);
        driver.press(440, 90);
        driver.frames(2);
        assertEquals(15, screen.closeButton.state);
        driver.release(440, 90);
        driver.frames(4);
        assertFalse(BattleScreen.helpShown);
        tap(460, 120);
        assertTrue(BattleScreen.confirmed);
        tap(240, 250);
        tap(30, 30);
        assertEquals(2, GameContext.screenState);
        assertFalse(driver.dialog(false));
        tap(440, 90);
        assertFalse(BattleScreen.confirmed);
    }

    @Test
    public void moreGamesAsksTheBillingSdk() {
        readyMenu();
        ShadowMoreGames.calls = 0;
        driver.press(430, 300);
        driver.frames(2);
        assertEquals(1, screen.moreState);
        assertEquals(0, ShadowMoreGames.calls);
        driver.release(430, 300);
        assertEquals(0, screen.moreState);
        assertEquals(1, ShadowMoreGames.calls);
    }

    @Test
    public void quitButtonAsksToLeaveCancelResumesConfirmEnds() {
        readyMenu();
        driver.press(30, 30);
        driver.frames(2);
        assertEquals(3, screen.leftButton.state);
        assertFalse(driver.dialog(false));
        driver.release(30, 30);
        driver.frames(4);
        assertTrue(driver.dialog(false));
        driver.frames(4);
        assertFalse(GameDriver.exited);
        assertEquals(2, screen.leftButton.state);
        tap(30, 30);
        assertTrue(driver.dialog(true));
        assertTrue(GameDriver.exited);
    }

    /** Counts the game's calls of the billing SDK's more-games page. */
    @Implements(GameInterface.class)
    public static class ShadowMoreGames {
        static int calls;

        @Implementation
        protected static void viewMoreGames(Context context) {
            calls++;
        }
    }
}

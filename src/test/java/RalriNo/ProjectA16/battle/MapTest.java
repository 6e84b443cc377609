/*
 * Each test starts a stepping GameDriver, waits for the menu and taps Play into the map. It then
 * taps and drags in 480x320 game coordinates and checks the battle screen's flags, carousel
 * indices, the sounds played and the saved preferences. tap clears the sound pool's record first,
 * so played reports only sounds from the last tap. Dates on GameContext are set before Play, so
 * the daily reward panel either stays away or is tested on purpose. The last test forces a victory
 * through reflection to reach the cleared banner.
 */
package RalriNo.ProjectA16.battle;

import RalriNo.ProjectA16.YD_BWRM.R;

import android.content.SharedPreferences;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The world map (state 22): curtain, worlds, stage carousel, footer buttons, daily reward, cleared banner. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = GameDriver.ShadowGameSurface.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class MapTest {
    GameDriver driver;
    BattleScreen screen;
    GameContext progress;

    @After
    public void stop() {
        driver.stop();
    }

    void startAtMenu() {
        driver = new GameDriver(true);
        // State 2 is the main menu; menuReady is then awaited so that the Play tap is taken.
        driver.framesUntilState(2, 200);
        screen = driver.game.gameView.battleScreen;
        progress = screen.controller;
        for (int i = 0; i < 300 && !screen.menuReady; i++) driver.frames(1);
    }

    /** Taps Play; with today's date recorded no reward panel shows. */
    void playToday() {
        progress.recordYear = progress.year;
        progress.recordMonth = progress.month;
        progress.recordDay = progress.day;
        // (200, 205) is the Play button, and state 22 follows within 100 frames.
        driver.tap(200, 205);
        driver.framesUntilState(22, 100);
    }

    void curtainParts() {
        for (int i = 0; i < 60 && !screen.curtainParted; i++) driver.frames(1);
        assertTrue(screen.curtainParted);
    }

    /** A tap, then the frames the input latch needs before the next one. */
    void tap(int x, int y) {
        // Clearing first means played sees only the sounds of this tap.
        shadowOf(GameContext.soundManager.soundPool).clearPlayed();
        driver.tap(x, y);
        driver.frames(4);
    }

    boolean played(int res) {
        return shadowOf(GameContext.soundManager.soundPool).wasResourcePlayed(res);
    }

    SharedPreferences saved() {
        // Mode 0 is Context.MODE_PRIVATE; the game's saved progress is read back from this file.
        return _Project.context.getSharedPreferences("RMSALWAYS", 0);
    }

    @Test
    public void worldOpensItsCarouselAndTheCentredUnlockedLevelStartsTheBattle() {
        startAtMenu();
        playToday();
        // map input waits for the cloud curtain
        tap(105, 200);
        assertFalse(screen.curtainParted);
        assertFalse(screen.levelListShown);
        curtainParts();

        // A tap away from any world plays the fault sound and opens nothing.
        tap(400, 200);
        assertTrue(played(R.raw.selectfault));
        assertFalse(screen.levelListShown);
        tap(105, 200);
        assertTrue(played(R.raw.dazhonganniu));
        assertTrue(screen.levelListShown);
        assertEquals(0, BattleScreen.listIndex);
        assertEquals(0, BattleScreen.levelIndex);

        // A leftward drag of 150 units moves the carousel on by one: index 1, with its card
        // centred at x 240, the middle of the 480-wide screen.
        driver.drag(300, 200, 150, 200);
        driver.frames(8);
        assertEquals(1, BattleScreen.levelIndex);
        assertEquals(240, screen.stageCards0.get(1).x);
        // Index 1 is refused: the fault sound plays, and 30 frames later the map is still state
        // 22.
        tap(240, 200);
        assertTrue(played(R.raw.selectfault));
        driver.frames(30);
        assertEquals(22, GameContext.screenState);

        // Dragging right returns to index 0, which does start: (240, 300) plays its sound, then
        // loading state 12 and battle state 3 follow.
        driver.drag(150, 200, 350, 200);
        driver.frames(8);
        assertEquals(0, BattleScreen.levelIndex);
        tap(240, 300);
        assertTrue(played(R.raw.kaishi));
        driver.framesUntilState(12, 60);
        driver.framesUntilState(3, 200);
    }

    @Test
    public void footerButtonsOpenHelpLeaveTheCarouselAndGoBackToTheMenu() {
        startAtMenu();
        playToday();
        curtainParts();
        tap(105, 200);
        // (450, 300) opens help and (440, 85) closes it. A first tap at (30, 300) only closes the
        // carousel; a second leaves through state 23 to the menu.
        tap(450, 300);
        assertTrue(BattleScreen.helpShown);
        tap(440, 85);
        assertFalse(BattleScreen.helpShown);
        tap(30, 300);
        assertFalse(screen.levelListShown);
        assertEquals(22, GameContext.screenState);
        tap(30, 300);
        driver.framesUntilState(23, 40);
        driver.framesUntilState(2, 100);
    }

    @Test
    public void dailyRewardContinuesTheStreakFromTheSavedDateOrRestartsIt() {
        startAtMenu();
        // 28 February then 1 March of a common year are consecutive days
        progress.year = 2025;
        progress.month = 3;
        progress.day = 1;
        progress.recordYear = 2025;
        progress.recordMonth = 2;
        progress.recordDay = 28;
        progress.rewardDays = 2;
        int heal = progress.healItems;
        driver.tap(200, 205);
        driver.framesUntilState(22, 100);
        // Three frames let the map compare the dates and show the panel.
        driver.frames(3);
        assertTrue(screen.dayFinished);
        // (240, 240) claims the reward: streak 2 becomes 3, one heal item is added and the record
        // date moves to 1 March, all written to preferences.
        tap(240, 240);
        driver.frames(15);
        assertFalse(screen.dayFinished);
        assertEquals(3, progress.rewardDays);
        assertEquals(heal + 1, progress.healItems);
        assertEquals(3, progress.recordMonth);
        assertEquals(1, progress.recordDay);
        assertEquals(3, saved().getInt("奖励领取天数", -1));
        assertEquals(heal + 1, saved().getInt("商品加血", -1));
        assertEquals(1, saved().getInt("记录日", -1));

        // a day missed: the counter restarts, is saved, and the panel shows again
        progress.day = 3;
        // Two frames are enough for the map to compare day 3 with the recorded 1 March.
        driver.frames(2);
        assertTrue(screen.dayFinished);
        assertEquals(0, progress.rewardDays);
        assertEquals(0, saved().getInt("奖励领取天数", -1));
    }

    @Test
    public void winningTheLastLevelShowsTheClearedBannerOnceUntilClosed() throws Exception {
        startAtMenu();
        // the last levels lie behind the levels' purchase: the player has bought them
        driver.pay();
        // Unlocking 16 and 19 directly lets the tap at (265, 190) open list 4 and level 19 start.
        progress.levelUnlocked[16] = true;
        progress.levelUnlocked[19] = true;
        playToday();
        curtainParts();
        tap(265, 190);
        assertEquals(4, BattleScreen.listIndex);
        // levelIndex is set directly rather than reached by dragging.
        BattleScreen.levelIndex = 19;
        tap(240, 300);
        driver.framesUntilState(3, 200);
        // the victory panel of the last level: its left button
        screen.inBattle = true;
        // dialogShown is private, so reflection sets it. With inBattle set and the buttons
        // visible, the tap at (160, 255) is taken as the left victory button.
        java.lang.reflect.Field won = BattleScreen.class.getDeclaredField("dialogShown");
        won.setAccessible(true);
        won.setBoolean(screen, true);
        screen.victoryButtons.setVisible(true);
        tap(160, 255);
        driver.framesUntilState(22, 60);
        // active marks the banner, and the boolean preference records the clear.
        assertTrue(screen.active);
        assertTrue(saved().getBoolean("已通关", false));
        curtainParts();
        // map input is ignored while the banner shows
        tap(105, 200);
        assertFalse(screen.levelListShown);
        // (440, 85) closes the banner with the same button sound that opening a world plays.
        tap(440, 85);
        assertTrue(played(R.raw.dazhonganniu));
        assertFalse(screen.active);
    }
}

package RalriNo.ProjectA16.battle;

import com.game.graphics.Button;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.util.function.BooleanSupplier;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** Level 0's scripted tutorial: steps 0 to 12, the scripted waves 2, 4 and 6, the guide target. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = GameDriver.ShadowGameSurface.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class TutorialTest {
    GameDriver driver;
    BattleScreen screen;

    @After
    public void stop() {
        driver.stop();
    }

    void tap(int x, int y) {
        driver.tap(x, y);
        driver.frames(4);
    }

    /** Taps the middle of a Button whose box hangs above its y. */
    void tap(Button b) {
        tap(b.getX(), b.getY() - b.height() / 2);
    }

    void until(BooleanSupplier done, int max) {
        for (int i = 0; i < max && !done.getAsBoolean(); i++) driver.frames(1);
        assertTrue(done.getAsBoolean());
    }

    Actor towerOn(int tile) {
        for (Object o : screen.units) if (((Actor) o).hp == tile) return (Actor) o;
        return null;
    }

    /** Level 0 after its story pages: the tutorial at step 0. */
    void startTutorial() {
        driver = new GameDriver(true);
        screen = driver.startLevel(0);
        until(() -> screen.inBattle && screen.dialogOpen, 150);
        while (screen.dialogOpen) tap(240, 265);
        assertEquals(0, BattleScreen.tutorialStep);
        assertTrue(screen.bannerPending);
    }

    @Test
    public void tapsOutsideTheCurrentStepsRegionDoNothing() {
        startTutorial();
        int gold = BattleScreen.gold;
        tap(140, 140); // step 0's second region before its first
        tap(300, 300);
        tap(440, 300); // the menu button
        assertFalse(screen.guideTapped);
        assertFalse(screen.hudVisible);
        tap(180, 180);
        assertTrue(screen.guideTapped);
        tap(180, 180); // the first region again
        tap(220, 180);
        assertEquals(0, BattleScreen.tutorialStep);
        assertEquals(0, screen.units.size());
        assertEquals(gold, BattleScreen.gold);
    }

    @Test
    public void stepsZeroToTwelveRunWithTheScriptedWavesAndLevelZeroEnds() {
        startTutorial();
        tap(180, 180);
        tap(140, 140);
        assertEquals(1, BattleScreen.tutorialStep);
        assertEquals(0, towerOn(52).kind);
        tap(180, 180);
        tap(220, 180);
        assertEquals(1, towerOn(52).stepCount);
        assertEquals(2, BattleScreen.tutorialStep);
        assertFalse(screen.bannerPending);

        // wave 2: the first kill drops the pickup of step 3
        until(() -> BattleScreen.tutorialStep == 3, 1500);
        assertEquals(2, BattleScreen.difficulty);
        assertTrue(screen.bannerPending);
        Obstacle drop = (Obstacle) screen.pickups.get(0);
        tap(drop.sprite.getX(), drop.sprite.getY() - 10);
        assertEquals(4, BattleScreen.tutorialStep);
        tap(200, 300);
        assertEquals(5, BattleScreen.tutorialStep);
        tap(180, 100);
        assertFalse(screen.bannerPending);
        until(() -> towerOn(28) != null, 100);
        assertEquals(10, towerOn(28).kind);

        // wave 4 starts with step 6; the focused guide target falls and pays for four towers
        until(() -> BattleScreen.tutorialStep == 6, 1500);
        assertEquals(4, BattleScreen.difficulty);
        tap(80, 80);
        until(() -> towerOn(13) != null, 600);
        assertTrue(towerOn(14) != null && towerOn(25) != null && towerOn(26) != null);

        // the end of wave 4 raises step 7: base, item, buy, close, evolve slot, evolve
        until(() -> BattleScreen.tutorialStep == 7, 1500);
        tap(screen.baseX, screen.baseY - 30);
        assertTrue(screen.cutsceneActive);
        tap(screen.btnTypeAll);
        tap(screen.btnStart);
        assertFalse(screen.evolveLocked);
        tap(screen.btnPause);
        assertFalse(screen.cutsceneActive);
        assertFalse(screen.controlsLocked);
        assertEquals(11, BattleScreen.tutorialStep);
        tap(110, 300);
        assertEquals(12, BattleScreen.tutorialStep);
        tap(180, 100);
        assertEquals(2, towerOn(28).stepCount);
        assertTrue(screen.aborted);
        assertTrue(screen.bossSeen);
        assertFalse(screen.itemsLocked);
        assertFalse(screen.bannerPending);
        until(() -> !screen.aborted, 200);

        // wave 6 stops at its first walker until a tap; then play goes on to the end of the level
        until(() -> screen.tutorialHalted, 3000);
        assertEquals(6, BattleScreen.difficulty);
        int tick = screen.controller.tick;
        driver.frames(20);
        assertEquals(tick, screen.controller.tick);
        tap(400, 40);
        assertTrue(screen.controller.tutorialShown);
        until(() -> screen.controller.levelUnlocked[1], 6000);
        assertTrue(BattleScreen.lives > 0);
    }
}

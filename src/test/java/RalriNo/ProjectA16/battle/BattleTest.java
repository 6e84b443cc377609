/*
 * Robolectric tests that play BattleScreen only through taps on the 480x320 logical screen and
 * frames stepped by a GameDriver, then read its public fields, its statics such as
 * BattleScreen.gold and lives, and the saved preferences. Each test builds its driver, usually
 * through play, and stop ends it after every test. The helpers turn a tile index into the centre
 * of its 40x40 cell, with column index % 12 and row index / 12; tile 28 is column 4, row 2, tapped
 * at (180, 100). Each tap is followed by frames(4), so consecutive taps never share one latched
 * input.
 */
package RalriNo.ProjectA16.battle;

import android.content.Context;
import android.content.SharedPreferences;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

/** The battle's jobs on levels 1 and up, played through taps from the battle's start. */
@RunWith(RobolectricTestRunner.class)
@org.robolectric.annotation.Config(shadows = GameDriver.ShadowGameSurface.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class BattleTest {
    /**
     * Every test must assign this, directly or through play, because stop calls driver.stop()
     * after each test.
     */
    GameDriver driver;
    BattleScreen b;

    @After
    public void stop() {
        driver.stop();
    }

    /** Loads the level, lets the intro end and closes its story page. */
    void play(int level) {
        driver = new GameDriver(true);
        b = driver.startLevel(level);
        // Steps one frame at a time, up to 80, and stops as soon as inBattle is set, so the
        // closing tap lands right after the intro; the first test shows that a tap at (240, 150)
        // leaves the page open while (240, 265) closes it.
        for (int i = 0; i < 80 && !b.inBattle; i++) driver.frames(1);
        tap(240, 265);
    }

    /** A tap, then the frames the input latch needs before the next one. */
    void tap(int x, int y) {
        driver.tap(x, y);
        driver.frames(4);
    }

    /** Taps a free cell, then the tray item k where the tray has laid it out. */
    void build(int tile, int k) {
        tap(tile % 12 * 40 + 20, tile / 12 * 40 + 20);
        // The item is read only after the cell tap, and the tap lands 20 in from its x and y.
        TrayItem item = (TrayItem) b.trayItems.get(k);
        tap(item.x + 20, item.y + 20);
    }

    /** Taps a tower, then its popup's region beside it: upgrade right of the cell, sell left. */
    void popup(int tile, boolean upgrade) {
        tap(tile % 12 * 40 + 20, tile / 12 * 40 + 20);
        // An offset of +60 is the centre of the cell to the right and -20 the centre of the cell
        // to the left; tile 28 gives (220, 100) to upgrade and (140, 100) to sell.
        tap(tile % 12 * 40 + (upgrade ? 60 : -20), tile / 12 * 40 + 20);
    }

    Actor tower() {
        // Meaningful only while the tower under test is the first in units.
        return (Actor) b.units.get(0);
    }

    Enemy firstWalker() {
        for (Object o : b.enemies) {
            Enemy e = (Enemy) o;
            // Kinds below 50 are walkers; props of category 0 use kinds 50 and up.
            if (e.category == 0 && e.kind < 50) return e;
        }
        return null;
    }

    Tile tile(int index) {
        // Returns null for an index with no cell, such as one past the bottom row, which the beam
        // test uses to stop its search.
        for (Object o : b.cells) if (((Tile) o).index == index) return (Tile) o;
        return null;
    }

    @Test
    public void loadingSetsUpTheLevelTheIntroAndPageShowAndCloseAndQuittingTearsItDown() {
        driver = new GameDriver(true);
        b = driver.startLevel(2);
        assertEquals(Config.startGold[2], BattleScreen.gold);
        assertEquals(10, BattleScreen.lives);
        // 96 cells are 8 rows of 12, since 320 / 40 = 8 and 480 / 40 = 12.
        assertEquals(96, b.cells.size());
        assertEquals(Config.levelTowerTypes[2].length, b.trayItems.size());
        assertEquals(Config.costTable[3][0], ((TrayItem) b.trayItems.get(3)).price);
        int props = 0, base = 0;
        for (Object o : b.enemies) {
            Enemy e = (Enemy) o;
            if (e.category == 1) base++;
            if (e.category == 0 && e.kind >= 50) {
                props++;
                assertEquals(Config.propHealth[e.kind - 50], e.hp);
            }
        }
        assertEquals(1, base);
        assertEquals(2, props);
        // the base stands on the last path tile, 71
        assertEquals(460, b.baseX);
        // taps are ignored during the intro; the page opens when it ends
        assertFalse(b.inBattle);
        // (180, 100) is the centre of free tile 28, which cannot be picked while the intro runs.
        tap(180, 100);
        assertFalse(b.cellPicked);
        for (int i = 0; i < 80 && !b.inBattle; i++) driver.frames(1);
        assertTrue(b.dialogOpen);
        tap(240, 150);
        assertTrue(b.dialogOpen);
        tap(240, 265);
        assertFalse(b.dialogOpen);
        for (int i = 0; i < 40 && firstWalker() == null; i++) driver.frames(1);
        // the first walker comes out at the centre of the first path tile, 36
        assertEquals(20, firstWalker().sprite.getX(), Levels.speedValues[0]);
        assertEquals(150, firstWalker().sprite.getY());

        tap(465, 305);
        tap(240, 210);
        assertTrue(driver.dialog(true));
        driver.framesUntilState(22, 200);
        assertEquals(0, b.enemies.size());
        assertEquals(0, b.cells.size());
        assertEquals(10, BattleScreen.lives);
    }

    @Test
    public void closingLevelOnesPageUnpaidAsksForTheGameAndLeavesForTheMap() {
        play(1);
        // play has already closed level 1's page, and the test waits up to 200 frames for state
        // 22.
        driver.framesUntilState(22, 200);
        assertFalse(b.controller.paid);
        assertEquals(0, BattleScreen.levelIndex);
    }

    @Test
    public void buildUpgradeAndSellCostAndRefundAsTheTablesSayAndWhatGoldCannotPayIsRefused() {
        play(2);
        // a path tile only flashes
        tap(60, 140);
        assertFalse(b.cellPicked);
        assertTrue(b.flashTimer > 0);

        build(28, 0);
        assertEquals(1, b.units.size());
        assertEquals(300 - Config.costTable[0][0], BattleScreen.gold);
        assertEquals(2, tile(28).state);
        popup(28, true);
        assertEquals(1, tower().stepCount);
        popup(28, true);
        assertEquals(2, tower().stepCount);
        // The two upgrades raise stepCount to 2 and charge the second and third columns of
        // costTable row 0.
        assertEquals(300 - Config.costTable[0][0] - Config.costTable[0][1] - Config.costTable[0][2], BattleScreen.gold);

        // With the gold that remains, this build is refused and units stays at one tower.
        build(32, 1);
        assertEquals(1, b.units.size());

        popup(28, false);
        assertEquals(0, b.units.size());
        assertEquals(0, tile(28).state);
        assertEquals((Config.costTable[0][0] + Config.costTable[0][1] + Config.costTable[0][2]) / 2, BattleScreen.gold);
    }

    @Test
    public void towersLockOnInRangeHitByKindAndLevelSlowAndKillsPayUpTo9999() {
        play(2);
        build(28, 0);
        popup(28, true);
        popup(28, true);
        // After kind 1's first price is paid exactly 9990 remains, so the loop ends at the first
        // change of gold, a kill's reward.
        BattleScreen.gold = 9990 + Config.costTable[1][0];
        build(26, 1);
        assertEquals(9990, BattleScreen.gold);
        Actor top = tower();
        Enemy first = null;
        boolean hit = false;
        for (int i = 0; i < 600 && BattleScreen.gold == 9990; i++) {
            driver.frames(1);
            if (first == null) first = firstWalker();
            if (first == null || !b.enemies.contains(first)) continue;
            if (top.targetId == first.id) {
                float dx = top.centerX - first.sprite.getX(), dy = top.centerY - first.sprite.getY();
                // The range check allows 40 beyond attackRange[0][2], the range of the tower after
                // two upgrades.
                assertTrue(Math.sqrt(dx * dx + dy * dy) <= Config.attackRange[0][2] + 40);
            }
            if (!hit && first.hp < first.maxHp) {
                // the first hit comes from the top-level tower of kind 0, from the slowing kind 1, or both
                int lost = first.maxHp - first.hp;
                assertTrue(lost == Config.damage[0][2] || lost == Config.damage[1][0] || lost == Config.damage[0][2] + Config.damage[1][0]);
                // slowed must be true exactly when the loss is not kind 0's damage alone, that is
                // when kind 1 took part.
                assertEquals(lost != Config.damage[0][2], first.slowed);
                hit = true;
            }
        }
        assertTrue(hit);
        // 9990 plus a walker's reward is capped
        assertEquals(9999, BattleScreen.gold);
    }

    @Test
    public void aTappedPropBecomesTheTargetAndPaysItsGoldWhenDestroyed() {
        play(2);
        build(28, 0);
        Enemy prop = null;
        for (Object o : b.enemies) if (((Enemy) o).kind == 56) prop = (Enemy) o;
        // (220, 100) is the centre of tile 29, where the prop of kind 56 stands; that tile's state
        // returns to 0 once the prop is destroyed.
        tap(220, 100);
        assertTrue(prop.selected);
        int gold = BattleScreen.gold;
        for (int i = 0; i < 600 && b.enemies.contains(prop); i++) driver.frames(1);
        assertFalse(b.enemies.contains(prop));
        // A lower bound, since kills during the wait can add more gold than goldRewards[6].
        assertTrue(BattleScreen.gold >= gold + Config.goldRewards[6]);
        assertEquals(0, tile(29).state);
    }

    @Test
    public void walkersReachingTheBaseCostLivesUntilTheDefeatPanelWhoseRetryReloads() {
        play(3);
        // Two lives means two walkers reaching the base end the run well inside the 1500 frames.
        BattleScreen.lives = 2;
        for (int i = 0; i < 1500 && BattleScreen.lives > 0; i++) driver.frames(1);
        assertEquals(0, BattleScreen.lives);
        int x = firstWalker().sprite.getX();
        driver.frames(20);
        // Once lives reach 0 the walkers no longer move.
        assertEquals(x, firstWalker().sprite.getX());
        // (330, 250) is the panel button that goes through state 12 to state 3, reloading level 3
        // with 10 lives.
        tap(330, 250);
        driver.framesUntilState(12, 50);
        driver.framesUntilState(3, 200);
        assertEquals(10, BattleScreen.lives);
        assertEquals(3, BattleScreen.levelIndex);
        assertFalse(b.inBattle);
    }

    @Test
    public void clearingTheLastWaveWinsStarsUnlocksTheNextLevelSavesAndNextLoadsIt() {
        play(2);
        BattleScreen.difficulty = Levels.waveCounts[2] - 1;
        // 900 gold pays for three towers of tray item 0, each with two upgrades, on tiles 28, 32
        // and 26.
        BattleScreen.gold = 900;
        for (int t : new int[] {28, 32, 26}) {
            build(t, 0);
            popup(t, true);
            popup(t, true);
        }
        for (int i = 0; i < 2000 && !b.controller.levelUnlocked[3]; i++) driver.frames(1);
        assertTrue(b.controller.levelUnlocked[3]);
        // the win waits for the last walker of the last wave
        assertEquals(null, firstWalker());
        // 10 lives earn 3 stars, 5 to 9 earn 2 and fewer earn 1; ending with 7 lives gives 2.
        int stars = BattleScreen.lives == 10 ? 3 : BattleScreen.lives >= 5 ? 2 : 1;
        assertEquals(stars, b.controller.stars[2]);
        // The test reads the RMSALWAYS store directly: "小关卡3" holds level 3's unlock and "星星个数2"
        // level 2's stars.
        SharedPreferences prefs = driver.game.getSharedPreferences("RMSALWAYS", Context.MODE_PRIVATE);
        assertTrue(prefs.getBoolean("小关卡3", false));
        assertEquals(stars, prefs.getInt("星星个数2", 0));
        tap(330, 250);
        driver.framesUntilState(12, 50);
        driver.framesUntilState(3, 200);
        assertEquals(3, BattleScreen.levelIndex);
        assertEquals(Config.startGold[3], BattleScreen.gold);
    }

    @Test
    public void fastForwardPauseAndTheMenuResumeRestartQuitAndSoundToggles() {
        play(2);
        // (415, 305) switches maxFps between 20 and 40; (375, 305) below pauses and resumes.
        tap(415, 305);
        assertEquals(40, GameView.maxFps);
        tap(415, 305);
        assertEquals(20, GameView.maxFps);
        driver.frames(40);
        tap(375, 305);
        int x = firstWalker().sprite.getX();
        driver.frames(20);
        assertEquals(x, firstWalker().sprite.getX());
        tap(375, 305);
        driver.frames(5);
        assertNotEquals(x, firstWalker().sprite.getX());

        tap(465, 305);
        assertTrue(b.hudVisible);
        x = firstWalker().sprite.getX();
        // With the menu open (465, 305), (190, 255) sets soundOff and stops the music, (240, 255)
        // sets soundMuted, and the walker does not move until (240, 120) closes the menu.
        tap(190, 255);
        assertTrue(b.soundOff);
        assertFalse(GameContext.soundManager.musicPlayer.isPlaying());
        tap(240, 255);
        assertTrue(b.soundMuted);
        assertEquals(x, firstWalker().sprite.getX());
        tap(240, 120);
        assertFalse(b.hudVisible);

        tap(465, 305);
        tap(240, 210);
        // With the dialog answered false the game stays in state 3; (240, 165) then restarts
        // through state 12, resetting difficulty and clearing units.
        assertTrue(driver.dialog(false));
        driver.frames(10);
        assertEquals(3, GameContext.screenState);
        tap(240, 165);
        driver.framesUntilState(12, 50);
        driver.framesUntilState(3, 200);
        assertEquals(0, BattleScreen.difficulty);
        assertEquals(0, b.units.size());
    }

    @Test
    public void bulletsFlyAtTheirTargetFifteenAStep() {
        play(2);
        BattleScreen.gold = 900;
        build(28, 0);
        build(26, 2);
        java.util.Set<Integer> kinds = new java.util.HashSet<>();
        for (int i = 0; i < 600 && kinds.size() < 2; i++) {
            driver.frames(1);
            for (Object o : b.bullets) {
                Bullet bullet = (Bullet) o;
                double step = Math.hypot(bullet.velX, bullet.velY);
                // Bullets with zero velocity are skipped; every moving one must cover 15 a frame.
                if (step == 0) continue;
                assertEquals(15, step, 0.01);
                kinds.add(bullet.kind);
            }
        }
        assertEquals(2, kinds.size());
    }

    @Test
    public void aBeamTowerLosingItsTargetRemovesAllItsBeamsAtIt() {
        play(12);
        BattleScreen.gold = 9000;
        Tile spot = null;
        for (Object o : b.cells) {
            Tile t = (Tile) o, below = tile(t.index + 12);
            // The first free tile in rows 0 to 3 whose cell directly below is path.
            if (spot == null && t.state == 0 && t.index <= 47 && below != null && below.state == 1) spot = t;
        }
        build(spot.index, 10);
        Actor beamer = (Actor) b.units.get(b.units.size() - 1);
        assertEquals(10, beamer.kind);
        boolean dropped = false;
        for (int i = 0; i < 3000 && !dropped; i++) {
            // The locked target and its beam count are taken before the frame and compared with
            // the tower's target after it.
            int locked = beamer.locked ? beamer.targetId : -1, beams = 0;
            for (Object o : b.bullets) if (((Bullet) o).ownerId == beamer.id && ((Bullet) o).targetId == locked) beams++;
            driver.frames(1);
            Enemy target = null;
            for (Object o : b.enemies) if (((Enemy) o).id == locked && ((Enemy) o).category == 0) target = (Enemy) o;
            // Only a frame where the tower had at least two beams at a walker that still exists
            // and then locked onto another target is checked; none of its beams at the old target
            // may remain.
            if (beams < 2 || target == null || beamer.targetId == locked) continue;
            dropped = true;
            for (Object o : b.bullets) assertFalse(((Bullet) o).ownerId == beamer.id && ((Bullet) o).targetId == locked);
        }
        assertTrue(dropped);
    }
}

/*
 * Each test starts a stepping GameDriver on level 7 and sets item counters directly on the
 * battle's GameContext. It then drives the item bar by tapping game coordinates, runs a counted
 * number of frames, and checks counters, flags and gold. Bar taps go through slot and board taps
 * through tapCell, both waiting four frames so the next tap is taken; buildTower chains them to
 * place one tower for the upgrade and evolve tests. Billing answers are switched per test and set
 * back to unpaid in stop, because GameDriver.freshProcess restores statics of the game's own
 * packages only, not of the billing class.
 */
package RalriNo.ProjectA16.battle;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import cn.cmgame.billing.api.Billing;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/**
 * The item bar, pickups, the base shop and evolving, in a battle of level 7 (it has no story page), which a
 * player reaches after buying the levels (GameDriver.startLevel makes that purchase first).
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = GameDriver.ShadowGameSurface.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ItemsTest {
    GameDriver driver;
    BattleScreen screen;
    GameContext c;

    /**
     * Runs after every test, including ones that fail midway, so the security manager is removed
     * and the surface callbacks are destroyed before the next test builds its own driver.
     */
    @After
    public void stop() {
        Billing.answer(false);
        driver.stop();
    }

    /** Sets each of the six item counters to n: a set-up shortcut, used once the levels are bought. */
    static void items(GameContext c, int n) {
        // Chained assignment leaves every counter equal to n, so items(c, 0) followed by items(c)
        // gives six zeros.
        c.wandItems = c.screenKillItems = c.randomTowerItems = c.coinItems = c.maxLevelItems = c.healItems = n;
    }

    /**
     * The array order follows the bar: index k is the counter that slot(k) spends, as the tests
     * bear out (slot 5 heal, slot 3 coin, slot 2 random tower, slot 0 wand). The pickup test
     * relies on this order, using drop type minus 3 as the index.
     */
    static int[] items(GameContext c) {
        return new int[] {c.wandItems, c.screenKillItems, c.randomTowerItems, c.coinItems, c.maxLevelItems, c.healItems};
    }

    /**
     * Stepping mode, so every frame is granted by the test; startLevel returns once state 3 is
     * reached, and up to 100 more frames run until the battle flags inBattle.
     */
    void battle() {
        driver = new GameDriver(true);
        screen = driver.startLevel(7);
        c = screen.controller;
        for (int i = 0; i < 100 && !screen.inBattle; i++) driver.frames(1);
        assertTrue(screen.inBattle);
    }

    /** Taps item slot n (0..5) of the bar; a release takes input for three frames. */
    void slot(int n) {
        // Slot centres are 45 units apart from x 108 at y 300: slot 5 is at (333, 300), which
        // GameDriver.touch scales to (555, 450) on the 800x480 surface. Four frames is one more
        // than the release latch holds.
        driver.tap(108 + 45 * n, 300);
        driver.frames(4);
    }

    void tapCell(Drop cell) {
        // Cells are 40 units square, so this taps the centre: column 3, row 2 lands at (140, 100).
        driver.tap(cell.column * 40 + 20, cell.row * 40 + 20);
        driver.frames(4);
    }

    /** Builds a tower with the random-tower item on the first offered cell. */
    Actor buildTower() {
        // Adds one item rather than setting the counter, so counts a test already set are kept.
        c.randomTowerItems++;
        slot(2);
        tapCell((Drop) screen.pendingSpawns.get(0));
        // The tower appears some frames after the tap; the 60-frame loop bounds the wait, and
        // get(0) fails if no tower appeared.
        for (int i = 0; i < 60 && screen.units.isEmpty(); i++) driver.frames(1);
        return (Actor) screen.units.get(0);
    }

    @Test
    public void healAddsALifeBelowTenAndOtherwiseWarnsWithoutSpending() {
        battle();
        items(c, 1);
        // Nine is below the cap, so the heal is applied and the item spent.
        screen.lives = 9;
        slot(5);
        assertEquals(10, screen.lives);
        assertEquals(0, c.healItems);
        assertTrue(screen.hintShown);
        // Lives are now 10, so this second use is refused: the counter stays at 1 and speedWarning
        // is raised instead.
        c.healItems = 1;
        slot(5);
        assertEquals(10, screen.lives);
        assertEquals(1, c.healItems);
        assertTrue(screen.speedWarning);
    }

    @Test
    public void goldFromTheSkyAddsAThousandWhenItsEffectEndsAndIsRefusedWhenGoldIsFull() {
        battle();
        items(c, 1);
        int gold = BattleScreen.gold;
        // The item is spent at once, but gold rises only after the flying sprite hides, up to 60
        // frames later.
        slot(3);
        assertEquals(0, c.coinItems);
        assertEquals(gold, BattleScreen.gold);
        for (int i = 0; i < 60 && screen.moveSprite.isVisible(); i++) driver.frames(1);
        assertEquals(gold + 1000, BattleScreen.gold);
        c.coinItems = 1;
        // At 9999 the use is refused: the item is kept, bombWarning is set and no sprite is shown.
        BattleScreen.gold = 9999;
        slot(3);
        assertEquals(1, c.coinItems);
        assertTrue(screen.bombWarning);
        assertFalse(screen.moveSprite.isVisible());
    }

    @Test
    public void randomTowerOffersEveryFreeCellAndBuildsOnTheChosenOne() {
        battle();
        items(c, 1);
        int free = 0;
        // A cell with state 0 counts as free, and the offer list must hold exactly that many
        // cells.
        for (Object cell : screen.cells) if (((Tile) cell).state == 0) free++;
        slot(2);
        assertTrue(screen.hasPendingMove);
        assertEquals(free, screen.pendingSpawns.size());
        assertEquals(0, c.randomTowerItems);
        // Picking index 10 needs at least eleven free cells on level 7's board.
        Drop chosen = (Drop) screen.pendingSpawns.get(10);
        tapCell(chosen);
        for (int i = 0; i < 60 && screen.units.isEmpty(); i++) driver.frames(1);
        // The built unit carries the chosen cell's tile id in hp, and that tile's state becomes 2,
        // so it no longer counts as free.
        assertEquals(chosen.tileId, ((Actor) screen.units.get(0)).hp);
        assertFalse(screen.hasPendingMove);
        for (Object cell : screen.cells) if (((Tile) cell).index == chosen.tileId) assertEquals(2, ((Tile) cell).state);
    }

    @Test
    public void upgradeToMaxRaisesTheChosenTowerAndWarnsWhenAllAreMaxed() {
        battle();
        Actor tower = buildTower();
        c.maxLevelItems = 1;
        slot(4);
        // gameEnding stays raised while the player picks a tower and is cleared by the pick.
        assertTrue(screen.gameEnding);
        tapCell((Drop) screen.pendingSpawns.get(0));
        // With the one tower raised to stepCount 2, a second use raises allMatched and keeps the
        // item.
        assertEquals(2, tower.stepCount);
        assertEquals(0, c.maxLevelItems);
        assertFalse(screen.gameEnding);
        c.maxLevelItems = 1;
        slot(4);
        assertTrue(screen.allMatched);
        assertEquals(1, c.maxLevelItems);
    }

    @Test
    public void evolveNeedsTheBoughtPowerThenTurnsATopLevelTowerIntoItsUltimate() {
        battle();
        Actor tower = buildTower();
        // without the summon power the evolve slot asks for it (stage 2); the stand-in answers unpaid
        slot(0);
        assertEquals(2, _Project.stage);
        assertFalse(screen.gameOver);
        assertFalse(screen.canAct);
        // buy answers paid for this one purchase only, and that purchase grants summonPower.
        driver.buy(2);
        assertTrue(c.summonPower);
        // a tower below the top level cannot evolve
        slot(0);
        assertTrue(screen.retryFlag);
        // The max-level item first raises the tower, so the next evolve attempt is accepted.
        c.maxLevelItems = 1;
        slot(4);
        tapCell((Drop) screen.pendingSpawns.get(0));
        int wands = c.wandItems;
        slot(0);
        // canAct is raised while a cell is chosen; the pick spends one wand and sets aborted,
        // which is waited on for up to 100 frames.
        assertTrue(screen.canAct);
        tapCell((Drop) screen.pendingSpawns.get(0));
        assertEquals(wands - 1, c.wandItems);
        assertTrue(screen.aborted);
        for (int i = 0; i < 100 && screen.aborted; i++) driver.frames(1);
        assertTrue(tower.alive);
        // One more use after the evolve raises allLocked.
        slot(0);
        assertTrue(screen.allLocked);
    }

    @Test
    public void summonedHeroWalksThePathBackKillingTheWalkers() {
        battle();
        items(c, 1);
        // Used at the very start of the battle, the item is refused with noMoves and kept.
        slot(1);
        assertTrue(screen.noMoves);
        assertEquals(1, c.screenKillItems);
        // Config is written in full because Robolectric's Config annotation is imported under the
        // same name. Waiting for at least two alive walkers gives the kill a count to lower.
        for (int i = 0; i < 300 && RalriNo.ProjectA16.battle.Config.aliveCount < 2; i++) driver.frames(1);
        int walkers = RalriNo.ProjectA16.battle.Config.aliveCount;
        slot(1);
        assertEquals(0, c.screenKillItems);
        // This time the item is spent: menuActive is raised, then fireActive covers the hero's
        // walk, and each phase is bounded by its own loop.
        assertTrue(screen.menuActive);
        for (int i = 0; i < 100 && !screen.fireActive; i++) driver.frames(1);
        for (int i = 0; i < 300 && screen.fireActive; i++) driver.frames(1);
        assertFalse(screen.fireActive);
        assertEquals(1, screen.lives2);
        assertTrue(RalriNo.ProjectA16.battle.Config.aliveCount < walkers);
        for (Object e : screen.enemies) assertTrue(((Enemy) e).category != 4);
    }

    @Test
    public void emptyItemsOpenTheirPurchasePage() {
        battle();
        // with the levels bought, each empty slot bills its own stage; the unpaid answer grants
        // nothing and the battle goes on
        driver.buy(2);
        // After buy(2) billing answers unpaid again, so each purchase below is refused.
        items(c, 0);
        // stages[n] is the stage that slot n bills: slot 0 bills 4 and slot 5 bills 9.
        int[] stages = {4, 5, 6, 7, 8, 9};
        for (int n = 0; n < 6; n++) {
            slot(n);
            assertEquals(stages[n], _Project.stage);
            assertFalse(screen.gameOver);
        }
        // new int[6] is all zeros, so no refused purchase added an item.
        assertArrayEquals(new int[6], items(c));
    }

    @Test
    public void pickupsFromKillsFlyToTheirSlotAndRaiseTheirCounterOrGold() {
        battle();
        // each walker is killed as it comes, as one of class 4, which drops most often
        for (int i = 0; i < 900 && screen.pickups.isEmpty(); i++) {
            for (Object e : screen.enemies) {
                Enemy walker = (Enemy) e;
                // Forced again on every frame; the loop stops at the first pickup, bounded by 900
                // frames.
                if (walker.category == 0 && walker.kind < 50) {
                    walker.enemyClass = 4;
                    walker.hp = 0;
                }
            }
            driver.frames(1);
        }
        Obstacle drop = (Obstacle) screen.pickups.get(0);
        int[] counters = items(c);
        int gold = BattleScreen.gold;
        driver.tap(drop.sprite.getX(), drop.sprite.getY() - 20);
        // collected is set by the tap itself; the drop then leaves pickups within 40 frames.
        assertTrue(drop.collected);
        for (int i = 0; i < 40 && screen.pickups.contains(drop); i++) driver.frames(1);
        assertFalse(screen.pickups.contains(drop));
        // Types 0 to 2 are gold worth 10 times (type + 1), so type 2 gives 30. Type 3 and above
        // map to counter index type - 3, so type 3 is a wand and type 8 a heal.
        if (drop.type < 3) {
            assertEquals(gold + 10 * (drop.type + 1), BattleScreen.gold);
        } else {
            counters[drop.type - 3]++;
            assertArrayEquals(counters, items(c));
        }
    }

    @Test
    public void baseShopShowsTheItemsAndBuysTheChosenOneThroughBilling() {
        battle();
        // A tap 30 units above the base opens the shop, which is flagged by cutsceneActive.
        driver.tap(screen.baseX, screen.baseY - 30);
        driver.frames(4);
        assertTrue(screen.cutsceneActive);
        driver.tap(screen.btnTypeThree.getX(), screen.btnTypeThree.getY() - 5);
        driver.frames(4);
        // Choosing item 3 sets selectedIndex, switches that button's state to 6 and the all-items
        // button's state to 1.
        assertEquals(3, screen.selectedIndex);
        assertEquals(6, screen.btnTypeThree.state);
        assertEquals(1, screen.btnTypeAll.state);
        // the player is billed for stage 7; the stand-in answers paid here. The levels' purchase gave
        // two of each item, stage 7 gives ten gold items and one of each other.
        Billing.answer(true);
        // stage 7 shows which purchase was billed; the answer stays paid until stop resets it.
        driver.tap(screen.btnStart.getX(), screen.btnStart.getY() - 5);
        driver.frames(4);
        assertEquals(7, _Project.stage);
        assertEquals(12, c.coinItems);
        assertEquals(3, c.wandItems);
        // The pause button closes the shop and resets the selection to 0.
        driver.tap(screen.btnPause.getX(), screen.btnPause.getY() - 5);
        driver.frames(4);
        assertFalse(screen.cutsceneActive);
        assertEquals(0, screen.selectedIndex);
    }
}

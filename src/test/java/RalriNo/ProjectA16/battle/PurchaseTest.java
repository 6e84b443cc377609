package RalriNo.ProjectA16.battle;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorManager;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.ShadowSensorManager;

import cn.cmgame.billing.api.Billing;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Purchases through the billing stand-in, the trial end, saving and loading, the accelerometer. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = GameDriver.ShadowGameSurface.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class PurchaseTest {
    GameDriver driver;

    @After
    public void stop() {
        Billing.answer(false);
        driver.stop();
    }

    GameContext start() {
        driver = new GameDriver(true);
        driver.framesUntilState(2, 200);
        return driver.game.gameView.gameContext;
    }

    void bill(int stage) {
        _Project.stage = stage;
        driver.game.sendUiMessage();
        driver.idle();
    }

    @Test
    public void unpaidAnswerGrantsNothingAndItemsWaitForTheLevelPurchase() {
        GameContext c = start();
        bill(4);
        assertTrue(ShadowAlertDialog.getLatestAlertDialog().isShowing());
        ShadowAlertDialog.getLatestAlertDialog().dismiss();
        ShadowAlertDialog.reset();
        bill(1);
        assertFalse(c.paid);
        assertArrayEquals(new int[6], ItemsTest.items(c));
        // still not paid: the next item purchase gets the notice again, not the billing
        bill(5);
        assertTrue(ShadowAlertDialog.getLatestAlertDialog().isShowing());
        assertEquals(0, c.screenKillItems);
    }

    @Test
    public void paidAnswerGrantsEachPurchaseAndASecondStartLoadsIt() {
        GameContext c = start();
        Billing.answer(true);
        bill(4);
        assertEquals(0, c.wandItems);
        bill(1);
        assertTrue(c.paid);
        assertArrayEquals(new int[] {2, 2, 2, 2, 2, 2}, ItemsTest.items(c));
        // stages 4 to 9 give ten of their own item and one of each other
        for (int i = 0; i < 6; i++) {
            int[] expected = ItemsTest.items(c);
            for (int j = 0; j < 6; j++) expected[j] += i == j ? 10 : 1;
            bill(4 + i);
            assertArrayEquals(expected, ItemsTest.items(c));
        }
        bill(2);
        bill(3);
        assertTrue(c.summonPower && c.moreIsBetter);
        int[] bought = ItemsTest.items(c);
        driver.stop();
        c = start();
        assertTrue(c.paid && c.summonPower && c.moreIsBetter);
        assertArrayEquals(bought, ItemsTest.items(c));
    }

    @Test
    public void progressSavedByOneStartIsLoadedByTheNext() {
        GameContext c = start();
        assertTrue(c.levelUnlocked[0]);
        assertFalse(c.levelUnlocked[1]);
        c.scores[4] = 120;
        c.recordYear = 2024;
        c.recordMonth = 2;
        c.recordDay = 29;
        c.rewardDays = 3;
        c.stars[19] = 3;
        c.levelUnlocked[20] = true;
        c.levelUnlocked[0] = false;
        c.levelTrophies[7] = true;
        c.handChecked = true;
        c.cleared = true;
        GameContext.soundManager.saveData(c);
        driver.stop();
        c = start();
        assertEquals(120, c.scores[4]);
        assertEquals(2024, c.recordYear);
        assertEquals(2, c.recordMonth);
        assertEquals(29, c.recordDay);
        assertEquals(3, c.rewardDays);
        assertEquals(3, c.stars[19]);
        assertTrue(c.levelUnlocked[20]);
        assertFalse(c.levelUnlocked[0]);
        assertTrue(c.levelTrophies[7]);
        assertFalse(c.levelTrophies[6]);
        assertTrue(c.handChecked && c.cleared);
        assertFalse(c.paid);
    }

    /** Starts level 1 and closes its story page, which ends the free levels. */
    BattleScreen closeLevelOnesStory() {
        driver = new GameDriver(true);
        BattleScreen screen = driver.startLevel(1);
        for (int i = 0; i < 100 && !screen.dialogOpen; i++) driver.frames(1);
        for (int i = 0; i < 10 && screen.dialogOpen; i++) {
            driver.tap(240, 255);
            driver.frames(4);
        }
        assertFalse(screen.dialogOpen);
        assertEquals(1, _Project.stage);
        return screen;
    }

    @Test
    public void closingLevelOnesStoryUnpaidAsksForTheLevelsAndPaidPlaysOn() {
        // answered unpaid, play returns to the map
        BattleScreen screen = closeLevelOnesStory();
        assertFalse(screen.controller.paid);
        driver.framesUntilState(22, 200);
        assertEquals(0, BattleScreen.levelIndex);
        driver.stop();
        // answered paid, the level plays on
        Billing.answer(true);
        screen = closeLevelOnesStory();
        assertTrue(screen.controller.paid);
        assertFalse(screen.gameOver);
        driver.frames(20);
        assertEquals(3, GameContext.screenState);
    }

    @Test
    public void accelerometerReadingsArriveBetweenResumeAndPause() {
        ShadowSensorManager sensors = shadowOf((SensorManager) RuntimeEnvironment.getApplication().getSystemService(Context.SENSOR_SERVICE));
        Sensor accelerometer = ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER);
        sensors.addSensor(accelerometer);
        start();
        assertEquals(1, sensors.getListeners().size());
        sensors.sendSensorEventToListeners(SensorEventBuilder.newBuilder(accelerometer, new float[] {1.5f, -2f, 9.5f}).build());
        // the platform hands the old listener API the readings with their signs turned
        assertEquals(-1.5f, driver.game.accelX, 0);
        assertEquals(2f, driver.game.accelY, 0);
        assertEquals(-9.5f, driver.game.accelZ, 0);
        driver.controller.pause();
        assertTrue(sensors.getListeners().isEmpty());
        driver.controller.resume();
        assertEquals(1, sensors.getListeners().size());
    }
}

/*
 * Runs the whole game inside one full-screen Activity. onCreate stores the Activity in static
 * fields, sets up the window, builds a GameView and makes it the content view. The pause and
 * resume callbacks attach and detach the accelerometer listener and the analytics session. Key and
 * touch callbacks read GameContext.screenState and change fields on the GameView's battleScreen
 * directly: a press sets a button frame, and a release acts on the frame that press left or on the
 * release point. applyStageReward and applyStageEffects both switch on the static stage, so stage
 * must be set before either is called; a value outside 1..9 changes nothing.
 */
package RalriNo.ProjectA16.battle;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.hardware.SensorListener;
import android.hardware.SensorManager;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.Window;
import android.view.WindowManager;

import cn.cmgame.billing.api.GameInterface;

import com.game.graphics.ImageUtil;
import com.umeng.analytics.MobclickAgent;

/**
 * Single game Activity. onCreate publishes it through the static context and instance fields,
 * which the rest of this class reads, so nothing here may run before onCreate has set them. Touch
 * and key input is routed by GameContext.screenState: modes 3 and 22 (and 2 for touch) get their
 * own handling, and every other mode takes the generic path.
 */
public  class _Project extends Activity {

    /**
     * Created in onCreate and installed as the content view. Every handler below reaches the game
     * state through its gameContext and battleScreen, so they all depend on onCreate having filled
     * this field.
     */
    public GameView gameView;
    /**
     * Static copy of the running Activity, set in onCreate. The analytics events, the key-handling
     * dialog and the GameInterface calls use it as their Context.
     */
    public static Context context = null;
    /**
     * The same object as context, kept typed as _Project. sendUiMessage and onTouchEvent go
     * through it rather than this, so they reach whichever Activity onCreate stored last.
     */
    public static _Project instance;
    /**
     * Gates every MobclickAgent.onEvent call and console print in this class. It stays false until
     * onCreate sets it to true.
     */
    public  static boolean logEnabled = false;
    /**
     * Picks the branch in applyStageReward and applyStageEffects. This class only reads it; values
     * 1 to 9 have cases and anything else, including the default 0, falls through the switch with
     * no effect.
     */
    public static int stage;
    /**
     * Raw, unscaled pixel position. The touch handlers store the position of each down here in
     * modes 2, 3 and 22, and of every event in the generic path. This differs from battleScreen's
     * own fields, which hold positions divided by GameView's scale.
     */
    public  int touchX;
    public  int touchY;
    /**
     * Fetched in onCreate and used only to register and unregister sensorListener in onResume and
     * onPause.
     */
    SensorManager sensorManager;
	/**
	 * Accelerometer readings. This class only declares them; the listener built below is handed
	 * this Activity.
	 */
	public  float accelX;
	public  float accelY;
	public  float accelZ;
	/**
	 * Built when the Activity object is constructed, before onCreate runs, with a reference to
	 * this Activity. It receives readings only between onResume and onPause, where it is
	 * registered and unregistered.
	 */
	private SensorListener sensorListener = new AccelerometerListener(this);

    /**
     * Runs nothing itself. It posts an empty message with what 0 to a new BillingHandler bound to
     * the main looper, so the handler's work runs later on the main thread, after this call has
     * returned.
     */
    public final void sendUiMessage() {

        BillingHandler handler = new BillingHandler(this, instance.getMainLooper());
        handler.sendEmptyMessage(0);

    }
    /**
     * Only the exact string SYSTEM_EXIT does anything; every other command is ignored. Because
     * equals is called on command, a null command throws NullPointerException.
     */
    public final void handleSystemCommand(String command) {
        // 退出游戏命令
        if (command.equals("SYSTEM_EXIT")) {
            // The exit is not done here. An empty message is queued to a GameStartHandler on the
            // main looper, and that handler does the work when the queue reaches it.
            GameStartHandler handler = new GameStartHandler(this, this.getMainLooper());
            handler.sendEmptyMessage(0);
        }
    }

    /**
     * Shows a dialog that can't be cancelled, so Back and outside taps don't dismiss it; the one
     * negative button, handled by a ConfirmClickListener bound to battleScreen, is the only way
     * out. Like any AlertDialog it must be shown from the UI thread.
     */
    public final void showPurchaseNotice() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setCancelable(false)
                .setTitle("注意")
                .setMessage("购买关卡后开启此功能")
                .setNegativeButton("确定", new ConfirmClickListener(gameView.battleScreen));
        AlertDialog alert = builder.create();
        alert.show();
    }

    /**
     * Ends the whole process with System.exit(0), but only when the Activity is not finishing.
     * When isFinishing() is true, for example after finish(), it returns and normal teardown goes
     * on. onDestroy calls it.
     */
    public final void exitGame() {
        if (!this.isFinishing()) {
            System.exit(0);
        }
    }

    /**
     * Applies the result of a purchase chosen by stage. Each handled case updates counts or flags
     * on gameContext, saves them through soundManager.saveData and then clears
     * battleScreen.gameOver. Analytics are sent only when logEnabled is set. A stage with no case
     * changes nothing and saves nothing.
     */
    public final void applyStageReward() {

        // Cases 4 to 9 each give +10 to one item and +1 to the other five. For example, stage 5
        // with screenKillItems at 3 and wandItems at 0 leaves 13 and 1. Case 1 gives +2 to all six.
        switch(stage) {
            // Case 1 is the only case that sets paid and also clears pauseScreenShown and
            // extraFlag on battleScreen.
            case 1:
                gameView.gameContext.paid = true;
                gameView.gameContext.screenKillItems += 2;
                gameView.gameContext.wandItems += 2;
                gameView.gameContext.randomTowerItems += 2;
                gameView.gameContext.coinItems += 2;
                gameView.gameContext.maxLevelItems += 2;
                gameView.gameContext.healItems += 2;
                // The save comes after every increment in this case, so the stored data already
                // holds the new counts. The battleScreen flags are cleared after the save.
                gameView.gameContext.soundManager.saveData(gameView.gameContext);
                gameView.battleScreen.gameOver = false;
                gameView.battleScreen.pauseScreenShown = false;
                gameView.battleScreen.extraFlag = false;
                // Logging and the MobclickAgent call only happen while logEnabled is set, and onCreate sets
                // it to true.
                if (logEnabled) {
                    MobclickAgent.onEvent(context, "ACTIVATE");
                    System.out.println("开通关卡");
                }
                break;
            // Case 2 sets only the summonPower flag; no item count changes.
            case 2:
                gameView.gameContext.summonPower = true;
                gameView.gameContext.soundManager.saveData(gameView.gameContext);
                gameView.battleScreen.gameOver = false;
                if (logEnabled) {
                    MobclickAgent.onEvent(context, "ZHLL", "ITEM_PAY");
                    System.out.println("召唤灵力");
                }
                break;
            // Case 3 sets the moreIsBetter flag and restarts battleScreen.duplicateCount from 0;
            // item counts are untouched.
            case 3:
                gameView.gameContext.moreIsBetter = true;
                gameView.gameContext.soundManager.saveData(gameView.gameContext);
                gameView.battleScreen.duplicateCount = 0;
                gameView.battleScreen.gameOver = false;
                if (logEnabled) {
                    MobclickAgent.onEvent(context, "SAME", "ITEM_PAY");
                    System.out.println("多多益善");
                }
                break;
            // From here to case 9 the shape repeats: one counter gets +10, the other five get +1,
            // then the data is saved and gameOver is cleared. Only the counter that gets +10 and
            // the analytics event name change.
            case 4:
                gameView.gameContext.wandItems += 10;
                gameView.gameContext.screenKillItems += 1;
                gameView.gameContext.randomTowerItems += 1;
                gameView.gameContext.coinItems += 1;
                gameView.gameContext.maxLevelItems += 1;
                gameView.gameContext.healItems += 1;
                // The save runs before gameOver is cleared, the same order as in the other cases.
                gameView.gameContext.soundManager.saveData(gameView.gameContext);
                gameView.battleScreen.gameOver = false;
                if (logEnabled) {
                    MobclickAgent.onEvent(context, "LLMB", "ITEM_PAY");
                    System.out.println("灵力魔棒");
                }
                break;
            // Case 5 gives +10 to screenKillItems. This is the case traced in the comment above
            // the switch.
            case 5:
                gameView.gameContext.screenKillItems += 10;
                gameView.gameContext.wandItems += 1;
                gameView.gameContext.randomTowerItems += 1;
                gameView.gameContext.coinItems += 1;
                gameView.gameContext.maxLevelItems += 1;
                gameView.gameContext.healItems += 1;
                gameView.gameContext.soundManager.saveData(gameView.gameContext);
                gameView.battleScreen.gameOver = false;
                if (logEnabled) {
                    MobclickAgent.onEvent(context, "ZHJL", "ITEM_PAY");
                    System.out.println("召唤精灵");
                }
                break;
            // Case 6 gives +10 to randomTowerItems. The increments are listed in a different order
            // from case 5, but each of the six counters still changes exactly once.
            case 6:
                gameView.gameContext.coinItems += 1;
                gameView.gameContext.wandItems += 1;
                gameView.gameContext.screenKillItems += 1;
                gameView.gameContext.randomTowerItems += 10;
                gameView.gameContext.maxLevelItems += 1;
                gameView.gameContext.healItems += 1;
                gameView.gameContext.soundManager.saveData(gameView.gameContext);
                gameView.battleScreen.gameOver = false;
                if (logEnabled) {
                    MobclickAgent.onEvent(context, "ZHMB", "ITEM_PAY");
                    System.out.println("召唤魔棒");
                }
                break;
            case 7:
                // Case 7 gives +10 to coinItems. For example, coinItems 0 and healItems 2 become
                // 10 and 3.
                gameView.gameContext.coinItems += 10;
                gameView.gameContext.wandItems += 1;
                gameView.gameContext.screenKillItems += 1;
                gameView.gameContext.randomTowerItems += 1;
                gameView.gameContext.maxLevelItems += 1;
                gameView.gameContext.healItems += 1;
                gameView.gameContext.soundManager.saveData(gameView.gameContext);
                gameView.battleScreen.gameOver = false;
                if (logEnabled) {
                    MobclickAgent.onEvent(context, "TJJB", "ITEM_PAY");
                    System.out.println("天降金币");
                }
                break;
            case 8:
                // Case 8 gives +10 to maxLevelItems.
                gameView.gameContext.maxLevelItems += 10;
                gameView.gameContext.wandItems += 1;
                gameView.gameContext.screenKillItems += 1;
                gameView.gameContext.randomTowerItems += 1;
                gameView.gameContext.coinItems += 1;
                gameView.gameContext.healItems += 1;
                gameView.gameContext.soundManager.saveData(gameView.gameContext);
                gameView.battleScreen.gameOver = false;
                if (logEnabled) {
                    MobclickAgent.onEvent(context, "JHMB", "ITEM_PAY");
                    System.out.println("进化魔棒");
                }
                break;
            case 9:
                // Case 9 gives +10 to healItems.
                gameView.gameContext.healItems += 10;
                gameView.gameContext.wandItems += 1;
                gameView.gameContext.screenKillItems += 1;
                gameView.gameContext.randomTowerItems += 1;
                gameView.gameContext.coinItems += 1;
                gameView.gameContext.maxLevelItems += 1;
                gameView.gameContext.soundManager.saveData(gameView.gameContext);
                gameView.battleScreen.gameOver = false;
                if (logEnabled) {
                    MobclickAgent.onEvent(context, "SMHF", "ITEM_PAY");
                    System.out.println("生命恢复");
                }
                break;
        }
    }

    /**
     * Touches only battleScreen state for the current stage. It changes no item counts and calls
     * no save, so it suits a path where the stored data does not need to change. A stage outside
     * 1..9 does nothing.
     */
    public final void applyStageEffects() {
        switch(stage) {
            case 1:
                // levelIndex read through the instance is the same static field that
                // BattleScreen.levelIndex assigns below, so this branch runs only when the current
                // level index is exactly 1.
                if (gameView.battleScreen.levelIndex == 1) {
                    gameView.battleScreen.gameOver = false;
                    // first level of the selected list
                    BattleScreen.levelIndex = BattleScreen.listIndex * 4;
                    gameView.battleScreen.setMode((byte)22);
                    gameView.battleScreen.pauseScreenShown = false;
                    gameView.battleScreen.extraFlag = false;
                    break;
                } else {
                    // When levelIndex is anything other than 1, only the three flags are cleared
                    // and the mode stays as it is.
                    gameView.battleScreen.gameOver = false;
                    gameView.battleScreen.pauseScreenShown = false;
                    gameView.battleScreen.extraFlag = false;
                    break;
                }
            // There is no break here on purpose. Stage 3 resets duplicateCount and then runs on
            // into the shared branch, which clears gameOver like stages 2 and 4 to 9.
            case 3:
                gameView.battleScreen.duplicateCount = 0;
            case 2:
            case 4:
            case 5:
            case 6:
            case 7:
            case 8:
            case 9:
                gameView.battleScreen.gameOver = false;
                break;
        }
    }

    /**
     * The order of steps matters. The static fields are set first so that GameView and anything
     * else built later can read context and instance. logEnabled is set before the RUN_ACTION
     * event that checks it. requestWindowFeature runs before setContentView, which Android
     * requires.
     */
    @Override
    protected void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        context = this;
        instance = this;
        logEnabled = true;
        MobclickAgent.setDebugMode(true);
        // The sensor service is fetched here but not used until onResume registers the listener.
        sensorManager = (SensorManager) getSystemService(SENSOR_SERVICE);
        // The billing SDK is initialised with this Activity before the game view exists, so later
        // GameInterface calls from the handlers run after this initialisation.
        GameInterface.initializeApp(instance);
        setTheme(android.R.style.Theme_Black_NoTitleBar_Fullscreen);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        // The display stays lit while this Activity is shown.
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON, WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        // GameView gets the static context, which at this point is this Activity.
        gameView = new GameView(context);
        this.setContentView(gameView);
        if (logEnabled) {
            MobclickAgent.onEvent(context, "RUN_ACTION");
            System.out.println("游戏开启");
        }
    }

    /**
     * The framework teardown runs first, then exitGame decides from isFinishing() whether to end
     * the process.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        exitGame();
    }

    /**
     * Always returns false, so no key is reported as handled. Outside modes 3 and 22, every key is
     * passed to gameView.handleKeyDown, and Back also opens the GameInterface exit prompt. In
     * modes 3 and 22 only Back does anything: with extraFlag set it asks through a yes/no dialog
     * (Confirm listener for yes, Cancel listener for no), otherwise it opens the exit prompt.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent keyEvent) {
        if (GameContext.screenState != 3 && GameContext.screenState != 22) {
            gameView.handleKeyDown(keyCode);
            // The key has already gone to gameView.handleKeyDown before the exit prompt opens, so
            // the game sees Back too.
            if (keyCode == KeyEvent.KEYCODE_BACK) {
                GameInterface.exit(context, new ExitListener(gameView.battleScreen));
            }
        } else if (keyCode == KeyEvent.KEYCODE_BACK) {
            // A new dialog is built on each Back press while extraFlag stays set. Both listeners
            // get the same battleScreen.
            if (gameView.battleScreen.extraFlag) {
                AlertDialog.Builder builder = new AlertDialog.Builder(context);
                builder.setTitle("注意").setMessage("是否返回")
                        .setPositiveButton("是", new ConfirmClickListener(gameView.battleScreen))
                        .setNegativeButton("否", new CancelClickListener(gameView.battleScreen)).show();
            } else {
                GameInterface.exit(context, new ExitListener(gameView.battleScreen));
            }
        }
        return false;
    }

    /**
     * Unlike onKeyDown, every key release goes to gameView.handleKeyUp whatever the screen state,
     * and the key is still reported as unhandled.
     */
    @Override
    public boolean onKeyUp(int keyCode, KeyEvent keyEvent) {
        gameView.handleKeyUp(keyCode);
        return false;
    }

    /**
     * The listener is removed before anything else, so no readings arrive once the Activity
     * pauses. Then the game view is paused and the analytics session is closed.
     */
    @Override
    protected void onPause() {
		sensorManager.unregisterListener(sensorListener);
		super.onPause();
		gameView.pause();
		MobclickAgent.onPause(this);
	}

    /**
     * The listener is registered again at the SENSOR_DELAY_UI rate through the older
     * SensorListener API. MobclickAgent.onResume pairs with the onPause call above.
     */
    @Override
    protected void onResume() {
		sensorManager.registerListener(sensorListener, SensorManager.SENSOR_ACCELEROMETER, SensorManager.SENSOR_DELAY_UI);
		super.onResume();
		MobclickAgent.onResume(this);
	}

    /**
     * Sends each touch to a handler chosen by screenState. getAction() is compared without
     * masking, so the down and up actions of a second finger, which carry a pointer index, match
     * none of the branches. The method returns true only for a down in the generic path.
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Stays false on every path through modes 2, 3 and 22.
        boolean handled = false;
        if (GameContext.screenState == 3 || GameContext.screenState == 22 || GameContext.screenState == 2) {
            // Mode 3 hands the whole event to battleScreen.onTouch and only records the raw down
            // position here.
            if (GameContext.screenState == 3) {
                instance.gameView.battleScreen.onTouch(event);
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    touchX = (int)event.getX();
                    touchY = (int)event.getY();
                }
            } else if (GameContext.screenState == 22) {
                // Mode 22 works in design units. Each position is divided by GameView's scale and
                // then truncated. For example, a raw x of 960 with scaleX 2.0 becomes 480, which
                // is the unit used by fixed bounds such as the 435..465 footer rectangle.
                BattleScreen battle = instance.gameView.battleScreen;
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    // Saved only on down. ACTION_MOVE takes the drag distance as the current x
                    // minus this value.
                    battle.dragStartX = (int)(event.getX() / GameView.scaleX);
                    battle.downX = (int)(event.getX() / GameView.scaleX);
                    battle.downY = (int)(event.getY() / GameView.scaleY);
                    // Presses are handled only while inputState is 0. Every release below sets it
                    // to 1, and nothing in this class sets it back to 0.
                    if (battle.inputState == 0) {
                        // With the static help flag set, the press goes to
                        // battleScreen.handlePress and no button here is tested.
                        if (!BattleScreen.helpShown) {
                            if (!battle.levelListShown) {
                                // While active is set, a press does nothing here; the release
                                // branch then handles only closeButton.
                                if (!battle.active) {
                                    // The world buttons respond only before the day is finished
                                    // and after the curtain has parted. In any other case the
                                    // else-if below tests the daily reward button instead.
                                    if (!battle.dayFinished && battle.curtainParted) {
                                        // Hit test used for every widget: x strictly within
                                        // getX() ± width/2 (integer division) and y between
                                        // getY() − height and getY(), so getY() is the bottom
                                        // edge. For getX() 240, width 61, getY() 200 and height
                                        // 40, x must be 211..269 and y 161..199. The pressed state
                                        // shows only if that list's first level is unlocked.
                                        if (battle.downX > battle.world1Button.getX() - (battle.world1Button.width() / 2) && battle.downX < battle.world1Button.getX() + (battle.world1Button.width() / 2) && battle.downY > battle.world1Button.getY() - battle.world1Button.height() && battle.downY < battle.world1Button.getY() && battle.controller.levelUnlocked[0]) {
                                            battle.world1Button.setFrame(2);
                                        }
                                        // Buttons 2 to 5 check levelUnlocked at 4, 8, 12 and 16,
                                        // the first index of each four-level list. This matches
                                        // levelIndex = listIndex × 4 used on release.
                                        if (battle.downX > battle.world2Button.getX() - (battle.world2Button.width() / 2) && battle.downX < battle.world2Button.getX() + (battle.world2Button.width() / 2) && battle.downY > battle.world2Button.getY() - battle.world2Button.height() && battle.downY < battle.world2Button.getY() && battle.controller.levelUnlocked[4]) {
                                            battle.world2Button.setFrame(2);
                                        }
                                        if (battle.downX > battle.world3Button.getX() - (battle.world3Button.width() / 2) && battle.downX < battle.world3Button.getX() + (battle.world3Button.width() / 2) && battle.downY > battle.world3Button.getY() - battle.world3Button.height() && battle.downY < battle.world3Button.getY() && battle.controller.levelUnlocked[8]) {
                                            battle.world3Button.setFrame(2);
                                        }
                                        if (battle.downX > battle.world4Button.getX() - (battle.world4Button.width() / 2) && battle.downX < battle.world4Button.getX() + (battle.world4Button.width() / 2) && battle.downY > battle.world4Button.getY() - battle.world4Button.height() && battle.downY < battle.world4Button.getY() && battle.controller.levelUnlocked[12]) {
                                            battle.world4Button.setFrame(2);
                                        }
                                        if (battle.downX > battle.world5Button.getX() - (battle.world5Button.width() / 2) && battle.downX < battle.world5Button.getX() + (battle.world5Button.width() / 2) && battle.downY > battle.world5Button.getY() - battle.world5Button.height() && battle.downY < battle.world5Button.getY() && battle.controller.levelUnlocked[16]) {
                                            battle.world5Button.setFrame(2);
                                        }
                                        // Footer buttons use fixed 30×30 design-unit rectangles: x
                                        // 16..44 on the left, 436..464 on the right, and y
                                        // 286..314. The level-list branch and ACTION_MOVE use the same
                                        // bounds.
                                        if (battle.downX > 15 && battle.downX < 45 && battle.downY > 285 && battle.downY < 315) {
                                            battle.footerLeft.setFrame(3);
                                        }
                                        if (battle.downX > 435 && battle.downX < 465 && battle.downY > 285 && battle.downY < 315) {
                                            battle.footerRight.setFrame(5);
                                        }
                                    } else if (battle.downX > battle.dailyRewardButton.getX() - (battle.dailyRewardButton.width() / 2) && battle.downX < battle.dailyRewardButton.getX() + (battle.dailyRewardButton.width() / 2) && battle.downY > battle.dailyRewardButton.getY() - battle.dailyRewardButton.height() && battle.downY < battle.dailyRewardButton.getY()) {
                                        // Unlike the world buttons, the reward button shows its
                                        // pressed frame with no unlock check.
                                        battle.dailyRewardButton.setFrame(1);
                                    }
                                }
                            } else {
                                // In the level list the same left and right footer rectangles are
                                // pressable, plus a wider middle one at x 186..294.
                                if (battle.downX > 15 && battle.downX < 45 && battle.downY > 285 && battle.downY < 315) {
                                    battle.footerLeft.setFrame(3);
                                }
                                if (battle.downX > 185 && battle.downX < 295 && battle.downY > 285 && battle.downY < 315) {
                                    // Only the press tests footerMid for null; the release branch
                                    // below uses it without a test.
                                    if (battle.footerMid != null) {
                                        battle.footerMid.setFrame(1);
                                    }
                                }
                                if (battle.downX > 435 && battle.downX < 465 && battle.downY > 285 && battle.downY < 315) {
                                    battle.footerRight.setFrame(5);
                                }
                            }
                        } else {
                            // Help overlay presses are left entirely to battleScreen.
                            battle.handlePress();
                        }
                    }
                }
                // Releases act on two things: the release point, and the pressed frames that the
                // down handler set. A button pressed on down and released elsewhere can therefore
                // still act, as with the footers below.
                if (event.getAction() == MotionEvent.ACTION_UP) {
                    battle.touchX = (int)(event.getX() / GameView.scaleX);
                    battle.touchY = (int)(event.getY() / GameView.scaleY);
                    if (battle.inputState == 0) {
                        // A visible pause screen takes the whole release (see the final else)
                        // before help or any button is tested.
                        if (!battle.pauseScreenShown) {
                            if (!BattleScreen.helpShown) {
                                if (!battle.levelListShown) {
                                    if (!battle.active) {
                                        if (!battle.dayFinished && battle.curtainParted) {
                                            // The same hit test as on press, applied to the
                                            // release point. Pressing one world button and
                                            // releasing on another acts on the one under the
                                            // finger.
                                            if (battle.world1Button != null && battle.touchX > battle.world1Button.getX() - (battle.world1Button.width() / 2) && battle.touchX < battle.world1Button.getX() + (battle.world1Button.width() / 2) && battle.touchY > battle.world1Button.getY() - battle.world1Button.height() && battle.touchY < battle.world1Button.getY()) {
                                                // A release on an unlocked button opens that list at
                                                // its first level (listIndex n, levelIndex 4n) and
                                                // shows the level list by setting levelListShown. A locked
                                                // one only plays a different sound.
                                                if (battle.curtainParted && !battle.dayFinished && battle.controller.levelUnlocked[0]) {
                                                    // This is the only list whose first entry goes
                                                    // through the handChecked step below.
                                                    BattleScreen.listIndex = 0;
                                                    BattleScreen.levelIndex = 0;
                                                    battle.levelListShown = true;
                                                    // The first entry into list 0 marks the controller's
                                                    // handChecked and saves once; later entries skip the
                                                    // save.
                                                    if (!battle.controller.handChecked) {
                                                        // blinking is cleared and handChecked is set before
                                                        // the save, so the saved data already has
                                                        // handChecked true.
                                                        battle.blinking = false;
                                                        battle.controller.handChecked = true;
                                                        gameView.gameContext.soundManager.saveData(instance.gameView.gameContext);
                                                    }
                                                    // Sound 2 plays for an unlocked list and sound 13
                                                    // for a locked one. Neither plays while soundMuted
                                                    // is set.
                                                    if (!battle.soundMuted) {
                                                        gameView.gameContext.soundManager.playSound(2);
                                                    }
                                                } else if (!battle.soundMuted) {
                                                    gameView.gameContext.soundManager.playSound(13);
                                                }
                                            }
                                            // Lists 1 to 4 follow list 0 without the handChecked
                                            // step: they set listIndex, levelIndex = 4 × listIndex
                                            // and levelListShown.
                                            if (battle.world2Button != null && battle.touchX > battle.world2Button.getX() - (battle.world2Button.width() / 2) && battle.touchX < battle.world2Button.getX() + (battle.world2Button.width() / 2) && battle.touchY > battle.world2Button.getY() - battle.world2Button.height() && battle.touchY < battle.world2Button.getY()) {
                                                if (battle.curtainParted && !battle.dayFinished && battle.controller.levelUnlocked[4]) {
                                                    BattleScreen.listIndex = 1;
                                                    BattleScreen.levelIndex = 4;
                                                    battle.levelListShown = true;
                                                    if (!battle.soundMuted) {
                                                        gameView.gameContext.soundManager.playSound(2);
                                                    }
                                                } else if (!battle.soundMuted) {
                                                    gameView.gameContext.soundManager.playSound(13);
                                                }
                                            }
                                            if (battle.world3Button != null && battle.touchX > battle.world3Button.getX() - (battle.world3Button.width() / 2) && battle.touchX < battle.world3Button.getX() + (battle.world3Button.width() / 2) && battle.touchY > battle.world3Button.getY() - battle.world3Button.height() && battle.touchY < battle.world3Button.getY()) {
                                                if (battle.curtainParted && !battle.dayFinished && battle.controller.levelUnlocked[8]) {
                                                    BattleScreen.listIndex = 2;
                                                    BattleScreen.levelIndex = 8;
                                                    battle.levelListShown = true;
                                                    if (!battle.soundMuted) {
                                                        gameView.gameContext.soundManager.playSound(2);
                                                    }
                                                } else if (!battle.soundMuted) {
                                                    gameView.gameContext.soundManager.playSound(13);
                                                }
                                            }
                                            if (battle.world4Button != null && battle.touchX > battle.world4Button.getX() - (battle.world4Button.width() / 2) && battle.touchX < battle.world4Button.getX() + (battle.world4Button.width() / 2) && battle.touchY > battle.world4Button.getY() - battle.world4Button.height() && battle.touchY < battle.world4Button.getY()) {
                                                if (battle.curtainParted && !battle.dayFinished && battle.controller.levelUnlocked[12]) {
                                                    BattleScreen.listIndex = 3;
                                                    BattleScreen.levelIndex = 12;
                                                    battle.levelListShown = true;
                                                    if (!battle.soundMuted) {
                                                        gameView.gameContext.soundManager.playSound(2);
                                                    }
                                                } else if (!battle.soundMuted) {
                                                    gameView.gameContext.soundManager.playSound(13);
                                                }
                                            }
                                            if (battle.world5Button != null && battle.touchX > battle.world5Button.getX() - (battle.world5Button.width() / 2) && battle.touchX < battle.world5Button.getX() + (battle.world5Button.width() / 2) && battle.touchY > battle.world5Button.getY() - battle.world5Button.height() && battle.touchY < battle.world5Button.getY()) {
                                                if (battle.curtainParted && !battle.dayFinished && battle.controller.levelUnlocked[16]) {
                                                    BattleScreen.listIndex = 4;
                                                    BattleScreen.levelIndex = 16;
                                                    battle.levelListShown = true;
                                                    if (!battle.soundMuted) {
                                                        gameView.gameContext.soundManager.playSound(2);
                                                    }
                                                } else if (!battle.soundMuted) {
                                                    gameView.gameContext.soundManager.playSound(13);
                                                }
                                            }
                                            // Any world button left pressed is released, wherever
                                            // the finger lifted.
                                            if (battle.world1Button.state == 2) {
                                                // Frame 0 is the resting frame that pairs with
                                                // pressed frame 2.
                                                battle.world1Button.setFrame(0);
                                            }
                                            if (battle.world4Button.state == 2) {
                                                battle.world4Button.setFrame(0);
                                            }
                                            if (battle.world3Button.state == 2) {
                                                battle.world3Button.setFrame(0);
                                            }
                                            if (battle.world2Button.state == 2) {
                                                battle.world2Button.setFrame(0);
                                            }
                                            if (battle.world5Button.state == 2) {
                                                battle.world5Button.setFrame(0);
                                            }
                                            // Acts on the state that the press left, not on where
                                            // the release happened. A press inside the left footer
                                            // then a release anywhere goes to mode 23 with
                                            // cursorType 2, as long as the curtain is parted and
                                            // the day is not finished.
                                            if (battle.curtainParted && !battle.dayFinished && battle.footerLeft.state == 3) {
                                                battle.footerLeft.setFrame(2);
                                                if (!battle.soundMuted) {
                                                    gameView.gameContext.soundManager.playSound(2);
                                                }
                                                battle.cursorType = 2;
                                                battle.setMode((byte)23);
                                            }
                                            // Likewise a press on the right footer followed by any
                                            // release sets the frame back to 4 and turns on the
                                            // static help flag.
                                            if (battle.curtainParted && !battle.dayFinished && battle.footerRight.state == 5) {
                                                battle.footerRight.setFrame(4);
                                                if (!battle.soundMuted) {
                                                    gameView.gameContext.soundManager.playSound(2);
                                                }
                                                BattleScreen.helpShown = true;
                                            }
                                        }
                                        // This runs even when the world-button block above did
                                        // not, because it depends only on dayFinished.
                                        if (battle.dayFinished) {
                                            if (battle.dailyRewardButton.state != 0) {
                                                battle.dailyRewardButton.setFrame(0);
                                            }
                                            // choiceMade lets only the first release on the reward
                                            // button start the reward. Later releases leave
                                            // rewardRising and rewardIndex as they are.
                                            if (battle.touchX > battle.dailyRewardButton.getX() - (battle.dailyRewardButton.width() / 2) && battle.touchX < battle.dailyRewardButton.getX() + (battle.dailyRewardButton.width() / 2) && battle.touchY > battle.dailyRewardButton.getY() - battle.dailyRewardButton.height() && battle.touchY < battle.dailyRewardButton.getY() && !battle.choiceMade) {
                                                battle.choiceMade = true;
                                                battle.rewardRising = true;
                                                // A new random rewardIndex, from
                                                // ImageUtil.randomIndex(6), is drawn only when
                                                // rewardDays is 4. For other day counts rewardIndex
                                                // keeps its current value.
                                                if (battle.controller.rewardDays == 4) {
                                                    battle.rewardIndex = ImageUtil.randomIndex(6);
                                                }
                                            }
                                        }
                                    } else {
                                        // The close button's frame is reset on every release while
                                        // active. A release inside its rectangle also clears
                                        // active, which ends this branch.
                                        if (battle.closeButton.state != 14) {
                                            battle.closeButton.setFrame(14);
                                        }
                                        if (battle.touchX > battle.closeButton.getX() - (battle.closeButton.width() / 2) && battle.touchX < battle.closeButton.getX() + (battle.closeButton.width() / 2) && battle.touchY > battle.closeButton.getY() - battle.closeButton.height() && battle.touchY < battle.closeButton.getY()) {
                                            if (!battle.soundMuted) {
                                                gameView.gameContext.soundManager.playSound(2);
                                            }
                                            battle.active = false;
                                        }
                                    }
                                } else {
                                    if (battle.levelListShown) {
                                        // In the level list, a release after pressing the left
                                        // footer leaves the list by clearing levelListShown.
                                        if (battle.footerLeft.state == 3) {
                                            // Setting the frame to 2 and clearing levelListShown
                                            // together is what leaves the list.
                                            battle.footerLeft.setFrame(2);
                                            battle.levelListShown = false;
                                        }
                                        // The middle and right footers only get their frames reset
                                        // here. What they do is decided by the release-point tests
                                        // further down.
                                        if (battle.footerMid.state == 1) {
                                            battle.footerMid.setFrame(0);
                                        }
                                        if (battle.footerRight.state == 5) {
                                            battle.footerRight.setFrame(4);
                                        }
                                        // A small drag counts as a tap. For example, scrollX 7
                                        // selects the level, while scrollX −25 goes to the else
                                        // branch and moves the cards.
                                        if (Math.abs(battle.scrollX) < 10) {
                                            // The tap area is x 151..329, y 101..299. It starts
                                            // the current levelIndex in mode 12 only if that level
                                            // is unlocked; otherwise sound 13 plays.
                                            if (battle.touchX > 150 && battle.touchX < 330 && battle.touchY > 100 && battle.touchY < 300) {
                                                if (battle.controller.levelUnlocked[BattleScreen.levelIndex]) {
                                                    if (!battle.soundMuted) {
                                                        gameView.gameContext.soundManager.playSound(1);
                                                    }
                                                    battle.setMode((byte)12);
                                                } else if (!battle.soundMuted) {
                                                    gameView.gameContext.soundManager.playSound(13);
                                                }
                                            }
                                        } else {
                                            // apply the drag offset to every entry of the current list
                                            if (BattleScreen.listIndex == 0) {
                                                // battle.order must have at least as many entries as
                                                // the list, each a valid index into it. The drag
                                                // offset is added once to each stage card.
                                                for (int i = 0; i < battle.stageCards0.size(); i++) {
                                                    // order[i] picks which card is shifted, so the drag
                                                    // moves every card by the same amount whatever order
                                                    // they are kept in.
                                                    battle.stageCards0.get(battle.order[i]).x += battle.scrollX;
                                                }
                                            } else if (BattleScreen.listIndex == 1) {
                                                for (int i = 0; i < battle.stageCards1.size(); i++) {
                                                    battle.stageCards1.get(battle.order[i]).x += battle.scrollX;
                                                }
                                            } else if (BattleScreen.listIndex == 2) {
                                                for (int i = 0; i < battle.stageCards2.size(); i++) {
                                                    battle.stageCards2.get(battle.order[i]).x += battle.scrollX;
                                                }
                                            } else if (BattleScreen.listIndex == 3) {
                                                for (int i = 0; i < battle.stageCards3.size(); i++) {
                                                    battle.stageCards3.get(battle.order[i]).x += battle.scrollX;
                                                }
                                            } else if (BattleScreen.listIndex == 4) {
                                                for (int i = 0; i < battle.stageCards4.size(); i++) {
                                                    battle.stageCards4.get(battle.order[i]).x += battle.scrollX;
                                                }
                                            }
                                            // scrollX is zeroed after it has been added to the
                                            // cards. A following release with no move in between
                                            // then sees 0 and takes the tap branch instead of
                                            // adding the offset again.
                                            battle.scrollX = 0;
                                            // snapping is set for battleScreen to act on; this
                                            // handler does not read it.
                                            battle.snapping = true;
                                        }
                                        // A release on the left footer only plays the click here.
                                        // Leaving the list happens through the footerLeft state
                                        // check above.
                                        if (battle.touchX > 15 && battle.touchX < 45 && battle.touchY > 285 && battle.touchY < 315) {
                                            if (!battle.soundMuted) {
                                                gameView.gameContext.soundManager.playSound(2);
                                            }
                                        }
                                        // The middle footer starts the current level under the
                                        // same unlock rule as a tap in the centre area.
                                        if (battle.touchX > 185 && battle.touchX < 295 && battle.touchY > 285 && battle.touchY < 315) {
                                            if (battle.controller.levelUnlocked[BattleScreen.levelIndex]) {
                                                if (!battle.soundMuted) {
                                                    gameView.gameContext.soundManager.playSound(1);
                                                }
                                                battle.setMode((byte)12);
                                            } else if (!battle.soundMuted) {
                                                gameView.gameContext.soundManager.playSound(13);
                                            }
                                        }
                                        if (battle.touchX > 435 && battle.touchX < 465 && battle.touchY > 285 && battle.touchY < 315) {
                                            if (!battle.soundMuted) {
                                                gameView.gameContext.soundManager.playSound(2);
                                            }
                                            // The right footer's release point opens help, while
                                            // the state check above only resets its frame.
                                            BattleScreen.helpShown = true;
                                        }
                                    }
                                }
                            } else {
                                // All releases go to battleScreen while help is shown.
                                battle.handleRelease();
                            }
                        } else {
                            // The first release after pauseScreenShown only dismisses it. Music resumes
                            // unless soundOff is set, and the position goes to -1 so no hit test
                            // matches.
                            if (!battle.soundOff && battle.pauseScreenShown) {
                                // The music resumes only when the user has not switched sound off.
                                gameView.gameContext.soundManager.resumeMusic();
                            }
                            battle.pauseScreenShown = false;
                            // The release position is set to −1 after use, so code that reads
                            // touchX and touchY later finds no button there.
                            battle.touchX = -1;
                            battle.touchY = -1;
                        }
                    }
                    // Runs after every release in mode 22, whether inputState was 0 or already 1
                    // and whether anything matched, so further presses and releases here are
                    // ignored until inputState is set back to 0.
                    battle.inputState = 1;
                }
                // Moves are read whatever inputState is, but only the level list uses them.
                if (event.getAction() == MotionEvent.ACTION_MOVE) {
                    battle.moveX = (int)(event.getX() / GameView.scaleX);
                    battle.moveY = (int)(event.getY() / GameView.scaleY);
                    if (battle.levelListShown) {
                        // Over any of the three footer rectangles the drag offset is forced to 0,
                        // so a finger resting on a footer is not counted as a scroll and the
                        // release is treated as a tap.
                        if (battle.moveX > 15 && battle.moveX < 45 && battle.moveY > 285 && battle.moveY < 315) {
                            battle.scrollX = 0;
                        } else if (battle.moveX > 185 && battle.moveX < 295 && battle.moveY > 285 && battle.moveY < 315) {
                            battle.scrollX = 0;
                        } else if (battle.moveX > 435 && battle.moveX < 465 && battle.moveY > 285 && battle.moveY < 315) {
                            battle.scrollX = 0;
                        } else {
                            // Example: dragStartX 300 and moveX 240 give scrollX −60, which a
                            // later release adds to every card's x.
                            battle.scrollX = battle.moveX - battle.dragStartX;
                        }
                    }
                }
                // The raw down position is stored after the scaled handling, so the Activity
                // fields always hold unscaled pixels.
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    touchX = (int)event.getX();
                    touchY = (int)event.getY();
                }
            } else if (GameContext.screenState == 2) {
                // Mode 2 uses the same scaled coordinates but no drag start, because nothing
                // scrolls on this screen.
                BattleScreen battle = instance.gameView.battleScreen;
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    battle.downX = (int)(event.getX() / GameView.scaleX);
                    battle.downY = (int)(event.getY() / GameView.scaleY);
                    if (battle.inputState == 0) {
                        // The menu buttons respond only when neither help nor the confirmed panel
                        // is showing. Otherwise the press goes to help or to the panel's close
                        // button.
                        if (!BattleScreen.helpShown && !BattleScreen.confirmed) {
                            // The play button uses a top-left origin at (190, 200) and extends
                            // right and down, unlike the centred, bottom-edged test of the other
                            // widgets. With width 100 and height 40, x must be 191..289 and y
                            // 201..239.
                            if (battle.playButton != null && battle.downX > 190 && battle.downX < battle.playButton.width() + 190 && battle.downY > 200 && battle.downY < 200 + battle.playButton.height()) {
                                battle.playButton.setFrame(4);
                            }
                            if (battle.leftButton != null && battle.downX > battle.leftButton.getX() - (battle.leftButton.width() / 2) && battle.downX < battle.leftButton.getX() + (battle.leftButton.width() / 2) && battle.downY > battle.leftButton.getY() - battle.leftButton.height() && battle.downY < battle.leftButton.getY()) {
                                battle.leftButton.setFrame(3);
                            }
                            if (battle.toggleButton != null && battle.downX > battle.toggleButton.getX() - (battle.toggleButton.width() / 2) && battle.downX < battle.toggleButton.getX() + (battle.toggleButton.width() / 2) && battle.downY > battle.toggleButton.getY() - battle.toggleButton.height() && battle.downY < battle.toggleButton.getY()) {
                                battle.toggleButton.setFrame(1);
                            }
                            // The "more" area's size is taken from the first image in moreImages,
                            // and moreX, moreY is its top-left corner.
                            if (battle.downX > battle.moreX && battle.downX < battle.moreX + battle.moreImages[0].getWidth() && battle.downY > battle.moreY && battle.downY < battle.moreY + battle.moreImages[0].getHeight()) {
                                battle.moreState = 1;
                            }
                        } else if (BattleScreen.helpShown) {
                            // Help overlay presses go to battleScreen.
                            battle.handlePress();
                        } else if (BattleScreen.confirmed) {
                            // The close button's pressed frame here is 15, while mode 22 resets it
                            // to 14.
                            if (battle.downX > (battle.closeButton.getX() - (battle.closeButton.width() / 2)) && battle.downX < (battle.closeButton.getX() + (battle.closeButton.width() / 2)) && battle.downY > (battle.closeButton.getY() - battle.closeButton.height()) && battle.downY < (battle.closeButton.getY())) {
                                battle.closeButton.setFrame(15);
                            }
                        }
                    }
                }
                // Every release in mode 2 first puts the buttons back to their resting frames,
                // whatever it hits, and only then tests the release point.
                if (event.getAction() == MotionEvent.ACTION_UP) {
                    battle.touchX = (int)(event.getX() / GameView.scaleX);
                    battle.touchY = (int)(event.getY() / GameView.scaleY);
                    if (battle.inputState == 0) {
                        if (!battle.pauseScreenShown) {
                            if (battle.playButton != null && battle.playButton.state != 2) {
                                battle.playButton.setFrame(2);
                            }
                            if (battle.toggleButton != null && battle.toggleButton.state != 0) {
                                battle.toggleButton.setFrame(0);
                            }
                            if (battle.leftButton != null && battle.leftButton.state != 2) {
                                battle.leftButton.setFrame(2);
                            }
                            // The page arrow's resting frame depends on overlayState: 2 when it is
                            // 0, otherwise 0.
                            if (battle.overlayState == 0) {
                                if (battle.pageArrow != null) {
                                    battle.pageArrow.setFrame(2);
                                }
                            } else if (battle.pageArrow != null) {
                                battle.pageArrow.setFrame(0);
                            }
                            if (!BattleScreen.helpShown && !BattleScreen.confirmed) {
                                // Starting requires menuReady. Scores and flags are reset before
                                // switching to mode 22.
                                if (battle.touchX > 190 && battle.touchX < 190 + battle.playButton.width() && battle.touchY > 200 && battle.touchY < 200 + battle.playButton.height() && battle.menuReady) {
                                    // The three scores and two flags are cleared and the settings
                                    // panel and toggle are reset before the mode changes, so mode
                                    // 22 starts from cleared values.
                                    battle.scoreA = 0;
                                    battle.scoreB = 0;
                                    battle.scoreC = 0;
                                    battle.flagA = false;
                                    battle.flagB = false;
                                    battle.settingsPanel.setFrame(0);
                                    battle.playButton.setFrame(3);
                                    battle.toggleOn = false;
                                    battle.setMode((byte)22);
                                    if (!battle.soundMuted) {
                                        gameView.gameContext.soundManager.playSound(1);
                                    }
                                }
                                // The left button opens the GameInterface exit prompt with an
                                // ExitListener bound to this screen.
                                if (battle.touchX > (battle.leftButton.getX() - (battle.leftButton.width() / 2)) && battle.touchX < (battle.leftButton.getX() + (battle.leftButton.width() / 2)) && battle.touchY > battle.leftButton.getY() - battle.leftButton.height() && battle.touchY < battle.leftButton.getY()) {
                                    if (!battle.soundMuted) {
                                        gameView.gameContext.soundManager.playSound(2);
                                    }
                                    GameInterface.exit(context, new ExitListener(battle));
                                }
                                if (battle.touchX > (battle.toggleButton.getX() - (battle.toggleButton.width() / 2)) && battle.touchX < (battle.toggleButton.getX() + (battle.toggleButton.width() / 2)) && battle.touchY > battle.toggleButton.getY() - battle.toggleButton.height() && battle.touchY < battle.toggleButton.getY()) {
                                    if (!battle.soundMuted) {
                                        gameView.gameContext.soundManager.playSound(2);
                                    }
                                    // The four 40×40 icon positions are written on every toggle
                                    // press before toggleOn flips. The tests below read these
                                    // fields during the same release.
                                    battle.soundOffX = 360;
                                    battle.soundOffY = 10;
                                    battle.musicX = 370;
                                    battle.musicY = 50;
                                    battle.menuX = 400;
                                    battle.menuY = 80;
                                    battle.confirmX = 440;
                                    battle.confirmY = 100;
                                    // Only switching on resets the settings panel frame; switching
                                    // off leaves it as it is.
                                    if (battle.toggleOn) {
                                        battle.toggleOn = false;
                                    } else {
                                        battle.toggleOn = true;
                                        battle.settingsPanel.setFrame(0);
                                    }
                                }
                                // Each icon is a 40×40 box with its corner at the stored position.
                                // With menuX 400 and menuY 80, x must be 401..439 and y 81..119.
                                if (battle.touchX > battle.menuX && battle.touchX < battle.menuX + 40 && battle.touchY > battle.menuY && battle.touchY < battle.menuY + 40) {
                                    if (!battle.soundMuted) {
                                        gameView.gameContext.soundManager.playSound(2);
                                    }
                                    BattleScreen.helpShown = true;
                                }
                                if (battle.touchX > battle.confirmX && battle.touchX < battle.confirmX + 40 && battle.touchY > battle.confirmY && battle.touchY < battle.confirmY + 40) {
                                    if (!battle.soundMuted) {
                                        gameView.gameContext.soundManager.playSound(2);
                                    }
                                    // The confirmed flag makes later presses and releases on this
                                    // screen go to the close-button branch only, until a close
                                    // clears it.
                                    BattleScreen.confirmed = true;
                                }
                                // Here, setting soundOff to true pauses music and setting it to
                                // false resumes it.
                                if (battle.touchX > battle.soundOffX && battle.touchX < battle.soundOffX + 40 && battle.touchY > battle.soundOffY && battle.touchY < battle.soundOffY + 40) {
                                    // soundOff controls background music only. Click sounds use
                                    // the separate soundMuted flag below.
                                    if (battle.soundOff) {
                                        battle.soundOff = false;
                                        gameView.gameContext.soundManager.resumeMusic();
                                    } else {
                                        battle.soundOff = true;
                                        gameView.gameContext.soundManager.pauseMusic((byte)1);
                                    }
                                    if (!battle.soundMuted) {
                                        gameView.gameContext.soundManager.playSound(2);
                                    }
                                }
                                if (battle.touchX > battle.musicX && battle.touchX < battle.musicX + 40 && battle.touchY > battle.musicY && battle.touchY < battle.musicY + 40) {
                                    // The flag flips first and the click plays only when the new
                                    // state is unmuted. Muting is therefore silent and unmuting
                                    // clicks.
                                    if (battle.soundMuted) {
                                        battle.soundMuted = false;
                                    } else {
                                        battle.soundMuted = true;
                                    }
                                    if (!battle.soundMuted) {
                                        gameView.gameContext.soundManager.playSound(2);
                                    }
                                }
                                if (battle.touchX > battle.confirmX && battle.touchX < battle.confirmX + 40 && battle.touchY > battle.confirmY && battle.touchY < battle.confirmY + 40) {
                                    if (!battle.soundMuted) {
                                        gameView.gameContext.soundManager.playSound(2);
                                    }
                                }
                            } else if (BattleScreen.helpShown) {
                                // Help overlay releases go to battleScreen.
                                battle.handleRelease();
                            } else if (BattleScreen.confirmed) {
                                if (battle.touchX > (battle.closeButton.getX() - (battle.closeButton.width() / 2)) && battle.touchX < (battle.closeButton.getX() + (battle.closeButton.width() / 2)) && battle.touchY > (battle.closeButton.getY() - battle.closeButton.height()) && battle.touchY < (battle.closeButton.getY())) {
                                    if (!battle.soundMuted) {
                                        gameView.gameContext.soundManager.playSound(2);
                                    }
                                    // Clearing the flag lets the next release reach the menu
                                    // buttons again.
                                    BattleScreen.confirmed = false;
                                }
                            }
                            // This test runs after the help and confirmed branches, so the "more"
                            // area works even while either of them is showing.
                            if (battle.touchX > battle.moreX && battle.touchX < battle.moreX + battle.moreImages[0].getWidth() && battle.touchY > battle.moreY && battle.touchY < battle.moreY + battle.moreImages[0].getHeight()) {
                                battle.moreState = 0;
                                // moreState is reset before GameInterface is asked to show more
                                // games with this Activity.
                                GameInterface.viewMoreGames(instance);
                                if (!battle.soundMuted) {
                                    gameView.gameContext.soundManager.playSound(2);
                                }
                            }
                        } else {
                            // The first release while paused only dismisses the pause screen and
                            // restores resting frames. No button acts on it.
                            if (!battle.soundOff && battle.pauseScreenShown) {
                                gameView.gameContext.soundManager.resumeMusic();
                            }
                            battle.pauseScreenShown = false;
                            // Here the buttons are reset without the null checks used in the
                            // branch above.
                            if (battle.playButton.state != 2) {
                                battle.playButton.setFrame(2);
                            }
                            if (battle.toggleButton.state != 0) {
                                battle.toggleButton.setFrame(0);
                            }
                            if (battle.leftButton.state != 2) {
                                battle.leftButton.setFrame(2);
                            }
                            if (battle.overlayState == 0) {
                                battle.pageArrow.setFrame(2);
                            } else {
                                battle.pageArrow.setFrame(0);
                            }
                            // −1 keeps any later read of this release position away from every
                            // button.
                            battle.touchX = -1;
                            battle.touchY = -1;
                        }
                    }
                    // As in mode 22, every release sets inputState to 1, and nothing in this class
                    // sets it back to 0.
                    battle.inputState = 1;
                }
                // Raw down pixels, stored after the scaled handling as in the other modes.
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    touchX = (int)event.getX();
                    touchY = (int)event.getY();
                }
            }
        } else {
            // In every other screen state the raw position is stored for each action, whether
            // down, move or up, and no scaling is applied.
            touchX = (int)event.getX();
            touchY = (int)event.getY();
            if (event.getAction() == MotionEvent.ACTION_DOWN) {
                // Only a down copies the position to battleScreen.hoverX and hoverY.
                BattleScreen battle = instance.gameView.battleScreen;
                battle.hoverX = touchX;
                battle.hoverY = touchY;
                // A down is the only event this method reports as handled.
                handled = true;
            }
        }
        // The result is false for every event in modes 2, 3 and 22, and for moves and releases in
        // the generic path.
        return handled;
    }
}

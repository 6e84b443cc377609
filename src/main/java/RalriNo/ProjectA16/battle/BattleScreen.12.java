/*
 * Turns raw touch events into battle-screen actions by scaling them to logical screen coordinates
 * and testing them against fixed rectangles. A press (ACTION_DOWN) only swaps buttons to their
 * highlighted frames, while the release (ACTION_UP) runs the action and restores the idle frames,
 * so the two paths must stay in step. Which controls are live is decided by shared flags checked
 * in a fixed order: interruption and loading, the dialog, the blocking tutorial hint, the base
 * menu, the result panels, the in-game menu, and finally the item bar and the placing, upgrading
 * and evolving modes. Item taps spend counters held on controller, or open a separate page through
 * _Project when a counter is empty. The tutorial is a step counter that advances one tap at a
 * time, and every release ends by setting inputState to 1, which both paths require to be 0.
 */
package RalriNo.ProjectA16.battle;

import android.app.AlertDialog;
import android.graphics.Bitmap;
import android.view.MotionEvent;
import com.engine.ui.widget.Button;
import java.util.ArrayList;

// Battle screen: this section handles touch input on the item bar, the in-game menu,
// the result panels, the dialog and the tutorial steps.
public final class BattleScreen {
    /**
     * Static, so it is shared across instances. While the in-game menu is open it hands press and
     * release handling to handlePress and handleRelease instead of the resume, restart and quit
     * rows and the sound toggles.
     */
    static boolean isPaused;
    static boolean isLocked;
    /**
     * Step counter read by the tutorial switch in onTouch. Each case from 0 to 12 waits for a tap
     * in its own region and most of them increment it; any other value falls to the default case
     * and does nothing.
     */
    public static int tutorialStep;
    /**
     * Position of the tutorial guide, always set together with guideCellId: (160, 160) with cell
     * 52 at step 0, and (160, 80) with cell 28 at steps 5 and 11.
     */
    public static int guideX;
    public static int guideY;
    /**
     * Paid by the tutorial upgrade at step 1 and raised by 160 at step 11. The gold item is
     * refused with a message once this reaches 9999.
     */
    public static int gold;
    /**
     * The heal item only works while this is below 10, so a heal never lifts it past 10. After a
     * heal the value also picks the frame shown by every unit of kind 1.
     */
    public static int lives;
    /**
     * Reset to 0 by the restart row of the in-game menu just before setMode((byte) 12) is called.
     */
    public static int waveIndex;
    /**
     * Selects the row of Config.paths used when summoning and the row of Config.dialogs used by
     * the dialog. Levels 0 and 1 get extra handling when their dialog closes.
     */
    public static int levelIndex;
    /**
     * Static effect moved to the centre of the summon cell and rewound to frame 0 whenever a
     * summon starts.
     */
    public static Button targetEffect;
    public Bitmap[] iconImages;
    public Bitmap panelImage;
    /**
     * Index into Config.dialogs[levelIndex]. When it already holds the last index, the next tap
     * closes the dialog instead of advancing.
     */
    public int dialogLine;
    /**
     * Reset to 0 on every release that hits the dialog's next button, whether the dialog advances
     * or closes.
     */
    public int dialogProgress;
    public Button dialogNextButton;
    /**
     * Until this is true, both presses and releases ignore everything except the interruption
     * branch.
     */
    public boolean started;
    /**
     * Per-slot locks: evolveLocked gates the evolve slot, placeLocked the place slot, and
     * itemsLocked the gold, summon, upgrade and heal slots. The tutorial clears evolveLocked at
     * step 9 and itemsLocked at step 12.
     */
    public boolean evolveLocked;
    public boolean placeLocked;
    public boolean itemsLocked;
    public boolean baseHintShown;
    public boolean tutorialActive;
    public boolean tutorialFinished;
    /**
     * Blocks every item-bar highlight and action as well as the base tap. Here it is cleared when
     * the OK button of tutorial step 10 is tapped.
     */
    public boolean controlsLocked;
    /**
     * Both handlers act only while this is 0. Every release sets it to 1 and this method never
     * sets it back, so it works as a latch that lets through one release.
     */
    int inputState;
    public Button victoryRightButton;
    public Button defeatLeftButton;
    public Button defeatRightButton;
    /**
     * Its visibility decides which victory button a press can highlight: the left one while
     * visible, the right one otherwise.
     */
    public Button victoryPanel;
    /**
     * If any of victoryShown, defeatShown or resultPending is set, input goes to the result-panel
     * branch instead of the menu or the item bar.
     */
    public boolean victoryShown;
    public boolean defeatShown;
    public boolean resultPending;
    public Button victoryLeftButton;
    /**
     * Source of the item counters that taps spend (placeCount, upgradeCount, evolveCount,
     * goldCount, summonCount, healCount), plus evolveUnlocked and hasRetry.
     */
    GameContext controller;
    public Button menuButton;
    public Button speedButton;
    public Button pauseButton;
    /**
     * Flipped by the pause button, which shows frame 3 while this is true and frame 2 while it is
     * false. This method reads it only for that toggle.
     */
    public boolean pauseToggled;
    /**
     * Opened and closed by the menu button, and closed by the resume and restart rows. While true,
     * releases handle the menu rows instead of the item bar.
     */
    public boolean menuOpen;
    /**
     * Flipped by the speed button. Turning it on sets GameSurface.tickDelay to 40; turning it off
     * sets it back to 20.
     */
    public boolean fastForward;
    /**
     * Opened by tapping the base. Outside the tutorial it sends presses to handleHover and
     * releases to handleTap.
     */
    public boolean baseMenuOpen;
    public Button tutorialOkButton;
    public Button tutorialItemButton;
    public Button tutorialBaseButton;
    /**
     * While placing, upgrading or evolving is set, the next release skips the item bar and goes to
     * handleTapSelect, handleTapHighlight or handleTapRemove respectively.
     */
    public boolean placing;
    public boolean healing;
    public boolean upgrading;
    public boolean evolving;
    /**
     * touchX and touchY hold the release position. Once a tap is consumed they are set to -1,
     * which lies outside every region tested later in the same release.
     */
    public int touchY;
    /**
     * Press position in logical coordinates, used only to choose which button to highlight.
     */
    public int pressX;
    public int pressY;
    /**
     * Cell the tutorial is working on. Step 1 upgrades the tower whose cellId equals this value.
     */
    public int guideCellId;
    /**
     * cellSelected and cellHighlighted are both cleared by the summon, heal, speed, pause and menu
     * buttons, and by the forced upgrade at tutorial step 12.
     */
    public boolean cellSelected;
    public boolean cellHighlighted;
    public int touchX;
    public Button healButton;
    /**
     * Reset to 0 together with hiding the upgrade and sell menus when tutorial step 1 completes.
     */
    public int menuTimer;
    public boolean upgradeMenuShown;
    public boolean sellMenuShown;
    /**
     * Copied into the speed of each unit created by the summon item.
     */
    public int summonSpeed;
    public Button evolveButton;
    public Button summonButton;
    public Button placeButton;
    public Button goldButton;
    public Button upgradeButton;
    public Bitmap backgroundImage;
    /**
     * Counts maxed towers while upgrade markers are built. It is reset to 0 whenever an upgradable
     * tower gets a marker, and it is compared with towers.size() to decide on the all-maxed
     * message.
     */
    public int maxedTowerCount;
    /**
     * Reset when an evolvable tower is marked. When nothing was marked it counts evolved towers,
     * to choose between the all-evolved and no-maxed messages.
     */
    public int evolvedTowerCount;
    /**
     * Set together with each specific message flag below, and whenever upgrade or evolve markers
     * are created.
     */
    public boolean messageShown;
    /**
     * Bottom-centre of the base tap box, which spans 40 units across and 60 upward. With baseX 400
     * and baseY 200, a tap at (410, 170) opens the base menu.
     */
    public int baseX;
    public int baseY;
    public Button resumeButton;
    public Button restartButton;
    public Button quitButton;
    public Button menuExtraButton;
    public boolean noTargetMessage;
    public boolean allMaxedMessage;
    public boolean noMaxedMessage;
    public boolean allEvolvedMessage;
    public boolean livesFullMessage;
    public boolean goldFullMessage;
    public Button healEffect;
    /**
     * A summon tap is accepted only when summonCooling, summonActive and summonPending are all
     * false. A successful summon sets summonActive.
     */
    public boolean summonActive;
    public boolean summonPending;
    public boolean summonCooling;
    public Button summonMarker;
    public Button goldEffect;
    /**
     * Set to the last index of the level path so the summoned unit starts at the end of the path.
     */
    public int summonPathIndex;
    public boolean initialized;
    /**
     * Hover position, cleared to -1 at the end of every release.
     */
    int hoverX;
    int hoverY;
    /**
     * While set, presses are ignored and any release does nothing but resume music (unless muted)
     * and clear this flag.
     */
    public boolean interrupted;
    /**
     * Set whenever an empty item counter opens another page. It blocks press handling and sends
     * releases to the interruption branch, which does not clear it.
     */
    public boolean leavingToShop;
    /**
     * While true, presses only highlight the dialog's next button and releases only advance or
     * close the dialog.
     */
    private boolean dialogOpen;
    /**
     * While true, releases go to the tutorial switch even if the base menu is open, and presses
     * highlight nothing.
     */
    private boolean hintBlocking;
    private boolean tutorialIntroShown;
    private boolean guideTapped;
    private boolean upgradeTapped;
    private boolean tutorialArrowShown;
    private boolean pickupHintDone;
    /**
     * Set at tutorial step 12. Once true, every press is ignored, while releases keep being
     * handled.
     */
    private boolean tutorialClosing;
    private boolean hintVisible;
    private boolean hintDismissed;
    /**
     * Reset to 0 when the level-0 dialog closes and the tutorial starts.
     */
    private int hintTimer;
    public boolean loading;
    public boolean musicStarted;
    public boolean effectsLoaded;
    /**
     * Checked only on release, so presses still highlight buttons while it is set.
     */
    public boolean inputBlocked;
    public Bitmap[] towerImages;
    public Bitmap pathImage;
    public Bitmap menuImage;
    public Bitmap shadowImage;
    public Button startButton;
    public Button waveButton;
    public int offsetX;
    public int offsetY;
    public Bitmap hudImage;
    public byte cursorType;
    /**
     * Raw lists cast on every access: units hold Unit, towers hold Tower, cells hold Cell, markers
     * hold Marker and pickups hold Pickup.
     */
    public ArrayList units;
    public ArrayList towers;
    public ArrayList cells;
    public ArrayList markers;
    public ArrayList pickups;
    /**
     * soundMuted guards every playSound call here. musicMuted only stops resumeMusic from running
     * after an interruption.
     */
    public boolean musicMuted;
    public boolean soundMuted;

    /**
     * Handles one MotionEvent. Only ACTION_DOWN (0) and ACTION_UP (1) are acted on, so moves and
     * cancels leave all state untouched.
     */
    public final void onTouch(MotionEvent event) {
        // Shared by the pickup search of tutorial step 3 and the cell search of step 11. Only one
        // case runs per call, so each search starts from 0.
        int index = 0;
        // press: highlight the touched button
        if (event.getAction() == 0) {
            // Dividing by the surface scale maps device pixels to the logical layout every region
            // below uses; step 2 tests the whole screen as 0–480 by 0–320. For example, with
            // scaleX 2.0 a touch at x 400 becomes 200, inside the place slot.
            pressX = (int) (event.getX() / _Project.instance.surface.scaleX);
            pressY = (int) (event.getY() / _Project.instance.surface.scaleY);
            // Presses are ignored while interrupted, loading, leaving for another page, latched by
            // inputState, or before the battle has started.
            if (!interrupted && !loading && !leavingToShop && inputState == 0 && started) {
                if (!dialogOpen) {
                    if (!hintBlocking) {
                        if (!tutorialClosing) {
                            if (!baseMenuOpen) {
                                if (!victoryShown && !defeatShown && !resultPending) {
                                    if (!menuOpen) {
                                        // The six item-bar slots are 35 units wide on a 45-unit
                                        // pitch from x 90: evolve 90, summon 135, place 180, gold
                                        // 225, upgrade 270, heal 315, all between y 280 and 320.
                                        // Each press frame is the odd frame right after that
                                        // button's idle frame, which the release restores.
                                        if (pressX > 90 && pressX < 125 && pressY > 280 && pressY < 320 && !controlsLocked) {
                                            evolveButton.setFrame(1);
                                        }
                                        if (pressX > 135 && pressX < 170 && pressY > 280 && pressY < 320 && !controlsLocked) {
                                            summonButton.setFrame(3);
                                        }
                                        if (pressX > 180 && pressX < 215 && pressY > 280 && pressY < 320 && !controlsLocked) {
                                            placeButton.setFrame(5);
                                        }
                                        if (pressX > 225 && pressX < 260 && pressY > 280 && pressY < 320 && !controlsLocked) {
                                            goldButton.setFrame(7);
                                        }
                                        if (pressX > 270 && pressX < 305 && pressY > 280 && pressY < 320 && !controlsLocked) {
                                            upgradeButton.setFrame(9);
                                        }
                                        if (pressX > 315 && pressX < 350 && pressY > 280 && pressY < 320 && !controlsLocked) {
                                            healButton.setFrame(11);
                                        }
                                    } else if (!isPaused) {
                                        // A menu row is highlighted only while it shows its idle
                                        // frame (0, 2 or 4), so a repeated press leaves any other
                                        // frame alone.
                                        if (pressX > 175 && pressX < 305 && pressY > 100 && pressY < 140 && resumeButton.frame == 0) {
                                            resumeButton.setFrame(1);
                                        }
                                        if (pressX > 175 && pressX < 305 && pressY > 145 && pressY < 185 && restartButton.frame == 2) {
                                            restartButton.setFrame(3);
                                        }
                                        if (pressX > 175 && pressX < 305 && pressY > 190 && pressY < 230 && quitButton.frame == 4) {
                                            quitButton.setFrame(5);
                                        }
                                        // The sound and music toggles are handed off on both press
                                        // and release, in the same order.
                                        toggleSoundButton();
                                        toggleMusicButton();
                                        handleSoundToggle();
                                    } else {
                                        // With the game paused, the menu rows here are skipped and
                                        // handlePress takes the press.
                                        handlePress();
                                    }
                                } else {
                                    if (victoryShown) {
                                        if (victoryPanel.visible) {
                                            // Result buttons share the band y 240–270; the left
                                            // one spans x 98–222 and the right one x 268–392.
                                            if (pressX > 98 && pressX < 222 && pressY > 240 && pressY < 270) {
                                                victoryLeftButton.setFrame(1);
                                            }
                                        } else if (pressX > 268 && pressX < 392 && pressY > 240 && pressY < 270) {
                                            victoryRightButton.setFrame(3);
                                        }
                                    }
                                    if (defeatShown) {
                                        if (pressX > 98 && pressX < 222 && pressY > 240 && pressY < 270) {
                                            defeatLeftButton.setFrame(1);
                                        }
                                    } else if (pressX > 268 && pressX < 392 && pressY > 240 && pressY < 270) {
                                        defeatRightButton.setFrame(3);
                                    }
                                }
                            } else {
                                // When the base menu is open, the press goes to handleHover
                                // instead of any highlight here.
                                handleHover();
                            }
                        }
                    } else if (baseMenuOpen && !hintBlocking) {
                        handleHover();
                    }
                } else if (pressX > 240 - dialogNextButton.width() / 2 && pressX < dialogNextButton.width() / 2 + 240
                        && pressY > dialogNextButton.y - dialogNextButton.height() && pressY < dialogNextButton.y) {
                    dialogNextButton.setFrame(1);
                }
            }
        }
        // release: run the action of the touched button
        if (event.getAction() == 1) {
            // The release position uses the same scaling as the press, so press and release boxes
            // line up.
            touchX = (int) (event.getX() / _Project.instance.surface.scaleX);
            touchY = (int) (event.getY() / _Project.instance.surface.scaleY);
            // inputBlocked is checked only here, so it stops actions but not the press highlights.
            if (inputState == 0 && !inputBlocked) {
                if (!interrupted && !loading && !leavingToShop) {
                    if (started) {
                        if (!dialogOpen) {
                            if (!hintBlocking) {
                                if (!baseMenuOpen) {
                                    if (!victoryShown && !defeatShown && !resultPending) {
                                        if (!menuOpen) {
                                            if (!placing && !upgrading && !evolving) {
                                                // The base box is 40 wide and 60 tall above baseY.
                                                // Opening the base menu consumes the tap by moving
                                                // touchX and touchY to -1, so the pickup and bar
                                                // checks below miss.
                                                if (touchX > baseX - 20 && touchX < baseX + 20 && touchY > baseY - 60 && touchY < baseY
                                                        && !isPaused && !menuOpen && !controlsLocked) {
                                                    baseMenuOpen = true;
                                                    touchX = -1;
                                                    touchY = -1;
                                                }
                                                int i = 0;
                                                // Only the first pickup whose 40-by-40 box above its
                                                // sprite holds the tap is collected. Misses move on
                                                // to the next index, and a hit consumes the tap and
                                                // ends the search.
                                                while (i < pickups.size()) {
                                                    if (touchX <= ((Pickup) pickups.get(i)).sprite.x - 20
                                                            || touchX >= ((Pickup) pickups.get(i)).sprite.x + 20
                                                            || touchY <= ((Pickup) pickups.get(i)).sprite.y - 40
                                                            || touchY >= ((Pickup) pickups.get(i)).sprite.y) {
                                                        i++;
                                                        continue;
                                                    }
                                                    ((Pickup) pickups.get(i)).collected = true;
                                                    ((Pickup) pickups.get(i)).timer = 0;
                                                    if (!soundMuted) {
                                                        GameContext.instance.playSound(9);
                                                    }
                                                    touchX = -1;
                                                    touchY = -1;
                                                    break;
                                                }
                                                // handleTouch runs after the base and pickup checks,
                                                // so it sees -1 coordinates when either of them
                                                // consumed the tap.
                                                handleTouch();
                                                // With no placements left, the tap opens page 6
                                                // through _Project instead of starting placement.
                                                // leavingToShop then diverts every later event.
                                                if (touchX > 180 && touchX < 215 && touchY > 280 && touchY < 320 && !placeLocked && !controlsLocked) {
                                                    if (!soundMuted) {
                                                        GameContext.instance.playSound(2);
                                                    }
                                                    if (controller.placeCount <= 0) {
                                                        if (!controlsLocked) {
                                                            leavingToShop = true;
                                                            _Project.page = 6;
                                                            _Project.instance.openPage();
                                                        }
                                                    } else {
                                                        beginPlacement();
                                                    }
                                                }
                                                // With no upgrades left, the tap opens page 8. With
                                                // towers present it builds markers and may enter
                                                // upgrading mode; an empty tower list produces only
                                                // the click sound.
                                                if (touchX > 270 && touchX < 305 && touchY > 280 && touchY < 320 && !itemsLocked && !controlsLocked) {
                                                    if (!soundMuted) {
                                                        GameContext.instance.playSound(2);
                                                    }
                                                    if (controller.upgradeCount <= 0) {
                                                        if (!controlsLocked) {
                                                            leavingToShop = true;
                                                            _Project.page = 8;
                                                            _Project.instance.openPage();
                                                        }
                                                    } else if (towers.size() != 0) {
                                                        // mark every tower that can still be upgraded
                                                        for (int j = 0; j < cells.size(); j++) {
                                                            for (int t = 0; t < towers.size(); t++) {
                                                                if (((Tower) towers.get(t)).cellId == ((Cell) cells.get(j)).id
                                                                        && ((Tower) towers.get(t)).level != 2) {
                                                                    markers.add(new Marker(((Cell) cells.get(j)).id, ((Cell) cells.get(j)).row,
                                                                            ((Cell) cells.get(j)).col, ((Tower) towers.get(t)).variant));
                                                                    upgrading = true;
                                                                    messageShown = true;
                                                                    maxedTowerCount = 0;
                                                                } else if (((Tower) towers.get(t)).cellId == ((Cell) cells.get(j)).id
                                                                        && ((Tower) towers.get(t)).level == 2) {
                                                                    maxedTowerCount++;
                                                                }
                                                            }
                                                        }
                                                        // Worked case, starting from 0: three towers all at
                                                        // level 2 add up to 3 with no reset, which matches
                                                        // towers.size(). Only the all-maxed message appears
                                                        // and upgrading stays false.
                                                        if (maxedTowerCount == towers.size()) {
                                                            allMaxedMessage = true;
                                                            messageShown = true;
                                                        }
                                                    }
                                                }
                                                // Evolving needs controller.evolveUnlocked and a
                                                // positive evolveCount. Otherwise the tap opens page
                                                // 2 when evolving is locked, or page 4 when the
                                                // count is empty.
                                                if (touchX > 90 && touchX < 125 && touchY > 280 && touchY < 320 && !evolveLocked && !controlsLocked) {
                                                    if (!soundMuted) {
                                                        GameContext.instance.playSound(2);
                                                    }
                                                    if (controller.evolveUnlocked) {
                                                        if (controller.evolveCount > 0) {
                                                            // mark every fully upgraded tower that has not evolved yet
                                                            for (int j = 0; j < cells.size(); j++) {
                                                                if (towers.size() != 0) {
                                                                    for (int t = 0; t < towers.size(); t++) {
                                                                        if (!((Tower) towers.get(t)).evolved && ((Tower) towers.get(t)).cellId
                                                                                == ((Cell) cells.get(j)).id
                                                                                && ((Tower) towers.get(t)).level == 2) {
                                                                            evolvedTowerCount = 0;
                                                                            markers.add(new Marker(((Cell) cells.get(j)).id,
                                                                                    ((Cell) cells.get(j)).row, ((Cell) cells.get(j)).col,
                                                                                    ((Tower) towers.get(t)).variant));
                                                                            evolving = true;
                                                                            messageShown = true;
                                                                        }
                                                                    }
                                                                }
                                                            }
                                                            // evolving was false on entry, because the bar only
                                                            // runs when no mode is active. Still being false
                                                            // here therefore means no tower was marked.
                                                            if (!evolving) {
                                                                for (int j = 0; j < towers.size(); j++) {
                                                                    if (((Tower) towers.get(j)).evolved) {
                                                                        evolvedTowerCount++;
                                                                    }
                                                                }
                                                                // For example, two towers that have both evolved
                                                                // give a count of 2 and the all-evolved message; one
                                                                // evolved tower out of two gives the no-maxed
                                                                // message instead.
                                                                if (evolvedTowerCount == towers.size()) {
                                                                    allEvolvedMessage = true;
                                                                    messageShown = true;
                                                                } else {
                                                                    noMaxedMessage = true;
                                                                    messageShown = true;
                                                                }
                                                            }
                                                        } else if (!controlsLocked) {
                                                            leavingToShop = true;
                                                            _Project.page = 4;
                                                            _Project.instance.openPage();
                                                        }
                                                    } else if (!controlsLocked) {
                                                        leavingToShop = true;
                                                        _Project.page = 2;
                                                        _Project.instance.openPage();
                                                    }
                                                }
                                                // The gold slot is also blocked while goldEffect is
                                                // playing, so a second tap cannot spend another item
                                                // during the effect.
                                                if (touchX > 225 && touchX < 260 && touchY > 280 && touchY < 320 && !itemsLocked && !controlsLocked
                                                        && !goldEffect.playing) {
                                                    if (!soundMuted) {
                                                        GameContext.instance.playSound(2);
                                                    }
                                                    if (controller.goldCount <= 0) {
                                                        if (!controlsLocked) {
                                                            leavingToShop = true;
                                                            _Project.page = 7;
                                                            _Project.instance.openPage();
                                                        }
                                                    } else if (gold < 9999) {
                                                        // Only the counter and the effect change here; this
                                                        // method never changes gold for this item.
                                                        controller.goldCount--;
                                                        goldEffect.playing = true;
                                                    } else {
                                                        goldFullMessage = true;
                                                        messageShown = true;
                                                    }
                                                }
                                                // Summon is refused while a summon is active,
                                                // pending or cooling down, on top of the usual slot
                                                // and lock checks.
                                                if (!summonCooling && !summonActive && !summonPending && touchX > 135 && touchX < 170 && touchY > 280 && touchY < 320
                                                        && !itemsLocked && !controlsLocked) {
                                                    if (!soundMuted) {
                                                        GameContext.instance.playSound(2);
                                                    }
                                                    if (controller.summonCount <= 0) {
                                                        if (!controlsLocked) {
                                                            leavingToShop = true;
                                                            _Project.page = 5;
                                                            _Project.instance.openPage();
                                                        }
                                                    } else if (!controlsLocked) {
                                                        // Config.enemyCount must be non-zero. Otherwise the
                                                        // summon is refused with noTargetMessage and the
                                                        // counter is kept.
                                                        if (Config.enemyCount != 0) {
                                                            controller.summonCount--;
                                                            // summon a unit on the last cell of the level's path
                                                            for (int j = 0; j < cells.size(); j++) {
                                                                if (((Cell) cells.get(j)).id == Config.paths[levelIndex][Config.paths[levelIndex].length - 1]) {
                                                                    // Cells are 40 units square. The marker sits at the
                                                                    // cell's bottom edge and the effect and unit at its
                                                                    // centre, so column 3, row 2 gives the marker (140,
                                                                    // 120) and the centre (140, 100).
                                                                    summonMarker.setPosition(((Cell) cells.get(j)).col * 40 + 20,
                                                                            ((Cell) cells.get(j)).row * 40 + 40);
                                                                    targetEffect.setPosition(((Cell) cells.get(j)).col * 40 + 20,
                                                                            ((Cell) cells.get(j)).row * 40 + 20);
                                                                    targetEffect.setFrame(0);
                                                                    summonPathIndex = Config.paths[levelIndex].length - 1;
                                                                    // The summoned unit's fields are set by hand:
                                                                    // moveTimer, stepCount and state start at 0, and
                                                                    // maxHealth is copied from health so the unit starts
                                                                    // at full health.
                                                                    Unit unit = new Unit(4, 0);
                                                                    unit.sprite.setPosition(((Cell) cells.get(j)).col * 40 + 20,
                                                                            ((Cell) cells.get(j)).row * 40 + 20);
                                                                    unit.speed = summonSpeed;
                                                                    unit.moveTimer = 0;
                                                                    unit.health = 10000;
                                                                    unit.maxHealth = unit.health;
                                                                    unit.power = 15;
                                                                    unit.stepCount = 0;
                                                                    unit.state = 0;
                                                                    unit.pathIndex = summonPathIndex;
                                                                    units.add(unit);
                                                                }
                                                            }
                                                            if (!soundMuted) {
                                                                GameContext.instance.playSound(4);
                                                            }
                                                            // Setting summonActive here keeps further summon
                                                            // taps out until it is cleared.
                                                            summonActive = true;
                                                            cellHighlighted = false;
                                                            cellSelected = false;
                                                        } else {
                                                            noTargetMessage = true;
                                                            messageShown = true;
                                                        }
                                                    }
                                                }
                                                // With no heals left, the tap opens page 9.
                                                // Otherwise it adds one life if lives is below 10,
                                                // or shows livesFullMessage.
                                                if (touchX > 315 && touchX < 350 && touchY > 280 && touchY < 320 && !itemsLocked && !controlsLocked) {
                                                    if (!soundMuted) {
                                                        GameContext.instance.playSound(2);
                                                    }
                                                    if (controller.healCount <= 0) {
                                                        if (!controlsLocked) {
                                                            leavingToShop = true;
                                                            _Project.page = 9;
                                                            _Project.instance.openPage();
                                                        }
                                                    } else if (lives < 10) {
                                                        lives++;
                                                        controller.healCount--;
                                                        Button effect = this.healEffect;
                                                        // The heal effect is rewound to its first image. An
                                                        // empty image sequence throws
                                                        // ArrayIndexOutOfBoundsException instead of reading
                                                        // index 0.
                                                        if (effect.sequenceLength() <= 0) {
                                                            throw new ArrayIndexOutOfBoundsException();
                                                        }
                                                        effect.sequenceIndex = 0;
                                                        effect.showImage(effect.imageAt(effect.sequenceIndex));
                                                        // the base sprite shows how many lives are left
                                                        if (lives >= 5 && lives <= 9) {
                                                            for (int j = 0; j < units.size(); j++) {
                                                                if (((Unit) units.get(j)).kind == 1) {
                                                                    ((Unit) units.get(j)).sprite.setFrame(1);
                                                                }
                                                            }
                                                        } else if (lives < 5 && lives > 0) {
                                                            for (int j = 0; j < units.size(); j++) {
                                                                if (((Unit) units.get(j)).kind == 1) {
                                                                    ((Unit) units.get(j)).sprite.setFrame(2);
                                                                }
                                                            }
                                                        } else if (lives == 0) {
                                                            for (int j = 0; j < units.size(); j++) {
                                                                if (((Unit) units.get(j)).kind == 1) {
                                                                    ((Unit) units.get(j)).sprite.setFrame(3);
                                                                }
                                                            }
                                                        } else {
                                                            for (int j = 0; j < units.size(); j++) {
                                                                if (((Unit) units.get(j)).kind == 1) {
                                                                    ((Unit) units.get(j)).sprite.setFrame(0);
                                                                }
                                                            }
                                                        }
                                                        healing = true;
                                                        cellHighlighted = false;
                                                        cellSelected = false;
                                                    } else {
                                                        livesFullMessage = true;
                                                        messageShown = true;
                                                    }
                                                }
                                                // The speed, pause and menu buttons are centred on
                                                // (415, 305), (375, 305) and (465, 305). Their boxes
                                                // come from each button's current width and height.
                                                if (touchX > 415 - speedButton.width() / 2 && touchX < speedButton.width() / 2 + 415
                                                        && touchY > 305 - speedButton.height() / 2 && touchY < speedButton.height() / 2 + 305) {
                                                    if (fastForward) {
                                                        fastForward = false;
                                                        speedButton.setFrame(0);
                                                        cellHighlighted = false;
                                                        cellSelected = false;
                                                        // Turning fast mode off restores tickDelay 20 and
                                                        // clears surface.fastMode. Turning it on sets only
                                                        // tickDelay 40 here.
                                                        GameSurface.tickDelay = 20;
                                                        _Project.instance.surface.fastMode = false;
                                                        if (!soundMuted) {
                                                            GameContext.instance.playSound(2);
                                                        }
                                                    } else {
                                                        fastForward = true;
                                                        speedButton.setFrame(1);
                                                        cellHighlighted = false;
                                                        cellSelected = false;
                                                        GameSurface.tickDelay = 40;
                                                        if (!soundMuted) {
                                                            GameContext.instance.playSound(2);
                                                        }
                                                    }
                                                }
                                                if (touchX > 375 - pauseButton.width() / 2 && touchX < pauseButton.width() / 2 + 375
                                                        && touchY > 305 - pauseButton.height() / 2 && touchY < pauseButton.height() / 2 + 305) {
                                                    if (!soundMuted) {
                                                        GameContext.instance.playSound(2);
                                                    }
                                                    // The pause button alternates between frames 2 and 3
                                                    // and clears the cell selection both ways.
                                                    if (pauseToggled) {
                                                        pauseToggled = false;
                                                        pauseButton.setFrame(2);
                                                        cellHighlighted = false;
                                                        cellSelected = false;
                                                    } else {
                                                        pauseToggled = true;
                                                        pauseButton.setFrame(3);
                                                        cellHighlighted = false;
                                                        cellSelected = false;
                                                    }
                                                }
                                                // handlePress2 runs after the pause button and
                                                // before the menu button. Neither of those resets
                                                // the coordinates, so it sees the same release
                                                // position.
                                                handlePress2();
                                                if (touchX > 465 - menuButton.width() / 2 && touchX < menuButton.width() / 2 + 465
                                                        && touchY > 305 - menuButton.height() / 2 && touchY < menuButton.height() / 2 + 305) {
                                                    if (!soundMuted) {
                                                        GameContext.instance.playSound(2);
                                                    }
                                                    // The menu button shows frame 5 while the menu is
                                                    // open and frame 4 while it is closed. Opening it
                                                    // sends the next release to the menu rows.
                                                    if (menuOpen) {
                                                        menuOpen = false;
                                                        menuButton.setFrame(4);
                                                        cellHighlighted = false;
                                                        cellSelected = false;
                                                    } else {
                                                        menuOpen = true;
                                                        menuButton.setFrame(5);
                                                        cellHighlighted = false;
                                                        cellSelected = false;
                                                    }
                                                }
                                            } else if (placing) {
                                                handleTapSelect();
                                            } else if (upgrading) {
                                                handleTapHighlight();
                                            } else if (evolving) {
                                                handleTapRemove();
                                            }
                                            // Every release in this branch restores pressed slot
                                            // frames to idle, even one that lands elsewhere, so a
                                            // drag off a slot never leaves it highlighted.
                                            if (evolveButton.frame == 1) {
                                                evolveButton.setFrame(0);
                                            }
                                            if (summonButton.frame == 3) {
                                                summonButton.setFrame(2);
                                            }
                                            if (placeButton.frame == 5) {
                                                placeButton.setFrame(4);
                                            }
                                            if (goldButton.frame == 7) {
                                                goldButton.setFrame(6);
                                            }
                                            if (upgradeButton.frame == 9) {
                                                upgradeButton.setFrame(8);
                                            }
                                            if (healButton.frame == 11) {
                                                healButton.setFrame(10);
                                            }
                                        } else {
                                            // Menu rows return to their idle frames before the row
                                            // actions run, including the extra menu button's pair
                                            // 10/11.
                                            if (resumeButton.frame == 1) {
                                                resumeButton.setFrame(0);
                                            }
                                            if (restartButton.frame == 3) {
                                                restartButton.setFrame(2);
                                            }
                                            if (quitButton.frame == 5) {
                                                quitButton.setFrame(4);
                                            }
                                            if (menuExtraButton.frame == 11) {
                                                menuExtraButton.setFrame(10);
                                            }
                                            if (!isPaused) {
                                                // Rows are 130 units wide (x 175–305) and 40 tall,
                                                // at y 100, 145 and 190. The resume row only closes
                                                // the menu.
                                                if (touchX > 175 && touchX < 305 && touchY > 100 && touchY < 140) {
                                                    menuOpen = false;
                                                    if (!soundMuted) {
                                                        GameContext.instance.playSound(2);
                                                    }
                                                }
                                                if (touchX > 175 && touchX < 305 && touchY > 145 && touchY < 185) {
                                                    // Restart clears waveIndex and closes the menu
                                                    // before calling setMode((byte) 12).
                                                    waveIndex = 0;
                                                    menuOpen = false;
                                                    setMode((byte) 12);
                                                    if (!soundMuted) {
                                                        GameContext.instance.playSound(2);
                                                    }
                                                }
                                                if (touchX > 175 && touchX < 305 && touchY > 190 && touchY < 230) {
                                                    if (!soundMuted) {
                                                        GameContext.instance.playSound(2);
                                                    }
                                                    // Quit does not act directly. It shows a
                                                    // confirmation dialog on _Project.context whose
                                                    // positive and negative buttons are handled by
                                                    // ConfirmClickListener and CancelClickListener, each
                                                    // given this screen.
                                                    new AlertDialog.Builder(_Project.context).setTitle("\u6ce8\u610f")
                                                            .setMessage("\u662f\u5426\u8fd4\u56de\u9009\u62e9\u5173\u5361\u754c\u9762")
                                                            .setPositiveButton("\u662f", new ConfirmClickListener(this))
                                                            .setNegativeButton("\u5426", new CancelClickListener(this)).show();
                                                }
                                                toggleSoundButton();
                                                toggleMusicButton();
                                                handleSoundToggle();
                                            } else {
                                                // While paused, handleRelease replaces the row
                                                // actions and the toggles.
                                                handleRelease();
                                            }
                                        }
                                    } else {
                                        // All four result buttons are forced back to idle (left 0,
                                        // right 2) before the panel action runs, so no highlight
                                        // outlives the release.
                                        if (victoryLeftButton.frame != 0) {
                                            victoryLeftButton.setFrame(0);
                                        }
                                        if (victoryRightButton.frame != 2) {
                                            victoryRightButton.setFrame(2);
                                        }
                                        if (defeatLeftButton.frame != 0) {
                                            defeatLeftButton.setFrame(0);
                                        }
                                        if (defeatRightButton.frame != 2) {
                                            defeatRightButton.setFrame(2);
                                        }
                                        // Victory takes precedence over defeat when both flags are
                                        // set; with only resultPending set, neither handler runs.
                                        if (victoryShown) {
                                            handleLevelSelect();
                                        } else if (defeatShown) {
                                            handleConfirmTouch();
                                        }
                                    }
                                } else if (!hintBlocking) {
                                    // With the base menu open outside the tutorial, the release
                                    // goes to handleTap.
                                    handleTap();
                                }
                            } else {
                                // tutorial steps
                                switch (tutorialStep) {
                                    case 0:
                                        // Step 0 takes two taps: first inside (160–200, 160–200),
                                        // then inside (120–160, 120–160).
                                        if (!guideTapped) {
                                            if (touchX > 160 && touchX < 200 && touchY > 160 && touchY < 200) {
                                                guideTapped = true;
                                                if (!soundMuted) {
                                                    GameContext.instance.playSound(2);
                                                }
                                            }
                                            break;
                                        }
                                        if (touchX > 120 && touchX < 160 && touchY > 120 && touchY < 160) {
                                            guideTapped = false;
                                            // hintBlocking is cleared and set again around
                                            // spawnUnit(0), so the tutorial switch keeps receiving
                                            // releases for step 1.
                                            hintBlocking = false;
                                            guideX = 160;
                                            guideY = 160;
                                            guideCellId = 52;
                                            spawnUnit(0);
                                            tutorialStep++;
                                            hintBlocking = true;
                                            if (!soundMuted) {
                                                GameContext.instance.playSound(12);
                                            }
                                        }
                                        break;
                                    case 1:
                                        // Step 1 likewise needs a tap at (160–200, 160–200)
                                        // followed by one at (200–240, 160–200).
                                        if (!upgradeTapped) {
                                            if (touchX > 160 && touchX < 200 && touchY > 160 && touchY < 200) {
                                                upgradeTapped = true;
                                                if (!soundMuted) {
                                                    GameContext.instance.playSound(2);
                                                }
                                            }
                                            break;
                                        }
                                        if (touchX > 200 && touchX < 240 && touchY > 160 && touchY < 200) {
                                            for (int i = 0; i < towers.size(); i++) {
                                                // The upgrade cost is indexed by tower type and the
                                                // next level. For example, a level-0 tower of type 1
                                                // costs Config.upgradeCosts[1][1], and it is paid
                                                // only when gold covers it.
                                                if (((Tower) towers.get(i)).cellId == guideCellId && ((Tower) towers.get(i)).level != 2
                                                        && gold >= Config.upgradeCosts[((Tower) towers.get(i)).type][((Tower) towers.get(i)).level + 1]) {
                                                    gold -= Config.upgradeCosts[((Tower) towers.get(i)).type][((Tower) towers.get(i)).level + 1];
                                                    ((Tower) towers.get(i)).attackTimer = 0;
                                                    ((Tower) towers.get(i)).frameTimer = 0;
                                                    ((Tower) towers.get(i)).level++;
                                                    ((Tower) towers.get(i)).levelUpEffect.playing = true;
                                                    ((Tower) towers.get(i)).levelUpEffect.setPosition(((Tower) towers.get(i)).x, ((Tower) towers.get(i)).y + 5);
                                                    ((Tower) towers.get(i)).levelUpEffect.setFrame(0);
                                                    if (!soundMuted) {
                                                        GameContext.instance.playSound(15);
                                                    }
                                                }
                                            }
                                            // The step advances even when no tower was upgraded,
                                            // for instance when gold is short.
                                            upgradeMenuShown = false;
                                            sellMenuShown = false;
                                            menuTimer = 0;
                                            hintBlocking = false;
                                            hintDismissed = true;
                                            if (!soundMuted) {
                                                GameContext.instance.playSound(2);
                                            }
                                            upgradeTapped = false;
                                            tutorialStep++;
                                        }
                                        break;
                                    case 2:
                                        // Step 2 accepts a tap anywhere on screen but does not
                                        // advance the step; it only lifts the blocking hint.
                                        if (touchX > 0 && touchX < 480 && touchY > 0 && touchY < 320) {
                                            hintBlocking = false;
                                            hintDismissed = true;
                                            if (!soundMuted) {
                                                GameContext.instance.playSound(2);
                                            }
                                        }
                                        break;
                                    case 3:
                                        // Step 3 collects the first pickup whose 40-by-40 box
                                        // holds the tap, then advances and consumes the tap.
                                        for (; index < pickups.size(); index++) {
                                            if (touchX > ((Pickup) pickups.get(index)).sprite.x - 20 && touchX < ((Pickup) pickups.get(index)).sprite.x + 20
                                                    && touchY > ((Pickup) pickups.get(index)).sprite.y - 40 && touchY < ((Pickup) pickups.get(index)).sprite.y) {
                                                ((Pickup) pickups.get(index)).collected = true;
                                                tutorialStep++;
                                                touchX = -1;
                                                touchY = -1;
                                                if (!soundMuted) {
                                                    GameContext.instance.playSound(2);
                                                }
                                                break;
                                            }
                                        }
                                        break;
                                    case 4:
                                        // Step 4 accepts only the place slot and starts placement
                                        // without checking controller.placeCount.
                                        if (touchX > 180 && touchX < 215 && touchY > 280 && touchY < 320) {
                                            beginPlacement();
                                            tutorialStep++;
                                            if (!soundMuted) {
                                                GameContext.instance.playSound(2);
                                            }
                                        }
                                        break;
                                    case 5:
                                        // Step 5 fixes the guide on cell 28 at (160, 80) before
                                        // calling handleTapSelect, and does not advance the step.
                                        if (touchX > 160 && touchX < 200 && touchY > 80 && touchY < 120) {
                                            hintBlocking = false;
                                            guideX = 160;
                                            guideY = 80;
                                            guideCellId = 28;
                                            handleTapSelect();
                                            hintDismissed = true;
                                            if (!soundMuted) {
                                                GameContext.instance.playSound(2);
                                            }
                                        }
                                        break;
                                    case 6:
                                        // Step 6 accepts a tap inside (30–120, 30–120), marks the
                                        // pickup hint done and hands the tap to handleTouch
                                        // without advancing.
                                        if (touchX > 30 && touchX < 120 && touchY > 30 && touchY < 120) {
                                            hintBlocking = false;
                                            hintDismissed = true;
                                            pickupHintDone = true;
                                            handleTouch();
                                            if (!soundMuted) {
                                                GameContext.instance.playSound(2);
                                            }
                                        }
                                        break;
                                    case 7:
                                        // Step 7 opens the base menu and sets hintBlocking, so the
                                        // next releases still come to this switch instead of
                                        // handleTap.
                                        if (touchX > baseX - 20 && touchX < baseX + 20 && touchY > baseY - 60 && touchY < baseY) {
                                            baseHintShown = false;
                                            baseMenuOpen = true;
                                            if (!soundMuted) {
                                                GameContext.instance.playSound(2);
                                            }
                                            hintBlocking = true;
                                            tutorialStep++;
                                        }
                                        break;
                                    case 8:
                                        // Tutorial buttons use the same box rule as the dialog
                                        // button: centred on x and extending height above y.
                                        if (touchX > tutorialBaseButton.x - tutorialBaseButton.width() / 2
                                                && touchX < tutorialBaseButton.x + tutorialBaseButton.width() / 2
                                                && touchY > tutorialBaseButton.y - tutorialBaseButton.height()
                                                && touchY < tutorialBaseButton.y) {
                                            tutorialStep++;
                                            hintDismissed = true;
                                            if (!soundMuted) {
                                                GameContext.instance.playSound(2);
                                            }
                                            tutorialBaseButton.setFrame(1);
                                        }
                                        break;
                                    case 9:
                                        if (touchX > tutorialItemButton.x - tutorialItemButton.width() / 2
                                                && touchX < tutorialItemButton.x + tutorialItemButton.width() / 2
                                                && touchY > tutorialItemButton.y - tutorialItemButton.height()
                                                && touchY < tutorialItemButton.y) {
                                            // Step 9 clears evolveLocked so the evolve slot can be
                                            // used from step 11 on.
                                            evolveLocked = false;
                                            tutorialStep++;
                                            tutorialItemButton.setFrame(12);
                                            if (!soundMuted) {
                                                GameContext.instance.playSound(2);
                                            }
                                        }
                                        break;
                                    case 10:
                                        if (touchX > tutorialOkButton.x - tutorialOkButton.width() / 2
                                                && touchX < tutorialOkButton.x + tutorialOkButton.width() / 2
                                                && touchY > tutorialOkButton.y - tutorialOkButton.height()
                                                && touchY < tutorialOkButton.y) {
                                            // Step 10 closes the base menu and clears
                                            // controlsLocked, which frees the item bar.
                                            baseMenuOpen = false;
                                            controlsLocked = false;
                                            tutorialStep++;
                                            hintVisible = true;
                                            if (!soundMuted) {
                                                GameContext.instance.playSound(2);
                                            }
                                        }
                                        break;
                                    case 11:
                                        // Step 11 advances on any tap of the evolve slot. The 160
                                        // gold and spawnUnit(10) follow only if cell 28 is found
                                        // with occupied equal to 0.
                                        if (touchX > 90 && touchX < 125 && touchY > 280 && touchY < 320) {
                                            tutorialStep++;
                                            if (!soundMuted) {
                                                GameContext.instance.playSound(2);
                                            }
                                            for (; index < cells.size(); index++) {
                                                if (((Cell) cells.get(index)).id == 28 && ((Cell) cells.get(index)).occupied == 0) {
                                                    guideX = 160;
                                                    guideY = 80;
                                                    guideCellId = 28;
                                                    gold += 160;
                                                    spawnUnit(10);
                                                    break;
                                                }
                                            }
                                        }
                                        break;
                                    case 12:
                                        if (touchX > 160 && touchX < 200 && touchY > 80 && touchY < 120) {
                                            // Step 12 forces every tower on cell 28 to level 2 and
                                            // maxed with no gold spent. It also sets
                                            // tutorialClosing, which stops all later presses.
                                            for (int i = 0; i < towers.size(); i++) {
                                                if (((Tower) towers.get(i)).cellId == 28) {
                                                    ((Tower) towers.get(i)).level = 2;
                                                    cellHighlighted = false;
                                                    cellSelected = false;
                                                    ((Tower) towers.get(i)).maxed = true;
                                                    tutorialClosing = true;
                                                    ((Tower) towers.get(i)).baseSprite.setFrame(0);
                                                    ((Tower) towers.get(i)).topSprite.setFrame(0);
                                                    if (!soundMuted) {
                                                        GameContext.instance.playSound(2);
                                                        GameContext.instance.playSound(3);
                                                    }
                                                }
                                            }
                                            // These run whenever the tap hits the region, even if
                                            // no tower stood on cell 28.
                                            hintBlocking = false;
                                            tutorialFinished = true;
                                            itemsLocked = false;
                                            baseHintShown = false;
                                        }
                                        break;
                                    default:
                                        break;
                                }
                            }
                        } else {
                            // dialog: advance to the next line or close it
                            if (dialogNextButton.frame != 0) {
                                dialogNextButton.setFrame(0);
                            }
                            if (touchX > 240 - dialogNextButton.width() / 2 && touchX < dialogNextButton.width() / 2 + 240
                                    && touchY > dialogNextButton.y - dialogNextButton.height() && touchY < dialogNextButton.y) {
                                dialogProgress = 0;
                                if (dialogLine != Config.dialogs[levelIndex].length - 1) {
                                    dialogLine++;
                                } else {
                                    dialogOpen = false;
                                    // On level 1, closing the dialog calls exitGame() unless
                                    // controller.hasRetry is set.
                                    if (levelIndex == 1 && !controller.hasRetry) {
                                        exitGame();
                                    }
                                    // On level 0, closing the dialog starts the tutorial from step
                                    // 0 with the hint blocking, so the next releases go to the
                                    // tutorial switch.
                                    if (levelIndex == 0) {
                                        hintBlocking = true;
                                        hintVisible = true;
                                        hintDismissed = false;
                                        tutorialFinished = false;
                                        hintTimer = 0;
                                        tutorialStep = 0;
                                        tutorialIntroShown = true;
                                        tutorialArrowShown = true;
                                        tutorialActive = true;
                                        pickupHintDone = false;
                                        if (!soundMuted) {
                                            GameContext.instance.playSound(2);
                                        }
                                    }
                                }
                                if (!soundMuted) {
                                    GameContext.instance.playSound(2);
                                }
                            }
                        }
                    }
                } else {
                    // Reached when interrupted, loading or leavingToShop is set. The release
                    // resumes music after an interruption and clears only interrupted.
                    if (!musicMuted && interrupted) {
                        GameContext.instance.resumeMusic();
                    }
                    interrupted = false;
                    touchX = -1;
                    touchY = -1;
                }
            }
            // Every release ends by clearing all stored positions to -1 and latching inputState at
            // 1, which blocks both paths on later events.
            touchX = -1;
            touchY = -1;
            pressX = -1;
            pressY = -1;
            hoverX = -1;
            hoverY = -1;
            inputState = 1;
        }
        event.getAction();
    }
}

/*
 * Runs one frame of a battle in which enemies walk a grid path, cost lives when they reach its end
 * and pay gold when killed, and handles touch press and release on two buttons. updateGame is a
 * chain of early returns for modal states (banner, cutscene, end dialog, HUD). After them come the
 * placement of a pending unit, wave spawning driven by the static tables and counters in Levels
 * and Config, per-enemy status timers, movement, leaks and deaths, and then the other battle
 * subsystems in a fixed order. Static fields such as phase, gold, lives, difficulty and levelIndex
 * are shared by every instance and hold state that lasts across frames. handlePress and
 * handleRelease work as a pair: the press shows a button's pressed frame and the release restores
 * the resting frame and carries out the action.
 */
package RalriNo.ProjectA16.battle;

import android.graphics.Bitmap;
import com.game.graphics.ImageUtil;
import com.game.ui.widget.Button;
import java.util.ArrayList;
import java.util.Calendar;

// Battle screen: the per-frame battle update (waves, enemy movement, damage, drops and the
// tutorial steps) and the press and release handling of the page and close buttons.
public final class BattleScreen {

    /**
     * Static, so it is shared across instances; the only write in this code clears it, when a
     * release lands on the close button.
     */
    static boolean isPaused;
    static boolean isLocked;

    /**
     * Step counter for the scripted sequence on level 0: it is incremented when a banner is
     * raised, set to 7 on wave 4, and compared with 12 and 9 to gate tutorial behaviour.
     */
    public static int phase;
    /**
     * Where the scripted kill on level 0, wave 2 happened; the item dropped at that moment is
     * placed here.
     */
    public static int spawnX;
    public static int spawnY;
    /**
     * Set inside the boss reward loop, which always ends with the last branch, so after a boss
     * kill these hold 80 and 80.
     */
    public static int baseX;
    public static int baseY;
    /**
     * Every reward path caps this at 9999 instead of letting it grow past that value.
     */
    public static int gold;
    /**
     * Full lives is 10: that value drives the idle animation cycle and the best rating. Leaking
     * enemies subtract their damage, and any value of zero or below marks the game as lost.
     */
    public static int lives;
    /**
     * Used as the wave index into the Levels tables; it advances by one after each inter-wave
     * pause and stops at stageCounts[levelIndex] - 1, the last wave.
     */
    public static int difficulty;
    /**
     * Stage index used as the first subscript of every Levels and Config table and of the
     * controller's per-stage arrays; stage 0 carries the scripted tutorial checks.
     */
    public static int levelIndex;

    public Bitmap[] animFrames;
    public int hudOffset;
    public Button actionButton;
    public int nextTowerId;
    public boolean inBattle;
    public Bitmap backImage;
    public Bitmap overlayImage;
    /**
     * Toggles between 0 and 1 on each release over the page arrow, and picks which pair of arrow
     * frames is shown.
     */
    public int cursorIndex;
    public Button pageArrow;
    /**
     * Uses frame 14 at rest and 15 while pressed; its hit box extends upward from centerY rather
     * than being centred on it.
     */
    public Button closeButton;
    /**
     * Cleared when a boss dies; on stage 0, wave 4 it must be set while no boss has been defeated
     * for the banner to be raised.
     */
    public boolean advanceStage;
    public boolean bossSeen;
    public boolean hintShown;
    int inputState;
    public boolean dialogShown;
    public boolean gameLost;
    public boolean levelUpShown;
    /**
     * Scratch counter that must be zero before the recount after a kill; the code resets it
     * whenever the count comes out non-zero.
     */
    public int enemiesLeft;
    GameContext controller;
    public Button bossButton;
    public boolean inMenu;
    public boolean hudVisible;
    public boolean bossMode;
    public boolean cutsceneActive;
    /**
     * Rating of 1 to 3 derived from the lives left when the end dialog is up, then stored as the
     * stage's best result.
     */
    public int difficultyLevel;
    /**
     * Set outside this code; while it is true, most of the frame update waits until the unit is
     * placed, which happens when bossAnim reaches frame 30.
     */
    public boolean hasPendingMove;
    public boolean gameEnding;
    public boolean canAct;
    public int touchY;
    public int downX;
    public int downY;
    /**
     * Holds a tile id, not a popup kind: the drag check looks for the cell with this id, and boss
     * kills set it to 13, 14, 25 and 26, the same ids whose cells are then marked occupied.
     */
    public int popupType;
    public boolean finalWaveShown;
    public boolean dragging;
    public boolean bonusReady;
    public boolean boardPressed;
    /**
     * Spawn origin for new enemies; the mover is placed 10 pixels below spawnStartY.
     */
    public int spawnStartX;
    public int spawnStartY;
    public boolean levelAdvanced;
    public int touchX;
    public Bitmap overlayBitmap;
    /**
     * Countdown that ends the bonus when it reaches exactly zero; it has to hold a positive value
     * when bonusFinished and bonusActive both become true.
     */
    public int pressTicks;
    public boolean bonusActive;
    public boolean bonusFinished;
    public boolean titleFinished;
    public Button spawnTrigger;
    /**
     * Incremented once per placed unit and stored in that unit's posX field.
     */
    public int unitSerial;
    /**
     * Incremented once per spawned enemy and copied into the enemy's id, so ids are unique within
     * a run of this counter.
     */
    public int ownerId;
    public Bitmap pauseBitmap;
    public Button indicator;
    public Button bossAnim;
    /**
     * Idle-cycle counter used at full lives: it counts 0 to 100, 101 means a random animation is
     * playing, and it goes back to 0 once a team 1 enemy's animation is done.
     */
    public int bossPhase;
    public boolean menuActive;
    public boolean bombActive;
    public boolean fireActive;
    public boolean active;
    public boolean gameOver;
    private boolean dialogOpen;
    private boolean bannerPending;
    private boolean bannerShown;
    private boolean bossWave;
    private boolean bossDefeated;
    private boolean aborted;
    private boolean bannerVisible;
    public boolean dragging2;
    public boolean extraFlag;
    public boolean busy;
    public boolean animating;
    public Bitmap[] frames;
    public Bitmap[] altFrames;
    public Bitmap iconBitmap;
    public Bitmap crossIcon;
    public Bitmap frameBitmap;
    public Bitmap panelBitmap;
    public Bitmap titleBitmap;
    public Button btnUpgrade;
    public Button confirmButton;
    public int animFrame;
    public int flashTimer;
    public Bitmap cursorBitmap;
    public byte cursorType;
    Calendar clock;
    /**
     * Elements are cast to Enemy; team 0 entries walk the path and team 1 entries only play
     * animations that reflect lives and the idle cycle.
     */
    public ArrayList enemies;
    /**
     * Elements are cast to Actor; an Actor's hp field holds the id of the tile it stands on, which
     * is how tile state and unit removal find it.
     */
    public ArrayList units;
    public ArrayList effects;
    /**
     * Elements are cast to Tile; state 0 is treated as free and state 2 as occupied by the
     * placement, boss and drag code.
     */
    public ArrayList cells;
    /**
     * Emptied in full whenever a pending unit is placed.
     */
    public ArrayList pendingSpawns;
    public ArrayList bullets2;
    public ArrayList items2;
    /**
     * Tile id assigned to the next placed unit; the cell with this id is marked state 2 at
     * placement.
     */
    public int towerTypeId;
    public boolean soundMuted;

    /**
     * Acts on a release at touchX, touchY: toggles the page cursor if the arrow was hit, always
     * resets both buttons to their resting frames, and unpauses if the close button was hit. Hit
     * tests use strict comparisons, so a release exactly on an edge misses.
     */
    public final void handleRelease() {

        // Centred box test: with centerX 400 and width 60, touchX must lie strictly between 370
        // and 430, and the same rule applies on the vertical axis with the height.
        if (touchX > pageArrow.centerX - pageArrow.getWidth() / 2 && touchX < pageArrow.centerX + pageArrow.getWidth() / 2 && touchY > pageArrow.centerY - pageArrow.getHeight() / 2 && touchY < pageArrow.centerY + pageArrow.getHeight() / 2) {
            if (!soundMuted) {
                GameContext.instance.playSound(2);
            }

            if (cursorIndex == 0) {
                cursorIndex = 1;
            } else {
                cursorIndex = 0;
            }

        }

        // Resting frames are 2 for cursor 0 and 0 for cursor 1, each one below the pressed frames
        // 3 and 1 that handlePress sets, so the arrow drops out of its pressed look on every
        // release.
        if (cursorIndex == 0) {
            if (pageArrow.frame != 2) {
                pageArrow.setFrame(2);
            }
        } else if (pageArrow.frame != 0) {
            pageArrow.setFrame(0);
        }

        // Restored on every release, even one that misses, so a press that slides off the button
        // does not leave it drawn as pressed.
        if (closeButton.frame != 14) {
            closeButton.setFrame(14);
        }

        // Vertical range is centerY - height up to centerY, which matches the box used in
        // handlePress; with centerY 50 and height 30, touchY must be strictly between 20 and 50.
        if (touchX > closeButton.centerX - closeButton.getWidth() / 2 && touchX < closeButton.centerX + closeButton.getWidth() / 2 && touchY > closeButton.centerY - closeButton.getHeight() && touchY < closeButton.centerY) {
            if (!soundMuted) {
                GameContext.instance.playSound(2);
            }

            isPaused = false;


        }

    }

    /**
     * Advances the battle by one frame. The order of the early returns sets priority: frozen or
     * finished states first, then the banner, cutscenes, the end-of-stage bookkeeping and the HUD,
     * and only then placement, spawning, enemy updates and the other subsystems. The bonus
     * countdown at the end runs whenever the HUD check is passed.
     */
    final void updateGame() {

        // dragging2 is set by the scripted step on stage 0, wave 6, so an enemy reaching the
        // second path tile there halts all updates until it is cleared elsewhere.
        if (!inBattle || dragging2 || gameOver || dialogOpen) {
            return;
        }

        // While a banner is pending nothing else moves; on stage 0, wave 2, the only work done is
        // resetting the bonus state when the board was pressed during the boss wave.
        if (bannerPending) {

            if (levelIndex == 0) {
                if (difficulty == 2 && bossWave && boardPressed) {
                    bonusActive = false;
                    bonusFinished = false;
                    pressTicks = 0;

                    boardPressed = false;
                }
            }

            return;

        }

        if (aborted || cutsceneActive) {
            return;
        }

        // Once an end state is reached, the update stops here every frame; the dialog branch
        // repeats on each frame it runs, which is why its table writes are guarded to raise or set
        // only.
        if (dialogShown || gameLost || levelUpShown) {
            if (dialogShown) {
                // For example, 10 lives gives 3, 7 gives 2 and 3 gives 1; values above 10 also
                // fall into the 2 branch, and the last test always passes when reached.
                if (lives == 10) {
                    difficultyLevel = 3;
                } else if (lives >= 5) {
                    difficultyLevel = 2;
                } else if (lives < 5) {
                    difficultyLevel = 1;
                }

                // Keeps the best rating: replaying a stage with a lower rating never lowers the
                // stored value.
                if (controller.stageCleared[levelIndex] < difficultyLevel) {

                    controller.stageCleared[levelIndex] = difficultyLevel;

                }

                // Unlocks the following stage only for stage indexes below 20, so index 20 is the
                // highest one this code unlocks.
                if (levelIndex < 20) {
                    if (!controller.stageUnlocked[levelIndex + 1]) {
                        controller.stageUnlocked[levelIndex + 1] = true;
                    }
                }

                GameContext host = _Project.instance.gameView.host;
                // Called on each frame while the dialog flag is set, after the rating and unlock
                // tables have been updated.
                GameContext.instance.recordProgress(_Project.instance.gameView.host);
            }
            return;
        }


        if (hudVisible) {
            return;
        }

        int bossSpawnItemType;
        Actor bossUnit;

        // Idle cycle at full lives: after 100 counted frames, a random choice of 0 or 1 plays
        // animation 6 or 5 on team 1 enemies, and the counter then waits at 101.
        if (lives == 10) {

            if (bossPhase < 100) {
                bossPhase++;
            }

            if (bossPhase == 100) {
                bossSpawnItemType = ImageUtil.randomIndex(2);
                if (bossSpawnItemType == 0) {
                    for (int i = 0; i < enemies.size(); i++) {
                        if (((Enemy) enemies.get(i)).team == 1) {
                            ((Enemy) enemies.get(i)).mover.playAnimation(6);
                        }
                    }
                } else if (bossSpawnItemType == 1) {
                    for (int i = 0; i < enemies.size(); i++) {
                        if (((Enemy) enemies.get(i)).team == 1) {
                            ((Enemy) enemies.get(i)).mover.playAnimation(5);
                        }
                    }
                }
                bossPhase = 101;
            }

            // The counter goes back to 0, and the 100-frame wait restarts, as soon as any team 1
            // enemy reports its animation finished, at which point animation 0 is restored on that
            // enemy.
            if (bossPhase == 101) {
                for (int i = 0; i < enemies.size(); i++) {
                    if (((Enemy) enemies.get(i)).team == 1) {
                        if (((Enemy) enemies.get(i)).mover.isDone()) {
                            ((Enemy) enemies.get(i)).mover.playAnimation(0);
                            bossPhase = 0;
                        }
                    }
                }
            }
        }



        // Placement waits for the placement animation to reach frame 30, so the unit appears at
        // that point of the animation rather than when the move was requested.
        if (hasPendingMove && bossAnim.getFrame() == 30) {


            if (levelIndex == 0) {
                // During the stage 0 boss wave the placed unit is always type 10, and units
                // standing on tile 28 are removed first; otherwise the type is a random pick of
                // 12.
                if (bossWave) {
                    for (int i = 0; i < units.size(); i++) {
                        if (((Actor) units.get(i)).hp == 28) {
                            units.remove(i);
                        }
                    }
                    bossSpawnItemType = 10;
                } else {
                    bossSpawnItemType = ImageUtil.randomIndex(12);
                }
            } else {
                bossSpawnItemType = ImageUtil.randomIndex(12);
            }

            bossUnit = new Actor(bossSpawnItemType);
            unitSerial++;
            // The new unit takes the placement animation's position, and its sprites are
            // positioned there; extraSprite and mainSprite are optional and only touched when
            // present.
            bossUnit.dirX = bossAnim.getX();
            bossUnit.dirY = bossAnim.getY();

            if (bossUnit.extraSprite != null) {
                bossUnit.extraSprite.setPosition(bossUnit.dirX, bossUnit.dirY);
                bossUnit.extraSprite.setLooping(true);
                bossUnit.extraSprite.setVisible(false);
            }

            if (bossUnit.mainSprite != null) {
                bossUnit.mainSprite.setVisible(false);
            }

            bossUnit.legSprite.setPosition(bossUnit.dirX, bossUnit.dirY);
            bossUnit.legSprite.setFrame(0);
            // The hp field stores the tile id here, and the loop below marks that tile as occupied
            // (state 2) so the drag check and later placements see it taken.
            bossUnit.hp = towerTypeId;
            bossUnit.posX = unitSerial;

            for (int i = 0; i < cells.size(); i++) {
                if (((Tile) cells.get(i)).id == bossUnit.hp) {
                    ((Tile) cells.get(i)).state = 2;
                }
            }

            pendingSpawns.removeAll(pendingSpawns);

            bossUnit.bodySprite.setVisible(false);
            bossUnit.stepCount = 0;

            if (!soundMuted)
                GameContext.instance.playSound(10);

            units.add(bossUnit);

            // Clearing these flags makes placement happen once per request and ends the boss-wave
            // and bonus state that led to it.
            hasPendingMove = false;
            bossWave = false;
            bonusReady = false;
            dragging = false;
        }


        // Placement, menus, ending and the canAct flag each block the whole simulation, but the
        // drag check further down still runs when only the inner menu or the bomb and fire flags
        // are set.
        if (!hasPendingMove && menuActive == false && gameEnding == false && canAct == false) {

            if (inMenu == false) {

                if (bombActive == false && fireActive == false) {


                    // Scripted waves on stage 0: wave 0 jumps to 2 and wave 3 to 4, and because
                    // the checks run in this order, a jump from 3 to 4 reaches the wave 4 check on
                    // the same frame.
                    if (levelIndex == 0 && difficulty == 0) {
                        difficulty = 2;
                    }

                    if (levelIndex == 0 && difficulty == 3) {
                        difficulty = 4;
                    }

                    if (levelIndex == 0 && difficulty == 4) {
                        if (advanceStage && !bossDefeated) {
                            bannerPending = true;
                            bannerVisible = true;
                            bannerShown = true;

                            phase++;
                        }
                    }

                    // A wave is a run of entries; entryIndex walks through
                    // entryCounts[levelIndex][difficulty] entries, and each entry spawns spawnGaps
                    // of its kind.
                    if (Levels.entryIndex < (Levels.entryCounts[levelIndex][difficulty])) {
                        controller.tick++;
                        // The spawn interval is always read from Config.spawnInterval[0][0],
                        // whatever the stage or wave; with an interval of 30, an enemy appears on
                        // ticks 30, 60, 90 and so on.
                        if (controller.tick % Config.spawnInterval[0][0] == 0) {
                            ownerId++;
                            // spawnedCount tracks enemies still alive and is decremented on each
                            // leak or kill, while totalSpawned counts spawns in the current wave
                            // for the entry boundaries below.
                            Config.spawnedCount++;
                            Config.totalSpawned++;
                            Enemy enemy = new Enemy(0, Levels.enemyKinds[levelIndex][difficulty][Levels.entryIndex]);
                            enemy.mover.setPosition(spawnStartX, spawnStartY + 10);
                            enemy.id = ownerId;
                            enemy.pathType = Levels.pathTypes[levelIndex][difficulty][Levels.entryIndex];

                            enemy.hp = Levels.hpValues[levelIndex][difficulty][Levels.entryIndex];
                            enemy.startHp = enemy.hp;
                            // Speed, reward and damage are looked up by pathType, while hp and
                            // kind come from the per-entry tables.
                            enemy.speed = Levels.speedValues[enemy.pathType];
                            enemy.rewardValue = Levels.rewardValues[enemy.pathType];
                            enemy.damage = Levels.damageValues[enemy.pathType];
                            // Every enemy starts on the first tile of the stage path, and tileId
                            // follows pathIndex as it advances.
                            enemy.tileId = Config.towerIds[levelIndex][0];

                            enemies.add(enemy);
                            spawnTrigger.setVisible(true);
                            if (!soundMuted) {
                                GameContext.instance.playSound(18);
                            }

                            if (levelIndex == 0 && phase == 12 && difficulty == 6) {
                                hintShown = false;

                                bonusReady = false;
                                boardPressed = false;
                            }
                        }
                        // Moves to the next entry once this entry's spawns are done: with gaps 3
                        // then 2, the entry changes after the 3rd spawn (limit 0 to 3) and again
                        // after the 5th (3 to 5).
                        if (Config.totalSpawned == (Config.spawnLimit
                                + Levels.spawnGaps[levelIndex][difficulty][Levels.entryIndex])) {
                            Config.spawnLimit += Levels.spawnGaps[levelIndex][difficulty][Levels.entryIndex];
                            Levels.entryIndex++;
                        }

                        if (levelIndex == 0 && phase == 12 && difficulty == 6) {
                            hintShown = false;

                            bonusReady = false;
                            boardPressed = false;
                        }
                    } else if (Config.spawnedCount == 0) {
                        // On the last wave the end dialog is raised; the sound plays once because
                        // the flag is checked before it is set.
                        if (difficulty >= Levels.stageCounts[levelIndex] - 1) {

                            if (!dialogShown && !soundMuted) {
                                GameContext.instance.playSound(16);
                            }

                            dialogShown = true;
                        } else {

                            // On stage 0, wave 4, a banner is raised and phase is set to 7 until
                            // bossSeen is set elsewhere.
                            if (levelIndex == 0 && difficulty == 4 && !bossSeen) {
                                bannerPending = true;
                                bannerVisible = true;
                                bannerShown = true;
                                phase = 7;
                            }

                            if (difficulty < Levels.stageCounts[levelIndex] - 1) {

                                // Announces the next wave when its first entry has a pathType of 3
                                // or more; waitTicks equals 1 only on the second frame of the
                                // pause, so the sound plays once.
                                if (Levels.pathTypes[levelIndex][difficulty + 1][0] >= 3) {

                                    if (controller.waitTicks == 1) {
                                        finalWaveShown = true;
                                        if (!soundMuted) {
                                            GameContext.instance.playSound(14);
                                        }
                                    }
                                }
                            }

                            // The pause between waves lasts 61 frames: waitTicks reaches 61 on the
                            // 61st frame, after which the wave index advances and every spawn
                            // counter and the entry index go back to zero.
                            controller.waitTicks++;
                            if (controller.waitTicks > 60) {
                                if (difficulty < Levels.stageCounts[levelIndex] - 1) {
                                    difficulty++;
                                    levelAdvanced = true;
                                }

                                controller.waitTicks = 0;
                                controller.tick = 0;
                                Config.totalSpawned = 0;
                                Config.spawnLimit = 0;
                                Levels.entryIndex = 0;

                                titleFinished = false;
                            } else {
                                titleFinished = true;
                            }
                        }
                    }


                    int dirOffset = 0;


                    if (enemies.size() != 0) {

                        for (int i = 0; i < enemies.size(); i++) {
                            // Only team 0 enemies are simulated; team 1 entries are left for the
                            // animation code elsewhere.
                            if (((Enemy) enemies.get(i)).team == 0) {

                                // Damage over time: flashTimer runs from 1 to 31 and hits
                                // multiples of 3 ten times (3 to 30), so each application costs 10
                                // hp and restarts the blink timer on each hit.
                                if (((Enemy) enemies.get(i)).flashing) {
                                    ((Enemy) enemies.get(i)).flashTimer++;
                                    if (((Enemy) enemies.get(i)).flashTimer % 3 == 0) {
                                        ((Enemy) enemies.get(i)).hp--;
                                        ((Enemy) enemies.get(i)).blinking = true;
                                        ((Enemy) enemies.get(i)).blinkTimer = 0;
                                    }
                                    if (((Enemy) enemies.get(i)).flashTimer > 30) {
                                        ((Enemy) enemies.get(i)).flashTimer = 0;
                                        ((Enemy) enemies.get(i)).flashing = false;
                                    }
                                }

                                if (((Enemy) enemies.get(i)).blinking) {
                                    ((Enemy) enemies.get(i)).blinkTimer++;
                                    if (((Enemy) enemies.get(i)).blinkTimer > 20) {
                                        ((Enemy) enemies.get(i)).blinkTimer = 0;
                                        ((Enemy) enemies.get(i)).blinking = false;
                                    }
                                }

                                // Step size for this frame: full speed by default, half for slowed
                                // or frozen (integer division, so speed 3 gives 1), and 0 while
                                // stunned, because the stun check comes last and overrides the
                                // others.
                                if (!((Enemy) enemies.get(i)).slowed && !((Enemy) enemies.get(i)).frozen && !((Enemy) enemies.get(i)).stunned) {
                                    dirOffset = ((Enemy) enemies.get(i)).speed;
                                } else {

                                    // Each effect lasts 31 frames before clearing itself; slowed
                                    // and frozen together still give half speed, not a quarter.
                                    if (((Enemy) enemies.get(i)).slowed) {
                                        dirOffset = ((Enemy) enemies.get(i)).speed / 2;
                                        ((Enemy) enemies.get(i)).slowTimer++;
                                        if (((Enemy) enemies.get(i)).slowTimer > 30) {
                                            ((Enemy) enemies.get(i)).slowed = false;
                                            ((Enemy) enemies.get(i)).slowTimer = 0;
                                        }
                                    }

                                    if (((Enemy) enemies.get(i)).frozen) {
                                        dirOffset = ((Enemy) enemies.get(i)).speed / 2;
                                        ((Enemy) enemies.get(i)).frozenTimer++;
                                        if (((Enemy) enemies.get(i)).frozenTimer > 30) {
                                            ((Enemy) enemies.get(i)).frozen = false;
                                            ((Enemy) enemies.get(i)).frozenTimer = 0;
                                        }
                                    }

                                    if (((Enemy) enemies.get(i)).stunned) {
                                        ((Enemy) enemies.get(i)).stunTimer++;
                                        if (((Enemy) enemies.get(i)).stunTimer > 30) {
                                            ((Enemy) enemies.get(i)).stunned = false;
                                            ((Enemy) enemies.get(i)).stunTimer = 0;
                                            dirOffset = 0;
                                        } else {
                                            dirOffset = 0;
                                        }
                                    }
                                }


                                // Enemies with a reward of 50 or more never walk: they are
                                // stationary blockers that hold tiles and pay from
                                // Config.goldRewards when destroyed.
                                if (((Enemy) enemies.get(i)).reward < 50) {


                                    // Tiles are 40 pixels square and the targets are their
                                    // centres: a tile at column 3, row 2 gives (140, 100). The
                                    // current and next path tiles are both looked up every frame.
                                    for (int j = 0; j < cells.size(); j++) {
                                        if (((Tile) cells.get(j)).id == Config.towerIds[levelIndex][((Enemy) enemies.get(i)).pathIndex]) {

                                            ((Enemy) enemies.get(i)).targetX = ((Tile) cells.get(j)).col * 40 + 20;
                                            ((Enemy) enemies.get(i)).targetY = ((Tile) cells.get(j)).row * 40 + 20;
                                        }
                                        // Reads towerIds at pathIndex + 1; the last step is never
                                        // read past because pathIndex stops advancing at the final
                                        // index and the enemy leaks there.
                                        if (((Tile) cells.get(j)).id == Config.towerIds[levelIndex][((Enemy) enemies.get(i)).pathIndex + 1]) {

                                            ((Enemy) enemies.get(i)).nextX = ((Tile) cells.get(j)).col * 40 + 20;
                                            ((Enemy) enemies.get(i)).nextY = ((Tile) cells.get(j)).row * 40 + 20;
                                        }
                                    }


                                    // Horizontal moves require the two tile centres to be within
                                    // 20 pixels vertically; moving left sets state 4 and right
                                    // sets state 0, and lastDir limits setState to direction
                                    // changes.
                                    if (((Enemy) enemies.get(i)).targetX > ((Enemy) enemies.get(i)).nextX && ((Enemy) enemies.get(i)).targetY < ((Enemy) enemies.get(i)).nextY + 20 && ((Enemy) enemies.get(i)).targetY > ((Enemy) enemies.get(i)).nextY - 20) {
                                        ((Enemy) enemies.get(i)).mover.moveBy(-dirOffset, 0.0D);
                                        ((Enemy) enemies.get(i)).targetX = ((Enemy) enemies.get(i)).mover.getX();

                                        if (((Enemy) enemies.get(i)).lastDir != 1) {
                                            ((Enemy) enemies.get(i)).lastDir = 1;
                                            ((Enemy) enemies.get(i)).mover.setState((byte) 4);
                                        }
                                    } else if (((Enemy) enemies.get(i)).targetX < ((Enemy) enemies.get(i)).nextX && ((Enemy) enemies.get(i)).targetY < ((Enemy) enemies.get(i)).nextY + 20 && ((Enemy) enemies.get(i)).targetY > ((Enemy) enemies.get(i)).nextY - 20) {
                                        ((Enemy) enemies.get(i)).mover.moveBy(dirOffset, 0.0D);
                                        ((Enemy) enemies.get(i)).targetX = ((Enemy) enemies.get(i)).mover.getX();

                                        if (((Enemy) enemies.get(i)).lastDir != 2) {
                                            ((Enemy) enemies.get(i)).lastDir = 2;
                                            ((Enemy) enemies.get(i)).mover.setState((byte) 0);
                                        }
                                    } else if (((Enemy) enemies.get(i)).targetY > ((Enemy) enemies.get(i)).nextY && ((Enemy) enemies.get(i)).targetX > ((Enemy) enemies.get(i)).nextX - 10 && ((Enemy) enemies.get(i)).targetX < ((Enemy) enemies.get(i)).nextX + 10) {
                                        ((Enemy) enemies.get(i)).mover.moveBy(0.0D, -dirOffset);
                                        ((Enemy) enemies.get(i)).targetY = ((Enemy) enemies.get(i)).mover.getY();

                                        // Vertical moves do not choose a facing themselves; if the
                                        // current tile is listed in triggerIds, the matching
                                        // triggerStates value sets it (1 faces state 4, anything
                                        // else state 0).
                                        for (int j = 0; j < Config.triggerIds[levelIndex].length; j++) {
                                            if (((Enemy) enemies.get(i)).tileId == Config.triggerIds[levelIndex][j] && ((Enemy) enemies.get(i)).lastDir != (Config.triggerStates[levelIndex])[j]) {
                                                ((Enemy) enemies.get(i)).lastDir = (Config.triggerStates[levelIndex])[j];
                                                if ((Config.triggerStates[levelIndex])[j] == 1) {
                                                    ((Enemy) enemies.get(i)).mover.setState((byte) 4);
                                                } else {
                                                    ((Enemy) enemies.get(i)).mover.setState((byte) 0);
                                                }
                                            }
                                        }
                                    } else if (((Enemy) enemies.get(i)).targetY < ((Enemy) enemies.get(i)).nextY && ((Enemy) enemies.get(i)).targetX > ((Enemy) enemies.get(i)).nextX - 10 && ((Enemy) enemies.get(i)).targetX < ((Enemy) enemies.get(i)).nextX + 10) {
                                        ((Enemy) enemies.get(i)).mover.moveBy(0.0D, dirOffset);
                                        ((Enemy) enemies.get(i)).targetY = ((Enemy) enemies.get(i)).mover.getY();
                                        for (int j = 0; j < Config.triggerIds[levelIndex].length; j++) {
                                            if (((Enemy) enemies.get(i)).tileId == Config.triggerIds[levelIndex][j] && ((Enemy) enemies.get(i)).lastDir != (Config.triggerStates[levelIndex])[j]) {
                                                ((Enemy) enemies.get(i)).lastDir = (Config.triggerStates[levelIndex])[j];
                                                if ((Config.triggerStates[levelIndex])[j] == 1) {
                                                    ((Enemy) enemies.get(i)).mover.setState((byte) 4);
                                                } else {
                                                    ((Enemy) enemies.get(i)).mover.setState((byte) 0);
                                                }
                                            }
                                        }
                                    }

                                    // Arrival window sits below the tile centre: for a next tile
                                    // at (140, 100), x must lie strictly between 130 and 150 and y
                                    // strictly between 105 and 115.
                                    if (((Enemy) enemies.get(i)).pathIndex != Config.towerIds[levelIndex].length - 1 && ((Enemy) enemies.get(i)).mover.getX() > ((Enemy) enemies.get(i)).nextX - 10 && ((Enemy) enemies.get(i)).mover.getX() < ((Enemy) enemies.get(i)).nextX + 10 && ((Enemy) enemies.get(i)).mover.getY() < ((Enemy) enemies.get(i)).nextY + 15 && ((Enemy) enemies.get(i)).mover.getY() > ((Enemy) enemies.get(i)).nextY + 5) {
                                        ((Enemy) enemies.get(i)).pathIndex++;
                                        ((Enemy) enemies.get(i)).tileId = Config.towerIds[levelIndex][((Enemy) enemies.get(i)).pathIndex];



                                        // Scripted stop on stage 0, wave 6, phase 12: reaching the
                                        // second path tile before the tutorial has been shown sets
                                        // dragging2, which freezes the frame update at its first
                                        // check.
                                        if (((Enemy) enemies.get(i)).tileId == Config.towerIds[levelIndex][1] && levelIndex == 0 && phase == 12 && difficulty == 6) {
                                            if (!controller.tutorialShown) {


                                                dragging2 = true;


                                            }
                                        }

                                        // In the same script, reaching tile 15 before the tutorial
                                        // has been shown sets hp to -1, so the enemy is removed by
                                        // the death check later in this pass.
                                        if (((Enemy) enemies.get(i)).tileId == 15 && levelIndex == 0 && phase == 12 && difficulty == 6) {
                                            if (!controller.tutorialShown) {
                                                ((Enemy) enemies.get(i)).hp = -1;
                                            }
                                        }

                                    }

                                    // A walker on the final path tile has leaked; every unit's
                                    // skill list is emptied and its flipped flag cleared, the same
                                    // reset done on a kill.
                                    if (((Enemy) enemies.get(i)).pathIndex == Config.towerIds[levelIndex].length - 1 && ((Enemy) enemies.get(i)).reward < 50) {

                                        for (int j = 0; j < units.size(); j++) {
                                            ((Actor) units.get(j)).skillList.removeAll(((Actor) units.get(j)).skillList);
                                            ((Actor) units.get(j)).flipped = false;
                                        }


                                        lives -= ((Enemy) enemies.get(i)).damage;
                                        // Team 1 animation reflects the lives left: 5 to 9 plays
                                        // 1, 1 to 4 plays 2, exactly 0 plays 3, and anything else,
                                        // including 10 or a negative value, plays 0.
                                        if (lives >= 5 && lives <= 9) {
                                            for (int k = 0; k < enemies.size(); k++) {
                                                if (((Enemy) enemies.get(k)).team == 1) {
                                                    ((Enemy) enemies.get(k)).mover.playAnimation(1);
                                                }
                                            }
                                        } else if (lives < 5 && lives > 0) {
                                            for (int k = 0; k < enemies.size(); k++) {
                                                if (((Enemy) enemies.get(k)).team == 1) {
                                                    ((Enemy) enemies.get(k)).mover.playAnimation(2);
                                                }
                                            }
                                        } else if (lives == 0) {
                                            for (int k = 0; k < enemies.size(); k++) {
                                                if (((Enemy) enemies.get(k)).team == 1) {
                                                    ((Enemy) enemies.get(k)).mover.playAnimation(3);
                                                }
                                            }
                                        } else {
                                            for (int k = 0; k < enemies.size(); k++) {
                                                if (((Enemy) enemies.get(k)).team == 1) {
                                                    ((Enemy) enemies.get(k)).mover.playAnimation(0);
                                                }
                                            }
                                        }


                                        indicator.setVisible(true);

                                        // The loss sound and the boss-mode exit run only on the
                                        // first loss frame; gameLost then stops the update at the
                                        // end-state check from the next frame on.
                                        if (lives <= 0) {
                                            if (!gameLost) {
                                                if (bossMode) {
                                                    bossMode = false;
                                                    bossButton.setFrame(0);

                                                    bonusReady = false;
                                                    dragging = false;

                                                    GameView nowView = _Project.instance.gameView;
                                                    // Leaving boss mode sets the shared
                                                    // GameView.frameDelay to 20 on the way out.
                                                    GameView.frameDelay = 20;
                                                }

                                                if (!soundMuted) {
                                                    GameContext.instance.playSound(17);
                                                }
                                            }

                                            gameLost = true;
                                        }

                                        // Removing the enemy and breaking out of the loop means at
                                        // most one enemy leaks per frame, and the enemies after it
                                        // in the list are not updated on this frame.
                                        Config.spawnedCount--;
                                        ((Enemy) enemies.get(i)).mover = null;
                                        enemies.remove(i);

                                        if (!soundMuted) {
                                            GameContext.instance.playSound(8);
                                        }
                                        break;
                                    }
                                }


                                // Death handling; like a leak, it ends with a break, so at most
                                // one enemy dies per frame.
                                if (((Enemy) enemies.get(i)).hp <= 0) {

                                    for (int j = 0; j < units.size(); j++) {
                                        ((Actor) units.get(j)).skillList.removeAll(((Actor) units.get(j)).skillList);
                                        ((Actor) units.get(j)).flipped = false;
                                    }

                                    if (((Enemy) enemies.get(i)).reward >= 50) {

                                        for (int j = 0; j < cells.size(); j++) {
                                            // A blocker frees up to four tiles it held; -1 in a
                                            // slot means that slot is unused.
                                            if (((Enemy) enemies.get(i)).slotA != -1 && ((Tile) cells.get(j)).id == ((Enemy) enemies.get(i)).slotA) {
                                                ((Tile) cells.get(j)).state = 0;
                                            }

                                            if (((Enemy) enemies.get(i)).slotB != -1 && ((Tile) cells.get(j)).id == ((Enemy) enemies.get(i)).slotB) {
                                                ((Tile) cells.get(j)).state = 0;
                                            }

                                            if (((Enemy) enemies.get(i)).slotC != -1 && ((Tile) cells.get(j)).id == ((Enemy) enemies.get(i)).slotC) {
                                                ((Tile) cells.get(j)).state = 0;
                                            }

                                            if (((Enemy) enemies.get(i)).slotD != -1 && ((Tile) cells.get(j)).id == ((Enemy) enemies.get(i)).slotD) {
                                                ((Tile) cells.get(j)).state = 0;
                                            }
                                        }

                                        if (((Enemy) enemies.get(i)).isBoss) {
                                            // Each of the four passes overwrites baseX, baseY and
                                            // popupType, so only the last pass leaves its values,
                                            // while the gold adds up to 180 + 3 * 220 = 840 and
                                            // playMusic is called with 6, 7, 8 and 9 in turn.
                                            for (int j = 0; j < 4; j++) {
                                                if (j == 0) {
                                                    baseX = 40;
                                                    baseY = 40;
                                                    popupType = 13;
                                                    gold += 180;
                                                    playMusic(6);
                                                } else if (j == 1) {
                                                    baseX = 80;
                                                    baseY = 40;
                                                    popupType = 14;
                                                    gold += 220;
                                                    playMusic(7);
                                                } else if (j == 2) {
                                                    baseX = 40;
                                                    baseY = 80;
                                                    popupType = 25;
                                                    gold += 220;
                                                    playMusic(8);
                                                } else if (j == 3) {
                                                    baseX = 80;
                                                    baseY = 80;
                                                    popupType = 26;
                                                    gold += 220;
                                                    playMusic(9);
                                                }
                                            }
                                            advanceStage = false;
                                            // After a boss falls, the four cells whose ids match
                                            // the popup values set above are marked state 2.
                                            for (int j = 0; j < cells.size(); j++) {
                                                if (((Tile) cells.get(j)).id == 13 ||
                                                        ((Tile) cells.get(j)).id == 14 ||
                                                        ((Tile) cells.get(j)).id == 25 ||
                                                        ((Tile) cells.get(j)).id == 26) {
                                                    ((Tile) cells.get(j)).state = 2;
                                                }
                                            }
                                        }
                                    }


                                    // Only walkers count toward spawnedCount, so killing a blocker
                                    // never affects the end-of-wave test; the kill sound is chosen
                                    // by reward + 32.
                                    if (((Enemy) enemies.get(i)).reward < 50) {
                                        Config.spawnedCount--;
                                        if (!soundMuted) {
                                            GameContext.instance.playSound(((Enemy) enemies.get(i)).reward + 32);
                                        }
                                    }

                                    if (((Enemy) enemies.get(i)).reward < 50) {
                                        // Capped add: with 9990 gold and a reward of 15 the sum
                                        // 10005 fails the test and gold becomes 9999, and a sum of
                                        // exactly 9999 takes the same branch.
                                        if (((Enemy) enemies.get(i)).rewardValue + gold < 9999) {
                                            gold = ((Enemy) enemies.get(i)).rewardValue + gold;
                                        } else {
                                            gold = 9999;
                                        }

                                        // Drops happen only outside stage 0, so the inner phase
                                        // test never decides anything here; the drop chance is
                                        // looked up by pathType.
                                        if (levelIndex != 0) {
                                            int pathIndex = ((Enemy) enemies.get(i)).pathType;
                                            int x = ((Enemy) enemies.get(i)).mover.getX();
                                            int y = ((Enemy) enemies.get(i)).mover.getY();
                                            int dropChance = (Levels.dropChances)[pathIndex];

                                            int rand = ImageUtil.randomIndex(100);

                                            if (levelIndex != 0 || phase > 9) {
                                                // The test is <=, so a chance of 10 passes on rolls
                                                // 0 through 10, and a chance of 0 still passes on a
                                                // roll of 0.
                                                if (rand <= dropChance) {

                                                    int itemType = ImageUtil.randomIndex(100);

                                                    // Second roll picks the item: up to 3 gives type 3,
                                                    // 4 to 6 type 4 (only when rareDropUnlocked,
                                                    // otherwise nothing drops), 7 to 9 type 5, 10 to 12
                                                    // type 6, 13 to 15 type 7, 16 to 18 type 8, 19 to 49
                                                    // type 0, 50 to 79 type 1, and 80 to 99 type 2.
                                                    if (itemType <= 3) {
                                                        Obstacle drop = new Obstacle(3);
                                                        drop.sourceType = pathIndex;
                                                        drop.x = x;
                                                        drop.y = y;
                                                        drop.sprite.setPosition(drop.x, drop.y);
                                                        items2.add(drop);
                                                    } else if (itemType <= 6) {
                                                        if (controller.rareDropUnlocked) {
                                                            Obstacle drop = new Obstacle(4);
                                                            drop.sourceType = pathIndex;
                                                            drop.x = x;
                                                            drop.y = y;
                                                            drop.sprite.setPosition(drop.x, drop.y);
                                                            items2.add(drop);
                                                        }
                                                    } else if (itemType <= 9) {
                                                        Obstacle drop = new Obstacle(5);
                                                        drop.sourceType = pathIndex;
                                                        drop.x = x;
                                                        drop.y = y;
                                                        drop.sprite.setPosition(drop.x, drop.y);
                                                        items2.add(drop);
                                                    } else if (itemType <= 12) {
                                                        Obstacle drop = new Obstacle(6);
                                                        drop.sourceType = pathIndex;
                                                        drop.x = x;
                                                        drop.y = y;
                                                        drop.sprite.setPosition(drop.x, drop.y);
                                                        items2.add(drop);
                                                    } else if (itemType <= 15) {
                                                        Obstacle drop = new Obstacle(7);
                                                        drop.sourceType = pathIndex;
                                                        drop.x = x;
                                                        drop.y = y;
                                                        drop.sprite.setPosition(drop.x, drop.y);
                                                        items2.add(drop);
                                                    } else if (itemType <= 18) {
                                                        Obstacle drop = new Obstacle(8);
                                                        drop.sourceType = pathIndex;
                                                        drop.x = x;
                                                        drop.y = y;
                                                        drop.sprite.setPosition(drop.x, drop.y);
                                                        items2.add(drop);
                                                    } else if (itemType < 50) {
                                                        Obstacle drop = new Obstacle(0);
                                                        drop.sourceType = pathIndex;
                                                        drop.x = x;
                                                        drop.y = y;
                                                        drop.sprite.setPosition(drop.x, drop.y);
                                                        items2.add(drop);
                                                    } else if (itemType < 80) {
                                                        Obstacle drop = new Obstacle(1);
                                                        drop.sourceType = pathIndex;
                                                        drop.x = x;
                                                        drop.y = y;
                                                        drop.sprite.setPosition(drop.x, drop.y);
                                                        items2.add(drop);
                                                    } else if (itemType < 100) {
                                                        Obstacle drop = new Obstacle(2);
                                                        drop.sourceType = pathIndex;
                                                        drop.x = x;
                                                        drop.y = y;
                                                        drop.sprite.setPosition(drop.x, drop.y);
                                                        items2.add(drop);
                                                    }
                                                }
                                            }
                                        }

                                        // Two effects per kill: one 20 pixels above the body
                                        // tagged with the tile the enemy was on, and one at the
                                        // body built with the gold amount paid.
                                        Effect effect = new Effect();
                                        effect.position.setPosition(((Enemy) enemies.get(i)).mover.getX(), ((Enemy) enemies.get(i)).mover.getY() - 20);
                                        effect.kind = ((Enemy) enemies.get(i)).tileId;
                                        effects.add(effect);

                                        effects.add(new Effect(((Enemy) enemies.get(i)).mover.getX(), ((Enemy) enemies.get(i)).mover.getY(), ((Enemy) enemies.get(i)).rewardValue));
                                    } else {
                                        // A blocker's payout is indexed by reward - 50, so reward
                                        // 52 pays goldRewards[2], capped at 9999 the same way as
                                        // walkers.
                                        if (Config.goldRewards[((Enemy) enemies.get(i)).reward - 50] + gold < 9999) {
                                            gold = Config.goldRewards[((Enemy) enemies.get(i)).reward - 50] + gold;
                                        } else {
                                            gold = 9999;
                                        }

                                        Effect effect = new Effect();
                                        effect.position.setPosition(((Enemy) enemies.get(i)).mover.getX(), ((Enemy) enemies.get(i)).mover.getY() - 20);
                                        effect.kind = ((Enemy) enemies.get(i)).tileId;
                                        effects.add(effect);

                                        effects.add(new Effect(((Enemy) enemies.get(i)).mover.getX(), ((Enemy) enemies.get(i)).mover.getY(), Config.goldRewards[((Enemy) enemies.get(i)).reward - 50]));

                                    }


                                    // Scripted kill on stage 0, wave 2: the first walker killed
                                    // during the boss wave raises the banner, drops a type 5 item
                                    // where it died, and moves phase on by one.
                                    if (levelIndex == 0 && difficulty == 2 && bossWave && ((Enemy) enemies.get(i)).reward < 50) {
                                        bannerPending = true;
                                        spawnX = ((Enemy) enemies.get(i)).mover.getX();
                                        spawnY = ((Enemy) enemies.get(i)).mover.getY();
                                        bannerShown = true;
                                        bannerVisible = true;

                                        Obstacle drop = new Obstacle(5);
                                        drop.sourceType = 0;
                                        drop.x = spawnX;
                                        drop.y = spawnY;
                                        drop.sprite.setPosition(drop.x, drop.y);
                                        items2.add(drop);

                                        phase++;
                                    }


                                    ((Enemy) enemies.get(i)).mover = null;
                                    // The mover is cleared before removal, and the enemy is taken
                                    // out of the list before the blocker count below, so it is not
                                    // counted.
                                    enemies.remove(i);

                                    // While the stage's blockers are not recorded as cleared, the
                                    // count of blockers left is taken after each kill, and when
                                    // none remain the level-up screen flag is set.
                                    if (!controller.obstaclesCleared[levelIndex]) {
                                        for (int j = 0; j < enemies.size(); j++) {
                                            if (((Enemy) enemies.get(j)).reward >= 50) {
                                                enemiesLeft++;
                                            }
                                        }
                                        if (enemiesLeft == 0) {
                                            levelUpShown = true;
                                        } else {
                                            enemiesLeft = 0;
                                        }
                                    }
                                    break;
                                }

                            }
                        }

                    }

                    // Subsystems run in a fixed order after enemy movement and deaths, and only
                    // while neither bomb nor fire mode is active.
                    updateBattle();
                    updateAngles();
                    updateLineAngles();
                    updateSprites();
                    updateBullets();

                    // drop bullets that have left the 480x320 screen
                    for (int i = 0; i < bullets2.size(); i++) {
                        // Removing at index i and then incrementing skips the bullet that slides
                        // into that slot; it is checked again on the next frame.
                        if (((Bullet) bullets2.get(i)).sprite.getX() > 480 || ((Bullet) bullets2.get(i)).sprite.getX() < 0 || ((Bullet) bullets2.get(i)).sprite.getY() > 320 || ((Bullet) bullets2.get(i)).sprite.getY() < 0) {
                            bullets2.remove(i);
                        }
                    }
                    updateFallingItems();
                    advancePathEntries();
                }


                // Fire mode replaces the whole simulation above with hero movement, so enemies,
                // spawns and bullets stand still while it is set.
                if (fireActive) {
                    moveHero();
                }
            }


            // While dragging, the tile whose id equals popupType decides the outcome: free (state
            // 0) sets bonusReady and occupied (state 2) sets boardPressed.
            if (dragging) {
                for (int j = 0; j < cells.size(); j++) {
                    if (((Tile) cells.get(j)).id == popupType) {
                        if (((Tile) cells.get(j)).state == 0) {
                            bonusReady = true;
                        } else if (((Tile) cells.get(j)).state == 2) {
                            boardPressed = true;
                        }
                    }
                }
            }
        }



        // Bonus countdown: it runs only when both flags are set, and when pressTicks reaches zero
        // it clears the bonus and drag flags together with itself.
        if (bonusFinished && bonusActive) {
            pressTicks--;
            if (pressTicks == 0) {
                bonusReady = false;
                dragging = false;

                bonusActive = false;

                bonusFinished = false;
                pressTicks = 0;
            }
        }


    }

    /**
     * Shows the pressed look of a button under the touch-down point at downX, downY; it performs
     * no action, because handleRelease does the work and restores the resting frames.
     */
    public final void handlePress() {
        if (downX > pageArrow.centerX - pageArrow.getWidth() / 2 && downX < pageArrow.centerX + pageArrow.getWidth() / 2 && downY > pageArrow.centerY - pageArrow.getHeight() / 2 && downY < pageArrow.centerY + pageArrow.getHeight() / 2) {

            // Pressed frames are one above the resting frames used on release: 3 for cursor 0 and
            // 1 for cursor 1.
            if (cursorIndex == 0) {
                pageArrow.setFrame(3);
            } else {
                pageArrow.setFrame(1);
            }
        }

        // Same upward-extending box as in handleRelease, so a press and a release that pass one
        // test also pass the other.
        if (downX > closeButton.centerX - closeButton.getWidth() / 2 && downX < closeButton.centerX + closeButton.getWidth() / 2 && downY > closeButton.centerY - closeButton.getHeight() && downY < closeButton.centerY) {

            closeButton.setFrame(15);
        }
    }
}

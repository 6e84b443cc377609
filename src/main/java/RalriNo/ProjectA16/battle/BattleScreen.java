/*
 * Holds the battle screen's state and a few of its touch and update handlers. Static fields keep
 * level progress, gold, lives and the shared sprite and bitmap sets. Instance fields hold buttons,
 * images, flags, touch coordinates and many entity lists. Each touch handler tests the stored
 * touchX and touchY against fixed, strictly bounded rectangles, then changes a button state, the
 * level counters or the screen mode through setMode, and plays sound 2 unless muted. The
 * constructor only creates empty lists and reads the music setting, so touchX, touchY,
 * resultBadge, menuButton4 and main must be assigned elsewhere before any handler runs.
 * updateFallingItems moves each Obstacle in items2 according to its own timer and drops hidden
 * ones once that timer passes 240.
 */
package RalriNo.ProjectA16.battle;
import android.graphics.Bitmap;
import android.graphics.Canvas;

import cn.cmgame.billing.api.GameInterface;
import com.game.engine.ui.Button;
import com.game.engine.ui.Sprite;
import java.util.ArrayList;
import java.util.Calendar;

/**
 * Static fields are shared by every instance, so levelIndex, levelGroup, gold, lives and the
 * static sprites keep their values across separate BattleScreen objects, while instance fields
 * belong to one screen.
 */
public final class BattleScreen {
    /**
     * Set to true when menuButton4 switches to state 11; switching back to state 10 leaves it as
     * it is, so only other code can clear it.
     */
    static boolean isPaused;
    static boolean isLocked;
    public static int phase;
    public static int spawnX;
    public static int spawnY;
    public static int selectedIndex;
    public static int comboCount;
    public static int dialogX;
    public static int dialogY;
    public static Sprite bonusSprite;
    public static int gold;
    public static int lives;
    public static int difficulty;
    public static Sprite buildSlotSprite;
    /**
     * handleLevelSelect increments it only while it is below 20, so that path never pushes it past
     * 20; the value 19 selects the last-level branch there.
     */
    public static int levelIndex;
    /**
     * Derived from levelIndex in blocks of four: 4 to 7 give 1, 8 to 11 give 2, 12 to 15 give 3,
     * and 16 to 19 give 4. Indices 0 to 3 and 20 leave the previous group unchanged.
     */
    public static int levelGroup;
    public static Sprite buildEffectSprite;
    public static Sprite menuSprite;
    public static Sprite gemSprite;
    public static Sprite coinSprite;
    public static Sprite keySprite;
    public static Sprite boxSprite;
    public static Sprite doorSprite;
    public static Sprite wallSprite;
    public static Sprite floorSprite;
    public static Sprite arrowSprite;
    public static Sprite starSprite;
    public static Sprite bombSprite;
    public static Sprite heartSprite;
    public static Sprite shieldSprite;
    public static Sprite potionSprite;
    public static Sprite ballSprite;
    public static Sprite brickSprite;
    public static Sprite itemIconSprite;
    public static Sprite tileLeftSprite;
    public static Sprite[] cellSprites;
    public static Sprite tileRightSprite;
    public static Sprite tileTopSprite;
    public static Sprite tileBottomSprite;
    public static Sprite cornerSprite;
    public static Sprite edgeSprite;
    public static Sprite capSprite;
    public static Sprite slotSprite;
    public static Sprite markSprite;
    public static Sprite flagSprite;
    public static Sprite crateSprite;
    public static Sprite barrelSprite;
    public static Sprite pipeSprite;
    public static Sprite spikeSprite;
    public static Sprite switchSprite;
    public static Sprite leverSprite;
    public static Sprite gateSprite;
    public static Sprite pillarSprite;
    public static Sprite frameSprite;
    public static Sprite panelSprite;
    public static Sprite buttonSprite;
    public static Sprite iconSprite;
    public static Sprite labelSprite;
    public static Sprite ribbonSprite;
    public static Sprite waterSprite;
    public static Sprite lavaSprite;
    public static Sprite moonSprite;
    public static Sprite sunSprite;
    public static Sprite treeSprite;
    public static Sprite rockTileSprite;
    public static Sprite grassSprite;
    public static Sprite sandSprite;
    public static Sprite snowSprite;
    public static Sprite iceSprite;
    public static Sprite mudSprite;
    public static Sprite bridgeSprite;
    public static Sprite wallTopSprite;
    public static Sprite wallSideSprite;
    public static Bitmap[][] faceFrames;
    public static Bitmap[][] waveFrames;
    public static Bitmap[][] tileFrames;
    public static Bitmap[][] knobFrames;
    public static Bitmap[][] dotFrames;
    public static Bitmap[][] gemFrames;
    public static Bitmap[][] lockFrames;
    public static Bitmap[][] rayFrames;
    public static Bitmap[][] flameFrames;
    public static Bitmap[][] smokeFrames;
    public static Bitmap[][] sparkFrames;
    public static Bitmap[][] ringFrames;
    public static Bitmap logoBitmap;
    public static Bitmap baseBitmap;
    public static Sprite wallCornerSprite;
    public static Sprite doorOpenSprite;
    public static Sprite doorClosedSprite;
    public static Sprite keyHoleSprite;
    public static Sprite chestSprite;
    public static Sprite chestOpenSprite;
    public static Sprite orbSprite;
    public static Sprite crystalSprite;
    public static Sprite mirrorSprite;
    public static Sprite prismSprite;
    public static Sprite lensSprite;
    public static Sprite trapSprite;
    public static Sprite leafSprite;
    public static Sprite poisonSprite;
    public static Sprite slowSprite;
    public static Sprite iceCubeSprite;
    public static Sprite lightningSprite;
    public static Sprite fireBallSprite;
    public static Sprite arrowHitSprite;
    public static Sprite magicHitSprite;
    public static Sprite bombHitSprite;
    public static Sprite explosionSprite;
    public static Sprite skillFlashSprite;
    public static Sprite hitSparkSprite;
    public static Sprite trailSprite;
    public static Sprite decalSprite;
    public static Sprite auraSprite;
    public static Sprite shatterSprite;
    public static Sprite splatterSprite;
    public static Sprite flameSprite;
    public static Sprite smokeSprite;
    public static Sprite sparkleSprite;
    public static Sprite burstSprite;
    public static Sprite glowSprite;
    public static Sprite shadowSprite;
    public static Sprite highlightSprite;
    public static Button introPanel;
    public static Button boardMap;
    public static Sprite outlineSprite;
    public static Sprite targetSprite;
    public static Sprite pegSprite;
    public static Sprite hoopSprite;
    public static Sprite netSprite;
    public static Bitmap healthBarImage;
    public static Bitmap frameBitmap;
    public static Button tipPanel;
    public static Bitmap iconBitmap;
    public static Bitmap coinIcon;
    public Bitmap[] animFrames;
    public Bitmap background;
    public int frameIndex;
    public int cursorIndex;
    public Button pauseButton;
    public int hudOffset;
    public boolean inBattle;
    public Bitmap overlayBitmap;
    public Bitmap pauseBitmap;
    public Bitmap transitionClose;
    public Bitmap transitionEnd;
    public Bitmap transitionBackdrop;
    public Bitmap transitionMask;
    public Bitmap pagePanel;
    public Bitmap pageNextImage;
    public Bitmap pageImage;
    public Bitmap pageTitleImage;
    public Bitmap pageBackground;
    public Bitmap pageBorder;
    public int overlayState;
    public Button pageArrow;
    public Button closeButton;
    public Bitmap pointerImage;
    public Bitmap bannerImage;
    Canvas canvas;
    public int flashY;
    public Bitmap ribbonBitmap;
    public Bitmap ribbonBackBitmap;
    public Button homeIcon;
    public Button shopIcon;
    public Button helpIcon;
    public Button rankIcon;
    public Button settingsIcon;
    public int laneTop;
    public int laneMiddle;
    public int laneBottom;
    public boolean isWinning;
    public boolean isFinal;
    public boolean isSpecial;
    public Button hintButton;
    public Button skipButton;
    public Button retryButton;
    public boolean hasCombo;
    public int gridLeft;
    public int gridTop;
    public int gridRight;
    public int gridBottom;
    public int cellWidth;
    public int cellHeight;
    public int cellGap;
    public Bitmap stageBackground;
    public Bitmap stageForeground;
    public Bitmap stageTitle;
    public Bitmap stageFrame;
    public Bitmap stageBadge;
    public Bitmap stageLock;
    public Bitmap stageStar;
    public Bitmap stageEmptyStar;
    public Bitmap stageArrowLeft;
    public Bitmap stageArrowRight;
    public Bitmap stageNumberImage;
    public Bitmap stageHighlight;
    public boolean showStage;
    public Button phaseIndicator;
    public boolean noMoves;
    public boolean finished;
    public boolean allMatched;
    public boolean retryFlag;
    public boolean allLocked;
    public boolean speedWarning;
    public boolean bombWarning;
    public int ambientTimer;
    public int heroDirection;
    int stepCounter;
    public Button animSprite;
    public Button hintSprite;
    public Button moveSprite;
    public Button resultBadge;
    public Button bossAnim;
    public int targetX;
    public int targetY;
    public int heroX;
    public int heroY;
    public int offsetX;
    public int offsetY;
    public Bitmap hudBitmap;
    public Bitmap[] digitFrames;
    public Bitmap[] frames;
    public Bitmap[] altFrames;
    public Bitmap[] scoreDigits;
    public Bitmap[] timeDigits;
    public Bitmap icon;
    public Bitmap crossIcon;
    public Bitmap tickIcon;
    public Bitmap lockIcon;
    public Bitmap starIcon;
    public Bitmap gemIcon;
    public Bitmap goldIcon;
    public Bitmap heartIcon;
    public Bitmap clockIcon;
    public int scrollOffset;
    public Bitmap backImage;
    public boolean paused;
    public Button actionButton;
    public Button upgradeButton;
    public Button sellButton;
    public Button returnButton;
    public Button forwardButton;
    public int freezeTicks;
    public int slowTicks;
    public int burnTicks;
    public boolean freezeImmune;
    public boolean menuActive;
    public boolean bombActive;
    public boolean fireActive;
    public boolean dragging;
    public int hoverX;
    public int hoverY;
    public Bitmap overlayImage;
    public Bitmap shadowImage;
    public Button mainMenuButton;
    /**
     * Host object whose hasProgress flag handleLevelSelect reads and sets; it is not assigned in
     * the constructor, so it must be set before that handler runs.
     */
    GameHost main;
    public Bitmap bannerLeft;
    public Bitmap bannerRight;
    public Bitmap bannerCenter;
    public Bitmap bannerShadow;
    public Button pauseMenuButton;
    public Button resultMenuButton;
    public Button soundButton;
    public boolean dialogOpen;
    public boolean bannerPending;
    public boolean bannerShown;
    public boolean tutorialDone;
    public Bitmap glowBitmap;
    public Button musicButton;
    public Button playButton;
    public Button restartButton;
    public Button continueButton;
    public Button quitButton;
    public Button confirmButton;
    public Button cancelButton;
    public Button upButton;
    public Button downButton;
    public Button leftButton;
    public Button rightButton;
    public Bitmap pauseOverlay;
    public Bitmap gameOverImage;
    public int countdown;
    public int waveIndex;
    public int waveTimer;
    public Button speedButton;
    public Button buyButton;
    public Button closeDialogButton;
    public boolean bossWave;
    public boolean bossDefeated;
    public int killCount;
    public int spawnTimer;
    public boolean aborted;
    public boolean bannerVisible;
    public boolean refreshPending;
    public boolean waveStarted;
    /**
     * Read by every touch handler together with touchX; the handlers take no parameters, so this
     * field must hold the current touch before they are called.
     */
    public int touchY;
    public int releaseX;
    public int releaseY;
    public int touchAction;
    public Button indicator;
    public boolean hasHint;
    public boolean hasStarted;
    public Button rankButton;
    public Bitmap winImage;
    public Bitmap loseImage;
    public Bitmap drawImage;
    public Button shareButton;
    public Button rateButton;
    public Bitmap[] boomFrames;
    public Bitmap[] dustFrames;
    public Bitmap skyImage;
    public Bitmap groundImage;
    public Bitmap hillImage;
    public Bitmap cloudImage;
    public Button levelButton;
    public Button nextLevelButton;
    public Button prevLevelButton;
    public Bitmap popupImage;
    public Bitmap popupFrame;
    public Bitmap popupTitle;
    public Bitmap popupIcon;
    public Bitmap popupShadow;
    public Bitmap popupGlow;
    public boolean popupVisible;
    public boolean popupClosing;
    public boolean popupOpening;
    public int popupX;
    public int popupY;
    public int popupWidth;
    public int popupHeight;
    public Bitmap tutorialImage;
    public Bitmap tutorialHand;
    public boolean tutorialActive;
    public int pressX;
    public int pressY;
    /**
     * Horizontal half of the current touch point, compared against the hard-coded button
     * rectangles in the handlers below.
     */
    public int touchX;
    public Bitmap titleImage;
    public Button titleButton;
    public int titleFrame;
    public boolean titleShown;
    public boolean titleFading;
    public Button startButton;
    public boolean startPressed;
    public Button optionsButton;
    public Button aboutButton;
    public Button exitButton;
    public int aboutOffset;
    public int aboutTimer;
    public Bitmap aboutImage;
    public Bitmap helpImage;
    public Bitmap helpPageImage;
    public Bitmap shopImage;
    public Bitmap shopItemImage;
    public Bitmap shopPriceImage;
    public Bitmap lockedImage;
    public Bitmap unlockedImage;
    public Bitmap selectedImage;
    public Bitmap buttonImage;
    public Bitmap buttonPressedImage;
    public Bitmap barBackground;
    public Bitmap barFill;
    public Bitmap barFrame;
    public Bitmap numberImage;
    public Bitmap timerImage;
    public Bitmap scoreImage;
    public Button shopButton;
    public Button buyItemButton;
    public Button helpButton;
    public Button nextPageButton;
    public Button prevPageButton;
    public Bitmap loadingImage;
    public boolean loading;
    public Bitmap resultBackground;
    public Bitmap resultTitle;
    public Bitmap resultStar;
    public Bitmap resultEmptyStar;
    public Bitmap resultScore;
    public Bitmap resultTime;
    public Bitmap resultBest;
    public Bitmap resultNew;
    public Bitmap resultPanel;
    public int resultScoreValue;
    public int resultTimeValue;
    public int resultStars;
    public boolean newRecord;
    public Bitmap pausePanel;
    public Bitmap pauseTitle;
    public Bitmap pauseShadow;
    public int pauseSelection;
    public boolean initialized;
    public int shakeX;
    public int shakeY;
    public Bitmap bossImage;
    public Bitmap bossHealthBar;
    public Bitmap bossHealthFill;
    public int bossHealth;
    public int bossMaxHealth;
    public Button bossSkillButton;
    public Button bossInfoButton;
    public Bitmap warningImage;
    public int warningTimer;
    public int warningFrame;
    public Bitmap rewardImage;
    public Button rewardButton;
    public Button doubleRewardButton;
    public Button skipRewardButton;
    public Button giftButton;
    public Button dailyButton;
    public Button menuButton4;
    public boolean rewardShown;
    public boolean rewardTaken;
    public boolean giftShown;
    public boolean giftTaken;
    public boolean dailyShown;
    public boolean dailyTaken;
    public boolean vibrationOn;
    public Button vibrateButton;
    public boolean exitConfirm;
    public boolean exiting;
    public boolean resumed;
    public int resumeDelay;
    public Button yesButton;
    public Button noButton;
    public Button backButton;
    public int bgScrollX;
    public int bgScrollY;
    public int bgSpeed;
    public int cloudX;
    public int cloudY;
    public boolean gameStarted;
    int levelStartX;
    int levelStartY;
    int levelEndX;
    int levelEndY;
    public boolean levelLoaded;
    public boolean levelFailed;
    public int attempts;
    public int bestScore;
    public int[] order;
    public int[] sortKeys;
    public int[] levelScores;
    public int[] levelStars;
    private boolean introShown;
    private boolean hintPending;
    private boolean hintVisible;
    private boolean comboShown;
    private boolean waveBanner;
    private boolean bossBanner;
    private boolean victoryShown;
    private boolean defeatShown;
    private boolean rewardPending;
    private boolean reviveOffered;
    private int sparkleX;
    private int sparkleY;
    private int sparkleFrame;
    private Bitmap sparkleImage;
    public int livesLeft;
    public int maxLives;
    public int reviveCount;
    public boolean reviveUsed;
    public boolean continueUsed;
    public Bitmap[] heartFrames;
    public int heartX;
    public int heartY;
    public int heartSpacing;
    public byte screenMode;
    boolean transitionIn;
    boolean transitionOut;
    int transitionTimer;
    int transitionSpeed;
    int fadeAlpha;
    int fadeStep;
    int fadeTarget;
    int fadeColor;
    int holdTimer;
    public boolean endingShown;
    public boolean firstClear;
    public boolean creditsShown;
    public Bitmap creditsImage;
    public Bitmap[] creditFrames;
    public Bitmap[] endingFrames;
    public Bitmap endingBackground;
    public Bitmap endingTitle;
    public Bitmap endingText;
    public Bitmap thanksImage;
    public Bitmap endingLogo;
    public Button creditsButton;
    public Button endingButton;
    public int creditsScroll;
    public int endingTimer;
    public Bitmap fadeImage;
    public byte subMode;
    /**
     * Captured once at construction, so it holds the time the screen object was created unless
     * other code refreshes it.
     */
    Calendar clock;
    public int frameCounter;
    /**
     * Raw ArrayList like the other entity lists, so elements are cast on read, as
     * updateFallingItems does with items2.
     */
    public ArrayList bullets;
    public ArrayList enemies;
    public ArrayList units;
    public ArrayList effects;
    public ArrayList cells;
    public ArrayList pendingSpawns;
    public ArrayList towers;
    public ArrayList projectiles;
    public ArrayList particles;
    public ArrayList floatingTexts;
    public ArrayList drops;
    public ArrayList hitEffects;
    public ArrayList spawnQueue;
    public ArrayList items;
    public ArrayList coins;
    /**
     * Holds Obstacle instances; updateFallingItems casts every element to Obstacle, so any other
     * type placed here would make that cast throw.
     */
    public ArrayList items2;
    public double velocityX;
    public double velocityY;
    public float heroSpeed;
    public int towerTypeId;
    public boolean soundOff;
    public boolean soundMuted;
    public int zoomMin;
    public int zoomMax;
    public int pendingTicks;

    /**
     * Creates every entity list empty, so the update code can iterate them without null checks. It
     * also sets the movement and zoom defaults and reads the music setting once at creation.
     */
    public BattleScreen() {
        clock = Calendar.getInstance();
        frameCounter = 0;
        bullets = new ArrayList();
        enemies = new ArrayList();
        units = new ArrayList();
        effects = new ArrayList();
        cells = new ArrayList();
        pendingSpawns = new ArrayList();
        towers = new ArrayList();
        projectiles = new ArrayList();
        particles = new ArrayList();
        floatingTexts = new ArrayList();
        drops = new ArrayList();
        hitEffects = new ArrayList();
        spawnQueue = new ArrayList();
        items = new ArrayList();
        coins = new ArrayList();
        items2 = new ArrayList();
        velocityX = 0.0;
        velocityY = 0.0;
        heroSpeed = 20.0F;
        towerTypeId = 0;
        // soundOff and soundMuted come from the same call, so they start equal. The handlers in
        // this class check only soundMuted before playing a sound.
        soundOff = !GameInterface.isMusicEnabled();
        soundMuted = !GameInterface.isMusicEnabled();
        // Zoom is bounded to the range 80 to 250; the class fields start at these values and
        // change only if other code sets them.
        zoomMin = 80;
        zoomMax = 250;
        pendingTicks = 0;
    }

    /**
     * The hit box uses strict comparisons, so its inside is x 271 to 309 and y 236 to 274. A touch
     * at (290, 250) toggles the button; one at (270, 250) sits on the edge and does nothing.
     */
    private void handleSoundToggle() {
        if (touchX > 270 && touchX < 310 && touchY > 235 && touchY < 275) {
            // switches the button between its two states (10 and 11)
            if (menuButton4.state == 10) {
                // Entering state 11 also raises the static isPaused flag. The opposite branch only
                // restores state 10.
                menuButton4.setState(11);
                isPaused = true;
            } else {
                menuButton4.setState(10);
            }
            // The click sound plays after the state change and only when soundMuted is false; the
            // state still toggles when muted.
            if (!soundMuted) {
                GameHost.instance.playSound(2);
            }
        }
    }

    /**
     * Does nothing unless resultBadge is enabled. The two buttons share the band 241 to 269 in y;
     * the left spans x 99 to 221 and the right x 269 to 391, so a touch between them, such as x
     * 240, hits neither.
     */
    private void handleLevelSelect() {
        if (resultBadge.enabled) {
            if (touchX > 98 && touchX < 222 && touchY > 240 && touchY < 270) {
                // left button
                if (levelIndex == 19) {
                    // On level 19 the left button also clears paused and, the first time only,
                    // records progress and switches the host.
                    setMode((byte) 22);
                    paused = false;
                    // Because hasProgress is set to true inside this block, firstClear is raised
                    // and switchTo runs only on the first pass; later passes just change the mode.
                    if (!main.hasProgress) {
                        firstClear = true;
                        main.hasProgress = true;
                        GameHost host = _Project.instance.view.host;
                        GameHost.instance.switchTo(_Project.instance.view.host);
                    }
                } else {
                    // On any level other than 19 the left button only changes the mode and plays
                    // the click sound.
                    setMode((byte) 22);
                }
                if (!soundMuted) {
                    GameHost.instance.playSound(2);
                }
            } else if (touchX > 268 && touchX < 392 && touchY > 240 && touchY < 270) {
                // right button: advance to the next level, every 4 levels form a group
                if (levelIndex < 20) {
                    // levelIndex is incremented before the range tests, so the group follows the
                    // new index. For example, 7 becomes 8; the first test fails and the second
                    // sets levelGroup to 2. From 19 it becomes 20, no range matches, and
                    // levelGroup stays 4.
                    if (++levelIndex >= 4 && levelIndex < 8) {
                        levelGroup = 1;
                    }
                    if (levelIndex >= 8 && levelIndex < 12) {
                        levelGroup = 2;
                    }
                    if (levelIndex >= 12 && levelIndex < 16) {
                        levelGroup = 3;
                    }
                    if (levelIndex >= 16 && levelIndex < 20) {
                        levelGroup = 4;
                    }
                }
                // The sound plays before the final mode check, so it is heard whichever mode
                // follows.
                if (!soundMuted) {
                    GameHost.instance.playSound(2);
                }
                // The test reads the already incremented index. Going from 18 to 19 takes the
                // last-level branch with mode 22. Starting at 19, the index becomes 20 and
                // execution falls to mode 12.
                if (levelIndex == 19) {
                    setMode((byte) 22);
                    paused = false;
                    if (!main.hasProgress) {
                        firstClear = true;
                        main.hasProgress = true;
                        GameHost host = _Project.instance.view.host;
                        GameHost.instance.switchTo(_Project.instance.view.host);
                    }
                } else {
                    // Every other advance ends in mode 12, including a press at levelIndex 20,
                    // where no increment happens.
                    setMode((byte) 12);
                }
            }
        }
    }

    /**
     * Uses the same two rectangles as handleLevelSelect but has no resultBadge check and changes
     * no level counters. The left button leads to mode 22, the right to mode 12, and a touch
     * outside both does nothing.
     */
    private void handleConfirmTouch() {
        if (touchX > 98 && touchX < 222 && touchY > 240 && touchY < 270) {
            // Here the sound plays before setMode, whereas the left branch of handleLevelSelect
            // plays it after; either way, muting skips only the sound.
            if (!soundMuted) {
                GameHost.instance.playSound(2);
            }
            setMode((byte) 22);
        } else if (touchX > 268 && touchX < 392 && touchY > 240 && touchY < 270) {
            if (!soundMuted) {
                GameHost.instance.playSound(2);
            }
            setMode((byte) 12);
        }
    }

    /**
     * Runs one step for every element of items2 on each call. Movement depends only on the timer,
     * while the timer advances only for hidden obstacles.
     */
    private void updateFallingItems() {
        for (int index = 0; index < items2.size(); index++) {
            // moves up during ticks 0-3, down during ticks 4-6
            if (((Obstacle) items2.get(index)).timer <= 3) {
                ((Obstacle) items2.get(index)).velocity.move(5.0, -10.0);
            } else if (((Obstacle) items2.get(index)).timer <= 6) {
                ((Obstacle) items2.get(index)).velocity.move(5.0, 10.0);
            }
            // A visible obstacle keeps its timer, so it repeats the same movement phase on every
            // call. For example, a visible item with timer 2 moves up each time; once hidden, its
            // timer climbs through the up and down phases and past 6, where it stops moving.
            if (!((Obstacle) items2.get(index)).isVisible) {
                ((Obstacle) items2.get(index)).timer++;
                // With timer starting at 0, a hidden obstacle is removed on the call that raises
                // its timer to 241, after 241 hidden updates.
                if (((Obstacle) items2.get(index)).timer > 240) {
                    items2.remove(index);
                }
            }
        }
    }
}

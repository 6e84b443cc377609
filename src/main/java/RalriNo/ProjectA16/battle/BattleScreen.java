/*
 * Holds the battle screen's state and a few of its touch and update handlers. Static fields keep
 * level progress, gold, lives and the shared sprite and bitmap sets. Instance fields hold buttons,
 * images, flags, touch coordinates and many entity lists. Each touch handler tests the stored
 * touchX and touchY against fixed, strictly bounded rectangles, then changes a button state, the
 * level counters or the screen mode through setMode, and plays sound 2 unless muted. The
 * constructor only creates empty lists and reads the music setting, so touchX, touchY,
 * victoryButtons, helpButton and controller must be assigned elsewhere before any handler runs.
 * updateFallingItems moves each Obstacle in pickups according to its own timer and drops uncollected
 * ones once that timer passes 240.
 */
package RalriNo.ProjectA16.battle;
import android.app.AlertDialog;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.view.MotionEvent;
import cn.cmgame.billing.api.GameInterface;
import com.game.graphics.Button;
import com.game.graphics.ImageUtil;
import com.game.graphics.Sprite;
import java.lang.reflect.Array;
import java.util.ArrayList;
import java.util.Calendar;

/**
 * Static fields are shared by every instance, so levelIndex, listIndex, gold, lives and the
 * static sprites keep their values across separate BattleScreen objects, while instance fields
 * belong to one screen.
 */
public final class BattleScreen {
    /**
     * Set to true when helpButton switches to state 11; switching back to state 10 leaves it as
     * it is, so only other code can clear it.
     */
    static boolean helpShown;
    static boolean isLocked;
    public static int tutorialStep;
    public static int spawnX;
    public static int spawnY;
    public static int selectedIndex;
    public static int stageSelectIndex;
    public static int dialogX;
    public static int dialogY;
    public static Sprite upgradeMarkSprite;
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
    public static int listIndex;
    public static Sprite buildEffectSprite;
    /**
     * The upgrade effect. Rebuilt per battle. Unlike buildEffectSprite it gets no Button wrapper here.
     */
    public static Sprite upgradeEffectSprite;
    public static Sprite monsterSprite1;
    public static Sprite monsterSprite2;
    public static Sprite monsterSprite3;
    public static Sprite monsterSprite4;
    public static Sprite monsterSprite5;
    public static Sprite monsterSprite6;
    public static Sprite monsterSprite7;
    public static Sprite monsterSprite8;
    public static Sprite monsterSprite9;
    public static Sprite monsterSprite10;
    public static Sprite monsterSprite11;
    public static Sprite monsterSprite12;
    public static Sprite monsterSprite13;
    public static Sprite smallCoinSprite;
    public static Sprite largeCoinSprite;
    public static Sprite itemIconSprite;
    public static Sprite tileLeftSprite;
    public static Sprite[] towerSprites;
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
    public static Sprite flashCannonSmokeSprite;
    public static Sprite ufoFlash;
    public static Sprite flashCannonHitEffect;
    public static Sprite ufoHitEffect;
    public static Sprite shockMushroomHitEffect;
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
    public static Bitmap[][] flashCannonFrames;
    public static Bitmap[][] shockMushroomFrames;
    public static Bitmap[][] ufoFrames;
    public static Bitmap[][] gearFrames;
    public static Bitmap[][] snowflakeFrames;
    public static Bitmap[][] bigFlowerFrames;
    public static Bitmap[][] germFrames;
    public static Bitmap[][] iceMushroomFrames;
    public static Bitmap[][] rocketFrames;
    public static Bitmap[][] fanFrames;
    public static Bitmap[][] bowFrames;
    public static Bitmap[][] fireMushroomFrames;
    public static Bitmap towerBaseImage;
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
    public static Sprite snowflakeHitEffect;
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
    public static Button rampageAnim;
    public static Button screenKillHero;
    public static Sprite outlineSprite;
    public static Sprite gearHitEffect;
    public static Sprite bigFlowerHitEffect;
    public static Sprite germHitEffect;
    public static Sprite rocketHitEffect;
    public static Bitmap healthBarImage;
    public static Bitmap healthBarFrame;
    public static Bitmap sorryPanel;
    public static Bitmap goldGainDigits;
    public Bitmap[] animFrames;
    public Bitmap background;
    public int frameIndex;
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
    public Bitmap stageSelectBackground;
    public Bitmap cardFrame;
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
    public boolean noEmptyCell;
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
    public Button victoryButtons;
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
    public Bitmap rewardBanner;
    public boolean levelListShown;
    public Button dailyRewardButton;
    public Button maxLevelItemButton;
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
    public int hoverX;
    public int hoverY;
    public Bitmap overlayImage;
    public Bitmap shadowImage;
    public Button mainMenuButton;
    /**
     * Host object whose cleared flag handleLevelSelect reads and sets; it is not assigned in
     * the constructor, so it must be set before that handler runs. It is also the
     * source of the item counters that taps spend (randomTowerItems, maxLevelItems, wandItems,
     * coinItems, screenKillItems, healItems), plus summonPower and paid.
     */
    GameContext controller;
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
    public boolean guideTapped;
    public Bitmap glowBitmap;
    public Button musicButton;
    public Button playButton;
    public Button restartButton;
    public Button resumeButton;
    public Button quitButton;
    public Button confirmButton;
    public Button cancelButton;
    public Button upButton;
    public Button downButton;
    public Button leftButton;
    public Button toggleButton;
    public Bitmap pauseOverlay;
    public Bitmap gameOverImage;
    public int countdown;
    public int waveIndex;
    public int waveTimer;
    public Button bossButton;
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
    public Button tutorialHand;
    public int downX;
    public int downY;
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
    public Button doubleRewardButton;
    public Button skipRewardButton;
    public Button giftButton;
    public Button helpButton;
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
    public Button winRightButton;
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
    /**
     * Shared by sortByPriority and sortByOrder, so each call replaces the other's result;
     * afterwards order[k] holds the original index of the k-th smallest key.
     */
    public int[] order;
    public int[] sortKeys;
    public int[] levelScores;
    public int[] levelStars;
    private boolean introShown;
    private boolean hintPending;
    private boolean comboShown;
    private boolean waveBanner;
    private boolean bossBanner;
    private boolean dialogShown;
    private boolean gameLost;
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
    /**
     * Holds the Bullet2 curtain clouds of the menu and world map; the entity lists below are raw, so
     * their elements are cast on read, as updateFallingItems does with pickups.
     */
    public ArrayList<Bullet2> curtainClouds;
    public ArrayList enemies;
    public ArrayList units;
    public ArrayList effects;
    public ArrayList cells;
    public ArrayList pendingSpawns;
    public ArrayList<Frame> stageCards0;
    public ArrayList bullets;
    public ArrayList beamRects;
    public ArrayList<Frame> stageCards1;
    public ArrayList traps;
    public ArrayList<Frame> stageCards2;
    public ArrayList<Frame> stageCards3;
    public ArrayList trayItems;
    public ArrayList<Frame> stageCards4;
    /**
     * Holds Obstacle instances; updateFallingItems casts every element to Obstacle, so any other
     * type placed here would make that cast throw.
     */
    public ArrayList pickups;
    public double velocityX;
    public double velocityY;
    public float heroSpeed;
    public int towerTypeId;
    public boolean soundOff;
    public int zoomMin;
    public int zoomMax;
    public int pendingTicks;
    public int pressedKey;
    public int releasedKey;
    public int dragStartX;
    public int moveX;
    public int moveY;
    public boolean introDropping;
    public boolean introSliding;
    public int dropStep;
    public int introTick;
    public int slideStep;
    public int scoreA;
    public int scoreB;
    public int scoreC;
    public boolean flagA;
    public boolean flagB;
    public boolean toggleOn;

    /**
     * Creates every entity list empty, so the update code can iterate them without null checks. It
     * also sets the movement and zoom defaults and reads the music setting once at creation.
     */
    public BattleScreen() {
        clock = Calendar.getInstance();
        frameCounter = 0;
        curtainClouds = new ArrayList();
        enemies = new ArrayList();
        units = new ArrayList();
        effects = new ArrayList();
        cells = new ArrayList();
        pendingSpawns = new ArrayList();
        stageCards0 = new ArrayList();
        bullets = new ArrayList();
        beamRects = new ArrayList();
        stageCards1 = new ArrayList();
        traps = new ArrayList();
        stageCards2 = new ArrayList();
        stageCards3 = new ArrayList();
        trayItems = new ArrayList();
        stageCards4 = new ArrayList();
        pickups = new ArrayList();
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
    private void handleHelpToggle() {
        if (touchX > 270 && touchX < 310 && touchY > 235 && touchY < 275) {
            // switches the button between its two states (10 and 11)
            if (helpButton.state == 10) {
                // Entering state 11 also raises the static helpShown flag. The opposite branch only
                // restores state 10.
                helpButton.setFrame(11);
                helpShown = true;
            } else {
                helpButton.setFrame(10);
            }
            // The click sound plays after the state change and only when soundMuted is false; the
            // state still toggles when muted.
            if (!soundMuted) {
                GameContext.soundManager.playSound(2);
            }
        }
    }

    /**
     * Does nothing unless victoryButtons is visible. The two buttons share the band 241 to 269 in y;
     * the left spans x 99 to 221 and the right x 269 to 391, so a touch between them, such as x
     * 240, hits neither.
     */
    private void handleLevelSelect() {
        if (victoryButtons.isVisible()) {
            if (touchX > 98 && touchX < 222 && touchY > 240 && touchY < 270) {
                // left button
                if (levelIndex == 19) {
                    // On level 19 the left button also clears levelListShown and, the first time only,
                    // records progress and switches the host.
                    setMode((byte) 22);
                    levelListShown = false;
                    // Because cleared is set to true inside this block, active is raised
                    // and saveData runs only on the first pass; later passes just change the mode.
                    if (!controller.cleared) {
                        active = true;
                        controller.cleared = true;
                        GameContext host = _Project.instance.gameView.gameContext;
                        GameContext.soundManager.saveData(_Project.instance.gameView.gameContext);
                    }
                } else {
                    // On any level other than 19 the left button only changes the mode and plays
                    // the click sound.
                    setMode((byte) 22);
                }
                if (!soundMuted) {
                    GameContext.soundManager.playSound(2);
                }
            } else if (touchX > 268 && touchX < 392 && touchY > 240 && touchY < 270) {
                // right button: advance to the next level, every 4 levels form a group
                if (levelIndex < 20) {
                    // levelIndex is incremented before the range tests, so the group follows the
                    // new index. For example, 7 becomes 8; the first test fails and the second
                    // sets listIndex to 2. From 19 it becomes 20, no range matches, and
                    // listIndex stays 4.
                    if (++levelIndex >= 4 && levelIndex < 8) {
                        listIndex = 1;
                    }
                    if (levelIndex >= 8 && levelIndex < 12) {
                        listIndex = 2;
                    }
                    if (levelIndex >= 12 && levelIndex < 16) {
                        listIndex = 3;
                    }
                    if (levelIndex >= 16 && levelIndex < 20) {
                        listIndex = 4;
                    }
                }
                // The sound plays before the final mode check, so it is heard whichever mode
                // follows.
                if (!soundMuted) {
                    GameContext.soundManager.playSound(2);
                }
                // The test reads the already incremented index. Going from 18 to 19 takes the
                // last-level branch with mode 22. Starting at 19, the index becomes 20 and
                // execution falls to mode 12.
                if (levelIndex == 19) {
                    setMode((byte) 22);
                    levelListShown = false;
                    if (!controller.cleared) {
                        active = true;
                        controller.cleared = true;
                        GameContext host = _Project.instance.gameView.gameContext;
                        GameContext.soundManager.saveData(_Project.instance.gameView.gameContext);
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
     * Uses the same two rectangles as handleLevelSelect but has no victoryButtons check and changes
     * no level counters. The left button leads to mode 22, the right to mode 12, and a touch
     * outside both does nothing.
     */
    private void handleConfirmTouch() {
        if (touchX > 98 && touchX < 222 && touchY > 240 && touchY < 270) {
            // Here the sound plays before setMode, whereas the left branch of handleLevelSelect
            // plays it after; either way, muting skips only the sound.
            if (!soundMuted) {
                GameContext.soundManager.playSound(2);
            }
            setMode((byte) 22);
        } else if (touchX > 268 && touchX < 392 && touchY > 240 && touchY < 270) {
            if (!soundMuted) {
                GameContext.soundManager.playSound(2);
            }
            setMode((byte) 12);
        }
    }

    /**
     * Runs one step for every element of pickups on each call. Movement depends only on the timer,
     * while the timer advances only for uncollected obstacles.
     */
    private void updateFallingItems() {
        for (int index = 0; index < pickups.size(); index++) {
            // moves up during ticks 0-3, down during ticks 4-6
            if (((Obstacle) pickups.get(index)).timer <= 3) {
                ((Obstacle) pickups.get(index)).sprite.move(5.0, -10.0);
            } else if (((Obstacle) pickups.get(index)).timer <= 6) {
                ((Obstacle) pickups.get(index)).sprite.move(5.0, 10.0);
            }
            // A collected obstacle keeps its timer, so it repeats the same movement phase on every
            // call. For example, a collected item with timer 2 moves up each time; an uncollected item's
            // timer climbs through the up and down phases and past 6, where it stops moving.
            if (!((Obstacle) pickups.get(index)).collected) {
                ((Obstacle) pickups.get(index)).timer++;
                // With timer starting at 0, an uncollected obstacle is removed on the call that raises
                // its timer to 241, after 241 uncollected updates.
                if (((Obstacle) pickups.get(index)).timer > 240) {
                    pickups.remove(index);
                    index--;
                }
            }
        }
    }

    // ---- from BattleScreen.2.java ----
    /*
     * Runs per-frame battle logic on a 480 by 320 playfield. It steers visible pickups toward fixed
     * collection slots and, on arrival, credits gold or host counters. It also hit-tests touch points
     * against pause, start and six selector buttons, places paid units, builds stepped rectangle beams
     * from a unit toward its linked enemies and damages enemies the beams overlap, draws grid bands,
     * and sorts stage-card indices by a per-card value. The methods share state through fields rather than
     * return values: touch points arrive in downX/downY and touchX/touchY, selectedIndex carries a
     * selector choice to the start button, and beamRects holds beam rectangles between the build and
     * damage passes. Units from spawnUnit get id set to a running id, which applyAreaDamage later
     * matches against its targetId.
     */
	/**
	 * Receives the speed, shield, bomb, magnet, rapid and life pickup counters raised when those
	 * obstacle types are collected.
	 */
	/**
	 * Static, so every instance shares these values; gold is spent in spawnUnit and raised by
	 * pickups, which never push it above 9999.
	 */
	/**
	 * Raw lists cast on access: cells holds Tile, enemies holds Enemy, beamRects holds the Rect
	 * beam pieces, and pickups holds Obstacle pickups.
	 */
	/**
	 * Holds the Actor units added by spawnUnit, which applyAreaDamage searches by id.
	 */
	/**
	 * When either itemsLocked or controlsLocked is true, tapping start plays its sound but leaves
	 * _Project.stage alone.
	 */
	public boolean itemsLocked, controlsLocked, cutsceneActive;
	/**
	 * While bannerPending is set, pressing the All selector does not reset the other selectors.
	 */
	public boolean placeLocked;
	/**
	 * handleTap reads the tap point touchX/touchY and handleHover reads the press point
	 * downX/downY; nextTowerId is the running id written into each new unit's id.
	 */
	public int popupType, nextTowerId;
	/**
	 * Scratch values from advancePathEntries, stored swapped into the obstacle: pathVelX becomes
	 * velocityY and pathVelY becomes velocityX.
	 */
	public double pathVelY, pathVelX;
	/**
	 * Each selector has two states: All uses 0 or 1, One uses 2 or 3, up to Five with 10 or 11;
	 * the pressed button gets the lower value and the rest the higher.
	 */
	public Button btnTypeAll, btnTypeOne, btnTypeTwo, btnTypeThree, btnTypeFour, btnTypeFive;
	/**
	 * Pause uses state 15 on press and 14 on tap; start uses 13 on press and 12 on tap.
	 */
	public Button  payButton, btnStart, btnPause;
	public Bitmap background3;
	public boolean finished2;
	static boolean confirmed;
	/**
	 * dialogX/dialogY are the origin a new unit is placed from; selectedIndex is the selector
	 * choice, 0 to 5, that the start button maps to a stage.
	 */
	/**
	 * Output of the sort methods: order[k] is the index of the k-th smallest value, and
	 * sortKeys holds the values in ascending order.
	 */


	/**
	 * Moves each visible obstacle one step toward the slot its type selects and collects it once
	 * it is close. Types 0 to 2 share the slot (20, 300), and types 3 to 8 use x 90, 135, 180,
	 * 225, 270 and 305 at y 300. Any other type keeps the target (0, 0). Each step is built from a
	 * length of 25 along the line to the target.
	 */
	private void advancePathEntries() {
		for (int idx = 0; idx < pickups.size(); idx++) {
			if (((Obstacle) pickups.get(idx)).collected) {
				int targetX = 0, targetY = 0;
				int curX = ((Obstacle) pickups.get(idx)).sprite.getX();
				int curY = ((Obstacle) pickups.get(idx)).sprite.getY();
				switch (((Obstacle) pickups.get(idx)).type) {
				case 0:
				case 1:
				case 2:
					targetX = 20;
					targetY = 300;
					break;

				case 3:
					targetX = 90;
					targetY = 300;
					break;

				case 4:
					targetX = 135;
					targetY = 300;
					break;

				case 5:
					targetX = 180;
					targetY = 300;
					break;

				case 6:
					targetX = 225;
					targetY = 300;
					break;

				case 7:
					targetX = 270;
					targetY = 300;
					break;

				case 8:
					targetX = 305;
					targetY = 300;
					break;

				default:
					break;
				}

				// Same column: only a vertical step of plus or minus 25 is set, or no step at all
				// once the sprite is on the target.
				if (targetX == curX) {
					if (targetY > curY) {
						pathVelX = 25D;
						pathVelY = 0.0D;
					} else if (curY > targetY) {
						pathVelX = -25D;
						pathVelY = 0.0D;
					} else if (targetY == curY) {
						pathVelX = 0.0D;
						pathVelY = 0.0D;
					}
				} else if (targetX > curX) {
					if (targetY > curY) {
						// Worked case for a 45 degree line: slope 1 gives a vertical step of
						// 25·sin(π/4) ≈ 17.7, and the horizontal step, from the complementary
						// angle, is 25·sin(π/4) ≈ 17.7 too.
						float slope = (float) (targetY - curY) / (targetX - curX);
						pathVelY = 25D * Math.sin((90 - Math.atan(slope) * 180 / 3.1415926535897931D)
								* 3.1415926535897931D / 180D);
						pathVelX = 25D * Math.sin(Math.atan(slope));
					} else if (curY > targetY) {
						float slope = (float) (curY - targetY) / (targetX - curX);
						pathVelY = 25D * Math.sin((90 - Math.atan(slope) * 180 / 3.1415926535897931D)
								* 3.1415926535897931D / 180D);
						pathVelX = -(25D * Math.sin(Math.atan(slope)));
					} else if (targetY == curY) {
						// Level target to the right: slope 0 gives a horizontal step of
						// 25·sin(π/2) = 25 and a vertical step of 0.
						pathVelY = 25D * Math.sin(
								(90D - Math.atan((float) (targetY - curY) / (targetX - curX)) * 180D / 3.1415926535897931D)
										* 3.1415926535897931D / 180D);
						pathVelX = 0.0D;
					}
				} else if (curX > targetX)
					if (targetY > curY) {
						// Target to the left: the magnitudes match the branch above, but the
						// horizontal step is negated.
						float slope = (float) (targetY - curY) / (curX - targetX);
						pathVelY = -(25D * Math.sin((90 - Math.atan(slope) * 180 / 3.1415926535897931D)
								* 3.1415926535897931D / 180D));
						pathVelX = 25D * Math.sin(Math.atan(slope));
					} else if (curY > targetY) {
						float slope = (float) (curY - targetY) / (curX - targetX);
						pathVelY = -(25D * Math.sin((90 - Math.atan(slope) * 180 / 3.1415926535897931D)
								* 3.1415926535897931D / 180D));
						pathVelX = -(25D * Math.sin(Math.atan(slope)));
					} else if (targetY == curY) {
						pathVelY = -(25D * Math.sin(
								(90D - Math.atan((float) (targetY - curY) / (curX - targetX)) * 180D / 3.1415926535897931D)
										* 3.1415926535897931D / 180D));
						pathVelX = 0.0D;
					}
				((Obstacle) pickups.get(idx)).velocityX = pathVelY;
				((Obstacle) pickups.get(idx)).velocityY = pathVelX;
				((Obstacle) pickups.get(idx)).sprite.move(((Obstacle) pickups.get(idx)).velocityX,
						((Obstacle) pickups.get(idx)).velocityY);
				// collected once it is close enough to its target slot
				if ((((Obstacle) pickups.get(idx)).sprite.getX() < targetX + 30)
						&& ((((Obstacle) pickups.get(idx)).sprite.getX() > targetX - 30))) {
					// The catch box is asymmetric, with all bounds exclusive: x within 30 of the
					// target on either side, y from 20 above to 40 below. For the target (20, 300)
					// this is x in (-10, 50) and y in (280, 340).
					if ((((Obstacle) pickups.get(idx)).sprite.getY() < targetY + 40)
							&& ((((Obstacle) pickups.get(idx)).sprite.getY() > targetY - 20))) {
						switch (((Obstacle) pickups.get(idx)).type) {
						case 0:
							// Gold is capped: with gold at 9995, a type 0 pickup would give 10005,
							// which is not below 9999, so gold becomes 9999.
							if ((gold + 10) < 9999) {
								gold += 10;
							} else
								gold = 9999;
							break;

						case 1:
							if ((gold + 20) < 9999) {
								gold += 20;
							} else
								gold = 9999;
							break;

						case 2:
							if ((gold + 30) < 9999) {
								gold += 30;
							} else
								gold = 9999;
							break;

						case 3:
							controller.wandItems++;
							break;

						case 4:
							controller.screenKillItems++;
							break;

						case 5:
							// placeLocked is cleared only on level 0 at difficulty 2 during
							// a boss wave; the bomb counter rises in every case.
							if (((levelIndex == 0) && (difficulty == 2)) && bossWave) {
								placeLocked = false;
							}
							controller.randomTowerItems++;
							break;

						case 6:
							controller.coinItems++;
							break;

						case 7:
							controller.maxLevelItems++;
							break;

						case 8:
							controller.healItems++;
							break;

						default:
							break;
						}
						// Removing at idx shifts the next entry into this index, and idx++ then
						// passes over it, so that entry does not move until the next call.
						pickups.remove(idx);
					}
				}
			}
		}
	}

	/**
	 * Shows the pressed look on each button that contains the press point. A hit area spans half
	 * the button's width either side of x and its full height above y, with edges excluded. Each
	 * button is tested separately rather than with else-if, so overlapping areas would all react.
	 */
	private void handleHover() {
		if (((downX > (btnPause.getX() - (btnPause.width() / 2))) && (downX < (btnPause.getX() + (btnPause.width() / 2))))
				&& ((downY > (btnPause.getY() - btnPause.height())) && (downY < btnPause.getY()))) {
			btnPause.setFrame(15);
		}
		if (((downX > (btnStart.getX() - (btnStart.width() / 2))) && (downX < (btnStart.getX() + (btnStart.width() / 2))))
				&& ((downY > (btnStart.getY() - btnStart.height())) && (downY < btnStart.getY()))) {
			btnStart.setFrame(13);
		}

		if ((((downX > (btnTypeAll.getX() - (btnTypeAll.width() / 2))) && (downX < (btnTypeAll.getX() + (btnTypeAll.width() / 2))))
				&& (downY > (btnTypeAll.getY() - btnTypeAll.height()))) && (downY < btnTypeAll.getY())) {
			btnTypeAll.setFrame(0);
			if (!bannerPending) {
				if (btnTypeOne.state != 3)
					btnTypeOne.setFrame(3);
				if (btnTypeTwo.state != 5)
					btnTypeTwo.setFrame(5);
				if (btnTypeThree.state != 7)
					btnTypeThree.setFrame(7);
				if (btnTypeFour.state != 9)
					btnTypeFour.setFrame(9);
				if (btnTypeFive.state != 11)
					btnTypeFive.setFrame(11);
			}
		}
		if ((((downX > (btnTypeOne.getX() - (btnTypeOne.width() / 2))) && (downX < (btnTypeOne.getX() + (btnTypeOne.width() / 2))))
				&& (downY > (btnTypeOne.getY() - btnTypeOne.height()))) && (downY < btnTypeOne.getY())) {
			btnTypeOne.setFrame(2);
			if (btnTypeAll.state != 1)
				btnTypeAll.setFrame(1);
			if (btnTypeTwo.state != 5)
				btnTypeTwo.setFrame(5);
			if (btnTypeThree.state != 7)
				btnTypeThree.setFrame(7);
			if (btnTypeFour.state != 9)
				btnTypeFour.setFrame(9);
			if (btnTypeFive.state != 11)
				btnTypeFive.setFrame(11);
		}
		if ((((downX > (btnTypeTwo.getX() - (btnTypeTwo.width() / 2))) && (downX < (btnTypeTwo.getX() + (btnTypeTwo.width() / 2))))
				&& (downY > (btnTypeTwo.getY() - btnTypeTwo.height()))) && (downY < btnTypeTwo.getY())) {
			btnTypeTwo.setFrame(4);
			if (btnTypeAll.state != 1)
				btnTypeAll.setFrame(1);
			if (btnTypeOne.state != 3)
				btnTypeOne.setFrame(3);
			if (btnTypeThree.state != 7)
				btnTypeThree.setFrame(7);
			if (btnTypeFour.state != 9)
				btnTypeFour.setFrame(9);
			if (btnTypeFive.state != 11)
				btnTypeFive.setFrame(11);
		}
		if ((((downX > (btnTypeThree.getX() - (btnTypeThree.width() / 2)))
				&& (downX < (btnTypeThree.getX() + (btnTypeThree.width() / 2))))
						&& (downY > (btnTypeThree.getY() - btnTypeThree.height())))
				&& (downY < btnTypeThree.getY())) {
			btnTypeThree.setFrame(6);
			if (btnTypeAll.state != 1)
				btnTypeAll.setFrame(1);
			if (btnTypeOne.state != 3)
				btnTypeOne.setFrame(3);
			if (btnTypeTwo.state != 5)
				btnTypeTwo.setFrame(5);
			if (btnTypeFour.state != 9)
				btnTypeFour.setFrame(9);
			if (btnTypeFive.state != 11)
				btnTypeFive.setFrame(11);
		}
		if ((((downX > (btnTypeFour.getX() - (btnTypeFour.width() / 2)))
				&& (downX < (btnTypeFour.getX() + (btnTypeFour.width() / 2))))
				&& (downY > (btnTypeFour.getY() - btnTypeFour.height()))) && (downY < btnTypeFour.getY())) {
			btnTypeFour.setFrame(8);
			if (btnTypeAll.state != 1)
				btnTypeAll.setFrame(1);
			if (btnTypeOne.state != 3)
				btnTypeOne.setFrame(3);
			if (btnTypeTwo.state != 5)
				btnTypeTwo.setFrame(5);
			if (btnTypeThree.state != 7)
				btnTypeThree.setFrame(7);
			if (btnTypeFive.state != 11)
				btnTypeFive.setFrame(11);
		}
		if ((((downX > (btnTypeFive.getX() - (btnTypeFive.width() / 2)))
				&& (downX < (btnTypeFive.getX() + (btnTypeFive.width() / 2))))
				&& (downY > (btnTypeFive.getY() - btnTypeFive.height()))) && (downY < btnTypeFive.getY())) {
			btnTypeFive.setFrame(10);
			if (btnTypeAll.state != 1)
				btnTypeAll.setFrame(1);
			if (btnTypeOne.state != 3)
				btnTypeOne.setFrame(3);
			if (btnTypeTwo.state != 5)
				btnTypeTwo.setFrame(5);
			if (btnTypeThree.state != 7)
				btnTypeThree.setFrame(7);
			if (btnTypeFour.state != 9)
				btnTypeFour.setFrame(9);
		}
	}

	/**
	 * Acts on a finished tap using the same hit areas as handleHover. Each selector records its
	 * choice in selectedIndex and returns the other selectors to their unselected states. Every
	 * button that is hit plays sound 2 unless muted.
	 */
	private void handleTap() {
		if (((touchX > (btnPause.getX() - (btnPause.width() / 2))) && (touchX < (btnPause.getX() + (btnPause.width() / 2))))
				&& ((touchY > (btnPause.getY() - btnPause.height())) && (touchY < btnPause.getY()))) {
			btnPause.setFrame(14);
			// Pause clears the cutscene flag and resets the selection to 0.
			cutsceneActive = false;
			selectedIndex = 0;
			if (!soundMuted) {
				GameContext.soundManager.playSound(2);
			}
		}

		// Start is tested before the selectors, so it uses the selectedIndex left by earlier taps,
		// not a choice made in this same tap.
		if (((touchX > (btnStart.getX() - (btnStart.width() / 2))) && (touchX < (btnStart.getX() + (btnStart.width() / 2))))
				&& ((touchY > (btnStart.getY() - btnStart.height())) && (touchY < btnStart.getY()))) {
			btnStart.setFrame(12);
			if (!itemsLocked) {
				if (!controlsLocked) {
					// each selection opens its own stage
					switch (selectedIndex) {
					// Indices 0 to 5 map to stages 4 to 9; any other value leaves the stage
					// unchanged and sends no message.
					case 0:
						_Project.stage = 4;
						_Project.instance.sendUiMessage();
						break;
					case 1:
						_Project.stage = 5;
						_Project.instance.sendUiMessage();
						break;
					case 2:
						_Project.stage = 6;
						_Project.instance.sendUiMessage();
						break;
					case 3:
						_Project.stage = 7;
						_Project.instance.sendUiMessage();
						break;
					case 4:
						_Project.stage = 8;
						_Project.instance.sendUiMessage();
						break;
					case 5:
						_Project.stage = 9;
						_Project.instance.sendUiMessage();
						break;

					}
				}
			}
			// The click sound plays even when itemsLocked or controlsLocked has blocked the stage change.
			if (!soundMuted) {
				GameContext.soundManager.playSound(2);
			}
		}
		if (((touchX > (btnTypeAll.getX() - (btnTypeAll.width() / 2))) && (touchX < btnTypeAll.getX() + (btnTypeAll.width() / 2)))
				&& ((touchY > (btnTypeAll.getY() - btnTypeAll.height())) && (touchY < btnTypeAll.getY()))) {
			btnTypeAll.setFrame(0);
			if (btnTypeOne.state != 3)
				btnTypeOne.setFrame(3);
			if (btnTypeTwo.state != 5)
				btnTypeTwo.setFrame(5);
			if (btnTypeThree.state != 7)
				btnTypeThree.setFrame(7);
			if (btnTypeFour.state != 9)
				btnTypeFour.setFrame(9);
			if (btnTypeFive.state != 11)
				btnTypeFive.setFrame(11);
			if (!soundMuted) {
				GameContext.soundManager.playSound(2);
			}
			selectedIndex = 0;

		}
		if (((touchX > (btnTypeOne.getX() - (btnTypeOne.width() / 2))) && (touchX < btnTypeOne.getX() + (btnTypeOne.width() / 2)))
				&& ((touchY > (btnTypeOne.getY() - btnTypeOne.height())) && (touchY < btnTypeOne.getY()))) {
				btnTypeOne.setFrame(2);
				
				if (btnTypeAll.state != 1)
					btnTypeAll.setFrame(1);
				if (btnTypeTwo.state != 5)
					btnTypeTwo.setFrame(5);
				if (btnTypeThree.state != 7)
					btnTypeThree.setFrame(7);
				if (btnTypeFour.state != 9)
					btnTypeFour.setFrame(9);
				if (btnTypeFive.state != 11)
					btnTypeFive.setFrame(11);
				if (!soundMuted) {
					GameContext.soundManager.playSound(2);
				}
				selectedIndex = 1;
		}
		if (((touchX > (btnTypeTwo.getX() - (btnTypeTwo.width() / 2))) && (touchX < btnTypeTwo.getX() + (btnTypeTwo.width() / 2)))
				&& ((touchY > (btnTypeTwo.getY() - btnTypeTwo.height())) && (touchY < btnTypeTwo.getY()))) {
			btnTypeTwo.setFrame(4);
			if (btnTypeAll.state != 1)
				btnTypeAll.setFrame(1);
			if (btnTypeOne.state != 3)
				btnTypeOne.setFrame(3);
			
			if (btnTypeThree.state != 7)
				btnTypeThree.setFrame(7);
			if (btnTypeFour.state != 9)
				btnTypeFour.setFrame(9);
			if (btnTypeFive.state != 11)
				btnTypeFive.setFrame(11);
			if (!soundMuted) {
				GameContext.soundManager.playSound(2);
			}
			selectedIndex = 2;
		}
		if (((touchX > (btnTypeThree.getX() - (btnTypeThree.width() / 2)))
				&& (touchX < (btnTypeThree.getX() + (btnTypeThree.width() / 2))))
						&& ((touchY > (btnTypeThree.getY() - btnTypeThree.height())) && (touchY < btnTypeThree.getY()))) {
			btnTypeThree.setFrame(6);
			if (btnTypeAll.state != 1)
				btnTypeAll.setFrame(1);
			if (btnTypeOne.state != 3)
				btnTypeOne.setFrame(3);
			if (btnTypeTwo.state != 5)
				btnTypeTwo.setFrame(5);
			if (btnTypeFour.state != 9)
				btnTypeFour.setFrame(9);
			if (btnTypeFive.state != 11)
				btnTypeFive.setFrame(11);
			if (!soundMuted) {
				GameContext.soundManager.playSound(2);
			}
			selectedIndex = 3;
		}
		if (((touchX > (btnTypeFour.getX() - (btnTypeFour.width() / 2)))
				&& (touchX < (btnTypeFour.getX() + (btnTypeFour.width() / 2)))
						&& ((touchY > (btnTypeFour.getY() - btnTypeFour.height())) && (touchY < btnTypeFour.getY())))) {
			
			btnTypeFour.setFrame(8);
			
			if (btnTypeAll.state != 1)
				btnTypeAll.setFrame(1);
			if (btnTypeOne.state != 3)
				btnTypeOne.setFrame(3);
			if (btnTypeTwo.state != 5)
				btnTypeTwo.setFrame(5);
			if (btnTypeThree.state != 7)
				btnTypeThree.setFrame(7);
			if (btnTypeFive.state != 11)
				btnTypeFive.setFrame(11);
			if (!soundMuted) {
				GameContext.soundManager.playSound(2);
			}
			selectedIndex = 4;
		}
		if (((touchX > (btnTypeFive.getX() - (btnTypeFive.width() / 2)))
				&& (touchX < (btnTypeFive.getX() + (btnTypeFive.width() / 2))))
						&& ((touchY > (btnTypeFive.getY() - btnTypeFive.height())) && (touchY < btnTypeFive.getY()))) {
			btnTypeFive.setFrame(10);
			if (btnTypeAll.state != 1)
				btnTypeAll.setFrame(1);
			if (btnTypeOne.state != 3)
				btnTypeOne.setFrame(3);
			if (btnTypeTwo.state != 5)
				btnTypeTwo.setFrame(5);
			if (btnTypeThree.state != 7)
				btnTypeThree.setFrame(7);
			if (btnTypeFour.state != 9)
				btnTypeFour.setFrame(9);
			if (!soundMuted) {
				GameContext.soundManager.playSound(2);
			}
			selectedIndex = 5;
		}

	}

	/**
	 * Places a new unit of the given type only if gold covers its first cost entry,
	 * Config.costTable[kind][0], and deducts that amount.
	 */
	private void spawnUnit(int unitType) {
		// The id advances before the gold check, so a request that can't be afforded still uses up
		// an id, and later ids skip it.
		nextTowerId++;
		Actor unit = new Actor(unitType);
		if (gold >= Config.costTable[unit.kind][0]) {
			// Offsetting by half the base image size puts centerX/centerY at the image centre when
			// dialogX/dialogY mark its top-left corner.
			unit.centerX = dialogX + (unit.baseImage.getWidth() / 2);
			unit.centerY = (dialogY + (unit.baseImage.getHeight() / 2));
			if (unit.attackSprite != null) {
				unit.attackSprite.setPosition(unit.centerX, unit.centerY);
				unit.attackSprite.setVisible(true);
				unit.attackSprite.frozen = false;
			}
			if (unit.hitSprite != null) {
				unit.hitSprite.frozen = false;
			}
			unit.buildSprite.setPosition(unit.centerX, unit.centerY);
			unit.buildSprite.setFrame(0);
			// hp receives popupType, and every cell whose index matches it is set to state 2.
			unit.hp = popupType;
			unit.targetId = -1;
			// id keeps the running id, which applyAreaDamage matches against its targetId argument; targetId is
			// set to -1, the id that enemies must carry to be aimed at there.
			unit.id = nextTowerId;
			for (int i = 0; i < cells.size(); i++) {
				if (((Tile) cells.get(i)).index == unit.hp) {
					((Tile) cells.get(i)).state = 2;
				}
			}
			unit.alive = false;
			unit.upgradeSprite.frozen = false;
			unit.stepCount = 0;
			gold -= Config.costTable[unit.kind][0];
			units.add(unit);
			if (!soundMuted) {
				GameContext.soundManager.playSound(12);
			}
		}
	}

	/**
	 * Builds beam rectangles from the unit with id targetId toward each category 0 enemy whose id
	 * equals that unit's targetId, then damages enemies that overlap a beam. damage sets the beam
	 * width, and attackerType is the amount each hit subtracts from hp. Enemies whose id
	 * equals targetType are skipped.
	 */
	private void applyAreaDamage(int damage, int targetId, int attackerType, int targetType) {
		for (int i = 0; i < units.size(); i++) {
			if (((Actor) units.get(i)).id == targetId) {
				for (int j = 0; j < enemies.size(); j++) {
					if (((Enemy) enemies.get(j)).category == 0) {
						if (((Enemy) enemies.get(j)).id == ((Actor) units.get(i)).targetId) {
							float ax = ((Actor) units.get(i)).centerX, ay = ((Actor) units.get(i)).centerY;
							float bx = ((Enemy) enemies.get(j)).sprite.getX();
							float by = ((Enemy) enemies.get(j)).sprite.getY() - 10;
							// Target nearly in line vertically (within damage/2, by integer
							// division): one band damage wide runs from the unit up to the top
							// edge, or from the unit down to y 320.
							if (ax < bx + (damage / 2) && ax > bx - (damage / 2)) {
								if (ay >= by) {
									Rect r = new Rect(ax - (damage / 2), 0, damage, ay);
									beamRects.add(r);
								} else if (ay < by) {
									Rect r = new Rect(ax - (damage / 2), ay, damage, 320 - ay);
									beamRects.add(r);
								}
							} else if (ax > bx) {
								if (ay == by) {
									// a horizontal line
									float s = ax - ( (ay / (ay - by)) * (ax - bx) ) ;
									Rect r = new Rect(s, ay - damage / 3, ax - s, damage);
									beamRects.add(r);
								} else if (ay > by) {
									// a below b
									float S = ay - 0;
									// Steps of width damage/3 follow the line through the unit and
									// target up to the top edge, and h is the rise per step.
									// Example: damage 30, unit (200, 300), target (100, 200): the
									// line meets y 0 after 300 horizontally, so h = 10·300/300 =
									// 10, and the loop makes 29 squares of 10, starting at (190,
									// 290) and moving up-left.
									float h = damage / 3 * (S / (ax - (ax - (ay / (ay - by)) * (ax - bx))) );
									for (int k = 0; k < S / h - 1; k++) {
										Rect r = new Rect(ax - (k + 1) * (damage / 3), ay - (k + 1) * h, damage / 3, h);
										beamRects.add(r);
									}
								} else if (ay < by) {
									// a above b
									float S = 320 - ay;
									// The same stepping runs toward the bottom edge at y 320, with
									// pieces starting at the unit's y and moving down by h each
									// step.
									float h = damage / 3 * (S / (ax - (ax - (320 - ay) / (by - ay) * (ax - bx))));
									for (int k = 0; k < S / h - 1; k++) {
										Rect r = new Rect(ax - (k + 1) * (damage / 3), k * h + ay, damage / 3, h);
										beamRects.add(r);
									}
								}
							} else if (ax < bx) {
								if (ay == by) {
									// a horizontal line
									Rect r = new Rect(ax, ay - (damage / 3), (ay / (ay - by)) * (bx - ax) + ax - ax, damage);
									beamRects.add(r);
								} else if (ay > by) {
									// a below b
									float S = ay - 0;
									// Mirror image of the leftward cases: pieces start at the
									// unit's x and step right by damage/3.
									float h = damage / 3 * (S / ((ay / (ay - by)) * (bx - ax) + ax - ax)) ;
									for (int k = 0; k < S / h - 1f; k++) {
										Rect r = new Rect(k * (damage / 3) + ax, ay - (k + 1) * h, damage / 3, h);
										beamRects.add(r);
									}
								} else if (ay < by) {
									// a above b
									float S = 320 - ay;
									float h = damage / 3 * (S / ((320 - ay) / (by - ay) * (bx - ax) + ax - ax));
									for (int k = 0; k < S / h - 1; k++) {
										Rect r = new Rect(k * (damage / 3) + ax, k * h + ay, damage / 3, h);
										beamRects.add(r);
									}
								}
							}
						}
					}
				}
			}
		}
		// Damage pass: each enemy's box is centred on its sprite. The first overlapping rectangle
		// subtracts attackerType from its hp and resets its hit timer, and the break stops later
		// rectangles from hitting it again in this call. Rectangles left in beamRects from before
		// this call are tested too, since this method only appends.
		for (int i = 0; i < enemies.size(); i++) {
			if (((Enemy) enemies.get(i)).id != targetType) {
				for (int j = 0; j < beamRects.size(); j++) {
					if (ImageUtil.rectsOverlap(((Rect) beamRects.get(j)).x, ((Rect) beamRects.get(j)).y,
							((Rect) beamRects.get(j)).width, ((Rect) beamRects.get(j)).height,
							((Enemy) enemies.get(i)).sprite.getX() - (((Enemy) enemies.get(i)).sprite.width() / 2),
							((Enemy) enemies.get(i)).sprite.getY() - (((Enemy) enemies.get(i)).sprite.height() / 2),
							((Enemy) enemies.get(i)).sprite.width(), ((Enemy) enemies.get(i)).sprite.height())) {
						((Enemy) enemies.get(i)).hp -= attackerType;

						((Enemy) enemies.get(i)).hit = true;
						((Enemy) enemies.get(i)).hitTimer = 0;
						break;
					}
				}
			}
		}
	}

	/**
	 * Draws a full-screen grid: rows+1 vertical bands spaced width apart and cols+1 horizontal
	 * bands spaced height apart, each centred on its line and shifted 1 left or up. Thickness is
	 * s*v or s*w, or the cell size minus that when t is set. Example: width 20, s 2, v 3 gives
	 * bands 6 wide at x -4, 16, 36 and so on; with t set they are 14 wide.
	 */
	static void drawGridLines(Canvas canvas, int width, int v, int height, int w, int color, int s, boolean t) {
		int rows = 480 / width, cols = 320 / height; // if width=20 height=20 then rows = 24, cols = 16
		// draw columns
		int nV = 0, nW = 0;
		if (t) {
			nV = width - s * v;
			nW = height - s * w;
		} else {
			nV = s * v;
			nW = s * w;
		}

		for (int i = 0; i < rows + 1; i++) {
			ImageUtil.fillRect(canvas, i * width - 1 - nV / 2, 0, nV, 320, color);
		}

		// draw rows
		for (int i = 0; i < cols + 1; i++) {
			ImageUtil.fillRect(canvas, 0, i * height - 1 - nW / 2, 480, nW, color);
		}
	}

	/**
	 * Draws one horizontal band per whole cell, placed at the top of each cell instead of centred
	 * on a line, with no closing band; thickness follows the same t rule as drawGridLines.
	 */
	static void drawRowBands(Canvas canvas, int height, int w, int color, int s, boolean t) {
		int cols = 320 / height;

		int nW = t ? height - s * w : s * w;
		for (int i = 0; i < cols; i++) {
			ImageUtil.fillRect(canvas, 0, i * height, 480, nW, color);
		}
	}

	// orders the indices of the first stage-card list by their values, ascending
	private void sortIndicesByA(ArrayList list) {
		// list only supplies the length; the values come from the y of stageCards0 in the game view,
		// which must hold at least list.size() entries.
		order = new int[list.size()];
		sortKeys = new int[list.size()];
		for (int i = 0; i < list.size(); i++)
			order[i] = i;
		if (list.size() > 0) {
			for (int i = 0; i < list.size(); i++) {
				sortKeys[i] = _Project.instance.gameView.battleScreen.stageCards0.get(i).y;
			}
		}
		// Exchange sort: each position is compared with every later one and swapped when larger,
		// with order swapped alongside. Example: values 30, 10, 20 become 10, 20, 30, and order
		// ends as 1, 2, 0. Equal values may end in either order.
		for (int i = 0; i < sortKeys.length; i++) {
			for (int j = i; j < sortKeys.length - 1; j++) {
				if (sortKeys[i] > sortKeys[j + 1]) {
					{
						int temp = sortKeys[i];

						sortKeys[i] = sortKeys[j + 1];

						sortKeys[j + 1] = temp;

						temp = order[i];

						order[i] = order[j + 1];

						order[j + 1] = temp;

					}

				}
			}
		}
	}

	/**
	 * Column counterpart of drawRowBands: one vertical band per whole cell of width, placed at
	 * each cell's left edge and running the full height of 320.
	 */
	static void drawColumnBands(Canvas canvas, int width, int w, int color, int s, boolean t) {
		int rows = 480 / width;

		int nV = t ? width - s * w : s * w;
		for (int i = 0; i < rows; i++) {
			ImageUtil.fillRect(canvas, i * width, 0, nV, 320, color);
		}
	}

	// orders the indices of the second stage-card list by their values, ascending
	private void sortIndicesByB(ArrayList list) {
		// Works like sortIndicesByA, but the values are the y of stageCards1, which must hold at
		// least list.size() entries.
		order = new int[list.size()];
		sortKeys = new int[list.size()];
		for (int i = 0; i < list.size(); i++)
			order[i] = i;
		if (list.size() > 0) {
			for (int i = 0; i < list.size(); i++) {
				sortKeys[i] = _Project.instance.gameView.battleScreen.stageCards1.get(i).y;
			}
		}
		for (int i = 0; i < sortKeys.length; i++) {
			for (int j = i; j < sortKeys.length - 1; j++) {
				if (sortKeys[i] > sortKeys[j + 1]) {
					{
						int temp = sortKeys[i];

						sortKeys[i] = sortKeys[j + 1];

						sortKeys[j + 1] = temp;

						temp = order[i];

						order[i] = order[j + 1];

						order[j + 1] = temp;

					}

				}
			}
		}
	}



    // ---- from BattleScreen.3.java ----
    /*
     * Loads the images, sprites and buttons for one screen and resets that screen's state. loadStage
     * takes a stage code, asks for a garbage collection, then fills the shared static fields and lists
     * for that screen. Stage 0 holds the logo, 2 the main menu and its entry list, and 3 a battle with
     * its 12-by-8 tile grid, path, base, props and actors. Stage 12 loads the monster, tower,
     * building, shop and effect sprites, 22 the world map and stage picker, and 23 only the loading
     * animation. The stage 22 branch sets levelIndex from listIndex, and the battle branch uses both
     * to pick its data.
     */
    /**
     * Tutorial step counter. It is reset to 0 when the battle branch loads level 0 and again by
     * the stage 12 branch, and nothing in this method advances it.
     */
    /**
     * Reset to 0 each time the stage 22 branch builds the stage picker.
     */
    /**
     * Starting money for a battle, copied from Config.startGold at levelIndex, so that table
     * needs an entry for every level index that can be loaded.
     */
    /**
     * Set to a fixed 10 at the start of every battle, whatever the level.
     */
    /**
     * Reset to 0 at the start of every battle.
     */
    /**
     * Rebuilt on every battle load and wrapped by dialogPanel, so the object it held before is
     * replaced.
     */
    /**
     * Global level number, 0 to 19 in the tables below. The stage 22 branch sets it to listIndex *
     * 4, so world 2 starts at level 8. The battle branch uses it to index every per-level
     * Config table and to pick the level map image.
     */
    /**
     * World number. The battle branch picks its music and background from it (values 0 to 4), and
     * the stage 22 branch derives the first levelIndex of that world from it.
     */
    /**
     * Rebuilt per battle and wrapped in bossAnim, which starts hidden.
     */
    /**
     * The ordinary monster sprites G-1 to G-13 are created in the stage 12 branch. monsterSprite14
     * and 15 are declared further down but are loaded in the same branch.
     */
    /**
     * The three coin sizes and the item icon are rebuilt on every battle load rather than in the
     * stage 12 branch.
     */
    public static Sprite mediumCoinSprite;
    /**
     * Twelve tower sprites built by the stage 12 branch. Slot i is loaded from asset ta/(i+1), so
     * slot 0 holds ta/1 and slot 11 holds ta/12.
     */
    /**
     * Tower projectile and attack sprites. They are all created once in the stage 12 branch, not
     * per battle.
     */
    public static Sprite flashCannonBullet;
    public static Sprite shockMushroomBullet;
    public static Sprite ufoShell;
    public static Sprite snowflakeBullet;
    public static Sprite gearBullet;
    public static Sprite germBullet;
    public static Sprite bigFlowerAttack;
    public static Sprite iceMushroomAttack;
    public static Sprite fireMushroomAttack;
    public static Sprite fanAttack;
    public static Sprite rocketBullet;
    public static Sprite bowEffect;
    /**
     * The transform sprites are also loaded in the stage 12 branch.
     */
    public static Sprite transformFireSprite;
    public static Sprite transformPollenSprite;
    public static Sprite transformGermEffect;
    public static Sprite transformIceMushroom;
    public static Sprite transformBigFlower;
    public static Sprite transformIceGear;
    public static Sprite transformGearEffect;
    /**
     * Muzzle, hit and flash effect sprites for the flash cannon, ufo and shock mushroom towers,
     * created in the stage 12 branch.
     */
    public static Sprite shockMushroomFlash;
    public static Sprite monsterSprite14;
    public static Sprite monsterSprite15;
    /**
     * Boss sprites B-1 to B-6, declared out of numeric order but all loaded together in the stage
     * 12 branch. The special sprites S-1 to S-4 follow them.
     */
    public static Sprite bossSprite5;
    public static Sprite bossSprite1;
    public static Sprite bossSprite6;
    public static Sprite bossSprite4;
    public static Sprite bossSprite3;
    public static Sprite bossSprite2;
    public static Sprite specialSprite1;
    public static Sprite specialSprite2;
    public static Sprite specialSprite3;
    public static Sprite specialSprite4;
    /**
     * Per-tower frame tables filled in the battle branch. The first index runs 0 to 2. The second
     * runs 0 to 2, or 0 to 3 for flashCannonFrames. Each file name joins both indexes, as in
     * ta/shanpao1-2 for [1][2].
     */
    /**
     * Single base images for two tower types, loaded per battle after the frame tables.
     */
    public static Bitmap huojianBaseBitmap;
    /**
     * Building sprites from the four asset folders 13, 2, 4 and 5, all loaded in the stage 12
     * branch together with the other buildingC, B, S and Z fields.
     */
    public static Sprite buildingB6;
    public static Sprite buildingS1;
    public static Sprite buildingS2;
    public static Sprite buildingS3;
    public static Sprite buildingS4;
    public static Sprite buildingS5;
    public static Sprite buildingS6;
    public static Sprite buildingZ1;
    public static Sprite buildingZ2;
    public static Sprite buildingZ3;
    public static Sprite buildingZ4;
    public static Sprite buildingZ5;
    public static Sprite buildingZ6;
    /**
     * Attack effect sprites paired with the bullets above, loaded in the stage 12 branch.
     */
    public static Sprite bowHitEffect;
    public static Sprite iceMushroomHitEffect;
    public static Sprite fireMushroomHitEffect;
    public static Sprite fanHitEffect;
    public static Sprite buildingC1;
    public static Sprite buildingC2;
    public static Sprite buildingC3;
    public static Sprite buildingC4;
    public static Sprite buildingC5;
    public static Sprite buildingC6;
    public static Sprite buildingC7;
    public static Sprite buildingC8;
    public static Sprite buildingB1;
    public static Sprite buildingB2;
    public static Sprite buildingB3;
    public static Sprite buildingB4;
    public static Sprite buildingB5;
    /**
     * Built per battle from the jidi assets. baseX and baseY, set from the last path tile, give
     * the matching on-screen point.
     */
    public static Sprite baseSprite;
    /**
     * Both are rebuilt as Buttons on every battle load.
     */
    public static Button notAloneFightSprite;
    /**
     * evolveEffectSprite and monsterDeathSprite are rebuilt per battle. The freeze, germ slow and
     * frozen state sprites below come from the stage 12 branch.
     */
    public static Sprite evolveEffectSprite;
    public static Sprite monsterDeathSprite;
    public static Sprite freezeEffectSprite;
    public static Sprite germSlowSprite;
    public static Sprite frozenStateSprite;
    /**
     * The health bar images are loaded per battle.
     */
    /**
     * Rebuilt per battle, after the trigger animation and trigger effect.
     */
    /**
     * Panel and digit strip loaded per battle.
     */
    public static Bitmap plusSignImage;
    /**
     * The one instance field among these card fields: twelve images from ka/0 to ka/11, indexed
     * from 0 like the file names, rebuilt each battle alongside background.
     */
    /**
     * Reset to 0 at the start of every battle.
     */
    public int tutorialPage;
    public Bitmap logoImage;
    public Bitmap splashImage;
    public Bitmap menuBackground;
    public Button titleAnim;
    public Button titleGlow;
    public Button titleLeft;
    public Button titleRight;
    public Button settingsPanel;
    public Bitmap[] moreImages;
    public int moreState;
    public int moreX;
    public int moreY;
    public Bitmap aboutTitle;
    public Bitmap noticeImage;
    public Bitmap checkMark;
    public boolean menuReady;
    public int soundOffX;
    public int soundOffY;
    public int musicX;
    public int musicY;
    public int menuX;
    public int menuY;
    public int confirmX;
    public int confirmY;
    public Button loadingAnim;
    public Button loadingTextAnim;
    public Bitmap goldDigits;
    public Bitmap menuBackdrop;
    public Button introAnim;
    public int modeCounter;
    public int effectTimer;
    public boolean isEffectShowing;
    public boolean pointerVisible;
    public int holdCounter;
    public boolean levelEnded;
    public boolean dailyPanelShown;
    public boolean dailyRewardTaken;
    public Bitmap[] world1StageImages;
    public Bitmap[] world2StageImages;
    public Bitmap[] world3StageImages;
    public Bitmap[] world4StageImages;
    public Bitmap[] world5StageImages;

    /**
     * Any stage code other than 0, 2, 3, 12, 22 and 23 only triggers the collection request. Every
     * branch assigns new objects to the shared fields, so loading a stage twice replaces the
     * earlier ones, except for the main-menu fields guarded by null checks. The lists curtainClouds,
     * trayItems, cells, enemies, units and the world stage lists are only appended to here, never
     * cleared.
     */
    private void loadStage(byte stage) {
        // Only a hint to the runtime, made before the large batch of bitmap loads. Bitmaps held by
        // the fields are only released for collection once the assignments below overwrite them.
        System.gc();
        switch (stage) {
            // Logo screen: it only loads the two logo bitmaps.
            case 0:
                logoImage = ImageUtil.loadBitmap("logo/logo");
                splashImage = ImageUtil.loadBitmap("logo/logo_s");
                break;
            case 2:
                {
                    // The player is stopped first. The menu track is loaded and started near the
                    // end of this branch.
                    GameContext.soundManager.releaseMusic();
                    pausePanel = ImageUtil.loadBitmap("pause/1");
                    // The more button starts in state 0 with two images: index 0 from more_a and
                    // index 1 from more_n.
                    moreState = 0;
                    moreImages = new Bitmap[2];
                    moreImages[0] = ImageUtil.loadBitmap("gengduo/more_a");
                    moreImages[1] = ImageUtil.loadBitmap("gengduo/more_n");
                    // Anchors the more button 5 pixels from the right and bottom edges of the 480
                    // by 320 screen. With a 60 by 30 image it gets (415, 285). Both values use the
                    // size of image 0.
                    moreX = 480 - moreImages[0].getWidth() - 5;
                    moreY = 320 - moreImages[0].getHeight() - 5;
                    // pagePanel must be loaded before closeButton is placed below, because its x
                    // coordinate depends on pagePanel's width.
                    pagePanel = ImageUtil.loadBitmap("help/xintongyongban");
                    aboutTitle = ImageUtil.loadBitmap("about/guanyu");
                    noticeImage = ImageUtil.loadBitmap("about/about");
                    pageTitleImage = ImageUtil.loadBitmap("help/bangzhu");
                    // These three are loaded only when null, so they are created on the first menu
                    // visit and kept on later visits.
                    if (pageNextImage == null) {
                        pageNextImage = ImageUtil.loadBitmap("help/bangzhu1");
                    }
                    if (pagePrevImage == null) {
                        pagePrevImage = ImageUtil.loadBitmap("help/bangzhu2");
                    }
                    if (pageArrow == null) {
                        pageArrow = new Button(
                                new Sprite(
                                        "help/bangzhuanniu.sprite",
                                        ImageUtil.loadBitmap("help/bangzhuanniu")));
                    }
                    // Created once. The close button uses frame 14 of the shared shop button
                    // sprite, with x equal to half the panel width plus 240: a 400 wide panel
                    // gives x 440.
                    if (closeButton == null) {
                        closeButton = new Button(
                                new Sprite(
                                        "shop/shangdiananniu.sprite",
                                        ImageUtil.loadBitmap("shop/shangdiananniu")));
                        closeButton.setFrame(14);
                        closeButton.setPosition(
                                pagePanel.getWidth() / 2 + 240,
                                100);
                    }
                    // The entry loop reads cloudXs, cloudYs and cloudDirections at the same
                    // index as cloudKinds, so those four arrays must be at least as long as
                    // cloudKinds.
                    menuReady = false;
                    for (int i = 0; i < Config.cloudKinds.length; i++) {
                        Bullet2 entry = new Bullet2(
                                Config.cloudKinds[i],
                                Config.cloudXs[i],
                                Config.cloudYs[i]);
                        // Only the last two entries are flagged special: with six entries, indexes
                        // 4 and 5.
                        if (i == Config.cloudKinds.length - 1
                                || i == Config.cloudKinds.length - 2) {
                            entry.active = true;
                        }
                        entry.direction = Config.cloudDirections[i];
                        curtainClouds.add(entry);
                    }
                    // Entry state and the delay counter restart from closed and zero on every menu
                    // load.
                    curtainParted = false;
                    delayTicks = 0;
                    // Walks the first cloudXs.length items of curtainClouds and copies each
                    // configured value into any item whose value differs. curtainClouds must hold at
                    // least that many items, or get throws.
                    for (int i = 0; i < Config.cloudXs.length; i++) {
                        if (curtainClouds.get(i).x
                                != Config.cloudXs[i]) {
                            curtainClouds.get(i).x
                                    = Config.cloudXs[i];
                        }
                    }
                    // Each cover animation wraps its own sprite. The hero and motion animations
                    // start at frame 0, and the button animation starts at frame 3 and is set
                    // playing.
                    menuBackground = ImageUtil.loadBitmap("fengmian/fengmianbeijing");
                    titleAnim = new Button(
                            new Sprite(
                                    "fengmian/baowei.sprite",
                                    ImageUtil.loadBitmap("fengmian/baowei")));
                    titleLeft = new Button(
                            new Sprite(
                                    "fengmian/luoli.sprite",
                                    ImageUtil.loadBitmap("fengmian/luoli")));
                    titleRight = new Button(
                            new Sprite(
                                    "fengmian/zhujue.sprite",
                                    ImageUtil.loadBitmap("fengmian/zhujue")));
                    titleRight.setFrame(0);
                    titleGlow = new Button(
                            new Sprite(
                                    "fengmian/dongtai.sprite",
                                    ImageUtil.loadBitmap("fengmian/dongtai")));
                    titleGlow.setFrame(0);
                    playButton = new Button(
                            new Sprite(
                                    "fengmian/fengmiananni.sprite",
                                    ImageUtil.loadBitmap("fengmian/fengmiananni")));
                    playButton.setFrame(3);
                    playButton.setVisible(true);
                    // The left and right cover buttons are built from the same Sprite instance and
                    // differ only in frame (2 and 0) and position. x is width/2 + 10 on the left
                    // and 470 - width/2 on the right, so a 40 wide image gives 30 and 450, both 30
                    // from their edge.
                    Sprite coverButtonSprite = new Sprite(
                            "fengmian/fengmiananniu.sprite",
                            ImageUtil.loadBitmap("fengmian/fengmiananniu"));
                    leftButton = new Button(coverButtonSprite);
                    leftButton.setFrame(2);
                    leftButton.setPosition(
                            leftButton.width() / 2 + 10,
                            leftButton.height() + 10);
                    toggleButton = new Button(coverButtonSprite);
                    toggleButton.setFrame(0);
                    toggleButton.setPosition(
                            470 - toggleButton.width() / 2,
                            toggleButton.height() + 10);
                    settingsPanel = new Button(
                            new Sprite(
                                    "fengmian/fengmiananniu1.sprite",
                                    ImageUtil.loadBitmap("fengmian/fengmiananniu1")));
                    // Fixed position, not derived from the image size.
                    settingsPanel.setPosition(400, 80);
                    // All four menu item positions start at the same point (435, 10).
                    soundOffX = 435;
                    soundOffY = 10;
                    musicX = 435;
                    musicY = 10;
                    menuX = 435;
                    menuY = 10;
                    confirmX = 435;
                    confirmY = 10;
                    // The menu track is loaded even when soundOff is set. Only the start call
                    // depends on the flag.
                    GameContext.soundManager.playMusic(RalriNo.ProjectA16.YD_BWRM.R.raw.mr_mainmenu_001);
                    if (!soundOff) {
                        GameContext.soundManager.resumeMusic();
                    }
                    checkMark = ImageUtil.loadBitmap("fengmian/shengyinjinzhi");
                    break;
                }
            // Battle setup: it resets counters, loads HUD art, builds the tile grid and path,
            // places the base, props and actors, and loads tower frames for levelIndex within
            // world listIndex.
            case 3:
                {
                    // The help panel and title are reloaded so the in-battle help uses the same
                    // images as the menu.
                    pagePanel = ImageUtil.loadBitmap("help/xintongyongban");
                    pageTitleImage = ImageUtil.loadBitmap("help/bangzhu");
                    // Mode, effect, pointer, boss alert and hold state restart at zero or false
                    // for each battle; inBattle false plays the intro again.
                    inBattle = false;
                    modeCounter = 0;
                    effectTimer = 0;
                    isEffectShowing = false;
                    pointerVisible = false;
                    finalWaveShown = false;
                    holdCounter = 0;
                    tutorialPage = 0;
                    // Countdown images for 3, 2, 1 and go, plus the progress bar and the sound-off
                    // icon.
                    overlayBitmap = ImageUtil.loadBitmap("map/dao3");
                    pauseBitmap = ImageUtil.loadBitmap("map/dao2");
                    transitionClose = ImageUtil.loadBitmap("map/dao1");
                    transitionEnd = ImageUtil.loadBitmap("map/go");
                    transitionBackdrop = ImageUtil.loadBitmap("map/dipan");
                    transitionMask = ImageUtil.loadBitmap("map/jindutiao");
                    flashImage = ImageUtil.loadBitmap("fengmian/shengyinjinzhi");
                    tutorialStep = 0;
                    // Worlds 0 and 2 share the map1 track. Any listIndex outside 0 to 4 makes no
                    // load call, yet start below still runs when music is on.
                    switch (listIndex) {
                        case 0:
                        case 2:
                            GameContext.soundManager.playMusic(RalriNo.ProjectA16.YD_BWRM.R.raw.map1);
                            break;
                        case 1:
                            GameContext.soundManager.playMusic(RalriNo.ProjectA16.YD_BWRM.R.raw.map2);
                            break;
                        case 3:
                            GameContext.soundManager.playMusic(RalriNo.ProjectA16.YD_BWRM.R.raw.map3);
                            break;
                        case 4:
                            GameContext.soundManager.playMusic(RalriNo.ProjectA16.YD_BWRM.R.raw.map4);
                            break;
                        default:
                            break;
                    }
                    if (!soundOff) {
                        GameContext.soundManager.resumeMusic();
                    }
                    // Wave, spawn and clock counters, score, kills and the end and lose flags all
                    // go back to zero or false, so a retried level starts from the same state as a
                    // first attempt.
                    Config.aliveCount = 0;
                    // Example: at levelIndex 5 the player starts with startGold[5].
                    gold = Config.startGold[levelIndex];
                    lives = 10;
                    difficulty = 0;
                    levelEnded = false;
                    controller.tick = 0;
                    controller.waitTicks = 0;
                    Levels.entryIndex = 0;
                    Config.waveSpawned = 0;
                    Config.entryStart = 0;
                    bossMode = false;
                    hudVisible = false;
                    inMenu = false;
                    gameLost = false;
                    dialogShown = false;
                    // The build effect animation is created hidden, so it shows only once
                    // something makes it visible.
                    buildEffectSprite = new Sprite(
                            "ta/jianzaotexiao.sprite",
                            ImageUtil.loadBitmap("ta/jianzaotexiao"));
                    bossAnim = new Button(buildEffectSprite);
                    bossAnim.setVisible(false);
                    upgradeEffectSprite = new Sprite(
                            "ta/shengjitexiao.sprite",
                            ImageUtil.loadBitmap("ta/shengjitexiao"));
                    extraFlag = false;
                    // Background per world. Worlds 0 and 2 share map/1. Only world 0 also loads
                    // the shop picture and a pay button centred at the bottom: y = 320 - height/2,
                    // so a 40 tall image sits at y 300.
                    switch (listIndex) {
                        case 0:
                            backdropUpper = ImageUtil.loadBitmap("map/1");
                            bitmapT = ImageUtil.loadBitmap("shop/tu");
                            payButton = new Button(
                                    new Sprite(
                                            "shop/jifeianniu.sprite",
                                            ImageUtil.loadBitmap("shop/jifeianniu")));
                            payButton.setPosition(240, 320 - payButton.height() / 2);
                            break;
                        case 1:
                            backdropUpper = ImageUtil.loadBitmap("map/3");
                            break;
                        case 2:
                            backdropUpper = ImageUtil.loadBitmap("map/1");
                            break;
                        case 3:
                            backdropUpper = ImageUtil.loadBitmap("map/2");
                            break;
                        case 4:
                            backdropUpper = ImageUtil.loadBitmap("map/4");
                            break;
                        default:
                            break;
                    }
                    // All four guide locks are cleared for every level first. The level 0 case
                    // then sets them all, so only level 0 starts with the locks and the guide on.
                    controlsLocked = false;
                    itemsLocked = false;
                    evolveLocked = false;
                    placeLocked = false;
                    // levelIndex 0 to 3 use map/1-*, 4 to 7 map/4-*, 8 to 11 map/3-*, 12 to 15
                    // map/2-*, and 16 to 19 map/5-*. This is the same world order as the stage
                    // lists in the stage 22 branch. An index above 19 leaves backdropLower as it
                    // was.
                    switch (levelIndex) {
                        case 0:
                            placeLocked = true;
                            evolveLocked = true;
                            itemsLocked = true;
                            controlsLocked = true;
                            advanceStage = true;
                            tutorialStep = 0;
                            // Level 0 alone loads the finger, board, halo, small lock and the ten
                            // guide text images y-1 to y-10.
                            pointerImage = ImageUtil.loadBitmap("yindao/shouzhi");
                            bannerImage = ImageUtil.loadBitmap("yindao/yindaopai");
                            tutorialHand = new Button(
                                    new Sprite(
                                            "yindao/guangquan.sprite",
                                            ImageUtil.loadBitmap("yindao/guangquan")));
                            selectArrow = ImageUtil.loadBitmap("ui/suo2");
                            phaseBannerA = ImageUtil.loadBitmap("yindao/y-1");
                            phaseBannerB = ImageUtil.loadBitmap("yindao/y-2");
                            phaseBannerC = ImageUtil.loadBitmap("yindao/y-3");
                            phaseBannerD = ImageUtil.loadBitmap("yindao/y-4");
                            phaseBannerE = ImageUtil.loadBitmap("yindao/y-5");
                            phaseBannerF = ImageUtil.loadBitmap("yindao/y-6");
                            phaseBannerG = ImageUtil.loadBitmap("yindao/y-7");
                            phaseBannerH = ImageUtil.loadBitmap("yindao/y-8");
                            phaseBannerI = ImageUtil.loadBitmap("yindao/y-9");
                            phaseBannerJ = ImageUtil.loadBitmap("yindao/y-10");
                            backdropLower = ImageUtil.loadBitmap("map/1-1");
                            break;
                        case 1:
                            backdropLower = ImageUtil.loadBitmap("map/1-2");
                            break;
                        case 2:
                            backdropLower = ImageUtil.loadBitmap("map/1-3");
                            break;
                        case 3:
                            backdropLower = ImageUtil.loadBitmap("map/1-4");
                            break;
                        case 4:
                            backdropLower = ImageUtil.loadBitmap("map/4-1");
                            break;
                        case 5:
                            backdropLower = ImageUtil.loadBitmap("map/4-2");
                            break;
                        case 6:
                            backdropLower = ImageUtil.loadBitmap("map/4-3");
                            break;
                        case 7:
                            backdropLower = ImageUtil.loadBitmap("map/4-4");
                            break;
                        case 8:
                            backdropLower = ImageUtil.loadBitmap("map/3-1");
                            break;
                        case 9:
                            backdropLower = ImageUtil.loadBitmap("map/3-2");
                            break;
                        case 10:
                            backdropLower = ImageUtil.loadBitmap("map/3-3");
                            break;
                        case 11:
                            backdropLower = ImageUtil.loadBitmap("map/3-4");
                            break;
                        case 12:
                            backdropLower = ImageUtil.loadBitmap("map/2-1");
                            break;
                        case 13:
                            backdropLower = ImageUtil.loadBitmap("map/2-2");
                            break;
                        case 14:
                            backdropLower = ImageUtil.loadBitmap("map/2-3");
                            break;
                        case 15:
                            backdropLower = ImageUtil.loadBitmap("map/2-4");
                            break;
                        case 16:
                            backdropLower = ImageUtil.loadBitmap("map/5-1");
                            break;
                        case 17:
                            backdropLower = ImageUtil.loadBitmap("map/5-2");
                            break;
                        case 18:
                            backdropLower = ImageUtil.loadBitmap("map/5-3");
                            break;
                        case 19:
                            backdropLower = ImageUtil.loadBitmap("map/5-4");
                            break;
                        default:
                            break;
                    }
                    // The build frame sprite and its Button are rebuilt per battle.
                    buildSlotSprite = new Sprite(
                            "map/jianzaobaikuang.sprite",
                            ImageUtil.loadBitmap("map/jianzaobaikuang"));
                    dialogPanel = new Button(buildSlotSprite);
                    // Three coin sizes, loaded from xqian, zqian and dqian.
                    smallCoinSprite = new Sprite(
                            "gold/xqian.sprite",
                            ImageUtil.loadBitmap("gold/xqian"));
                    mediumCoinSprite = new Sprite(
                            "gold/zqian.sprite",
                            ImageUtil.loadBitmap("gold/zqian"));
                    largeCoinSprite = new Sprite(
                            "gold/dqian.sprite",
                            ImageUtil.loadBitmap("gold/dqian"));
                    itemIconSprite = new Sprite(
                            "gold/daojuICON.sprite",
                            ImageUtil.loadBitmap("gold/daojuICON"));
                    numberDigits = ImageUtil.loadBitmap("ui/shengjishuzi");
                    // Twelve colour heads and twelve gray heads, loaded from ui/tou0 to ui/tou11
                    // and ui/huitou0 to ui/huitou11. Unlike towerSprites, these file numbers start
                    // at 0.
                    unitFrames = new Bitmap[12];
                    for (int i = 0; i < unitFrames.length; i++) {
                        unitFrames[i] = ImageUtil.loadBitmap("ui/tou" + i);
                    }
                    unitAltFrames = new Bitmap[12];
                    for (int i = 0; i < unitAltFrames.length; i++) {
                        unitAltFrames[i] = ImageUtil.loadBitmap("ui/huitou" + i);
                    }
                    // Adds one TrayItem per tower type listed for this level. Its price is column
                    // 0 of that type's towerStats row: type 3 costs towerStats[3][0]. Items are
                    // appended after any left from an earlier load.
                    for (int i = 0; i < Config.levelTowerTypes[levelIndex].length; i++) {
                        TrayItem item = new TrayItem();
                        item.towerType = Config.levelTowerTypes[levelIndex][i];
                        item.price = Config.costTable[item.towerType][0];
                        trayItems.add(item);
                    }
                    // Build and upgrade icon bitmaps, each with a normal variant and a gray
                    // variant.
                    upgradeSpriteReady = ImageUtil.loadBitmap("ui/jianta1");
                    upgradeSpriteLocked = ImageUtil.loadBitmap("ui/huijianta1");
                    upgradeSpriteA = ImageUtil.loadBitmap("ui/jianta2");
                    upgradeSpriteN = ImageUtil.loadBitmap("ui/huijianta1_1");
                    upgradeSpriteO = ImageUtil.loadBitmap("ui/huijianta1_2");
                    upgradeSpriteP = ImageUtil.loadBitmap("ui/huijianta3_1");
                    upgradeSpriteQ = ImageUtil.loadBitmap("ui/huijianta3_2");
                    upgradeSpriteB = ImageUtil.loadBitmap("ui/jianta1_1");
                    upgradeSpriteC = ImageUtil.loadBitmap("ui/jianta1_2");
                    upgradeSpriteD = ImageUtil.loadBitmap("ui/jianta3_1");
                    upgradeSpriteE = ImageUtil.loadBitmap("ui/jianta3_2");
                    upgradeSpriteF = ImageUtil.loadBitmap("ui/jianta2_1");
                    upgradeSpriteG = ImageUtil.loadBitmap("ui/jianta2_2");
                    upgradeSpriteH = ImageUtil.loadBitmap("ui/jianta4_1");
                    upgradeSpriteI = ImageUtil.loadBitmap("ui/jianta4_2");
                    upgradeSpriteMax = ImageUtil.loadBitmap("ui/shengjianta2");
                    upgradeSpriteJ = ImageUtil.loadBitmap("ui/shengjianta2_1");
                    upgradeSpriteK = ImageUtil.loadBitmap("ui/shengjianta2_2");
                    upgradeSpriteL = ImageUtil.loadBitmap("ui/shengjianta4_1");
                    upgradeSpriteM = ImageUtil.loadBitmap("ui/shengjianta4_2");
                    bottomBar = ImageUtil.loadBitmap("ui/UI-zhandouzhuui");
                    buttonBackground = ImageUtil.loadBitmap("ui/UI-daojushuliang");
                    plusSignImage = ImageUtil.loadBitmap("ui/UI-jiahao");
                    buttonDigits = ImageUtil.loadBitmap("ui/UI-daojushengyushuzi");
                    // Three battle buttons built from the same Sprite instance sit in a row on y
                    // 300, 40 pixels apart at x 455, 415 and 375. They use frames 4, 0 and 2.
                    Sprite battleButtonSprite = new Sprite(
                            "ui/UI-zhandouanniu.sprite",
                            ImageUtil.loadBitmap("ui/UI-zhandouanniu"));
                    menuToggleButton = new Button(battleButtonSprite);
                    menuToggleButton.setPosition(455, 300);
                    menuToggleButton.setFrame(4);
                    bossButton = new Button(battleButtonSprite);
                    bossButton.setPosition(415, 300);
                    bossButton.setFrame(0);
                    pauseButton = new Button(battleButtonSprite);
                    pauseButton.setPosition(375, 300);
                    pauseButton.setFrame(2);
                    // Upgrade tray, the health bar pair and the gold digit strip.
                    upgradeEffect = ImageUtil.loadBitmap("ui/shengjituopan");
                    healthBarImage = ImageUtil.loadBitmap("ui/xueguannei");
                    healthBarFrame = ImageUtil.loadBitmap("ui/xueguanwai");
                    goldDigits = ImageUtil.loadBitmap("ui/UI-jinqianshuzi");
                    // The pointer arrow is created here. hudOffset and hudOffsetY are set during the
                    // path marking below.
                    damageLabel = new Button(
                            new Sprite(
                                    "map/jiantou1.sprite",
                                    ImageUtil.loadBitmap("map/jiantou1")));
                    // Rebuilt per battle.
                    upgradeMarkSprite = new Sprite(
                            "map/shengji.sprite",
                            ImageUtil.loadBitmap("map/shengji"));
                    // The wave banner timer, offset and shown flag are reset together with its
                    // sign and digit images.
                    waveBadgeImage = ImageUtil.loadBitmap("map/chubingpaizi");
                    pointerFrames = ImageUtil.loadBitmap("map/boshushuzi");
                    pointerStep = 0;
                    pointerSubStep = 0;
                    levelAdvanced = false;
                    // Each battle reloads all twelve card faces and the card back, then places the
                    // confirm button at (240, 280).
                    animFrames = new Bitmap[12];
                    for (int i = 0; i < animFrames.length; i++) {
                        animFrames[i] = ImageUtil.loadBitmap("ka/" + i);
                    }
                    background = ImageUtil.loadBitmap("ka/kaipai");
                    confirmButton = new Button(
                            new Sprite(
                                    "ka/kapaiqueding.sprite",
                                    ImageUtil.loadBitmap("ka/kapaiqueding")));
                    confirmButton.setPosition(240, 280);
                    // 8 rows of 12 tiles, 40 pixels each
                    for (int i = 0; i < 8; i++) {
                        // Each Tile gets index cells.size() before it is added, so index = row *
                        // 12 + column: row 2, column 5 gets 29. Every index-to-position lookup
                        // below relies on this, and the formula only holds if cells is empty when
                        // the loop starts.
                        for (int j = 0; j < 12; j++) {
                            cells.add(new Tile(cells.size(), i, j));
                        }
                    }
                    // For each index in the level path, scans the whole grid for the matching tile
                    // and sets its state to 1. The centre of the first path tile becomes the spawn
                    // point: tile 24 (row 2, column 0) gives (20, 100).
                    for (int i = 0; i < Config.levelPaths[levelIndex].length; i++) {
                        for (int j = 0; j < cells.size(); j++) {
                            if (((Tile) cells.get(j)).index == Config.levelPaths[levelIndex][i]) {
                                if (i == 0) {
                                    spawnStartX = ((Tile) cells.get(j)).column * 40 + 20;
                                    spawnStartY = ((Tile) cells.get(j)).row * 40 + 20;
                                }
                                ((Tile) cells.get(j)).state = 1;
                                // Only for the first path tile, the scan also marks tiles above
                                // it. A candidate in columns 7 to 11 (column * 40 > 240) is marked
                                // if it is directly above (index - 12) or above-left (- 13). A
                                // candidate in columns 0 to 6 is marked if it is above or
                                // above-right (- 11). The test uses each candidate's own column,
                                // not the start tile's.
                                if (((Tile) cells.get(j)).index == Config.levelPaths[levelIndex][0]) {
                                    for (int k = 0; k < cells.size(); k++) {
                                        if (((Tile) cells.get(k)).column * 40 > 240) {
                                            if (((Tile) cells.get(k)).index == ((Tile) cells.get(j)).index - 12 ||
                                                    ((Tile) cells.get(k)).index == ((Tile) cells.get(j)).index - 13) {
                                                ((Tile) cells.get(k)).state = 1;
                                                // Right-half rule: the pointer goes to the top-left
                                                // corner of the above-left tile. With start tile 33
                                                // (row 2, column 9), tiles 21 and 20 are marked and
                                                // the pointer becomes (320, 40).
                                                if (((Tile) cells.get(k)).index == ((Tile) cells.get(j)).index - 13) {
                                                    hudOffset = ((Tile) cells.get(k)).column * 40;
                                                    hudOffsetY = ((Tile) cells.get(k)).row * 40;
                                                }
                                            }
                                        } else if (((Tile) cells.get(k)).index == ((Tile) cells.get(j)).index - 12 ||
                                                ((Tile) cells.get(k)).index == ((Tile) cells.get(j)).index - 11) {
                                            ((Tile) cells.get(k)).state = 1;
                                            // Left-half rule: the pointer goes to 20 pixels left
                                            // of the above tile's corner. With start tile 26 (row
                                            // 2, column 2), tiles 14 and 15 are marked and the
                                            // pointer becomes (60, 40).
                                            if (((Tile) cells.get(k)).index == ((Tile) cells.get(j)).index - 12) {
                                                hudOffset = ((Tile) cells.get(k)).column * 40 - 20;
                                                hudOffsetY = ((Tile) cells.get(k)).row * 40;
                                            }
                                        }
                                        // Levels 8, 18 and 5 also mark a fixed pair of tiles and
                                        // set the pointer to the first tile of the pair. The scan
                                        // is ascending, so the pointer keeps whichever assignment
                                        // comes last. Tile 78 is row 6, column 6, giving (240,
                                        // 240).
                                        if (levelIndex == 8) {
                                            if (((Tile) cells.get(k)).index == 78) {
                                                hudOffset = ((Tile) cells.get(k)).column * 40;
                                                hudOffsetY = ((Tile) cells.get(k)).row * 40;
                                                ((Tile) cells.get(k)).state = 1;
                                            } else if (((Tile) cells.get(k)).index == 79) {
                                                ((Tile) cells.get(k)).state = 1;
                                            }
                                        }
                                        // Tile 72 is row 6, column 0, giving a pointer of (0,
                                        // 240). Tile 73 is only marked.
                                        if (levelIndex == 18) {
                                            if (((Tile) cells.get(k)).index == 72) {
                                                hudOffset = ((Tile) cells.get(k)).column * 40;
                                                hudOffsetY = ((Tile) cells.get(k)).row * 40;
                                                ((Tile) cells.get(k)).state = 1;
                                            } else if (((Tile) cells.get(k)).index == 73) {
                                                ((Tile) cells.get(k)).state = 1;
                                            }
                                        }
                                        // Tile 9 is row 0, column 9, giving a pointer of (360, 0).
                                        // Tile 10 is only marked.
                                        if (levelIndex == 5) {
                                            if (((Tile) cells.get(k)).index == 9) {
                                                hudOffset = ((Tile) cells.get(k)).column * 40;
                                                hudOffsetY = ((Tile) cells.get(k)).row * 40;
                                                ((Tile) cells.get(k)).state = 1;
                                            } else if (((Tile) cells.get(k)).index == 10) {
                                                ((Tile) cells.get(k)).state = 1;
                                            }
                                        }
                                    }
                                }
                            }
                        }
                    }
                    // The arrow starts 20 pixels below the spawn centre and the spawn effect 40
                    // below. The effect is hidden. The checks below need the path to hold at least
                    // two tiles.
                    playerSprite = new Button(
                            new Sprite(
                                    "map/jiantou.sprite",
                                    ImageUtil.loadBitmap("map/jiantou")));
                    playerSprite.setPosition(spawnStartX, spawnStartY + 20);
                    spawnTrigger = new Button(
                            new Sprite(
                                    "map/chuguaitexiao.sprite",
                                    ImageUtil.loadBitmap("map/chuguaitexiao")));
                    spawnTrigger.setPosition(spawnStartX, spawnStartY + 40);
                    spawnTrigger.setVisible(false);
                    // turn the spawn arrow toward the second path tile
                    if (Config.levelPaths[levelIndex][0] == Config.levelPaths[levelIndex][1] + 1) {
                        // A second tile one index lower lies to the left in the same row, for
                        // example path 30 then 29. Transform 4 is applied and the default offset
                        // is kept.
                        playerSprite.transform = 4;
                        playerSprite.setPosition(spawnStartX, spawnStartY + 20);
                    }
                    // A second tile 12 lower lies in the row above, for example 30 then 18. The
                    // arrow moves to 20 pixels right of the spawn centre at its height.
                    if (Config.levelPaths[levelIndex][0] == Config.levelPaths[levelIndex][1] + 12) {
                        playerSprite.transform = 3;
                        playerSprite.setPosition(spawnStartX + 20, spawnStartY);
                    }
                    // A second tile 12 higher lies in the row below. The arrow sits 15 pixels left
                    // of the centre. A second tile one index higher matches no check and keeps the
                    // untransformed arrow.
                    if (Config.levelPaths[levelIndex][0] == Config.levelPaths[levelIndex][1] - 12) {
                        playerSprite.transform = 1;
                        playerSprite.setPosition(spawnStartX - 15, spawnStartY);
                    }
                    // Java evaluates the concatenation left to right from a String, so '-' is
                    // appended as a character and not added as a number. i = 2, j = 3 loads
                    // ta/shanpao2-3.
                    flashCannonFrames = new Bitmap[3][4];
                    for (int i = 0; i < flashCannonFrames.length; i++) {
                        for (int j = 0; j < flashCannonFrames[i].length; j++) {
                            flashCannonFrames[i][j] = ImageUtil.loadBitmap("ta/shanpao" + i + '-' + j);
                        }
                    }
                    // The other tower tables are 3 by 3 and are loaded with the same String
                    // concatenation pattern.
                    ufoFrames = new Bitmap[3][3];
                    for (int i = 0; i < ufoFrames.length; i++) {
                        for (int j = 0; j < ufoFrames[i].length; j++) {
                            ufoFrames[i][j] = ImageUtil.loadBitmap("ta/feidie" + i + '-' + j);
                        }
                    }
                    shockMushroomFrames = new Bitmap[3][3];
                    for (int i = 0; i < shockMushroomFrames.length; i++) {
                        for (int j = 0; j < shockMushroomFrames[i].length; j++) {
                            shockMushroomFrames[i][j] = ImageUtil.loadBitmap("ta/dianmogu" + i + '-' + j);
                        }
                    }
                    snowflakeFrames = new Bitmap[3][3];
                    for (int i = 0; i < snowflakeFrames.length; i++) {
                        for (int j = 0; j < snowflakeFrames[i].length; j++) {
                            snowflakeFrames[i][j] = ImageUtil.loadBitmap("ta/xuehua" + i + '-' + 0);
                        }
                    }
                    gearFrames = new Bitmap[3][3];
                    for (int i = 0; i < gearFrames.length; i++) {
                        for (int j = 0; j < gearFrames[i].length; j++) {
                            gearFrames[i][j] = ImageUtil.loadBitmap("ta/chilun" + i + '-' + 0);
                        }
                    }
                    germFrames = new Bitmap[3][3];
                    for (int i = 0; i < germFrames.length; i++) {
                        for (int j = 0; j < germFrames[i].length; j++) {
                            germFrames[i][j] = ImageUtil.loadBitmap("ta/xijun" + i + '-' + j);
                        }
                    }
                    bigFlowerFrames = new Bitmap[3][3];
                    for (int i = 0; i < bigFlowerFrames.length; i++) {
                        for (int j = 0; j < bigFlowerFrames[i].length; j++) {
                            bigFlowerFrames[i][j] = ImageUtil.loadBitmap("ta/dawanghua" + i + '-' + j);
                        }
                    }
                    iceMushroomFrames = new Bitmap[3][3];
                    for (int i = 0; i < iceMushroomFrames.length; i++) {
                        for (int j = 0; j < iceMushroomFrames[i].length; j++) {
                            iceMushroomFrames[i][j] = ImageUtil.loadBitmap("ta/bingmogu" + i + '-' + j);
                        }
                    }
                    rocketFrames = new Bitmap[3][3];
                    for (int i = 0; i < rocketFrames.length; i++) {
                        for (int j = 0; j < rocketFrames[i].length; j++) {
                            rocketFrames[i][j] = ImageUtil.loadBitmap("ta/huojian" + i + '-' + j);
                        }
                    }
                    fanFrames = new Bitmap[3][3];
                    for (int i = 0; i < fanFrames.length; i++) {
                        for (int j = 0; j < fanFrames[i].length; j++) {
                            fanFrames[i][j] = ImageUtil.loadBitmap("ta/fengshan" + i + '-' + j);
                        }
                    }
                    bowFrames = new Bitmap[3][3];
                    for (int i = 0; i < bowFrames.length; i++) {
                        for (int j = 0; j < bowFrames[i].length; j++) {
                            bowFrames[i][j] = ImageUtil.loadBitmap("ta/gongjian" + i + '-' + j);
                        }
                    }
                    fireMushroomFrames = new Bitmap[3][3];
                    for (int i = 0; i < fireMushroomFrames.length; i++) {
                        for (int j = 0; j < fireMushroomFrames[i].length; j++) {
                            fireMushroomFrames[i][j] = ImageUtil.loadBitmap("ta/huomogu" + i + '-' + j);
                        }
                    }
                    // Indexes 84 to 95 are row 7, the bottom row, and get state 3. This runs after
                    // the path marking, so for any path tile in that row this value replaces state
                    // 1.
                    for (int i = 0; i < cells.size(); i++) {
                        if (((Tile) cells.get(i)).index == 84 ||
                                ((Tile) cells.get(i)).index == 85 ||
                                ((Tile) cells.get(i)).index == 86 ||
                                ((Tile) cells.get(i)).index == 87 ||
                                ((Tile) cells.get(i)).index == 88 ||
                                ((Tile) cells.get(i)).index == 89 ||
                                ((Tile) cells.get(i)).index == 90 ||
                                ((Tile) cells.get(i)).index == 91 ||
                                ((Tile) cells.get(i)).index == 92 ||
                                ((Tile) cells.get(i)).index == 93 ||
                                ((Tile) cells.get(i)).index == 94 ||
                                ((Tile) cells.get(i)).index == 95) {
                            ((Tile) cells.get(i)).state = 3;
                        }
                    }
                    // Separate base images for two tower types.
                    towerBaseImage = ImageUtil.loadBitmap("ta/shanpaodizuo");
                    huojianBaseBitmap = ImageUtil.loadBitmap("ta/huojiandipan");
                    // The screen-kill trigger animation, trigger effect and kill animation are
                    // rebuilt per battle, along with the heal effect.
                    introAnim = new Button(
                            new Sprite(
                                    "quanpingsha/mochongchufa.sprite",
                                    ImageUtil.loadBitmap("quanpingsha/mochongchufa")));
                    animSprite = new Button(
                            new Sprite(
                                    "quanpingsha/mochongchufatexiao.sprite",
                                    ImageUtil.loadBitmap("quanpingsha/mochongchufatexiao")));
                    screenKillHero = new Button(
                            new Sprite(
                                    "quanpingsha/mochongsha.sprite",
                                    ImageUtil.loadBitmap("quanpingsha/mochongsha")));
                    healEffect = new Button(
                            new Sprite(
                                    "jidi/jiaxuetexiao.sprite",
                                    ImageUtil.loadBitmap("jidi/jiaxuetexiao")));
                    // Base sprite and its hit point panel, bar and digits.
                    baseSprite = new Sprite(
                            "jidi/xiaomengjidi.sprite",
                            ImageUtil.loadBitmap("jidi/xiaomengjidi"));
                    healthBarBack = ImageUtil.loadBitmap("jidi/xueliangpai");
                    healthPip = ImageUtil.loadBitmap("jidi/xueliang");
                    healthDigits = ImageUtil.loadBitmap("jidi/xueshuzi");
                    // Finds the last path tile. The base point is its horizontal centre, 36 pixels
                    // below its top: last tile 47 (row 3, column 11) gives (460, 156). A target
                    // built as Enemy(1, 0) with 10000 hit points is placed there and added before
                    // any prop.
                    for (int i = 0; i < cells.size(); i++) {
                        if (((Tile) cells.get(i)).index == Config.levelPaths[levelIndex][Config.levelPaths[levelIndex].length - 1]) {
                            baseX = ((Tile) cells.get(i)).column * 40 + 20;
                            baseY = ((Tile) cells.get(i)).row * 40 + 26 + 10;
                            Enemy target = new Enemy(1, 0);
                            target.hp = 10000;
                            target.maxHp = 10000;
                            target.sprite.setPosition(
                                    ((Tile) cells.get(i)).column * 40 + 20,
                                    ((Tile) cells.get(i)).row * 40 + 26 + 10);
                            enemies.add(target);
                        }
                        // The tile directly above the last path tile gets state 2. If the last
                        // tile is in row 0 its index - 12 is negative and no tile matches.
                        if (((Tile) cells.get(i)).index == Config.levelPaths[levelIndex][Config.levelPaths[levelIndex].length - 1] - 12) {
                            ((Tile) cells.get(i)).state = 2;
                        }
                    }
                    // The base hit effect is placed at the base point computed above and starts
                    // hidden.
                    indicator = new Button(
                            new Sprite(
                                    "jidi/jidibeijitexiao.sprite",
                                    ImageUtil.loadBitmap("jidi/jidibeijitexiao")));
                    indicator.setPosition(baseX, baseY);
                    indicator.setVisible(false);
                    // The fairy wand starts hidden. The rampage and not-alone animations are plain
                    // Buttons and are given no position here.
                    cursorSprite = new Button(
                            new Sprite(
                                    "jidi/xiannvbang.sprite",
                                    ImageUtil.loadBitmap("jidi/xiannvbang")));
                    cursorSprite.setVisible(false);
                    rampageAnim = new Button(
                            new Sprite(
                                    "bianshen/luolibaodong.sprite",
                                    ImageUtil.loadBitmap("bianshen/luolibaodong")));
                    notAloneFightSprite = new Button(
                            new Sprite(
                                    "bianshen/bushiyigerenzaizhandou.sprite",
                                    ImageUtil.loadBitmap("bianshen/bushiyigerenzaizhandou")));
                    // Evolve effect, halo bitmap and monster death sprite, all reloaded per
                    // battle.
                    evolveEffectSprite = new Sprite(
                            "bianshen/jinhuatexiao.sprite",
                            ImageUtil.loadBitmap("bianshen/jinhuatexiao"));
                    introFrameImage = ImageUtil.loadBitmap("bianshen/xuanzhuanguangquan");
                    monsterDeathSprite = new Sprite(
                            "sprite/guaisiwangtexiao.sprite",
                            ImageUtil.loadBitmap("sprite/guaisiwangtexiao"));
                    // The submenu buttons are built from the same Sprite instance. Continue,
                    // restart and quit form a column at x 240, y 120, 165 and 210, 45 apart.
                    // Music, sound and help form a row on y 255 at x 190, 240 and 290.
                    menuBackdrop = ImageUtil.loadBitmap("ui/UI-2jicaidan");
                    Sprite subMenuSprite = new Sprite(
                            "ui/UI-2jicaidananniu.sprite",
                            ImageUtil.loadBitmap("ui/UI-2jicaidananniu"));
                    resumeButton = new Button(subMenuSprite);
                    resumeButton.setFrame(0);
                    resumeButton.setPosition(240, 120);
                    restartButton = new Button(subMenuSprite);
                    restartButton.setFrame(2);
                    restartButton.setPosition(240, 165);
                    quitButton = new Button(subMenuSprite);
                    quitButton.setFrame(4);
                    quitButton.setPosition(240, 210);
                    soundButton = new Button(subMenuSprite);
                    // The frame reflects the current setting: frame 6 when music is on, 7 when
                    // off. Sound uses frames 8 and 9 the same way.
                    if (!soundOff) {
                        soundButton.setFrame(6);
                    } else {
                        soundButton.setFrame(7);
                    }
                    soundButton.setPosition(190, 255);
                    musicButton = new Button(subMenuSprite);
                    if (!soundMuted) {
                        musicButton.setFrame(8);
                    } else {
                        musicButton.setFrame(9);
                    }
                    musicButton.setPosition(240, 255);
                    helpButton = new Button(subMenuSprite);
                    helpButton.setFrame(10);
                    helpButton.setPosition(290, 255);
                    // Sorry panel and digits, then the win and lose banners.
                    sorryPanel = ImageUtil.loadBitmap("ui/UI-baoqianpai");
                    goldGainDigits = ImageUtil.loadBitmap("ui/UI-baoqianshuzi");
                    winBanner = ImageUtil.loadBitmap("winlose/UI-youwin");
                    loseBanner = ImageUtil.loadBitmap("winlose/UI-youlost");
                    // Win and lose each get two buttons from one Sprite instance, placed at x 160
                    // and 350 on y 255 with frames 0 and 2.
                    Sprite winButtonSprite = new Sprite(
                            "winlose/UI-shenglianniu.sprite",
                            ImageUtil.loadBitmap("winlose/UI-shenglianniu"));
                    winLeftButton = new Button(winButtonSprite);
                    winLeftButton.setFrame(0);
                    winLeftButton.setPosition(160, 255);
                    winRightButton = new Button(winButtonSprite);
                    winRightButton.setFrame(2);
                    winRightButton.setPosition(350, 255);
                    Sprite loseButtonSprite = new Sprite(
                            "winlose/UI-shibaianniu.sprite",
                            ImageUtil.loadBitmap("winlose/UI-shibaianniu"));
                    loseLeftButton = new Button(loseButtonSprite);
                    loseLeftButton.setFrame(0);
                    loseLeftButton.setPosition(160, 255);
                    loseRightButton = new Button(loseButtonSprite);
                    loseRightButton.setFrame(2);
                    loseRightButton.setPosition(350, 255);
                    // The star animation is centred horizontally at (240, 100).
                    victoryButtons = new Button(
                            new Sprite(
                                    "winlose/UI-xingxing.sprite",
                                    ImageUtil.loadBitmap("winlose/UI-xingxing")));
                    victoryButtons.setPosition(240, 100);
                    // Six skill buttons from the same Sprite instance, spread along y 300 from x
                    // 108 to 333 in steps of 45 and using the even frames 0 to 10.
                    Sprite skillSprite = new Sprite(
                            "ui/UI-zhucaidanjineng.sprite",
                            ImageUtil.loadBitmap("ui/UI-zhucaidanjineng"));
                    wandItemButton = new Button(skillSprite);
                    wandItemButton.setFrame(0);
                    wandItemButton.setPosition(108, 300);
                    screenKillItemButton = new Button(skillSprite);
                    screenKillItemButton.setFrame(2);
                    screenKillItemButton.setPosition(153, 300);
                    randomTowerItemButton = new Button(skillSprite);
                    randomTowerItemButton.setFrame(4);
                    randomTowerItemButton.setPosition(198, 300);
                    coinItemButton = new Button(skillSprite);
                    coinItemButton.setFrame(6);
                    coinItemButton.setPosition(243, 300);
                    maxLevelItemButton = new Button(skillSprite);
                    maxLevelItemButton.setFrame(8);
                    maxLevelItemButton.setPosition(288, 300);
                    healItemButton = new Button(skillSprite);
                    healItemButton.setFrame(10);
                    healItemButton.setPosition(333, 300);
                    resultSoundPlayed = false;
                    gameLost = false;
                    dialogShown = false;
                    // The coin effect sits at (20, 280) and starts hidden.
                    moveSprite = new Button(
                            new Sprite(
                                    "quanpingsha/jinbitexiao.sprite",
                                    ImageUtil.loadBitmap("quanpingsha/jinbitexiao")));
                    moveSprite.setPosition(20, 280);
                    moveSprite.setVisible(false);
                    // Each prop type listed for the level becomes an Enemy(0, type). ownerId
                    // is incremented before use and not reset here, so ids keep counting across
                    // battles. Hit points come from propHealth[type - 50], so types must be at
                    // least 50: type 53 reads propHealth[3].
                    for (int i = 0; i < Config.levelPropTypes[levelIndex].length; i++) {
                        Enemy target = new Enemy(0, Config.levelPropTypes[levelIndex][i]);
                        // Only type 51 props on level 0 are marked as the guide target. The check
                        // below also drops their hit points to 50, replacing the table value.
                        if (levelIndex == 0 && Config.levelPropTypes[levelIndex][i] == 51) {
                            target.guideTarget = true;
                        }
                        ownerId++;
                        target.id = ownerId;
                        target.hp = Config.propHealth[Config.levelPropTypes[levelIndex][i] - 50];
                        target.maxHp = Config.propHealth[Config.levelPropTypes[levelIndex][i] - 50];
                        if (levelIndex == 0 && Config.levelPropTypes[levelIndex][i] == 51) {
                            target.hp = 50;
                            target.maxHp = 50;
                        }
                        // The shape code decides how many tiles the prop covers, starting from its
                        // configured tile. Slots it does not use are set to -1, which matches no
                        // tile because grid indexes start at 0. Every covered tile gets state 2.
                        switch (Config.levelPropShapes[levelIndex][i]) {
                            // Single tile. The sprite sits at the tile's horizontal centre on its
                            // bottom edge: tile 14 (row 1, column 2) gives (100, 80).
                            case 0:
                                target.firstTile = Config.levelPropTiles[levelIndex][i];
                                target.fourthTile = -1;
                                target.thirdTile = -1;
                                target.secondTile = -1;
                                for (int j = 0; j < cells.size(); j++) {
                                    if (((Tile) cells.get(j)).index == target.firstTile) {
                                        ((Tile) cells.get(j)).state = 2;
                                        target.sprite.setPosition(
                                                ((Tile) cells.get(j)).column * 40 + 20,
                                                ((Tile) cells.get(j)).row * 40 + 40);
                                    }
                                }
                                break;
                            // Horizontal pair, the tile and the next index. The sprite sits on the
                            // shared vertical edge at the bottom: tile 14 covers 14 and 15, with
                            // the sprite at (120, 80).
                            case 1:
                                target.firstTile = Config.levelPropTiles[levelIndex][i];
                                target.secondTile = Config.levelPropTiles[levelIndex][i] + 1;
                                target.fourthTile = -1;
                                target.thirdTile = -1;
                                for (int j = 0; j < cells.size(); j++) {
                                    if (((Tile) cells.get(j)).index == target.firstTile) {
                                        ((Tile) cells.get(j)).state = 2;
                                        target.sprite.setPosition(
                                                ((Tile) cells.get(j)).column * 40 + 40,
                                                ((Tile) cells.get(j)).row * 40 + 40);
                                    }
                                    if (((Tile) cells.get(j)).index == target.secondTile) {
                                        ((Tile) cells.get(j)).state = 2;
                                    }
                                }
                                break;
                            // Vertical pair, the tile and the one below it. The sprite is placed
                            // from the lower tile: tile 14 covers 14 and 26, with the sprite at
                            // (100, 120).
                            case 2:
                                target.firstTile = Config.levelPropTiles[levelIndex][i];
                                target.secondTile = Config.levelPropTiles[levelIndex][i] + 12;
                                target.fourthTile = -1;
                                target.thirdTile = -1;
                                for (int j = 0; j < cells.size(); j++) {
                                    if (((Tile) cells.get(j)).index == target.firstTile) {
                                        ((Tile) cells.get(j)).state = 2;
                                    }
                                    if (((Tile) cells.get(j)).index == target.secondTile) {
                                        ((Tile) cells.get(j)).state = 2;
                                        target.sprite.setPosition(
                                                ((Tile) cells.get(j)).column * 40 + 20,
                                                ((Tile) cells.get(j)).row * 40 + 40);
                                    }
                                }
                                break;
                            // Two-by-two block. The sprite x is the left edge of the bottom-right
                            // tile, which is the block's middle, and y is the block's bottom: tile
                            // 25 covers 25, 26, 37 and 38, with the sprite at (80, 160).
                            case 3:
                                target.firstTile = Config.levelPropTiles[levelIndex][i];
                                target.secondTile = Config.levelPropTiles[levelIndex][i] + 1;
                                target.thirdTile = Config.levelPropTiles[levelIndex][i] + 12;
                                target.fourthTile = Config.levelPropTiles[levelIndex][i] + 13;
                                for (int j = 0; j < cells.size(); j++) {
                                    if (((Tile) cells.get(j)).index == target.firstTile) {
                                        ((Tile) cells.get(j)).state = 2;
                                    }
                                    if (((Tile) cells.get(j)).index == target.secondTile) {
                                        ((Tile) cells.get(j)).state = 2;
                                    }
                                    if (((Tile) cells.get(j)).index == target.thirdTile) {
                                        ((Tile) cells.get(j)).state = 2;
                                    }
                                    if (((Tile) cells.get(j)).index == target.fourthTile) {
                                        ((Tile) cells.get(j)).state = 2;
                                        target.sprite.setPosition(
                                                ((Tile) cells.get(j)).column * 40,
                                                ((Tile) cells.get(j)).row * 40 + 40);
                                    }
                                }
                                break;
                            // Any other shape code marks no tiles, sets no tile fields and leaves
                            // the sprite where the constructor put it.
                            default:
                                break;
                        }
                        // originTile keeps the configured tile for every shape, including the
                        // default case.
                        target.originTile = Config.levelPropTiles[levelIndex][i];
                        enemies.add(target);
                    }
                    // The boss warning animation is created before the actors and is given no
                    // position here.
                    finalWaveAnim = new Button(
                            new Sprite(
                                    "map/BOSSjingdeng.sprite",
                                    ImageUtil.loadBitmap("map/BOSSjingdeng")));
                    // A -1 in the first slot means the level has no actors. Otherwise every slot
                    // is read, paired with the levelActorTiles entry at the same index.
                    if (Config.levelActorTypes[levelIndex][0] != -1) {
                        for (int i = 0; i < Config.levelActorTypes[levelIndex].length; i++) {
                            // Incremented before use, so each actor gets the next number in a
                            // sequence that is not reset here.
                            nextTowerId++;
                            Actor actor = new Actor(Config.levelActorTypes[levelIndex][i]);
                            for (int j = 0; j < cells.size(); j++) {
                                if (((Tile) cells.get(j)).index == Config.levelActorTiles[levelIndex][i]) {
                                    ((Tile) cells.get(j)).state = 2;
                                    // The centre is the tile's top-left corner plus half the image
                                    // size: an 80 wide image on tile 14 gets centerX 80 + 40 =
                                    // 120. Only that one tile is set to state 2, even when the
                                    // image is wider than one tile.
                                    actor.centerX = ((Tile) cells.get(j)).column * 40 + actor.baseImage.getWidth() / 2;
                                    actor.centerY = ((Tile) cells.get(j)).row * 40 + actor.baseImage.getHeight() / 2;
                                }
                            }
                            // Body and shadow sprites are optional and start hidden, and the body
                            // loops. buildSprite is used without a null check, so every actor type
                            // must have one.
                            if (actor.upgradeSprite != null) {
                                actor.upgradeSprite.setPosition(actor.centerX, actor.centerY);
                                actor.upgradeSprite.setLoop(true);
                                actor.upgradeSprite.setVisible(false);
                            }
                            if (actor.shadowSprite != null) {
                                actor.shadowSprite.setVisible(false);
                            }
                            actor.buildSprite.setPosition(actor.centerX, actor.centerY);
                            actor.buildSprite.setFrame(0);
                            actor.hp = Config.levelActorTiles[levelIndex][i];
                            // -1 means no target. The hit effect starts hidden and the step count
                            // at 0.
                            actor.targetId = -1;
                            actor.id = nextTowerId;
                            actor.hitSprite.setVisible(false);
                            actor.stepCount = 0;
                            units.add(actor);
                        }
                    }
                    break;
                }
            // Loads assets shared by all battles: loading animations, monsters, bosses, towers,
            // buildings, shop, projectiles, status effects, pause pages, map markers and stage
            // picker buttons.
            case 12:
                {
                    loadingAnim = new Button(
                            new Sprite(
                                    "loading/LOADING.sprite",
                                    ImageUtil.loadBitmap("loading/LOADING")));
                    loadingTextAnim = new Button(
                            new Sprite(
                                    "loading/LOADINGwenzi.sprite",
                                    ImageUtil.loadBitmap("loading/LOADINGwenzi")));
                    monsterSprite1 = new Sprite(
                            "sprite/G-1.sprite",
                            ImageUtil.loadBitmap("sprite/G-1"));
                    monsterSprite2 = new Sprite(
                            "sprite/G-2.sprite",
                            ImageUtil.loadBitmap("sprite/G-2"));
                    monsterSprite3 = new Sprite(
                            "sprite/G-3.sprite",
                            ImageUtil.loadBitmap("sprite/G-3"));
                    monsterSprite4 = new Sprite(
                            "sprite/G-4.sprite",
                            ImageUtil.loadBitmap("sprite/G-4"));
                    monsterSprite5 = new Sprite(
                            "sprite/G-5.sprite",
                            ImageUtil.loadBitmap("sprite/G-5"));
                    monsterSprite6 = new Sprite(
                            "sprite/G-6.sprite",
                            ImageUtil.loadBitmap("sprite/G-6"));
                    monsterSprite7 = new Sprite(
                            "sprite/G-7.sprite",
                            ImageUtil.loadBitmap("sprite/G-7"));
                    monsterSprite8 = new Sprite(
                            "sprite/G-8.sprite",
                            ImageUtil.loadBitmap("sprite/G-8"));
                    monsterSprite9 = new Sprite(
                            "sprite/G-9.sprite",
                            ImageUtil.loadBitmap("sprite/G-9"));
                    monsterSprite10 = new Sprite(
                            "sprite/G-10.sprite",
                            ImageUtil.loadBitmap("sprite/G-10"));
                    monsterSprite11 = new Sprite(
                            "sprite/G-11.sprite",
                            ImageUtil.loadBitmap("sprite/G-11"));
                    monsterSprite12 = new Sprite(
                            "sprite/G-12.sprite",
                            ImageUtil.loadBitmap("sprite/G-12"));
                    monsterSprite13 = new Sprite(
                            "sprite/G-13.sprite",
                            ImageUtil.loadBitmap("sprite/G-13"));
                    monsterSprite14 = new Sprite(
                            "sprite/G-14.sprite",
                            ImageUtil.loadBitmap("sprite/G-14"));
                    monsterSprite15 = new Sprite(
                            "sprite/G-15.sprite",
                            ImageUtil.loadBitmap("sprite/G-15"));
                    bossSprite5 = new Sprite(
                            "sprite/B-5.sprite",
                            ImageUtil.loadBitmap("sprite/B-5"));
                    bossSprite1 = new Sprite(
                            "sprite/B-1.sprite",
                            ImageUtil.loadBitmap("sprite/B-1"));
                    bossSprite6 = new Sprite(
                            "sprite/B-6.sprite",
                            ImageUtil.loadBitmap("sprite/B-6"));
                    bossSprite4 = new Sprite(
                            "sprite/B-4.sprite",
                            ImageUtil.loadBitmap("sprite/B-4"));
                    bossSprite3 = new Sprite(
                            "sprite/B-3.sprite",
                            ImageUtil.loadBitmap("sprite/B-3"));
                    bossSprite2 = new Sprite(
                            "sprite/B-2.sprite",
                            ImageUtil.loadBitmap("sprite/B-2"));
                    specialSprite1 = new Sprite(
                            "sprite/S-1.sprite",
                            ImageUtil.loadBitmap("sprite/S-1"));
                    specialSprite2 = new Sprite(
                            "sprite/S-2.sprite",
                            ImageUtil.loadBitmap("sprite/S-2"));
                    specialSprite3 = new Sprite(
                            "sprite/S-3.sprite",
                            ImageUtil.loadBitmap("sprite/S-3"));
                    specialSprite4 = new Sprite(
                            "sprite/S-4.sprite",
                            ImageUtil.loadBitmap("sprite/S-4"));
                    // The parentheses around i + 1 make the addition numeric. Without them, "ta/"
                    // + i + 1 would give ta/01 for i = 0 instead of ta/1.
                    towerSprites = new Sprite[12];
                    for (int i = 0; i < towerSprites.length; i++) {
                        towerSprites[i] = new Sprite(
                                "ta/" + (i + 1) + ".sprite",
                                ImageUtil.loadBitmap("ta/" + (i + 1)));
                    }
                    buildingC1 = new Sprite(
                            "jianzhu/13/c-1-80x80.sprite",
                            ImageUtil.loadBitmap("jianzhu/13/c-1-80x80"));
                    buildingC2 = new Sprite(
                            "jianzhu/13/c-2-80x80.sprite",
                            ImageUtil.loadBitmap("jianzhu/13/c-2-80x80"));
                    buildingC3 = new Sprite(
                            "jianzhu/13/c-3-40x80.sprite",
                            ImageUtil.loadBitmap("jianzhu/13/c-3-40x80"));
                    buildingC4 = new Sprite(
                            "jianzhu/13/c-4-40x40.sprite",
                            ImageUtil.loadBitmap("jianzhu/13/c-4-40x40"));
                    buildingC5 = new Sprite(
                            "jianzhu/13/c-5-80x40.sprite",
                            ImageUtil.loadBitmap("jianzhu/13/c-5-80x40"));
                    buildingC6 = new Sprite(
                            "jianzhu/13/c-6-40x40.sprite",
                            ImageUtil.loadBitmap("jianzhu/13/c-6-40x40"));
                    buildingC7 = new Sprite(
                            "jianzhu/13/c-7-40x40.sprite",
                            ImageUtil.loadBitmap("jianzhu/13/c-7-40x40"));
                    buildingC8 = new Sprite(
                            "jianzhu/13/c-8-40x40.sprite",
                            ImageUtil.loadBitmap("jianzhu/13/c-8-40x40"));
                    buildingB1 = new Sprite(
                            "jianzhu/2/b-1-80x80.sprite",
                            ImageUtil.loadBitmap("jianzhu/2/b-1-80x80"));
                    buildingB2 = new Sprite(
                            "jianzhu/2/b-2-80x80.sprite",
                            ImageUtil.loadBitmap("jianzhu/2/b-2-80x80"));
                    buildingB3 = new Sprite(
                            "jianzhu/2/b-3-80x40.sprite",
                            ImageUtil.loadBitmap("jianzhu/2/b-3-80x40"));
                    buildingB4 = new Sprite(
                            "jianzhu/2/b-4-40x40.sprite",
                            ImageUtil.loadBitmap("jianzhu/2/b-4-40x40"));
                    buildingB5 = new Sprite(
                            "jianzhu/2/b-5-40x40.sprite",
                            ImageUtil.loadBitmap("jianzhu/2/b-5-40x40"));
                    buildingB6 = new Sprite(
                            "jianzhu/2/b-6-40x80.sprite",
                            ImageUtil.loadBitmap("jianzhu/2/b-6-40x80"));
                    buildingS1 = new Sprite(
                            "jianzhu/4/s-1-80x80.sprite",
                            ImageUtil.loadBitmap("jianzhu/4/s-1-80x80"));
                    buildingS2 = new Sprite(
                            "jianzhu/4/s-2-80x80.sprite",
                            ImageUtil.loadBitmap("jianzhu/4/s-2-80x80"));
                    buildingS3 = new Sprite(
                            "jianzhu/4/s-3-40x80.sprite",
                            ImageUtil.loadBitmap("jianzhu/4/s-3-40x80"));
                    buildingS4 = new Sprite(
                            "jianzhu/4/s-4-40x40.sprite",
                            ImageUtil.loadBitmap("jianzhu/4/s-4-40x40"));
                    buildingS5 = new Sprite(
                            "jianzhu/4/s-5-80x40.sprite",
                            ImageUtil.loadBitmap("jianzhu/4/s-5-80x40"));
                    buildingS6 = new Sprite(
                            "jianzhu/4/s-6-40x40.sprite",
                            ImageUtil.loadBitmap("jianzhu/4/s-6-40x40"));
                    buildingZ5 = new Sprite(
                            "jianzhu/5/z-5-40x40.sprite",
                            ImageUtil.loadBitmap("jianzhu/5/z-5-40x40"));
                    buildingZ1 = new Sprite(
                            "jianzhu/5/z-1-80x80.sprite",
                            ImageUtil.loadBitmap("jianzhu/5/z-1-80x80"));
                    buildingZ2 = new Sprite(
                            "jianzhu/5/z-2-80x80.sprite",
                            ImageUtil.loadBitmap("jianzhu/5/z-2-80x80"));
                    buildingZ3 = new Sprite(
                            "jianzhu/5/z-3-40x80.sprite",
                            ImageUtil.loadBitmap("jianzhu/5/z-3-40x80"));
                    buildingZ4 = new Sprite(
                            "jianzhu/5/z-4-40x40.sprite",
                            ImageUtil.loadBitmap("jianzhu/5/z-4-40x40"));
                    buildingZ5 = new Sprite(
                            "jianzhu/5/z-5-40x40.sprite",
                            ImageUtil.loadBitmap("jianzhu/5/z-5-40x40"));
                    buildingZ6 = new Sprite(
                            "jianzhu/5/z-6-80x40.sprite",
                            ImageUtil.loadBitmap("jianzhu/5/z-6-80x40"));
                    // The shop buttons are built from the same Sprite instance. Close uses frame
                    // 14 near the top right at x = width/2 + 424, and buy uses frame 12.
                    statsPanelBg = ImageUtil.loadBitmap("shop/shangdian");
                    Sprite shopButtonSprite = new Sprite(
                            "shop/shangdiananniu.sprite",
                            ImageUtil.loadBitmap("shop/shangdiananniu"));
                    btnPause = new Button(shopButtonSprite);
                    btnPause.setFrame(14);
                    btnPause.setPosition(
                            btnPause.width() / 2 + 424,
                            btnPause.height() + 27);
                    btnStart = new Button(shopButtonSprite);
                    btnStart.setFrame(12);
                    btnStart.setPosition(
                            btnStart.width() / 2 + 235,
                            btnStart.height() + 155);
                    // The six item buttons use frames 1, 3, 5, 7, 9 and 11. Their x is width/2
                    // plus 100, 150, 200, 250, 300 or 350, 50 apart, on one row at height + 215.
                    btnTypeAll = new Button(shopButtonSprite);
                    btnTypeAll.setFrame(1);
                    btnTypeAll.setPosition(
                            btnTypeAll.width() / 2 + 100,
                            btnTypeAll.height() + 215);
                    btnTypeOne = new Button(shopButtonSprite);
                    btnTypeOne.setFrame(3);
                    btnTypeOne.setPosition(
                            btnTypeOne.width() / 2 + 150,
                            btnTypeOne.height() + 215);
                    btnTypeTwo = new Button(shopButtonSprite);
                    btnTypeTwo.setFrame(5);
                    btnTypeTwo.setPosition(
                            btnTypeTwo.width() / 2 + 200,
                            btnTypeTwo.height() + 215);
                    btnTypeThree = new Button(shopButtonSprite);
                    btnTypeThree.setFrame(7);
                    btnTypeThree.setPosition(
                            btnTypeThree.width() / 2 + 250,
                            btnTypeThree.height() + 215);
                    btnTypeFour = new Button(shopButtonSprite);
                    btnTypeFour.setFrame(9);
                    btnTypeFour.setPosition(
                            btnTypeFour.width() / 2 + 300,
                            btnTypeFour.height() + 215);
                    btnTypeFive = new Button(shopButtonSprite);
                    btnTypeFive.setFrame(11);
                    btnTypeFive.setPosition(
                            btnTypeFive.width() / 2 + 350,
                            btnTypeFive.height() + 215);
                    // Each item animation has its own sprite, all at x 150 with y values that
                    // differ per item.
                    towerAnimA = new Button(
                            new Sprite(
                                    "shop/1.sprite",
                                    ImageUtil.loadBitmap("shop/1")));
                    towerAnimA.setPosition(150, 200);
                    towerAnimB = new Button(
                            new Sprite(
                                    "shop/2.sprite",
                                    ImageUtil.loadBitmap("shop/2")));
                    towerAnimB.setPosition(150, 140);
                    towerAnimC = new Button(
                            new Sprite(
                                    "shop/3.sprite",
                                    ImageUtil.loadBitmap("shop/3")));
                    towerAnimC.setPosition(150, 190);
                    towerAnimD = new Button(
                            new Sprite(
                                    "shop/4.sprite",
                                    ImageUtil.loadBitmap("shop/4")));
                    towerAnimD.setPosition(150, 170);
                    towerAnimE = new Button(
                            new Sprite(
                                    "shop/5.sprite",
                                    ImageUtil.loadBitmap("shop/5")));
                    towerAnimE.setPosition(150, 200);
                    towerAnimF = new Button(
                            new Sprite(
                                    "shop/6.sprite",
                                    ImageUtil.loadBitmap("shop/6")));
                    towerAnimF.setPosition(150, 170);
                    // One text bitmap per shop item, numbered 1 to 6 like the item animations.
                    towerImageA = ImageUtil.loadBitmap("shop/wenzi/1");
                    towerImageB = ImageUtil.loadBitmap("shop/wenzi/2");
                    towerImageC = ImageUtil.loadBitmap("shop/wenzi/3");
                    towerImageD = ImageUtil.loadBitmap("shop/wenzi/4");
                    towerImageE = ImageUtil.loadBitmap("shop/wenzi/5");
                    towerImageF = ImageUtil.loadBitmap("shop/wenzi/6");
                    // Reset here as well as in the level 0 battle setup.
                    tutorialStep = 0;
                    flashCannonBullet = new Sprite(
                            "ta/shanpaozidan.sprite",
                            ImageUtil.loadBitmap("ta/shanpaozidan"));
                    flashCannonSmokeSprite = new Sprite(
                            "ta/shanpaoyanwu.sprite",
                            ImageUtil.loadBitmap("ta/shanpaoyanwu"));
                    ufoFlash = new Sprite(
                            "ta/feidieshanguang.sprite",
                            ImageUtil.loadBitmap("ta/feidieshanguang"));
                    flashCannonHitEffect = new Sprite(
                            "ta/shanpaodajitexiao.sprite",
                            ImageUtil.loadBitmap("ta/shanpaodajitexiao"));
                    ufoShell = new Sprite(
                            "ta/feidiepaodan.sprite",
                            ImageUtil.loadBitmap("ta/feidiepaodan"));
                    ufoHitEffect = new Sprite(
                            "ta/feidiegongjitexiao.sprite",
                            ImageUtil.loadBitmap("ta/feidiegongjitexiao"));
                    shockMushroomFlash = new Sprite(
                            "ta/dianmogushanguang.sprite",
                            ImageUtil.loadBitmap("ta/dianmogushanguang"));
                    shockMushroomHitEffect = new Sprite(
                            "ta/dianmogugongjitexiao.sprite",
                            ImageUtil.loadBitmap("ta/dianmogugongjitexiao"));
                    shockMushroomBullet = new Sprite(
                            "ta/dianmoguzidan.sprite",
                            ImageUtil.loadBitmap("ta/dianmoguzidan"));
                    snowflakeHitEffect = new Sprite(
                            "ta/xuehuagongjitexiao.sprite",
                            ImageUtil.loadBitmap("ta/xuehuagongjitexiao"));
                    snowflakeBullet = new Sprite(
                            "ta/xuehuazidan.sprite",
                            ImageUtil.loadBitmap("ta/xuehuazidan"));
                    gearHitEffect = new Sprite(
                            "ta/chilungongjitexiao.sprite",
                            ImageUtil.loadBitmap("ta/chilungongjitexiao"));
                    gearBullet = new Sprite(
                            "ta/chulunzidan.sprite",
                            ImageUtil.loadBitmap("ta/chulunzidan"));
                    bigFlowerHitEffect = new Sprite(
                            "ta/dawanghuagongjitexiao.sprite",
                            ImageUtil.loadBitmap("ta/dawanghuagongjitexiao"));
                    bigFlowerAttack = new Sprite(
                            "ta/dawanghuagongji.sprite",
                            ImageUtil.loadBitmap("ta/dawanghuagongji"));
                    germHitEffect = new Sprite(
                            "ta/xijungongjitexiao.sprite",
                            ImageUtil.loadBitmap("ta/xijungongjitexiao"));
                    germBullet = new Sprite(
                            "ta/xijunzidan.sprite",
                            ImageUtil.loadBitmap("ta/xijunzidan"));
                    iceMushroomHitEffect = new Sprite(
                            "ta/bingmogutexiao.sprite",
                            ImageUtil.loadBitmap("ta/bingmogutexiao"));
                    iceMushroomAttack = new Sprite(
                            "ta/bingmingguogongji.sprite",
                            ImageUtil.loadBitmap("ta/bingmingguogongji"));
                    fireMushroomHitEffect = new Sprite(
                            "ta/huomogugongjitexiao.sprite",
                            ImageUtil.loadBitmap("ta/huomogugongjitexiao"));
                    fireMushroomAttack = new Sprite(
                            "ta/huomogugongji.sprite",
                            ImageUtil.loadBitmap("ta/huomogugongji"));
                    fanHitEffect = new Sprite(
                            "ta/fengshangongjitexiao.sprite",
                            ImageUtil.loadBitmap("ta/fengshangongjitexiao"));
                    fanAttack = new Sprite(
                            "ta/fengshangongji.sprite",
                            ImageUtil.loadBitmap("ta/fengshangongji"));
                    rocketHitEffect = new Sprite(
                            "ta/huojiangongjitexiao.sprite",
                            ImageUtil.loadBitmap("ta/huojiangongjitexiao"));
                    rocketBullet = new Sprite(
                            "ta/huojianzidan.sprite",
                            ImageUtil.loadBitmap("ta/huojianzidan"));
                    bowHitEffect = new Sprite(
                            "ta/gongjiangongjitexiao.sprite",
                            ImageUtil.loadBitmap("ta/gongjiangongjitexiao"));
                    bowEffect = new Sprite(
                            "ta/gongjiantexiao.sprite",
                            ImageUtil.loadBitmap("ta/gongjiantexiao"));
                    // The transform and status sprites below are loaded once here for all battles.
                    transformFireSprite = new Sprite(
                            "ta/bianshendahuangfen.sprite",
                            ImageUtil.loadBitmap("ta/bianshenhuahuo"));
                    transformPollenSprite = new Sprite(
                            "ta/bianshendahuangfen.sprite",
                            ImageUtil.loadBitmap("ta/bianshendahuangfen"));
                    transformGermEffect = new Sprite(
                            "ta/bianshenxijuntexiao.sprite",
                            ImageUtil.loadBitmap("ta/bianshenxijuntexiao"));
                    transformIceMushroom = new Sprite(
                            "ta/bianshenbingmogu.sprite",
                            ImageUtil.loadBitmap("ta/bianshenbingmogu"));
                    transformBigFlower = new Sprite(
                            "ta/bianshendawanghua.sprite",
                            ImageUtil.loadBitmap("ta/bianshendawanghua"));
                    transformIceGear = new Sprite(
                            "ta/bianshenbingcilun.sprite",
                            ImageUtil.loadBitmap("ta/bianshenbingcilun"));
                    transformGearEffect = new Sprite(
                            "ta/bianshenchiluntexiao.sprite",
                            ImageUtil.loadBitmap("ta/bianshenchiluntexiao"));
                    freezeEffectSprite = new Sprite(
                            "ta/bingdongxiaoguo.sprite",
                            ImageUtil.loadBitmap("ta/bingdongxiaoguo"));
                    germSlowSprite = new Sprite(
                            "ta/xijunjiansu.sprite",
                            ImageUtil.loadBitmap("ta/xijunjiansu"));
                    frozenStateSprite = new Sprite(
                            "ta/bingmonggubingdongzhuangtai.sprite",
                            ImageUtil.loadBitmap("ta/bingmonggubingdongzhuangtai"));
                    // Pause pages 2 to 9 are loaded here. Page 1 is loaded by the main menu
                    // branch.
                    flashOverlay = ImageUtil.loadBitmap("pause/2");
                    hitFlashA = ImageUtil.loadBitmap("pause/3");
                    hitFlashB = ImageUtil.loadBitmap("pause/4");
                    hitFlashC = ImageUtil.loadBitmap("pause/5");
                    hitFlashD = ImageUtil.loadBitmap("pause/6");
                    hitFlashE = ImageUtil.loadBitmap("pause/7");
                    hitFlashF = ImageUtil.loadBitmap("pause/8");
                    hitFlashG = ImageUtil.loadBitmap("pause/9");
                    // Ground image and the two marker images. The marker frame counter restarts at
                    // 0.
                    comboImageA = ImageUtil.loadBitmap("map/heitu");
                    comboImageB = ImageUtil.loadBitmap("map/d");
                    comboImageC = ImageUtil.loadBitmap("map/g");
                    comboStep = 0;
                    levelUpAnim = new Button(
                            new Sprite(
                                    "xuanxiaoguan/jianzhuqingkongtishi.sprite",
                                    ImageUtil.loadBitmap("xuanxiaoguan/jianzhuqingkongtishi")));
                    // The stage picker buttons share one Sprite instance: start at (240, 300) with
                    // frame 0, previous at (30, 300) with frame 2, next at (450, 300) with frame
                    // 4. The stage 22 branch builds the same three buttons again.
                    Sprite stageButtonSprite = new Sprite(
                            "xuanxiaoguan/UI-xuanguanjiemian.sprite",
                            ImageUtil.loadBitmap("xuanxiaoguan/UI-xuanguanjiemian"));
                    footerMid = new Button(stageButtonSprite);
                    footerMid.setFrame(0);
                    footerMid.setPosition(240, 300);
                    footerLeft = new Button(stageButtonSprite);
                    footerLeft.setFrame(2);
                    footerLeft.setPosition(30, 300);
                    footerRight = new Button(stageButtonSprite);
                    footerRight.setFrame(4);
                    footerRight.setPosition(450, 300);
                    break;
                }
            case 22:
                {
                    // Four stages per world: listIndex 3 gives levelIndex 12, which the battle
                    // branch maps to map/2-1.
                    levelIndex = listIndex * 4;
                    pagePanel = ImageUtil.loadBitmap("help/xintongyongban");
                    pageTitleImage = ImageUtil.loadBitmap("help/bangzhu");
                    GameContext.soundManager.playMusic(RalriNo.ProjectA16.YD_BWRM.R.raw.mr_mainmenu_001);
                    if (!soundOff) {
                        GameContext.soundManager.resumeMusic();
                    }
                    // The finger hint is set up only when controller.guideSeen is false, and its
                    // position starts at (0, 0).
                    if (!controller.handChecked) {
                        blinking = true;
                        pointerImage = ImageUtil.loadBitmap("yindao/shouzhi");
                        sparkleY = 0;
                        sparkleX = 0;
                    }
                    // Daily login flags and the animation frame restart every time this screen
                    // loads.
                    dailyPanelShown = false;
                    dailyRewardTaken = false;
                    choiceMade = false;
                    dayFinished = false;
                    rewardRiseFrame = 0;
                    // Uses the same shop/1 to shop/6 bitmaps that the stage 12 branch loads for
                    // the item animations, here as plain icons. The daily reward icons come from
                    // meiri/1 to meiri/6.
                    frames = new Bitmap[6];
                    for (int i = 0; i < frames.length; i++) {
                        frames[i] = ImageUtil.loadBitmap("shop/" + (i + 1));
                    }
                    altFrames = new Bitmap[6];
                    for (int i = 0; i < altFrames.length; i++) {
                        altFrames[i] = ImageUtil.loadBitmap("meiri/" + (i + 1));
                    }
                    icon = ImageUtil.loadBitmap("meiri/X3");
                    crossIcon = ImageUtil.loadBitmap("meiri/X1");
                    rewardDayMark = ImageUtil.loadBitmap("meiri/queren");
                    rewardTitle = ImageUtil.loadBitmap("meiri/meiridenglu");
                    rewardBanner = ImageUtil.loadBitmap("meiri/meiriban");
                    dailyRewardButton = new Button(
                            new Sprite(
                                    "meiri/anniu.sprite",
                                    ImageUtil.loadBitmap("meiri/anniu")));
                    dailyRewardButton.setPosition(240, 250);
                    overlayImage = ImageUtil.loadBitmap("tongguan/tongguan");
                    worldMap = ImageUtil.loadBitmap("bigmap/daditu");
                    // The first grassland button always uses frame 0. Each other world button uses
                    // frame 0 when levelUnlocked is true at that world's first level index (4, 8,
                    // 12 or 16) and frame 1 otherwise, so levelUnlocked needs at least 17 entries.
                    world1Button = new Button(
                            new Sprite(
                                    "bigmap/D-caodi1.sprite",
                                    ImageUtil.loadBitmap("bigmap/D-caodi1")));
                    world1Button.setFrame(0);
                    world1Button.setPosition(105, 220);
                    world2Button = new Button(
                            new Sprite(
                                    "bigmap/D-shamo.sprite",
                                    ImageUtil.loadBitmap("bigmap/D-shamo")));
                    if (controller.levelUnlocked[4]) {
                        world2Button.setFrame(0);
                    } else {
                        world2Button.setFrame(1);
                    }
                    world2Button.setPosition(270, 320);
                    world3Button = new Button(
                            new Sprite(
                                    "bigmap/D-caodi2.sprite",
                                    ImageUtil.loadBitmap("bigmap/D-caodi2")));
                    if (controller.levelUnlocked[8]) {
                        world3Button.setFrame(0);
                    } else {
                        world3Button.setFrame(1);
                    }
                    world3Button.setPosition(400, 220);
                    world4Button = new Button(
                            new Sprite(
                                    "bigmap/D-xuedi.sprite",
                                    ImageUtil.loadBitmap("bigmap/D-xuedi")));
                    if (controller.levelUnlocked[12]) {
                        world4Button.setFrame(0);
                    } else {
                        world4Button.setFrame(1);
                    }
                    world4Button.setPosition(290, 150);
                    world5Button = new Button(
                            new Sprite(
                                    "bigmap/D-heitu.sprite",
                                    ImageUtil.loadBitmap("bigmap/D-heitu")));
                    if (controller.levelUnlocked[16]) {
                        world5Button.setFrame(0);
                    } else {
                        world5Button.setFrame(1);
                    }
                    world5Button.setPosition(265, 210);
                    stageNumberDigits = ImageUtil.loadBitmap("xuanxiaoguan/guankashuzi");
                    // Every world gets four Frame entries. Their ids start at 0, 4, 8, 12 and 16,
                    // which matches levelIndex and the map files in the battle branch. The first
                    // entry gets 240 and true. The others get i * 200 + 240, that is 440, 640 and
                    // 840, and false.
                    world1StageImages = new Bitmap[4];
                    for (int i = 0; i < world1StageImages.length; i++) {
                        world1StageImages[i] = ImageUtil.loadBitmap("xuanxiaoguan/s1-" + (i + 1));
                        if (i == 0) {
                            stageCards0.add(new Frame(world1StageImages[i], i, 240, true));
                        } else {
                            stageCards0.add(new Frame(world1StageImages[i], i, i * 200 + 240, false));
                        }
                    }
                    world4StageImages = new Bitmap[4];
                    for (int i = 0; i < world4StageImages.length; i++) {
                        world4StageImages[i] = ImageUtil.loadBitmap("xuanxiaoguan/s4-" + (i + 1));
                        if (i == 0) {
                            stageCards1.add(new Frame(world4StageImages[i], i + 4, 240, true));
                        } else {
                            stageCards1.add(new Frame(world4StageImages[i], i + 4, i * 200 + 240, false));
                        }
                    }
                    world3StageImages = new Bitmap[4];
                    for (int i = 0; i < world3StageImages.length; i++) {
                        world3StageImages[i] = ImageUtil.loadBitmap("xuanxiaoguan/s3-" + (i + 1));
                        if (i == 0) {
                            stageCards2.add(new Frame(world3StageImages[i], i + 8, 240, true));
                        } else {
                            stageCards2.add(new Frame(world3StageImages[i], i + 8, i * 200 + 240, false));
                        }
                    }
                    world2StageImages = new Bitmap[4];
                    for (int i = 0; i < world2StageImages.length; i++) {
                        world2StageImages[i] = ImageUtil.loadBitmap("xuanxiaoguan/s2-" + (i + 1));
                        if (i == 0) {
                            stageCards3.add(new Frame(world2StageImages[i], i + 12, 240, true));
                        } else {
                            stageCards3.add(new Frame(world2StageImages[i], i + 12, i * 200 + 240, false));
                        }
                    }
                    world5StageImages = new Bitmap[4];
                    for (int i = 0; i < world5StageImages.length; i++) {
                        world5StageImages[i] = ImageUtil.loadBitmap("xuanxiaoguan/s5-" + (i + 1));
                        if (i == 0) {
                            stageCards4.add(new Frame(world5StageImages[i], i + 16, 240, true));
                        } else {
                            stageCards4.add(new Frame(world5StageImages[i], i + 16, i * 200 + 240, false));
                        }
                    }
                    // yuncai11 and yuncai21 are each loaded twice into separate fields.
                    cloudImageA = ImageUtil.loadBitmap("bigmap/yuncai2");
                    cloudImageB = ImageUtil.loadBitmap("bigmap/yuncai1");
                    cloudFar = ImageUtil.loadBitmap("bigmap/yuncai11");
                    cloudNear = ImageUtil.loadBitmap("bigmap/yuncai21");
                    cloudFarWrap = ImageUtil.loadBitmap("bigmap/yuncai11");
                    cloudNearWrap = ImageUtil.loadBitmap("bigmap/yuncai21");
                    // Stage frame, title, lock, star and trophy images for the picker.
                    cardFrame = ImageUtil.loadBitmap("xuanxiaoguan/UI-kuang");
                    stageSelectBackground = ImageUtil.loadBitmap("xuanxiaoguan/title");
                    lockIcon = ImageUtil.loadBitmap("xuanxiaoguan/suo");
                    starIcon = ImageUtil.loadBitmap("xuanxiaoguan/star");
                    badge = ImageUtil.loadBitmap("xuanxiaoguan/jiangbei");
                    Sprite stageButtonSprite = new Sprite(
                            "xuanxiaoguan/UI-xuanguanjiemian.sprite",
                            ImageUtil.loadBitmap("xuanxiaoguan/UI-xuanguanjiemian"));
                    footerMid = new Button(stageButtonSprite);
                    footerMid.setFrame(0);
                    footerMid.setPosition(240, 300);
                    footerLeft = new Button(stageButtonSprite);
                    footerLeft.setFrame(2);
                    footerLeft.setPosition(30, 300);
                    footerRight = new Button(stageButtonSprite);
                    footerRight.setFrame(4);
                    footerRight.setPosition(450, 300);
                    // The picker starts at entry 0 on every load.
                    stageSelectIndex = 0;
                    break;
                }
            // Loading screen only: it builds the same two loading animations as the stage 12
            // branch and nothing else.
            case 23:
                loadingAnim = new Button(
                        new Sprite(
                                "loading/LOADING.sprite",
                                ImageUtil.loadBitmap("loading/LOADING")));
                loadingTextAnim = new Button(
                        new Sprite(
                                "loading/LOADINGwenzi.sprite",
                                ImageUtil.loadBitmap("loading/LOADINGwenzi")));
                break;
            // Unlisted stage codes load nothing. Only the collection request at the top has run.
            default:
                break;
        }
    }


    // ---- from BattleScreen.4.java ----
    /*
     * Keeps the battle screen's sprites, bitmaps, buttons and counters in static fields shared across
     * the game, plus a few per-instance values. resetForMode is the exit path for a screen mode. It
     * picks a branch by the byte it gets, hands bitmaps to ImageUtil.recycle, nulls sprite and button
     * references, zeroes counters and empties the scene lists, and it always ends by asking for
     * garbage collection. drawStaggeredRowBands paints horizontal bands on a 480-by-320 canvas through
     * ImageUtil.fillRect. sortEntriesByOrder builds an index permutation in order[] alongside the
     * sorted keys in sortKeys[].
     */
    /**
     * Nearly every field is static, so its value is shared by all code that reads BattleScreen,
     * whichever instance triggered a reset.
     */
	/**
	 * Level 0's tutorial step; the mode-3 branch of resetForMode sets it back to 0.
	 */
	/**
	 * Static counter that only the mode-22 branch of resetForMode zeroes.
	 */
	/**
	 * Mode-3 teardown reloads this from Config.startGold at levelIndex, so gold does not carry
	 * over between battles.
	 */
	/**
	 * Set back to a fixed 10 on mode-3 teardown, while difficulty below returns to 0 at the same
	 * time.
	 */
	/**
	 * Used as the index into Config.startGold during mode-3 teardown, so it must stay within
	 * that table's bounds or the reset throws ArrayIndexOutOfBoundsException.
	 */
	/**
	 * Needs at least 12 slots, because mode-3 teardown nulls indices 0 through 11 without checking
	 * the length.
	 */
	/**
	 * Mode-3 teardown replaces flashCannonFrames with a new 3-by-4 array and each of the other tables
	 * with a new 3-by-3 array.
	 */
	/**
	 * Per-instance HUD offset, zeroed by mode-3 teardown.
	 */
	/**
	 * Permutation filled by sortEntriesByOrder, where order[k] is the entry index whose key sits
	 * at sortKeys[k].
	 */
	/**
	 * Per-instance bitmap recycled by the mode-22 branch; mode 3 recycles the static sorryPanel
	 * instead.
	 */
	public Button mainButton;

	// Draws full-width horizontal strips, one per row of height tile; each strip's height
	// depends on how far its row is from rows. With mask set the rows run from the top,
	// otherwise from the bottom of the 320-pixel-high screen.
	static void drawStaggeredRowBands(Canvas c, int tile, int step, int color, int tick, boolean closing) {
		// Integer division of the 320-pixel height gives the row count, so tile must be positive
		// (0 throws ArithmeticException). A tile that doesn't divide 320, such as 48, gives 6 rows
		// and leaves the last 32 pixels unpainted.
		int cols = 320 / tile;
		if (closing) {
			// Closing mode centres each strip on its row's midpoint, i * tile + half. Heights grow by
			// step per row going down: with tile 32, step 3 and tick 10, row 0 gets h 2 at y 15
			// and row 9 gets h 29 at y 290.
			int half = tile / 2;
			for (int i = 0; i < cols; i++) {
				// When (tick - i) * step exceeds tile, h turns negative and is passed to fillRect
				// as is.
				int h = tile - (tick - i) * step;
				ImageUtil.fillRect(c, 0, i * tile + half - h / 2, 480, h, color);
			}
			return;
		}
		// Opening mode counts tick upward from the bottom: the first strip centres on 320 - tile
		// / 2 and each next one sits tile pixels higher.
		int bottom = 320 - tile / 2;
		for (int i = 0; i < cols; i++) {
			// Height shrinks by step per row going up. With tile 32, step 3 and tick 10, i 0 is 30
			// high at y 289 and i 9 is 3 high at y 15; the width is always the fixed 480.
			int h = (tick - i) * step;
			ImageUtil.fillRect(c, 0, bottom - i * tile - h / 2, 480, h, color);
		}
	}

	// Fills order[] with entry indices sorted by each entry's key, keeping the keys in sortKeys[].
	private void sortEntriesByOrder(ArrayList entries) {
		// Declared outside the sort loop, which starts from this value with no initialiser of its
		// own.
		int i = 0;
		// Both arrays are reallocated on every call, so earlier results are dropped; an empty list
		// yields two zero-length arrays and every loop below is skipped.
		this.order = new int[entries.size()];
		this.sortKeys = new int[entries.size()];
		// order starts as the identity 0..n-1 and is swapped in step with sortKeys, so each key
		// keeps its entry index.
		for (int j = 0; j < entries.size(); j++)
			this.order[j] = j;
		if (entries.size() > 0)
			for (int j = 0; j < entries.size(); j++)
				this.sortKeys[j] = _Project.instance.gameView.battleScreen.stageCards2.get(j).y;
		// Exchange sort into ascending order. Pass i compares slot i with every later slot and
		// swaps whenever the later key is strictly smaller, so slot i ends with the smallest
		// remaining key. Keys 5,2,7,2 end as sortKeys 2,2,5,7 with order 1,3,0,2; a comparison of
		// two equal keys never swaps them.
		for (; i < this.sortKeys.length; i++)
			for (int j = i; j < this.sortKeys.length - 1; j++)
				if (this.sortKeys[i] > this.sortKeys[j + 1]) {
					// Key and index swaps must stay paired, or keys would come apart from the
					// entries they belong to.
					int tmp = this.sortKeys[i];
					this.sortKeys[i] = this.sortKeys[j + 1];
					this.sortKeys[j + 1] = tmp;
					int tmpIndex = this.order[i];
					this.order[i] = this.order[j + 1];
					this.order[j + 1] = tmpIndex;
				}
	}

	// Releases the images and state held for the given mode.
	private void resetForMode(byte prevMode) {
		// Only the mode-22 branch uses this, as the counter of its world5StageImages loop.
		int index = 0;
		// Mode codes with no case fall to default and release nothing, but they still reach the
		// System.gc() call at the end.
		switch (prevMode) {
		case 0:
			ImageUtil.recycle(frame);
			break;
		// Modes 12 and 23 do the same work: they drop only the two loading animation references.
		case 12:
			loadingAnim = null;
			loadingTextAnim = null;
			break;
		// Mode 2 recycles the page images and both more-button images, drops the title and button
		// references, and clears the menu flags, the intro counters and the delay counter, so the
		// next menu visit plays the title animation again.
		case 2:
			ImageUtil.recycle(pagePanel);
			ImageUtil.recycle(pageTitleImage);
			ImageUtil.recycle(menuBackground);
			ImageUtil.recycle(moreImages[0]);
			ImageUtil.recycle(moreImages[1]);
			moreState = 0;
			titleAnim = null; titleLeft = null; titleRight = null; titleGlow = null; playButton = null;
			leftButton = null; toggleButton = null; settingsPanel = null;
			introDropping = false; introSliding = false; dropStep = 0; introTick = 0; slideStep = 0;
			ImageUtil.recycle(checkMark);
			helpShown = false;
			curtainParted = false;
			delayTicks = 0;
			break;
		case 23:
			loadingAnim = null;
			loadingTextAnim = null;
			break;
		// Mode 3 is the full battle teardown. It releases the battle images, nulls sprites and
		// buttons, and puts gold, lives, difficulty, bonuses, tutorialStep and wave counters back to
		// their start values for the next battle.
		case 3:{
			ImageUtil.recycle(pagePanel);
			ImageUtil.recycle(pageTitleImage);
			footerLeft = null;
			GameView view = _Project.instance.gameView;
			// Restores the static GameView.maxFps to 20.
			GameView.maxFps = 20;
			footerMid = null;
			footerRight = null;
			levelListShown = false; bossDefeated = false; dialogOpen = false;
			bannerShown = false; bannerPending = false; controlsLocked = false;
			sparkleY = 0; sparkleX = 0; bannerSlideStep = 0;
			titleFinished = false;
			hudOffset = 0;
			ImageUtil.recycle(overlayBitmap); ImageUtil.recycle(pauseBitmap);
			ImageUtil.recycle(transitionClose); ImageUtil.recycle(transitionEnd);
			ImageUtil.recycle(transitionBackdrop); ImageUtil.recycle(transitionMask);
			ImageUtil.recycle(flashImage);
			// The music is released here, and the mode-22 branch releases it again.
			GameContext.soundManager.releaseMusic();
			playerSprite = null; tutorialStep = 0;
			ImageUtil.recycle(pointerImage);
			ImageUtil.recycle(bannerImage); ImageUtil.recycle(selectArrow);
			ImageUtil.recycle(phaseBannerA); ImageUtil.recycle(phaseBannerB); ImageUtil.recycle(phaseBannerC); ImageUtil.recycle(phaseBannerC);
			ImageUtil.recycle(phaseBannerD); ImageUtil.recycle(phaseBannerE); ImageUtil.recycle(phaseBannerF); ImageUtil.recycle(phaseBannerG);
			ImageUtil.recycle(phaseBannerH); ImageUtil.recycle(phaseBannerI); ImageUtil.recycle(phaseBannerJ);
			resultSoundPlayed = false; gameLost = false; dialogShown = false;
			baseX = 0; baseY = 0;
			monsterDeathSprite = null;
			// An out-of-range levelIndex throws here, and then none of the releases below this
			// point run.
			gold = Config.startGold[levelIndex];
			Config.entryStart = 0;
			Config.aliveCount = 0;
			lives = 10; difficulty = 0;
			buildEffectSprite = null; upgradeEffectSprite = null; bossAnim = null;
			ImageUtil.recycle(backdropLower); ImageUtil.recycle(backdropUpper);
			buildSlotSprite = null; dialogPanel = null; cursorSprite = null;
			// A chained assignment nulls all four static sprites in one statement.
			smallCoinSprite = mediumCoinSprite = largeCoinSprite = itemIconSprite = null;
			ImageUtil.recycle(numberDigits);
			{
				unitFrames = new Bitmap[12];
				for (int i = 0; i < unitFrames.length; i = i + 1)
					ImageUtil.recycle(unitFrames[i]);
				unitAltFrames = new Bitmap[12];
				for (int i = 0; i < unitAltFrames.length; i = i + 1)
					ImageUtil.recycle(unitAltFrames[i]);
				ImageUtil.recycle(upgradeSpriteMax);
				ImageUtil.recycle(upgradeSpriteJ); ImageUtil.recycle(upgradeSpriteK);
				ImageUtil.recycle(upgradeSpriteL); ImageUtil.recycle(upgradeSpriteM);
			}
			ImageUtil.recycle(healthBarBack); ImageUtil.recycle(healthPip); ImageUtil.recycle(healthDigits);
			ImageUtil.recycle(sorryPanel); ImageUtil.recycle(goldGainDigits);
			ImageUtil.recycle(winBanner); ImageUtil.recycle(loseBanner);
			winLeftButton = null; victoryButtons = null; winRightButton = null; loseLeftButton = null; loseRightButton = null;
			resumeButton = null; restartButton = null; quitButton = null; soundButton = null; musicButton = null; helpButton = null;
			wandItemButton = null; screenKillItemButton = null; randomTowerItemButton = null; coinItemButton = null; maxLevelItemButton = null; healItemButton = null;
			ImageUtil.recycle(menuBackdrop);
			ImageUtil.recycle(upgradeSpriteReady);
			ImageUtil.recycle(upgradeSpriteA); ImageUtil.recycle(upgradeSpriteB); ImageUtil.recycle(upgradeSpriteF);
			ImageUtil.recycle(upgradeSpriteC); ImageUtil.recycle(upgradeSpriteG);
			ImageUtil.recycle(upgradeSpriteD); ImageUtil.recycle(upgradeSpriteH);
			ImageUtil.recycle(upgradeSpriteE); ImageUtil.recycle(upgradeSpriteI);
			ImageUtil.recycle(upgradeSpriteLocked); ImageUtil.recycle(upgradeSpriteN); ImageUtil.recycle(upgradeSpriteO);
			ImageUtil.recycle(upgradeSpriteP); ImageUtil.recycle(upgradeSpriteQ); ImageUtil.recycle(upgradeEffect);
			ImageUtil.recycle(bottomBar); ImageUtil.recycle(buttonBackground);
			ImageUtil.recycle(plusSignImage); ImageUtil.recycle(buttonDigits);
			menuToggleButton = null; bossButton = null; pauseButton = null;
			// These monster sprites are static, so after this statement every reader of BattleScreen
			// sees null.
			monsterSprite1 = monsterSprite2 = monsterSprite3
					= monsterSprite4 = monsterSprite5 = monsterSprite6 = monsterSprite7
					= monsterSprite8 = monsterSprite9 = monsterSprite10 = monsterSprite11
					= monsterSprite12 = monsterSprite13 = monsterSprite14 = monsterSprite15 = bossSprite5 = bossSprite1 = bossSprite6 = bossSprite4
					= bossSprite3 = bossSprite2 = specialSprite1 = specialSprite2 = specialSprite3 = specialSprite4 = null;
			// Clears slots 0 to 11 but keeps the towerSprites array object itself.
			for (int i = 0; i < 12; i = i + 1)
				towerSprites[i] = null;
			{
				ImageUtil.recycle(statsPanelBg);
				btnPause = null; btnStart = null; btnTypeAll = null; btnTypeOne = null;
				btnTypeTwo = null; btnTypeThree = null; btnTypeFour = null; btnTypeFive = null;
				towerAnimA = null; towerAnimB = null; towerAnimC = null; towerAnimD = null; towerAnimE = null; towerAnimF = null;
				ImageUtil.recycle(towerImageA); ImageUtil.recycle(towerImageB); ImageUtil.recycle(towerImageC);
				ImageUtil.recycle(towerImageD); ImageUtil.recycle(towerImageE); ImageUtil.recycle(towerImageF);
				// The building, bullet, effect and status sprites are static, so these nulls drop them
				// for the whole game, not just for this instance.
				buildingC1 = buildingC2 = buildingC3 = buildingC4 = buildingC5 = buildingC6 = buildingC7
						= buildingC8 = buildingB1 = buildingB2 = buildingB3 = buildingB4 = buildingB5 = null;
				buildingB6 = buildingS1 = buildingS2 = buildingS3 = buildingS4 = buildingS5 = buildingS6
						= buildingZ1 = buildingZ2 = buildingZ3 = buildingZ4 = buildingZ5 = buildingZ6 = null;
				flashCannonBullet = flashCannonSmokeSprite = ufoFlash = flashCannonHitEffect = ufoShell = ufoHitEffect = shockMushroomFlash = shockMushroomHitEffect = null;
				shockMushroomBullet = snowflakeHitEffect = snowflakeBullet = gearHitEffect = gearBullet = bigFlowerHitEffect = bigFlowerAttack = germHitEffect = null;
				germBullet = iceMushroomHitEffect = iceMushroomAttack = fireMushroomHitEffect = fireMushroomAttack = fanHitEffect = fanAttack = rocketHitEffect = null;
				rocketBullet = bowHitEffect = bowEffect = transformFireSprite = transformPollenSprite = transformGermEffect = transformIceMushroom = transformBigFlower = null;
				transformIceGear = transformGearEffect = null;
				freezeEffectSprite = germSlowSprite = frozenStateSprite = null;
			}
			ImageUtil.recycle(healthBarImage); ImageUtil.recycle(healthBarFrame);
			ImageUtil.recycle(goldDigits); ImageUtil.recycle(waveBadgeImage); ImageUtil.recycle(pointerFrames);
			pointerStep = 0;
			pointerSubStep = 0;
			ImageUtil.recycle(background);
			// animFrames must hold at least 12 elements, because slots 0 to 11 are recycled
			// without a length check.
			for (int i = 0; i < 12; i = i + 1) ImageUtil.recycle(animFrames[i]);
			confirmButton = null;
			damageLabel = null;
			upgradeMarkSprite = null;
			finalWaveAnim = null;
			int[] faceDims = {3, 4};
			// Array.newInstance with the dims array {3, 4} builds a rectangular 3-by-4 array in
			// one call; the tables below use {3, 3}.
			flashCannonFrames = (Bitmap[][]) Array.newInstance(Bitmap.class, faceDims);
			for (int i = 0; i < flashCannonFrames.length; i = i + 1)
				for (int j = 0; j < flashCannonFrames[i].length; j = j + 1)
					ImageUtil.recycle(flashCannonFrames[i][j]);
			int[] tileDims = {3, 3};
			ufoFrames = (Bitmap[][]) Array.newInstance(Bitmap.class, tileDims);
			for (int i = 0; i < ufoFrames.length; i = i + 1)
				for (int j = 0; j < ufoFrames[i].length; j = j + 1)
					ImageUtil.recycle(ufoFrames[i][j]);
			int[] waveDims = {3, 3};
			shockMushroomFrames = (Bitmap[][]) Array.newInstance(Bitmap.class, waveDims);
			for (int i = 0; i < shockMushroomFrames.length; i = i + 1)
				for (int j = 0; j < shockMushroomFrames[i].length; j = j + 1)
					ImageUtil.recycle(shockMushroomFrames[i][j]);
			int[] dotDims = {3, 3};
			snowflakeFrames = (Bitmap[][]) Array.newInstance(Bitmap.class, dotDims);
			for (int i = 0; i < snowflakeFrames.length; i = i + 1)
				for (int j = 0; j < snowflakeFrames[i].length; j = j + 1)
					ImageUtil.recycle(snowflakeFrames[i][j]);
			int[] knobDims = {3, 3};
			gearFrames = (Bitmap[][]) Array.newInstance(Bitmap.class, knobDims);
			for (int i = 0; i < gearFrames.length; i = i + 1)
				for (int j = 0; j < gearFrames[i].length; j = j + 1)
					ImageUtil.recycle(gearFrames[i][j]);
			int[] lockDims = {3, 3};
			germFrames = (Bitmap[][]) Array.newInstance(Bitmap.class, lockDims);
			for (int i = 0; i < germFrames.length; i = i + 1)
				for (int j = 0; j < germFrames[i].length; j = j + 1)
					ImageUtil.recycle(germFrames[i][j]);
			int[] gemDims = {3, 3};
			bigFlowerFrames = (Bitmap[][]) Array.newInstance(Bitmap.class, gemDims);
			for (int i = 0; i < bigFlowerFrames.length; i = i + 1)
				for (int j = 0; j < bigFlowerFrames[i].length; j = j + 1)
					ImageUtil.recycle(bigFlowerFrames[i][j]);
			int[] rayDims = {3, 3};
			iceMushroomFrames = (Bitmap[][]) Array.newInstance(Bitmap.class, rayDims);
			for (int i = 0; i < iceMushroomFrames.length; i = i + 1)
				for (int j = 0; j < iceMushroomFrames[i].length; j = j + 1)
					ImageUtil.recycle(iceMushroomFrames[i][j]);
			int[] flameDims = {3, 3};
			rocketFrames = (Bitmap[][]) Array.newInstance(Bitmap.class, flameDims);
			for (int i = 0; i < rocketFrames.length; i = i + 1)
				for (int j = 0; j < rocketFrames[i].length; j = j + 1)
					ImageUtil.recycle(rocketFrames[i][j]);
			int[] smokeDims = {3, 3};
			fanFrames = (Bitmap[][]) Array.newInstance(Bitmap.class, smokeDims);
			for (int i = 0; i < fanFrames.length; i = i + 1)
				for (int j = 0; j < fanFrames[i].length; j = j + 1)
					ImageUtil.recycle(fanFrames[i][j]);
			int[] sparkDims = {3, 3};
			bowFrames = (Bitmap[][]) Array.newInstance(Bitmap.class, sparkDims);
			for (int i = 0; i < bowFrames.length; i = i + 1)
				for (int j = 0; j < bowFrames[i].length; j = j + 1)
					ImageUtil.recycle(bowFrames[i][j]);
			int[] ringDims = {3, 3};
			fireMushroomFrames = (Bitmap[][]) Array.newInstance(Bitmap.class, ringDims);
			for (int i = 0; i < fireMushroomFrames.length; i = i + 1)
				for (int j = 0; j < fireMushroomFrames[i].length; j = j + 1)
					ImageUtil.recycle(fireMushroomFrames[i][j]);
			// Calling removeAll with the list itself as the argument empties each scene list.
			effects.removeAll(effects);
			pendingSpawns.removeAll(pendingSpawns);
			traps.removeAll(traps);
			cells.removeAll(cells);
			bullets.removeAll(bullets);
			beamRects.removeAll(beamRects);
			trayItems.removeAll(trayItems);
			pickups.removeAll(pickups);
			cells.removeAll(cells);
			enemies.removeAll(enemies);
			units.removeAll(units);
			// Wave, spawn and frame counters restart at zero, and the intro flag clears, so wave
			// tracking starts again from index 0.
			waveIndex = 0;
			pendingUnits = 0;
			frameCounter = 0;
			introFinished = false;
			ImageUtil.recycle(flashOverlay);
			ImageUtil.recycle(hitFlashA); ImageUtil.recycle(hitFlashB); ImageUtil.recycle(hitFlashC); ImageUtil.recycle(hitFlashD);
			ImageUtil.recycle(hitFlashE);
			ImageUtil.recycle(hitFlashF);
			ImageUtil.recycle(hitFlashG);
			comboImageA = null; comboImageB = null; comboImageC = null;
			levelUpAnim = null;
			// The static logo and base bitmaps are released along with the other battle images.
			ImageUtil.recycle(towerBaseImage);
			ImageUtil.recycle(huojianBaseBitmap);
			// Buttons and animations, including the static screenKillHero, rampageAnim and
			// notAloneFightSprite, are dropped by reference only and not recycled.
			introAnim = null; animSprite = null; screenKillHero = null; moveSprite = null;
			animSprite = null; baseSprite = null; indicator = null; bossAnim = null;
			rampageAnim = null; notAloneFightSprite = null; evolveEffectSprite = null;
			ImageUtil.recycle(introFrameImage);
			break;}
		// Mode 22 tears down the world map. It releases the music and the page, cloud,
		// world-button and strip images, empties the curtain cloud list and the five stage-card lists, and zeroes
		// stageSelectIndex and both scroll offsets.
		case 22: {
			GameContext.soundManager.releaseMusic();
			ImageUtil.recycle(pagePanel);
			ImageUtil.recycle(pageTitleImage);
			dailyRewardButton = null;
			ImageUtil.recycle(rewardDayMark);
			ImageUtil.recycle(rewardTitle);
			ImageUtil.recycle(rewardBanner);
			ImageUtil.recycle(overlayImage);
			active = false;
			ImageUtil.recycle(pointerImage);
			sparkleY = 0;
			sparkleX = 0;
			frames = new Bitmap[6];
			for (int i = 0; i < frames.length; i = i + 1)
				ImageUtil.recycle(frames[i]);
			altFrames = new Bitmap[6];
			for (int i = 0; i < altFrames.length; i = i + 1)
				ImageUtil.recycle(altFrames[i]);
			ImageUtil.recycle(icon);
			ImageUtil.recycle(crossIcon);
			footerLeft = null; footerMid = null; footerRight = null;
			curtainClouds.removeAll(curtainClouds);
			// stageSelectIndex is static, so every reader of BattleScreen.stageSelectIndex sees this zero.
			stageSelectIndex = 0; farScroll = 0; nearScroll = 0;
			stageCards0.removeAll(stageCards0);
			stageCards1.removeAll(stageCards1);
			stageCards2.removeAll(stageCards2);
			stageCards3.removeAll(stageCards3);
			stageCards4.removeAll(stageCards4);
			ImageUtil.recycle(worldMap);
			ImageUtil.recycle(cloudImageA);
			ImageUtil.recycle(cloudImageB);
			ImageUtil.recycle(cloudFar);
			ImageUtil.recycle(cloudNear);
			ImageUtil.recycle(cloudFarWrap);
			ImageUtil.recycle(cloudNearWrap);
			world1Button = null; world4Button = null; world3Button = null; world2Button = null; world5Button = null;
			blinking = false;
			ImageUtil.recycle(starIcon);
			ImageUtil.recycle(badge);
			ImageUtil.recycle(lockIcon);
			ImageUtil.recycle(stageSelectBackground);
			ImageUtil.recycle(cardFrame);
			ImageUtil.recycle(stageNumberDigits);
			world1StageImages = new Bitmap[4];
			for (int i = 0; i < world1StageImages.length; i = i + 1)
				ImageUtil.recycle(world1StageImages[i]);
			world4StageImages = new Bitmap[4];
			for (int i = 0; i < world4StageImages.length; i = i + 1)
				ImageUtil.recycle(world4StageImages[i]);
			world3StageImages = new Bitmap[4];
			for (int i = 0; i < world3StageImages.length; i = i + 1)
				ImageUtil.recycle(world3StageImages[i]);
			world2StageImages = new Bitmap[4];
			for (int i = 0; i < world2StageImages.length; i = i + 1)
				ImageUtil.recycle(world2StageImages[i]);
			world5StageImages = new Bitmap[4];
			// This last strip loop counts with index, which is declared at the top of the method.
			while (index < world5StageImages.length) {
				ImageUtil.recycle(world5StageImages[index]);
				index = index + 1;
			}
			break;
		}
		default:
			break;
		}
		// Runs for every mode, unknown ones included, and asks the VM to collect the bitmaps and
		// objects whose references were just dropped.
		System.gc();
	}



    // ---- from BattleScreen.5.java ----
    /*
     * Runs a battle intro followed by a one-at-a-time unit entrance on a 480x320 canvas, and sorts
     * stage lists by key. updateFrame is called once per frame. It first plays the intro: a rotating
     * background, a centred panel, and a second sprite once the panel reaches frame 25. It then dims
     * the screen and brings units in, and each unit's effect animation spawns a stationary category-3
     * Enemy tied to it through id. Once every unit is alive and its effect has finished, it clears
     * its flags and calls exitGame.
     */
    public boolean soundMuted = false;
    public boolean active = false;
    public boolean canAct = false;
    public boolean bonusReady = false;
    public boolean introFinished = false;
    public boolean scaleActive = false;

    public int introFrame = 0;
    public int frameCounter = 0;
    /**
     * Acts as a per-frame flag: set to 1 while some unit still has to enter or is still animating,
     * and reset to 0 before the next frame.
     */
    public int pendingUnits = 0;

    public Bitmap background1;
    public Bitmap introFrameImage;

    public Button actionButton2;

    public boolean cellPicked = false;
    public int[] enemyDrawOrder;
    public int[] enemyDrawYs;

    /**
     * Static, so shared by every instance; both must be assigned before updateFrame runs, and
     * rampageAnim's frame and finished values drive the intro.
     */

    /**
     * Must be set before updateFrame, since every draw call targets it.
     */

    // Draws vertical stripes across the 480x320 screen, sized by progress, from the left or from the right.
    static void drawStaggeredColumnBands(Canvas canvas, int width, int step, int color, int progress, boolean closing) {
        // Integer division, so a width of 0 throws ArithmeticException and any remainder is left
        // undrawn; for example, width 70 gives 6 stripes covering 420 pixels.
        int stripeCount = 480 / width;
        if (closing) {
            int halfWidth = width / 2;
            for (int i = 0; i < stripeCount; i++) {
                // Each stripe is centred on its cell and narrows as progress passes its index;
                // width 40, step 4, progress 5 gives 20 pixels at i=0 and the full 40 at i=5.
                int stripeWidth = width - (progress - i) * step;
                ImageUtil.fillRect(canvas, i * width + halfWidth - stripeWidth / 2, 0, stripeWidth, 320, color);
            }
            return;
        }
        // The centre of the rightmost cell; later stripes step left by one width each.
        int startX = 480 - width / 2;
        for (int i = 0; i < stripeCount; i++) {
            // Stripes grow with progress, starting from the right; width 40, step 4, progress 5,
            // i=2 gives a 12-pixel stripe centred at x=380.
            int stripeWidth = (progress - i) * step;
            ImageUtil.fillRect(canvas, startX - i * width - stripeWidth / 2, 0, stripeWidth, 320, color);
        }
    }

    private void sortByPriority(ArrayList items) {
        order = new int[items.size()];
        sortKeys = new int[items.size()];
        for (int i = 0; i < items.size(); i++) {
            order[i] = i;
        }
        if (items.size() > 0) {
            for (int i = 0; i < items.size(); i++) {
                // Keys come from battleScreen.stageCards3 by position, and items supplies only the count, so
                // stageCards3 needs at least items.size() entries.
                sortKeys[i] = _Project.instance.gameView.battleScreen.stageCards3.get(i).y;
            }
        }
        // Exchange sort into ascending key order that moves order along with the keys; keys
        // [30,10,20] end as [10,20,30] with order [1,2,0].
        for (int i = 0; i < sortKeys.length; i++) {
            for (int j = i; j < sortKeys.length - 1; j++) {
                if (sortKeys[i] > sortKeys[j + 1]) {
                    int temp = sortKeys[i];
                    sortKeys[i] = sortKeys[j + 1];
                    sortKeys[j + 1] = temp;
                    int idx = order[i];
                    order[i] = order[j + 1];
                    order[j + 1] = idx;
                }
            }
        }
    }

    private void sortByOrder(ArrayList items) {
        order = new int[items.size()];
        sortKeys = new int[items.size()];
        for (int i = 0; i < items.size(); i++) {
            order[i] = i;
        }
        if (items.size() > 0) {
            for (int i = 0; i < items.size(); i++) {
                // Same as sortByPriority, except the keys come from battleScreen.stageCards4.
                sortKeys[i] = _Project.instance.gameView.battleScreen.stageCards4.get(i).y;
            }
        }
        for (int i = 0; i < sortKeys.length; i++) {
            for (int j = i; j < sortKeys.length - 1; j++) {
                if (sortKeys[i] > sortKeys[j + 1]) {
                    int temp = sortKeys[i];
                    sortKeys[i] = sortKeys[j + 1];
                    sortKeys[j + 1] = temp;
                    int idx = order[i];
                    order[i] = order[j + 1];
                    order[j + 1] = idx;
                }
            }
        }
    }

    private void sortEnemiesByDepth(ArrayList items) {
        // On empty input the earlier enemyDrawOrder and enemyDrawYs are kept unchanged.
        if (items.size() == 0) return;
        enemyDrawOrder = new int[items.size()];
        enemyDrawYs = new int[items.size()];
        for (int i = 0; i < items.size(); i++) {
            enemyDrawOrder[i] = i;
        }
        if (items.size() > 0) {
            for (int i = 0; i < items.size(); i++) {
                // Keys are sprite y positions from battleScreen.enemies, taken by position.
                enemyDrawYs[i] = ((Enemy)_Project.instance.gameView.battleScreen.enemies.get(i)).sprite.getY();
            }
        }
        for (int i = 0; i < enemyDrawYs.length; i++) {
            for (int j = i; j < enemyDrawYs.length - 1; j++) {
                if (enemyDrawYs[i] > enemyDrawYs[j + 1]) {
                    int temp = enemyDrawYs[i];
                    enemyDrawYs[i] = enemyDrawYs[j + 1];
                    enemyDrawYs[j + 1] = temp;
                    int idx = enemyDrawOrder[i];
                    enemyDrawOrder[i] = enemyDrawOrder[j + 1];
                    enemyDrawOrder[j + 1] = idx;
                }
            }
        }
    }

    private void updateFrame() {
        if (!introFinished) {
            // The third argument grows by 2 with each intro frame.
            ImageUtil.drawCentered(canvas, introFrameImage, introFrame * 2, 1.0f, 1.0f);
            introFrame++;
            rampageAnim.drawAt(canvas, 240, 160);
            if (rampageAnim.getTick() >= 25) {
                notAloneFightSprite.drawAt(canvas, 240, 280);
            }
            if (rampageAnim.isFinished()) {
                // There is no else, so the overlay block below also runs on this same frame.
                introFinished = true;
            }
        }
        if (introFinished) {
            // Black with alpha 0x90, dimming the scene behind the units.
            ImageUtil.fillRect(canvas, 0, 0, 480, 320, 0x90000000);

            // Every 8th frame, bring in the first unit that is not yet shown.
            for (int i = 0; i < units.size(); i++) {
                // A unit enters only on frames where frameCounter is a multiple of 8, and only if
                // it is neither alive nor visible.
                if (frameCounter % 8 != 0 || ((Actor)units.get(i)).alive || ((Actor)units.get(i)).visible) {
                    continue;
                }
                if (!soundMuted) {
                    GameContext.soundManager.playSound(3);
                }
                ((Actor)units.get(i)).stepCount = 2;
                ((Actor)units.get(i)).visible = true;
                ((Actor)units.get(i)).alive = true;
                ((Actor)units.get(i)).effectSprite.setPosition(((Actor)units.get(i)).centerX, ((Actor)units.get(i)).centerY + 10);
                canAct = false;
                bonusReady = false;
                cellPicked = false;
                // Any queued spawns are dropped whenever a unit enters.
                pendingSpawns.removeAll(pendingSpawns);
                // At most one unit enters per check.
                break;
            }

            // Incremented after the check, so the first overlay frame (counter 0) already brings
            // in a unit.
            frameCounter++;
            if (units.size() != 0) {
                for (int i = 0; i < units.size(); i++) {
                    if (((Actor)units.get(i)).visible && ((Actor)units.get(i)).alive) {
                        for (int j = 0; j < enemies.size(); j++) {
                            // Category-3 enemies linked to this unit by id are drawn before its
                            // effect, so the effect stays on top.
                            if (((Enemy)enemies.get(j)).category == 3
                                    && ((Enemy)enemies.get(j)).id == ((Actor)units.get(i)).id
                                    && ((Enemy)enemies.get(j)).sprite != null) {
                                ((Enemy)enemies.get(j)).sprite.draw(canvas);
                            }
                        }

                        ((Actor)units.get(i)).effectSprite.draw(canvas);

                        // One Enemy is added for every call that reads frame 11.
                        if (((Actor)units.get(i)).effectSprite.getTick() == 11) {
                            int kind = ((Actor)units.get(i)).kind;
                            Enemy e = new Enemy(3, ((Actor)units.get(i)).kind);
                            if (kind == 6 || kind == 8 || kind == 9 || kind == 10) {
                                e.sprite.setPosition(((Actor)units.get(i)).centerX, ((Actor)units.get(i)).centerY + 25);
                            } else {
                                e.sprite.setPosition(((Actor)units.get(i)).centerX, ((Actor)units.get(i)).centerY + 15);
                            }
                            // This link lets the drawing loop above find the enemy again on later
                            // frames.
                            e.id = ((Actor)units.get(i)).id;
                            e.rewardValue = 0;
                            e.hp = 10000;
                            e.maxHp = 100000;
                            e.damage = 0;
                            e.defense = 0;
                            e.speed = 0;
                            e.spriteKind = ((Actor)units.get(i)).hp;
                            enemies.add(e);
                        }

                        // The unit stays alive but hidden, so it is neither drawn nor brought in
                        // again.
                        if (((Actor)units.get(i)).effectSprite.isFinished()) {
                            ((Actor)units.get(i)).visible = false;
                        }
                    }
                }
            }
        }

        if (introFinished) {
            for (int i = 0; i < units.size(); i++) {
                // A unit that has not yet entered, or whose effect is still playing, keeps the
                // sequence running.
                if (!((Actor)units.get(i)).alive || ((Actor)units.get(i)).visible) {
                    pendingUnits++;
                    break;
                }
            }
            // With an empty units list this exits on the first overlay frame.
            if (pendingUnits == 0) {
                scaleActive = false;
                introFinished = false;
                exitGame();
                return;
            }
            // Reset so that the next frame counts afresh.
            pendingUnits = 0;
        }
    }



    // ---- from BattleScreen.6.java ----
    /*
     * Turns one tap, given as pixel coordinates in touchX and touchY, into an action on a grid of
     * 40-pixel cells, with the `cellPicked` flag deciding what a tap means. With cellPicked clear,
     * handleBoardTap hit-tests the cells list, stores the chosen cell's index in popupType, moves every
     * TrayItem in trayItems to sit beside that cell within 480 pixels, and plays a sound; a tap on a
     * state-1 cell starts a flash instead. With cellPicked set, the next tap goes to the tray, where a
     * hit calls spawnUnit, or, when boardPressed is set, to sell and upgrade regions placed around the
     * popupType cell. A completed tray, sell or upgrade tap clears cellPicked, so the tap after it picks
     * a cell again.
     */
    /**
     * Holds the touch, tray, popup and flash state that handleBoardTap reads and writes. Every field is
     * public, so code outside the class can read and write the positions and flags between calls.
     */
    /**
     * Pixel origin (column * 40, row * 40) of the cell most recently picked. It is rewritten on each
     * pick that opens the tray, and being static it is one value shared by every BattleScreen
     * instance.
     */
    /**
     * Holds TrayItem objects. Each pick rewrites every item's x and y, and the next tray tap
     * hit-tests a 40 by 40 box at those coordinates. Only sizes 1 through 12 have a layout; with
     * an empty list or more than twelve items no case matches and positions stay as they were.
     */
    /**
     * Uses the same pixel space as the cells, where cell (column, row) covers column*40 to column*40+40
     * across. Every hit test uses strict comparisons, so a touch exactly on a boundary, such as
     * touchX = 40, lies in neither of the two neighbouring cells.
     */
    /**
     * Set back to 0 whenever a sell or upgrade completes; nothing else in this method changes it.
     */
    public int pressTicks;
    /**
     * When set while cellPicked is set, the next tap is a tray selection, and this check runs before the
     * boardPressed check. Every tray tap clears it, hit or miss.
     */
    /**
     * Chooses between the two halves of handleBoardTap. False means the tap picks a cell; true means
     * it acts on the tray or popup opened by the previous pick.
     */
    /**
     * Index of the last cell that opened the tray. The popup branch finds that cell again by this index
     * and uses the index to decide where the sell and upgrade regions sit.
     */
    /**
     * Read only when cellPicked is set and bonusReady is clear. It gates the sell and upgrade hit
     * tests, and any tap handled there clears it.
     */
    public boolean boardPressed;
    /**
     * Tile entries with column, row, state and index. A state-1 cell flashes when tapped, a state-3 cell
     * ignores taps, and any other state opens the tray.
     */
    /**
     * Set to 1 when a state-1 cell is tapped, while flashX and flashY receive that cell's centre.
     * For example, column 3, row 2 gives (140, 100).
     */
    public int flashTimer;
    public int flashX;
    /**
     * Cleared together with the other popup flags after a sell or upgrade.
     */
    public boolean bonusActive;
    /**
     * Set when a popup tap lands outside both the sell and upgrade regions, and cleared after a
     * sell or upgrade.
     */
    public boolean bonusFinished;
    public boolean primaryFlag;
    public boolean secondaryFlag;
    public boolean tertiaryFlag;
    public Bitmap bitmap;
    /**
     * While true, every soundManager.playSound call in handleBoardTap is skipped; the state changes run
     * either way.
     */
    
    // Handles a tap: picks a board cell and lays the tray out beside it, places the tapped
    // tray item, or runs the popup's sell or upgrade action for the picked cell.
    private void handleBoardTap() {
        // Serves as the counter for several loops below. The cell scan uses its own t, so i can
        // index items during layout without disturbing the outer loop.
        int i = 0;
        
        // Picking phase: scan every cell for one that contains the touch.
        if (!cellPicked) {
            // Only the branch that opens the tray breaks out of this loop. State-1 and state-3 hits
            // let the scan carry on.
            for (int t = 0; t < cells.size(); ++t) {
                // Tests the cell's 40 by 40 box at (column*40, row*40) with all four sides excluded.
                // For example, column 2, row 5 accepts 80 < touchX < 120 and 200 < touchY < 240.
                if (touchX > ((Tile)cells.get(t)).column * 40 && touchX < ((Tile)cells.get(t)).column * 40 + 40
                        && touchY > ((Tile)cells.get(t)).row * 40 && touchY < ((Tile)cells.get(t)).row * 40 + 40) {
                    // Only states other than 1 and 3 open the tray; state 1 is handled below and
                    // state 3 does nothing.
                    if (((Tile)cells.get(t)).state != 1 && ((Tile)cells.get(t)).state != 3) {
                        // Setting this flag sends the next tap to the else branch instead of
                        // picking again.
                        cellPicked = true;
                        
                        // The chained assignment stores the index in popupType, for the follow-up
                        // popup tap, and in a local that picks the layout below.
                        int id = popupType = ((Tile)cells.get(t)).index;
                        int dropX = 0;
                        int dropY = 0;
                        
                        // Finds the pixel origin of the cell with this index. Cell t always matches,
                        // so the zero defaults never survive. The loop does not stop at a match,
                        // so when several cells share an index the last one in the list supplies
                        // dropX and dropY.
                        for (int j = 0; j < cells.size(); ++j) {
                            if (((Tile)cells.get(j)).index == id) {
                                dropX = ((Tile)cells.get(j)).column * 40;
                                dropY = ((Tile)cells.get(j)).row * 40;
                            }
                        }
                        
                        // Lay the tray out in one or two rows next to the picked cell,
                        // kept inside the 480-pixel width.
                        switch (trayItems.size()) {
                            // A single item sits on the cell's own x, 50 pixels below or above it.
                            // That leaves a 10-pixel gap from the 40-pixel cell either way.
                            case 1:
                                // Indexes 0 through 47 put the tray below the cell and index 48 and
                                // above put it above. Every tray size uses this same split.
                                if (id <= 47) {
                                    for (i = 0; i < trayItems.size(); ++i) {
                                        ((TrayItem)trayItems.get(i)).x = dropX;
                                        ((TrayItem)trayItems.get(i)).y = dropY + 50;
                                    }
                                } else {
                                    // For indexes above 47 the item's bottom edge lands at dropY - 10,
                                    // just above the cell.
                                    for (i = 0; i < trayItems.size(); ++i) {
                                        ((TrayItem)trayItems.get(i)).x = dropX;
                                        ((TrayItem)trayItems.get(i)).y = dropY - 50;
                                    }
                                }
                                break;
                            // A pair of items is aligned to the left, aligned to the right, or
                            // centred, depending on which index was picked.
                            case 2:
                                if (id <= 47) {
                                    // Ids 11, 23, 35 and 47 get a pair that ends on the cell: item
                                    // 0 at dropX - 50 and item 1 at dropX.
                                    if (id != 11 && id != 23 && id != 35 && id != 47) {
                                        // Ids 0, 12, 24 and 36 get a pair that starts on the cell
                                        // and runs right, at dropX and dropX + 50.
                                        if (id == 0 || id == 12 || id == 24 || id == 36) {
                                            for (i = 0; i < trayItems.size(); ++i) {
                                                ((TrayItem)trayItems.get(i)).x = dropX + i * 50;
                                                ((TrayItem)trayItems.get(i)).y = dropY + 50;
                                            }
                                        } else {
                                            // Any other index gets a centred pair at dropX - 25 and
                                            // dropX + 25. Two 40-pixel items with a 10-pixel gap
                                            // then span dropX - 25 to dropX + 65, whose middle,
                                            // dropX + 20, is the cell's centre.
                                            for (i = 0; i < trayItems.size(); ++i) {
                                                ((TrayItem)trayItems.get(i)).x = dropX - 50 + 25 + i * 50;
                                                ((TrayItem)trayItems.get(i)).y = dropY + 50;
                                            }
                                        }
                                    } else {
                                        // Places the last item on dropX and steps each earlier
                                        // item back 50 pixels, so the row ends on the cell
                                        // whatever the item count.
                                        for (i = 0; i < trayItems.size(); ++i) {
                                            ((TrayItem)trayItems.get(i)).x = dropX - (trayItems.size() - 1 - i) * 50;
                                            ((TrayItem)trayItems.get(i)).y = dropY + 50;
                                        }
                                    }
                                } else {
                                    // Applies the same three-way choice to indexes 48 and above: 59,
                                    // 71, 83 and 95 align right, 48, 60, 72 and 84 align left, and
                                    // the rest are centred.
                                    if (id != 59 && id != 71 && id != 83 && id != 95) {
                                        if (id == 48 || id == 60 || id == 72 || id == 84) {
                                            // Left-aligned pair above the cell, at dropX and dropX
                                            // + 50.
                                            for (i = 0; i < trayItems.size(); ++i) {
                                                ((TrayItem)trayItems.get(i)).x = dropX + i * 50;
                                                ((TrayItem)trayItems.get(i)).y = dropY - 50;
                                            }
                                        } else {
                                            // Centred pair above the cell, with the same dropX -
                                            // 25 start as below.
                                            for (i = 0; i < trayItems.size(); ++i) {
                                                ((TrayItem)trayItems.get(i)).x = dropX - 50 + 25 + i * 50;
                                                ((TrayItem)trayItems.get(i)).y = dropY - 50;
                                            }
                                        }
                                    } else {
                                        for (i = 0; i < trayItems.size(); ++i) {
                                            ((TrayItem)trayItems.get(i)).x = dropX - (trayItems.size() - 1 - i) * 50;
                                            ((TrayItem)trayItems.get(i)).y = dropY - 50;
                                        }
                                    }
                                }
                                
                                break;
                            // Three items are centred so the middle one sits on dropX, then
                            // clamped to the range 0 to 480.
                            case 3:
                                if (id <= 47) {
                                    for (i = 0; i < trayItems.size(); ++i) {
                                        // Marks where the centred row would begin. It is
                                        // recomputed on each pass but depends only on dropX.
                                        int startX = dropX - 50;

                                        // Left clamp: a cell at dropX 0 gives startX -50, so the
                                        // row restarts at x = 0, 50 and 100.
                                        if (startX < 0) {
                                            ((TrayItem)trayItems.get(i)).x = 0 + i * 50;
                                            ((TrayItem)trayItems.get(i)).y = dropY + 50;
                                        } else if (startX + 100 + 40 > 480) {
                                            // The row's right edge is startX + 140, two 50-pixel
                                            // steps plus one 40-pixel item, and overflow is how
                                            // far that edge passes 480. For dropX 440, startX is
                                            // 390 and overflow is 50, so the items sit at 340, 390
                                            // and 440 and the last ends exactly at 480. The
                                            // clamped row always starts at 340.
                                            int overflow = startX + 100 + 40 - 480;
                                            ((TrayItem)trayItems.get(i)).x = dropX - 50 - overflow + i * 50;
                                            ((TrayItem)trayItems.get(i)).y = dropY + 50;
                                        } else {
                                            ((TrayItem)trayItems.get(i)).x = dropX - 50 + i * 50;
                                            ((TrayItem)trayItems.get(i)).y = dropY + 50;
                                        }
                                    }
                                } else {
                                    // Applies the same clamping for indexes above 47, with the row 50
                                    // pixels above the cell.
                                    for (i = 0; i < trayItems.size(); ++i) {
                                        int startX = dropX - 50;

                                        if (startX < 0) {
                                            ((TrayItem)trayItems.get(i)).x = 0 + i * 50;
                                            ((TrayItem)trayItems.get(i)).y = dropY - 50;
                                        } else if (startX + 100 + 40 > 480) {
                                            int overflow = startX + 100 + 40 - 480;
                                            ((TrayItem)trayItems.get(i)).x = dropX - 50 - overflow + i * 50;
                                            ((TrayItem)trayItems.get(i)).y = dropY - 50;
                                        } else {
                                            ((TrayItem)trayItems.get(i)).x = dropX - 50 + i * 50;
                                            ((TrayItem)trayItems.get(i)).y = dropY - 50;
                                        }
                                    }
                                }
                                break;
                            // Four to six items use two rows of up to three, each placed with the
                            // clamping of the three-item case. With four items, the second row
                            // holds one item at the first row's starting x.
                            case 4:
                            case 5:
                            case 6:
                                if (id <= 47) {
                                    for (i = 0; i < trayItems.size(); ++i) {
                                        // Gives the unclamped start shared by both rows, dropX -
                                        // 50.
                                        int edge = dropX - 50;

                                        // Items 0 to 2 fill the row nearer the cell at dropY + 50.
                                        // Items 3 to 5 go 50 pixels further out at dropY + 100 and
                                        // restart their x at (i - 3) * 50.
                                        if (i < 3) {
                                            if (edge < 0) {
                                                ((TrayItem)trayItems.get(i)).x = 0 + i * 50;
                                                ((TrayItem)trayItems.get(i)).y = dropY + 50;
                                            } else if (edge + 100 + 40 > 480) {
                                                // Here overflow equals dropX - 340, as in the
                                                // three-item case, so a clamped first row always
                                                // starts at x = 340.
                                                int overflow = edge + 100 + 40 - 480;
                                                ((TrayItem)trayItems.get(i)).x = dropX - 50 - overflow + i * 50;
                                                ((TrayItem)trayItems.get(i)).y = dropY + 50;
                                            } else {
                                                ((TrayItem)trayItems.get(i)).x = dropX - 50 + i * 50;
                                                ((TrayItem)trayItems.get(i)).y = dropY + 50;
                                            }
                                        } else {
                                            // The second row makes the same clamp choice as the
                                            // first, so the two rows line up column for column.
                                            if (edge < 0) {
                                                ((TrayItem)trayItems.get(i)).x = 0 + (i - 3) * 50;
                                                ((TrayItem)trayItems.get(i)).y = dropY + 50 + 50;
                                            } else if (edge + 100 + 40 > 480) {
                                                int overflow = edge + 100 + 40 - 480;
                                                ((TrayItem)trayItems.get(i)).x = dropX - 50 - overflow + (i - 3) * 50;
                                                ((TrayItem)trayItems.get(i)).y = dropY + 50 + 50;
                                            } else {
                                                ((TrayItem)trayItems.get(i)).x = dropX - 50 + (i - 3) * 50;
                                                ((TrayItem)trayItems.get(i)).y = dropY + 50 + 50;
                                            }
                                        }
                                    }
                                } else {
                                    // Above the cell the row order flips. Items 0 to 2 sit at
                                    // dropY - 100 and items 3 to 5 at dropY - 50, just over the
                                    // cell, which keeps item 0 at the top left.
                                    for (i = 0; i < trayItems.size(); ++i) {
                                        int edge = dropX - 50;

                                        if (i < 3) {
                                            if (edge < 0) {
                                                ((TrayItem)trayItems.get(i)).x = 0 + i * 50;
                                                ((TrayItem)trayItems.get(i)).y = dropY - 50 - 50;
                                            } else if (edge + 100 + 40 > 480) {
                                                int overflow = edge + 100 + 40 - 480;
                                                ((TrayItem)trayItems.get(i)).x = dropX - 50 - overflow + i * 50;
                                                ((TrayItem)trayItems.get(i)).y = dropY - 50 - 50;
                                            } else {
                                                ((TrayItem)trayItems.get(i)).x = dropX - 50 + i * 50;
                                                ((TrayItem)trayItems.get(i)).y = dropY - 50 - 50;
                                            }
                                        } else {
                                            // Second row directly above the cell, its bottom edge
                                            // at dropY - 10.
                                            if (edge < 0) {
                                                ((TrayItem)trayItems.get(i)).x = 0 + (i - 3) * 50;
                                                ((TrayItem)trayItems.get(i)).y = dropY - 50;
                                            } else if (edge + 100 + 40 > 480) {
                                                int overflow = edge + 100 + 40 - 480;
                                                ((TrayItem)trayItems.get(i)).x = dropX - 50 - overflow + (i - 3) * 50;
                                                ((TrayItem)trayItems.get(i)).y = dropY - 50;
                                            } else {
                                                ((TrayItem)trayItems.get(i)).x = dropX - 50 + (i - 3) * 50;
                                                ((TrayItem)trayItems.get(i)).y = dropY - 50;
                                            }
                                        }
                                    }
                                }
                                break;
                            // Seven or eight items use rows of four. The unclamped start, dropX -
                            // 75, puts items at dropX - 75, -25, +25 and +75, a span from dropX -
                            // 75 to dropX + 115 whose middle is the cell centre, dropX + 20.
                            case 7:
                            case 8:
                                if (id <= 47) {
                                    for (i = 0; i < trayItems.size(); ++i) {
                                        // The left clamp applies when this value is negative,
                                        // meaning dropX is under 80.
                                        int edge = dropX - 50 - 30;

                                        // Items 0 to 3 form the first row; items 4 to 7 form the
                                        // second, with x restarting at (i - 4) * 50.
                                        if (i < 4) {
                                            if (edge < 0) {
                                                ((TrayItem)trayItems.get(i)).x = 0 + i * 50;
                                                ((TrayItem)trayItems.get(i)).y = dropY + 50;
                                            } else if (dropX - 50 + 150 + 40 > 480) {
                                                // The right clamp applies when dropX is above 340.
                                                // Then overflow is dropX - 340, and the row starts
                                                // at dropX - 50 - overflow = 290, so a clamped row
                                                // always sits at 290, 340, 390 and 440 and ends at
                                                // 480.
                                                int overflow = dropX - 50 + 150 + 40 - 480;
                                                ((TrayItem)trayItems.get(i)).x = dropX - 50 - overflow + i * 50;
                                                ((TrayItem)trayItems.get(i)).y = dropY + 50;
                                            } else {
                                                ((TrayItem)trayItems.get(i)).x = dropX - 25 - 50 + i * 50;
                                                ((TrayItem)trayItems.get(i)).y = dropY + 50;
                                            }
                                        } else {
                                            if (edge < 0) {
                                                ((TrayItem)trayItems.get(i)).x = 0 + (i - 4) * 50;
                                                ((TrayItem)trayItems.get(i)).y = dropY + 50 + 50;
                                            } else if (dropX - 50 + 150 + 40 > 480) {
                                                int overflow = dropX - 50 + 150 + 40 - 480;
                                                ((TrayItem)trayItems.get(i)).x = dropX - 50 - overflow + (i - 4) * 50;
                                                ((TrayItem)trayItems.get(i)).y = dropY + 50 + 50;
                                            } else {
                                                ((TrayItem)trayItems.get(i)).x = dropX - 25 - 50 + (i - 4) * 50;
                                                ((TrayItem)trayItems.get(i)).y = dropY + 50 + 50;
                                            }
                                        }
                                    }
                                } else {
                                    // Version above the cell: the first row at dropY - 100 and the
                                    // second at dropY - 50.
                                    for (i = 0; i < trayItems.size(); ++i) {
                                        int edge = dropX - 50 - 30;

                                        if (i < 4) {
                                            if (edge < 0) {
                                                ((TrayItem)trayItems.get(i)).x = 0 + i * 50;
                                                ((TrayItem)trayItems.get(i)).y = dropY - 50 - 50;
                                            } else if (dropX - 50 + 150 + 40 > 480) {
                                                int overflow = dropX - 50 + 150 + 40 - 480;
                                                ((TrayItem)trayItems.get(i)).x = dropX - 50 - overflow + i * 50;
                                                ((TrayItem)trayItems.get(i)).y = dropY - 50 - 50;
                                            } else {
                                                ((TrayItem)trayItems.get(i)).x = dropX - 25 - 50 + i * 50;
                                                ((TrayItem)trayItems.get(i)).y = dropY - 50 - 50;
                                            }
                                        } else {
                                            if (edge < 0) {
                                                ((TrayItem)trayItems.get(i)).x = 0 + (i - 4) * 50;
                                                ((TrayItem)trayItems.get(i)).y = dropY - 50;
                                            } else if (dropX - 50 + 150 + 40 > 480) {
                                                int overflow = dropX - 50 + 150 + 40 - 480;
                                                ((TrayItem)trayItems.get(i)).x = dropX - 50 - overflow + (i - 4) * 50;
                                                ((TrayItem)trayItems.get(i)).y = dropY - 50;
                                            } else {
                                                ((TrayItem)trayItems.get(i)).x = dropX - 25 - 50 + (i - 4) * 50;
                                                ((TrayItem)trayItems.get(i)).y = dropY - 50;
                                            }
                                        }
                                    }
                                }
                                break;
                            // Nine or ten items use rows of five, centred so the middle item (i =
                            // 2) lands on dropX. Unclamped, a row runs from dropX - 100 to dropX +
                            // 100.
                            case 9:
                            case 10:
                                if (id <= 47) {
                                    for (i = 0; i < trayItems.size(); ++i) {
                                        // The left clamp applies when dropX is under 100.
                                        int edge = dropX - 100;

                                        // Items 0 to 4 fill the first row at dropY + 50; items 5
                                        // to 9 fill the second at dropY + 100.
                                        if (i < 5) {
                                            if (edge < 0) {
                                                ((TrayItem)trayItems.get(i)).x = 0 + i * 50;
                                                ((TrayItem)trayItems.get(i)).y = dropY + 50;
                                            } else if (edge + 200 + 40 > 480) {
                                                // The right clamp applies when dropX is above 340,
                                                // and overflow equals dropX - 340. A clamped row
                                                // therefore always starts at 240. For example, dropX
                                                // 360 gives overflow 20 and items at 240, 290, 340,
                                                // 390 and 440.
                                                int overflow = edge + 200 + 40 - 480;
                                                ((TrayItem)trayItems.get(i)).x = dropX - 100 - overflow + i * 50;
                                                ((TrayItem)trayItems.get(i)).y = dropY + 50;
                                            } else {
                                                ((TrayItem)trayItems.get(i)).x = dropX - 100 + i * 50;
                                                ((TrayItem)trayItems.get(i)).y = dropY + 50;
                                            }
                                        } else {
                                            if (edge < 0) {
                                                ((TrayItem)trayItems.get(i)).x = 0 + (i - 5) * 50;
                                                ((TrayItem)trayItems.get(i)).y = dropY + 100;
                                            } else if (edge + 200 + 40 > 480) {
                                                int overflow = edge + 200 + 40 - 480;
                                                ((TrayItem)trayItems.get(i)).x = dropX - 100 - overflow + (i - 5) * 50;
                                                ((TrayItem)trayItems.get(i)).y = dropY + 100;
                                            } else {
                                                ((TrayItem)trayItems.get(i)).x = dropX - 100 + (i - 5) * 50;
                                                ((TrayItem)trayItems.get(i)).y = dropY + 100;
                                            }
                                        }
                                    }
                                } else {
                                    // Version above the cell: the first row at dropY - 100 and the
                                    // second at dropY - 50.
                                    for (i = 0; i < trayItems.size(); ++i) {
                                        int edge = dropX - 100;

                                        if (i < 5) {
                                            if (edge < 0) {
                                                ((TrayItem)trayItems.get(i)).x = 0 + i * 50;
                                                ((TrayItem)trayItems.get(i)).y = dropY - 50 - 50;
                                            } else if (edge + 200 + 40 > 480) {
                                                int overflow = edge + 200 + 40 - 480;
                                                ((TrayItem)trayItems.get(i)).x = dropX - 100 - overflow + i * 50;
                                                ((TrayItem)trayItems.get(i)).y = dropY - 50 - 50;
                                            } else {
                                                ((TrayItem)trayItems.get(i)).x = dropX - 100 + i * 50;
                                                ((TrayItem)trayItems.get(i)).y = dropY - 50 - 50;
                                            }
                                        } else {
                                            if (edge < 0) {
                                                ((TrayItem)trayItems.get(i)).x = 0 + (i - 5) * 50;
                                                ((TrayItem)trayItems.get(i)).y = dropY - 50;
                                            } else if (edge + 200 + 40 > 480) {
                                                int overflow = edge + 200 + 40 - 480;
                                                ((TrayItem)trayItems.get(i)).x = dropX - 100 - overflow + (i - 5) * 50;
                                                ((TrayItem)trayItems.get(i)).y = dropY - 50;
                                            } else {
                                                ((TrayItem)trayItems.get(i)).y = dropY - 50;
                                                ((TrayItem)trayItems.get(i)).x = dropX - 100 + (i - 5) * 50;
                                                ((TrayItem)trayItems.get(i)).y = dropY - 50;
                                            }
                                        }
                                    }
                                }
                                break;
                            // Eleven or twelve items use rows of six. Unclamped, a row starts at
                            // dropX - 125 and runs to dropX + 125, centred on dropX + 20.
                            case 11:
                            case 12:
                                if (id <= 47) {
                                    for (i = 0; i < trayItems.size(); ++i) {
                                        // Here the left clamp applies when dropX is under 130.
                                        int edge = dropX - 100;

                                        // Items 0 to 5 fill the first row; items 6 to 11 fill the
                                        // second, with x restarting at (i - 6) * 50.
                                        if (i < 6) {
                                            if (edge < 30) {
                                                ((TrayItem)trayItems.get(i)).x = 0 + i * 50;
                                                ((TrayItem)trayItems.get(i)).y = dropY + 50;
                                            } else if (edge + 250 + 40 > 480) {
                                                // The right clamp applies when dropX is above 290,
                                                // and overflow equals dropX - 290. A clamped row
                                                // therefore always starts at 190 and places item 5
                                                // at 440, ending at 480.
                                                int overflow = edge + 250 + 40 - 480;
                                                ((TrayItem)trayItems.get(i)).x = dropX - 100 - overflow + i * 50;
                                                ((TrayItem)trayItems.get(i)).y = dropY + 50;
                                            } else {
                                                ((TrayItem)trayItems.get(i)).x = dropX - 25 - 100 + i * 50;
                                                ((TrayItem)trayItems.get(i)).y = dropY + 50;
                                            }
                                        } else {
                                            if (edge < 30) {
                                                ((TrayItem)trayItems.get(i)).x = 0 + (i - 6) * 50;
                                                ((TrayItem)trayItems.get(i)).y = dropY + 100;
                                            } else if (edge + 250 + 40 > 480) {
                                                int overflow = edge + 250 + 40 - 480;
                                                ((TrayItem)trayItems.get(i)).x = dropX - 100 - overflow + (i - 6) * 50;
                                                ((TrayItem)trayItems.get(i)).y = dropY + 100;
                                            } else {
                                                ((TrayItem)trayItems.get(i)).x = dropX - 25 - 100 + (i - 6) * 50;
                                                ((TrayItem)trayItems.get(i)).y = dropY + 100;
                                            }
                                        }
                                    }
                                } else {
                                    // For indexes above 47, edge is dropX - 130, so the left clamp
                                    // applies when dropX is under 130. The right clamp and the row
                                    // offsets match the branch above, with rows at dropY - 100 and
                                    // dropY - 50.
                                    for (i = 0; i < trayItems.size(); ++i) {
                                        int edge = dropX - 100 - 30;

                                        if (i < 6) {
                                            if (edge < 0) {
                                                ((TrayItem)trayItems.get(i)).x = 0 + i * 50;
                                                ((TrayItem)trayItems.get(i)).y = dropY - 50 - 50;
                                            } else if (dropX - 100 + 250 + 40 > 480) {
                                                int overflow = dropX - 100 + 250 + 40 - 480;
                                                ((TrayItem)trayItems.get(i)).x = dropX - 100 - overflow + i * 50;
                                                ((TrayItem)trayItems.get(i)).y = dropY - 50 - 50;
                                            } else {
                                                ((TrayItem)trayItems.get(i)).x = dropX - 25 - 100 + i * 50;
                                                ((TrayItem)trayItems.get(i)).y = dropY - 50 - 50;
                                            }
                                        } else {
                                            if (edge < 0) {
                                                ((TrayItem)trayItems.get(i)).x = 0 + (i - 6) * 50;
                                                ((TrayItem)trayItems.get(i)).y = dropY - 50;
                                            } else if (dropX - 100 + 250 + 40 > 480) {
                                                int overflow = dropX - 100 + 250 + 40 - 480;
                                                ((TrayItem)trayItems.get(i)).x = dropX - 100 - overflow + (i - 6) * 50;
                                                ((TrayItem)trayItems.get(i)).y = dropY - 50;
                                            } else {
                                                ((TrayItem)trayItems.get(i)).x = dropX - 25 - 100 + (i - 6) * 50;
                                                ((TrayItem)trayItems.get(i)).y = dropY - 50;
                                            }
                                        }
                                    }
                                }
                                break;
                        }
                        
                        // The popup anchor is the tapped cell's own origin. It differs from dropX
                        // and dropY only when several cells share one index.
                        dialogX = ((Tile)cells.get(t)).column * 40;
                        dialogY = ((Tile)cells.get(t)).row * 40;
                        
                        // Sound 10 marks a pick that opened the tray; muting skips only the sound.
                        if (!soundMuted) {
                            GameContext.soundManager.playSound(10);
                        }
                        
                        // Ends the scan at the first cell that opens the tray, so no later cell
                        // can overwrite popupType or the layout.
                        break;
                    } else if (((Tile)cells.get(t)).state == 1) {
                        // A state-1 cell plays sound 13 and starts a flash at its centre. It
                        // neither opens the tray nor sets cellPicked.
                        if (!soundMuted) {
                            GameContext.soundManager.playSound(13);
                        }
                        
                        flashTimer = 1;
                        flashX = ((Tile)cells.get(t)).column * 40 + 20;
                        flashY = ((Tile)cells.get(t)).row * 40 + 20;
                    }
                }
            }
        } else {
            // Second tap while cellPicked is set. bonusReady is checked before boardPressed, so at most one
            // of the two handlers runs per tap.
            if (bonusReady) {
            
                // Each item is tested in turn, and both outcomes clear bonusReady and cellPicked, so
                // after this tap the next one picks a cell again.
                for (i = 0; i < trayItems.size(); ++i) {
                    if (touchX > ((TrayItem)trayItems.get(i)).x && touchX < ((TrayItem)trayItems.get(i)).x + 40
                            && touchY > ((TrayItem)trayItems.get(i)).y && touchY < ((TrayItem)trayItems.get(i)).y + 40) {
                        
                        // Spawns the unit held by the tapped item.
                        spawnUnit(((TrayItem)trayItems.get(i)).towerType);
                        bonusReady = false;
                        cellPicked = false;
                        break;
                    } else {
                        bonusReady = false;
                        cellPicked = false;
                        
                        if (!soundMuted && i == trayItems.size() - 1) {
                            GameContext.soundManager.playSound(11);
                        }
                    }
                }
                
            } else if (boardPressed) {
            
                // Finds the popup's cell by the stored index and tests every cell with that index, not
                // just the first.
                for (i = 0; i < cells.size(); ++i) {
                    if (((Tile)cells.get(i)).index == popupType) {
                        // For indexes 0, 12, 24 and 36, the sell region is the cell directly below and
                        // the upgrade region is the cell to the right.
                        if (popupType == 0 || popupType == 12 || popupType == 24
                                || popupType == 36) {
                            // The sell region below is the same column, one cell lower, with
                            // touchY between row*40 + 40 and row*40 + 80. For example, row 0
                            // accepts 40 < touchY < 80.
                            if (touchX > ((Tile)cells.get(i)).column * 40 && touchX < ((Tile)cells.get(i)).column * 40 + 40
                                    && touchY > ((Tile)cells.get(i)).row * 40 + 40 && touchY < ((Tile)cells.get(i)).row * 40 + 40 + 40) {
                                // After sellTower every popup and tray flag is cleared and
                                // pressTicks is reset, with sound 11, so the next tap picks a
                                // cell.
                                sellTower();
                                if (!soundMuted) {
                                    GameContext.soundManager.playSound(11);
                                }
                                
                                bonusReady = false;
                                cellPicked = false;
                                bonusFinished = false;
                                bonusActive = false;
                                pressTicks = 0;
                                boardPressed = false;
                            } else if (touchX > ((Tile)cells.get(i)).column * 40 + 40
                                    && touchX < ((Tile)cells.get(i)).column * 40 + 40 + 40
                                    && touchY > ((Tile)cells.get(i)).row * 40 && touchY < ((Tile)cells.get(i)).row * 40 + 40) {
                                // upgradeTower gets the same full reset, but with sound 10.
                                upgradeTower();
                                if (!soundMuted) {
                                    GameContext.soundManager.playSound(10);
                                }
                                
                                bonusReady = false;
                                cellPicked = false;
                                bonusFinished = false;
                                bonusActive = false;
                                pressTicks = 0;
                                boardPressed = false;
                            } else {
                                // A tap outside both regions sets bonusFinished and clears
                                // boardPressed but leaves cellPicked set. The following tap reaches
                                // neither handler here unless bonusReady or boardPressed has been
                                // set again.
                                bonusFinished = true;
                                boardPressed = false;
                            }
                        } else if (popupType == 48 || popupType == 60 || popupType == 72 || popupType == 84) {
                            // The sell region above spans row*40 - 40 < touchY < row*40 in the
                            // same column.
                            if (touchX > ((Tile)cells.get(i)).column * 40 && touchX < ((Tile)cells.get(i)).column * 40 + 40
                                    && touchY > ((Tile)cells.get(i)).row * 40 - 40 && touchY < ((Tile)cells.get(i)).row * 40) {
                                sellTower();
                                if (!soundMuted) {
                                    GameContext.soundManager.playSound(11);
                                }
                                
                                bonusReady = false;
                                cellPicked = false;
                                bonusFinished = false;
                                bonusActive = false;
                                pressTicks = 0;
                                boardPressed = false;
                            } else if (touchX > ((Tile)cells.get(i)).column * 40 + 40
                                    && touchX < ((Tile)cells.get(i)).column * 40 + 40 + 40
                                    && touchY > ((Tile)cells.get(i)).row * 40 && touchY < ((Tile)cells.get(i)).row * 40 + 40) {
                                upgradeTower();
                                if (!soundMuted) {
                                    GameContext.soundManager.playSound(10);
                                }
                                
                                bonusReady = false;
                                cellPicked = false;
                                bonusFinished = false;
                                bonusActive = false;
                                pressTicks = 0;
                                boardPressed = false;
                            } else {
                                bonusFinished = true;
                                boardPressed = false;
                            }
                        } else if (popupType == 11 || popupType == 23 || popupType == 35 || popupType == 47) {
                            if (touchX > ((Tile)cells.get(i)).column * 40 && touchX < ((Tile)cells.get(i)).column * 40 + 40
                                    && touchY > ((Tile)cells.get(i)).row * 40 + 40 && touchY < ((Tile)cells.get(i)).row * 40 + 40 + 40) {
                                sellTower();
                                if (!soundMuted) {
                                    GameContext.soundManager.playSound(11);
                                }
                                
                                bonusReady = false;
                                cellPicked = false;
                                bonusFinished = false;
                                bonusActive = false;
                                pressTicks = 0;
                                boardPressed = false;
                            } else if (touchX > ((Tile)cells.get(i)).column * 40 - 40
                                    && touchX < ((Tile)cells.get(i)).column * 40
                                    && touchY > ((Tile)cells.get(i)).row * 40 && touchY < ((Tile)cells.get(i)).row * 40 + 40) {
                                // The upgrade region to the left spans column*40 - 40 < touchX <
                                // column*40 on the cell's own row.
                                upgradeTower();
                                if (!soundMuted) {
                                    GameContext.soundManager.playSound(10);
                                }
                                
                                bonusReady = false;
                                cellPicked = false;
                                bonusFinished = false;
                                bonusActive = false;
                                pressTicks = 0;
                                boardPressed = false;
                            } else {
                                bonusFinished = true;
                                boardPressed = false;
                            }
                        } else if (popupType == 59 || popupType == 71 || popupType == 83 || popupType == 95) {
                            if (touchX > ((Tile)cells.get(i)).column * 40 && touchX < ((Tile)cells.get(i)).column * 40 + 40
                                    && touchY > ((Tile)cells.get(i)).row * 40 - 40 && touchY < ((Tile)cells.get(i)).row * 40) {
                                sellTower();
                                if (!soundMuted) {
                                    GameContext.soundManager.playSound(11);
                                }

                                bonusReady = false;
                                cellPicked = false;
                                bonusFinished = false;
                                bonusActive = false;
                                pressTicks = 0;
                                boardPressed = false;
                            } else if (touchX > ((Tile)cells.get(i)).column * 40 - 40
                                    && touchX < ((Tile)cells.get(i)).column * 40
                                    && touchY > ((Tile)cells.get(i)).row * 40 && touchY < ((Tile)cells.get(i)).row * 40 + 40) {
                                upgradeTower();
                                if (!soundMuted) {
                                    GameContext.soundManager.playSound(10);
                                }

                                bonusReady = false;
                                cellPicked = false;
                                bonusFinished = false;
                                bonusActive = false;
                                pressTicks = 0;
                                boardPressed = false;
                            } else {
                                bonusFinished = true;
                                boardPressed = false;
                            }
                        } else {
                            // For every other index, both regions sit on the cell's row: sell to the
                            // left, upgrade to the right. For example, column 5, row 3 puts sell at
                            // 160 < touchX < 200 and upgrade at 240 < touchX < 280, both with 120
                            // < touchY < 160.
                            if (touchX > ((Tile)cells.get(i)).column * 40 - 40 && touchX < ((Tile)cells.get(i)).column * 40
                                    && touchY > ((Tile)cells.get(i)).row * 40 && touchY < ((Tile)cells.get(i)).row * 40 + 40) {
                                sellTower();
                                if (!soundMuted) {
                                    GameContext.soundManager.playSound(11);
                                }
                                
                                bonusReady = false;
                                cellPicked = false;
                                bonusFinished = false;
                                bonusActive = false;
                                pressTicks = 0;
                                boardPressed = false;
                            } else if (touchX > ((Tile)cells.get(i)).column * 40 + 40
                                    && touchX < ((Tile)cells.get(i)).column * 40 + 40 + 40
                                    && touchY > ((Tile)cells.get(i)).row * 40 && touchY < ((Tile)cells.get(i)).row * 40 + 40) {
                                // Upgrade to the right of the cell, followed by the same full
                                // reset as a sell.
                                upgradeTower();
                                if (!soundMuted) {
                                    GameContext.soundManager.playSound(10);
                                }
                                
                                bonusReady = false;
                                cellPicked = false;
                                bonusFinished = false;
                                bonusActive = false;
                                pressTicks = 0;
                                boardPressed = false;
                            } else {
                                // A miss leaves cellPicked set, as in the other placements.
                                bonusFinished = true;
                                boardPressed = false;
                            }
                        }
                    }
                }
                
            }
        }
    }


    // ---- from BattleScreen.7.java ----
    /*
     * Holds the state of one battle board and handles three player actions on placed towers: upgrading
     * (or, at the top level, using a special action), selling, and tapping enemies to select them. A
     * unit is matched to the open popup by comparing its hp field with popupType, so popupType must
     * hold a unit's hp value before upgradeTower or sellTower runs. Gold is a static balance that
     * upgrades debit and sales credit. Each game-ending path sets gameOver, writes _Project.stage and
     * calls sendUiMessage.
     */
    /**
     * Identifies the unit the popup acts on; upgradeTower and sellTower both pick the unit whose
     * hp equals this value.
     */
    public boolean gameOver;
    /**
     * Static, so every BattleScreen instance shares one balance.
     */
    /**
     * Raised by upgradeTower when another alive unit of the same kind exists; any nonzero value
     * sends the special action to the stage 3 ending.
     */
    public int duplicateCount;
    public Button cursorSprite;
    public boolean extraFlag;



    /**
     * Each upgrade costs costTable[kind][stepCount + 1]; for example, a kind 1 unit at
     * stepCount 0 pays costTable[1][1] and moves to stepCount 1. A stepCount of 2 is the top
     * level.
     */
    private void upgradeTower() {
        for (int i = 0; i < units.size(); i++) {
            if (((Actor) units.get(i)).hp == popupType) {
                if (((Actor) units.get(i)).stepCount != 2) {
                    // When gold is short, nothing changes and the loop moves on to the next unit.
                    if (gold >= Config.costTable[((Actor) units.get(i)).kind][((Actor) units.get(i)).stepCount + 1]) {
                        gold = gold - Config.costTable[((Actor) units.get(i)).kind][((Actor) units.get(i)).stepCount + 1];
                        ((Actor) units.get(i)).fireTick = 0;
                        ((Actor) units.get(i)).animFrame = 0;
                        ((Actor) units.get(i)).stepCount++;
                        ((Actor) units.get(i)).upgradeSprite.setVisible(true);
                        ((Actor) units.get(i)).upgradeSprite.setPosition(((Actor) units.get(i)).centerX, ((Actor) units.get(i)).centerY + 5);
                        ((Actor) units.get(i)).upgradeSprite.setFrame(0);
                        // Returning here stops the scan after the first unit that upgrades.
                        if (!soundMuted) {GameContext.soundManager.playSound(15);}
                        return;
                    }
                } else if (((Actor) units.get(i)).stepCount == 2 && !((Actor) units.get(i)).alive && !controlsLocked) {
                    // Tower at max level: try to use one of the remaining special actions
                    if (controller.summonPower) {
                        // Outcomes: with the controller disabled, stage 2 ends the game; with no
                        // uses left, stage 4 does; if a duplicate is found, stage 3 does;
                        // otherwise one use is spent.
                        if (controller.wandItems <= 0) {
                            if (!controlsLocked) {
                                gameOver = true;
                                _Project.stage = 4;
                                _Project.instance.sendUiMessage();
                            }
                        } else {
                            // The scan also visits unit i itself, but unit i is known not to be
                            // alive here, so it never counts as its own duplicate.
                            if (!controller.moreIsBetter) {
                                for (int j = 0; j < units.size(); j++) {
                                    if (((Actor) units.get(j)).kind == ((Actor) units.get(i)).kind && ((Actor) units.get(j)).alive) {
                                        duplicateCount++;
                                        break;
                                    }
                                }
                            }
                            if (duplicateCount == 0) {
                                // Spends one use and shows the unit, then clears canAct,
                                // bonusReady and cellPicked so the current interaction stops.
                                controller.wandItems--;
                                ((Actor) units.get(i)).visible = true;
                                aborted = true;
                                ((Actor) units.get(i)).shadowSprite.setFrame(0);
                                ((Actor) units.get(i)).effectSprite.setFrame(0);
                                canAct = false;
                                bonusReady = false;
                                cellPicked = false;
                                // Calling removeAll with the list itself as the argument empties
                                // pendingSpawns.
                                pendingSpawns.removeAll(pendingSpawns);
                                return;
                            } else {
                                gameOver = true;
                                _Project.stage = 3;
                                _Project.instance.sendUiMessage();
                            }
                        }
                    } else {
                        gameOver = true;
                        _Project.stage = 2;
                        _Project.instance.sendUiMessage();
                    }
                }
            }
        }
    }


    /**
     * The refund is half of each level's cost from 0 up to stepCount, using integer division per
     * level; for example, costs 50 and 30 at stepCount 1 give back 25 + 15 = 40.
     */
    private void sellTower() {
        for (int i = 0; i < units.size(); i++) {
            if (((Actor) units.get(i)).hp == popupType) {
                // Refund half the cost of every level bought so far
                for (int j = 0; j <= ((Actor) units.get(i)).stepCount; j++) {
                    gold = gold + Config.costTable[((Actor) units.get(i)).kind][j] / 2;
                }
                // Clears state on the first tile whose index equals the unit's hp.
                for (int j = 0; j < cells.size(); j++) {
                    if (((Tile) cells.get(j)).index == ((Actor) units.get(i)).hp) {
                        ((Tile) cells.get(j)).state = 0;
                        break;
                    }
                }
                // Moves cursorSprite to the sold tower's position and redraws it from frame 0.
                cursorSprite.setPosition(((Actor) units.get(i)).centerX, ((Actor) units.get(i)).centerY);
                cursorSprite.setVisible(true);
                cursorSprite.setFrame(0);
                // Removes only the first enemy that is in category 3, carries this unit's id as its id and
                // this unit's tile as its spriteKind.
                for (int j = 0; j < enemies.size(); j++) {
                    if (((Enemy) enemies.get(j)).category == 3 && ((Enemy) enemies.get(j)).id == ((Actor) units.get(i)).id && ((Enemy) enemies.get(j)).spriteKind == ((Actor) units.get(i)).hp) {
                        enemies.remove(j);
                        break;
                    }
                }
                // The unit is removed only after every read of units.get(i) above, and the return
                // that follows keeps the loop from running on shifted indices.
                units.remove(i);
                return;
            }
        }
    }

    /**
     * Acts only while controller.paid is false. SYSTEM_EXIT is sent at most once, because
     * gameOver is checked before it is set.
     */
    private void exitGame() {
        if (!controller.paid) {
            controlsLocked = false;
            bonusReady = false;
            boardPressed = false;
            if (!gameOver) {_Project.instance.handleSystemCommand("SYSTEM_EXIT");}
            gameOver = true;
        }
    }

    /**
     * Hit test: the sprite's x is its horizontal centre and its y is its bottom edge, so the box
     * spans width/2 on each side and height above y. Only enemies in category 0 respond, and nothing
     * happens while cellPicked is set.
     */
    private void handleTouch() {
        if (!cellPicked) {
            for (int i = 0; i < enemies.size(); i++){
                if (((Enemy)(enemies.get(i))).category == 0 && touchX > ((Enemy)(enemies.get(i))).sprite.getX() - ((Enemy)(enemies.get(i))).sprite.width()/2 && touchX < ((Enemy)(enemies.get(i))).sprite.getX() + ((Enemy)(enemies.get(i))).sprite.width()/2 && touchY > ((Enemy)(enemies.get(i))).sprite.getY() - ((Enemy)(enemies.get(i))).sprite.height() && touchY < ((Enemy)(enemies.get(i))).sprite.getY()){
                    if (((Enemy)(enemies.get(i))).selected){
                        ((Enemy)(enemies.get(i))).selected = false;
                        // Both toggle branches reset the touch to -1 and clear every unit's
                        // candidates, targetId and locked.
                        touchX = -1;
                        touchY = -1;
                        for (int j = 0; j < units.size(); j++){
                            ((Actor) units.get(j)).candidates.removeAll(((Actor) units.get(j)).candidates);
                            ((Actor)units.get(j)).targetId = -1;
                            ((Actor)units.get(j)).locked = false;
                        }
                    } else {
                        ((Enemy)(enemies.get(i))).selected = true;
                        touchX = -1;
                        touchY = -1;
                        for (int j = 0; j < units.size(); j++){
                            ((Actor) units.get(j)).candidates.removeAll(((Actor) units.get(j)).candidates);
                            ((Actor)units.get(j)).targetId = -1;
                            ((Actor)units.get(j)).locked = false;
                        }
                    }
                    // Only one enemy can be selected at a time
                    for (int j = 0; j < enemies.size(); j++){
                        // The j != i check keeps the enemy just toggled, so at most one enemy in
                        // category 0 stays selected.
                        if (((Enemy)(enemies.get(j))).category == 0 && j != i){
                            ((Enemy)(enemies.get(j))).selected = false;
                        }
                    }
                }
            }
        }
    }


    // ---- from BattleScreen.8.java ----
    /*
     * Runs one battle tick over three shared lists: units (Actor), enemies (Enemy) and bullets
     * (Bullet). updateBattle makes three passes in a fixed order. The first measures each unit against
     * every live enemy, drops a lock whose target is out of range and collects in-range enemies as
     * Cell candidates in the unit's candidates list. The second turns those candidates into a locked enemy
     * id, sets the unit's animFrame phase and wraps its fireTick counter. The third creates bullets for
     * locked units on set fireTick values, including a fanned burst for kind 7. Actor fields such as
     * targetId, locked, candidateId and fireTick carry state between passes and between calls, so the pass order
     * matters.
     */
	
	
	public Bitmap bitmapT;
	
	
	/**
	 * Raw lists, so every access casts; an element of another type throws ClassCastException at
	 * the cast. updateBattle removes from bullets and from each unit's candidates while iterating
	 * them by index.
	 */
	
	/**
	 * Scratch velocity for the kind 7 burst: a branch writes these fields and their values are
	 * then copied into the bullet. They keep their values between bullets and between calls, so a
	 * branch that assigns nothing passes the previous values on.
	 */
	
	/**
	 * When true, every playSound call in updateBattle is skipped; bullets are still created and
	 * added as usual.
	 */
	

	
	/**
	 * Config.attackRange and Config.cycleTime are indexed by [kind][stepCount] and
	 * Config.burstCount by stepCount, so every unit's kind and stepCount must be valid indexes
	 * into those tables.
	 */
	private void updateBattle()
	{
		// First pass: every unit against every enemy in category 0. When enemies is empty, only the
		// fireTick step at the end of each unit runs.
		for(int i = 0; i < units.size(); ++ i)
		{
			for(int j = 0; j < enemies.size(); ++j)
			{
				//敵が生きている
				if(((Enemy)enemies.get(j)).category == 0)
				{
					// Local copies of the unit's centerX/centerY and the enemy sprite's position. The
					// branches below move only these copies toward the unit, never the sprite,
					// which shortens the measured distance. Y is only ever reduced, and only when
					// the unit's Y is smaller than the enemy's.
					int unArmedPosX = ((Actor)units.get(i)).centerX;
					int unArmedPosY = ((Actor)units.get(i)).centerY;
					int enArmedPosX = ((Enemy)enemies.get(j)).sprite.getX();
					int enArmedPosY = ((Enemy)enemies.get(j)).sprite.getY();
					//ブロック個数がまだ50以下
					if(((Enemy)enemies.get(j)).kind < 50)
					{
						//X軸の距離は同じ
						if(unArmedPosX == enArmedPosX)
						{
							// With the same X, only Y is stepped. Example: unit (100, 40), enemy
							// (100, 70): 40 <= 60, so Y becomes 60 and the distance is 20. With
							// the enemy at (100, 45), 40 <= 35 fails, Y snaps to 40 and the
							// distance is 0.
							if(unArmedPosY == enArmedPosY)
							{
								//同じ直線上である
							}
							else if(unArmedPosY <= enArmedPosY)
							{
								//味方の方が上
								if(unArmedPosY < enArmedPosY)
								{
									//距離は最大移動距離10より大きい場合に
									if(unArmedPosY <= enArmedPosY - 10)
									{
										//Y軸の座標は10を下治める
										enArmedPosY -= 10;
									}
									//そうじゃない場合
									else
									{
										//そのまま敵の座標は味方と同じ座標に変更
										enArmedPosY = unArmedPosY;
									}
								}
							}
							else if(unArmedPosY > enArmedPosY)
							{
								//敵の方が上
							}
					}
					else if(unArmedPosX >= enArmedPosX)
					{
						if(unArmedPosX > enArmedPosX)
						{
							// X moves at most 20 toward the unit, then Y follows the same rule as
							// above. Example: unit X 130, enemy X 100: 130 > 120, so X becomes
							// 120. With the enemy at X 115, X snaps to 130.
							if(unArmedPosX > enArmedPosX + 20)
							{
								enArmedPosX += 20;
							}
							else
							{
								enArmedPosX = unArmedPosX;
							}
							if(unArmedPosY == enArmedPosY)
							{
								
							}
							else if(unArmedPosY > enArmedPosY)
							{
								
							}
							else if(unArmedPosY < enArmedPosY)
							{
								if(unArmedPosY <= enArmedPosY - 10)
								{
									enArmedPosY -= 10;
								}
								else
								{
									enArmedPosY = unArmedPosY;
								}
							}
						}
					}
					else if(unArmedPosX <= enArmedPosX)
					{
						if(unArmedPosX < enArmedPosX)
						{
							if(unArmedPosX < enArmedPosX - 20)
							{
								enArmedPosX -= 20;
							}
							else
							{
								enArmedPosX = unArmedPosX;
							}
							if(unArmedPosY == enArmedPosY)
							{
							}
							else if(unArmedPosY > enArmedPosY)
							{
								
							}
							else if(unArmedPosY < enArmedPosY)
							{
								if(unArmedPosY <= enArmedPosY - 10)
								{
									enArmedPosY -= 10;
								}
								else
								{
									enArmedPosY = unArmedPosY;
								}
							}
							
						}
					}
					}
					else
					{
						// At kind 50 or more, the step sizes come from the sprite: half its
						// width for X and its full height for Y. Example: a 40x30 sprite at X 100,
						// Y 70 with the unit at (130, 10): X becomes 120 and, since 10 <= 40, Y
						// becomes 40.
						int w = ((Enemy)enemies.get(j)).sprite.width()/2;
						int h = ((Enemy)enemies.get(j)).sprite.height();
						if(unArmedPosX == enArmedPosX)
						{
							if(unArmedPosY == enArmedPosY)
							{
								
							}
							else if(unArmedPosY <= enArmedPosY)
							{
								if(unArmedPosY < enArmedPosY)
								{
									if(unArmedPosY <= enArmedPosY - h)
									{
										enArmedPosY -= h;
									}
									else
									{
										enArmedPosY = unArmedPosY;
									}
								}
							}
							else if(unArmedPosY > enArmedPosY)
							{
								
							}
							
					}
					else if(unArmedPosX >= enArmedPosX)
					{
						if(unArmedPosX > enArmedPosX)
						{
							if(unArmedPosX > enArmedPosX + w)
							{
								enArmedPosX += w;
							}
							else
							{
								enArmedPosX = unArmedPosX;
							}
							if(unArmedPosY == enArmedPosY)
							{
							
							}
							else if(unArmedPosY > enArmedPosY)
							{
							
							}
							else if(unArmedPosY < enArmedPosY)
							{
								if(unArmedPosY <= enArmedPosY - h)
								{
									enArmedPosY -= h;
								}
								else
								{
									enArmedPosY = unArmedPosY;
								}
							}
						}
					}
					else if(unArmedPosX <= enArmedPosX)
					{
						if(unArmedPosX < enArmedPosX)
						{
							if(unArmedPosX < enArmedPosX - w)
							{
								enArmedPosX -= w;
							}
							else
							{
								enArmedPosX = unArmedPosX;
							}
							if(unArmedPosY == enArmedPosY)
							{
						
							}
							else if(unArmedPosY > enArmedPosY)
							{
							
							}
							else if(unArmedPosY < enArmedPosY)
							{
								if(unArmedPosY <= enArmedPosY - h)
								{
									enArmedPosY -= h;
								}
								else
								{
									enArmedPosY = unArmedPosY;
								}
							}
						}
					}
				}
					((Enemy)enemies.get(j)).distance = (float)Math.sqrt(Math.pow(unArmedPosX - enArmedPosX, 2) + Math
							.pow(unArmedPosY - enArmedPosY, 2));
					
					// the locked target left the attack range: drop the lock
					if(((Actor)units.get(i)).locked == true)
					{
						// targetId holds the id of the enemy this unit is locked on. The second pass
						// sets it from candidateId, and a release resets it to -1. locked stays true
						// while that lock holds.
						if(((Enemy)enemies.get(j)).id == ((Actor)units.get(i)).targetId)
						{
							// distance is the Euclidean distance from the unit to the stepped
							// enemy point. Example: unit (130, 40), enemy (100, 70) with kind
							// 10 gives (120, 60), so the distance is sqrt(100 + 400), about 22.4.
							// A range of 20 releases the lock and a range of 25 keeps it.
							if(((Enemy)enemies.get(j)).distance > Config.attackRange[((Actor)units.get(i)).kind]
									[((Actor)units.get(i)).stepCount])
							{
								// Removes this enemy's candidate entries. A kind 10 unit also gets
								// hitEnemyId -1 and a hidden hitSprite, and loses the bullets whose
								// ownerId equals its id. The whole candidates list is then cleared
								// regardless.
								for(int n = 0; n < ((Actor)units.get(i)).candidates.size(); ++n)
								{
									if(((Cell)((Actor)units.get(i)).candidates.get(n)).enemyId
											== ((Enemy)enemies.get(j)).id)
									{
										((Actor)units.get(i)).candidates.remove(n);
										if(((Actor)units.get(i)).kind == 10)
										{
											((Actor)units.get(i)).hitEnemyId = -1;
											if(((Actor)units.get(i)).hitSprite.isVisible())
											{
												((Actor)units.get(i)).hitSprite.setVisible(false);
											}
											for(int b = 0; b < bullets.size(); ++b)
											{
												if(((Bullet)bullets.get(b)).ownerId == ((Actor)units.get(i)).id)
												{
													bullets.remove(b);
													b--;
												}
											}
										}
									}
								}
								((Actor)units.get(i)).candidates.removeAll(((Actor)units.get(i)).candidates);
								((Actor)units.get(i)).targetId = -1;
								((Actor)units.get(i)).locked = false;
							}
						}
					}
					
					
					
					// Only an unlocked unit collects candidates. Because this check runs after the
					// release step, a unit that was just released starts collecting again from the
					// next enemy in the scan.
					if(((Actor)units.get(i)).locked == false)
					{
						if(((Enemy)enemies.get(j)).distance <= Config.attackRange[((Actor)units.get(i)).kind]
								[((Actor)units.get(i)).stepCount])
						{
							// A selected enemy in range is added as a selected Cell. The break then
							// ends this unit's enemy scan, so this Cell is the last candidate
							// added this tick and later enemies get no distance update from this
							// unit.
							if(((Enemy)enemies.get(j)).selected)
							{
								((Actor)units.get(i)).candidates.add(new Cell(((Enemy)enemies.get(j)).id, true));
								break;
							}
							else if(!((Enemy)enemies.get(j)).selected)
							{
								// An unselected enemy qualifies only while its kind is under
								// 50. A kind 10 unit hides hitSprite and sets hitEnemyId -1 as soon
								// as it collects such a candidate.
								if(((Enemy)enemies.get(j)).kind < 50)
								{
									((Actor)units.get(i)).candidates.add(new Cell(((Enemy)enemies.get(j)).id, false));
									if(((Actor)units.get(i)).kind == 10)
									{
										((Actor)units.get(i)).hitEnemyId = -1;
										if(((Actor)units.get(i)).hitSprite.isVisible())
										{
											((Actor)units.get(i)).hitSprite.setVisible(false);
										}
									}
								}
							}
						}
					}
				}
			}
				
			
			// fireTick is 0 while idle. Once the third pass sets it to 1, it grows by one per tick
			// here until the second pass wraps it back to 0. This step still runs when the scan
			// ended with break.
			if(((Actor)units.get(i)).fireTick > 0)
			{
				((Actor)units.get(i)).fireTick ++;
			}
		}
		
		
		//dealPadding
		for(int i = 0; i < units.size(); ++ i)
		{
			// Second pass. The first entry only sets candidateId. Each later entry sets targetId and
			// locked, keeping the smallest index among unselected entries, while a selected entry at
			// position 1 or later wins and stops the scan. Example: [7, 3, 5 selected] gives candidateId 7,
			// then 3, then 5 with targetId 5. A single-entry list sets candidateId but leaves targetId and
			// locked unchanged.
			for(int m = 0; m < ((Actor)units.get(i)).candidates.size(); ++ m)
			{
				if(((Actor)units.get(i)).candidates.size() != 0)
				{
					if(m == 0)
					{
						((Actor)units.get(i)).candidateId = ((Cell)((Actor)units.get(i)).candidates.get(m)).enemyId;
					}
					else if(m != 0)
					{
            			if(((Cell)((Actor)units.get(i)).candidates.get(m)).selected)
            			{
            				((Actor)units.get(i)).candidateId = ((Cell)((Actor)units.get(i)).candidates.get(m)).enemyId;
            				((Actor)units.get(i)).targetId = ((Actor)units.get(i)).candidateId;
    						((Actor)units.get(i)).locked = true;
            				break;
            			}
            			else
						{
							if(((Actor)units.get(i)).candidateId > ((Cell)((Actor)units.get(i)).candidates.get(m)).enemyId)
							{
								((Actor)units.get(i)).candidateId = ((Cell)((Actor)units.get(i)).candidates.get(m)).enemyId;
							}
							((Actor)units.get(i)).targetId = ((Actor)units.get(i)).candidateId;
							((Actor)units.get(i)).locked = true;
						}
					}
				}
			}
			
			if(((Actor)units.get(i)).fireTick  > 0)
			{
				if(((Actor)units.get(i)).kind == 10
        				|| ((Actor)units.get(i)).kind == 11)
        		{
					// Kinds 10 and 11 alternate every tick: even fireTick gives animFrame 1 and odd
					// fireTick gives animFrame 2. On even ticks of an alive unit, every category 3 enemy
					// whose id equals the unit's id is set to sprite frame 1.
					if(((Actor)units.get(i)).fireTick % 2 == 0)
					{
						((Actor)units.get(i)).animFrame = 1;
						if(((Actor)units.get(i)).alive)
						{
							for(int w = 0; w < enemies.size(); ++ w)
							{
								if(((Enemy)enemies.get(w)).category == 3)
								{
									if(((Enemy)enemies.get(w)).id == ((Actor)units.get(i)).id)
									{
										((Enemy)enemies.get(w)).sprite.setFrame(1);
									}
								}
							}
						}
						
					}
					else if(((Actor)units.get(i)).fireTick % 2 == 1)
					{
						((Actor)units.get(i)).animFrame = 2;
					}
					
        		}
        		else if(((Actor)units.get(i)).fireTick !=0)
        		{
        			// Other kinds follow a one-shot sequence. fireTick 1 gives animFrame 1. fireTick 2
        			// gives animFrame 2, plus the same category 3 frame update when the unit is alive.
        			// Any later value gives animFrame 0.
        			if(((Actor)units.get(i)).fireTick == 1)
        			{
						((Actor)units.get(i)).animFrame = 1;
        			}
        			else if(((Actor)units.get(i)).fireTick == 2)
        			{
        				if(((Actor)units.get(i)).alive)
						{
							for(int w = 0; w < enemies.size(); ++ w)
							{
								if(((Enemy)enemies.get(w)).category == 3)
								{
									if(((Enemy)enemies.get(w)).id == ((Actor)units.get(i)).id)
									{
										((Enemy)enemies.get(w)).sprite.setFrame(1);
									}
								}
							}
						}
        				((Actor)units.get(i)).animFrame = 2;
        			}
        			else
        			{
        				((Actor)units.get(i)).animFrame = 0;
        			}
        		}
				else
				{
					((Actor)units.get(i)).animFrame = 0;
				}
        	}
        	else
        	{
        		((Actor)units.get(i)).animFrame = 0;
        	}
        	
        	// Wraps fireTick to 0 at two thirds of cycleTime when alive and at the full cycleTime
        	// otherwise. Example: cycleTime 30 wraps at 20 (30 / 3.0 * 2.0) or at 30. Because the
        	// division is done in double, cycleTime 31 gives 20.67, so an alive unit wraps at 21.
        	if(((Actor)units.get(i)).alive)
        	{
        		if(((Actor)units.get(i)).fireTick >= Config.cycleTime
        				[((Actor)units.get(i)).kind][((Actor)units.get(i)).stepCount] / 3.0 * 2.0)
        		{
        			((Actor)units.get(i)).fireTick = 0;
        		}
        	}
        	else
        	{
        		if(((Actor)units.get(i)).fireTick >= (Config.cycleTime
        				[((Actor)units.get(i)).kind][((Actor)units.get(i)).stepCount]))
        		{
        			((Actor)units.get(i)).fireTick = 0;
        		}
        	}
    	}
		
		
		//deal AttackType
		for(int i = 0; i < units.size(); ++ i)
        {
			// Third pass: only locked units with at least one candidate fire, and the fireTick
			// value decides what fires on this tick.
			if(((Actor)units.get(i)).locked == true && ((Actor)units.get(i)).candidates.size() != 0)
        	{
        		//AttackTypeにより、Bulletを作る
        		if(((Actor)units.get(i)).fireTick % 3 == 0)
        		{
        			// Kinds 10 and 11 fire whenever fireTick is a multiple of 3, including 0 on the
        			// tick the lock starts. Kind 10 plays sound 30 only when fireTick is also a
        			// multiple of 4, that is at 0, 12, 24 and so on.
        			if(((Actor)units.get(i)).kind == 10)
            		{

            			Bullet bullet = new Bullet(((Actor)units.get(i)).kind, ((Actor)units.get(i)).id, ((Actor)units.get(i)
            					).stepCount, ((Actor)units.get(i)).targetId, ((Actor)units.get(i)).alive);
            			bullet.sprite.setPosition(((Actor)units.get(i)).centerX, ((Actor)units.get(i)).centerY);
            			bullet.sprite.setFrame(((Actor)units.get(i)).stepCount);
            			if(!soundMuted)
            			{
            				if(((Actor)units.get(i)).fireTick % 4 == 0)
            				{
            					GameContext.soundManager.playSound(30);
            				}
            			}
            			bullets.add(bullet);
            		}
            		else if(((Actor)units.get(i)).kind == 11)
        			{
            				Bullet bullet = new Bullet(((Actor)units.get(i)).kind, ((Actor)units.get(i)).id, ((Actor)units.get(i)
            						).stepCount, ((Actor)units.get(i)).targetId, ((Actor)units.get(i)).alive);
            				bullet.sprite.setPosition(((Actor)units.get(i)).centerX, ((Actor)units.get(i)).centerY);
            				bullet.sprite.setFrame(((Actor)units.get(i)).stepCount);
            				if(!soundMuted)
            				{
            					// Sound 31 plays only when fireTick is a multiple of both 3 and 10
            					// (0, 30, 60 and so on), although a bullet is added at every
            					// multiple of 3.
            					if(((Actor)units.get(i)).fireTick % 10 == 0)
                				{
            					GameContext.soundManager.playSound(31);
                				}
            				}
            				bullets.add(bullet);
            		}
        		}
        		
        		// Starts the cycle. From 1, the first pass counts fireTick up each tick, so the
        		// branch below runs on the next tick with fireTick 2. Kinds 10 and 11 have already
        		// fired above at fireTick 0.
        		if(((Actor)units.get(i)).fireTick == 0)
        		{
        			//初期化
        			((Actor)units.get(i)).fireTick = 1;
        		}
        		else if(((Actor)units.get(i)).fireTick == 2)
        		{
        			// Padding 2 is the single firing tick for the remaining kinds: one bullet
        			// each, with its own sound. Kind 0 shows attackSprite unflipped and launches
        			// from attackSprite's position rather than from centerX/centerY. It never sets
        			// bullet.evolved.
        			if(((Actor)units.get(i)).kind == 0)
            		{
            			
            			((Actor)units.get(i)).attackSprite.frozen = false;
            			((Actor)units.get(i)).attackSprite.setVisible(true);
            			Bullet bullet = new Bullet(((Actor)units.get(i)).kind, ((Actor)units.get(i)).id, ((Actor)units.get(i)
            					).stepCount, ((Actor)units.get(i)).targetId, ((Actor)units.get(i)).alive);
            			bullet.sprite.setPosition(((Actor)units.get(i)).attackSprite.getX(), ((Actor)units.get(i)
            					).attackSprite.getY());
            			bullet.sprite.setFrame(((Actor)units.get(i)).stepCount);
            			if(!soundMuted)
            			{
            			GameContext.soundManager.playSound(20);
            			}
            			bullets.add(bullet);
            		}
        			else if(((Actor)units.get(i)).kind == 8)
        			{
            			((Actor)units.get(i)).attackSprite.setFrame(((Actor)units.get(i)).stepCount);
            			((Actor)units.get(i)).attackSprite.frozen = false;
            			((Actor)units.get(i)).attackSprite.setVisible(true);
            			// Kind 8 also shows attackSprite, after setting its frame to stepCount, but
            			// launches from centerX/centerY and leaves evolved unset.
            			Bullet bullet = new Bullet(((Actor)units.get(i)).kind, ((Actor)units.get(i)).id, ((Actor)units.get(i)
            					).stepCount, ((Actor)units.get(i)).targetId, ((Actor)units.get(i)).alive);
            			bullet.sprite.setPosition(((Actor)units.get(i)).centerX, ((Actor)units.get(i)
            					).centerY);
            			bullet.sprite.setFrame(((Actor)units.get(i)).stepCount);
            			if(!soundMuted)
            			{
            			GameContext.soundManager.playSound(28);
            			}
            			bullets.add(bullet);
        			}
        			else if(((Actor)units.get(i)).kind == 4)
        			{
        						Bullet bullet = new Bullet(((Actor)units.get(i)).kind, ((Actor)units.get(i)).id, ((Actor)units.get(i)
            							).stepCount, ((Actor)units.get(i)).targetId, ((Actor)units.get(i)).alive);
            					bullet.sprite.setPosition(((Actor)units.get(i)).centerX, ((Actor)units.get(i)
            							).centerY);
            					bullet.sprite.setFrame(((Actor)units.get(i)).stepCount);
            					// For kinds 4, 3, 1, 5, 9, 2 and 6, evolved is set to true only when
            					// the unit is alive; otherwise it keeps the value the Bullet
            					// constructor gave it.
            					if(((Actor)units.get(i)).alive)
            					{
            						bullet.evolved = true;
            					}
            					if(!soundMuted)
            					{
            					GameContext.soundManager.playSound(24);
            					}
            					bullets.add(bullet);
        			}
        			else if(((Actor)units.get(i)).kind == 3)
        			{
        				
        						Bullet bullet = new Bullet(((Actor)units.get(i)).kind, ((Actor)units.get(i)).id, ((Actor)units.get(i)
            							).stepCount, ((Actor)units.get(i)).targetId, ((Actor)units.get(i)).alive);
            					bullet.sprite.setPosition(((Actor)units.get(i)).centerX, ((Actor)units.get(i)
            							).centerY);
            					bullet.sprite.setFrame(((Actor)units.get(i)).stepCount);
            					if(((Actor)units.get(i)).alive)
            					{
            						bullet.evolved = true;
            					}

            					if(!soundMuted)
            					{
            					GameContext.soundManager.playSound(23);
            					}
            					bullets.add(bullet);
        			}
        			else if(((Actor)units.get(i)).kind == 1)
        			{
        						Bullet bullet = new Bullet(((Actor)units.get(i)).kind, ((Actor)units.get(i)).id, ((Actor)units.get(i)
            							).stepCount, ((Actor)units.get(i)).targetId, ((Actor)units.get(i)).alive);
            					bullet.sprite.setPosition(((Actor)units.get(i)).centerX, ((Actor)units.get(i)
            							).centerY);
            					bullet.sprite.setFrame(((Actor)units.get(i)).stepCount);
            					if(((Actor)units.get(i)).alive)
            					{
            						bullet.evolved = true;
            					}
            					if(!soundMuted)
            					{
            					GameContext.soundManager.playSound(21);
            					}
            					bullets.add(bullet);
        				
        			}
        			else if(((Actor)units.get(i)).kind == 5)
        			{
			
        				Bullet bullet = new Bullet(((Actor)units.get(i)).kind, ((Actor)units.get(i)).id, ((Actor)units.get(i)
            							).stepCount, ((Actor)units.get(i)).targetId, ((Actor)units.get(i)).alive);
            					bullet.sprite.setPosition(((Actor)units.get(i)).centerX, ((Actor)units.get(i)
            							).centerY);
            					bullet.sprite.setFrame(((Actor)units.get(i)).stepCount);
            					if(((Actor)units.get(i)).alive)
            					{
            						bullet.evolved = true;
            					}
            					if(!soundMuted)
            					{
            					GameContext.soundManager.playSound(25);
            					}
            					bullets.add(bullet);
        			}
        			else if(((Actor)units.get(i)).kind == 9)
        			{
        				Bullet bullet = new Bullet(((Actor)units.get(i)).kind, ((Actor)units.get(i)).id, ((Actor)units.get(i)
            							).stepCount, ((Actor)units.get(i)).targetId, ((Actor)units.get(i)).alive);
            					bullet.sprite.setPosition(((Actor)units.get(i)).centerX, ((Actor)units.get(i)
            							).centerY);
            					bullet.sprite.setFrame(((Actor)units.get(i)).stepCount);
            					if(((Actor)units.get(i)).alive)
            					{
            						bullet.evolved = true;
            					}
            					if(!soundMuted)
            					{
            					GameContext.soundManager.playSound(29);
            					}
            					bullets.add(bullet);
        			}
        			else if(((Actor)units.get(i)).kind == 2)
        			{
        						Bullet bullet = new Bullet(((Actor)units.get(i)).kind, ((Actor)units.get(i)).id, ((Actor)units.get(i)
            							).stepCount, ((Actor)units.get(i)).targetId, ((Actor)units.get(i)).alive);
            					bullet.sprite.setPosition(((Actor)units.get(i)).centerX, ((Actor)units.get(i)
            							).centerY);
            					bullet.sprite.setFrame(((Actor)units.get(i)).stepCount);
            					if(((Actor)units.get(i)).alive)
            					{
            						bullet.evolved = true;
            					}
            					if(!soundMuted)
            					{
            					GameContext.soundManager.playSound(22);
            					}
            					bullets.add(bullet);
        			}
        			else if(((Actor)units.get(i)).kind == 6)
        			{
        						Bullet bullet = new Bullet(((Actor)units.get(i)).kind, ((Actor)units.get(i)).id, ((Actor)units.get(i)
            							).stepCount, ((Actor)units.get(i)).targetId, ((Actor)units.get(i)).alive);
            							bullet.sprite.setPosition(((Actor)units.get(i)).centerX, ((Actor)units.get(i)
            							).centerY);
            					bullet.sprite.setFrame(((Actor)units.get(i)).stepCount);
            					if(((Actor)units.get(i)).alive)
            					{
            						bullet.evolved = true;
            					}
            					if(!soundMuted)
            					{
            					GameContext.soundManager.playSound(26);
            					}
            					bullets.add(bullet);
        			}
        			else if(((Actor)units.get(i)).kind == 7)
        			{
        				// spread shot: the burst's bullets are fanned around the direction to the target
        				for(int m = 0; m < enemies.size(); ++m)
        				{
        					// The burst fires only for the live enemy whose id equals targetId. The
        					// candidates clear after the id check runs for every live enemy,
        					// matched or not. The scan still continues, so the burst fires even
        					// when the target comes later in the list, but this pass stops firing
        					// for the unit until candidates are collected again.
        					if(((Enemy)enemies.get(m)).category == 0)
        					{
        						if(((Enemy)enemies.get(m)).id == ((Actor)units.get(i)).targetId)
        						{
        							for(int k = 0; k < Config.burstCount[((Actor)units.get(i)).stepCount]; ++ k)
        							{
        								Bullet bullet = new Bullet(((Actor)units.get(i)).kind, ((Actor)units.get(i)
        										).id, ((Actor)units.get(i)
            							).stepCount, ((Actor)units.get(i)).targetId, ((Actor)units.get(i)).alive);
        								bullet.sprite.setPosition(((Actor)units.get(i)).centerX, ((Actor)units.get(i)
                    							).centerY);
        								bullet.sprite.setFrame(((Actor)units.get(i)).stepCount);
        								bullet.index = k;
        								int basicAngle = 0;
        								int smallAngle = 0;
        								// Slot k's offset from the aim angle is k * smallAngle -
        								// basicAngle. A count of 2 gives -15 and +15, 3 gives -30,
        								// 0 and +30, and 5 gives -40, -20, 0, +20 and +40. Any
        								// other count leaves both constants at 0, so all slots use
        								// the aim angle.
        								switch(Config.burstCount[((Actor)units.get(i)).stepCount])
        								{
        									case 2:
        										basicAngle = 15;
        										smallAngle = 30;
        										break;
        									case 3:
        										basicAngle = 30;
        										smallAngle = 30;
        										break;
        									case 5:
        										basicAngle = 40;
        										smallAngle = 20;
        										break;
        								}
        								int sx = ((Actor)units.get(i)).centerX;
        								int sy = ((Actor)units.get(i)).centerY;
        								
        								int ex = ((Enemy)enemies.get(m)).sprite.getX();
        								// The aim point is 20 above the target sprite's Y.
        								int ey = ((Enemy)enemies.get(m)).sprite.getY() - 20;
        								
        								if(ex > sx)
        								{
        									if(ey >= sy)
        									{
        										// pathTheta is the slope angle in degrees. The
        										// 0.0001 keeps the divisor non-zero. In this branch
        										// the ratio is 0 or more, so pathTheta lies in
        										// 0..90. Example: unit (0, 0) and aim point (100,
        										// 100) give a ratio of about 1 and a pathTheta of
        										// about 45.
        										double pathTheta = Math.atan((float)(sy - ey)/ (float)(sx - ex + 0.0001))* 180 / Math.PI;
        										// The three cases fold the offset angle a =
        										// pathTheta - basicAngle + index * smallAngle.
        										// Inside 0..90 it is used as is. Below 0 it becomes
        										// 90 + a for Y and -a for X. Above 90 it becomes a -
        										// 90 for Y and 180 - a for X. The -1 factors pick
        										// the quadrant.
        										if(pathTheta - basicAngle + bullet.index * smallAngle >= 0 
        												&& pathTheta - basicAngle + bullet.index * smallAngle <= 90)
        										{
        											// Each component is 15 * sin(x), where x is its
        											// folded angle in radians. Example: pathTheta 45,
        											// three-bullet burst, slot 1: a = 45, x is about
        											// 0.785 for both components, so each is about 10.61.
        											// At a = 0, Y is 15 and X is 0.
        											pathVelY = 15 * Math.sin(
	        											(90 - (pathTheta - basicAngle + bullet.index * smallAngle))
	        											* Math.PI / 180);
	        										pathVelX = Math.sin(
	        											(pathTheta - basicAngle + bullet.index * smallAngle)
	        											* Math.PI / 180) * 15;
        										}
        										else if(pathTheta - basicAngle + bullet.index * smallAngle < 0)
        										{
        											// Example: pathTheta 10, slot 0 of three, so a =
        											// -20. Y uses 70 degrees and comes to about 14.10. X
        											// uses 20 degrees and comes to about -5.13.
        											pathVelY = 15 * Math.sin(
	        											(90 + (pathTheta - basicAngle + bullet.index * smallAngle))
	        											* Math.PI / 180);
	        										pathVelX = -1 * Math.sin(
	        											-1 * (pathTheta - basicAngle + bullet.index * smallAngle)
	        											* Math.PI / 180) * 15;
        										}
        										else if(pathTheta - basicAngle + bullet.index * smallAngle > 90)
        										{
        											// Example: a = 120. Y uses 30 degrees and comes to
        											// -7.5. X uses 60 degrees and comes to about
        											// 12.99.
        											pathVelY = -1 * (15 * Math.sin(
	        											(90 - (90 - (pathTheta - basicAngle + bullet.index * smallAngle - 90)))
	        											* Math.PI / 180));
	        										pathVelX = Math.sin(
	        											(90 - (pathTheta - basicAngle + bullet.index * smallAngle - 90))
	        											* Math.PI / 180) * 15;
        										}
        									}
        									else if(sy > ey)
        									{
        										// Aim point above and to the right: the slope is (ey
        										// - sy) over (sx - ex), again 0 or more. Each case
        										// keeps the Y sign of the branch above and flips the
        										// X sign.
        										double pathTheta = Math.atan((float)(ey - sy)/ (float)(sx - ex + 0.0001))* 180 / Math.PI;
        										if(pathTheta - basicAngle + bullet.index * smallAngle >= 0 
        												&& pathTheta - basicAngle + bullet.index * smallAngle <= 90)
        										{
        											pathVelY = 15 * Math.sin(
	        											(90 - (pathTheta - basicAngle + bullet.index * smallAngle))
	        											* Math.PI / 180);
	        										pathVelX = -1 * Math.sin(
	        											(pathTheta - basicAngle + bullet.index * smallAngle)
	        											* Math.PI / 180) * 15;
        										}
        										else if(pathTheta - basicAngle + bullet.index * smallAngle < 0)
        										{
        											pathVelY = 15 * Math.sin(
	        											(90 + (pathTheta - basicAngle + bullet.index * smallAngle))
	        											* Math.PI / 180);
	        										pathVelX = Math.sin(
	        											-1 * (pathTheta - basicAngle + bullet.index * smallAngle)
	        											* Math.PI / 180) * 15;
        										}
        										else if(pathTheta - basicAngle + bullet.index * smallAngle > 90)
        										{
        											pathVelY = -1 * (15 * Math.sin(
	        											(90 - (90 - (pathTheta - basicAngle + bullet.index * smallAngle - 90)))
	        											* Math.PI / 180));
	        										pathVelX = -1 * Math.sin(
	        											(90 - (pathTheta - basicAngle + bullet.index * smallAngle - 90))
	        											* Math.PI / 180) * 15;
        										}
        									}
        								}
        								else if(sx > ex)
        								{
        									// Aim point to the left: the divisor is ex - sx +
        									// 0.0001, which stays negative because int coordinates
        									// that differ do so by at least 1. Each case keeps the
        									// X sign of the matching right-hand case and flips the
        									// Y sign.
        									if(ey >= sy)
        									{
        										double pathTheta = Math.atan((float)(sy - ey)/ (float)(ex - sx + 0.0001))* 180 / Math.PI;
        										if(pathTheta - basicAngle + bullet.index * smallAngle >= 0 
        												&& pathTheta - basicAngle + bullet.index * smallAngle <= 90)
        										{
        											pathVelY = -1 * (15 * Math.sin(
	        											(90 - (pathTheta - basicAngle + bullet.index * smallAngle))
	        											* Math.PI / 180));
	        										pathVelX = Math.sin(
	        											(pathTheta - basicAngle + bullet.index * smallAngle)
	        											* Math.PI / 180) * 15;
        										}
        										else if(pathTheta - basicAngle + bullet.index * smallAngle < 0)
        										{
        											pathVelY = -1 * (15 * Math.sin(
	        											(90 + (pathTheta - basicAngle + bullet.index * smallAngle))
	        											* Math.PI / 180));
	        										pathVelX = -1 * Math.sin(
	        											-1 * (pathTheta - basicAngle + bullet.index * smallAngle)
	        											* Math.PI / 180) * 15;
        										}
        										else if(pathTheta - basicAngle + bullet.index * smallAngle > 90)
        										{
        											pathVelY = 15 * Math.sin(
	        											(90 - (90 - (pathTheta - basicAngle + bullet.index * smallAngle - 90)))
	        											* Math.PI / 180);
	        										pathVelX = Math.sin(
	        											(90 - (pathTheta - basicAngle + bullet.index * smallAngle - 90))
	        											* Math.PI / 180) * 15;
        										}
        									}
        									else if(sy > ey)
        									{
        										double pathTheta = Math.atan((float)(ey - sy)/ (float)(ex - sx + 0.0001))* 180 / Math.PI;
        										if(pathTheta - basicAngle + bullet.index * smallAngle >= 0 
        												&& pathTheta - basicAngle + bullet.index * smallAngle <= 90)
        										{
        											pathVelY = -1 * (15 * Math.sin(
	        											(90 - (pathTheta - basicAngle + bullet.index * smallAngle))
	        											* Math.PI / 180));
	        										pathVelX = -1 * Math.sin(
	        											(pathTheta - basicAngle + bullet.index * smallAngle)
	        											* Math.PI / 180) * 15;
        										}
        										else if(pathTheta - basicAngle + bullet.index * smallAngle < 0)
        										{
        											pathVelY = -1 * (15 * Math.sin(
	        											(90 + (pathTheta - basicAngle + bullet.index * smallAngle))
	        											* Math.PI / 180));
	        										pathVelX = Math.sin(
	        											-1 * (pathTheta - basicAngle + bullet.index * smallAngle)
	        											* Math.PI / 180) * 15;
        										}
        										else if(pathTheta - basicAngle + bullet.index * smallAngle > 90)
        										{
        											pathVelY = 15 * Math.sin(
	        											(90 - (90 - (pathTheta - basicAngle + bullet.index * smallAngle - 90)))
	        											* Math.PI / 180);
	        										pathVelX = -1 * Math.sin(
	        											(90 - (pathTheta - basicAngle + bullet.index * smallAngle - 90))
	        											* Math.PI / 180) * 15;
        										}
        									}
        								}
        								else if(sx == ex)
        								{
        									// Same X: the divisor is 0.0001, so pathTheta is near
        									// -90 unless the aim point is level with the unit, in
        									// which case it is 0. Only the below-0 and above-90
        									// cases exist here. An offset inside 0..90 assigns
        									// nothing, so that bullet takes the pathVelX and
        									// pathVelY left by the previous bullet or call.
        									if(ey >= sy)
        									{
        										double pathTheta = Math.atan((float)(sy - ey)/ (float)(sx - ex + 0.0001))* 180 / Math.PI;
        										if(pathTheta - basicAngle + bullet.index * smallAngle < 0)
        										{
        											pathVelY = 15 * Math.sin(
	        											(90 + (pathTheta - basicAngle + bullet.index * smallAngle))
	        											* Math.PI / 180);
	        										pathVelX = Math.sin(
	        											-1 * (pathTheta - basicAngle + bullet.index * smallAngle)
	        											* Math.PI / 180) * 15;
        										}
        										else if(pathTheta - basicAngle + bullet.index * smallAngle > 90)
        										{
        											pathVelY = -1 * (15 * Math.sin(
	        											(90 - (90 - (pathTheta - basicAngle + bullet.index * smallAngle - 90)))
	        											* Math.PI / 180));
	        										pathVelX = Math.sin(
	        											(90 - (pathTheta - basicAngle + bullet.index * smallAngle - 90))
	        											* Math.PI / 180) * 15;
        										}
        									}
        									else if(sy > ey)
        									{
        										double pathTheta = Math.atan((float)(ey - sy)/ (float)(sx - ex + 0.0001))* 180 / Math.PI;
        										if(pathTheta - basicAngle + bullet.index * smallAngle < 0)
        										{
        											pathVelY = 15 * Math.sin(
	        											(90 + (pathTheta - basicAngle + bullet.index * smallAngle))
	        											* Math.PI / 180);
	        										pathVelX = -1 * Math.sin(
	        											-1 * (pathTheta - basicAngle + bullet.index * smallAngle)
	        											* Math.PI / 180) * 15;
        										}
        										else if(pathTheta - basicAngle + bullet.index * smallAngle > 90)
        										{
        											pathVelY = -1 * (15 * Math.sin(
	        											(90 - (90 - (pathTheta - basicAngle + bullet.index * smallAngle - 90)))
	        											* Math.PI / 180));
	        										pathVelX = -1 * Math.sin(
	        											(90 - (pathTheta - basicAngle + bullet.index * smallAngle - 90))
	        											* Math.PI / 180) * 15;
        										}
        									}
        								}
        								
        								// The current
        								// pathVelX/pathVelY are copied in before the bullet joins
        								// bullets.
        								bullet.aimX = ex;
        								bullet.aimY = ey;
        								
        								bullet.originX = sx;
        								bullet.originY = sy;
        								
        								bullet.velX = pathVelY;
        								bullet.velY = pathVelX;
        								
        								bullets.add(bullet);
        							}
        						}
        						((Actor)units.get(i)).candidates.removeAll(((Actor)units.get(i)).candidates);
        					}
        				}
        			}
        		}
        	}
		}
	}


    // ---- from BattleScreen.9.java ----
    /*
     * Steers a battle's bullets each frame. updateSprites is the only method. It first stores, for
     * each bullet, the distance between its live target enemy and the unit whose id equals its
     * ownerId. It then picks a velocity for each bullet by its kind and moves the bullet's sprite.
     * Kinds 2 and 6 aim once when launched, kinds 0, 1, 3 and 4 re-aim at their target on every call,
     * and kind 7 shifts by its own velX and velY. Aiming goes through the shared fields pathVelX
     * and pathVelY, which every bullet reuses in turn.
     */
    /**
     * Bullets may target these enemies. Only those with category 0 are considered, and a bullet
     * matches one when its targetId equals the enemy's id.
     */
    /**
     * Actors matched by id against a bullet's ownerId, used only to measure that bullet's distance
     * to its enemy.
     */
    public Bitmap backImage;
    public int rewardIndex;
    /**
     * Bullets moved by updateSprites, each handled by its kind; a bullet of any kind other than 0
     * to 4, 6 or 7 is never moved here.
     */
    public Bitmap bitmapR;
    public boolean rewardRising;


    /**
     * Scratch direction set by the aiming code and copied crosswise into a bullet's velY and velX,
     * so pathVelX ends up as the vertical step and pathVelY as the horizontal one. As fields, they
     * keep the last values written between bullets and between calls.
     */

    /**
     * Each call moves every moving bullet by one fixed step, so on-screen speed depends on how
     * often this runs.
     */
    private void updateSprites() {
        // update bullet distances based on actor/enemy location
        for (int i = 0; i < bullets.size(); i++) {
            // Each live enemy with the bullet's targetId is paired with the first unit whose id
            // equals the bullet's ownerId. The break ends only the unit loop, so the enemy loop
            // goes on.
            for (int q = 0; q < enemies.size(); q++) {
                if (((Enemy) enemies.get(q)).category == 0) { // if (isolating an enemy alive)
                    for (int z = 0; z < units.size(); z++) {
                        if (((Actor) units.get(z)).id == ((Bullet) bullets.get(i)).ownerId  && ((Enemy) enemies.get(q)).id == ((Bullet) bullets.get(i)).targetId)
                        {
                            // The enemy's aim point is 20 above its sprite origin, the same point
                            // the steering code below aims at.
                            int x1 = ((Enemy) enemies.get(q)).sprite.getX(), y1 = ((Enemy) enemies.get(q)).sprite.getY() - 20;
                            int x2 = ((Actor) units.get(z)).centerX, y2 = ((Actor) units.get(z)).centerY;
                            ((Bullet) bullets.get(i)).distance = (float) Math.sqrt((Math.pow(x1 - x2, 2) + Math.pow(y1 - y2, 2)));  // distance formula

                            break;
                        }
                    }
                }
            }
        }

        // Second pass: velocities are chosen and applied here, and the distances from the first
        // pass are not read.
        for (int i= 0; i < bullets.size(); i++) {
            // Kinds 2 and 6 aim only once. started is set on the first pass that finds their live
            // target, and after that they keep the same velocity.
            if (((Bullet)bullets.get(i)).kind == 2 || ((Bullet)bullets.get(i)).kind == 6) {
                if (!((Bullet) bullets.get(i)).started) {
                    for (int q = 0; q < enemies.size(); q++) {
                        if (((Enemy) enemies.get(q)).category == 0) { // if (isolating an enemy alive)
                            if (((Enemy) enemies.get(q)).id == ((Bullet) bullets.get(i)).targetId)  // correct bullet
                            {

                                ((Bullet) bullets.get(i)).started = true;

                                // The bullet's sprite origin is compared with the enemy's aim
                                // point. A larger y2 means the target lies lower on screen,
                                // matching the movement comments below.
                                int x1 = ((Bullet) bullets.get(i)).sprite.getX(), y1 = ((Bullet) bullets.get(i)).sprite.getY();
                                int x2 = ((Enemy) enemies.get(q)).sprite.getX(), y2 = ((Enemy) enemies.get(q)).sprite.getY() - 20;

                                // A vertical line has no finite slope, so this case is handled
                                // first with a straight step of 15 down or up, or no step when the
                                // points coincide.
                                if (x2 == x1) {
                                    if (y2 > y1) { // bullet above enemy; bullet moves down, with no horizontal movement
                                        pathVelX = 15;
                                        pathVelY = 0;
                                    } else if (y1 > y2) { // bullet below enemy; bullet moves up, with no horizontal movement
                                        pathVelX = -15;
                                        pathVelY = 0;
                                    } else if (y2 == y1) { // overlap
                                        pathVelX = 0;
                                        pathVelY = 0;
                                    }
                                } else if (x2 > x1) {
                                    if (y2 > y1) { // bullet is above and to the left of enemy; bullet moves bottom-right
                                        // Worked example: bullet at (0,0) and aim point at (30,60)
                                        // give slope 2, and atan gives 1.1071 rad, so pathVelX =
                                        // 15 * 0.8944 = 13.42. The degree round trip yields pi/2 -
                                        // 1.1071 = 0.4636, whose sine is 0.4472, so pathVelY =
                                        // 6.71. The bullet then steps about 6.71 right and 13.42
                                        // down per call, 15 in all.
                                        float slope = (float)(y2 - y1) / (x2 - x1);
                                        pathVelY = 15 * Math.sin((90 - Math.atan(slope) * 180/Math.PI) * Math.PI/180);
                                        pathVelX = 15 * Math.sin(Math.atan(slope));
                                    } else if (y1 > y2) { // bullet is below and to the left of enemy; bullet moves top-right
                                        // The target is higher than the bullet, so the slope uses
                                        // y1 - y2 to stay positive and pathVelX is negated to step
                                        // upward.
                                        float slope = (float) (y1 - y2) / (x2 - x1);
                                        pathVelY = 15 * Math.sin((90 - Math.atan(slope) * 180 / Math.PI) * Math.PI / 180);
                                        pathVelX = -(15 * Math.sin(Math.atan(slope)));
                                    } else if (y2 == y1) { // bullet is directly to the left of enemy; bullet moves to right, with no vertical movement
                                        float slope = (float)(y2 - y1) / (x2 - x1);
                                        // With equal y the slope is 0, so pathVelY = 15 *
                                        // sin(pi/2) = 15 to the right per call.
                                        pathVelY = 15 * Math.sin((90 - Math.atan(slope) * 180/Math.PI) * Math.PI/180);
                                        pathVelX = 0;
                                    }
                                } else if (x1 > x2) {
                                    // Mirror of the x2 > x1 branch: the horizontal part pathVelY
                                    // is negated so the bullet heads left, while the vertical sign
                                    // follows y as before.
                                    if (y2 > y1) { // bullet is above and to the right of enemy; bullet moves bottom-left
                                        float slope = (float)(y2 - y1) / (x1 - x2);
                                        pathVelY = -(15 * Math.sin((90 - Math.atan(slope) * 180/Math.PI) * Math.PI/180));
                                        pathVelX = 15 * Math.sin(Math.atan(slope));
                                    } else if (y1 > y2) { // bullet is below and to the right of enemy; bullet moves up-left
                                        float slope = (float)(y1 - y2) / (x1 - x2);
                                        pathVelY = -(15 * Math.sin((90 - Math.atan(slope) * 180/Math.PI) * Math.PI/180));
                                        pathVelX = -(15 * Math.sin(Math.atan(slope)));
                                    } else if (y2 == y1) { // bullet is directly to the right of enemy; bullet moves to left, with no vertical movement
                                        float slope = (float)(y2 - y1) / (x1 - x2);
                                        pathVelY = -(15 * Math.sin((90 - Math.atan(slope) * 180/Math.PI) * Math.PI/180));
                                        pathVelX = 0;
                                    }
                                }
                            }
                        }
                    }

                    ((Bullet)bullets.get(i)).velX = pathVelY;
                    ((Bullet)bullets.get(i)).velY = pathVelX;
                }

                // move bullet in path:
                ((Bullet)bullets.get(i)).sprite.move(((Bullet)bullets.get(i)).velX, ((Bullet)bullets.get(i)).velY);
            }

            // These kinds home in: direction is recomputed every call from the target's current
            // position. If no live enemy has their targetId, velX and velY are not reassigned, so
            // the previous call's velocity is kept.
            if (((Bullet)bullets.get(i)).kind == 0 || ((Bullet)bullets.get(i)).kind == 4 || ((Bullet)bullets.get(i)).kind == 3 || ((Bullet)bullets.get(i)).kind == 1)
            {
                for (int q = 0; q < enemies.size(); q++) {
                    if (((Enemy) enemies.get(q)).category == 0) { // if (isolating an enemy alive)
                        if (((Enemy) enemies.get(q)).id == ((Bullet) bullets.get(i)).targetId)  // correct bullet
                        {

                            int x1 = ((Bullet)bullets.get(i)).sprite.getX(), y1 = ((Bullet)bullets.get(i)).sprite.getY();
                            int x2 = ((Enemy)enemies.get(q)).sprite.getX(), y2 = ((Enemy)enemies.get(q)).sprite.getY() - 20;

                            // Same vertical-line case as the once-only aiming above, with a step
                            // of 15 or a stop when the points overlap.
                            if (x2 == x1) {
                                if (y2 > y1) { // bullet above enemy; bullet moves down, with no horizontal movement
                                    pathVelX = 15;
                                    pathVelY = 0;
                                } else if (y1 > y2) { // bullet below enemy; bullet moves up, with no horizontal movement
                                    pathVelX = -15;
                                    pathVelY = 0;
                                } else if (y2 == y1) { // overlap
                                    pathVelX = 0;
                                    pathVelY = 0;
                                }
                            } else if (x2 > x1) {
                                // Same slope formula as the kind 2 and 6 branch; for the earlier
                                // example, (0,0) toward (30,60) again gives about 6.71 right and
                                // 13.42 down.
                                if (y2 > y1) { // bullet is above and to the left of enemy; bullet moves bottom-right
                                    float slope = (float)(y2 - y1) / (x2 - x1);
                                    pathVelY = 15 * Math.sin((90 - Math.atan(slope) * 180/Math.PI) * Math.PI/180);
                                    pathVelX = 15 * Math.sin(Math.atan(slope));
                                } else if (y1 > y2) { // bullet is below and to the left of enemy; bullet moves top-right
                                    float slope = (float) (y1 - y2) / (x2 - x1);
                                    pathVelY = 15 * Math.sin((90 - Math.atan(slope) * 180 / Math.PI) * Math.PI / 180);
                                    pathVelX = -(15 * Math.sin(Math.atan(slope)));
                                } else if (y2 == y1) { // bullet is directly to the left of enemy; bullet moves to right, with no vertical movement
                                    float slope = (float)(y2 - y1) / (x2 - x1);
                                    pathVelY = 15 * Math.sin((90 - Math.atan(slope) * 180/Math.PI) * Math.PI/180);
                                    pathVelX = 0;
                                }
                            } else if (x1 > x2) {
                                // The target is to the left, so the horizontal step is negated;
                                // only the vertical sign depends on whether the target is lower or
                                // higher.
                                if (y2 > y1) { // bullet is above and to the right of enemy; bullet moves bottom-left
                                    float slope = (float)(y2 - y1) / (x1 - x2);
                                    pathVelY = -(15 * Math.sin((90 - Math.atan(slope) * 180/Math.PI) * Math.PI/180));
                                    pathVelX = 15 * Math.sin(Math.atan(slope));
                                } else if (y1 > y2) { // bullet is below and to the right of enemy; bullet moves up-left
                                    float slope = (float)(y1 - y2) / (x1 - x2);
                                    pathVelY = -(15 * Math.sin((90 - Math.atan(slope) * 180/Math.PI) * Math.PI/180));
                                    pathVelX = -(15 * Math.sin(Math.atan(slope)));
                                } else if (y2 == y1) { // bullet is directly to the right of enemy; bullet moves to left, with no vertical movement
                                    float slope = (float)(y2 - y1) / (x1 - x2);
                                    pathVelY = -(15 * Math.sin((90 - Math.atan(slope) * 180/Math.PI) * Math.PI/180));
                                    pathVelX = 0;
                                }
                            }

                            ((Bullet)bullets.get(i)).velX = pathVelY;
                            ((Bullet)bullets.get(i)).velY = pathVelX;
                        }
                    }
                }


                // move bullet in path:
                ((Bullet)bullets.get(i)).sprite.move(((Bullet)bullets.get(i)).velX, ((Bullet)bullets.get(i)).velY);
            }

            // Kind 7 ignores targets and shifts by its velX and velY every call, so those
            // fields serve as its fixed step per call.
            if (((Bullet)bullets.get(i)).kind == 7) {
                ((Bullet)bullets.get(i)).sprite.move(((Bullet)bullets.get(i)).velX, ((Bullet)bullets.get(i)).velY);
            }
        }
    }


    // ---- from BattleScreen.10.java ----
    /*
     * Holds the battle's shared lists of units, enemies, bullets and effects, plus a few bitmaps and a
     * button, and resolves bullet hits each time updateBullets runs. For every bullet it takes the
     * damage from Config.damage by the bullet's kind and level, then branches on the kind to test the
     * bullet against enemies whose category is 0. A hit lowers the enemy's hp and sets its hit flag and
     * timer. It may also set a status flag, spread to nearby enemies, and move or record the sprites
     * of units whose id equals the bullet's ownerId. The lists are raw, so each element is cast to
     * Bullet, Enemy or Actor where it is used.
     */
    /**
     * Battle screen - holds units, enemies, bullets and effects
     */
    /**
     * Bitmaps kept with the screen; updateBullets does not read them.
     */

    /**
     * Raw list whose elements are cast to Actor. A unit is matched to a bullet when its id
     * equals the bullet's ownerId, and most kinds also need its frame to be 0.
     */
    /**
     * Raw list whose elements are cast to Enemy. Only entries with category 0 are ever tested or
     * damaged below. Several kinds also need the enemy's id to equal the bullet's targetId.
     */
    /**
     * Raw list of Bullet objects, read and shrunk in place by updateBullets. An element of any
     * other type would throw ClassCastException at the first cast.
     */
    /**
     * Raw list that bullet kind 8 empties completely once its sprite animation finishes.
     */

    /**
     * Bitmap and button kept with the screen; updateBullets does not use them.
     */

    /**
     * Checks every bullet against the enemies and applies damage and status effects by bullet kind.
     */
    private void updateBullets() {
        // Walks the bullets by index and re-reads bullets.size() on each pass, because many
        // branches remove the current bullet while the loop is running. An empty list skips the
        // method body entirely.
        for (int i = 0; i < bullets.size(); i++) {
            // The base damage is looked up as Config.damage[kind][level]. kind and level must be
            // valid indices into that table, or the lookup throws ArrayIndexOutOfBoundsException.
            int damage;
            if (((Bullet) bullets.get(i)).evolved) {
                // An evolved bullet divides before it multiplies, so integer truncation happens
                // first. For example, 30 becomes 30 / 3 * 4 = 40, and 31 also gives 10 * 4 = 40,
                // not 41.
                damage = Config.damage[((Bullet) bullets.get(i)).kind][((Bullet) bullets.get(i)).level] / 3 * 4;
            } else {
                damage = Config.damage[((Bullet) bullets.get(i)).kind][((Bullet) bullets.get(i)).level];
            }
            // Each kind has its own hit rule. Kinds 0, 1, 3, 4 and 7 are removed on their first
            // hit, and kinds 2 and 6 pass through enemies. Kinds 5, 8, 9, 10 and 11 act on the
            // bullet sprite's state and are removed once the sprite reports it is finished.
            switch (((Bullet) bullets.get(i)).kind) {
                // Kind 0 does single-target damage to the enemy whose id is the bullet's targetId.
                case 0:
                    for (int k = 0; k < enemies.size(); k++) {
                        // Coarse pre-test: the enemy must have category 0, its id must equal the
                        // bullet's targetId, and the bullet x must be at or past the enemy's left edge
                        // minus half its width.
                        if (((Enemy) enemies.get(k)).category == 0 && ((Enemy) enemies.get(k)).id == ((Bullet) bullets.get(i)).targetId
                                && ((Bullet) bullets.get(i)).sprite.getX() >= ((Enemy) enemies.get(k)).sprite.getX() - ((Enemy) enemies.get(k)).sprite.width() / 2) {
                            // bulletX and enemyX are cached only to shorten the right-edge test
                            // that follows.
                            int bulletX = ((Bullet) bullets.get(i)).sprite.getX();
                            int enemyX = ((Enemy) enemies.get(k)).sprite.getX();
                            // All the bounds apply together, so the hit box is x in [max(left -
                            // width/2, left - 10), min(left + width/2, left + 10)] and y in
                            // [max(top - height, top - 30), top]. For left 100, width 40, top 200
                            // and height 50, that gives x 90..110 and y 170..200.
                            if (bulletX <= ((Enemy) enemies.get(k)).sprite.width() / 2 + enemyX
                                    && ((Bullet) bullets.get(i)).sprite.getY() >= ((Enemy) enemies.get(k)).sprite.getY() - ((Enemy) enemies.get(k)).sprite.height()
                                    && ((Bullet) bullets.get(i)).sprite.getY() <= ((Enemy) enemies.get(k)).sprite.getY()
                                    && ((Bullet) bullets.get(i)).sprite.getX() >= ((Enemy) enemies.get(k)).sprite.getX() - 10
                                    && ((Bullet) bullets.get(i)).sprite.getX() <= ((Enemy) enemies.get(k)).sprite.getX() + 10
                                    && ((Bullet) bullets.get(i)).sprite.getY() >= ((Enemy) enemies.get(k)).sprite.getY() - 30
                                    && ((Bullet) bullets.get(i)).sprite.getY() <= ((Enemy) enemies.get(k)).sprite.getY() + 10) {
                                ((Enemy) enemies.get(k)).hp -= damage;
                                ((Enemy) enemies.get(k)).hit = true;
                                ((Enemy) enemies.get(k)).hitTimer = 0;
                                // Every unit with the bullet's ownerId as id and frame 0 has its main
                                // sprite shown and moved to the enemy's left edge, 40 above its
                                // top, with the frame reset to 0. The unit's hitEnemyId is set
                                // to the enemy's id.
                                for (int n = 0; n < units.size(); n++) {
                                    if (((Actor) units.get(n)).frame == 0 && ((Actor) units.get(n)).id == ((Bullet) bullets.get(i)).ownerId) {
                                        // The sprite is made visible here because it may still be
                                        // hidden.
                                        if (!((Actor) units.get(n)).hitSprite.isVisible()) {
                                            ((Actor) units.get(n)).hitSprite.setVisible(true);
                                        }
                                        ((Actor) units.get(n)).hitSprite.setPosition(((Enemy) enemies.get(k)).sprite.getX(), ((Enemy) enemies.get(k)).sprite.getY() - 40);
                                        ((Actor) units.get(n)).hitSprite.setFrame(0);
                                        ((Actor) units.get(n)).hitEnemyId = ((Enemy) enemies.get(k)).id;
                                    }
                                }
                                // After the removal, bullets.get(i) no longer refers to this
                                // bullet. The break ends the enemy scan so the removed bullet is
                                // not tested against any more enemies.
                                bullets.remove(i);
                                break;
                            }
                        }
                    }
                    // Leaves the switch whether or not any enemy was hit. A bullet that missed
                    // stays in the list for later calls.
                    break;
                // Kind 1 uses the same hit box as kind 0 and also slows the enemy. It only targets
                // enemies whose kind is below 100.
                case 1:
                    for (int k = 0; k < enemies.size(); k++) {
                        // The kind < 100 test excludes enemies whose kind has reached 100
                        // or more, so they cannot be hit by this kind.
                        if (((Enemy) enemies.get(k)).category == 0 && ((Enemy) enemies.get(k)).id == ((Bullet) bullets.get(i)).targetId
                                && ((Enemy) enemies.get(k)).kind < 100
                                && ((Bullet) bullets.get(i)).sprite.getX() >= ((Enemy) enemies.get(k)).sprite.getX() - ((Enemy) enemies.get(k)).sprite.width() / 2) {
                            // The hit box matches kind 0.
                            int bulletX = ((Bullet) bullets.get(i)).sprite.getX();
                            int enemyX = ((Enemy) enemies.get(k)).sprite.getX();
                            // On a hit, slowed is set and slowTimer restarts at 0 before the
                            // damage is applied.
                            if (bulletX <= ((Enemy) enemies.get(k)).sprite.width() / 2 + enemyX
                                    && ((Bullet) bullets.get(i)).sprite.getY() >= ((Enemy) enemies.get(k)).sprite.getY() - ((Enemy) enemies.get(k)).sprite.height()
                                    && ((Bullet) bullets.get(i)).sprite.getY() <= ((Enemy) enemies.get(k)).sprite.getY()
                                    && ((Bullet) bullets.get(i)).sprite.getX() >= ((Enemy) enemies.get(k)).sprite.getX() - 10
                                    && ((Bullet) bullets.get(i)).sprite.getX() <= ((Enemy) enemies.get(k)).sprite.getX() + 10
                                    && ((Bullet) bullets.get(i)).sprite.getY() >= ((Enemy) enemies.get(k)).sprite.getY() - 30
                                    && ((Bullet) bullets.get(i)).sprite.getY() <= ((Enemy) enemies.get(k)).sprite.getY() + 10) {
                                ((Enemy) enemies.get(k)).slowed = true;
                                ((Enemy) enemies.get(k)).slowTimer = 0;
                                ((Enemy) enemies.get(k)).hp -= damage;
                                ((Enemy) enemies.get(k)).hit = true;
                                ((Enemy) enemies.get(k)).hitTimer = 0;
                                // Same unit update as kind 0, except the sprite sits only 20 above
                                // the enemy's top.
                                for (int n = 0; n < units.size(); n++) {
                                    if (((Actor) units.get(n)).frame == 0 && ((Actor) units.get(n)).id == ((Bullet) bullets.get(i)).ownerId) {
                                        if (!((Actor) units.get(n)).hitSprite.isVisible()) {
                                            ((Actor) units.get(n)).hitSprite.setVisible(true);
                                        }
                                        ((Actor) units.get(n)).hitSprite.setPosition(((Enemy) enemies.get(k)).sprite.getX(), ((Enemy) enemies.get(k)).sprite.getY() - 20);
                                        ((Actor) units.get(n)).hitSprite.setFrame(0);
                                        ((Actor) units.get(n)).hitEnemyId = ((Enemy) enemies.get(k)).id;
                                    }
                                }
                                // Removes the bullet and stops scanning enemies for it.
                                bullets.remove(i);
                                break;
                            }
                        }
                    }
                    break;
                // Kind 2 passes through enemies. It has no targetId check and no removal, so one
                // bullet can damage several enemies as it travels.
                case 2:
                    for (int k = 0; k < enemies.size(); k++) {
                        // Only category and the left-edge bound are checked here. Any category-0 enemy
                        // along the path qualifies.
                        if (((Enemy) enemies.get(k)).category == 0
                                && ((Bullet) bullets.get(i)).sprite.getX() >= ((Enemy) enemies.get(k)).sprite.getX() - ((Enemy) enemies.get(k)).sprite.width() / 2) {
                            // The hit box uses only the enemy's width and height bounds, with none
                            // of the tighter ±10 and -30/+10 limits.
                            int bulletX = ((Bullet) bullets.get(i)).sprite.getX();
                            int enemyX = ((Enemy) enemies.get(k)).sprite.getX();
                            // lastHitId blocks hitting the same enemy id twice in a row. After
                            // hitting id 3, overlapping id 3 again is skipped, but once id 5 is
                            // hit, id 3 can be hit again.
                            if (bulletX <= ((Enemy) enemies.get(k)).sprite.width() / 2 + enemyX
                                    && ((Bullet) bullets.get(i)).sprite.getY() >= ((Enemy) enemies.get(k)).sprite.getY() - ((Enemy) enemies.get(k)).sprite.height()
                                    && ((Bullet) bullets.get(i)).sprite.getY() <= ((Enemy) enemies.get(k)).sprite.getY()
                                    && ((Bullet) bullets.get(i)).lastHitId != ((Enemy) enemies.get(k)).id) {
                                ((Bullet) bullets.get(i)).lastHitId = ((Enemy) enemies.get(k)).id;
                                ((Enemy) enemies.get(k)).hp -= damage;
                                ((Enemy) enemies.get(k)).hit = true;
                                ((Enemy) enemies.get(k)).hitTimer = 0;
                                // Every unit in the column whose kind is 2 gets a new Cell for
                                // this hit, whatever its frame. The Cell is built from the unit's
                                // main sprite and the enemy's id.
                                for (int n = 0; n < units.size(); n++) {
                                    if (((Actor) units.get(n)).id == ((Bullet) bullets.get(i)).ownerId && ((Actor) units.get(n)).kind == 2) {
                                        // The cell's sprite is made visible before the cell goes
                                        // into the unit's hitMarksKind2.
                                        Cell cell = new Cell(((Actor) units.get(n)).hitSprite, ((Enemy) enemies.get(k)).id);
                                        cell.sprite.setVisible(true);
                                        ((Actor) units.get(n)).hitMarksKind2.add(cell);
                                    }
                                }
                            }
                        }
                    }
                    break;
                // Kind 3 does single-target damage with the kind 0 hit box, then splashes the same
                // damage onto nearby enemies.
                case 3:
                    for (int k = 0; k < enemies.size(); k++) {
                        // Like kind 1, kind 3 needs the targetId match and kind < 100.
                        if (((Enemy) enemies.get(k)).category == 0 && ((Enemy) enemies.get(k)).id == ((Bullet) bullets.get(i)).targetId
                                && ((Enemy) enemies.get(k)).kind < 100
                                && ((Bullet) bullets.get(i)).sprite.getX() >= ((Enemy) enemies.get(k)).sprite.getX() - ((Enemy) enemies.get(k)).sprite.width() / 2) {
                            // The hit box is the same as kind 0.
                            int bulletX = ((Bullet) bullets.get(i)).sprite.getX();
                            int enemyX = ((Enemy) enemies.get(k)).sprite.getX();
                            if (bulletX <= ((Enemy) enemies.get(k)).sprite.width() / 2 + enemyX
                                    && ((Bullet) bullets.get(i)).sprite.getY() >= ((Enemy) enemies.get(k)).sprite.getY() - ((Enemy) enemies.get(k)).sprite.height()
                                    && ((Bullet) bullets.get(i)).sprite.getY() <= ((Enemy) enemies.get(k)).sprite.getY()
                                    && ((Bullet) bullets.get(i)).sprite.getX() >= ((Enemy) enemies.get(k)).sprite.getX() - 10
                                    && ((Bullet) bullets.get(i)).sprite.getX() <= ((Enemy) enemies.get(k)).sprite.getX() + 10
                                    && ((Bullet) bullets.get(i)).sprite.getY() >= ((Enemy) enemies.get(k)).sprite.getY() - 30
                                    && ((Bullet) bullets.get(i)).sprite.getY() <= ((Enemy) enemies.get(k)).sprite.getY() + 10) {
                                ((Enemy) enemies.get(k)).hp -= damage;
                                ((Enemy) enemies.get(k)).hit = true;
                                ((Enemy) enemies.get(k)).hitTimer = 0;
                                // Moves the sprites of units in the column to the struck enemy, 40
                                // above its top, as in kind 0.
                                for (int n = 0; n < units.size(); n++) {
                                    if (((Actor) units.get(n)).frame == 0 && ((Actor) units.get(n)).id == ((Bullet) bullets.get(i)).ownerId) {
                                        if (!((Actor) units.get(n)).hitSprite.isVisible()) {
                                            ((Actor) units.get(n)).hitSprite.setVisible(true);
                                        }
                                        ((Actor) units.get(n)).hitSprite.setPosition(((Enemy) enemies.get(k)).sprite.getX(), ((Enemy) enemies.get(k)).sprite.getY() - 40);
                                        ((Actor) units.get(n)).hitSprite.setFrame(0);
                                        ((Actor) units.get(n)).hitEnemyId = ((Enemy) enemies.get(k)).id;
                                    }
                                }
                                // splash damage to enemies close to the one hit
                                for (int other = 0; other < enemies.size(); other++) {
                                    // The neighbor test uses open intervals of ±50 on both left
                                    // and top. An enemy whose left is exactly 50 away is not
                                    // splashed. Splashed enemies get no targetId or kind check,
                                    // and each takes the full damage, not a share.
                                    if (((Enemy) enemies.get(other)).category == 0 && other != k
                                            && ((Enemy) enemies.get(other)).sprite.getX() > ((Enemy) enemies.get(k)).sprite.getX() - 50
                                            && ((Enemy) enemies.get(other)).sprite.getX() < ((Enemy) enemies.get(k)).sprite.getX() + 50
                                            && ((Enemy) enemies.get(other)).sprite.getY() > ((Enemy) enemies.get(k)).sprite.getY() - 50
                                            && ((Enemy) enemies.get(other)).sprite.getY() < ((Enemy) enemies.get(k)).sprite.getY() + 50) {
                                        ((Enemy) enemies.get(other)).hp -= damage;
                                        ((Enemy) enemies.get(other)).hit = true;
                                        ((Enemy) enemies.get(other)).hitTimer = 0;
                                    }
                                }
                                // The bullet is removed only after the splash loop, because that
                                // loop still compares against enemy k.
                                bullets.remove(i);
                                break;
                            }
                        }
                    }
                    break;
                // Kind 4 is like kind 3, but the struck enemy and every splashed enemy are also
                // stunned.
                case 4:
                    for (int k = 0; k < enemies.size(); k++) {
                        // Needs a targetId match and kind < 100 before the box test.
                        if (((Enemy) enemies.get(k)).category == 0 && ((Enemy) enemies.get(k)).id == ((Bullet) bullets.get(i)).targetId
                                && ((Enemy) enemies.get(k)).kind < 100
                                && ((Bullet) bullets.get(i)).sprite.getX() >= ((Enemy) enemies.get(k)).sprite.getX() - ((Enemy) enemies.get(k)).sprite.width() / 2) {
                            // The hit box is the same as kind 0.
                            int bulletX = ((Bullet) bullets.get(i)).sprite.getX();
                            int enemyX = ((Enemy) enemies.get(k)).sprite.getX();
                            // On a hit, stunned is set and stunTimer resets to 0 before the damage
                            // is applied.
                            if (bulletX <= ((Enemy) enemies.get(k)).sprite.width() / 2 + enemyX
                                    && ((Bullet) bullets.get(i)).sprite.getY() >= ((Enemy) enemies.get(k)).sprite.getY() - ((Enemy) enemies.get(k)).sprite.height()
                                    && ((Bullet) bullets.get(i)).sprite.getY() <= ((Enemy) enemies.get(k)).sprite.getY()
                                    && ((Bullet) bullets.get(i)).sprite.getX() >= ((Enemy) enemies.get(k)).sprite.getX() - 10
                                    && ((Bullet) bullets.get(i)).sprite.getX() <= ((Enemy) enemies.get(k)).sprite.getX() + 10
                                    && ((Bullet) bullets.get(i)).sprite.getY() >= ((Enemy) enemies.get(k)).sprite.getY() - 30
                                    && ((Bullet) bullets.get(i)).sprite.getY() <= ((Enemy) enemies.get(k)).sprite.getY() + 10) {
                                ((Enemy) enemies.get(k)).stunned = true;
                                ((Enemy) enemies.get(k)).stunTimer = 0;
                                ((Enemy) enemies.get(k)).hp -= damage;
                                ((Enemy) enemies.get(k)).hit = true;
                                ((Enemy) enemies.get(k)).hitTimer = 0;
                                // The unit sprite update is the same as kind 0.
                                for (int n = 0; n < units.size(); n++) {
                                    if (((Actor) units.get(n)).frame == 0 && ((Actor) units.get(n)).id == ((Bullet) bullets.get(i)).ownerId) {
                                        if (!((Actor) units.get(n)).hitSprite.isVisible()) {
                                            ((Actor) units.get(n)).hitSprite.setVisible(true);
                                        }
                                        ((Actor) units.get(n)).hitSprite.setPosition(((Enemy) enemies.get(k)).sprite.getX(), ((Enemy) enemies.get(k)).sprite.getY() - 40);
                                        ((Actor) units.get(n)).hitSprite.setFrame(0);
                                        ((Actor) units.get(n)).hitEnemyId = ((Enemy) enemies.get(k)).id;
                                    }
                                }
                                // splash stun and damage to enemies close to the one hit
                                for (int other = 0; other < enemies.size(); other++) {
                                    // Uses the same ±50 open window as kind 3. Neighbors receive
                                    // the stun, its timer reset and the full damage.
                                    if (((Enemy) enemies.get(other)).category == 0 && other != k
                                            && ((Enemy) enemies.get(other)).sprite.getX() > ((Enemy) enemies.get(k)).sprite.getX() - 50
                                            && ((Enemy) enemies.get(other)).sprite.getX() < ((Enemy) enemies.get(k)).sprite.getX() + 50
                                            && ((Enemy) enemies.get(other)).sprite.getY() > ((Enemy) enemies.get(k)).sprite.getY() - 50
                                            && ((Enemy) enemies.get(other)).sprite.getY() < ((Enemy) enemies.get(k)).sprite.getY() + 50) {
                                        ((Enemy) enemies.get(other)).stunned = true;
                                        ((Enemy) enemies.get(other)).stunTimer = 0;
                                        ((Enemy) enemies.get(other)).hp -= damage;
                                        ((Enemy) enemies.get(other)).hit = true;
                                        ((Enemy) enemies.get(other)).hitTimer = 0;
                                    }
                                }
                                // Removes the bullet after the splash and stops scanning enemies
                                // for it.
                                bullets.remove(i);
                                break;
                            }
                        }
                    }
                    break;
                // Kind 5 does nothing while its sprite is in any state other than 3. In state 3 it
                // damages every category-0 enemy within range of each unit in its column.
                case 5:
                    // When state is 3, the break at the end of this block leaves the switch, so
                    // the finished check below is skipped on that call.
                    if (((Bullet) bullets.get(i)).sprite.getTick() == 3) {
                        // Every unit whose id equals the bullet's ownerId acts as an origin,
                        // whatever its frame, using its centerX and centerY as the point measured from.
                        for (int n = 0; n < units.size(); n++) {
                            if (((Actor) units.get(n)).id == ((Bullet) bullets.get(i)).ownerId) {
                                // Each enemy's distance field is overwritten here. The last unit
                                // to measure an enemy decides the stored value.
                                for (int k = 0; k < enemies.size(); k++) {
                                    if (((Enemy) enemies.get(k)).category == 0) {
                                        // The point aimed at depends on the unit's side of the
                                        // enemy. If centerX >= left it uses left + width/2, otherwise
                                        // left - width/2. If centerY >= top it uses top, otherwise
                                        // top - 30.
                                        if (((Actor) units.get(n)).centerX >= ((Enemy) enemies.get(k)).sprite.getX()) {
                                            if (((Actor) units.get(n)).centerY >= ((Enemy) enemies.get(k)).sprite.getY()) {
                                                Enemy enemy = (Enemy) enemies.get(k);
                                                int unitX = ((Actor) units.get(n)).centerX;
                                                int enemyX = ((Enemy) enemies.get(k)).sprite.getX();
                                                // For example, a unit at (130, 220) and an enemy
                                                // with left 100, width 40 and top 200 give the point
                                                // (120, 200), so the distance is sqrt(10² + 20²) ≈
                                                // 22.4.
                                                enemy.distance = (float) Math.sqrt(Math.pow(unitX - (((Enemy) enemies.get(k)).sprite.width() / 2 + enemyX), 2.0)
                                                        + Math.pow(((Actor) units.get(n)).centerY - ((Enemy) enemies.get(k)).sprite.getY(), 2.0));
                                            } else {
                                                Enemy enemy = (Enemy) enemies.get(k);
                                                int unitX = ((Actor) units.get(n)).centerX;
                                                int enemyX = ((Enemy) enemies.get(k)).sprite.getX();
                                                // The unit is above the enemy here, so the y offset
                                                // is measured to top - 30.
                                                enemy.distance = (float) Math.sqrt(Math.pow(unitX - (((Enemy) enemies.get(k)).sprite.width() / 2 + enemyX), 2.0)
                                                        + Math.pow(((Actor) units.get(n)).centerY - (((Enemy) enemies.get(k)).sprite.getY() - 30), 2.0));
                                            }
                                        } else if (((Actor) units.get(n)).centerY >= ((Enemy) enemies.get(k)).sprite.getY()) {
                                            ((Enemy) enemies.get(k)).distance = (float) Math.sqrt(Math.pow(((Actor) units.get(n)).centerX
                                                    - (((Enemy) enemies.get(k)).sprite.getX() - ((Enemy) enemies.get(k)).sprite.width() / 2), 2.0)
                                                    + Math.pow(((Actor) units.get(n)).centerY - ((Enemy) enemies.get(k)).sprite.getY(), 2.0));
                                        } else {
                                            ((Enemy) enemies.get(k)).distance = (float) Math.sqrt(Math.pow(((Actor) units.get(n)).centerX
                                                    - (((Enemy) enemies.get(k)).sprite.getX() - ((Enemy) enemies.get(k)).sprite.width() / 2), 2.0)
                                                    + Math.pow(((Actor) units.get(n)).centerY - (((Enemy) enemies.get(k)).sprite.getY() - 30), 2.0));
                                        }
                                        // The range comes from Config.attackRange[unit kind][stepCount].
                                        // Any enemy at or inside that distance is damaged, so one
                                        // bullet can strike many enemies in the same call.
                                        if (((Enemy) enemies.get(k)).distance <= Config.attackRange[((Actor) units.get(n)).kind][((Actor) units.get(n)).stepCount]) {
                                            ((Enemy) enemies.get(k)).hp -= damage;
                                            ((Enemy) enemies.get(k)).hit = true;
                                            ((Enemy) enemies.get(k)).hitTimer = 0;
                                            // The sprite is shown before the cell is recorded,
                                            // because the Cell takes the unit's main sprite.
                                            if (!((Actor) units.get(n)).hitSprite.isVisible()) {
                                                ((Actor) units.get(n)).hitSprite.setVisible(true);
                                            }
                                            // A Cell pairing the unit's sprite with the enemy's id
                                            // is added to hitMarksKind5, one per enemy struck.
                                            Cell cell = new Cell(((Actor) units.get(n)).hitSprite, ((Enemy) enemies.get(k)).id);
                                            ((Actor) units.get(n)).hitMarksKind5.add(cell);
                                            // Splashes the full damage onto category-0 neighbors
                                            // within an open ±40 window on left and top. A
                                            // neighbor that is also within range gets hit twice in
                                            // the same pass.
                                            for (int other = 0; other < enemies.size(); other++) {
                                                if (((Enemy) enemies.get(other)).category == 0 && other != k
                                                        && ((Enemy) enemies.get(other)).sprite.getX() > ((Enemy) enemies.get(k)).sprite.getX() - 40
                                                        && ((Enemy) enemies.get(other)).sprite.getX() < ((Enemy) enemies.get(k)).sprite.getX() + 40
                                                        && ((Enemy) enemies.get(other)).sprite.getY() > ((Enemy) enemies.get(k)).sprite.getY() - 40
                                                        && ((Enemy) enemies.get(other)).sprite.getY() < ((Enemy) enemies.get(k)).sprite.getY() + 40) {
                                                    ((Enemy) enemies.get(other)).hp -= damage;
                                                    ((Enemy) enemies.get(other)).hit = true;
                                                    ((Enemy) enemies.get(other)).hitTimer = 0;
                                                }
                                            }
                                        }
                                    }
                                }
                            }
                        }
                        // Leaves the switch for this bullet while its state is 3.
                        break;
                    }
                    // Outside state 3, the bullet is removed once its sprite animation is
                    // finished.
                    if (((Bullet) bullets.get(i)).sprite.isFinished()) {
                        bullets.remove(i);
                    }
                    break;
                // Kind 6 passes through enemies like kind 2, adding poison and a ±40 splash.
                case 6:
                    for (int k = 0; k < enemies.size(); k++) {
                        // There is no targetId or kind check, so any category-0 enemy along the path
                        // qualifies.
                        if (((Enemy) enemies.get(k)).category == 0
                                && ((Bullet) bullets.get(i)).sprite.getX() >= ((Enemy) enemies.get(k)).sprite.getX() - ((Enemy) enemies.get(k)).sprite.width() / 2) {
                            // The hit box uses only the width and height bounds, as in kind 2.
                            int bulletX = ((Bullet) bullets.get(i)).sprite.getX();
                            int enemyX = ((Enemy) enemies.get(k)).sprite.getX();
                            // lastHitIdAlt blocks consecutive repeats of the same enemy id, in the
                            // same way lastHitId works for kind 2.
                            if (bulletX <= ((Enemy) enemies.get(k)).sprite.width() / 2 + enemyX
                                    && ((Bullet) bullets.get(i)).sprite.getY() >= ((Enemy) enemies.get(k)).sprite.getY() - ((Enemy) enemies.get(k)).sprite.height()
                                    && ((Bullet) bullets.get(i)).sprite.getY() <= ((Enemy) enemies.get(k)).sprite.getY()
                                    && ((Bullet) bullets.get(i)).lastHitIdAlt != ((Enemy) enemies.get(k)).id) {
                                ((Bullet) bullets.get(i)).lastHitIdAlt = ((Enemy) enemies.get(k)).id;
                                ((Enemy) enemies.get(k)).hp -= damage;
                                ((Enemy) enemies.get(k)).poisoned = true;
                                ((Enemy) enemies.get(k)).poisonTimer = 0;
                                ((Enemy) enemies.get(k)).hit = true;
                                ((Enemy) enemies.get(k)).hitTimer = 0;
                                // Every unit in the column gets a visible Cell for this enemy in
                                // its hitMarksKind6, with no check on frame or kind.
                                for (int n = 0; n < units.size(); n++) {
                                    if (((Actor) units.get(n)).id == ((Bullet) bullets.get(i)).ownerId) {
                                        Cell cell = new Cell(((Actor) units.get(n)).hitSprite, ((Enemy) enemies.get(k)).id);
                                        cell.sprite.setVisible(true);
                                        ((Actor) units.get(n)).hitMarksKind6.add(cell);
                                    }
                                }
                                // Neighbors within an open ±40 window on left and top take full
                                // damage and have poison set, with poisonTimer reset. They are
                                // checked against enemy k's sprite, not the bullet.
                                for (int other = 0; other < enemies.size(); other++) {
                                    if (((Enemy) enemies.get(other)).category == 0 && other != k
                                            && ((Enemy) enemies.get(other)).sprite.getX() > ((Enemy) enemies.get(k)).sprite.getX() - 40
                                            && ((Enemy) enemies.get(other)).sprite.getX() < ((Enemy) enemies.get(k)).sprite.getX() + 40
                                            && ((Enemy) enemies.get(other)).sprite.getY() > ((Enemy) enemies.get(k)).sprite.getY() - 40
                                            && ((Enemy) enemies.get(other)).sprite.getY() < ((Enemy) enemies.get(k)).sprite.getY() + 40) {
                                        ((Enemy) enemies.get(other)).hp -= damage;
                                        ((Enemy) enemies.get(other)).poisoned = true;
                                        ((Enemy) enemies.get(other)).poisonTimer = 0;
                                        ((Enemy) enemies.get(other)).hit = true;
                                        ((Enemy) enemies.get(other)).hitTimer = 0;
                                    }
                                }
                            }
                        }
                    }
                    break;
                // Kind 7 uses a plain box hit with no targetId check. It is removed on its first hit.
                case 7:
                    for (int k = 0; k < enemies.size(); k++) {
                        // Needs category 0 and kind < 100. The bullet's targetId is not compared.
                        if (((Enemy) enemies.get(k)).category == 0 && ((Enemy) enemies.get(k)).category == 0 && ((Enemy) enemies.get(k)).kind < 100
                                && ((Bullet) bullets.get(i)).sprite.getX() >= ((Enemy) enemies.get(k)).sprite.getX() - ((Enemy) enemies.get(k)).sprite.width() / 2) {
                            // The hit box uses only the width and height bounds, with no ±10
                            // limits.
                            int bulletX = ((Bullet) bullets.get(i)).sprite.getX();
                            int enemyX = ((Enemy) enemies.get(k)).sprite.getX();
                            // On a hit, only hp and the hit flag and timer change. No status
                            // effect is applied.
                            if (bulletX <= ((Enemy) enemies.get(k)).sprite.width() / 2 + enemyX
                                    && ((Bullet) bullets.get(i)).sprite.getY() >= ((Enemy) enemies.get(k)).sprite.getY() - ((Enemy) enemies.get(k)).sprite.height()
                                    && ((Bullet) bullets.get(i)).sprite.getY() <= ((Enemy) enemies.get(k)).sprite.getY()) {
                                ((Enemy) enemies.get(k)).hp -= damage;
                                ((Enemy) enemies.get(k)).hit = true;
                                ((Enemy) enemies.get(k)).hitTimer = 0;
                                // Units in the column with frame 0 move to 20 above the enemy's
                                // top. Unlike the other kinds, their hitEnemyId is left
                                // unchanged.
                                for (int n = 0; n < units.size(); n++) {
                                    if (((Actor) units.get(n)).frame == 0 && ((Actor) units.get(n)).id == ((Bullet) bullets.get(i)).ownerId) {
                                        if (!((Actor) units.get(n)).hitSprite.isVisible()) {
                                            ((Actor) units.get(n)).hitSprite.setVisible(true);
                                        }
                                        ((Actor) units.get(n)).hitSprite.setPosition(((Enemy) enemies.get(k)).sprite.getX(), ((Enemy) enemies.get(k)).sprite.getY() - 20);
                                        ((Actor) units.get(n)).hitSprite.setFrame(0);
                                    }
                                }
                                // Removes the bullet and stops scanning enemies for it.
                                bullets.remove(i);
                                break;
                            }
                        }
                    }
                    break;
                // Kind 8 acts on every category-0 enemy with its targetId, following the phases of its
                // sprite: state 2 deals damage, state 3 moves unit sprites, and a finished sprite
                // removes the bullet.
                case 8:
                    for (int k = 0; k < enemies.size(); k++) {
                        // No box test is done. Every enemy whose id matches the targetId is affected,
                        // whatever its position.
                        if (((Enemy) enemies.get(k)).category == 0 && ((Enemy) enemies.get(k)).id == ((Bullet) bullets.get(i)).targetId) {
                            // This runs on every call while the sprite stays in state 2, so damage
                            // repeats each call rather than once per bullet.
                            if (((Bullet) bullets.get(i)).sprite.getTick() == 2) {
                                ((Enemy) enemies.get(k)).hp -= damage;
                                ((Enemy) enemies.get(k)).hit = true;
                                ((Enemy) enemies.get(k)).hitTimer = 0;
                                // The radius grows with the bullet's level. Level 0 gives 14 and
                                // level 2 gives (2 + 1) * 14 = 42.
                                int radius = (((Bullet) bullets.get(i)).level + 1) * 14;
                                int column = ((Bullet) bullets.get(i)).ownerId;
                                int lane = ((Bullet) bullets.get(i)).targetId;
                                float angle = ((Bullet) bullets.get(i)).angle;
                                // applyAreaDamage is called once for each matching enemy, using
                                // the bullet's ownerId and targetId and the same damage value.
                                applyAreaDamage(radius, column, damage, lane);
                            }
                            // In state 3, units in the column with frame 0 are moved to 40 above
                            // this enemy's top, frame 0, with hitEnemyId set to the enemy's id.
                            if (((Bullet) bullets.get(i)).sprite.getTick() == 3) {
                                for (int n = 0; n < units.size(); n++) {
                                    if (((Actor) units.get(n)).frame == 0 && ((Actor) units.get(n)).id == ((Bullet) bullets.get(i)).ownerId) {
                                        if (!((Actor) units.get(n)).hitSprite.isVisible()) {
                                            ((Actor) units.get(n)).hitSprite.setVisible(true);
                                        }
                                        ((Actor) units.get(n)).hitSprite.setPosition(((Enemy) enemies.get(k)).sprite.getX(), ((Enemy) enemies.get(k)).sprite.getY() - 40);
                                        ((Actor) units.get(n)).hitSprite.setFrame(0);
                                        ((Actor) units.get(n)).hitEnemyId = ((Enemy) enemies.get(k)).id;
                                    }
                                }
                            }
                            // Once the sprite is finished, the bullet is removed and beamRects is
                            // emptied. The break stops the enemy scan, since index i now refers to
                            // another bullet.
                            if (((Bullet) bullets.get(i)).sprite.isFinished()) {
                                bullets.remove(i);
                                // removeAll with the list itself as the argument removes every
                                // element, leaving beamRects empty.
                                beamRects.removeAll(beamRects);
                                break;
                            }
                        }
                    }
                    break;
                // Kind 9 is the range attack of kind 5, but in state 3 it freezes the enemies it
                // reaches. It has no splash.
                case 9:
                    // As with kind 5, the break at the end of this block skips the finished check
                    // while the sprite is in state 3.
                    if (((Bullet) bullets.get(i)).sprite.getTick() == 3) {
                        for (int n = 0; n < units.size(); n++) {
                            // Every unit whose id matches the column measures from its centerX and
                            // centerY, whatever its frame.
                            if (((Actor) units.get(n)).id == ((Bullet) bullets.get(i)).ownerId) {
                                for (int k = 0; k < enemies.size(); k++) {
                                    if (((Enemy) enemies.get(k)).category == 0) {
                                        // The x point is left + width/2 when centerX >= left,
                                        // otherwise left - width/2. The y point is always top -
                                        // 20. For example, a unit at (130, 200) and an enemy with
                                        // left 100, width 40 and top 200 give the point (120,
                                        // 180), so the distance is sqrt(100 + 400) ≈ 22.4.
                                        if (((Actor) units.get(n)).centerX >= ((Enemy) enemies.get(k)).sprite.getX()) {
                                            Enemy enemy = (Enemy) enemies.get(k);
                                            int unitX = ((Actor) units.get(n)).centerX;
                                            int enemyX = ((Enemy) enemies.get(k)).sprite.getX();
                                            enemy.distance = (float) Math.sqrt(Math.pow(unitX - (((Enemy) enemies.get(k)).sprite.width() / 2 + enemyX), 2.0)
                                                    + Math.pow(((Actor) units.get(n)).centerY - (((Enemy) enemies.get(k)).sprite.getY() - 20), 2.0));
                                        } else {
                                            ((Enemy) enemies.get(k)).distance = (float) Math.sqrt(Math.pow(((Actor) units.get(n)).centerX
                                                    - (((Enemy) enemies.get(k)).sprite.getX() - ((Enemy) enemies.get(k)).sprite.width() / 2), 2.0)
                                                    + Math.pow(((Actor) units.get(n)).centerY - (((Enemy) enemies.get(k)).sprite.getY() - 20), 2.0));
                                        }
                                        // Within Config.attackRange[unit kind][stepCount], the enemy
                                        // takes damage and is frozen with frozenTimer reset to 0.
                                        if (((Enemy) enemies.get(k)).distance <= Config.attackRange[((Actor) units.get(n)).kind][((Actor) units.get(n)).stepCount]) {
                                            ((Enemy) enemies.get(k)).hp -= damage;
                                            ((Enemy) enemies.get(k)).hit = true;
                                            ((Enemy) enemies.get(k)).hitTimer = 0;
                                            ((Enemy) enemies.get(k)).frozen = true;
                                            ((Enemy) enemies.get(k)).frozenTimer = 0;
                                            if (!((Actor) units.get(n)).hitSprite.isVisible()) {
                                                ((Actor) units.get(n)).hitSprite.setVisible(true);
                                            }
                                            // A Cell of the unit's sprite and the enemy's id goes
                                            // into hitMarksKind9, one per frozen enemy.
                                            Cell cell = new Cell(((Actor) units.get(n)).hitSprite, ((Enemy) enemies.get(k)).id);
                                            ((Actor) units.get(n)).hitMarksKind9.add(cell);
                                        }
                                    }
                                }
                            }
                        }
                        // Leaves the switch for this bullet while its state is 3.
                        break;
                    }
                    // Outside state 3, the bullet is removed once its sprite animation is
                    // finished.
                    if (((Bullet) bullets.get(i)).sprite.isFinished()) {
                        bullets.remove(i);
                    }
                    break;
                // Kind 10 works on every category-0 enemy with its targetId on each call. The damage depends
                // on how many qualifying units sit in the column, and the bullet is removed when
                // its sprite is finished.
                case 10:
                    for (int k = 0; k < enemies.size(); k++) {
                        // The hit flag and timer are set even when no unit qualifies and no hp is
                        // lost.
                        if (((Enemy) enemies.get(k)).category == 0 && ((Enemy) enemies.get(k)).id == ((Bullet) bullets.get(i)).targetId) {
                            ((Enemy) enemies.get(k)).hit = true;
                            ((Enemy) enemies.get(k)).hitTimer = 0;
                            // Each unit with frame 0, id equal to the column and an even fireTick
                            // subtracts damage / 20, truncated. With damage 45 and two such units,
                            // hp drops by 2 + 2 = 4, and damage below 20 removes nothing.
                            for (int n = 0; n < units.size(); n++) {
                                if (((Actor) units.get(n)).frame == 0 && ((Actor) units.get(n)).id == ((Bullet) bullets.get(i)).ownerId
                                        && ((Actor) units.get(n)).fireTick % 2 == 0) {
                                    ((Enemy) enemies.get(k)).hp -= damage / 20;
                                }
                            }
                            // This second pass shows the sprite of every frame-0 unit in the
                            // column, but only moves it when fireTick is even.
                            for (int n = 0; n < units.size(); n++) {
                                if (((Actor) units.get(n)).frame == 0 && ((Actor) units.get(n)).id == ((Bullet) bullets.get(i)).ownerId) {
                                    if (!((Actor) units.get(n)).hitSprite.isVisible()) {
                                        ((Actor) units.get(n)).hitSprite.setVisible(true);
                                    }
                                    // A negative even fireTick also passes, because -2 % 2 is 0 in
                                    // Java.
                                    if (((Actor) units.get(n)).fireTick % 2 == 0) {
                                        // Alive units sit 40 above the enemy's top and the others
                                        // sit 20 above it. Both get frame 0 and the enemy's id in
                                        // height.
                                        if (((Actor) units.get(n)).alive) {
                                            ((Actor) units.get(n)).hitSprite.setPosition(((Enemy) enemies.get(k)).sprite.getX(), ((Enemy) enemies.get(k)).sprite.getY() - 40);
                                        } else {
                                            ((Actor) units.get(n)).hitSprite.setPosition(((Enemy) enemies.get(k)).sprite.getX(), ((Enemy) enemies.get(k)).sprite.getY() - 20);
                                        }
                                        ((Actor) units.get(n)).hitSprite.setFrame(0);
                                        ((Actor) units.get(n)).hitEnemyId = ((Enemy) enemies.get(k)).id;
                                    }
                                }
                            }
                            // Once the sprite is finished, the bullet is removed and the break
                            // stops the enemy scan for it.
                            if (((Bullet) bullets.get(i)).sprite.isFinished()) {
                                bullets.remove(i);
                                break;
                            }
                        }
                    }
                    break;
                // Kind 11 is like kind 10 but also poisons. Each qualifying unit spreads poison,
                // without damage, to neighbors within ±40.
                case 11:
                    for (int k = 0; k < enemies.size(); k++) {
                        // Every category-0 enemy whose id is the bullet's targetId is marked as hit, with its timer
                        // reset.
                        if (((Enemy) enemies.get(k)).category == 0 && ((Enemy) enemies.get(k)).id == ((Bullet) bullets.get(i)).targetId) {
                            ((Enemy) enemies.get(k)).hit = true;
                            ((Enemy) enemies.get(k)).hitTimer = 0;
                            // For each frame-0 unit in the column with even fireTick, the enemy
                            // loses damage / 20 and is poisoned with poisonTimer reset.
                            for (int n = 0; n < units.size(); n++) {
                                if (((Actor) units.get(n)).frame == 0 && ((Actor) units.get(n)).id == ((Bullet) bullets.get(i)).ownerId
                                        && ((Actor) units.get(n)).fireTick % 2 == 0) {
                                    ((Enemy) enemies.get(k)).hp -= damage / 20;
                                    ((Enemy) enemies.get(k)).poisoned = true;
                                    ((Enemy) enemies.get(k)).poisonTimer = 0;
                                    // Neighbors inside an open ±40 window on left and top get
                                    // poison only, with the timer reset and no hp loss. The spread
                                    // is repeated for each qualifying unit.
                                    for (int other = 0; other < enemies.size(); other++) {
                                        if (((Enemy) enemies.get(other)).category == 0 && other != k
                                                && ((Enemy) enemies.get(other)).sprite.getX() > ((Enemy) enemies.get(k)).sprite.getX() - 40
                                                && ((Enemy) enemies.get(other)).sprite.getX() < ((Enemy) enemies.get(k)).sprite.getX() + 40
                                                && ((Enemy) enemies.get(other)).sprite.getY() > ((Enemy) enemies.get(k)).sprite.getY() - 40
                                                && ((Enemy) enemies.get(other)).sprite.getY() < ((Enemy) enemies.get(k)).sprite.getY() + 40) {
                                            ((Enemy) enemies.get(other)).poisoned = true;
                                            ((Enemy) enemies.get(other)).poisonTimer = 0;
                                        }
                                    }
                                }
                            }
                            // Unlike kind 10, only units with even fireTick have their sprite shown
                            // here.
                            for (int n = 0; n < units.size(); n++) {
                                if (((Actor) units.get(n)).frame == 0 && ((Actor) units.get(n)).id == ((Bullet) bullets.get(i)).ownerId
                                        && ((Actor) units.get(n)).fireTick % 2 == 0) {
                                    if (!((Actor) units.get(n)).hitSprite.isVisible()) {
                                        ((Actor) units.get(n)).hitSprite.setVisible(true);
                                    }
                                    // Alive units are placed 30 above the enemy's top and the
                                    // others 20 above it. Both get frame 0 and the enemy's id in
                                    // height.
                                    if (((Actor) units.get(n)).alive) {
                                        ((Actor) units.get(n)).hitSprite.setPosition(((Enemy) enemies.get(k)).sprite.getX(), ((Enemy) enemies.get(k)).sprite.getY() - 30);
                                    } else {
                                        ((Actor) units.get(n)).hitSprite.setPosition(((Enemy) enemies.get(k)).sprite.getX(), ((Enemy) enemies.get(k)).sprite.getY() - 20);
                                    }
                                    ((Actor) units.get(n)).hitSprite.setFrame(0);
                                    ((Actor) units.get(n)).hitEnemyId = ((Enemy) enemies.get(k)).id;
                                }
                            }
                            // Once the sprite is finished, the bullet is removed and the break
                            // stops the enemy scan for it.
                            if (((Bullet) bullets.get(i)).sprite.isFinished()) {
                                bullets.remove(i);
                                break;
                            }
                        }
                    }
                    break;
                // Any other kind leaves the bullet untouched, so updateBullets never removes it.
                default:
                    break;
            }
        }
    }


    // ---- from BattleScreen.11.java ----
    /*
     * Runs one battle screen's per-frame logic over shared lists of enemies, units, bullets, effects,
     * board cells and pending drops. The aiming code turns the line from a unit or beam origin to its
     * target into a whole-degree angle, and copies it once into each matching bullet. The hero walker
     * moves a sprite 15 px at a time along the level's path table, kills enemies it overlaps and pays
     * out their gold. Placement gathers offered cells into pendingSpawns, and the tap handlers then
     * hit-test touchX and touchY against those 40 px cells, so beginPlacement must fill the list
     * before a tap is resolved. Other helpers toggle the audio buttons, draw a scrolling text list and
     * pick a display kind.
     */
   /**
    * Shared across screens; each kill adds that enemy's reward, capped at 9999.
    */
   /**
    * Row index into Config.levelPaths, Config.turnTiles and Config.turnDirections.
    */
   /**
    * Sprite walked by moveHero; its bounds are the hero's hit box and its transform selects the
    * facing frames.
    */
   public boolean hasPendingMove;
   public boolean gameEnding;
   public Bitmap frame;
   public boolean flashActive;
   /**
    * Id of the path cell the hero is currently leaving; it is matched against Config.turnTiles to
    * pick a facing while moving vertically.
    */
   public int heroTarget;
   /**
    * 1 faces left with transform 0, and 2 faces right with transform 4.
    */
   /**
    * Current index into Config.levelPaths for the walk: the hero heads from path[lives2] toward
    * path[lives2 - 1] and the walk ends at 1, so it must be at least 1 when moveHero runs or the
    * lookup indexes -1.
    */
   public int lives2;
   public boolean limitReached;
   public byte effectType;
   boolean effectActive;
   boolean effectClosing;
   int effectDuration;
   int effectStartColumn;
   int effectStartRow;
   int effectColumns;
   int effectRows;
   int effectColor;
   int effectTick;
   public Bitmap panelImage;
   public Bitmap tileImage;
   public Bitmap cursorImage;
   public byte cursorType;
   /**
    * Only ever increased in handleTapRemove; any non-zero value sends later remove taps to the
    * limit branch.
    */
   /**
    * Holds Drop entries for the cells offered in the current placement; the tap handlers hit-test
    * against them and empty the list once an action is taken.
    */
   /**
    * soundOff tracks whether music is paused, while soundMuted suppresses the effect sounds played
    * with soundManager.playSound.
    */

   /**
    * Example: a unit at (100,100) and an enemy sprite at (140,160) aim at (140,140), so dx is 40
    * and dy is 40, atan gives 45° and the angle is 45-90 = -45. Overall, 0 points down the screen,
    * -90 right, 90 left and ±180 up. Only enemies in state 0 whose id equals the unit's targetId
    * are aimed at.
    */
   private void updateAngles() {//Initializing unit and enemie's angle of fire 
	   
      for(int unitIndex = 0; unitIndex < this.units.size(); ++unitIndex) {
         for(int enemyIndex = 0; enemyIndex < this.enemies.size(); ++enemyIndex) {
            if(((Enemy)this.enemies.get(enemyIndex)).category == 0 && ((Enemy)this.enemies.get(enemyIndex)).id == ((Actor)this.units.get(unitIndex)).targetId) {
               int unitX = ((Actor)this.units.get(unitIndex)).centerX;
               int unitY = ((Actor)this.units.get(unitIndex)).centerY;
               int enemyX = ((Enemy)this.enemies.get(enemyIndex)).sprite.getX();
               // The aim point sits 20 px above the enemy sprite's position.
               int enemyY = ((Enemy)this.enemies.get(enemyIndex)).sprite.getY() - 20;
               double angle;
               if(enemyX >= unitX) {
                  if(enemyY >= unitY) {
                     // The 1e-5 keeps the divisor non-zero when the enemy is straight above or
                     // below the unit; atan then nears 90°, so an enemy directly below gives 90-90
                     // = 0.
                     angle = Math.atan((float)Math.abs((double)(enemyY - unitY) / ((double)(enemyX - unitX) + 1.0E-5D)));
                     ((Actor)this.units.get(unitIndex)).angle = (int)(Math.toDegrees(angle) - 90.0D);
                  } else if(enemyY < unitY) {
                     angle = Math.atan((float)Math.abs((double)(unitY - enemyY) / ((double)(enemyX - unitX) + 1.0E-5D)));
                     ((Actor)this.units.get(unitIndex)).angle = (int)(-Math.toDegrees(angle) - 90.0D);
                  }
               } else if(unitX > enemyX) {
                  if(enemyY >= unitY) {
                     angle = Math.atan((float)Math.abs((double)(unitY - enemyY) / ((double)(unitX - enemyX) + 1.0E-5D)));
                     ((Actor)this.units.get(unitIndex)).angle = (int)(90.0D - Math.toDegrees(angle));
                  } else if(enemyY < unitY) {
                     angle = Math.atan((float)Math.abs((double)(enemyY - unitY) / ((double)(unitX - enemyX) + 1.0E-5D)));
                     ((Actor)this.units.get(unitIndex)).angle = (int)(Math.toDegrees(angle) + 90.0D);
                  }
               }

               // A bullet is matched by both targetId and ownerId. Its aimed flag makes it take
               // the angle only once, so later frames leave a bullet in flight on its first heading.
               int bulletIndex;
               if(((Actor)this.units.get(unitIndex)).kind == 8) {
                  for(bulletIndex = 0; bulletIndex < this.bullets.size(); ++bulletIndex) {
                     if(((Bullet)this.bullets.get(bulletIndex)).kind == 8 && !((Bullet)this.bullets.get(bulletIndex)).aimed && ((Bullet)this.bullets.get(bulletIndex)).targetId == ((Enemy)this.enemies.get(enemyIndex)).id && ((Bullet)this.bullets.get(bulletIndex)).ownerId == ((Actor)this.units.get(unitIndex)).id) {
                        ((Bullet)this.bullets.get(bulletIndex)).angle = ((Actor)this.units.get(unitIndex)).angle;
                        ((Bullet)this.bullets.get(bulletIndex)).aimed = true;
                     }
                  }
               }

               if(((Actor)this.units.get(unitIndex)).kind == 6) {
                  for(bulletIndex = 0; bulletIndex < this.bullets.size(); ++bulletIndex) {
                     if(((Bullet)this.bullets.get(bulletIndex)).kind == 6 && !((Bullet)this.bullets.get(bulletIndex)).aimed && ((Bullet)this.bullets.get(bulletIndex)).targetId == ((Enemy)this.enemies.get(enemyIndex)).id && ((Bullet)this.bullets.get(bulletIndex)).ownerId == ((Actor)this.units.get(unitIndex)).id) {
                        ((Bullet)this.bullets.get(bulletIndex)).angle = ((Actor)this.units.get(unitIndex)).angle;
                        ((Bullet)this.bullets.get(bulletIndex)).aimed = true;
                     }
                  }
               }

               // Type 2 bullets are aimed only when the shooting unit has alive set.
               if(((Actor)this.units.get(unitIndex)).kind == 2 && ((Actor)this.units.get(unitIndex)).alive) {
                  for(bulletIndex = 0; bulletIndex < this.bullets.size(); ++bulletIndex) {
                     if(((Bullet)this.bullets.get(bulletIndex)).kind == 2 && !((Bullet)this.bullets.get(bulletIndex)).aimed && ((Bullet)this.bullets.get(bulletIndex)).targetId == ((Enemy)this.enemies.get(enemyIndex)).id && ((Bullet)this.bullets.get(bulletIndex)).ownerId == ((Actor)this.units.get(unitIndex)).id) {
                        ((Bullet)this.bullets.get(bulletIndex)).angle = ((Actor)this.units.get(unitIndex)).angle;
                        ((Bullet)this.bullets.get(bulletIndex)).aimed = true;
                     }
                  }
               }
            }
         }
      }

   }

   /**
    * Uses the same quadrant formula from a type 7 bullet's origin to its stored target point,
    * without the 20 px offset. Example: origin (0,0) and target (-30,30) take the originX > endX,
    * endY >= originY branch, so atan(1) = 45° and beamAngle = 90-45 = 45.
    */
   private void updateLineAngles() {//Initializing beam angle of fire 
      for(int bulletIndex = 0; bulletIndex < this.bullets.size(); ++bulletIndex) {
         if(((Bullet)this.bullets.get(bulletIndex)).kind == 7 && !((Bullet)this.bullets.get(bulletIndex)).aimed) {
            ((Bullet)this.bullets.get(bulletIndex)).aimed = true;
            double originX = (double)((Bullet)this.bullets.get(bulletIndex)).originX;
            double originY = (double)((Bullet)this.bullets.get(bulletIndex)).originY;
            double endX = (double)((Bullet)this.bullets.get(bulletIndex)).aimX;
            double endY = (double)((Bullet)this.bullets.get(bulletIndex)).aimY;
            float beamAngle = 0.0F;
            double angle;
            if(endX >= originX) {
               if(endY >= originY) {
                  angle = Math.atan((float)Math.abs((endY - originY) / (endX - originX + 1.0E-5D)));
                  // Truncated to whole degrees before being kept as a float.
                  beamAngle = (float)((int)(Math.toDegrees(angle) - 90.0D));
               } else if(endY < originY) {
                  angle = Math.atan((float)Math.abs((originY - endY) / (endX - originX + 1.0E-5D)));
                  beamAngle = (float)((int)(-Math.toDegrees(angle) - 90.0D));
               }
            } else if(originX > endX) {
               if(endY >= originY) {
                  angle = Math.atan((float)Math.abs((originY - endY) / (originX - endX + 1.0E-5D)));
                  beamAngle = (float)((int)(90.0D - Math.toDegrees(angle)));
               } else if(endY < originY) {
                  angle = Math.atan((float)Math.abs((endY - originY) / (originX - endX + 1.0E-5D)));
                  beamAngle = (float)((int)(Math.toDegrees(angle) + 90.0D));
               }
            }

            ((Bullet)this.bullets.get(bulletIndex)).angle = beamAngle;
         }
      }

   }

   /**
    * Advances the hero one step per call. While fireActive, it also removes every live enemy of
    * type below 50 whose bounds overlap the hero sprite.
    */
   private void moveHero() {
      if(this.fireActive) {
         for(int enemyIndex = 0; enemyIndex < this.enemies.size(); ++enemyIndex) {
            if(((Enemy)this.enemies.get(enemyIndex)).category == 0 && ((Enemy)this.enemies.get(enemyIndex)).kind < 50) {
               Button enemySprite = ((Enemy)this.enemies.get(enemyIndex)).sprite;
               int[] heroBounds = screenKillHero.bounds();
               int heroLeft = heroBounds[0];
               int heroTop = heroBounds[1];
               int heroRight = heroBounds[2];
               int heroBottom = heroBounds[3];
               if(enemySprite.anim.table[enemySprite.frameNo][2] <= 0) {
                  throw new ArrayIndexOutOfBoundsException();
               }

               int[] enemyBounds = enemySprite.bounds();
               int enemyLeft = enemyBounds[0];
               int enemyTop = enemyBounds[1];
               int enemyRight = enemyBounds[2];
               int enemyBottom = enemyBounds[3];
               if(ImageUtil.rectsOverlap(heroLeft, heroTop, heroRight, heroBottom, enemyLeft, enemyTop, enemyRight, enemyBottom) && ((Enemy)this.enemies.get(enemyIndex)).kind < 50) {
                  // Units aimed at the killed enemy drop their attack and target list, so they
                  // stop tracking an id that is about to vanish.
                  for(int unitIndex = 0; unitIndex < this.units.size(); ++unitIndex) {
                     if(((Actor)this.units.get(unitIndex)).targetId == ((Enemy)this.enemies.get(enemyIndex)).id) {
                        ((Actor)this.units.get(unitIndex)).fireTick = 0;
                        ((Actor)this.units.get(unitIndex)).candidates.removeAll(((Actor)this.units.get(unitIndex)).candidates);
                        ((Actor)this.units.get(unitIndex)).locked = false;
                     }
                  }

                  // Example: gold 9990 and reward 15 give 10005, which is not below 9999, so gold
                  // becomes 9999.
                  if(gold + ((Enemy)this.enemies.get(enemyIndex)).rewardValue < 9999) {
                     gold += ((Enemy)this.enemies.get(enemyIndex)).rewardValue;
                  } else {
                     gold = 9999;
                  }

                  // Two effects are queued: the enemy's death effect 20 px above the sprite, and
                  // one carrying the reward value at the sprite position. The sound id is the
                  // enemy type plus 32.
                  Effect deathEffect = new Effect();
                  deathEffect.anim.setPosition(((Enemy)this.enemies.get(enemyIndex)).sprite.getX(), ((Enemy)this.enemies.get(enemyIndex)).sprite.getY() - 20);
                  deathEffect.kind = ((Enemy)this.enemies.get(enemyIndex)).tileId;
                  this.effects.add(deathEffect);
                  if(!this.soundMuted) {
                     GameContext.soundManager.playSound(((Enemy)this.enemies.get(enemyIndex)).kind + 32);
                  }

                  this.effects.add(new Effect(((Enemy)this.enemies.get(enemyIndex)).sprite.getX(), ((Enemy)this.enemies.get(enemyIndex)).sprite.getY(), ((Enemy)this.enemies.get(enemyIndex)).rewardValue));
                  ((Enemy)this.enemies.get(enemyIndex)).sprite = null;
                  this.enemies.remove(enemyIndex);
                  --Config.aliveCount;
               }
            }
         }
      }

      // Cell centres are column*40+20 and row*40+20, so column 3, row 2 gives (140, 100). heroX
      // and heroY snap to the current path cell on every call, while targetX and targetY come from
      // the previous path entry.
      for(int cellIndex = 0; cellIndex < this.cells.size(); ++cellIndex) {
         if(((Tile)this.cells.get(cellIndex)).index == Config.levelPaths[levelIndex][this.lives2]) {
            this.heroX = ((Tile)this.cells.get(cellIndex)).column * 40 + 20;
            this.heroY = ((Tile)this.cells.get(cellIndex)).row * 40 + 20;
            this.heroTarget = ((Tile)this.cells.get(cellIndex)).index;
         }

         if(((Tile)this.cells.get(cellIndex)).index == Config.levelPaths[levelIndex][this.lives2 - 1]) {
            this.targetX = ((Tile)this.cells.get(cellIndex)).column * 40 + 20;
            this.targetY = ((Tile)this.cells.get(cellIndex)).row * 40 + 20;
         }
      }

      // The hero moves only along an axis when the sprite is within 10 px of the target on the
      // other axis, and horizontal moves are tried first. Each step is 15 px and the arrival
      // window spans target-9 to target+9 (19 px), so a step cannot jump past it.
      if(this.heroX > this.targetX && screenKillHero.getY() < this.targetY + 10 && screenKillHero.getY() > this.targetY - 10) {
    	  screenKillHero.move(-15.0D, 0.0D);
         this.heroX = screenKillHero.getX();
         if(this.heroDirection != 1) {
            this.heroDirection = 1;
            screenKillHero.transform = 0;
         }
      } else if(this.heroX < this.targetX && screenKillHero.getY() < this.targetY + 10 && screenKillHero.getY() > this.targetY - 10) {
         screenKillHero.move(15.0D, 0.0D);
         this.heroX = screenKillHero.getX();
         if(this.heroDirection != 2) {
            this.heroDirection = 2;
            screenKillHero.transform = 4;
         }
      } else if(this.heroY > this.targetY && screenKillHero.getX() > this.targetX - 10 && screenKillHero.getX() < this.targetX + 10) {
         screenKillHero.move(0.0D, -15.0D);
         this.heroY = screenKillHero.getY();

         // Vertical moves keep the current facing unless the cell being left is a listed turn
         // tile; its direction then sets transform 0 for 1 and 4 otherwise.
         for(int turnIndex = 0; turnIndex < Config.turnTiles[levelIndex].length; ++turnIndex) {
            if(this.heroTarget == Config.turnTiles[levelIndex][turnIndex] && this.heroDirection != Config.turnDirections[levelIndex][turnIndex]) {
               this.heroDirection = Config.turnDirections[levelIndex][turnIndex];
               if(Config.turnDirections[levelIndex][turnIndex] == 1) {
                  screenKillHero.transform = 0;
               } else {
                  screenKillHero.transform = 4;
               }
            }
         }
      } else if(this.heroY < this.targetY && screenKillHero.getX() > this.targetX - 10 && screenKillHero.getX() < this.targetX + 10) {
         screenKillHero.move(0.0D, 15.0D);
         this.heroY = screenKillHero.getY();

         for(int turnIndex = 0; turnIndex < Config.turnTiles[levelIndex].length; ++turnIndex) {
            if(this.heroTarget == Config.turnTiles[levelIndex][turnIndex] && this.heroDirection != Config.turnDirections[levelIndex][turnIndex]) {
               this.heroDirection = Config.turnDirections[levelIndex][turnIndex];
               if(Config.turnDirections[levelIndex][turnIndex] == 1) {
                  screenKillHero.transform = 0;
               } else {
                  screenKillHero.transform = 4;
               }
            }
         }
      }

      // At index 1 the walk is over: firing stops, the first enemy in state 4 is removed and the
      // hero faces left. Otherwise, once the sprite is inside the window around the target, the
      // index steps back to the next path cell.
      if(this.lives2 == 1) {
         this.fireActive = false;

         for(int enemyIndex = 0; enemyIndex < this.enemies.size(); ++enemyIndex) {
            if(((Enemy)this.enemies.get(enemyIndex)).category == 4) {
               this.enemies.remove(enemyIndex);
               break;
            }
         }

         this.heroDirection = 1;
         screenKillHero.transform = 0;
      } else if(screenKillHero.getX() > targetX - 10 && screenKillHero.getX() < targetX + 10 && screenKillHero.getY() < targetY + 10 && screenKillHero.getY() > targetY - 10) {
    	  --lives2;
      }

   }

   /**
    * Offers every empty cell (state 0) as a Drop. On level 0 during a boss wave, tile 28 is
    * offered even when occupied. A non-empty offer uses one of controller.randomTowerItems and enables
    * acting, while an empty one sets noEmptyCell; flashActive is set either way. The list
    * is appended to, not cleared first.
    */
   private void beginPlacement() {
	   
      for(int cellIndex = 0; cellIndex < cells.size(); ++cellIndex) {
         if(((Tile)cells.get(cellIndex)).state == 0) {
        	 pendingSpawns.add(new Drop(((Tile)cells.get(cellIndex)).index, ((Tile)cells.get(cellIndex)).row, ((Tile)cells.get(cellIndex)).column));
         }

         if(levelIndex == 0) {
            if(bossWave && ((Tile)cells.get(cellIndex)).index == 28 && ((Tile)cells.get(cellIndex)).state != 0) {
            	pendingSpawns.add(new Drop(((Tile)cells.get(cellIndex)).index, ((Tile)cells.get(cellIndex)).row, ((Tile)cells.get(cellIndex)).column));
            }
         }
      }
      if(pendingSpawns.size() != 0) {
         controller.randomTowerItems--;
         hasPendingMove = true;
         flashActive = true;
      } else {
         noEmptyCell = true;
         flashActive = true;
      }
   }

   /**
    * A touch hits a drop's cell only when strictly inside its 40 px square, so edges don't count:
    * touch (85, 50) hits column 2, row 1 (x 80..120, y 40..80). The loop doesn't stop at a hit, so
    * if several drops share a cell, the last one's tileId wins.
    */
   private void handleTapSelect() {
      for(int cellIndex = 0; cellIndex < this.pendingSpawns.size(); ++cellIndex) {
         if(this.touchX > ((Drop)this.pendingSpawns.get(cellIndex)).column * 40 && this.touchX < ((Drop)this.pendingSpawns.get(cellIndex)).column * 40 + 40 && this.touchY > ((Drop)this.pendingSpawns.get(cellIndex)).row * 40 && this.touchY < ((Drop)this.pendingSpawns.get(cellIndex)).row * 40 + 40) {
        	this.towerTypeId = ((Drop)this.pendingSpawns.get(cellIndex)).tileId;
            this.bossAnim.setPosition(((Drop)this.pendingSpawns.get(cellIndex)).column * 40 + 20, ((Drop)this.pendingSpawns.get(cellIndex)).row * 40 + 20);
            this.bossAnim.setFrame(0);
            this.bossAnim.setVisible(true);
            if(!this.soundMuted) {
               GameContext.soundManager.playSound(3);
            }
         }
      }

   }

   /**
    * Resolves the drop under the touch to the unit whose id equals its unitId. Only the first cell
    * that is hit is handled, because of the break below.
    */
   private void handleTapRemove() {
      for(int cellIndex = 0; cellIndex < this.pendingSpawns.size(); ++cellIndex) {
         if(this.touchX > ((Drop)this.pendingSpawns.get(cellIndex)).column * 40 && this.touchX < ((Drop)this.pendingSpawns.get(cellIndex)).column * 40 + 40 && this.touchY > ((Drop)this.pendingSpawns.get(cellIndex)).row * 40 && this.touchY < ((Drop)this.pendingSpawns.get(cellIndex)).row * 40 + 40) {
            for(int unitIndex = 0; unitIndex < this.units.size(); ++unitIndex) {
               if(((Actor)this.units.get(unitIndex)).id == ((Drop)this.pendingSpawns.get(cellIndex)).unitId) {
                  // The scan includes the unit itself, and the break makes one tap add at most 1.
                  // In moreIsBetter mode no scan runs, so the tap succeeds whenever duplicateCount is
                  // still 0.
                  if(!controller.moreIsBetter) {
                     // count another unit of the same type that is already at full level
                     for(int otherIndex = 0; otherIndex < this.units.size(); ++otherIndex) {
                        if(((Actor)this.units.get(otherIndex)).kind == ((Actor)this.units.get(unitIndex)).kind && ((Actor)this.units.get(otherIndex)).alive) {
                        	this.duplicateCount = this.duplicateCount + 1;
                           break;
                        }
                     }
                  }
                  
                  // On success the unit is marked for upgrade, the placement flags are cancelled,
                  // pendingSpawns is emptied and one of controller.wandItems is spent. Returning
                  // here stops the loops over the list that was just cleared.
                  if(this.duplicateCount == 0) {
                     ((Actor)this.units.get(unitIndex)).visible = true;
                     this.aborted = true;
                     this.canAct = false;
                     this.cellPicked = false;
                     this.bonusReady = false;
                     this.pendingSpawns.removeAll(this.pendingSpawns);
                     ((Actor)this.units.get(unitIndex)).shadowSprite.setFrame(0);
                     ((Actor)this.units.get(unitIndex)).effectSprite.setFrame(0);
                     controller.wandItems--;
                     return;
                  }

                  // Otherwise the limit is flagged and the UI is switched to stage 3.
                  this.limitReached = true;
                  _Project.stage = 3;
                  _Project.instance.sendUiMessage();
               }
            }
            break;
         }
      }

   }

   /**
    * Sets the unit behind the touched drop to state 2, moves bossAnim onto that cell, clears the
    * offer and spends one of controller.maxLevelItems. A hit cell with no matching unit still
    * returns, so only the first hit is ever considered.
    */
   private void handleTapHighlight() {
      for(int cellIndex = 0; cellIndex < this.pendingSpawns.size(); ++cellIndex) {
         if(this.touchX > ((Drop)this.pendingSpawns.get(cellIndex)).column * 40 && this.touchX < ((Drop)this.pendingSpawns.get(cellIndex)).column * 40 + 40 && this.touchY > ((Drop)this.pendingSpawns.get(cellIndex)).row * 40 && this.touchY < ((Drop)this.pendingSpawns.get(cellIndex)).row * 40 + 40) {
            for(int unitIndex = 0; unitIndex < this.units.size(); ++unitIndex) {
               if(((Actor)this.units.get(unitIndex)).id == ((Drop)this.pendingSpawns.get(cellIndex)).unitId) {
                  ((Actor)this.units.get(unitIndex)).stepCount = 2;
                  this.bossAnim.setPosition(((Drop)this.pendingSpawns.get(cellIndex)).column * 40 + 20, ((Drop)this.pendingSpawns.get(cellIndex)).row * 40 + 20);
                  this.bossAnim.setFrame(0);
                  this.bossAnim.setVisible(true);
                  this.gameEnding = false;
                  this.cellPicked = false;
                  this.bonusReady = false;
                  this.pendingSpawns.removeAll(this.pendingSpawns);
                  if(!this.soundMuted) {
                     GameContext.soundManager.playSound(3);
                  }

                  controller.maxLevelItems--;
                  return;
               }
            }
            return;
         }
      }

   }

   private void toggleSoundButton() {//if tap sound button
      // The hit box is the 40 px square x 170..210, y 235..275, with edges excluded. The click
      // plays before the toggle, subject to soundMuted.
      if(this.touchX > 170 && this.touchX < 210 && this.touchY > 235 && this.touchY < 275) {
         if(!this.soundMuted) {
            GameContext.soundManager.playSound(2);
         }

         // Frames 6 and 7 alternate, and soundOff decides whether music is resumed or paused.
         if(this.soundButton.state == 6) {
            this.soundButton.setFrame(7);
         } else {
            this.soundButton.setFrame(6);
         }

         if(this.soundOff) {
            this.soundOff = false;
            GameContext.soundManager.resumeMusic();
         } else {
            this.soundOff = true;
            GameContext.soundManager.pauseMusic((byte)1);
         }
      }

   }

   private void toggleMusicButton() {//if tap music button
      // Uses the 40 px square x 220..260, y 235..275, where frame 8 means effect sounds are on.
      if(this.touchX > 220 && this.touchX < 260 && this.touchY > 235 && this.touchY < 275) {
         if(this.musicButton.state == 8) {
        	 this.musicButton.setFrame(9);
            this.soundMuted = true;
         } else {
        	 this.musicButton.setFrame(8);
            this.soundMuted = false;
         }

         // The click plays after the flip, so it is heard only when effect sounds are turned back
         // on.
         if(!this.soundMuted) {
            GameContext.soundManager.playSound(2);
         }
      }

   }

   final void drawTextPage() {
      for(int line = 0; line < controller.textPages[controller.page].length; ++line) {
         int lineY = controller.textY + line * 18 - this.scrollOffset;
         if(lineY >= controller.clipTop && lineY <= controller.clipTop + controller.clipHeight - 18) {
        	 ImageUtil.drawString(this.canvas, controller.textPages[controller.page][line], controller.textX, lineY, Color.WHITE, Color.BLACK, 0);
         }
      }

   }

   /**
    * Stores the sound mode globally, then picks a kind from ImageUtil.randomIndex(1), never
    * reversed.
    */
   public final void setMode(byte soundMode) {
	   GameContext.pendingInput = soundMode;
      this.setKind(ImageUtil.randomIndex(1), false);
   }

   /**
    * Resets effectTick and sets effectActive. Each kind assigns only some of the size, gap and colour
    * fields, so any it skips keep values from an earlier kind. Kinds outside 1..6 change only the
    * stored effectType and flags, and the byte cast wraps kinds above 127.
    */
   final void setKind(int kind, boolean reversed) {
      this.effectType = (byte)kind;
      this.effectClosing = reversed;
      this.effectActive = true;
      this.effectTick = 0;
      switch(kind) {
      case 1:
         this.effectDuration = 7;
         this.effectStartRow = 16;
         this.effectRows = 2;
         this.effectColor = Color.BLACK;
         break;
      case 2:
         this.effectDuration = 7;
         this.effectStartColumn = 16;
         this.effectColumns = 2;
         this.effectColor = Color.BLACK;
         break;
      case 3:
         this.effectDuration = 7;
         this.effectStartRow = 32;
         this.effectRows = 8;
         this.effectColor = Color.BLACK;
         break;
      case 4:
         this.effectDuration = 7;
         this.effectStartColumn = 30;
         this.effectColumns = 6;
         this.effectColor = Color.BLACK;
         break;
      case 5:
         this.effectDuration = 7;
         this.effectStartColumn = 24;
         this.effectColumns = 3;
         this.effectStartRow = 32;
         this.effectRows = 4;
         this.effectColor = Color.BLACK;
         break;
      case 6:
         this.effectDuration = 15;
         this.effectColor = Color.BLACK;
      default:
      }
   }


    // ---- from BattleScreen.12.java ----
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
    // Battle screen: this section handles touch input on the item bar, the in-game menu,
    // the result panels, the dialog and the tutorial steps.
    /**
     * Static, so it is shared across instances. While the in-game menu is open it hands press and
     * release handling to handlePress and handleRelease instead of the resume, restart and quit
     * rows and the sound toggles.
     */
    /**
     * Step counter read by the tutorial switch in onTouch. Each case from 0 to 12 waits for a tap
     * in its own region and most of them increment it; any other value falls to the default case
     * and does nothing.
     */
    /**
     * Position of the tutorial guide, always set together with popupType: (160, 160) with cell
     * 52 at step 0, and (160, 80) with cell 28 at steps 5 and 11.
     */
    /**
     * Paid by the tutorial upgrade at step 1 and raised by 160 at step 11. The gold item is
     * refused with a message once this reaches 9999.
     */
    /**
     * The heal item only works while this is below 10, so a heal never lifts it past 10. After a
     * heal the value also picks the frame shown by every unit of kind 1.
     */
    /**
     * Reset to 0 by the restart row of the in-game menu just before setMode((byte) 12) is called.
     */
    /**
     * Selects the row of Config.levelPaths used when summoning and the row of Config.dialogs used by
     * the dialog. Levels 0 and 1 get extra handling when their dialog closes.
     */
    /**
     * Static effect moved to the centre of the summon cell and rewound to frame 0 whenever a
     * summon starts.
     */
    /**
     * Index into Config.dialogs[levelIndex]. When it already holds the last index, the next tap
     * closes the dialog instead of advancing.
     */
    /**
     * Reset to 0 on every release that hits the dialog's next button, whether the dialog advances
     * or closes.
     */
    public int pageZoomStep;
    /**
     * Until this is true, both presses and releases ignore everything except the interruption
     * branch.
     */
    /**
     * Per-slot locks: evolveLocked gates the evolve slot, placeLocked the place slot, and
     * itemsLocked the gold, summon, upgrade and heal slots. The tutorial clears evolveLocked at
     * step 9 and itemsLocked at step 12.
     */
    public boolean evolveLocked;
    public boolean baseHintShown;
    public boolean bossSeen;
    /**
     * Blocks every item-bar highlight and action as well as the base tap. Here it is cleared when
     * the OK button of tutorial step 10 is tapped.
     */
    /**
     * Both handlers act only while this is 0. Every release sets it to 1 and this method never
     * sets it back, so it works as a latch that lets through one release.
     */
    int inputState;
    public Button loseLeftButton;
    public Button loseRightButton;
    /**
     * Its visibility decides which victory button a press can highlight: the left one while
     * visible, the right one otherwise.
     */
    /**
     * If any of dialogShown, gameLost or levelUpShown is set, input goes to the result-panel
     * branch instead of the menu or the item bar.
     */
    public boolean levelUpShown;
    public Button winLeftButton;
    public Button menuToggleButton;
    /**
     * Flipped by the pause button, which shows frame 3 while this is true and frame 2 while it is
     * false. This method reads it only for that toggle.
     */
    public boolean inMenu;
    /**
     * Opened and closed by the menu button, and closed by the resume and restart rows. While true,
     * releases handle the menu rows instead of the item bar.
     */
    public boolean hudVisible;
    /**
     * Flipped by the speed button. Turning it on sets GameView.maxFps to 40; turning it off
     * sets it back to 20.
     */
    public boolean bossMode;
    /**
     * Opened by tapping the base. Outside the tutorial it sends presses to handleHover and
     * releases to handleTap.
     */
    /**
     * While hasPendingMove, gameEnding or canAct is set, the next release skips the item bar and goes to
     * handleTapSelect, handleTapHighlight or handleTapRemove respectively.
     */
    public boolean hintShown;
    /**
     * touchX and touchY hold the release position. Once a tap is consumed they are set to -1,
     * which lies outside every region tested later in the same release.
     */
    /**
     * Press position in logical coordinates, used only to choose which button to highlight.
     */
    /**
     * Cell the tutorial is working on. Step 1 upgrades the tower whose hp equals this value.
     */
    /**
     * cellSelected and cellHighlighted are both cleared by the summon, heal, speed, pause and menu
     * buttons, and by the forced upgrade at tutorial step 12.
     */
    public boolean cellSelected;
    public boolean cellHighlighted;
    public Button healItemButton;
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
    public Button wandItemButton;
    public Button screenKillItemButton;
    public Button randomTowerItemButton;
    public Button coinItemButton;
    public Bitmap backgroundImage;
    /**
     * Counts maxed towers while upgrade markers are built. It is reset to 0 whenever an upgradable
     * tower gets a marker, and it is compared with units.size() to decide on the all-maxed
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
    /**
     * Bottom-centre of the base tap box, which spans 40 units across and 60 upward. With baseX 400
     * and baseY 200, a tap at (410, 170) opens the base menu.
     */
    public int baseX;
    public int baseY;
    public Button healEffect;
    /**
     * A summon tap is accepted only when fireActive, menuActive and bombActive are all
     * false. A successful summon sets menuActive.
     */
    /**
     * Set to the last index of the level path so the summoned unit starts at the end of the path.
     */
    /**
     * Hover position, cleared to -1 at the end of every release.
     */
    /**
     * While set, presses are ignored and any release does nothing but resume music (unless muted)
     * and clear this flag.
     */
    public boolean pauseScreenShown;
    /**
     * Set whenever an empty item counter opens another page. It blocks press handling and sends
     * releases to the interruption branch, which does not clear it.
     */
    /**
     * While true, presses only highlight the dialog's next button and releases only advance or
     * close the dialog.
     */
    /**
     * While true, releases go to the tutorial switch even if the base menu is open, and presses
     * highlight nothing.
     */
    private boolean upgradeTapped;
    /**
     * Reset to 0 when the level-0 dialog closes and the tutorial starts.
     */
    private int bannerSlideStep;
    public boolean musicStarted;
    public boolean effectsLoaded;
    /**
     * Checked only on release, so presses still highlight buttons while it is set.
     */
    public boolean inputBlocked;
    public Bitmap[] towerImages;
    public Bitmap pathImage;
    public Bitmap menuImage;
    public Button waveButton;
    public Bitmap hudImage;
    /**
     * Raw lists cast on every access: enemies hold Enemy, units hold Actor, cells hold Tile,
     * pendingSpawns hold Drop and pickups hold Obstacle.
     */
    /**
     * soundMuted guards every playSound call here. soundOff only stops resumeMusic from running
     * after an interruption.
     */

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
            downX = (int) (event.getX() / GameView.scaleX);
            downY = (int) (event.getY() / GameView.scaleY);
            // Presses are ignored while interrupted, loading, leaving for another page, latched by
            // inputState, or before the battle has started.
            if (!pauseScreenShown && !loading && !gameOver && inputState == 0 && inBattle) {
                if (!dialogOpen) {
                    if (!bannerPending) {
                        if (!aborted) {
                            if (!cutsceneActive) {
                                if (!dialogShown && !gameLost && !levelUpShown) {
                                    if (!hudVisible) {
                                        // The six item-bar slots are 35 units wide on a 45-unit
                                        // pitch from x 90: evolve 90, summon 135, place 180, gold
                                        // 225, upgrade 270, heal 315, all between y 280 and 320.
                                        // Each press frame is the odd frame right after that
                                        // button's idle frame, which the release restores.
                                        if (downX > 90 && downX < 125 && downY > 280 && downY < 320 && !controlsLocked) {
                                            wandItemButton.setFrame(1);
                                        }
                                        if (downX > 135 && downX < 170 && downY > 280 && downY < 320 && !controlsLocked) {
                                            screenKillItemButton.setFrame(3);
                                        }
                                        if (downX > 180 && downX < 215 && downY > 280 && downY < 320 && !controlsLocked) {
                                            randomTowerItemButton.setFrame(5);
                                        }
                                        if (downX > 225 && downX < 260 && downY > 280 && downY < 320 && !controlsLocked) {
                                            coinItemButton.setFrame(7);
                                        }
                                        if (downX > 270 && downX < 305 && downY > 280 && downY < 320 && !controlsLocked) {
                                            maxLevelItemButton.setFrame(9);
                                        }
                                        if (downX > 315 && downX < 350 && downY > 280 && downY < 320 && !controlsLocked) {
                                            healItemButton.setFrame(11);
                                        }
                                    } else if (!helpShown) {
                                        // A menu row is highlighted only while it shows its idle
                                        // frame (0, 2 or 4), so a repeated press leaves any other
                                        // frame alone.
                                        if (downX > 175 && downX < 305 && downY > 100 && downY < 140 && resumeButton.state == 0) {
                                            resumeButton.setFrame(1);
                                        }
                                        if (downX > 175 && downX < 305 && downY > 145 && downY < 185 && restartButton.state == 2) {
                                            restartButton.setFrame(3);
                                        }
                                        if (downX > 175 && downX < 305 && downY > 190 && downY < 230 && quitButton.state == 4) {
                                            quitButton.setFrame(5);
                                        }
                                        // The sound and music toggles are handed off on both press
                                        // and release, in the same order.
                                        toggleSoundButton();
                                        toggleMusicButton();
                                        handleHelpToggle();
                                    } else {
                                        // With the help panel shown, the menu rows here are skipped and
                                        // handlePress takes the press.
                                        handlePress();
                                    }
                                } else {
                                    if (dialogShown) {
                                        if (victoryButtons.isVisible()) {
                                            // Result buttons share the band y 240–270; the left
                                            // one spans x 98–222 and the right one x 268–392.
                                            if (downX > 98 && downX < 222 && downY > 240 && downY < 270) {
                                                winLeftButton.setFrame(1);
                                            }
                                        } else if (downX > 268 && downX < 392 && downY > 240 && downY < 270) {
                                            winRightButton.setFrame(3);
                                        }
                                    }
                                    if (gameLost) {
                                        if (downX > 98 && downX < 222 && downY > 240 && downY < 270) {
                                            loseLeftButton.setFrame(1);
                                        }
                                    } else if (downX > 268 && downX < 392 && downY > 240 && downY < 270) {
                                        loseRightButton.setFrame(3);
                                    }
                                }
                            } else {
                                // When the base menu is open, the press goes to handleHover
                                // instead of any highlight here.
                                handleHover();
                            }
                        }
                    } else if (cutsceneActive && !bannerPending) {
                        handleHover();
                    }
                } else if (downX > 240 - confirmButton.width() / 2 && downX < confirmButton.width() / 2 + 240
                        && downY > confirmButton.getY() - confirmButton.height() && downY < confirmButton.getY()) {
                    confirmButton.setFrame(1);
                }
            }
        }
        // release: run the action of the touched button
        if (event.getAction() == 1) {
            // The release position uses the same scaling as the press, so press and release boxes
            // line up.
            touchX = (int) (event.getX() / GameView.scaleX);
            touchY = (int) (event.getY() / GameView.scaleY);
            // The wave-6 stop of level 0 waits for a tap, which ends it, marks the tutorial as shown
            // and is consumed.
            if (tutorialHalted) {
                tutorialHalted = false;
                controller.tutorialShown = true;
                touchX = -1;
                touchY = -1;
            }
            // inputBlocked is checked only here, so it stops actions but not the press highlights.
            if (inputState == 0 && !inputBlocked) {
                if (!pauseScreenShown && !loading && !gameOver) {
                    if (inBattle) {
                        if (!dialogOpen) {
                            if (!bannerPending) {
                                if (!cutsceneActive) {
                                    if (!dialogShown && !gameLost && !levelUpShown) {
                                        if (!hudVisible) {
                                            if (!hasPendingMove && !gameEnding && !canAct) {
                                                // The base box is 40 wide and 60 tall above baseY.
                                                // Opening the base menu consumes the tap by moving
                                                // touchX and touchY to -1, so the pickup and bar
                                                // checks below miss.
                                                if (touchX > baseX - 20 && touchX < baseX + 20 && touchY > baseY - 60 && touchY < baseY
                                                        && !helpShown && !hudVisible && !controlsLocked) {
                                                    cutsceneActive = true;
                                                    touchX = -1;
                                                    touchY = -1;
                                                }
                                                int i = 0;
                                                // Only the first pickup whose 40-by-40 box above its
                                                // sprite holds the tap is collected. Misses move on
                                                // to the next index, and a hit consumes the tap and
                                                // ends the search.
                                                while (i < pickups.size()) {
                                                    if (touchX <= ((Obstacle) pickups.get(i)).sprite.getX() - 20
                                                            || touchX >= ((Obstacle) pickups.get(i)).sprite.getX() + 20
                                                            || touchY <= ((Obstacle) pickups.get(i)).sprite.getY() - 40
                                                            || touchY >= ((Obstacle) pickups.get(i)).sprite.getY()) {
                                                        i++;
                                                        continue;
                                                    }
                                                    ((Obstacle) pickups.get(i)).collected = true;
                                                    ((Obstacle) pickups.get(i)).timer = 0;
                                                    if (!soundMuted) {
                                                        GameContext.soundManager.playSound(9);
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
                                                // gameOver then diverts every later event.
                                                if (touchX > 180 && touchX < 215 && touchY > 280 && touchY < 320 && !placeLocked && !controlsLocked) {
                                                    if (!soundMuted) {
                                                        GameContext.soundManager.playSound(2);
                                                    }
                                                    if (controller.randomTowerItems <= 0) {
                                                        if (!controlsLocked) {
                                                            gameOver = true;
                                                            _Project.stage = 6;
                                                            _Project.instance.sendUiMessage();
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
                                                        GameContext.soundManager.playSound(2);
                                                    }
                                                    if (controller.maxLevelItems <= 0) {
                                                        if (!controlsLocked) {
                                                            gameOver = true;
                                                            _Project.stage = 8;
                                                            _Project.instance.sendUiMessage();
                                                        }
                                                    } else if (units.size() != 0) {
                                                        // mark every tower that can still be upgraded
                                                        for (int j = 0; j < cells.size(); j++) {
                                                            for (int t = 0; t < units.size(); t++) {
                                                                if (((Actor) units.get(t)).hp == ((Tile) cells.get(j)).index
                                                                        && ((Actor) units.get(t)).stepCount != 2) {
                                                                    pendingSpawns.add(new Drop(((Tile) cells.get(j)).index, ((Tile) cells.get(j)).row,
                                                                            ((Tile) cells.get(j)).column, ((Actor) units.get(t)).id));
                                                                    gameEnding = true;
                                                                    flashActive = true;
                                                                    maxedTowerCount = 0;
                                                                } else if (((Actor) units.get(t)).hp == ((Tile) cells.get(j)).index
                                                                        && ((Actor) units.get(t)).stepCount == 2) {
                                                                    maxedTowerCount++;
                                                                }
                                                            }
                                                        }
                                                        // Worked case, starting from 0: three towers all at
                                                        // level 2 add up to 3 with no reset, which matches
                                                        // units.size(). Only the all-maxed message appears
                                                        // and gameEnding stays false.
                                                        if (maxedTowerCount == units.size()) {
                                                            allMatched = true;
                                                            flashActive = true;
                                                        }
                                                    }
                                                }
                                                // Evolving needs controller.summonPower and a
                                                // positive wandItems. Otherwise the tap opens page
                                                // 2 when evolving is locked, or page 4 when the
                                                // count is empty.
                                                if (touchX > 90 && touchX < 125 && touchY > 280 && touchY < 320 && !evolveLocked && !controlsLocked) {
                                                    if (!soundMuted) {
                                                        GameContext.soundManager.playSound(2);
                                                    }
                                                    if (controller.summonPower) {
                                                        if (controller.wandItems > 0) {
                                                            // mark every fully upgraded tower that has not evolved yet
                                                            for (int j = 0; j < cells.size(); j++) {
                                                                if (units.size() != 0) {
                                                                    for (int t = 0; t < units.size(); t++) {
                                                                        if (!((Actor) units.get(t)).alive && ((Actor) units.get(t)).hp
                                                                                == ((Tile) cells.get(j)).index
                                                                                && ((Actor) units.get(t)).stepCount == 2) {
                                                                            evolvedTowerCount = 0;
                                                                            pendingSpawns.add(new Drop(((Tile) cells.get(j)).index,
                                                                                    ((Tile) cells.get(j)).row, ((Tile) cells.get(j)).column,
                                                                                    ((Actor) units.get(t)).id));
                                                                            canAct = true;
                                                                            flashActive = true;
                                                                        }
                                                                    }
                                                                }
                                                            }
                                                            // canAct was false on entry, because the bar only
                                                            // runs when no mode is active. Still being false
                                                            // here therefore means no tower was marked.
                                                            if (!canAct) {
                                                                for (int j = 0; j < units.size(); j++) {
                                                                    if (((Actor) units.get(j)).alive) {
                                                                        evolvedTowerCount++;
                                                                    }
                                                                }
                                                                // For example, two towers that have both evolved
                                                                // give a count of 2 and the all-evolved message; one
                                                                // evolved tower out of two gives the no-maxed
                                                                // message instead.
                                                                if (evolvedTowerCount == units.size()) {
                                                                    allLocked = true;
                                                                    flashActive = true;
                                                                } else {
                                                                    retryFlag = true;
                                                                    flashActive = true;
                                                                }
                                                            }
                                                        } else if (!controlsLocked) {
                                                            gameOver = true;
                                                            _Project.stage = 4;
                                                            _Project.instance.sendUiMessage();
                                                        }
                                                    } else if (!controlsLocked) {
                                                        gameOver = true;
                                                        _Project.stage = 2;
                                                        _Project.instance.sendUiMessage();
                                                    }
                                                }
                                                // The gold slot is also blocked while moveSprite is
                                                // playing, so a second tap cannot spend another item
                                                // during the effect.
                                                if (touchX > 225 && touchX < 260 && touchY > 280 && touchY < 320 && !itemsLocked && !controlsLocked
                                                        && !moveSprite.isVisible()) {
                                                    if (!soundMuted) {
                                                        GameContext.soundManager.playSound(2);
                                                    }
                                                    if (controller.coinItems <= 0) {
                                                        if (!controlsLocked) {
                                                            gameOver = true;
                                                            _Project.stage = 7;
                                                            _Project.instance.sendUiMessage();
                                                        }
                                                    } else if (gold < 9999) {
                                                        // Only the counter and the effect change here; this
                                                        // method never changes gold for this item.
                                                        controller.coinItems--;
                                                        moveSprite.setVisible(true);
                                                    } else {
                                                        bombWarning = true;
                                                        flashActive = true;
                                                    }
                                                }
                                                // Summon is refused while a summon is active,
                                                // pending or cooling down, on top of the usual slot
                                                // and lock checks.
                                                if (!fireActive && !menuActive && !bombActive && touchX > 135 && touchX < 170 && touchY > 280 && touchY < 320
                                                        && !itemsLocked && !controlsLocked) {
                                                    if (!soundMuted) {
                                                        GameContext.soundManager.playSound(2);
                                                    }
                                                    if (controller.screenKillItems <= 0) {
                                                        if (!controlsLocked) {
                                                            gameOver = true;
                                                            _Project.stage = 5;
                                                            _Project.instance.sendUiMessage();
                                                        }
                                                    } else if (!controlsLocked) {
                                                        // Config.aliveCount must be non-zero. Otherwise the
                                                        // summon is refused with noMoves and the
                                                        // counter is kept.
                                                        if (Config.aliveCount != 0) {
                                                            controller.screenKillItems--;
                                                            // summon a unit on the last cell of the level's path
                                                            for (int j = 0; j < cells.size(); j++) {
                                                                if (((Tile) cells.get(j)).index == Config.levelPaths[levelIndex][Config.levelPaths[levelIndex].length - 1]) {
                                                                    // Cells are 40 units square. The marker sits at the
                                                                    // cell's bottom edge and the effect and unit at its
                                                                    // centre, so column 3, row 2 gives the marker (140,
                                                                    // 120) and the centre (140, 100).
                                                                    animSprite.setPosition(((Tile) cells.get(j)).column * 40 + 20,
                                                                            ((Tile) cells.get(j)).row * 40 + 40);
                                                                    screenKillHero.setPosition(((Tile) cells.get(j)).column * 40 + 20,
                                                                            ((Tile) cells.get(j)).row * 40 + 20);
                                                                    screenKillHero.setFrame(0);
                                                                    lives2 = Config.levelPaths[levelIndex].length - 1;
                                                                    // The summoned unit's fields are set by hand:
                                                                    // maxHp is copied from hp so the unit starts
                                                                    // at full health.
                                                                    Enemy unit = new Enemy(4, 0);
                                                                    unit.sprite.setPosition(((Tile) cells.get(j)).column * 40 + 20,
                                                                            ((Tile) cells.get(j)).row * 40 + 20);
                                                                    unit.speed = summonSpeed;
                                                                    unit.hp = 10000;
                                                                    unit.maxHp = unit.hp;
                                                                    unit.damage = 15;
                                                                    unit.pathIndex = lives2;
                                                                    enemies.add(unit);
                                                                }
                                                            }
                                                            if (!soundMuted) {
                                                                GameContext.soundManager.playSound(4);
                                                            }
                                                            // Setting menuActive here keeps further summon
                                                            // taps out until it is cleared.
                                                            menuActive = true;
                                                            cellHighlighted = false;
                                                            cellSelected = false;
                                                        } else {
                                                            noMoves = true;
                                                            flashActive = true;
                                                        }
                                                    }
                                                }
                                                // With no heals left, the tap opens page 9.
                                                // Otherwise it adds one life if lives is below 10,
                                                // or shows speedWarning.
                                                if (touchX > 315 && touchX < 350 && touchY > 280 && touchY < 320 && !itemsLocked && !controlsLocked) {
                                                    if (!soundMuted) {
                                                        GameContext.soundManager.playSound(2);
                                                    }
                                                    if (controller.healItems <= 0) {
                                                        if (!controlsLocked) {
                                                            gameOver = true;
                                                            _Project.stage = 9;
                                                            _Project.instance.sendUiMessage();
                                                        }
                                                    } else if (lives < 10) {
                                                        lives++;
                                                        controller.healItems--;
                                                        Button effect = this.healEffect;
                                                        // The heal effect is rewound to its first image. An
                                                        // empty image sequence throws
                                                        // ArrayIndexOutOfBoundsException instead of reading
                                                        // index 0.
                                                        if (effect.sequenceLength() <= 0) {
                                                            throw new ArrayIndexOutOfBoundsException();
                                                        }
                                                        effect.sequenceIndex = 0;
                                                        effect.showFrame(effect.frameAt(effect.sequenceIndex));
                                                        // the base sprite shows how many lives are left
                                                        if (lives >= 5 && lives <= 9) {
                                                            for (int j = 0; j < enemies.size(); j++) {
                                                                if (((Enemy) enemies.get(j)).category == 1) {
                                                                    ((Enemy) enemies.get(j)).sprite.setFrame(1);
                                                                }
                                                            }
                                                        } else if (lives < 5 && lives > 0) {
                                                            for (int j = 0; j < enemies.size(); j++) {
                                                                if (((Enemy) enemies.get(j)).category == 1) {
                                                                    ((Enemy) enemies.get(j)).sprite.setFrame(2);
                                                                }
                                                            }
                                                        } else if (lives == 0) {
                                                            for (int j = 0; j < enemies.size(); j++) {
                                                                if (((Enemy) enemies.get(j)).category == 1) {
                                                                    ((Enemy) enemies.get(j)).sprite.setFrame(3);
                                                                }
                                                            }
                                                        } else {
                                                            for (int j = 0; j < enemies.size(); j++) {
                                                                if (((Enemy) enemies.get(j)).category == 1) {
                                                                    ((Enemy) enemies.get(j)).sprite.setFrame(0);
                                                                }
                                                            }
                                                        }
                                                        hintShown = true;
                                                        cellHighlighted = false;
                                                        cellSelected = false;
                                                    } else {
                                                        speedWarning = true;
                                                        flashActive = true;
                                                    }
                                                }
                                                // The speed, pause and menu buttons are centred on
                                                // (415, 305), (375, 305) and (465, 305). Their boxes
                                                // come from each button's current width and height.
                                                if (touchX > 415 - bossButton.width() / 2 && touchX < bossButton.width() / 2 + 415
                                                        && touchY > 305 - bossButton.height() / 2 && touchY < bossButton.height() / 2 + 305) {
                                                    if (bossMode) {
                                                        bossMode = false;
                                                        bossButton.setFrame(0);
                                                        cellHighlighted = false;
                                                        cellSelected = false;
                                                        // Turning fast mode off restores maxFps 20 and
                                                        // clears gameView.frameReduced. Turning it on sets only
                                                        // maxFps 40 here.
                                                        GameView.maxFps = 20;
                                                        _Project.instance.gameView.frameReduced = false;
                                                        if (!soundMuted) {
                                                            GameContext.soundManager.playSound(2);
                                                        }
                                                    } else {
                                                        bossMode = true;
                                                        bossButton.setFrame(1);
                                                        cellHighlighted = false;
                                                        cellSelected = false;
                                                        GameView.maxFps = 40;
                                                        if (!soundMuted) {
                                                            GameContext.soundManager.playSound(2);
                                                        }
                                                    }
                                                }
                                                if (touchX > 375 - pauseButton.width() / 2 && touchX < pauseButton.width() / 2 + 375
                                                        && touchY > 305 - pauseButton.height() / 2 && touchY < pauseButton.height() / 2 + 305) {
                                                    if (!soundMuted) {
                                                        GameContext.soundManager.playSound(2);
                                                    }
                                                    // The pause button alternates between frames 2 and 3
                                                    // and clears the cell selection both ways.
                                                    if (inMenu) {
                                                        inMenu = false;
                                                        pauseButton.setFrame(2);
                                                        cellHighlighted = false;
                                                        cellSelected = false;
                                                    } else {
                                                        inMenu = true;
                                                        pauseButton.setFrame(3);
                                                        cellHighlighted = false;
                                                        cellSelected = false;
                                                    }
                                                }
                                                // handleBoardTap runs after the pause button and
                                                // before the menu button. Neither of those resets
                                                // the coordinates, so it sees the same release
                                                // position.
                                                handleBoardTap();
                                                if (touchX > 465 - menuToggleButton.width() / 2 && touchX < menuToggleButton.width() / 2 + 465
                                                        && touchY > 305 - menuToggleButton.height() / 2 && touchY < menuToggleButton.height() / 2 + 305) {
                                                    if (!soundMuted) {
                                                        GameContext.soundManager.playSound(2);
                                                    }
                                                    // The menu button shows frame 5 while the menu is
                                                    // open and frame 4 while it is closed. Opening it
                                                    // sends the next release to the menu rows.
                                                    if (hudVisible) {
                                                        hudVisible = false;
                                                        menuToggleButton.setFrame(4);
                                                        cellHighlighted = false;
                                                        cellSelected = false;
                                                    } else {
                                                        hudVisible = true;
                                                        menuToggleButton.setFrame(5);
                                                        cellHighlighted = false;
                                                        cellSelected = false;
                                                    }
                                                }
                                            } else if (hasPendingMove) {
                                                handleTapSelect();
                                            } else if (gameEnding) {
                                                handleTapHighlight();
                                            } else if (canAct) {
                                                handleTapRemove();
                                            }
                                            // Every release in this branch restores pressed slot
                                            // frames to idle, even one that lands elsewhere, so a
                                            // drag off a slot never leaves it highlighted.
                                            if (wandItemButton.state == 1) {
                                                wandItemButton.setFrame(0);
                                            }
                                            if (screenKillItemButton.state == 3) {
                                                screenKillItemButton.setFrame(2);
                                            }
                                            if (randomTowerItemButton.state == 5) {
                                                randomTowerItemButton.setFrame(4);
                                            }
                                            if (coinItemButton.state == 7) {
                                                coinItemButton.setFrame(6);
                                            }
                                            if (maxLevelItemButton.state == 9) {
                                                maxLevelItemButton.setFrame(8);
                                            }
                                            if (healItemButton.state == 11) {
                                                healItemButton.setFrame(10);
                                            }
                                        } else {
                                            // Menu rows return to their idle frames before the row
                                            // actions run, including the extra menu button's pair
                                            // 10/11.
                                            if (resumeButton.state == 1) {
                                                resumeButton.setFrame(0);
                                            }
                                            if (restartButton.state == 3) {
                                                restartButton.setFrame(2);
                                            }
                                            if (quitButton.state == 5) {
                                                quitButton.setFrame(4);
                                            }
                                            if (helpButton.state == 11) {
                                                helpButton.setFrame(10);
                                            }
                                            if (!helpShown) {
                                                // Rows are 130 units wide (x 175–305) and 40 tall,
                                                // at y 100, 145 and 190. The resume row only closes
                                                // the menu.
                                                if (touchX > 175 && touchX < 305 && touchY > 100 && touchY < 140) {
                                                    hudVisible = false;
                                                    if (!soundMuted) {
                                                        GameContext.soundManager.playSound(2);
                                                    }
                                                }
                                                if (touchX > 175 && touchX < 305 && touchY > 145 && touchY < 185) {
                                                    // Restart clears difficulty and closes the menu
                                                    // before calling setMode((byte) 12).
                                                    difficulty = 0;
                                                    hudVisible = false;
                                                    setMode((byte) 12);
                                                    if (!soundMuted) {
                                                        GameContext.soundManager.playSound(2);
                                                    }
                                                }
                                                if (touchX > 175 && touchX < 305 && touchY > 190 && touchY < 230) {
                                                    if (!soundMuted) {
                                                        GameContext.soundManager.playSound(2);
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
                                                handleHelpToggle();
                                            } else {
                                                // While the help panel is shown, handleRelease replaces the row
                                                // actions and the toggles.
                                                handleRelease();
                                            }
                                        }
                                    } else {
                                        // All four result buttons are forced back to idle (left 0,
                                        // right 2) before the panel action runs, so no highlight
                                        // outlives the release.
                                        if (winLeftButton.state != 0) {
                                            winLeftButton.setFrame(0);
                                        }
                                        if (winRightButton.state != 2) {
                                            winRightButton.setFrame(2);
                                        }
                                        if (loseLeftButton.state != 0) {
                                            loseLeftButton.setFrame(0);
                                        }
                                        if (loseRightButton.state != 2) {
                                            loseRightButton.setFrame(2);
                                        }
                                        // Victory takes precedence over defeat when both flags are
                                        // set; with only levelUpShown set, neither handler runs.
                                        if (dialogShown) {
                                            handleLevelSelect();
                                        } else if (gameLost) {
                                            handleConfirmTouch();
                                        }
                                    }
                                } else if (!bannerPending) {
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
                                                    GameContext.soundManager.playSound(2);
                                                }
                                            }
                                            break;
                                        }
                                        if (touchX > 120 && touchX < 160 && touchY > 120 && touchY < 160) {
                                            guideTapped = false;
                                            // bannerPending is cleared and set again around
                                            // spawnUnit(0), so the tutorial switch keeps receiving
                                            // releases for step 1.
                                            bannerPending = false;
                                            dialogX = 160;
                                            dialogY = 160;
                                            popupType = 52;
                                            spawnUnit(0);
                                            tutorialStep++;
                                            bannerPending = true;
                                            if (!soundMuted) {
                                                GameContext.soundManager.playSound(12);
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
                                                    GameContext.soundManager.playSound(2);
                                                }
                                            }
                                            break;
                                        }
                                        if (touchX > 200 && touchX < 240 && touchY > 160 && touchY < 200) {
                                            for (int i = 0; i < units.size(); i++) {
                                                // The upgrade cost is indexed by tower type and the
                                                // next level. For example, a level-0 tower of type 1
                                                // costs Config.costTable[1][1], and it is paid
                                                // only when gold covers it.
                                                if (((Actor) units.get(i)).hp == popupType && ((Actor) units.get(i)).stepCount != 2
                                                        && gold >= Config.costTable[((Actor) units.get(i)).kind][((Actor) units.get(i)).stepCount + 1]) {
                                                    gold -= Config.costTable[((Actor) units.get(i)).kind][((Actor) units.get(i)).stepCount + 1];
                                                    ((Actor) units.get(i)).fireTick = 0;
                                                    ((Actor) units.get(i)).animFrame = 0;
                                                    ((Actor) units.get(i)).stepCount++;
                                                    ((Actor) units.get(i)).upgradeSprite.setVisible(true);
                                                    ((Actor) units.get(i)).upgradeSprite.setPosition(((Actor) units.get(i)).centerX, ((Actor) units.get(i)).centerY + 5);
                                                    ((Actor) units.get(i)).upgradeSprite.setFrame(0);
                                                    if (!soundMuted) {
                                                        GameContext.soundManager.playSound(15);
                                                    }
                                                }
                                            }
                                            // The step advances even when no tower was upgraded,
                                            // for instance when gold is short.
                                            upgradeMenuShown = false;
                                            sellMenuShown = false;
                                            menuTimer = 0;
                                            bannerPending = false;
                                            refreshPending = true;
                                            if (!soundMuted) {
                                                GameContext.soundManager.playSound(2);
                                            }
                                            upgradeTapped = false;
                                            tutorialStep++;
                                        }
                                        break;
                                    case 2:
                                        // Step 2 accepts a tap anywhere on screen but does not
                                        // advance the step; it only lifts the blocking hint.
                                        if (touchX > 0 && touchX < 480 && touchY > 0 && touchY < 320) {
                                            bannerPending = false;
                                            refreshPending = true;
                                            if (!soundMuted) {
                                                GameContext.soundManager.playSound(2);
                                            }
                                        }
                                        break;
                                    case 3:
                                        // Step 3 collects the first pickup whose 40-by-40 box
                                        // holds the tap, then advances and consumes the tap.
                                        for (; index < pickups.size(); index++) {
                                            if (touchX > ((Obstacle) pickups.get(index)).sprite.getX() - 20 && touchX < ((Obstacle) pickups.get(index)).sprite.getX() + 20
                                                    && touchY > ((Obstacle) pickups.get(index)).sprite.getY() - 40 && touchY < ((Obstacle) pickups.get(index)).sprite.getY()) {
                                                ((Obstacle) pickups.get(index)).collected = true;
                                                tutorialStep++;
                                                touchX = -1;
                                                touchY = -1;
                                                if (!soundMuted) {
                                                    GameContext.soundManager.playSound(2);
                                                }
                                                break;
                                            }
                                        }
                                        break;
                                    case 4:
                                        // Step 4 accepts only the place slot and starts placement
                                        // without checking controller.randomTowerItems.
                                        if (touchX > 180 && touchX < 215 && touchY > 280 && touchY < 320) {
                                            beginPlacement();
                                            tutorialStep++;
                                            if (!soundMuted) {
                                                GameContext.soundManager.playSound(2);
                                            }
                                        }
                                        break;
                                    case 5:
                                        // Step 5 fixes the guide on cell 28 at (160, 80) before
                                        // calling handleTapSelect, and does not advance the step.
                                        if (touchX > 160 && touchX < 200 && touchY > 80 && touchY < 120) {
                                            bannerPending = false;
                                            dialogX = 160;
                                            dialogY = 80;
                                            popupType = 28;
                                            handleTapSelect();
                                            refreshPending = true;
                                            if (!soundMuted) {
                                                GameContext.soundManager.playSound(2);
                                            }
                                        }
                                        break;
                                    case 6:
                                        // Step 6 accepts a tap inside (30–120, 30–120), sets
                                        // bossDefeated (no second wave-4 banner) and hands the tap
                                        // to handleTouch without advancing.
                                        if (touchX > 30 && touchX < 120 && touchY > 30 && touchY < 120) {
                                            bannerPending = false;
                                            refreshPending = true;
                                            bossDefeated = true;
                                            handleTouch();
                                            if (!soundMuted) {
                                                GameContext.soundManager.playSound(2);
                                            }
                                        }
                                        break;
                                    case 7:
                                        // Step 7 opens the base menu and sets bannerPending, so the
                                        // next releases still come to this switch instead of
                                        // handleTap.
                                        if (touchX > baseX - 20 && touchX < baseX + 20 && touchY > baseY - 60 && touchY < baseY) {
                                            baseHintShown = false;
                                            cutsceneActive = true;
                                            if (!soundMuted) {
                                                GameContext.soundManager.playSound(2);
                                            }
                                            bannerPending = true;
                                            tutorialStep++;
                                        }
                                        break;
                                    case 8:
                                        // Tutorial buttons use the same box rule as the dialog
                                        // button: centred on x and extending height above y.
                                        if (touchX > btnTypeAll.getX() - btnTypeAll.width() / 2
                                                && touchX < btnTypeAll.getX() + btnTypeAll.width() / 2
                                                && touchY > btnTypeAll.getY() - btnTypeAll.height()
                                                && touchY < btnTypeAll.getY()) {
                                            tutorialStep++;
                                            refreshPending = true;
                                            if (!soundMuted) {
                                                GameContext.soundManager.playSound(2);
                                            }
                                            btnTypeAll.setFrame(1);
                                        }
                                        break;
                                    case 9:
                                        if (touchX > btnStart.getX() - btnStart.width() / 2
                                                && touchX < btnStart.getX() + btnStart.width() / 2
                                                && touchY > btnStart.getY() - btnStart.height()
                                                && touchY < btnStart.getY()) {
                                            // Step 9 clears evolveLocked so the evolve slot can be
                                            // used from step 11 on.
                                            evolveLocked = false;
                                            tutorialStep++;
                                            btnStart.setFrame(12);
                                            if (!soundMuted) {
                                                GameContext.soundManager.playSound(2);
                                            }
                                        }
                                        break;
                                    case 10:
                                        if (touchX > btnPause.getX() - btnPause.width() / 2
                                                && touchX < btnPause.getX() + btnPause.width() / 2
                                                && touchY > btnPause.getY() - btnPause.height()
                                                && touchY < btnPause.getY()) {
                                            // Step 10 closes the base menu and clears
                                            // controlsLocked, which frees the item bar.
                                            cutsceneActive = false;
                                            controlsLocked = false;
                                            tutorialStep++;
                                            bannerVisible = true;
                                            if (!soundMuted) {
                                                GameContext.soundManager.playSound(2);
                                            }
                                        }
                                        break;
                                    case 11:
                                        // Step 11 advances on any tap of the evolve slot. The 160
                                        // gold and spawnUnit(10) follow only if cell 28 is found
                                        // with state equal to 0.
                                        if (touchX > 90 && touchX < 125 && touchY > 280 && touchY < 320) {
                                            tutorialStep++;
                                            if (!soundMuted) {
                                                GameContext.soundManager.playSound(2);
                                            }
                                            for (; index < cells.size(); index++) {
                                                if (((Tile) cells.get(index)).index == 28 && ((Tile) cells.get(index)).state == 0) {
                                                    dialogX = 160;
                                                    dialogY = 80;
                                                    popupType = 28;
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
                                            // aborted, which plays its evolve sequence and stops
                                            // presses and updates until that sequence ends.
                                            for (int i = 0; i < units.size(); i++) {
                                                if (((Actor) units.get(i)).hp == 28) {
                                                    ((Actor) units.get(i)).stepCount = 2;
                                                    cellHighlighted = false;
                                                    cellSelected = false;
                                                    ((Actor) units.get(i)).visible = true;
                                                    aborted = true;
                                                    ((Actor) units.get(i)).shadowSprite.setFrame(0);
                                                    ((Actor) units.get(i)).effectSprite.setFrame(0);
                                                    if (!soundMuted) {
                                                        GameContext.soundManager.playSound(2);
                                                        GameContext.soundManager.playSound(3);
                                                    }
                                                }
                                            }
                                            // These run whenever the tap hits the region, even if
                                            // no tower stood on cell 28.
                                            bannerPending = false;
                                            bossSeen = true;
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
                            if (confirmButton.state != 0) {
                                confirmButton.setFrame(0);
                            }
                            if (touchX > 240 - confirmButton.width() / 2 && touchX < confirmButton.width() / 2 + 240
                                    && touchY > confirmButton.getY() - confirmButton.height() && touchY < confirmButton.getY()) {
                                pageZoomStep = 0;
                                if (tutorialPage != Config.dialogs[levelIndex].length - 1) {
                                    tutorialPage++;
                                } else {
                                    dialogOpen = false;
                                    // On level 1, closing the dialog calls exitGame() unless
                                    // controller.paid is set.
                                    if (levelIndex == 1 && !controller.paid) {
                                        exitGame();
                                    }
                                    // On level 0, closing the dialog starts the tutorial from step
                                    // 0 with the hint blocking, so the next releases go to the
                                    // tutorial switch.
                                    if (levelIndex == 0) {
                                        bannerPending = true;
                                        bannerVisible = true;
                                        refreshPending = false;
                                        bossSeen = false;
                                        bannerSlideStep = 0;
                                        tutorialStep = 0;
                                        bannerShown = true;
                                        bossWave = true;
                                        advanceStage = true;
                                        bossDefeated = false;
                                        if (!soundMuted) {
                                            GameContext.soundManager.playSound(2);
                                        }
                                    }
                                }
                                if (!soundMuted) {
                                    GameContext.soundManager.playSound(2);
                                }
                            }
                        }
                    }
                } else {
                    // Reached when pauseScreenShown, loading or gameOver is set. The release
                    // resumes music after an interruption and clears only pauseScreenShown.
                    if (!soundOff && pauseScreenShown) {
                        GameContext.soundManager.resumeMusic();
                    }
                    pauseScreenShown = false;
                    touchX = -1;
                    touchY = -1;
                }
            }
            // Every release ends by clearing all stored positions to -1 and latching inputState at
            // 1, which blocks both paths on later events.
            touchX = -1;
            touchY = -1;
            downX = -1;
            downY = -1;
            hoverX = -1;
            hoverY = -1;
            inputState = 1;
        }
        event.getAction();
    }


    // ---- from BattleScreen.13.java ----
    /*
     * Renders one frame of a 480 by 320 battle screen and routes key codes to the game host. drawFrame
     * paints the background, HUD and footer buttons. While levelListShown is false it scrolls two cloud layers
     * and draws the curtain clouds, and once dayFinished is set it shows a reward overlay whose rise animation
     * ends by crediting a count on the GameContext and copying its year, month and day into the
     * record ones. While levelListShown is true it draws a horizontally scrolled carousel of stage cards from one of
     * five lists chosen by listIndex, and the static helpShown flag adds a two-page panel on top.
     * handleInput reads the static GameContext.screenState to decide whether to reset, which phase to set and
     * whether to load a stage, and always passes the key to the host last.
     */
    // Draws the scene, the reward and stage-selection overlays, and dispatches key input.
	/**
	 * Shared by every instance, unlike the levelListShown field; when true, drawFrame finishes with the
	 * two-page panel drawn over everything else, including the level-list carousel.
	 */
	/**
	 * Chooses which of stageCards0 to stageCards4 the level-list carousel shows; any value outside 0 to 4 draws
	 * only the full-screen layer and the footer buttons.
	 */
	public Bitmap[] images;
	public Bitmap image;
	public int value;
	public Bitmap pagePrevImage;
	/**
	 * 0 shows pageNextImage with the arrow right of the panel, 1 shows pagePrevImage with the
	 * arrow left of it; any other value draws neither image nor arrow, only the panel, title and
	 * close button.
	 */
	/**
	 * Target of every draw in drawFrame; nothing here assigns it, so it must be set before the
	 * first frame.
	 */
	/**
	 * When true, pointerImage is drawn each frame without the level list along a short diagonal path driven by
	 * sparkleX and sparkleY.
	 */
	public boolean blinking;
	int index;
	/**
	 * Horizontal offset added to every card's x to place it on screen, so changing it
	 * slides the whole carousel.
	 */
	public int scrollX;
	public Bitmap stageNumberDigits;
	public Bitmap badge;
	public Bitmap cloudImageA;
	public Bitmap cloudImageB;
	public Bitmap cloudFar;
	public Bitmap cloudNear;
	public Bitmap worldMap;
	/**
	 * Chooses between the two halves of drawFrame: false runs clouds, curtain clouds and rewards, true
	 * runs the card carousel.
	 */
	public Button world1Button;
	public Button world4Button;
	public Button world3Button;
	public Button world2Button;
	public Button world5Button;
	/**
	 * Supplies rewardDays, the item counts, stars, levelUnlocked and levelTrophies to drawFrame and
	 * receives every key in handleInput; it must be set before either method runs.
	 */
	public Bitmap cloudFarWrap;
	public Bitmap cloudNearWrap;
	/**
	 * Pixels the far cloud has moved left; it grows by 2 per running frame against 1 for
	 * nearScroll, so the far layer moves twice as fast.
	 */
	public int farScroll;
	public int nearScroll;
	public Button footerLeft;
	public Button footerMid;
	public Button footerRight;
	public Bitmap extraImage;
	/**
	 * Stops the cloud scroll and brings up the reward overlay; the reward animation clears it when
	 * it completes, resuming the scroll.
	 */
	public boolean dayFinished;
	/**
	 * Together with rewardRising, starts the reward rise animation inside the reward overlay; both
	 * must be true for it to play.
	 */
	public boolean choiceMade;
	public boolean toggled;
	/**
	 * Index permutation the sort call fills before each card loop; the loop draws entry order[i]
	 * at position i, so it must hold a valid index for every position below the list size.
	 */
	/**
	 * With sparkleY, a 21-frame cycle: sparkleX counts up to 10, then sparkleY counts up to 10 and
	 * both reset to 0.
	 */
	public boolean marked;
	public Bitmap rewardDayMark;
	public Bitmap rewardTitle;
	public Button button;
	/**
	 * Frame counter of the reward rise, capped at 15; the reward images climb 2 pixels per frame,
	 * 30 pixels in all.
	 */
	public int rewardRiseFrame;
	/**
	 * Selects the images and the count credited when rewardDays is 4; values 0 to 5 add 3 to
	 * wandItems, screenKillItems, randomTowerItems, coinItems, maxLevelItems and healItems, anything
	 * else adds nothing.
	 */
	/**
	 * Each curtain cloud is drawn centred on its x and y; kind 1 uses cloudImageA and every other kind uses
	 * cloudImageB.
	 */

	/**
	 * Draws one frame and advances every running animation by one step, so each call moves clouds,
	 * sparkle and reward rise forward; the reward rise can also change controller state and
	 * save it.
	 */
	final void drawFrame() {
		// The background goes first so the HUD, overlays and sprites drawn after it all layer on
		// top.
		ImageUtil.drawImage(canvas, worldMap, 0, 0, 20);

		world1Button.draw(canvas);
		world4Button.draw(canvas);
		world3Button.draw(canvas);
		world5Button.draw(canvas);
		world2Button.draw(canvas);

		// The page panel with overlayImage and a close button is drawn before the footer, so the
		// footer buttons stay visible above it.
		if (active) {
			ImageUtil.drawImage(canvas, pagePanel, 240, 160, 3);
			ImageUtil.drawImage(canvas, overlayImage, 240, 160, 3);
			closeButton.draw(canvas);
		}

		footerLeft.draw(canvas);
		footerRight.draw(canvas);

		// Everything up to the matching brace only runs on frames without the level list, so clouds, sparkle and
		// reward animations freeze while the carousel is shown.
		if (!levelListShown) {
			// The clouds only advance while the day is running; once dayFinished is set they hold
			// still behind the reward overlay.
			if (!dayFinished) {
				farScroll += 2;
				nearScroll++;
			}
			if (blinking) {
				// Position is x = sparkleX + 90 - sparkleY, y = sparkleX + 130 - sparkleY: it
				// moves from (90,130) to (100,140) over 10 frames, then back to (91,131) over the
				// next 9, and the frame where sparkleY reaches 10 resets both and draws at
				// (90,130).
				if (sparkleX < 10) {
					sparkleX++;
				} else {
					sparkleY++;
					if (sparkleY >= 10) {
						sparkleX = 0;
						sparkleY = 0;
					}
				}

				ImageUtil.drawImage(canvas, pointerImage, sparkleX + 90 - sparkleY, sparkleX + 130 - sparkleY, 20);
			}

			// Each cloud enters from the right edge at x = 480 - scroll; for example farScroll 100
			// puts the far cloud at x 380.
			ImageUtil.drawImage(canvas, cloudFar, 480 - farScroll, 10, 20);
			ImageUtil.drawImage(canvas, cloudNear, 480 - nearScroll, 250, 20);

			// Once the main layer has moved a full screen width, a second image follows 480 pixels
			// behind it at 960 - scroll, so the sky stays covered as the first image leaves.
			if (farScroll >= 480) {
				ImageUtil.drawImage(canvas, cloudFarWrap, 960 - farScroll, 10, 20);
			}
			if (nearScroll >= 480) {
				ImageUtil.drawImage(canvas, cloudNearWrap, 960 - nearScroll, 250, 20);
			}

			// The reset happens after drawing, so the frame that crosses the limit is still drawn
			// at the old offset. For a 600-pixel cloud, farScroll reaches 1080, the first image is
			// then at -600 and off screen, and the reset to 600 puts it at -120 with the wrap
			// image at 360.
			if (farScroll >= cloudFar.getWidth() + 480) {
				farScroll = cloudFar.getWidth();
			}
			if (nearScroll >= cloudNear.getWidth() + 480) {
				nearScroll = cloudNear.getWidth();
			}

			// Curtain clouds are drawn after the scrolling clouds, so they appear in front of them.
			for (int i = 0; i < curtainClouds.size(); i++) {
				if (curtainClouds.get(i).kind == 1) {
					ImageUtil.drawImage(canvas, cloudImageA, curtainClouds.get(i).x - cloudImageA.getWidth() / 2,
							curtainClouds.get(i).y - cloudImageA.getHeight() / 2, 20);
				} else {
					ImageUtil.drawImage(canvas, cloudImageB, curtainClouds.get(i).x - cloudImageB.getWidth() / 2,
							curtainClouds.get(i).y - cloudImageB.getHeight() / 2, 20);
				}
			}
			// The reward overlay is drawn over the clouds; it stays until the rise
			// animation completes and clears dayFinished.
			if (dayFinished) {
				ImageUtil.drawImage(canvas, pagePanel, 240, 160, 3);
				ImageUtil.drawImage(canvas, rewardTitle, 240, 50, 3);
				ImageUtil.drawImage(canvas, rewardBanner, 240, 125, 3);
				dailyRewardButton.draw(canvas);

				// Draws one coin per completed reward step along y 140, at x 90, 170, 240, 310 and
				// 390; step 3 shows the first three. Step 0 or any value above 5 shows none.
				switch (controller.rewardDays) {
				case 1:
					ImageUtil.drawImage(canvas, rewardDayMark, 90, 140, 3);
					break;
				case 2:
					ImageUtil.drawImage(canvas, rewardDayMark, 90, 140, 3);
					ImageUtil.drawImage(canvas, rewardDayMark, 170, 140, 3);
					break;
				case 3:
					ImageUtil.drawImage(canvas, rewardDayMark, 90, 140, 3);
					ImageUtil.drawImage(canvas, rewardDayMark, 170, 140, 3);
					ImageUtil.drawImage(canvas, rewardDayMark, 240, 140, 3);
					break;
				case 4:
					ImageUtil.drawImage(canvas, rewardDayMark, 90, 140, 3);
					ImageUtil.drawImage(canvas, rewardDayMark, 170, 140, 3);
					ImageUtil.drawImage(canvas, rewardDayMark, 240, 140, 3);
					ImageUtil.drawImage(canvas, rewardDayMark, 310, 140, 3);
					break;
				case 5:
					ImageUtil.drawImage(canvas, rewardDayMark, 90, 140, 3);
					ImageUtil.drawImage(canvas, rewardDayMark, 170, 140, 3);
					ImageUtil.drawImage(canvas, rewardDayMark, 240, 140, 3);
					ImageUtil.drawImage(canvas, rewardDayMark, 310, 140, 3);
					ImageUtil.drawImage(canvas, rewardDayMark, 390, 140, 3);
					break;
				}

				// The rise only plays once a choice is made and rewardRising is set; each frame
				// darkens the screen again and then lifts the images 2 pixels.
				if (choiceMade && rewardRising) {
					// Draws a full-screen layer across the 480 by 320 area so the rising images
					// stand out from the overlay beneath.
					ImageUtil.fillRect(canvas, 0, 0, 480, 320, 0x88000000);
					// Stops at 15, so after the completion branch runs the counter stays at its
					// cap.
					if (rewardRiseFrame < 15) {
						rewardRiseFrame++;
					}

					// Each step plays a fixed reward: step 0 shows frames[1] and credits screenKillItems,
					// step 1 frames[2] and randomTowerItems, step 2 frames[5] and healItems, step 3
					// frames[0] and wandItems, and step 4 the entry chosen by rewardIndex, credited 3. Steps
					// above 4 draw nothing and never finish, leaving dayFinished set.
					switch (controller.rewardDays) {
					case 0:
						// The frame image starts at y 190 and the alt image and cross icon at 195,
						// each moving up 2 pixels per frame; at rewardRiseFrame 15 they reach 160 and
						// 165.
						ImageUtil.drawImage(canvas, frames[1], 165, 190 - rewardRiseFrame * 2, 3);
						ImageUtil.drawImage(canvas, altFrames[1], 215 + altFrames[1].getWidth() / 2, 195 - rewardRiseFrame * 2, 3);
						// The cross icon sits past the alt image: x = 215 + altFrames width + half
						// the frames width, so widths of 40 and 60 give 215 + 40 + 30 = 285.
						ImageUtil.drawImage(canvas, crossIcon, 215 + altFrames[1].getWidth() + frames[1].getWidth() / 2,
								195 - rewardRiseFrame * 2, 3);

						// Completion runs once: clearing rewardRising stops further frames here, and
						// rewardDays moves to the next case so the coin row gains one coin on the
						// next overlay.
						if (rewardRiseFrame >= 15) {

							controller.screenKillItems++;

							rewardRising = false;
							controller.rewardDays++;
							// The selections are copied from the pending fields only after the
							// reward is credited, so they change when the animation ends, not when
							// the choice is made.
							controller.recordYear = controller.year;
							controller.recordMonth = controller.month;
							controller.recordDay = controller.day;

							// Clearing both flags removes the overlay and restarts the cloud
							// scroll from the next frame.
							dayFinished = false;
							choiceMade = false;
							// Re-registers the current host object on the game view's host,
							// handing control back after the reward; every case does this as its
							// last step.
							_Project.instance.gameView.gameContext.soundManager.saveData(_Project.instance.gameView.gameContext);

						}

						break;
					case 1:
						ImageUtil.drawImage(canvas, frames[2], 165, 190 - rewardRiseFrame * 2, 3);
						ImageUtil.drawImage(canvas, altFrames[2], 215 + altFrames[2].getWidth() / 2, 195 - rewardRiseFrame * 2, 3);
						ImageUtil.drawImage(canvas, crossIcon, 215 + altFrames[2].getWidth() + frames[2].getWidth() / 2,
								195 - rewardRiseFrame * 2, 3);

						if (rewardRiseFrame >= 15) {

							controller.randomTowerItems++;

							rewardRising = false;
							controller.rewardDays++;
							controller.recordYear = controller.year;
							controller.recordMonth = controller.month;
							controller.recordDay = controller.day;

							dayFinished = false;
							choiceMade = false;
							_Project.instance.gameView.gameContext.soundManager.saveData(_Project.instance.gameView.gameContext);

						}
						break;
					case 2:
						ImageUtil.drawImage(canvas, frames[5], 165, 190 - rewardRiseFrame * 2, 3);
						ImageUtil.drawImage(canvas, altFrames[5], 215 + altFrames[5].getWidth() / 2, 195 - rewardRiseFrame * 2, 3);
						ImageUtil.drawImage(canvas, crossIcon, 215 + altFrames[5].getWidth() + frames[5].getWidth() / 2,
								195 - rewardRiseFrame * 2, 3);

						if (rewardRiseFrame >= 15) {

							controller.healItems++;

							rewardRising = false;
							controller.rewardDays++;
							controller.recordYear = controller.year;
							controller.recordMonth = controller.month;
							controller.recordDay = controller.day;

							dayFinished = false;
							choiceMade = false;
							_Project.instance.gameView.gameContext.soundManager.saveData(_Project.instance.gameView.gameContext);

						}
						break;
					case 3:
						ImageUtil.drawImage(canvas, frames[0], 165, 190 - rewardRiseFrame * 2, 3);
						ImageUtil.drawImage(canvas, altFrames[0], 215 + altFrames[0].getWidth() / 2, 195 - rewardRiseFrame * 2, 3);
						ImageUtil.drawImage(canvas, crossIcon, 215 + altFrames[0].getWidth() + frames[0].getWidth() / 2,
								195 - rewardRiseFrame * 2, 3);

						if (rewardRiseFrame >= 15) {

							controller.wandItems++;

							rewardRising = false;
							controller.rewardDays++;
							controller.recordYear = controller.year;
							controller.recordMonth = controller.month;
							controller.recordDay = controller.day;

							dayFinished = false;
							choiceMade = false;
							_Project.instance.gameView.gameContext.soundManager.saveData(_Project.instance.gameView.gameContext);

						}
						break;
					case 4:
						// The last step draws frames[rewardIndex] at x 160 rather than 165 and
						// uses icon in place of crossIcon; a rewardIndex outside the arrays fails
						// here before any credit.
						ImageUtil.drawImage(canvas, frames[rewardIndex], 160, 190 - rewardRiseFrame * 2, 3);
						ImageUtil.drawImage(canvas, altFrames[rewardIndex], 215 + altFrames[rewardIndex].getWidth()
								/ 2, 195 - rewardRiseFrame * 2, 3);
						ImageUtil.drawImage(canvas, icon,
								215 + altFrames[rewardIndex].getWidth() + frames[rewardIndex].getWidth()
										/ 2, 195 - rewardRiseFrame * 2, 3);

						// Step 4 credits three units instead of one, picked by rewardIndex; a
						// value of 3 adds 3 to coinItems.
						if (rewardRiseFrame >= 15) {
							switch (rewardIndex) {
							case 0:
								controller.wandItems += 3;
								break;
							case 1:
								controller.screenKillItems += 3;
								break;
							case 2:
								controller.randomTowerItems += 3;
								break;
							case 3:
								controller.coinItems += 3;
								break;
							case 4:
								controller.maxLevelItems += 3;
								break;
							case 5:
								controller.healItems += 3;
								break;
							}
							rewardRising = false;
							controller.rewardDays++;
							controller.recordYear = controller.year;
							controller.recordMonth = controller.month;
							controller.recordDay = controller.day;

							dayFinished = false;
							choiceMade = false;
							_Project.instance.gameView.gameContext.soundManager.saveData(_Project.instance.gameView.gameContext);

						}
						break;
					}
				}
			}
		}

		// Level-list carousel: a full-screen layer, then the list background and cards of the list
		// chosen by listIndex, then all three footer buttons.
		if (levelListShown) {

			// This layer is drawn first in the level-list block, so stageSelectBackground drawn by a list case
			// covers it; with no matching list it stays visible.
			ImageUtil.fillRect(canvas, 0, 0, 480, 320, 0x99000000);

			if (listIndex == 0) {
				ImageUtil.drawImage(canvas, stageSelectBackground, 0, 0, 20);
				// Each list has its own sort call; it must fill order before the loop below reads
				// order[i].
				sortIndicesByA(stageCards0);

				// cards are scaled down by their distance from the screen centre
				for (int i = 0; i < stageCards0.size(); i++) {
					// Card scale is 1 - |240 - x| / 480 with x = card x + scrollX: a card at x
					// 240 draws at full size, at x 0 or 480 at half size, and at x 120 at 0.75.
					// The subtraction is done in int and only the division in float.
					ImageUtil.draw(canvas, stageCards0.get(order[i]).image, stageCards0.get(order[i]).x + scrollX, stageCards0
							.get(order[i]).y, stageCards0.get(order[i]).x + scrollX,
							stageCards0.get(order[i]).y, 1 - Math.abs((240 - (stageCards0.get(order[i]).x + scrollX)) / (float) 480),
							1 - Math.abs((240 - (stageCards0.get(order[i]).x + scrollX)) / (float) 480));

					ImageUtil.draw(canvas, cardFrame, stageCards0.get(order[i]).x + scrollX, stageCards0.get(order[i]).y,
							stageCards0.get(order[i]).x + scrollX, stageCards0.get(order[i]).y,
							1 - Math.abs((240 - (stageCards0.get(order[i]).x + scrollX)) / (float) 480),
							1 - Math.abs((240 - (stageCards0.get(order[i]).x + scrollX)) / (float) 480));
					
					// levels, indexed by the entry's levelIndex, picks the star row at y 225: level 1
					// one star at the card x, level 2 two stars at -20 and +20, level 3 three at
					// -40, 0 and +40. Other levels draw none.
					if (controller.stars[stageCards0.get(order[i]).levelIndex] == 1) {
						ImageUtil.draw(canvas, starIcon, stageCards0.get(order[i]).x + scrollX, 225,
								stageCards0.get(order[i]).x + scrollX, stageCards0.get(order[i]).y,
								1 - Math.abs((240 - (stageCards0.get(order[i]).x + scrollX)) / (float) 480),
								1 - Math.abs((240 - (stageCards0.get(order[i]).x + scrollX)) / (float) 480));
					}
					if (controller.stars[stageCards0.get(order[i]).levelIndex] == 2) {
						ImageUtil.draw(canvas, starIcon, stageCards0.get(order[i]).x - 20 + scrollX, 225,
								stageCards0.get(order[i]).x + scrollX, stageCards0.get(order[i]).y,
								1 - Math.abs((240 - (stageCards0.get(order[i]).x + scrollX)) / (float) 480),
								1 - Math.abs((240 - (stageCards0.get(order[i]).x + scrollX)) / (float) 480));
						ImageUtil.draw(canvas, starIcon, stageCards0.get(order[i]).x + scrollX + 20, 225,
								stageCards0.get(order[i]).x + scrollX, stageCards0.get(order[i]).y,
								1 - Math.abs((240 - (stageCards0.get(order[i]).x + scrollX)) / (float) 480),
								1 - Math.abs((240 - (stageCards0.get(order[i]).x + scrollX)) / (float) 480));
					}
					if (controller.stars[stageCards0.get(order[i]).levelIndex] == 3) {
						ImageUtil.draw(canvas, starIcon, stageCards0.get(order[i]).x - 40 + scrollX, 225,
								stageCards0.get(order[i]).x + scrollX, stageCards0.get(order[i]).y,
								1 - Math.abs((240 - (stageCards0.get(order[i]).x + scrollX)) / (float) 480),
								1 - Math.abs((240 - (stageCards0.get(order[i]).x + scrollX)) / (float) 480));
						ImageUtil.draw(canvas, starIcon, stageCards0.get(order[i]).x + scrollX, 225,
								stageCards0.get(order[i]).x + scrollX, stageCards0.get(order[i]).y,
								1 - Math.abs((240 - (stageCards0.get(order[i]).x + scrollX)) / (float) 480),
								1 - Math.abs((240 - (stageCards0.get(order[i]).x + scrollX)) / (float) 480));
						ImageUtil.draw(canvas, starIcon, stageCards0.get(order[i]).x + scrollX + 40, 225,
								stageCards0.get(order[i]).x + scrollX, stageCards0.get(order[i]).y,
								1 - Math.abs((240 - (stageCards0.get(order[i]).x + scrollX)) / (float) 480),
								1 - Math.abs((240 - (stageCards0.get(order[i]).x + scrollX)) / (float) 480));
					}

					// Locked stages get a lock icon 100 pixels right of the card centre at y 205,
					// scaled about the card point like the card itself.
					if (!controller.levelUnlocked[stageCards0.get(order[i]).levelIndex]) {
						ImageUtil.draw(canvas, lockIcon, stageCards0.get(order[i]).x + 100 + scrollX, 205,
								stageCards0.get(order[i]).x + scrollX, stageCards0.get(order[i]).y,
								1 - Math.abs((240 - (stageCards0.get(order[i]).x + scrollX)) / (float) 480),
								1 - Math.abs((240 - (stageCards0.get(order[i]).x + scrollX)) / (float) 480));
					}

					// Draws one tenth of the stageNumberDigits width, a frame count of ten per row, 65
					// pixels left of the card at y 110; the frame number is the entry's levelIndex plus
					// 1 in this list.
					ImageUtil.draw(canvas, stageNumberDigits, stageCards0.get(i).levelIndex + 1,
							stageCards0.get(order[i]).x - 65 + scrollX, 110, stageNumberDigits.getWidth() / 10,
							stageNumberDigits.getHeight(),
							1 - Math.abs((240 - (stageCards0.get(order[i]).x + scrollX)) / (float) 480),
							1 - Math.abs((240 - (stageCards0.get(order[i]).x + scrollX)) / (float) 480),
							stageCards0.get(order[i]).x + scrollX, stageCards0.get(order[i]).y);

					// level badges
					if (controller.levelTrophies[stageCards0.get(i).levelIndex]) {
						// The badge shares the lock's x offset of +100 but sits at y 100, above
						// it.
						ImageUtil.draw(canvas, badge, stageCards0.get(order[i]).x + 100 + scrollX, 100,
								stageCards0.get(order[i]).x + scrollX, stageCards0.get(order[i]).y,
								1 - Math.abs((240 - (stageCards0.get(order[i]).x + scrollX)) / (float) 480),
								1 - Math.abs((240 - (stageCards0.get(order[i]).x + scrollX)) / (float) 480));
					}
				}

			} else if (listIndex == 1) {
				ImageUtil.drawImage(canvas, stageSelectBackground, 0, 0, 20);
				// The second list keeps the same card layout; only the sort call and the stageNumberDigits
				// frame offset differ.
				sortIndicesByB(stageCards1);

				for (int i = 0; i < stageCards1.size(); i++) {
					ImageUtil.draw(canvas, stageCards1.get(order[i]).image, stageCards1.get(order[i]).x + scrollX, stageCards1
							.get(order[i]).y, stageCards1.get(order[i]).x + scrollX,
							stageCards1.get(order[i]).y, 1 - Math.abs((240 - (stageCards1.get(order[i]).x + scrollX)) / (float) 480),
							1 - Math.abs((240 - (stageCards1.get(order[i]).x + scrollX)) / (float) 480));

					ImageUtil.draw(canvas, cardFrame, stageCards1.get(order[i]).x + scrollX, stageCards1.get(order[i]).y,
							stageCards1.get(order[i]).x + scrollX, stageCards1.get(order[i]).y,
							1 - Math.abs((240 - (stageCards1.get(order[i]).x + scrollX)) / (float) 480),
							1 - Math.abs((240 - (stageCards1.get(order[i]).x + scrollX)) / (float) 480));

					if (controller.stars[stageCards1.get(order[i]).levelIndex] == 1) {
						ImageUtil.draw(canvas, starIcon, stageCards1.get(order[i]).x + scrollX, 225,
								stageCards1.get(order[i]).x + scrollX, stageCards1.get(order[i]).y,
								1 - Math.abs((240 - (stageCards1.get(order[i]).x + scrollX)) / (float) 480),
								1 - Math.abs((240 - (stageCards1.get(order[i]).x + scrollX)) / (float) 480));

					}
					if (controller.stars[stageCards1.get(order[i]).levelIndex] == 2) {
						ImageUtil.draw(canvas, starIcon, stageCards1.get(order[i]).x - 20 + scrollX, 225,
								stageCards1.get(order[i]).x + scrollX, stageCards1.get(order[i]).y,
								1 - Math.abs((240 - (stageCards1.get(order[i]).x + scrollX)) / (float) 480),
								1 - Math.abs((240 - (stageCards1.get(order[i]).x + scrollX)) / (float) 480));
						ImageUtil.draw(canvas, starIcon, stageCards1.get(order[i]).x + scrollX + 20, 225,
								stageCards1.get(order[i]).x + scrollX, stageCards1.get(order[i]).y,
								1 - Math.abs((240 - (stageCards1.get(order[i]).x + scrollX)) / (float) 480),
								1 - Math.abs((240 - (stageCards1.get(order[i]).x + scrollX)) / (float) 480));

					}
					if (controller.stars[stageCards1.get(order[i]).levelIndex] == 3) {
						ImageUtil.draw(canvas, starIcon, stageCards1.get(order[i]).x - 40 + scrollX, 225,
								stageCards1.get(order[i]).x + scrollX, stageCards1.get(order[i]).y,
								1 - Math.abs((240 - (stageCards1.get(order[i]).x + scrollX)) / (float) 480),
								1 - Math.abs((240 - (stageCards1.get(order[i]).x + scrollX)) / (float) 480));
						ImageUtil.draw(canvas, starIcon, stageCards1.get(order[i]).x + scrollX, 225,
								stageCards1.get(order[i]).x + scrollX, stageCards1.get(order[i]).y,
								1 - Math.abs((240 - (stageCards1.get(order[i]).x + scrollX)) / (float) 480),
								1 - Math.abs((240 - (stageCards1.get(order[i]).x + scrollX)) / (float) 480));
						ImageUtil.draw(canvas, starIcon, stageCards1.get(order[i]).x + scrollX + 40, 225,
								stageCards1.get(order[i]).x + scrollX, stageCards1.get(order[i]).y,
								1 - Math.abs((240 - (stageCards1.get(order[i]).x + scrollX)) / (float) 480),
								1 - Math.abs((240 - (stageCards1.get(order[i]).x + scrollX)) / (float) 480));

					}

					if (!controller.levelUnlocked[stageCards1.get(order[i]).levelIndex]) {
						ImageUtil.draw(canvas, lockIcon, stageCards1.get(order[i]).x + 100 + scrollX, 205,
								stageCards1.get(order[i]).x + scrollX, stageCards1.get(order[i]).y,
								1 - Math.abs((240 - (stageCards1.get(order[i]).x + scrollX)) / (float) 480),
								1 - Math.abs((240 - (stageCards1.get(order[i]).x + scrollX)) / (float) 480));
					}

					// Frame number here is levelIndex - 4 + 1; an entry with levelIndex 6 in this list draws
					// frame 3.
					ImageUtil.draw(canvas, stageNumberDigits, stageCards1.get(i).levelIndex - 4 + 1,
							stageCards1.get(order[i]).x - 65 + scrollX, 110, stageNumberDigits.getWidth() / 10,
							stageNumberDigits.getHeight(),
							1 - Math.abs((240 - (stageCards1.get(order[i]).x + scrollX)) / (float) 480),
							1 - Math.abs((240 - (stageCards1.get(order[i]).x + scrollX)) / (float) 480),
							stageCards1.get(order[i]).x + scrollX, stageCards1.get(order[i]).y);

					// level badges
					if (controller.levelTrophies[stageCards1.get(i).levelIndex]) {
						ImageUtil.draw(canvas, badge, stageCards1.get(order[i]).x + 100 + scrollX, 100,
								stageCards1.get(order[i]).x + scrollX, stageCards1.get(order[i]).y,
								1 - Math.abs((240 - (stageCards1.get(order[i]).x + scrollX)) / (float) 480),
								1 - Math.abs((240 - (stageCards1.get(order[i]).x + scrollX)) / (float) 480));
					}
				}
			} else if (listIndex == 2) {
				ImageUtil.drawImage(canvas, stageSelectBackground, 0, 0, 20);
				// The third list repeats the layout with its own sort call.
				sortEntriesByOrder(stageCards2);

				for (int i = 0; i < stageCards2.size(); i++) {
					ImageUtil.draw(canvas, stageCards2.get(order[i]).image, stageCards2.get(order[i]).x + scrollX, stageCards2
							.get(order[i]).y, stageCards2.get(order[i]).x + scrollX,
							stageCards2.get(order[i]).y, 1 - Math.abs((240 - (stageCards2.get(order[i]).x + scrollX)) / (float) 480),
							1 - Math.abs((240 - (stageCards2.get(order[i]).x + scrollX)) / (float) 480));

					ImageUtil.draw(canvas, cardFrame, stageCards2.get(order[i]).x + scrollX, stageCards2.get(order[i]).y,
							stageCards2.get(order[i]).x + scrollX, stageCards2.get(order[i]).y,
							1 - Math.abs((240 - (stageCards2.get(order[i]).x + scrollX)) / (float) 480),
							1 - Math.abs((240 - (stageCards2.get(order[i]).x + scrollX)) / (float) 480));
					
					if (controller.stars[stageCards2.get(order[i]).levelIndex] == 1) {
						ImageUtil.draw(canvas, starIcon, stageCards2.get(order[i]).x + scrollX, 225,
								stageCards2.get(order[i]).x + scrollX, stageCards2.get(order[i]).y,
								1 - Math.abs((240 - (stageCards2.get(order[i]).x + scrollX)) / (float) 480),
								1 - Math.abs((240 - (stageCards2.get(order[i]).x + scrollX)) / (float) 480));

					}
					if (controller.stars[stageCards2.get(order[i]).levelIndex] == 2) {
						ImageUtil.draw(canvas, starIcon, stageCards2.get(order[i]).x - 20 + scrollX, 225,
								stageCards2.get(order[i]).x + scrollX, stageCards2.get(order[i]).y,
								1 - Math.abs((240 - (stageCards2.get(order[i]).x + scrollX)) / (float) 480),
								1 - Math.abs((240 - (stageCards2.get(order[i]).x + scrollX)) / (float) 480));
						ImageUtil.draw(canvas, starIcon, stageCards2.get(order[i]).x + scrollX + 20, 225,
								stageCards2.get(order[i]).x + scrollX, stageCards2.get(order[i]).y,
								1 - Math.abs((240 - (stageCards2.get(order[i]).x + scrollX)) / (float) 480),
								1 - Math.abs((240 - (stageCards2.get(order[i]).x + scrollX)) / (float) 480));

					}
					if (controller.stars[stageCards2.get(order[i]).levelIndex] == 3) {
						ImageUtil.draw(canvas, starIcon, stageCards2.get(order[i]).x - 40 + scrollX, 225,
								stageCards2.get(order[i]).x + scrollX, stageCards2.get(order[i]).y,
								1 - Math.abs((240 - (stageCards2.get(order[i]).x + scrollX)) / (float) 480),
								1 - Math.abs((240 - (stageCards2.get(order[i]).x + scrollX)) / (float) 480));
						ImageUtil.draw(canvas, starIcon, stageCards2.get(order[i]).x + scrollX, 225,
								stageCards2.get(order[i]).x + scrollX, stageCards2.get(order[i]).y,
								1 - Math.abs((240 - (stageCards2.get(order[i]).x + scrollX)) / (float) 480),
								1 - Math.abs((240 - (stageCards2.get(order[i]).x + scrollX)) / (float) 480));
						ImageUtil.draw(canvas, starIcon, stageCards2.get(order[i]).x + scrollX + 40, 225,
								stageCards2.get(order[i]).x + scrollX, stageCards2.get(order[i]).y,
								1 - Math.abs((240 - (stageCards2.get(order[i]).x + scrollX)) / (float) 480),
								1 - Math.abs((240 - (stageCards2.get(order[i]).x + scrollX)) / (float) 480));

					}

					if (!controller.levelUnlocked[stageCards2.get(order[i]).levelIndex]) {
						ImageUtil.draw(canvas, lockIcon, stageCards2.get(order[i]).x + 100 + scrollX, 205,
								stageCards2.get(order[i]).x + scrollX, stageCards2.get(order[i]).y,
								1 - Math.abs((240 - (stageCards2.get(order[i]).x + scrollX)) / (float) 480),
								1 - Math.abs((240 - (stageCards2.get(order[i]).x + scrollX)) / (float) 480));
					}

					// Frame number here is levelIndex - 8 + 1; levelIndex 9 draws frame 2.
					ImageUtil.draw(canvas, stageNumberDigits, stageCards2.get(i).levelIndex - 8 + 1,
							stageCards2.get(order[i]).x - 65 + scrollX, 110, stageNumberDigits.getWidth() / 10,
							stageNumberDigits.getHeight(),
							1 - Math.abs((240 - (stageCards2.get(order[i]).x + scrollX)) / (float) 480),
							1 - Math.abs((240 - (stageCards2.get(order[i]).x + scrollX)) / (float) 480),
							stageCards2.get(order[i]).x + scrollX, stageCards2.get(order[i]).y);

					// level badges
					if (controller.levelTrophies[stageCards2.get(i).levelIndex]) {
						ImageUtil.draw(canvas, badge, stageCards2.get(order[i]).x + 100 + scrollX, 100,
								stageCards2.get(order[i]).x + scrollX, stageCards2.get(order[i]).y,
								1 - Math.abs((240 - (stageCards2.get(order[i]).x + scrollX)) / (float) 480),
								1 - Math.abs((240 - (stageCards2.get(order[i]).x + scrollX)) / (float) 480));
					}
				}
			} else if (listIndex == 3) {
				ImageUtil.drawImage(canvas, stageSelectBackground, 0, 0, 20);
				// The fourth list repeats the layout with its own sort call.
				sortByPriority(stageCards3);

				for (int i = 0; i < stageCards3.size(); i++) {
					ImageUtil.draw(canvas, stageCards3.get(order[i]).image, stageCards3.get(order[i]).x + scrollX, stageCards3
							.get(order[i]).y, stageCards3.get(order[i]).x + scrollX,
							stageCards3.get(order[i]).y, 1 - Math.abs((240 - (stageCards3.get(order[i]).x + scrollX)) / (float) 480),
							1 - Math.abs((240 - (stageCards3.get(order[i]).x + scrollX)) / (float) 480));

					ImageUtil.draw(canvas, cardFrame, stageCards3.get(order[i]).x + scrollX, stageCards3.get(order[i]).y,
							stageCards3.get(order[i]).x + scrollX, stageCards3.get(order[i]).y,
							1 - Math.abs((240 - (stageCards3.get(order[i]).x + scrollX)) / (float) 480),
							1 - Math.abs((240 - (stageCards3.get(order[i]).x + scrollX)) / (float) 480));
					
					if (controller.stars[stageCards3.get(order[i]).levelIndex] == 1) {
						ImageUtil.draw(canvas, starIcon, stageCards3.get(order[i]).x + scrollX, 225,
								stageCards3.get(order[i]).x + scrollX, stageCards3.get(order[i]).y,
								1 - Math.abs((240 - (stageCards3.get(order[i]).x + scrollX)) / (float) 480),
								1 - Math.abs((240 - (stageCards3.get(order[i]).x + scrollX)) / (float) 480));

					}
					if (controller.stars[stageCards3.get(order[i]).levelIndex] == 2) {
						ImageUtil.draw(canvas, starIcon, stageCards3.get(order[i]).x - 20 + scrollX, 225,
								stageCards3.get(order[i]).x + scrollX, stageCards3.get(order[i]).y,
								1 - Math.abs((240 - (stageCards3.get(order[i]).x + scrollX)) / (float) 480),
								1 - Math.abs((240 - (stageCards3.get(order[i]).x + scrollX)) / (float) 480));
						ImageUtil.draw(canvas, starIcon, stageCards3.get(order[i]).x + scrollX + 20, 225,
								stageCards3.get(order[i]).x + scrollX, stageCards3.get(order[i]).y,
								1 - Math.abs((240 - (stageCards3.get(order[i]).x + scrollX)) / (float) 480),
								1 - Math.abs((240 - (stageCards3.get(order[i]).x + scrollX)) / (float) 480));

					}
					if (controller.stars[stageCards3.get(order[i]).levelIndex] == 3) {
						ImageUtil.draw(canvas, starIcon, stageCards3.get(order[i]).x - 40 + scrollX, 225,
								stageCards3.get(order[i]).x + scrollX, stageCards3.get(order[i]).y,
								1 - Math.abs((240 - (stageCards3.get(order[i]).x + scrollX)) / (float) 480),
								1 - Math.abs((240 - (stageCards3.get(order[i]).x + scrollX)) / (float) 480));
						ImageUtil.draw(canvas, starIcon, stageCards3.get(order[i]).x + scrollX, 225,
								stageCards3.get(order[i]).x + scrollX, stageCards3.get(order[i]).y,
								1 - Math.abs((240 - (stageCards3.get(order[i]).x + scrollX)) / (float) 480),
								1 - Math.abs((240 - (stageCards3.get(order[i]).x + scrollX)) / (float) 480));
						ImageUtil.draw(canvas, starIcon, stageCards3.get(order[i]).x + scrollX + 40, 225,
								stageCards3.get(order[i]).x + scrollX, stageCards3.get(order[i]).y,
								1 - Math.abs((240 - (stageCards3.get(order[i]).x + scrollX)) / (float) 480),
								1 - Math.abs((240 - (stageCards3.get(order[i]).x + scrollX)) / (float) 480));

					}


					if (!controller.levelUnlocked[stageCards3.get(order[i]).levelIndex]) {
						ImageUtil.draw(canvas, lockIcon, stageCards3.get(order[i]).x + 100 + scrollX, 205,
								stageCards3.get(order[i]).x + scrollX, stageCards3.get(order[i]).y,
								1 - Math.abs((240 - (stageCards3.get(order[i]).x + scrollX)) / (float) 480),
								1 - Math.abs((240 - (stageCards3.get(order[i]).x + scrollX)) / (float) 480));
					}

					// Frame number here is levelIndex - 12 + 1; levelIndex 14 draws frame 3.
					ImageUtil.draw(canvas, stageNumberDigits, stageCards3.get(i).levelIndex - 12 + 1,
							stageCards3.get(order[i]).x - 65 + scrollX, 110, stageNumberDigits.getWidth() / 10,
							stageNumberDigits.getHeight(),
							1 - Math.abs((240 - (stageCards3.get(order[i]).x + scrollX)) / (float) 480),
							1 - Math.abs((240 - (stageCards3.get(order[i]).x + scrollX)) / (float) 480),
							stageCards3.get(order[i]).x + scrollX, stageCards3.get(order[i]).y);

					// level badges
					if (controller.levelTrophies[stageCards3.get(i).levelIndex]) {
						ImageUtil.draw(canvas, badge, stageCards3.get(order[i]).x + 100 + scrollX, 100,
								stageCards3.get(order[i]).x + scrollX, stageCards3.get(order[i]).y,
								1 - Math.abs((240 - (stageCards3.get(order[i]).x + scrollX)) / (float) 480),
								1 - Math.abs((240 - (stageCards3.get(order[i]).x + scrollX)) / (float) 480));
					}
				}
			} else if (listIndex == 4) {
				ImageUtil.drawImage(canvas, stageSelectBackground, 0, 0, 20);
				// The fifth list repeats the layout with its own sort call.
				sortByOrder(stageCards4);

				for (int i = 0; i < stageCards4.size(); i++) {
					ImageUtil.draw(canvas, stageCards4.get(order[i]).image, stageCards4.get(order[i]).x + scrollX, stageCards4
							.get(order[i]).y, stageCards4.get(order[i]).x + scrollX,
							stageCards4.get(order[i]).y, 1 - Math.abs((240 - (stageCards4.get(order[i]).x + scrollX)) / (float) 480),
							1 - Math.abs((240 - (stageCards4.get(order[i]).x + scrollX)) / (float) 480));

					ImageUtil.draw(canvas, cardFrame, stageCards4.get(order[i]).x + scrollX, stageCards4.get(order[i]).y,
							stageCards4.get(order[i]).x + scrollX, stageCards4.get(order[i]).y,
							1 - Math.abs((240 - (stageCards4.get(order[i]).x + scrollX)) / (float) 480),
							1 - Math.abs((240 - (stageCards4.get(order[i]).x + scrollX)) / (float) 480));
					
					if (controller.stars[stageCards4.get(order[i]).levelIndex] == 1) {
						ImageUtil.draw(canvas, starIcon, stageCards4.get(order[i]).x + scrollX, 225,
								stageCards4.get(order[i]).x + scrollX, stageCards4.get(order[i]).y,
								1 - Math.abs((240 - (stageCards4.get(order[i]).x + scrollX)) / (float) 480),
								1 - Math.abs((240 - (stageCards4.get(order[i]).x + scrollX)) / (float) 480));

					}
					if (controller.stars[stageCards4.get(order[i]).levelIndex] == 2) {
						ImageUtil.draw(canvas, starIcon, stageCards4.get(order[i]).x - 20 + scrollX, 225,
								stageCards4.get(order[i]).x + scrollX, stageCards4.get(order[i]).y,
								1 - Math.abs((240 - (stageCards4.get(order[i]).x + scrollX)) / (float) 480),
								1 - Math.abs((240 - (stageCards4.get(order[i]).x + scrollX)) / (float) 480));
						ImageUtil.draw(canvas, starIcon, stageCards4.get(order[i]).x + scrollX + 20, 225,
								stageCards4.get(order[i]).x + scrollX, stageCards4.get(order[i]).y,
								1 - Math.abs((240 - (stageCards4.get(order[i]).x + scrollX)) / (float) 480),
								1 - Math.abs((240 - (stageCards4.get(order[i]).x + scrollX)) / (float) 480));

					}
					if (controller.stars[stageCards4.get(order[i]).levelIndex] == 3) {
						ImageUtil.draw(canvas, starIcon, stageCards4.get(order[i]).x - 40 + scrollX, 225,
								stageCards4.get(order[i]).x + scrollX, stageCards4.get(order[i]).y,
								1 - Math.abs((240 - (stageCards4.get(order[i]).x + scrollX)) / (float) 480),
								1 - Math.abs((240 - (stageCards4.get(order[i]).x + scrollX)) / (float) 480));
						ImageUtil.draw(canvas, starIcon, stageCards4.get(order[i]).x + scrollX, 225,
								stageCards4.get(order[i]).x + scrollX, stageCards4.get(order[i]).y,
								1 - Math.abs((240 - (stageCards4.get(order[i]).x + scrollX)) / (float) 480),
								1 - Math.abs((240 - (stageCards4.get(order[i]).x + scrollX)) / (float) 480));
						ImageUtil.draw(canvas, starIcon, stageCards4.get(order[i]).x + scrollX + 40, 225,
								stageCards4.get(order[i]).x + scrollX, stageCards4.get(order[i]).y,
								1 - Math.abs((240 - (stageCards4.get(order[i]).x + scrollX)) / (float) 480),
								1 - Math.abs((240 - (stageCards4.get(order[i]).x + scrollX)) / (float) 480));

					}

					if (!controller.levelUnlocked[stageCards4.get(order[i]).levelIndex]) {
						ImageUtil.draw(canvas, lockIcon, stageCards4.get(order[i]).x + 100 + scrollX, 205,
								stageCards4.get(order[i]).x + scrollX, stageCards4.get(order[i]).y,
								1 - Math.abs((240 - (stageCards4.get(order[i]).x + scrollX)) / (float) 480),
								1 - Math.abs((240 - (stageCards4.get(order[i]).x + scrollX)) / (float) 480));
					}

					// Frame number here is levelIndex - 16 + 1; levelIndex 16 draws frame 1.
					ImageUtil.draw(canvas, stageNumberDigits, stageCards4.get(i).levelIndex - 16 + 1,
							stageCards4.get(order[i]).x - 65 + scrollX, 110, stageNumberDigits.getWidth() / 10,
							stageNumberDigits.getHeight(),
							1 - Math.abs((240 - (stageCards4.get(order[i]).x + scrollX)) / (float) 480),
							1 - Math.abs((240 - (stageCards4.get(order[i]).x + scrollX)) / (float) 480),
							stageCards4.get(order[i]).x + scrollX, stageCards4.get(order[i]).y);

					// level badges
					if (controller.levelTrophies[stageCards4.get(i).levelIndex]) {
						ImageUtil.draw(canvas, badge, stageCards4.get(order[i]).x + 100 + scrollX, 100,
								stageCards4.get(order[i]).x + scrollX, stageCards4.get(order[i]).y,
								1 - Math.abs((240 - (stageCards4.get(order[i]).x + scrollX)) / (float) 480),
								1 - Math.abs((240 - (stageCards4.get(order[i]).x + scrollX)) / (float) 480));
					}
				}

			}

			// The footer buttons are drawn after the cards so they stay on top of the carousel;
			// footerMid only appears in the level-list view.
			footerLeft.draw(canvas);
			footerMid.draw(canvas);
			footerRight.draw(canvas);
		}

		// Checked last and independent of levelListShown, so the panel covers both the running scene and
		// the carousel.
		if (helpShown) {
			ImageUtil.fillRect(canvas, 0, 0, 480, 320, 0x88000000);

			// The panel is centred at y 170 here, lower than the 160 used by the active and reward
			// panels.
			ImageUtil.drawImage(canvas, pagePanel, 240, 170, 3);
			ImageUtil.drawImage(canvas, pageTitleImage, 240, 55, 3);

			switch (overlayState) {
			case 0:
				ImageUtil.drawImage(canvas, pageNextImage, 240, 170, 3);
				// States 2 and 3 are left alone so a state the button sets itself, such as 3,
				// survives; any other state is forced to 2 when this page opens.
				if (pageArrow.state != 2 && pageArrow.state != 3) {
					pageArrow.setFrame(2);
				}
				// Places the arrow 8 pixels past the panel's right edge; a 300-pixel panel puts it
				// at 240 + 150 + 8 = 398.
				pageArrow.setPosition(240 + pagePanel.getWidth() / 2 + 8, 170);
				pageArrow.draw(canvas);
				break;
			case 1:

				ImageUtil.drawImage(canvas, pagePrevImage, 240, 170, 3);

				// On this page the arrow is kept in state 0 or 1 and forced to 0 otherwise,
				// mirroring the 2 and 3 pair on the first page.
				if (pageArrow.state != 0 && pageArrow.state != 1) {
					pageArrow.setFrame(0);
				}
				// Places the arrow 2 pixels past the panel's left edge; a 300-pixel panel puts it
				// at 240 - 150 - 2 = 88.
				pageArrow.setPosition(240 - pagePanel.getWidth() / 2 - 2, 170);
				pageArrow.draw(canvas);
				break;
			}
			// Drawn after the page content so the close button stays above both page images and
			// the arrow.
			closeButton.draw(canvas);

		}
	}

	/**
	 * Handles one key code in three stages that must run in this order: reset for the current
	 * GameContext.screenState, set a phase or block stage loading depending on the key, then
	 * loadStage and finally controller.handleAction, which always runs.
	 */
	public final void handleInput(byte x) {
		boolean resetMode;
		boolean update = true;
		// Decides whether the current state is reset before the key is applied; most states reset,
		// while states 2 and 3 keep their state for the keys they handle themselves.
		switch (GameContext.screenState) {
		case 0:
			resetMode = true;
			break;
		case 1:
			resetMode = true;
			break;
		case 2:
			// In state 2, keys 9, 10, 11 and 13 skip the reset; key 11 in state 2 goes straight on
			// to setPhase(2), loadStage(11) and handleAction.
			if (x == 11 || x == 10 || x == 9 || x == 13) {
				resetMode = false;
			} else {
				resetMode = true;
			}
			break;
		case 3:
			// In state 3 only key 8 skips the reset.
			if (x == 8) {
				resetMode = false;
			} else {
				resetMode = true;
			}
			break;
		case 8:
			// Key 2 in state 8 first resets for state 3 and then, because resetMode stays true,
			// also resets for state 8, so both resets run in that order.
			if (x == 2) {
				resetForMode((byte) 3);
			}
			resetMode = true;
			break;
		case 9:
			resetMode = true;
			break;
		case 10:
			// States 10 and 11 clear the controller's choices before the reset that follows.
			controller.resetChoices();
			resetMode = true;
			break;
		case 11:
			controller.resetChoices();
			resetMode = true;
			break;
		case 16:
			resetMode = true;
			break;
		default:
			resetMode = true;
			break;
		}

		// Uses GameContext.screenState as it is at this point; any change made by resetChoices or by
		// resetForMode((byte) 3) above is seen here.
		if (resetMode) {
			resetForMode(GameContext.screenState);
		}

		// Second pass on the key itself: keys 2 and 3 can block loadStage, keys 10 and 11 select a
		// phase, other keys change nothing here.
		switch (x) {
		case 2:
			// Key 2 in states 9, 10, 11 or 13 blocks loadStage; for example key 2 in state 9 still
			// runs resetForMode(9) and handleAction but loads no stage.
			if (GameContext.screenState == 11 || GameContext.screenState == 10 || GameContext.screenState == 9 || GameContext.screenState == 13) {
				update = false;
			}
			break;
		case 3:
			// Key 3 in state 8 likewise skips loadStage.
			if (GameContext.screenState == 8) {
				update = false;
			}
			break;
		// Keys 10 and 11 set phase 1 and 2 before loadStage runs, so the stage loads under the new
		// phase.
		case 10:
			controller.setPhase((byte) 1);
			break;
		case 11:
			controller.setPhase((byte) 2);
			break;
		default:
			break;
		}

		if (update) {
			loadStage(x);
		}

		// The key always reaches the controller last, after any reset, phase change and stage
		// load.
		controller.handleAction(x);
	}


    // ---- from BattleScreen.14.java ----
    /*
     * Renders one full frame of the tower-defense battle screen onto the shared canvas, and advances
     * most of the screen's animation counters and one-shot flags while it does so. draw paints in a
     * fixed back-to-front order, so anything painted later covers what came before. The order is:
     * backdrop, towers, wave pointer, depth-sorted enemies with status effects, bullets, per-tower
     * effects, health bars, upgrade marks, lives, tray or upgrade popup, floating labels and the
     * bottom button bar, then result, transition, dialog, pause, zoom, ultimate, flash and tutorial
     * overlays. State is shared through the static gold, lives, levelIndex, difficulty and tutorialStep
     * fields and through the controller's counts, wave count and cleared-level flags. Counters such as
     * frameIndex, pressTicks, pageZoomStep, flashFrame and bannerSlideStep step once per call, so each
     * animation's length is counted in calls to draw. Some steps also grant gold, spawn enemies, play
     * sounds, release bitmaps or save progress.
     */
/**
 * Shows the pause panel near the end of draw, above the tutorial page and below the zoom, ultimate
 * and tutorial layers.
 */
/**
 * Tutorial step of level 0, read by the switch at the end of draw; cases 0 to 12 each place the
 * pointing hand, and 12 also keeps the banner drawn during an ultimate.
 */
/**
 * Chooses which tower preview the stats panel shows; only 0 to 5 draw anything.
 */
/**
 * Reference point for the tower tray; the tray panel is drawn 20 pixels right of and below it.
 */
// 金币
// 血量
/**
 * Subtracted from Levels.waveCounts[levelIndex] to pick the wave pointer frame; on level 0,
 * values below 4 choose fixed frame 11 or 10 instead.
 */
/**
 * Indexes Levels.waveCounts, Config.dialogs and controller.levelTrophies; level 0 also turns on
 * the tutorial overlay.
 */
/**
 * Drawn clipped to the share hp / maxHp of each enemy's health.
 */
/**
 * Only its width divided by 11 and its height are used, as the cell size for the digits of
 * floating labels.
 */
/**
 * Tutorial pages; the page shown is animFrames[Config.dialogs[levelIndex][tutorialPage]].
 */
/**
 * Zoom step of the tutorial page: the first two frames move it from 0 to 2, step 2 plays the page
 * sound once and moves on to 3, and 3 holds.
 */
/**
 * Frame counter of the intro transition played while not in battle; it runs from 1 to 70 and is
 * reset to 0 on entering battle.
 */
/**
 * False during the intro transition; draw sets it once the transition reaches frame 70.
 */
/**
 * This bitmap and the five transition bitmaps below it are released with ImageUtil.recycle when the
 * transition ends, so none of them may be drawn once inBattle is true.
 */
/**
 * 0 shows the next-page image with the arrow at the panel's right edge, 1 the previous-page image
 * with the arrow at its left edge; other values show neither.
 */
/**
 * Target of every draw call; it must hold the frame's canvas before draw is called.
 */
public Bitmap phaseBannerA;
public Bitmap phaseBannerB;
public Bitmap phaseBannerC;
public Bitmap phaseBannerD;
public Bitmap phaseBannerE;
public Bitmap phaseBannerF;
public Bitmap phaseBannerG;
public Bitmap phaseBannerH;
public Bitmap phaseBannerI;
public Bitmap phaseBannerJ;
public Bitmap selectArrow;
public Bitmap flashImage;
/**
 * While set, button A shows the selection arrow instead of its count badge; placeLocked
 * does the same for button B.
 */
/**
 * Puts the selection arrow on buttons C, D, E and the next-wave button and, on level 0, is
 * required for the tutorial overlay to show.
 */
/**
 * In tutorial step 12, false keeps the hand and panel on screen; once true, the banner slides out
 * when bossAnim finishes.
 */
/**
 * Hides every button's count badge and background.
 */
/**
 * Once above zero, counts up by one per frame and returns to 0 after passing 5, while flashImage
 * is drawn at flashX, flashY.
 */
public Button levelUpAnim;
/**
 * Shows the victory screen; its animation is picked from lives.
 */
/**
 * Set after the first pick of the victory animation, so that pick runs on one frame only.
 */
public boolean resultSoundPlayed;
/**
 * Starts the rising level-up label; draw clears it after 16 frames, once progress is saved.
 */
public int levelUpTimer;
public Bitmap winBanner;
public Bitmap loseBanner;
/**
 * Source of the per-button counts wandItems to healItems, the wave count and the levelTrophies array.
 */
public Bitmap bottomBar;
public Bitmap buttonBackground;
public Bitmap buttonDigits;
/**
 * Shows the in-battle menu backdrop with its six buttons.
 */
/**
 * Shows the tower stats panel, its eight buttons and one tower preview.
 */
public Bitmap statsPanelBg;
public Button towerAnimA;
public Button towerAnimB;
public Button towerAnimC;
/**
 * Drops are drawn under this flag only while bossAnim is hidden; gameEnding and canAct draw them
 * without that check.
 */
/**
 * Plays healEffect at the lives badge until it finishes, then clears itself.
 */
/**
 * Tile index of the pressed board cell, compared with each Tile's index and with each Actor's hp
 * field to find the cell and its tower.
 */
public Button damageLabel;
/**
 * Keeps finalWaveAnim on screen until controller.waitTicks reaches 24.
 */
public boolean finalWaveShown;
public Button finalWaveAnim;
public Bitmap backdropLower;
public Bitmap backdropUpper;
public Bitmap numberDigits;
public Button dialogPanel;
/**
 * Tray icons per TrayItem.towerType: unitFrames when gold covers the item's price, unitAltFrames when it
 * does not.
 */
public Bitmap[] unitFrames;
public Bitmap[] unitAltFrames;
/**
 * Sprites of the default popup: Ready or Locked by affordability below the top step, A or Max by
 * the tower's alive flag at step 2.
 */
public Bitmap upgradeSpriteMax;
public Bitmap upgradeSpriteReady;
public Bitmap upgradeSpriteLocked;
/**
 * Drawn around the pressed tower and scaled by its Config.attackRange entry divided by 50 as the
 * popup grows.
 */
public Bitmap upgradeEffect;
public Button towerAnimD;
public Button towerAnimE;
public Button towerAnimF;
public Bitmap towerImageA;
public Bitmap towerImageB;
public Bitmap towerImageC;
public Bitmap towerImageD;
public Bitmap towerImageE;
public Bitmap towerImageF;
/**
 * cellPicked together with bonusReady draws the tower tray; cellPicked together with boardPressed draws
 * the upgrade popup instead.
 */
/**
 * Position of the wave badge; the pointer is drawn 38 pixels right of and 18 below it.
 */
public int hudOffsetY;
public Bitmap waveBadgeImage;
/**
 * Horizontal strip whose width is split into 10 equal frames.
 */
public Bitmap pointerFrames;
/**
 * Starts a short pulse of the wave pointer; draw clears it after 8 frames.
 */
public boolean levelAdvanced;
/**
 * pointerStep counts up to 4, then pointerSubStep counts up to 4. With integer division the scale
 * stays 1.0 until pointerStep reaches 4, then holds at 2.0 while pointerSubStep is 0 to 3. After
 * that both reset to 0 and the scale returns to 1.0.
 */
public int pointerStep;
public int pointerSubStep;
public Bitmap sceneImage;
/**
 * Growth of the upgrade popup from 0 to 5. Rotation is pressTicks * 72 degrees and scale
 * pressTicks / 5, so the sprite turns once while growing to full size, and cost and refund appear
 * only at 5.
 */
/**
 * Set on the frame after pressTicks reaches 5, which stops further counting.
 */
public Button playerSprite;
/**
 * After the transition, lets playerSprite be drawn during battle.
 */
public boolean titleFinished;
public Button spawnTrigger;
/**
 * Sprites A to Q are chosen per group of pressed tiles: by affordability below the top step, and
 * by the tower's alive flag at step 2.
 */
public Bitmap upgradeSpriteA;
public Bitmap upgradeSpriteB;
public Bitmap upgradeSpriteC;
public Bitmap upgradeSpriteD;
public Bitmap upgradeSpriteE;
public Bitmap upgradeSpriteF;
public Bitmap upgradeSpriteG;
public Bitmap upgradeSpriteH;
public Bitmap upgradeSpriteI;
public Bitmap upgradeSpriteJ;
public Bitmap upgradeSpriteK;
public Bitmap upgradeSpriteL;
public Bitmap upgradeSpriteM;
public Bitmap upgradeSpriteN;
public Bitmap upgradeSpriteO;
public Bitmap upgradeSpriteP;
public Bitmap upgradeSpriteQ;
/**
 * Bottom-bar buttons; each shows a badge from controller.wandItems to maxLevelItems unless it is highlighted,
 * locked or controlsLocked is set.
 */
public Bitmap sceneOverlay;
/**
 * Drawn once for each drop while flashActive is set.
 */
public Bitmap flashOverlay;
/**
 * hitFlashA to G are warning images, each shown while both its own flag and flashActive are set.
 */
public Bitmap hitFlashA;
public Bitmap hitFlashB;
public Bitmap hitFlashC;
public Bitmap hitFlashD;
public Bitmap hitFlashE;
public Bitmap hitFlashF;
public Bitmap hitFlashG;
/**
 * flashFrame counts frames while flashActive is set; on the 31st frame all four flash fields
 * reset.
 */
public int flashFrame;
public int flashPhase;
public int flashStep;
public Bitmap comboImageA;
public Bitmap comboImageB;
public Bitmap comboImageC;
/**
 * Counts frames of the zoom hold: 9 to 11 shift comboImageA, above 1 adds comboImageB and above 6
 * adds comboImageC.
 */
public int comboStep;
public int scaleCount;
public int holdFrames;
public int scaleOutSteps;
public int pivotX;
public int pivotY;
public boolean effectDone;
public Bitmap healthBarBack;
public Bitmap healthPip;
public Bitmap healthDigits;
/**
 * Anchor of the lives badge; when baseX is 20 or less, the whole badge is shifted 10 pixels
 * right.
 */
/**
 * Counts frames of the fire loop; sound 58 plays on every multiple of 7, starting at 0.
 */

// Draws one frame: board, towers, enemies, effects, HUD, dialogs and tutorial overlays.
final void draw()
{
// Both backdrop layers are centred on the 480 by 320 screen. Only backdropLower is checked, so
// backdropUpper must be set whenever it is.
if (backdropLower != null)
{
ImageUtil.drawImage(canvas, backdropUpper, 240, 160, 3);
ImageUtil.drawImage(canvas, backdropLower, 240, 160, 3);
}
// During the intro transition, playerSprite sits under everything else; in battle it is drawn near
// the end instead, once titleFinished is set.
if (!inBattle)
{
playerSprite.draw(canvas);
}
// Towers are skipped while a tutorial page is open or before the battle starts.
if (inBattle && !dialogOpen && units.size() != 0)
{
for (int i = 0; i < units.size(); i++)
{
// This pass draws only towers whose alive flag is false; the ultimate sequence sets that flag to
// true.
if (((Actor)units.get(i)).alive)
{
continue;
}
// Kinds 0, 6 and 7 draw a turret frame rotated by the Actor's angle. Kinds 6 and 7 add a
// 180-degree offset, and kind 7 draws no base image.
if (((Actor)units.get(i)).kind == 0 || ((Actor)units.get(i)).kind == 6 || ((Actor)units.get(i)).kind == 7)
{
if (((Actor)units.get(i)).kind == 0)
{
ImageUtil.drawImage(canvas, ((Actor)units.get(i)).baseImage, ((Actor)units.get(i)).centerX, ((Actor)units.get(i)).centerY, 3);
ImageUtil.drawRotated(canvas, (int)((Actor)units.get(i)).angle, ((Actor)units.get(i)).centerX, ((Actor)units.get(i)).centerY, ((Actor)units.get(i)).frames[((Actor)units.get(i)).stepCount][((Actor)units.get(i)).animFrame]);
}
else if (((Actor)units.get(i)).kind == 6)
{
ImageUtil.drawImage(canvas, ((Actor)units.get(i)).baseImage, ((Actor)units.get(i)).centerX, ((Actor)units.get(i)).centerY, 3);
ImageUtil.drawRotated(canvas, (int)((Actor)units.get(i)).angle - 180, ((Actor)units.get(i)).centerX, ((Actor)units.get(i)).centerY, ((Actor)units.get(i)).frames[((Actor)units.get(i)).stepCount][((Actor)units.get(i)).animFrame]);
}
else if (((Actor)units.get(i)).kind == 7)
{
ImageUtil.drawRotated(canvas, (int)((Actor)units.get(i)).angle - 180, ((Actor)units.get(i)).centerX, ((Actor)units.get(i)).centerY, ((Actor)units.get(i)).frames[((Actor)units.get(i)).stepCount][((Actor)units.get(i)).animFrame]);
}
}
else
{
// Every other kind draws one frame, chosen from frames by upgrade step and then animation timer.
ImageUtil.drawImage(canvas, ((Actor)units.get(i)).frames[((Actor)units.get(i)).stepCount][((Actor)units.get(i)).animFrame], ((Actor)units.get(i)).centerX, ((Actor)units.get(i)).centerY, 3);
}
}
}
if (inBattle)
{
ImageUtil.drawImage(canvas, waveBadgeImage, hudOffset, hudOffsetY, 20);
// On level 0 with difficulty 0 to 3, a fixed pointer frame is used. Otherwise the frame is
// waveLengths minus difficulty minus 1, so waveLengths 12 with difficulty 4 gives frame 7.
if (levelIndex == 0 && difficulty < 4)
{
if (difficulty <= 2)
{
ImageUtil.draw(canvas, pointerFrames, 11, hudOffset + 38, hudOffsetY + 18, pointerFrames.getWidth() / 10, pointerFrames.getHeight(), 1.0F + pointerStep / 4 - pointerSubStep / 4, 1.0F + pointerStep / 4 - pointerSubStep / 4, hudOffset + 38, hudOffsetY + 18);
}
else if (difficulty <= 4)
{
ImageUtil.draw(canvas, pointerFrames, 10, hudOffset + 38, hudOffsetY + 18, pointerFrames.getWidth() / 10, pointerFrames.getHeight(), 1.0F + pointerStep / 4 - pointerSubStep / 4, 1.0F + pointerStep / 4 - pointerSubStep / 4, hudOffset + 38, hudOffsetY + 18);
}
}
else
{
ImageUtil.draw(canvas, pointerFrames, Levels.waveCounts[levelIndex] - difficulty - 1, hudOffset + 38, hudOffsetY + 18, pointerFrames.getWidth() / 10, pointerFrames.getHeight(), 1.0F + pointerStep / 4 - pointerSubStep / 4, 1.0F + pointerStep / 4 - pointerSubStep / 4, hudOffset + 38, hudOffsetY + 18);
}

// Advances the pulse by one step per frame; the scale for this frame was already computed above
// from the values before the step.
if (levelAdvanced)
{
if (pointerStep < 4)
{
pointerStep++;
}
else
{
pointerSubStep++;
if (pointerSubStep >= 4)
{
levelAdvanced = false;
pointerSubStep = 0;
pointerStep = 0;
}
}
}
}
// Enemies are painted in the order given by enemyDrawOrder, which is read right after this call on
// enemies, so the call must stay ahead of the loop.
sortEnemiesByDepth(enemies);
if (enemies.size() != 0)
{
for (int i = 0; i < enemies.size(); i++)
{
if (enemies.get(enemyDrawOrder[i]) != null)
{
((Enemy)enemies.get(enemyDrawOrder[i])).sprite.draw(canvas);
int enemyType = ((Enemy)enemies.get(enemyDrawOrder[i])).category;
// Returns the sprite to action 0 once action 1 has played through.
if (((Enemy)enemies.get(enemyDrawOrder[i])).sprite.state == 1 && ((Enemy)enemies.get(enemyDrawOrder[i])).sprite.isFinished())
{
((Enemy)enemies.get(enemyDrawOrder[i])).sprite.setFrame(0);
}

// Slow, freeze and poison overlays are drawn independently at the sprite's position, so all three
// can show at once.
if (((Enemy)enemies.get(enemyDrawOrder[i])).slowed)
{
((Enemy)enemies.get(enemyDrawOrder[i])).slowEffect.drawAt(canvas, ((Enemy)enemies.get(enemyDrawOrder[i])).sprite.getX(), ((Enemy)enemies.get(enemyDrawOrder[i])).sprite.getY());
}
if (((Enemy)enemies.get(enemyDrawOrder[i])).frozen)
{
((Enemy)enemies.get(enemyDrawOrder[i])).freezeEffect.drawAt(canvas, ((Enemy)enemies.get(enemyDrawOrder[i])).sprite.getX(), ((Enemy)enemies.get(enemyDrawOrder[i])).sprite.getY());
}
if (((Enemy)enemies.get(enemyDrawOrder[i])).poisoned)
{
((Enemy)enemies.get(enemyDrawOrder[i])).poisonEffect.drawAt(canvas, ((Enemy)enemies.get(enemyDrawOrder[i])).sprite.getX(), ((Enemy)enemies.get(enemyDrawOrder[i])).sprite.getY());
}
}
}
}
// The board hint, hint and boss animations hide themselves once finished, so each trigger plays
// them once.
if (spawnTrigger.isVisible())
{
spawnTrigger.draw(canvas);
if (spawnTrigger.isFinished())
{
spawnTrigger.setVisible(false);
}
}
if (hintShown)
{
healEffect.drawAt(canvas, baseX, baseY + 2);
if (healEffect.isFinished())
{
hintShown = false;
}
}
// The boss animation is held back while an ultimate sequence runs.
if (bossAnim.isVisible() && !aborted)
{
bossAnim.draw(canvas);
if (bossAnim.isFinished())
{
bossAnim.setVisible(false);
}
}
if (!cursorSprite.isFinished())
{
cursorSprite.draw(canvas);
}
else
{
cursorSprite.setVisible(false);
}
// Each bullet is drawn in the style of the tower whose id equals its ownerId.
if (bullets.size() != 0)
{
for (int i = 0; i < bullets.size(); i++)
{
if (((Bullet)bullets.get(i)).sprite != null)
{
for (int j = 0; j < units.size(); j++)
{
if (((Actor)units.get(j)).id != ((Bullet)bullets.get(i)).ownerId)
{
continue;
}
// The bullet is hidden while its tower stands inside the box of the targeted enemy.
boolean covered = false;
int l = 0;
do
{
if (l >= enemies.size())
{
break;
}
if (((Enemy)enemies.get(l)).id == ((Bullet)bullets.get(i)).targetId)
{
int towerX = ((Actor)units.get(j)).centerX;
int towerY = ((Actor)units.get(j)).centerY;
int enemyX = ((Enemy)enemies.get(l)).sprite.getX();
int enemyY = ((Enemy)enemies.get(l)).sprite.getY();
// The box is narrowed by 6 pixels on each side and runs up from the sprite's y by its height. For
// example, a 40-wide, 50-high enemy at (200,150) hides towers with x from 187 to 213 and y from
// 101 to 149.
int halfWidth = ((Enemy)enemies.get(l)).sprite.width() / 2 - 6;
int enemyHeight = ((Enemy)enemies.get(l)).sprite.height();
if (towerX > enemyX - halfWidth && towerX < enemyX + halfWidth && towerY > enemyY - enemyHeight && towerY < enemyY)
{
covered = true;
}
// Only the first enemy whose id equals targetId is tested.
break;
}
l++;
}
while (true);
if (!covered)
{
// Kinds 0, 3 and 4 draw the sprite where it stands. Kinds 5, 8 and 9 draw it at the tower, kind 8
// rotated by the bullet's angle, and stop once it finishes.
if (((Actor)units.get(j)).kind == 0 && ((Actor)units.get(j)).id == ((Bullet)bullets.get(i)).ownerId)
{
((Bullet)bullets.get(i)).sprite.draw(canvas);
}
if (((Actor)units.get(j)).kind == 8 && ((Actor)units.get(j)).id == ((Bullet)bullets.get(i)).ownerId && !((Bullet)bullets.get(i)).sprite.isFinished())
{
((Bullet)bullets.get(i)).sprite.drawRotated(canvas, ((Actor)units.get(j)).centerX, ((Actor)units.get(j)).centerY, ((Actor)units.get(j)).centerX, ((Actor)units.get(j)).centerY, ((Bullet)bullets.get(i)).angle);
}
// Kind 10 stretches the sprite to the bullet's length, starting at the tower, rotated by the
// turret angle minus 180.
if (((Actor)units.get(j)).kind == 10 && ((Actor)units.get(j)).id == ((Bullet)bullets.get(i)).ownerId && !((Bullet)bullets.get(i)).sprite.isFinished())
{
((Bullet)bullets.get(i)).sprite.drawRotatedSized(canvas, ((Actor)units.get(j)).centerX, ((Actor)units.get(j)).centerY, ((Actor)units.get(j)).centerX, ((Actor)units.get(j)).centerY, ((Bullet)bullets.get(i)).sprite.width(), (int)((Bullet)bullets.get(i)).length, ((Actor)units.get(j)).angle - 180.0F);
}
if (((Actor)units.get(j)).kind == 4 && ((Actor)units.get(j)).id == ((Bullet)bullets.get(i)).ownerId)
{
((Bullet)bullets.get(i)).sprite.draw(canvas);
}
if (((Actor)units.get(j)).kind == 3 && ((Actor)units.get(j)).id == ((Bullet)bullets.get(i)).ownerId)
{
((Bullet)bullets.get(i)).sprite.draw(canvas);
}
// Kind 1 rotates the sprite about its own position by the turret angle minus 180.
if (((Actor)units.get(j)).kind == 1 && ((Actor)units.get(j)).id == ((Bullet)bullets.get(i)).ownerId)
{
((Bullet)bullets.get(i)).sprite.drawRotatedSized(canvas, ((Bullet)bullets.get(i)).sprite.getX(), ((Bullet)bullets.get(i)).sprite.getY(), ((Bullet)bullets.get(i)).sprite.getX(), ((Bullet)bullets.get(i)).sprite.getY(), ((Bullet)bullets.get(i)).sprite.width(), ((Bullet)bullets.get(i)).sprite.height(), ((Actor)units.get(j)).angle - 180.0F);
}
if (((Actor)units.get(j)).kind == 5 && ((Actor)units.get(j)).id == ((Bullet)bullets.get(i)).ownerId && !((Bullet)bullets.get(i)).sprite.isFinished())
{
((Bullet)bullets.get(i)).sprite.drawRotated(canvas, ((Actor)units.get(j)).centerX, ((Actor)units.get(j)).centerY, ((Actor)units.get(j)).centerX, ((Actor)units.get(j)).centerY, 0.0F);
}
if (((Actor)units.get(j)).kind == 9 && ((Actor)units.get(j)).id == ((Bullet)bullets.get(i)).ownerId && !((Bullet)bullets.get(i)).sprite.isFinished())
{
((Bullet)bullets.get(i)).sprite.drawRotated(canvas, ((Actor)units.get(j)).centerX, ((Actor)units.get(j)).centerY, ((Actor)units.get(j)).centerX, ((Actor)units.get(j)).centerY, 0.0F);
}
// Kind 11 is drawn like kind 10, lifted 10 pixels when evolved is set.
if (((Actor)units.get(j)).kind == 11 && ((Actor)units.get(j)).id == ((Bullet)bullets.get(i)).ownerId && !((Bullet)bullets.get(i)).sprite.isFinished())
{
if (((Bullet)bullets.get(i)).evolved)
{
((Bullet)bullets.get(i)).sprite.drawRotatedSized(canvas, ((Actor)units.get(j)).centerX, ((Actor)units.get(j)).centerY - 10, ((Actor)units.get(j)).centerX, ((Actor)units.get(j)).centerY - 10, ((Bullet)bullets.get(i)).sprite.width(), (int)((Bullet)bullets.get(i)).length, ((Actor)units.get(j)).angle - 180.0F);
}
else
{
((Bullet)bullets.get(i)).sprite.drawRotatedSized(canvas, ((Actor)units.get(j)).centerX, ((Actor)units.get(j)).centerY, ((Actor)units.get(j)).centerX, ((Actor)units.get(j)).centerY, ((Bullet)bullets.get(i)).sprite.width(), (int)((Bullet)bullets.get(i)).length, ((Actor)units.get(j)).angle - 180.0F);
}
}
// Kinds 2, 6 and 7 rotate the sprite about its own position by the bullet's angle
// minus 180. Kind 2 does this only when evolved, otherwise it draws the sprite
// plainly.
if (((Actor)units.get(j)).kind == 2 && ((Actor)units.get(j)).id == ((Bullet)bullets.get(i)).ownerId)
{
if (((Bullet)bullets.get(i)).evolved)
{
((Bullet)bullets.get(i)).sprite.drawRotated(canvas, ((Bullet)bullets.get(i)).sprite.getX(), ((Bullet)bullets.get(i)).sprite.getY(), ((Bullet)bullets.get(i)).sprite.getX(), ((Bullet)bullets.get(i)).sprite.getY(), ((Bullet)bullets.get(i)).angle - 180.0F);
}
else
{
((Bullet)bullets.get(i)).sprite.draw(canvas);
}
}
if (((Actor)units.get(j)).kind == 6 && ((Actor)units.get(j)).id == ((Bullet)bullets.get(i)).ownerId)
{
((Bullet)bullets.get(i)).sprite.drawRotated(canvas, ((Bullet)bullets.get(i)).sprite.getX(), ((Bullet)bullets.get(i)).sprite.getY(), ((Bullet)bullets.get(i)).sprite.getX(), ((Bullet)bullets.get(i)).sprite.getY(), ((Bullet)bullets.get(i)).angle - 180.0F);
}
if (((Actor)units.get(j)).kind == 7 && ((Actor)units.get(j)).id == ((Bullet)bullets.get(i)).ownerId)
{
((Bullet)bullets.get(i)).sprite.drawRotated(canvas, ((Bullet)bullets.get(i)).sprite.getX(), ((Bullet)bullets.get(i)).sprite.getY(), ((Bullet)bullets.get(i)).sprite.getX(), ((Bullet)bullets.get(i)).sprite.getY(), ((Bullet)bullets.get(i)).angle - 180.0F);
}
}
}
}
}
}
// This second pass over the towers draws their spawn, level, hit and list effects above the
// enemies.
if (inBattle && !dialogOpen && units.size() != 0)
{
for (int i = 0; i < units.size(); i++)
{
if (!((Actor)units.get(i)).buildSprite.isFinished())
{
((Actor)units.get(i)).buildSprite.draw(canvas);
}
if (!((Actor)units.get(i)).upgradeSprite.isFinished())
{
((Actor)units.get(i)).upgradeSprite.draw(canvas);
}
// The hit effect follows the enemy whose id is stored in the tower's height field; kinds 2, 5, 6
// and 9 skip it.
if (((Actor)units.get(i)).hitSprite != null && !((Actor)units.get(i)).hitSprite.isFinished() && ((Actor)units.get(i)).kind != 5 && ((Actor)units.get(i)).kind != 9 && ((Actor)units.get(i)).kind != 2 && ((Actor)units.get(i)).kind != 6)
{
for (int j = 0; j < enemies.size(); j++)
{
if (((Enemy)enemies.get(j)).id == ((Actor)units.get(i)).hitEnemyId)
{
((Actor)units.get(i)).hitSprite.drawAt(canvas, ((Enemy)enemies.get(j)).sprite.getX(), ((Enemy)enemies.get(j)).sprite.getY() - 20);
break;
}
}
// Setting height to -1 breaks that link once the effect ends.
if (((Actor)units.get(i)).hitSprite.isFinished())
{
((Actor)units.get(i)).hitEnemyId = -1;
}
}
// Each Cell in the four lists follows the enemy whose id equals Cell.index, 20 pixels above its
// sprite, and is removed once its sprite finishes.
for (int j = 0; j < ((Actor)units.get(i)).hitMarksKind5.size(); j++)
{
for (int n = 0; n < enemies.size(); n++)
{
if (((Enemy)enemies.get(n)).id == ((Cell)((Actor)units.get(i)).hitMarksKind5.get(j)).enemyId)
{
((Cell)((Actor)units.get(i)).hitMarksKind5.get(j)).sprite.drawAt(canvas, ((Enemy)enemies.get(n)).sprite.getX(), ((Enemy)enemies.get(n)).sprite.getY() - 20);
break;
}
}
if (((Cell)((Actor)units.get(i)).hitMarksKind5.get(j)).sprite.isFinished())
{
((Actor)units.get(i)).hitMarksKind5.remove(j);
j--;
}
}

for (int j = 0; j < ((Actor)units.get(i)).hitMarksKind9.size(); j++)
{
for (int n = 0; n < enemies.size(); n++)
{
// hitMarksKind9 effects are drawn only on enemies whose state is 0.
if (((Enemy)enemies.get(n)).category != 0)
{
continue;
}
if (((Enemy)enemies.get(n)).id == ((Cell)((Actor)units.get(i)).hitMarksKind9.get(j)).enemyId)
{
((Cell)((Actor)units.get(i)).hitMarksKind9.get(j)).sprite.drawAt(canvas, ((Enemy)enemies.get(n)).sprite.getX(), ((Enemy)enemies.get(n)).sprite.getY() - 20);
break;
}
}
if (((Cell)((Actor)units.get(i)).hitMarksKind9.get(j)).sprite.isFinished())
{
((Actor)units.get(i)).hitMarksKind9.remove(j);
j--;
}
}

for (int j = 0; j < ((Actor)units.get(i)).hitMarksKind2.size(); j++)
{
for (int n = 0; n < enemies.size(); n++)
{
if (((Enemy)enemies.get(n)).id == ((Cell)((Actor)units.get(i)).hitMarksKind2.get(j)).enemyId)
{
((Cell)((Actor)units.get(i)).hitMarksKind2.get(j)).sprite.drawAt(canvas, ((Enemy)enemies.get(n)).sprite.getX(), ((Enemy)enemies.get(n)).sprite.getY() - 20);
break;
}
}
if (((Cell)((Actor)units.get(i)).hitMarksKind2.get(j)).sprite.isFinished())
{
((Actor)units.get(i)).hitMarksKind2.remove(j);
j--;
}
}

for (int j = 0; j < ((Actor)units.get(i)).hitMarksKind6.size(); j++)
{
for (int n = 0; n < enemies.size(); n++)
{
if (((Enemy)enemies.get(n)).id == ((Cell)((Actor)units.get(i)).hitMarksKind6.get(j)).enemyId)
{
((Cell)((Actor)units.get(i)).hitMarksKind6.get(j)).sprite.drawAt(canvas, ((Enemy)enemies.get(n)).sprite.getX(), ((Enemy)enemies.get(n)).sprite.getY() - 20);
break;
}
}
if (((Cell)((Actor)units.get(i)).hitMarksKind6.get(j)).sprite.isFinished())
{
((Actor)units.get(i)).hitMarksKind6.remove(j);
j--;
}
}
}
}
// The fire loop starts when animSprite finishes. ambientTimer is reset to 0 at that point, so the
// sound plays on the first frame and on every seventh frame after it.
if (fireActive)
{
if (ambientTimer % 7 == 0 && !soundMuted)
{
GameContext.soundManager.playSound(58);
}
ambientTimer++;
}
if (enemies.size() != 0)
{
for (int i = 0; i < enemies.size(); i++)
{
// Health bars and damage labels are drawn only for category 0 enemies, so the category 3 enemies added by
// ultimates get none.
if (((Enemy)enemies.get(i)).category == 0)
{
if (((Enemy)enemies.get(i)).showHealth)
{
// Sprite kinds 0 to 11 place the bar a fixed 28 to 30 pixels above the sprite's y; other kinds
// also add half the sprite's height.
int kind = ((Enemy)enemies.get(i)).spriteKind;
// 动画框和血条
if (kind == 0 || kind == 1 || kind == 2 || kind == 3 || kind == 4 || kind == 5 || kind == 6 ||
kind == 7 || kind == 8 || kind == 9 || kind == 10 || kind == 11)
{
ImageUtil.drawImage(canvas, healthBarFrame, ((Enemy)enemies.get(i)).sprite.getX(), ((Enemy)enemies.get(i)).sprite.getY() - 28, 3);
// The clip width is width * hp / maxHp in integers, with the multiplication done first; a 40-pixel
// bar at 30 of 120 hp shows 10 pixels.
ImageUtil.drawClipped(canvas, healthBarImage, ((Enemy)enemies.get(i)).sprite.getX() - healthBarImage.getWidth() / 2, ((Enemy)enemies.get(i)).sprite.getY() - 30, 0, healthBarImage.getWidth() * ((Enemy)enemies.get(i)).hp / ((Enemy)enemies.get(i)).maxHp, healthBarImage.getHeight(), 20);
}
else
{
ImageUtil.drawImage(canvas, healthBarFrame, ((Enemy)enemies.get(i)).sprite.getX(), ((Enemy)enemies.get(i)).sprite.getY() - ((Enemy)enemies.get(i)).sprite.height() / 2 - 28, 3);
ImageUtil.drawClipped(canvas, healthBarImage, ((Enemy)enemies.get(i)).sprite.getX() - healthBarImage.getWidth() / 2, ((Enemy)enemies.get(i)).sprite.getY() - ((Enemy)enemies.get(i)).sprite.height() / 2 - 30, 0, healthBarImage.getWidth() * ((Enemy)enemies.get(i)).hp / ((Enemy)enemies.get(i)).maxHp, healthBarImage.getHeight(), 20);
}
}
// The damage label is lifted 20 pixels for sprite kinds 0 to 11 and 40 pixels for the rest.
if (((Enemy)enemies.get(i)).hit)
{
int kind = ((Enemy)enemies.get(i)).spriteKind;
if (kind == 0 || kind == 1 || kind == 2 || kind == 3 || kind == 4 || kind == 5 || kind == 6 ||
kind == 7 || kind == 8 || kind == 9 || kind == 10 || kind == 11)
{
damageLabel.drawAt(canvas, ((Enemy)enemies.get(i)).sprite.getX(), ((Enemy)enemies.get(i)).sprite.getY() - 20);
}
else
{
damageLabel.drawAt(canvas, ((Enemy)enemies.get(i)).sprite.getX(), ((Enemy)enemies.get(i)).sprite.getY() - 40);
}
}
}
}
}
if (inBattle && !dialogOpen && units.size() != 0)
{
for (int i = 0; i < units.size(); i++)
{
// A finished attack animation is reset to action 0, stopped and hidden; an unfinished one turns
// with the turret angle.
if (((Actor)units.get(i)).attackSprite != null)
{
if (!((Actor)units.get(i)).attackSprite.isFinished())
{
((Actor)units.get(i)).attackSprite.drawRotated(canvas, ((Actor)units.get(i)).centerX, ((Actor)units.get(i)).centerY, ((Actor)units.get(i)).centerX, ((Actor)units.get(i)).centerY, ((Actor)units.get(i)).angle);
}
else
{
((Actor)units.get(i)).attackSprite.setFrame(0);
((Actor)units.get(i)).attackSprite.frozen = true;
((Actor)units.get(i)).attackSprite.setVisible(false);
}
}
// 升级标识
if (((Actor)units.get(i)).stepCount != 2 && gold >= Config.costTable[((Actor)units.get(i)).kind][((Actor)units.get(i)).stepCount + 1])
{
// The mark shows while the tower is below step 2, the top step, and gold covers the
// Config.costTable entry of the next step. A tower whose tile index in hp lies outside 0 to 11
// gets the mark 10 pixels higher.
int tile = ((Actor)units.get(i)).hp;
if (tile != 0 && tile != 1 && tile != 2 && tile != 3 && tile != 4 && tile != 5 && tile != 6 &&
tile != 7 && tile != 8 && tile != 9 && tile != 10 && tile != 11)
{
((Actor)units.get(i)).upgradeMark.drawAt(canvas, ((Actor)units.get(i)).centerX, ((Actor)units.get(i)).centerY - 10);
}
else
{
((Actor)units.get(i)).upgradeMark.drawAt(canvas, ((Actor)units.get(i)).centerX, ((Actor)units.get(i)).centerY);
}
}
}
}
// One pip per life, 3 pixels apart, so 7 lives put pips at offsets 0 to 18 from the first.
if (baseX > 20)
{
ImageUtil.drawImage(canvas, healthBarBack, baseX - healthBarBack.getWidth() / 2, baseY - healthBarBack.getHeight(), 20);
for (int j = 0; j < lives; j++)
{
ImageUtil.drawImage(canvas, healthPip, baseX - 4 - healthPip.getWidth() / 2 + j * 3, baseY - 5 - healthPip.getHeight(), 20);
}
// A count of 10 starts 4 pixels further left than single-digit counts.
if (lives == 10)
{
ImageUtil.drawNumber(canvas, healthDigits, lives, baseX - healthBarBack.getWidth() / 2 + 6, baseY - healthBarBack.getHeight() + 5, healthDigits.getWidth() / 10, healthDigits.getHeight(), 20);
}
else
{
ImageUtil.drawNumber(canvas, healthDigits, lives, baseX - healthBarBack.getWidth() / 2 + 10, baseY - healthBarBack.getHeight() + 5, healthDigits.getWidth() / 10, healthDigits.getHeight(), 20);
}
}
else
{
// Near the left edge, the badge, pips and number are all shifted 10 pixels right.
ImageUtil.drawImage(canvas, healthBarBack, baseX - healthBarBack.getWidth() / 2 + 10, baseY - healthBarBack.getHeight(), 20);
for (int j = 0; j < lives; j++)
{
ImageUtil.drawImage(canvas, healthPip, baseX - 4 - healthPip.getWidth() / 2 + j * 3 + 10, baseY - 5 - healthPip.getHeight(), 20);
}
if (lives == 10)
{
ImageUtil.drawNumber(canvas, healthDigits, lives, baseX - healthBarBack.getWidth() / 2 + 6 + 10, baseY - healthBarBack.getHeight() + 5, healthDigits.getWidth() / 10, healthDigits.getHeight(), 20);
}
else
{
ImageUtil.drawNumber(canvas, healthDigits, lives, baseX - healthBarBack.getWidth() / 2 + 10 + 10, baseY - healthBarBack.getHeight() + 5, healthDigits.getWidth() / 10, healthDigits.getHeight(), 20);
}
}
if (indicator.isVisible())
{
indicator.draw(canvas);
if (indicator.isFinished())
{
indicator.setVisible(false);
}
}
// Shows the tower tray while bonusReady is set; otherwise, with boardPressed, the upgrade popup of
// the pressed cell.
if (cellPicked)
{
if (bonusReady)
{
dialogPanel.drawAt(canvas, dialogX + 20, dialogY + 20);
if (trayItems.size() != 0)
{
for (int j = 0; j < trayItems.size(); j++)
{
// Items the player can afford use unitFrames, the rest unitAltFrames.
if (gold >= ((TrayItem)trayItems.get(j)).price)
{
ImageUtil.drawImage(canvas, unitFrames[((TrayItem)trayItems.get(j)).towerType], ((TrayItem)trayItems.get(j)).x, ((TrayItem)trayItems.get(j)).y, 20);
}
else
{
ImageUtil.drawImage(canvas, unitAltFrames[((TrayItem)trayItems.get(j)).towerType], ((TrayItem)trayItems.get(j)).x, ((TrayItem)trayItems.get(j)).y, 20);
}
}
}
}
else if (boardPressed)
{
// Only the cell whose index equals popupType is handled.
for (int i = 0; i < cells.size(); i++)
{
if (((Tile)cells.get(i)).index != popupType)
{
continue;
}
// pressTicks grows by one per frame up to 5. On the following frame bonusActive is set and
// counting stops, which leaves the popup at full size.
if (!bonusActive)
{
if (pressTicks < 5)
{
pressTicks++;
}
else
{
bonusActive = true;
}
}
// The scale is the damageTable entry / 50 times growth; an entry of 75 at pressTicks 5 gives 1.5.
for (int j = 0; j < units.size(); j++)
{
if (((Actor)units.get(j)).hp == popupType)
{
ImageUtil.draw(canvas, upgradeEffect, ((Actor)units.get(j)).centerX, ((Actor)units.get(j)).centerY, ((Actor)units.get(j)).centerX, ((Actor)units.get(j)).centerY, Config.attackRange[((Actor)units.get(j)).kind][((Actor)units.get(j)).stepCount] / 50.0F * pressTicks / 5.0F, Config.attackRange[((Actor)units.get(j)).kind][((Actor)units.get(j)).stepCount] / 50.0F * pressTicks / 5.0F);
}
}
// The popup is placed differently for tiles on the board's edges and corners.
if (popupType == 0 || popupType == 12 || popupType == 24 || popupType == 36)
{
// In this group the next step's cost is drawn right of the tile and the refund below it. The
// indices within each of the four groups step by 12.
for (int j = 0; j < units.size(); j++)
{
if (((Actor)units.get(j)).hp == popupType)
{
// Below the top step, the spinning sprite shows whether gold covers the next step's cost.
if (((Actor)units.get(j)).stepCount != 2)
{
if (gold >= Config.costTable[((Actor)units.get(j)).kind][((Actor)units.get(j)).stepCount + 1])
{
// The popup spins about the cell's centre, column * 40 + 20 and row * 40 + 20, and makes one full
// turn over the 5 growth frames.
ImageUtil.drawRotatedScaled(canvas, upgradeSpriteC, pressTicks * 72, ((Tile)cells.get(i)).column * 40 + 20, ((Tile)cells.get(i)).row * 40 + 20, pressTicks / 5.0F, pressTicks / 5.0F);
}
else
{
ImageUtil.drawRotatedScaled(canvas, upgradeSpriteO, pressTicks * 72, ((Tile)cells.get(i)).column * 40 + 20, ((Tile)cells.get(i)).row * 40 + 20, pressTicks / 5.0F, pressTicks / 5.0F);
}
if (pressTicks == 5)
{
ImageUtil.drawNumber(canvas, numberDigits, Config.costTable[((Actor)units.get(j)).kind][((Actor)units.get(j)).stepCount + 1], ((Tile)cells.get(i)).column * 40 + 40 + 13, ((Tile)cells.get(i)).row * 40 + 40 - 10, numberDigits.getWidth() / 10, numberDigits.getHeight(), 20);
// The refund is half of each step's cost paid so far, each halved with integer division; costs 100
// and 150 at step 1 give 50 + 75 = 125.
int refund = 0;
for (int n = 0; n <= ((Actor)units.get(j)).stepCount; n++)
{
refund += Config.costTable[((Actor)units.get(j)).kind][n] / 2;
}
ImageUtil.drawNumber(canvas, numberDigits, refund, ((Tile)cells.get(i)).column * 40 + 15, ((Tile)cells.get(i)).row * 40 + 40 + 40 - 10, numberDigits.getWidth() / 10, numberDigits.getHeight(), 20);
}
}
else if (((Actor)units.get(j)).stepCount == 2)
{
// At step 2 no cost is drawn, and the sprite depends on the tower's alive flag.
if (((Actor)units.get(j)).alive)
{
ImageUtil.drawRotatedScaled(canvas, upgradeSpriteG, pressTicks * 72, ((Tile)cells.get(i)).column * 40 + 20, ((Tile)cells.get(i)).row * 40 + 20, pressTicks / 5.0F, pressTicks / 5.0F);
}
else
{
ImageUtil.drawRotatedScaled(canvas, upgradeSpriteK, pressTicks * 72, ((Tile)cells.get(i)).column * 40 + 20, ((Tile)cells.get(i)).row * 40 + 20, pressTicks / 5.0F, pressTicks / 5.0F);
}
if (pressTicks == 5)
{
int refund = 0;
for (int n = 0; n <= ((Actor)units.get(j)).stepCount; n++)
{
refund += Config.costTable[((Actor)units.get(j)).kind][n] / 2;
}
ImageUtil.drawNumber(canvas, numberDigits, refund, ((Tile)cells.get(i)).column * 40 + 15, ((Tile)cells.get(i)).row * 40 + 40 + 40 - 10, numberDigits.getWidth() / 10, numberDigits.getHeight(), 20);
}
}
}
}
}
else if (popupType == 48 || popupType == 60 || popupType == 72 || popupType == 84)
{
// Second group: cost right of the tile, refund above it.
for (int j = 0; j < units.size(); j++)
{
if (((Actor)units.get(j)).hp == popupType)
{
if (((Actor)units.get(j)).stepCount != 2)
{
if (gold >= Config.costTable[((Actor)units.get(j)).kind][((Actor)units.get(j)).stepCount + 1])
{
ImageUtil.drawRotatedScaled(canvas, upgradeSpriteB, pressTicks * 72, ((Tile)cells.get(i)).column * 40 + 20, ((Tile)cells.get(i)).row * 40 + 20, pressTicks / 5.0F, pressTicks / 5.0F);
}
else
{
ImageUtil.drawRotatedScaled(canvas, upgradeSpriteN, pressTicks * 72, ((Tile)cells.get(i)).column * 40 + 20, ((Tile)cells.get(i)).row * 40 + 20, pressTicks / 5.0F, pressTicks / 5.0F);
}
if (pressTicks == 5)
{
ImageUtil.drawNumber(canvas, numberDigits, Config.costTable[((Actor)units.get(j)).kind][((Actor)units.get(j)).stepCount + 1], ((Tile)cells.get(i)).column * 40 + 40 + 13, ((Tile)cells.get(i)).row * 40 + 40 - 10, numberDigits.getWidth() / 10, numberDigits.getHeight(), 20);
int refund = 0;
for (int n = 0; n <= ((Actor)units.get(j)).stepCount; n++)
{
refund += Config.costTable[((Actor)units.get(j)).kind][n] / 2;
}
ImageUtil.drawNumber(canvas, numberDigits, refund, ((Tile)cells.get(i)).column * 40 + 15, ((Tile)cells.get(i)).row * 40 - 10, numberDigits.getWidth() / 10, numberDigits.getHeight(), 20);
}
}
else if (((Actor)units.get(j)).stepCount == 2)
{
if (((Actor)units.get(j)).alive)
{
ImageUtil.drawRotatedScaled(canvas, upgradeSpriteF, pressTicks * 72, ((Tile)cells.get(i)).column * 40 + 20, ((Tile)cells.get(i)).row * 40 + 20, pressTicks / 5.0F, pressTicks / 5.0F);
}
else
{
ImageUtil.drawRotatedScaled(canvas, upgradeSpriteJ, pressTicks * 72, ((Tile)cells.get(i)).column * 40 + 20, ((Tile)cells.get(i)).row * 40 + 20, pressTicks / 5.0F, pressTicks / 5.0F);
}
if (pressTicks == 5)
{
int refund = 0;
for (int n = 0; n <= ((Actor)units.get(j)).stepCount; n++)
{
refund += Config.costTable[((Actor)units.get(j)).kind][n] / 2;
}
ImageUtil.drawNumber(canvas, numberDigits, refund, ((Tile)cells.get(i)).column * 40 + 15, ((Tile)cells.get(i)).row * 40 - 10, numberDigits.getWidth() / 10, numberDigits.getHeight(), 20);
}
}
}
}
}
else if (popupType == 11 || popupType == 23 || popupType == 35 || popupType == 47)
{
// Third group: cost left of the tile, refund below it.
for (int j = 0; j < units.size(); j++)
{
if (((Actor)units.get(j)).hp == popupType)
{
if (((Actor)units.get(j)).stepCount != 2)
{
if (gold >= Config.costTable[((Actor)units.get(j)).kind][((Actor)units.get(j)).stepCount + 1])
{
ImageUtil.drawRotatedScaled(canvas, upgradeSpriteE, pressTicks * 72, ((Tile)cells.get(i)).column * 40 + 20, ((Tile)cells.get(i)).row * 40 + 20, pressTicks / 5.0F, pressTicks / 5.0F);
}
else
{
ImageUtil.drawRotatedScaled(canvas, upgradeSpriteQ, pressTicks * 72, ((Tile)cells.get(i)).column * 40 + 20, ((Tile)cells.get(i)).row * 40 + 20, pressTicks / 5.0F, pressTicks / 5.0F);
}
if (pressTicks == 5)
{
ImageUtil.drawNumber(canvas, numberDigits, Config.costTable[((Actor)units.get(j)).kind][((Actor)units.get(j)).stepCount + 1], ((Tile)cells.get(i)).column * 40 - 40 + 13, ((Tile)cells.get(i)).row * 40 + 40 - 10, numberDigits.getWidth() / 10, numberDigits.getHeight(), 20);
int refund = 0;
for (int n = 0; n <= ((Actor)units.get(j)).stepCount; n++)
{
refund += Config.costTable[((Actor)units.get(j)).kind][n] / 2;
}
ImageUtil.drawNumber(canvas, numberDigits, refund, ((Tile)cells.get(i)).column * 40 + 15, ((Tile)cells.get(i)).row * 40 + 40 + 40 - 10, numberDigits.getWidth() / 10, numberDigits.getHeight(), 20);
}
}
else if (((Actor)units.get(j)).stepCount == 2)
{
if (((Actor)units.get(j)).alive)
{
ImageUtil.drawRotatedScaled(canvas, upgradeSpriteI, pressTicks * 72, ((Tile)cells.get(i)).column * 40 + 20, ((Tile)cells.get(i)).row * 40 + 20, pressTicks / 5.0F, pressTicks / 5.0F);
}
else
{
ImageUtil.drawRotatedScaled(canvas, upgradeSpriteM, pressTicks * 72, ((Tile)cells.get(i)).column * 40 + 20, ((Tile)cells.get(i)).row * 40 + 20, pressTicks / 5.0F, pressTicks / 5.0F);
}
if (pressTicks == 5)
{
int refund = 0;
for (int n = 0; n <= ((Actor)units.get(j)).stepCount; n++)
{
refund += Config.costTable[((Actor)units.get(j)).kind][n] / 2;
}
ImageUtil.drawNumber(canvas, numberDigits, refund, ((Tile)cells.get(i)).column * 40 + 15, ((Tile)cells.get(i)).row * 40 + 40 + 40 - 10, numberDigits.getWidth() / 10, numberDigits.getHeight(), 20);
}
}
}
}
}
else if (popupType == 59 || popupType == 71 || popupType == 83 || popupType == 95)
{
// Fourth group: cost left of the tile, refund above it.
for (int j = 0; j < units.size(); j++)
{
if (((Actor)units.get(j)).hp == popupType)
{
if (((Actor)units.get(j)).stepCount != 2)
{
if (gold >= Config.costTable[((Actor)units.get(j)).kind][((Actor)units.get(j)).stepCount + 1])
{
ImageUtil.drawRotatedScaled(canvas, upgradeSpriteD, pressTicks * 72, ((Tile)cells.get(i)).column * 40 + 20, ((Tile)cells.get(i)).row * 40 + 20, pressTicks / 5.0F, pressTicks / 5.0F);
}
else
{
ImageUtil.drawRotatedScaled(canvas, upgradeSpriteP, pressTicks * 72, ((Tile)cells.get(i)).column * 40 + 20, ((Tile)cells.get(i)).row * 40 + 20, pressTicks / 5.0F, pressTicks / 5.0F);
}
if (pressTicks == 5)
{
ImageUtil.drawNumber(canvas, numberDigits, Config.costTable[((Actor)units.get(j)).kind][((Actor)units.get(j)).stepCount + 1], ((Tile)cells.get(i)).column * 40 - 40 + 13, ((Tile)cells.get(i)).row * 40 + 40 - 10, numberDigits.getWidth() / 10, numberDigits.getHeight(), 20);
int refund = 0;
for (int n = 0; n <= ((Actor)units.get(j)).stepCount; n++)
{
refund += Config.costTable[((Actor)units.get(j)).kind][n] / 2;
}
ImageUtil.drawNumber(canvas, numberDigits, refund, ((Tile)cells.get(i)).column * 40 + 15, ((Tile)cells.get(i)).row * 40 - 10, numberDigits.getWidth() / 10, numberDigits.getHeight(), 20);
}
}
else if (((Actor)units.get(j)).stepCount == 2)
{
if (((Actor)units.get(j)).alive)
{
ImageUtil.drawRotatedScaled(canvas, upgradeSpriteH, pressTicks * 72, ((Tile)cells.get(i)).column * 40 + 20, ((Tile)cells.get(i)).row * 40 + 20, pressTicks / 5.0F, pressTicks / 5.0F);
}
else
{
ImageUtil.drawRotatedScaled(canvas, upgradeSpriteL, pressTicks * 72, ((Tile)cells.get(i)).column * 40 + 20, ((Tile)cells.get(i)).row * 40 + 20, pressTicks / 5.0F, pressTicks / 5.0F);
}
if (pressTicks == 5)
{
int refund = 0;
for (int n = 0; n <= ((Actor)units.get(j)).stepCount; n++)
{
refund += Config.costTable[((Actor)units.get(j)).kind][n] / 2;
}
ImageUtil.drawNumber(canvas, numberDigits, refund, ((Tile)cells.get(i)).column * 40 + 15, ((Tile)cells.get(i)).row * 40 - 10, numberDigits.getWidth() / 10, numberDigits.getHeight(), 20);
}
}
}
}
}
else
{
// All other tiles: cost right of and below the tile, refund left of and below it.
for (int j = 0; j < units.size(); j++)
{
if (((Actor)units.get(j)).hp == popupType)
{
if (((Actor)units.get(j)).stepCount != 2)
{
if (gold >= Config.costTable[((Actor)units.get(j)).kind][((Actor)units.get(j)).stepCount + 1])
{
ImageUtil.drawRotatedScaled(canvas, upgradeSpriteReady, pressTicks * 72, ((Tile)cells.get(i)).column * 40 + 20, ((Tile)cells.get(i)).row * 40 + 20, pressTicks / 5.0F, pressTicks / 5.0F);
}
else
{
ImageUtil.drawRotatedScaled(canvas, upgradeSpriteLocked, pressTicks * 72, ((Tile)cells.get(i)).column * 40 + 20, ((Tile)cells.get(i)).row * 40 + 20, pressTicks / 5.0F, pressTicks / 5.0F);
}
if (pressTicks == 5)
{
ImageUtil.drawNumber(canvas, numberDigits, Config.costTable[((Actor)units.get(j)).kind][((Actor)units.get(j)).stepCount + 1], ((Tile)cells.get(i)).column * 40 + 40 + 13, ((Tile)cells.get(i)).row * 40 + 40 - 10, numberDigits.getWidth() / 10, numberDigits.getHeight(), 20);
int refund = 0;
for (int n = 0; n <= ((Actor)units.get(j)).stepCount; n++)
{
refund += Config.costTable[((Actor)units.get(j)).kind][n] / 2;
}
ImageUtil.drawNumber(canvas, numberDigits, refund, ((Tile)cells.get(i)).column * 40 - 40 + 15, ((Tile)cells.get(i)).row * 40 + 40 - 10, numberDigits.getWidth() / 10, numberDigits.getHeight(), 20);
}
}
else if (((Actor)units.get(j)).stepCount == 2)
{
if (((Actor)units.get(j)).alive)
{
ImageUtil.drawRotatedScaled(canvas, upgradeSpriteA, pressTicks * 72, ((Tile)cells.get(i)).column * 40 + 20, ((Tile)cells.get(i)).row * 40 + 20, pressTicks / 5.0F, pressTicks / 5.0F);
}
else
{
ImageUtil.drawRotatedScaled(canvas, upgradeSpriteMax, pressTicks * 72, ((Tile)cells.get(i)).column * 40 + 20, ((Tile)cells.get(i)).row * 40 + 20, pressTicks / 5.0F, pressTicks / 5.0F);
}
if (pressTicks == 5)
{
int refund = 0;
for (int n = 0; n <= ((Actor)units.get(j)).stepCount; n++)
{
refund += Config.costTable[((Actor)units.get(j)).kind][n] / 2;
}
ImageUtil.drawNumber(canvas, numberDigits, refund, ((Tile)cells.get(i)).column * 40 - 40 + 15, ((Tile)cells.get(i)).row * 40 + 40 - 10, numberDigits.getWidth() / 10, numberDigits.getHeight(), 20);
}
}
}
}
}
}
}
}
// Floating labels lose 20 alpha and rise 2 pixels per frame; at age 10 the alpha is 55 and the
// label sits 40 pixels above its start, and past age 10 it is removed.
if (effects.size() != 0)
{
for (int k = 0; k < effects.size(); k++)
{
// An Effect with an animation is removed as soon as the animation finishes, and k steps back so
// the next entry is not skipped.
if (((Effect)effects.get(k)).anim != null)
{
((Effect)effects.get(k)).anim.draw(canvas);
if (((Effect)effects.get(k)).anim.isFinished())
{
effects.remove(k);
k--;
continue;
}
}
ImageUtil.drawAlpha(255 - ((Effect)effects.get(k)).ageFrames * 20, canvas, ((Effect)effects.get(k)).label, ((Effect)effects.get(k)).x, ((Effect)effects.get(k)).y - 20 - ((Effect)effects.get(k)).ageFrames * 2);
ImageUtil.drawNumberAlpha(255 - ((Effect)effects.get(k)).ageFrames * 20, canvas, ((Effect)effects.get(k)).digits, ((Effect)effects.get(k)).amount, ((Effect)effects.get(k)).x + 5, ((Effect)effects.get(k)).y - 20 - ((Effect)effects.get(k)).ageFrames * 2, goldGainDigits.getWidth() / 11, goldGainDigits.getHeight());
((Effect)effects.get(k)).ageFrames++;
if (((Effect)effects.get(k)).ageFrames > 10)
{
effects.remove(k);
k--;
}
}
}
// The bar is anchored to the bottom of the 320-pixel screen, and gold is printed on it.
ImageUtil.drawImage(canvas, bottomBar, 0, 320 - bottomBar.getHeight(), 20);
ImageUtil.drawNumber(canvas, goldDigits, gold, 59, 303, goldDigits.getWidth() / 10, goldDigits.getHeight(), 3);
// Each button shows its background plus the default icon for a count of 0, or else its count from
// controller.
wandItemButton.draw(canvas);
if (!evolveLocked && !controlsLocked)
{
ImageUtil.drawImage(canvas, buttonBackground, wandItemButton.getX(), wandItemButton.getY() - 2, 20);
if (controller.wandItems == 0)
{
ImageUtil.drawImage(canvas, plusSignImage, wandItemButton.getX(), wandItemButton.getY() - 2, 20);
}
else
{
ImageUtil.drawNumber(canvas, buttonDigits, controller.wandItems, wandItemButton.getX() + 13, wandItemButton.getY() + 9, buttonDigits.getWidth() / 10, buttonDigits.getHeight(), 3);
}
}
randomTowerItemButton.draw(canvas);
if (!placeLocked && !controlsLocked)
{
ImageUtil.drawImage(canvas, buttonBackground, randomTowerItemButton.getX(), randomTowerItemButton.getY() - 2, 20);
if (controller.randomTowerItems == 0)
{
ImageUtil.drawImage(canvas, plusSignImage, randomTowerItemButton.getX(), randomTowerItemButton.getY() - 2, 20);
}
else
{
ImageUtil.drawNumber(canvas, buttonDigits, controller.randomTowerItems, randomTowerItemButton.getX() + 13, randomTowerItemButton.getY() + 9, buttonDigits.getWidth() / 10, buttonDigits.getHeight(), 3);
}
}
screenKillItemButton.draw(canvas);
if (!itemsLocked && !controlsLocked)
{
ImageUtil.drawImage(canvas, buttonBackground, screenKillItemButton.getX(), screenKillItemButton.getY() - 2, 20);
if (controller.screenKillItems == 0)
{
ImageUtil.drawImage(canvas, plusSignImage, screenKillItemButton.getX(), screenKillItemButton.getY() - 2, 20);
}
else
{
ImageUtil.drawNumber(canvas, buttonDigits, controller.screenKillItems, screenKillItemButton.getX() + 13, screenKillItemButton.getY() + 9, buttonDigits.getWidth() / 10, buttonDigits.getHeight(), 3);
}
}
coinItemButton.draw(canvas);
if (!itemsLocked && !controlsLocked)
{
ImageUtil.drawImage(canvas, buttonBackground, coinItemButton.getX(), coinItemButton.getY() - 2, 20);
if (controller.coinItems == 0)
{
ImageUtil.drawImage(canvas, plusSignImage, coinItemButton.getX(), coinItemButton.getY() - 2, 20);
}
else
{
ImageUtil.drawNumber(canvas, buttonDigits, controller.coinItems, coinItemButton.getX() + 13, coinItemButton.getY() + 9, buttonDigits.getWidth() / 10, buttonDigits.getHeight(), 3);
}
}
// When moveSprite finishes, 1000 gold is granted, capped at 9999; 9200 becomes 9999 instead of
// 10200.
if (moveSprite.isVisible())
{
moveSprite.draw(canvas);
if (moveSprite.isFinished())
{
moveSprite.setVisible(false);
if (gold + 1000 < 9999)
{
gold += 1000;
}
else
{
gold = 9999;
}
}
}
maxLevelItemButton.draw(canvas);
if (!itemsLocked && !controlsLocked)
{
ImageUtil.drawImage(canvas, buttonBackground, maxLevelItemButton.getX(), maxLevelItemButton.getY() - 2, 20);
if (controller.maxLevelItems == 0)
{
ImageUtil.drawImage(canvas, plusSignImage, maxLevelItemButton.getX(), maxLevelItemButton.getY() - 2, 20);
}
else
{
ImageUtil.drawNumber(canvas, buttonDigits, controller.maxLevelItems, maxLevelItemButton.getX() + 13, maxLevelItemButton.getY() + 9, buttonDigits.getWidth() / 10, buttonDigits.getHeight(), 3);
}
}
healItemButton.draw(canvas);
if (!itemsLocked && !controlsLocked)
{
ImageUtil.drawImage(canvas, buttonBackground, healItemButton.getX(), healItemButton.getY() - 2, 20);
if (controller.healItems == 0)
{
ImageUtil.drawImage(canvas, plusSignImage, healItemButton.getX(), healItemButton.getY() - 2, 20);
}
else
{
ImageUtil.drawNumber(canvas, buttonDigits, controller.healItems, healItemButton.getX() + 13, healItemButton.getY() + 9, buttonDigits.getWidth() / 10, buttonDigits.getHeight(), 3);
}
}
// Highlighted or locked buttons get the selection arrow below them in place of the badge.
if (evolveLocked)
{
ImageUtil.drawImage(canvas, selectArrow, wandItemButton.getX(), wandItemButton.getY() + 13, 33);
}
if (placeLocked)
{
ImageUtil.drawImage(canvas, selectArrow, randomTowerItemButton.getX(), randomTowerItemButton.getY() + 13, 33);
}
if (itemsLocked)
{
ImageUtil.drawImage(canvas, selectArrow, screenKillItemButton.getX(), screenKillItemButton.getY() + 13, 33);
ImageUtil.drawImage(canvas, selectArrow, coinItemButton.getX(), coinItemButton.getY() + 13, 33);
ImageUtil.drawImage(canvas, selectArrow, maxLevelItemButton.getX(), maxLevelItemButton.getY() + 13, 33);
ImageUtil.drawImage(canvas, selectArrow, healItemButton.getX(), healItemButton.getY() + 13, 33);
}
if (pickups.size() != 0)
{
for (int i = 0; i < pickups.size(); i++)
{
// Old obstacles blink before they disappear.
if (!((Obstacle)pickups.get(i)).collected && ((Obstacle)pickups.get(i)).timer > 200)
{
// Past timer 200, an uncollected obstacle is hidden on timers divisible by 3; it is hidden at 201 and
// 204 and shown at 202 and 203.
if (((Obstacle)pickups.get(i)).timer % 3 == 0)
{
((Obstacle)pickups.get(i)).sprite.setVisible(false);
}
else
{
((Obstacle)pickups.get(i)).sprite.setVisible(true);
}
}
((Obstacle)pickups.get(i)).sprite.draw(canvas);
}
}
if (menuToggleButton != null)
{
menuToggleButton.draw(canvas);
}
if (bossButton != null)
{
bossButton.draw(canvas);
}
if (pauseButton != null)
{
pauseButton.draw(canvas);
}
// Intro chain: introAnim plays sound 5 at frame 8, then animSprite plays, then the fire sound loop
// starts. Each stage hands over by setting the next flag when it finishes.
if (menuActive)
{
introAnim.drawAt(canvas, 240, 160);
if (introAnim.getTick() == 8 && !soundMuted)
{
GameContext.soundManager.playSound(5);
}
if (introAnim.isFinished())
{
menuActive = false;
bombActive = true;
}
}
if (bombActive)
{
animSprite.draw(canvas);
if (animSprite.isFinished())
{
bombActive = false;
fireActive = true;
ambientTimer = 0;
}
}
if (controller.waitTicks != 0 && finalWaveShown)
{
finalWaveAnim.drawAt(canvas, 240, 135);
if (controller.waitTicks >= 24)
{
finalWaveShown = false;
}
}
if (hudVisible)
{
ImageUtil.drawImage(canvas, menuBackdrop, 240, 160, 3);
resumeButton.draw(canvas);
restartButton.draw(canvas);
quitButton.draw(canvas);
soundButton.draw(canvas);
musicButton.draw(canvas);
helpButton.draw(canvas);
}
// On the first frame, lives of 10, 5 to 9 or fewer than 5 pick animation 0, 1 or 2. Once that
// finishes, 3, 4 or 5 for the same bands is set and drawn on every frame.
if (dialogShown)
{
ImageUtil.fillRect(canvas, 0, 0, 480, 320, -2013265920);
ImageUtil.drawImage(canvas, winBanner, 240, 160, 3);
if (!resultSoundPlayed)
{
if (lives == 10)
{
victoryButtons.setFrame(0);
}
else if (lives >= 5)
{
victoryButtons.setFrame(1);
}
else if (lives < 5)
{
victoryButtons.setFrame(2);
}
resultSoundPlayed = true;
}
if (!victoryButtons.isFinished())
{
victoryButtons.draw(canvas);
}
if (victoryButtons.isFinished())
{
if (lives == 10)
{
victoryButtons.setFrame(3);
}
else if (lives >= 5)
{
victoryButtons.setFrame(4);
}
else if (lives < 5)
{
victoryButtons.setFrame(5);
}
victoryButtons.draw(canvas);
}
winLeftButton.draw(canvas);
winRightButton.draw(canvas);
}
else if (gameLost)
{
// The loss screen shows only when the victory screen does not.
ImageUtil.fillRect(canvas, 0, 0, 480, 320, -2013265920);
ImageUtil.drawImage(canvas, loseBanner, 240, 160, 3);
loseLeftButton.draw(canvas);
loseRightButton.draw(canvas);
}
// Intro transition, one frame per call: four images zoom in, one per 20-frame slot, over a
// rotating mask, with sounds at frames 1, 21, 41 and 65.
if (!inBattle)
{
if ((frameIndex == 1 || frameIndex == 21 || frameIndex == 41) && !soundMuted)
{
GameContext.soundManager.playSound(7);
}
if (frameIndex == 65 && !soundMuted)
{
GameContext.soundManager.playSound(6);
}
// frameIndex is advanced after the sound checks, so the first call, made at 0, plays nothing.
frameIndex = frameIndex + 1;
ImageUtil.drawImage(canvas, transitionBackdrop, 240, 160, 3);
// The mask turns 18 degrees per frame, one full turn every 20 frames.
ImageUtil.drawRotated(canvas, frameIndex * 18, 240, 160, transitionMask);
if (frameIndex <= 20)
{
if (frameIndex <= 5)
{
// Each image starts near 3.0 and shrinks by 0.1 per frame, so frameIndex 3 gives 2.7; from the
// sixth frame of its slot it is drawn at 1.0.
ImageUtil.draw(canvas, overlayBitmap, 240, 160, 240, 160, 3.0F - frameIndex * 0.1F, 3.0F - frameIndex * 0.1F);
}
else
{
ImageUtil.draw(canvas, overlayBitmap, 240, 160, 240, 160, 1.0F, 1.0F);
}
}
else if (frameIndex > 20 && frameIndex <= 40)
{
if (frameIndex <= 25)
{
ImageUtil.draw(canvas, pauseBitmap, 240, 160, 240, 160, 3.0F - (frameIndex - 20) * 0.1F, 3.0F - (frameIndex - 20) * 0.1F);
}
else
{
ImageUtil.draw(canvas, pauseBitmap, 240, 160, 240, 160, 1.0F, 1.0F);
}
}
else if (frameIndex > 40 && frameIndex <= 60)
{
if (frameIndex <= 45)
{
ImageUtil.draw(canvas, transitionClose, 240, 160, 240, 160, 3.0F - (frameIndex - 40) * 0.1F, 3.0F - (frameIndex - 40) * 0.1F);
}
else
{
ImageUtil.draw(canvas, transitionClose, 240, 160, 240, 160, 1.0F, 1.0F);
}
}
else if (frameIndex > 60 && frameIndex <= 70)
{
if (frameIndex <= 65)
{
ImageUtil.draw(canvas, transitionEnd, 240, 160, 240, 160, 3.0F - (frameIndex - 60) * 0.1F, 3.0F - (frameIndex - 60) * 0.1F);
}
else
{
ImageUtil.draw(canvas, transitionEnd, 240, 160, 240, 160, 1.0F, 1.0F);
// At frame 70 the battle starts, and the tutorial page opens when the level's first waveTable
// entry is not -1. All transition bitmaps are released here, which is why this block runs only
// while inBattle is false.
if (frameIndex >= 70)
{
inBattle = true;
frameIndex = 0;
if (Config.dialogs[levelIndex][0] != -1)
{
dialogOpen = true;
}
ImageUtil.recycle(overlayBitmap);
ImageUtil.recycle(pauseBitmap);
ImageUtil.recycle(transitionClose);
ImageUtil.recycle(transitionEnd);
ImageUtil.recycle(transitionBackdrop);
ImageUtil.recycle(transitionMask);
}
}
}
}
else if (titleFinished)
{
playerSprite.draw(canvas);
}
if (cutsceneActive)
{
ImageUtil.drawImage(canvas, statsPanelBg, 35, 13, 20);
btnPause.draw(canvas);
btnStart.draw(canvas);
btnTypeAll.draw(canvas);
btnTypeOne.draw(canvas);
btnTypeTwo.draw(canvas);
btnTypeThree.draw(canvas);
btnTypeFour.draw(canvas);
btnTypeFive.draw(canvas);
// Only values 0 to 5 draw a preview; any other value shows the panel and buttons alone.
switch (selectedIndex)
{
case 0:
towerAnimA.draw(canvas);
ImageUtil.drawImage(canvas, towerImageA, 305, 120, 3);
break;
case 1:
towerAnimB.draw(canvas);
ImageUtil.drawImage(canvas, towerImageB, 305, 120, 3);
break;
case 2:
towerAnimC.draw(canvas);
ImageUtil.drawImage(canvas, towerImageC, 305, 120, 3);
break;
case 3:
towerAnimD.draw(canvas);
ImageUtil.drawImage(canvas, towerImageD, 305, 120, 3);
break;
case 4:
towerAnimE.draw(canvas);
ImageUtil.drawImage(canvas, towerImageE, 305, 120, 3);
break;
case 5:
towerAnimF.draw(canvas);
ImageUtil.drawImage(canvas, towerImageF, 305, 120, 3);
break;
default:
break;
}
}
// The page is drawn at scale 2.0 on the first frame and 1.0 from the second. On the second frame
// sound 57 plays and pageZoomStep moves to 3, so the sound is not replayed; the confirm button
// shows from that frame on.
if (dialogOpen)
{
ImageUtil.fillRect(canvas, 0, 0, 480, 320, -2013265920);
if (pageZoomStep < 2)
{
pageZoomStep++;
ImageUtil.drawCentered(canvas, background, 0, 3.0F - pageZoomStep * 1.0F, 3.0F - pageZoomStep * 1.0F);
ImageUtil.drawCentered(canvas, animFrames[Config.dialogs[levelIndex][tutorialPage]], 0, 3.0F - pageZoomStep * 1.0F, 3.0F - pageZoomStep * 1.0F);
}
else
{
ImageUtil.drawCentered(canvas, background, 0, 1.0F, 1.0F);
ImageUtil.drawCentered(canvas, animFrames[Config.dialogs[levelIndex][tutorialPage]], 0, 1.0F, 1.0F);
}

if (pageZoomStep == 2)
{
pageZoomStep++;
if (!soundMuted)
{
GameContext.soundManager.playSound(57);
}
}
if (pageZoomStep >= 2)
{
confirmButton.draw(canvas);
}
}
// 暂停菜单
if (helpShown)
{
ImageUtil.fillRect(canvas, 0, 0, 480, 320, -2013265920);
ImageUtil.drawImage(canvas, pagePanel, 240, 170, 3);
ImageUtil.drawImage(canvas, pageTitleImage, 240, 55, 3);
// The arrow's action is reset only when it is outside the pair that belongs to the page, so a
// running action 3 or 1 is left to play.
switch (overlayState)
{
case 0:
ImageUtil.drawImage(canvas, pageNextImage, 240, 170, 3);
if (pageArrow.state != 2 && pageArrow.state != 3)
{
pageArrow.setFrame(2);
}
pageArrow.setPosition(pagePanel.getWidth() / 2 + 240 + 8, 170);
pageArrow.draw(canvas);
break;
case 1:
ImageUtil.drawImage(canvas, pagePrevImage, 240, 170, 3);
if (pageArrow.state != 0 && pageArrow.state != 1)
{
pageArrow.setFrame(0);
}
pageArrow.setPosition(240 - pagePanel.getWidth() / 2 - 2, 170);
pageArrow.draw(canvas);
break;
default:
break;
}
closeButton.draw(canvas);
}
// Zoom in around the pivot, hold the combo images, then zoom back out.
if (scaleActive)
{
// The zoom effect lasts 39 frames: 5 frames scaling by 1.1 about pivotX, pivotY, 30 hold frames,
// then 4 frames scaling by 0.9. The canvas state saved on the first frame is restored on the last,
// and after that updateFrame runs each frame until effectDone.
if (scaleCount < 5)
{
if (scaleCount == 0)
{
canvas.save();
}
scaleCount++;
canvas.scale(1.1F, 1.1F, pivotX, pivotY);
}
else if (holdFrames < 30)
{
// During comboStep 9 to 11, comboImageA shifts: 9 is divisible by 3 and goes to (252,160), 10 goes
// to (246,154) and 11 to the centre.
if (comboStep > 8 && comboStep < 12)
{
if (comboStep % 4 == 0)
{
ImageUtil.drawImage(canvas, comboImageA, 246, 166, 3);
}
else if (comboStep % 3 == 0)
{
ImageUtil.drawImage(canvas, comboImageA, 252, 160, 3);
}
else if (comboStep % 2 == 0)
{
ImageUtil.drawImage(canvas, comboImageA, 246, 154, 3);
}
else if (comboStep % 1 == 0)
{
ImageUtil.drawImage(canvas, comboImageA, 240, 160, 3);
}
}
else
{
ImageUtil.drawImage(canvas, comboImageA, 240, 160, 3);
}

if (comboStep > 1)
{
ImageUtil.drawImage(canvas, comboImageB, 240, 150, 3);
}
if (comboStep > 6)
{
ImageUtil.drawImage(canvas, comboImageC, 240, 240, 3);
}
comboStep++;
holdFrames++;
}
else if (scaleOutSteps < 4)
{
scaleOutSteps++;
canvas.scale(0.9F, 0.9F, pivotX, pivotY);
if (scaleOutSteps >= 4)
{
canvas.restore();
}
}
else if (!effectDone)
{
updateFrame();
}
}
// The ultimate sequence dims the screen unless the zoom effect runs, then plays each active
// tower's intro and after it the tower's main animation.
if (aborted)
{
if (!scaleActive)
{
ImageUtil.fillRect(canvas, 0, 0, 480, 320, -1879048192);
}
if (units.size() != 0)
{
for (int i = 0; i < units.size(); i++)
{
if (((Actor)units.get(i)).visible)
{
if (!((Actor)units.get(i)).shadowSprite.isFinished())
{
if (((Actor)units.get(i)).shadowSprite.getTick() == 1 && !soundMuted)
{
GameContext.soundManager.playSound(3);
}
// The intro backdrop receives introFrame * 2, a value that grows by 2 per frame.
ImageUtil.drawCentered(canvas, introFrameImage, introFrame * 2, 1.0F, 1.0F);
introFrame++;
((Actor)units.get(i)).shadowSprite.drawAt(canvas, 240, 160);
}
else if (!((Actor)units.get(i)).effectSprite.isFinished())
{
// Category 3 enemies that carry this tower's id are drawn under the ultimate animation.
for (int j = 0; j < enemies.size(); j++)
{
if (((Enemy)enemies.get(j)).category == 3 && ((Enemy)enemies.get(j)).id == ((Actor)units.get(i)).id && ((Enemy)enemies.get(j)).sprite != null)
{
((Enemy)enemies.get(j)).sprite.draw(canvas);
}
}
// Setting alive keeps the tower out of the first tower pass while the ultimate plays.
if (!((Actor)units.get(i)).alive)
{
((Actor)units.get(i)).alive = true;
}
((Actor)units.get(i)).effectSprite.drawAt(canvas, ((Actor)units.get(i)).centerX, ((Actor)units.get(i)).centerY + 10);
if (((Actor)units.get(i)).effectSprite.getTick() == 1 && !soundMuted)
{
GameContext.soundManager.playSound(3);
}
// At tick 11 a category 3 Enemy is added at the tower, 15 pixels lower, or 25 for kinds 6, 8, 9 and
// 10. It takes the tower's id, 10000 hp, no rewardValue, damage, defense or speed, and the tower's tile
// index as spriteKind.
if (((Actor)units.get(i)).effectSprite.getTick() == 11)
{
int kind = ((Actor)units.get(i)).kind;
Enemy enemy = new Enemy(3, ((Actor)units.get(i)).kind);
if (kind != 6 && kind != 8 && kind != 9 && kind != 10)
{
enemy.sprite.setPosition(((Actor)units.get(i)).centerX, ((Actor)units.get(i)).centerY + 15);
}
else
{
enemy.sprite.setPosition(((Actor)units.get(i)).centerX, ((Actor)units.get(i)).centerY + 25);
}

enemy.id = ((Actor)units.get(i)).id;
enemy.rewardValue = 0;
enemy.hp = 10000;
enemy.maxHp = 100000;
enemy.damage = 0;
enemy.defense = 0;
enemy.speed = 0;
enemy.spriteKind = ((Actor)units.get(i)).hp;
enemies.add(enemy);
}
}
else
{
((Actor)units.get(i)).visible = false;
// Once both animations have finished, the tower's ultimate and the whole sequence are cleared.
aborted = false;
}
// On level 0 in tutorial step 12, the tutorial banner is drawn again over the dimmed layer.
if (levelIndex == 0 && tutorialStep == 12 && itemsLocked)
{
ImageUtil.drawImage(canvas, bannerImage, 270, bannerSlideStep * 30 - 150, 20);
ImageUtil.drawImage(canvas, phaseBannerJ, 290, bannerSlideStep * 30 - 87, 20);
}
}
}
}
}
// A flash started at 1 is drawn on 5 frames: at counts 2 to 5 and on the frame that resets it.
if (flashTimer > 0)
{
flashTimer++;
if (flashTimer > 5)
{
flashTimer = 0;
}
ImageUtil.drawImage(canvas, flashImage, flashX, flashY, 3);
}

// The level-up label rises 2 pixels per frame from y 190. After 16 frames it stops, and the level
// is marked cleared and saved.
if (levelUpShown)
{
levelUpTimer++;
levelUpAnim.drawAt(canvas, 240, 190 - levelUpTimer * 2);
if (levelUpTimer > 15)
{
// The save runs only the first time this level is cleared.
if (!controller.levelTrophies[levelIndex])
{
controller.levelTrophies[levelIndex] = true;
GameContext savedContext = _Project.instance.gameView.gameContext;
GameContext.soundManager.saveData(_Project.instance.gameView.gameContext);
}
levelUpShown = false;
levelUpTimer = 0;
}
}

// Drops are drawn on their 40-pixel cells under the first flag set among hasPendingMove, gameEnding
// and canAct; the first flag also waits for bossAnim to hide.
if (pendingSpawns.size() != 0)
{
for (int k = 0; k < pendingSpawns.size(); k++)
{
if (hasPendingMove)
{
if (!bossAnim.isVisible())
{
((Drop)pendingSpawns.get(k)).sprite.drawAt(canvas, ((Drop)pendingSpawns.get(k)).column * 40 + 20, ((Drop)pendingSpawns.get(k)).row * 40 + 20);
// flashOverlay is drawn once per drop, not once per frame.
if (flashActive)
{
ImageUtil.drawImage(canvas, flashOverlay, 240, 160, 3);
}
}
}
else if (gameEnding)
{
((Drop)pendingSpawns.get(k)).sprite.drawAt(canvas, ((Drop)pendingSpawns.get(k)).column * 40 + 20, ((Drop)pendingSpawns.get(k)).row * 40 + 20);
if (flashActive)
{
ImageUtil.drawImage(canvas, flashOverlay, 240, 160, 3);
}
}
else if (canAct)
{
((Drop)pendingSpawns.get(k)).sprite.drawAt(canvas, ((Drop)pendingSpawns.get(k)).column * 40 + 20, ((Drop)pendingSpawns.get(k)).row * 40 + 20);
if (flashActive)
{
ImageUtil.drawImage(canvas, flashOverlay, 240, 160, 3);
}
}
}
}

// Each warning flag below clears itself on the first frame flashActive is off, so it must be set
// together with flashActive to be seen.
if (flashActive)
{
flashFrame++;
if (flashFrame > 30)
{
flashActive = false;
flashFrame = 0;
flashPhase = 0;
flashStep = 0;
}
}
// Shows hitFlashA while the flash runs, then clears itself; the six blocks after it work the same
// way with their own images.
if (noMoves)
{
if (flashActive)
{
ImageUtil.drawImage(canvas, hitFlashA, 240, 160, 3);
}
else
{
noMoves = false;
}
}
if (noEmptyCell)
{
if (flashActive)
{
ImageUtil.drawImage(canvas, hitFlashB, 240, 160, 3);
}
else
{
noEmptyCell = false;
}
}
if (allMatched)
{
if (flashActive)
{
ImageUtil.drawImage(canvas, hitFlashC, 240, 160, 3);
}
else
{
allMatched = false;
}
}
if (retryFlag)
{
if (flashActive)
{
ImageUtil.drawImage(canvas, hitFlashD, 240, 160, 3);
}
else
{
retryFlag = false;
}
}
if (allLocked)
{
if (flashActive)
{
ImageUtil.drawImage(canvas, hitFlashE, 240, 160, 3);
}
else
{
allLocked = false;
}
}
if (speedWarning)
{
if (flashActive)
{
ImageUtil.drawImage(canvas, hitFlashF, 240, 160, 3);
}
else
{
speedWarning = false;
}
}
if (bombWarning)
{
if (flashActive)
{
ImageUtil.drawImage(canvas, hitFlashG, 240, 160, 3);
}
else
{
bombWarning = false;
}
}
// Tutorial overlay of the first level: the banner slides in and out, and the hand points at the current target.
tutorial:
if (levelIndex == 0 && inBattle && bannerShown && !dialogOpen && itemsLocked)
{
// The banner slides in 30 pixels per frame for 5 frames, from y -150 to 0, and refreshPending
// slides it back out. When it is back at 0, the bounce resets and the overlay closes, except in
// tutorial step 9.
if (bannerVisible)
{
bannerSlideStep++;
if (bannerSlideStep >= 5)
{
bannerVisible = false;
}
}
else if (refreshPending)
{
bannerSlideStep--;
if (bannerSlideStep <= 0)
{
sparkleX = 0;
sparkleY = 0;
bannerSlideStep = 0;
refreshPending = false;
if (tutorialStep != 9)
{
bannerShown = false;
}
}
}
// Cases that end with break tutorial skip the closing phaseBannerJ draw. Cases 11 and 12 use a
// plain break, which only leaves the switch, so they draw that banner.
switch (tutorialStep)
{
case 0:
if (!guideTapped)
{
tutorialHand.drawAt(canvas, 180, 180);
// Pointer bounce: sparkleX climbs to 10, then sparkleY climbs to 10 and both reset. sparkleX -
// sparkleY therefore moves the pointer 1 to 10 pixels along the diagonal and back over 20 frames.
if (sparkleX < 10)
{
sparkleX++;
}
else
{
sparkleY++;
if (sparkleY >= 10)
{
sparkleX = 0;
sparkleY = 0;
}
}
ImageUtil.drawImage(canvas, pointerImage, sparkleX + 170 - sparkleY, sparkleX + 170 - sparkleY, 20);
}
else
{
dialogPanel.drawAt(canvas, 180, 180);
if (trayItems.size() != 0)
{
for (int i = 0; i < trayItems.size(); i++)
{
ImageUtil.drawImage(canvas, unitFrames[((TrayItem)trayItems.get(i)).towerType], i * 50 + 130, 120, 20);
}
}
tutorialHand.drawAt(canvas, 150, 140);
if (sparkleX < 10)
{
sparkleX++;
}
else
{
sparkleY++;
if (sparkleY >= 10)
{
sparkleX = 0;
sparkleY = 0;
}
}
ImageUtil.drawImage(canvas, pointerImage, sparkleX + 150 - sparkleY, sparkleX + 140 - sparkleY, 20);
}
ImageUtil.drawImage(canvas, bannerImage, 270, bannerSlideStep * 30 - 150, 20);
ImageUtil.drawImage(canvas, phaseBannerA, 290, bannerSlideStep * 30 - 87, 20);
break tutorial;

case 1:
// Once step 2 is done, the pressed tile's popup is drawn as in the default board case, and the
// hand moves to 220, 180.
if (upgradeTapped)
{
for (int i = 0; i < units.size(); i++)
{
if (((Actor)units.get(i)).hp == popupType)
{
ImageUtil.draw(canvas, upgradeEffect, ((Actor)units.get(i)).centerX, ((Actor)units.get(i)).centerY, ((Actor)units.get(i)).centerX, ((Actor)units.get(i)).centerY, Config.attackRange[((Actor)units.get(i)).kind][((Actor)units.get(i)).stepCount] / 50.0F * pressTicks / 5.0F, Config.attackRange[((Actor)units.get(i)).kind][((Actor)units.get(i)).stepCount] / 50.0F * pressTicks / 5.0F);
}
}

for (int i = 0; i < cells.size(); i++)
{
if (((Tile)cells.get(i)).index != popupType)
{
continue;
}
if (!bonusActive)
{
if (pressTicks < 5)
{
pressTicks++;
}
else
{
bonusActive = true;
}
}
for (int j = 0; j < units.size(); j++)
{
if (((Actor)units.get(j)).hp == popupType && ((Actor)units.get(j)).stepCount != 2)
{
if (gold >= Config.costTable[((Actor)units.get(j)).kind][((Actor)units.get(j)).stepCount + 1])
{
ImageUtil.drawRotatedScaled(canvas, upgradeSpriteReady, pressTicks * 72, ((Tile)cells.get(i)).column * 40 + 20, ((Tile)cells.get(i)).row * 40 + 20, pressTicks / 5.0F, pressTicks / 5.0F);
}
else
{
ImageUtil.drawRotatedScaled(canvas, upgradeSpriteLocked, pressTicks * 72, ((Tile)cells.get(i)).column * 40 + 20, ((Tile)cells.get(i)).row * 40 + 20, pressTicks / 5.0F, pressTicks / 5.0F);
}
if (pressTicks == 5)
{
ImageUtil.drawNumber(canvas, numberDigits, Config.costTable[((Actor)units.get(j)).kind][((Actor)units.get(j)).stepCount + 1], ((Tile)cells.get(i)).column * 40 + 40 + 13, ((Tile)cells.get(i)).row * 40 + 40 - 10, numberDigits.getWidth() / 10, numberDigits.getHeight(), 20);
int refund = 0;
for (int n = 0; n <= ((Actor)units.get(j)).stepCount; n++)
{
refund += Config.costTable[((Actor)units.get(j)).kind][n] / 2;
}
ImageUtil.drawNumber(canvas, numberDigits, refund, ((Tile)cells.get(i)).column * 40 - 40 + 15, ((Tile)cells.get(i)).row * 40 + 40 - 10, numberDigits.getWidth() / 10, numberDigits.getHeight(), 20);
}
}
}
}

tutorialHand.drawAt(canvas, 220, 180);
if (sparkleX < 10)
{
sparkleX++;
}
else
{
sparkleY++;
if (sparkleY >= 10)
{
sparkleX = 0;
sparkleY = 0;
}
}
ImageUtil.drawImage(canvas, pointerImage, sparkleX + 220 - sparkleY, sparkleX + 180 - sparkleY, 20);
}
else
{
tutorialHand.drawAt(canvas, 180, 180);
if (sparkleX < 10)
{
sparkleX++;
}
else
{
sparkleY++;
if (sparkleY >= 10)
{
sparkleX = 0;
sparkleY = 0;
}
}
ImageUtil.drawImage(canvas, pointerImage, sparkleX + 180 - sparkleY, sparkleX + 180 - sparkleY, 20);
}
ImageUtil.drawImage(canvas, bannerImage, 270, bannerSlideStep * 30 - 150, 20);
ImageUtil.drawImage(canvas, phaseBannerB, 290, bannerSlideStep * 30 - 87, 20);
break tutorial;

case 2:
ImageUtil.drawImage(canvas, bannerImage, 270, bannerSlideStep * 30 - 150, 20);
ImageUtil.drawImage(canvas, phaseBannerC, 290, bannerSlideStep * 30 - 87, 20);
break tutorial;

case 3:
// Obstacles are drawn and aged here. Each moves 5 right and 10 up per frame for 3 frames, then 5
// right and 10 down for 3, ending 30 pixels right at its starting height, and the hand follows it.
for (int i = 0; i < pickups.size(); i++)
{
((Obstacle)pickups.get(i)).sprite.draw(canvas);
}

int lastX = 0;
for (int l = 0; l < pickups.size(); l++)
{
((Obstacle)pickups.get(l)).timer++;
if (((Obstacle)pickups.get(l)).timer <= 3)
{
((Obstacle)pickups.get(l)).sprite.move(5.0, -10.0);
}
else if (((Obstacle)pickups.get(l)).timer <= 6)
{
((Obstacle)pickups.get(l)).sprite.move(5.0, 10.0);
}
tutorialHand.drawAt(canvas, ((Obstacle)pickups.get(l)).sprite.getX(), ((Obstacle)pickups.get(l)).sprite.getY() - ((Obstacle)pickups.get(l)).sprite.height() / 2);
int obstacleX = ((Obstacle)pickups.get(l)).sprite.getX();
if (sparkleX < 10)
{
sparkleX++;
}
else
{
sparkleY++;
if (sparkleY >= 10)
{
sparkleX = 0;
sparkleY = 0;
}
}
ImageUtil.drawImage(canvas, pointerImage, ((Obstacle)pickups.get(l)).sprite.getX() + sparkleX - sparkleY, ((Obstacle)pickups.get(l)).sprite.getY() - ((Obstacle)pickups.get(l)).sprite.height() / 2 + sparkleX - sparkleY, 20);
lastX = obstacleX;
}

// If the last obstacle ends right of x 240, the banner is drawn on the left side instead.
if (lastX <= 240)
{
ImageUtil.drawImage(canvas, bannerImage, 270, bannerSlideStep * 30 - 150, 20);
ImageUtil.drawImage(canvas, phaseBannerD, 290, bannerSlideStep * 30 - 87, 20);
break tutorial;
}
ImageUtil.drawImage(canvas, bannerImage, 60, bannerSlideStep * 30 - 150, 20);
ImageUtil.drawImage(canvas, phaseBannerD, 80, bannerSlideStep * 30 - 87, 20);
break tutorial;

case 4:
// advancePathEntries is called on every frame of tutorial step 4.
advancePathEntries();
tutorialHand.drawAt(canvas, 200, 300);
if (sparkleX < 10)
{
sparkleX++;
}
else
{
sparkleY++;
if (sparkleY >= 10)
{
sparkleX = 0;
sparkleY = 0;
}
}
ImageUtil.drawImage(canvas, pointerImage, sparkleX + 200 - sparkleY, sparkleX + 300 - sparkleY, 20);
ImageUtil.drawImage(canvas, bannerImage, 270, bannerSlideStep * 30 - 150, 20);
ImageUtil.drawImage(canvas, phaseBannerE, 290, bannerSlideStep * 30 - 87, 20);
break tutorial;

case 5:
tutorialHand.drawAt(canvas, 180, 100);
if (sparkleX < 10)
{
sparkleX++;
}
else
{
sparkleY++;
if (sparkleY >= 10)
{
sparkleX = 0;
sparkleY = 0;
}
}
ImageUtil.drawImage(canvas, pointerImage, sparkleX + 180 - sparkleY, sparkleX + 100 - sparkleY, 20);
ImageUtil.drawImage(canvas, bannerImage, 270, bannerSlideStep * 30 - 150, 20);
ImageUtil.drawImage(canvas, phaseBannerF, 290, bannerSlideStep * 30 - 87, 20);
break tutorial;

case 6:
tutorialHand.drawAt(canvas, 80, 80);
if (sparkleX < 10)
{
sparkleX++;
}
else
{
sparkleY++;
if (sparkleY >= 10)
{
sparkleX = 0;
sparkleY = 0;
}
}
ImageUtil.drawImage(canvas, pointerImage, sparkleX + 80 - sparkleY, sparkleX + 80 - sparkleY, 20);
ImageUtil.drawImage(canvas, bannerImage, 270, bannerSlideStep * 30 - 150, 20);
ImageUtil.drawImage(canvas, phaseBannerG, 290, bannerSlideStep * 30 - 87, 20);
break tutorial;

case 7:
// The hand points at the lives badge, and the banner moves to the left.
tutorialHand.drawAt(canvas, baseX, baseY - 30);
if (sparkleX < 10)
{
sparkleX++;
}
else
{
sparkleY++;
if (sparkleY >= 10)
{
sparkleX = 0;
sparkleY = 0;
}
}
ImageUtil.drawImage(canvas, pointerImage, baseX + sparkleX - sparkleY, baseY - 30 + sparkleX - sparkleY, 20);
ImageUtil.drawImage(canvas, bannerImage, 30, bannerSlideStep * 30 - 150, 20);
ImageUtil.drawImage(canvas, phaseBannerH, 50, bannerSlideStep * 30 - 87, 20);
break tutorial;

case 8:
// Phases 8 to 10 aim the hand at fixed points offset by half the size of the stats panel buttons.
tutorialHand.drawAt(canvas, btnTypeAll.width() / 2 + 100, btnTypeAll.height() / 2 + 215);
if (sparkleX < 10)
{
sparkleX++;
}
else
{
sparkleY++;
if (sparkleY >= 10)
{
sparkleX = 0;
sparkleY = 0;
}
}
ImageUtil.drawImage(canvas, pointerImage, btnTypeAll.width() / 2 + 100 + sparkleX - sparkleY, btnTypeAll.height() / 2 + 215 + sparkleX - sparkleY, 20);
ImageUtil.drawImage(canvas, bannerImage, 270, bannerSlideStep * 30 - 150, 20);
ImageUtil.drawImage(canvas, phaseBannerI, 290, bannerSlideStep * 30 - 87, 20);
break tutorial;

case 9:
tutorialHand.drawAt(canvas, btnStart.width() / 2 + 235, btnStart.height() / 2 + 155);
if (sparkleX < 10)
{
sparkleX++;
}
else
{
sparkleY++;
if (sparkleY >= 10)
{
sparkleX = 0;
sparkleY = 0;
}
}
ImageUtil.drawImage(canvas, pointerImage, btnStart.width() / 2 + 235 + sparkleX - sparkleY, btnStart.height() / 2 + 155 + sparkleX - sparkleY, 20);
break tutorial;

case 10:
tutorialHand.drawAt(canvas, btnPause.width() / 2 + 424, btnPause.height() / 2 + 20);
if (sparkleX < 10)
{
sparkleX++;
}
else
{
sparkleY++;
if (sparkleY >= 10)
{
sparkleX = 0;
sparkleY = 0;
}
}
ImageUtil.drawImage(canvas, pointerImage, btnPause.width() / 2 + 424 + sparkleX - sparkleY, btnPause.height() / 2 + 20 + sparkleX - sparkleY, 20);
break tutorial;

case 11:
tutorialHand.drawAt(canvas, 110, 300);
if (sparkleX < 10)
{
sparkleX++;
}
else
{
sparkleY++;
if (sparkleY >= 10)
{
sparkleX = 0;
sparkleY = 0;
}
}
ImageUtil.drawImage(canvas, pointerImage, sparkleX + 110 - sparkleY, sparkleX + 300 - sparkleY, 20);
break;

case 12:
// Until bossSeen is set, the hand and panel point at 180, 100; after that, the banner starts
// sliding out once bossAnim finishes.
if (!bossSeen)
{
tutorialHand.drawAt(canvas, 180, 100);
dialogPanel.drawAt(canvas, 180, 100);
if (sparkleX < 10)
{
sparkleX++;
}
else
{
sparkleY++;
if (sparkleY >= 10)
{
sparkleX = 0;
sparkleY = 0;
}
}
ImageUtil.drawImage(canvas, pointerImage, sparkleX + 180 - sparkleY, sparkleX + 100 - sparkleY, 20);
break;
}
if (bossAnim.isFinished())
{
refreshPending = true;
}
break;

default:
break tutorial;
}
ImageUtil.drawImage(canvas, bannerImage, 270, bannerSlideStep * 30 - 150, 20);
ImageUtil.drawImage(canvas, phaseBannerJ, 290, bannerSlideStep * 30 - 87, 20);
}
// Drawn last, above every other layer.
if (extraFlag)
{
ImageUtil.drawImage(canvas, bitmapT, 0, 0, 20);
payButton.draw(canvas);
}
}




    // ---- from BattleScreen.15.java ----
    /*
     * Runs one screen's per-tick logic and draws a high-score table. Each update first checks, once,
     * whether the controller's last recorded date is the day before today; if it is not, it zeroes the
     * consecutive-day counter and saves. After any negative delay has counted up to zero, it slides
     * the items in curtainClouds horizontally. Separately, while snapping is set, it moves one of the five
     * stageCards lists over five ticks until the item nearest x = 240 sits on that line, and records that
     * item's levelIndex in the static levelIndex. The flags, counters and static indexes are shared between ticks and are
     * set from outside this class.
     */
    /**
     * Once dayFinished is true, both the date check and the sliding stop running. The level list skips the
     * date check, the delay countdown and the sliding, but not the snap animation. curtainParted is
     * only ever set to true here.
     */
    public boolean curtainParted, snapping = false;
    /**
     * Both are static, so every instance shares them. listIndex chooses which stageCards list the snap
     * moves: values 0 to 4 pick stageCards0 to stageCards4, and any other value moves nothing. levelIndex
     * receives the levelIndex of the item that is snapped to.
     */
    /**
     * During a snap, snapFrame counts ticks and is reset to 0 when the snap ends. A negative
     * delayTicks holds back the sliding for that many ticks without the level list.
     */
    public int snapFrame = 0, delayTicks;
    /**
     * Raw list: update casts every element to Bullet2, so an element of any other type throws
     * ClassCastException there.
     */
    /**
     * Raw lists whose elements update casts to Frame, one list for each value of listIndex.
     */
    /**
     * Hold the result of the latest nearest-to-240 search between ticks. An empty list leaves the
     * previous values in place.
     */
    public int nearestId, nearestDistance;

    /**
     * Clears the canvas, then draws a header row at y = 100 in columns x = 90 and x = 150. Each
     * score follows with its 1-based rank, rows 20 pixels apart from y = 130. The score at index 2
     * is drawn as rank 3 at y = 170. An empty scores array draws only the header.
     */
    final void drawRanking() {
        ImageUtil.clear(canvas);
        ImageUtil.drawString(canvas, "排名", 90, 100, Color.WHITE, Color.BLACK, 17);
        ImageUtil.drawString(canvas, "分数", 150, 100, Color.WHITE, Color.BLACK, 17);
        for (int i = 0; i < controller.scores.length; i++) {
            ImageUtil.drawString(canvas, "" + (i + 1), 90, i * 20 + 130, Color.WHITE, Color.BLACK, 17);
            ImageUtil.drawString(canvas, "" + controller.scores[i], 150, i * 20 + 130, Color.WHITE, Color.BLACK, 17);
        }
    }

    /**
     * Advances the screen by one tick. The date check, delay and sliding run only while not
     * levelListShown, and the snap animation runs whether it is shown or not.
     */
    final void update() {
        if (!levelListShown) {
            // Compare the last recorded date with today's; if they are not consecutive days the counter is reset and saved.
            if (!dayFinished && !choiceMade && !finished2 && controller.recordDay != controller.day) {
                // An all-zero last date means no date has been stored yet. The check is marked
                // done and the counter is left untouched.
                if ((controller.recordYear == 0) && (controller.recordMonth == 0) && (controller.recordDay == 0)) {
                    dayFinished = true;
                } else {
                    // On 1 January the counter continues only if the last date is 31 December of
                    // the year before.
                    if (controller.month == 1 && controller.day == 1) {
                        if (controller.recordYear == controller.year - 1 && controller.recordMonth == 12 && controller.recordDay == 31) {
                            dayFinished = true;
                        }
                    } else if (controller.recordYear == controller.year && controller.recordDay != controller.day) {
                        // Years divisible by 4 are treated as leap years, so February is taken to
                        // end on the 29th.
                        if (controller.recordYear % 4 == 0 && controller.recordYear == controller.year) {
                            // These months end on the 31st.
                            if (controller.recordMonth == 1 || controller.recordMonth == 3 || controller.recordMonth == 5 || controller.recordMonth == 7 || controller.recordMonth == 8 || controller.recordMonth == 10 || controller.recordMonth == 12) {
                                if (controller.recordDay == 31) {
                                    // A last date on a month's final day continues only if today
                                    // is the 1st of the following month, for example 31 March then
                                    // 1 April.
                                    if (controller.recordDay != controller.day && controller.recordMonth == controller.month - 1 && controller.day == 1) dayFinished = true;
                                } else {
                                    // Mid-month, the dates are consecutive only when today is the
                                    // next day of the same month. For example, 14 May then 15 May
                                    // continues, while 14 May then 16 May falls through to the
                                    // reset.
                                    if (controller.recordDay == controller.day - 1 && controller.recordMonth == controller.month) dayFinished = true;
                                }
                            } else if (controller.recordMonth == 2) {
                                // In a leap year, February's final day is the 29th.
                                if (controller.recordDay == 29) {
                                    if (controller.recordDay != controller.day && controller.recordMonth == controller.month - 1 && controller.day == 1) dayFinished = true;
                                } else {
                                    if (controller.recordDay == controller.day - 1 && controller.recordMonth == controller.month) dayFinished = true;
                                }
                            } else {
                                // The remaining months, April, June, September and November, end
                                // on the 30th.
                                if (controller.recordDay == 30) {
                                    if (controller.recordDay != controller.day && controller.recordMonth == controller.month - 1 && controller.day == 1) dayFinished = true;
                                } else {
                                    if (controller.recordDay == controller.day - 1 && controller.recordMonth == controller.month) dayFinished = true;
                                }
                            }
                        } else {
                            if (controller.recordMonth == 1 || controller.recordMonth == 3 || controller.recordMonth == 5 || controller.recordMonth == 7 || controller.recordMonth == 8 || controller.recordMonth == 10 || controller.recordMonth == 12) {
                                if (controller.recordDay == 31) {
                                    if (controller.recordDay != controller.day && controller.recordMonth == controller.month - 1 && controller.day == 1) dayFinished = true;
                                } else {
                                    if (controller.recordDay == controller.day - 1 && controller.recordMonth == controller.month) dayFinished = true;
                                }
                            } else if (controller.recordMonth == 2) {
                                // In a common year February ends on the 28th, so 28 February then
                                // 1 March continues the counter.
                                if (controller.recordDay == 28) {
                                    if (controller.recordDay != controller.day && controller.recordMonth == controller.month - 1 && controller.day == 1) dayFinished = true;
                                } else {
                                    if (controller.recordDay == controller.day - 1 && controller.recordMonth == controller.month) dayFinished = true;
                                }
                            } else {
                                if (controller.recordDay == 30) {
                                    if (controller.recordDay != controller.day && controller.recordMonth == controller.month - 1 && controller.day == 1) dayFinished = true;
                                } else {
                                    if (controller.recordDay == controller.day - 1 && controller.recordMonth == controller.month) dayFinished = true;
                                }
                            }
                        }
                    }
                }
                // No branch above accepted the dates as consecutive. The counter drops to 0, and
                // GameContext.soundManager saves the gameContext object reached through
                // _Project.instance.gameView. Setting dayFinished makes this run once.
                if (!dayFinished) {
                    controller.rewardDays = 0;
                    dayFinished = true;
                    GameContext context = _Project.instance.gameView.gameContext;
                    GameContext.soundManager.saveData(_Project.instance.gameView.gameContext);
                }
            }
            // Counts a negative delay up toward zero. For example, -3 suppresses the sliding for
            // three ticks without the level list.
            if (delayTicks < 0) {
                delayTicks++;
            } else if (!dayFinished) {
                // Slide the items 25 pixels per tick; the others follow the leading ones.
                int rightLeaderX = 0, leftLeaderX = 0;
                for (int i = 0; i < curtainClouds.size(); i++) {
                    if (curtainClouds.get(i).active) {
                        // Only items strictly between -120 and 600 move. An active item outside
                        // that range stays put and sets curtainParted.
                        if (curtainClouds.get(i).x > -120 && curtainClouds.get(i).x < 600) {
                            if (curtainClouds.get(i).direction == 1) {
                                curtainClouds.get(i).x -= 25;
                                leftLeaderX = curtainClouds.get(i).x;
                            } else {
                                curtainClouds.get(i).x += 25;
                                rightLeaderX = curtainClouds.get(i).x;
                            }
                        } else {
                            curtainParted = true;
                        }
                    }
                }
                // This pass must follow the first because it uses the leader positions rightLeaderX and leftLeaderX.
                // An inactive item moves only if it is level with or behind its leader. For
                // example, a leader moving from 300 to 275 sets leftLeaderX to 275; an inactive left-mover
                // at 300 then moves to 275, while one at 250 stays. With no active left-mover, leftLeaderX
                // is 0, so every inactive left-mover at x ≥ 0 moves.
                for (int i = 0; i < curtainClouds.size(); i++) {
                    if (!curtainClouds.get(i).active && curtainClouds.get(i).x > -120 && curtainClouds.get(i).x < 600) {
                        if (curtainClouds.get(i).direction == 1) {
                            if (curtainClouds.get(i).x >= leftLeaderX) {
                                curtainClouds.get(i).x -= 25;
                            }
                        } else {
                            if (curtainClouds.get(i).x <= rightLeaderX) {
                                curtainClouds.get(i).x += 25;
                            }
                        }
                    }
                }
            }
        }
        if (snapping) {
            // Over 6 ticks, snap the list item nearest to the centre line (240) onto it and select it.
            snapFrame++;
            // snapFrame is incremented before this test, so frames 1 to 5 move the items and the
            // sixth tick ends the snap.
            if (snapFrame < 6) {
                // The five listIndex blocks are identical apart from the list they read and move.
                if (listIndex == 0) {
                    // The nearest item is recomputed on every frame. The strict < keeps the
                    // earliest item when two are equally far from 240.
                    for (int i = 0; i < stageCards0.size(); i++) {
                        if (i == 0) {
                            nearestDistance = Math.abs(240 - stageCards0.get(i).x);
                            nearestId = stageCards0.get(i).levelIndex;
                        } else {
                            if (Math.abs(240 - stageCards0.get(i).x) < nearestDistance) {
                                nearestDistance = Math.abs(240 - stageCards0.get(i).x);
                                nearestId = stageCards0.get(i).levelIndex;
                            }
                        }
                    }
                    // Offset that would bring the nearest item exactly onto x = 240. It stays 0 if
                    // the list is empty.
                    int offset = 0;
                    for (int i = 0; i < stageCards0.size(); i++) {
                        // Matching is by levelIndex. If several items share the levelIndex, the last one's offset
                        // is used, and each match clears the mirrored flag on every other item.
                        if (stageCards0.get(i).levelIndex == nearestId) {
                            levelIndex = stageCards0.get(i).levelIndex;
                            offset = 240 - stageCards0.get(i).x;
                            stageCards0.get(i).mirrored = (true);
                            for (int j = 0; j < stageCards0.size(); j++) {
                                if (j != i && stageCards0.get(j).mirrored) {
                                    stageCards0.get(j).mirrored = false;
                                }
                            }
                        }
                    }
                    // Dividing the remaining offset by the frames left lets the last frame, with
                    // divisor 1, close the gap exactly. An offset of 40 moves 8 per frame, taking
                    // x from 200 to 240. An offset of 43 moves 8, 8, 9, 9 and 9. Every item shifts
                    // by the same amount, so spacing is kept.
                    for (int i = 0; i < stageCards0.size(); i++) {
                        stageCards0.get(i).x += offset / (6 - snapFrame);
                    }
                }
                // Same snap applied to stageCards1.
                if (listIndex == 1) {
                    for (int i = 0; i < stageCards1.size(); i++) {
                        if (i == 0) {
                            nearestDistance = Math.abs(240 - stageCards1.get(i).x);
                            nearestId = stageCards1.get(i).levelIndex;
                        } else {
                            if (Math.abs(240 - stageCards1.get(i).x) < nearestDistance) {
                                nearestDistance = Math.abs(240 - stageCards1.get(i).x);
                                nearestId = stageCards1.get(i).levelIndex;
                            }
                        }
                    }
                    int offset = 0;
                    for (int i = 0; i < stageCards1.size(); i++) {
                        if (stageCards1.get(i).levelIndex == nearestId) {
                            levelIndex = stageCards1.get(i).levelIndex;
                            offset = 240 - stageCards1.get(i).x;
                            stageCards1.get(i).mirrored = (true);
                            for (int j = 0; j < stageCards1.size(); j++) {
                                if (j != i && stageCards1.get(j).mirrored) {
                                    stageCards1.get(j).mirrored = false;
                                }
                            }
                        }
                    }
                    for (int i = 0; i < stageCards1.size(); i++) {
                        stageCards1.get(i).x += offset / (6 - snapFrame);
                    }
                }
                // Same snap applied to stageCards2.
                if (listIndex == 2) {
                    for (int i = 0; i < stageCards2.size(); i++) {
                        if (i == 0) {
                            nearestDistance = Math.abs(240 - stageCards2.get(i).x);
                            nearestId = stageCards2.get(i).levelIndex;
                        } else {
                            if (Math.abs(240 - stageCards2.get(i).x) < nearestDistance) {
                                nearestDistance = Math.abs(240 - stageCards2.get(i).x);
                                nearestId = stageCards2.get(i).levelIndex;
                            }
                        }
                    }
                    int offset = 0;
                    for (int i = 0; i < stageCards2.size(); i++) {
                        if (stageCards2.get(i).levelIndex == nearestId) {
                            levelIndex = stageCards2.get(i).levelIndex;
                            offset = 240 - stageCards2.get(i).x;
                            stageCards2.get(i).mirrored = (true);
                            for (int j = 0; j < stageCards2.size(); j++) {
                                if (j != i && stageCards2.get(j).mirrored) {
                                    stageCards2.get(j).mirrored = false;
                                }
                            }
                        }
                    }
                    for (int i = 0; i < stageCards2.size(); i++) {
                        stageCards2.get(i).x += offset / (6 - snapFrame);
                    }
                }
                // Same snap applied to stageCards3.
                if (listIndex == 3) {
                    for (int i = 0; i < stageCards3.size(); i++) {
                        if (i == 0) {
                            nearestDistance = Math.abs(240 - stageCards3.get(i).x);
                            nearestId = stageCards3.get(i).levelIndex;
                        } else {
                            if (Math.abs(240 - stageCards3.get(i).x) < nearestDistance) {
                                nearestDistance = Math.abs(240 - stageCards3.get(i).x);
                                nearestId = stageCards3.get(i).levelIndex;
                            }
                        }
                    }
                    int offset = 0;
                    for (int i = 0; i < stageCards3.size(); i++) {
                        if (stageCards3.get(i).levelIndex == nearestId) {
                            levelIndex = stageCards3.get(i).levelIndex;
                            offset = 240 - stageCards3.get(i).x;
                            stageCards3.get(i).mirrored = (true);
                            for (int j = 0; j < stageCards3.size(); j++) {
                                if (j != i && stageCards3.get(j).mirrored) {
                                    stageCards3.get(j).mirrored = false;
                                }
                            }
                        }
                    }
                    for (int i = 0; i < stageCards3.size(); i++) {
                        stageCards3.get(i).x += offset / (6 - snapFrame);
                    }
                }
                // Same snap applied to stageCards4.
                if (listIndex == 4) {
                    for (int i = 0; i < stageCards4.size(); i++) {
                        if (i == 0) {
                            nearestDistance = Math.abs(240 - stageCards4.get(i).x);
                            nearestId = stageCards4.get(i).levelIndex;
                        } else {
                            if (Math.abs(240 - stageCards4.get(i).x) < nearestDistance) {
                                nearestDistance = Math.abs(240 - stageCards4.get(i).x);
                                nearestId = stageCards4.get(i).levelIndex;
                            }
                        }
                    }
                    int offset = 0;
                    for (int i = 0; i < stageCards4.size(); i++) {
                        if (stageCards4.get(i).levelIndex == nearestId) {
                            levelIndex = stageCards4.get(i).levelIndex;
                            offset = 240 - stageCards4.get(i).x;
                            stageCards4.get(i).mirrored = (true);
                            for (int j = 0; j < stageCards4.size(); j++) {
                                if (j != i && stageCards4.get(j).mirrored) {
                                    stageCards4.get(j).mirrored = false;
                                }
                            }
                        }
                    }
                    for (int i = 0; i < stageCards4.size(); i++) {
                        stageCards4.get(i).x += offset / (6 - snapFrame);
                    }
                }
            } else {
                // On the sixth tick the counter is reset so the next snap starts from frame 0.
                // levelIndex, listIndex and the mirrored flags keep their values.
                snapFrame = 0;
                snapping = false;
            }
        }
    }


    // ---- from BattleScreen.16.java ----
    /*
     * Runs one frame of a battle in which enemies walk a grid path, cost lives when they reach its end
     * and pay gold when killed, and handles touch press and release on two buttons. updateGame is a
     * chain of early returns for modal states (banner, cutscene, end dialog, HUD). After them come the
     * placement of a pending unit, wave spawning driven by the static tables and counters in Levels
     * and Config, per-enemy status timers, movement, leaks and deaths, and then the other battle
     * subsystems in a fixed order. Static fields such as tutorialStep, gold, lives, difficulty and levelIndex
     * are shared by every instance and hold state that lasts across frames. handlePress and
     * handleRelease work as a pair: the press shows a button's pressed frame and the release restores
     * the resting frame and carries out the action.
     */
    // Battle screen: the per-frame battle update (waves, enemy movement, damage, drops and the
    // tutorial steps) and the press and release handling of the page and close buttons.
    /**
     * Static, so it is shared across instances; the only write in this code clears it, when a
     * release lands on the close button.
     */

    /**
     * Step counter for the scripted sequence on level 0: it is incremented when a banner is
     * raised, set to 7 on wave 4, and compared with 12 and 9 to gate tutorial behaviour.
     */
    /**
     * Where the scripted kill on level 0, wave 2 happened; the item dropped at that moment is
     * placed here.
     */
    /**
     * Set inside the boss reward loop, which always ends with the last branch, so after a boss
     * kill these hold 80 and 80.
     */
    /**
     * Every reward path caps this at 9999 instead of letting it grow past that value.
     */
    /**
     * Full lives is 10: that value drives the idle animation cycle and the best rating. Leaking
     * enemies subtract their damage, and any value of zero or below marks the game as lost.
     */
    /**
     * Used as the wave index into the Levels tables; it advances by one after each inter-wave
     * pause and stops at waveCounts[levelIndex] - 1, the last wave.
     */
    /**
     * Stage index used as the first subscript of every Levels and Config table and of the
     * controller's per-stage arrays; stage 0 carries the scripted tutorial checks.
     */

    /**
     * Toggles between 0 and 1 on each release over the page arrow, and picks which pair of arrow
     * frames is shown.
     */
    /**
     * Uses frame 14 at rest and 15 while pressed; its hit box extends upward from centerY rather
     * than being centred on it.
     */
    /**
     * Cleared when a boss dies; on stage 0, wave 4 it must be set while no boss has been defeated
     * for the banner to be raised.
     */
    public boolean advanceStage;
    public boolean tutorialHintShown;
    /**
     * Scratch counter that must be zero before the recount after a kill; the code resets it
     * whenever the count comes out non-zero.
     */
    public int enemiesLeft;
    /**
     * Rating of 1 to 3 derived from the lives left when the end dialog is up, then stored as the
     * stage's best result.
     */
    public int difficultyLevel;
    /**
     * Set outside this code; while it is true, most of the frame update waits until the unit is
     * placed, which happens when bossAnim reaches frame 30.
     */
    /**
     * Holds a tile id, not a popup kind: the drag check looks for the cell with this id, and boss
     * kills set it to 13, 14, 25 and 26, the same ids whose cells are then marked occupied.
     */
    /**
     * Spawn origin for new enemies; the sprite is placed 10 pixels below spawnStartY.
     */
    public int spawnStartX;
    public int spawnStartY;
    /**
     * Countdown that ends the bonus when it reaches exactly zero; it has to hold a positive value
     * when bonusFinished and bonusActive both become true.
     */
    /**
     * Incremented once per placed unit and stored in that unit's id field.
     */
    /**
     * Incremented once per spawned enemy and copied into the enemy's id, so ids are unique within
     * a run of this counter.
     */
    public int ownerId;
    /**
     * Idle-cycle counter used at full lives: it counts 0 to 100, 101 means a random animation is
     * playing, and it goes back to 0 once a category 1 enemy's animation is done.
     */
    public int bossPhase;
    public boolean tutorialHalted;
    public static Bitmap iconBitmap;
    public Bitmap panelBitmap;
    public Bitmap titleBitmap;
    public Bitmap cursorBitmap;
    /**
     * Elements are cast to Enemy; category 0 entries walk the path and category 1 entries only play
     * animations that reflect lives and the idle cycle.
     */
    /**
     * Elements are cast to Actor; an Actor's hp field holds the id of the tile it stands on, which
     * is how tile state and unit removal find it.
     */
    /**
     * Elements are cast to Tile; state 0 is treated as free and state 2 as occupied by the
     * placement, boss and drag code.
     */
    /**
     * Emptied in full whenever a pending unit is placed.
     */
    /**
     * Tile id assigned to the next placed unit; the cell with this id is marked state 2 at
     * placement.
     */

    /**
     * Acts on a release at touchX, touchY: toggles the page cursor if the arrow was hit, always
     * resets both buttons to their resting frames, and unpauses if the close button was hit. Hit
     * tests use strict comparisons, so a release exactly on an edge misses.
     */
    public final void handleRelease() {

        // Centred box test: with centerX 400 and width 60, touchX must lie strictly between 370
        // and 430, and the same rule applies on the vertical axis with the height.
        if (touchX > pageArrow.getX() - pageArrow.width() / 2 && touchX < pageArrow.getX() + pageArrow.width() / 2 && touchY > pageArrow.getY() - pageArrow.height() / 2 && touchY < pageArrow.getY() + pageArrow.height() / 2) {
            if (!soundMuted) {
                GameContext.soundManager.playSound(2);
            }

            if (overlayState == 0) {
                overlayState = 1;
            } else {
                overlayState = 0;
            }

        }

        // Resting frames are 2 for cursor 0 and 0 for cursor 1, each one below the pressed frames
        // 3 and 1 that handlePress sets, so the arrow drops out of its pressed look on every
        // release.
        if (overlayState == 0) {
            if (pageArrow.state != 2) {
                pageArrow.setFrame(2);
            }
        } else if (pageArrow.state != 0) {
            pageArrow.setFrame(0);
        }

        // Restored on every release, even one that misses, so a press that slides off the button
        // does not leave it drawn as pressed.
        if (closeButton.state != 14) {
            closeButton.setFrame(14);
        }

        // Vertical range is centerY - height up to centerY, which matches the box used in
        // handlePress; with centerY 50 and height 30, touchY must be strictly between 20 and 50.
        if (touchX > closeButton.getX() - closeButton.width() / 2 && touchX < closeButton.getX() + closeButton.width() / 2 && touchY > closeButton.getY() - closeButton.height() && touchY < closeButton.getY()) {
            if (!soundMuted) {
                GameContext.soundManager.playSound(2);
            }

            helpShown = false;


        }

    }

    /**
     * Advances the battle by one frame. The order of the early returns sets priority: frozen or
     * finished states first, then the banner, cutscenes, the end-of-stage bookkeeping and the HUD,
     * and only then placement, spawning, enemy updates and the other subsystems. The bonus
     * countdown at the end runs whenever the HUD check is passed.
     */
    final void updateGame() {

        // tutorialHalted is set by the scripted step on stage 0, wave 6, so an enemy reaching the
        // second path tile there halts all updates until the next tap.
        if (!inBattle || tutorialHalted || gameOver || dialogOpen) {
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
                if (controller.stars[levelIndex] < difficultyLevel) {

                    controller.stars[levelIndex] = difficultyLevel;

                }

                // Unlocks the following stage only for stage indexes below 20, so index 20 is the
                // highest one this code unlocks.
                if (levelIndex < 20) {
                    if (!controller.levelUnlocked[levelIndex + 1]) {
                        controller.levelUnlocked[levelIndex + 1] = true;
                    }
                }

                GameContext host = _Project.instance.gameView.gameContext;
                // Called on each frame while the dialog flag is set, after the rating and unlock
                // tables have been updated.
                GameContext.soundManager.saveData(_Project.instance.gameView.gameContext);
            }
            return;
        }


        if (hudVisible) {
            return;
        }

        int bossSpawnItemType;
        Actor bossUnit;

        // Idle cycle at full lives: after 100 counted frames, a random choice of 0 or 1 plays
        // animation 6 or 5 on category 1 enemies, and the counter then waits at 101.
        if (lives == 10) {

            if (bossPhase < 100) {
                bossPhase++;
            }

            if (bossPhase == 100) {
                bossSpawnItemType = ImageUtil.randomIndex(2);
                if (bossSpawnItemType == 0) {
                    for (int i = 0; i < enemies.size(); i++) {
                        if (((Enemy) enemies.get(i)).category == 1) {
                            ((Enemy) enemies.get(i)).sprite.setFrame(6);
                        }
                    }
                } else if (bossSpawnItemType == 1) {
                    for (int i = 0; i < enemies.size(); i++) {
                        if (((Enemy) enemies.get(i)).category == 1) {
                            ((Enemy) enemies.get(i)).sprite.setFrame(5);
                        }
                    }
                }
                bossPhase = 101;
            }

            // The counter goes back to 0, and the 100-frame wait restarts, as soon as any category 1
            // enemy reports its animation finished, at which point animation 0 is restored on that
            // enemy.
            if (bossPhase == 101) {
                for (int i = 0; i < enemies.size(); i++) {
                    if (((Enemy) enemies.get(i)).category == 1) {
                        if (((Enemy) enemies.get(i)).sprite.isFinished()) {
                            ((Enemy) enemies.get(i)).sprite.setFrame(0);
                            bossPhase = 0;
                        }
                    }
                }
            }
        }



        // Placement waits for the placement animation to reach frame 30, so the unit appears at
        // that point of the animation rather than when the move was requested.
        if (hasPendingMove && bossAnim.getTick() == 30) {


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
            nextTowerId++;
            // The new unit takes the placement animation's position, and its sprites are
            // positioned there; attackSprite and hitSprite are optional and only touched when
            // present.
            bossUnit.centerX = bossAnim.getX();
            bossUnit.centerY = bossAnim.getY();

            if (bossUnit.attackSprite != null) {
                bossUnit.attackSprite.setPosition(bossUnit.centerX, bossUnit.centerY);
                bossUnit.attackSprite.setLoop(true);
                bossUnit.attackSprite.setVisible(false);
            }

            if (bossUnit.hitSprite != null) {
                bossUnit.hitSprite.setVisible(false);
            }

            bossUnit.buildSprite.setPosition(bossUnit.centerX, bossUnit.centerY);
            bossUnit.buildSprite.setFrame(0);
            // The hp field stores the tile id here, and the loop below marks that tile as occupied
            // (state 2) so the drag check and later placements see it taken.
            bossUnit.hp = towerTypeId;
            bossUnit.id = nextTowerId;

            for (int i = 0; i < cells.size(); i++) {
                if (((Tile) cells.get(i)).index == bossUnit.hp) {
                    ((Tile) cells.get(i)).state = 2;
                }
            }

            pendingSpawns.removeAll(pendingSpawns);

            bossUnit.upgradeSprite.setVisible(false);
            bossUnit.stepCount = 0;

            if (!soundMuted)
                GameContext.soundManager.playSound(10);

            units.add(bossUnit);

            // Clearing these flags makes placement happen once per request and ends the boss-wave
            // and bonus state that led to it.
            hasPendingMove = false;
            bossWave = false;
            bonusReady = false;
            cellPicked = false;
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

                            tutorialStep++;
                        }
                    }

                    // A wave is a run of entries; entryIndex walks through
                    // entryCounts[levelIndex][difficulty] entries, and each entry spawns spawnCounts
                    // of its kind.
                    if (Levels.entryIndex < (Levels.entryCounts[levelIndex][difficulty])) {
                        controller.tick++;
                        // The spawn interval is always read from Config.spawnInterval[0][0],
                        // whatever the stage or wave; with an interval of 30, an enemy appears on
                        // ticks 30, 60, 90 and so on.
                        if (controller.tick % Config.spawnInterval[0][0] == 0) {
                            ownerId++;
                            // aliveCount tracks enemies still alive and is decremented on each
                            // leak or kill, while waveSpawned counts spawns in the current wave
                            // for the entry boundaries below.
                            Config.aliveCount++;
                            Config.waveSpawned++;
                            Enemy enemy = new Enemy(0, Levels.enemyKinds[levelIndex][difficulty][Levels.entryIndex]);
                            enemy.sprite.setPosition(spawnStartX, spawnStartY + 10);
                            enemy.id = ownerId;
                            enemy.enemyClass = Levels.enemyClasses[levelIndex][difficulty][Levels.entryIndex];

                            enemy.hp = Levels.hpValues[levelIndex][difficulty][Levels.entryIndex];
                            enemy.maxHp = enemy.hp;
                            // Speed, reward and damage are looked up by enemyClass, while hp and
                            // kind come from the per-entry tables.
                            enemy.speed = Levels.speedValues[enemy.enemyClass];
                            enemy.rewardValue = Levels.rewardValues[enemy.enemyClass];
                            enemy.damage = Levels.damageValues[enemy.enemyClass];
                            // Every enemy starts on the first tile of the stage path, and tileId
                            // follows pathIndex as it advances.
                            enemy.tileId = Config.levelPaths[levelIndex][0];

                            enemies.add(enemy);
                            spawnTrigger.setVisible(true);
                            if (!soundMuted) {
                                GameContext.soundManager.playSound(18);
                            }

                            if (levelIndex == 0 && tutorialStep == 12 && difficulty == 6) {
                                tutorialHintShown = false;

                                bonusReady = false;
                                boardPressed = false;
                            }
                        }
                        // Moves to the next entry once this entry's spawns are done: with gaps 3
                        // then 2, the entry changes after the 3rd spawn (limit 0 to 3) and again
                        // after the 5th (3 to 5).
                        if (Config.waveSpawned == (Config.entryStart
                                + Levels.spawnCounts[levelIndex][difficulty][Levels.entryIndex])) {
                            Config.entryStart += Levels.spawnCounts[levelIndex][difficulty][Levels.entryIndex];
                            Levels.entryIndex++;
                        }

                        if (levelIndex == 0 && tutorialStep == 12 && difficulty == 6) {
                            tutorialHintShown = false;

                            bonusReady = false;
                            boardPressed = false;
                        }
                    } else if (Config.aliveCount == 0) {
                        // On the last wave the end dialog is raised; the sound plays once because
                        // the flag is checked before it is set.
                        if (difficulty >= Levels.waveCounts[levelIndex] - 1) {

                            if (!dialogShown && !soundMuted) {
                                GameContext.soundManager.playSound(16);
                            }

                            dialogShown = true;
                        } else {

                            // On stage 0, wave 4, a banner is raised and tutorialStep is set to 7 until
                            // bossSeen is set elsewhere.
                            if (levelIndex == 0 && difficulty == 4 && !bossSeen) {
                                bannerPending = true;
                                bannerVisible = true;
                                bannerShown = true;
                                tutorialStep = 7;
                            }

                            if (difficulty < Levels.waveCounts[levelIndex] - 1) {

                                // Announces the next wave when its first entry has a enemyClass of 3
                                // or more; waitTicks equals 1 only on the second frame of the
                                // pause, so the sound plays once.
                                if (Levels.enemyClasses[levelIndex][difficulty + 1][0] >= 3) {

                                    if (controller.waitTicks == 1) {
                                        finalWaveShown = true;
                                        if (!soundMuted) {
                                            GameContext.soundManager.playSound(14);
                                        }
                                    }
                                }
                            }

                            // The pause between waves lasts 61 frames: waitTicks reaches 61 on the
                            // 61st frame, after which the wave index advances and every spawn
                            // counter and the entry index go back to zero.
                            controller.waitTicks++;
                            if (controller.waitTicks > 60) {
                                if (difficulty < Levels.waveCounts[levelIndex] - 1) {
                                    difficulty++;
                                    levelAdvanced = true;
                                }

                                controller.waitTicks = 0;
                                controller.tick = 0;
                                Config.waveSpawned = 0;
                                Config.entryStart = 0;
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
                            // Only category 0 enemies are simulated; category 1 entries are left for the
                            // animation code elsewhere.
                            if (((Enemy) enemies.get(i)).category == 0) {

                                // Damage over time: poisonTimer runs from 1 to 31 and hits
                                // multiples of 3 ten times (3 to 30), so each application costs 10
                                // hp and restarts the hit timer on each hit.
                                if (((Enemy) enemies.get(i)).poisoned) {
                                    ((Enemy) enemies.get(i)).poisonTimer++;
                                    if (((Enemy) enemies.get(i)).poisonTimer % 3 == 0) {
                                        ((Enemy) enemies.get(i)).hp--;
                                        ((Enemy) enemies.get(i)).hit = true;
                                        ((Enemy) enemies.get(i)).hitTimer = 0;
                                    }
                                    if (((Enemy) enemies.get(i)).poisonTimer > 30) {
                                        ((Enemy) enemies.get(i)).poisonTimer = 0;
                                        ((Enemy) enemies.get(i)).poisoned = false;
                                    }
                                }

                                if (((Enemy) enemies.get(i)).hit) {
                                    ((Enemy) enemies.get(i)).hitTimer++;
                                    if (((Enemy) enemies.get(i)).hitTimer > 20) {
                                        ((Enemy) enemies.get(i)).hitTimer = 0;
                                        ((Enemy) enemies.get(i)).hit = false;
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


                                // Enemies with a kind of 50 or more never walk: they are
                                // stationary blockers that hold tiles and pay from
                                // Config.goldRewards when destroyed.
                                if (((Enemy) enemies.get(i)).kind < 50) {


                                    // Tiles are 40 pixels square and the targets are their
                                    // centres: a tile at column 3, row 2 gives (140, 100). The
                                    // current and next path tiles are both looked up every frame.
                                    for (int j = 0; j < cells.size(); j++) {
                                        if (((Tile) cells.get(j)).index == Config.levelPaths[levelIndex][((Enemy) enemies.get(i)).pathIndex]) {

                                            ((Enemy) enemies.get(i)).targetX = ((Tile) cells.get(j)).column * 40 + 20;
                                            ((Enemy) enemies.get(i)).targetY = ((Tile) cells.get(j)).row * 40 + 20;
                                        }
                                        // Reads levelPaths at pathIndex + 1; the last step is never
                                        // read past because pathIndex stops advancing at the final
                                        // index and the enemy leaks there.
                                        if (((Tile) cells.get(j)).index == Config.levelPaths[levelIndex][((Enemy) enemies.get(i)).pathIndex + 1]) {

                                            ((Enemy) enemies.get(i)).nextX = ((Tile) cells.get(j)).column * 40 + 20;
                                            ((Enemy) enemies.get(i)).nextY = ((Tile) cells.get(j)).row * 40 + 20;
                                        }
                                    }


                                    // Horizontal moves require the two tile centres to be within
                                    // 20 pixels vertically; moving left sets transform 4 and right
                                    // sets transform 0, and lastDir limits those writes to direction
                                    // changes.
                                    if (((Enemy) enemies.get(i)).targetX > ((Enemy) enemies.get(i)).nextX && ((Enemy) enemies.get(i)).targetY < ((Enemy) enemies.get(i)).nextY + 20 && ((Enemy) enemies.get(i)).targetY > ((Enemy) enemies.get(i)).nextY - 20) {
                                        ((Enemy) enemies.get(i)).sprite.move(-dirOffset, 0.0D);
                                        ((Enemy) enemies.get(i)).targetX = ((Enemy) enemies.get(i)).sprite.getX();

                                        if (((Enemy) enemies.get(i)).lastDir != 1) {
                                            ((Enemy) enemies.get(i)).lastDir = 1;
                                            ((Enemy) enemies.get(i)).sprite.transform = 4;
                                        }
                                    } else if (((Enemy) enemies.get(i)).targetX < ((Enemy) enemies.get(i)).nextX && ((Enemy) enemies.get(i)).targetY < ((Enemy) enemies.get(i)).nextY + 20 && ((Enemy) enemies.get(i)).targetY > ((Enemy) enemies.get(i)).nextY - 20) {
                                        ((Enemy) enemies.get(i)).sprite.move(dirOffset, 0.0D);
                                        ((Enemy) enemies.get(i)).targetX = ((Enemy) enemies.get(i)).sprite.getX();

                                        if (((Enemy) enemies.get(i)).lastDir != 2) {
                                            ((Enemy) enemies.get(i)).lastDir = 2;
                                            ((Enemy) enemies.get(i)).sprite.transform = 0;
                                        }
                                    } else if (((Enemy) enemies.get(i)).targetY > ((Enemy) enemies.get(i)).nextY && ((Enemy) enemies.get(i)).targetX > ((Enemy) enemies.get(i)).nextX - 10 && ((Enemy) enemies.get(i)).targetX < ((Enemy) enemies.get(i)).nextX + 10) {
                                        ((Enemy) enemies.get(i)).sprite.move(0.0D, -dirOffset);
                                        ((Enemy) enemies.get(i)).targetY = ((Enemy) enemies.get(i)).sprite.getY();

                                        // Vertical moves do not choose a facing themselves; if the
                                        // current tile is listed in turnTiles, the matching
                                        // turnDirections value sets it (1 faces transform 4, anything
                                        // else transform 0).
                                        for (int j = 0; j < Config.turnTiles[levelIndex].length; j++) {
                                            if (((Enemy) enemies.get(i)).tileId == Config.turnTiles[levelIndex][j] && ((Enemy) enemies.get(i)).lastDir != (Config.turnDirections[levelIndex])[j]) {
                                                ((Enemy) enemies.get(i)).lastDir = (Config.turnDirections[levelIndex])[j];
                                                if ((Config.turnDirections[levelIndex])[j] == 1) {
                                                    ((Enemy) enemies.get(i)).sprite.transform = 4;
                                                } else {
                                                    ((Enemy) enemies.get(i)).sprite.transform = 0;
                                                }
                                            }
                                        }
                                    } else if (((Enemy) enemies.get(i)).targetY < ((Enemy) enemies.get(i)).nextY && ((Enemy) enemies.get(i)).targetX > ((Enemy) enemies.get(i)).nextX - 10 && ((Enemy) enemies.get(i)).targetX < ((Enemy) enemies.get(i)).nextX + 10) {
                                        ((Enemy) enemies.get(i)).sprite.move(0.0D, dirOffset);
                                        ((Enemy) enemies.get(i)).targetY = ((Enemy) enemies.get(i)).sprite.getY();
                                        for (int j = 0; j < Config.turnTiles[levelIndex].length; j++) {
                                            if (((Enemy) enemies.get(i)).tileId == Config.turnTiles[levelIndex][j] && ((Enemy) enemies.get(i)).lastDir != (Config.turnDirections[levelIndex])[j]) {
                                                ((Enemy) enemies.get(i)).lastDir = (Config.turnDirections[levelIndex])[j];
                                                if ((Config.turnDirections[levelIndex])[j] == 1) {
                                                    ((Enemy) enemies.get(i)).sprite.transform = 4;
                                                } else {
                                                    ((Enemy) enemies.get(i)).sprite.transform = 0;
                                                }
                                            }
                                        }
                                    }

                                    // Arrival window sits below the tile centre: for a next tile
                                    // at (140, 100), x must lie strictly between 130 and 150 and y
                                    // strictly between 105 and 115.
                                    if (((Enemy) enemies.get(i)).pathIndex != Config.levelPaths[levelIndex].length - 1 && ((Enemy) enemies.get(i)).sprite.getX() > ((Enemy) enemies.get(i)).nextX - 10 && ((Enemy) enemies.get(i)).sprite.getX() < ((Enemy) enemies.get(i)).nextX + 10 && ((Enemy) enemies.get(i)).sprite.getY() < ((Enemy) enemies.get(i)).nextY + 15 && ((Enemy) enemies.get(i)).sprite.getY() > ((Enemy) enemies.get(i)).nextY + 5) {
                                        ((Enemy) enemies.get(i)).pathIndex++;
                                        ((Enemy) enemies.get(i)).tileId = Config.levelPaths[levelIndex][((Enemy) enemies.get(i)).pathIndex];



                                        // Scripted stop on stage 0, wave 6, tutorial step 12: reaching the
                                        // second path tile before the tutorial has been shown sets
                                        // tutorialHalted, which freezes the frame update at its first
                                        // check.
                                        if (((Enemy) enemies.get(i)).tileId == Config.levelPaths[levelIndex][1] && levelIndex == 0 && tutorialStep == 12 && difficulty == 6) {
                                            if (!controller.tutorialShown) {


                                                tutorialHalted = true;


                                            }
                                        }

                                        // In the same script, reaching tile 15 before the tutorial
                                        // has been shown sets hp to -1, so the enemy is removed by
                                        // the death check later in this pass.
                                        if (((Enemy) enemies.get(i)).tileId == 15 && levelIndex == 0 && tutorialStep == 12 && difficulty == 6) {
                                            if (!controller.tutorialShown) {
                                                ((Enemy) enemies.get(i)).hp = -1;
                                            }
                                        }

                                    }

                                    // A walker on the final path tile has leaked; every unit's
                                    // candidates list is emptied and its locked flag cleared, the same
                                    // reset done on a kill.
                                    if (((Enemy) enemies.get(i)).pathIndex == Config.levelPaths[levelIndex].length - 1 && ((Enemy) enemies.get(i)).kind < 50) {

                                        for (int j = 0; j < units.size(); j++) {
                                            ((Actor) units.get(j)).candidates.removeAll(((Actor) units.get(j)).candidates);
                                            ((Actor) units.get(j)).locked = false;
                                        }


                                        lives -= ((Enemy) enemies.get(i)).damage;
                                        // Team 1 animation reflects the lives left: 5 to 9 plays
                                        // 1, 1 to 4 plays 2, exactly 0 plays 3, and anything else,
                                        // including 10 or a negative value, plays 0.
                                        if (lives >= 5 && lives <= 9) {
                                            for (int k = 0; k < enemies.size(); k++) {
                                                if (((Enemy) enemies.get(k)).category == 1) {
                                                    ((Enemy) enemies.get(k)).sprite.setFrame(1);
                                                }
                                            }
                                        } else if (lives < 5 && lives > 0) {
                                            for (int k = 0; k < enemies.size(); k++) {
                                                if (((Enemy) enemies.get(k)).category == 1) {
                                                    ((Enemy) enemies.get(k)).sprite.setFrame(2);
                                                }
                                            }
                                        } else if (lives == 0) {
                                            for (int k = 0; k < enemies.size(); k++) {
                                                if (((Enemy) enemies.get(k)).category == 1) {
                                                    ((Enemy) enemies.get(k)).sprite.setFrame(3);
                                                }
                                            }
                                        } else {
                                            for (int k = 0; k < enemies.size(); k++) {
                                                if (((Enemy) enemies.get(k)).category == 1) {
                                                    ((Enemy) enemies.get(k)).sprite.setFrame(0);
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
                                                    cellPicked = false;

                                                    GameView nowView = _Project.instance.gameView;
                                                    // Leaving boss mode sets the shared
                                                    // GameView.maxFps to 20 on the way out.
                                                    GameView.maxFps = 20;
                                                }

                                                if (!soundMuted) {
                                                    GameContext.soundManager.playSound(17);
                                                }
                                            }

                                            gameLost = true;
                                        }

                                        // Removing the enemy and breaking out of the loop means at
                                        // most one enemy leaks per frame, and the enemies after it
                                        // in the list are not updated on this frame.
                                        Config.aliveCount--;
                                        ((Enemy) enemies.get(i)).sprite = null;
                                        enemies.remove(i);

                                        if (!soundMuted) {
                                            GameContext.soundManager.playSound(8);
                                        }
                                        break;
                                    }
                                }


                                // Death handling; like a leak, it ends with a break, so at most
                                // one enemy dies per frame.
                                if (((Enemy) enemies.get(i)).hp <= 0) {

                                    for (int j = 0; j < units.size(); j++) {
                                        ((Actor) units.get(j)).candidates.removeAll(((Actor) units.get(j)).candidates);
                                        ((Actor) units.get(j)).locked = false;
                                    }

                                    if (((Enemy) enemies.get(i)).kind >= 50) {

                                        for (int j = 0; j < cells.size(); j++) {
                                            // A blocker frees up to four tiles it held; -1 in a
                                            // slot means that slot is unused.
                                            if (((Enemy) enemies.get(i)).firstTile != -1 && ((Tile) cells.get(j)).index == ((Enemy) enemies.get(i)).firstTile) {
                                                ((Tile) cells.get(j)).state = 0;
                                            }

                                            if (((Enemy) enemies.get(i)).secondTile != -1 && ((Tile) cells.get(j)).index == ((Enemy) enemies.get(i)).secondTile) {
                                                ((Tile) cells.get(j)).state = 0;
                                            }

                                            if (((Enemy) enemies.get(i)).thirdTile != -1 && ((Tile) cells.get(j)).index == ((Enemy) enemies.get(i)).thirdTile) {
                                                ((Tile) cells.get(j)).state = 0;
                                            }

                                            if (((Enemy) enemies.get(i)).fourthTile != -1 && ((Tile) cells.get(j)).index == ((Enemy) enemies.get(i)).fourthTile) {
                                                ((Tile) cells.get(j)).state = 0;
                                            }
                                        }

                                        if (((Enemy) enemies.get(i)).guideTarget) {
                                            // Each of the four passes overwrites dialogX, dialogY and
                                            // popupType, so only the last pass leaves its values,
                                            // while the gold adds up to 180 + 3 * 220 = 840 and
                                            // spawnUnit is called with 6, 7, 8 and 9 in turn.
                                            for (int j = 0; j < 4; j++) {
                                                if (j == 0) {
                                                    dialogX = 40;
                                                    dialogY = 40;
                                                    popupType = 13;
                                                    gold += 180;
                                                    spawnUnit(6);
                                                } else if (j == 1) {
                                                    dialogX = 80;
                                                    dialogY = 40;
                                                    popupType = 14;
                                                    gold += 220;
                                                    spawnUnit(7);
                                                } else if (j == 2) {
                                                    dialogX = 40;
                                                    dialogY = 80;
                                                    popupType = 25;
                                                    gold += 220;
                                                    spawnUnit(8);
                                                } else if (j == 3) {
                                                    dialogX = 80;
                                                    dialogY = 80;
                                                    popupType = 26;
                                                    gold += 220;
                                                    spawnUnit(9);
                                                }
                                            }
                                            advanceStage = false;
                                            // After a boss falls, the four cells whose ids match
                                            // the popup values set above are marked state 2.
                                            for (int j = 0; j < cells.size(); j++) {
                                                if (((Tile) cells.get(j)).index == 13 ||
                                                        ((Tile) cells.get(j)).index == 14 ||
                                                        ((Tile) cells.get(j)).index == 25 ||
                                                        ((Tile) cells.get(j)).index == 26) {
                                                    ((Tile) cells.get(j)).state = 2;
                                                }
                                            }
                                        }
                                    }


                                    // Only walkers count toward aliveCount, so killing a blocker
                                    // never affects the end-of-wave test; the kill sound is chosen
                                    // by kind + 32.
                                    if (((Enemy) enemies.get(i)).kind < 50) {
                                        Config.aliveCount--;
                                        if (!soundMuted) {
                                            GameContext.soundManager.playSound(((Enemy) enemies.get(i)).kind + 32);
                                        }
                                    }

                                    if (((Enemy) enemies.get(i)).kind < 50) {
                                        // Capped add: with 9990 gold and a reward of 15 the sum
                                        // 10005 fails the test and gold becomes 9999, and a sum of
                                        // exactly 9999 takes the same branch.
                                        if (((Enemy) enemies.get(i)).rewardValue + gold < 9999) {
                                            gold = ((Enemy) enemies.get(i)).rewardValue + gold;
                                        } else {
                                            gold = 9999;
                                        }

                                        // Drops happen only outside stage 0, so the inner tutorialStep
                                        // test never decides anything here; the drop chance is
                                        // looked up by enemyClass.
                                        if (levelIndex != 0) {
                                            int pathIndex = ((Enemy) enemies.get(i)).enemyClass;
                                            int x = ((Enemy) enemies.get(i)).sprite.getX();
                                            int y = ((Enemy) enemies.get(i)).sprite.getY();
                                            int dropChance = (Levels.dropChances)[pathIndex];

                                            int rand = ImageUtil.randomIndex(100);

                                            if (levelIndex != 0 || tutorialStep > 9) {
                                                // The test is <, so a chance of 10 passes on rolls
                                                // 0 through 9, and a chance of 0 never passes.
                                                if (rand < dropChance) {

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
                                                        pickups.add(drop);
                                                    } else if (itemType <= 6) {
                                                        if (controller.rareDropUnlocked) {
                                                            Obstacle drop = new Obstacle(4);
                                                            drop.sourceType = pathIndex;
                                                            drop.x = x;
                                                            drop.y = y;
                                                            drop.sprite.setPosition(drop.x, drop.y);
                                                            pickups.add(drop);
                                                        }
                                                    } else if (itemType <= 9) {
                                                        Obstacle drop = new Obstacle(5);
                                                        drop.sourceType = pathIndex;
                                                        drop.x = x;
                                                        drop.y = y;
                                                        drop.sprite.setPosition(drop.x, drop.y);
                                                        pickups.add(drop);
                                                    } else if (itemType <= 12) {
                                                        Obstacle drop = new Obstacle(6);
                                                        drop.sourceType = pathIndex;
                                                        drop.x = x;
                                                        drop.y = y;
                                                        drop.sprite.setPosition(drop.x, drop.y);
                                                        pickups.add(drop);
                                                    } else if (itemType <= 15) {
                                                        Obstacle drop = new Obstacle(7);
                                                        drop.sourceType = pathIndex;
                                                        drop.x = x;
                                                        drop.y = y;
                                                        drop.sprite.setPosition(drop.x, drop.y);
                                                        pickups.add(drop);
                                                    } else if (itemType <= 18) {
                                                        Obstacle drop = new Obstacle(8);
                                                        drop.sourceType = pathIndex;
                                                        drop.x = x;
                                                        drop.y = y;
                                                        drop.sprite.setPosition(drop.x, drop.y);
                                                        pickups.add(drop);
                                                    } else if (itemType < 50) {
                                                        Obstacle drop = new Obstacle(0);
                                                        drop.sourceType = pathIndex;
                                                        drop.x = x;
                                                        drop.y = y;
                                                        drop.sprite.setPosition(drop.x, drop.y);
                                                        pickups.add(drop);
                                                    } else if (itemType < 80) {
                                                        Obstacle drop = new Obstacle(1);
                                                        drop.sourceType = pathIndex;
                                                        drop.x = x;
                                                        drop.y = y;
                                                        drop.sprite.setPosition(drop.x, drop.y);
                                                        pickups.add(drop);
                                                    } else if (itemType < 100) {
                                                        Obstacle drop = new Obstacle(2);
                                                        drop.sourceType = pathIndex;
                                                        drop.x = x;
                                                        drop.y = y;
                                                        drop.sprite.setPosition(drop.x, drop.y);
                                                        pickups.add(drop);
                                                    }
                                                }
                                            }
                                        }

                                        // Two effects per kill: one 20 pixels above the body
                                        // tagged with the tile the enemy was on, and one at the
                                        // body built with the gold amount paid.
                                        Effect effect = new Effect();
                                        effect.anim.setPosition(((Enemy) enemies.get(i)).sprite.getX(), ((Enemy) enemies.get(i)).sprite.getY() - 20);
                                        effect.kind = ((Enemy) enemies.get(i)).tileId;
                                        effects.add(effect);

                                        effects.add(new Effect(((Enemy) enemies.get(i)).sprite.getX(), ((Enemy) enemies.get(i)).sprite.getY(), ((Enemy) enemies.get(i)).rewardValue));
                                    } else {
                                        // A blocker's payout is indexed by kind - 50, so kind
                                        // 52 pays goldRewards[2], capped at 9999 the same way as
                                        // walkers.
                                        if (Config.goldRewards[((Enemy) enemies.get(i)).kind - 50] + gold < 9999) {
                                            gold = Config.goldRewards[((Enemy) enemies.get(i)).kind - 50] + gold;
                                        } else {
                                            gold = 9999;
                                        }

                                        Effect effect = new Effect();
                                        effect.anim.setPosition(((Enemy) enemies.get(i)).sprite.getX(), ((Enemy) enemies.get(i)).sprite.getY() - 20);
                                        effect.kind = ((Enemy) enemies.get(i)).tileId;
                                        effects.add(effect);

                                        effects.add(new Effect(((Enemy) enemies.get(i)).sprite.getX(), ((Enemy) enemies.get(i)).sprite.getY(), Config.goldRewards[((Enemy) enemies.get(i)).kind - 50]));

                                    }


                                    // Scripted kill on stage 0, wave 2: the first walker killed
                                    // during the boss wave raises the banner, drops a type 5 item
                                    // where it died, and moves tutorialStep on by one.
                                    if (levelIndex == 0 && difficulty == 2 && bossWave && ((Enemy) enemies.get(i)).kind < 50) {
                                        bannerPending = true;
                                        spawnX = ((Enemy) enemies.get(i)).sprite.getX();
                                        spawnY = ((Enemy) enemies.get(i)).sprite.getY();
                                        bannerShown = true;
                                        bannerVisible = true;

                                        Obstacle drop = new Obstacle(5);
                                        drop.sourceType = 0;
                                        drop.x = spawnX;
                                        drop.y = spawnY;
                                        drop.sprite.setPosition(drop.x, drop.y);
                                        pickups.add(drop);

                                        tutorialStep++;
                                    }


                                    ((Enemy) enemies.get(i)).sprite = null;
                                    // The sprite is cleared before removal, and the enemy is taken
                                    // out of the list before the blocker count below, so it is not
                                    // counted.
                                    enemies.remove(i);

                                    // While the stage's blockers are not recorded as cleared, the
                                    // count of blockers left is taken after each kill, and when
                                    // none remain the level-up screen flag is set.
                                    if (!controller.levelTrophies[levelIndex]) {
                                        for (int j = 0; j < enemies.size(); j++) {
                                            if (((Enemy) enemies.get(j)).kind >= 50) {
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
                    for (int i = 0; i < bullets.size(); i++) {
                        // Removing at index i and then incrementing skips the bullet that slides
                        // into that slot; it is checked again on the next frame.
                        if (((Bullet) bullets.get(i)).sprite.getX() > 480 || ((Bullet) bullets.get(i)).sprite.getX() < 0 || ((Bullet) bullets.get(i)).sprite.getY() > 320 || ((Bullet) bullets.get(i)).sprite.getY() < 0) {
                            bullets.remove(i);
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


            // While cellPicked is set, the tile whose id equals popupType decides the outcome: free (state
            // 0) sets bonusReady and occupied (state 2) sets boardPressed.
            if (cellPicked) {
                for (int j = 0; j < cells.size(); j++) {
                    if (((Tile) cells.get(j)).index == popupType) {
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
        // it clears the bonus and cellPicked flags together with itself.
        if (bonusFinished && bonusActive) {
            pressTicks--;
            if (pressTicks == 0) {
                bonusReady = false;
                cellPicked = false;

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
        if (downX > pageArrow.getX() - pageArrow.width() / 2 && downX < pageArrow.getX() + pageArrow.width() / 2 && downY > pageArrow.getY() - pageArrow.height() / 2 && downY < pageArrow.getY() + pageArrow.height() / 2) {

            // Pressed frames are one above the resting frames used on release: 3 for cursor 0 and
            // 1 for cursor 1.
            if (overlayState == 0) {
                pageArrow.setFrame(3);
            } else {
                pageArrow.setFrame(1);
            }
        }

        // Same upward-extending box as in handleRelease, so a press and a release that pass one
        // test also pass the other.
        if (downX > closeButton.getX() - closeButton.width() / 2 && downX < closeButton.getX() + closeButton.width() / 2 && downY > closeButton.getY() - closeButton.height() && downY < closeButton.getY()) {

            closeButton.setFrame(15);
        }
    }

}

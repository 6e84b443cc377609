/*
 * Loads the images, sprites and buttons for one screen and resets that screen's state. loadStage
 * takes a stage code, asks for a garbage collection, then fills the shared static fields and lists
 * for that screen. Stage 0 holds the logo, 2 the main menu and its entry list, and 3 a battle with
 * its 12-by-8 tile grid, path, base, props and actors. Stage 12 loads the monster, tower,
 * building, shop and effect sprites, 22 the world map and stage picker, and 23 only the loading
 * animation. The stage 22 branch sets levelIndex from listIndex, and the battle branch uses both
 * to pick its data.
 */
package RalriNo.ProjectA16.battle;

import android.graphics.Bitmap;
import com.engine.graphics.sprite.Button;
import com.engine.graphics.sprite.Sprite;
import com.game.graphics.ImageUtil;

public final class BattleScreen {
    /**
     * Tutorial step counter. It is reset to 0 when the battle branch loads level 0 and again by
     * the stage 12 branch, and nothing in this method advances it.
     */
    public static int guideStep;
    /**
     * Reset to 0 each time the stage 22 branch builds the stage picker.
     */
    public static int stageSelectIndex;
    public static Sprite upgradeMarkSprite;
    /**
     * Starting money for a battle, copied from GameConfig.startGold at levelIndex, so that table
     * needs an entry for every level index that can be loaded.
     */
    public static int gold;
    /**
     * Set to a fixed 10 at the start of every battle, whatever the level.
     */
    public static int energy;
    /**
     * Reset to 0 at the start of every battle.
     */
    public static int towerProgress;
    /**
     * Rebuilt on every battle load and wrapped by buildFrameAnim, so the object it held before is
     * replaced.
     */
    public static Sprite buildFrameSprite;
    /**
     * Global level number, 0 to 19 in the tables below. The stage 22 branch sets it to listIndex *
     * 4, so world 2 starts at level 8. The battle branch uses it to index every per-level
     * GameConfig table and to pick the level map image.
     */
    public static int levelIndex;
    /**
     * World number. The battle branch picks its music and background from it (values 0 to 4), and
     * the stage 22 branch derives the first levelIndex of that world from it.
     */
    public static int listIndex;
    /**
     * Rebuilt per battle and wrapped in buildEffectAnim, which starts hidden.
     */
    public static Sprite buildEffectSprite;
    /**
     * Rebuilt per battle. Unlike buildEffectSprite it gets no Button wrapper here.
     */
    public static Sprite upgradeEffectSprite;
    /**
     * The ordinary monster sprites G-1 to G-13 are created in the stage 12 branch. monsterSprite14
     * and 15 are declared further down but are loaded in the same branch.
     */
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
    /**
     * The three coin sizes and the item icon are rebuilt on every battle load rather than in the
     * stage 12 branch.
     */
    public static Sprite smallCoinSprite;
    public static Sprite mediumCoinSprite;
    public static Sprite largeCoinSprite;
    public static Sprite itemIconSprite;
    /**
     * Twelve tower sprites built by the stage 12 branch. Slot i is loaded from asset ta/(i+1), so
     * slot 0 holds ta/1 and slot 11 holds ta/12.
     */
    public static Sprite[] towerSprites;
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
    public static Sprite flashCannonSmoke;
    public static Sprite ufoFlash;
    public static Sprite flashCannonHitEffect;
    public static Sprite ufoAttackEffect;
    public static Sprite shockMushroomAttackEffect;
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
    /**
     * Single base images for two tower types, loaded per battle after the frame tables.
     */
    public static Bitmap flashCannonBase;
    public static Bitmap rocketBase;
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
    public static Sprite snowflakeAttackEffect;
    public static Sprite gearAttackEffect;
    public static Sprite bigFlowerAttackEffect;
    public static Sprite germAttackEffect;
    public static Sprite rocketAttackEffect;
    public static Sprite bowAttackEffect;
    public static Sprite iceMushroomEffect;
    public static Sprite fireMushroomAttackEffect;
    public static Sprite fanAttackEffect;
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
    public static Button rampageAnim;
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
    public static Bitmap hpBarInner;
    public static Bitmap hpBarOuter;
    /**
     * Rebuilt per battle, after the trigger animation and trigger effect.
     */
    public static Button screenKillAnim;
    /**
     * Panel and digit strip loaded per battle.
     */
    public static Bitmap sorryPanel;
    public static Bitmap sorryDigits;
    /**
     * The one instance field among these card fields: twelve images from ka/0 to ka/11, indexed
     * from 0 like the file names, rebuilt each battle alongside cardBack.
     */
    public Bitmap[] cardImages;
    public Bitmap cardBack;
    /**
     * Reset to 0 at the start of every battle.
     */
    public int cardSelection;

    /**
     * Any stage code other than 0, 2, 3, 12, 22 and 23 only triggers the collection request. Every
     * branch assigns new objects to the shared fields, so loading a stage twice replaces the
     * earlier ones, except for the main-menu fields guarded by null checks. The lists bullets,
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
                logoSubtitle = ImageUtil.loadBitmap("logo/logo_s");
                break;
            case 2:
                {
                    // The player is stopped first. The menu track is loaded and started near the
                    // end of this branch.
                    GameHost.musicPlayer.stop();
                    pausePanel = ImageUtil.loadBitmap("pause/1");
                    // The more button starts in state 0 with two images: index 0 from more_a and
                    // index 1 from more_n.
                    moreButtonState = 0;
                    moreButtonImages = new Bitmap[2];
                    moreButtonImages[0] = ImageUtil.loadBitmap("gengduo/more_a");
                    moreButtonImages[1] = ImageUtil.loadBitmap("gengduo/more_n");
                    // Anchors the more button 5 pixels from the right and bottom edges of the 480
                    // by 320 screen. With a 60 by 30 image it gets (415, 285). Both values use the
                    // size of image 0.
                    moreButtonX = 480 - moreButtonImages[0].getWidth() - 5;
                    moreButtonY = 320 - moreButtonImages[0].getHeight() - 5;
                    // pagePanel must be loaded before closeButton is placed below, because its x
                    // coordinate depends on pagePanel's width.
                    pagePanel = ImageUtil.loadBitmap("help/xintongyongban");
                    aboutTitle = ImageUtil.loadBitmap("about/guanyu");
                    aboutText = ImageUtil.loadBitmap("about/about");
                    pageTitleImage = ImageUtil.loadBitmap("help/bangzhu");
                    // These three are loaded only when null, so they are created on the first menu
                    // visit and kept on later visits.
                    if (pageNextImage == null) {
                        pageNextImage = ImageUtil.loadBitmap("help/bangzhu1");
                    }
                    if (pageLastImage == null) {
                        pageLastImage = ImageUtil.loadBitmap("help/bangzhu2");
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
                    // The entry loop reads entryValues, entryParams and entryDetails at the same
                    // index as entryTypes, so those four arrays must be at least as long as
                    // entryTypes.
                    menuReady = false;
                    for (int i = 0; i < GameConfig.entryTypes.length; i++) {
                        Bullet2 entry = new Bullet2(
                                GameConfig.entryTypes[i],
                                GameConfig.entryValues[i],
                                GameConfig.entryParams[i]);
                        // Only the last two entries are flagged special: with six entries, indexes
                        // 4 and 5.
                        if (i == GameConfig.entryTypes.length - 1
                                || i == GameConfig.entryTypes.length - 2) {
                            entry.special = true;
                        }
                        entry.detail = GameConfig.entryDetails[i];
                        bullets.add(entry);
                    }
                    // Entry state and the delay counter restart from closed and zero on every menu
                    // load.
                    entryOpened = false;
                    delayTickCounter = 0;
                    // Walks the first entryValues.length items of bullets and copies each
                    // configured value into any item whose value differs. bullets must hold at
                    // least that many items, or get throws.
                    for (int i = 0; i < GameConfig.entryValues.length; i++) {
                        if (((Bullet2) bullets.get(i)).value
                                != GameConfig.entryValues[i]) {
                            ((Bullet2) bullets.get(i)).value
                                    = GameConfig.entryValues[i];
                        }
                    }
                    // Each cover animation wraps its own sprite. The hero and motion animations
                    // start at frame 0, and the button animation starts at frame 3 and is set
                    // playing.
                    coverBackground = ImageUtil.loadBitmap("fengmian/fengmianbeijing");
                    coverTitleAnim = new Button(
                            new Sprite(
                                    "fengmian/baowei.sprite",
                                    ImageUtil.loadBitmap("fengmian/baowei")));
                    coverGirlAnim = new Button(
                            new Sprite(
                                    "fengmian/luoli.sprite",
                                    ImageUtil.loadBitmap("fengmian/luoli")));
                    coverHeroAnim = new Button(
                            new Sprite(
                                    "fengmian/zhujue.sprite",
                                    ImageUtil.loadBitmap("fengmian/zhujue")));
                    coverHeroAnim.setFrame(0);
                    coverMotionAnim = new Button(
                            new Sprite(
                                    "fengmian/dongtai.sprite",
                                    ImageUtil.loadBitmap("fengmian/dongtai")));
                    coverMotionAnim.setFrame(0);
                    coverButtonAnim = new Button(
                            new Sprite(
                                    "fengmian/fengmiananni.sprite",
                                    ImageUtil.loadBitmap("fengmian/fengmiananni")));
                    coverButtonAnim.setFrame(3);
                    coverButtonAnim.play();
                    // The left and right cover buttons are built from the same Sprite instance and
                    // differ only in frame (2 and 0) and position. x is width/2 + 10 on the left
                    // and 470 - width/2 on the right, so a 40 wide image gives 30 and 450, both 30
                    // from their edge.
                    Sprite coverButtonSprite = new Sprite(
                            "fengmian/fengmiananniu.sprite",
                            ImageUtil.loadBitmap("fengmian/fengmiananniu"));
                    coverLeftButton = new Button(coverButtonSprite);
                    coverLeftButton.setFrame(2);
                    coverLeftButton.setPosition(
                            coverLeftButton.getWidth() / 2 + 10,
                            coverLeftButton.getHeight() + 10);
                    coverRightButton = new Button(coverButtonSprite);
                    coverRightButton.setFrame(0);
                    coverRightButton.setPosition(
                            470 - coverRightButton.getWidth() / 2,
                            coverRightButton.getHeight() + 10);
                    coverExtraButton = new Button(
                            new Sprite(
                                    "fengmian/fengmiananniu1.sprite",
                                    ImageUtil.loadBitmap("fengmian/fengmiananniu1")));
                    // Fixed position, not derived from the image size.
                    coverExtraButton.setPosition(400, 80);
                    // All four menu item positions start at the same point (435, 10).
                    menuItemX1 = 435;
                    menuItemY1 = 10;
                    menuItemX2 = 435;
                    menuItemY2 = 10;
                    menuItemX3 = 435;
                    menuItemY3 = 10;
                    menuItemX4 = 435;
                    menuItemY4 = 10;
                    // The menu track is loaded even when musicOff is set. Only the start call
                    // depends on the flag.
                    GameHost.musicPlayer.load(RalriNo.ProjectA16.YD_BWRM.R.raw.mr_mainmenu_001);
                    if (!musicOff) {
                        GameHost.musicPlayer.start();
                    }
                    soundOffIcon = ImageUtil.loadBitmap("fengmian/shengyinjinzhi");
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
                    // for each battle.
                    inBattleMode = 0;
                    modeCounter = 0;
                    effectTimer = 0;
                    isEffectShowing = false;
                    pointerVisible = false;
                    bossAlert = false;
                    holdCounter = 0;
                    cardSelection = 0;
                    // Countdown images for 3, 2, 1 and go, plus the progress bar and the sound-off
                    // icon.
                    countdown3Image = ImageUtil.loadBitmap("map/dao3");
                    countdown2Image = ImageUtil.loadBitmap("map/dao2");
                    countdown1Image = ImageUtil.loadBitmap("map/dao1");
                    goImage = ImageUtil.loadBitmap("map/go");
                    progressBase = ImageUtil.loadBitmap("map/dipan");
                    progressBar = ImageUtil.loadBitmap("map/jindutiao");
                    battleSoundOffIcon = ImageUtil.loadBitmap("fengmian/shengyinjinzhi");
                    phase = 0;
                    // Worlds 0 and 2 share the map1 track. Any listIndex outside 0 to 4 makes no
                    // load call, yet start below still runs when music is on.
                    switch (listIndex) {
                        case 0:
                        case 2:
                            GameHost.musicPlayer.load(RalriNo.ProjectA16.YD_BWRM.R.raw.map1);
                            break;
                        case 1:
                            GameHost.musicPlayer.load(RalriNo.ProjectA16.YD_BWRM.R.raw.map2);
                            break;
                        case 3:
                            GameHost.musicPlayer.load(RalriNo.ProjectA16.YD_BWRM.R.raw.map3);
                            break;
                        case 4:
                            GameHost.musicPlayer.load(RalriNo.ProjectA16.YD_BWRM.R.raw.map4);
                            break;
                        default:
                            break;
                    }
                    if (!musicOff) {
                        GameHost.musicPlayer.start();
                    }
                    // Wave, spawn and clock counters, score, kills and the end and lose flags all
                    // go back to zero or false, so a retried level starts from the same state as a
                    // first attempt.
                    GameConfig.waveIndex = 0;
                    // Example: at levelIndex 5 the player starts with startGold[5].
                    gold = GameConfig.startGold[levelIndex];
                    energy = 10;
                    towerProgress = 0;
                    levelEnded = false;
                    controller.battleScore = 0;
                    controller.battleKills = 0;
                    GameConfig.spawnIndex = 0;
                    GameConfig.spawnTimer = 0;
                    BattleClock.ticks = 0;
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
                    buildEffectAnim = new Button(buildEffectSprite);
                    buildEffectAnim.setVisible(false);
                    upgradeEffectSprite = new Sprite(
                            "ta/shengjitexiao.sprite",
                            ImageUtil.loadBitmap("ta/shengjitexiao"));
                    extraFlag = false;
                    // Background per world. Worlds 0 and 2 share map/1. Only world 0 also loads
                    // the shop picture and a pay button centred at the bottom: y = 320 - height/2,
                    // so a 40 tall image sits at y 300.
                    switch (listIndex) {
                        case 0:
                            mapBackground = ImageUtil.loadBitmap("map/1");
                            shopPicture = ImageUtil.loadBitmap("shop/tu");
                            payButton = new Button(
                                    new Sprite(
                                            "shop/jifeianniu.sprite",
                                            ImageUtil.loadBitmap("shop/jifeianniu")));
                            payButton.setPosition(240, 320 - payButton.getHeight() / 2);
                            break;
                        case 1:
                            mapBackground = ImageUtil.loadBitmap("map/3");
                            break;
                        case 2:
                            mapBackground = ImageUtil.loadBitmap("map/1");
                            break;
                        case 3:
                            mapBackground = ImageUtil.loadBitmap("map/2");
                            break;
                        case 4:
                            mapBackground = ImageUtil.loadBitmap("map/4");
                            break;
                        default:
                            break;
                    }
                    // All four guide locks are cleared for every level first. The level 0 case
                    // then sets them all, so only level 0 starts with the locks and the guide on.
                    guideLockMenu = false;
                    guideLockSkill = false;
                    guideLockUpgrade = false;
                    guideLockBuild = false;
                    // levelIndex 0 to 3 use map/1-*, 4 to 7 map/4-*, 8 to 11 map/3-*, 12 to 15
                    // map/2-*, and 16 to 19 map/5-*. This is the same world order as the stage
                    // lists in the stage 22 branch. An index above 19 leaves levelMapImage as it
                    // was.
                    switch (levelIndex) {
                        case 0:
                            guideLockBuild = true;
                            guideLockUpgrade = true;
                            guideLockSkill = true;
                            guideLockMenu = true;
                            guideActive = true;
                            guideStep = 0;
                            // Level 0 alone loads the finger, board, halo, small lock and the ten
                            // guide text images y-1 to y-10.
                            fingerImage = ImageUtil.loadBitmap("yindao/shouzhi");
                            guideBoard = ImageUtil.loadBitmap("yindao/yindaopai");
                            guideHalo = new Button(
                                    new Sprite(
                                            "yindao/guangquan.sprite",
                                            ImageUtil.loadBitmap("yindao/guangquan")));
                            lockSmallIcon = ImageUtil.loadBitmap("ui/suo2");
                            guideText1 = ImageUtil.loadBitmap("yindao/y-1");
                            guideText2 = ImageUtil.loadBitmap("yindao/y-2");
                            guideText3 = ImageUtil.loadBitmap("yindao/y-3");
                            guideText4 = ImageUtil.loadBitmap("yindao/y-4");
                            guideText5 = ImageUtil.loadBitmap("yindao/y-5");
                            guideText6 = ImageUtil.loadBitmap("yindao/y-6");
                            guideText7 = ImageUtil.loadBitmap("yindao/y-7");
                            guideText8 = ImageUtil.loadBitmap("yindao/y-8");
                            guideText9 = ImageUtil.loadBitmap("yindao/y-9");
                            guideText10 = ImageUtil.loadBitmap("yindao/y-10");
                            levelMapImage = ImageUtil.loadBitmap("map/1-1");
                            break;
                        case 1:
                            levelMapImage = ImageUtil.loadBitmap("map/1-2");
                            break;
                        case 2:
                            levelMapImage = ImageUtil.loadBitmap("map/1-3");
                            break;
                        case 3:
                            levelMapImage = ImageUtil.loadBitmap("map/1-4");
                            break;
                        case 4:
                            levelMapImage = ImageUtil.loadBitmap("map/4-1");
                            break;
                        case 5:
                            levelMapImage = ImageUtil.loadBitmap("map/4-2");
                            break;
                        case 6:
                            levelMapImage = ImageUtil.loadBitmap("map/4-3");
                            break;
                        case 7:
                            levelMapImage = ImageUtil.loadBitmap("map/4-4");
                            break;
                        case 8:
                            levelMapImage = ImageUtil.loadBitmap("map/3-1");
                            break;
                        case 9:
                            levelMapImage = ImageUtil.loadBitmap("map/3-2");
                            break;
                        case 10:
                            levelMapImage = ImageUtil.loadBitmap("map/3-3");
                            break;
                        case 11:
                            levelMapImage = ImageUtil.loadBitmap("map/3-4");
                            break;
                        case 12:
                            levelMapImage = ImageUtil.loadBitmap("map/2-1");
                            break;
                        case 13:
                            levelMapImage = ImageUtil.loadBitmap("map/2-2");
                            break;
                        case 14:
                            levelMapImage = ImageUtil.loadBitmap("map/2-3");
                            break;
                        case 15:
                            levelMapImage = ImageUtil.loadBitmap("map/2-4");
                            break;
                        case 16:
                            levelMapImage = ImageUtil.loadBitmap("map/5-1");
                            break;
                        case 17:
                            levelMapImage = ImageUtil.loadBitmap("map/5-2");
                            break;
                        case 18:
                            levelMapImage = ImageUtil.loadBitmap("map/5-3");
                            break;
                        case 19:
                            levelMapImage = ImageUtil.loadBitmap("map/5-4");
                            break;
                        default:
                            break;
                    }
                    // The build frame sprite and its Button are rebuilt per battle.
                    buildFrameSprite = new Sprite(
                            "map/jianzaobaikuang.sprite",
                            ImageUtil.loadBitmap("map/jianzaobaikuang"));
                    buildFrameAnim = new Button(buildFrameSprite);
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
                    towerHeads = new Bitmap[12];
                    for (int i = 0; i < towerHeads.length; i++) {
                        towerHeads[i] = ImageUtil.loadBitmap("ui/tou" + i);
                    }
                    towerHeadsGray = new Bitmap[12];
                    for (int i = 0; i < towerHeadsGray.length; i++) {
                        towerHeadsGray[i] = ImageUtil.loadBitmap("ui/huitou" + i);
                    }
                    // Adds one TrayItem per tower type listed for this level. Its price is column
                    // 0 of that type's towerStats row: type 3 costs towerStats[3][0]. Items are
                    // appended after any left from an earlier load.
                    for (int i = 0; i < GameConfig.levelTowerTypes[levelIndex].length; i++) {
                        TrayItem item = new TrayItem();
                        item.towerType = GameConfig.levelTowerTypes[levelIndex][i];
                        item.price = GameConfig.towerStats[item.towerType][0];
                        trayItems.add(item);
                    }
                    // Build and upgrade icon bitmaps, each with a normal variant and a gray
                    // variant.
                    buildIcon1 = ImageUtil.loadBitmap("ui/jianta1");
                    buildIconGray1 = ImageUtil.loadBitmap("ui/huijianta1");
                    buildIcon2 = ImageUtil.loadBitmap("ui/jianta2");
                    buildIconGray1a = ImageUtil.loadBitmap("ui/huijianta1_1");
                    buildIconGray1b = ImageUtil.loadBitmap("ui/huijianta1_2");
                    buildIconGray3a = ImageUtil.loadBitmap("ui/huijianta3_1");
                    buildIconGray3b = ImageUtil.loadBitmap("ui/huijianta3_2");
                    buildIcon1a = ImageUtil.loadBitmap("ui/jianta1_1");
                    buildIcon1b = ImageUtil.loadBitmap("ui/jianta1_2");
                    buildIcon3a = ImageUtil.loadBitmap("ui/jianta3_1");
                    buildIcon3b = ImageUtil.loadBitmap("ui/jianta3_2");
                    buildIcon2a = ImageUtil.loadBitmap("ui/jianta2_1");
                    buildIcon2b = ImageUtil.loadBitmap("ui/jianta2_2");
                    buildIcon4a = ImageUtil.loadBitmap("ui/jianta4_1");
                    buildIcon4b = ImageUtil.loadBitmap("ui/jianta4_2");
                    upgradeIcon2 = ImageUtil.loadBitmap("ui/shengjianta2");
                    upgradeIcon2a = ImageUtil.loadBitmap("ui/shengjianta2_1");
                    upgradeIcon2b = ImageUtil.loadBitmap("ui/shengjianta2_2");
                    upgradeIcon4a = ImageUtil.loadBitmap("ui/shengjianta4_1");
                    upgradeIcon4b = ImageUtil.loadBitmap("ui/shengjianta4_2");
                    battleHud = ImageUtil.loadBitmap("ui/UI-zhandouzhuui");
                    itemCountPanel = ImageUtil.loadBitmap("ui/UI-daojushuliang");
                    plusIcon = ImageUtil.loadBitmap("ui/UI-jiahao");
                    itemCountDigits = ImageUtil.loadBitmap("ui/UI-daojushengyushuzi");
                    // Three battle buttons built from the same Sprite instance sit in a row on y
                    // 300, 40 pixels apart at x 455, 415 and 375. They use frames 4, 0 and 2.
                    Sprite battleButtonSprite = new Sprite(
                            "ui/UI-zhandouanniu.sprite",
                            ImageUtil.loadBitmap("ui/UI-zhandouanniu"));
                    battleButtonRight = new Button(battleButtonSprite);
                    battleButtonRight.setPosition(455, 300);
                    battleButtonRight.setFrame(4);
                    battleButtonMiddle = new Button(battleButtonSprite);
                    battleButtonMiddle.setPosition(415, 300);
                    battleButtonMiddle.setFrame(0);
                    battleButtonLeft = new Button(battleButtonSprite);
                    battleButtonLeft.setPosition(375, 300);
                    battleButtonLeft.setFrame(2);
                    // Upgrade tray, the health bar pair and the gold digit strip.
                    upgradeTray = ImageUtil.loadBitmap("ui/shengjituopan");
                    hpBarInner = ImageUtil.loadBitmap("ui/xueguannei");
                    hpBarOuter = ImageUtil.loadBitmap("ui/xueguanwai");
                    goldDigits = ImageUtil.loadBitmap("ui/UI-jinqianshuzi");
                    // The pointer arrow is created here. pointerX and pointerY are set during the
                    // path marking below.
                    pointerArrow = new Button(
                            new Sprite(
                                    "map/jiantou1.sprite",
                                    ImageUtil.loadBitmap("map/jiantou1")));
                    // Rebuilt per battle.
                    upgradeMarkSprite = new Sprite(
                            "map/shengji.sprite",
                            ImageUtil.loadBitmap("map/shengji"));
                    // The wave banner timer, offset and shown flag are reset together with its
                    // sign and digit images.
                    spawnSign = ImageUtil.loadBitmap("map/chubingpaizi");
                    waveDigits = ImageUtil.loadBitmap("map/boshushuzi");
                    waveBannerTimer = 0;
                    waveBannerOffset = 0;
                    waveBannerShown = false;
                    // Each battle reloads all twelve card faces and the card back, then places the
                    // confirm button at (240, 280).
                    cardImages = new Bitmap[12];
                    for (int i = 0; i < cardImages.length; i++) {
                        cardImages[i] = ImageUtil.loadBitmap("ka/" + i);
                    }
                    cardBack = ImageUtil.loadBitmap("ka/kaipai");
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
                    for (int i = 0; i < GameConfig.levelPaths[levelIndex].length; i++) {
                        for (int j = 0; j < cells.size(); j++) {
                            if (((Tile) cells.get(j)).index == GameConfig.levelPaths[levelIndex][i]) {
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
                                if (((Tile) cells.get(j)).index == GameConfig.levelPaths[levelIndex][0]) {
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
                                                    pointerX = ((Tile) cells.get(k)).column * 40;
                                                    pointerY = ((Tile) cells.get(k)).row * 40;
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
                                                pointerX = ((Tile) cells.get(k)).column * 40 - 20;
                                                pointerY = ((Tile) cells.get(k)).row * 40;
                                            }
                                        }
                                        // Levels 8, 18 and 5 also mark a fixed pair of tiles and
                                        // set the pointer to the first tile of the pair. The scan
                                        // is ascending, so the pointer keeps whichever assignment
                                        // comes last. Tile 78 is row 6, column 6, giving (240,
                                        // 240).
                                        if (levelIndex == 8) {
                                            if (((Tile) cells.get(k)).index == 78) {
                                                pointerX = ((Tile) cells.get(k)).column * 40;
                                                pointerY = ((Tile) cells.get(k)).row * 40;
                                                ((Tile) cells.get(k)).state = 1;
                                            } else if (((Tile) cells.get(k)).index == 79) {
                                                ((Tile) cells.get(k)).state = 1;
                                            }
                                        }
                                        // Tile 72 is row 6, column 0, giving a pointer of (0,
                                        // 240). Tile 73 is only marked.
                                        if (levelIndex == 18) {
                                            if (((Tile) cells.get(k)).index == 72) {
                                                pointerX = ((Tile) cells.get(k)).column * 40;
                                                pointerY = ((Tile) cells.get(k)).row * 40;
                                                ((Tile) cells.get(k)).state = 1;
                                            } else if (((Tile) cells.get(k)).index == 73) {
                                                ((Tile) cells.get(k)).state = 1;
                                            }
                                        }
                                        // Tile 9 is row 0, column 9, giving a pointer of (360, 0).
                                        // Tile 10 is only marked.
                                        if (levelIndex == 5) {
                                            if (((Tile) cells.get(k)).index == 9) {
                                                pointerX = ((Tile) cells.get(k)).column * 40;
                                                pointerY = ((Tile) cells.get(k)).row * 40;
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
                    spawnArrow = new Button(
                            new Sprite(
                                    "map/jiantou.sprite",
                                    ImageUtil.loadBitmap("map/jiantou")));
                    spawnArrow.setPosition(spawnStartX, spawnStartY + 20);
                    spawnEffect = new Button(
                            new Sprite(
                                    "map/chuguaitexiao.sprite",
                                    ImageUtil.loadBitmap("map/chuguaitexiao")));
                    spawnEffect.setPosition(spawnStartX, spawnStartY + 40);
                    spawnEffect.setVisible(false);
                    // turn the spawn arrow toward the second path tile
                    if (GameConfig.levelPaths[levelIndex][0] == GameConfig.levelPaths[levelIndex][1] + 1) {
                        // A second tile one index lower lies to the left in the same row, for
                        // example path 30 then 29. Transform 4 is applied and the default offset
                        // is kept.
                        spawnArrow.setTransform((byte) 4);
                        spawnArrow.setPosition(spawnStartX, spawnStartY + 20);
                    }
                    // A second tile 12 lower lies in the row above, for example 30 then 18. The
                    // arrow moves to 20 pixels right of the spawn centre at its height.
                    if (GameConfig.levelPaths[levelIndex][0] == GameConfig.levelPaths[levelIndex][1] + 12) {
                        spawnArrow.setTransform((byte) 3);
                        spawnArrow.setPosition(spawnStartX + 20, spawnStartY);
                    }
                    // A second tile 12 higher lies in the row below. The arrow sits 15 pixels left
                    // of the centre. A second tile one index higher matches no check and keeps the
                    // untransformed arrow.
                    if (GameConfig.levelPaths[levelIndex][0] == GameConfig.levelPaths[levelIndex][1] - 12) {
                        spawnArrow.setTransform((byte) 1);
                        spawnArrow.setPosition(spawnStartX - 15, spawnStartY);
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
                    flashCannonBase = ImageUtil.loadBitmap("ta/shanpaodizuo");
                    rocketBase = ImageUtil.loadBitmap("ta/huojiandipan");
                    // The screen-kill trigger animation, trigger effect and kill animation are
                    // rebuilt per battle, along with the heal effect.
                    screenKillTriggerAnim = new Button(
                            new Sprite(
                                    "quanpingsha/mochongchufa.sprite",
                                    ImageUtil.loadBitmap("quanpingsha/mochongchufa")));
                    screenKillTriggerEffect = new Button(
                            new Sprite(
                                    "quanpingsha/mochongchufatexiao.sprite",
                                    ImageUtil.loadBitmap("quanpingsha/mochongchufatexiao")));
                    screenKillAnim = new Button(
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
                    baseHpPanel = ImageUtil.loadBitmap("jidi/xueliangpai");
                    baseHpBar = ImageUtil.loadBitmap("jidi/xueliang");
                    baseHpDigits = ImageUtil.loadBitmap("jidi/xueshuzi");
                    // Finds the last path tile. The base point is its horizontal centre, 36 pixels
                    // below its top: last tile 47 (row 3, column 11) gives (460, 156). A target
                    // built as Enemy(1, 0) with 10000 hit points is placed there and added before
                    // any prop.
                    for (int i = 0; i < cells.size(); i++) {
                        if (((Tile) cells.get(i)).index == GameConfig.levelPaths[levelIndex][GameConfig.levelPaths[levelIndex].length - 1]) {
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
                        if (((Tile) cells.get(i)).index == GameConfig.levelPaths[levelIndex][GameConfig.levelPaths[levelIndex].length - 1] - 12) {
                            ((Tile) cells.get(i)).state = 2;
                        }
                    }
                    // The base hit effect is placed at the base point computed above and starts
                    // hidden.
                    baseHitEffect = new Button(
                            new Sprite(
                                    "jidi/jidibeijitexiao.sprite",
                                    ImageUtil.loadBitmap("jidi/jidibeijitexiao")));
                    baseHitEffect.setPosition(baseX, baseY);
                    baseHitEffect.setVisible(false);
                    // The fairy wand starts hidden. The rampage and not-alone animations are plain
                    // Buttons and are given no position here.
                    fairyWandAnim = new Button(
                            new Sprite(
                                    "jidi/xiannvbang.sprite",
                                    ImageUtil.loadBitmap("jidi/xiannvbang")));
                    fairyWandAnim.setVisible(false);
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
                    spinningHalo = ImageUtil.loadBitmap("bianshen/xuanzhuanguangquan");
                    monsterDeathSprite = new Sprite(
                            "sprite/guaisiwangtexiao.sprite",
                            ImageUtil.loadBitmap("sprite/guaisiwangtexiao"));
                    // The submenu buttons are built from the same Sprite instance. Continue,
                    // restart and quit form a column at x 240, y 120, 165 and 210, 45 apart.
                    // Music, sound and help form a row on y 255 at x 190, 240 and 290.
                    subMenuPanel = ImageUtil.loadBitmap("ui/UI-2jicaidan");
                    Sprite subMenuSprite = new Sprite(
                            "ui/UI-2jicaidananniu.sprite",
                            ImageUtil.loadBitmap("ui/UI-2jicaidananniu"));
                    continueButton = new Button(subMenuSprite);
                    continueButton.setFrame(0);
                    continueButton.setPosition(240, 120);
                    restartButton = new Button(subMenuSprite);
                    restartButton.setFrame(2);
                    restartButton.setPosition(240, 165);
                    quitButton = new Button(subMenuSprite);
                    quitButton.setFrame(4);
                    quitButton.setPosition(240, 210);
                    musicButton = new Button(subMenuSprite);
                    // The frame reflects the current setting: frame 6 when music is on, 7 when
                    // off. Sound uses frames 8 and 9 the same way.
                    if (!musicOff) {
                        musicButton.setFrame(6);
                    } else {
                        musicButton.setFrame(7);
                    }
                    musicButton.setPosition(190, 255);
                    soundButton = new Button(subMenuSprite);
                    if (!soundOff) {
                        soundButton.setFrame(8);
                    } else {
                        soundButton.setFrame(9);
                    }
                    soundButton.setPosition(240, 255);
                    helpButton = new Button(subMenuSprite);
                    helpButton.setFrame(10);
                    helpButton.setPosition(290, 255);
                    // Sorry panel and digits, then the win and lose banners.
                    sorryPanel = ImageUtil.loadBitmap("ui/UI-baoqianpai");
                    sorryDigits = ImageUtil.loadBitmap("ui/UI-baoqianshuzi");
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
                    starAnim = new Button(
                            new Sprite(
                                    "winlose/UI-xingxing.sprite",
                                    ImageUtil.loadBitmap("winlose/UI-xingxing")));
                    starAnim.setPosition(240, 100);
                    // Six skill buttons from the same Sprite instance, spread along y 300 from x
                    // 108 to 333 in steps of 45 and using the even frames 0 to 10.
                    Sprite skillSprite = new Sprite(
                            "ui/UI-zhucaidanjineng.sprite",
                            ImageUtil.loadBitmap("ui/UI-zhucaidanjineng"));
                    skillButton1 = new Button(skillSprite);
                    skillButton1.setFrame(0);
                    skillButton1.setPosition(108, 300);
                    skillButton2 = new Button(skillSprite);
                    skillButton2.setFrame(2);
                    skillButton2.setPosition(153, 300);
                    skillButton3 = new Button(skillSprite);
                    skillButton3.setFrame(4);
                    skillButton3.setPosition(198, 300);
                    skillButton4 = new Button(skillSprite);
                    skillButton4.setFrame(6);
                    skillButton4.setPosition(243, 300);
                    skillButton5 = new Button(skillSprite);
                    skillButton5.setFrame(8);
                    skillButton5.setPosition(288, 300);
                    skillButton6 = new Button(skillSprite);
                    skillButton6.setFrame(10);
                    skillButton6.setPosition(333, 300);
                    resultSoundPlayed = false;
                    gameLost = false;
                    dialogShown = false;
                    // The coin effect sits at (20, 280) and starts hidden.
                    coinEffect = new Button(
                            new Sprite(
                                    "quanpingsha/jinbitexiao.sprite",
                                    ImageUtil.loadBitmap("quanpingsha/jinbitexiao")));
                    coinEffect.setPosition(20, 280);
                    coinEffect.setVisible(false);
                    // Each prop type listed for the level becomes an Enemy(0, type). propIdCounter
                    // is incremented before use and not reset here, so ids keep counting across
                    // battles. Hit points come from propHealth[type - 50], so types must be at
                    // least 50: type 53 reads propHealth[3].
                    for (int i = 0; i < GameConfig.levelPropTypes[levelIndex].length; i++) {
                        Enemy target = new Enemy(0, GameConfig.levelPropTypes[levelIndex][i]);
                        // Only type 51 props on level 0 are marked as the guide target. The check
                        // below also drops their hit points to 50, replacing the table value.
                        if (levelIndex == 0 && GameConfig.levelPropTypes[levelIndex][i] == 51) {
                            target.guideTarget = true;
                        }
                        propIdCounter++;
                        target.id = propIdCounter;
                        target.hp = GameConfig.propHealth[GameConfig.levelPropTypes[levelIndex][i] - 50];
                        target.maxHp = GameConfig.propHealth[GameConfig.levelPropTypes[levelIndex][i] - 50];
                        if (levelIndex == 0 && GameConfig.levelPropTypes[levelIndex][i] == 51) {
                            target.hp = 50;
                            target.maxHp = 50;
                        }
                        // The shape code decides how many tiles the prop covers, starting from its
                        // configured tile. Slots it does not use are set to -1, which matches no
                        // tile because grid indexes start at 0. Every covered tile gets state 2.
                        switch (GameConfig.levelPropShapes[levelIndex][i]) {
                            // Single tile. The sprite sits at the tile's horizontal centre on its
                            // bottom edge: tile 14 (row 1, column 2) gives (100, 80).
                            case 0:
                                target.firstTile = GameConfig.levelPropTiles[levelIndex][i];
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
                                target.firstTile = GameConfig.levelPropTiles[levelIndex][i];
                                target.secondTile = GameConfig.levelPropTiles[levelIndex][i] + 1;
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
                                target.firstTile = GameConfig.levelPropTiles[levelIndex][i];
                                target.secondTile = GameConfig.levelPropTiles[levelIndex][i] + 12;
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
                                target.firstTile = GameConfig.levelPropTiles[levelIndex][i];
                                target.secondTile = GameConfig.levelPropTiles[levelIndex][i] + 1;
                                target.thirdTile = GameConfig.levelPropTiles[levelIndex][i] + 12;
                                target.fourthTile = GameConfig.levelPropTiles[levelIndex][i] + 13;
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
                        target.originTile = GameConfig.levelPropTiles[levelIndex][i];
                        enemies.add(target);
                    }
                    // The boss warning animation is created before the actors and is given no
                    // position here.
                    bossWarningAnim = new Button(
                            new Sprite(
                                    "map/BOSSjingdeng.sprite",
                                    ImageUtil.loadBitmap("map/BOSSjingdeng")));
                    // A -1 in the first slot means the level has no actors. Otherwise every slot
                    // is read, paired with the levelActorTiles entry at the same index.
                    if (GameConfig.levelActorTypes[levelIndex][0] != -1) {
                        for (int i = 0; i < GameConfig.levelActorTypes[levelIndex].length; i++) {
                            // Incremented before use, so each actor gets the next number in a
                            // sequence that is not reset here.
                            nextTowerId++;
                            Actor actor = new Actor(GameConfig.levelActorTypes[levelIndex][i]);
                            for (int j = 0; j < cells.size(); j++) {
                                if (((Tile) cells.get(j)).index == GameConfig.levelActorTiles[levelIndex][i]) {
                                    ((Tile) cells.get(j)).state = 2;
                                    // The centre is the tile's top-left corner plus half the image
                                    // size: an 80 wide image on tile 14 gets centerX 80 + 40 =
                                    // 120. Only that one tile is set to state 2, even when the
                                    // image is wider than one tile.
                                    actor.centerX = ((Tile) cells.get(j)).column * 40 + actor.image.getWidth() / 2;
                                    actor.centerY = ((Tile) cells.get(j)).row * 40 + actor.image.getHeight() / 2;
                                }
                            }
                            // Body and shadow sprites are optional and start hidden, and the body
                            // loops. legSprite is used without a null check, so every actor type
                            // must have one.
                            if (actor.bodySprite != null) {
                                actor.bodySprite.setPosition(actor.centerX, actor.centerY);
                                actor.bodySprite.setLoop(true);
                                actor.bodySprite.setVisible(false);
                            }
                            if (actor.shadowSprite != null) {
                                actor.shadowSprite.setVisible(false);
                            }
                            actor.legSprite.setPosition(actor.centerX, actor.centerY);
                            actor.legSprite.setFrame(0);
                            actor.tileIndex = GameConfig.levelActorTiles[levelIndex][i];
                            // -1 means no target. The hit effect starts hidden and the step count
                            // at 0.
                            actor.targetId = -1;
                            actor.id = nextTowerId;
                            actor.hitEffect.setVisible(false);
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
                    shopPanel = ImageUtil.loadBitmap("shop/shangdian");
                    Sprite shopButtonSprite = new Sprite(
                            "shop/shangdiananniu.sprite",
                            ImageUtil.loadBitmap("shop/shangdiananniu"));
                    shopCloseButton = new Button(shopButtonSprite);
                    shopCloseButton.setFrame(14);
                    shopCloseButton.setPosition(
                            shopCloseButton.getWidth() / 2 + 424,
                            shopCloseButton.getHeight() + 27);
                    shopBuyButton = new Button(shopButtonSprite);
                    shopBuyButton.setFrame(12);
                    shopBuyButton.setPosition(
                            shopBuyButton.getWidth() / 2 + 235,
                            shopBuyButton.getHeight() + 155);
                    // The six item buttons use frames 1, 3, 5, 7, 9 and 11. Their x is width/2
                    // plus 100, 150, 200, 250, 300 or 350, 50 apart, on one row at height + 215.
                    shopItemButton1 = new Button(shopButtonSprite);
                    shopItemButton1.setFrame(1);
                    shopItemButton1.setPosition(
                            shopItemButton1.getWidth() / 2 + 100,
                            shopItemButton1.getHeight() + 215);
                    shopItemButton2 = new Button(shopButtonSprite);
                    shopItemButton2.setFrame(3);
                    shopItemButton2.setPosition(
                            shopItemButton2.getWidth() / 2 + 150,
                            shopItemButton2.getHeight() + 215);
                    shopItemButton3 = new Button(shopButtonSprite);
                    shopItemButton3.setFrame(5);
                    shopItemButton3.setPosition(
                            shopItemButton3.getWidth() / 2 + 200,
                            shopItemButton3.getHeight() + 215);
                    shopItemButton4 = new Button(shopButtonSprite);
                    shopItemButton4.setFrame(7);
                    shopItemButton4.setPosition(
                            shopItemButton4.getWidth() / 2 + 250,
                            shopItemButton4.getHeight() + 215);
                    shopItemButton5 = new Button(shopButtonSprite);
                    shopItemButton5.setFrame(9);
                    shopItemButton5.setPosition(
                            shopItemButton5.getWidth() / 2 + 300,
                            shopItemButton5.getHeight() + 215);
                    shopItemButton6 = new Button(shopButtonSprite);
                    shopItemButton6.setFrame(11);
                    shopItemButton6.setPosition(
                            shopItemButton6.getWidth() / 2 + 350,
                            shopItemButton6.getHeight() + 215);
                    // Each item animation has its own sprite, all at x 150 with y values that
                    // differ per item.
                    shopItemAnim1 = new Button(
                            new Sprite(
                                    "shop/1.sprite",
                                    ImageUtil.loadBitmap("shop/1")));
                    shopItemAnim1.setPosition(150, 200);
                    shopItemAnim2 = new Button(
                            new Sprite(
                                    "shop/2.sprite",
                                    ImageUtil.loadBitmap("shop/2")));
                    shopItemAnim2.setPosition(150, 140);
                    shopItemAnim3 = new Button(
                            new Sprite(
                                    "shop/3.sprite",
                                    ImageUtil.loadBitmap("shop/3")));
                    shopItemAnim3.setPosition(150, 190);
                    shopItemAnim4 = new Button(
                            new Sprite(
                                    "shop/4.sprite",
                                    ImageUtil.loadBitmap("shop/4")));
                    shopItemAnim4.setPosition(150, 170);
                    shopItemAnim5 = new Button(
                            new Sprite(
                                    "shop/5.sprite",
                                    ImageUtil.loadBitmap("shop/5")));
                    shopItemAnim5.setPosition(150, 200);
                    shopItemAnim6 = new Button(
                            new Sprite(
                                    "shop/6.sprite",
                                    ImageUtil.loadBitmap("shop/6")));
                    shopItemAnim6.setPosition(150, 170);
                    // One text bitmap per shop item, numbered 1 to 6 like the item animations.
                    shopItemText1 = ImageUtil.loadBitmap("shop/wenzi/1");
                    shopItemText2 = ImageUtil.loadBitmap("shop/wenzi/2");
                    shopItemText3 = ImageUtil.loadBitmap("shop/wenzi/3");
                    shopItemText4 = ImageUtil.loadBitmap("shop/wenzi/4");
                    shopItemText5 = ImageUtil.loadBitmap("shop/wenzi/5");
                    shopItemText6 = ImageUtil.loadBitmap("shop/wenzi/6");
                    // Reset here as well as in the level 0 battle setup.
                    guideStep = 0;
                    flashCannonBullet = new Sprite(
                            "ta/shanpaozidan.sprite",
                            ImageUtil.loadBitmap("ta/shanpaozidan"));
                    flashCannonSmoke = new Sprite(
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
                    ufoAttackEffect = new Sprite(
                            "ta/feidiegongjitexiao.sprite",
                            ImageUtil.loadBitmap("ta/feidiegongjitexiao"));
                    shockMushroomFlash = new Sprite(
                            "ta/dianmogushanguang.sprite",
                            ImageUtil.loadBitmap("ta/dianmogushanguang"));
                    shockMushroomAttackEffect = new Sprite(
                            "ta/dianmogugongjitexiao.sprite",
                            ImageUtil.loadBitmap("ta/dianmogugongjitexiao"));
                    shockMushroomBullet = new Sprite(
                            "ta/dianmoguzidan.sprite",
                            ImageUtil.loadBitmap("ta/dianmoguzidan"));
                    snowflakeAttackEffect = new Sprite(
                            "ta/xuehuagongjitexiao.sprite",
                            ImageUtil.loadBitmap("ta/xuehuagongjitexiao"));
                    snowflakeBullet = new Sprite(
                            "ta/xuehuazidan.sprite",
                            ImageUtil.loadBitmap("ta/xuehuazidan"));
                    gearAttackEffect = new Sprite(
                            "ta/chilungongjitexiao.sprite",
                            ImageUtil.loadBitmap("ta/chilungongjitexiao"));
                    gearBullet = new Sprite(
                            "ta/chulunzidan.sprite",
                            ImageUtil.loadBitmap("ta/chulunzidan"));
                    bigFlowerAttackEffect = new Sprite(
                            "ta/dawanghuagongjitexiao.sprite",
                            ImageUtil.loadBitmap("ta/dawanghuagongjitexiao"));
                    bigFlowerAttack = new Sprite(
                            "ta/dawanghuagongji.sprite",
                            ImageUtil.loadBitmap("ta/dawanghuagongji"));
                    germAttackEffect = new Sprite(
                            "ta/xijungongjitexiao.sprite",
                            ImageUtil.loadBitmap("ta/xijungongjitexiao"));
                    germBullet = new Sprite(
                            "ta/xijunzidan.sprite",
                            ImageUtil.loadBitmap("ta/xijunzidan"));
                    iceMushroomEffect = new Sprite(
                            "ta/bingmogutexiao.sprite",
                            ImageUtil.loadBitmap("ta/bingmogutexiao"));
                    iceMushroomAttack = new Sprite(
                            "ta/bingmingguogongji.sprite",
                            ImageUtil.loadBitmap("ta/bingmingguogongji"));
                    fireMushroomAttackEffect = new Sprite(
                            "ta/huomogugongjitexiao.sprite",
                            ImageUtil.loadBitmap("ta/huomogugongjitexiao"));
                    fireMushroomAttack = new Sprite(
                            "ta/huomogugongji.sprite",
                            ImageUtil.loadBitmap("ta/huomogugongji"));
                    fanAttackEffect = new Sprite(
                            "ta/fengshangongjitexiao.sprite",
                            ImageUtil.loadBitmap("ta/fengshangongjitexiao"));
                    fanAttack = new Sprite(
                            "ta/fengshangongji.sprite",
                            ImageUtil.loadBitmap("ta/fengshangongji"));
                    rocketAttackEffect = new Sprite(
                            "ta/huojiangongjitexiao.sprite",
                            ImageUtil.loadBitmap("ta/huojiangongjitexiao"));
                    rocketBullet = new Sprite(
                            "ta/huojianzidan.sprite",
                            ImageUtil.loadBitmap("ta/huojianzidan"));
                    bowAttackEffect = new Sprite(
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
                    pauseImage2 = ImageUtil.loadBitmap("pause/2");
                    pauseImage3 = ImageUtil.loadBitmap("pause/3");
                    pauseImage4 = ImageUtil.loadBitmap("pause/4");
                    pauseImage5 = ImageUtil.loadBitmap("pause/5");
                    pauseImage6 = ImageUtil.loadBitmap("pause/6");
                    pauseImage7 = ImageUtil.loadBitmap("pause/7");
                    pauseImage8 = ImageUtil.loadBitmap("pause/8");
                    pauseImage9 = ImageUtil.loadBitmap("pause/9");
                    // Ground image and the two marker images. The marker frame counter restarts at
                    // 0.
                    darkGroundImage = ImageUtil.loadBitmap("map/heitu");
                    markerDImage = ImageUtil.loadBitmap("map/d");
                    markerGImage = ImageUtil.loadBitmap("map/g");
                    markerFrame = 0;
                    buildingClearedTip = new Button(
                            new Sprite(
                                    "xuanxiaoguan/jianzhuqingkongtishi.sprite",
                                    ImageUtil.loadBitmap("xuanxiaoguan/jianzhuqingkongtishi")));
                    // The stage picker buttons share one Sprite instance: start at (240, 300) with
                    // frame 0, previous at (30, 300) with frame 2, next at (450, 300) with frame
                    // 4. The stage 22 branch builds the same three buttons again.
                    Sprite stageButtonSprite = new Sprite(
                            "xuanxiaoguan/UI-xuanguanjiemian.sprite",
                            ImageUtil.loadBitmap("xuanxiaoguan/UI-xuanguanjiemian"));
                    stageStartButton = new Button(stageButtonSprite);
                    stageStartButton.setFrame(0);
                    stageStartButton.setPosition(240, 300);
                    stagePrevButton = new Button(stageButtonSprite);
                    stagePrevButton.setFrame(2);
                    stagePrevButton.setPosition(30, 300);
                    stageNextButton = new Button(stageButtonSprite);
                    stageNextButton.setFrame(4);
                    stageNextButton.setPosition(450, 300);
                    break;
                }
            case 22:
                {
                    // Four stages per world: listIndex 3 gives levelIndex 12, which the battle
                    // branch maps to map/2-1.
                    levelIndex = listIndex * 4;
                    pagePanel = ImageUtil.loadBitmap("help/xintongyongban");
                    pageTitleImage = ImageUtil.loadBitmap("help/bangzhu");
                    GameHost.musicPlayer.load(RalriNo.ProjectA16.YD_BWRM.R.raw.mr_mainmenu_001);
                    if (!musicOff) {
                        GameHost.musicPlayer.start();
                    }
                    // The finger hint is set up only when controller.guideSeen is false, and its
                    // position starts at (0, 0).
                    if (!controller.guideSeen) {
                        guideFingerShown = true;
                        fingerImage = ImageUtil.loadBitmap("yindao/shouzhi");
                        fingerY = 0;
                        fingerX = 0;
                    }
                    // Daily login flags and the animation frame restart every time this screen
                    // loads.
                    dailyPanelShown = false;
                    dailyRewardTaken = false;
                    choiceMade = false;
                    dayFinished = false;
                    dailyAnimFrame = 0;
                    // Uses the same shop/1 to shop/6 bitmaps that the stage 12 branch loads for
                    // the item animations, here as plain icons. The daily reward icons come from
                    // meiri/1 to meiri/6.
                    shopIcons = new Bitmap[6];
                    for (int i = 0; i < shopIcons.length; i++) {
                        shopIcons[i] = ImageUtil.loadBitmap("shop/" + (i + 1));
                    }
                    dailyRewardIcons = new Bitmap[6];
                    for (int i = 0; i < dailyRewardIcons.length; i++) {
                        dailyRewardIcons[i] = ImageUtil.loadBitmap("meiri/" + (i + 1));
                    }
                    tripleIcon = ImageUtil.loadBitmap("meiri/X3");
                    singleIcon = ImageUtil.loadBitmap("meiri/X1");
                    confirmImage = ImageUtil.loadBitmap("meiri/queren");
                    dailyLoginTitle = ImageUtil.loadBitmap("meiri/meiridenglu");
                    dailyPanel = ImageUtil.loadBitmap("meiri/meiriban");
                    dailyButton = new Button(
                            new Sprite(
                                    "meiri/anniu.sprite",
                                    ImageUtil.loadBitmap("meiri/anniu")));
                    dailyButton.setPosition(240, 250);
                    clearedBanner = ImageUtil.loadBitmap("tongguan/tongguan");
                    worldMap = ImageUtil.loadBitmap("bigmap/daditu");
                    // The first grassland button always uses frame 0. Each other world button uses
                    // frame 0 when levelUnlocked is true at that world's first level index (4, 8,
                    // 12 or 16) and frame 1 otherwise, so levelUnlocked needs at least 17 entries.
                    grasslandButton1 = new Button(
                            new Sprite(
                                    "bigmap/D-caodi1.sprite",
                                    ImageUtil.loadBitmap("bigmap/D-caodi1")));
                    grasslandButton1.setFrame(0);
                    grasslandButton1.setPosition(105, 220);
                    desertButton = new Button(
                            new Sprite(
                                    "bigmap/D-shamo.sprite",
                                    ImageUtil.loadBitmap("bigmap/D-shamo")));
                    if (controller.levelUnlocked[4]) {
                        desertButton.setFrame(0);
                    } else {
                        desertButton.setFrame(1);
                    }
                    desertButton.setPosition(270, 320);
                    grasslandButton2 = new Button(
                            new Sprite(
                                    "bigmap/D-caodi2.sprite",
                                    ImageUtil.loadBitmap("bigmap/D-caodi2")));
                    if (controller.levelUnlocked[8]) {
                        grasslandButton2.setFrame(0);
                    } else {
                        grasslandButton2.setFrame(1);
                    }
                    grasslandButton2.setPosition(400, 220);
                    snowfieldButton = new Button(
                            new Sprite(
                                    "bigmap/D-xuedi.sprite",
                                    ImageUtil.loadBitmap("bigmap/D-xuedi")));
                    if (controller.levelUnlocked[12]) {
                        snowfieldButton.setFrame(0);
                    } else {
                        snowfieldButton.setFrame(1);
                    }
                    snowfieldButton.setPosition(290, 150);
                    darklandButton = new Button(
                            new Sprite(
                                    "bigmap/D-heitu.sprite",
                                    ImageUtil.loadBitmap("bigmap/D-heitu")));
                    if (controller.levelUnlocked[16]) {
                        darklandButton.setFrame(0);
                    } else {
                        darklandButton.setFrame(1);
                    }
                    darklandButton.setPosition(265, 210);
                    stageDigits = ImageUtil.loadBitmap("xuanxiaoguan/guankashuzi");
                    // Every world gets four Frame entries. Their ids start at 0, 4, 8, 12 and 16,
                    // which matches levelIndex and the map files in the battle branch. The first
                    // entry gets 240 and true. The others get i * 200 + 240, that is 440, 640 and
                    // 840, and false.
                    world1StageImages = new Bitmap[4];
                    for (int i = 0; i < world1StageImages.length; i++) {
                        world1StageImages[i] = ImageUtil.loadBitmap("xuanxiaoguan/s1-" + (i + 1));
                        if (i == 0) {
                            world1Stages.add(new Frame(world1StageImages[i], i, 240, true));
                        } else {
                            world1Stages.add(new Frame(world1StageImages[i], i, i * 200 + 240, false));
                        }
                    }
                    world4StageImages = new Bitmap[4];
                    for (int i = 0; i < world4StageImages.length; i++) {
                        world4StageImages[i] = ImageUtil.loadBitmap("xuanxiaoguan/s4-" + (i + 1));
                        if (i == 0) {
                            world4Stages.add(new Frame(world4StageImages[i], i + 4, 240, true));
                        } else {
                            world4Stages.add(new Frame(world4StageImages[i], i + 4, i * 200 + 240, false));
                        }
                    }
                    world3StageImages = new Bitmap[4];
                    for (int i = 0; i < world3StageImages.length; i++) {
                        world3StageImages[i] = ImageUtil.loadBitmap("xuanxiaoguan/s3-" + (i + 1));
                        if (i == 0) {
                            world3Stages.add(new Frame(world3StageImages[i], i + 8, 240, true));
                        } else {
                            world3Stages.add(new Frame(world3StageImages[i], i + 8, i * 200 + 240, false));
                        }
                    }
                    world2StageImages = new Bitmap[4];
                    for (int i = 0; i < world2StageImages.length; i++) {
                        world2StageImages[i] = ImageUtil.loadBitmap("xuanxiaoguan/s2-" + (i + 1));
                        if (i == 0) {
                            world2Stages.add(new Frame(world2StageImages[i], i + 12, 240, true));
                        } else {
                            world2Stages.add(new Frame(world2StageImages[i], i + 12, i * 200 + 240, false));
                        }
                    }
                    world5StageImages = new Bitmap[4];
                    for (int i = 0; i < world5StageImages.length; i++) {
                        world5StageImages[i] = ImageUtil.loadBitmap("xuanxiaoguan/s5-" + (i + 1));
                        if (i == 0) {
                            world5Stages.add(new Frame(world5StageImages[i], i + 16, 240, true));
                        } else {
                            world5Stages.add(new Frame(world5StageImages[i], i + 16, i * 200 + 240, false));
                        }
                    }
                    // yuncai11 and yuncai21 are each loaded twice into separate fields.
                    cloudImage2 = ImageUtil.loadBitmap("bigmap/yuncai2");
                    cloudImage1 = ImageUtil.loadBitmap("bigmap/yuncai1");
                    cloudImage11 = ImageUtil.loadBitmap("bigmap/yuncai11");
                    cloudImage21 = ImageUtil.loadBitmap("bigmap/yuncai21");
                    cloudImage11b = ImageUtil.loadBitmap("bigmap/yuncai11");
                    cloudImage21b = ImageUtil.loadBitmap("bigmap/yuncai21");
                    // Stage frame, title, lock, star and trophy images for the picker.
                    stageFrame = ImageUtil.loadBitmap("xuanxiaoguan/UI-kuang");
                    stageTitle = ImageUtil.loadBitmap("xuanxiaoguan/title");
                    lockIcon = ImageUtil.loadBitmap("xuanxiaoguan/suo");
                    starIcon = ImageUtil.loadBitmap("xuanxiaoguan/star");
                    trophyIcon = ImageUtil.loadBitmap("xuanxiaoguan/jiangbei");
                    Sprite stageButtonSprite = new Sprite(
                            "xuanxiaoguan/UI-xuanguanjiemian.sprite",
                            ImageUtil.loadBitmap("xuanxiaoguan/UI-xuanguanjiemian"));
                    stageStartButton = new Button(stageButtonSprite);
                    stageStartButton.setFrame(0);
                    stageStartButton.setPosition(240, 300);
                    stagePrevButton = new Button(stageButtonSprite);
                    stagePrevButton.setFrame(2);
                    stagePrevButton.setPosition(30, 300);
                    stageNextButton = new Button(stageButtonSprite);
                    stageNextButton.setFrame(4);
                    stageNextButton.setPosition(450, 300);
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
}

/*
 * Renders one full frame of the tower-defense battle screen onto the shared canvas, and advances
 * most of the screen's animation counters and one-shot flags while it does so. draw paints in a
 * fixed back-to-front order, so anything painted later covers what came before. The order is:
 * backdrop, towers, wave pointer, depth-sorted enemies with status effects, bullets, per-tower
 * effects, health bars, upgrade marks, lives, tray or upgrade popup, floating labels and the
 * bottom button bar, then result, transition, dialog, pause, zoom, ultimate, flash and tutorial
 * overlays. State is shared through the static gold, lives, levelIndex, difficulty and phase
 * fields and through the controller's counts, wave count and cleared-level flags. Counters such as
 * frameIndex, pressTicks, pageZoomStep, flashFrame and phase2 step once per call, so each
 * animation's length is counted in calls to draw. Some steps also grant gold, spawn enemies, play
 * sounds, release bitmaps or save progress.
 */
package RalriNo.ProjectA16.battle;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import com.game.graphics.render.Painter;
import com.game.widget.anim.Button;

public final class BattleScreen {

/**
 * Shows the pause panel near the end of draw, above the tutorial page and below the zoom, ultimate
 * and tutorial layers.
 */
static boolean isPaused;
/**
 * Tutorial step of level 0, read by the switch at the end of draw; cases 0 to 12 each place the
 * pointing hand, and 12 also keeps the banner drawn during an ultimate.
 */
public static int phase;
/**
 * Chooses which tower preview the stats panel shows; only 0 to 5 draw anything.
 */
public static int selectedIndex;
/**
 * Reference point for the tower tray; the tray panel is drawn 20 pixels right of and below it.
 */
public static int dialogX;
public static int dialogY;
// 金币
public static int gold;
// 血量
public static int lives;
/**
 * Subtracted from Levels.waveLengths[levelIndex] to pick the wave pointer frame; on level 0,
 * values below 4 choose fixed frame 11 or 10 instead.
 */
public static int difficulty;
/**
 * Indexes Levels.waveLengths, Config.waveTable and controller.levelCleared; level 0 also turns on
 * the tutorial overlay.
 */
public static int levelIndex;
/**
 * Drawn clipped to the share hp / maxHp of each enemy's health.
 */
public static Bitmap healthBarImage;
public static Bitmap frameBitmap;
/**
 * Only its width divided by 11 and its height are used, as the cell size for the digits of
 * floating labels.
 */
public static Bitmap coinIcon;
/**
 * Tutorial pages; the page shown is animFrames[Config.waveTable[levelIndex][tutorialPage]].
 */
public Bitmap[] animFrames;
public Bitmap background;
public int tutorialPage;
/**
 * Zoom step of the tutorial page: the first two frames move it from 0 to 2, step 2 plays the page
 * sound once and moves on to 3, and 3 holds.
 */
public int pageZoomStep;
public Button confirmButton;
/**
 * Frame counter of the intro transition played while not in battle; it runs from 1 to 70 and is
 * reset to 0 on entering battle.
 */
public int frameIndex;
/**
 * False during the intro transition; draw sets it once the transition reaches frame 70.
 */
public boolean inBattle;
/**
 * This bitmap and the five transition bitmaps below it are released with Painter.recycle when the
 * transition ends, so none of them may be drawn once inBattle is true.
 */
public Bitmap overlayBitmap;
public Bitmap pauseBitmap;
public Bitmap transitionClose;
public Bitmap transitionEnd;
public Bitmap transitionBackdrop;
public Bitmap transitionMask;
public Bitmap pagePanel;
public Bitmap pageNextImage;
public Bitmap pagePrevImage;
public Bitmap pageTitleImage;
/**
 * 0 shows the next-page image with the arrow at the panel's right edge, 1 the previous-page image
 * with the arrow at its left edge; other values show neither.
 */
public int overlayState;
public Button pageArrow;
public Button closeButton;
public Bitmap pointerImage;
public Bitmap bannerImage;
/**
 * Target of every draw call; it must hold the frame's canvas before draw is called.
 */
Canvas canvas;
public int flashY;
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
public Button tutorialHand;
/**
 * While set, button A shows the selection arrow instead of its count badge; buttonBHighlighted
 * does the same for button B.
 */
public boolean buttonAHighlighted;
public boolean buttonBHighlighted;
/**
 * Puts the selection arrow on buttons C, D, E and the next-wave button and, on level 0, is
 * required for the tutorial overlay to show.
 */
public boolean bombLocked;
/**
 * In tutorial phase 12, false keeps the hand and panel on screen; once true, the banner slides out
 * when bossAnim finishes.
 */
public boolean bossSeen;
/**
 * Hides every button's count badge and background.
 */
public boolean busy;
/**
 * Once above zero, counts up by one per frame and returns to 0 after passing 5, while flashImage
 * is drawn at flashX, flashY.
 */
public int flashTimer;
public int flashX;
public Button noButton;
public Button loseAnim;
public Button resultBadge;
public Button victoryButtons;
public Button levelUpAnim;
/**
 * Shows the victory screen; its animation is picked from lives.
 */
public boolean bonusReady;
public boolean gameLost;
/**
 * Set after the first pick of the victory animation, so that pick runs on one frame only.
 */
public boolean resultSoundPlayed;
/**
 * Starts the rising level-up label; draw clears it after 16 frames, once progress is saved.
 */
public boolean levelUpShown;
public int levelUpTimer;
public Bitmap winBanner;
public Bitmap loseBanner;
public Button prevButton;
/**
 * Source of the per-button counts keyA to keyF, the wave count and the levelCleared array.
 */
GameContext controller;
public Bitmap bottomBar;
public Bitmap buttonBackground;
public Bitmap buttonIconDefault;
public Bitmap buttonDigits;
public Button effectA;
public Button bossButton;
public Button effectC;
/**
 * Shows the in-battle menu backdrop with its six buttons.
 */
public boolean hudVisible;
/**
 * Shows the tower stats panel, its eight buttons and one tower preview.
 */
public boolean cutsceneActive;
public Bitmap statsPanelBg;
public Button btnPause;
public Button btnStart;
public Button btnTypeAll;
public Button btnTypeOne;
public Button btnTypeTwo;
public Button btnTypeThree;
public Button btnTypeFour;
public Button btnTypeFive;
public Button towerAnimA;
public Button towerAnimB;
public Button towerAnimC;
/**
 * Drops are drawn under this flag only while bossAnim is hidden; showDrops and canAct draw them
 * without that check.
 */
public boolean hasPendingMove;
/**
 * Plays hintAnim at the lives badge until it finishes, then clears itself.
 */
public boolean hintShown;
public boolean showDrops;
public boolean canAct;
/**
 * Tile index of the pressed board cell, compared with each Tile's index and with each Actor's hp
 * field to find the cell and its tower.
 */
public int popupType;
public Button damageLabel;
/**
 * Keeps finalWaveAnim on screen until controller.waveCount reaches 24.
 */
public boolean finalWaveShown;
public Button finalWaveAnim;
public Bitmap backdropLower;
public Bitmap backdropUpper;
public Bitmap numberDigits;
public Button dialogPanel;
public Button cursorSprite;
/**
 * Tray icons per TrayItem.type: unitFrames when gold covers the item's cost, unitAltFrames when it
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
 * Drawn around the pressed tower and scaled by its Config.damageTable entry divided by 50 as the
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
 * dragging together with dragging2 draws the tower tray; dragging together with boardPressed draws
 * the upgrade popup instead.
 */
public boolean dragging;
public boolean dragging2;
public boolean boardPressed;
/**
 * Position of the wave badge; the pointer is drawn 38 pixels right of and 18 below it.
 */
public int hudOffset;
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
public Button nextWaveAnim;
/**
 * Growth of the upgrade popup from 0 to 5. Rotation is pressTicks * 72 degrees and scale
 * pressTicks / 5, so the sprite turns once while growing to full size, and cost and refund appear
 * only at 5.
 */
public int pressTicks;
/**
 * Set on the frame after pressTicks reaches 5, which stops further counting.
 */
public boolean bonusActive;
public Button playerSprite;
/**
 * After the transition, lets playerSprite be drawn during battle.
 */
public boolean titleFinished;
public Button boardHintAnim;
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
 * Bottom-bar buttons; each shows a badge from controller.keyA to keyE unless it is highlighted,
 * locked or busy is set.
 */
public Button buttonA;
public Button buttonC;
public Button buttonB;
public Button buttonD;
public Button buttonE;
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
public boolean flashActive;
public Bitmap comboImageA;
public Bitmap comboImageB;
public Bitmap comboImageC;
/**
 * Counts frames of the zoom hold: 9 to 11 shift comboImageA, above 1 adds comboImageB and above 6
 * adds comboImageC.
 */
public int comboStep;
public Bitmap healthBarBack;
public Bitmap healthPip;
public Bitmap healthDigits;
/**
 * Anchor of the lives badge; when centerX is 20 or less, the whole badge is shifted 10 pixels
 * right.
 */
public int centerX;
public int centerY;
public Button indicator;
public Button bossAnim;
/**
 * Counts frames of the fire loop; sound 58 plays on every multiple of 7, starting at 0.
 */
public int ambientTimer;

// Draws one frame: board, towers, enemies, effects, HUD, dialogs and tutorial overlays.
final void draw()
{
// Both backdrop layers are centred on the 480 by 320 screen. Only backdropLower is checked, so
// backdropUpper must be set whenever it is.
if (backdropLower != null)
{
Painter.drawImage(canvas, backdropUpper, 240, 160, 3);
Painter.drawImage(canvas, backdropLower, 240, 160, 3);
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
// Kinds 0, 6 and 7 draw a turret frame rotated by the Actor's speed field, which serves as an
// angle here. Kinds 6 and 7 add a 180-degree offset, and kind 7 draws no base image.
if (((Actor)units.get(i)).kind == 0 || ((Actor)units.get(i)).kind == 6 || ((Actor)units.get(i)).kind == 7)
{
if (((Actor)units.get(i)).kind == 0)
{
Painter.drawImage(canvas, ((Actor)units.get(i)).baseImage, ((Actor)units.get(i)).dirX, ((Actor)units.get(i)).dirY, 3);
Painter.drawRotated(canvas, (int)((Actor)units.get(i)).speed, ((Actor)units.get(i)).dirX, ((Actor)units.get(i)).dirY, ((Actor)units.get(i)).frames[((Actor)units.get(i)).stepCount][((Actor)units.get(i)).timer]);
}
else if (((Actor)units.get(i)).kind == 6)
{
Painter.drawImage(canvas, ((Actor)units.get(i)).baseImage, ((Actor)units.get(i)).dirX, ((Actor)units.get(i)).dirY, 3);
Painter.drawRotated(canvas, (int)((Actor)units.get(i)).speed - 180, ((Actor)units.get(i)).dirX, ((Actor)units.get(i)).dirY, ((Actor)units.get(i)).frames[((Actor)units.get(i)).stepCount][((Actor)units.get(i)).timer]);
}
else if (((Actor)units.get(i)).kind == 7)
{
Painter.drawRotated(canvas, (int)((Actor)units.get(i)).speed - 180, ((Actor)units.get(i)).dirX, ((Actor)units.get(i)).dirY, ((Actor)units.get(i)).frames[((Actor)units.get(i)).stepCount][((Actor)units.get(i)).timer]);
}
}
else
{
// Every other kind draws one frame, chosen from frames by upgrade step and then animation timer.
Painter.drawImage(canvas, ((Actor)units.get(i)).frames[((Actor)units.get(i)).stepCount][((Actor)units.get(i)).timer], ((Actor)units.get(i)).dirX, ((Actor)units.get(i)).dirY, 3);
}
}
}
if (inBattle)
{
Painter.drawImage(canvas, waveBadgeImage, hudOffset, hudOffsetY, 20);
// On level 0 with difficulty 0 to 3, a fixed pointer frame is used. Otherwise the frame is
// waveLengths minus difficulty minus 1, so waveLengths 12 with difficulty 4 gives frame 7.
if (levelIndex == 0 && difficulty < 4)
{
if (difficulty <= 2)
{
Painter.drawFrameScaled(canvas, pointerFrames, 11, hudOffset + 38, hudOffsetY + 18, pointerFrames.getWidth() / 10, pointerFrames.getHeight(), 1.0F + pointerStep / 4 - pointerSubStep / 4, 1.0F + pointerStep / 4 - pointerSubStep / 4, hudOffset + 38, hudOffsetY + 18);
}
else if (difficulty <= 4)
{
Painter.drawFrameScaled(canvas, pointerFrames, 10, hudOffset + 38, hudOffsetY + 18, pointerFrames.getWidth() / 10, pointerFrames.getHeight(), 1.0F + pointerStep / 4 - pointerSubStep / 4, 1.0F + pointerStep / 4 - pointerSubStep / 4, hudOffset + 38, hudOffsetY + 18);
}
}
else
{
Painter.drawFrameScaled(canvas, pointerFrames, Levels.waveLengths[levelIndex] - difficulty - 1, hudOffset + 38, hudOffsetY + 18, pointerFrames.getWidth() / 10, pointerFrames.getHeight(), 1.0F + pointerStep / 4 - pointerSubStep / 4, 1.0F + pointerStep / 4 - pointerSubStep / 4, hudOffset + 38, hudOffsetY + 18);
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
// Enemies are painted in the order given by sortedIndexB, which is read right after this call on
// enemies, so the call must stay ahead of the loop.
sortEffectsByDepth(enemies);
if (enemies.size() != 0)
{
for (int i = 0; i < enemies.size(); i++)
{
if (enemies.get(sortedIndexB[i]) != null)
{
((Enemy)enemies.get(sortedIndexB[i])).sprite.draw(canvas);
int enemyType = ((Enemy)enemies.get(sortedIndexB[i])).type;
// Returns the sprite to action 0 once action 1 has played through.
if (((Enemy)enemies.get(sortedIndexB[i])).sprite.getAction() == 1 && ((Enemy)enemies.get(sortedIndexB[i])).sprite.isFinished())
{
((Enemy)enemies.get(sortedIndexB[i])).sprite.setAction(0);
}

// Slow, freeze and poison overlays are drawn independently at the sprite's position, so all three
// can show at once.
if (((Enemy)enemies.get(sortedIndexB[i])).slowed)
{
((Enemy)enemies.get(sortedIndexB[i])).slowEffect.drawAt(canvas, ((Enemy)enemies.get(sortedIndexB[i])).sprite.getX(), ((Enemy)enemies.get(sortedIndexB[i])).sprite.getY());
}
if (((Enemy)enemies.get(sortedIndexB[i])).frozen)
{
((Enemy)enemies.get(sortedIndexB[i])).freezeEffect.drawAt(canvas, ((Enemy)enemies.get(sortedIndexB[i])).sprite.getX(), ((Enemy)enemies.get(sortedIndexB[i])).sprite.getY());
}
if (((Enemy)enemies.get(sortedIndexB[i])).poisoned)
{
((Enemy)enemies.get(sortedIndexB[i])).poisonEffect.drawAt(canvas, ((Enemy)enemies.get(sortedIndexB[i])).sprite.getX(), ((Enemy)enemies.get(sortedIndexB[i])).sprite.getY());
}
}
}
}
// The board hint, hint and boss animations hide themselves once finished, so each trigger plays
// them once.
if (boardHintAnim.isVisible())
{
boardHintAnim.draw(canvas);
if (boardHintAnim.isFinished())
{
boardHintAnim.setVisible(false);
}
}
if (hintShown)
{
hintAnim.drawAt(canvas, centerX, centerY + 2);
if (hintAnim.isFinished())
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
// Each bullet is drawn in the style of the tower whose id equals its towerId.
if (bullets2.size() != 0)
{
for (int i = 0; i < bullets2.size(); i++)
{
if (((Bullet)bullets2.get(i)).sprite != null)
{
for (int j = 0; j < units.size(); j++)
{
if (((Actor)units.get(j)).id != ((Bullet)bullets2.get(i)).towerId)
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
if (((Enemy)enemies.get(l)).id == ((Bullet)bullets2.get(i)).targetId)
{
int towerX = ((Actor)units.get(j)).dirX;
int towerY = ((Actor)units.get(j)).dirY;
int enemyX = ((Enemy)enemies.get(l)).sprite.getX();
int enemyY = ((Enemy)enemies.get(l)).sprite.getY();
// The box is narrowed by 6 pixels on each side and runs up from the sprite's y by its height. For
// example, a 40-wide, 50-high enemy at (200,150) hides towers with x from 187 to 213 and y from
// 101 to 149.
int halfWidth = ((Enemy)enemies.get(l)).sprite.getWidth() / 2 - 6;
int enemyHeight = ((Enemy)enemies.get(l)).sprite.getHeight();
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
if (((Actor)units.get(j)).kind == 0 && ((Actor)units.get(j)).id == ((Bullet)bullets2.get(i)).towerId)
{
((Bullet)bullets2.get(i)).sprite.draw(canvas);
}
if (((Actor)units.get(j)).kind == 8 && ((Actor)units.get(j)).id == ((Bullet)bullets2.get(i)).towerId && !((Bullet)bullets2.get(i)).sprite.isFinished())
{
((Bullet)bullets2.get(i)).sprite.drawRotated(canvas, ((Actor)units.get(j)).dirX, ((Actor)units.get(j)).dirY, ((Actor)units.get(j)).dirX, ((Actor)units.get(j)).dirY, ((Bullet)bullets2.get(i)).angle);
}
// Kind 10 stretches the sprite to the bullet's length, starting at the tower, rotated by the
// turret angle minus 180.
if (((Actor)units.get(j)).kind == 10 && ((Actor)units.get(j)).id == ((Bullet)bullets2.get(i)).towerId && !((Bullet)bullets2.get(i)).sprite.isFinished())
{
((Bullet)bullets2.get(i)).sprite.drawRotatedSized(canvas, ((Actor)units.get(j)).dirX, ((Actor)units.get(j)).dirY, ((Actor)units.get(j)).dirX, ((Actor)units.get(j)).dirY, ((Bullet)bullets2.get(i)).sprite.getWidth(), (int)((Bullet)bullets2.get(i)).length, ((Actor)units.get(j)).speed - 180.0F);
}
if (((Actor)units.get(j)).kind == 4 && ((Actor)units.get(j)).id == ((Bullet)bullets2.get(i)).towerId)
{
((Bullet)bullets2.get(i)).sprite.draw(canvas);
}
if (((Actor)units.get(j)).kind == 3 && ((Actor)units.get(j)).id == ((Bullet)bullets2.get(i)).towerId)
{
((Bullet)bullets2.get(i)).sprite.draw(canvas);
}
// Kind 1 rotates the sprite about its own position by the turret angle minus 180.
if (((Actor)units.get(j)).kind == 1 && ((Actor)units.get(j)).id == ((Bullet)bullets2.get(i)).towerId)
{
((Bullet)bullets2.get(i)).sprite.drawRotatedSized(canvas, ((Bullet)bullets2.get(i)).sprite.getX(), ((Bullet)bullets2.get(i)).sprite.getY(), ((Bullet)bullets2.get(i)).sprite.getX(), ((Bullet)bullets2.get(i)).sprite.getY(), ((Bullet)bullets2.get(i)).sprite.getWidth(), ((Bullet)bullets2.get(i)).sprite.getHeight(), ((Actor)units.get(j)).speed - 180.0F);
}
if (((Actor)units.get(j)).kind == 5 && ((Actor)units.get(j)).id == ((Bullet)bullets2.get(i)).towerId && !((Bullet)bullets2.get(i)).sprite.isFinished())
{
((Bullet)bullets2.get(i)).sprite.drawRotated(canvas, ((Actor)units.get(j)).dirX, ((Actor)units.get(j)).dirY, ((Actor)units.get(j)).dirX, ((Actor)units.get(j)).dirY, 0.0F);
}
if (((Actor)units.get(j)).kind == 9 && ((Actor)units.get(j)).id == ((Bullet)bullets2.get(i)).towerId && !((Bullet)bullets2.get(i)).sprite.isFinished())
{
((Bullet)bullets2.get(i)).sprite.drawRotated(canvas, ((Actor)units.get(j)).dirX, ((Actor)units.get(j)).dirY, ((Actor)units.get(j)).dirX, ((Actor)units.get(j)).dirY, 0.0F);
}
// Kind 11 is drawn like kind 10, lifted 10 pixels when raised is set.
if (((Actor)units.get(j)).kind == 11 && ((Actor)units.get(j)).id == ((Bullet)bullets2.get(i)).towerId && !((Bullet)bullets2.get(i)).sprite.isFinished())
{
if (((Bullet)bullets2.get(i)).raised)
{
((Bullet)bullets2.get(i)).sprite.drawRotatedSized(canvas, ((Actor)units.get(j)).dirX, ((Actor)units.get(j)).dirY - 10, ((Actor)units.get(j)).dirX, ((Actor)units.get(j)).dirY - 10, ((Bullet)bullets2.get(i)).sprite.getWidth(), (int)((Bullet)bullets2.get(i)).length, ((Actor)units.get(j)).speed - 180.0F);
}
else
{
((Bullet)bullets2.get(i)).sprite.drawRotatedSized(canvas, ((Actor)units.get(j)).dirX, ((Actor)units.get(j)).dirY, ((Actor)units.get(j)).dirX, ((Actor)units.get(j)).dirY, ((Bullet)bullets2.get(i)).sprite.getWidth(), (int)((Bullet)bullets2.get(i)).length, ((Actor)units.get(j)).speed - 180.0F);
}
}
// Kinds 2, 6 and 7 rotate the sprite about its own position by the bullet's aimAngle, spinAngle or
// angleC, each minus 180. Kind 2 does this only when raised, otherwise it draws the sprite
// plainly.
if (((Actor)units.get(j)).kind == 2 && ((Actor)units.get(j)).id == ((Bullet)bullets2.get(i)).towerId)
{
if (((Bullet)bullets2.get(i)).raised)
{
((Bullet)bullets2.get(i)).sprite.drawRotated(canvas, ((Bullet)bullets2.get(i)).sprite.getX(), ((Bullet)bullets2.get(i)).sprite.getY(), ((Bullet)bullets2.get(i)).sprite.getX(), ((Bullet)bullets2.get(i)).sprite.getY(), ((Bullet)bullets2.get(i)).aimAngle - 180.0F);
}
else
{
((Bullet)bullets2.get(i)).sprite.draw(canvas);
}
}
if (((Actor)units.get(j)).kind == 6 && ((Actor)units.get(j)).id == ((Bullet)bullets2.get(i)).towerId)
{
((Bullet)bullets2.get(i)).sprite.drawRotated(canvas, ((Bullet)bullets2.get(i)).sprite.getX(), ((Bullet)bullets2.get(i)).sprite.getY(), ((Bullet)bullets2.get(i)).sprite.getX(), ((Bullet)bullets2.get(i)).sprite.getY(), ((Bullet)bullets2.get(i)).spinAngle - 180.0F);
}
if (((Actor)units.get(j)).kind == 7 && ((Actor)units.get(j)).id == ((Bullet)bullets2.get(i)).towerId)
{
((Bullet)bullets2.get(i)).sprite.drawRotated(canvas, ((Bullet)bullets2.get(i)).sprite.getX(), ((Bullet)bullets2.get(i)).sprite.getY(), ((Bullet)bullets2.get(i)).sprite.getX(), ((Bullet)bullets2.get(i)).sprite.getY(), ((Bullet)bullets2.get(i)).angleC - 180.0F);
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
if (!((Actor)units.get(i)).spawnEffect.isFinished())
{
((Actor)units.get(i)).spawnEffect.draw(canvas);
}
if (!((Actor)units.get(i)).levelEffect.isFinished())
{
((Actor)units.get(i)).levelEffect.draw(canvas);
}
// The hit effect follows the enemy whose id is stored in the tower's height field; kinds 2, 5, 6
// and 9 skip it.
if (((Actor)units.get(i)).hitEffect != null && !((Actor)units.get(i)).hitEffect.isFinished() && ((Actor)units.get(i)).kind != 5 && ((Actor)units.get(i)).kind != 9 && ((Actor)units.get(i)).kind != 2 && ((Actor)units.get(i)).kind != 6)
{
for (int j = 0; j < enemies.size(); j++)
{
if (((Enemy)enemies.get(j)).id == ((Actor)units.get(i)).height)
{
((Actor)units.get(i)).hitEffect.drawAt(canvas, ((Enemy)enemies.get(j)).sprite.getX(), ((Enemy)enemies.get(j)).sprite.getY() - 20);
break;
}
}
// Setting height to -1 breaks that link once the effect ends.
if (((Actor)units.get(i)).hitEffect.isFinished())
{
((Actor)units.get(i)).height = -1;
}
}
// Each Cell in the four lists follows the enemy whose id equals Cell.index, 20 pixels above its
// sprite, and is removed once its sprite finishes.
for (int j = 0; j < ((Actor)units.get(i)).buffList.size(); j++)
{
for (int n = 0; n < enemies.size(); n++)
{
if (((Enemy)enemies.get(n)).id == ((Cell)((Actor)units.get(i)).buffList.get(j)).index)
{
((Cell)((Actor)units.get(i)).buffList.get(j)).sprite.drawAt(canvas, ((Enemy)enemies.get(n)).sprite.getX(), ((Enemy)enemies.get(n)).sprite.getY() - 20);
break;
}
}
if (((Cell)((Actor)units.get(i)).buffList.get(j)).sprite.isFinished())
{
((Actor)units.get(i)).buffList.remove(j);
}
}

for (int j = 0; j < ((Actor)units.get(i)).pathList.size(); j++)
{
for (int n = 0; n < enemies.size(); n++)
{
// pathList effects are drawn only on enemies whose state is 0.
if (((Enemy)enemies.get(n)).state != 0)
{
continue;
}
if (((Enemy)enemies.get(n)).id == ((Cell)((Actor)units.get(i)).pathList.get(j)).index)
{
((Cell)((Actor)units.get(i)).pathList.get(j)).sprite.drawAt(canvas, ((Enemy)enemies.get(n)).sprite.getX(), ((Enemy)enemies.get(n)).sprite.getY() - 20);
break;
}
}
if (((Cell)((Actor)units.get(i)).pathList.get(j)).sprite.isFinished())
{
((Actor)units.get(i)).pathList.remove(j);
}
}

for (int j = 0; j < ((Actor)units.get(i)).targetList.size(); j++)
{
for (int n = 0; n < enemies.size(); n++)
{
if (((Enemy)enemies.get(n)).id == ((Cell)((Actor)units.get(i)).targetList.get(j)).index)
{
((Cell)((Actor)units.get(i)).targetList.get(j)).sprite.drawAt(canvas, ((Enemy)enemies.get(n)).sprite.getX(), ((Enemy)enemies.get(n)).sprite.getY() - 20);
break;
}
}
if (((Cell)((Actor)units.get(i)).targetList.get(j)).sprite.isFinished())
{
((Actor)units.get(i)).targetList.remove(j);
}
}

for (int j = 0; j < ((Actor)units.get(i)).eventList.size(); j++)
{
for (int n = 0; n < enemies.size(); n++)
{
if (((Enemy)enemies.get(n)).id == ((Cell)((Actor)units.get(i)).eventList.get(j)).index)
{
((Cell)((Actor)units.get(i)).eventList.get(j)).sprite.drawAt(canvas, ((Enemy)enemies.get(n)).sprite.getX(), ((Enemy)enemies.get(n)).sprite.getY() - 20);
break;
}
}
if (((Cell)((Actor)units.get(i)).eventList.get(j)).sprite.isFinished())
{
((Actor)units.get(i)).eventList.remove(j);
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
// Health bars and damage labels are drawn only for type 0 enemies, so the type 3 enemies added by
// ultimates get none.
if (((Enemy)enemies.get(i)).type == 0)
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
Painter.drawImage(canvas, frameBitmap, ((Enemy)enemies.get(i)).sprite.getX(), ((Enemy)enemies.get(i)).sprite.getY() - 28, 3);
// The clip width is width * hp / maxHp in integers, with the multiplication done first; a 40-pixel
// bar at 30 of 120 hp shows 10 pixels.
Painter.drawClipped(canvas, healthBarImage, ((Enemy)enemies.get(i)).sprite.getX() - healthBarImage.getWidth() / 2, ((Enemy)enemies.get(i)).sprite.getY() - 30, 0, healthBarImage.getWidth() * ((Enemy)enemies.get(i)).hp / ((Enemy)enemies.get(i)).maxHp, healthBarImage.getHeight(), 20);
}
else
{
Painter.drawImage(canvas, frameBitmap, ((Enemy)enemies.get(i)).sprite.getX(), ((Enemy)enemies.get(i)).sprite.getY() - ((Enemy)enemies.get(i)).sprite.getHeight() / 2 - 28, 3);
Painter.drawClipped(canvas, healthBarImage, ((Enemy)enemies.get(i)).sprite.getX() - healthBarImage.getWidth() / 2, ((Enemy)enemies.get(i)).sprite.getY() - ((Enemy)enemies.get(i)).sprite.getHeight() / 2 - 30, 0, healthBarImage.getWidth() * ((Enemy)enemies.get(i)).hp / ((Enemy)enemies.get(i)).maxHp, healthBarImage.getHeight(), 20);
}
}
// The damage label is lifted 20 pixels for sprite kinds 0 to 11 and 40 pixels for the rest.
if (((Enemy)enemies.get(i)).damaged)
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
if (((Actor)units.get(i)).attackAnim != null)
{
if (!((Actor)units.get(i)).attackAnim.isFinished())
{
((Actor)units.get(i)).attackAnim.drawRotated(canvas, ((Actor)units.get(i)).dirX, ((Actor)units.get(i)).dirY, ((Actor)units.get(i)).dirX, ((Actor)units.get(i)).dirY, ((Actor)units.get(i)).speed);
}
else
{
((Actor)units.get(i)).attackAnim.setAction(0);
((Actor)units.get(i)).attackAnim.setStopped(true);
((Actor)units.get(i)).attackAnim.setVisible(false);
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
((Actor)units.get(i)).upgradeMark.drawAt(canvas, ((Actor)units.get(i)).dirX, ((Actor)units.get(i)).dirY - 10);
}
else
{
((Actor)units.get(i)).upgradeMark.drawAt(canvas, ((Actor)units.get(i)).dirX, ((Actor)units.get(i)).dirY);
}
}
}
}
// One pip per life, 3 pixels apart, so 7 lives put pips at offsets 0 to 18 from the first.
if (centerX > 20)
{
Painter.drawImage(canvas, healthBarBack, centerX - healthBarBack.getWidth() / 2, centerY - healthBarBack.getHeight(), 20);
for (int j = 0; j < lives; j++)
{
Painter.drawImage(canvas, healthPip, centerX - 4 - healthPip.getWidth() / 2 + j * 3, centerY - 5 - healthPip.getHeight(), 20);
}
// A count of 10 starts 4 pixels further left than single-digit counts.
if (lives == 10)
{
Painter.drawNumber(canvas, healthDigits, lives, centerX - healthBarBack.getWidth() / 2 + 6, centerY - healthBarBack.getHeight() + 5, healthDigits.getWidth() / 10, healthDigits.getHeight(), 20);
}
else
{
Painter.drawNumber(canvas, healthDigits, lives, centerX - healthBarBack.getWidth() / 2 + 10, centerY - healthBarBack.getHeight() + 5, healthDigits.getWidth() / 10, healthDigits.getHeight(), 20);
}
}
else
{
// Near the left edge, the badge, pips and number are all shifted 10 pixels right.
Painter.drawImage(canvas, healthBarBack, centerX - healthBarBack.getWidth() / 2 + 10, centerY - healthBarBack.getHeight(), 20);
for (int j = 0; j < lives; j++)
{
Painter.drawImage(canvas, healthPip, centerX - 4 - healthPip.getWidth() / 2 + j * 3 + 10, centerY - 5 - healthPip.getHeight(), 20);
}
if (lives == 10)
{
Painter.drawNumber(canvas, healthDigits, lives, centerX - healthBarBack.getWidth() / 2 + 6 + 10, centerY - healthBarBack.getHeight() + 5, healthDigits.getWidth() / 10, healthDigits.getHeight(), 20);
}
else
{
Painter.drawNumber(canvas, healthDigits, lives, centerX - healthBarBack.getWidth() / 2 + 10 + 10, centerY - healthBarBack.getHeight() + 5, healthDigits.getWidth() / 10, healthDigits.getHeight(), 20);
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
// Shows the tower tray while dragging2 is set; otherwise, with boardPressed, the upgrade popup of
// the pressed cell.
if (dragging)
{
if (dragging2)
{
dialogPanel.drawAt(canvas, dialogX + 20, dialogY + 20);
if (items.size() != 0)
{
for (int j = 0; j < items.size(); j++)
{
// Items the player can afford use unitFrames, the rest unitAltFrames.
if (gold >= ((TrayItem)items.get(j)).cost)
{
Painter.drawImage(canvas, unitFrames[((TrayItem)items.get(j)).type], ((TrayItem)items.get(j)).x, ((TrayItem)items.get(j)).y, 20);
}
else
{
Painter.drawImage(canvas, unitAltFrames[((TrayItem)items.get(j)).type], ((TrayItem)items.get(j)).x, ((TrayItem)items.get(j)).y, 20);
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
Painter.drawScaled(canvas, upgradeEffect, ((Actor)units.get(j)).dirX, ((Actor)units.get(j)).dirY, ((Actor)units.get(j)).dirX, ((Actor)units.get(j)).dirY, Config.damageTable[((Actor)units.get(j)).kind][((Actor)units.get(j)).stepCount] / 50.0F * pressTicks / 5.0F, Config.damageTable[((Actor)units.get(j)).kind][((Actor)units.get(j)).stepCount] / 50.0F * pressTicks / 5.0F);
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
Painter.drawRotatedScaled(canvas, upgradeSpriteC, pressTicks * 72, ((Tile)cells.get(i)).column * 40 + 20, ((Tile)cells.get(i)).row * 40 + 20, pressTicks / 5.0F, pressTicks / 5.0F);
}
else
{
Painter.drawRotatedScaled(canvas, upgradeSpriteO, pressTicks * 72, ((Tile)cells.get(i)).column * 40 + 20, ((Tile)cells.get(i)).row * 40 + 20, pressTicks / 5.0F, pressTicks / 5.0F);
}
if (pressTicks == 5)
{
Painter.drawNumber(canvas, numberDigits, Config.costTable[((Actor)units.get(j)).kind][((Actor)units.get(j)).stepCount + 1], ((Tile)cells.get(i)).column * 40 + 40 + 13, ((Tile)cells.get(i)).row * 40 + 40 - 10, numberDigits.getWidth() / 10, numberDigits.getHeight(), 20);
// The refund is half of each step's cost paid so far, each halved with integer division; costs 100
// and 150 at step 1 give 50 + 75 = 125.
int refund = 0;
for (int n = 0; n <= ((Actor)units.get(j)).stepCount; n++)
{
refund += Config.costTable[((Actor)units.get(j)).kind][n] / 2;
}
Painter.drawNumber(canvas, numberDigits, refund, ((Tile)cells.get(i)).column * 40 + 15, ((Tile)cells.get(i)).row * 40 + 40 + 40 - 10, numberDigits.getWidth() / 10, numberDigits.getHeight(), 20);
}
}
else if (((Actor)units.get(j)).stepCount == 2)
{
// At step 2 no cost is drawn, and the sprite depends on the tower's alive flag.
if (((Actor)units.get(j)).alive)
{
Painter.drawRotatedScaled(canvas, upgradeSpriteG, pressTicks * 72, ((Tile)cells.get(i)).column * 40 + 20, ((Tile)cells.get(i)).row * 40 + 20, pressTicks / 5.0F, pressTicks / 5.0F);
}
else
{
Painter.drawRotatedScaled(canvas, upgradeSpriteK, pressTicks * 72, ((Tile)cells.get(i)).column * 40 + 20, ((Tile)cells.get(i)).row * 40 + 20, pressTicks / 5.0F, pressTicks / 5.0F);
}
if (pressTicks == 5)
{
int refund = 0;
for (int n = 0; n <= ((Actor)units.get(j)).stepCount; n++)
{
refund += Config.costTable[((Actor)units.get(j)).kind][n] / 2;
}
Painter.drawNumber(canvas, numberDigits, refund, ((Tile)cells.get(i)).column * 40 + 15, ((Tile)cells.get(i)).row * 40 + 40 + 40 - 10, numberDigits.getWidth() / 10, numberDigits.getHeight(), 20);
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
Painter.drawRotatedScaled(canvas, upgradeSpriteB, pressTicks * 72, ((Tile)cells.get(i)).column * 40 + 20, ((Tile)cells.get(i)).row * 40 + 20, pressTicks / 5.0F, pressTicks / 5.0F);
}
else
{
Painter.drawRotatedScaled(canvas, upgradeSpriteN, pressTicks * 72, ((Tile)cells.get(i)).column * 40 + 20, ((Tile)cells.get(i)).row * 40 + 20, pressTicks / 5.0F, pressTicks / 5.0F);
}
if (pressTicks == 5)
{
Painter.drawNumber(canvas, numberDigits, Config.costTable[((Actor)units.get(j)).kind][((Actor)units.get(j)).stepCount + 1], ((Tile)cells.get(i)).column * 40 + 40 + 13, ((Tile)cells.get(i)).row * 40 + 40 - 10, numberDigits.getWidth() / 10, numberDigits.getHeight(), 20);
int refund = 0;
for (int n = 0; n <= ((Actor)units.get(j)).stepCount; n++)
{
refund += Config.costTable[((Actor)units.get(j)).kind][n] / 2;
}
Painter.drawNumber(canvas, numberDigits, refund, ((Tile)cells.get(i)).column * 40 + 15, ((Tile)cells.get(i)).row * 40 - 10, numberDigits.getWidth() / 10, numberDigits.getHeight(), 20);
}
}
else if (((Actor)units.get(j)).stepCount == 2)
{
if (((Actor)units.get(j)).alive)
{
Painter.drawRotatedScaled(canvas, upgradeSpriteF, pressTicks * 72, ((Tile)cells.get(i)).column * 40 + 20, ((Tile)cells.get(i)).row * 40 + 20, pressTicks / 5.0F, pressTicks / 5.0F);
}
else
{
Painter.drawRotatedScaled(canvas, upgradeSpriteJ, pressTicks * 72, ((Tile)cells.get(i)).column * 40 + 20, ((Tile)cells.get(i)).row * 40 + 20, pressTicks / 5.0F, pressTicks / 5.0F);
}
if (pressTicks == 5)
{
int refund = 0;
for (int n = 0; n <= ((Actor)units.get(j)).stepCount; n++)
{
refund += Config.costTable[((Actor)units.get(j)).kind][n] / 2;
}
Painter.drawNumber(canvas, numberDigits, refund, ((Tile)cells.get(i)).column * 40 + 15, ((Tile)cells.get(i)).row * 40 - 10, numberDigits.getWidth() / 10, numberDigits.getHeight(), 20);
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
Painter.drawRotatedScaled(canvas, upgradeSpriteE, pressTicks * 72, ((Tile)cells.get(i)).column * 40 + 20, ((Tile)cells.get(i)).row * 40 + 20, pressTicks / 5.0F, pressTicks / 5.0F);
}
else
{
Painter.drawRotatedScaled(canvas, upgradeSpriteQ, pressTicks * 72, ((Tile)cells.get(i)).column * 40 + 20, ((Tile)cells.get(i)).row * 40 + 20, pressTicks / 5.0F, pressTicks / 5.0F);
}
if (pressTicks == 5)
{
Painter.drawNumber(canvas, numberDigits, Config.costTable[((Actor)units.get(j)).kind][((Actor)units.get(j)).stepCount + 1], ((Tile)cells.get(i)).column * 40 - 40 + 13, ((Tile)cells.get(i)).row * 40 + 40 - 10, numberDigits.getWidth() / 10, numberDigits.getHeight(), 20);
int refund = 0;
for (int n = 0; n <= ((Actor)units.get(j)).stepCount; n++)
{
refund += Config.costTable[((Actor)units.get(j)).kind][n] / 2;
}
Painter.drawNumber(canvas, numberDigits, refund, ((Tile)cells.get(i)).column * 40 + 15, ((Tile)cells.get(i)).row * 40 + 40 + 40 - 10, numberDigits.getWidth() / 10, numberDigits.getHeight(), 20);
}
}
else if (((Actor)units.get(j)).stepCount == 2)
{
if (((Actor)units.get(j)).alive)
{
Painter.drawRotatedScaled(canvas, upgradeSpriteI, pressTicks * 72, ((Tile)cells.get(i)).column * 40 + 20, ((Tile)cells.get(i)).row * 40 + 20, pressTicks / 5.0F, pressTicks / 5.0F);
}
else
{
Painter.drawRotatedScaled(canvas, upgradeSpriteM, pressTicks * 72, ((Tile)cells.get(i)).column * 40 + 20, ((Tile)cells.get(i)).row * 40 + 20, pressTicks / 5.0F, pressTicks / 5.0F);
}
if (pressTicks == 5)
{
int refund = 0;
for (int n = 0; n <= ((Actor)units.get(j)).stepCount; n++)
{
refund += Config.costTable[((Actor)units.get(j)).kind][n] / 2;
}
Painter.drawNumber(canvas, numberDigits, refund, ((Tile)cells.get(i)).column * 40 + 15, ((Tile)cells.get(i)).row * 40 + 40 + 40 - 10, numberDigits.getWidth() / 10, numberDigits.getHeight(), 20);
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
Painter.drawRotatedScaled(canvas, upgradeSpriteD, pressTicks * 72, ((Tile)cells.get(i)).column * 40 + 20, ((Tile)cells.get(i)).row * 40 + 20, pressTicks / 5.0F, pressTicks / 5.0F);
}
else
{
Painter.drawRotatedScaled(canvas, upgradeSpriteP, pressTicks * 72, ((Tile)cells.get(i)).column * 40 + 20, ((Tile)cells.get(i)).row * 40 + 20, pressTicks / 5.0F, pressTicks / 5.0F);
}
if (pressTicks == 5)
{
Painter.drawNumber(canvas, numberDigits, Config.costTable[((Actor)units.get(j)).kind][((Actor)units.get(j)).stepCount + 1], ((Tile)cells.get(i)).column * 40 - 40 + 13, ((Tile)cells.get(i)).row * 40 + 40 - 10, numberDigits.getWidth() / 10, numberDigits.getHeight(), 20);
int refund = 0;
for (int n = 0; n <= ((Actor)units.get(j)).stepCount; n++)
{
refund += Config.costTable[((Actor)units.get(j)).kind][n] / 2;
}
Painter.drawNumber(canvas, numberDigits, refund, ((Tile)cells.get(i)).column * 40 + 15, ((Tile)cells.get(i)).row * 40 - 10, numberDigits.getWidth() / 10, numberDigits.getHeight(), 20);
}
}
else if (((Actor)units.get(j)).stepCount == 2)
{
if (((Actor)units.get(j)).alive)
{
Painter.drawRotatedScaled(canvas, upgradeSpriteH, pressTicks * 72, ((Tile)cells.get(i)).column * 40 + 20, ((Tile)cells.get(i)).row * 40 + 20, pressTicks / 5.0F, pressTicks / 5.0F);
}
else
{
Painter.drawRotatedScaled(canvas, upgradeSpriteL, pressTicks * 72, ((Tile)cells.get(i)).column * 40 + 20, ((Tile)cells.get(i)).row * 40 + 20, pressTicks / 5.0F, pressTicks / 5.0F);
}
if (pressTicks == 5)
{
int refund = 0;
for (int n = 0; n <= ((Actor)units.get(j)).stepCount; n++)
{
refund += Config.costTable[((Actor)units.get(j)).kind][n] / 2;
}
Painter.drawNumber(canvas, numberDigits, refund, ((Tile)cells.get(i)).column * 40 + 15, ((Tile)cells.get(i)).row * 40 - 10, numberDigits.getWidth() / 10, numberDigits.getHeight(), 20);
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
Painter.drawRotatedScaled(canvas, upgradeSpriteReady, pressTicks * 72, ((Tile)cells.get(i)).column * 40 + 20, ((Tile)cells.get(i)).row * 40 + 20, pressTicks / 5.0F, pressTicks / 5.0F);
}
else
{
Painter.drawRotatedScaled(canvas, upgradeSpriteLocked, pressTicks * 72, ((Tile)cells.get(i)).column * 40 + 20, ((Tile)cells.get(i)).row * 40 + 20, pressTicks / 5.0F, pressTicks / 5.0F);
}
if (pressTicks == 5)
{
Painter.drawNumber(canvas, numberDigits, Config.costTable[((Actor)units.get(j)).kind][((Actor)units.get(j)).stepCount + 1], ((Tile)cells.get(i)).column * 40 + 40 + 13, ((Tile)cells.get(i)).row * 40 + 40 - 10, numberDigits.getWidth() / 10, numberDigits.getHeight(), 20);
int refund = 0;
for (int n = 0; n <= ((Actor)units.get(j)).stepCount; n++)
{
refund += Config.costTable[((Actor)units.get(j)).kind][n] / 2;
}
Painter.drawNumber(canvas, numberDigits, refund, ((Tile)cells.get(i)).column * 40 - 40 + 15, ((Tile)cells.get(i)).row * 40 + 40 - 10, numberDigits.getWidth() / 10, numberDigits.getHeight(), 20);
}
}
else if (((Actor)units.get(j)).stepCount == 2)
{
if (((Actor)units.get(j)).alive)
{
Painter.drawRotatedScaled(canvas, upgradeSpriteA, pressTicks * 72, ((Tile)cells.get(i)).column * 40 + 20, ((Tile)cells.get(i)).row * 40 + 20, pressTicks / 5.0F, pressTicks / 5.0F);
}
else
{
Painter.drawRotatedScaled(canvas, upgradeSpriteMax, pressTicks * 72, ((Tile)cells.get(i)).column * 40 + 20, ((Tile)cells.get(i)).row * 40 + 20, pressTicks / 5.0F, pressTicks / 5.0F);
}
if (pressTicks == 5)
{
int refund = 0;
for (int n = 0; n <= ((Actor)units.get(j)).stepCount; n++)
{
refund += Config.costTable[((Actor)units.get(j)).kind][n] / 2;
}
Painter.drawNumber(canvas, numberDigits, refund, ((Tile)cells.get(i)).column * 40 - 40 + 15, ((Tile)cells.get(i)).row * 40 + 40 - 10, numberDigits.getWidth() / 10, numberDigits.getHeight(), 20);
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
Painter.drawAlpha(255 - ((Effect)effects.get(k)).ageFrames * 20, canvas, ((Effect)effects.get(k)).label, ((Effect)effects.get(k)).x, ((Effect)effects.get(k)).y - 20 - ((Effect)effects.get(k)).ageFrames * 2);
Painter.drawFrameAlpha(255 - ((Effect)effects.get(k)).ageFrames * 20, canvas, ((Effect)effects.get(k)).digits, ((Effect)effects.get(k)).iconY, ((Effect)effects.get(k)).x + 5, ((Effect)effects.get(k)).y - 20 - ((Effect)effects.get(k)).ageFrames * 2, coinIcon.getWidth() / 11, coinIcon.getHeight());
((Effect)effects.get(k)).ageFrames++;
if (((Effect)effects.get(k)).ageFrames > 10)
{
effects.remove(k);
}
}
}
// The bar is anchored to the bottom of the 320-pixel screen, and gold is printed on it.
Painter.drawImage(canvas, bottomBar, 0, 320 - bottomBar.getHeight(), 20);
Painter.drawNumber(canvas, goldDigits, gold, 59, 303, goldDigits.getWidth() / 10, goldDigits.getHeight(), 3);
// Each button shows its background plus the default icon for a count of 0, or else its count from
// controller.
buttonA.draw(canvas);
if (!buttonAHighlighted && !busy)
{
Painter.drawImage(canvas, buttonBackground, buttonA.getX(), buttonA.getY() - 2, 20);
if (controller.keyA == 0)
{
Painter.drawImage(canvas, buttonIconDefault, buttonA.getX(), buttonA.getY() - 2, 20);
}
else
{
Painter.drawNumber(canvas, buttonDigits, controller.keyA, buttonA.getX() + 13, buttonA.getY() + 9, buttonDigits.getWidth() / 10, buttonDigits.getHeight(), 3);
}
}
buttonB.draw(canvas);
if (!buttonBHighlighted && !busy)
{
Painter.drawImage(canvas, buttonBackground, buttonB.getX(), buttonB.getY() - 2, 20);
if (controller.keyB == 0)
{
Painter.drawImage(canvas, buttonIconDefault, buttonB.getX(), buttonB.getY() - 2, 20);
}
else
{
Painter.drawNumber(canvas, buttonDigits, controller.keyB, buttonB.getX() + 13, buttonB.getY() + 9, buttonDigits.getWidth() / 10, buttonDigits.getHeight(), 3);
}
}
buttonC.draw(canvas);
if (!bombLocked && !busy)
{
Painter.drawImage(canvas, buttonBackground, buttonC.getX(), buttonC.getY() - 2, 20);
if (controller.keyC == 0)
{
Painter.drawImage(canvas, buttonIconDefault, buttonC.getX(), buttonC.getY() - 2, 20);
}
else
{
Painter.drawNumber(canvas, buttonDigits, controller.keyC, buttonC.getX() + 13, buttonC.getY() + 9, buttonDigits.getWidth() / 10, buttonDigits.getHeight(), 3);
}
}
buttonD.draw(canvas);
if (!bombLocked && !busy)
{
Painter.drawImage(canvas, buttonBackground, buttonD.getX(), buttonD.getY() - 2, 20);
if (controller.keyD == 0)
{
Painter.drawImage(canvas, buttonIconDefault, buttonD.getX(), buttonD.getY() - 2, 20);
}
else
{
Painter.drawNumber(canvas, buttonDigits, controller.keyD, buttonD.getX() + 13, buttonD.getY() + 9, buttonDigits.getWidth() / 10, buttonDigits.getHeight(), 3);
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
buttonE.draw(canvas);
if (!bombLocked && !busy)
{
Painter.drawImage(canvas, buttonBackground, buttonE.getX(), buttonE.getY() - 2, 20);
if (controller.keyE == 0)
{
Painter.drawImage(canvas, buttonIconDefault, buttonE.getX(), buttonE.getY() - 2, 20);
}
else
{
Painter.drawNumber(canvas, buttonDigits, controller.keyE, buttonE.getX() + 13, buttonE.getY() + 9, buttonDigits.getWidth() / 10, buttonDigits.getHeight(), 3);
}
}
nextWaveAnim.draw(canvas);
if (!bombLocked && !busy)
{
Painter.drawImage(canvas, buttonBackground, nextWaveAnim.getX(), nextWaveAnim.getY() - 2, 20);
if (controller.keyF == 0)
{
Painter.drawImage(canvas, buttonIconDefault, nextWaveAnim.getX(), nextWaveAnim.getY() - 2, 20);
}
else
{
Painter.drawNumber(canvas, buttonDigits, controller.keyF, nextWaveAnim.getX() + 13, nextWaveAnim.getY() + 9, buttonDigits.getWidth() / 10, buttonDigits.getHeight(), 3);
}
}
// Highlighted or locked buttons get the selection arrow below them in place of the badge.
if (buttonAHighlighted)
{
Painter.drawImage(canvas, selectArrow, buttonA.getX(), buttonA.getY() + 13, 33);
}
if (buttonBHighlighted)
{
Painter.drawImage(canvas, selectArrow, buttonB.getX(), buttonB.getY() + 13, 33);
}
if (bombLocked)
{
Painter.drawImage(canvas, selectArrow, buttonC.getX(), buttonC.getY() + 13, 33);
Painter.drawImage(canvas, selectArrow, buttonD.getX(), buttonD.getY() + 13, 33);
Painter.drawImage(canvas, selectArrow, buttonE.getX(), buttonE.getY() + 13, 33);
Painter.drawImage(canvas, selectArrow, nextWaveAnim.getX(), nextWaveAnim.getY() + 13, 33);
}
if (items2.size() != 0)
{
for (int i = 0; i < items2.size(); i++)
{
// Old obstacles blink before they disappear.
if (!((Obstacle)items2.get(i)).permanent && ((Obstacle)items2.get(i)).age > 200)
{
// Past age 200, a non-permanent obstacle is hidden on ages divisible by 3; it is hidden at 201 and
// 204 and shown at 202 and 203.
if (((Obstacle)items2.get(i)).age % 3 == 0)
{
((Obstacle)items2.get(i)).sprite.setVisible(false);
}
else
{
((Obstacle)items2.get(i)).sprite.setVisible(true);
}
}
((Obstacle)items2.get(i)).sprite.draw(canvas);
}
}
if (effectA != null)
{
effectA.draw(canvas);
}
if (bossButton != null)
{
bossButton.draw(canvas);
}
if (effectC != null)
{
effectC.draw(canvas);
}
// Intro chain: introAnim plays sound 5 at frame 8, then animSprite plays, then the fire sound loop
// starts. Each stage hands over by setting the next flag when it finishes.
if (menuActive)
{
introAnim.drawAt(canvas, 240, 160);
if (introAnim.getFrame() == 8 && !soundMuted)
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
if (controller.waveCount != 0 && finalWaveShown)
{
finalWaveAnim.drawAt(canvas, 240, 135);
if (controller.waveCount >= 24)
{
finalWaveShown = false;
}
}
if (hudVisible)
{
Painter.drawImage(canvas, menuBackdrop, 240, 160, 3);
menuButton1.draw(canvas);
menuButton2.draw(canvas);
menuButton3.draw(canvas);
soundButton.draw(canvas);
musicButton.draw(canvas);
menuButton4.draw(canvas);
}
// On the first frame, lives of 10, 5 to 9 or fewer than 5 pick animation 0, 1 or 2. Once that
// finishes, 3, 4 or 5 for the same bands is set and drawn on every frame.
if (bonusReady)
{
Painter.fillRect(canvas, 0, 0, 480, 320, -2013265920);
Painter.drawImage(canvas, winBanner, 240, 160, 3);
if (!resultSoundPlayed)
{
if (lives == 10)
{
victoryButtons.setAction(0);
}
else if (lives >= 5)
{
victoryButtons.setAction(1);
}
else if (lives < 5)
{
victoryButtons.setAction(2);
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
victoryButtons.setAction(3);
}
else if (lives >= 5)
{
victoryButtons.setAction(4);
}
else if (lives < 5)
{
victoryButtons.setAction(5);
}
victoryButtons.draw(canvas);
}
prevButton.draw(canvas);
noButton.draw(canvas);
}
else if (gameLost)
{
// The loss screen shows only when the victory screen does not.
Painter.fillRect(canvas, 0, 0, 480, 320, -2013265920);
Painter.drawImage(canvas, loseBanner, 240, 160, 3);
loseAnim.draw(canvas);
resultBadge.draw(canvas);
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
Painter.drawImage(canvas, transitionBackdrop, 240, 160, 3);
// The mask turns 18 degrees per frame, one full turn every 20 frames.
Painter.drawRotated(canvas, frameIndex * 18, 240, 160, transitionMask);
if (frameIndex <= 20)
{
if (frameIndex <= 5)
{
// Each image starts near 3.0 and shrinks by 0.1 per frame, so frameIndex 3 gives 2.7; from the
// sixth frame of its slot it is drawn at 1.0.
Painter.drawScaled(canvas, overlayBitmap, 240, 160, 240, 160, 3.0F - frameIndex * 0.1F, 3.0F - frameIndex * 0.1F);
}
else
{
Painter.drawScaled(canvas, overlayBitmap, 240, 160, 240, 160, 1.0F, 1.0F);
}
}
else if (frameIndex > 20 && frameIndex <= 40)
{
if (frameIndex <= 25)
{
Painter.drawScaled(canvas, pauseBitmap, 240, 160, 240, 160, 3.0F - (frameIndex - 20) * 0.1F, 3.0F - (frameIndex - 20) * 0.1F);
}
else
{
Painter.drawScaled(canvas, pauseBitmap, 240, 160, 240, 160, 1.0F, 1.0F);
}
}
else if (frameIndex > 40 && frameIndex <= 60)
{
if (frameIndex <= 45)
{
Painter.drawScaled(canvas, transitionClose, 240, 160, 240, 160, 3.0F - (frameIndex - 40) * 0.1F, 3.0F - (frameIndex - 40) * 0.1F);
}
else
{
Painter.drawScaled(canvas, transitionClose, 240, 160, 240, 160, 1.0F, 1.0F);
}
}
else if (frameIndex > 60 && frameIndex <= 70)
{
if (frameIndex <= 65)
{
Painter.drawScaled(canvas, transitionEnd, 240, 160, 240, 160, 3.0F - (frameIndex - 60) * 0.1F, 3.0F - (frameIndex - 60) * 0.1F);
}
else
{
Painter.drawScaled(canvas, transitionEnd, 240, 160, 240, 160, 1.0F, 1.0F);
// At frame 70 the battle starts, and the tutorial page opens when the level's first waveTable
// entry is not -1. All transition bitmaps are released here, which is why this block runs only
// while inBattle is false.
if (frameIndex >= 70)
{
inBattle = true;
frameIndex = 0;
if (Config.waveTable[levelIndex][0] != -1)
{
dialogOpen = true;
}
Painter.recycle(overlayBitmap);
Painter.recycle(pauseBitmap);
Painter.recycle(transitionClose);
Painter.recycle(transitionEnd);
Painter.recycle(transitionBackdrop);
Painter.recycle(transitionMask);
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
Painter.drawImage(canvas, statsPanelBg, 35, 13, 20);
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
Painter.drawImage(canvas, towerImageA, 305, 120, 3);
break;
case 1:
towerAnimB.draw(canvas);
Painter.drawImage(canvas, towerImageB, 305, 120, 3);
break;
case 2:
towerAnimC.draw(canvas);
Painter.drawImage(canvas, towerImageC, 305, 120, 3);
break;
case 3:
towerAnimD.draw(canvas);
Painter.drawImage(canvas, towerImageD, 305, 120, 3);
break;
case 4:
towerAnimE.draw(canvas);
Painter.drawImage(canvas, towerImageE, 305, 120, 3);
break;
case 5:
towerAnimF.draw(canvas);
Painter.drawImage(canvas, towerImageF, 305, 120, 3);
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
Painter.fillRect(canvas, 0, 0, 480, 320, -2013265920);
if (pageZoomStep < 2)
{
pageZoomStep++;
Painter.drawCentered(canvas, background, 0, 3.0F - pageZoomStep * 1.0F, 3.0F - pageZoomStep * 1.0F);
Painter.drawCentered(canvas, animFrames[Config.waveTable[levelIndex][tutorialPage]], 0, 3.0F - pageZoomStep * 1.0F, 3.0F - pageZoomStep * 1.0F);
}
else
{
Painter.drawCentered(canvas, background, 0, 1.0F, 1.0F);
Painter.drawCentered(canvas, animFrames[Config.waveTable[levelIndex][tutorialPage]], 0, 1.0F, 1.0F);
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
if (isPaused)
{
Painter.fillRect(canvas, 0, 0, 480, 320, -2013265920);
Painter.drawImage(canvas, pagePanel, 240, 170, 3);
Painter.drawImage(canvas, pageTitleImage, 240, 55, 3);
// The arrow's action is reset only when it is outside the pair that belongs to the page, so a
// running action 3 or 1 is left to play.
switch (overlayState)
{
case 0:
Painter.drawImage(canvas, pageNextImage, 240, 170, 3);
if (pageArrow.getAction() != 2 && pageArrow.getAction() != 3)
{
pageArrow.setAction(2);
}
pageArrow.setPosition(pagePanel.getWidth() / 2 + 240 + 8, 170);
pageArrow.draw(canvas);
break;
case 1:
Painter.drawImage(canvas, pagePrevImage, 240, 170, 3);
if (pageArrow.getAction() != 0 && pageArrow.getAction() != 1)
{
pageArrow.setAction(0);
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
Painter.drawImage(canvas, comboImageA, 246, 166, 3);
}
else if (comboStep % 3 == 0)
{
Painter.drawImage(canvas, comboImageA, 252, 160, 3);
}
else if (comboStep % 2 == 0)
{
Painter.drawImage(canvas, comboImageA, 246, 154, 3);
}
else if (comboStep % 1 == 0)
{
Painter.drawImage(canvas, comboImageA, 240, 160, 3);
}
}
else
{
Painter.drawImage(canvas, comboImageA, 240, 160, 3);
}

if (comboStep > 1)
{
Painter.drawImage(canvas, comboImageB, 240, 150, 3);
}
if (comboStep > 6)
{
Painter.drawImage(canvas, comboImageC, 240, 240, 3);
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
Painter.fillRect(canvas, 0, 0, 480, 320, -1879048192);
}
if (units.size() != 0)
{
for (int i = 0; i < units.size(); i++)
{
if (((Actor)units.get(i)).ultimateActive)
{
if (!((Actor)units.get(i)).ultimateIntro.isFinished())
{
if (((Actor)units.get(i)).ultimateIntro.getTick() == 1 && !soundMuted)
{
GameContext.soundManager.playSound(3);
}
// The intro backdrop receives introFrame * 2, a value that grows by 2 per frame.
Painter.drawCentered(canvas, introFrameImage, introFrame * 2, 1.0F, 1.0F);
introFrame++;
((Actor)units.get(i)).ultimateIntro.drawAt(canvas, 240, 160);
}
else if (!((Actor)units.get(i)).ultimateAnim.isFinished())
{
// Type 3 enemies that carry this tower's id are drawn under the ultimate animation.
for (int j = 0; j < enemies.size(); j++)
{
if (((Enemy)enemies.get(j)).type == 3 && ((Enemy)enemies.get(j)).id == ((Actor)units.get(i)).id && ((Enemy)enemies.get(j)).sprite != null)
{
((Enemy)enemies.get(j)).sprite.draw(canvas);
}
}
// Setting alive keeps the tower out of the first tower pass while the ultimate plays.
if (!((Actor)units.get(i)).alive)
{
((Actor)units.get(i)).alive = true;
}
((Actor)units.get(i)).ultimateAnim.drawAt(canvas, ((Actor)units.get(i)).dirX, ((Actor)units.get(i)).dirY + 10);
if (((Actor)units.get(i)).ultimateAnim.getTick() == 1 && !soundMuted)
{
GameContext.soundManager.playSound(3);
}
// At tick 11 a type 3 Enemy is added at the tower, 15 pixels lower, or 25 for kinds 6, 8, 9 and
// 10. It takes the tower's id, 10000 hp, no bounty, attack, defense or speed, and the tower's tile
// index as spriteKind.
if (((Actor)units.get(i)).ultimateAnim.getTick() == 11)
{
int kind = ((Actor)units.get(i)).kind;
Enemy enemy = new Enemy(3, ((Actor)units.get(i)).kind);
if (kind != 6 && kind != 8 && kind != 9 && kind != 10)
{
enemy.sprite.setPosition(((Actor)units.get(i)).dirX, ((Actor)units.get(i)).dirY + 15);
}
else
{
enemy.sprite.setPosition(((Actor)units.get(i)).dirX, ((Actor)units.get(i)).dirY + 25);
}

enemy.id = ((Actor)units.get(i)).id;
enemy.bounty = 0;
enemy.hp = 10000;
enemy.maxHp = 100000;
enemy.attack = 0;
enemy.defense = 0;
enemy.moveSpeed = 0;
enemy.spriteKind = ((Actor)units.get(i)).hp;
enemies.add(enemy);
}
}
else
{
((Actor)units.get(i)).ultimateActive = false;
// Once both animations have finished, the tower's ultimate and the whole sequence are cleared.
aborted = false;
}
// On level 0 in phase 12, the tutorial banner is drawn again over the dimmed layer.
if (levelIndex == 0 && phase == 12 && bombLocked)
{
Painter.drawImage(canvas, bannerImage, 270, phase2 * 30 - 150, 20);
Painter.drawImage(canvas, phaseBannerJ, 290, phase2 * 30 - 87, 20);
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
Painter.drawImage(canvas, flashImage, flashX, flashY, 3);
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
if (!controller.levelCleared[levelIndex])
{
controller.levelCleared[levelIndex] = true;
GameContext savedContext = _Project.instance.gameView.gameContext;
GameContext.soundManager.saveData(_Project.instance.gameView.gameContext);
}
levelUpShown = false;
levelUpTimer = 0;
}
}

// Drops are drawn on their 40-pixel cells under the first flag set among hasPendingMove, showDrops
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
Painter.drawImage(canvas, flashOverlay, 240, 160, 3);
}
}
}
else if (showDrops)
{
((Drop)pendingSpawns.get(k)).sprite.drawAt(canvas, ((Drop)pendingSpawns.get(k)).column * 40 + 20, ((Drop)pendingSpawns.get(k)).row * 40 + 20);
if (flashActive)
{
Painter.drawImage(canvas, flashOverlay, 240, 160, 3);
}
}
else if (canAct)
{
((Drop)pendingSpawns.get(k)).sprite.drawAt(canvas, ((Drop)pendingSpawns.get(k)).column * 40 + 20, ((Drop)pendingSpawns.get(k)).row * 40 + 20);
if (flashActive)
{
Painter.drawImage(canvas, flashOverlay, 240, 160, 3);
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
Painter.drawImage(canvas, hitFlashA, 240, 160, 3);
}
else
{
noMoves = false;
}
}
if (finished)
{
if (flashActive)
{
Painter.drawImage(canvas, hitFlashB, 240, 160, 3);
}
else
{
finished = false;
}
}
if (allMatched)
{
if (flashActive)
{
Painter.drawImage(canvas, hitFlashC, 240, 160, 3);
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
Painter.drawImage(canvas, hitFlashD, 240, 160, 3);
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
Painter.drawImage(canvas, hitFlashE, 240, 160, 3);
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
Painter.drawImage(canvas, hitFlashF, 240, 160, 3);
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
Painter.drawImage(canvas, hitFlashG, 240, 160, 3);
}
else
{
bombWarning = false;
}
}
// Tutorial overlay of the first level: the banner slides in and out, and the hand points at the current target.
tutorial:
if (levelIndex == 0 && inBattle && bannerShown && !dialogOpen && bombLocked)
{
// The banner slides in 30 pixels per frame for 5 frames, from y -150 to 0, and refreshPending
// slides it back out. When it is back at 0, the bounce resets and the overlay closes, except in
// phase 9.
if (bannerVisible)
{
phase2++;
if (phase2 >= 5)
{
bannerVisible = false;
}
}
else if (refreshPending)
{
phase2--;
if (phase2 <= 0)
{
sparkleX = 0;
sparkleY = 0;
phase2 = 0;
refreshPending = false;
if (phase != 9)
{
bannerShown = false;
}
}
}
// Cases that end with break tutorial skip the closing phaseBannerJ draw. Cases 11 and 12 use a
// plain break, which only leaves the switch, so they draw that banner.
switch (phase)
{
case 0:
if (!tutorialStep1Done)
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
Painter.drawImage(canvas, pointerImage, sparkleX + 170 - sparkleY, sparkleX + 170 - sparkleY, 20);
}
else
{
dialogPanel.drawAt(canvas, 180, 180);
if (items.size() != 0)
{
for (int i = 0; i < items.size(); i++)
{
Painter.drawImage(canvas, unitFrames[((TrayItem)items.get(i)).type], i * 50 + 130, 120, 20);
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
Painter.drawImage(canvas, pointerImage, sparkleX + 150 - sparkleY, sparkleX + 140 - sparkleY, 20);
}
Painter.drawImage(canvas, bannerImage, 270, phase2 * 30 - 150, 20);
Painter.drawImage(canvas, phaseBannerA, 290, phase2 * 30 - 87, 20);
break tutorial;

case 1:
// Once step 2 is done, the pressed tile's popup is drawn as in the default board case, and the
// hand moves to 220, 180.
if (tutorialStep2Done)
{
for (int i = 0; i < units.size(); i++)
{
if (((Actor)units.get(i)).hp == popupType)
{
Painter.drawScaled(canvas, upgradeEffect, ((Actor)units.get(i)).dirX, ((Actor)units.get(i)).dirY, ((Actor)units.get(i)).dirX, ((Actor)units.get(i)).dirY, Config.damageTable[((Actor)units.get(i)).kind][((Actor)units.get(i)).stepCount] / 50.0F * pressTicks / 5.0F, Config.damageTable[((Actor)units.get(i)).kind][((Actor)units.get(i)).stepCount] / 50.0F * pressTicks / 5.0F);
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
Painter.drawRotatedScaled(canvas, upgradeSpriteReady, pressTicks * 72, ((Tile)cells.get(i)).column * 40 + 20, ((Tile)cells.get(i)).row * 40 + 20, pressTicks / 5.0F, pressTicks / 5.0F);
}
else
{
Painter.drawRotatedScaled(canvas, upgradeSpriteLocked, pressTicks * 72, ((Tile)cells.get(i)).column * 40 + 20, ((Tile)cells.get(i)).row * 40 + 20, pressTicks / 5.0F, pressTicks / 5.0F);
}
if (pressTicks == 5)
{
Painter.drawNumber(canvas, numberDigits, Config.costTable[((Actor)units.get(j)).kind][((Actor)units.get(j)).stepCount + 1], ((Tile)cells.get(i)).column * 40 + 40 + 13, ((Tile)cells.get(i)).row * 40 + 40 - 10, numberDigits.getWidth() / 10, numberDigits.getHeight(), 20);
int refund = 0;
for (int n = 0; n <= ((Actor)units.get(j)).stepCount; n++)
{
refund += Config.costTable[((Actor)units.get(j)).kind][n] / 2;
}
Painter.drawNumber(canvas, numberDigits, refund, ((Tile)cells.get(i)).column * 40 - 40 + 15, ((Tile)cells.get(i)).row * 40 + 40 - 10, numberDigits.getWidth() / 10, numberDigits.getHeight(), 20);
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
Painter.drawImage(canvas, pointerImage, sparkleX + 220 - sparkleY, sparkleX + 180 - sparkleY, 20);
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
Painter.drawImage(canvas, pointerImage, sparkleX + 180 - sparkleY, sparkleX + 180 - sparkleY, 20);
}
Painter.drawImage(canvas, bannerImage, 270, phase2 * 30 - 150, 20);
Painter.drawImage(canvas, phaseBannerB, 290, phase2 * 30 - 87, 20);
break tutorial;

case 2:
Painter.drawImage(canvas, bannerImage, 270, phase2 * 30 - 150, 20);
Painter.drawImage(canvas, phaseBannerC, 290, phase2 * 30 - 87, 20);
break tutorial;

case 3:
// Obstacles are drawn and aged here. Each moves 5 right and 10 up per frame for 3 frames, then 5
// right and 10 down for 3, ending 30 pixels right at its starting height, and the hand follows it.
for (int i = 0; i < items2.size(); i++)
{
((Obstacle)items2.get(i)).sprite.draw(canvas);
}

int lastX = 0;
for (int l = 0; l < items2.size(); l++)
{
((Obstacle)items2.get(l)).age++;
if (((Obstacle)items2.get(l)).age <= 3)
{
((Obstacle)items2.get(l)).sprite.move(5.0, -10.0);
}
else if (((Obstacle)items2.get(l)).age <= 6)
{
((Obstacle)items2.get(l)).sprite.move(5.0, 10.0);
}
tutorialHand.drawAt(canvas, ((Obstacle)items2.get(l)).sprite.getX(), ((Obstacle)items2.get(l)).sprite.getY() - ((Obstacle)items2.get(l)).sprite.getHeight() / 2);
int obstacleX = ((Obstacle)items2.get(l)).sprite.getX();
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
Painter.drawImage(canvas, pointerImage, ((Obstacle)items2.get(l)).sprite.getX() + sparkleX - sparkleY, ((Obstacle)items2.get(l)).sprite.getY() - ((Obstacle)items2.get(l)).sprite.getHeight() / 2 + sparkleX - sparkleY, 20);
lastX = obstacleX;
}

// If the last obstacle ends right of x 240, the banner is drawn on the left side instead.
if (lastX <= 240)
{
Painter.drawImage(canvas, bannerImage, 270, phase2 * 30 - 150, 20);
Painter.drawImage(canvas, phaseBannerD, 290, phase2 * 30 - 87, 20);
break tutorial;
}
Painter.drawImage(canvas, bannerImage, 60, phase2 * 30 - 150, 20);
Painter.drawImage(canvas, phaseBannerD, 80, phase2 * 30 - 87, 20);
break tutorial;

case 4:
// advancePathEntries is called on every frame of phase 4.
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
Painter.drawImage(canvas, pointerImage, sparkleX + 200 - sparkleY, sparkleX + 300 - sparkleY, 20);
Painter.drawImage(canvas, bannerImage, 270, phase2 * 30 - 150, 20);
Painter.drawImage(canvas, phaseBannerE, 290, phase2 * 30 - 87, 20);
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
Painter.drawImage(canvas, pointerImage, sparkleX + 180 - sparkleY, sparkleX + 100 - sparkleY, 20);
Painter.drawImage(canvas, bannerImage, 270, phase2 * 30 - 150, 20);
Painter.drawImage(canvas, phaseBannerF, 290, phase2 * 30 - 87, 20);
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
Painter.drawImage(canvas, pointerImage, sparkleX + 80 - sparkleY, sparkleX + 80 - sparkleY, 20);
Painter.drawImage(canvas, bannerImage, 270, phase2 * 30 - 150, 20);
Painter.drawImage(canvas, phaseBannerG, 290, phase2 * 30 - 87, 20);
break tutorial;

case 7:
// The hand points at the lives badge, and the banner moves to the left.
tutorialHand.drawAt(canvas, centerX, centerY - 30);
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
Painter.drawImage(canvas, pointerImage, centerX + sparkleX - sparkleY, centerY - 30 + sparkleX - sparkleY, 20);
Painter.drawImage(canvas, bannerImage, 30, phase2 * 30 - 150, 20);
Painter.drawImage(canvas, phaseBannerH, 50, phase2 * 30 - 87, 20);
break tutorial;

case 8:
// Phases 8 to 10 aim the hand at fixed points offset by half the size of the stats panel buttons.
tutorialHand.drawAt(canvas, btnTypeAll.getWidth() / 2 + 100, btnTypeAll.getHeight() / 2 + 215);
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
Painter.drawImage(canvas, pointerImage, btnTypeAll.getWidth() / 2 + 100 + sparkleX - sparkleY, btnTypeAll.getHeight() / 2 + 215 + sparkleX - sparkleY, 20);
Painter.drawImage(canvas, bannerImage, 270, phase2 * 30 - 150, 20);
Painter.drawImage(canvas, phaseBannerI, 290, phase2 * 30 - 87, 20);
break tutorial;

case 9:
tutorialHand.drawAt(canvas, btnStart.getWidth() / 2 + 235, btnStart.getHeight() / 2 + 155);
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
Painter.drawImage(canvas, pointerImage, btnStart.getWidth() / 2 + 235 + sparkleX - sparkleY, btnStart.getHeight() / 2 + 155 + sparkleX - sparkleY, 20);
break tutorial;

case 10:
tutorialHand.drawAt(canvas, btnPause.getWidth() / 2 + 424, btnPause.getHeight() / 2 + 20);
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
Painter.drawImage(canvas, pointerImage, btnPause.getWidth() / 2 + 424 + sparkleX - sparkleY, btnPause.getHeight() / 2 + 20 + sparkleX - sparkleY, 20);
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
Painter.drawImage(canvas, pointerImage, sparkleX + 110 - sparkleY, sparkleX + 300 - sparkleY, 20);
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
Painter.drawImage(canvas, pointerImage, sparkleX + 180 - sparkleY, sparkleX + 100 - sparkleY, 20);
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
Painter.drawImage(canvas, bannerImage, 270, phase2 * 30 - 150, 20);
Painter.drawImage(canvas, phaseBannerJ, 290, phase2 * 30 - 87, 20);
}
// Drawn last, above every other layer.
if (extraFlag)
{
Painter.drawImage(canvas, bitmapT, 0, 0, 20);
btnUpgrade.draw(canvas);
}
}


}

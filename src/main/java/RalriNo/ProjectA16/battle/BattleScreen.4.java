/*
 * Keeps the battle screen's sprites, bitmaps, buttons and counters in static fields shared across
 * the game, plus a few per-instance values. resetForMode is the exit path for a screen mode. It
 * picks a branch by the byte it gets, hands bitmaps to ImageUtil.recycle, nulls sprite and button
 * references, zeroes counters and empties the scene lists, and it always ends by asking for
 * garbage collection. drawStripedBand paints horizontal bands on a 480-by-320 canvas through
 * ImageUtil.drawStrip. sortEntriesByOrder builds an index permutation in order[] alongside the
 * sorted keys in sortKeys[].
 */
package RalriNo.ProjectA16.battle;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import com.game.core.util.ImageUtil;
import com.game.engine.graphics.Button;
import com.game.engine.graphics.Sprite;

import java.lang.reflect.Array;
import java.util.ArrayList;

/**
 * Nearly every field is static, so its value is shared by all code that reads BattleScreen,
 * whichever instance triggered a reset.
 */
public final class BattleScreen {
	/**
	 * Battle phase; the mode-3 branch of resetForMode sets it back to 0.
	 */
	public static int phase;
	/**
	 * Static counter that only the mode-22 branch of resetForMode zeroes.
	 */
	public static int comboCount;
	public static Sprite bonusSprite;
	/**
	 * Mode-3 teardown reloads this from GameConfig.goldTable at levelIndex, so gold does not carry
	 * over between battles.
	 */
	public static int gold;
	/**
	 * Set back to a fixed 10 on mode-3 teardown, while difficulty below returns to 0 at the same
	 * time.
	 */
	public static int lives;
	public static int difficulty;
	public static Sprite buildSlotSprite;
	/**
	 * Used as the index into GameConfig.goldTable during mode-3 teardown, so it must stay within
	 * that table's bounds or the reset throws ArrayIndexOutOfBoundsException.
	 */
	public static int levelIndex;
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
	public static Sprite goldZSprite;
	public static Sprite brickSprite;
	public static Sprite itemIconSprite;
	/**
	 * Needs at least 12 slots, because mode-3 teardown nulls indices 0 through 11 without checking
	 * the length.
	 */
	public static Sprite[] cellSprites;
	public static Sprite unitImageA;
	public static Sprite unitImageB;
	public static Sprite unitImageC;
	public static Sprite unitImageD;
	public static Sprite unitImageE;
	public static Sprite unitImageF;
	public static Sprite unitImageG;
	public static Sprite unitImageH;
	public static Sprite unitImageI;
	public static Sprite unitImageJ;
	public static Sprite unitImageK;
	public static Sprite unitImageL;
	public static Sprite unitImageM;
	public static Sprite unitImageN;
	public static Sprite unitImageO;
	public static Sprite unitImageP;
	public static Sprite unitImageQ;
	public static Sprite unitImageR;
	public static Sprite unitImageS;
	public static Sprite unitShadowA;
	public static Sprite unitShadowB;
	public static Sprite unitShadowC;
	public static Sprite unitShadowD;
	public static Sprite unitShadowE;
	public static Sprite unitShadowF;
	public static Sprite itemSpriteA;
	public static Sprite itemSpriteB;
	public static Sprite itemSpriteC;
	public static Sprite itemSpriteD;
	public static Sprite itemSpriteE;
	public static Sprite itemSpriteF;
	public static Sprite itemSpriteG;
	public static Sprite itemSpriteH;
	public static Sprite itemSpriteI;
	public static Sprite itemSpriteJ;
	public static Sprite itemSpriteK;
	public static Sprite itemSpriteL;
	/**
	 * Mode-3 teardown replaces faceFrames with a new 3-by-4 array and each of the other tables
	 * with a new 3-by-3 array.
	 */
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
	public static Bitmap huojianBaseBitmap;
	public static Sprite skillSpriteN;
	public static Sprite skillSpriteO;
	public static Sprite skillSpriteP;
	public static Sprite skillSpriteQ;
	public static Sprite skillSpriteR;
	public static Sprite skillSpriteS;
	public static Sprite skillSpriteT;
	public static Sprite skillSpriteU;
	public static Sprite skillSpriteV;
	public static Sprite skillSpriteW;
	public static Sprite skillSpriteX;
	public static Sprite skillSpriteY;
	public static Sprite skillSpriteZ;
	public static Sprite unitAnimA;
	public static Sprite unitAnimB;
	public static Sprite unitAnimC;
	public static Sprite unitAnimD;
	public static Sprite unitAnimE;
	public static Sprite unitAnimF;
	public static Sprite unitAnimG;
	public static Sprite unitAnimH;
	public static Sprite unitAnimI;
	public static Sprite skillSpriteA;
	public static Sprite skillSpriteB;
	public static Sprite skillSpriteC;
	public static Sprite skillSpriteD;
	public static Sprite skillSpriteE;
	public static Sprite skillSpriteF;
	public static Sprite skillSpriteG;
	public static Sprite skillSpriteH;
	public static Sprite skillSpriteI;
	public static Sprite skillSpriteJ;
	public static Sprite skillSpriteK;
	public static Sprite skillSpriteL;
	public static Sprite skillSpriteM;
	public static Sprite goalSprite;
	public static Button introPanel;
	public static Button notAloneFightSprite;
	public static Sprite exitSprite;
	public static Sprite levelSprite;
	public static Sprite rewardSpriteA;
	public static Sprite rewardSpriteB;
	public static Sprite rewardSpriteC;
	public static Bitmap healthBarImage;
	public static Bitmap frameBitmap;
	public static Button btnUpgrade;
	public static Bitmap iconBitmap;
	/**
	 * Per-instance HUD offset, zeroed by mode-3 teardown.
	 */
	public int hudOffset;
	/**
	 * Permutation filled by sortEntriesByOrder, where order[k] is the entry index whose key sits
	 * at sortKeys[k].
	 */
	public int[] order;
	public int[] sortKeys;
	/**
	 * Per-instance bitmap recycled by the mode-22 branch; mode 3 recycles the static iconBitmap
	 * instead.
	 */
	public Bitmap icon;
	public Button mainButton;

	// Draws full-width horizontal strips, one per row of height tile; each strip's height
	// depends on how far its row is from rows. With mask set the rows run from the top,
	// otherwise from the bottom of the 320-pixel-high screen.
	static void drawStripedBand(Canvas c, int tile, int step, int alpha, int rows, boolean mask) {
		// Integer division of the 320-pixel height gives the row count, so tile must be positive
		// (0 throws ArithmeticException). A tile that doesn't divide 320, such as 48, gives 6 rows
		// and leaves the last 32 pixels unpainted.
		int cols = 320 / tile;
		if (mask) {
			// Mask mode centres each strip on its row's midpoint, i * tile + half. Heights grow by
			// step per row going down: with tile 32, step 3 and rows 10, row 0 gets h 2 at y 15
			// and row 9 gets h 29 at y 290.
			int half = tile / 2;
			for (int i = 0; i < cols; i++) {
				// When (rows - i) * step exceeds tile, h turns negative and is passed to drawStrip
				// as is.
				int h = tile - (rows - i) * step;
				ImageUtil.drawStrip(c, 0, i * tile + half - h / 2, 480, h, alpha);
			}
			return;
		}
		// Unmasked mode counts rows upward from the bottom: the first strip centres on 320 - tile
		// / 2 and each next one sits tile pixels higher.
		int bottom = 320 - tile / 2;
		for (int i = 0; i < cols; i++) {
			// Height shrinks by step per row going up. With tile 32, step 3 and rows 10, i 0 is 30
			// high at y 289 and i 9 is 3 high at y 15; the width is always the fixed 480.
			int h = (rows - i) * step;
			ImageUtil.drawStrip(c, 0, bottom - i * tile - h / 2, 480, h, alpha);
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
				this.sortKeys[j] = ((Frame) _Project.instance.gameView.sceneData.lanes2.get(j)).dpi;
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
		// Only the mode-22 branch uses this, as the counter of its stripE loop.
		int index = 0;
		// Mode codes with no case fall to default and release nothing, but they still reach the
		// System.gc() call at the end.
		switch (prevMode) {
		case 0:
			ImageUtil.recycle(frame);
			break;
		// Modes 12 and 23 do the same work: they drop only the two tower title references.
		case 12:
			towerTitle = null;
			towerSubtitle = null;
			break;
		// Mode 2 recycles the page images and both blink sprites, drops the banner and panel
		// references, and clears the menu flags and the delay counter.
		case 2:
			ImageUtil.recycle(pagePanel);
			ImageUtil.recycle(pageTitleImage);
			ImageUtil.recycle(backdrop);
			ImageUtil.recycle(blinkSprites[0]);
			ImageUtil.recycle(blinkSprites[1]);
			imageIndex = 0;
			bannerA = null; bannerB = null; bannerC = null; bannerD = null; bannerE = null;
			panelA = null; panelB = null; panelC = null;
			ImageUtil.recycle(helpButton);
			menuOpen = false;
			rowOverflow = false;
			delayTicks = 0;
			break;
		case 23:
			towerTitle = null;
			towerSubtitle = null;
			break;
		// Mode 3 is the full battle teardown. It releases the battle images, nulls sprites and
		// buttons, and puts gold, lives, difficulty, bonuses, phase and wave counters back to
		// their start values for the next battle.
		case 3:{
			ImageUtil.recycle(pagePanel);
			ImageUtil.recycle(pageTitleImage);
			footerLeft = null;
			GameView view = _Project.instance.gameView;
			// Restores the static GameView frame delay to 20.
			GameView.frameDelay = 20;
			footerMid = null;
			footerRight = null;
			paused = false; bossDefeated = false; dialogOpen = false;
			bannerShown = false; bannerPending = false; busy = false;
			sparkleY = 0; sparkleX = 0; phase2 = 0;
			titleFinished = false;
			hudOffset = 0;
			ImageUtil.recycle(overlayBitmap); ImageUtil.recycle(pauseBitmap);
			ImageUtil.recycle(transitionClose); ImageUtil.recycle(transitionEnd);
			ImageUtil.recycle(transitionBackdrop); ImageUtil.recycle(transitionMask);
			ImageUtil.recycle(flashImage);
			// GameHost is reset here, and the mode-22 branch resets it again.
			GameHost.instance.reset();
			playerSprite = null; phase = 0;
			ImageUtil.recycle(pointerImage);
			ImageUtil.recycle(bannerImage); ImageUtil.recycle(selectArrow);
			ImageUtil.recycle(phaseBannerA); ImageUtil.recycle(phaseBannerB); ImageUtil.recycle(phaseBannerC); ImageUtil.recycle(phaseBannerC);
			ImageUtil.recycle(phaseBannerD); ImageUtil.recycle(phaseBannerE); ImageUtil.recycle(phaseBannerF); ImageUtil.recycle(phaseBannerG);
			ImageUtil.recycle(phaseBannerH); ImageUtil.recycle(phaseBannerI); ImageUtil.recycle(phaseBannerJ);
			resultSoundPlayed = false; gameLost = false; dialogShown = false;
			centerX = 0; centerY = 0;
			levelSprite = null;
			// An out-of-range levelIndex throws here, and then none of the releases below this
			// point run.
			gold = GameConfig.goldTable[levelIndex];
			GameConfig.comboBonus = 0;
			GameConfig.scoreBonus = 0;
			lives = 10; difficulty = 0;
			buildEffectSprite = null; menuSprite = null; titleAnim = null;
			ImageUtil.recycle(backdropLower); ImageUtil.recycle(backdropUpper);
			buildSlotSprite = null; dialogPanel = null; cursorSprite = null;
			// A chained assignment nulls all four static sprites in one statement.
			ballSprite = goldZSprite = brickSprite = itemIconSprite = null;
			ImageUtil.recycle(numberDigits);
			{
				unitFrames = new Bitmap[12];
				for (int i = 0; i < unitFrames.length; i = i + 1)
					ImageUtil.recycle(unitFrames[i]);
				unitAltFrames = new Bitmap[12];
				for (int i = 0; i < unitAltFrames.length; i = i + 1)
					ImageUtil.recycle(unitAltFrames[i]);
				ImageUtil.recycle(variantSpriteA);
				ImageUtil.recycle(upgradeSpriteJ); ImageUtil.recycle(upgradeSpriteK);
				ImageUtil.recycle(upgradeSpriteL); ImageUtil.recycle(upgradeSpriteM);
			}
			ImageUtil.recycle(healthBarBack); ImageUtil.recycle(healthPip); ImageUtil.recycle(healthDigits);
			ImageUtil.recycle(iconBitmap); ImageUtil.recycle(coinIcon);
			ImageUtil.recycle(winBanner); ImageUtil.recycle(loseBanner);
			prevButton = null; victoryButtons = null; noButton = null; loseAnim = null; resultBadge = null;
			menuButton1 = null; menuButton2 = null; menuButton3 = null; soundButton = null; musicButton = null; menuButton4 = null;
			buttonA = null; buttonC = null; buttonB = null; buttonD = null; buttonE = null; nextWaveAnim = null;
			ImageUtil.recycle(hudPanel);
			ImageUtil.recycle(upgradeSuccess);
			ImageUtil.recycle(upgradeSpriteA); ImageUtil.recycle(upgradeSpriteB); ImageUtil.recycle(upgradeSpriteF);
			ImageUtil.recycle(upgradeSpriteC); ImageUtil.recycle(upgradeSpriteG);
			ImageUtil.recycle(upgradeSpriteD); ImageUtil.recycle(upgradeSpriteH);
			ImageUtil.recycle(upgradeSpriteE); ImageUtil.recycle(upgradeSpriteI);
			ImageUtil.recycle(upgradeFail); ImageUtil.recycle(upgradeSpriteN); ImageUtil.recycle(upgradeSpriteO);
			ImageUtil.recycle(upgradeSpriteP); ImageUtil.recycle(upgradeSpriteQ); ImageUtil.recycle(upgradeEffect);
			ImageUtil.recycle(bottomBar); ImageUtil.recycle(buttonBackground);
			ImageUtil.recycle(buttonIconDefault); ImageUtil.recycle(buttonDigits);
			effectA = null; bossButton = null; effectC = null;
			// These item sprites are static, so after this statement every reader of BattleScreen
			// sees null.
			gemSprite = coinSprite = keySprite
					= boxSprite = doorSprite = wallSprite = floorSprite
					= arrowSprite = starSprite = bombSprite = heartSprite
					= shieldSprite = potionSprite = itemSpriteA = itemSpriteB = itemSpriteC = itemSpriteD = itemSpriteE = itemSpriteF
					= itemSpriteG = itemSpriteH = itemSpriteI = itemSpriteJ = itemSpriteK = itemSpriteL = null;
			// Clears slots 0 to 11 but keeps the cellSprites array object itself.
			for (int i = 0; i < 12; i = i + 1)
				cellSprites[i] = null;
			{
				ImageUtil.recycle(statsPanelBg);
				btnPause = null; btnStart = null; btnTypeAll = null; btnTypeOne = null;
				btnTypeTwo = null; btnTypeThree = null; btnTypeFour = null; btnTypeFive = null;
				towerAnimA = null; towerAnimB = null; towerAnimC = null; towerAnimD = null; towerAnimE = null; towerAnimF = null;
				ImageUtil.recycle(towerImageA); ImageUtil.recycle(towerImageB); ImageUtil.recycle(towerImageC);
				ImageUtil.recycle(towerImageD); ImageUtil.recycle(towerImageE); ImageUtil.recycle(towerImageF);
				// The skill, unit, shadow and reward sprites are static, so these nulls drop them
				// for the whole game, not just for this instance.
				skillSpriteA = skillSpriteB = skillSpriteC = skillSpriteD = skillSpriteE = skillSpriteF = skillSpriteG
						= skillSpriteH = skillSpriteI = skillSpriteJ = skillSpriteK = skillSpriteL = skillSpriteM = null;
				skillSpriteN = skillSpriteO = skillSpriteP = skillSpriteQ = skillSpriteR = skillSpriteS = skillSpriteT
						= skillSpriteU = skillSpriteV = skillSpriteW = skillSpriteX = skillSpriteY = skillSpriteZ = null;
				unitImageA = unitShadowA = unitShadowB = unitShadowC = unitImageC = unitShadowD = unitShadowF = unitShadowE = null;
				unitImageB = unitAnimA = unitImageD = unitAnimB = unitImageE = unitAnimC = unitImageG = unitAnimD = null;
				unitImageF = unitAnimG = unitImageH = unitAnimH = unitImageI = unitAnimI = unitImageJ = unitAnimE = null;
				unitImageK = unitAnimF = unitImageL = unitImageM = unitImageN = unitImageO = unitImageP = unitImageQ = null;
				unitImageR = unitImageS = null;
				rewardSpriteA = rewardSpriteB = rewardSpriteC = null;
			}
			ImageUtil.recycle(healthBarImage); ImageUtil.recycle(frameBitmap);
			ImageUtil.recycle(backBuffer); ImageUtil.recycle(pointerSprite); ImageUtil.recycle(pointerFrames);
			pointerStep = 0;
			pointerSubStep = 0;
			ImageUtil.recycle(background);
			// animFrames must hold at least 12 elements, because slots 0 to 11 are recycled
			// without a length check.
			for (int i = 0; i < 12; i = i + 1) ImageUtil.recycle(animFrames[i]);
			confirmButton = null;
			damageLabel = null;
			bonusSprite = null;
			finalWaveAnim = null;
			int[] faceDims = {3, 4};
			// Array.newInstance with the dims array {3, 4} builds a rectangular 3-by-4 array in
			// one call; the tables below use {3, 3}.
			faceFrames = (Bitmap[][]) Array.newInstance(Bitmap.class, faceDims);
			for (int i = 0; i < faceFrames.length; i = i + 1)
				for (int j = 0; j < faceFrames[i].length; j = j + 1)
					ImageUtil.recycle(faceFrames[i][j]);
			int[] tileDims = {3, 3};
			tileFrames = (Bitmap[][]) Array.newInstance(Bitmap.class, tileDims);
			for (int i = 0; i < tileFrames.length; i = i + 1)
				for (int j = 0; j < tileFrames[i].length; j = j + 1)
					ImageUtil.recycle(tileFrames[i][j]);
			int[] waveDims = {3, 3};
			waveFrames = (Bitmap[][]) Array.newInstance(Bitmap.class, waveDims);
			for (int i = 0; i < waveFrames.length; i = i + 1)
				for (int j = 0; j < waveFrames[i].length; j = j + 1)
					ImageUtil.recycle(waveFrames[i][j]);
			int[] dotDims = {3, 3};
			dotFrames = (Bitmap[][]) Array.newInstance(Bitmap.class, dotDims);
			for (int i = 0; i < dotFrames.length; i = i + 1)
				for (int j = 0; j < dotFrames[i].length; j = j + 1)
					ImageUtil.recycle(dotFrames[i][j]);
			int[] knobDims = {3, 3};
			knobFrames = (Bitmap[][]) Array.newInstance(Bitmap.class, knobDims);
			for (int i = 0; i < knobFrames.length; i = i + 1)
				for (int j = 0; j < knobFrames[i].length; j = j + 1)
					ImageUtil.recycle(knobFrames[i][j]);
			int[] lockDims = {3, 3};
			lockFrames = (Bitmap[][]) Array.newInstance(Bitmap.class, lockDims);
			for (int i = 0; i < lockFrames.length; i = i + 1)
				for (int j = 0; j < lockFrames[i].length; j = j + 1)
					ImageUtil.recycle(lockFrames[i][j]);
			int[] gemDims = {3, 3};
			gemFrames = (Bitmap[][]) Array.newInstance(Bitmap.class, gemDims);
			for (int i = 0; i < gemFrames.length; i = i + 1)
				for (int j = 0; j < gemFrames[i].length; j = j + 1)
					ImageUtil.recycle(gemFrames[i][j]);
			int[] rayDims = {3, 3};
			rayFrames = (Bitmap[][]) Array.newInstance(Bitmap.class, rayDims);
			for (int i = 0; i < rayFrames.length; i = i + 1)
				for (int j = 0; j < rayFrames[i].length; j = j + 1)
					ImageUtil.recycle(rayFrames[i][j]);
			int[] flameDims = {3, 3};
			flameFrames = (Bitmap[][]) Array.newInstance(Bitmap.class, flameDims);
			for (int i = 0; i < flameFrames.length; i = i + 1)
				for (int j = 0; j < flameFrames[i].length; j = j + 1)
					ImageUtil.recycle(flameFrames[i][j]);
			int[] smokeDims = {3, 3};
			smokeFrames = (Bitmap[][]) Array.newInstance(Bitmap.class, smokeDims);
			for (int i = 0; i < smokeFrames.length; i = i + 1)
				for (int j = 0; j < smokeFrames[i].length; j = j + 1)
					ImageUtil.recycle(smokeFrames[i][j]);
			int[] sparkDims = {3, 3};
			sparkFrames = (Bitmap[][]) Array.newInstance(Bitmap.class, sparkDims);
			for (int i = 0; i < sparkFrames.length; i = i + 1)
				for (int j = 0; j < sparkFrames[i].length; j = j + 1)
					ImageUtil.recycle(sparkFrames[i][j]);
			int[] ringDims = {3, 3};
			ringFrames = (Bitmap[][]) Array.newInstance(Bitmap.class, ringDims);
			for (int i = 0; i < ringFrames.length; i = i + 1)
				for (int j = 0; j < ringFrames[i].length; j = j + 1)
					ImageUtil.recycle(ringFrames[i][j]);
			// Calling removeAll with the list itself as the argument empties each scene list.
			effects.removeAll(effects);
			pendingSpawns.removeAll(pendingSpawns);
			traps.removeAll(traps);
			cells.removeAll(cells);
			bullets2.removeAll(bullets2);
			effects2.removeAll(effects2);
			items.removeAll(items);
			items2.removeAll(items2);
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
			ImageUtil.recycle(logoBitmap);
			ImageUtil.recycle(huojianBaseBitmap);
			// Buttons and animations, including the static btnUpgrade, introPanel and
			// notAloneFightSprite, are dropped by reference only and not recycled.
			boardSprite = null; cursorSprite3 = null; btnUpgrade = null; moveSprite = null;
			animSprite = null; goalSprite = null; indicator = null; bossAnim = null;
			introPanel = null; notAloneFightSprite = null; exitSprite = null;
			ImageUtil.recycle(background4);
			break;}
		// Mode 22 tears down a lane-based scene. It resets GameHost, releases page, cloud, bullet,
		// HUD and strip images, empties the bullet list and the five lane lists, and zeroes
		// comboCount and both scroll offsets.
		case 22: {
			GameHost.instance.reset();
			ImageUtil.recycle(pagePanel);
			ImageUtil.recycle(pageTitleImage);
			actionButton = null;
			ImageUtil.recycle(coinIcon2);
			ImageUtil.recycle(frontImage);
			ImageUtil.recycle(backImage);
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
			bullets.removeAll(bullets);
			// comboCount is static, so every reader of BattleScreen.comboCount sees this zero.
			comboCount = 0; farScroll = 0; nearScroll = 0;
			lanes0.removeAll(lanes0);
			lanes1.removeAll(lanes1);
			lanes2.removeAll(lanes2);
			lanes3.removeAll(lanes3);
			lanes4.removeAll(lanes4);
			ImageUtil.recycle(stageBackdrop);
			ImageUtil.recycle(bulletA);
			ImageUtil.recycle(bulletB);
			ImageUtil.recycle(cloudFar);
			ImageUtil.recycle(cloudNear);
			ImageUtil.recycle(cloudFarWrap);
			ImageUtil.recycle(cloudNearWrap);
			hudTop = null; hudMiddle = null; hudBottom = null; hudLeft = null; hudRight = null;
			blinking = false;
			ImageUtil.recycle(starIcon);
			ImageUtil.recycle(badge);
			ImageUtil.recycle(lockIcon);
			ImageUtil.recycle(background2);
			ImageUtil.recycle(shadow);
			ImageUtil.recycle(healthBar);
			stripA = new Bitmap[4];
			for (int i = 0; i < stripA.length; i = i + 1)
				ImageUtil.recycle(stripA[i]);
			stripD = new Bitmap[4];
			for (int i = 0; i < stripD.length; i = i + 1)
				ImageUtil.recycle(stripD[i]);
			stripC = new Bitmap[4];
			for (int i = 0; i < stripC.length; i = i + 1)
				ImageUtil.recycle(stripC[i]);
			stripB = new Bitmap[4];
			for (int i = 0; i < stripB.length; i = i + 1)
				ImageUtil.recycle(stripB[i]);
			stripE = new Bitmap[4];
			// This last strip loop counts with index, which is declared at the top of the method.
			while (index < stripE.length) {
				ImageUtil.recycle(stripE[index]);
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

}

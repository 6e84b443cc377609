/*
 * Renders one frame of a 480 by 320 battle screen and routes key codes to the game host. drawFrame
 * paints the background, HUD and footer buttons. While paused is false it scrolls two cloud layers
 * and draws bullets, and once dayFinished is set it shows a reward overlay whose rise animation
 * ends by crediting a count on the GameHost and copying its pending choices into the selected
 * ones. While paused is true it draws a horizontally scrolled carousel of stage cards from one of
 * five lists chosen by listIndex, and the static isPaused flag adds a two-page panel on top.
 * handleInput reads the static GameHost.state to decide whether to reset, which phase to set and
 * whether to load a stage, and always passes the key to the host last.
 */
package RalriNo.ProjectA16.battle;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import com.game.graphics.draw.Sprite;
import com.game.ui.widget.Button;
import java.util.ArrayList;
import java.util.Calendar;

// Draws the scene, the reward and stage-selection overlays, and dispatches key input.
public final class BattleScreen {
	/**
	 * Shared by every instance, unlike the paused field; when true, drawFrame finishes with the
	 * two-page panel drawn over everything else, including the paused carousel.
	 */
	static boolean isPaused;
	/**
	 * Chooses which of lanes0 to lanes4 the paused carousel shows; any value outside 0 to 4 draws
	 * only the full-screen layer and the footer buttons.
	 */
	public static int listIndex;
	public Bitmap[] images;
	public Bitmap image;
	public int value;
	public Bitmap pagePanel;
	public Bitmap pageNextImage;
	public Bitmap pagePrevImage;
	public Bitmap pageTitleImage;
	/**
	 * 0 shows pageNextImage with the arrow right of the panel, 1 shows pagePrevImage with the
	 * arrow left of it; any other value draws neither image nor arrow, only the panel, title and
	 * close button.
	 */
	public int overlayState;
	public Button pageArrow;
	public Button closeButton;
	public Bitmap pointerImage;
	/**
	 * Target of every draw in drawFrame; nothing here assigns it, so it must be set before the
	 * first frame.
	 */
	Canvas canvas;
	/**
	 * When true, pointerImage is drawn each unpaused frame along a short diagonal path driven by
	 * sparkleX and sparkleY.
	 */
	public boolean blinking;
	int index;
	/**
	 * Horizontal offset added to every card's duration to place it on screen, so changing it
	 * slides the whole carousel.
	 */
	public int scrollX;
	public Bitmap healthBar;
	public Bitmap cardFrame;
	public Bitmap background2;
	public Bitmap lockIcon;
	public Bitmap starIcon;
	public Bitmap badge;
	public Bitmap bulletA;
	public Bitmap bulletB;
	public Bitmap cloudFar;
	public Bitmap cloudNear;
	public Bitmap background;
	/**
	 * Chooses between the two halves of drawFrame: false runs clouds, bullets and rewards, true
	 * runs the card carousel.
	 */
	public boolean paused;
	public Button hudTop;
	public Button hudMiddle;
	public Button hudBottom;
	public Button hudLeft;
	public Button hudRight;
	/**
	 * Supplies rewardStep, the count fields, levels, unlocked and hasBadge to drawFrame and
	 * receives every key in handleInput; it must be set before either method runs.
	 */
	GameHost gameController;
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
	 * Together with animating2, starts the reward rise animation inside the reward overlay; both
	 * must be true for it to play.
	 */
	public boolean choiceMade;
	public boolean toggled;
	/**
	 * Index permutation the sort call fills before each card loop; the loop draws entry order[i]
	 * at position i, so it must hold a valid index for every position below the list size.
	 */
	public int[] order;
	/**
	 * With sparkleY, a 21-frame cycle: sparkleX counts up to 10, then sparkleY counts up to 10 and
	 * both reset to 0.
	 */
	private int sparkleX;
	private int sparkleY;
	public boolean animating2;
	public boolean active;
	public boolean marked;
	public Bitmap coinIcon2;
	public Bitmap[] frames;
	public Bitmap[] altFrames;
	public Bitmap icon;
	public Bitmap crossIcon;
	public Bitmap rewardTitle;
	public Bitmap rewardBanner;
	public Button rewardButton;
	public Button button;
	/**
	 * Frame counter of the reward rise, capped at 15; the reward images climb 2 pixels per frame,
	 * 30 pixels in all.
	 */
	public int animFrame2;
	/**
	 * Selects the images and the count credited when rewardStep is 4; values 0 to 5 add 3 to
	 * count0 to count5, anything else adds nothing.
	 */
	public int rewardIndex;
	public Bitmap overlayImage;
	public byte mode;
	Calendar calendar;
	public ArrayList<StageEntry> lanes0;
	public ArrayList<StageEntry> lanes1;
	public ArrayList<StageEntry> lanes2;
	public ArrayList<StageEntry> lanes3;
	public ArrayList<StageEntry> lanes4;
	/**
	 * Each bullet is drawn centred on its x and y; kind 1 uses bulletA and every other kind uses
	 * bulletB.
	 */
	public ArrayList<Bullet> bullets;

	/**
	 * Draws one frame and advances every running animation by one step, so each call moves clouds,
	 * sparkle and reward rise forward; the reward rise can also change gameController state and
	 * rebind the host.
	 */
	final void drawFrame() {
		// The background goes first so the HUD, overlays and sprites drawn after it all layer on
		// top.
		Sprite.draw(canvas, background, 0, 0, 20);

		hudTop.draw(canvas);
		hudMiddle.draw(canvas);
		hudBottom.draw(canvas);
		hudRight.draw(canvas);
		hudLeft.draw(canvas);

		// The page panel with overlayImage and a close button is drawn before the footer, so the
		// footer buttons stay visible above it.
		if (active) {
			Sprite.draw(canvas, pagePanel, 240, 160, 3);
			Sprite.draw(canvas, overlayImage, 240, 160, 3);
			closeButton.draw(canvas);
		}

		footerMid.draw(canvas);
		footerRight.draw(canvas);

		// Everything up to the matching brace only runs on unpaused frames, so clouds, sparkle and
		// reward animations freeze while the carousel is shown.
		if (!paused) {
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

				Sprite.draw(canvas, pointerImage, sparkleX + 90 - sparkleY, sparkleX + 130 - sparkleY, 20);
			}

			// Each cloud enters from the right edge at x = 480 - scroll; for example farScroll 100
			// puts the far cloud at x 380.
			Sprite.draw(canvas, cloudFar, 480 - farScroll, 10, 20);
			Sprite.draw(canvas, cloudNear, 480 - nearScroll, 250, 20);

			// Once the main layer has moved a full screen width, a second image follows 480 pixels
			// behind it at 960 - scroll, so the sky stays covered as the first image leaves.
			if (farScroll >= 480) {
				Sprite.draw(canvas, cloudFarWrap, 960 - farScroll, 10, 20);
			}
			if (nearScroll >= 480) {
				Sprite.draw(canvas, cloudNearWrap, 960 - nearScroll, 250, 20);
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

			// Bullets are drawn after the clouds, so they appear in front of them.
			for (int i = 0; i < bullets.size(); i++) {
				if (bullets.get(i).kind == 1) {
					Sprite.draw(canvas, bulletA, bullets.get(i).x - bulletA.getWidth() / 2,
							bullets.get(i).y - bulletA.getHeight() / 2, 20);
				} else {
					Sprite.draw(canvas, bulletB, bullets.get(i).x - bulletB.getWidth() / 2,
							bullets.get(i).y - bulletB.getHeight() / 2, 20);
				}
			}
			// The reward overlay is drawn over clouds and bullets; it stays until the rise
			// animation completes and clears dayFinished.
			if (dayFinished) {
				Sprite.draw(canvas, pagePanel, 240, 160, 3);
				Sprite.draw(canvas, rewardTitle, 240, 50, 3);
				Sprite.draw(canvas, rewardBanner, 240, 125, 3);
				rewardButton.draw(canvas);

				// Draws one coin per completed reward step along y 140, at x 90, 170, 240, 310 and
				// 390; step 3 shows the first three. Step 0 or any value above 5 shows none.
				switch (gameController.rewardStep) {
				case 1:
					Sprite.draw(canvas, coinIcon2, 90, 140, 3);
					break;
				case 2:
					Sprite.draw(canvas, coinIcon2, 90, 140, 3);
					Sprite.draw(canvas, coinIcon2, 170, 140, 3);
					break;
				case 3:
					Sprite.draw(canvas, coinIcon2, 90, 140, 3);
					Sprite.draw(canvas, coinIcon2, 170, 140, 3);
					Sprite.draw(canvas, coinIcon2, 240, 140, 3);
					break;
				case 4:
					Sprite.draw(canvas, coinIcon2, 90, 140, 3);
					Sprite.draw(canvas, coinIcon2, 170, 140, 3);
					Sprite.draw(canvas, coinIcon2, 240, 140, 3);
					Sprite.draw(canvas, coinIcon2, 310, 140, 3);
					break;
				case 5:
					Sprite.draw(canvas, coinIcon2, 90, 140, 3);
					Sprite.draw(canvas, coinIcon2, 170, 140, 3);
					Sprite.draw(canvas, coinIcon2, 240, 140, 3);
					Sprite.draw(canvas, coinIcon2, 310, 140, 3);
					Sprite.draw(canvas, coinIcon2, 390, 140, 3);
					break;
				}

				// The rise only plays once a choice is made and animating2 is set; each frame
				// darkens the screen again and then lifts the images 2 pixels.
				if (choiceMade && animating2) {
					// Draws a full-screen layer across the 480 by 320 area so the rising images
					// stand out from the overlay beneath.
					Sprite.draw(canvas, 0, 0, 480, 320, 0x88000000);
					// Stops at 15, so after the completion branch runs the counter stays at its
					// cap.
					if (animFrame2 < 15) {
						animFrame2++;
					}

					// Each step plays a fixed reward: step 0 shows frames[1] and credits count1,
					// step 1 frames[2] and count2, step 2 frames[5] and count5, step 3 frames[0]
					// and count0, and step 4 the entry chosen by rewardIndex, credited 3. Steps
					// above 4 draw nothing and never finish, leaving dayFinished set.
					switch (gameController.rewardStep) {
					case 0:
						// The frame image starts at y 190 and the alt image and cross icon at 195,
						// each moving up 2 pixels per frame; at animFrame2 15 they reach 160 and
						// 165.
						Sprite.draw(canvas, frames[1], 165, 190 - animFrame2 * 2, 3);
						Sprite.draw(canvas, altFrames[1], 215 + altFrames[1].getWidth() / 2, 195 - animFrame2 * 2, 3);
						// The cross icon sits past the alt image: x = 215 + altFrames width + half
						// the frames width, so widths of 40 and 60 give 215 + 40 + 30 = 285.
						Sprite.draw(canvas, crossIcon, 215 + altFrames[1].getWidth() + frames[1].getWidth() / 2,
								195 - animFrame2 * 2, 3);

						// Completion runs once: clearing animating2 stops further frames here, and
						// rewardStep moves to the next case so the coin row gains one coin on the
						// next overlay.
						if (animFrame2 >= 15) {

							gameController.count1++;

							animating2 = false;
							gameController.rewardStep++;
							// The selections are copied from the pending fields only after the
							// reward is credited, so they change when the animation ends, not when
							// the choice is made.
							gameController.selected = gameController.pendingA;
							gameController.selectedB = gameController.pendingB;
							gameController.selectedC = gameController.pendingC;

							// Clearing both flags removes the overlay and restarts the cloud
							// scroll from the next frame.
							dayFinished = false;
							choiceMade = false;
							// Re-registers the current host object on the game view's host,
							// handing control back after the reward; every case does this as its
							// last step.
							_Project.instance.gameView.host.current.setHost(_Project.instance.gameView.host);

						}

						break;
					case 1:
						Sprite.draw(canvas, frames[2], 165, 190 - animFrame2 * 2, 3);
						Sprite.draw(canvas, altFrames[2], 215 + altFrames[2].getWidth() / 2, 195 - animFrame2 * 2, 3);
						Sprite.draw(canvas, crossIcon, 215 + altFrames[2].getWidth() + frames[2].getWidth() / 2,
								195 - animFrame2 * 2, 3);

						if (animFrame2 >= 15) {

							gameController.count2++;

							animating2 = false;
							gameController.rewardStep++;
							gameController.selected = gameController.pendingA;
							gameController.selectedB = gameController.pendingB;
							gameController.selectedC = gameController.pendingC;

							dayFinished = false;
							choiceMade = false;
							_Project.instance.gameView.host.current.setHost(_Project.instance.gameView.host);

						}
						break;
					case 2:
						Sprite.draw(canvas, frames[5], 165, 190 - animFrame2 * 2, 3);
						Sprite.draw(canvas, altFrames[5], 215 + altFrames[5].getWidth() / 2, 195 - animFrame2 * 2, 3);
						Sprite.draw(canvas, crossIcon, 215 + altFrames[5].getWidth() + frames[5].getWidth() / 2,
								195 - animFrame2 * 2, 3);

						if (animFrame2 >= 15) {

							gameController.count5++;

							animating2 = false;
							gameController.rewardStep++;
							gameController.selected = gameController.pendingA;
							gameController.selectedB = gameController.pendingB;
							gameController.selectedC = gameController.pendingC;

							dayFinished = false;
							choiceMade = false;
							_Project.instance.gameView.host.current.setHost(_Project.instance.gameView.host);

						}
						break;
					case 3:
						Sprite.draw(canvas, frames[0], 165, 190 - animFrame2 * 2, 3);
						Sprite.draw(canvas, altFrames[0], 215 + altFrames[0].getWidth() / 2, 195 - animFrame2 * 2, 3);
						Sprite.draw(canvas, crossIcon, 215 + altFrames[0].getWidth() + frames[0].getWidth() / 2,
								195 - animFrame2 * 2, 3);

						if (animFrame2 >= 15) {

							gameController.count0++;

							animating2 = false;
							gameController.rewardStep++;
							gameController.selected = gameController.pendingA;
							gameController.selectedB = gameController.pendingB;
							gameController.selectedC = gameController.pendingC;

							dayFinished = false;
							choiceMade = false;
							_Project.instance.gameView.host.current.setHost(_Project.instance.gameView.host);

						}
						break;
					case 4:
						// The last step draws frames[rewardIndex] at x 160 rather than 165 and
						// uses icon in place of crossIcon; a rewardIndex outside the arrays fails
						// here before any credit.
						Sprite.draw(canvas, frames[rewardIndex], 160, 190 - animFrame2 * 2, 3);
						Sprite.draw(canvas, altFrames[rewardIndex], 215 + altFrames[rewardIndex].getWidth()
								/ 2, 195 - animFrame2 * 2, 3);
						Sprite.draw(canvas, icon,
								215 + altFrames[rewardIndex].getWidth() + frames[rewardIndex].getWidth()
										/ 2, 195 - animFrame2 * 2, 3);

						// Step 4 credits three units instead of one, picked by rewardIndex; a
						// value of 3 adds 3 to count3.
						if (animFrame2 >= 15) {
							switch (rewardIndex) {
							case 0:
								gameController.count0 += 3;
								break;
							case 1:
								gameController.count1 += 3;
								break;
							case 2:
								gameController.count2 += 3;
								break;
							case 3:
								gameController.count3 += 3;
								break;
							case 4:
								gameController.count4 += 3;
								break;
							case 5:
								gameController.count5 += 3;
								break;
							}
							animating2 = false;
							gameController.rewardStep++;
							gameController.selected = gameController.pendingA;
							gameController.selectedB = gameController.pendingB;
							gameController.selectedC = gameController.pendingC;

							dayFinished = false;
							choiceMade = false;
							_Project.instance.gameView.host.current.setHost(_Project.instance.gameView.host);

						}
						break;
					}
				}
			}
		}

		// Paused carousel: a full-screen layer, then the list background and cards of the list
		// chosen by listIndex, then all three footer buttons.
		if (paused) {

			// This layer is drawn first in the paused block, so background2 drawn by a list case
			// covers it; with no matching list it stays visible.
			Sprite.draw(canvas, 0, 0, 480, 320, 0x99000000);

			if (listIndex == 0) {
				Sprite.draw(canvas, background2, 0, 0, 20);
				// Each list has its own sort call; it must fill order before the loop below reads
				// order[i].
				sortIndicesByA(lanes0);

				// cards are scaled down by their distance from the screen centre
				for (int i = 0; i < lanes0.size(); i++) {
					// Card scale is 1 - |240 - x| / 480 with x = duration + scrollX: a card at x
					// 240 draws at full size, at x 0 or 480 at half size, and at x 120 at 0.75.
					// The subtraction is done in int and only the division in float.
					Sprite.draw(canvas, lanes0.get(order[i]).image, lanes0.get(order[i]).duration + scrollX, lanes0
							.get(order[i]).dpi, lanes0.get(order[i]).duration + scrollX,
							lanes0.get(order[i]).dpi, 1 - Math.abs((240 - (lanes0.get(order[i]).duration + scrollX)) / (float) 480),
							1 - Math.abs((240 - (lanes0.get(order[i]).duration + scrollX)) / (float) 480));

					Sprite.draw(canvas, cardFrame, lanes0.get(order[i]).duration + scrollX, lanes0.get(order[i]).dpi,
							lanes0.get(order[i]).duration + scrollX, lanes0.get(order[i]).dpi,
							1 - Math.abs((240 - (lanes0.get(order[i]).duration + scrollX)) / (float) 480),
							1 - Math.abs((240 - (lanes0.get(order[i]).duration + scrollX)) / (float) 480));
					
					// levels, indexed by the entry's delay, picks the star row at y 225: level 1
					// one star at the card x, level 2 two stars at -20 and +20, level 3 three at
					// -40, 0 and +40. Other levels draw none.
					if (gameController.levels[lanes0.get(order[i]).delay] == 1) {
						Sprite.draw(canvas, starIcon, lanes0.get(order[i]).duration + scrollX, 225,
								lanes0.get(order[i]).duration + scrollX, lanes0.get(order[i]).dpi,
								1 - Math.abs((240 - (lanes0.get(order[i]).duration + scrollX)) / (float) 480),
								1 - Math.abs((240 - (lanes0.get(order[i]).duration + scrollX)) / (float) 480));
					}
					if (gameController.levels[lanes0.get(order[i]).delay] == 2) {
						Sprite.draw(canvas, starIcon, lanes0.get(order[i]).duration - 20 + scrollX, 225,
								lanes0.get(order[i]).duration + scrollX, lanes0.get(order[i]).dpi,
								1 - Math.abs((240 - (lanes0.get(order[i]).duration + scrollX)) / (float) 480),
								1 - Math.abs((240 - (lanes0.get(order[i]).duration + scrollX)) / (float) 480));
						Sprite.draw(canvas, starIcon, lanes0.get(order[i]).duration + scrollX + 20, 225,
								lanes0.get(order[i]).duration + scrollX, lanes0.get(order[i]).dpi,
								1 - Math.abs((240 - (lanes0.get(order[i]).duration + scrollX)) / (float) 480),
								1 - Math.abs((240 - (lanes0.get(order[i]).duration + scrollX)) / (float) 480));
					}
					if (gameController.levels[lanes0.get(order[i]).delay] == 3) {
						Sprite.draw(canvas, starIcon, lanes0.get(order[i]).duration - 40 + scrollX, 225,
								lanes0.get(order[i]).duration + scrollX, lanes0.get(order[i]).dpi,
								1 - Math.abs((240 - (lanes0.get(order[i]).duration + scrollX)) / (float) 480),
								1 - Math.abs((240 - (lanes0.get(order[i]).duration + scrollX)) / (float) 480));
						Sprite.draw(canvas, starIcon, lanes0.get(order[i]).duration + scrollX, 225,
								lanes0.get(order[i]).duration + scrollX, lanes0.get(order[i]).dpi,
								1 - Math.abs((240 - (lanes0.get(order[i]).duration + scrollX)) / (float) 480),
								1 - Math.abs((240 - (lanes0.get(order[i]).duration + scrollX)) / (float) 480));
						Sprite.draw(canvas, starIcon, lanes0.get(order[i]).duration + scrollX + 40, 225,
								lanes0.get(order[i]).duration + scrollX, lanes0.get(order[i]).dpi,
								1 - Math.abs((240 - (lanes0.get(order[i]).duration + scrollX)) / (float) 480),
								1 - Math.abs((240 - (lanes0.get(order[i]).duration + scrollX)) / (float) 480));
					}

					// Locked stages get a lock icon 100 pixels right of the card centre at y 205,
					// scaled about the card point like the card itself.
					if (!gameController.unlocked[lanes0.get(order[i]).delay]) {
						Sprite.draw(canvas, lockIcon, lanes0.get(order[i]).duration + 100 + scrollX, 205,
								lanes0.get(order[i]).duration + scrollX, lanes0.get(order[i]).dpi,
								1 - Math.abs((240 - (lanes0.get(order[i]).duration + scrollX)) / (float) 480),
								1 - Math.abs((240 - (lanes0.get(order[i]).duration + scrollX)) / (float) 480));
					}

					// Draws one tenth of the healthBar width, a frame count of ten per row, 65
					// pixels left of the card at y 110; the frame number is the entry's delay plus
					// 1 in this list.
					Sprite.draw(canvas, healthBar, lanes0.get(i).delay + 1,
							lanes0.get(order[i]).duration - 65 + scrollX, 110, healthBar.getWidth() / 10,
							healthBar.getHeight(),
							1 - Math.abs((240 - (lanes0.get(order[i]).duration + scrollX)) / (float) 480),
							1 - Math.abs((240 - (lanes0.get(order[i]).duration + scrollX)) / (float) 480),
							lanes0.get(order[i]).duration + scrollX, lanes0.get(order[i]).dpi);

					// level badges
					if (gameController.hasBadge[lanes0.get(i).delay]) {
						// The badge shares the lock's x offset of +100 but sits at y 100, above
						// it.
						Sprite.draw(canvas, badge, lanes0.get(order[i]).duration + 100 + scrollX, 100,
								lanes0.get(order[i]).duration + scrollX, lanes0.get(order[i]).dpi,
								1 - Math.abs((240 - (lanes0.get(order[i]).duration + scrollX)) / (float) 480),
								1 - Math.abs((240 - (lanes0.get(order[i]).duration + scrollX)) / (float) 480));
					}
				}

			} else if (listIndex == 1) {
				Sprite.draw(canvas, background2, 0, 0, 20);
				// The second list keeps the same card layout; only the sort call and the healthBar
				// frame offset differ.
				sortIndicesByB(lanes1);

				for (int i = 0; i < lanes1.size(); i++) {
					Sprite.draw(canvas, lanes1.get(order[i]).image, lanes1.get(order[i]).duration + scrollX, lanes1
							.get(order[i]).dpi, lanes1.get(order[i]).duration + scrollX,
							lanes1.get(order[i]).dpi, 1 - Math.abs((240 - (lanes1.get(order[i]).duration + scrollX)) / (float) 480),
							1 - Math.abs((240 - (lanes1.get(order[i]).duration + scrollX)) / (float) 480));

					Sprite.draw(canvas, cardFrame, lanes1.get(order[i]).duration + scrollX, lanes1.get(order[i]).dpi,
							lanes1.get(order[i]).duration + scrollX, lanes1.get(order[i]).dpi,
							1 - Math.abs((240 - (lanes1.get(order[i]).duration + scrollX)) / (float) 480),
							1 - Math.abs((240 - (lanes1.get(order[i]).duration + scrollX)) / (float) 480));

					if (gameController.levels[lanes1.get(order[i]).delay] == 1) {
						Sprite.draw(canvas, starIcon, lanes1.get(order[i]).duration + scrollX, 225,
								lanes1.get(order[i]).duration + scrollX, lanes1.get(order[i]).dpi,
								1 - Math.abs((240 - (lanes1.get(order[i]).duration + scrollX)) / (float) 480),
								1 - Math.abs((240 - (lanes1.get(order[i]).duration + scrollX)) / (float) 480));

					}
					if (gameController.levels[lanes1.get(order[i]).delay] == 2) {
						Sprite.draw(canvas, starIcon, lanes1.get(order[i]).duration - 20 + scrollX, 225,
								lanes1.get(order[i]).duration + scrollX, lanes1.get(order[i]).dpi,
								1 - Math.abs((240 - (lanes1.get(order[i]).duration + scrollX)) / (float) 480),
								1 - Math.abs((240 - (lanes1.get(order[i]).duration + scrollX)) / (float) 480));
						Sprite.draw(canvas, starIcon, lanes1.get(order[i]).duration + scrollX + 20, 225,
								lanes1.get(order[i]).duration + scrollX, lanes1.get(order[i]).dpi,
								1 - Math.abs((240 - (lanes1.get(order[i]).duration + scrollX)) / (float) 480),
								1 - Math.abs((240 - (lanes1.get(order[i]).duration + scrollX)) / (float) 480));

					}
					if (gameController.levels[lanes1.get(order[i]).delay] == 3) {
						Sprite.draw(canvas, starIcon, lanes1.get(order[i]).duration - 40 + scrollX, 225,
								lanes1.get(order[i]).duration + scrollX, lanes1.get(order[i]).dpi,
								1 - Math.abs((240 - (lanes1.get(order[i]).duration + scrollX)) / (float) 480),
								1 - Math.abs((240 - (lanes1.get(order[i]).duration + scrollX)) / (float) 480));
						Sprite.draw(canvas, starIcon, lanes1.get(order[i]).duration + scrollX, 225,
								lanes1.get(order[i]).duration + scrollX, lanes1.get(order[i]).dpi,
								1 - Math.abs((240 - (lanes1.get(order[i]).duration + scrollX)) / (float) 480),
								1 - Math.abs((240 - (lanes1.get(order[i]).duration + scrollX)) / (float) 480));
						Sprite.draw(canvas, starIcon, lanes1.get(order[i]).duration + scrollX + 40, 225,
								lanes1.get(order[i]).duration + scrollX, lanes1.get(order[i]).dpi,
								1 - Math.abs((240 - (lanes1.get(order[i]).duration + scrollX)) / (float) 480),
								1 - Math.abs((240 - (lanes1.get(order[i]).duration + scrollX)) / (float) 480));

					}

					if (!gameController.unlocked[lanes1.get(order[i]).delay]) {
						Sprite.draw(canvas, lockIcon, lanes1.get(order[i]).duration + 100 + scrollX, 205,
								lanes1.get(order[i]).duration + scrollX, lanes1.get(order[i]).dpi,
								1 - Math.abs((240 - (lanes1.get(order[i]).duration + scrollX)) / (float) 480),
								1 - Math.abs((240 - (lanes1.get(order[i]).duration + scrollX)) / (float) 480));
					}

					// Frame number here is delay - 4 + 1; an entry with delay 6 in this list draws
					// frame 3.
					Sprite.draw(canvas, healthBar, lanes1.get(i).delay - 4 + 1,
							lanes1.get(order[i]).duration - 65 + scrollX, 110, healthBar.getWidth() / 10,
							healthBar.getHeight(),
							1 - Math.abs((240 - (lanes1.get(order[i]).duration + scrollX)) / (float) 480),
							1 - Math.abs((240 - (lanes1.get(order[i]).duration + scrollX)) / (float) 480),
							lanes1.get(order[i]).duration + scrollX, lanes1.get(order[i]).dpi);

					// level badges
					if (gameController.hasBadge[lanes1.get(i).delay]) {
						Sprite.draw(canvas, badge, lanes1.get(order[i]).duration + 100 + scrollX, 100,
								lanes1.get(order[i]).duration + scrollX, lanes1.get(order[i]).dpi,
								1 - Math.abs((240 - (lanes1.get(order[i]).duration + scrollX)) / (float) 480),
								1 - Math.abs((240 - (lanes1.get(order[i]).duration + scrollX)) / (float) 480));
					}
				}
			} else if (listIndex == 2) {
				Sprite.draw(canvas, background2, 0, 0, 20);
				// The third list repeats the layout with its own sort call.
				sortEntriesByOrder(lanes2);

				for (int i = 0; i < lanes2.size(); i++) {
					Sprite.draw(canvas, lanes2.get(order[i]).image, lanes2.get(order[i]).duration + scrollX, lanes2
							.get(order[i]).dpi, lanes2.get(order[i]).duration + scrollX,
							lanes2.get(order[i]).dpi, 1 - Math.abs((240 - (lanes2.get(order[i]).duration + scrollX)) / (float) 480),
							1 - Math.abs((240 - (lanes2.get(order[i]).duration + scrollX)) / (float) 480));

					Sprite.draw(canvas, cardFrame, lanes2.get(order[i]).duration + scrollX, lanes2.get(order[i]).dpi,
							lanes2.get(order[i]).duration + scrollX, lanes2.get(order[i]).dpi,
							1 - Math.abs((240 - (lanes2.get(order[i]).duration + scrollX)) / (float) 480),
							1 - Math.abs((240 - (lanes2.get(order[i]).duration + scrollX)) / (float) 480));
					
					if (gameController.levels[lanes2.get(order[i]).delay] == 1) {
						Sprite.draw(canvas, starIcon, lanes2.get(order[i]).duration + scrollX, 225,
								lanes2.get(order[i]).duration + scrollX, lanes2.get(order[i]).dpi,
								1 - Math.abs((240 - (lanes2.get(order[i]).duration + scrollX)) / (float) 480),
								1 - Math.abs((240 - (lanes2.get(order[i]).duration + scrollX)) / (float) 480));

					}
					if (gameController.levels[lanes2.get(order[i]).delay] == 2) {
						Sprite.draw(canvas, starIcon, lanes2.get(order[i]).duration - 20 + scrollX, 225,
								lanes2.get(order[i]).duration + scrollX, lanes2.get(order[i]).dpi,
								1 - Math.abs((240 - (lanes2.get(order[i]).duration + scrollX)) / (float) 480),
								1 - Math.abs((240 - (lanes2.get(order[i]).duration + scrollX)) / (float) 480));
						Sprite.draw(canvas, starIcon, lanes2.get(order[i]).duration + scrollX + 20, 225,
								lanes2.get(order[i]).duration + scrollX, lanes2.get(order[i]).dpi,
								1 - Math.abs((240 - (lanes2.get(order[i]).duration + scrollX)) / (float) 480),
								1 - Math.abs((240 - (lanes2.get(order[i]).duration + scrollX)) / (float) 480));

					}
					if (gameController.levels[lanes2.get(order[i]).delay] == 3) {
						Sprite.draw(canvas, starIcon, lanes2.get(order[i]).duration - 40 + scrollX, 225,
								lanes2.get(order[i]).duration + scrollX, lanes2.get(order[i]).dpi,
								1 - Math.abs((240 - (lanes2.get(order[i]).duration + scrollX)) / (float) 480),
								1 - Math.abs((240 - (lanes2.get(order[i]).duration + scrollX)) / (float) 480));
						Sprite.draw(canvas, starIcon, lanes2.get(order[i]).duration + scrollX, 225,
								lanes2.get(order[i]).duration + scrollX, lanes2.get(order[i]).dpi,
								1 - Math.abs((240 - (lanes2.get(order[i]).duration + scrollX)) / (float) 480),
								1 - Math.abs((240 - (lanes2.get(order[i]).duration + scrollX)) / (float) 480));
						Sprite.draw(canvas, starIcon, lanes2.get(order[i]).duration + scrollX + 40, 225,
								lanes2.get(order[i]).duration + scrollX, lanes2.get(order[i]).dpi,
								1 - Math.abs((240 - (lanes2.get(order[i]).duration + scrollX)) / (float) 480),
								1 - Math.abs((240 - (lanes2.get(order[i]).duration + scrollX)) / (float) 480));

					}

					if (!gameController.unlocked[lanes2.get(order[i]).delay]) {
						Sprite.draw(canvas, lockIcon, lanes2.get(order[i]).duration + 100 + scrollX, 205,
								lanes2.get(order[i]).duration + scrollX, lanes2.get(order[i]).dpi,
								1 - Math.abs((240 - (lanes2.get(order[i]).duration + scrollX)) / (float) 480),
								1 - Math.abs((240 - (lanes2.get(order[i]).duration + scrollX)) / (float) 480));
					}

					// Frame number here is delay - 8 + 1; delay 9 draws frame 2.
					Sprite.draw(canvas, healthBar, lanes2.get(i).delay - 8 + 1,
							lanes2.get(order[i]).duration - 65 + scrollX, 110, healthBar.getWidth() / 10,
							healthBar.getHeight(),
							1 - Math.abs((240 - (lanes2.get(order[i]).duration + scrollX)) / (float) 480),
							1 - Math.abs((240 - (lanes2.get(order[i]).duration + scrollX)) / (float) 480),
							lanes2.get(order[i]).duration + scrollX, lanes2.get(order[i]).dpi);

					// level badges
					if (gameController.hasBadge[lanes2.get(i).delay]) {
						Sprite.draw(canvas, badge, lanes2.get(order[i]).duration + 100 + scrollX, 100,
								lanes2.get(order[i]).duration + scrollX, lanes2.get(order[i]).dpi,
								1 - Math.abs((240 - (lanes2.get(order[i]).duration + scrollX)) / (float) 480),
								1 - Math.abs((240 - (lanes2.get(order[i]).duration + scrollX)) / (float) 480));
					}
				}
			} else if (listIndex == 3) {
				Sprite.draw(canvas, background2, 0, 0, 20);
				// The fourth list repeats the layout with its own sort call.
				sortByPriority(lanes3);

				for (int i = 0; i < lanes3.size(); i++) {
					Sprite.draw(canvas, lanes3.get(order[i]).image, lanes3.get(order[i]).duration + scrollX, lanes3
							.get(order[i]).dpi, lanes3.get(order[i]).duration + scrollX,
							lanes3.get(order[i]).dpi, 1 - Math.abs((240 - (lanes3.get(order[i]).duration + scrollX)) / (float) 480),
							1 - Math.abs((240 - (lanes3.get(order[i]).duration + scrollX)) / (float) 480));

					Sprite.draw(canvas, cardFrame, lanes3.get(order[i]).duration + scrollX, lanes3.get(order[i]).dpi,
							lanes3.get(order[i]).duration + scrollX, lanes3.get(order[i]).dpi,
							1 - Math.abs((240 - (lanes3.get(order[i]).duration + scrollX)) / (float) 480),
							1 - Math.abs((240 - (lanes3.get(order[i]).duration + scrollX)) / (float) 480));
					
					if (gameController.levels[lanes3.get(order[i]).delay] == 1) {
						Sprite.draw(canvas, starIcon, lanes3.get(order[i]).duration + scrollX, 225,
								lanes3.get(order[i]).duration + scrollX, lanes3.get(order[i]).dpi,
								1 - Math.abs((240 - (lanes3.get(order[i]).duration + scrollX)) / (float) 480),
								1 - Math.abs((240 - (lanes3.get(order[i]).duration + scrollX)) / (float) 480));

					}
					if (gameController.levels[lanes3.get(order[i]).delay] == 2) {
						Sprite.draw(canvas, starIcon, lanes3.get(order[i]).duration - 20 + scrollX, 225,
								lanes3.get(order[i]).duration + scrollX, lanes3.get(order[i]).dpi,
								1 - Math.abs((240 - (lanes3.get(order[i]).duration + scrollX)) / (float) 480),
								1 - Math.abs((240 - (lanes3.get(order[i]).duration + scrollX)) / (float) 480));
						Sprite.draw(canvas, starIcon, lanes3.get(order[i]).duration + scrollX + 20, 225,
								lanes3.get(order[i]).duration + scrollX, lanes3.get(order[i]).dpi,
								1 - Math.abs((240 - (lanes3.get(order[i]).duration + scrollX)) / (float) 480),
								1 - Math.abs((240 - (lanes3.get(order[i]).duration + scrollX)) / (float) 480));

					}
					if (gameController.levels[lanes3.get(order[i]).delay] == 3) {
						Sprite.draw(canvas, starIcon, lanes3.get(order[i]).duration - 40 + scrollX, 225,
								lanes3.get(order[i]).duration + scrollX, lanes3.get(order[i]).dpi,
								1 - Math.abs((240 - (lanes3.get(order[i]).duration + scrollX)) / (float) 480),
								1 - Math.abs((240 - (lanes3.get(order[i]).duration + scrollX)) / (float) 480));
						Sprite.draw(canvas, starIcon, lanes3.get(order[i]).duration + scrollX, 225,
								lanes3.get(order[i]).duration + scrollX, lanes3.get(order[i]).dpi,
								1 - Math.abs((240 - (lanes3.get(order[i]).duration + scrollX)) / (float) 480),
								1 - Math.abs((240 - (lanes3.get(order[i]).duration + scrollX)) / (float) 480));
						Sprite.draw(canvas, starIcon, lanes3.get(order[i]).duration + scrollX + 40, 225,
								lanes3.get(order[i]).duration + scrollX, lanes3.get(order[i]).dpi,
								1 - Math.abs((240 - (lanes3.get(order[i]).duration + scrollX)) / (float) 480),
								1 - Math.abs((240 - (lanes3.get(order[i]).duration + scrollX)) / (float) 480));

					}


					if (!gameController.unlocked[lanes3.get(order[i]).delay]) {
						Sprite.draw(canvas, lockIcon, lanes3.get(order[i]).duration + 100 + scrollX, 205,
								lanes3.get(order[i]).duration + scrollX, lanes3.get(order[i]).dpi,
								1 - Math.abs((240 - (lanes3.get(order[i]).duration + scrollX)) / (float) 480),
								1 - Math.abs((240 - (lanes3.get(order[i]).duration + scrollX)) / (float) 480));
					}

					// Frame number here is delay - 12 + 1; delay 14 draws frame 3.
					Sprite.draw(canvas, healthBar, lanes3.get(i).delay - 12 + 1,
							lanes3.get(order[i]).duration - 65 + scrollX, 110, healthBar.getWidth() / 10,
							healthBar.getHeight(),
							1 - Math.abs((240 - (lanes3.get(order[i]).duration + scrollX)) / (float) 480),
							1 - Math.abs((240 - (lanes3.get(order[i]).duration + scrollX)) / (float) 480),
							lanes3.get(order[i]).duration + scrollX, lanes3.get(order[i]).dpi);

					// level badges
					if (gameController.hasBadge[lanes3.get(i).delay]) {
						Sprite.draw(canvas, badge, lanes3.get(order[i]).duration + 100 + scrollX, 100,
								lanes3.get(order[i]).duration + scrollX, lanes3.get(order[i]).dpi,
								1 - Math.abs((240 - (lanes3.get(order[i]).duration + scrollX)) / (float) 480),
								1 - Math.abs((240 - (lanes3.get(order[i]).duration + scrollX)) / (float) 480));
					}
				}
			} else if (listIndex == 4) {
				Sprite.draw(canvas, background2, 0, 0, 20);
				// The fifth list repeats the layout with its own sort call.
				sortByOrder(lanes4);

				for (int i = 0; i < lanes4.size(); i++) {
					Sprite.draw(canvas, lanes4.get(order[i]).image, lanes4.get(order[i]).duration + scrollX, lanes4
							.get(order[i]).dpi, lanes4.get(order[i]).duration + scrollX,
							lanes4.get(order[i]).dpi, 1 - Math.abs((240 - (lanes4.get(order[i]).duration + scrollX)) / (float) 480),
							1 - Math.abs((240 - (lanes4.get(order[i]).duration + scrollX)) / (float) 480));

					Sprite.draw(canvas, cardFrame, lanes4.get(order[i]).duration + scrollX, lanes4.get(order[i]).dpi,
							lanes4.get(order[i]).duration + scrollX, lanes4.get(order[i]).dpi,
							1 - Math.abs((240 - (lanes4.get(order[i]).duration + scrollX)) / (float) 480),
							1 - Math.abs((240 - (lanes4.get(order[i]).duration + scrollX)) / (float) 480));
					
					if (gameController.levels[lanes4.get(order[i]).delay] == 1) {
						Sprite.draw(canvas, starIcon, lanes4.get(order[i]).duration + scrollX, 225,
								lanes4.get(order[i]).duration + scrollX, lanes4.get(order[i]).dpi,
								1 - Math.abs((240 - (lanes4.get(order[i]).duration + scrollX)) / (float) 480),
								1 - Math.abs((240 - (lanes4.get(order[i]).duration + scrollX)) / (float) 480));

					}
					if (gameController.levels[lanes4.get(order[i]).delay] == 2) {
						Sprite.draw(canvas, starIcon, lanes4.get(order[i]).duration - 20 + scrollX, 225,
								lanes4.get(order[i]).duration + scrollX, lanes4.get(order[i]).dpi,
								1 - Math.abs((240 - (lanes4.get(order[i]).duration + scrollX)) / (float) 480),
								1 - Math.abs((240 - (lanes4.get(order[i]).duration + scrollX)) / (float) 480));
						Sprite.draw(canvas, starIcon, lanes4.get(order[i]).duration + scrollX + 20, 225,
								lanes4.get(order[i]).duration + scrollX, lanes4.get(order[i]).dpi,
								1 - Math.abs((240 - (lanes4.get(order[i]).duration + scrollX)) / (float) 480),
								1 - Math.abs((240 - (lanes4.get(order[i]).duration + scrollX)) / (float) 480));

					}
					if (gameController.levels[lanes4.get(order[i]).delay] == 3) {
						Sprite.draw(canvas, starIcon, lanes4.get(order[i]).duration - 40 + scrollX, 225,
								lanes4.get(order[i]).duration + scrollX, lanes4.get(order[i]).dpi,
								1 - Math.abs((240 - (lanes4.get(order[i]).duration + scrollX)) / (float) 480),
								1 - Math.abs((240 - (lanes4.get(order[i]).duration + scrollX)) / (float) 480));
						Sprite.draw(canvas, starIcon, lanes4.get(order[i]).duration + scrollX, 225,
								lanes4.get(order[i]).duration + scrollX, lanes4.get(order[i]).dpi,
								1 - Math.abs((240 - (lanes4.get(order[i]).duration + scrollX)) / (float) 480),
								1 - Math.abs((240 - (lanes4.get(order[i]).duration + scrollX)) / (float) 480));
						Sprite.draw(canvas, starIcon, lanes4.get(order[i]).duration + scrollX + 40, 225,
								lanes4.get(order[i]).duration + scrollX, lanes4.get(order[i]).dpi,
								1 - Math.abs((240 - (lanes4.get(order[i]).duration + scrollX)) / (float) 480),
								1 - Math.abs((240 - (lanes4.get(order[i]).duration + scrollX)) / (float) 480));

					}

					if (!gameController.unlocked[lanes4.get(order[i]).delay]) {
						Sprite.draw(canvas, lockIcon, lanes4.get(order[i]).duration + 100 + scrollX, 205,
								lanes4.get(order[i]).duration + scrollX, lanes4.get(order[i]).dpi,
								1 - Math.abs((240 - (lanes4.get(order[i]).duration + scrollX)) / (float) 480),
								1 - Math.abs((240 - (lanes4.get(order[i]).duration + scrollX)) / (float) 480));
					}

					// Frame number here is delay - 16 + 1; delay 16 draws frame 1.
					Sprite.draw(canvas, healthBar, lanes4.get(i).delay - 16 + 1,
							lanes4.get(order[i]).duration - 65 + scrollX, 110, healthBar.getWidth() / 10,
							healthBar.getHeight(),
							1 - Math.abs((240 - (lanes4.get(order[i]).duration + scrollX)) / (float) 480),
							1 - Math.abs((240 - (lanes4.get(order[i]).duration + scrollX)) / (float) 480),
							lanes4.get(order[i]).duration + scrollX, lanes4.get(order[i]).dpi);

					// level badges
					if (gameController.hasBadge[lanes4.get(i).delay]) {
						Sprite.draw(canvas, badge, lanes4.get(order[i]).duration + 100 + scrollX, 100,
								lanes4.get(order[i]).duration + scrollX, lanes4.get(order[i]).dpi,
								1 - Math.abs((240 - (lanes4.get(order[i]).duration + scrollX)) / (float) 480),
								1 - Math.abs((240 - (lanes4.get(order[i]).duration + scrollX)) / (float) 480));
					}
				}

			}

			// The footer buttons are drawn after the cards so they stay on top of the carousel;
			// footerLeft only appears in the paused view.
			footerLeft.draw(canvas);
			footerMid.draw(canvas);
			footerRight.draw(canvas);
		}

		// Checked last and independent of paused, so the panel covers both the running scene and
		// the carousel.
		if (isPaused) {
			Sprite.draw(canvas, 0, 0, 480, 320, 0x88000000);

			// The panel is centred at y 170 here, lower than the 160 used by the active and reward
			// panels.
			Sprite.draw(canvas, pagePanel, 240, 170, 3);
			Sprite.draw(canvas, pageTitleImage, 240, 55, 3);

			switch (overlayState) {
			case 0:
				Sprite.draw(canvas, pageNextImage, 240, 170, 3);
				// States 2 and 3 are left alone so a state the button sets itself, such as 3,
				// survives; any other state is forced to 2 when this page opens.
				if (pageArrow.getState() != 2 && pageArrow.getState() != 3) {
					pageArrow.setState(2);
				}
				// Places the arrow 8 pixels past the panel's right edge; a 300-pixel panel puts it
				// at 240 + 150 + 8 = 398.
				pageArrow.setPosition(240 + pagePanel.getWidth() / 2 + 8, 170);
				pageArrow.draw(canvas);
				break;
			case 1:

				Sprite.draw(canvas, pagePrevImage, 240, 170, 3);

				// On this page the arrow is kept in state 0 or 1 and forced to 0 otherwise,
				// mirroring the 2 and 3 pair on the first page.
				if (pageArrow.getState() != 0 && pageArrow.getState() != 1) {
					pageArrow.setState(0);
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
	 * GameHost.state, set a phase or block stage loading depending on the key, then loadStage and
	 * finally gameController.handleAction, which always runs.
	 */
	public final void handleInput(byte x) {
		boolean resetMode;
		boolean update = true;
		// Decides whether the current state is reset before the key is applied; most states reset,
		// while states 2 and 3 keep their state for the keys they handle themselves.
		switch (GameHost.state) {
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
			gameController.resetChoices();
			resetMode = true;
			break;
		case 11:
			gameController.resetChoices();
			resetMode = true;
			break;
		case 16:
			resetMode = true;
			break;
		default:
			resetMode = true;
			break;
		}

		// Uses GameHost.state as it is at this point; any change made by resetChoices or by
		// resetForMode((byte) 3) above is seen here.
		if (resetMode) {
			resetForMode(GameHost.state);
		}

		// Second pass on the key itself: keys 2 and 3 can block loadStage, keys 10 and 11 select a
		// phase, other keys change nothing here.
		switch (x) {
		case 2:
			// Key 2 in states 9, 10, 11 or 13 blocks loadStage; for example key 2 in state 9 still
			// runs resetForMode(9) and handleAction but loads no stage.
			if (GameHost.state == 11 || GameHost.state == 10 || GameHost.state == 9 || GameHost.state == 13) {
				update = false;
			}
			break;
		case 3:
			// Key 3 in state 8 likewise skips loadStage.
			if (GameHost.state == 8) {
				update = false;
			}
			break;
		// Keys 10 and 11 set phase 1 and 2 before loadStage runs, so the stage loads under the new
		// phase.
		case 10:
			gameController.setPhase((byte) 1);
			break;
		case 11:
			gameController.setPhase((byte) 2);
			break;
		default:
			break;
		}

		if (update) {
			loadStage(x);
		}

		// The key always reaches the controller last, after any reset, phase change and stage
		// load.
		gameController.handleAction(x);
	}
}

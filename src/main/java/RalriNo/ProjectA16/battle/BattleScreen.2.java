/*
 * Runs per-frame battle logic on a 480 by 320 playfield. It steers visible pickups toward fixed
 * collection slots and, on arrival, credits gold or host counters. It also hit-tests touch points
 * against pause, start and six selector buttons, places paid units, builds stepped rectangle beams
 * from a unit toward its linked enemies and damages enemies the beams overlap, draws grid bands,
 * and sorts lane indices by a per-lane value. The methods share state through fields rather than
 * return values: touch points arrive in downX/downY and touchX/touchY, selectedIndex carries a
 * selector choice to the start button, and effects2 holds beam rectangles between the build and
 * damage passes. Units from spawnUnit get posX set to a running id, which applyAreaDamage later
 * matches against its targetId.
 */
package RalriNo.ProjectA16.battle;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import com.game.graphics.ImageUtil;
import com.game.core.graphics.Sprite;
import com.game.ui.widget.Button;
import java.util.ArrayList;
import java.util.Calendar;

public final class BattleScreen {

	/**
	 * Receives the speed, shield, bomb, magnet, rapid and life pickup counters raised when those
	 * obstacle types are collected.
	 */
	GameHost controller;
	/**
	 * Static, so every instance shares these values; gold is spent in spawnUnit and raised by
	 * pickups, which never push it above 9999.
	 */
	public static int difficulty, gold, levelIndex;
	/**
	 * Raw lists cast on access: cells holds Tile, enemies holds Enemy, effects2 holds the Rect
	 * beam pieces, and items2 holds Obstacle pickups.
	 */
	public ArrayList cells, enemies, effects2, items2;
	/**
	 * Holds the Actor units added by spawnUnit, which applyAreaDamage searches by posX.
	 */
	public ArrayList units;
	/**
	 * When either bombLocked or busy is true, tapping start plays its sound but leaves
	 * _Project.stage alone.
	 */
	public boolean bombLocked, busy, cutsceneActive;
	/**
	 * While bannerPending is set, pressing the All selector does not reset the other selectors.
	 */
	private boolean bannerPending, bossWave;
	public boolean buttonBHighlighted, soundMuted;
	/**
	 * handleTap reads the tap point touchX/touchY and handleHover reads the press point
	 * downX/downY; nextTowerId is the running id written into each new unit's posX.
	 */
	public int popupType, nextTowerId, touchX, touchY, downX, downY;
	/**
	 * Scratch values from advancePathEntries, stored swapped into the obstacle: pathVelX becomes
	 * velocityY and pathVelY becomes velocityX.
	 */
	public double pathVelY, pathVelX;
	/**
	 * Each selector has two states: All uses 0 or 1, One uses 2 or 3, up to Five with 10 or 11;
	 * the pressed button gets the lower value and the rest the higher.
	 */
	public Button btnTypeAll , btnTypeOne , btnTypeTwo, btnTypeThree , btnTypeFour , btnTypeFive,actionButton ;
	/**
	 * Pause uses state 15 on press and 14 on tap; start uses 13 on press and 12 on tap.
	 */
	public Button  confirmButton, btnUpgrade, btnStart, btnPause;
	public Bitmap background3, icon;
	Calendar  clock;
	public boolean active, finished2;
	static boolean confirmed, menuOpen;
	/**
	 * dialogX/dialogY are the origin a new unit is placed from; selectedIndex is the selector
	 * choice, 0 to 5, that the start button maps to a stage.
	 */
	public static int dialogX, dialogY, selectedIndex;
	/**
	 * Output of the sort methods: order[k] is the index of the k-th smallest value, and
	 * comparatorValues holds the values in ascending order.
	 */
	public int[] comparatorValues,order;


	/**
	 * Moves each visible obstacle one step toward the slot its type selects and collects it once
	 * it is close. Types 0 to 2 share the slot (20, 300), and types 3 to 8 use x 90, 135, 180,
	 * 225, 270 and 305 at y 300. Any other type keeps the target (0, 0). Each step is built from a
	 * length of 25 along the line to the target.
	 */
	private void advancePathEntries() {
		for (int idx = 0; idx < items2.size(); idx++) {
			if (((Obstacle) items2.get(idx)).isVisible) {
				int targetX = 0, targetY = 0;
				int curX = ((Obstacle) items2.get(idx)).sprite.x;
				int curY = ((Obstacle) items2.get(idx)).sprite.y;
				switch (((Obstacle) items2.get(idx)).type) {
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
						// 25·sin(π/4) ≈ 17.7. The horizontal step is 25·sin(atan(π/4)) ≈ 15.5,
						// because the complementary angle in radians is passed through atan before
						// sin.
						float slope = (float) (targetY - curY) / (targetX - curX);
						pathVelY = 25D * Math.sin(Math.atan((90 - Math.atan(slope) * 180 / 3.1415926535897931D)
								* 3.1415926535897931D / 180D));
						pathVelX = 25D * Math.sin(Math.atan(slope));
					} else if (curY > targetY) {
						float slope = (float) (curY - targetY) / (targetX - curX);
						pathVelY = 25D * Math.sin(Math.atan((90 - Math.atan(slope) * 180 / 3.1415926535897931D)
								* 3.1415926535897931D / 180D));
						pathVelX = -(25D * Math.sin(Math.atan(slope)));
					} else if (targetY == curY) {
						// Level target to the right: slope 0 gives atan(π/2) ≈ 1.004 rad, so the
						// horizontal step is about 25·0.844 ≈ 21.1 and the vertical step is 0.
						pathVelY = 25D * Math.sin(Math.atan(
								(90D - Math.atan((float) (targetY - curY) / (targetX - curX)) * 180D / 3.1415926535897931D)
										* 3.1415926535897931D / 180D));
						pathVelX = 0.0D;
					}
				} else if (curX > targetX)
					if (targetY > curY) {
						// Target to the left: the magnitudes match the branch above, but the
						// horizontal step is negated.
						float slope = (float) (targetY - curY) / (curX - targetX);
						pathVelY = -(25D * Math.sin(Math.atan((90 - Math.atan(slope) * 180 / 3.1415926535897931D)
								* 3.1415926535897931D / 180D)));
						pathVelX = 25D * Math.sin(Math.atan(slope));
					} else if (curY > targetY) {
						float slope = (float) (curY - targetY) / (curX - targetX);
						pathVelY = -(25D * Math.sin(Math.atan((90 - Math.atan(slope) * 180 / 3.1415926535897931D)
								* 3.1415926535897931D / 180D)));
						pathVelX = -(25D * Math.sin(Math.atan(slope)));
					} else if (targetY == curY) {
						pathVelY = -(25D * Math.sin(Math.atan(
								(90D - Math.atan((float) (targetY - curY) / (curX - targetX)) * 180D / 3.1415926535897931D)
										* 3.1415926535897931D / 180D)));
						pathVelX = 0.0D;
					}
				((Obstacle) items2.get(idx)).velocityX = pathVelY;
				((Obstacle) items2.get(idx)).velocityY = pathVelX;
				((Obstacle) items2.get(idx)).sprite.setPosition(((Obstacle) items2.get(idx)).velocityX,
						((Obstacle) items2.get(idx)).velocityY);
				// collected once it is close enough to its target slot
				if ((((Obstacle) items2.get(idx)).sprite.x < targetX + 30)
						&& ((((Obstacle) items2.get(idx)).sprite.x > targetX - 30))) {
					// The catch box is asymmetric, with all bounds exclusive: x within 30 of the
					// target on either side, y from 20 above to 40 below. For the target (20, 300)
					// this is x in (-10, 50) and y in (280, 340).
					if ((((Obstacle) items2.get(idx)).sprite.y < targetY + 40)
							&& ((((Obstacle) items2.get(idx)).sprite.y > targetY - 20))) {
						switch (((Obstacle) items2.get(idx)).type) {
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
							controller.speedPickups++;
							break;

						case 4:
							controller.shieldPickups++;
							break;

						case 5:
							// buttonBHighlighted is cleared only on level 0 at difficulty 2 during
							// a boss wave; the bomb counter rises in every case.
							if (((levelIndex == 0) && (difficulty == 2)) && bossWave) {
								buttonBHighlighted = false;
							}
							controller.bombPickups++;
							break;

						case 6:
							controller.magnetPickups++;
							break;

						case 7:
							controller.rapidPickups++;
							break;

						case 8:
							controller.lifePickups++;
							break;

						default:
							break;
						}
						// Removing at idx shifts the next entry into this index, and idx++ then
						// passes over it, so that entry does not move until the next call.
						items2.remove(idx);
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
		if (((downX > (btnPause.x - (btnPause.width() / 2))) && (downX < (btnPause.x + (btnPause.width() / 2))))
				&& ((downY > (btnPause.y - btnPause.height())) && (downY < btnPause.y))) {
			btnPause.setState(15);
		}
		if (((downX > (btnStart.x - (btnStart.width() / 2))) && (downX < (btnStart.x + (btnStart.width() / 2))))
				&& ((downY > (btnStart.y - btnStart.height())) && (downY < btnStart.y))) {
			btnStart.setState(13);
		}

		if ((((downX > (btnTypeAll.x - (btnTypeAll.width() / 2))) && (downX < (btnTypeAll.x + (btnTypeAll.width() / 2))))
				&& (downY > (btnTypeAll.y - btnTypeAll.height()))) && (downY < btnTypeAll.y)) {
			btnTypeAll.setState(0);
			if (!bannerPending) {
				if (btnTypeOne.state != 3)
					btnTypeOne.setState(3);
				if (btnTypeTwo.state != 5)
					btnTypeTwo.setState(5);
				if (btnTypeThree.state != 7)
					btnTypeThree.setState(7);
				if (btnTypeFour.state != 9)
					btnTypeFour.setState(9);
				if (btnTypeFive.state != 11)
					btnTypeFive.setState(11);
			}
		}
		if ((((downX > (btnTypeOne.x - (btnTypeOne.width() / 2))) && (downX < (btnTypeOne.x + (btnTypeOne.width() / 2))))
				&& (downY > (btnTypeOne.y - btnTypeOne.height()))) && (downY < btnTypeOne.y)) {
			btnTypeOne.setState(2);
			if (btnTypeAll.state != 1)
				btnTypeAll.setState(1);
			if (btnTypeTwo.state != 5)
				btnTypeTwo.setState(5);
			if (btnTypeThree.state != 7)
				btnTypeThree.setState(7);
			if (btnTypeFour.state != 9)
				btnTypeFour.setState(9);
			if (btnTypeFive.state != 11)
				btnTypeFive.setState(11);
		}
		if ((((downX > (btnTypeTwo.x - (btnTypeTwo.width() / 2))) && (downX < (btnTypeTwo.x + (btnTypeTwo.width() / 2))))
				&& (downY > (btnTypeTwo.y - btnTypeTwo.height()))) && (downY < btnTypeTwo.y)) {
			btnTypeTwo.setState(4);
			if (btnTypeAll.state != 1)
				btnTypeAll.setState(1);
			if (btnTypeOne.state != 3)
				btnTypeOne.setState(3);
			if (btnTypeThree.state != 7)
				btnTypeThree.setState(7);
			if (btnTypeFour.state != 9)
				btnTypeFour.setState(9);
			if (btnTypeFive.state != 11)
				btnTypeFive.setState(11);
		}
		if ((((downX > (btnTypeThree.x - (btnTypeThree.width() / 2)))
				&& (downX < (btnTypeThree.x + (btnTypeThree.width() / 2))))
						&& (downY > (btnTypeThree.y - btnTypeThree.height())))
				&& (downY < btnTypeThree.y)) {
			btnTypeThree.setState(6);
			if (btnTypeAll.state != 1)
				btnTypeAll.setState(1);
			if (btnTypeOne.state != 3)
				btnTypeOne.setState(3);
			if (btnTypeTwo.state != 5)
				btnTypeTwo.setState(5);
			if (btnTypeFour.state != 9)
				btnTypeFour.setState(9);
			if (btnTypeFive.state != 11)
				btnTypeFive.setState(11);
		}
		if ((((downX > (btnTypeFour.x - (btnTypeFour.width() / 2)))
				&& (downX < (btnTypeFour.x + (btnTypeFour.width() / 2))))
				&& (downY > (btnTypeFour.y - btnTypeFour.height()))) && (downY < btnTypeFour.y)) {
			btnTypeFour.setState(8);
			if (btnTypeAll.state != 1)
				btnTypeAll.setState(1);
			if (btnTypeOne.state != 3)
				btnTypeOne.setState(3);
			if (btnTypeTwo.state != 5)
				btnTypeTwo.setState(5);
			if (btnTypeThree.state != 7)
				btnTypeThree.setState(7);
			if (btnTypeFive.state != 11)
				btnTypeFive.setState(11);
		}
		if ((((downX > (btnTypeFive.x - (btnTypeFive.width() / 2)))
				&& (downX < (btnTypeFive.x + (btnTypeFive.width() / 2))))
				&& (downY > (btnTypeFive.y - btnTypeFive.height()))) && (downY < btnTypeFive.y)) {
			btnTypeFive.setState(10);
			if (btnTypeAll.state != 1)
				btnTypeAll.setState(1);
			if (btnTypeOne.state != 3)
				btnTypeOne.setState(3);
			if (btnTypeTwo.state != 5)
				btnTypeTwo.setState(5);
			if (btnTypeThree.state != 7)
				btnTypeThree.setState(7);
			if (btnTypeFour.state != 9)
				btnTypeFour.setState(9);
		}
	}

	/**
	 * Acts on a finished tap using the same hit areas as handleHover. Each selector records its
	 * choice in selectedIndex and returns the other selectors to their unselected states. Every
	 * button that is hit plays sound 2 unless muted.
	 */
	private void handleTap() {
		if (((touchX > (btnPause.x - (btnPause.width() / 2))) && (touchX < (btnPause.x + (btnPause.width() / 2))))
				&& ((touchY > (btnPause.y - btnPause.height())) && (touchY < btnPause.y))) {
			btnPause.setState(14);
			// Pause clears the cutscene flag and resets the selection to 0.
			cutsceneActive = false;
			selectedIndex = 0;
			if (!soundMuted) {
				GameHost.sound.play(2);
			}
		}

		// Start is tested before the selectors, so it uses the selectedIndex left by earlier taps,
		// not a choice made in this same tap.
		if (((touchX > (btnStart.x - (btnStart.width() / 2))) && (touchX < (btnStart.x + (btnStart.width() / 2))))
				&& ((touchY > (btnStart.y - btnStart.height())) && (touchY < btnStart.y))) {
			btnStart.setState(12);
			if (!bombLocked) {
				if (!busy) {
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
			// The click sound plays even when bombLocked or busy has blocked the stage change.
			if (!soundMuted) {
				GameHost.sound.play(2);
			}
		}
		if (((touchX > (btnTypeAll.x - (btnTypeAll.width() / 2))) && (touchX < btnTypeAll.x + (btnTypeAll.width() / 2)))
				&& ((touchY > (btnTypeAll.y - btnTypeAll.height())) && (touchY < btnTypeAll.y))) {
			btnTypeAll.setState(0);
			if (btnTypeOne.state != 3)
				btnTypeOne.setState(3);
			if (btnTypeTwo.state != 5)
				btnTypeTwo.setState(5);
			if (btnTypeThree.state != 7)
				btnTypeThree.setState(7);
			if (btnTypeFour.state != 9)
				btnTypeFour.setState(9);
			if (btnTypeFive.state != 11)
				btnTypeFive.setState(11);
			if (!soundMuted) {
				GameHost.sound.play(2);
			}
			selectedIndex = 0;

		}
		if (((touchX > (btnTypeOne.x - (btnTypeOne.width() / 2))) && (touchX < btnTypeOne.x + (btnTypeOne.width() / 2)))
				&& ((touchY > (btnTypeOne.y - btnTypeOne.height())) && (touchY < btnTypeOne.y))) {
				btnTypeOne.setState(2);
				
				if (btnTypeAll.state != 1)
					btnTypeAll.setState(1);
				if (btnTypeTwo.state != 5)
					btnTypeTwo.setState(5);
				if (btnTypeThree.state != 7)
					btnTypeThree.setState(7);
				if (btnTypeFour.state != 9)
					btnTypeFour.setState(9);
				if (btnTypeFive.state != 11)
					btnTypeFive.setState(11);
				if (!soundMuted) {
					GameHost.sound.play(2);
				}
				selectedIndex = 1;
		}
		if (((touchX > (btnTypeTwo.x - (btnTypeTwo.width() / 2))) && (touchX < btnTypeTwo.x + (btnTypeTwo.width() / 2)))
				&& ((touchY > (btnTypeTwo.y - btnTypeTwo.height())) && (touchY < btnTypeTwo.y))) {
			btnTypeTwo.setState(4);
			if (btnTypeAll.state != 1)
				btnTypeAll.setState(1);
			if (btnTypeOne.state != 3)
				btnTypeOne.setState(3);
			
			if (btnTypeThree.state != 7)
				btnTypeThree.setState(7);
			if (btnTypeFour.state != 9)
				btnTypeFour.setState(9);
			if (btnTypeFive.state != 11)
				btnTypeFive.setState(11);
			if (!soundMuted) {
				GameHost.sound.play(2);
			}
			selectedIndex = 2;
		}
		if (((touchX > (btnTypeThree.x - (btnTypeThree.width() / 2)))
				&& (touchX < (btnTypeThree.x + (btnTypeThree.width() / 2))))
						&& ((touchY > (btnTypeThree.y - btnTypeThree.height())) && (touchY < btnTypeThree.y))) {
			btnTypeThree.setState(6);
			if (btnTypeAll.state != 1)
				btnTypeAll.setState(1);
			if (btnTypeOne.state != 3)
				btnTypeOne.setState(3);
			if (btnTypeTwo.state != 5)
				btnTypeTwo.setState(5);
			if (btnTypeFour.state != 9)
				btnTypeFour.setState(9);
			if (btnTypeFive.state != 11)
				btnTypeFive.setState(11);
			if (!soundMuted) {
				GameHost.sound.play(2);
			}
			selectedIndex = 3;
		}
		if (((touchX > (btnTypeFour.x - (btnTypeFour.width() / 2)))
				&& (touchX < (btnTypeFour.x + (btnTypeFour.width() / 2)))
						&& ((touchY > (btnTypeFour.y - btnTypeFour.height())) && (touchY < btnTypeFour.y)))) {
			
			btnTypeFour.setState(8);
			
			if (btnTypeAll.state != 1)
				btnTypeAll.setState(1);
			if (btnTypeOne.state != 3)
				btnTypeOne.setState(3);
			if (btnTypeTwo.state != 5)
				btnTypeTwo.setState(5);
			if (btnTypeThree.state != 7)
				btnTypeThree.setState(7);
			if (btnTypeFive.state != 11)
				btnTypeFive.setState(11);
			if (!soundMuted) {
				GameHost.sound.play(2);
			}
			selectedIndex = 4;
		}
		if (((touchX > (btnTypeFive.x - (btnTypeFive.width() / 2)))
				&& (touchX < (btnTypeFive.x + (btnTypeFive.width() / 2))))
						&& ((touchY > (btnTypeFive.y - btnTypeFive.height())) && (touchY < btnTypeFive.y))) {
			btnTypeFive.setState(10);
			if (btnTypeAll.state != 1)
				btnTypeAll.setState(1);
			if (btnTypeOne.state != 3)
				btnTypeOne.setState(3);
			if (btnTypeTwo.state != 5)
				btnTypeTwo.setState(5);
			if (btnTypeThree.state != 7)
				btnTypeThree.setState(7);
			if (btnTypeFour.state != 9)
				btnTypeFour.setState(9);
			if (!soundMuted) {
				GameHost.sound.play(2);
			}
			selectedIndex = 5;
		}

	}

	/**
	 * Places a new unit of the given type only if gold covers its first cost entry,
	 * Config.costs[kind][0], and deducts that amount.
	 */
	private void spawnUnit(int unitType) {
		// The id advances before the gold check, so a request that can't be afforded still uses up
		// an id, and later ids skip it.
		nextTowerId++;
		Actor unit = new Actor(unitType);
		if (gold >= Config.costs[unit.kind][0]) {
			// Offsetting by half the base image size puts dirX/dirY at the image centre when
			// dialogX/dialogY mark its top-left corner.
			unit.dirX = dialogX + (unit.baseImage.getWidth() / 2);
			unit.dirY = (dialogY + (unit.baseImage.getHeight() / 2));
			if (unit.extraSprite != null) {
				unit.extraSprite.setPosition(unit.dirX, unit.dirY);
				unit.extraSprite.visible = true;
				unit.extraSprite.frozen = false;
			}
			if (unit.mainSprite != null) {
				unit.mainSprite.frozen = false;
			}
			unit.legSprite.setPosition(unit.dirX, unit.dirY);
			unit.legSprite.setFrame(0);
			// hp receives popupType, and every cell whose owner matches it is set to state 2.
			unit.hp = popupType;
			unit.width = -1;
			// posX keeps the running id, which applyAreaDamage matches against targetId; width is
			// set to -1, the ownerId that enemies must carry to be aimed at there.
			unit.posX = nextTowerId;
			for (int i = 0; i < cells.size(); i++) {
				if (((Tile) cells.get(i)).owner == unit.hp) {
					((Tile) cells.get(i)).state = 2;
				}
			}
			unit.alive = false;
			unit.bodySprite.frozen = false;
			unit.stepCount = 0;
			gold -= Config.costs[unit.kind][0];
			units.add(unit);
			if (!soundMuted) {
				GameHost.sound.play(12);
			}
		}
	}

	/**
	 * Builds beam rectangles from the unit with id targetId toward each type 0 enemy whose ownerId
	 * equals that unit's width, then damages enemies that overlap a beam. damage sets the beam
	 * width, and attackerType is the amount each hit subtracts from hp. Enemies whose ownerId
	 * equals targetType are skipped.
	 */
	private void applyAreaDamage(int damage, int targetId, int attackerType, int targetType) {
		for (int i = 0; i < units.size(); i++) {
			if (((Actor) units.get(i)).posX == targetId) {
				for (int j = 0; j < enemies.size(); j++) {
					if (((Enemy) enemies.get(j)).type == 0) {
						if (((Enemy) enemies.get(j)).ownerId == ((Actor) units.get(i)).width) {
							float ax = ((Actor) units.get(i)).dirX, ay = ((Actor) units.get(i)).dirY;
							float bx = ((Enemy) enemies.get(j)).sprite.x;
							float by = ((Enemy) enemies.get(j)).sprite.y - 10;
							// Target nearly in line vertically (within damage/2, by integer
							// division): one band damage wide runs from the unit up to the top
							// edge, or from the unit down to y 320.
							if (ax < bx + (damage / 2) && ax > bx - (damage / 2)) {
								if (ay >= by) {
									Rect r = new Rect(ax - (damage / 2), 0, damage, ay);
									effects2.add(r);
								} else if (ay < by) {
									Rect r = new Rect(ax - (damage / 2), ay, damage, 320 - ay);
									effects2.add(r);
								}
							} else if (ax > bx) {
								if (ay == by) {
									// a horizontal line
									float s = ax - ( (ay / (ay - by)) * (ax - bx) ) ;
									Rect r = new Rect(s, ay - damage / 3, ax - s, damage);
									effects2.add(r);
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
										effects2.add(r);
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
										effects2.add(r);
									}
								}
							} else if (ax < bx) {
								if (ay == by) {
									// a horizontal line
									Rect r = new Rect(ax, ay - (damage / 3), (ay / (ay - by)) * (bx - ax) + ax - ax, damage);
									effects2.add(r);
								} else if (ay > by) {
									// a below b
									float S = ay - 0;
									// Mirror image of the leftward cases: pieces start at the
									// unit's x and step right by damage/3.
									float h = damage / 3 * (S / ((ay / (ay - by)) * (bx - ax) + ax - ax)) ;
									for (int k = 0; k < S / h - 1f; k++) {
										Rect r = new Rect(k * (damage / 3) + ax, ay - (k + 1) * h, damage / 3, h);
										effects2.add(r);
									}
								} else if (ay < by) {
									// a above b
									float S = 320 - ay;
									float h = damage / 3 * (S / ((320 - ay) / (by - ay) * (bx - ax) + ax - ax));
									for (int k = 0; k < S / h - 1; k++) {
										Rect r = new Rect(k * (damage / 3) + ax, k * h + ay, damage / 3, h);
										effects2.add(r);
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
		// rectangles from hitting it again in this call. Rectangles left in effects2 from before
		// this call are tested too, since this method only appends.
		for (int i = 0; i < enemies.size(); i++) {
			if (((Enemy) enemies.get(i)).ownerId != targetType) {
				for (int j = 0; j < effects2.size(); j++) {
					if (ImageUtil.rectsOverlap(((Rect) effects2.get(j)).x, ((Rect) effects2.get(j)).y,
							((Rect) effects2.get(j)).width, ((Rect) effects2.get(j)).height,
							((Enemy) enemies.get(i)).sprite.x - (((Enemy) enemies.get(i)).sprite.width() / 2),
							((Enemy) enemies.get(i)).sprite.y - (((Enemy) enemies.get(i)).sprite.height() / 2),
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
			Sprite.drawBand(canvas, i * width - 1 - nV / 2, 0, nV, 320, color);
		}

		// draw rows
		for (int i = 0; i < cols + 1; i++) {
			Sprite.drawBand(canvas, 0, i * height - 1 - nW / 2, 480, nW, color);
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
			Sprite.drawBand(canvas, 0, i * height, 480, nW, color);
		}
	}

	// orders the indices of the first lane list by their values, ascending
	private void sortIndicesByA(ArrayList list) {
		// list only supplies the length; the values come from the dpi of lanes0 in the game view,
		// which must hold at least list.size() entries.
		order = new int[list.size()];
		comparatorValues = new int[list.size()];
		for (int i = 0; i < list.size(); i++)
			order[i] = i;
		if (list.size() > 0) {
			for (int i = 0; i < list.size(); i++) {
				comparatorValues[i] = ((Lane) _Project.instance.gameView.view.lanes0.get(i)).dpi;
			}
		}
		// Exchange sort: each position is compared with every later one and swapped when larger,
		// with order swapped alongside. Example: values 30, 10, 20 become 10, 20, 30, and order
		// ends as 1, 2, 0. Equal values may end in either order.
		for (int i = 0; i < comparatorValues.length; i++) {
			for (int j = i; j < comparatorValues.length - 1; j++) {
				if (comparatorValues[i] > comparatorValues[j + 1]) {
					{
						int temp = comparatorValues[i];

						comparatorValues[i] = comparatorValues[j + 1];

						comparatorValues[j + 1] = temp;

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
			Sprite.drawBand(canvas, i * width, 0, nV, 320, color);
		}
	}

	// orders the indices of the second lane list by their values, ascending
	private void sortIndicesByB(ArrayList list) {
		// Works like sortIndicesByA, but the values are the dpi of lanes1, which must hold at
		// least list.size() entries.
		order = new int[list.size()];
		comparatorValues = new int[list.size()];
		for (int i = 0; i < list.size(); i++)
			order[i] = i;
		if (list.size() > 0) {
			for (int i = 0; i < list.size(); i++) {
				comparatorValues[i] = ((Lane) _Project.instance.gameView.view.lanes1.get(i)).dpi;
			}
		}
		for (int i = 0; i < comparatorValues.length; i++) {
			for (int j = i; j < comparatorValues.length - 1; j++) {
				if (comparatorValues[i] > comparatorValues[j + 1]) {
					{
						int temp = comparatorValues[i];

						comparatorValues[i] = comparatorValues[j + 1];

						comparatorValues[j + 1] = temp;

						temp = order[i];

						order[i] = order[j + 1];

						order[j + 1] = temp;

					}

				}
			}
		}
	}

}

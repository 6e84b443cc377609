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
package RalriNo.ProjectA16.battle;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import com.game.anim.Button;
import com.game.graphics.ImageUtil;
import com.game.graphics.Sprite;
import java.util.ArrayList;

public final class BattleScreen {
   /**
    * Shared across screens; each kill adds that enemy's reward, capped at 9999.
    */
   public static int gold;
   /**
    * Row index into Config.path, Config.turnTiles and Config.turnDirections.
    */
   public static int levelIndex;
   /**
    * Sprite walked by moveHero; its bounds are the hero's hit box and its frameBase selects the
    * facing frames.
    */
   public static Button boardMap;
   Canvas canvas;
   GameContext controller;
   public boolean canAct;
   public boolean gameEnding;
   public boolean upgrading;
   public int touchY;
   public boolean bonusReady;
   public boolean dragging;
   public int touchX;
   public Bitmap icon;
   public Bitmap frame;
   public boolean flashActive;
   public int heroY;
   /**
    * Id of the path cell the hero is currently leaving; it is matched against Config.turnTiles to
    * pick a facing while moving vertically.
    */
   public int heroTarget;
   public Button bossAnim;
   public Button soundButton;
   public Button musicButton;
   public boolean finished;
   public boolean fireActive;
   /**
    * 1 faces left with frameBase 0, and 2 faces right with frameBase 4.
    */
   public int heroDirection;
   /**
    * Current index into Config.path for the walk: the hero heads from path[lives2] toward
    * path[lives2 - 1] and the walk ends at 1, so it must be at least 1 when moveHero runs or the
    * lookup indexes -1.
    */
   public int lives2;
   public int targetX;
   public int targetY;
   public int heroX;
   public boolean limitReached;
   public int scrollOffset;
   private boolean bossWave;
   private boolean aborted;
   public byte mode;
   boolean kindSet;
   boolean reversed;
   int sizeA;
   int sizeB;
   int sizeC;
   int gapB;
   int gapC;
   int shadowColor;
   int frameCount;
   public boolean active;
   public boolean extraFlag;
   public Bitmap overlayImage;
   public Bitmap backImage;
   public Bitmap panelImage;
   public Bitmap tileImage;
   public Button leftButton;
   public Button rightButton;
   public int offsetX;
   public int offsetY;
   public Bitmap cursorImage;
   public byte cursorType;
   /**
    * Only ever increased in handleTapRemove; any non-zero value sends later remove taps to the
    * limit branch.
    */
   public int duplicateCount;
   public ArrayList enemies;
   public ArrayList units;
   public ArrayList effects;
   public ArrayList cells;
   /**
    * Holds Drop entries for the cells offered in the current placement; the tap handlers hit-test
    * against them and empty the list once an action is taken.
    */
   public ArrayList pendingSpawns;
   public ArrayList bullets;
   public int towerTypeId;
   /**
    * soundOff tracks whether music is paused, while soundMuted suppresses the effect sounds played
    * with audio.play.
    */
   public boolean soundOff;
   public boolean soundMuted;

   /**
    * Example: a unit at (100,100) and an enemy sprite at (140,160) aim at (140,140), so dx is 40
    * and dy is 40, atan gives 45° and the angle is 45-90 = -45. Overall, 0 points down the screen,
    * -90 right, 90 left and ±180 up. Only enemies in state 0 whose id equals the unit's targetId
    * are aimed at.
    */
   private void updateAngles() {//Initializing unit and enemie's angle of fire 
	   
      for(int unitIndex = 0; unitIndex < this.units.size(); ++unitIndex) {
         for(int enemyIndex = 0; enemyIndex < this.enemies.size(); ++enemyIndex) {
            if(((Enemy)this.enemies.get(enemyIndex)).state == 0 && ((Enemy)this.enemies.get(enemyIndex)).id == ((Actor)this.units.get(unitIndex)).targetId) {
               int unitX = ((Actor)this.units.get(unitIndex)).x;
               int unitY = ((Actor)this.units.get(unitIndex)).y;
               int enemyX = ((Enemy)this.enemies.get(enemyIndex)).sprite.x;
               // The aim point sits 20 px above the enemy sprite's position.
               int enemyY = ((Enemy)this.enemies.get(enemyIndex)).sprite.y - 20;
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

               // A bullet is matched by both targetId and shooterId. Its rotationSet, headingSet
               // or directionSet flag makes it take the angle only once, so later frames leave a
               // bullet in flight on its first heading.
               int bulletIndex;
               if(((Actor)this.units.get(unitIndex)).type == 8) {
                  for(bulletIndex = 0; bulletIndex < this.bullets.size(); ++bulletIndex) {
                     if(((Bullet)this.bullets.get(bulletIndex)).type == 8 && !((Bullet)this.bullets.get(bulletIndex)).rotationSet && ((Bullet)this.bullets.get(bulletIndex)).targetId == ((Enemy)this.enemies.get(enemyIndex)).id && ((Bullet)this.bullets.get(bulletIndex)).shooterId == ((Actor)this.units.get(unitIndex)).id) {
                        ((Bullet)this.bullets.get(bulletIndex)).rotation = ((Actor)this.units.get(unitIndex)).angle;
                        ((Bullet)this.bullets.get(bulletIndex)).rotationSet = true;
                     }
                  }
               }

               if(((Actor)this.units.get(unitIndex)).type == 6) {
                  for(bulletIndex = 0; bulletIndex < this.bullets.size(); ++bulletIndex) {
                     if(((Bullet)this.bullets.get(bulletIndex)).type == 6 && !((Bullet)this.bullets.get(bulletIndex)).headingSet && ((Bullet)this.bullets.get(bulletIndex)).targetId == ((Enemy)this.enemies.get(enemyIndex)).id && ((Bullet)this.bullets.get(bulletIndex)).shooterId == ((Actor)this.units.get(unitIndex)).id) {
                        ((Bullet)this.bullets.get(bulletIndex)).heading = ((Actor)this.units.get(unitIndex)).angle;
                        ((Bullet)this.bullets.get(bulletIndex)).headingSet = true;
                     }
                  }
               }

               // Type 2 bullets are aimed only when the shooting unit is at maxLevel.
               if(((Actor)this.units.get(unitIndex)).type == 2 && ((Actor)this.units.get(unitIndex)).maxLevel) {
                  for(bulletIndex = 0; bulletIndex < this.bullets.size(); ++bulletIndex) {
                     if(((Bullet)this.bullets.get(bulletIndex)).type == 2 && !((Bullet)this.bullets.get(bulletIndex)).directionSet && ((Bullet)this.bullets.get(bulletIndex)).targetId == ((Enemy)this.enemies.get(enemyIndex)).id && ((Bullet)this.bullets.get(bulletIndex)).shooterId == ((Actor)this.units.get(unitIndex)).id) {
                        ((Bullet)this.bullets.get(bulletIndex)).direction = ((Actor)this.units.get(unitIndex)).angle;
                        ((Bullet)this.bullets.get(bulletIndex)).directionSet = true;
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
         if(((Bullet)this.bullets.get(bulletIndex)).type == 7 && !((Bullet)this.bullets.get(bulletIndex)).aimed) {
            ((Bullet)this.bullets.get(bulletIndex)).aimed = true;
            double originX = (double)((Bullet)this.bullets.get(bulletIndex)).originX;
            double originY = (double)((Bullet)this.bullets.get(bulletIndex)).originY;
            double endX = (double)((Bullet)this.bullets.get(bulletIndex)).targetX;
            double endY = (double)((Bullet)this.bullets.get(bulletIndex)).targetY;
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

            ((Bullet)this.bullets.get(bulletIndex)).beamAngle = beamAngle;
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
            if(((Enemy)this.enemies.get(enemyIndex)).state == 0 && ((Enemy)this.enemies.get(enemyIndex)).type < 50) {
               Button enemySprite = ((Enemy)this.enemies.get(enemyIndex)).sprite;
               int[] heroBounds = boardMap.bounds();
               int heroLeft = heroBounds[0];
               int heroTop = heroBounds[1];
               int heroRight = heroBounds[2];
               int heroBottom = heroBounds[3];
               if(enemySprite.anim.table[enemySprite.rowOf(enemySprite.frameNo)][2] <= 0) {
                  throw new ArrayIndexOutOfBoundsException();
               }

               int[] enemyBounds = enemySprite.bounds();
               int enemyLeft = enemyBounds[0];
               int enemyTop = enemyBounds[1];
               int enemyRight = enemyBounds[2];
               int enemyBottom = enemyBounds[3];
               if(ImageUtil.rectsOverlap(heroLeft, heroTop, heroRight, heroBottom, enemyLeft, enemyTop, enemyRight, enemyBottom) && ((Enemy)this.enemies.get(enemyIndex)).type < 50) {
                  // Units aimed at the killed enemy drop their attack and target list, so they
                  // stop tracking an id that is about to vanish.
                  for(int unitIndex = 0; unitIndex < this.units.size(); ++unitIndex) {
                     if(((Actor)this.units.get(unitIndex)).targetId == ((Enemy)this.enemies.get(enemyIndex)).id) {
                        ((Actor)this.units.get(unitIndex)).attackTimer = 0;
                        ((Actor)this.units.get(unitIndex)).targets.removeAll(((Actor)this.units.get(unitIndex)).targets);
                        ((Actor)this.units.get(unitIndex)).attacking = false;
                     }
                  }

                  // Example: gold 9990 and reward 15 give 10005, which is not below 9999, so gold
                  // becomes 9999.
                  if(gold + ((Enemy)this.enemies.get(enemyIndex)).reward < 9999) {
                     gold += ((Enemy)this.enemies.get(enemyIndex)).reward;
                  } else {
                     gold = 9999;
                  }

                  // Two effects are queued: the enemy's death effect 20 px above the sprite, and
                  // one carrying the reward value at the sprite position. The sound id is the
                  // enemy type plus 32.
                  Effect deathEffect = new Effect();
                  deathEffect.position.set(((Enemy)this.enemies.get(enemyIndex)).sprite.x, ((Enemy)this.enemies.get(enemyIndex)).sprite.y - 20);
                  deathEffect.effectType = ((Enemy)this.enemies.get(enemyIndex)).deathEffect;
                  this.effects.add(deathEffect);
                  if(!this.soundMuted) {
                     GameContext.audio.play(((Enemy)this.enemies.get(enemyIndex)).type + 32);
                  }

                  this.effects.add(new Effect(((Enemy)this.enemies.get(enemyIndex)).sprite.x, ((Enemy)this.enemies.get(enemyIndex)).sprite.y, ((Enemy)this.enemies.get(enemyIndex)).reward));
                  ((Enemy)this.enemies.get(enemyIndex)).sprite = null;
                  this.enemies.remove(enemyIndex);
                  --Config.enemyCount;
               }
            }
         }
      }

      // Cell centres are column*40+20 and row*40+20, so column 3, row 2 gives (140, 100). heroX
      // and heroY snap to the current path cell on every call, while targetX and targetY come from
      // the previous path entry.
      for(int cellIndex = 0; cellIndex < this.cells.size(); ++cellIndex) {
         if(((Tile)this.cells.get(cellIndex)).id == Config.path[levelIndex][this.lives2]) {
            this.heroX = ((Tile)this.cells.get(cellIndex)).column * 40 + 20;
            this.heroY = ((Tile)this.cells.get(cellIndex)).row * 40 + 20;
            this.heroTarget = ((Tile)this.cells.get(cellIndex)).id;
         }

         if(((Tile)this.cells.get(cellIndex)).id == Config.path[levelIndex][this.lives2 - 1]) {
            this.targetX = ((Tile)this.cells.get(cellIndex)).column * 40 + 20;
            this.targetY = ((Tile)this.cells.get(cellIndex)).row * 40 + 20;
         }
      }

      // The hero moves only along an axis when the sprite is within 10 px of the target on the
      // other axis, and horizontal moves are tried first. Each step is 15 px and the arrival
      // window spans target-9 to target+9 (19 px), so a step cannot jump past it.
      if(this.heroX > this.targetX && boardMap.y < this.targetY + 10 && boardMap.y > this.targetY - 10) {
    	  boardMap.move(-15.0D, 0.0D);
         this.heroX = boardMap.x;
         if(this.heroDirection != 1) {
            this.heroDirection = 1;
            boardMap.frameBase = 0;
         }
      } else if(this.heroX < this.targetX && boardMap.y < this.targetY + 10 && boardMap.y > this.targetY - 10) {
         boardMap.move(15.0D, 0.0D);
         this.heroX = boardMap.x;
         if(this.heroDirection != 2) {
            this.heroDirection = 2;
            boardMap.frameBase = 4;
         }
      } else if(this.heroY > this.targetY && boardMap.x > this.targetX - 10 && boardMap.x < this.targetX + 10) {
         boardMap.move(0.0D, -15.0D);
         this.heroY = boardMap.y;

         // Vertical moves keep the current facing unless the cell being left is a listed turn
         // tile; its direction then sets frameBase 0 for 1 and 4 otherwise.
         for(int turnIndex = 0; turnIndex < Config.turnTiles[levelIndex].length; ++turnIndex) {
            if(this.heroTarget == Config.turnTiles[levelIndex][turnIndex] && this.heroDirection != Config.turnDirections[levelIndex][turnIndex]) {
               this.heroDirection = Config.turnDirections[levelIndex][turnIndex];
               if(Config.turnDirections[levelIndex][turnIndex] == 1) {
                  boardMap.frameBase = 0;
               } else {
                  boardMap.frameBase = 4;
               }
            }
         }
      } else if(this.heroY < this.targetY && boardMap.x > this.targetX - 10 && boardMap.x < this.targetX + 10) {
         boardMap.move(0.0D, 15.0D);
         this.heroY = boardMap.y;

         for(int turnIndex = 0; turnIndex < Config.turnTiles[levelIndex].length; ++turnIndex) {
            if(this.heroTarget == Config.turnTiles[levelIndex][turnIndex] && this.heroDirection != Config.turnDirections[levelIndex][turnIndex]) {
               this.heroDirection = Config.turnDirections[levelIndex][turnIndex];
               if(Config.turnDirections[levelIndex][turnIndex] == 1) {
                  boardMap.frameBase = 0;
               } else {
                  boardMap.frameBase = 4;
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
            if(((Enemy)this.enemies.get(enemyIndex)).state == 4) {
               this.enemies.remove(enemyIndex);
               break;
            }
         }

         this.heroDirection = 1;
         boardMap.frameBase = 0;
      } else if(boardMap.x > targetX - 10 && boardMap.x < targetX + 10 && boardMap.y < targetY + 10 && boardMap.y > targetY - 10) {
    	  --lives2;
      }

   }

   /**
    * Offers every empty cell (state 0) as a Drop. On level 0 during a boss wave, tile 28 is
    * offered even when occupied. A non-empty offer uses one of controller.spawnsLeft and enables
    * acting, while an empty one marks the screen finished; flashActive is set either way. The list
    * is appended to, not cleared first.
    */
   private void beginPlacement() {
	   
      for(int cellIndex = 0; cellIndex < cells.size(); ++cellIndex) {
         if(((Tile)cells.get(cellIndex)).state == 0) {
        	 pendingSpawns.add(new Drop(((Tile)cells.get(cellIndex)).id, ((Tile)cells.get(cellIndex)).row, ((Tile)cells.get(cellIndex)).column));
         }

         if(levelIndex == 0) {
            if(bossWave && ((Tile)cells.get(cellIndex)).id == 28 && ((Tile)cells.get(cellIndex)).state != 0) {
            	pendingSpawns.add(new Drop(((Tile)cells.get(cellIndex)).id, ((Tile)cells.get(cellIndex)).row, ((Tile)cells.get(cellIndex)).column));
            }
         }
      }
      if(pendingSpawns.size() != 0) {
         controller.spawnsLeft--;
         canAct = true;
         flashActive = true;
      } else {
         finished = true;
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
            this.bossAnim.setState(0);
            this.bossAnim.dirty = true;
            if(!this.soundMuted) {
               GameContext.audio.play(3);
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
                  // In unlimited mode no scan runs, so the tap succeeds whenever duplicateCount is
                  // still 0.
                  if(!controller.unlimited) {
                     // count another unit of the same type that is already at full level
                     for(int otherIndex = 0; otherIndex < this.units.size(); ++otherIndex) {
                        if(((Actor)this.units.get(otherIndex)).type == ((Actor)this.units.get(unitIndex)).type && ((Actor)this.units.get(otherIndex)).maxLevel) {
                        	this.duplicateCount = this.duplicateCount + 1;
                           break;
                        }
                     }
                  }
                  
                  // On success the unit is marked for upgrade, the placement flags are cancelled,
                  // pendingSpawns is emptied and one of controller.removesLeft is spent. Returning
                  // here stops the loops over the list that was just cleared.
                  if(this.duplicateCount == 0) {
                     ((Actor)this.units.get(unitIndex)).upgradePending = true;
                     this.aborted = true;
                     this.upgrading = false;
                     this.dragging = false;
                     this.bonusReady = false;
                     this.pendingSpawns.removeAll(this.pendingSpawns);
                     ((Actor)this.units.get(unitIndex)).baseSprite.setFrame(0);
                     ((Actor)this.units.get(unitIndex)).levelSprite.setFrame(0);
                     controller.removesLeft--;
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
    * offer and spends one of controller.upgradesLeft. A hit cell with no matching unit still
    * returns, so only the first hit is ever considered.
    */
   private void handleTapHighlight() {
      for(int cellIndex = 0; cellIndex < this.pendingSpawns.size(); ++cellIndex) {
         if(this.touchX > ((Drop)this.pendingSpawns.get(cellIndex)).column * 40 && this.touchX < ((Drop)this.pendingSpawns.get(cellIndex)).column * 40 + 40 && this.touchY > ((Drop)this.pendingSpawns.get(cellIndex)).row * 40 && this.touchY < ((Drop)this.pendingSpawns.get(cellIndex)).row * 40 + 40) {
            for(int unitIndex = 0; unitIndex < this.units.size(); ++unitIndex) {
               if(((Actor)this.units.get(unitIndex)).id == ((Drop)this.pendingSpawns.get(cellIndex)).unitId) {
                  ((Actor)this.units.get(unitIndex)).state = 2;
                  this.bossAnim.setPosition(((Drop)this.pendingSpawns.get(cellIndex)).column * 40 + 20, ((Drop)this.pendingSpawns.get(cellIndex)).row * 40 + 20);
                  this.bossAnim.setFrame(0);
                  this.bossAnim.dirty = true;
                  this.gameEnding = false;
                  this.dragging = false;
                  this.bonusReady = false;
                  this.pendingSpawns.removeAll(this.pendingSpawns);
                  if(!this.soundMuted) {
                     GameContext.audio.play(3);
                  }

                  controller.upgradesLeft--;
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
            GameContext.audio.play(2);
         }

         // Frames 6 and 7 alternate, and soundOff decides whether music is resumed or paused.
         if(this.soundButton.frameId == 6) {
            this.soundButton.setFrame(7);
         } else {
            this.soundButton.setFrame(6);
         }

         if(this.soundOff) {
            this.soundOff = false;
            GameContext.audio.resumeMusic();
         } else {
            this.soundOff = true;
            GameContext.audio.pauseMusic((byte)1);
         }
      }

   }

   private void toggleMusicButton() {//if tap music button
      // Uses the 40 px square x 220..260, y 235..275, where frame 8 means effect sounds are on.
      if(this.touchX > 220 && this.touchX < 260 && this.touchY > 235 && this.touchY < 275) {
         if(this.musicButton.frameId == 8) {
        	 this.musicButton.setFrame(9);
            this.soundMuted = true;
         } else {
        	 this.musicButton.setFrame(8);
            this.soundMuted = false;
         }

         // The click plays after the flip, so it is heard only when effect sounds are turned back
         // on.
         if(!this.soundMuted) {
            GameContext.audio.play(2);
         }
      }

   }

   final void drawItems() {
      for(int line = 0; line < controller.slotTypes[controller.row].length; ++line) {
         int lineY = controller.baseY + line * 18 - this.scrollOffset;
         if(lineY >= controller.top && lineY <= controller.top + controller.height - 18) {
        	 Sprite.drawText(this.canvas, controller.slotTypes[controller.row][line], controller.baseX, lineY, -1, -16777216, 0);
         }
      }

   }

   /**
    * Stores the sound mode globally, then picks a kind from ImageUtil.randomIndex(1), never
    * reversed.
    */
   public final void setMode(byte soundMode) {
	   GameContext.soundMode = soundMode;
      this.setKind(ImageUtil.randomIndex(1), false);
   }

   /**
    * Resets frameCount and sets kindSet. Each kind assigns only some of the size, gap and colour
    * fields, so any it skips keep values from an earlier kind. Kinds outside 1..6 change only the
    * stored mode and flags, and the byte cast wraps kinds above 127.
    */
   final void setKind(int kind, boolean reversed) {
      this.mode = (byte)kind;
      this.reversed = reversed;
      this.kindSet = true;
      this.frameCount = 0;
      switch(kind) {
      case 1:
         this.sizeA = 7;
         this.sizeC = 16;
         this.gapC = 2;
         this.shadowColor = -16777216;
         break;
      case 2:
         this.sizeA = 7;
         this.sizeB = 16;
         this.gapB = 2;
         this.shadowColor = -16777216;
         break;
      case 3:
         this.sizeA = 7;
         this.sizeC = 32;
         this.gapC = 8;
         this.shadowColor = -16777216;
         break;
      case 4:
         this.sizeA = 7;
         this.sizeB = 30;
         this.gapB = 6;
         this.shadowColor = -16777216;
         break;
      case 5:
         this.sizeA = 7;
         this.sizeB = 24;
         this.gapB = 3;
         this.sizeC = 32;
         this.gapC = 4;
         this.shadowColor = -16777216;
         break;
      case 6:
         this.sizeA = 15;
         this.shadowColor = -16777216;
      default:
      }
   }
}

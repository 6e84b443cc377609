/*
 * Runs one battle tick over three shared lists: units (Actor), enemies (Enemy) and bullets2
 * (Bullet). updateBattle makes three passes in a fixed order. The first measures each unit against
 * every live enemy, drops a lock whose target is out of range and collects in-range enemies as
 * Cell candidates in the unit's skillList. The second turns those candidates into a locked enemy
 * id, sets the unit's timer phase and wraps its padding counter. The third creates bullets for
 * locked units on set padding values, including a fanned burst for kind 7. Actor fields such as
 * width, flipped, posY and padding carry state between passes and between calls, so the pass order
 * matters.
 */
package RalriNo.ProjectA16.battle;

import android.graphics.Bitmap;
import com.engine.graphics.layer.Button;
import java.util.ArrayList;

public final class BattleScreen
{
	public Bitmap background3;
	
	public Bitmap[] altFrames;
	
	public Bitmap icon, bitmapT;
	
	public Button actionButton;
	
	/**
	 * Raw lists, so every access casts; an element of another type throws ClassCastException at
	 * the cast. updateBattle removes from bullets2 and from each unit's skillList while iterating
	 * them by index.
	 */
	public ArrayList enemies, units, bullets2;
	
	/**
	 * Scratch velocity for the kind 7 burst: a branch writes these fields and their values are
	 * then copied into the bullet. They keep their values between bullets and between calls, so a
	 * branch that assigns nothing passes the previous values on.
	 */
	public double pathVelY, pathVelX;
	
	/**
	 * When true, every playSound call in updateBattle is skipped; bullets are still created and
	 * added as usual.
	 */
	public boolean soundMuted;
	

	
	/**
	 * Config.attackRange and Config.cycleTime are indexed by [kind][stepCount] and
	 * Config.burstCount by stepCount, so every unit's kind and stepCount must be valid indexes
	 * into those tables.
	 */
	private void updateBattle()
	{
		// First pass: every unit against every enemy in state 0. When enemies is empty, only the
		// padding step at the end of each unit runs.
		for(int i = 0; i < units.size(); ++ i)
		{
			for(int j = 0; j < enemies.size(); ++j)
			{
				//敵が生きている
				if(((Enemy)enemies.get(j)).state == 0)
				{
					// Local copies of the unit's dirX/dirY and the enemy sprite's position. The
					// branches below move only these copies toward the unit, never the sprite,
					// which shortens the measured distance. Y is only ever reduced, and only when
					// the unit's Y is smaller than the enemy's.
					int unArmedPosX = ((Actor)units.get(i)).dirX;
					int unArmedPosY = ((Actor)units.get(i)).dirY;
					int enArmedPosX = ((Enemy)enemies.get(j)).sprite.getX();
					int enArmedPosY = ((Enemy)enemies.get(j)).sprite.getY();
					//ブロック個数がまだ50以下
					if(((Enemy)enemies.get(j)).progress < 50)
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
						// At progress 50 or more, the step sizes come from the sprite: half its
						// width for X and its full height for Y. Example: a 40x30 sprite at X 100,
						// Y 70 with the unit at (130, 10): X becomes 120 and, since 10 <= 40, Y
						// becomes 40.
						int w = ((Enemy)enemies.get(j)).sprite.getWidth()/2;
						int h = ((Enemy)enemies.get(j)).sprite.getHeight();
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
					if(((Actor)units.get(i)).flipped == true)
					{
						// width holds the id of the enemy this unit is locked on. The second pass
						// sets it from posY, and a release resets it to -1. flipped stays true
						// while that lock holds.
						if(((Enemy)enemies.get(j)).id == ((Actor)units.get(i)).width)
						{
							// distance is the Euclidean distance from the unit to the stepped
							// enemy point. Example: unit (130, 40), enemy (100, 70) with progress
							// 10 gives (120, 60), so the distance is sqrt(100 + 400), about 22.4.
							// A range of 20 releases the lock and a range of 25 keeps it.
							if(((Enemy)enemies.get(j)).distance > Config.attackRange[((Actor)units.get(i)).kind]
									[((Actor)units.get(i)).stepCount])
							{
								// Removes this enemy's candidate entries. A kind 10 unit also gets
								// height -1 and a hidden mainSprite, and loses the bullets whose
								// owner equals its posX. The whole skillList is then cleared
								// regardless.
								for(int n = 0; n < ((Actor)units.get(i)).skillList.size(); ++n)
								{
									if(((Cell)((Actor)units.get(i)).skillList.get(n)).index
											== ((Enemy)enemies.get(j)).id)
									{
										((Actor)units.get(i)).skillList.remove(n);
										if(((Actor)units.get(i)).kind == 10)
										{
											((Actor)units.get(i)).height = -1;
											if(((Actor)units.get(i)).mainSprite.isVisible())
											{
												((Actor)units.get(i)).mainSprite.setVisible(false);
											}
											for(int b = 0; b < bullets2.size(); ++b)
											{
												if(((Bullet)bullets2.get(b)).owner == ((Actor)units.get(i)).posX)
												{
													bullets2.remove(b);
												}
											}
										}
									}
								}
								((Actor)units.get(i)).skillList.removeAll(((Actor)units.get(i)).skillList);
								((Actor)units.get(i)).width = -1;
								((Actor)units.get(i)).flipped = false;
							}
						}
					}
					
					
					
					// Only an unlocked unit collects candidates. Because this check runs after the
					// release step, a unit that was just released starts collecting again from the
					// next enemy in the scan.
					if(((Actor)units.get(i)).flipped == false)
					{
						if(((Enemy)enemies.get(j)).distance <= Config.attackRange[((Actor)units.get(i)).kind]
								[((Actor)units.get(i)).stepCount])
						{
							// A blocking enemy in range is added as a solid Cell. The break then
							// ends this unit's enemy scan, so this Cell is the last candidate
							// added this tick and later enemies get no distance update from this
							// unit.
							if(((Enemy)enemies.get(j)).blocking)
							{
								((Actor)units.get(i)).skillList.add(new Cell(((Enemy)enemies.get(j)).id, true));
								break;
							}
							else if(!((Enemy)enemies.get(j)).blocking)
							{
								// A non-blocking enemy qualifies only while its progress is under
								// 50. A kind 10 unit hides mainSprite and sets height -1 as soon
								// as it collects such a candidate.
								if(((Enemy)enemies.get(j)).progress < 50)
								{
									((Actor)units.get(i)).skillList.add(new Cell(((Enemy)enemies.get(j)).id, false));
									if(((Actor)units.get(i)).kind == 10)
									{
										((Actor)units.get(i)).height = -1;
										if(((Actor)units.get(i)).mainSprite.isVisible())
										{
											((Actor)units.get(i)).mainSprite.setVisible(false);
										}
									}
								}
							}
						}
					}
				}
			}
				
			
			// padding is 0 while idle. Once the third pass sets it to 1, it grows by one per tick
			// here until the second pass wraps it back to 0. This step still runs when the scan
			// ended with break.
			if(((Actor)units.get(i)).padding > 0)
			{
				((Actor)units.get(i)).padding ++;
			}
		}
		
		
		//dealPadding
		for(int i = 0; i < units.size(); ++ i)
		{
			// Second pass. The first entry only sets posY. Each later entry sets width and
			// flipped, keeping the smallest index among non-solid entries, while a solid entry at
			// position 1 or later wins and stops the scan. Example: [7, 3, 5 solid] gives posY 7,
			// then 3, then 5 with width 5. A single-entry list sets posY but leaves width and
			// flipped unchanged.
			for(int m = 0; m < ((Actor)units.get(i)).skillList.size(); ++ m)
			{
				if(((Actor)units.get(i)).skillList.size() != 0)
				{
					if(m == 0)
					{
						((Actor)units.get(i)).posY = ((Cell)((Actor)units.get(i)).skillList.get(m)).index;
					}
					else if(m != 0)
					{
            			if(((Cell)((Actor)units.get(i)).skillList.get(m)).solid)
            			{
            				((Actor)units.get(i)).posY = ((Cell)((Actor)units.get(i)).skillList.get(m)).index;
            				((Actor)units.get(i)).width = ((Actor)units.get(i)).posY;
    						((Actor)units.get(i)).flipped = true;
            				break;
            			}
            			else
						{
							if(((Actor)units.get(i)).posY > ((Cell)((Actor)units.get(i)).skillList.get(m)).index)
							{
								((Actor)units.get(i)).posY = ((Cell)((Actor)units.get(i)).skillList.get(m)).index;
							}
							((Actor)units.get(i)).width = ((Actor)units.get(i)).posY;
							((Actor)units.get(i)).flipped = true;
						}
					}
				}
			}
			
			if(((Actor)units.get(i)).padding  > 0)
			{
				if(((Actor)units.get(i)).kind == 10
        				|| ((Actor)units.get(i)).kind == 11)
        		{
					// Kinds 10 and 11 alternate every tick: even padding gives timer 1 and odd
					// padding gives timer 2. On even ticks of an alive unit, every state 3 enemy
					// whose id equals the unit's posX is set to sprite frame 1.
					if(((Actor)units.get(i)).padding % 2 == 0)
					{
						((Actor)units.get(i)).timer = 1;
						if(((Actor)units.get(i)).alive)
						{
							for(int w = 0; w < enemies.size(); ++ w)
							{
								if(((Enemy)enemies.get(w)).state == 3)
								{
									if(((Enemy)enemies.get(w)).id == ((Actor)units.get(i)).posX)
									{
										((Enemy)enemies.get(w)).sprite.setFrame(1);
									}
								}
							}
						}
						
					}
					else if(((Actor)units.get(i)).padding % 2 == 1)
					{
						((Actor)units.get(i)).timer = 2;
					}
					
        		}
        		else if(((Actor)units.get(i)).padding !=0)
        		{
        			// Other kinds follow a one-shot sequence. Padding 1 gives timer 1. Padding 2
        			// gives timer 2, plus the same state 3 frame update when the unit is alive.
        			// Any later value gives timer 0.
        			if(((Actor)units.get(i)).padding == 1)
        			{
						((Actor)units.get(i)).timer = 1;
        			}
        			else if(((Actor)units.get(i)).padding == 2)
        			{
        				if(((Actor)units.get(i)).alive)
						{
							for(int w = 0; w < enemies.size(); ++ w)
							{
								if(((Enemy)enemies.get(w)).state == 3)
								{
									if(((Enemy)enemies.get(w)).id == ((Actor)units.get(i)).posX)
									{
										((Enemy)enemies.get(w)).sprite.setFrame(1);
									}
								}
							}
						}
        				((Actor)units.get(i)).timer = 2;
        			}
        			else
        			{
        				((Actor)units.get(i)).timer = 0;
        			}
        		}
				else
				{
					((Actor)units.get(i)).timer = 0;
				}
        	}
        	else
        	{
        		((Actor)units.get(i)).timer = 0;
        	}
        	
        	// Wraps padding to 0 at two thirds of cycleTime when alive and at the full cycleTime
        	// otherwise. Example: cycleTime 30 wraps at 20 (30 / 3.0 * 2.0) or at 30. Because the
        	// division is done in double, cycleTime 31 gives 20.67, so an alive unit wraps at 21.
        	if(((Actor)units.get(i)).alive)
        	{
        		if(((Actor)units.get(i)).padding >= Config.cycleTime
        				[((Actor)units.get(i)).kind][((Actor)units.get(i)).stepCount] / 3.0 * 2.0)
        		{
        			((Actor)units.get(i)).padding = 0;
        		}
        	}
        	else
        	{
        		if(((Actor)units.get(i)).padding >= (Config.cycleTime
        				[((Actor)units.get(i)).kind][((Actor)units.get(i)).stepCount]))
        		{
        			((Actor)units.get(i)).padding = 0;
        		}
        	}
    	}
		
		
		//deal AttackType
		for(int i = 0; i < units.size(); ++ i)
        {
			// Third pass: only locked units with at least one candidate fire, and the padding
			// value decides what fires on this tick.
			if(((Actor)units.get(i)).flipped == true && ((Actor)units.get(i)).skillList.size() != 0)
        	{
        		//AttackTypeにより、Bulletを作る
        		if(((Actor)units.get(i)).padding % 3 == 0)
        		{
        			// Kinds 10 and 11 fire whenever padding is a multiple of 3, including 0 on the
        			// tick the lock starts. Kind 10 plays sound 30 only when padding is also a
        			// multiple of 4, that is at 0, 12, 24 and so on.
        			if(((Actor)units.get(i)).kind == 10)
            		{

            			Bullet bullet = new Bullet(((Actor)units.get(i)).kind, ((Actor)units.get(i)).posX, ((Actor)units.get(i)
            					).stepCount, ((Actor)units.get(i)).width, ((Actor)units.get(i)).alive);
            			bullet.sprite.setPosition(((Actor)units.get(i)).dirX, ((Actor)units.get(i)).dirY);
            			bullet.sprite.setFrame(((Actor)units.get(i)).stepCount);
            			if(!soundMuted)
            			{
            				if(((Actor)units.get(i)).padding % 4 == 0)
            				{
            					GameContext.soundManager.playSound(30);
            				}
            			}
            			bullets2.add(bullet);
            		}
            		else if(((Actor)units.get(i)).kind == 11)
        			{
            				Bullet bullet = new Bullet(((Actor)units.get(i)).kind, ((Actor)units.get(i)).posX, ((Actor)units.get(i)
            						).stepCount, ((Actor)units.get(i)).width, ((Actor)units.get(i)).alive);
            				bullet.sprite.setPosition(((Actor)units.get(i)).dirX, ((Actor)units.get(i)).dirY);
            				bullet.sprite.setFrame(((Actor)units.get(i)).stepCount);
            				if(!soundMuted)
            				{
            					// Sound 31 plays only when padding is a multiple of both 3 and 10
            					// (0, 30, 60 and so on), although a bullet is added at every
            					// multiple of 3.
            					if(((Actor)units.get(i)).padding % 10 == 0)
                				{
            					GameContext.soundManager.playSound(31);
                				}
            				}
            				bullets2.add(bullet);
            		}
        		}
        		
        		// Starts the cycle. From 1, the first pass counts padding up each tick, so the
        		// branch below runs on the next tick with padding 2. Kinds 10 and 11 have already
        		// fired above at padding 0.
        		if(((Actor)units.get(i)).padding == 0)
        		{
        			//初期化
        			((Actor)units.get(i)).padding = 1;
        		}
        		else if(((Actor)units.get(i)).padding == 2)
        		{
        			// Padding 2 is the single firing tick for the remaining kinds: one bullet
        			// each, with its own sound. Kind 0 shows extraSprite unflipped and launches
        			// from extraSprite's position rather than from dirX/dirY. It never sets
        			// bullet.flag.
        			if(((Actor)units.get(i)).kind == 0)
            		{
            			
            			((Actor)units.get(i)).extraSprite.setFlipped(false);
            			((Actor)units.get(i)).extraSprite.setVisible(true);
            			Bullet bullet = new Bullet(((Actor)units.get(i)).kind, ((Actor)units.get(i)).posX, ((Actor)units.get(i)
            					).stepCount, ((Actor)units.get(i)).width, ((Actor)units.get(i)).alive);
            			bullet.sprite.setPosition(((Actor)units.get(i)).extraSprite.getX(), ((Actor)units.get(i)
            					).extraSprite.getY());
            			bullet.sprite.setFrame(((Actor)units.get(i)).stepCount);
            			if(!soundMuted)
            			{
            			GameContext.soundManager.playSound(20);
            			}
            			bullets2.add(bullet);
            		}
        			else if(((Actor)units.get(i)).kind == 8)
        			{
            			((Actor)units.get(i)).extraSprite.setFrame(((Actor)units.get(i)).stepCount);
            			((Actor)units.get(i)).extraSprite.setFlipped(false);
            			((Actor)units.get(i)).extraSprite.setVisible(true);
            			// Kind 8 also shows extraSprite, after setting its frame to stepCount, but
            			// launches from dirX/dirY and leaves flag unset.
            			Bullet bullet = new Bullet(((Actor)units.get(i)).kind, ((Actor)units.get(i)).posX, ((Actor)units.get(i)
            					).stepCount, ((Actor)units.get(i)).width, ((Actor)units.get(i)).alive);
            			bullet.sprite.setPosition(((Actor)units.get(i)).dirX, ((Actor)units.get(i)
            					).dirY);
            			bullet.sprite.setFrame(((Actor)units.get(i)).stepCount);
            			if(!soundMuted)
            			{
            			GameContext.soundManager.playSound(28);
            			}
            			bullets2.add(bullet);
        			}
        			else if(((Actor)units.get(i)).kind == 4)
        			{
        						Bullet bullet = new Bullet(((Actor)units.get(i)).kind, ((Actor)units.get(i)).posX, ((Actor)units.get(i)
            							).stepCount, ((Actor)units.get(i)).width, ((Actor)units.get(i)).alive);
            					bullet.sprite.setPosition(((Actor)units.get(i)).dirX, ((Actor)units.get(i)
            							).dirY);
            					bullet.sprite.setFrame(((Actor)units.get(i)).stepCount);
            					// For kinds 4, 3, 1, 5, 9, 2 and 6, flag is set to true only when
            					// the unit is alive; otherwise it keeps the value the Bullet
            					// constructor gave it.
            					if(((Actor)units.get(i)).alive)
            					{
            						bullet.flag = true;
            					}
            					if(!soundMuted)
            					{
            					GameContext.soundManager.playSound(24);
            					}
            					bullets2.add(bullet);
        			}
        			else if(((Actor)units.get(i)).kind == 3)
        			{
        				
        						Bullet bullet = new Bullet(((Actor)units.get(i)).kind, ((Actor)units.get(i)).posX, ((Actor)units.get(i)
            							).stepCount, ((Actor)units.get(i)).width, ((Actor)units.get(i)).alive);
            					bullet.sprite.setPosition(((Actor)units.get(i)).dirX, ((Actor)units.get(i)
            							).dirY);
            					bullet.sprite.setFrame(((Actor)units.get(i)).stepCount);
            					if(((Actor)units.get(i)).alive)
            					{
            						bullet.flag = true;
            					}

            					if(!soundMuted)
            					{
            					GameContext.soundManager.playSound(23);
            					}
            					bullets2.add(bullet);
        			}
        			else if(((Actor)units.get(i)).kind == 1)
        			{
        						Bullet bullet = new Bullet(((Actor)units.get(i)).kind, ((Actor)units.get(i)).posX, ((Actor)units.get(i)
            							).stepCount, ((Actor)units.get(i)).width, ((Actor)units.get(i)).alive);
            					bullet.sprite.setPosition(((Actor)units.get(i)).dirX, ((Actor)units.get(i)
            							).dirY);
            					bullet.sprite.setFrame(((Actor)units.get(i)).stepCount);
            					if(((Actor)units.get(i)).alive)
            					{
            						bullet.flag = true;
            					}
            					if(!soundMuted)
            					{
            					GameContext.soundManager.playSound(21);
            					}
            					bullets2.add(bullet);
        				
        			}
        			else if(((Actor)units.get(i)).kind == 5)
        			{
			
        				Bullet bullet = new Bullet(((Actor)units.get(i)).kind, ((Actor)units.get(i)).posX, ((Actor)units.get(i)
            							).stepCount, ((Actor)units.get(i)).width, ((Actor)units.get(i)).alive);
            					bullet.sprite.setPosition(((Actor)units.get(i)).dirX, ((Actor)units.get(i)
            							).dirY);
            					bullet.sprite.setFrame(((Actor)units.get(i)).stepCount);
            					if(((Actor)units.get(i)).alive)
            					{
            						bullet.flag = true;
            					}
            					if(!soundMuted)
            					{
            					GameContext.soundManager.playSound(25);
            					}
            					bullets2.add(bullet);
        			}
        			else if(((Actor)units.get(i)).kind == 9)
        			{
        				Bullet bullet = new Bullet(((Actor)units.get(i)).kind, ((Actor)units.get(i)).posX, ((Actor)units.get(i)
            							).stepCount, ((Actor)units.get(i)).width, ((Actor)units.get(i)).alive);
            					bullet.sprite.setPosition(((Actor)units.get(i)).dirX, ((Actor)units.get(i)
            							).dirY);
            					bullet.sprite.setFrame(((Actor)units.get(i)).stepCount);
            					if(((Actor)units.get(i)).alive)
            					{
            						bullet.flag = true;
            					}
            					if(!soundMuted)
            					{
            					GameContext.soundManager.playSound(29);
            					}
            					bullets2.add(bullet);
        			}
        			else if(((Actor)units.get(i)).kind == 2)
        			{
        						Bullet bullet = new Bullet(((Actor)units.get(i)).kind, ((Actor)units.get(i)).posX, ((Actor)units.get(i)
            							).stepCount, ((Actor)units.get(i)).width, ((Actor)units.get(i)).alive);
            					bullet.sprite.setPosition(((Actor)units.get(i)).dirX, ((Actor)units.get(i)
            							).dirY);
            					bullet.sprite.setFrame(((Actor)units.get(i)).stepCount);
            					if(((Actor)units.get(i)).alive)
            					{
            						bullet.flag = true;
            					}
            					if(!soundMuted)
            					{
            					GameContext.soundManager.playSound(22);
            					}
            					bullets2.add(bullet);
        			}
        			else if(((Actor)units.get(i)).kind == 6)
        			{
        						Bullet bullet = new Bullet(((Actor)units.get(i)).kind, ((Actor)units.get(i)).posX, ((Actor)units.get(i)
            							).stepCount, ((Actor)units.get(i)).width, ((Actor)units.get(i)).alive);
            							bullet.sprite.setPosition(((Actor)units.get(i)).dirX, ((Actor)units.get(i)
            							).dirY);
            					bullet.sprite.setFrame(((Actor)units.get(i)).stepCount);
            					if(((Actor)units.get(i)).alive)
            					{
            						bullet.flag = true;
            					}
            					if(!soundMuted)
            					{
            					GameContext.soundManager.playSound(26);
            					}
            					bullets2.add(bullet);
        			}
        			else if(((Actor)units.get(i)).kind == 7)
        			{
        				// spread shot: the burst's bullets are fanned around the direction to the target
        				for(int m = 0; m < enemies.size(); ++m)
        				{
        					// The burst fires only for the live enemy whose id equals width. The
        					// skillList clear after the id check runs for every live enemy,
        					// matched or not. The scan still continues, so the burst fires even
        					// when the target comes later in the list, but this pass stops firing
        					// for the unit until candidates are collected again.
        					if(((Enemy)enemies.get(m)).state == 0)
        					{
        						if(((Enemy)enemies.get(m)).id == ((Actor)units.get(i)).width)
        						{
        							for(int k = 0; k < Config.burstCount[((Actor)units.get(i)).stepCount]; ++ k)
        							{
        								Bullet bullet = new Bullet(((Actor)units.get(i)).kind, ((Actor)units.get(i)
        										).posX, ((Actor)units.get(i)
            							).stepCount, ((Actor)units.get(i)).width, ((Actor)units.get(i)).alive);
        								bullet.sprite.setPosition(((Actor)units.get(i)).dirX, ((Actor)units.get(i)
                    							).dirY);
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
        								int sx = ((Actor)units.get(i)).dirX;
        								int sy = ((Actor)units.get(i)).dirY;
        								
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
        											// Each component is 15 * sin(atan(x)), where x is
        											// its folded angle in radians. Example: pathTheta
        											// 45, three-bullet burst, slot 1: a = 45, x is about
        											// 0.785 for both components, so each is about 9.27.
        											// At a = 0, Y is about 12.65 and X is 0.
        											pathVelY = 15 * Math.sin(
	        											Math.atan((90 - (pathTheta - basicAngle + bullet.index * smallAngle))
	        											* Math.PI / 180));
	        										pathVelX = Math.sin(
	        											Math.atan((pathTheta - basicAngle + bullet.index * smallAngle)
	        											* Math.PI / 180)) * 15;
        										}
        										else if(pathTheta - basicAngle + bullet.index * smallAngle < 0)
        										{
        											// Example: pathTheta 10, slot 0 of three, so a =
        											// -20. Y uses 70 degrees and comes to about 11.61. X
        											// uses 20 degrees and comes to about -4.94.
        											pathVelY = 15 * Math.sin(
	        											Math.atan((90 + (pathTheta - basicAngle + bullet.index * smallAngle))
	        											* Math.PI / 180));
	        										pathVelX = -1 * Math.sin(
	        											Math.atan(-1 * (pathTheta - basicAngle + bullet.index * smallAngle)
	        											* Math.PI / 180)) * 15;
        										}
        										else if(pathTheta - basicAngle + bullet.index * smallAngle > 90)
        										{
        											// Example: a = 120. Y uses 30 degrees and comes to
        											// about -6.96. X uses 60 degrees and comes to about
        											// 10.85.
        											pathVelY = -1 * (15 * Math.sin(
	        											Math.atan((90 - (90 - (pathTheta - basicAngle + bullet.index * smallAngle - 90)))
	        											* Math.PI / 180)));
	        										pathVelX = Math.sin(
	        											Math.atan((90 - (pathTheta - basicAngle + bullet.index * smallAngle - 90))
	        											* Math.PI / 180)) * 15;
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
	        											Math.atan((90 - (pathTheta - basicAngle + bullet.index * smallAngle))
	        											* Math.PI / 180));
	        										pathVelX = -1 * Math.sin(
	        											Math.atan((pathTheta - basicAngle + bullet.index * smallAngle)
	        											* Math.PI / 180)) * 15;
        										}
        										else if(pathTheta - basicAngle + bullet.index * smallAngle < 0)
        										{
        											pathVelY = 15 * Math.sin(
	        											Math.atan((90 + (pathTheta - basicAngle + bullet.index * smallAngle))
	        											* Math.PI / 180));
	        										pathVelX = Math.sin(
	        											Math.atan(-1 * (pathTheta - basicAngle + bullet.index * smallAngle)
	        											* Math.PI / 180)) * 15;
        										}
        										else if(pathTheta - basicAngle + bullet.index * smallAngle > 90)
        										{
        											pathVelY = -1 * (15 * Math.sin(
	        											Math.atan((90 - (90 - (pathTheta - basicAngle + bullet.index * smallAngle - 90)))
	        											* Math.PI / 180)));
	        										pathVelX = -1 * Math.sin(
	        											Math.atan((90 - (pathTheta - basicAngle + bullet.index * smallAngle - 90))
	        											* Math.PI / 180)) * 15;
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
	        											Math.atan((90 - (pathTheta - basicAngle + bullet.index * smallAngle))
	        											* Math.PI / 180)));
	        										pathVelX = Math.sin(
	        											Math.atan((pathTheta - basicAngle + bullet.index * smallAngle)
	        											* Math.PI / 180)) * 15;
        										}
        										else if(pathTheta - basicAngle + bullet.index * smallAngle < 0)
        										{
        											pathVelY = -1 * (15 * Math.sin(
	        											Math.atan((90 + (pathTheta - basicAngle + bullet.index * smallAngle))
	        											* Math.PI / 180)));
	        										pathVelX = -1 * Math.sin(
	        											Math.atan(-1 * (pathTheta - basicAngle + bullet.index * smallAngle)
	        											* Math.PI / 180)) * 15;
        										}
        										else if(pathTheta - basicAngle + bullet.index * smallAngle > 90)
        										{
        											pathVelY = 15 * Math.sin(
	        											Math.atan((90 - (90 - (pathTheta - basicAngle + bullet.index * smallAngle - 90)))
	        											* Math.PI / 180));
	        										pathVelX = Math.sin(
	        											Math.atan((90 - (pathTheta - basicAngle + bullet.index * smallAngle - 90))
	        											* Math.PI / 180)) * 15;
        										}
        									}
        									else if(sy > ey)
        									{
        										double pathTheta = Math.atan((float)(ey - sy)/ (float)(ex - sx + 0.0001))* 180 / Math.PI;
        										if(pathTheta - basicAngle + bullet.index * smallAngle >= 0 
        												&& pathTheta - basicAngle + bullet.index * smallAngle <= 90)
        										{
        											pathVelY = -1 * (15 * Math.sin(
	        											Math.atan((90 - (pathTheta - basicAngle + bullet.index * smallAngle))
	        											* Math.PI / 180)));
	        										pathVelX = -1 * Math.sin(
	        											Math.atan((pathTheta - basicAngle + bullet.index * smallAngle)
	        											* Math.PI / 180)) * 15;
        										}
        										else if(pathTheta - basicAngle + bullet.index * smallAngle < 0)
        										{
        											pathVelY = -1 * (15 * Math.sin(
	        											Math.atan((90 + (pathTheta - basicAngle + bullet.index * smallAngle))
	        											* Math.PI / 180)));
	        										pathVelX = Math.sin(
	        											Math.atan(-1 * (pathTheta - basicAngle + bullet.index * smallAngle)
	        											* Math.PI / 180)) * 15;
        										}
        										else if(pathTheta - basicAngle + bullet.index * smallAngle > 90)
        										{
        											pathVelY = 15 * Math.sin(
	        											Math.atan((90 - (90 - (pathTheta - basicAngle + bullet.index * smallAngle - 90)))
	        											* Math.PI / 180));
	        										pathVelX = -1 * Math.sin(
	        											Math.atan((90 - (pathTheta - basicAngle + bullet.index * smallAngle - 90))
	        											* Math.PI / 180)) * 15;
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
	        											Math.atan((90 + (pathTheta - basicAngle + bullet.index * smallAngle))
	        											* Math.PI / 180));
	        										pathVelX = Math.sin(
	        											Math.atan(-1 * (pathTheta - basicAngle + bullet.index * smallAngle)
	        											* Math.PI / 180)) * 15;
        										}
        										else if(pathTheta - basicAngle + bullet.index * smallAngle > 90)
        										{
        											pathVelY = -1 * (15 * Math.sin(
	        											Math.atan((90 - (90 - (pathTheta - basicAngle + bullet.index * smallAngle - 90)))
	        											* Math.PI / 180)));
	        										pathVelX = Math.sin(
	        											Math.atan((90 - (pathTheta - basicAngle + bullet.index * smallAngle - 90))
	        											* Math.PI / 180)) * 15;
        										}
        									}
        									else if(sy > ey)
        									{
        										double pathTheta = Math.atan((float)(ey - sy)/ (float)(sx - ex + 0.0001))* 180 / Math.PI;
        										if(pathTheta - basicAngle + bullet.index * smallAngle < 0)
        										{
        											pathVelY = 15 * Math.sin(
	        											Math.atan((90 + (pathTheta - basicAngle + bullet.index * smallAngle))
	        											* Math.PI / 180));
	        										pathVelX = -1 * Math.sin(
	        											Math.atan(-1 * (pathTheta - basicAngle + bullet.index * smallAngle)
	        											* Math.PI / 180)) * 15;
        										}
        										else if(pathTheta - basicAngle + bullet.index * smallAngle > 90)
        										{
        											pathVelY = -1 * (15 * Math.sin(
	        											Math.atan((90 - (90 - (pathTheta - basicAngle + bullet.index * smallAngle - 90)))
	        											* Math.PI / 180)));
	        										pathVelX = -1 * Math.sin(
	        											Math.atan((90 - (pathTheta - basicAngle + bullet.index * smallAngle - 90))
	        											* Math.PI / 180)) * 15;
        										}
        									}
        								}
        								
        								// startX/startY receive the aim point on the enemy and
        								// targetX/targetY the unit's position. The current
        								// pathVelX/pathVelY are copied in before the bullet joins
        								// bullets2.
        								bullet.startX = ex;
        								bullet.startY = ey;
        								
        								bullet.targetX = sx;
        								bullet.targetY = sy;
        								
        								bullet.pathVelY = pathVelY;
        								bullet.pathVelX = pathVelX;
        								
        								bullets2.add(bullet);
        							}
        						}
        						((Actor)units.get(i)).skillList.removeAll(((Actor)units.get(i)).skillList);
        					}
        				}
        			}
        		}
        	}
		}
	}
}

/*
 * Runs the game loop on its own thread: each pass locks the surface canvas, advances and draws one
 * frame of the shared BattleScreen, applies or discards the touch and key input held in that
 * screen's fields, then sleeps to hold the frame rate before posting the canvas. With
 * GameView.scaleEnabled the frame is drawn into view.bufferCanvas and copied scaled onto the
 * surface; otherwise it is drawn straight to the surface. drawFrame uses GameContext.screenState
 * to pick both the per-tick update and the rendering, and uses the effect fields of BattleScreen
 * to run a transition overlay on top. running starts false, so setRunning(true) is needed before
 * start() or run returns at once.
 */
package RalriNo.ProjectA16.battle;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PaintFlagsDrawFilter;
import android.view.KeyEvent;
import android.view.SurfaceHolder;

import com.game.graphics.ImageUtil;

final class RenderThread extends Thread 
{
    /**
     * The surface whose canvas is locked and posted on each pass; it is set once by the
     * constructor.
     */
    private SurfaceHolder holder;
    final GameView view;
    /**
     * Per-pass timing in milliseconds: when drawing began, how long the pass took, and how long to
     * sleep to fill out one period of 1000 / GameView.maxFps.
     */
    private long frameStartTime,frameTime,sleepTime;
    /**
     * Volatile, so a setRunning call from another thread is seen at the loop's next check.
     */
    private volatile boolean running;
    

    /**
     * 游戏循环（线程）
     */
    public RenderThread(GameView gameView, SurfaceHolder holder)
    {
        this.view = gameView;
        this.holder = holder;
    }

    /**
     * Clearing the flag does not interrupt a sleep or a pass in progress; the loop stops at its
     * next check.
     */
    public final void setRunning(boolean running)
    {
        this.running = running;
    }

    @Override
    public final void run()
    {
        Canvas c;
        while (running)
        {
            // lockCanvas gives null when the surface is not ready; the whole pass is then skipped
            // without sleeping, so the loop retries at once.
            c=holder.lockCanvas(null);
            
            if(c != null)
            {
                // Timing starts after the lock, so time spent waiting for the canvas is not
                // counted in frameTime.
                frameStartTime = System.currentTimeMillis();
                
                // With scaling, the frame is drawn unscaled into the off-screen bitmap, and that
                // bitmap is then drawn onto the surface canvas, which carries the scale factors
                // and the view's draw filter.
                if (GameView.scaleEnabled)
                {
                    c.scale(GameView.scaleX, GameView.scaleY);
                    c.setDrawFilter(view.drawFilter);
                    drawFrame(view.bufferCanvas);
                    ImageUtil.drawImage(c, view.bufferBitmap, 0, 0, 0x14);
                } else
                {
                    drawFrame(c);
                }
                
                // Input runs through this branch when no transition effect is active or the pause
                // screen is up; while an effect plays unpaused, the else branch discards every
                // pending touch and key instead.
                if(!view.battleScreen.effectActive || view.battleScreen.pauseScreenShown)
                {
                	if(view.battleScreen.pauseScreenShown)
                	{
                		// A touch is recorded as nonzero hoverX and hoverY, so a touch with x or y
                		// equal to 0 is treated as no touch at all.
                		if(view.battleScreen.hoverX!=0&&
	                       view.battleScreen.hoverY!=0)
	                    {
		                    // A touch that isOnScreen rejects does nothing, but it is still
		                    // consumed below.
		                    if(ImageUtil.isOnScreen(view.battleScreen.hoverX,view.battleScreen.hoverY))
		                    {
		                    	view.battleScreen.pressedKey=KeyEvent.KEYCODE_DPAD_CENTER;
		                    	
		                    	//游戏运行、挑战画面之外，点击即解除挂起
		                    	if(GameContext.screenState!=2&&
		                    	   GameContext.screenState!=3&&
		                    	   GameContext.screenState!=22)
		                    	{
		                    		view.battleScreen.pauseScreenShown = false;
		                        	if(!view.battleScreen.soundOff)
		                        		GameContext.soundManager.resumeMusic();
		                    	}
		                    }
		                    
		                    // The touch is consumed whether or not it landed on screen, so each
		                    // tap is handled only once.
		                    view.battleScreen.hoverX=0;
		                    view.battleScreen.hoverY=0;
	                    }
                		
                		// Any key recorded while paused, including the KEYCODE_DPAD_CENTER set above, is cleared in
                		// the same frame, so it never carries over into the resumed game.
                		if(view.battleScreen.pressedKey!=0)
                		{
	                        view.battleScreen.pressedKey=0;
	                    }
                	}
                	else if(view.battleScreen.hoverX!=0&&
                	        view.battleScreen.hoverY!=0)
                	{
                		// When unpaused with no effect, only a leftover touch is dropped here;
                		// pressedKey and releasedKey are left for the game's own handling.
                		view.battleScreen.hoverX=0;
                		view.battleScreen.hoverY=0;
                	}
                }
                else 
                {
                	// releasedKey is cleared only in this branch, not in the paused one.
                	view.battleScreen.hoverX=0;
                    view.battleScreen.hoverY=0;
                    view.battleScreen.pressedKey=0;
                    view.battleScreen.releasedKey=0;
                }
                
                frameTime = System.currentTimeMillis() - frameStartTime;
                // Target period minus work time, with integer division: maxFps 20 gives 50 ms, so
                // a 35 ms pass leaves 15 ms to sleep; at maxFps 15 the period is 66 ms. The result
                // is negative when the pass overran.
                this.sleepTime = (1000 / GameView.maxFps) - frameTime;
                
                // The rate only adapts when maxFps is not 40. With under 20 ms to spare the cap
                // drops to 15, and with over 20 ms it returns to 20. For example, at 15 fps a 40
                // ms frame leaves 26 ms, so the cap goes back to 20.
                if(GameView.maxFps != 40)
           {
                // frameReduced keeps the two thresholds apart: a reduced loop only checks for
                // recovery and an unreduced one only checks for reduction, so at most one switch
                // happens per pass, and spare time of exactly 20 ms changes nothing.
                if(!view.frameReduced)
                {
	                //需要降帧时，重设定max为15
	                if(sleepTime < 20)
	                {
	                	// The new cap takes effect in the next pass's sleep calculation, not this
	                	// one.
	                	GameView.maxFps=15;
	                    view.frameReduced = true;
	                }
                }
                else
                {
	                	//判断是否应恢复20帧
	                	if(sleepTime > 20)
	                	{
	                		GameView.maxFps = 20;
	                		view.frameReduced = false;
	                	}
                }
           }
                
                //通用的间隔处理
                if (sleepTime > 0) 
                {
                    try 
                    {
                        // The sleep happens while the canvas is still locked, so the frame is
                        // posted only after the wait.
                        sleep(sleepTime);
                    } 
                    catch (InterruptedException e) 
                    {
                    }
                }
                
                // Each canvas locked in a pass is posted in that same pass, which releases it for
                // the next lock.
                holder.unlockCanvasAndPost(c);
            }
        }
    }

    /**
     * Advances the current screen state by one tick, then renders that state and any active
     * transition effect onto c. The tick is skipped on the first call and while pauseScreenShown is set.
     */
    private void drawFrame(Canvas c)
    {
        // Anti-aliasing and bitmap filtering for everything drawn to c.
        c.setDrawFilter(new PaintFlagsDrawFilter(0, Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG));
        // Every update below acts on this screen, and its canvas field is pointed at c later so
        // that the screen's own draw methods render onto the same target.
        BattleScreen screen = view.battleScreen;
        if (GameContext.initialized)
        {

            // Once set above zero, inputState counts ticks: 1 becomes 2, then 3, then wraps to 0,
            // so it returns to 0 on the third tick. This runs even while paused.
            if(screen.inputState>0)
            {
            	screen.inputState++;
            	if(screen.inputState>3)
            		screen.inputState=0;
            }
            // While paused, neither the screen state nor the effect advances; only the rendering
            // below happens.
            if(!screen.pauseScreenShown)
            {
                if(!screen.effectActive)
                {
		            // Per-state tick. States 8, 9, 13, 17 and any value not listed do not advance
		            // here.
		            switch (GameContext.screenState)
		            {
		                // Splash: after 60 counted frames the mode switches to 2. Rendering shows
		                // one image below 30 frames and another from 30 to 59.
		                case 0:
		                    screen.controller.frameCount++;
		                    if(screen.controller.frameCount >= 60)
		                        screen.setMode((byte)2);
		                    break;
		
		                // stepCount climbs to 30, and the tick after it reaches 30 switches to
		                // mode 2; the countdown drawn for this state reads 3 - stepCount / 10.
		                case 1:
		                	if(screen.controller.stepCount < 30)
		                		screen.controller.stepCount++;
		                	else
		                        screen.setMode((byte)2);
		                    break;
		
		                // The title intro has three phases: titleAnim finishing its state 0 starts
		                // the drop, the drop lasts until introTick reaches 11, and then the slide
		                // runs until slideStep is 3, after which the menu is ready.
		                case 2:
		                    if(screen.introDropping) 
		                    {
		                        // dropStep rises only while it is 5 or less, so it stops at 6; the
		                        // titles are drawn 30 pixels lower for each step.
		                        if(screen.dropStep <= 5)
		                            screen.dropStep++;
		                        if(screen.dropStep >= 5)
		                        {
		                            screen.introTick++;
		                            // True on only one tick, the one where dropStep first reaches
		                            // 5, so the titles switch to frame 1 only once.
		                            if(screen.dropStep == 5) 
		                            {
		                                screen.titleLeft.setFrame(1);
		                                screen.titleRight.setFrame(1);
		                            }
		                            // When the titles' frame 1 animation finishes, they go back to
		                            // frame 0.
		                            if(screen.titleLeft.state == 1 && screen.titleLeft.isFinished()) 
		                            {
		                                screen.titleLeft.setFrame(0);
		                                screen.titleRight.setFrame(0);
		                            } 
		                            // introTick counts the ticks from the one where dropStep
		                            // reaches 5, and reaching 11 hands over from the drop to the
		                            // slide.
		                            if(screen.introTick == 11) 
		                            {
		                                screen.introDropping = false;
		                                screen.introSliding = true;
		                            }
		                        }
		                    } 
		                    else if(screen.introSliding) 
		                    {
		                        // Three slide ticks move the title halves apart by 13 pixels each
		                        // and raise the play button by 18; the third one also starts the
		                        // play button's frame 0.
		                        if(screen.slideStep < 3)
		                        {
		                            screen.slideStep++;
		                            if(screen.slideStep == 3)
		                                screen.playButton.setFrame(0);
		                        } 
		                        else 
		                        {
		                            screen.menuReady = true;
		                            // After the slide, the play button steps from frame 0 to 1 to
		                            // 2 as each one finishes, then stays on frame 2.
		                            if(screen.playButton.state == 0 && screen.playButton.isFinished())
		                                screen.playButton.setFrame(1);
		                            if(screen.playButton.state == 1 && screen.playButton.isFinished())
		                                screen.playButton.setFrame(2);
		                        }
		                    }
		                    // This check does not depend on the phase: once titleAnim finishes its
		                    // state 0 it moves to frame 1, so it fires again only if titleAnim is
		                    // back in state 0.
		                    if(screen.titleAnim.state == 0 && screen.titleAnim.isFinished()) 
		                    {
		                        screen.titleAnim.setFrame(1);
		                        screen.introDropping = true;
		                    }
		                    break;                   
		            
		                case 3:
		                	screen.updateGame();
		                    break;
		            
		                case 8:
		                    break;
		            
		                case 9:
		                    break;
		            
		                // States 10, 11 and 15 only count frames in stepCount, and this method
		                // puts no upper bound on the count.
		                case 10:
		                    screen.controller.stepCount++;
		                    break; 
		           
		                case 11:
		                    screen.controller.stepCount++;
		                    break;
		            
		                case 12:
		                    // After 50 counted frames, handleInput(3) runs and the count restarts,
		                    // so it fires once every 51 ticks while the state stays 12.
		                    if ( screen.controller.frameCount < 50 ) 
		        			{
		        				screen.controller.frameCount++;
		        			}
		        			else 
		        			{
		        				screen.handleInput ( ( byte ) 3 );
		        				screen.controller.frameCount = 0;
		        			}
		                	break;
		        		
		                case 13:
		                	break;
		            
		                case 17:
		                    break;
		            
		                case 15:
		                	screen.controller.stepCount++;
		                	break;
		            
		                case 22:
		                    screen.update();
		                    break;   
		                    
		                case 23:
		                	// Same pattern as state 12 with a 20-frame count, so it fires every 21
		                	// ticks, passing cursorType as the input.
		                	if ( screen.controller.frameCount < 20 ) 
		        			{
		        				screen.controller.frameCount++;
		        			}
		        			else 
		        			{
		        				screen.handleInput ( screen.cursorType );
		        				screen.controller.frameCount = 0;
		        			}
		                	break;
		            }
                }
                //!!注意，一些关闭层的轮询始终要展开
                if(screen.effectActive)
                {
                   // The effect advances whenever the game is unpaused, even on ticks with no
                   // state update. With effectDuration 10, effectTick climbs from 0 to 11 over 11
                   // ticks, and the next tick acts on the end: a closing effect clears every
                   // effect field, while an opening one applies any pending input and calls
                   // setKind.
                   if(screen.effectTick <= screen.effectDuration)
                   {
                       screen.effectTick++;
                   }
                   else if(screen.effectClosing)
                   {
                       screen.effectActive = false;
                       screen.effectTick = screen.effectDuration = 0;
                       screen.effectStartColumn = 0;
                       screen.effectStartRow = 0;
                       screen.effectColumns = 0;
                       screen.effectRows = 0;
                       screen.effectColor = 0;
                   }
                   else
                   {
                       // A pendingInput of -1 skips the input call.
                       if(GameContext.pendingInput != -1)
                    	   screen.handleInput(GameContext.pendingInput);
                       screen.setKind(screen.effectType,true);
                   }
                }
            }
            
        } 
        else
        {
            GameContext.initialized = true;
        }
        
        // The screen's draw helpers read screen.canvas, so it is pointed at this frame's target
        // before any of them run.
        screen.canvas = c;
        ImageUtil.fillRect(screen.canvas, 0, 0, 480, 320, Color.BLACK);
        
        // The pause panel replaces the whole frame, so neither the state nor the effect is drawn
        // under it.
        if(screen.pauseScreenShown) 
        {
            ImageUtil.fillRect(screen.canvas, 0, 0, 480, 320, Color.BLACK);
            ImageUtil.drawImage(screen.canvas, screen.pausePanel, 240, 160, 3);
        }
        else 
        {
            //UI渲染-----Start
            switch(GameContext.screenState) 
            {
            	// Below 30 frames both blocks run and the white splash covers the logo; from 30 to
            	// 59 only the logo shows; from 60 on only the black fill remains until the state
            	// changes.
            	case 0:
                    if(screen.controller.frameCount < 60)
                    {
                        ImageUtil.fillRect(screen.canvas, 0, 0, 480, 320, Color.BLACK);
                        ImageUtil.drawImage(screen.canvas, screen.logoImage, 240, 160, 3);
                    }
                    if(screen.controller.frameCount < 30)
                    {
                        ImageUtil.fillRect(screen.canvas, 0, 0, 480, 320, Color.WHITE);
                        ImageUtil.drawImage(screen.canvas, screen.splashImage, 240, 160, 3);
                    }
                    break;
                case 1:
                    ImageUtil.fillRect(screen.canvas, 0, 0, 480, 320, Color.WHITE);
                    ImageUtil.drawString(screen.canvas, "动画中，按键跳过", 240, 151, 0xfff1f33a, 0xff83c828, 17);
                    // Countdown digit: stepCount 0–9 shows 3, 10–19 shows 2, 20–29 shows 1, and 30
                    // shows 0.
                    ImageUtil.drawString(screen.canvas, String.valueOf(3 - screen.controller.stepCount / 10), 240, 302, 0xfff1f33a, 0xff83c828, 17);
                    break;
                case 2:
                    // Menu layers, back to front: the background, the glow during the slide, the
                    // title, the title halves, the play and menu buttons, then the help or notice
                    // overlays.
                    ImageUtil.drawImage(screen.canvas, screen.menuBackground, 0, 0, 20);
                    if(screen.introSliding) 
                    {
                        screen.titleGlow.drawAt(screen.canvas, 240, 105);
                        if(screen.titleGlow.isFinished() && screen.titleGlow.state != 1)
                            screen.titleGlow.setFrame(1);
                    }
                    screen.titleAnim.drawAt(screen.canvas, 240, 105);
                    if(screen.introDropping) 
                    {
                        // The right half sits 10 pixels higher than the left, and both move down
                        // 30 pixels per dropStep; at dropStep 6 that is 180 pixels below their
                        // base.
                        screen.titleRight.drawAt(screen.canvas, screen.titleRight.width() / 2 + 226, (screen.titleRight.height() + 40) - 10 + screen.dropStep * 30);
                        screen.titleLeft.drawAt(screen.canvas, screen.titleLeft.width() / 2 + 110, (screen.titleLeft.height() + 40) + screen.dropStep * 30);
                    } 
                    else if(screen.introSliding) 
                    {
                        // During the slide the halves keep their dropped height and spread 13
                        // pixels per slideStep, while the play button rises from y 360, below the
                        // 320-pixel frame, to 306 at slideStep 3.
                        screen.titleRight.drawAt(screen.canvas, screen.titleRight.width() / 2 + 226 + screen.slideStep * 13, (screen.titleRight.height() + 40) - 10 + screen.dropStep * 30);
                        screen.titleLeft.drawAt(screen.canvas, screen.titleLeft.width() / 2 + 110 - screen.slideStep * 13, (screen.titleLeft.height() + 40) + screen.dropStep * 30);
                        screen.playButton.drawAt(screen.canvas, 240, 360 - screen.slideStep * 18);
                		screen.leftButton.draw(screen.canvas);
                        // The check marks show only once the settings panel has reached frame 1.
                        if(screen.toggleOn)
                        {
                        	screen.settingsPanel.draw(screen.canvas);
                        	if(screen.settingsPanel.isFinished() && screen.settingsPanel.state == 0)
                                screen.settingsPanel.setFrame(1);
                            if(screen.soundOff && screen.settingsPanel.state == 1)
                                ImageUtil.drawImage(screen.canvas, screen.checkMark, screen.soundOffX + 5, screen.soundOffY + 20, 3);
                            if(screen.soundMuted && screen.settingsPanel.state == 1)
                                ImageUtil.drawImage(screen.canvas, screen.checkMark, screen.musicX + 5, screen.musicY + 20, 3);
                        }
                        
                		screen.toggleButton.draw(screen.canvas);
                        
                    }
                    
                    // Help overlay: a translucent black layer dims the menu, then a page is drawn
                    // with an arrow whose side depends on overlayState.
                    if(BattleScreen.helpShown)
                    {
                        ImageUtil.fillRect(screen.canvas,0,0,480,320,0x88000000);
                    	
                    	ImageUtil.drawImage(screen.canvas,screen.pagePanel,240,170,3);
                    	ImageUtil.drawImage(screen.canvas,screen.pageTitleImage,240,55,3);
                    	
                    	switch(screen.overlayState)
                    	{
                    	// Page 1 shows the previous image with the arrow left of the panel in
                    	// frame 0 or 1, and page 0 shows the next image with the arrow to the
                    	// right in frame 2 or 3; the frame is reset only when it is outside that
                    	// pair, so a pair already running is left alone.
                    	case 1:
                    		ImageUtil.drawImage(screen.canvas,screen.pagePrevImage,240,170,3);
                    		if(screen.pageArrow.state != 0&&screen.pageArrow.state != 1)
                        		screen.pageArrow.setFrame(0);

                        	screen.pageArrow.setPosition(240-screen.pagePanel.getWidth()/2-2,170);
                        	screen.pageArrow.draw(screen.canvas);
                    		
                        	break;
                    	case 0:
                    		ImageUtil.drawImage(screen.canvas,screen.pageNextImage,240,170,3);
                    		
                        	if(screen.pageArrow.state != 2&&screen.pageArrow.state != 3)
                        		screen.pageArrow.setFrame(2);
                        	screen.pageArrow.setPosition(240+screen.pagePanel.getWidth()/2+8,170);
                        	screen.pageArrow.draw(screen.canvas);
                        	
                        	break;
                    	}
                    	
                    	screen.closeButton.draw(screen.canvas);
                    	
                    }
                    // The notice overlay comes after help, so if both flags are set it is drawn on
                    // top.
                    if(BattleScreen.confirmed)
                    {
                    	ImageUtil.fillRect(screen.canvas,0,0,480,320,0x88000000);
                    	
                    	ImageUtil.drawImage(screen.canvas,screen.pagePanel,240,170,3);
                    	ImageUtil.drawImage(screen.canvas,screen.noticeImage,250,170,3);
                    	
                    	screen.closeButton.draw(screen.canvas);

                    }
                    
                    
                    // The more button is drawn last so it sits above every overlay.
                    ImageUtil.drawImage(screen.canvas, screen.moreImages[screen.moreState], screen.moreX, screen.moreY, 20);
                    break;
                case 3:
                	screen.draw();
                    break;
                // The game frame is drawn and masked, then the return-to-menu prompt is drawn over
                // it.
                case 8:
                    screen.draw();
                    ImageUtil.drawMask(screen.canvas);
                    ImageUtil.drawString(screen.canvas, "是否返回主菜单？", 240, 125, Color.WHITE, Color.BLACK, 17);
                    ImageUtil.drawString(screen.canvas, "是", 60, 215, Color.WHITE, Color.BLACK, 20);
                    ImageUtil.drawString(screen.canvas, "否", 420, 215, Color.WHITE, Color.BLACK, 24);
                    break;
            	case 9:
            		
                	   // Shows the controller's sound label next to an on or off word taken from
                	   // SoundManager.enabled.
                	   ImageUtil.drawMask(screen.canvas);
                       String soundState = SoundManager.enabled ?"开启":"关闭";
                       ImageUtil.drawString(screen.canvas,screen.controller.soundLabel,220,153, Color.WHITE, Color.BLACK,24);
                       ImageUtil.drawString(screen.canvas,soundState,260,153, Color.WHITE, Color.BLACK,0);
                       break;
                case 11:
                	ImageUtil.drawMask(screen.canvas);
                    screen.drawTextPage();
                    break;
                case 12:
                	// States 12 and 23 share the same loading display.
                	ImageUtil.fillRect ( screen.canvas, 0, 0, 480, 320, Color.BLACK );
                	screen.loadingAnim.drawAt( screen.canvas, 240, 160 );
                	screen.loadingTextAnim.drawAt ( screen.canvas, 360,  300 );
                	break;
                case 13:
                	
                	screen.drawRanking();
                	
                	break;
                case 22:
                	
                	screen.drawFrame();
                	break;
                case 23:
                	
                	ImageUtil.fillRect ( screen.canvas, 0, 0, 480, 320, Color.BLACK );
                	screen.loadingAnim.drawAt( screen.canvas, 240, 160 );
                	screen.loadingTextAnim.drawAt ( screen.canvas, 360,  300 );
                	
                	break;
            }
            
            //UI渲染-----End
            
          //特效渲染部分------Start
			if ( screen.effectActive ) 
			{
				// The transition overlay is drawn above the state's frame and picked by
				// effectType; each band drawer gets the row or column range its type needs, along
				// with effectColor, effectTick and effectClosing.
				switch ( screen.effectType ) 
				{
					case 1:
						BattleScreen.drawRowBands ( screen.canvas, screen.effectStartRow,  screen.effectRows, screen.effectColor, screen.effectTick, screen.effectClosing );
						break;
		
					case 2:
						BattleScreen.drawColumnBands ( screen.canvas, screen.effectStartColumn, screen.effectColumns,  screen.effectColor,   screen.effectTick, screen.effectClosing);
						break;
		
					case 3:
						BattleScreen.drawStaggeredRowBands ( screen.canvas, screen.effectStartRow, screen.effectRows,  screen.effectColor,  screen.effectTick,  screen.effectClosing );
						break;
		
					case 4:
						BattleScreen.drawStaggeredColumnBands ( screen.canvas, screen.effectStartColumn, screen.effectColumns, screen.effectColor,screen.effectTick,screen.effectClosing );
						break;
		
					case 5:
						BattleScreen.drawGridLines ( screen.canvas, screen.effectStartColumn, screen.effectColumns, screen.effectStartRow, screen.effectRows, screen.effectColor, screen.effectTick, screen.effectClosing );
						break;
		
					case 6:
					{
						Canvas effectCanvas = screen.canvas;
						int interval = screen.effectColor;
						int tick = screen.effectTick;
						if ( screen.effectClosing )
						{
							int duration = screen.effectDuration;
							int duration2 = screen.effectDuration;
							break;
						}
						int duration = screen.effectDuration;
						break;
					}
				}
			}
            //特效渲染部分------End
			
        }
	}
}

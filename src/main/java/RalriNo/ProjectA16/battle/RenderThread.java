package RalriNo.ProjectA16.battle;

import android.graphics.Canvas;
import android.graphics.PaintFlagsDrawFilter;
import android.view.SurfaceHolder;

import com.game.graphics.ImageUtil;

/**
 * Draws frames on its own thread: each frame runs one state update, then renders a logical 480x320
 * screen.
 */
final class RenderThread extends Thread 
{
    private SurfaceHolder holder;
    final GameView view;
    private long lastFrameTime,frameTime,sleepTime;
    private volatile boolean running;
    

    /**
     * 游戏循环（线程）
     */
    public RenderThread(GameView gameView, SurfaceHolder holder)
    {
        this.view = gameView;
        this.holder = holder;
    }

    private boolean ready = false;

    /**
     * Called from another thread to stop the loop; the frame in progress still finishes and is
     * posted.
     */
    public final void setRunning(boolean running)
    {
        this.running = running;
    }

    /**
     * Each pass locks the canvas, draws, handles touch while paused, adapts the frame rate,
     * sleeps, then posts. If lockCanvas returns null, nothing is drawn or slept and the loop
     * retries at once.
     */
    @Override
    public final void run()
    {
        Canvas c;
        while (running)
        {
            c=holder.lockCanvas(null);
            
            if(c != null)
            {
                lastFrameTime = System.currentTimeMillis();
                
                // With scaling on, the frame is drawn into the 480x320 buffer and the buffer is
                // blitted onto the scaled surface canvas, so game code always works in 480x320
                // coordinates.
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
                
                // While an effect runs and the game is not paused, every touch and key is dropped
                // here, so input cannot act during a transition.
                if(!view.battleScreen.effectActive || view.battleScreen.paused2)
                {
                	if(view.battleScreen.paused2)
                	{
                		// 0 in hoverX/hoverY means no touch, so a touch exactly on column 0 or row
                		// 0 is ignored.
                		if(view.battleScreen.hoverX!=0&&
	                       view.battleScreen.hoverY!=0)
	                    {
		                    if(ImageUtil.isOnScreen(view.battleScreen.hoverX,view.battleScreen.hoverY))
		                    {
		                    	view.battleScreen.pressedKey=23;
		                    	
		                    	//游戏运行、挑战画面之外，点击即解除挂起
		                    	if(GameContext.screenState!=2&&
		                    	   GameContext.screenState!=3&&
		                    	   GameContext.screenState!=22)
		                    	{
		                    		view.battleScreen.paused2 = false;
		                        	if(!view.battleScreen.soundOff)
		                        		GameContext.soundManager.resumeMusic();
		                    	}
		                    }
		                    
		                    // The touch is used up whether or not it landed on screen.
		                    view.battleScreen.hoverX=0;
		                    view.battleScreen.hoverY=0;
	                    }
                		
                		// Any key recorded while paused, including the 23 set above, is cleared in
                		// the same frame, so it never carries over into the resumed game.
                		if(view.battleScreen.pressedKey!=0)
                		{
	                        int key = view.battleScreen.pressedKey;
	                        view.battleScreen.pressedKey=0;
	                    }
                	}
                	else if(view.battleScreen.hoverX!=0&&
                	        view.battleScreen.hoverY!=0)
                	{
                		view.battleScreen.hoverX=0;
                		view.battleScreen.hoverY=0;
                	}
                }
                else 
                {
                	view.battleScreen.hoverX=0;
                    view.battleScreen.hoverY=0;
                    view.battleScreen.pressedKey=0;
                    view.battleScreen.releasedKey=0;
                }
                
                // At maxFps 20 the budget is 1000/20 = 50 ms, so a 35 ms frame leaves 15 ms of
                // sleep. The division is integral: at 15 fps the budget is 66 ms.
                frameTime = System.currentTimeMillis() - lastFrameTime;
                this.sleepTime = (1000 / GameView.maxFps) - frameTime;
                
                // The rate only adapts when maxFps is not 40. With under 20 ms to spare the cap
                // drops to 15, and with over 20 ms it returns to 20. For example, at 15 fps a 40
                // ms frame leaves 26 ms, so the cap goes back to 20. maxFps is static, so this
                // writes the same field the budget above reads.
                if(_Project.instance.gameView.maxFps != 40)
           {
                if(!view.frameReduced)
                {
	                //需要降帧时，重设定max为15
	                if(sleepTime < 20)
	                {
	                	_Project.instance.gameView.maxFps=15;
	                    view.frameReduced = true;
	                }
                }
                else
                {
	                	//判断是否应恢复20帧
	                	if(sleepTime > 20)
	                	{
	                		_Project.instance.gameView.maxFps = 20;
	                		view.frameReduced = false;
	                	}
                }
           }
                
                //通用的间隔处理
                if (sleepTime > 0) 
                {
                    try 
                    {
                        sleep(sleepTime);
                    } 
                    catch (InterruptedException e) 
                    {
                    }
                }
                
                if (c != null)
                    holder.unlockCanvasAndPost(c);
            }
        }
    }

    /**
     * Advances the current screen state by one tick, then renders that state and any active
     * transition effect onto c. The tick is skipped on the first call and while paused2 is set.
     */
    private void drawFrame(Canvas c)
    {
        // Flags 3 turn on anti-aliasing and bitmap filtering for everything drawn to c.
        c.setDrawFilter(new PaintFlagsDrawFilter(0, 3));
        BattleScreen gm = view.battleScreen;
        // The first call only sets initialized, so updates start on the next frame, but this frame
        // is still rendered.
        if (GameContext.initialized)
        {

            // Once set to 1, inputState becomes 2, then 3, then 0 on the third call.
            if(gm.inputState>0)
            {
            	gm.inputState++;
            	if(gm.inputState>3)
            		gm.inputState=0;
            }
            if(!gm.paused2)
            {
                if(!gm.effectActive)
                {
		            switch (GameContext.screenState)
		            {
		                // The splash lasts 60 ticks, then switches to mode 2. The render shows the
		                // white splash for ticks 0-29 and the logo for 30-59.
		                case 0: // '\0'
		                    gm.controller.frameCount++;
		                    if(gm.controller.frameCount >= 60)
		                        gm.setMode((byte)2);
		                    break;
		
		                // A 30-tick countdown; the render shows 3 - stepCount/10, so 3, 2 and 1
		                // for ten ticks each.
		                case 1: // '\001'
		                	if(gm.controller.stepCount < 20+10)
		                		gm.controller.stepCount++;
		                	else
		                        gm.setMode((byte)2);
		                    break;
		
		                case 2: // '\002'
		                    // dropStep counts up to 6 and stops there, so the ==5 branch fires
		                    // exactly once. Each step is 30 px of fall. introTick counts from the
		                    // frame dropStep reaches 5, and at 11 the titles start sliding.
		                    if(gm.introDropping) 
		                    {
		                        if(gm.dropStep <= 5)
		                            gm.dropStep++;
		                        if(gm.dropStep >= 5)
		                        {
		                            gm.introTick++;
		                            if(gm.dropStep == 5) 
		                            {
		                                gm.titleLeft.setFrame(1);
		                                gm.titleRight.setFrame(1);
		                            }
		                            // The titles return to action 0 once their action-1 animation
		                            // ends.
		                            if(gm.titleLeft.state == 1 && gm.titleLeft.isFinished()) 
		                            {
		                                gm.titleLeft.setFrame(0);
		                                gm.titleRight.setFrame(0);
		                            } 
		                            if(gm.introTick == 11) 
		                            {
		                                gm.introDropping = false;
		                                gm.introSliding = true;
		                            }
		                        }
		                    } 
		                    else if(gm.introSliding) 
		                    {
		                        // Each of the three slide steps moves the titles 13 px apart and
		                        // the buttons 18 px up, so the buttons end at y = 360 - 3*18 =
		                        // 306. After that the menu is ready, and the buttons chain actions
		                        // 0, 1, 2 as each one ends.
		                        if(gm.slideStep < 3)
		                        {
		                            gm.slideStep++;
		                            if(gm.slideStep == 3)
		                                gm.playButton.setFrame(0);
		                        } 
		                        else 
		                        {
		                            gm.menuReady = true;
		                            if(gm.playButton.state == 0 && gm.playButton.isFinished())
		                                gm.playButton.setFrame(1);
		                            if(gm.playButton.state == 1 && gm.playButton.isFinished())
		                                gm.playButton.setFrame(2);
		                        }
		                    }
		                    // The title animation finishing its first action is what starts the
		                    // drop.
		                    if(gm.titleAnim.state == 0 && gm.titleAnim.isFinished()) 
		                    {
		                        gm.titleAnim.setFrame(1);
		                        gm.introDropping = true;
		                    }
		                    break;                   
		            
		                case 3: // '\003'
		                	gm.updateGame();
		                    break;
		            
		                case 8: // '\b'
		                    break;
		            
		                case 9: // '\t'
		                    break;
		            
		                case 10: // '\n'
		                    gm.controller.stepCount++;
		                    break; 
		           
		                case 11: // '\013'
		                    gm.controller.stepCount++;
		                    break;
		            
		                case 12: // '\f'
		                    // Calls handleInput(3) every 51 ticks: 50 counting ticks plus the one
		                    // that fires and resets.
		                    if ( gm.controller.frameCount < 50 ) 
		        			{
		        				gm.controller.frameCount++;
		        			}
		        			else 
		        			{
		        				gm.handleInput ( ( byte ) 3 );
		        				gm.controller.frameCount = 0;
		        			}
		                	break;
		        		
		                case 13: // '\r'
		                	break;
		            
		                case 17: // '\021'                 		
		                    break;
		            
		                case 15: // '\017'
		                	gm.controller.stepCount++;
		                	break;
		            
		                case 22: // '\026'
		                    gm.update();
		                    break;   
		                    
		                case 23: // '\027'
		                	// Same cycle as state 12, but every 21 ticks and with cursorType as
		                	// the input.
		                	if ( gm.controller.frameCount < 20 ) 
		        			{
		        				gm.controller.frameCount++;
		        			}
		        			else 
		        			{
		        				gm.handleInput ( gm.cursorType );
		        				gm.controller.frameCount = 0;
		        			}
		                	break;
		            }
                }
                //!!注意，一些关闭层的轮询始终要展开
                if(gm.effectActive)
                {
                   // From 0 with duration 10, effectTick takes 11 increments; the next frame then
                   // takes one of the branches below.
                   if(gm.effectTick <= gm.effectDuration)
                   {
                       gm.effectTick++;
                   }
                   else if(gm.effectClosing)
                   {
                       // Clearing effectActive here also lets touch and key input through again in
                       // run().
                       gm.effectActive = false;
                       gm.effectTick = gm.effectDuration = 0;
                       gm.effectStartColumn = 0;
                       gm.effectStartRow = 0;
                       gm.effectColumns = 0;
                       gm.effectRows = 0;
                       gm.effectInterval = 0;
                   }
                   else
                   {
                       // -1 in pendingInput means no input is queued.
                       if(GameContext.pendingInput != -1)
                    	   gm.handleInput(GameContext.pendingInput);
                       gm.setKind(gm.effectType,true);
                   }
                }
            }
            
        } 
        else
        {
            GameContext.initialized = true;
        }
        
        BattleScreen gm2 = view.battleScreen;
        gm2.canvas = c;
        // The logical screen is cleared to opaque black every frame, and each state draws over it.
        ImageUtil.fillRect(gm2.canvas, 0, 0, 480, 320, 0xff000000);
        
        if(gm2.paused2) 
        {
            ImageUtil.fillRect(gm2.canvas, 0, 0, 480, 320, 0xff000000);
            ImageUtil.drawImage(gm2.canvas, gm2.pausePanel, 240, 160, 3);
        }
        else 
        {
            //UI渲染-----Start
            switch(GameContext.screenState) 
            {
            	// Ticks under 30 draw both layers; the white splash is drawn last and covers the
            	// logo.
            	case 0: // '\0'
                    if(gm2.controller.frameCount < 60)
                    {
                        ImageUtil.fillRect(gm2.canvas, 0, 0, 480, 320, 0xff000000);
                        ImageUtil.drawImage(gm2.canvas, gm2.logoImage, 240, 160, 3);
                    }
                    if(gm2.controller.frameCount < 30)
                    {
                        ImageUtil.fillRect(gm2.canvas, 0, 0, 480, 320, 0xffffffff);
                        ImageUtil.drawImage(gm2.canvas, gm2.splashImage, 240, 160, 3);
                    }
                    break;
                case 1: // '\001'
                    ImageUtil.fillRect(gm2.canvas, 0, 0, 480, 320, 0xffffffff);
                    ImageUtil.drawString(gm2.canvas, "动画中，按键跳过", 240, 151, 0xfff1f33a, 0xff83c828, 17);
                    ImageUtil.drawString(gm2.canvas, String.valueOf(3 - gm2.controller.stepCount / 10), 240, 302, 0xfff1f33a, 0xff83c828, 17);
                    break;
                case 2: // '\002'                   
                    ImageUtil.drawImage(gm2.canvas, gm2.menuBackground, 0, 0, 20);
                    if(gm2.introSliding) 
                    {
                        gm2.titleGlow.drawAt(gm2.canvas, 240, 105);
                        if(gm2.titleGlow.isFinished() && gm2.titleGlow.state != 1)
                            gm2.titleGlow.setFrame(1);
                    }
                    gm2.titleAnim.drawAt(gm2.canvas, 240, 105);
                    if(gm2.introDropping) 
                    {
                        gm2.titleRight.drawAt(gm2.canvas, gm2.titleRight.width() / 2 + 226, (gm2.titleRight.height() + 40) - 10 + gm2.dropStep * 30);
                        gm2.titleLeft.drawAt(gm2.canvas, gm2.titleLeft.width() / 2 + 110, (gm2.titleLeft.height() + 40) + gm2.dropStep * 30);
                    } 
                    else if(gm2.introSliding) 
                    {
                        gm2.titleRight.drawAt(gm2.canvas, gm2.titleRight.width() / 2 + 226 + gm2.slideStep * 13, (gm2.titleRight.height() + 40) - 10 + gm2.dropStep * 30);
                        gm2.titleLeft.drawAt(gm2.canvas, gm2.titleLeft.width() / 2 + 110 - gm2.slideStep * 13, (gm2.titleLeft.height() + 40) + gm2.dropStep * 30);
                        gm2.playButton.drawAt(gm2.canvas, 240, 360 - gm2.slideStep * 18);
                		gm2.leftButton.draw(gm2.canvas);
                        if(gm2.toggleOn)
                        {
                        	gm2.settingsPanel.draw(gm2.canvas);
                        	if(gm2.settingsPanel.isFinished() && gm2.settingsPanel.state == 0)
                                gm2.settingsPanel.setFrame(1);
                            if(gm2.soundOff && gm2.settingsPanel.state == 1)
                                ImageUtil.drawImage(gm2.canvas, gm2.checkMark, gm2.soundOffX + 5, gm2.soundOffY + 20, 3);
                            if(gm2.soundMuted && gm2.settingsPanel.state == 1)
                                ImageUtil.drawImage(gm2.canvas, gm2.checkMark, gm2.musicX + 5, gm2.musicY + 20, 3);
                        }
                        
                		gm2.toggleButton.draw(gm2.canvas);
                        
                    }
                    
                    if(BattleScreen.isPaused)
                    {
                        // The 0x88 alpha dims the menu beneath the overlay page.
                        ImageUtil.fillRect(gm2.canvas,0,0,480,320,0x88000000);
                    	
                    	ImageUtil.drawImage(gm2.canvas,gm2.pagePanel,240,170,3);
                    	ImageUtil.drawImage(gm2.canvas,gm2.pageTitleImage,240,55,3);
                    	
                    	// Page 1 places the arrow left of the panel with actions 0/1, and page 0
                    	// places it right with 2/3. Any other action is reset, so the matching
                    	// pair plays after a page switch.
                    	switch(gm2.overlayState)
                    	{
                    	case 1:
                    		ImageUtil.drawImage(gm2.canvas,gm2.pagePrevImage,240,170,3);
                    		if(gm2.pageArrow.state != 0&&gm2.pageArrow.state != 1)
                        		gm2.pageArrow.setFrame(0);

                        	gm2.pageArrow.setPosition(240-gm2.pagePanel.getWidth()/2-2,170);
                        	gm2.pageArrow.draw(gm2.canvas);
                    		
                        	break;
                    	case 0:
                    		ImageUtil.drawImage(gm2.canvas,gm2.pageNextImage,240,170,3);
                    		
                        	if(gm2.pageArrow.state != 2&&gm2.pageArrow.state != 3)
                        		gm2.pageArrow.setFrame(2);
                        	gm2.pageArrow.setPosition(240+gm2.pagePanel.getWidth()/2+8,170);
                        	gm2.pageArrow.draw(gm2.canvas);
                        	
                        	break;
                    	}
                    	
                    	gm2.closeButton.draw(gm2.canvas);
                    	
                    }
                    if(BattleScreen.confirmed)
                    {
                    	ImageUtil.fillRect(gm2.canvas,0,0,480,320,0x88000000);
                    	
                    	ImageUtil.drawImage(gm2.canvas,gm2.pagePanel,240,170,3);
                    	ImageUtil.drawImage(gm2.canvas,gm2.noticeImage,250,170,3);
                    	
                    	gm2.closeButton.draw(gm2.canvas);

                    }
                    
                    
                    // The more button is drawn last so it sits above every overlay.
                    ImageUtil.drawImage(gm2.canvas, gm2.moreImages[gm2.moreState], gm2.moreX, gm2.moreY, 20);
                    break;
                case 3: // '\003'
                	gm2.draw();
                    break;
                case 8: // '\b'
                    gm2.draw();
                    ImageUtil.drawMask(gm2.canvas);
                    ImageUtil.drawString(gm2.canvas, "是否返回主菜单？", 240, 125, -1, 0xff000000, 17);
                    ImageUtil.drawString(gm2.canvas, "是", 60, 215, -1, 0xff000000, 20);
                    ImageUtil.drawString(gm2.canvas, "否", 420, 215, -1, 0xff000000, 24);
                    break;
            	case 9: // '\t'
            		
                	   ImageUtil.drawMask(gm2.canvas);
                       String s = GameContext.soundManager.enabled ?"开启":"关闭";
                       ImageUtil.drawString(gm2.canvas,gm2.controller.soundLabel,220,153,-1,0xff000000,24);
                       ImageUtil.drawString(gm2.canvas,s,260,153,-1,0xff000000,0);
                       break;
                case 11: // '\013'
                	ImageUtil.drawMask(gm2.canvas);
                	int shuaxin = gm2.controller.stepCount;
                    gm2.drawItems();
                    break;
                case 12: // '\f'
                	ImageUtil.fillRect ( gm2.canvas, 0, 0, 480, 320, 0xff000000 );
                	gm2.loadingAnim.drawAt( gm2.canvas, 240, 160 );
                	gm2.loadingTextAnim.drawAt ( gm2.canvas, 360,  300 );
                	break;
                case 13: // '\r'
                	
                	gm2.drawRanking();
                	
                	break;
                case 22: // '\026'
                	
                	gm2.drawFrame();
                	break;
                case 23: // '\027'
                	
                	ImageUtil.fillRect ( gm2.canvas, 0, 0, 480, 320, 0xff000000 );
                	gm2.loadingAnim.drawAt( gm2.canvas, 240, 160 );
                	gm2.loadingTextAnim.drawAt ( gm2.canvas, 360,  300 );
                	
                	break;
            }
            
            //UI渲染-----End
            
          //特效渲染部分------Start
			if ( gm2.effectActive ) 
			{
				// Effects are drawn after the state UI so they cover it, and are never drawn while
				// paused.
				switch ( gm2.effectType ) 
				{
					case 1:
						BattleScreen.drawRowBands ( gm2.canvas, gm2.effectStartRow,  gm2.effectRows, gm2.effectInterval, gm2.effectTick, gm2.effectClosing );
						break;
		
					case 2:
						BattleScreen.drawColumnBands ( gm2.canvas, gm2.effectStartColumn, gm2.effectColumns,  gm2.effectInterval,   gm2.effectTick, gm2.effectClosing);
						break;
		
					case 3:
						BattleScreen.drawStripedBand ( gm2.canvas, gm2.effectStartRow, gm2.effectRows,  gm2.effectInterval,  gm2.effectTick,  gm2.effectClosing );
						break;
		
					case 4:
						BattleScreen.drawStripes ( gm2.canvas, gm2.effectStartColumn, gm2.effectColumns, gm2.effectInterval,gm2.effectTick,gm2.effectClosing );
						break;
		
					case 5:
						BattleScreen.drawGridLines ( gm2.canvas, gm2.effectStartColumn, gm2.effectColumns, gm2.effectStartRow, gm2.effectRows, gm2.effectInterval, gm2.effectTick, gm2.effectClosing );
						break;
		
					case 6:
					{
						Canvas effectCanvas = gm2.canvas;
						int interval = gm2.effectInterval;
						int tick = gm2.effectTick;
						if ( gm2.effectClosing )
						{
							int duration = gm2.effectDuration;
							int duration2 = gm2.effectDuration;
							break;
						}
						int duration = gm2.effectDuration;
						break;
					}
				}
			}
            //特效渲染部分------End
			
        }
	}
}

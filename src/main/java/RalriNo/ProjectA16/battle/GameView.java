package RalriNo.ProjectA16.battle;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.DrawFilter;
import android.graphics.Paint;
import android.graphics.PaintFlagsDrawFilter;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

/**
 * The game's surface. It owns the controller, the screen and the 480x320 buffer, and runs a
 * RenderThread while the surface exists. Touches and keys are left to _Project.
 */
public class GameView extends SurfaceView implements SurfaceHolder.Callback
{
	// Surface size over the logical 480x320 screen; touches are divided by these.
	public static float scaleX = 1f;
	public static float scaleY = 1f;
	public static boolean scaleEnabled = false;
	public static int maxFps = 20;
	public boolean frameReduced = false;

	public DrawFilter drawFilter;
	public Bitmap bufferBitmap;
	public Canvas bufferCanvas;

	public BattleScreen battleScreen;
	public GameContext gameContext;
	private RenderThread thread;

	public GameView(Context context)
	{
		super(context);
		getHolder().addCallback(this);
		gameContext = new GameContext();
		if (GameContext.soundManager == null)
		{
			GameContext.soundManager = new SoundManager();
			GameContext.soundManager.loadSounds();
		}
		GameContext.soundManager.loadData((byte)1, gameContext);
		battleScreen = new BattleScreen();
		battleScreen.controller = gameContext;
		bufferBitmap = Bitmap.createBitmap(480, 320, Bitmap.Config.ARGB_8888);
		bufferCanvas = new Canvas(bufferBitmap);
		drawFilter = new PaintFlagsDrawFilter(0, Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);
		// The splash (state 0) is loaded here; every later state is queued through setMode.
		battleScreen.handleInput((byte)0);
	}

	public void surfaceCreated(SurfaceHolder holder)
	{
		// A Thread runs only once, so every new surface gets a new one.
		thread = new RenderThread(this, holder);
		thread.setRunning(true);
		thread.start();
	}

	public void surfaceChanged(SurfaceHolder holder, int format, int width, int height)
	{
		scaleX = width / 480f;
		scaleY = height / 320f;
		scaleEnabled = width != 480 || height != 320;
	}

	public void surfaceDestroyed(SurfaceHolder holder)
	{
		// The frame in progress finishes before the thread ends.
		thread.setRunning(false);
		try
		{
			thread.join();
		}
		catch (InterruptedException e)
		{
			e.printStackTrace();
		}
	}

	/**
	 * Called from _Project.onPause: shows the pause screen until the next tap and pauses the
	 * music.
	 */
	public final void pause()
	{
		battleScreen.pauseScreenShown = true;
		GameContext.soundManager.pauseMusic((byte)1);
	}

	public final void handleKeyDown(int keyCode)
	{
		battleScreen.pressedKey = keyCode;
	}

	public final void handleKeyUp(int keyCode)
	{
		battleScreen.releasedKey = keyCode;
	}
}

package com.game.graphics;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import RalriNo.ProjectA16.battle._Project;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class EngineTest {
	private Bitmap screen;
	private Canvas canvas;

	@Before
	public void setUp() {
		_Project.context = RuntimeEnvironment.getApplication();
		screen = Bitmap.createBitmap(480, 320, Bitmap.Config.ARGB_8888);
		screen.eraseColor(Color.WHITE);
		canvas = new Canvas(screen);
	}

	private Button load(String name) {
		return new Button(new Sprite(name + ".sprite", ImageUtil.loadBitmap(name)));
	}

	@Test
	public void nonLoopingActionFinishesAfterItsLastFrameIsDrawn() {
		// The build effect: one action of 32 frames that does not loop; bossAnim waits for frame 30.
		Button effect = load("ta/jianzaotexiao");
		for (int i = 0; i < 31; i++) {
			effect.drawAt(canvas, 240, 160);
			assertFalse(effect.isFinished());
		}
		assertEquals(31, effect.getTick());
		effect.drawAt(canvas, 240, 160);
		assertTrue(effect.isFinished());
		effect.drawAt(canvas, 240, 160);
		assertEquals(31, effect.getTick());
		effect.setFrame(0);
		assertFalse(effect.isFinished());
		assertEquals(0, effect.getTick());
	}

	@Test
	public void loopingActionStartsOverAndNeverFinishes() {
		Button loading = load("loading/LOADING");
		for (int i = 0; i < 20; i++) {
			loading.drawAt(canvas, 240, 160);
		}
		assertFalse(loading.isFinished());
		assertEquals(20 % loading.sequenceLength(), loading.getTick());
	}

	@Test
	public void frameDelayAndFrozenHoldTheFrame() {
		Button effect = load("ta/jianzaotexiao");
		effect.frameDelay = 2;
		effect.draw(canvas);
		assertEquals(0, effect.getTick());
		effect.draw(canvas);
		assertEquals(1, effect.getTick());
		effect.frozen = true;
		effect.draw(canvas);
		effect.draw(canvas);
		assertEquals(1, effect.getTick());
	}

	@Test
	public void anchorsPlaceTheImage() {
		Bitmap red = Bitmap.createBitmap(10, 10, Bitmap.Config.ARGB_8888);
		red.eraseColor(Color.RED);
		ImageUtil.drawImage(canvas, red, 50, 50, 3);
		assertEquals(Color.RED, screen.getPixel(45, 45));
		assertEquals(Color.RED, screen.getPixel(54, 54));
		assertEquals(Color.WHITE, screen.getPixel(44, 50));
		assertEquals(Color.WHITE, screen.getPixel(50, 55));
		ImageUtil.drawImage(canvas, red, 100, 100, 20);
		assertEquals(Color.RED, screen.getPixel(100, 100));
		assertEquals(Color.WHITE, screen.getPixel(99, 99));
		ImageUtil.drawImage(canvas, red, 200, 100, 33);
		assertEquals(Color.RED, screen.getPixel(195, 90));
		assertEquals(Color.WHITE, screen.getPixel(200, 100));
		ImageUtil.drawImage(canvas, red, 300, 100, 24);
		assertEquals(Color.RED, screen.getPixel(290, 100));
		assertEquals(Color.WHITE, screen.getPixel(300, 100));
	}

	@Test
	public void fillBlendsItsAlpha() {
		ImageUtil.fillRect(canvas, 0, 0, 10, 10, 0x88000000);
		int red = Color.red(screen.getPixel(5, 5));
		assertTrue("blended " + red, red > 115 && red < 123);
		ImageUtil.fillRect(canvas, 20, 20, 10, -4, 0xff000000);
		assertEquals(Color.WHITE, screen.getPixel(25, 19));
	}

	@Test
	public void drawNumberPlacesItsDigits() {
		Bitmap digits = Bitmap.createBitmap(100, 10, Bitmap.Config.ARGB_8888);
		Canvas strip = new Canvas(digits);
		for (int d = 0; d < 10; d++) {
			ImageUtil.fillRect(strip, d * 10, 0, 10, 10, Color.rgb(d * 20, 0, 255));
		}
		ImageUtil.drawNumber(canvas, digits, 305, 50, 50, 10, 10, 3);
		assertEquals(Color.rgb(60, 0, 255), screen.getPixel(36, 46));
		assertEquals(Color.rgb(0, 0, 255), screen.getPixel(45, 50));
		assertEquals(Color.rgb(100, 0, 255), screen.getPixel(64, 54));
		assertEquals(Color.WHITE, screen.getPixel(65, 50));
	}

	@Test
	public void textHelpersKeepEveryCharacter() {
		String[] lines = ImageUtil.wrapText(new Paint(), "ab\ncd", 480);
		assertEquals(2, lines.length);
		assertEquals("ab", lines[0]);
		assertEquals("cd", lines[1]);
		assertEquals("x", ImageUtil.substringBetween("a|x|b", "|", "|"));
	}
}

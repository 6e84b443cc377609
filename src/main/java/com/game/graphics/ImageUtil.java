package com.game.graphics;

import RalriNo.ProjectA16.battle.GameView;
import RalriNo.ProjectA16.battle._Project;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.Log;

import java.io.IOException;
import java.io.InputStream;
import java.util.Random;
import java.util.Vector;

import org.apache.http.util.EncodingUtils;

public final class ImageUtil {
	public static Random random = new Random();

	public static int randomIndex(int bound) {
		// Masking the sign bit keeps the result in 0..bound-1. bound must be positive or this
		// throws.
		return (random.nextInt() & Integer.MAX_VALUE) % bound;
	}

	/**
	 * 加载ui素材
	 */
	public static Bitmap loadBitmap(String imageName) {
		Bitmap image = null;

		// The name is given without ".png". Any failure is logged and returns null.
		try {
			InputStream inputStream = _Project.context.getAssets().open(imageName + ".png");
			BitmapFactory.Options options = new BitmapFactory.Options();
			// RGB_565 has no alpha channel, so transparent pixels do not survive loading.
			options.inPreferredConfig = Bitmap.Config.RGB_565;
			options.inPurgeable = true;
			options.inInputShareable = true;
			image = BitmapFactory.decodeStream(inputStream, null, options);
			inputStream.close();
		} catch (Exception e) {
			Log.i("TARG", "CREATE IMAGE ERROR" + imageName + ".png");
		}
		return image;
	}

	/**
	 * An empty marker means the start or end of the text. A missing marker gives "". The right
	 * marker is searched after the left one: "a[b]c" with "[" and "]" gives "b".
	 */
	public static String substringBetween(String text, String left, String right) {
		int leftOffset = 0;
		int rightOffset = text.length();

		if (!left.equals("")) {
			leftOffset = text.indexOf(left);
		}

		if (!right.equals("")) {
			rightOffset = text.indexOf(right, leftOffset + left.length());
		}

		String result = (leftOffset == -1 || rightOffset == -1) ? "" : text.substring(leftOffset + left.length(), rightOffset);
		return result.trim();
	}

	/**
	 * Each rect is left, top, width and height. Touching edges count as overlapping.
	 */
	public static boolean rectsOverlap(float aLeft, float aTop, float aWidth, float aHeight, float bLeft, float bTop, float bWidth, float bHeight) {
		if (aTop + aHeight < bTop) {
			return false;
		} else if (aTop > bTop + bHeight) {
			return false;
		} else if (aLeft + aWidth < bLeft) {
			return false;
		} else {
			return !(aLeft > bLeft + bWidth);
		}
	}

	public static boolean isOnScreen(int x, int y) {
		// Bounds are the 480x320 virtual screen scaled to the view, inclusive at both ends.
		return x >= 0 && x <= (int) (480F * GameView.scaleX) && y >= 0 && y <= (int) (320F * GameView.scaleY);
	}

	/**
	 * The rect is x, y, w, h. Transforms 1, 3, 5 and 7 swap w and h, and unknown values give all
	 * zeros. With transform 4, (2,3,4,5) becomes (-6,3,4,5).
	 */
	public static int[] transformRect(int[] rect, int transform) {
		int[] result = new int[4];
		int x = rect[0];
		int y = rect[1];
		int w = rect[2];
		int h = rect[3];

		switch (transform) {
			case 0:
				break;

			default:
				h = 0;
				w = 0;
				y = 0;
				x = 0;
				break;

			case 1:
				int i = -(y + h);
				int l = w;
				w = h;
				h = l;
				y = x;
				x = i;
				break;

			case 2:
				x = -(x + w);
				y = -(y + h);
				break;

			case 3:
				int j = -(x + w);
				int i1 = w;
				w = h;
				h = i1;
				x = y;
				y = j;
				break;

			case 4:
				x = -(x + w);
				break;

			case 5:
				int k = -(y + h);
				y = -(x + w);
				x = k;
				int j1 = h;
				h = w;
				w = j1;
				break;

			case 6:
				y = -(y + h);
				break;

			case 7:
				int k1 = w;
				w = h;
				h = k1;
				int l1 = x;
				x = y;
				y = l1;
				break;
		}

		result[0] = x;
		result[1] = y;
		result[2] = w;
		result[3] = h;
		return result;
	}

	/**
	 * Splits text into lines by measured pixel width, and each line is trimmed. text must not be
	 * null.
	 */
	public static String[] wrapText(Paint paint, String text, int width) {
		String rest;
		int cut;
		Vector lines = new Vector();
		int end = 1;
		for (rest = text; !rest.equals(""); rest = rest.substring(cut)) {
			cut = rest.indexOf('\n');
			if (cut > 0 && paint.measureText(rest.substring(0, cut)) < width) {
				lines.addElement(rest.substring(0, cut));
				end = cut + 1;
				cut = end;
				continue;
			}
			if (end < rest.length()) {
				if (paint.measureText(rest.substring(0, end)) > width) {
					for (; end < rest.length() && paint.measureText(rest.substring(0, end)) > width; end--) {}
				} else { 
					for (; end < rest.length() && paint.measureText(rest.substring(0, end + 1)) <= width; end++) {}
				}
			} else { 
				end = rest.length();
			}
			lines.addElement(rest.substring(0, end));
			cut = end;
		}

		String[] result = new String[lines.size()];
		for (int k = 0; k < result.length; k++) {
			result[k] = lines.elementAt(k).toString().trim();
		}
		return result;
	}
	
	
	/**
	 * 读取文件
	 */
	public static String readUnicodeAsset(String filename) {
		// "unicode" decodes as UTF-16, honouring a byte order mark. An IOException leaves the
		// result "".
		String str = "";
		try {
			InputStream in = _Project.instance
					.getResources().getAssets().open(filename);
			int length = in.available();
			byte[] buffer = new byte[length];
			in.read(buffer);
			in.close();
			str = EncodingUtils.getString(buffer, "unicode");
		} catch (IOException e) {
			e.printStackTrace();
		}
		return str;
	}

	private static final Paint paint = new Paint(Paint.FILTER_BITMAP_FLAG);
	private static final Paint alphaPaint = new Paint(Paint.FILTER_BITMAP_FLAG);
	private static final Paint fillPaint = new Paint();
	private static final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	static {
		textPaint.setTextSize(16);
	}

	// Anchors are J2ME's: HCENTER 1, VCENTER 2, LEFT 4, RIGHT 8, TOP 16, BOTTOM 32. Without a
	// horizontal bit the point is the left edge, without a vertical bit the top (so 0 = 20).
	private static int anchorX(int x, int w, int anchor) {
		return (anchor & 1) != 0 ? x - w / 2 : (anchor & 8) != 0 ? x - w : x;
	}

	private static int anchorY(int y, int h, int anchor) {
		return (anchor & 2) != 0 ? y - h / 2 : (anchor & 32) != 0 ? y - h : y;
	}

	/**
	 * Draws the whole bitmap at (x,y) placed by the anchor.
	 */
	public static void drawImage(Canvas c, Bitmap b, int x, int y, int anchor) {
		c.drawBitmap(b, anchorX(x, b.getWidth(), anchor), anchorY(y, b.getHeight(), anchor), paint);
	}

	/**
	 * Fills the rectangle with an ARGB colour, blending its alpha. A width or height of 0 or less
	 * draws nothing.
	 */
	public static void fillRect(Canvas c, int x, int y, int w, int h, int argb) {
		if (w <= 0 || h <= 0) {
			return;
		}
		fillPaint.setColor(argb);
		c.drawRect(x, y, x + w, y + h, fillPaint);
	}

	/**
	 * A translucent darkening of the whole 480x320 screen, under a dialog.
	 */
	public static void drawMask(Canvas c) {
		fillRect(c, 0, 0, 480, 320, 0x88000000);
	}

	/**
	 * Fills the whole 480x320 screen black.
	 */
	public static void clear(Canvas c) {
		fillRect(c, 0, 0, 480, 320, 0xff000000);
	}

	/**
	 * Draws the bitmap centred on (x,y), scaled by sx,sy about (px,py).
	 */
	public static void draw(Canvas c, Bitmap b, int x, int y, int px, int py, float sx, float sy) {
		c.save();
		c.scale(sx, sy, px, py);
		c.drawBitmap(b, x - b.getWidth() / 2, y - b.getHeight() / 2, paint);
		c.restore();
	}

	/**
	 * Draws the decimal n from a strip of ten cellW x cellH digit cells (n below 10 is one cell),
	 * centred on (x,y) and scaled by sx,sy about (px,py).
	 */
	public static void draw(Canvas c, Bitmap digits, int n, int x, int y, int cellW, int cellH, float sx, float sy, int px, int py) {
		String s = String.valueOf(n);
		c.save();
		c.scale(sx, sy, px, py);
		drawDigits(c, digits, s, x - s.length() * cellW / 2, y - cellH / 2, cellW, cellH, paint);
		c.restore();
	}

	/**
	 * Draws the decimal value from the cells 0-9 of a digit strip; the anchor places the whole
	 * number.
	 */
	public static void drawNumber(Canvas c, Bitmap digits, int value, int x, int y, int digitW, int digitH, int anchor) {
		String s = String.valueOf(value);
		drawDigits(c, digits, s, anchorX(x, s.length() * digitW, anchor), anchorY(y, digitH, anchor), digitW, digitH, paint);
	}

	/**
	 * Draws the decimal n from a digit strip with alpha 0-255, its left edge at x and vertically
	 * centred on y (to the right of the label drawAlpha puts before x).
	 */
	public static void drawNumberAlpha(int alpha, Canvas c, Bitmap digits, int n, int x, int y, int cellW, int cellH) {
		alphaPaint.setAlpha(alpha);
		drawDigits(c, digits, String.valueOf(n), x, y - cellH / 2, cellW, cellH, alphaPaint);
	}

	private static void drawDigits(Canvas c, Bitmap digits, String s, int left, int top, int cellW, int cellH, Paint p) {
		for (int i = 0; i < s.length(); i++) {
			int cell = s.charAt(i) - '0';
			c.drawBitmap(digits, new Rect(cell * cellW, 0, cell * cellW + cellW, cellH),
					new Rect(left + i * cellW, top, left + i * cellW + cellW, top + cellH), p);
		}
	}

	/**
	 * Draws the bitmap with alpha 0-255, its right edge at x and vertically centred on y.
	 */
	public static void drawAlpha(int alpha, Canvas c, Bitmap b, int x, int y) {
		alphaPaint.setAlpha(alpha);
		c.drawBitmap(b, x - b.getWidth(), y - b.getHeight() / 2, alphaPaint);
	}

	/**
	 * Draws the region (srcX, 0, srcW, srcH) of the bitmap at (x,y) placed by the anchor.
	 */
	public static void drawClipped(Canvas c, Bitmap b, int x, int y, int srcX, int srcW, int srcH, int anchor) {
		int left = anchorX(x, srcW, anchor);
		int top = anchorY(y, srcH, anchor);
		c.drawBitmap(b, new Rect(srcX, 0, srcX + srcW, srcH), new Rect(left, top, left + srcW, top + srcH), paint);
	}

	/**
	 * Draws the bitmap centred on the screen centre (240,160), rotated by deg degrees clockwise and
	 * scaled by sx,sy.
	 */
	public static void drawCentered(Canvas c, Bitmap b, int deg, float sx, float sy) {
		drawRotatedScaled(c, b, deg, 240, 160, sx, sy);
	}

	/**
	 * Draws the bitmap centred on (cx,cy), rotated by deg degrees clockwise.
	 */
	public static void drawRotated(Canvas c, int deg, int cx, int cy, Bitmap b) {
		drawRotatedScaled(c, b, deg, cx, cy, 1.0F, 1.0F);
	}

	/**
	 * Draws the bitmap centred on (cx,cy), rotated by deg degrees clockwise and scaled by sx,sy.
	 */
	public static void drawRotatedScaled(Canvas c, Bitmap b, int deg, int cx, int cy, float sx, float sy) {
		c.save();
		c.translate(cx, cy);
		c.rotate(deg);
		c.scale(sx, sy);
		c.drawBitmap(b, -b.getWidth() / 2, -b.getHeight() / 2, paint);
		c.restore();
	}

	/**
	 * Draws the text in colour argb with a one-pixel outline in outlineArgb, placed by the anchor
	 * (TOP, VCENTER and BOTTOM refer to the text's ascent and descent).
	 */
	public static void drawString(Canvas c, String s, int x, int y, int argb, int outlineArgb, int anchor) {
		textPaint.setTextAlign((anchor & 1) != 0 ? Paint.Align.CENTER : (anchor & 8) != 0 ? Paint.Align.RIGHT : Paint.Align.LEFT);
		Paint.FontMetrics fm = textPaint.getFontMetrics();
		float base = (anchor & 2) != 0 ? y - (fm.ascent + fm.descent) / 2 : (anchor & 32) != 0 ? y - fm.descent : y - fm.ascent;
		textPaint.setColor(outlineArgb);
		c.drawText(s, x - 1, base, textPaint);
		c.drawText(s, x + 1, base, textPaint);
		c.drawText(s, x, base - 1, textPaint);
		c.drawText(s, x, base + 1, textPaint);
		textPaint.setColor(argb);
		c.drawText(s, x, base, textPaint);
	}

	/**
	 * Releases the bitmap. null is accepted and ignored.
	 */
	public static void recycle(Bitmap b) {
		if (b != null) {
			b.recycle();
		}
	}

	/**
	 * Releases the Button's sprite sheet. null is accepted and ignored.
	 */
	public static void recycle(Button b) {
		if (b != null) {
			recycle(b.anim.bitmap);
		}
	}
}

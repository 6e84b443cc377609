package com.game.graphics;

import RalriNo.ProjectA16.YD_BWRM._Project;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Paint;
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
			InputStream inputStream = _Project.context.getAssets().open(new StringBuilder(String.valueOf(imageName)).append(".png").toString());
			BitmapFactory.Options options = new BitmapFactory.Options();
			// RGB_565 has no alpha channel, so transparent pixels do not survive loading.
			options.inPreferredConfig = Bitmap.Config.RGB_565;
			options.inPurgeable = true;
			options.inInputShareable = true;
			image = BitmapFactory.decodeStream(inputStream, null, options);
			inputStream.close();
		} catch (Exception e) {
			Log.i("TARG", (new StringBuilder("CREATE IMAGE ERROR")).append(imageName).append(".png").toString());
		}
		return image;
	}

	/**
	 * An empty marker means the start or end of the text. A missing marker gives "". The right
	 * marker is searched from leftOffset: "a[b]c" with "[" and "]" gives "b".
	 */
	public static String substringBetween(String text, String left, String right) {
		int leftOffset = 0;
		int rightOffset = text.length();

		if (!left.equals("")) {
			leftOffset = text.indexOf(left);
		}

		if (!right.equals("")) {
			rightOffset = text.indexOf(right, leftOffset);
		}

		String result = "";
		result = (leftOffset == -1 || rightOffset == -1) ? "" : text.substring(leftOffset + left.length(), rightOffset + 0);
		return result.trim();
	}

	/**
	 * Arguments are left, top, width and height despite their names. Touching edges count as
	 * overlapping.
	 */
	public static boolean rectsOverlap(float toLeft, float toTop, float toRight, float toBottom, float fromLeft, float fromTop, float fromRight, float fromBottom) {
		if (toTop + toBottom < fromTop) {
			return false;
		} else if (toTop > fromTop + fromBottom) {
			return false;
		} else if (toLeft + toRight < fromLeft) {
			return false;
		} else {
			return !(toLeft > fromLeft + fromRight);
		}
	}

	public static boolean isOnScreen(int toX, int toY) {
		// Bounds are the 480x320 virtual screen scaled to the view, inclusive at both ends. The
		// origin is always 0.
		return toX < (int) (_Project.instance.gameView.scaleX * 0F) ? false : toX > (int) (_Project.instance.gameView.scaleX * 0F) + (int) (480F * _Project.instance.gameView.scaleX) ? false : toY >= (int) (_Project.instance.gameView.scaleY * 0F) && toY <= (int) (_Project.instance.gameView.scaleY * 0F) + (int) (320F * _Project.instance.gameView.scaleY);
	}

	/**
	 * The rect is x, y, w, h. Transforms 1, 3, 5 and 7 swap w and h, and unknown values give all
	 * zeros. With transform 4, (2,3,4,5) becomes (-6,3,4,5).
	 */
	public static int[] transformRect(int[] in_rect, int transform) {
		int[] out_rect = new int[4];
		int x = in_rect[0];
		int y = in_rect[1];
		int w = in_rect[2];
		int h = in_rect[3];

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

		out_rect[0] = x;
		out_rect[1] = y;
		out_rect[2] = w;
		out_rect[3] = h;
		return out_rect;
	}

	/**
	 * Splits text into lines by measured pixel width, and each line is trimmed. text must not be
	 * null.
	 */
	public static String[] wrapText(Paint paint, String text, int width) {
		String str2;
		int j;
		Vector vector = new Vector();
		int i = 1;
		for (str2 = text; !str2.equals(""); str2 = str2.substring(j)) {
			j = str2.indexOf('\n');
			if (j > 0 && paint.measureText(str2.substring(0, j)) < (float) width) {
				vector.addElement(str2.substring(0, j - 1));
				i = j + 1;
				j = i;
				continue;
			}
			if (i < str2.length()) {
				if (paint.measureText(str2.substring(0, i)) > (float) width) {
					for (; i < str2.length() && paint.measureText(str2.substring(0, i)) > (float) width; i--) {}
				} else { 
					for (; i < str2.length() && paint.measureText(str2.substring(0, i + 1)) <= (float) width; i++) {}
				}
			} else { 
				i = str2.length();
			}
			vector.addElement(str2.substring(0, i));
			j = i;
		}

		String[] result = new String[vector.size()];
		for (int k = 0; k < result.length; k++) {
			result[k] = vector.elementAt(k).toString().trim();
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
			str = EncodingUtils.getString(buffer, "unicode");
		} catch (IOException e) {
			e.printStackTrace();
		}
		return str;
	}

}

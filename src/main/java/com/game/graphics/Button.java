package com.game.graphics;

import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Rect;

/**
 * Plays the actions of a Sprite and serves as a widget. Nothing else ticks it: each draw shows
 * the current frame and then advances, one frame every frameDelay draws, unless frozen; an
 * invisible Button draws and advances nothing. A non-looping action is finished once its last
 * frame has been drawn, until the next setFrame. The position is the frame's reference point.
 */
public final class Button {
	// x' = a*x + b*y, y' = c*x + d*y for the transform codes of ImageUtil.transformRect.
	private static final int[][] TRANSFORMS = { { 1, 0, 0, 1 }, { 0, -1, 1, 0 }, { -1, 0, 0, -1 }, { 0, 1, -1, 0 },
			{ -1, 0, 0, 1 }, { 0, -1, -1, 0 }, { 1, 0, 0, -1 }, { 0, 1, 1, 0 } };

	public Sprite anim;
	/** The current action, chosen by setFrame. */
	public int state;
	/** Position in the current action. */
	public int sequenceIndex;
	/** The frame (row of anim.table) shown now. */
	public int frameNo;
	public int frameDelay = 1;
	public boolean frozen;
	/** The transform, as a code of ImageUtil.transformRect (4 mirrors x). */
	public int transform;
	private boolean visible = true;
	private boolean loop;
	private boolean finished;
	private int ticks;
	private double x;
	private double y;
	private final Matrix matrix = new Matrix();

	public Button(Sprite anim) {
		this.anim = anim;
		setFrame(0);
	}

	/**
	 * Selects the action and starts it from its first frame.
	 */
	public void setFrame(int action) {
		state = action;
		loop = anim.loops[action];
		sequenceIndex = 0;
		showFrame(frameAt(sequenceIndex));
	}

	public int sequenceLength() {
		return anim.actions[state].length;
	}

	public int frameAt(int index) {
		return anim.actions[state][index];
	}

	public void showFrame(int frame) {
		frameNo = frame;
		ticks = 0;
		finished = false;
	}

	public int getTick() {
		return sequenceIndex;
	}

	public boolean isFinished() {
		return finished;
	}

	/**
	 * Loops the current action or not; the next setFrame takes the data's flag again.
	 */
	public void setLoop(boolean loop) {
		this.loop = loop;
	}

	public void setVisible(boolean visible) {
		this.visible = visible;
	}

	public boolean isVisible() {
		return visible;
	}

	public void setPosition(int x, int y) {
		this.x = x;
		this.y = y;
	}

	public int getX() {
		return (int) x;
	}

	public int getY() {
		return (int) y;
	}

	public void move(double dx, double dy) {
		x += dx;
		y += dy;
	}

	public int width() {
		return box()[2];
	}

	public int height() {
		return box()[3];
	}

	/**
	 * The current frame's box in screen coordinates: left, top, width, height.
	 */
	public int[] bounds() {
		int[] box = box();
		box[0] += getX();
		box[1] += getY();
		return box;
	}

	// The current frame's box relative to the reference point, transformed.
	private int[] box() {
		int[] f = anim.table[frameNo];
		return ImageUtil.transformRect(new int[] { -f[4], -f[5], f[2], f[3] }, transform);
	}

	public void draw(Canvas c) {
		drawAt(c, getX(), getY());
	}

	public void drawAt(Canvas c, int x, int y) {
		drawRotated(c, x, y, x, y, 0);
	}

	/**
	 * Draws at (x,y), rotated by deg degrees clockwise about (px,py).
	 */
	public void drawRotated(Canvas c, int x, int y, int px, int py, float deg) {
		drawRotatedSized(c, x, y, px, py, anim.table[frameNo][2], anim.table[frameNo][3], deg);
	}

	/**
	 * Draws at (x,y) with the frame stretched to w x h about its reference point, rotated by deg
	 * degrees clockwise about (px,py), then advances.
	 */
	public void drawRotatedSized(Canvas c, int x, int y, int px, int py, int w, int h, float deg) {
		if (!visible) {
			return;
		}
		int[] f = anim.table[frameNo];
		int[] t = TRANSFORMS[transform];
		matrix.setValues(new float[] { t[0], t[1], x, t[2], t[3], y, 0, 0, 1 });
		c.save();
		c.rotate(deg, px, py);
		c.concat(matrix);
		c.scale(w / (float) f[2], h / (float) f[3]);
		c.drawBitmap(anim.bitmap, new Rect(f[0], f[1], f[0] + f[2], f[1] + f[3]), new Rect(-f[4], -f[5], f[2] - f[4], f[3] - f[5]), null);
		c.restore();
		if (frozen || finished || ++ticks < frameDelay) {
			return;
		}
		ticks = 0;
		if (sequenceIndex + 1 < sequenceLength()) {
			frameNo = frameAt(++sequenceIndex);
		} else if (loop) {
			sequenceIndex = 0;
			frameNo = frameAt(sequenceIndex);
		} else {
			finished = true;
		}
	}
}

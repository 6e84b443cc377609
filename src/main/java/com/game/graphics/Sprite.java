package com.game.graphics;

import RalriNo.ProjectA16.battle._Project;

import android.graphics.Bitmap;
import android.util.Log;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;

/**
 * Animation data: frames cut from one sheet and actions that show them in order, shared by the
 * Buttons that play it. The .sprite asset is UTF-8 text, one item per line, '#' starting a
 * comment; frames and actions are numbered from 0 in the order they appear:
 *   frame X Y W H REFX REFY   the sheet rectangle X,Y,W,H and its reference point REFX,REFY
 *                             inside it (where a Button's position puts the frame)
 *   action LOOP F0 F1 ...     the frames shown in order; LOOP 1 repeats, 0 ends on the last
 */
public final class Sprite {
	public Bitmap bitmap;
	/** One row per frame: x, y, w, h, refX, refY. */
	public int[][] table;
	/** Per action, the frame numbers it shows. */
	public int[][] actions;
	public boolean[] loops;

	public Sprite(String spriteFile, Bitmap sheet) {
		bitmap = sheet;
		ArrayList<int[]> frames = new ArrayList<int[]>();
		ArrayList<int[]> sequences = new ArrayList<int[]>();
		ArrayList<Boolean> loopFlags = new ArrayList<Boolean>();
		try {
			BufferedReader in = new BufferedReader(new InputStreamReader(_Project.context.getAssets().open(spriteFile), "UTF-8"));
			for (String line = in.readLine(); line != null; line = in.readLine()) {
				String[] words = line.replaceAll("#.*", "").trim().split("\\s+");
				if (words[0].equals("frame")) {
					frames.add(numbers(words, 1));
				} else if (words[0].equals("action")) {
					loopFlags.add(words[1].equals("1"));
					sequences.add(numbers(words, 2));
				}
			}
			in.close();
		} catch (IOException e) {
			Log.i("TARG", "CREATE SPRITE ERROR" + spriteFile);
		}
		table = frames.toArray(new int[frames.size()][]);
		actions = sequences.toArray(new int[sequences.size()][]);
		loops = new boolean[loopFlags.size()];
		for (int i = 0; i < loops.length; i++) {
			loops[i] = loopFlags.get(i);
		}
	}

	private static int[] numbers(String[] words, int from) {
		int[] result = new int[words.length - from];
		for (int i = 0; i < result.length; i++) {
			result[i] = Integer.parseInt(words[from + i]);
		}
		return result;
	}
}

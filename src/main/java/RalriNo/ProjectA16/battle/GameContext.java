package RalriNo.ProjectA16.battle;

import java.util.Calendar;

/**
 * The game's controller object: the progress that SoundManager loads and saves under the
 * RMSALWAYS keys, today's date for the daily reward, the per-state counters, and the statics that
 * hold the current screen state, the queued mode and the one SoundManager.
 */
public final class GameContext
{
	/** Current screen state; handleAction is its only writer. */
	public static byte screenState = 0;
	/** Mode queued by BattleScreen.setMode; -1 means no input is queued. */
	public static byte pendingInput = -1;
	/** RenderThread's first frame only sets this, so updates start on the next frame. */
	public static boolean initialized = false;
	/** The one sound and save manager, created by GameView. */
	public static SoundManager soundManager;

	//分数
	public int[] scores = new int[5];

	//购买物品
	public int wandItems;
	public int screenKillItems;
	public int randomTowerItems;
	public int coinItems;
	public int maxLevelItems;
	public int healItems;

	//每日资源
	public int recordYear;
	public int recordMonth;
	public int recordDay;
	public int rewardDays;

	//单关的属性: one entry per level index 0..20 (level 19 unlocks index 20)
	public int[] stars = new int[21];
	public boolean[] levelUnlocked = new boolean[21];
	public boolean[] levelTrophies = new boolean[21];

	//其他特殊
	public boolean paid;
	public boolean handChecked;
	public boolean cleared;
	public boolean summonPower;
	public boolean moreIsBetter;

	// Today's date; month runs 1..12.
	public int year;
	public int month;
	public int day;

	// Per-state counters, zeroed on every state change.
	public int frameCount;
	public int stepCount;

	// Battle spawn clock and the pause between waves.
	public int tick;
	public int waitTicks;

	// Set by the tap that ends level 0's wave-6 stop, so the stop comes once a run.
	public boolean tutorialShown;
	public boolean rareDropUnlocked;

	// Text pages (states 9 to 11).
	public String soundLabel;
	public String[][] textPages;
	public int page;
	public int textX;
	public int textY;
	public int clipTop;
	public int clipHeight;

	public GameContext()
	{
		Calendar today = Calendar.getInstance();
		year = today.get(Calendar.YEAR);
		// Calendar.MONTH is 0-based.
		month = today.get(Calendar.MONTH) + 1;
		day = today.get(Calendar.DAY_OF_MONTH);
	}

	/**
	 * Last step of BattleScreen.handleInput: screenState becomes state and its counters start from 0.
	 */
	public final void handleAction(byte state)
	{
		screenState = state;
		frameCount = 0;
		stepCount = 0;
	}

	/**
	 * Phase 1 and 2 select the text page of states 10 and 11.
	 */
	public final void setPhase(byte phase)
	{
		page = phase - 1;
	}

	public final void resetChoices()
	{
		page = 0;
		stepCount = 0;
	}
}

package RalriNo.ProjectA16.battle;

import cn.cmgame.billing.api.GameInterface;

/**
 * Receives the result of the billing SDK exit dialog: cancelling clears pauseScreenShown so the game
 * resumes, and confirming exits.
 */
final class ExitListener implements GameInterface.GameExitCallback {
	final BattleScreen screen;

	ExitListener(BattleScreen screen) {
		this.screen = screen;
	}

	public final void onCancelExit() {
		screen.pauseScreenShown = false;
	}

	public final void onConfirmExit() {
		_Project.instance.exitGame();
	}
}

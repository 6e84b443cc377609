package RalriNo.ProjectA16.battle;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import cn.cmgame.billing.api.GameInterface;

/**
 * 计费监听
 */
final class BillingHandler extends Handler {

    final _Project game;

    BillingHandler(_Project targ, Looper looper) {
        super(looper);
        this.game = targ;
    }

    public final void handleMessage(Message msg) {
        super.handleMessage(msg);

        boolean isMusicEnabled;
        // Stage 1 bills with the flag false and skips the paid check. Other stages bill only
        // when the levels are paid and otherwise show the purchase notice.
        if (_Project.stage == 1) {
            isMusicEnabled = false;
        } else {
            if (!game.gameView.gameContext.paid) {
                game.showPurchaseNotice();
                return;
            }

            isMusicEnabled = true;
        }

        // 计费
        String moduleCode = "00" + _Project.stage;
        GameInterface.doBilling(_Project.context, true, isMusicEnabled, moduleCode, null, new BillingCallback(this));
    }
}

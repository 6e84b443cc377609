package RalriNo.ProjectA16.battle;

import cn.cmgame.billing.api.BillingResult;
import cn.cmgame.billing.api.GameInterface;

/**
 * 计费回调
 */
final class BillingCallback implements GameInterface.IPayCallback {

    final BillingHandler handler;

    BillingCallback(BillingHandler handler) {
        this.handler = handler;
    }

    public final void onResult(int errCode, String msg, Object msgObj) {
        // Only success applies the reward; every other result only clears the screen flags.
        if (errCode == BillingResult.SUCCESS) {
            handler.game.applyStageReward();
        } else {
            handler.game.applyStageEffects();
        }
    }
}

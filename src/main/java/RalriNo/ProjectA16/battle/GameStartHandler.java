/*
 * Handles any message on the given looper by setting the static stage to 1 before calling
 * sendUiMessage, so whatever that call triggers sees stage 1.
 */
package RalriNo.ProjectA16.battle;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

/**
 * 游戏开始
 */
final class GameStartHandler extends Handler {

    final _Project game;

    GameStartHandler(_Project targ, Looper looper) {
        super(looper);
        this.game = targ;
    }

    public final void handleMessage(Message msg) {
        super.handleMessage(msg);

        // 设置计费类型
        _Project.stage = 1;

        // 发送UI消息
        game.sendUiMessage();
    }
}

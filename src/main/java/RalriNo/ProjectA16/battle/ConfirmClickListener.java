/*
 * On a dialog click, sets the static levelIndex to four times listIndex (entry 2 gives 8), then
 * cursorType 22, then switches to mode 23.
 */
package RalriNo.ProjectA16.battle;

import android.content.DialogInterface;

/**
 * 互动点击监听
 */
final class ConfirmClickListener implements DialogInterface.OnClickListener {

    final BattleScreen scene;

    ConfirmClickListener(BattleScreen scene) {
        this.scene = scene;
    }

    public final void onClick(DialogInterface dialog, int which) {
        BattleScreen.levelIndex = BattleScreen.listIndex * 4;
        scene.cursorType = 22;
        scene.setMode((byte)23);
    }
}

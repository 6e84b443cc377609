/*
 * A dialog click handler whose onClick does nothing, whatever the dialog or button index passed.
 */
package RalriNo.ProjectA16.battle;

import android.content.DialogInterface;

/**
 * 取消
 */
final class CancelClickListener implements DialogInterface.OnClickListener {

    final BattleScreen scene;

    CancelClickListener(BattleScreen scene) {
        this.scene = scene;
    }

    public final void onClick(DialogInterface dialog, int which) {
    }
}

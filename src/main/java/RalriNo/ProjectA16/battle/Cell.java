/*
 * Pairs an enemy id with either a selection flag or a sprite, depending on the constructor; the
 * field not passed stays false or null.
 */
package RalriNo.ProjectA16.battle;

import com.game.graphics.Button;

public final class Cell {
    public int enemyId;
    public boolean selected;
    public Button sprite;

    public Cell(int enemyId, boolean selected) {
        this.enemyId = enemyId;
        this.selected = selected;
    }

    /**
     * Cells built this way leave selected false.
     */
    public Cell(Button sprite,int enemyId) {
        this.sprite = sprite;
        this.enemyId = enemyId;
    }
}

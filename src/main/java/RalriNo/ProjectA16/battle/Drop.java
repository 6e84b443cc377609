package RalriNo.ProjectA16.battle;

import com.game.graphics.Button;

/**
 * Drop定义: a marked board tile, kept in pendingSpawns: a free tile offered for placement, or
 * the tile of the tower unitId.
 */
public final class Drop {
    /**
     * unitId stays -1, which is no tower's id.
     */
    public Drop(int tileId, int row, int column) {
        this(tileId, row, column, -1);
    }

    public Drop(int tileId, int row, int column, int unitId) {
        this.tileId = tileId;
        this.row = row;
        this.column = column;
        this.unitId = unitId;
        this.sprite = new Button(BattleScreen.buildSlotSprite);
    }

    public int tileId;
    public int row;
    public int column;
    public int unitId;
    public Button sprite;
}

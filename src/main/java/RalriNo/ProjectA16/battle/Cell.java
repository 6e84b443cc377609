package RalriNo.ProjectA16.battle;

import com.game.graphics.Button;

public final class Cell {
    public int index;
    public boolean solid;
    public Button sprite;

    /**
     * Cells built this way leave sprite null.
     */
    public Cell(int index, boolean solid) {
        this.index = index;
        this.solid = solid;
    }

    /**
     * Cells built this way leave solid false.
     */
    public Cell(Button sprite,int index) {
        this.sprite = sprite;
        this.index = index;
    }
}

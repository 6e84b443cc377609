package RalriNo.ProjectA16.battle;

/**
 * Tile定义: one 40x40 board cell, kept in cells. index = row * 12 + column.
 */
public final class Tile {
    public Tile(int index, int row, int column) {
        this.index = index;
        this.row = row;
        this.column = column;
    }

    public int index;
    public int row;
    public int column;
    // 0 free, 1 path, 2 taken by a tower, prop or the base, 3 the bottom row.
    public int state;
}

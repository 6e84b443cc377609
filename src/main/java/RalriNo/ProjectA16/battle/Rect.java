package RalriNo.ProjectA16.battle;

/**
 * Rect定义: one piece of a beam, kept in beamRects. x and y are the left and top edges.
 */
public final class Rect {
    public Rect(float x, float y, float width, float height) {
        this.x = x;
        this.y = y;
        this.width = width;
        this.height = height;
    }

    public float x;
    public float y;
    public float width;
    public float height;
}

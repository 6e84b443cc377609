package RalriNo.ProjectA16.battle;

/**
 * Bullet2定义: one cloud of the curtain over the world map, kept in curtainClouds.
 */
public final class Bullet2 {
    public Bullet2(int kind, int x, int y) {
        this.kind = kind;
        this.x = x;
        this.y = y;
    }

    public int kind;
    public int x;
    public int y;
    public boolean active;
    public int direction;
}

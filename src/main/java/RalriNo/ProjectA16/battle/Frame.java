package RalriNo.ProjectA16.battle;

import android.graphics.Bitmap;

public final class Frame {
    public Frame(Bitmap image, int levelIndex, int x, boolean mirrored) {
        this.image = image;
        this.levelIndex = levelIndex;
        this.mirrored = mirrored;
        this.x = x;
        // Every card stands on the screen's centre line; no constructor argument sets y.
        this.y = 160;
    }

    public int levelIndex;
    public int y;
    public int x;
    public Bitmap image;
    public boolean mirrored;
}

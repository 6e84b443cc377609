package RalriNo.ProjectA16.battle;

import android.graphics.Bitmap;

public final class Frame {
    public Frame(Bitmap image, int delay, int duration, boolean mirrored) {
        this.image = image;
        this.delay = delay;
        this.mirrored = mirrored;
        this.duration = duration;
        // dpi is always 160 here; no constructor argument sets it.
        this.dpi = 160;
    }

    public int delay;
    public int dpi;
    public int duration;
    public Bitmap image;
    public boolean mirrored;
}

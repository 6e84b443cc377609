/*
 * Runs a battle intro followed by a one-at-a-time unit entrance on a 480x320 canvas, and sorts
 * stage lists by key. updateFrame is called once per frame. It first plays the intro: a rotating
 * background, a centred panel, and a second sprite once the panel reaches frame 25. It then dims
 * the screen and brings units in, and each unit's effect animation spawns a stationary type-3
 * Enemy tied to it through posX. Once every unit is alive and its effect has finished, it clears
 * its flags and calls exitGame.
 */
package RalriNo.ProjectA16.battle;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import com.engine.core.graphics.Sprite;
import com.engine.widget.ui.Button;
import java.util.ArrayList;
import java.util.Calendar;

public final class BattleScreen {

    public boolean soundMuted = false;
    public boolean active = false;
    public boolean canAct = false;
    public boolean bonusReady = false;
    public boolean introFinished = false;
    public boolean finished2 = false;

    public int introFrame = 0;
    public int frameCounter = 0;
    /**
     * Acts as a per-frame flag: set to 1 while some unit still has to enter or is still animating,
     * and reset to 0 before the next frame.
     */
    public int pendingUnits = 0;

    public Bitmap background1;
    public Bitmap background2;
    public Bitmap background3;
    public Bitmap background4;

    public Button actionButton;
    public Button actionButton2;

    public boolean dragging = false;
    /**
     * Shared by sortByPriority and sortByOrder, so each call replaces the other's result;
     * afterwards order[k] holds the original index of the k-th smallest key.
     */
    public int[] order;
    public int[] sortKeys;
    public int[] sortedIndexB;
    public int[] sortedKeyB;

    public ArrayList units;
    public ArrayList enemies;
    public ArrayList pendingSpawns;
    /**
     * Static, so shared by every instance; both must be assigned before updateFrame runs, and
     * introPanel's frame and finished values drive the intro.
     */
    public static Button introPanel;
    public static Button notAloneFightSprite;

    /**
     * Must be set before updateFrame, since every draw call targets it.
     */
    Canvas canvas;
    Calendar clock;

    // Draws vertical stripes across the 480x320 screen, sized by progress, from the left or from the right.
    static void drawStripes(Canvas canvas, int width, int step, int color, int progress, boolean horizontal) {
        // Integer division, so a width of 0 throws ArithmeticException and any remainder is left
        // undrawn; for example, width 70 gives 6 stripes covering 420 pixels.
        int stripeCount = 480 / width;
        if (horizontal) {
            int halfWidth = width / 2;
            for (int i = 0; i < stripeCount; i++) {
                // Each stripe is centred on its cell and narrows as progress passes its index;
                // width 40, step 4, progress 5 gives 20 pixels at i=0 and the full 40 at i=5.
                int stripeWidth = width - (progress - i) * step;
                Sprite.fillRect(canvas, i * width + halfWidth - stripeWidth / 2, 0, stripeWidth, 320, color);
            }
            return;
        }
        // The centre of the rightmost cell; later stripes step left by one width each.
        int startX = 480 - width / 2;
        for (int i = 0; i < stripeCount; i++) {
            // Stripes grow with progress, starting from the right; width 40, step 4, progress 5,
            // i=2 gives a 12-pixel stripe centred at x=380.
            int stripeWidth = (progress - i) * step;
            Sprite.fillRect(canvas, startX - i * width - stripeWidth / 2, 0, stripeWidth, 320, color);
        }
    }

    private void sortByPriority(ArrayList items) {
        order = new int[items.size()];
        sortKeys = new int[items.size()];
        for (int i = 0; i < items.size(); i++) {
            order[i] = i;
        }
        if (items.size() > 0) {
            for (int i = 0; i < items.size(); i++) {
                // Keys come from stage.lanes3 by position, and items supplies only the count, so
                // lanes3 needs at least items.size() entries.
                sortKeys[i] = ((Frame)_Project.instance.gameView.stage.lanes3.get(i)).dpi;
            }
        }
        // Exchange sort into ascending key order that moves order along with the keys; keys
        // [30,10,20] end as [10,20,30] with order [1,2,0].
        for (int i = 0; i < sortKeys.length; i++) {
            for (int j = i; j < sortKeys.length - 1; j++) {
                if (sortKeys[i] > sortKeys[j + 1]) {
                    int temp = sortKeys[i];
                    sortKeys[i] = sortKeys[j + 1];
                    sortKeys[j + 1] = temp;
                    int idx = order[i];
                    order[i] = order[j + 1];
                    order[j + 1] = idx;
                }
            }
        }
    }

    private void sortByOrder(ArrayList items) {
        order = new int[items.size()];
        sortKeys = new int[items.size()];
        for (int i = 0; i < items.size(); i++) {
            order[i] = i;
        }
        if (items.size() > 0) {
            for (int i = 0; i < items.size(); i++) {
                // Same as sortByPriority, except the keys come from stage.lanes4.
                sortKeys[i] = ((Frame)_Project.instance.gameView.stage.lanes4.get(i)).dpi;
            }
        }
        for (int i = 0; i < sortKeys.length; i++) {
            for (int j = i; j < sortKeys.length - 1; j++) {
                if (sortKeys[i] > sortKeys[j + 1]) {
                    int temp = sortKeys[i];
                    sortKeys[i] = sortKeys[j + 1];
                    sortKeys[j + 1] = temp;
                    int idx = order[i];
                    order[i] = order[j + 1];
                    order[j + 1] = idx;
                }
            }
        }
    }

    private void sortEffectsByDepth(ArrayList items) {
        // On empty input the earlier sortedIndexB and sortedKeyB are kept unchanged.
        if (items.size() == 0) return;
        sortedIndexB = new int[items.size()];
        sortedKeyB = new int[items.size()];
        for (int i = 0; i < items.size(); i++) {
            sortedIndexB[i] = i;
        }
        if (items.size() > 0) {
            for (int i = 0; i < items.size(); i++) {
                // Keys are sprite depths from stage.enemies, taken by position.
                sortedKeyB[i] = ((Enemy)_Project.instance.gameView.stage.enemies.get(i)).sprite.depth;
            }
        }
        for (int i = 0; i < sortedKeyB.length; i++) {
            for (int j = i; j < sortedKeyB.length - 1; j++) {
                if (sortedKeyB[i] > sortedKeyB[j + 1]) {
                    int temp = sortedKeyB[i];
                    sortedKeyB[i] = sortedKeyB[j + 1];
                    sortedKeyB[j + 1] = temp;
                    int idx = sortedIndexB[i];
                    sortedIndexB[i] = sortedIndexB[j + 1];
                    sortedIndexB[j + 1] = idx;
                }
            }
        }
    }

    private void updateFrame() {
        if (!introFinished) {
            // The third argument grows by 2 with each intro frame.
            Sprite.drawRotated(canvas, background4, introFrame * 2, 1.0f, 1.0f);
            introFrame++;
            introPanel.draw(canvas, 240, 160);
            if (introPanel.frame >= 25) {
                notAloneFightSprite.draw(canvas, 240, 280);
            }
            if (introPanel.finished) {
                // There is no else, so the overlay block below also runs on this same frame.
                introFinished = true;
            }
        }
        if (introFinished) {
            // Black with alpha 0x90, dimming the scene behind the units.
            Sprite.fillRect(canvas, 0, 0, 480, 320, 0x90000000);

            // Every 8th frame, bring in the first unit that is not yet shown.
            for (int i = 0; i < units.size(); i++) {
                // A unit enters only on frames where frameCounter is a multiple of 8, and only if
                // it is neither alive nor visible.
                if (frameCounter % 8 != 0 || ((Actor)units.get(i)).alive || ((Actor)units.get(i)).visible) {
                    continue;
                }
                if (!soundMuted) {
                    GameHost.instance.playSound(3);
                }
                ((Actor)units.get(i)).stepCount = 2;
                ((Actor)units.get(i)).visible = true;
                ((Actor)units.get(i)).alive = true;
                ((Actor)units.get(i)).effectSprite.setPosition(((Actor)units.get(i)).dirX, ((Actor)units.get(i)).dirY + 10);
                canAct = false;
                bonusReady = false;
                dragging = false;
                // Any queued spawns are dropped whenever a unit enters.
                pendingSpawns.removeAll(pendingSpawns);
                // At most one unit enters per check.
                break;
            }

            // Incremented after the check, so the first overlay frame (counter 0) already brings
            // in a unit.
            frameCounter++;
            if (units.size() != 0) {
                for (int i = 0; i < units.size(); i++) {
                    if (((Actor)units.get(i)).visible && ((Actor)units.get(i)).alive) {
                        for (int j = 0; j < enemies.size(); j++) {
                            // Type-3 enemies linked to this unit by ownerX are drawn before its
                            // effect, so the effect stays on top.
                            if (((Enemy)enemies.get(j)).type == 3
                                    && ((Enemy)enemies.get(j)).ownerX == ((Actor)units.get(i)).posX
                                    && ((Enemy)enemies.get(j)).sprite != null) {
                                ((Enemy)enemies.get(j)).sprite.draw(canvas);
                            }
                        }

                        ((Actor)units.get(i)).effectSprite.draw(canvas);

                        // One Enemy is added for every call that reads frame 11.
                        if (((Actor)units.get(i)).effectSprite.frame == 11) {
                            int kind = ((Actor)units.get(i)).kind;
                            Enemy e = new Enemy(3, ((Actor)units.get(i)).kind);
                            if (kind == 6 || kind == 8 || kind == 9 || kind == 10) {
                                e.sprite.setPosition(((Actor)units.get(i)).dirX, ((Actor)units.get(i)).dirY + 25);
                            } else {
                                e.sprite.setPosition(((Actor)units.get(i)).dirX, ((Actor)units.get(i)).dirY + 15);
                            }
                            // This link lets the drawing loop above find the enemy again on later
                            // frames.
                            e.ownerX = ((Actor)units.get(i)).posX;
                            e.delay = 0;
                            e.range = 10000;
                            e.lifetime = 100000;
                            e.speedX = 0;
                            e.speedY = 0;
                            e.acceleration = 0;
                            e.hp = ((Actor)units.get(i)).hp;
                            enemies.add(e);
                        }

                        // The unit stays alive but hidden, so it is neither drawn nor brought in
                        // again.
                        if (((Actor)units.get(i)).effectSprite.finished) {
                            ((Actor)units.get(i)).visible = false;
                        }
                    }
                }
            }
        }

        if (introFinished) {
            for (int i = 0; i < units.size(); i++) {
                // A unit that has not yet entered, or whose effect is still playing, keeps the
                // sequence running.
                if (!((Actor)units.get(i)).alive || ((Actor)units.get(i)).visible) {
                    pendingUnits++;
                    break;
                }
            }
            // With an empty units list this exits on the first overlay frame.
            if (pendingUnits == 0) {
                finished2 = false;
                introFinished = false;
                exitGame();
                return;
            }
            // Reset so that the next frame counts afresh.
            pendingUnits = 0;
        }
    }

}

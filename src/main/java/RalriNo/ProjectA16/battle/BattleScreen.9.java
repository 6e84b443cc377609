/*
 * Steers a battle's bullets each frame. updateSprites is the only method. It first stores, for
 * each bullet, the distance between its live target enemy and the unit whose id equals its
 * targetX. It then picks a velocity for each bullet by its kind and moves the bullet's bounds.
 * Kinds 2 and 6 aim once when launched, kinds 0, 1, 3 and 4 re-aim at their target on every call,
 * and kind 7 shifts by its own startX and startY. Aiming goes through the shared fields pathVelX
 * and pathVelY, which every bullet reuses in turn.
 */
package RalriNo.ProjectA16.battle;

import android.graphics.Bitmap;
import java.util.ArrayList;
import java.util.Calendar;

public final class BattleScreen {
    public Bitmap background3;
    /**
     * Bullets may target these enemies. Only those with state 0 are considered, and a bullet
     * matches one when its targetId equals the enemy's id.
     */
    public ArrayList enemies;
    /**
     * Actors matched by id against a bullet's targetX, used only to measure that bullet's distance
     * to its enemy.
     */
    public ArrayList units;
    public Bitmap backImage;
    public Bitmap[] frames;
    public Bitmap[] altFrames;
    public int flashTimer2;
    public Bitmap overlayImage;
    /**
     * Bullets moved by updateSprites, each handled by its kind; a bullet of any kind other than 0
     * to 4, 6 or 7 is never moved here.
     */
    public ArrayList bullets2;
    public Bitmap icon;
    public Bitmap bitmapR;
    public boolean animating2;

    public com.a.b.a.b actionButton;
    public boolean active;
    Calendar clock;

    /**
     * Scratch direction set by the aiming code and copied crosswise into a bullet's velY and velX,
     * so pathVelX ends up as the vertical step and pathVelY as the horizontal one. As fields, they
     * keep the last values written between bullets and between calls.
     */
    public double pathVelX, pathVelY;

    /**
     * Each call moves every moving bullet by one fixed step, so on-screen speed depends on how
     * often this runs.
     */
    private void updateSprites() {
        // update bullet distances based on actor/enemy location
        for (int i = 0; i < bullets2.size(); i++) {
            // Each live enemy with the bullet's targetId is paired with the first unit whose id
            // equals the bullet's targetX. The break ends only the unit loop, so the enemy loop
            // goes on.
            for (int q = 0; q < enemies.size(); q++) {
                if (((Enemy) enemies.get(q)).state == 0) { // if (isolating an enemy alive)
                    for (int z = 0; z < units.size(); z++) {
                        if (((Actor) units.get(z)).id == ((Bullet) bullets2.get(i)).targetX  && ((Enemy) enemies.get(q)).id == ((Bullet) bullets2.get(i)).targetId)
                        {
                            // The enemy's aim point is 20 above its bounds origin, the same point
                            // the steering code below aims at.
                            int x1 = ((Enemy) enemies.get(q)).bounds.x, y1 = ((Enemy) enemies.get(q)).bounds.y - 20;
                            int x2 = ((Actor) units.get(z)).x, y2 = ((Actor) units.get(z)).y;
                            ((Bullet) bullets2.get(i)).distance = (float) Math.sqrt((Math.pow(x1 - x2, 2) + Math.pow(y1 - y2, 2)));  // distance formula

                            break;
                        }
                    }
                }
            }
        }

        // Second pass: velocities are chosen and applied here, and the distances from the first
        // pass are not read.
        for (int i= 0; i < bullets2.size(); i++) {
            // Kinds 2 and 6 aim only once. started is set on the first pass that finds their live
            // target, and after that they keep the same velocity.
            if (((Bullet)bullets2.get(i)).kind == 2 || ((Bullet)bullets2.get(i)).kind == 6) {
                if (!((Bullet) bullets2.get(i)).started) {
                    for (int q = 0; q < enemies.size(); q++) {
                        if (((Enemy) enemies.get(q)).state == 0) { // if (isolating an enemy alive)
                            if (((Enemy) enemies.get(q)).id == ((Bullet) bullets2.get(i)).targetId)  // correct bullet
                            {

                                ((Bullet) bullets2.get(i)).started = true;

                                // The bullet's bounds origin is compared with the enemy's aim
                                // point. A larger y2 means the target lies lower on screen,
                                // matching the movement comments below.
                                int x1 = ((Bullet) bullets2.get(i)).bounds.x, y1 = ((Bullet) bullets2.get(i)).bounds.y;
                                int x2 = ((Enemy) enemies.get(q)).bounds.x, y2 = ((Enemy) enemies.get(q)).bounds.y - 20;

                                // A vertical line has no finite slope, so this case is handled
                                // first with a straight step of 15 down or up, or no step when the
                                // points coincide.
                                if (x2 == x1) {
                                    if (y2 > y1) { // bullet above enemy; bullet moves down, with no horizontal movement
                                        pathVelX = 15;
                                        pathVelY = 0;
                                    } else if (y1 > y2) { // bullet below enemy; bullet moves up, with no horizontal movement
                                        pathVelX = -15;
                                        pathVelY = 0;
                                    } else if (y2 == y1) { // overlap
                                        pathVelX = 0;
                                        pathVelY = 0;
                                    }
                                } else if (x2 > x1) {
                                    if (y2 > y1) { // bullet is above and to the left of enemy; bullet moves bottom-right
                                        // Worked example: bullet at (0,0) and aim point at (30,60)
                                        // give slope 2, and atan gives 1.1071 rad, so pathVelX =
                                        // 15 * 0.8944 = 13.42. The degree round trip yields pi/2 -
                                        // 1.1071 = 0.4636, whose atan is 0.4343 with sine 0.4208,
                                        // so pathVelY = 6.31. The bullet then steps about 6.31
                                        // right and 13.42 down per call.
                                        float slope = (float)(y2 - y1) / (x2 - x1);
                                        pathVelY = 15 * Math.sin(Math.atan((90 - Math.atan(slope) * 180/Math.PI) * Math.PI/180));
                                        pathVelX = 15 * Math.sin(Math.atan(slope));
                                    } else if (y1 > y2) { // bullet is below and to the left of enemy; bullet moves top-right
                                        // The target is higher than the bullet, so the slope uses
                                        // y1 - y2 to stay positive and pathVelX is negated to step
                                        // upward.
                                        float slope = (float) (y1 - y2) / (x2 - x1);
                                        pathVelY = 15 * Math.sin(Math.atan((90 - Math.atan(slope) * 180 / Math.PI) * Math.PI / 180));
                                        pathVelX = -(15 * Math.sin(Math.atan(slope)));
                                    } else if (y2 == y1) { // bullet is directly to the left of enemy; bullet moves to right, with no vertical movement
                                        float slope = (float)(y2 - y1) / (x2 - x1);
                                        // With equal y the slope is 0, so pathVelY = 15 *
                                        // sin(atan(pi/2)) = 15 * 0.8436, about 12.65 to the right
                                        // per call.
                                        pathVelY = 15 * Math.sin(Math.atan((90 - Math.atan(slope) * 180/Math.PI) * Math.PI/180));
                                        pathVelX = 0;
                                    }
                                } else if (x1 > x2) {
                                    // Mirror of the x2 > x1 branch: the horizontal part pathVelY
                                    // is negated so the bullet heads left, while the vertical sign
                                    // follows y as before.
                                    if (y2 > y1) { // bullet is above and to the right of enemy; bullet moves bottom-left
                                        float slope = (float)(y2 - y1) / (x1 - x2);
                                        pathVelY = -(15 * Math.sin(Math.atan((90 - Math.atan(slope) * 180/Math.PI) * Math.PI/180)));
                                        pathVelX = 15 * Math.sin(Math.atan(slope));
                                    } else if (y1 > y2) { // bullet is below and to the right of enemy; bullet moves up-left
                                        float slope = (float)(y1 - y2) / (x1 - x2);
                                        pathVelY = -(15 * Math.sin(Math.atan((90 - Math.atan(slope) * 180/Math.PI) * Math.PI/180)));
                                        pathVelX = -(15 * Math.sin(Math.atan(slope)));
                                    } else if (y2 == y1) { // bullet is directly to the right of enemy; bullet moves to left, with no vertical movement
                                        float slope = (float)(y2 - y1) / (x1 - x2);
                                        pathVelY = -(15 * Math.sin(Math.atan((90 - Math.atan(slope) * 180/Math.PI) * Math.PI/180)));
                                        pathVelX = 0;
                                    }
                                }
                            }
                        }
                    }

                    ((Bullet)bullets2.get(i)).velX = pathVelY;
                    ((Bullet)bullets2.get(i)).velY = pathVelX;
                }

                // move bullet in path:
                ((Bullet)bullets2.get(i)).bounds.move(((Bullet)bullets2.get(i)).velX, ((Bullet)bullets2.get(i)).velY);
            }

            // These kinds home in: direction is recomputed every call from the target's current
            // position. If no live enemy has their targetId, velX and velY are not reassigned, so
            // the previous call's velocity is kept.
            if (((Bullet)bullets2.get(i)).kind == 0 || ((Bullet)bullets2.get(i)).kind == 4 || ((Bullet)bullets2.get(i)).kind == 3 || ((Bullet)bullets2.get(i)).kind == 1)
            {
                for (int q = 0; q < enemies.size(); q++) {
                    if (((Enemy) enemies.get(q)).state == 0) { // if (isolating an enemy alive)
                        if (((Enemy) enemies.get(q)).id == ((Bullet) bullets2.get(i)).targetId)  // correct bullet
                        {

                            int x1 = ((Bullet)bullets2.get(i)).bounds.x, y1 = ((Bullet)bullets2.get(i)).bounds.y;
                            int x2 = ((Enemy)enemies.get(q)).bounds.x, y2 = ((Enemy)enemies.get(q)).bounds.y - 20;

                            // Same vertical-line case as the once-only aiming above, with a step
                            // of 15 or a stop when the points overlap.
                            if (x2 == x1) {
                                if (y2 > y1) { // bullet above enemy; bullet moves down, with no horizontal movement
                                    pathVelX = 15;
                                    pathVelY = 0;
                                } else if (y1 > y2) { // bullet below enemy; bullet moves up, with no horizontal movement
                                    pathVelX = -15;
                                    pathVelY = 0;
                                } else if (y2 == y1) { // overlap
                                    pathVelX = 0;
                                    pathVelY = 0;
                                }
                            } else if (x2 > x1) {
                                // Same slope formula as the kind 2 and 6 branch; for the earlier
                                // example, (0,0) toward (30,60) again gives about 6.31 right and
                                // 13.42 down.
                                if (y2 > y1) { // bullet is above and to the left of enemy; bullet moves bottom-right
                                    float slope = (float)(y2 - y1) / (x2 - x1);
                                    pathVelY = 15 * Math.sin(Math.atan((90 - Math.atan(slope) * 180/Math.PI) * Math.PI/180));
                                    pathVelX = 15 * Math.sin(Math.atan(slope));
                                } else if (y1 > y2) { // bullet is below and to the left of enemy; bullet moves top-right
                                    float slope = (float) (y1 - y2) / (x2 - x1);
                                    pathVelY = 15 * Math.sin(Math.atan((90 - Math.atan(slope) * 180 / Math.PI) * Math.PI / 180));
                                    pathVelX = -(15 * Math.sin(Math.atan(slope)));
                                } else if (y2 == y1) { // bullet is directly to the left of enemy; bullet moves to right, with no vertical movement
                                    float slope = (float)(y2 - y1) / (x2 - x1);
                                    pathVelY = 15 * Math.sin(Math.atan((90 - Math.atan(slope) * 180/Math.PI) * Math.PI/180));
                                    pathVelX = 0;
                                }
                            } else if (x1 > x2) {
                                // The target is to the left, so the horizontal step is negated;
                                // only the vertical sign depends on whether the target is lower or
                                // higher.
                                if (y2 > y1) { // bullet is above and to the right of enemy; bullet moves bottom-left
                                    float slope = (float)(y2 - y1) / (x1 - x2);
                                    pathVelY = -(15 * Math.sin(Math.atan((90 - Math.atan(slope) * 180/Math.PI) * Math.PI/180)));
                                    pathVelX = 15 * Math.sin(Math.atan(slope));
                                } else if (y1 > y2) { // bullet is below and to the right of enemy; bullet moves up-left
                                    float slope = (float)(y1 - y2) / (x1 - x2);
                                    pathVelY = -(15 * Math.sin(Math.atan((90 - Math.atan(slope) * 180/Math.PI) * Math.PI/180)));
                                    pathVelX = -(15 * Math.sin(Math.atan(slope)));
                                } else if (y2 == y1) { // bullet is directly to the right of enemy; bullet moves to left, with no vertical movement
                                    float slope = (float)(y2 - y1) / (x1 - x2);
                                    pathVelY = -(15 * Math.sin(Math.atan((90 - Math.atan(slope) * 180/Math.PI) * Math.PI/180)));
                                    pathVelX = 0;
                                }
                            }

                            ((Bullet)bullets2.get(i)).velX = pathVelY;
                            ((Bullet)bullets2.get(i)).velY = pathVelX;
                        }
                    }
                }


                // move bullet in path:
                ((Bullet)bullets2.get(i)).bounds.move(((Bullet)bullets2.get(i)).velX, ((Bullet)bullets2.get(i)).velY);
            }

            // Kind 7 ignores targets and shifts by its startX and startY every call, so those
            // fields serve as its fixed step per call.
            if (((Bullet)bullets2.get(i)).kind == 7) {
                ((Bullet)bullets2.get(i)).bounds.move(((Bullet)bullets2.get(i)).startX, ((Bullet)bullets2.get(i)).startY);
            }
        }
    }
}

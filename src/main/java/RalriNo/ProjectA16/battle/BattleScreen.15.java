/*
 * Runs one screen's per-tick logic and draws a high-score table. Each update first checks, once,
 * whether the controller's last recorded date is the day before today; if it is not, it zeroes the
 * consecutive-day counter and saves. After any negative delay has counted up to zero, it slides
 * the items in bullets horizontally. Separately, while animating is set, it moves one of the five
 * lanes lists over five ticks until the item nearest y = 240 sits on that line, and records that
 * item's id in levelIndex. The flags, counters and static indexes are shared between ticks and are
 * set from outside this class.
 */
package RalriNo.ProjectA16.battle;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import com.game.graphics.Sprite;
import com.game.ui.Button;
import java.util.ArrayList;
import java.util.Calendar;

public final class BattleScreen {
    GameContext controller;
    /**
     * Once dayFinished is true, both the date check and the sliding stop running. Paused skips the
     * date check, the delay countdown and the sliding, but not the snap animation. rowOverflow is
     * only ever set to true here.
     */
    public boolean paused, dayFinished, choiceMade, finished2, rowOverflow, animating = false;
    /**
     * Both are static, so every instance shares them. listIndex chooses which lanes list the snap
     * moves: values 0 to 4 pick lanes0 to lanes4, and any other value moves nothing. levelIndex
     * receives the id of the item that is snapped to.
     */
    public static int levelIndex, listIndex;
    public Button btnUpgrade;
    public Bitmap icon, frame;
    /**
     * During a snap, animFrame counts ticks and is reset to 0 when the snap ends. A negative
     * delayTicks holds back the sliding for that many unpaused ticks.
     */
    public int animFrame = 0, delayTicks;
    /**
     * Raw list: update casts every element to Bullet2, so an element of any other type throws
     * ClassCastException there.
     */
    public ArrayList bullets;
    Canvas canvas;
    /**
     * Raw lists whose elements update casts to Frame, one list for each value of listIndex.
     */
    public ArrayList lanes0, lanes1, lanes2, lanes3, lanes4;
    /**
     * Hold the result of the latest nearest-to-240 search between ticks. An empty list leaves the
     * previous values in place.
     */
    public int nearestId, nearestDistance;
    Calendar clock;

    /**
     * Clears the canvas, then draws a header row at y = 100 in columns x = 90 and x = 150. Each
     * score follows with its 1-based rank, rows 20 pixels apart from y = 130. The score at index 2
     * is drawn as rank 3 at y = 170. An empty highScores array draws only the header.
     */
    final void drawRanking() {
        Sprite.clear(canvas);
        Sprite.drawText(canvas, "排名", 90, 100, Color.WHITE, Color.BLACK, 17);
        Sprite.drawText(canvas, "分数", 150, 100, Color.WHITE, Color.BLACK, 17);
        for (int i1 = 0; i1 < controller.highScores.length; i1++) {
            Sprite.drawText(canvas, "" + (i1 + 1), 90, i1 * 20 + 130, Color.WHITE, Color.BLACK, 17);
            Sprite.drawText(canvas, "" + controller.highScores[i1], 150, i1 * 20 + 130, Color.WHITE, Color.BLACK, 17);
        }
    }

    /**
     * Advances the screen by one tick. The date check, delay and sliding run only while not
     * paused, and the snap animation runs whether paused or not.
     */
    final void update() {
        if (!paused) {
            // Compare the last recorded date with today's; if they are not consecutive days the counter is reset and saved.
            if (!dayFinished && !choiceMade && !finished2 && controller.lastDay != controller.day) {
                // An all-zero last date means no date has been stored yet. The check is marked
                // done and the counter is left untouched.
                if ((controller.lastYear == 0) && (controller.lastMonth == 0) && (controller.lastDay == 0)) {
                    dayFinished = true;
                } else {
                    // When the current month is 1 or the current day is 1, the counter continues
                    // only if the last date is 31 December of the year before.
                    if (controller.month == 1 || controller.day == 1) {
                        if (controller.lastYear == controller.year - 1 && controller.lastMonth == 12 && controller.lastDay == 31) {
                            dayFinished = true;
                        }
                    } else if (controller.lastYear == controller.year && controller.lastDay != controller.day) {
                        // Years divisible by 4 are treated as leap years, so February is taken to
                        // end on the 29th.
                        if (controller.lastYear % 4 == 0 && controller.lastYear == controller.year) {
                            // These months end on the 31st.
                            if (controller.lastMonth == 1 || controller.lastMonth == 3 || controller.lastMonth == 5 || controller.lastMonth == 7 || controller.lastMonth == 8 || controller.lastMonth == 10 || controller.lastMonth == 12) {
                                if (controller.lastDay == 31) {
                                    // A last date on a month's final day continues only if today
                                    // is the 1st of the following month, for example 31 March then
                                    // 1 April.
                                    if (controller.lastDay != controller.day && controller.lastMonth == controller.month - 1 && controller.day == 1) dayFinished = true;
                                } else {
                                    // Mid-month, the dates are consecutive only when today is the
                                    // next day of the same month. For example, 14 May then 15 May
                                    // continues, while 14 May then 16 May falls through to the
                                    // reset.
                                    if (controller.lastDay == controller.day - 1 && controller.lastMonth == controller.month) dayFinished = true;
                                }
                            } else if (controller.lastMonth == 2) {
                                // In a leap year, February's final day is the 29th.
                                if (controller.lastDay == 29) {
                                    if (controller.lastDay != controller.day && controller.lastMonth == controller.month - 1 && controller.day == 1) dayFinished = true;
                                } else {
                                    if (controller.lastDay == controller.day - 1 && controller.lastMonth == controller.month) dayFinished = true;
                                }
                            } else {
                                // The remaining months, April, June, September and November, end
                                // on the 30th.
                                if (controller.lastDay == 30) {
                                    if (controller.lastDay != controller.day && controller.lastMonth == controller.month - 1 && controller.day == 1) dayFinished = true;
                                } else {
                                    if (controller.lastDay == controller.day - 1 && controller.lastMonth == controller.month) dayFinished = true;
                                }
                            }
                        } else {
                            if (controller.lastMonth == 1 || controller.lastMonth == 3 || controller.lastMonth == 5 || controller.lastMonth == 7 || controller.lastMonth == 8 || controller.lastMonth == 10 || controller.lastMonth == 12) {
                                if (controller.lastDay == 31) {
                                    if (controller.lastDay != controller.day && controller.lastMonth == controller.month - 1 && controller.day == 1) dayFinished = true;
                                } else {
                                    if (controller.lastDay == controller.day - 1 && controller.lastMonth == controller.month) dayFinished = true;
                                }
                            } else if (controller.lastMonth == 2) {
                                // In a common year February ends on the 28th, so 28 February then
                                // 1 March continues the counter.
                                if (controller.lastDay == 28) {
                                    if (controller.lastDay != controller.day && controller.lastMonth == controller.month - 1 && controller.day == 1) dayFinished = true;
                                } else {
                                    if (controller.lastDay == controller.day - 1 && controller.lastMonth == controller.month) dayFinished = true;
                                }
                            } else {
                                if (controller.lastDay == 30) {
                                    if (controller.lastDay != controller.day && controller.lastMonth == controller.month - 1 && controller.day == 1) dayFinished = true;
                                } else {
                                    if (controller.lastDay == controller.day - 1 && controller.lastMonth == controller.month) dayFinished = true;
                                }
                            }
                        }
                    }
                }
                // No branch above accepted the dates as consecutive. The counter drops to 0, and
                // GameContext.saver stores the sensorListener object reached through
                // _Project.instance.gameView. Setting dayFinished makes this run once.
                if (!dayFinished) {
                    controller.consecutiveDays = 0;
                    dayFinished = true;
                    GameContext context = _Project.instance.gameView.sensorListener;
                    GameContext.saver.save(_Project.instance.gameView.sensorListener);
                }
            }
            // Counts a negative delay up toward zero. For example, -3 suppresses the sliding for
            // three unpaused ticks.
            if (delayTicks < 0) {
                delayTicks++;
            } else if (!dayFinished) {
                // Slide the items 25 pixels per tick; the others follow the leading ones.
                int i2 = 0, i3 = 0;
                for (int i4 = 0; i4 < bullets.size(); i4++) {
                    if (((Bullet2) bullets.get(i4)).active) {
                        // Only items strictly between -120 and 600 move. An active item outside
                        // that range stays put and sets rowOverflow.
                        if (((Bullet2) bullets.get(i4)).x > -120 && ((Bullet2) bullets.get(i4)).x < 600) {
                            if (((Bullet2) bullets.get(i4)).direction == 1) {
                                ((Bullet2) bullets.get(i4)).x -= 25;
                                i3 = ((Bullet2) bullets.get(i4)).x;
                            } else {
                                ((Bullet2) bullets.get(i4)).x += 25;
                                i2 = ((Bullet2) bullets.get(i4)).x;
                            }
                        } else {
                            rowOverflow = true;
                        }
                    }
                }
                // This pass must follow the first because it uses the leader positions i2 and i3.
                // An inactive item moves only if it is level with or behind its leader. For
                // example, a leader moving from 300 to 275 sets i3 to 275; an inactive left-mover
                // at 300 then moves to 275, while one at 250 stays. With no active left-mover, i3
                // is 0, so every inactive left-mover at x ≥ 0 moves.
                for (int i4 = 0; i4 < bullets.size(); i4++) {
                    if (!((Bullet2) bullets.get(i4)).active && ((Bullet2) bullets.get(i4)).x > -120 && ((Bullet2) bullets.get(i4)).x < 600) {
                        if (((Bullet2) bullets.get(i4)).direction == 1) {
                            if (((Bullet2) bullets.get(i4)).x >= i3) {
                                ((Bullet2) bullets.get(i4)).x -= 25;
                            }
                        } else {
                            if (((Bullet2) bullets.get(i4)).x <= i2) {
                                ((Bullet2) bullets.get(i4)).x += 25;
                            }
                        }
                    }
                }
            }
        }
        if (animating) {
            // Over 6 ticks, snap the list item nearest to the centre line (240) onto it and select it.
            animFrame++;
            // animFrame is incremented before this test, so frames 1 to 5 move the items and the
            // sixth tick ends the snap.
            if (animFrame < 6) {
                // The five listIndex blocks are identical apart from the list they read and move.
                if (listIndex == 0) {
                    // The nearest item is recomputed on every frame. The strict < keeps the
                    // earliest item when two are equally far from 240.
                    for (int i2 = 0; i2 < lanes0.size(); i2++) {
                        if (i2 == 0) {
                            nearestDistance = Math.abs(240 - ((Frame) lanes0.get(i2)).y);
                            nearestId = ((Frame) lanes0.get(i2)).id;
                        } else {
                            if (Math.abs(240 - ((Frame) lanes0.get(i2)).y) < nearestDistance) {
                                nearestDistance = Math.abs(240 - ((Frame) lanes0.get(i2)).y);
                                nearestId = ((Frame) lanes0.get(i2)).id;
                            }
                        }
                    }
                    // Offset that would bring the nearest item exactly onto y = 240. It stays 0 if
                    // the list is empty.
                    int i2 = 0;
                    for (int i3 = 0; i3 < lanes0.size(); i3++) {
                        // Matching is by id. If several items share the id, the last one's offset
                        // is used, and each match clears the selected flag on every other item.
                        if (((Frame) lanes0.get(i3)).id == nearestId) {
                            levelIndex = ((Frame) lanes0.get(i3)).id;
                            i2 = 240 - ((Frame) lanes0.get(i3)).y;
                            ((Frame) lanes0.get(i3)).selected = (true);
                            for (int i4 = 0; i4 < lanes0.size(); i4++) {
                                if (i4 != i3 && ((Frame) lanes0.get(i4)).selected) {
                                    ((Frame) lanes0.get(i4)).selected = false;
                                }
                            }
                        }
                    }
                    // Dividing the remaining offset by the frames left lets the last frame, with
                    // divisor 1, close the gap exactly. An offset of 40 moves 8 per frame, taking
                    // y from 200 to 240. An offset of 43 moves 8, 8, 9, 9 and 9. Every item shifts
                    // by the same amount, so spacing is kept.
                    for (int i3 = 0; i3 < lanes0.size(); i3++) {
                        ((Frame) lanes0.get(i3)).y += i2 / (6 - animFrame);
                    }
                }
                // Same snap applied to lanes1.
                if (listIndex == 1) {
                    for (int i2 = 0; i2 < lanes1.size(); i2++) {
                        if (i2 == 0) {
                            nearestDistance = Math.abs(240 - ((Frame) lanes1.get(i2)).y);
                            nearestId = ((Frame) lanes1.get(i2)).id;
                        } else {
                            if (Math.abs(240 - ((Frame) lanes1.get(i2)).y) < nearestDistance) {
                                nearestDistance = Math.abs(240 - ((Frame) lanes1.get(i2)).y);
                                nearestId = ((Frame) lanes1.get(i2)).id;
                            }
                        }
                    }
                    int i2 = 0;
                    for (int i3 = 0; i3 < lanes1.size(); i3++) {
                        if (((Frame) lanes1.get(i3)).id == nearestId) {
                            levelIndex = ((Frame) lanes1.get(i3)).id;
                            i2 = 240 - ((Frame) lanes1.get(i3)).y;
                            ((Frame) lanes1.get(i3)).selected = (true);
                            for (int i4 = 0; i4 < lanes1.size(); i4++) {
                                if (i4 != i3 && ((Frame) lanes1.get(i4)).selected) {
                                    ((Frame) lanes1.get(i4)).selected = false;
                                }
                            }
                        }
                    }
                    for (int i3 = 0; i3 < lanes1.size(); i3++) {
                        ((Frame) lanes1.get(i3)).y += i2 / (6 - animFrame);
                    }
                }
                // Same snap applied to lanes2.
                if (listIndex == 2) {
                    for (int i2 = 0; i2 < lanes2.size(); i2++) {
                        if (i2 == 0) {
                            nearestDistance = Math.abs(240 - ((Frame) lanes2.get(i2)).y);
                            nearestId = ((Frame) lanes2.get(i2)).id;
                        } else {
                            if (Math.abs(240 - ((Frame) lanes2.get(i2)).y) < nearestDistance) {
                                nearestDistance = Math.abs(240 - ((Frame) lanes2.get(i2)).y);
                                nearestId = ((Frame) lanes2.get(i2)).id;
                            }
                        }
                    }
                    int i2 = 0;
                    for (int i3 = 0; i3 < lanes2.size(); i3++) {
                        if (((Frame) lanes2.get(i3)).id == nearestId) {
                            levelIndex = ((Frame) lanes2.get(i3)).id;
                            i2 = 240 - ((Frame) lanes2.get(i3)).y;
                            ((Frame) lanes2.get(i3)).selected = (true);
                            for (int i4 = 0; i4 < lanes2.size(); i4++) {
                                if (i4 != i3 && ((Frame) lanes2.get(i4)).selected) {
                                    ((Frame) lanes2.get(i4)).selected = false;
                                }
                            }
                        }
                    }
                    for (int i3 = 0; i3 < lanes2.size(); i3++) {
                        ((Frame) lanes2.get(i3)).y += i2 / (6 - animFrame);
                    }
                }
                // Same snap applied to lanes3.
                if (listIndex == 3) {
                    for (int i2 = 0; i2 < lanes3.size(); i2++) {
                        if (i2 == 0) {
                            nearestDistance = Math.abs(240 - ((Frame) lanes3.get(i2)).y);
                            nearestId = ((Frame) lanes3.get(i2)).id;
                        } else {
                            if (Math.abs(240 - ((Frame) lanes3.get(i2)).y) < nearestDistance) {
                                nearestDistance = Math.abs(240 - ((Frame) lanes3.get(i2)).y);
                                nearestId = ((Frame) lanes3.get(i2)).id;
                            }
                        }
                    }
                    int i2 = 0;
                    for (int i3 = 0; i3 < lanes3.size(); i3++) {
                        if (((Frame) lanes3.get(i3)).id == nearestId) {
                            levelIndex = ((Frame) lanes3.get(i3)).id;
                            i2 = 240 - ((Frame) lanes3.get(i3)).y;
                            ((Frame) lanes3.get(i3)).selected = (true);
                            for (int i4 = 0; i4 < lanes3.size(); i4++) {
                                if (i4 != i3 && ((Frame) lanes3.get(i4)).selected) {
                                    ((Frame) lanes3.get(i4)).selected = false;
                                }
                            }
                        }
                    }
                    for (int i3 = 0; i3 < lanes3.size(); i3++) {
                        ((Frame) lanes3.get(i3)).y += i2 / (6 - animFrame);
                    }
                }
                // Same snap applied to lanes4.
                if (listIndex == 4) {
                    for (int i2 = 0; i2 < lanes4.size(); i2++) {
                        if (i2 == 0) {
                            nearestDistance = Math.abs(240 - ((Frame) lanes4.get(i2)).y);
                            nearestId = ((Frame) lanes4.get(i2)).id;
                        } else {
                            if (Math.abs(240 - ((Frame) lanes4.get(i2)).y) < nearestDistance) {
                                nearestDistance = Math.abs(240 - ((Frame) lanes4.get(i2)).y);
                                nearestId = ((Frame) lanes4.get(i2)).id;
                            }
                        }
                    }
                    int i2 = 0;
                    for (int i3 = 0; i3 < lanes4.size(); i3++) {
                        if (((Frame) lanes4.get(i3)).id == nearestId) {
                            levelIndex = ((Frame) lanes4.get(i3)).id;
                            i2 = 240 - ((Frame) lanes4.get(i3)).y;
                            ((Frame) lanes4.get(i3)).selected = (true);
                            for (int i4 = 0; i4 < lanes4.size(); i4++) {
                                if (i4 != i3 && ((Frame) lanes4.get(i4)).selected) {
                                    ((Frame) lanes4.get(i4)).selected = false;
                                }
                            }
                        }
                    }
                    for (int i3 = 0; i3 < lanes4.size(); i3++) {
                        ((Frame) lanes4.get(i3)).y += i2 / (6 - animFrame);
                    }
                }
            } else {
                // On the sixth tick the counter is reset so the next snap starts from frame 0.
                // levelIndex, listIndex and the selected flags keep their values.
                animFrame = 0;
                animating = false;
            }
        }
    }
}

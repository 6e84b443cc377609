/*
 * Turns one tap, given as pixel coordinates in touchX and touchY, into an action on a grid of
 * 40-pixel cells, with the `dragging` flag deciding what a tap means. With dragging clear,
 * handlePress2 hit-tests the cells list, stores the chosen cell's id in popupType, moves every
 * TrayItem in items to sit beside that cell within 480 pixels, and plays a sound; a tap on a
 * type-1 cell starts a flash instead. With dragging set, the next tap goes to the tray, where a
 * hit calls spawnUnit, or, when boardPressed is set, to sell and upgrade regions placed around the
 * popupType cell. A completed tray, sell or upgrade tap clears dragging, so the tap after it picks
 * a cell again.
 */
package RalriNo.ProjectA16.battle;

import android.graphics.Bitmap;
import java.util.ArrayList;

/**
 * Holds the touch, tray, popup and flash state that handlePress2 reads and writes. Every field is
 * public, so code outside the class can read and write the positions and flags between calls.
 */
public final class BattleScreen {
    /**
     * Pixel origin (col * 40, row * 40) of the cell most recently picked. It is rewritten on each
     * pick that opens the tray, and being static it is one value shared by every BattleScreen
     * instance.
     */
    public static int dialogX;
    public static int dialogY;
    /**
     * Holds TrayItem objects. Each pick rewrites every item's x and y, and the next tray tap
     * hit-tests a 40 by 40 box at those coordinates. Only sizes 1 through 12 have a layout; with
     * an empty list or more than twelve items no case matches and positions stay as they were.
     */
    public ArrayList items;
    /**
     * Uses the same pixel space as the cells, where cell (col, row) covers col*40 to col*40+40
     * across. Every hit test uses strict comparisons, so a touch exactly on a boundary, such as
     * touchX = 40, lies in neither of the two neighbouring cells.
     */
    public int touchX;
    /**
     * Set back to 0 whenever a sell or upgrade completes; nothing else in this method changes it.
     */
    public int pressTicks;
    /**
     * When set while dragging, the next tap is a tray selection, and this check runs before the
     * boardPressed check. Every tray tap clears it, hit or miss.
     */
    public boolean bonusReady;
    /**
     * Chooses between the two halves of handlePress2. False means the tap picks a cell; true means
     * it acts on the tray or popup opened by the previous pick.
     */
    public boolean dragging;
    /**
     * Id of the last cell that opened the tray. The popup branch finds that cell again by this id
     * and uses the id to decide where the sell and upgrade regions sit.
     */
    public int popupType;
    /**
     * Read only when dragging is set and bonusReady is clear. It gates the sell and upgrade hit
     * tests, and any tap handled there clears it.
     */
    public boolean boardPressed;
    public int touchY;
    /**
     * Tile entries with col, row, type and id. A type-1 cell flashes when tapped, a type-3 cell
     * ignores taps, and any other type opens the tray.
     */
    public ArrayList cells;
    public int flashY;
    /**
     * Set to 1 when a type-1 cell is tapped, while flashX and flashY receive that cell's centre.
     * For example, col 3, row 2 gives (140, 100).
     */
    public int flashTimer;
    public int flashX;
    /**
     * Cleared together with the other popup flags after a sell or upgrade.
     */
    public boolean bonusActive;
    /**
     * Set when a popup tap lands outside both the sell and upgrade regions, and cleared after a
     * sell or upgrade.
     */
    public boolean bonusFinished;
    public boolean primaryFlag;
    public boolean secondaryFlag;
    public boolean tertiaryFlag;
    public Bitmap bitmap;
    /**
     * While true, every GameSound play call in handlePress2 is skipped; the state changes run
     * either way.
     */
    public boolean soundMuted;
    
    // Handles a tap: picks a board cell and lays the tray out beside it, places the tapped
    // tray item, or runs the popup's sell or upgrade action for the picked cell.
    private void handlePress2() {
        // Serves as the counter for several loops below. The cell scan uses its own t, so i can
        // index items during layout without disturbing the outer loop.
        int i = 0;
        
        // Picking phase: scan every cell for one that contains the touch.
        if (!dragging) {
            // Only the branch that opens the tray breaks out of this loop. Type-1 and type-3 hits
            // let the scan carry on.
            for (int t = 0; t < cells.size(); ++t) {
                // Tests the cell's 40 by 40 box at (col*40, row*40) with all four sides excluded.
                // For example, col 2, row 5 accepts 80 < touchX < 120 and 200 < touchY < 240.
                if (touchX > ((Tile)cells.get(t)).col * 40 && touchX < ((Tile)cells.get(t)).col * 40 + 40
                        && touchY > ((Tile)cells.get(t)).row * 40 && touchY < ((Tile)cells.get(t)).row * 40 + 40) {
                    // Only types other than 1 and 3 open the tray; type 1 is handled below and
                    // type 3 does nothing.
                    if (((Tile)cells.get(t)).type != 1 && ((Tile)cells.get(t)).type != 3) {
                        // Setting this flag sends the next tap to the else branch instead of
                        // picking again.
                        dragging = true;
                        
                        // The chained assignment stores the id in popupType, for the follow-up
                        // popup tap, and in a local that picks the layout below.
                        int id = popupType = ((Tile)cells.get(t)).id;
                        int dropX = 0;
                        int dropY = 0;
                        
                        // Finds the pixel origin of the cell with this id. Cell t always matches,
                        // so the zero defaults never survive. The loop does not stop at a match,
                        // so when several cells share an id the last one in the list supplies
                        // dropX and dropY.
                        for (int j = 0; j < cells.size(); ++j) {
                            if (((Tile)cells.get(j)).id == id) {
                                dropX = ((Tile)cells.get(j)).col * 40;
                                dropY = ((Tile)cells.get(j)).row * 40;
                            }
                        }
                        
                        // Lay the tray out in one or two rows next to the picked cell,
                        // kept inside the 480-pixel width.
                        switch (items.size()) {
                            // A single item sits on the cell's own x, 50 pixels below or above it.
                            // That leaves a 10-pixel gap from the 40-pixel cell either way.
                            case 1:
                                // Ids 0 through 47 put the tray below the cell and ids 48 and
                                // above put it above. Every tray size uses this same split.
                                if (id <= 47) {
                                    for (i = 0; i < items.size(); ++i) {
                                        ((TrayItem)items.get(i)).x = dropX;
                                        ((TrayItem)items.get(i)).y = dropY + 50;
                                    }
                                } else {
                                    // For ids above 47 the item's bottom edge lands at dropY - 10,
                                    // just above the cell.
                                    for (i = 0; i < items.size(); ++i) {
                                        ((TrayItem)items.get(i)).x = dropX;
                                        ((TrayItem)items.get(i)).y = dropY - 50;
                                    }
                                }
                                break;
                            // A pair of items is aligned to the left, aligned to the right, or
                            // centred, depending on which id was picked.
                            case 2:
                                if (id <= 47) {
                                    // Ids 11, 23, 35 and 47 get a pair that ends on the cell: item
                                    // 0 at dropX - 50 and item 1 at dropX.
                                    if (id != 11 && id != 23 && id != 35 && id != 47) {
                                        // Ids 0, 12, 24 and 36 get a pair that starts on the cell
                                        // and runs right, at dropX and dropX + 50.
                                        if (id == 0 || id == 12 || id == 24 || id == 36) {
                                            for (i = 0; i < items.size(); ++i) {
                                                ((TrayItem)items.get(i)).x = dropX + i * 50;
                                                ((TrayItem)items.get(i)).y = dropY + 50;
                                            }
                                        } else {
                                            // Any other id gets a centred pair at dropX - 25 and
                                            // dropX + 25. Two 40-pixel items with a 10-pixel gap
                                            // then span dropX - 25 to dropX + 65, whose middle,
                                            // dropX + 20, is the cell's centre.
                                            for (i = 0; i < items.size(); ++i) {
                                                ((TrayItem)items.get(i)).x = dropX - 50 + 25 + i * 50;
                                                ((TrayItem)items.get(i)).y = dropY + 50;
                                            }
                                        }
                                    } else {
                                        // Places the last item on dropX and steps each earlier
                                        // item back 50 pixels, so the row ends on the cell
                                        // whatever the item count.
                                        for (i = 0; i < items.size(); ++i) {
                                            ((TrayItem)items.get(i)).x = dropX - (items.size() - 1 - i) * 50;
                                            ((TrayItem)items.get(i)).y = dropY + 50;
                                        }
                                    }
                                } else {
                                    // Applies the same three-way choice to ids 48 and above: 59,
                                    // 71, 83 and 95 align right, 48, 60, 72 and 84 align left, and
                                    // the rest are centred.
                                    if (id != 59 && id != 71 && id != 83 && id != 95) {
                                        if (id == 48 || id == 60 || id == 72 || id == 84) {
                                            // Left-aligned pair above the cell, at dropX and dropX
                                            // + 50.
                                            for (i = 0; i < items.size(); ++i) {
                                                ((TrayItem)items.get(i)).x = dropX + i * 50;
                                                ((TrayItem)items.get(i)).y = dropY - 50;
                                            }
                                        } else {
                                            // Centred pair above the cell, with the same dropX -
                                            // 25 start as below.
                                            for (i = 0; i < items.size(); ++i) {
                                                ((TrayItem)items.get(i)).x = dropX - 50 + 25 + i * 50;
                                                ((TrayItem)items.get(i)).y = dropY - 50;
                                            }
                                        }
                                    } else {
                                        for (i = 0; i < items.size(); ++i) {
                                            ((TrayItem)items.get(i)).x = dropX - (items.size() - 1 - i) * 50;
                                            ((TrayItem)items.get(i)).y = dropY - 50;
                                        }
                                    }
                                }
                                
                                break;
                            // Three items are centred so the middle one sits on dropX, then
                            // clamped to the range 0 to 480.
                            case 3:
                                if (id <= 47) {
                                    for (i = 0; i < items.size(); ++i) {
                                        // Marks where the centred row would begin. It is
                                        // recomputed on each pass but depends only on dropX.
                                        int startX = dropX - 50;

                                        // Left clamp: a cell at dropX 0 gives startX -50, so the
                                        // row restarts at x = 0, 50 and 100.
                                        if (startX < 0) {
                                            ((TrayItem)items.get(i)).x = 0 + i * 50;
                                            ((TrayItem)items.get(i)).y = dropY + 50;
                                        } else if (startX + 100 + 40 > 480) {
                                            // The row's right edge is startX + 140, two 50-pixel
                                            // steps plus one 40-pixel item, and overflow is how
                                            // far that edge passes 480. For dropX 440, startX is
                                            // 390 and overflow is 50, so the items sit at 340, 390
                                            // and 440 and the last ends exactly at 480. The
                                            // clamped row always starts at 340.
                                            int overflow = startX + 100 + 40 - 480;
                                            ((TrayItem)items.get(i)).x = dropX - 50 - overflow + i * 50;
                                            ((TrayItem)items.get(i)).y = dropY + 50;
                                        } else {
                                            ((TrayItem)items.get(i)).x = dropX - 50 + i * 50;
                                            ((TrayItem)items.get(i)).y = dropY + 50;
                                        }
                                    }
                                } else {
                                    // Applies the same clamping for ids above 47, with the row 50
                                    // pixels above the cell.
                                    for (i = 0; i < items.size(); ++i) {
                                        int startX = dropX - 50;

                                        if (startX < 0) {
                                            ((TrayItem)items.get(i)).x = 0 + i * 50;
                                            ((TrayItem)items.get(i)).y = dropY - 50;
                                        } else if (startX + 100 + 40 > 480) {
                                            int overflow = startX + 100 + 40 - 480;
                                            ((TrayItem)items.get(i)).x = dropX - 50 - overflow + i * 50;
                                            ((TrayItem)items.get(i)).y = dropY - 50;
                                        } else {
                                            ((TrayItem)items.get(i)).x = dropX - 50 + i * 50;
                                            ((TrayItem)items.get(i)).y = dropY - 50;
                                        }
                                    }
                                }
                                break;
                            // Four to six items use two rows of up to three, each placed with the
                            // clamping of the three-item case. With four items, the second row
                            // holds one item at the first row's starting x.
                            case 4:
                            case 5:
                            case 6:
                                if (id <= 47) {
                                    for (i = 0; i < items.size(); ++i) {
                                        // Gives the unclamped start shared by both rows, dropX -
                                        // 50.
                                        int edge = dropX - 50;

                                        // Items 0 to 2 fill the row nearer the cell at dropY + 50.
                                        // Items 3 to 5 go 50 pixels further out at dropY + 100 and
                                        // restart their x at (i - 3) * 50.
                                        if (i < 3) {
                                            if (edge < 0) {
                                                ((TrayItem)items.get(i)).x = 0 + i * 50;
                                                ((TrayItem)items.get(i)).y = dropY + 50;
                                            } else if (edge + 100 + 40 > 480) {
                                                // Here overflow equals dropX - 340, as in the
                                                // three-item case, so a clamped first row always
                                                // starts at x = 340.
                                                int overflow = edge + 100 + 40 - 480;
                                                ((TrayItem)items.get(i)).x = dropX - 50 - overflow + i * 50;
                                                ((TrayItem)items.get(i)).y = dropY + 50;
                                            } else {
                                                ((TrayItem)items.get(i)).x = dropX - 50 + i * 50;
                                                ((TrayItem)items.get(i)).y = dropY + 50;
                                            }
                                        } else {
                                            // The second row makes the same clamp choice as the
                                            // first, so the two rows line up column for column.
                                            if (edge < 0) {
                                                ((TrayItem)items.get(i)).x = 0 + (i - 3) * 50;
                                                ((TrayItem)items.get(i)).y = dropY + 50 + 50;
                                            } else if (edge + 100 + 40 > 480) {
                                                int overflow = edge + 100 + 40 - 480;
                                                ((TrayItem)items.get(i)).x = dropX - 50 - overflow + (i - 3) * 50;
                                                ((TrayItem)items.get(i)).y = dropY + 50 + 50;
                                            } else {
                                                ((TrayItem)items.get(i)).x = dropX - 50 + (i - 3) * 50;
                                                ((TrayItem)items.get(i)).y = dropY + 50 + 50;
                                            }
                                        }
                                    }
                                } else {
                                    // Above the cell the row order flips. Items 0 to 2 sit at
                                    // dropY - 100 and items 3 to 5 at dropY - 50, just over the
                                    // cell, which keeps item 0 at the top left.
                                    for (i = 0; i < items.size(); ++i) {
                                        int edge = dropX - 50;

                                        if (i < 3) {
                                            if (edge < 0) {
                                                ((TrayItem)items.get(i)).x = 0 + i * 50;
                                                ((TrayItem)items.get(i)).y = dropY - 50 - 50;
                                            } else if (edge + 100 + 40 > 480) {
                                                int overflow = edge + 100 + 40 - 480;
                                                ((TrayItem)items.get(i)).x = dropX - 50 - overflow + i * 50;
                                                ((TrayItem)items.get(i)).y = dropY - 50 - 50;
                                            } else {
                                                ((TrayItem)items.get(i)).x = dropX - 50 + i * 50;
                                                ((TrayItem)items.get(i)).y = dropY - 50 - 50;
                                            }
                                        } else {
                                            // Second row directly above the cell, its bottom edge
                                            // at dropY - 10.
                                            if (edge < 0) {
                                                ((TrayItem)items.get(i)).x = 0 + (i - 3) * 50;
                                                ((TrayItem)items.get(i)).y = dropY - 50;
                                            } else if (edge + 100 + 40 > 480) {
                                                int overflow = edge + 100 + 40 - 480;
                                                ((TrayItem)items.get(i)).x = dropX - 50 - overflow + (i - 3) * 50;
                                                ((TrayItem)items.get(i)).y = dropY - 50;
                                            } else {
                                                ((TrayItem)items.get(i)).x = dropX - 50 + (i - 3) * 50;
                                                ((TrayItem)items.get(i)).y = dropY - 50;
                                            }
                                        }
                                    }
                                }
                                break;
                            // Seven or eight items use rows of four. The unclamped start, dropX -
                            // 75, puts items at dropX - 75, -25, +25 and +75, a span from dropX -
                            // 75 to dropX + 115 whose middle is the cell centre, dropX + 20.
                            case 7:
                            case 8:
                                if (id <= 47) {
                                    for (i = 0; i < items.size(); ++i) {
                                        // The left clamp applies when this value is negative,
                                        // meaning dropX is under 80.
                                        int edge = dropX - 50 - 30;

                                        // Items 0 to 3 form the first row; items 4 to 7 form the
                                        // second, with x restarting at (i - 4) * 50.
                                        if (i < 4) {
                                            if (edge < 0) {
                                                ((TrayItem)items.get(i)).x = 0 + i * 50;
                                                ((TrayItem)items.get(i)).y = dropY + 50;
                                            } else if (dropX - 50 + 150 + 40 > 480) {
                                                // The right clamp applies when dropX is above 340.
                                                // Then overflow is dropX - 340, and the row starts
                                                // at dropX - 50 - overflow = 290, so a clamped row
                                                // always sits at 290, 340, 390 and 440 and ends at
                                                // 480.
                                                int overflow = dropX - 50 + 150 + 40 - 480;
                                                ((TrayItem)items.get(i)).x = dropX - 50 - overflow + i * 50;
                                                ((TrayItem)items.get(i)).y = dropY + 50;
                                            } else {
                                                ((TrayItem)items.get(i)).x = dropX - 25 - 50 + i * 50;
                                                ((TrayItem)items.get(i)).y = dropY + 50;
                                            }
                                        } else {
                                            if (edge < 0) {
                                                ((TrayItem)items.get(i)).x = 0 + (i - 4) * 50;
                                                ((TrayItem)items.get(i)).y = dropY + 50 + 50;
                                            } else if (dropX - 50 + 150 + 40 > 480) {
                                                int overflow = dropX - 50 + 150 + 40 - 480;
                                                ((TrayItem)items.get(i)).x = dropX - 50 - overflow + (i - 4) * 50;
                                                ((TrayItem)items.get(i)).y = dropY + 50 + 50;
                                            } else {
                                                ((TrayItem)items.get(i)).x = dropX - 25 - 50 + (i - 4) * 50;
                                                ((TrayItem)items.get(i)).y = dropY + 50 + 50;
                                            }
                                        }
                                    }
                                } else {
                                    // Version above the cell: the first row at dropY - 100 and the
                                    // second at dropY - 50.
                                    for (i = 0; i < items.size(); ++i) {
                                        int edge = dropX - 50 - 30;

                                        if (i < 4) {
                                            if (edge < 0) {
                                                ((TrayItem)items.get(i)).x = 0 + i * 50;
                                                ((TrayItem)items.get(i)).y = dropY - 50 - 50;
                                            } else if (dropX - 50 + 150 + 40 > 480) {
                                                int overflow = dropX - 50 + 150 + 40 - 480;
                                                ((TrayItem)items.get(i)).x = dropX - 50 - overflow + i * 50;
                                                ((TrayItem)items.get(i)).y = dropY - 50 - 50;
                                            } else {
                                                ((TrayItem)items.get(i)).x = dropX - 25 - 50 + i * 50;
                                                ((TrayItem)items.get(i)).y = dropY - 50 - 50;
                                            }
                                        } else {
                                            if (edge < 0) {
                                                ((TrayItem)items.get(i)).x = 0 + (i - 4) * 50;
                                                ((TrayItem)items.get(i)).y = dropY - 50;
                                            } else if (dropX - 50 + 150 + 40 > 480) {
                                                int overflow = dropX - 50 + 150 + 40 - 480;
                                                ((TrayItem)items.get(i)).x = dropX - 50 - overflow + (i - 4) * 50;
                                                ((TrayItem)items.get(i)).y = dropY - 50;
                                            } else {
                                                ((TrayItem)items.get(i)).x = dropX - 25 - 50 + (i - 4) * 50;
                                                ((TrayItem)items.get(i)).y = dropY - 50;
                                            }
                                        }
                                    }
                                }
                                break;
                            // Nine or ten items use rows of five, centred so the middle item (i =
                            // 2) lands on dropX. Unclamped, a row runs from dropX - 100 to dropX +
                            // 100.
                            case 9:
                            case 10:
                                if (id <= 47) {
                                    for (i = 0; i < items.size(); ++i) {
                                        // The left clamp applies when dropX is under 100.
                                        int edge = dropX - 100;

                                        // Items 0 to 4 fill the first row at dropY + 50; items 5
                                        // to 9 fill the second at dropY + 100.
                                        if (i < 5) {
                                            if (edge < 0) {
                                                ((TrayItem)items.get(i)).x = 0 + i * 50;
                                                ((TrayItem)items.get(i)).y = dropY + 50;
                                            } else if (edge + 200 + 40 > 480) {
                                                // The right clamp applies when dropX is above 340,
                                                // and overflow equals dropX - 340. A clamped row
                                                // therefore always starts at 240. For example, dropX
                                                // 360 gives overflow 20 and items at 240, 290, 340,
                                                // 390 and 440.
                                                int overflow = edge + 200 + 40 - 480;
                                                ((TrayItem)items.get(i)).x = dropX - 100 - overflow + i * 50;
                                                ((TrayItem)items.get(i)).y = dropY + 50;
                                            } else {
                                                ((TrayItem)items.get(i)).x = dropX - 100 + i * 50;
                                                ((TrayItem)items.get(i)).y = dropY + 50;
                                            }
                                        } else {
                                            if (edge < 0) {
                                                ((TrayItem)items.get(i)).x = 0 + (i - 5) * 50;
                                                ((TrayItem)items.get(i)).y = dropY + 100;
                                            } else if (edge + 200 + 40 > 480) {
                                                int overflow = edge + 200 + 40 - 480;
                                                ((TrayItem)items.get(i)).x = dropX - 100 - overflow + (i - 5) * 50;
                                                ((TrayItem)items.get(i)).y = dropY + 100;
                                            } else {
                                                ((TrayItem)items.get(i)).x = dropX - 100 + (i - 5) * 50;
                                                ((TrayItem)items.get(i)).y = dropY + 100;
                                            }
                                        }
                                    }
                                } else {
                                    // Version above the cell: the first row at dropY - 100 and the
                                    // second at dropY - 50.
                                    for (i = 0; i < items.size(); ++i) {
                                        int edge = dropX - 100;

                                        if (i < 5) {
                                            if (edge < 0) {
                                                ((TrayItem)items.get(i)).x = 0 + i * 50;
                                                ((TrayItem)items.get(i)).y = dropY - 50 - 50;
                                            } else if (edge + 200 + 40 > 480) {
                                                int overflow = edge + 200 + 40 - 480;
                                                ((TrayItem)items.get(i)).x = dropX - 100 - overflow + i * 50;
                                                ((TrayItem)items.get(i)).y = dropY - 50 - 50;
                                            } else {
                                                ((TrayItem)items.get(i)).x = dropX - 100 + i * 50;
                                                ((TrayItem)items.get(i)).y = dropY - 50 - 50;
                                            }
                                        } else {
                                            if (edge < 0) {
                                                ((TrayItem)items.get(i)).x = 0 + (i - 5) * 50;
                                                ((TrayItem)items.get(i)).y = dropY - 50;
                                            } else if (edge + 200 + 40 > 480) {
                                                int overflow = edge + 200 + 40 - 480;
                                                ((TrayItem)items.get(i)).x = dropX - 100 - overflow + (i - 5) * 50;
                                                ((TrayItem)items.get(i)).y = dropY - 50;
                                            } else {
                                                ((TrayItem)items.get(i)).y = dropY - 50;
                                                ((TrayItem)items.get(i)).x = dropX - 100 + (i - 5) * 50;
                                                ((TrayItem)items.get(i)).y = dropY - 50;
                                            }
                                        }
                                    }
                                }
                                break;
                            // Eleven or twelve items use rows of six. Unclamped, a row starts at
                            // dropX - 125 and runs to dropX + 125, centred on dropX + 20.
                            case 11:
                            case 12:
                                if (id <= 47) {
                                    for (i = 0; i < items.size(); ++i) {
                                        // Here the left clamp applies when dropX is under 100.
                                        int edge = dropX - 100;

                                        // Items 0 to 5 fill the first row; items 6 to 11 fill the
                                        // second, with x restarting at (i - 6) * 50.
                                        if (i < 6) {
                                            if (edge < 0) {
                                                ((TrayItem)items.get(i)).x = 0 + i * 50;
                                                ((TrayItem)items.get(i)).y = dropY + 50;
                                            } else if (edge + 250 + 40 > 480) {
                                                // The right clamp applies when dropX is above 290,
                                                // and overflow equals dropX - 290. A clamped row
                                                // therefore always starts at 190 and places item 5
                                                // at 440, ending at 480.
                                                int overflow = edge + 250 + 40 - 480;
                                                ((TrayItem)items.get(i)).x = dropX - 100 - overflow + i * 50;
                                                ((TrayItem)items.get(i)).y = dropY + 50;
                                            } else {
                                                ((TrayItem)items.get(i)).x = dropX - 25 - 100 + i * 50;
                                                ((TrayItem)items.get(i)).y = dropY + 50;
                                            }
                                        } else {
                                            if (edge < 0) {
                                                ((TrayItem)items.get(i)).x = 0 + (i - 6) * 50;
                                                ((TrayItem)items.get(i)).y = dropY + 100;
                                            } else if (edge + 250 + 40 > 480) {
                                                int overflow = edge + 250 + 40 - 480;
                                                ((TrayItem)items.get(i)).x = dropX - 100 - overflow + (i - 6) * 50;
                                                ((TrayItem)items.get(i)).y = dropY + 100;
                                            } else {
                                                ((TrayItem)items.get(i)).x = dropX - 25 - 100 + (i - 6) * 50;
                                                ((TrayItem)items.get(i)).y = dropY + 100;
                                            }
                                        }
                                    }
                                } else {
                                    // For ids above 47, edge is dropX - 130, so the left clamp
                                    // applies when dropX is under 130. The right clamp and the row
                                    // offsets match the branch above, with rows at dropY - 100 and
                                    // dropY - 50.
                                    for (i = 0; i < items.size(); ++i) {
                                        int edge = dropX - 100 - 30;

                                        if (i < 6) {
                                            if (edge < 0) {
                                                ((TrayItem)items.get(i)).x = 0 + i * 50;
                                                ((TrayItem)items.get(i)).y = dropY - 50 - 50;
                                            } else if (dropX - 100 + 250 + 40 > 480) {
                                                int overflow = dropX - 100 + 250 + 40 - 480;
                                                ((TrayItem)items.get(i)).x = dropX - 100 - overflow + i * 50;
                                                ((TrayItem)items.get(i)).y = dropY - 50 - 50;
                                            } else {
                                                ((TrayItem)items.get(i)).x = dropX - 25 - 100 + i * 50;
                                                ((TrayItem)items.get(i)).y = dropY - 50 - 50;
                                            }
                                        } else {
                                            if (edge < 0) {
                                                ((TrayItem)items.get(i)).x = 0 + (i - 6) * 50;
                                                ((TrayItem)items.get(i)).y = dropY - 50;
                                            } else if (dropX - 100 + 250 + 40 > 480) {
                                                int overflow = dropX - 100 + 250 + 40 - 480;
                                                ((TrayItem)items.get(i)).x = dropX - 100 - overflow + (i - 6) * 50;
                                                ((TrayItem)items.get(i)).y = dropY - 50;
                                            } else {
                                                ((TrayItem)items.get(i)).x = dropX - 25 - 100 + (i - 6) * 50;
                                                ((TrayItem)items.get(i)).y = dropY - 50;
                                            }
                                        }
                                    }
                                }
                                break;
                        }
                        
                        // The popup anchor is the tapped cell's own origin. It differs from dropX
                        // and dropY only when several cells share one id.
                        dialogX = ((Tile)cells.get(t)).col * 40;
                        dialogY = ((Tile)cells.get(t)).row * 40;
                        
                        // Sound 10 marks a pick that opened the tray; muting skips only the sound.
                        if (!soundMuted) {
                            GameSound.soundPlayer.play(10);
                        }
                        
                        // Ends the scan at the first cell that opens the tray, so no later cell
                        // can overwrite popupType or the layout.
                        break;
                    } else if (((Tile)cells.get(t)).type == 1) {
                        // A type-1 cell plays sound 13 and starts a flash at its centre. It
                        // neither opens the tray nor sets dragging.
                        if (!soundMuted) {
                            GameSound.soundPlayer.play(13);
                        }
                        
                        flashTimer = 1;
                        flashX = ((Tile)cells.get(t)).col * 40 + 20;
                        flashY = ((Tile)cells.get(t)).row * 40 + 20;
                    }
                }
            }
        } else {
            // Second tap while dragging. bonusReady is checked before boardPressed, so at most one
            // of the two handlers runs per tap.
            if (bonusReady) {
            
                // Each item is tested in turn, and both outcomes clear bonusReady and dragging, so
                // after this tap the next one picks a cell again.
                for (i = 0; i < items.size(); ++i) {
                    if (touchX > ((TrayItem)items.get(i)).x && touchX < ((TrayItem)items.get(i)).x + 40
                            && touchY > ((TrayItem)items.get(i)).y && touchY < ((TrayItem)items.get(i)).y + 40) {
                        
                        // Spawns the unit held by the tapped item.
                        spawnUnit(((TrayItem)items.get(i)).unit);
                        bonusReady = false;
                        dragging = false;
                    } else {
                        bonusReady = false;
                        dragging = false;
                        
                        if (!soundMuted) {
                            GameSound.soundPlayer.play(11);
                        }
                    }
                }
                
            } else if (boardPressed) {
            
                // Finds the popup's cell by the stored id and tests every cell with that id, not
                // just the first.
                for (i = 0; i < cells.size(); ++i) {
                    if (((Tile)cells.get(i)).id == popupType) {
                        // For ids 0, 12, 24 and 36, the sell region is the cell directly below and
                        // the upgrade region is the cell to the right.
                        if (popupType == 0 || popupType == 12 || popupType == 24
                                || popupType == 36) {
                            // The sell region below is the same column, one cell lower, with
                            // touchY between row*40 + 40 and row*40 + 80. For example, row 0
                            // accepts 40 < touchY < 80.
                            if (touchX > ((Tile)cells.get(i)).col * 40 && touchX < ((Tile)cells.get(i)).col * 40 + 40
                                    && touchY > ((Tile)cells.get(i)).row * 40 + 40 && touchY < ((Tile)cells.get(i)).row * 40 + 40 + 40) {
                                // After sellTower every popup and tray flag is cleared and
                                // pressTicks is reset, with sound 11, so the next tap picks a
                                // cell.
                                sellTower();
                                if (!soundMuted) {
                                    GameSound.soundPlayer.play(11);
                                }
                                
                                bonusReady = false;
                                dragging = false;
                                bonusFinished = false;
                                bonusActive = false;
                                pressTicks = 0;
                                boardPressed = false;
                            } else if (touchX > ((Tile)cells.get(i)).col * 40 + 40
                                    && touchX < ((Tile)cells.get(i)).col * 40 + 40 + 40
                                    && touchY > ((Tile)cells.get(i)).row * 40 && touchY < ((Tile)cells.get(i)).row * 40 + 40) {
                                // upgradeTower gets the same full reset, but with sound 10.
                                upgradeTower();
                                if (!soundMuted) {
                                    GameSound.soundPlayer.play(10);
                                }
                                
                                bonusReady = false;
                                dragging = false;
                                bonusFinished = false;
                                bonusActive = false;
                                pressTicks = 0;
                                boardPressed = false;
                            } else {
                                // A tap outside both regions sets bonusFinished and clears
                                // boardPressed but leaves dragging set. The following tap reaches
                                // neither handler here unless bonusReady or boardPressed has been
                                // set again.
                                bonusFinished = true;
                                boardPressed = false;
                            }
                        } else if (popupType == 48 || popupType == 60 || popupType == 72 || popupType == 84) {
                            // The sell region above spans row*40 - 40 < touchY < row*40 in the
                            // same column.
                            if (touchX > ((Tile)cells.get(i)).col * 40 && touchX < ((Tile)cells.get(i)).col * 40 + 40
                                    && touchY > ((Tile)cells.get(i)).row * 40 - 40 && touchY < ((Tile)cells.get(i)).row * 40) {
                                sellTower();
                                if (!soundMuted) {
                                    GameSound.soundPlayer.play(11);
                                }
                                
                                bonusReady = false;
                                dragging = false;
                                bonusFinished = false;
                                bonusActive = false;
                                pressTicks = 0;
                                boardPressed = false;
                            } else if (touchX > ((Tile)cells.get(i)).col * 40 + 40
                                    && touchX < ((Tile)cells.get(i)).col * 40 + 40 + 40
                                    && touchY > ((Tile)cells.get(i)).row * 40 && touchY < ((Tile)cells.get(i)).row * 40 + 40) {
                                upgradeTower();
                                if (!soundMuted) {
                                    GameSound.soundPlayer.play(10);
                                }
                                
                                bonusReady = false;
                                dragging = false;
                                bonusFinished = false;
                                bonusActive = false;
                                pressTicks = 0;
                                boardPressed = false;
                            } else {
                                bonusFinished = true;
                                boardPressed = false;
                            }
                        } else if (popupType == 11 || popupType == 23 || popupType == 35 || popupType == 47) {
                            if (touchX > ((Tile)cells.get(i)).col * 40 && touchX < ((Tile)cells.get(i)).col * 40 + 40
                                    && touchY > ((Tile)cells.get(i)).row * 40 + 40 && touchY < ((Tile)cells.get(i)).row * 40 + 40 + 40) {
                                sellTower();
                                if (!soundMuted) {
                                    GameSound.soundPlayer.play(11);
                                }
                                
                                bonusReady = false;
                                dragging = false;
                                bonusFinished = false;
                                bonusActive = false;
                                pressTicks = 0;
                                boardPressed = false;
                            } else if (touchX > ((Tile)cells.get(i)).col * 40 - 40
                                    && touchX < ((Tile)cells.get(i)).col * 40
                                    && touchY > ((Tile)cells.get(i)).row * 40 && touchY < ((Tile)cells.get(i)).row * 40 + 40) {
                                // The upgrade region to the left spans col*40 - 40 < touchX <
                                // col*40 on the cell's own row.
                                upgradeTower();
                                if (!soundMuted) {
                                    GameSound.soundPlayer.play(10);
                                }
                                
                                bonusReady = false;
                                dragging = false;
                                bonusFinished = false;
                                bonusActive = false;
                                pressTicks = 0;
                                boardPressed = false;
                            } else {
                                bonusFinished = true;
                                boardPressed = false;
                            }
                        } else if (popupType == 59 || popupType == 71 || popupType == 83 || popupType == 95) {
                            if (touchX > ((Tile)cells.get(i)).col * 40 && touchX < ((Tile)cells.get(i)).col * 40 + 40
                                    && touchY > ((Tile)cells.get(i)).row * 40 - 40 && touchY < ((Tile)cells.get(i)).row * 40) {
                                sellTower();
                                if (!soundMuted) {
                                    GameSound.soundPlayer.play(11);
                                }

                                bonusReady = false;
                                dragging = false;
                                bonusFinished = false;
                                bonusActive = false;
                                pressTicks = 0;
                                boardPressed = false;
                            } else if (touchX > ((Tile)cells.get(i)).col * 40 - 40
                                    && touchX < ((Tile)cells.get(i)).col * 40
                                    && touchY > ((Tile)cells.get(i)).row * 40 && touchY < ((Tile)cells.get(i)).row * 40 + 40) {
                                upgradeTower();
                                if (!soundMuted) {
                                    GameSound.soundPlayer.play(10);
                                }

                                bonusReady = false;
                                dragging = false;
                                bonusFinished = false;
                                bonusActive = false;
                                pressTicks = 0;
                                boardPressed = false;
                            } else {
                                bonusFinished = true;
                                boardPressed = false;
                            }
                        } else {
                            // For every other id, both regions sit on the cell's row: sell to the
                            // left, upgrade to the right. For example, col 5, row 3 puts sell at
                            // 160 < touchX < 200 and upgrade at 240 < touchX < 280, both with 120
                            // < touchY < 160.
                            if (touchX > ((Tile)cells.get(i)).col * 40 - 40 && touchX < ((Tile)cells.get(i)).col * 40
                                    && touchY > ((Tile)cells.get(i)).row * 40 && touchY < ((Tile)cells.get(i)).row * 40 + 40) {
                                sellTower();
                                if (!soundMuted) {
                                    GameSound.soundPlayer.play(11);
                                }
                                
                                bonusReady = false;
                                dragging = false;
                                bonusFinished = false;
                                bonusActive = false;
                                pressTicks = 0;
                                boardPressed = false;
                            } else if (touchX > ((Tile)cells.get(i)).col * 40 + 40
                                    && touchX < ((Tile)cells.get(i)).col * 40 + 40 + 40
                                    && touchY > ((Tile)cells.get(i)).row * 40 && touchY < ((Tile)cells.get(i)).row * 40 + 40) {
                                // Upgrade to the right of the cell, followed by the same full
                                // reset as a sell.
                                upgradeTower();
                                if (!soundMuted) {
                                    GameSound.soundPlayer.play(10);
                                }
                                
                                bonusReady = false;
                                dragging = false;
                                bonusFinished = false;
                                bonusActive = false;
                                pressTicks = 0;
                                boardPressed = false;
                            } else {
                                // A miss leaves dragging set, as in the other placements.
                                bonusFinished = true;
                                boardPressed = false;
                            }
                        }
                    }
                }
                
            }
        }
    }
}

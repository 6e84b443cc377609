/*
 * Holds the state of one battle board and handles three player actions on placed towers: upgrading
 * (or, at the top level, using a special action), selling, and tapping enemies to select them. A
 * unit is matched to the open popup by comparing its hp field with popupType, so popupType must
 * hold a unit's hp value before upgradeTower or sellTower runs. Gold is a static balance that
 * upgrades debit and sales credit. Each game-ending path sets gameOver, writes _Project.stage and
 * calls sendUiMessage.
 */
package RalriNo.ProjectA16.battle;
import android.graphics.Bitmap;
import com.game.engine.ui.Button;
import java.util.ArrayList;

public final class BattleScreen {
    /**
     * Identifies the unit the popup acts on; upgradeTower and sellTower both pick the unit whose
     * hp equals this value.
     */
    public int popupType;
    public boolean dragging;
    public int touchX;
    public int touchY;
    public boolean soundMuted;
    public boolean canAct;
    public boolean busy;
    public boolean bonusReady;
    public boolean gameOver;
    private boolean aborted;
    public boolean active;
    public ArrayList pendingSpawns;
    public ArrayList cells;
    public ArrayList enemies;
    /**
     * Static, so every BattleScreen instance shares one balance.
     */
    public static int gold;
    /**
     * Raised by upgradeTower when another alive unit of the same kind exists; any nonzero value
     * sends the special action to the stage 3 ending.
     */
    public int duplicateCount;
    GameContext controller;
    public ArrayList units;
    public Bitmap icon;
    public Button actionButton;
    public Button cursorSprite;
    public boolean extraFlag;
    public Bitmap[] frames;
    public boolean boardPressed;

    public Bitmap background3;


    /**
     * Each upgrade costs upgradeCosts[kind][stepCount + 1]; for example, a kind 1 unit at
     * stepCount 0 pays upgradeCosts[1][1] and moves to stepCount 1. A stepCount of 2 is the top
     * level.
     */
    private void upgradeTower() {
        for (int i = 0; i < units.size(); i++) {
            if (((Actor) units.get(i)).hp == popupType) {
                if (((Actor) units.get(i)).stepCount != 2) {
                    // When gold is short, nothing changes and the loop moves on to the next unit.
                    if (gold >= Config.upgradeCosts[((Actor) units.get(i)).kind][((Actor) units.get(i)).stepCount + 1]) {
                        gold = gold - Config.upgradeCosts[((Actor) units.get(i)).kind][((Actor) units.get(i)).stepCount + 1];
                        ((Actor) units.get(i)).padding = 0;
                        ((Actor) units.get(i)).timer = 0;
                        ((Actor) units.get(i)).stepCount++;
                        ((Actor) units.get(i)).bodySprite.dirty = true;
                        ((Actor) units.get(i)).bodySprite.setPosition(((Actor) units.get(i)).dirX, ((Actor) units.get(i)).dirY + 5);
                        ((Actor) units.get(i)).bodySprite.setFrame(0);
                        // Returning here stops the scan after the first unit that upgrades.
                        if (!soundMuted) {GameContext.soundManager.playSound(15);}
                        return;
                    }
                } else if (((Actor) units.get(i)).stepCount == 2 && !((Actor) units.get(i)).alive && !busy) {
                    // Tower at max level: try to use one of the remaining special actions
                    if (controller.enabled) {
                        // Outcomes: with the controller disabled, stage 2 ends the game; with no
                        // uses left, stage 4 does; if a duplicate is found, stage 3 does;
                        // otherwise one use is spent.
                        if (controller.remaining <= 0) {
                            if (!busy) {
                                gameOver = true;
                                _Project.stage = 4;
                                _Project.instance.sendUiMessage();
                            }
                        } else {
                            // The scan also visits unit i itself, but unit i is known not to be
                            // alive here, so it never counts as its own duplicate.
                            if (!controller.allowDuplicates) {
                                for (int j = 0; j < units.size(); j++) {
                                    if (((Actor) units.get(j)).kind == ((Actor) units.get(i)).kind && ((Actor) units.get(j)).alive) {
                                        duplicateCount++;
                                        break;
                                    }
                                }
                            }
                            if (duplicateCount == 0) {
                                // Spends one use and shows the unit, then clears canAct,
                                // bonusReady and dragging so the current interaction stops.
                                controller.remaining--;
                                ((Actor) units.get(i)).visible = true;
                                aborted = true;
                                ((Actor) units.get(i)).shadowSprite.setFrame(0);
                                ((Actor) units.get(i)).effectSprite.setFrame(0);
                                canAct = false;
                                bonusReady = false;
                                dragging = false;
                                // Calling removeAll with the list itself as the argument empties
                                // pendingSpawns.
                                pendingSpawns.removeAll(pendingSpawns);
                                return;
                            } else {
                                gameOver = true;
                                _Project.stage = 3;
                                _Project.instance.sendUiMessage();
                            }
                        }
                    } else {
                        gameOver = true;
                        _Project.stage = 2;
                        _Project.instance.sendUiMessage();
                    }
                }
            }
        }
    }


    /**
     * The refund is half of each level's cost from 0 up to stepCount, using integer division per
     * level; for example, costs 50 and 30 at stepCount 1 give back 25 + 15 = 40.
     */
    private void sellTower() {
        for (int i = 0; i < units.size(); i++) {
            if (((Actor) units.get(i)).hp == popupType) {
                // Refund half the cost of every level bought so far
                for (int j = 0; j <= ((Actor) units.get(i)).stepCount; j++) {
                    gold = gold + Config.upgradeCosts[((Actor) units.get(i)).kind][j] / 2;
                }
                // Clears solid on the first tile whose index equals the unit's hp.
                for (int j = 0; j < cells.size(); j++) {
                    if (((Tile) cells.get(j)).index == ((Actor) units.get(i)).hp) {
                        ((Tile) cells.get(j)).solid = 0;
                        break;
                    }
                }
                // Moves cursorSprite to the sold tower's position and redraws it from frame 0.
                cursorSprite.setPosition(((Actor) units.get(i)).dirX, ((Actor) units.get(i)).dirY);
                cursorSprite.dirty = true;
                cursorSprite.setFrame(0);
                // Removes only the first enemy that is in state 3, sits on this unit's column and
                // has this unit as its owner.
                for (int j = 0; j < enemies.size(); j++) {
                    if (((Enemy) enemies.get(j)).state == 3 && ((Enemy) enemies.get(j)).column == ((Actor) units.get(i)).posX && ((Enemy) enemies.get(j)).ownerId == ((Actor) units.get(i)).hp) {
                        enemies.remove(j);
                        break;
                    }
                }
                // The unit is removed only after every read of units.get(i) above, and the return
                // that follows keeps the loop from running on shifted indices.
                units.remove(i);
                return;
            }
        }
    }

    /**
     * Acts only while the controller is not running. SYSTEM_EXIT is sent at most once, because
     * gameOver is checked before it is set.
     */
    private void exitGame() {
        if (!controller.running) {
            busy = false;
            bonusReady = false;
            boardPressed = false;
            if (!gameOver) {_Project.instance.handleSystemCommand("SYSTEM_EXIT");}
            gameOver = true;
        }
    }

    /**
     * Hit test: the sprite's x is its horizontal centre and its y is its bottom edge, so the box
     * spans width/2 on each side and height above y. Only enemies in state 0 respond, and nothing
     * happens while dragging.
     */
    private void handleTouch() {
        if (!dragging) {
            for (int i = 0; i < enemies.size(); i++){
                if (((Enemy)(enemies.get(i))).state == 0 && touchX > ((Enemy)(enemies.get(i))).sprite.x - ((Enemy)(enemies.get(i))).sprite.width()/2 && touchX < ((Enemy)(enemies.get(i))).sprite.x + ((Enemy)(enemies.get(i))).sprite.width()/2 && touchY > ((Enemy)(enemies.get(i))).sprite.y - ((Enemy)(enemies.get(i))).sprite.height() && touchY < ((Enemy)(enemies.get(i))).sprite.y){
                    if (((Enemy)(enemies.get(i))).selected){
                        ((Enemy)(enemies.get(i))).selected = false;
                        // Both toggle branches reset the touch to -1 and clear every unit's
                        // skillList, width and flipped.
                        touchX = -1;
                        touchY = -1;
                        for (int j = 0; j < units.size(); j++){
                            ((Actor) units.get(j)).skillList.removeAll(((Actor) units.get(j)).skillList);
                            ((Actor)units.get(j)).width = -1;
                            ((Actor)units.get(j)).flipped = false;
                        }
                    } else {
                        ((Enemy)(enemies.get(i))).selected = true;
                        touchX = -1;
                        touchY = -1;
                        for (int j = 0; j < units.size(); j++){
                            ((Actor) units.get(j)).skillList.removeAll(((Actor) units.get(j)).skillList);
                            ((Actor)units.get(j)).width = -1;
                            ((Actor)units.get(j)).flipped = false;
                        }
                    }
                    // Only one enemy can be selected at a time
                    for (int j = 0; j < enemies.size(); j++){
                        // The j != i check keeps the enemy just toggled, so at most one enemy in
                        // state 0 stays selected.
                        if (((Enemy)(enemies.get(j))).state == 0 && j != i){
                            ((Enemy)(enemies.get(j))).selected = false;
                        }
                    }
                }
            }
        }
    }
}

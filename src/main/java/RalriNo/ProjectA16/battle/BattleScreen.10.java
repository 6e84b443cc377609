/*
 * Holds the battle's shared lists of units, enemies, bullets and effects, plus a few bitmaps and a
 * button, and resolves bullet hits each time updateBullets runs. For every bullet it takes the
 * damage from Config.damage by the bullet's kind and level, then branches on the kind to test the
 * bullet against enemies whose side is 0. A hit lowers the enemy's hp and sets its hit flag and
 * timer. It may also set a status flag, spread to nearby enemies, and move or record the sprites
 * of units whose posX equals the bullet's column. The lists are raw, so each element is cast to
 * Bullet, Enemy or Actor where it is used.
 */
package RalriNo.ProjectA16.battle;
import android.graphics.Bitmap;
import com.game.engine.ui.Button;
import java.util.ArrayList;

/**
 * Battle screen - holds units, enemies, bullets and effects
 */
public final class BattleScreen {

    /**
     * Bitmaps kept with the screen; updateBullets does not read them.
     */
    public Bitmap icon,bitmapT,crossIcon;

    /**
     * Raw list whose elements are cast to Actor. A unit is matched to a bullet when its posX
     * equals the bullet's column, and most kinds also need its state to be 0.
     */
    public ArrayList units;
    /**
     * Raw list whose elements are cast to Enemy. Only entries with side 0 are ever tested or
     * damaged below. Several kinds also need the enemy's id to equal the bullet's lane.
     */
    public ArrayList enemies;
    /**
     * Raw list of Bullet objects, read and shrunk in place by updateBullets. An element of any
     * other type would throw ClassCastException at the first cast.
     */
    public ArrayList bullets2;
    /**
     * Raw list that bullet kind 8 empties completely once its sprite animation finishes.
     */
    public ArrayList effects2;

    /**
     * Bitmap and button kept with the screen; updateBullets does not use them.
     */
    public Bitmap background3;
    public Button actionButton;

    /**
     * Checks every bullet against the enemies and applies damage and status effects by bullet kind.
     */
    private void updateBullets() {
        // Walks the bullets by index and re-reads bullets2.size() on each pass, because many
        // branches remove the current bullet while the loop is running. An empty list skips the
        // method body entirely.
        for (int i = 0; i < bullets2.size(); i++) {
            // The base damage is looked up as Config.damage[kind][level]. kind and level must be
            // valid indices into that table, or the lookup throws ArrayIndexOutOfBoundsException.
            int damage;
            if (((Bullet) bullets2.get(i)).upgraded) {
                // An upgraded bullet divides before it multiplies, so integer truncation happens
                // first. For example, 30 becomes 30 / 3 * 4 = 40, and 31 also gives 10 * 4 = 40,
                // not 41.
                damage = Config.damage[((Bullet) bullets2.get(i)).kind][((Bullet) bullets2.get(i)).level] / 3 * 4;
            } else {
                damage = Config.damage[((Bullet) bullets2.get(i)).kind][((Bullet) bullets2.get(i)).level];
            }
            // Each kind has its own hit rule. Kinds 0, 1, 3, 4 and 7 are removed on their first
            // hit, and kinds 2 and 6 pass through enemies. Kinds 5, 8, 9, 10 and 11 act on the
            // bullet sprite's state and are removed once the sprite reports it is finished.
            switch (((Bullet) bullets2.get(i)).kind) {
                // Kind 0 does single-target damage to an enemy in the bullet's lane.
                case 0:
                    for (int k = 0; k < enemies.size(); k++) {
                        // Coarse pre-test: the enemy must have side 0, its id must equal the
                        // bullet's lane, and the bullet x must be at or past the enemy's left edge
                        // minus half its width.
                        if (((Enemy) enemies.get(k)).side == 0 && ((Enemy) enemies.get(k)).id == ((Bullet) bullets2.get(i)).lane
                                && ((Bullet) bullets2.get(i)).sprite.getX() >= ((Enemy) enemies.get(k)).bounds.left() - ((Enemy) enemies.get(k)).bounds.width() / 2) {
                            // bulletX and enemyX are cached only to shorten the right-edge test
                            // that follows.
                            int bulletX = ((Bullet) bullets2.get(i)).sprite.getX();
                            int enemyX = ((Enemy) enemies.get(k)).bounds.left();
                            // All the bounds apply together, so the hit box is x in [max(left -
                            // width/2, left - 10), min(left + width/2, left + 10)] and y in
                            // [max(top - height, top - 30), top]. For left 100, width 40, top 200
                            // and height 50, that gives x 90..110 and y 170..200.
                            if (bulletX <= ((Enemy) enemies.get(k)).bounds.width() / 2 + enemyX
                                    && ((Bullet) bullets2.get(i)).sprite.getY() >= ((Enemy) enemies.get(k)).bounds.top() - ((Enemy) enemies.get(k)).bounds.height()
                                    && ((Bullet) bullets2.get(i)).sprite.getY() <= ((Enemy) enemies.get(k)).bounds.top()
                                    && ((Bullet) bullets2.get(i)).sprite.getX() >= ((Enemy) enemies.get(k)).bounds.left() - 10
                                    && ((Bullet) bullets2.get(i)).sprite.getX() <= ((Enemy) enemies.get(k)).bounds.left() + 10
                                    && ((Bullet) bullets2.get(i)).sprite.getY() >= ((Enemy) enemies.get(k)).bounds.top() - 30
                                    && ((Bullet) bullets2.get(i)).sprite.getY() <= ((Enemy) enemies.get(k)).bounds.top() + 10) {
                                ((Enemy) enemies.get(k)).hp -= damage;
                                ((Enemy) enemies.get(k)).hit = true;
                                ((Enemy) enemies.get(k)).hitTimer = 0;
                                // Every unit in the bullet's column with state 0 has its main
                                // sprite shown and moved to the enemy's left edge, 40 above its
                                // top, with the frame reset to 0. The unit's height field is set
                                // to the enemy's id.
                                for (int n = 0; n < units.size(); n++) {
                                    if (((Actor) units.get(n)).state == 0 && ((Actor) units.get(n)).posX == ((Bullet) bullets2.get(i)).column) {
                                        // The sprite is made visible here because it may still be
                                        // hidden.
                                        if (!((Actor) units.get(n)).mainSprite.isVisible()) {
                                            ((Actor) units.get(n)).mainSprite.setVisible(true);
                                        }
                                        ((Actor) units.get(n)).mainSprite.setPosition(((Enemy) enemies.get(k)).bounds.left(), ((Enemy) enemies.get(k)).bounds.top() - 40);
                                        ((Actor) units.get(n)).mainSprite.setFrame(0);
                                        ((Actor) units.get(n)).height = ((Enemy) enemies.get(k)).id;
                                    }
                                }
                                // After the removal, bullets2.get(i) no longer refers to this
                                // bullet. The break ends the enemy scan so the removed bullet is
                                // not tested against any more enemies.
                                bullets2.remove(i);
                                break;
                            }
                        }
                    }
                    // Leaves the switch whether or not any enemy was hit. A bullet that missed
                    // stays in the list for later calls.
                    break;
                // Kind 1 uses the same hit box as kind 0 and also slows the enemy. It only targets
                // enemies whose progress is below 100.
                case 1:
                    for (int k = 0; k < enemies.size(); k++) {
                        // The progress < 100 test excludes enemies whose progress has reached 100
                        // or more, so they cannot be hit by this kind.
                        if (((Enemy) enemies.get(k)).side == 0 && ((Enemy) enemies.get(k)).id == ((Bullet) bullets2.get(i)).lane
                                && ((Enemy) enemies.get(k)).progress < 100
                                && ((Bullet) bullets2.get(i)).sprite.getX() >= ((Enemy) enemies.get(k)).bounds.left() - ((Enemy) enemies.get(k)).bounds.width() / 2) {
                            // The hit box matches kind 0.
                            int bulletX = ((Bullet) bullets2.get(i)).sprite.getX();
                            int enemyX = ((Enemy) enemies.get(k)).bounds.left();
                            // On a hit, slowed is set and slowTimer restarts at 0 before the
                            // damage is applied.
                            if (bulletX <= ((Enemy) enemies.get(k)).bounds.width() / 2 + enemyX
                                    && ((Bullet) bullets2.get(i)).sprite.getY() >= ((Enemy) enemies.get(k)).bounds.top() - ((Enemy) enemies.get(k)).bounds.height()
                                    && ((Bullet) bullets2.get(i)).sprite.getY() <= ((Enemy) enemies.get(k)).bounds.top()
                                    && ((Bullet) bullets2.get(i)).sprite.getX() >= ((Enemy) enemies.get(k)).bounds.left() - 10
                                    && ((Bullet) bullets2.get(i)).sprite.getX() <= ((Enemy) enemies.get(k)).bounds.left() + 10
                                    && ((Bullet) bullets2.get(i)).sprite.getY() >= ((Enemy) enemies.get(k)).bounds.top() - 30
                                    && ((Bullet) bullets2.get(i)).sprite.getY() <= ((Enemy) enemies.get(k)).bounds.top() + 10) {
                                ((Enemy) enemies.get(k)).slowed = true;
                                ((Enemy) enemies.get(k)).slowTimer = 0;
                                ((Enemy) enemies.get(k)).hp -= damage;
                                ((Enemy) enemies.get(k)).hit = true;
                                ((Enemy) enemies.get(k)).hitTimer = 0;
                                // Same unit update as kind 0, except the sprite sits only 20 above
                                // the enemy's top.
                                for (int n = 0; n < units.size(); n++) {
                                    if (((Actor) units.get(n)).state == 0 && ((Actor) units.get(n)).posX == ((Bullet) bullets2.get(i)).column) {
                                        if (!((Actor) units.get(n)).mainSprite.isVisible()) {
                                            ((Actor) units.get(n)).mainSprite.setVisible(true);
                                        }
                                        ((Actor) units.get(n)).mainSprite.setPosition(((Enemy) enemies.get(k)).bounds.left(), ((Enemy) enemies.get(k)).bounds.top() - 20);
                                        ((Actor) units.get(n)).mainSprite.setFrame(0);
                                        ((Actor) units.get(n)).height = ((Enemy) enemies.get(k)).id;
                                    }
                                }
                                // Removes the bullet and stops scanning enemies for it.
                                bullets2.remove(i);
                                break;
                            }
                        }
                    }
                    break;
                // Kind 2 passes through enemies. It has no lane check and no removal, so one
                // bullet can damage several enemies as it travels.
                case 2:
                    for (int k = 0; k < enemies.size(); k++) {
                        // Only side and the left-edge bound are checked here. Any side-0 enemy
                        // along the path qualifies.
                        if (((Enemy) enemies.get(k)).side == 0
                                && ((Bullet) bullets2.get(i)).sprite.getX() >= ((Enemy) enemies.get(k)).bounds.left() - ((Enemy) enemies.get(k)).bounds.width() / 2) {
                            // The hit box uses only the enemy's width and height bounds, with none
                            // of the tighter ±10 and -30/+10 limits.
                            int bulletX = ((Bullet) bullets2.get(i)).sprite.getX();
                            int enemyX = ((Enemy) enemies.get(k)).bounds.left();
                            // lastHitId blocks hitting the same enemy id twice in a row. After
                            // hitting id 3, overlapping id 3 again is skipped, but once id 5 is
                            // hit, id 3 can be hit again.
                            if (bulletX <= ((Enemy) enemies.get(k)).bounds.width() / 2 + enemyX
                                    && ((Bullet) bullets2.get(i)).sprite.getY() >= ((Enemy) enemies.get(k)).bounds.top() - ((Enemy) enemies.get(k)).bounds.height()
                                    && ((Bullet) bullets2.get(i)).sprite.getY() <= ((Enemy) enemies.get(k)).bounds.top()
                                    && ((Bullet) bullets2.get(i)).lastHitId != ((Enemy) enemies.get(k)).id) {
                                ((Bullet) bullets2.get(i)).lastHitId = ((Enemy) enemies.get(k)).id;
                                ((Enemy) enemies.get(k)).hp -= damage;
                                ((Enemy) enemies.get(k)).hit = true;
                                ((Enemy) enemies.get(k)).hitTimer = 0;
                                // Every unit in the column whose kind is 2 gets a new Cell for
                                // this hit, whatever its state. The Cell is built from the unit's
                                // main sprite and the enemy's id.
                                for (int n = 0; n < units.size(); n++) {
                                    if (((Actor) units.get(n)).posX == ((Bullet) bullets2.get(i)).column && ((Actor) units.get(n)).kind == 2) {
                                        // The cell's sprite is made visible before the cell goes
                                        // into the unit's targetList.
                                        Cell cell = new Cell(((Actor) units.get(n)).mainSprite, ((Enemy) enemies.get(k)).id);
                                        cell.sprite.setVisible(true);
                                        ((Actor) units.get(n)).targetList.add(cell);
                                    }
                                }
                            }
                        }
                    }
                    break;
                // Kind 3 does single-target damage with the kind 0 hit box, then splashes the same
                // damage onto nearby enemies.
                case 3:
                    for (int k = 0; k < enemies.size(); k++) {
                        // Like kind 1, kind 3 needs the lane match and progress < 100.
                        if (((Enemy) enemies.get(k)).side == 0 && ((Enemy) enemies.get(k)).id == ((Bullet) bullets2.get(i)).lane
                                && ((Enemy) enemies.get(k)).progress < 100
                                && ((Bullet) bullets2.get(i)).sprite.getX() >= ((Enemy) enemies.get(k)).bounds.left() - ((Enemy) enemies.get(k)).bounds.width() / 2) {
                            // The hit box is the same as kind 0.
                            int bulletX = ((Bullet) bullets2.get(i)).sprite.getX();
                            int enemyX = ((Enemy) enemies.get(k)).bounds.left();
                            if (bulletX <= ((Enemy) enemies.get(k)).bounds.width() / 2 + enemyX
                                    && ((Bullet) bullets2.get(i)).sprite.getY() >= ((Enemy) enemies.get(k)).bounds.top() - ((Enemy) enemies.get(k)).bounds.height()
                                    && ((Bullet) bullets2.get(i)).sprite.getY() <= ((Enemy) enemies.get(k)).bounds.top()
                                    && ((Bullet) bullets2.get(i)).sprite.getX() >= ((Enemy) enemies.get(k)).bounds.left() - 10
                                    && ((Bullet) bullets2.get(i)).sprite.getX() <= ((Enemy) enemies.get(k)).bounds.left() + 10
                                    && ((Bullet) bullets2.get(i)).sprite.getY() >= ((Enemy) enemies.get(k)).bounds.top() - 30
                                    && ((Bullet) bullets2.get(i)).sprite.getY() <= ((Enemy) enemies.get(k)).bounds.top() + 10) {
                                ((Enemy) enemies.get(k)).hp -= damage;
                                ((Enemy) enemies.get(k)).hit = true;
                                ((Enemy) enemies.get(k)).hitTimer = 0;
                                // Moves the sprites of units in the column to the struck enemy, 40
                                // above its top, as in kind 0.
                                for (int n = 0; n < units.size(); n++) {
                                    if (((Actor) units.get(n)).state == 0 && ((Actor) units.get(n)).posX == ((Bullet) bullets2.get(i)).column) {
                                        if (!((Actor) units.get(n)).mainSprite.isVisible()) {
                                            ((Actor) units.get(n)).mainSprite.setVisible(true);
                                        }
                                        ((Actor) units.get(n)).mainSprite.setPosition(((Enemy) enemies.get(k)).bounds.left(), ((Enemy) enemies.get(k)).bounds.top() - 40);
                                        ((Actor) units.get(n)).mainSprite.setFrame(0);
                                        ((Actor) units.get(n)).height = ((Enemy) enemies.get(k)).id;
                                    }
                                }
                                // splash damage to enemies close to the one hit
                                for (int other = 0; other < enemies.size(); other++) {
                                    // The neighbor test uses open intervals of ±50 on both left
                                    // and top. An enemy whose left is exactly 50 away is not
                                    // splashed. Splashed enemies get no lane or progress check,
                                    // and each takes the full damage, not a share.
                                    if (((Enemy) enemies.get(other)).side == 0 && other != k
                                            && ((Enemy) enemies.get(other)).bounds.left() > ((Enemy) enemies.get(k)).bounds.left() - 50
                                            && ((Enemy) enemies.get(other)).bounds.left() < ((Enemy) enemies.get(k)).bounds.left() + 50
                                            && ((Enemy) enemies.get(other)).bounds.top() > ((Enemy) enemies.get(k)).bounds.top() - 50
                                            && ((Enemy) enemies.get(other)).bounds.top() < ((Enemy) enemies.get(k)).bounds.top() + 50) {
                                        ((Enemy) enemies.get(other)).hp -= damage;
                                        ((Enemy) enemies.get(other)).hit = true;
                                        ((Enemy) enemies.get(other)).hitTimer = 0;
                                    }
                                }
                                // The bullet is removed only after the splash loop, because that
                                // loop still compares against enemy k.
                                bullets2.remove(i);
                                break;
                            }
                        }
                    }
                    break;
                // Kind 4 is like kind 3, but the struck enemy and every splashed enemy are also
                // stunned.
                case 4:
                    for (int k = 0; k < enemies.size(); k++) {
                        // Needs a lane match and progress < 100 before the box test.
                        if (((Enemy) enemies.get(k)).side == 0 && ((Enemy) enemies.get(k)).id == ((Bullet) bullets2.get(i)).lane
                                && ((Enemy) enemies.get(k)).progress < 100
                                && ((Bullet) bullets2.get(i)).sprite.getX() >= ((Enemy) enemies.get(k)).bounds.left() - ((Enemy) enemies.get(k)).bounds.width() / 2) {
                            // The hit box is the same as kind 0.
                            int bulletX = ((Bullet) bullets2.get(i)).sprite.getX();
                            int enemyX = ((Enemy) enemies.get(k)).bounds.left();
                            // On a hit, stunned is set and stunTimer resets to 0 before the damage
                            // is applied.
                            if (bulletX <= ((Enemy) enemies.get(k)).bounds.width() / 2 + enemyX
                                    && ((Bullet) bullets2.get(i)).sprite.getY() >= ((Enemy) enemies.get(k)).bounds.top() - ((Enemy) enemies.get(k)).bounds.height()
                                    && ((Bullet) bullets2.get(i)).sprite.getY() <= ((Enemy) enemies.get(k)).bounds.top()
                                    && ((Bullet) bullets2.get(i)).sprite.getX() >= ((Enemy) enemies.get(k)).bounds.left() - 10
                                    && ((Bullet) bullets2.get(i)).sprite.getX() <= ((Enemy) enemies.get(k)).bounds.left() + 10
                                    && ((Bullet) bullets2.get(i)).sprite.getY() >= ((Enemy) enemies.get(k)).bounds.top() - 30
                                    && ((Bullet) bullets2.get(i)).sprite.getY() <= ((Enemy) enemies.get(k)).bounds.top() + 10) {
                                ((Enemy) enemies.get(k)).stunned = true;
                                ((Enemy) enemies.get(k)).stunTimer = 0;
                                ((Enemy) enemies.get(k)).hp -= damage;
                                ((Enemy) enemies.get(k)).hit = true;
                                ((Enemy) enemies.get(k)).hitTimer = 0;
                                // The unit sprite update is the same as kind 0.
                                for (int n = 0; n < units.size(); n++) {
                                    if (((Actor) units.get(n)).state == 0 && ((Actor) units.get(n)).posX == ((Bullet) bullets2.get(i)).column) {
                                        if (!((Actor) units.get(n)).mainSprite.isVisible()) {
                                            ((Actor) units.get(n)).mainSprite.setVisible(true);
                                        }
                                        ((Actor) units.get(n)).mainSprite.setPosition(((Enemy) enemies.get(k)).bounds.left(), ((Enemy) enemies.get(k)).bounds.top() - 40);
                                        ((Actor) units.get(n)).mainSprite.setFrame(0);
                                        ((Actor) units.get(n)).height = ((Enemy) enemies.get(k)).id;
                                    }
                                }
                                // splash stun and damage to enemies close to the one hit
                                for (int other = 0; other < enemies.size(); other++) {
                                    // Uses the same ±50 open window as kind 3. Neighbors receive
                                    // the stun, its timer reset and the full damage.
                                    if (((Enemy) enemies.get(other)).side == 0 && other != k
                                            && ((Enemy) enemies.get(other)).bounds.left() > ((Enemy) enemies.get(k)).bounds.left() - 50
                                            && ((Enemy) enemies.get(other)).bounds.left() < ((Enemy) enemies.get(k)).bounds.left() + 50
                                            && ((Enemy) enemies.get(other)).bounds.top() > ((Enemy) enemies.get(k)).bounds.top() - 50
                                            && ((Enemy) enemies.get(other)).bounds.top() < ((Enemy) enemies.get(k)).bounds.top() + 50) {
                                        ((Enemy) enemies.get(other)).stunned = true;
                                        ((Enemy) enemies.get(other)).stunTimer = 0;
                                        ((Enemy) enemies.get(other)).hp -= damage;
                                        ((Enemy) enemies.get(other)).hit = true;
                                        ((Enemy) enemies.get(other)).hitTimer = 0;
                                    }
                                }
                                // Removes the bullet after the splash and stops scanning enemies
                                // for it.
                                bullets2.remove(i);
                                break;
                            }
                        }
                    }
                    break;
                // Kind 5 does nothing while its sprite is in any state other than 3. In state 3 it
                // damages every side-0 enemy within range of each unit in its column.
                case 5:
                    // When state is 3, the break at the end of this block leaves the switch, so
                    // the finished check below is skipped on that call.
                    if (((Bullet) bullets2.get(i)).sprite.getState() == 3) {
                        // Every unit whose posX equals the bullet's column acts as an origin,
                        // whatever its state, using its dirX and dirY as the point measured from.
                        for (int n = 0; n < units.size(); n++) {
                            if (((Actor) units.get(n)).posX == ((Bullet) bullets2.get(i)).column) {
                                // Each enemy's distance field is overwritten here. The last unit
                                // to measure an enemy decides the stored value.
                                for (int k = 0; k < enemies.size(); k++) {
                                    if (((Enemy) enemies.get(k)).side == 0) {
                                        // The point aimed at depends on the unit's side of the
                                        // enemy. If dirX >= left it uses left + width/2, otherwise
                                        // left - width/2. If dirY >= top it uses top, otherwise
                                        // top - 30.
                                        if (((Actor) units.get(n)).dirX >= ((Enemy) enemies.get(k)).bounds.left()) {
                                            if (((Actor) units.get(n)).dirY >= ((Enemy) enemies.get(k)).bounds.top()) {
                                                Enemy enemy = (Enemy) enemies.get(k);
                                                int unitX = ((Actor) units.get(n)).dirX;
                                                int enemyX = ((Enemy) enemies.get(k)).bounds.left();
                                                // For example, a unit at (130, 220) and an enemy
                                                // with left 100, width 40 and top 200 give the point
                                                // (120, 200), so the distance is sqrt(10² + 20²) ≈
                                                // 22.4.
                                                enemy.distance = (float) Math.sqrt(Math.pow(unitX - (((Enemy) enemies.get(k)).bounds.width() / 2 + enemyX), 2.0)
                                                        + Math.pow(((Actor) units.get(n)).dirY - ((Enemy) enemies.get(k)).bounds.top(), 2.0));
                                            } else {
                                                Enemy enemy = (Enemy) enemies.get(k);
                                                int unitX = ((Actor) units.get(n)).dirX;
                                                int enemyX = ((Enemy) enemies.get(k)).bounds.left();
                                                // The unit is above the enemy here, so the y offset
                                                // is measured to top - 30.
                                                enemy.distance = (float) Math.sqrt(Math.pow(unitX - (((Enemy) enemies.get(k)).bounds.width() / 2 + enemyX), 2.0)
                                                        + Math.pow(((Actor) units.get(n)).dirY - (((Enemy) enemies.get(k)).bounds.top() - 30), 2.0));
                                            }
                                        } else if (((Actor) units.get(n)).dirY >= ((Enemy) enemies.get(k)).bounds.top()) {
                                            ((Enemy) enemies.get(k)).distance = (float) Math.sqrt(Math.pow(((Actor) units.get(n)).dirX
                                                    - (((Enemy) enemies.get(k)).bounds.left() - ((Enemy) enemies.get(k)).bounds.width() / 2), 2.0)
                                                    + Math.pow(((Actor) units.get(n)).dirY - ((Enemy) enemies.get(k)).bounds.top(), 2.0));
                                        } else {
                                            ((Enemy) enemies.get(k)).distance = (float) Math.sqrt(Math.pow(((Actor) units.get(n)).dirX
                                                    - (((Enemy) enemies.get(k)).bounds.left() - ((Enemy) enemies.get(k)).bounds.width() / 2), 2.0)
                                                    + Math.pow(((Actor) units.get(n)).dirY - (((Enemy) enemies.get(k)).bounds.top() - 30), 2.0));
                                        }
                                        // The range comes from Config.range[unit kind][stepCount].
                                        // Any enemy at or inside that distance is damaged, so one
                                        // bullet can strike many enemies in the same call.
                                        if (((Enemy) enemies.get(k)).distance <= Config.range[((Actor) units.get(n)).kind][((Actor) units.get(n)).stepCount]) {
                                            ((Enemy) enemies.get(k)).hp -= damage;
                                            ((Enemy) enemies.get(k)).hit = true;
                                            ((Enemy) enemies.get(k)).hitTimer = 0;
                                            // The sprite is shown before the cell is recorded,
                                            // because the Cell takes the unit's main sprite.
                                            if (!((Actor) units.get(n)).mainSprite.isVisible()) {
                                                ((Actor) units.get(n)).mainSprite.setVisible(true);
                                            }
                                            // A Cell pairing the unit's sprite with the enemy's id
                                            // is added to buffList, one per enemy struck.
                                            Cell cell = new Cell(((Actor) units.get(n)).mainSprite, ((Enemy) enemies.get(k)).id);
                                            ((Actor) units.get(n)).buffList.add(cell);
                                            // Splashes the full damage onto side-0 neighbors
                                            // within an open ±40 window on left and top. A
                                            // neighbor that is also within range gets hit twice in
                                            // the same pass.
                                            for (int other = 0; other < enemies.size(); other++) {
                                                if (((Enemy) enemies.get(other)).side == 0 && other != k
                                                        && ((Enemy) enemies.get(other)).bounds.left() > ((Enemy) enemies.get(k)).bounds.left() - 40
                                                        && ((Enemy) enemies.get(other)).bounds.left() < ((Enemy) enemies.get(k)).bounds.left() + 40
                                                        && ((Enemy) enemies.get(other)).bounds.top() > ((Enemy) enemies.get(k)).bounds.top() - 40
                                                        && ((Enemy) enemies.get(other)).bounds.top() < ((Enemy) enemies.get(k)).bounds.top() + 40) {
                                                    ((Enemy) enemies.get(other)).hp -= damage;
                                                    ((Enemy) enemies.get(other)).hit = true;
                                                    ((Enemy) enemies.get(other)).hitTimer = 0;
                                                }
                                            }
                                        }
                                    }
                                }
                            }
                        }
                        // Leaves the switch for this bullet while its state is 3.
                        break;
                    }
                    // Outside state 3, the bullet is removed once its sprite animation is
                    // finished.
                    if (((Bullet) bullets2.get(i)).sprite.isFinished()) {
                        bullets2.remove(i);
                    }
                    break;
                // Kind 6 passes through enemies like kind 2, adding poison and a ±40 splash.
                case 6:
                    for (int k = 0; k < enemies.size(); k++) {
                        // There is no lane or progress check, so any side-0 enemy along the path
                        // qualifies.
                        if (((Enemy) enemies.get(k)).side == 0
                                && ((Bullet) bullets2.get(i)).sprite.getX() >= ((Enemy) enemies.get(k)).bounds.left() - ((Enemy) enemies.get(k)).bounds.width() / 2) {
                            // The hit box uses only the width and height bounds, as in kind 2.
                            int bulletX = ((Bullet) bullets2.get(i)).sprite.getX();
                            int enemyX = ((Enemy) enemies.get(k)).bounds.left();
                            // lastHitIdAlt blocks consecutive repeats of the same enemy id, in the
                            // same way lastHitId works for kind 2.
                            if (bulletX <= ((Enemy) enemies.get(k)).bounds.width() / 2 + enemyX
                                    && ((Bullet) bullets2.get(i)).sprite.getY() >= ((Enemy) enemies.get(k)).bounds.top() - ((Enemy) enemies.get(k)).bounds.height()
                                    && ((Bullet) bullets2.get(i)).sprite.getY() <= ((Enemy) enemies.get(k)).bounds.top()
                                    && ((Bullet) bullets2.get(i)).lastHitIdAlt != ((Enemy) enemies.get(k)).id) {
                                ((Bullet) bullets2.get(i)).lastHitIdAlt = ((Enemy) enemies.get(k)).id;
                                ((Enemy) enemies.get(k)).hp -= damage;
                                ((Enemy) enemies.get(k)).poisoned = true;
                                ((Enemy) enemies.get(k)).poisonTimer = 0;
                                ((Enemy) enemies.get(k)).hit = true;
                                ((Enemy) enemies.get(k)).hitTimer = 0;
                                // Every unit in the column gets a visible Cell for this enemy in
                                // its eventList, with no check on state or kind.
                                for (int n = 0; n < units.size(); n++) {
                                    if (((Actor) units.get(n)).posX == ((Bullet) bullets2.get(i)).column) {
                                        Cell cell = new Cell(((Actor) units.get(n)).mainSprite, ((Enemy) enemies.get(k)).id);
                                        cell.sprite.setVisible(true);
                                        ((Actor) units.get(n)).eventList.add(cell);
                                    }
                                }
                                // Neighbors within an open ±40 window on left and top take full
                                // damage and have poison set, with poisonTimer reset. They are
                                // checked against enemy k's bounds, not the bullet.
                                for (int other = 0; other < enemies.size(); other++) {
                                    if (((Enemy) enemies.get(other)).side == 0 && other != k
                                            && ((Enemy) enemies.get(other)).bounds.left() > ((Enemy) enemies.get(k)).bounds.left() - 40
                                            && ((Enemy) enemies.get(other)).bounds.left() < ((Enemy) enemies.get(k)).bounds.left() + 40
                                            && ((Enemy) enemies.get(other)).bounds.top() > ((Enemy) enemies.get(k)).bounds.top() - 40
                                            && ((Enemy) enemies.get(other)).bounds.top() < ((Enemy) enemies.get(k)).bounds.top() + 40) {
                                        ((Enemy) enemies.get(other)).hp -= damage;
                                        ((Enemy) enemies.get(other)).poisoned = true;
                                        ((Enemy) enemies.get(other)).poisonTimer = 0;
                                        ((Enemy) enemies.get(other)).hit = true;
                                        ((Enemy) enemies.get(other)).hitTimer = 0;
                                    }
                                }
                            }
                        }
                    }
                    break;
                // Kind 7 uses a plain box hit with no lane check. It is removed on its first hit.
                case 7:
                    for (int k = 0; k < enemies.size(); k++) {
                        // Needs side 0 and progress < 100. The bullet's lane is not compared.
                        if (((Enemy) enemies.get(k)).side == 0 && ((Enemy) enemies.get(k)).side == 0 && ((Enemy) enemies.get(k)).progress < 100
                                && ((Bullet) bullets2.get(i)).sprite.getX() >= ((Enemy) enemies.get(k)).bounds.left() - ((Enemy) enemies.get(k)).bounds.width() / 2) {
                            // The hit box uses only the width and height bounds, with no ±10
                            // limits.
                            int bulletX = ((Bullet) bullets2.get(i)).sprite.getX();
                            int enemyX = ((Enemy) enemies.get(k)).bounds.left();
                            // On a hit, only hp and the hit flag and timer change. No status
                            // effect is applied.
                            if (bulletX <= ((Enemy) enemies.get(k)).bounds.width() / 2 + enemyX
                                    && ((Bullet) bullets2.get(i)).sprite.getY() >= ((Enemy) enemies.get(k)).bounds.top() - ((Enemy) enemies.get(k)).bounds.height()
                                    && ((Bullet) bullets2.get(i)).sprite.getY() <= ((Enemy) enemies.get(k)).bounds.top()) {
                                ((Enemy) enemies.get(k)).hp -= damage;
                                ((Enemy) enemies.get(k)).hit = true;
                                ((Enemy) enemies.get(k)).hitTimer = 0;
                                // Units in the column with state 0 move to 20 above the enemy's
                                // top. Unlike the other kinds, their height field is left
                                // unchanged.
                                for (int n = 0; n < units.size(); n++) {
                                    if (((Actor) units.get(n)).state == 0 && ((Actor) units.get(n)).posX == ((Bullet) bullets2.get(i)).column) {
                                        if (!((Actor) units.get(n)).mainSprite.isVisible()) {
                                            ((Actor) units.get(n)).mainSprite.setVisible(true);
                                        }
                                        ((Actor) units.get(n)).mainSprite.setPosition(((Enemy) enemies.get(k)).bounds.left(), ((Enemy) enemies.get(k)).bounds.top() - 20);
                                        ((Actor) units.get(n)).mainSprite.setFrame(0);
                                    }
                                }
                                // Removes the bullet and stops scanning enemies for it.
                                bullets2.remove(i);
                                break;
                            }
                        }
                    }
                    break;
                // Kind 8 acts on every side-0 enemy in its lane, following the phases of its
                // sprite: state 2 deals damage, state 3 moves unit sprites, and a finished sprite
                // removes the bullet.
                case 8:
                    for (int k = 0; k < enemies.size(); k++) {
                        // No box test is done. Every enemy whose id matches the lane is affected,
                        // whatever its position.
                        if (((Enemy) enemies.get(k)).side == 0 && ((Enemy) enemies.get(k)).id == ((Bullet) bullets2.get(i)).lane) {
                            // This runs on every call while the sprite stays in state 2, so damage
                            // repeats each call rather than once per bullet.
                            if (((Bullet) bullets2.get(i)).sprite.getState() == 2) {
                                ((Enemy) enemies.get(k)).hp -= damage;
                                ((Enemy) enemies.get(k)).hit = true;
                                ((Enemy) enemies.get(k)).hitTimer = 0;
                                // The radius grows with the bullet's level. Level 0 gives 14 and
                                // level 2 gives (2 + 1) * 14 = 42.
                                int radius = (((Bullet) bullets2.get(i)).level + 1) * 14;
                                int column = ((Bullet) bullets2.get(i)).column;
                                int lane = ((Bullet) bullets2.get(i)).lane;
                                float angle = ((Bullet) bullets2.get(i)).angle;
                                // applyAreaDamage is called once for each matching enemy, using
                                // the bullet's column and lane and the same damage value.
                                applyAreaDamage(radius, column, lane, damage);
                            }
                            // In state 3, units in the column with state 0 are moved to 40 above
                            // this enemy's top, frame 0, with height set to the enemy's id.
                            if (((Bullet) bullets2.get(i)).sprite.getState() == 3) {
                                for (int n = 0; n < units.size(); n++) {
                                    if (((Actor) units.get(n)).state == 0 && ((Actor) units.get(n)).posX == ((Bullet) bullets2.get(i)).column) {
                                        if (!((Actor) units.get(n)).mainSprite.isVisible()) {
                                            ((Actor) units.get(n)).mainSprite.setVisible(true);
                                        }
                                        ((Actor) units.get(n)).mainSprite.setPosition(((Enemy) enemies.get(k)).bounds.left(), ((Enemy) enemies.get(k)).bounds.top() - 40);
                                        ((Actor) units.get(n)).mainSprite.setFrame(0);
                                        ((Actor) units.get(n)).height = ((Enemy) enemies.get(k)).id;
                                    }
                                }
                            }
                            // Once the sprite is finished, the bullet is removed and effects2 is
                            // emptied. The break stops the enemy scan, since index i now refers to
                            // another bullet.
                            if (((Bullet) bullets2.get(i)).sprite.isFinished()) {
                                bullets2.remove(i);
                                // removeAll with the list itself as the argument removes every
                                // element, leaving effects2 empty.
                                effects2.removeAll(effects2);
                                break;
                            }
                        }
                    }
                    break;
                // Kind 9 is the range attack of kind 5, but in state 3 it freezes the enemies it
                // reaches. It has no splash.
                case 9:
                    // As with kind 5, the break at the end of this block skips the finished check
                    // while the sprite is in state 3.
                    if (((Bullet) bullets2.get(i)).sprite.getState() == 3) {
                        for (int n = 0; n < units.size(); n++) {
                            // Every unit whose posX matches the column measures from its dirX and
                            // dirY, whatever its state.
                            if (((Actor) units.get(n)).posX == ((Bullet) bullets2.get(i)).column) {
                                for (int k = 0; k < enemies.size(); k++) {
                                    if (((Enemy) enemies.get(k)).side == 0) {
                                        // The x point is left + width/2 when dirX >= left,
                                        // otherwise left - width/2. The y point is always top -
                                        // 20. For example, a unit at (130, 200) and an enemy with
                                        // left 100, width 40 and top 200 give the point (120,
                                        // 180), so the distance is sqrt(100 + 400) ≈ 22.4.
                                        if (((Actor) units.get(n)).dirX >= ((Enemy) enemies.get(k)).bounds.left()) {
                                            Enemy enemy = (Enemy) enemies.get(k);
                                            int unitX = ((Actor) units.get(n)).dirX;
                                            int enemyX = ((Enemy) enemies.get(k)).bounds.left();
                                            enemy.distance = (float) Math.sqrt(Math.pow(unitX - (((Enemy) enemies.get(k)).bounds.width() / 2 + enemyX), 2.0)
                                                    + Math.pow(((Actor) units.get(n)).dirY - (((Enemy) enemies.get(k)).bounds.top() - 20), 2.0));
                                        } else {
                                            ((Enemy) enemies.get(k)).distance = (float) Math.sqrt(Math.pow(((Actor) units.get(n)).dirX
                                                    - (((Enemy) enemies.get(k)).bounds.left() - ((Enemy) enemies.get(k)).bounds.width() / 2), 2.0)
                                                    + Math.pow(((Actor) units.get(n)).dirY - (((Enemy) enemies.get(k)).bounds.top() - 20), 2.0));
                                        }
                                        // Within Config.range[unit kind][stepCount], the enemy
                                        // takes damage and is frozen with freezeTimer reset to 0.
                                        if (((Enemy) enemies.get(k)).distance <= Config.range[((Actor) units.get(n)).kind][((Actor) units.get(n)).stepCount]) {
                                            ((Enemy) enemies.get(k)).hp -= damage;
                                            ((Enemy) enemies.get(k)).hit = true;
                                            ((Enemy) enemies.get(k)).hitTimer = 0;
                                            ((Enemy) enemies.get(k)).frozen = true;
                                            ((Enemy) enemies.get(k)).freezeTimer = 0;
                                            if (!((Actor) units.get(n)).mainSprite.isVisible()) {
                                                ((Actor) units.get(n)).mainSprite.setVisible(true);
                                            }
                                            // A Cell of the unit's sprite and the enemy's id goes
                                            // into pathList, one per frozen enemy.
                                            Cell cell = new Cell(((Actor) units.get(n)).mainSprite, ((Enemy) enemies.get(k)).id);
                                            ((Actor) units.get(n)).pathList.add(cell);
                                        }
                                    }
                                }
                            }
                        }
                        // Leaves the switch for this bullet while its state is 3.
                        break;
                    }
                    // Outside state 3, the bullet is removed once its sprite animation is
                    // finished.
                    if (((Bullet) bullets2.get(i)).sprite.isFinished()) {
                        bullets2.remove(i);
                    }
                    break;
                // Kind 10 works on every side-0 enemy in its lane on each call. The damage depends
                // on how many qualifying units sit in the column, and the bullet is removed when
                // its sprite is finished.
                case 10:
                    for (int k = 0; k < enemies.size(); k++) {
                        // The hit flag and timer are set even when no unit qualifies and no hp is
                        // lost.
                        if (((Enemy) enemies.get(k)).side == 0 && ((Enemy) enemies.get(k)).id == ((Bullet) bullets2.get(i)).lane) {
                            ((Enemy) enemies.get(k)).hit = true;
                            ((Enemy) enemies.get(k)).hitTimer = 0;
                            // Each unit with state 0, posX equal to the column and an even padding
                            // subtracts damage / 20, truncated. With damage 45 and two such units,
                            // hp drops by 2 + 2 = 4, and damage below 20 removes nothing.
                            for (int n = 0; n < units.size(); n++) {
                                if (((Actor) units.get(n)).state == 0 && ((Actor) units.get(n)).posX == ((Bullet) bullets2.get(i)).column
                                        && ((Actor) units.get(n)).padding % 2 == 0) {
                                    ((Enemy) enemies.get(k)).hp -= damage / 20;
                                }
                            }
                            // This second pass shows the sprite of every state-0 unit in the
                            // column, but only moves it when padding is even.
                            for (int n = 0; n < units.size(); n++) {
                                if (((Actor) units.get(n)).state == 0 && ((Actor) units.get(n)).posX == ((Bullet) bullets2.get(i)).column) {
                                    if (!((Actor) units.get(n)).mainSprite.isVisible()) {
                                        ((Actor) units.get(n)).mainSprite.setVisible(true);
                                    }
                                    // A negative even padding also passes, because -2 % 2 is 0 in
                                    // Java.
                                    if (((Actor) units.get(n)).padding % 2 == 0) {
                                        // Alive units sit 40 above the enemy's top and the others
                                        // sit 20 above it. Both get frame 0 and the enemy's id in
                                        // height.
                                        if (((Actor) units.get(n)).alive) {
                                            ((Actor) units.get(n)).mainSprite.setPosition(((Enemy) enemies.get(k)).bounds.left(), ((Enemy) enemies.get(k)).bounds.top() - 40);
                                        } else {
                                            ((Actor) units.get(n)).mainSprite.setPosition(((Enemy) enemies.get(k)).bounds.left(), ((Enemy) enemies.get(k)).bounds.top() - 20);
                                        }
                                        ((Actor) units.get(n)).mainSprite.setFrame(0);
                                        ((Actor) units.get(n)).height = ((Enemy) enemies.get(k)).id;
                                    }
                                }
                            }
                            // Once the sprite is finished, the bullet is removed and the break
                            // stops the enemy scan for it.
                            if (((Bullet) bullets2.get(i)).sprite.isFinished()) {
                                bullets2.remove(i);
                                break;
                            }
                        }
                    }
                    break;
                // Kind 11 is like kind 10 but also poisons. Each qualifying unit spreads poison,
                // without damage, to neighbors within ±40.
                case 11:
                    for (int k = 0; k < enemies.size(); k++) {
                        // Every side-0 enemy in the bullet's lane is marked as hit, with its timer
                        // reset.
                        if (((Enemy) enemies.get(k)).side == 0 && ((Enemy) enemies.get(k)).id == ((Bullet) bullets2.get(i)).lane) {
                            ((Enemy) enemies.get(k)).hit = true;
                            ((Enemy) enemies.get(k)).hitTimer = 0;
                            // For each state-0 unit in the column with even padding, the enemy
                            // loses damage / 20 and is poisoned with poisonTimer reset.
                            for (int n = 0; n < units.size(); n++) {
                                if (((Actor) units.get(n)).state == 0 && ((Actor) units.get(n)).posX == ((Bullet) bullets2.get(i)).column
                                        && ((Actor) units.get(n)).padding % 2 == 0) {
                                    ((Enemy) enemies.get(k)).hp -= damage / 20;
                                    ((Enemy) enemies.get(k)).poisoned = true;
                                    ((Enemy) enemies.get(k)).poisonTimer = 0;
                                    // Neighbors inside an open ±40 window on left and top get
                                    // poison only, with the timer reset and no hp loss. The spread
                                    // is repeated for each qualifying unit.
                                    for (int other = 0; other < enemies.size(); other++) {
                                        if (((Enemy) enemies.get(other)).side == 0 && other != k
                                                && ((Enemy) enemies.get(other)).bounds.left() > ((Enemy) enemies.get(k)).bounds.left() - 40
                                                && ((Enemy) enemies.get(other)).bounds.left() < ((Enemy) enemies.get(k)).bounds.left() + 40
                                                && ((Enemy) enemies.get(other)).bounds.top() > ((Enemy) enemies.get(k)).bounds.top() - 40
                                                && ((Enemy) enemies.get(other)).bounds.top() < ((Enemy) enemies.get(k)).bounds.top() + 40) {
                                            ((Enemy) enemies.get(other)).poisoned = true;
                                            ((Enemy) enemies.get(other)).poisonTimer = 0;
                                        }
                                    }
                                }
                            }
                            // Unlike kind 10, only units with even padding have their sprite shown
                            // here.
                            for (int n = 0; n < units.size(); n++) {
                                if (((Actor) units.get(n)).state == 0 && ((Actor) units.get(n)).posX == ((Bullet) bullets2.get(i)).column
                                        && ((Actor) units.get(n)).padding % 2 == 0) {
                                    if (!((Actor) units.get(n)).mainSprite.isVisible()) {
                                        ((Actor) units.get(n)).mainSprite.setVisible(true);
                                    }
                                    // Alive units are placed 30 above the enemy's top and the
                                    // others 20 above it. Both get frame 0 and the enemy's id in
                                    // height.
                                    if (((Actor) units.get(n)).alive) {
                                        ((Actor) units.get(n)).mainSprite.setPosition(((Enemy) enemies.get(k)).bounds.left(), ((Enemy) enemies.get(k)).bounds.top() - 30);
                                    } else {
                                        ((Actor) units.get(n)).mainSprite.setPosition(((Enemy) enemies.get(k)).bounds.left(), ((Enemy) enemies.get(k)).bounds.top() - 20);
                                    }
                                    ((Actor) units.get(n)).mainSprite.setFrame(0);
                                    ((Actor) units.get(n)).height = ((Enemy) enemies.get(k)).id;
                                }
                            }
                            // Once the sprite is finished, the bullet is removed and the break
                            // stops the enemy scan for it.
                            if (((Bullet) bullets2.get(i)).sprite.isFinished()) {
                                bullets2.remove(i);
                                break;
                            }
                        }
                    }
                    break;
                // Any other kind leaves the bullet untouched, so updateBullets never removes it.
                default:
                    break;
            }
        }
    }
}

package RalriNo.ProjectA16.battle;

import com.game.graphics.Button;
import com.game.graphics.Sprite;

/**
 * Bullet定义: a projectile of a tower, kept in bullets.
 */
public final class Bullet {
    /**
     * Built from the firing tower: its kind, id, stepCount, locked enemy id (targetId) and
     * alive flag. The kind picks the bullet sprite; the caller positions it and selects the
     * action of the tower level.
     */
    public Bullet(int kind, int ownerId, int level, int targetId, boolean evolved) {
        this.kind = kind;
        this.ownerId = ownerId;
        this.level = level;
        this.targetId = targetId;
        this.evolved = evolved;
        // No enemy has id -1, so kinds 2 and 6 can hit their first enemy.
        this.lastHitId = -1;
        this.lastHitIdAlt = -1;
        Sprite[] sprites = {BattleScreen.flashCannonBullet, BattleScreen.germBullet, BattleScreen.fanAttack,
                BattleScreen.gearBullet, BattleScreen.snowflakeBullet, BattleScreen.bigFlowerAttack,
                BattleScreen.rocketBullet, BattleScreen.bowEffect, BattleScreen.ufoShell,
                BattleScreen.iceMushroomAttack, BattleScreen.shockMushroomBullet, BattleScreen.fireMushroomAttack};
        this.sprite = new Button(sprites[kind]);
    }

    public int kind;
    public int ownerId;
    public int level;
    public int targetId;
    public boolean evolved;
    public Button sprite;
    public int index;
        public int aimX;
    public int aimY;
    public int originX;
    public int originY;
    public double velX;
    public double velY;
    public float distance;
    public boolean started;
    public boolean aimed;
    public float angle;
    public int lastHitId;
    public int lastHitIdAlt;
    public float length;
}

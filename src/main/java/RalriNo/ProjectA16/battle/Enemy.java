package RalriNo.ProjectA16.battle;

import com.game.graphics.Button;
import com.game.graphics.Sprite;

/**
 * Enemy定义: a walker, a prop, the base, a tower body or the summoned hero, all kept in the
 * enemies list.
 */
public final class Enemy {
    /**
     * Category 0 is attackable: kinds 0 to 24 are walkers and kinds 50 to 75 are props, one
     * building sprite each. Category 1 is the base, category 3 the body of a tower of the given
     * kind and category 4 the summoned hero, which shares the hero Button screenKillHero. Every other
     * field is set by the caller.
     */
    public Enemy(int category, int kind) {
        this.category = category;
        this.kind = kind;
        switch (category) {
            case 0:
                Sprite[] walkers = {BattleScreen.monsterSprite1, BattleScreen.monsterSprite2,
                        BattleScreen.monsterSprite3, BattleScreen.monsterSprite4, BattleScreen.monsterSprite5,
                        BattleScreen.monsterSprite6, BattleScreen.monsterSprite7, BattleScreen.monsterSprite8,
                        BattleScreen.monsterSprite9, BattleScreen.monsterSprite10, BattleScreen.monsterSprite11,
                        BattleScreen.monsterSprite12, BattleScreen.monsterSprite13, BattleScreen.monsterSprite14,
                        BattleScreen.monsterSprite15, BattleScreen.bossSprite1, BattleScreen.bossSprite2,
                        BattleScreen.bossSprite3, BattleScreen.bossSprite4, BattleScreen.bossSprite5,
                        BattleScreen.bossSprite6, BattleScreen.specialSprite1, BattleScreen.specialSprite2,
                        BattleScreen.specialSprite3, BattleScreen.specialSprite4};
                // The size in each building's file name matches the prop shapes 0 to 3 of
                // Config.levelPropShapes: 40x40, 80x40, 40x80 and 80x80.
                Sprite[] buildings = {BattleScreen.buildingC1, BattleScreen.buildingC2, BattleScreen.buildingC3,
                        BattleScreen.buildingC4, BattleScreen.buildingC5, BattleScreen.buildingC6,
                        BattleScreen.buildingC7, BattleScreen.buildingC8, BattleScreen.buildingB1,
                        BattleScreen.buildingB2, BattleScreen.buildingB3, BattleScreen.buildingB4,
                        BattleScreen.buildingB5, BattleScreen.buildingB6, BattleScreen.buildingS1,
                        BattleScreen.buildingS2, BattleScreen.buildingS3, BattleScreen.buildingS4,
                        BattleScreen.buildingS5, BattleScreen.buildingS6, BattleScreen.buildingZ1,
                        BattleScreen.buildingZ2, BattleScreen.buildingZ3, BattleScreen.buildingZ4,
                        BattleScreen.buildingZ5, BattleScreen.buildingZ6};
                if (kind < 50) {
                    this.sprite = new Button(walkers[kind]);
                } else {
                    this.sprite = new Button(buildings[kind - 50]);
                }
                // Sprite kinds 0 to 11 get the health bar at a fixed height (BattleScreen draw).
                this.spriteKind = kind;
                this.showHealth = true;
                break;

            case 1:
                this.sprite = new Button(BattleScreen.baseSprite);
                break;

            case 3:
                this.sprite = new Button(BattleScreen.towerSprites[kind]);
                break;

            case 4:
                this.sprite = BattleScreen.screenKillHero;
                break;
        }
        this.slowEffect = new Button(BattleScreen.germSlowSprite);
        this.freezeEffect = new Button(BattleScreen.frozenStateSprite);
        this.poisonEffect = new Button(BattleScreen.freezeEffectSprite);
    }

    public Button sprite;
    public int category;
    public int kind;
    public int id;
    public int spriteKind;
    public int hp;
    public int maxHp;
    public int rewardValue;
    public int damage;
    public int speed;
    public int defense;
    public int enemyClass;
    public int pathIndex;
    public int tileId;
    public int targetX;
    public int targetY;
    public int nextX;
    public int nextY;
    public int lastDir;
    public float distance;
    public boolean selected;
    public boolean hit;
    public int hitTimer;
    public boolean poisoned;
    public int poisonTimer;
    public boolean slowed;
    public int slowTimer;
    public boolean frozen;
    public int frozenTimer;
    public boolean stunned;
    public int stunTimer;
    public Button slowEffect;
    public Button freezeEffect;
    public Button poisonEffect;
    public boolean showHealth;
    public int firstTile;
    public int secondTile;
    public int thirdTile;
    public int fourthTile;
    public int originTile;
    public boolean guideTarget;
}

package RalriNo.ProjectA16.battle;

import com.game.graphics.Button;

/**
 * Obstacle定义: an item dropped by a killed enemy, kept in pickups. Types 0, 1 and 2 are 10, 20
 * and 30 gold; types 3 to 8 are the items of the bottom bar.
 */
public final class Obstacle {
    /**
     * The coins use the small, medium and large coin sprites; the items use the item icon sprite
     * with one action per item, action 0 for type 3.
     */
    public Obstacle(int type) {
        this.type = type;
        switch (type) {
            case 0:
                this.sprite = new Button(BattleScreen.smallCoinSprite);
                break;

            case 1:
                this.sprite = new Button(BattleScreen.mediumCoinSprite);
                break;

            case 2:
                this.sprite = new Button(BattleScreen.largeCoinSprite);
                break;

            default:
                this.sprite = new Button(BattleScreen.itemIconSprite);
                this.sprite.setFrame(type - 3);
        }
    }

    public int type;
    public Button sprite;
    // Set when tapped: the item then flies to its slot and no longer expires.
    public boolean collected;
    public int timer;
    public double velocityX;
    public double velocityY;
    public int sourceType;
    public int x;
    public int y;
}

package RalriNo.ProjectA16.battle;

import android.graphics.Bitmap;

import com.game.graphics.Button;

/**
 * Effect定义: a death animation or a floating "+gold" label, kept in effects. The label and its
 * digits are drawn for both, so both constructors set them; a death effect keeps x and y at 0,
 * which puts its label above the screen.
 */
public final class Effect {
    public Effect() {
        this.anim = new Button(BattleScreen.monsterDeathSprite);
        this.label = BattleScreen.plusSignImage;
        this.digits = BattleScreen.goldGainDigits;
    }

    /**
     * A label showing amount at (x, y).
     */
    public Effect(int x, int y, int amount) {
        this.x = x;
        this.y = y;
        this.amount = amount;
        this.label = BattleScreen.plusSignImage;
        this.digits = BattleScreen.goldGainDigits;
    }

    public Button anim;
    public int kind;
    public int x;
    public int y;
    public int amount;
    public Bitmap label;
    public Bitmap digits;
    public int ageFrames;
}

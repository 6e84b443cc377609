/*
 * Holds the state of one placed unit in battle: its kind, centre position, hp, animation counters,
 * target and candidate ids, hit-mark lists and the sprites it is drawn with. The constructor
 * builds everything from BattleScreen statics, so those images and tables must be loaded before
 * any Actor is created. It copies the kind's frame grid into a new array and gives each effect its
 * own Button, except shadowSprite. Every other field is left for the calling code to set.
 */
package RalriNo.ProjectA16.battle;

import android.graphics.Bitmap;

import com.game.graphics.Button;

import java.util.ArrayList;

/**
 * Actor定义
 */
public final class Actor {
    /**
     * Kind picks the frame table and main sprite: kinds 0 to 11 are handled, and any other kind
     * leaves frames and hitSprite null. Kind 0 has a 3x4 frame grid and every other kind 3x3, so
     * each shared BattleScreen table must be at least that large or the copy throws.
     */
    public Actor(int kind) {
        // The five lists are created empty here, so they are never null on a new actor. They are
        // raw ArrayLists, so their elements come back as Object and need a cast.
        this.candidates = new ArrayList();
        this.hitMarksKind5 = new ArrayList();
        this.hitMarksKind6 = new ArrayList();
        this.hitMarksKind2 = new ArrayList();
        this.hitMarksKind9 = new ArrayList();
        this.kind = kind;
        // Setting frame to 0 matches Java's default. Fields not touched here also keep their
        // defaults, so a new actor starts with alive and visible false, hp 0 and its centre at
        // (0,0).
        this.frame = 0;
        // These reads run for every kind, before the switch, so the base image and the upgrade,
        // mark, build and effect sprites are set even when kind is outside 0 to 11.
        this.baseImage = BattleScreen.towerBaseImage;
        this.upgradeSprite = new Button(BattleScreen.upgradeEffectSprite);
        this.upgradeMark = new Button(BattleScreen.upgradeMarkSprite);
        this.buildSprite = new Button(BattleScreen.buildEffectSprite);
        // shadowSprite is the shared rampageAnim instance, not a new Button, so changes to it show
        // on every actor.
        this.shadowSprite = BattleScreen.rampageAnim;
        this.effectSprite = new Button(BattleScreen.evolveEffectSprite);

        // baseImage stays towerBaseImage for every kind except 6.
        switch (kind) {
            // Each case reads only its own BattleScreen frame table and hit effect, so a kind's
            // own tables need to be loaded only before an actor of that kind is built.
            case 0:
                // Kind 0 alone reads four columns per row from flashCannonFrames.
                this.frames = new Bitmap[3][4];

                // The loop bounds come from the new array, not the source, so only the first 3
                // rows and 4 columns of flashCannonFrames are read and any extra entries are
                // ignored.
                for (int i = 0; i < this.frames.length; i++) {
                    for (int j = 0; j < this.frames[i].length; j++) {
                        // Only Bitmap references are copied: the actor's grid and the BattleScreen
                        // table point at the same images, so recycling an image through one
                        // affects the other.
                        this.frames[i][j] = BattleScreen.flashCannonFrames[i][j];
                    }
                }

                // Only kinds 0 and 8 get an attackSprite; it stays null for the rest.
                this.attackSprite = new Button(BattleScreen.flashCannonSmokeSprite);
                this.hitSprite = new Button(BattleScreen.flashCannonHitEffect);
                break;

            case 1:
                this.frames = new Bitmap[3][3];

                for (int i = 0; i < this.frames.length; i++) {
                    for (int j = 0; j < this.frames[i].length; j++) {
                        this.frames[i][j] = BattleScreen.germFrames[i][j];
                    }
                }

                this.hitSprite = new Button(BattleScreen.germHitEffect);
                break;

            case 2:
                this.frames = new Bitmap[3][3];

                for (int i = 0; i < this.frames.length; i++) {
                    for (int j = 0; j < this.frames[i].length; j++) {
                        this.frames[i][j] = BattleScreen.fanFrames[i][j];
                    }
                }

                this.hitSprite = new Button(BattleScreen.fanHitEffect);
                // Kinds 2, 5, 6 and 9 set frameDelay to 2; the others keep whatever the Button
                // constructor set.
                this.hitSprite.frameDelay = 2;
                break;

            case 3:
                this.frames = new Bitmap[3][3];

                for (int i = 0; i < this.frames.length; i++) {
                    for (int j = 0; j < this.frames[i].length; j++) {
                        this.frames[i][j] = BattleScreen.gearFrames[i][j];
                    }
                }

                this.hitSprite = new Button(BattleScreen.gearHitEffect);
                break;

            case 4:
                this.frames = new Bitmap[3][3];

                for (int i = 0; i < this.frames.length; i++) {
                    for (int j = 0; j < this.frames[i].length; j++) {
                        this.frames[i][j] = BattleScreen.snowflakeFrames[i][j];
                    }
                }

                this.hitSprite = new Button(BattleScreen.snowflakeHitEffect);
                break;

            case 5:
                this.frames = new Bitmap[3][3];

                for (int i = 0; i < this.frames.length; i++) {
                    for (int j = 0; j < this.frames[i].length; j++) {
                        this.frames[i][j] = BattleScreen.bigFlowerFrames[i][j];
                    }
                }

                this.hitSprite = new Button(BattleScreen.bigFlowerHitEffect);
                this.hitSprite.frameDelay = 2;
                break;

            case 6:
                this.baseImage = BattleScreen.huojianBaseBitmap;
                this.frames = new Bitmap[3][3];

                for (int i = 0; i < this.frames.length; i++) {
                    for (int j = 0; j < this.frames[i].length; j++) {
                        this.frames[i][j] = BattleScreen.rocketFrames[i][j];
                    }
                }

                this.hitSprite = new Button(BattleScreen.rocketHitEffect);
                this.hitSprite.frameDelay = 2;
                break;

            case 7:
                this.frames = new Bitmap[3][3];

                for (int i = 0; i < this.frames.length; i++) {
                    for (int j = 0; j < this.frames[i].length; j++) {
                        this.frames[i][j] = BattleScreen.bowFrames[i][j];
                    }
                }

                this.hitSprite = new Button(BattleScreen.bowHitEffect);
                break;

            case 8:
                this.frames = new Bitmap[3][3];

                for (int i = 0; i < this.frames.length; i++) {
                    for (int j = 0; j < this.frames[i].length; j++) {
                        this.frames[i][j] = BattleScreen.ufoFrames[i][j];
                    }
                }

                // ufoFlash gets a fresh Button, as the smoke sprite does for kind 0, so each kind
                // 8 actor has its own attack sprite object.
                this.attackSprite = new Button(BattleScreen.ufoFlash);
                this.hitSprite = new Button(BattleScreen.ufoHitEffect);
                break;

            case 9:
                this.frames = new Bitmap[3][3];

                for (int i = 0; i < this.frames.length; i++) {
                    for (int j = 0; j < this.frames[i].length; j++) {
                        this.frames[i][j] = BattleScreen.iceMushroomFrames[i][j];
                    }
                }

                this.hitSprite = new Button(BattleScreen.iceMushroomHitEffect);
                this.hitSprite.frameDelay = 2;
                break;

            case 10:
                this.frames = new Bitmap[3][3];

                for (int i = 0; i < this.frames.length; i++) {
                    for (int j = 0; j < this.frames[i].length; j++) {
                        this.frames[i][j] = BattleScreen.shockMushroomFrames[i][j];
                    }
                }

                this.hitSprite = new Button(BattleScreen.shockMushroomHitEffect);
                break;

            case 11:
                this.frames = new Bitmap[3][3];

                for (int i = 0; i < this.frames.length; i++) {
                    for (int j = 0; j < this.frames[i].length; j++) {
                        this.frames[i][j] = BattleScreen.fireMushroomFrames[i][j];
                    }
                }

                // Kind 11 is the last case, so it needs no break; like kinds 1, 3, 4, 7 and 10 it
                // sets neither attackSprite nor frameDelay.
                this.hitSprite = new Button(BattleScreen.fireMushroomHitEffect);
        }

    }

    public boolean alive;
    public ArrayList hitMarksKind5;
    public Button upgradeSprite;
    public int centerX;
    public int centerY;
    /**
     * Indexed as frames[row][column]: rows 0 to 2 exist for every handled kind, but column 3
     * exists only for kind 0, so reading it for kinds 1 to 11 throws
     * ArrayIndexOutOfBoundsException.
     */
    public Bitmap[][] frames;
    public int hp;
    public int kind;
    public int spawnFrame;
    public int id;
    public int candidateId;
    public int stepCount;
    public boolean visible;
    public boolean locked;
    public Bitmap baseImage;
    public ArrayList hitMarksKind2;
    public float angle;
    public ArrayList hitMarksKind6;
    public ArrayList hitMarksKind9;//路径
    public ArrayList candidates;
    public int frame;
    public int targetId;
    public int hitEnemyId;
    public Button buildSprite;
    public Button upgradeMark;
    public Button attackSprite;
    public Button shadowSprite;
    public Button effectSprite;
    public Button hitSprite;
    public int animFrame;
    public int fireTick;
}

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
     * leaves frames and mainSprite null. Kind 0 has a 3x4 frame grid and every other kind 3x3, so
     * each shared BattleScreen table must be at least that large or the copy throws.
     */
    public Actor(int kind) {
        this.skillList = new ArrayList();
        this.buffList = new ArrayList();
        this.eventList = new ArrayList();
        this.targetList = new ArrayList();
        this.pathList = new ArrayList();
        this.kind = kind;
        this.frame = 0;
        this.baseImage = BattleScreen.logoBitmap;
        this.bodySprite = new Button(BattleScreen.menuSprite);
        this.headSprite = new Button(BattleScreen.bonusSprite);
        this.legSprite = new Button(BattleScreen.buildEffectSprite);
        // shadowSprite is the shared introPanel instance, not a new Button, so changes to it show
        // on every actor.
        this.shadowSprite = BattleScreen.introPanel;
        this.effectSprite = new Button(BattleScreen.exitSprite);

        // baseImage stays logoBitmap for every kind except 6.
        switch (kind) {
            case 0:
                // Kind 0 alone reads four columns per row from faceFrames.
                this.frames = new Bitmap[3][4];

                for (int i = 0; i < this.frames.length; i++) {
                    for (int j = 0; j < this.frames[i].length; j++) {
                        // The grid is this actor's own array, so replacing a slot leaves the
                        // shared table alone; the Bitmap objects themselves stay shared.
                        this.frames[i][j] = BattleScreen.faceFrames[i][j];
                    }
                }

                // Only kinds 0 and 8 get an extraSprite; it stays null for the rest.
                this.extraSprite = new Button(BattleScreen.frameSprite);
                this.mainSprite = new Button(BattleScreen.buttonSprite);
                break;

            case 1:
                this.frames = new Bitmap[3][3];

                for (int i = 0; i < this.frames.length; i++) {
                    for (int j = 0; j < this.frames[i].length; j++) {
                        this.frames[i][j] = BattleScreen.lockFrames[i][j];
                    }
                }

                this.mainSprite = new Button(BattleScreen.hoopSprite);
                break;

            case 2:
                this.frames = new Bitmap[3][3];

                for (int i = 0; i < this.frames.length; i++) {
                    for (int j = 0; j < this.frames[i].length; j++) {
                        this.frames[i][j] = BattleScreen.smokeFrames[i][j];
                    }
                }

                this.mainSprite = new Button(BattleScreen.cogSprite);
                // Kinds 2, 5, 6 and 9 set frameDelay to 2; the others keep whatever the Button
                // constructor set.
                this.mainSprite.frameDelay = 2;
                break;

            case 3:
                this.frames = new Bitmap[3][3];

                for (int i = 0; i < this.frames.length; i++) {
                    for (int j = 0; j < this.frames[i].length; j++) {
                        this.frames[i][j] = BattleScreen.knobFrames[i][j];
                    }
                }

                this.mainSprite = new Button(BattleScreen.targetSprite);
                break;

            case 4:
                this.frames = new Bitmap[3][3];

                for (int i = 0; i < this.frames.length; i++) {
                    for (int j = 0; j < this.frames[i].length; j++) {
                        this.frames[i][j] = BattleScreen.dotFrames[i][j];
                    }
                }

                this.mainSprite = new Button(BattleScreen.trapSprite);
                break;

            case 5:
                this.frames = new Bitmap[3][3];

                for (int i = 0; i < this.frames.length; i++) {
                    for (int j = 0; j < this.frames[i].length; j++) {
                        this.frames[i][j] = BattleScreen.gemFrames[i][j];
                    }
                }

                this.mainSprite = new Button(BattleScreen.pegSprite);
                this.mainSprite.frameDelay = 2;
                break;

            case 6:
                // Kind 6 is the only kind that replaces the default base image.
                this.baseImage = BattleScreen.huojianBaseBitmap;
                this.frames = new Bitmap[3][3];

                for (int i = 0; i < this.frames.length; i++) {
                    for (int j = 0; j < this.frames[i].length; j++) {
                        this.frames[i][j] = BattleScreen.flameFrames[i][j];
                    }
                }

                this.mainSprite = new Button(BattleScreen.netSprite);
                this.mainSprite.frameDelay = 2;
                break;

            case 7:
                this.frames = new Bitmap[3][3];

                for (int i = 0; i < this.frames.length; i++) {
                    for (int j = 0; j < this.frames[i].length; j++) {
                        this.frames[i][j] = BattleScreen.sparkFrames[i][j];
                    }
                }

                this.mainSprite = new Button(BattleScreen.anchorSprite);
                break;

            case 8:
                this.frames = new Bitmap[3][3];

                for (int i = 0; i < this.frames.length; i++) {
                    for (int j = 0; j < this.frames[i].length; j++) {
                        this.frames[i][j] = BattleScreen.tileFrames[i][j];
                    }
                }

                this.extraSprite = new Button(BattleScreen.panelSprite);
                this.mainSprite = new Button(BattleScreen.iconSprite);
                break;

            case 9:
                this.frames = new Bitmap[3][3];

                for (int i = 0; i < this.frames.length; i++) {
                    for (int j = 0; j < this.frames[i].length; j++) {
                        this.frames[i][j] = BattleScreen.rayFrames[i][j];
                    }
                }

                this.mainSprite = new Button(BattleScreen.wheelSprite);
                this.mainSprite.frameDelay = 2;
                break;

            case 10:
                this.frames = new Bitmap[3][3];

                for (int i = 0; i < this.frames.length; i++) {
                    for (int j = 0; j < this.frames[i].length; j++) {
                        this.frames[i][j] = BattleScreen.waveFrames[i][j];
                    }
                }

                this.mainSprite = new Button(BattleScreen.labelSprite);
                break;

            case 11:
                this.frames = new Bitmap[3][3];

                for (int i = 0; i < this.frames.length; i++) {
                    for (int j = 0; j < this.frames[i].length; j++) {
                        this.frames[i][j] = BattleScreen.ringFrames[i][j];
                    }
                }

                this.mainSprite = new Button(BattleScreen.gearSprite);
        }

    }

    public boolean alive;
    public ArrayList buffList;
    public Button bodySprite;
    public int dirX;
    public int dirY;
    public Bitmap[][] frames;
    public int hp;
    public int kind;
    public int spawnFrame;
    public int posX;
    public int posY;
    public int stepCount;
    public boolean visible;
    public boolean flipped;
    public Bitmap baseImage;
    public ArrayList targetList;
    public float speed;
    public ArrayList eventList;
    public ArrayList pathList;//路径
    public ArrayList skillList;
    public int frame;
    public int width;
    public int height;
    public Button legSprite;
    public Button headSprite;
    public Button extraSprite;
    public Button shadowSprite;
    public Button effectSprite;
    public Button mainSprite;
    public int timer;
    public int padding;
}

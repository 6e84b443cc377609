package RalriNo.ProjectA16.battle;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.Surface;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowSurfaceView;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Array;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.HashMap;
import java.util.Map;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Semaphore;
import java.util.concurrent.TimeUnit;

import cn.cmgame.billing.api.Billing;

import static org.robolectric.Shadows.shadowOf;

/**
 * The host's part, for tests and Play: launches _Project under Robolectric, hands its GameView a
 * surface on an 800x480 bitmap, lets the game's own RenderThread draw on it, and feeds it touches,
 * keys and dialog answers in 480x320 game coordinates. In stepping mode the surface grants one frame
 * at a time, so tests advance the game by a known number of frames.
 */
public class GameDriver {
    public static final int WIDTH = 800, HEIGHT = 480;
    static Screen screen;

    public final ActivityController<_Project> controller;
    public final _Project game;
    /** Set when the game called System.exit. */
    public static volatile boolean exited;

    public GameDriver(boolean stepping) {
        // Music lasts longer than any session: Robolectric's player reschedules a looping track twice at
        // each end, so a short track would double its pending events every loop.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(Integer.MAX_VALUE, 0));
        trapExit();
        exited = false;
        freshProcess();
        screen = new Screen(stepping);
        controller = Robolectric.buildActivity(_Project.class).setup();
        game = controller.get();
        for (SurfaceHolder.Callback callback : new ArrayList<>(screen.callbacks)) {
            callback.surfaceCreated(screen);
            callback.surfaceChanged(screen, PixelFormat.RGBA_8888, WIDTH, HEIGHT);
        }
    }

    /** Lets n frames be drawn (stepping mode), running main-looper work between them. */
    public void frames(int n) {
        for (int i = 0; i < n; i++) {
            screen.grant.release();
            try {
                if (!screen.posted.tryAcquire(10, TimeUnit.SECONDS)) throw new AssertionError("no frame drawn");
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
            idle();
        }
    }

    /** Runs frames until the screen state is the given one, at most max frames; returns the frames used. */
    public int framesUntilState(int state, int max) {
        for (int i = 0; i < max; i++) {
            if (GameContext.screenState == state) return i;
            frames(1);
        }
        throw new AssertionError("state " + state + " not reached, still " + GameContext.screenState);
    }

    /**
     * Sets up a battle through the program's own code: from the main menu, chooses level n as the
     * stage picker does (levelIndex) and switches to the battle loading (mode 12); returns once in battle.
     * Levels above 1 lie behind the stage-1 purchase, so the player buys it first (pay).
     */
    public BattleScreen startLevel(int n) {
        BattleScreen battle = game.gameView.battleScreen;
        waitFor(() -> GameContext.screenState == 2 && !battle.effectActive);
        if (n > 1) pay();
        BattleScreen.levelIndex = n;
        battle.setMode((byte) 12);
        waitFor(() -> GameContext.screenState == 3 && !battle.effectActive);
        return battle;
    }

    /** Buys the levels as a paying player does: the stage-1 purchase. */
    public void pay() {
        buy(1);
        if (!game.gameView.gameContext.paid) throw new AssertionError("the stage-1 purchase was not granted");
    }

    /**
     * Buys stage n through the game's own path (BillingHandler, doBilling, applyStageReward), with the
     * stand-in answering paid for this purchase alone.
     */
    public void buy(int n) {
        Billing.answer(true);
        _Project.stage = n;
        game.sendUiMessage();
        idle();
        Billing.answer(false);
    }

    void waitFor(java.util.function.BooleanSupplier done) {
        for (int i = 0; i < 400 && !done.getAsBoolean(); i++) {
            if (screen.stepping) frames(1);
            else run(50);
        }
        if (!done.getAsBoolean()) throw new AssertionError("not reached, state " + GameContext.screenState);
    }

    /** Free-running: lets the game run for ms of real time. */
    public void run(long ms) {
        long end = System.currentTimeMillis() + ms;
        while (System.currentTimeMillis() < end) {
            idle();
            // SystemClock.sleep only moves the main looper's clock; the real pause keeps that clock
            // in step with the game's own thread (a clock running ahead floods the looper with
            // the looping music's events).
            SystemClock.sleep(15);
            try {
                Thread.sleep(15);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
        idle();
    }

    public void idle() {
        shadowOf(android.os.Looper.getMainLooper()).idle();
    }

    public void tap(int x, int y) {
        touch(MotionEvent.ACTION_DOWN, x, y);
        touch(MotionEvent.ACTION_UP, x, y);
    }

    public void press(int x, int y) {
        touch(MotionEvent.ACTION_DOWN, x, y);
    }

    public void release(int x, int y) {
        touch(MotionEvent.ACTION_UP, x, y);
    }

    public void drag(int x1, int y1, int x2, int y2) {
        touch(MotionEvent.ACTION_DOWN, x1, y1);
        for (int i = 1; i <= 5; i++) touch(MotionEvent.ACTION_MOVE, x1 + (x2 - x1) * i / 5, y1 + (y2 - y1) * i / 5);
        touch(MotionEvent.ACTION_UP, x2, y2);
    }

    void touch(int action, int x, int y) {
        long now = SystemClock.uptimeMillis();
        MotionEvent e = MotionEvent.obtain(now, now, action, x * WIDTH / 480f, y * HEIGHT / 320f, 0);
        game.dispatchTouchEvent(e);
        e.recycle();
        idle();
    }

    public void key(int code) {
        game.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, code));
        game.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, code));
        idle();
    }

    /** Answers the dialog on screen; false when none is showing. */
    public boolean dialog(boolean yes) {
        AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
        if (d == null || !d.isShowing()) return false;
        try {
            d.getButton(yes ? DialogInterface.BUTTON_POSITIVE : DialogInterface.BUTTON_NEGATIVE).performClick();
            idle();
        } catch (ExitTrap e) {
            // the game asked the process to end
        }
        return true;
    }

    /** The last posted frame as seen on the device. */
    public Bitmap frame() {
        synchronized (screen) {
            return screen.front.copy(Bitmap.Config.ARGB_8888, false);
        }
    }

    public File shot(String name) throws Exception {
        File f = new File("target/play/" + name + ".png");
        f.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(f)) {
            frame().compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return f;
    }

    @SuppressWarnings("removal")
    public void stop() {
        System.setSecurityManager(null);
        screen.stepping = false;
        screen.grant.release(1000);
        for (SurfaceHolder.Callback callback : new ArrayList<>(screen.callbacks)) callback.surfaceDestroyed(screen);
    }

    /** Static state of the game's classes as a new process has it, taken before the first start. */
    static Map<Field, Object> initial;

    /** Each start begins as a new process would: the game's statics go back to their first values. */
    static void freshProcess() {
        try {
            if (initial == null) {
                initial = new HashMap<>();
                for (String dir : new String[] {"RalriNo/ProjectA16/battle", "com/game/graphics"}) {
                    for (File f : new File("target/classes/" + dir).listFiles()) {
                        if (!f.getName().endsWith(".class")) continue;
                        Class<?> c = Class.forName(dir.replace('/', '.') + "." + f.getName().replace(".class", ""));
                        for (Field field : c.getDeclaredFields()) {
                            if (!Modifier.isStatic(field.getModifiers()) || Modifier.isFinal(field.getModifiers())) continue;
                            field.setAccessible(true);
                            initial.put(field, copy(field.get(null)));
                        }
                    }
                }
            }
            for (Map.Entry<Field, Object> e : initial.entrySet()) e.getKey().set(null, copy(e.getValue()));
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }

    static Object copy(Object value) {
        if (value == null || !value.getClass().isArray()) return value;
        int n = Array.getLength(value);
        Object out = Array.newInstance(value.getClass().getComponentType(), n);
        for (int i = 0; i < n; i++) Array.set(out, i, copy(Array.get(value, i)));
        return out;
    }

    static final class ExitTrap extends SecurityException {
    }

    @SuppressWarnings("removal")
    static void trapExit() {
        if (System.getSecurityManager() != null) return;
        System.setSecurityManager(new SecurityManager() {
            @Override
            public void checkExit(int status) {
                exited = true;
                throw new ExitTrap();
            }

            @Override
            public void checkPermission(java.security.Permission perm) {
            }

            @Override
            public void checkPermission(java.security.Permission perm, Object context) {
            }
        });
    }

    /** The surface: a device-sized bitmap that lockCanvas hands out and unlockCanvasAndPost shows. */
    static final class Screen implements SurfaceHolder {
        final List<Callback> callbacks = new ArrayList<>();
        final Bitmap back = Bitmap.createBitmap(WIDTH, HEIGHT, Bitmap.Config.ARGB_8888);
        final Bitmap front = Bitmap.createBitmap(WIDTH, HEIGHT, Bitmap.Config.ARGB_8888);
        final Semaphore grant = new Semaphore(0), posted = new Semaphore(0);
        volatile boolean stepping;

        Screen(boolean stepping) {
            this.stepping = stepping;
        }

        public Canvas lockCanvas() {
            return lockCanvas(null);
        }

        public Canvas lockCanvas(Rect dirty) {
            if (stepping) grant.acquireUninterruptibly();
            return new Canvas(back);
        }

        public void unlockCanvasAndPost(Canvas canvas) {
            synchronized (this) {
                new Canvas(front).drawBitmap(back, 0, 0, null);
            }
            posted.release();
        }

        public void addCallback(Callback callback) {
            callbacks.add(callback);
        }

        public void removeCallback(Callback callback) {
            callbacks.remove(callback);
        }

        public boolean isCreating() {
            return false;
        }

        public void setType(int type) {
        }

        public void setFixedSize(int width, int height) {
        }

        public void setSizeFromLayout() {
        }

        public void setFormat(int format) {
        }

        public void setKeepScreenOn(boolean screenOn) {
        }

        public Rect getSurfaceFrame() {
            return new Rect(0, 0, WIDTH, HEIGHT);
        }

        public Surface getSurface() {
            return null;
        }
    }

    /** Hands every SurfaceView the driver's surface. */
    @Implements(SurfaceView.class)
    public static class ShadowGameSurface extends ShadowSurfaceView {
        @Implementation
        protected SurfaceHolder getHolder() {
            return screen;
        }
    }
}

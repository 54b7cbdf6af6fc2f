import static org.mockito.Mockito.CALLS_REAL_METHODS;
import static org.mockito.Mockito.mockStatic;

import java.lang.reflect.Field;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.midlet.MIDlet;

import org.microemu.app.Headless;
import org.mockito.MockedStatic;

/**
 * Starts MicroEmulator's device once, headless with the record store in memory, so canvases and
 * images can be built; and begins play behind the protection the way shared/DESIGN.md says: the
 * splash is marked as over (counterS 1), and only for stage play is isCheck3Failed stubbed to
 * false, on the test's own thread.
 */
public class Host {
    /** A MIDlet that does nothing; Headless needs one to set the device up. */
    public static class Idle extends MIDlet {
        protected void startApp() {
        }

        protected void pauseApp() {
        }

        protected void destroyApp(boolean unconditional) {
        }
    }

    private static boolean started;

    public static synchronized void start() {
        if (!started) {
            System.setProperty("java.awt.headless", "true");
            Headless.main(new String[]{"--rms", "memory", "--appclassloader", "system", "Host$Idle"});
            started = true;
        }
    }

    /** Marks the splash as over, as GameCanvas.run() leaves it. */
    public static void splashOver() throws Exception {
        Field counterS = GameCanvas.class.getDeclaredField("counterS");
        counterS.setAccessible(true);
        counterS.setInt(null, 1);
    }

    /** The game canvas as the splash hands on to it, with no outcome or prompt pending. */
    public static GameCanvas game() throws Exception {
        start();
        splashOver();
        GameState.transitionTimer = 0;
        GameState.pendingResult = -1;
        GameState.promptTimer = 0;
        GameState.briefingTimer = 0;
        GameState.helpMode = false;
        GameState.reloadCounter = 5;
        GameState.cooldown = 0;
        GameCanvas.weaponIndex = 0;
        return new GameCanvas();
    }

    /** isCheck3Failed answers false on this thread until the returned stub is closed. */
    public static MockedStatic<GameCanvas> checkPassed() {
        MockedStatic<GameCanvas> stub = mockStatic(GameCanvas.class, CALLS_REAL_METHODS);
        stub.when(GameCanvas::isCheck3Failed).thenReturn(false);
        return stub;
    }

    public static Graphics screen() {
        return Image.createImage(240, 320).getGraphics();
    }

    /** Shows n frames, as GM's loop repaints the canvas. */
    public static void frames(GameCanvas canvas, int n) {
        Graphics g = screen();
        for (int i = 0; i < n; i++) {
            canvas.paint(g);
        }
    }

    /** Shows frames until the weapon is ready to fire again. */
    public static void ready(GameCanvas canvas) {
        for (int i = 0; i < 200 && (GameState.reloadCounter != 5 || GameState.cooldown != 0); i++) {
            frames(canvas, 1);
        }
    }

    /** Puts the crosshair dx right of the enemy's left side and dy above its feet. */
    public static void aim(Enemy enemy, int dx, int dy) {
        GameState.worldX = enemy.posX + dx - GameState.scopeRadius;
        GameState.worldY = enemy.posY - dy - GameState.scopeRadius;
    }

    /** Waits for the weapon, aims at the enemy's body and fires with key 5. */
    public static void shoot(GameCanvas canvas, Enemy enemy) {
        ready(canvas);
        aim(enemy, 6, 18);
        canvas.keyPressed(53);
    }

    /** A live enemy of the running wave, or null. */
    public static Enemy target(GameCanvas canvas) {
        Enemy[] enemies = canvas.levelCanvas.enemies;
        Enemy target = null;
        for (int j = 0; enemies != null && j < enemies.length; j++) {
            if (enemies[j].hidden == 0) {
                target = enemies[j];
            }
        }
        return target;
    }

    /** Shoots live enemies of the running wave until the stage leaves state 7. */
    public static void clearStage(GameCanvas canvas) {
        clearTo(canvas, Integer.MAX_VALUE);
    }

    /** Shoots live enemies until the stage reaches the wave or leaves state 7. */
    public static void clearTo(GameCanvas canvas, int wave) {
        for (int i = 0; i < 400 && GameCanvas.state == 7 && GameState.waveIndex < wave; i++) {
            Enemy target = target(canvas);
            if (target != null && GameState.transitionTimer == 0) {
                shoot(canvas, target);
            }
            frames(canvas, 1);
        }
    }

    /** Loads a stage of a mode and, in mode 0, passes its briefing into play. */
    public static void play(GameCanvas canvas, int mode, int stageId) {
        GameState.mode = mode;
        GameState.stageId = stageId;
        load(canvas);
        if (mode == 0) {
            frames(canvas, 2);
            canvas.keyPressed(53);
        }
    }

    /** Runs the loading screen into the stage of the current mode and stageId. */
    public static void load(GameCanvas canvas) {
        GameCanvas.setScreen((byte) 1);
        for (int i = 0; i < 100 && GameCanvas.state == 1; i++) {
            frames(canvas, 1);
        }
    }
}

import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.mockito.MockedStatic;

/**
 * Shots on enemies, bosses and hostages as handleKey and updateWorld count them, with the
 * protection's check stubbed on this thread.
 */
public class EnemyTest {

    @Test
    public void theZoneUnderTheCrosshairFollowsThePartOfTheBody() throws Exception {
        Host.start();
        Enemy enemy = new Enemy(new int[]{0, 100, 200});
        int[][] aims = {{6, 25, 1}, {6, 18, 2}, {1, 18, 3}, {10, 18, 4}, {3, 5, 5}, {8, 5, 6}, {6, 30, 0}, {13, 10, 0}};
        for (int[] aim : aims) {
            Host.aim(enemy, aim[0], aim[1]);
            assertEquals(aim[2], enemy.checkProximity());
        }
        Host.aim(enemy, 6, 18);
        enemy.hidden = 11;
        assertEquals(0, enemy.checkProximity());
        Enemy hostage = new Enemy(new int[]{19, 100, 200});
        Host.aim(hostage, 6, 25);
        assertEquals(7, hostage.checkProximity());
    }

    @Test
    public void headBodyAndLimbShotsScoreAndEachEnemyIsCountedOnce() throws Exception {
        GameCanvas canvas = Host.game();
        try (MockedStatic<GameCanvas> check = Host.checkPassed()) {
            Host.play(canvas, 0, 14);
            Host.frames(canvas, 3);
            assertEquals(24, GameCanvas.state);
            canvas.keyPressed(53);
            // the last wave, where stage 14 counts arms and legs
            GameState.waveIndex = 8;
            canvas.levelCanvas.loadEnemies();
            Host.frames(canvas, 3);
            assertEquals(24, GameCanvas.state);
            canvas.keyPressed(53);
            Enemy[] enemies = canvas.levelCanvas.enemies;
            int[][] aims = {{6, 25}, {6, 18}, {1, 18}, {3, 5}};
            for (int i = 0; i < aims.length; i++) {
                Host.ready(canvas);
                Host.aim(enemies[i], aims[i][0], aims[i][1]);
                canvas.keyPressed(53);
                assertEquals(11, enemies[i].hidden);
            }
            assertEquals(30 + 20 + 10 + 10, GameState.stageBonus);
            assertEquals(1, canvas.levelCanvas.headHits);
            assertEquals(0, canvas.levelCanvas.bodyHits);
            assertEquals(2, canvas.levelCanvas.armHits);
            assertEquals(2, canvas.levelCanvas.limbHits);

            Host.frames(canvas, 10);
            assertEquals(4, canvas.levelCanvas.deadCount);
            assertEquals(15, enemies[0].hidden);
            Host.ready(canvas);
            Host.aim(enemies[0], 6, 18);
            canvas.keyPressed(53);
            Host.frames(canvas, 10);
            assertEquals(4, canvas.levelCanvas.deadCount);
            assertEquals(4, canvas.levelCanvas.hits);
            assertEquals(30 + 20 + 10 + 10, GameState.stageBonus);
        }
    }

    @Test
    public void aBossTakesSeveralShotsFlinchesAndFallsOnTheLast() throws Exception {
        GameCanvas canvas = Host.game();
        try (MockedStatic<GameCanvas> check = Host.checkPassed()) {
            GameState.difficulty = 0;
            Host.play(canvas, 2, 8);
            Host.clearTo(canvas, 4);
            Host.frames(canvas, 2);
            Enemy boss = canvas.levelCanvas.enemies[0];
            assertEquals(21, boss.kind);

            for (int health = 15; health >= 0; health -= 5) {
                Host.ready(canvas);
                Host.aim(boss, 6, 25);
                canvas.keyPressed(53);
                assertEquals(health, boss.health);
                assertEquals(14, boss.hidden);
                Host.frames(canvas, 6);
                assertEquals(0, boss.hidden);
            }
            Host.ready(canvas);
            Host.aim(boss, 6, 25);
            canvas.keyPressed(53);
            assertEquals(3, boss.hidden);
            Host.frames(canvas, 7);
            assertEquals(15, boss.hidden);
            // stage 8 ends chapter 2
            assertEquals(3, GameState.pendingResult);
            assertEquals(1, GameCanvas.chaptersCleared[2]);
        }
    }

    @Test
    public void aBossFallenInModeZeroIsCounted() throws Exception {
        GameCanvas canvas = Host.game();
        try (MockedStatic<GameCanvas> check = Host.checkPassed()) {
            Host.play(canvas, 0, 9);
            GameState.waveIndex = 1;
            canvas.levelCanvas.loadEnemies();
            Enemy boss = canvas.levelCanvas.enemies[0];
            assertEquals(21, boss.kind);
            Host.clearStage(canvas);
            assertEquals(15, GameCanvas.state);
            assertEquals(10, GameState.stageId);
        }
    }

    @Test
    public void aShotOnTheDeadOrOnEmptyGroundScoresNothing() throws Exception {
        GameCanvas canvas = Host.game();
        try (MockedStatic<GameCanvas> check = Host.checkPassed()) {
            GameState.difficulty = 0;
            GameCanvas.coins = 0;
            GameState.stageScore = 0;
            Host.play(canvas, 2, 3);
            Enemy enemy = canvas.levelCanvas.enemies[0];
            Host.shoot(canvas, enemy);
            assertEquals(200, GameState.stageScore);
            Host.frames(canvas, 10);
            assertEquals(15, enemy.hidden);

            Host.shoot(canvas, enemy);
            assertEquals(200, GameState.stageScore);
            assertEquals(1, GameState.missStreak);
            Host.ready(canvas);
            GameState.worldX = 0;
            GameState.worldY = 0;
            canvas.keyPressed(53);
            assertEquals(200, GameState.stageScore);
            assertEquals(200, GameCanvas.coins);
            assertEquals(2, GameState.missStreak);
        }
    }

    /** Mode 0 stage 5 at its second wave: a hostage who leaves by himself, and an enemy. */
    private static Enemy[] hostageWave(GameCanvas canvas) {
        Host.play(canvas, 0, 5);
        GameState.waveIndex = 1;
        canvas.levelCanvas.loadEnemies();
        return canvas.levelCanvas.enemies;
    }

    @Test
    public void aHostageHitCostsWhatTheModeSays() throws Exception {
        GameCanvas canvas = Host.game();
        try (MockedStatic<GameCanvas> check = Host.checkPassed()) {
            Enemy hostage = hostageWave(canvas)[0];
            int time = GameState.timeLeft;
            Host.aim(hostage, 6, 18);
            canvas.keyPressed(53);
            assertEquals(time - 200, GameState.timeLeft);
            assertEquals(0, GameState.stageBonus);

            Host.play(canvas, 1, 1);
            Host.ready(canvas);
            GameState.stageScore = 500;
            Enemy captive = canvas.levelCanvas.captives[0];
            Host.aim(captive, 6, 18);
            canvas.keyPressed(53);
            assertEquals(200, GameState.stageScore);
            assertEquals(3, captive.hidden);

            Host.play(canvas, 2, 1);
            Host.ready(canvas);
            GameState.stageScore = 500;
            captive = canvas.levelCanvas.captives[0];
            Host.aim(captive, 6, 18);
            canvas.keyPressed(53);
            assertEquals(500, GameState.stageScore);
            assertEquals(3, captive.hidden);
        }
    }

    @Test
    public void aSparedHostageLeavesByItselfAndTheWaveStillEnds() throws Exception {
        GameCanvas canvas = Host.game();
        try (MockedStatic<GameCanvas> check = Host.checkPassed()) {
            Enemy hostage = hostageWave(canvas)[0];
            Host.shoot(canvas, canvas.levelCanvas.enemies[1]);
            Host.frames(canvas, 140);
            assertEquals(0, hostage.hidden);
            Host.frames(canvas, 20);
            assertEquals(15, GameCanvas.state);
        }
    }
}

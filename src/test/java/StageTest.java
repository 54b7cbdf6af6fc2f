import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.mockito.MockedStatic;

/**
 * A stage of each mode, from the loading screen through LevelCanvas to its result, with the
 * protection's check stubbed on this thread.
 */
public class StageTest {

    @Test
    public void modeZeroStageEndsInTheResultsAndPaysItsRewardOnce() throws Exception {
        GameCanvas canvas = Host.game();
        try (MockedStatic<GameCanvas> check = Host.checkPassed()) {
            GameState.mode = 0;
            GameState.stageId = 0;
            GameState.stageRewards[0][1] = 0;
            GameCanvas.coins = 2000;
            Host.load(canvas);
            assertEquals(7, GameCanvas.state);
            assertEquals(2, canvas.levelCanvas.enemies.length);
            Host.frames(canvas, 2);
            assertEquals(12, GameCanvas.state);
            canvas.keyPressed(53);
            Host.clearStage(canvas);

            assertEquals(15, GameCanvas.state);
            assertEquals(1, GameState.stageId);
            assertEquals(80, GameCanvas.resultValues[0]);
            assertEquals(4, GameCanvas.resultValues[1]);
            assertEquals(4, GameCanvas.resultValues[2]);
            assertEquals(100, GameCanvas.resultValues[3]);
            assertEquals(2500, GameCanvas.coins);
            assertEquals(1, GameState.stageRewards[0][1]);

            Host.play(canvas, 0, 0);
            Host.clearStage(canvas);
            assertEquals(15, GameCanvas.state);
            assertEquals(2500, GameCanvas.coins);
        }
        GameCanvas.coins = 0;
        GameState.stageRewards[0][1] = 0;
        Host.game();
        assertEquals(2500, GameCanvas.coins);
        assertEquals(1, GameState.stageRewards[0][1]);
    }

    @Test
    public void modeZeroStageNotPassedLeavesTheStageWhereItWas() throws Exception {
        GameCanvas canvas = Host.game();
        try (MockedStatic<GameCanvas> check = Host.checkPassed()) {
            Host.play(canvas, 0, 10);
            // four misses and then four hits make 50%, below the 60% stage 10 asks for
            for (int i = 0; i < 4; i++) {
                Host.ready(canvas);
                GameState.worldX = 0;
                GameState.worldY = 0;
                canvas.keyPressed(53);
            }
            Host.clearStage(canvas);
            assertEquals(15, GameCanvas.state);
            assertEquals(50, GameCanvas.resultValues[3]);
            assertEquals(10, GameState.stageId);
        }
    }

    @Test
    public void modeOneStageAdvancesTheSavedStage() throws Exception {
        GameCanvas canvas = Host.game();
        try (MockedStatic<GameCanvas> check = Host.checkPassed()) {
            GameState.savedStages[1] = 1;
            GameCanvas.coins = 0;
            Host.play(canvas, 1, 1);
            assertEquals(7, GameCanvas.state);
            Host.clearStage(canvas);

            assertEquals(1, GameCanvas.state);
            assertEquals(2, GameState.stageId);
            assertEquals(2, GameState.savedStages[1]);
            // nine body hits, each paid at once and again with the stage's score
            assertEquals(9 * 2 * 200, GameCanvas.coins);
        }
        GameState.savedStages[1] = 0;
        Host.game();
        assertEquals(2, GameState.savedStages[1]);
    }

    @Test
    public void modeTwoChapterEndMarksTheChapterAndOpensTheChapterChoice() throws Exception {
        GameCanvas canvas = Host.game();
        try (MockedStatic<GameCanvas> check = Host.checkPassed()) {
            GameState.difficulty = 1;
            GameCanvas.chaptersCleared[0] = 0;
            GameCanvas.coins = 0;
            Host.play(canvas, 2, 2);
            assertEquals(3, GameState.playerHealth);
            Host.clearStage(canvas);

            assertEquals(22, GameCanvas.state);
            assertEquals(1, GameCanvas.chaptersCleared[0]);
            assertEquals(0, GameState.stageId);
            // eight body hits, and eleven on the boss, whose last one fells him
            assertEquals(19 * 200 + GameState.coinsMedium[2], GameCanvas.coins);
        }
    }

    @Test
    public void modeTwoStageInsideAChapterLeadsToTheNextStage() throws Exception {
        GameCanvas canvas = Host.game();
        try (MockedStatic<GameCanvas> check = Host.checkPassed()) {
            GameState.difficulty = 2;
            GameCanvas.coins = 0;
            Host.play(canvas, 2, 0);
            assertEquals(2, GameState.playerHealth);
            Host.clearStage(canvas);

            assertEquals(1, GameCanvas.state);
            assertEquals(1, GameState.stageId);
            assertEquals(4 * 200 + GameState.coinsHard[0], GameCanvas.coins);
        }
    }

    @Test
    public void modeOneCarChaseEndsWhenEveryCarIsHitAndGone() throws Exception {
        GameCanvas canvas = Host.game();
        try (MockedStatic<GameCanvas> check = Host.checkPassed()) {
            Host.play(canvas, 1, 0);
            GameObject[] cars = canvas.levelCanvas.targets;
            for (int i = 0; i < cars.length; i++) {
                for (int tries = 0; tries < 100 && cars[i].state == 0; tries++) {
                    Host.ready(canvas);
                    // the car's hotspot under the crosshair, in map pixels
                    short[] region = GameObject.spriteRegions[cars[i].objectId][0];
                    GameState.worldX = cars[i].gridX - 30 + GameObject.hotspots[i][0] / 4;
                    GameState.worldY = cars[i].gridY - 30 + (GameObject.hotspots[i][1] - region[3]) / 4;
                    Host.frames(canvas, 1);
                    canvas.keyPressed(53);
                }
                assertEquals(1, cars[i].state);
            }
            for (int i = 0; i < 100 && GameCanvas.state == 7; i++) {
                Host.frames(canvas, 1);
            }
            assertEquals(1, GameCanvas.state);
            assertEquals(1, GameState.savedStages[1]);
        }
    }

    @Test
    public void modeOnePairStageEndsWhenTheRiderFalls() throws Exception {
        GameCanvas canvas = Host.game();
        try (MockedStatic<GameCanvas> check = Host.checkPassed()) {
            Host.play(canvas, 1, 1);
            assertNotNull(canvas.levelCanvas.orbs);
            // stage 3 has no orbs, and stage 1's are gone
            Host.play(canvas, 1, 3);
            assertNull(canvas.levelCanvas.orbs);
            Host.frames(canvas, 1);
            Host.shoot(canvas, canvas.levelCanvas.enemies[1]);
            Host.frames(canvas, 1);
            assertEquals(4, GameState.pendingResult);
            assertEquals(4, GameState.stageId);
            assertEquals(4, GameState.savedStages[1]);
        }
    }

    @Test
    public void modeZeroTimeOutRestartsTheStageAndGivesTheKeysBack() throws Exception {
        GameCanvas canvas = Host.game();
        try (MockedStatic<GameCanvas> check = Host.checkPassed()) {
            Host.play(canvas, 0, 0);
            Host.shoot(canvas, canvas.levelCanvas.enemies[0]);
            Host.frames(canvas, 10);
            assertEquals(1, canvas.levelCanvas.deadCount);
            GameState.timeLeft = 0;
            Host.frames(canvas, 1);

            assertEquals(0, GameState.pendingResult);
            assertEquals(GameState.levelTimes[0], GameState.timeLeft);
            assertEquals(0, GameState.waveIndex);
            assertEquals(0, canvas.levelCanvas.enemies[0].hidden);
            assertEquals(0, canvas.levelCanvas.deadCount);
            Host.frames(canvas, 20);
            assertEquals(0, GameState.transitionTimer);
            canvas.keyPressed(48);
            assertTrue(GameState.helpMode);
        }
    }

    @Test
    public void modeOneStageIsLostByTimeAndByHealth() throws Exception {
        GameCanvas canvas = Host.game();
        try (MockedStatic<GameCanvas> check = Host.checkPassed()) {
            Host.play(canvas, 1, 4);
            GameState.timeLeft = 0;
            Host.frames(canvas, 1);
            assertEquals(5, GameState.pendingResult);
            Host.frames(canvas, 20);
            assertEquals(12, GameCanvas.state);

            Host.load(canvas);
            GameState.playerHealth = 0;
            Host.frames(canvas, 1);
            assertEquals(5, GameState.pendingResult);
            assertEquals(4, GameState.stageId);
        }
    }

    @Test
    public void modeTwoStageIsLostByTimeAndByHealth() throws Exception {
        GameCanvas canvas = Host.game();
        try (MockedStatic<GameCanvas> check = Host.checkPassed()) {
            GameState.difficulty = 0;
            Host.play(canvas, 2, 1);
            GameState.timeLeft = 0;
            Host.frames(canvas, 1);
            assertEquals(0, GameState.pendingResult);
            Host.frames(canvas, 20);
            assertEquals(1, GameCanvas.state);

            Host.load(canvas);
            GameState.playerHealth = 0;
            Host.frames(canvas, 1);
            assertEquals(1, GameState.pendingResult);
            assertEquals(1, GameState.stageId);
        }
    }

    @Test
    public void modeZeroStageFifteenPromptsEachPhaseAndPassesOnBodyArmAndBossHits() throws Exception {
        GameCanvas canvas = Host.game();
        try (MockedStatic<GameCanvas> check = Host.checkPassed()) {
            Host.play(canvas, 0, 15);
            String prompts = "";
            for (int i = 0; i < 2000 && GameCanvas.state != 15; i++) {
                if (GameCanvas.state == 24) {
                    prompts += GameState.waveIndex + " ";
                    canvas.keyPressed(53);
                }
                Enemy target = Host.target(canvas);
                if (target != null && GameState.reloadCounter == 5 && GameState.cooldown == 0) {
                    // the body before wave 5, an arm in waves 5 to 7, the boss's head at wave 8
                    int wave = GameState.waveIndex;
                    Host.aim(target, wave >= 5 && wave < 8 ? 1 : 6, wave < 8 ? 18 : 25);
                    canvas.keyPressed(53);
                }
                Host.frames(canvas, 1);
            }
            assertEquals("0 5 8 ", prompts);
            assertEquals(15, GameCanvas.state);
            assertEquals(10, canvas.levelCanvas.bodyHits);
            assertEquals(5, canvas.levelCanvas.armHits);
            assertEquals(5, canvas.levelCanvas.bossHits);
            assertEquals(100, GameCanvas.resultValues[10]);
            assertEquals(16, GameState.stageId);
        }
    }

    @Test
    public void modeOneHostagesGoFreeWithTheirCaptorsAndTheLastWaveSpendsNoBatch() throws Exception {
        GameCanvas canvas = Host.game();
        try (MockedStatic<GameCanvas> check = Host.checkPassed()) {
            Host.play(canvas, 1, 2);
            int freed = 0;
            for (int wave = 1; wave <= 7; wave++) {
                Enemy[] hostages = canvas.levelCanvas.captives;
                Host.clearTo(canvas, wave);
                for (Enemy hostage : hostages) {
                    assertEquals(6, hostage.hidden);
                    freed++;
                }
            }
            assertEquals(8, freed);
            // one round and no batch to spare: the boss still falls
            LevelCanvas.weaponAmmo[0][0] = 1;
            LevelCanvas.weaponAmmo[0][1] = 1;
            Host.clearStage(canvas);
            assertEquals(4, GameState.pendingResult);
            assertEquals(3, GameState.stageId);
        }
    }

    @Test
    public void modeTwoLastChapterEndsWithItsBossWhoseWaveSpendsNoBatch() throws Exception {
        GameCanvas canvas = Host.game();
        try (MockedStatic<GameCanvas> check = Host.checkPassed()) {
            GameState.difficulty = 2;
            GameCanvas.chaptersCleared[4] = 0;
            Host.play(canvas, 2, 16);
            Host.clearTo(canvas, 5);
            Host.frames(canvas, 2);
            assertEquals(24, canvas.levelCanvas.enemies[0].kind);
            LevelCanvas.weaponAmmo[0][0] = 1;
            LevelCanvas.weaponAmmo[0][1] = 1;
            Host.clearStage(canvas);
            assertEquals(22, GameCanvas.state);
            assertEquals(1, GameCanvas.chaptersCleared[4]);
        }
    }

    @Test
    public void everyWaveOfEveryModeStandsWhereTheScopeReaches() {
        int[][][][] levels = GameState.readSpawnTable("enemyPos_XL.dat");
        int[][][][] story = GameState.readSpawnTable("enemyPos_RW.dat");
        assertEquals(20, levels.length);
        assertEquals(11, story.length);
        assertEquals(0, story[0].length);
        assertEquals(0, story[3].length);
        assertEquals(0, story[9].length);
        for (int s = 0; s < levels.length; s++) {
            assertTrue(levels[s].length > 0);
            for (int[][] wave : levels[s]) {
                for (int[] enemy : wave) {
                    int y = enemy[2];
                    assertTrue("stage " + s, y == 109 || y == 121 || y == 139);
                    assertReachable(new Enemy(enemy).posX + 32, y);
                }
            }
        }
        int[][][][][] tables = {story, GameState.spawnsMode2, GameState.captiveSpawns, GameState.captiveSpawnsMode2};
        for (int[][][][] table : tables) {
            for (int[][][] stage : table) {
                for (int[][] wave : stage) {
                    for (int[] enemy : wave) {
                        assertReachable(enemy[1], enemy[2]);
                    }
                }
            }
        }
    }

    private static void assertReachable(int x, int y) {
        // The crosshair reaches x 30 to 210 and y 30 to 290, and a person is 12 by 28.
        assertTrue(x + " " + y, x >= 30 && x + 12 <= 210 && y - 28 >= 30 && y <= 290);
    }
}

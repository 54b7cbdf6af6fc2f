import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.mockito.Mockito.mock;
import static org.mockito.Mockito.verify;

import javax.microedition.rms.RecordStore;

import org.junit.Test;
import org.mockito.MockedStatic;

/**
 * The game canvas's screens as a player drives them with keys, begun behind the protection.
 */
public class ScreensTest {
    static final int SOFT1 = -6, SOFT2 = -7, FIRE = -5, UP = -1, DOWN = -2, LEFT = -3, RIGHT = -4;

    private static void keys(GameCanvas canvas, int... codes) {
        for (int code : codes) {
            canvas.keyPressed(code);
        }
    }

    @Test
    public void introSoundPromptAndOpeningLeadToTheTitleMenu() throws Exception {
        GameCanvas canvas = Host.game();
        GameCanvas.state = -1;
        Host.frames(canvas, 40);
        assertEquals(14, GameCanvas.state);
        assertNotNull(GameCanvas.assets);
        keys(canvas, FIRE);
        assertTrue(GameCanvas.soundOn);
        assertEquals(17, GameCanvas.state);
        Host.frames(canvas, 10);
        keys(canvas, FIRE);
        assertEquals(17, GameCanvas.state);
        Host.frames(canvas, 40);
        keys(canvas, FIRE);
        assertEquals(21, GameCanvas.state);

        GameCanvas.setScreen((byte) -1);
        Host.frames(canvas, 40);
        keys(canvas, SOFT2);
        assertFalse(GameCanvas.soundOn);
        assertEquals(17, GameCanvas.state);
    }

    @Test
    public void titleMenuStartsANewGameOrContinuesTheSavedStage() throws Exception {
        GameCanvas canvas = Host.game();
        GameCanvas.setScreen((byte) 21);
        GameState.stageId = 5;
        keys(canvas, FIRE);
        assertEquals(2, GameCanvas.state);
        assertEquals(0, GameState.stageId);

        GameCanvas.setScreen((byte) 21);
        GameState.savedStages[1] = 3;
        keys(canvas, DOWN, FIRE);
        assertEquals(1, GameCanvas.state);
        assertEquals(1, GameState.mode);
        assertEquals(3, GameState.stageId);
    }

    @Test
    public void titleMenuSoundHelpAndAboutComeBackToIt() throws Exception {
        GameCanvas canvas = Host.game();
        GameCanvas.soundOn = true;
        GameCanvas.setScreen((byte) 21);
        keys(canvas, DOWN, DOWN, FIRE);
        assertEquals(4, GameCanvas.state);
        assertEquals(0, GameCanvas.selectedIndex);
        keys(canvas, DOWN, FIRE);
        assertFalse(GameCanvas.soundOn);
        assertEquals(21, GameCanvas.state);

        keys(canvas, DOWN, DOWN, DOWN, FIRE);
        assertEquals(5, GameCanvas.state);
        Host.frames(canvas, 1);
        keys(canvas, RIGHT, RIGHT);
        assertEquals(2, GameCanvas.cursor);
        keys(canvas, LEFT);
        assertEquals(1, GameCanvas.cursor);
        keys(canvas, SOFT2);
        assertEquals(21, GameCanvas.state);

        GameCanvas.selectedIndex = 4;
        keys(canvas, FIRE);
        assertEquals(6, GameCanvas.state);
        Host.frames(canvas, 1);
        keys(canvas, RIGHT, RIGHT, RIGHT);
        // six about lines make one page, so paging stays on it
        assertEquals(0, GameCanvas.cursor);
        keys(canvas, SOFT2);
        assertEquals(21, GameCanvas.state);
    }

    @Test
    public void titleMenuExitEndsTheMIDlet() throws Exception {
        GameCanvas canvas = Host.game();
        GM midlet = mock(GM.class);
        GM.instance = midlet;
        GameCanvas.setScreen((byte) 21);
        keys(canvas, UP, FIRE);
        verify(midlet).notifyDestroyed();
        assertNull(GM.instance);
    }

    @Test
    public void shopSellsAnItemForItsPriceOnceAndOnlyWithEnoughCoins() throws Exception {
        GameCanvas canvas = Host.game();
        GameCanvas.coins = 6000;
        GameCanvas.weaponOwned = new byte[]{1, 0, 0, 0, 0, 0, 0};
        GameCanvas.setScreen((byte) 2);
        keys(canvas, FIRE);
        assertEquals(18, GameCanvas.state);
        keys(canvas, RIGHT, FIRE);
        assertEquals(1, GameCanvas.weaponOwned[1]);
        assertEquals(1000, GameCanvas.coins);
        keys(canvas, FIRE, RIGHT, FIRE);
        assertEquals(1000, GameCanvas.coins);
        assertEquals(0, GameCanvas.weaponOwned[2]);

        GameCanvas.coins = 0;
        GameCanvas.weaponOwned[1] = 0;
        Host.game();
        assertEquals(1000, GameCanvas.coins);
        assertEquals(1, GameCanvas.weaponOwned[1]);
    }

    @Test
    public void weaponChoiceTakesOnlyAnOpenedWeapon() throws Exception {
        GameCanvas canvas = Host.game();
        GameCanvas.weaponOwned = new byte[]{1, 1, 0, 0, 0, 0, 0};
        GameCanvas.weaponChosen = new byte[]{1, 0, 0, 0, 0, 0, 0};
        GameCanvas.setScreen((byte) 2);
        keys(canvas, DOWN, FIRE);
        assertEquals(19, GameCanvas.state);
        keys(canvas, RIGHT, FIRE);
        assertArrayEquals(new byte[]{0, 1, 0, 0, 0, 0, 0}, GameCanvas.weaponChosen);
        assertEquals(1, GameCanvas.weaponIndex);
        keys(canvas, RIGHT, FIRE);
        assertArrayEquals(new byte[]{0, 1, 0, 0, 0, 0, 0}, GameCanvas.weaponChosen);

        GameCanvas.weaponChosen = new byte[]{1, 0, 0, 0, 0, 0, 0};
        Host.game();
        assertArrayEquals(new byte[]{0, 1, 0, 0, 0, 0, 0}, GameCanvas.weaponChosen);
        keys(canvas, SOFT2);
        assertEquals(2, GameCanvas.state);
    }

    /** Confirms a mode in the mode choice and lets its animation run. */
    private static void chooseMode(GameCanvas canvas, int mode) {
        GameCanvas.setScreen((byte) 2);
        keys(canvas, DOWN, DOWN, FIRE);
        assertEquals(11, GameCanvas.state);
        for (int i = 0; i < mode; i++) {
            keys(canvas, LEFT);
        }
        keys(canvas, FIRE);
        Host.frames(canvas, 30);
    }

    @Test
    public void missionsLeadToTheLevelListWhereAClosedLevelCannotBeEntered() throws Exception {
        GameCanvas canvas = Host.game();
        GameState.stageRewards[0][1] = 0;
        chooseMode(canvas, 0);
        assertEquals(23, GameCanvas.state);
        assertEquals(0, GameState.mode);
        keys(canvas, DOWN, FIRE);
        assertEquals(23, GameCanvas.state);
        keys(canvas, UP, FIRE);
        assertEquals(1, GameCanvas.state);
        assertEquals(0, GameState.stageId);
    }

    @Test
    public void missionsLeadToTheBriefingOfTheStory() throws Exception {
        GameCanvas canvas = Host.game();
        chooseMode(canvas, 1);
        assertEquals(12, GameCanvas.state);
        assertEquals(1, GameState.mode);
        keys(canvas, FIRE);
        assertEquals(1, GameCanvas.state);
    }

    @Test
    public void missionsLeadThroughTheDifficultyToChaptersWhereAFinishedOneIsClosed() throws Exception {
        GameCanvas canvas = Host.game();
        GameCanvas.chaptersCleared = new byte[]{1, 0, 0, 0, 0};
        chooseMode(canvas, 2);
        assertEquals(25, GameCanvas.state);
        keys(canvas, DOWN, FIRE);
        assertEquals(1, GameState.difficulty);
        assertEquals(22, GameCanvas.state);
        keys(canvas, FIRE);
        assertEquals(22, GameCanvas.state);
        keys(canvas, RIGHT, FIRE);
        assertEquals(1, GameCanvas.state);
        assertEquals(3, GameState.stageId);
    }

    @Test
    public void theLoadingScreenEndsInTheStageOnlyBehindTheCheck() throws Exception {
        GameCanvas canvas = Host.game();
        GameState.mode = 0;
        GameState.stageId = 0;
        canvas.levelCanvas.enemies = null;
        try {
            Host.load(canvas);
        } catch (NullPointerException e) {
            // isCheck3Failed reads the string table that only the /_bb resource fills
        }
        assertNull(canvas.levelCanvas.enemies);
        assertEquals(1, GameCanvas.state);

        try (MockedStatic<GameCanvas> check = Host.checkPassed()) {
            Host.load(canvas);
        }
        assertEquals(7, GameCanvas.state);
        assertNotNull(canvas.levelCanvas.enemies);
    }

    @Test
    public void pauseMenuPauseScreenAndInterruptionReturnToPlay() throws Exception {
        GameCanvas canvas = Host.game();
        try (MockedStatic<GameCanvas> check = Host.checkPassed()) {
            GameState.mode = 2;
            GameState.stageId = 0;
            GameState.difficulty = 0;
            Host.load(canvas);
            keys(canvas, SOFT1);
            assertEquals(3, GameCanvas.state);
            keys(canvas, DOWN, FIRE);
            assertEquals(4, GameCanvas.state);
            keys(canvas, SOFT2);
            assertEquals(3, GameCanvas.state);
            keys(canvas, DOWN, UP, FIRE);
            assertEquals(7, GameCanvas.state);
            // the keys of the pause menu are not play: no shot and no scope move
            assertEquals(5, GameState.reloadCounter);
            assertFalse(canvas.levelCanvas.moveDown);
            assertFalse(canvas.levelCanvas.moveUp);

            keys(canvas, SOFT2);
            assertEquals(9, GameCanvas.state);
            keys(canvas, SOFT2);
            assertEquals(7, GameCanvas.state);

            canvas.hideNotify();
            canvas.hideNotify();
            assertEquals(26, GameCanvas.state);
            Host.frames(canvas, 1);
            keys(canvas, SOFT2);
            assertEquals(7, GameCanvas.state);

            keys(canvas, SOFT1, UP, FIRE);
            assertEquals(21, GameCanvas.state);
        }
    }

    @Test
    public void theSaveRecordSurvivesARestartAndItsAbsenceResetsTheStory() throws Exception {
        Host.game();
        GameCanvas.coins = 4321;
        GameCanvas.weaponOwned = new byte[]{1, 0, 1, 0, 0, 0, 0};
        GameCanvas.weaponChosen = new byte[]{0, 0, 1, 0, 0, 0, 0};
        GameState.stageRewards[3][1] = 1;
        GameState.savedStages[1] = 4;
        GameCanvas.saveGame();

        GameCanvas.coins = 0;
        GameCanvas.weaponOwned = new byte[7];
        GameCanvas.weaponChosen = new byte[7];
        GameState.stageRewards[3][1] = 0;
        GameState.savedStages[1] = 0;
        Host.game();
        assertEquals(4321, GameCanvas.coins);
        assertArrayEquals(new byte[]{1, 0, 1, 0, 0, 0, 0}, GameCanvas.weaponOwned);
        assertArrayEquals(new byte[]{0, 0, 1, 0, 0, 0, 0}, GameCanvas.weaponChosen);
        assertEquals(1, GameState.stageRewards[3][1]);
        assertEquals(4, GameState.savedStages[1]);

        RecordStore.deleteRecordStore("save");
        Host.game();
        assertEquals(0, GameState.savedStages[1]);
        assertEquals(4321, GameCanvas.coins);
    }
}

/*
 * Runs one play session of a shooting game in three modes chosen by GameState.mode, and shares its
 * state through static fields of GameState and GameCanvas. initLevel resets counters, reads spawn tables
 * and calls loadEnemies and loadExtras to build the actor arrays for the current stageId and
 * waveIndex. Each tick, updateWorld moves actors, counts kills, advances waves or stages and
 * queues outcomes through setPendingAction. renderFrame draws the stage, the zoomed scope and the
 * HUD, and turns an expired transitionTimer into a screen change. handleKey sets movement flags,
 * resolves shots against actors and requests row switches, and clampCamera keeps the scope box and
 * the view in bounds.
 */
import java.util.Random;

import javax.microedition.lcdui.Graphics;

/**
 * Reads and writes the inherited actor arrays (enemies, extraEnemies, captives, targets, sceneProps,
 * orbs), movement flags and hit counters directly through this, alongside the static fields of
 * GameState.
 */
public class LevelCanvas extends GameState {

    Random random;

    /**
     * One row per value of GameCanvas.weaponIndex. Column 0 is what is left in the current batch, column
     * 1 is the number of batches including the current one, column 2 is a separate count spent by
     * key 35, and column 3 is a once-only flag for the exhaustion check. The usable total is col0
     * + (col1 - 1) * weaponStats[row][1]; for row {4,3,1,0} with a batch size of 4 that is 4 + 2 * 4
     * = 12. initLevel replaces the table with a fresh copy, so amounts spent in one attempt are
     * dropped at the next initLevel.
     */
    public static int[][] weaponAmmo = {
        {4,3,1,0},
        {4,4,2,0},
        {4,5,3,0},
        {4,5,4,0},
        {6,6,4,0},
        {6,7,6,0},
        {6,9,9,0}
    };

    /**
     * Has two meanings over time. initLevel uses it to size ownedWeapons and then zeroes it.
     * After that, updateWorld counts in it how many unlocked rows have run out, and when the count
     * equals ownedWeapons.length the stage fails with result 5.
     */
    byte unlockedCount;

    /**
     * Indices i of GameCanvas.weaponOwned whose entry is 1, in ascending order; for weaponOwned
     * {1,0,1,1} this is {0,2,3}. The switch code uses it to cycle GameCanvas.weaponIndex, and the
     * exhaustion check uses it to find which rows to test.
     */
    byte[] ownedWeapons;

    /**
     * Write cursor while initLevel fills ownedWeapons; it ends equal to the array length.
     */
    byte ownedWeaponCount;

    /**
     * Set by key 42 when the reload cycle is idle. updateWorld acts on it on its next tick by
     * moving GameCanvas.weaponIndex to another unlocked row and clearing it. It stays set when no other
     * unlocked row exists, because the loop then finds nothing to switch to.
     */
    boolean weaponSwitchPending = false;

    public LevelCanvas() {
        this.random = new Random();
    }

    /**
     * Starts the head-shot animation drawn at the top of renderFrame. With headshotTimer 10 and
     * headshotFrame 0, frames 0 to 4 of headshotFrames are shown one per call, because the index
     * stops the sequence after five frames even though the timer would allow nine. Called after
     * every zone-1 hit.
     */
    public void startHeadshotEffect() {
        GameState.headshotTimer = 10;
        GameState.headshotFrame = 0;
    }

    /**
     * Arms bannerTimer so renderFrame overlays image 176; since the timer is decremented before
     * its test, the overlay shows on the next 9 calls. Nothing is armed when GameCanvas.isCheck3Failed()
     * returns true. Called on zone-7 hits and when a captive is hit.
     */
    public void startWaitTimer() {
        if (GameCanvas.isCheck3Failed()) {

        } else {
            GameState.bannerTimer = 10;
        }
    }

    /**
     * Builds enemies, extraEnemies and captives for the current mode, stageId and waveIndex from
     * the spawn tables in GameState, one Enemy per table entry. enemies and extraEnemies are
     * always dropped first. captives is dropped only at wave 0, so a captive set built at wave 0
     * survives later waves unless a branch rebuilds it. A final pass then adjusts the new enemies:
     * mode 0 shifts them 32 px right, and modes 1 and 2 mark as dead any enemy that spawned
     * outside the play area.
     */
    public void loadEnemies() {
        this.enemies = null;
        this.extraEnemies = null;

        if (GameState.waveIndex == 0) {
            this.captives = null;
        }

        switch (GameState.mode) {
            case 0 :
                // Mode 0 builds one Enemy per entry of enemySpawns[stageId][waveIndex]. initLevel
                // reads that table from a resource file, so initLevel must run before the first
                // call.
                this.enemies = new Enemy[GameState.enemySpawns[GameState.stageId][GameState.waveIndex].length];

                for (int i = 0; i < this.enemies.length; i++) {
                    this.enemies[i] = new Enemy(GameState.enemySpawns[GameState.stageId][GameState.waveIndex][i]);
                }

                break;
            case 1 :
                // Stages 0, 3 and 9 take no wave from enemySpawnsRw. Their actors are built in the
                // stage switch below, and enemies stays null for stages 0 and 9.
                if (GameState.stageId == 0 || GameState.stageId == 3 || GameState.stageId == 9) {

                } else {
                    this.enemies = new Enemy[GameState.enemySpawnsRw[GameState.stageId][GameState.waveIndex].length];

                    for (int i = 0; i < this.enemies.length; i++) {
                        this.enemies[i] = new Enemy(GameState.enemySpawnsRw[GameState.stageId][GameState.waveIndex][i]);
                    }
                }

                // Adds stage-specific extras for mode 1. Stages 0 and 9 get three fixed Enemy
                // kinds, 14, 15 and 17, which updateWorld pins to the moving targets that
                // loadExtras builds.
                switch(GameState.stageId) {
                    case 0:
                    case 9:
                        this.extraEnemies = new Enemy[3];

                        this.extraEnemies[0] = new Enemy(14);
                        this.extraEnemies[1] = new Enemy(15);
                        this.extraEnemies[2] = new Enemy(17);
                        break;
                    case 1 :
                    case 6 :
                    case 7 :
                    case 8 :
                        // Stages 1, 6, 7 and 8 build captives only at wave 0. Because captives is
                        // not cleared on later waves, the same captive objects, with their hidden
                        // states, carry through the whole stage.
                        if (GameState.waveIndex == 0) {
                            this.captives = new Enemy[GameState.captiveSpawns[GameState.stageId][GameState.waveIndex].length];

                            for (int i = 0; i < this.captives.length; i++) {
                                this.captives[i] = new Enemy(GameState.captiveSpawns[GameState.stageId][GameState.waveIndex][i]);
                            }
                        }
                        break;
                    // Stage 2 rebuilds captives for every wave from captiveSpawns, so each wave's
                    // captives line up with that wave's enemies. updateWorld relies on this when it
                    // pairs captives[k] with enemies[k].
                    case 2 :
                        this.captives = null;
                        this.captives = new Enemy[GameState.captiveSpawns[GameState.stageId][GameState.waveIndex].length];

                        for (int i = 0; i < this.captives.length; i++) {
                            this.captives[i] = new Enemy(GameState.captiveSpawns[GameState.stageId][GameState.waveIndex][i]);
                        }
                        break;
                    // Stage 3 uses a fixed pair, kinds 13 and 16, both flipped and both placed at
                    // posY 128. That is the top of the 128 to 150 band in which updateWorld keeps
                    // enemies[0], and enemies[1] rides on enemies[0] until it is hit.
                    case 3 :
                        this.enemies = new Enemy[2];
                        this.enemies[0] = new Enemy(13);
                        this.enemies[0].flipped = true;
                        this.enemies[1] = new Enemy(16);
                        this.enemies[1].flipped = true;
                        enemies[0].posY = enemies[1].posY = 128;
                        break;
                }
                break;
            case 2 :
                // Mode 2 groups its stages by layout: table waves for stages 0 to 8, 12 to 14 and
                // 16, a fixed pair for stage 9, and the target setup for stages 10, 11 and 15. Any
                // other stageId leaves enemies null.
                switch(GameState.stageId) {
                    case 0 :
                    case 1 :
                    case 2:
                    case 3:
                    case 4:
                    case 5:
                    case 6:
                    case 7:
                    case 8:
                    case 12:
                    case 13:
                    case 14:
                    case 16:
                        this.enemies = new Enemy[GameState.spawnsMode2[GameState.stageId][GameState.waveIndex].length];

                        for (int i = 0; i < this.enemies.length; i++) {
                            this.enemies[i] = new Enemy(GameState.spawnsMode2[GameState.stageId][GameState.waveIndex][i]);
                        }

                        // Captives from captiveSpawnsMode2 are built only at wave 0 and persist
                        // through the later waves of the stage, as in mode 1.
                        if (GameState.waveIndex == 0) {
                            this.captives = new Enemy[GameState.captiveSpawnsMode2[GameState.stageId][GameState.waveIndex].length];

                            for (int i = 0; i < this.captives.length; i++) {
                                this.captives[i] = new Enemy(GameState.captiveSpawnsMode2[GameState.stageId][GameState.waveIndex][i]);
                            }
                        }
                        break;
                    // Mode 2 stage 9 uses the same fixed, flipped pair at posY 128 as mode 1 stage
                    // 3, and updateWorld moves it the same way.
                    case 9:
                        this.enemies = new Enemy[2];
                        this.enemies[0] = new Enemy(13);
                        this.enemies[0].flipped = true;
                        this.enemies[1] = new Enemy(16);
                        this.enemies[1].flipped = true;
                        enemies[0].posY = enemies[1].posY = 128;
                        break;
                    // Mode 2 stages 10, 11 and 15 use the three extra enemies over targets, like
                    // mode 1 stages 0 and 9, and enemies stays null.
                    case 10 :
                    case 11:
                    case 15:
                        this.extraEnemies = new Enemy[3];

                        this.extraEnemies[0] = new Enemy(14);
                        this.extraEnemies[1] = new Enemy(15);
                        this.extraEnemies[2] = new Enemy(17);
                        break;
                }
                break;
        }

        // Mode 0 moves every enemy 32 px right after construction, so enemySpawns positions are 32
        // px left of where the enemies appear and are tested.
        if (GameState.mode == 0) {
            if (this.enemies != null) {
                for (int i = 0; i < this.enemies.length; i++) {
                    this.enemies[i].posX += 32;
                }
            }
        }

        // Marks as dead any enemy that spawns off the play area, meaning posY past 290 or posX
        // past 210. Such an enemy loses one health and is set to hidden 2, the value updateWorld
        // counts as dead. Enemies already at 2 or 15 are skipped so they are not charged twice. If
        // every enemy of a wave lies past x 210, updateWorld counts the whole wave as down on its
        // next tick.
        if (GameState.mode == 1 || GameState.mode == 2) {
            if ( this.enemies != null ) {
                for (int i = 0; i < this.enemies.length; i++) {

                    // Mode 1 stage 10 applies only the horizontal test, so its enemies may be
                    // placed below y 290.
                    if ((GameState.mode == 1 && GameState.stageId == 10)) {

                    } else {
                        if (this.enemies[i].posY > 290 &&
                        this.enemies[i].hidden != 2 &&
                        this.enemies[i].hidden != 15) {

                            this.enemies[i].health--;
                            this.enemies[i].hidden = 2;
                        }
                    }

                    if (this.enemies[i].posX > 210 &&
                    this.enemies[i].hidden != 2 &&
                    this.enemies[i].hidden != 15) {
                        
                        this.enemies[i].health--;
                        this.enemies[i].hidden = 2;
                    }
                }
            }
        }
    }

    /**
     * Builds the non-enemy props for the current mode and stage, after clearing targets, sceneProps
     * and orbs. Mode 1 stages 0 and 9 and mode 2 stages 10, 11 and 15 get the five targets. Mode 1
     * stages 1, 2, 4 to 8 and 10 get per-wave orbs from orbSpawns, and stages 1 and 2 also get
     * sceneProps. Mode 2 stage 0 gets sceneProps from propSpawnsMode2.
     */
    public void loadExtras() {
        this.targets = null;
        this.sceneProps = null;
        this.orbs = null;
        switch (GameState.mode) {
            case 1:
                switch (GameState.stageId) {
                    case 0:
                    case 9:
                        loadTargets();
                        break;
                    case 1:
                    case 2:
                        this.sceneProps = new GameObject[GameState.propSpawns[GameState.stageId].length];

                        for (int i = 0; i < this.sceneProps.length; i++) {
                            this.sceneProps[i] = new GameObject(GameState.propSpawns[GameState.stageId][i]);
                        }
                        
                        this.orbs = new GameObject[GameState.orbSpawns[GameState.stageId][GameState.waveIndex].length];

                        for (int i = 0; i < this.orbs.length; i++) {
                            this.orbs[i] = new GameObject(GameState.orbSpawns[GameState.stageId][GameState.waveIndex][i]);
                        }
                        break;
                     case 4:
                     case 5:
                     case 6:
                     case 7:
                     case 8:
                     case 10:
                        this.orbs = new GameObject[GameState.orbSpawns[GameState.stageId][GameState.waveIndex].length];

                        for (int i = 0; i < this.orbs.length; i++) {
                            this.orbs[i] = new GameObject(GameState.orbSpawns[GameState.stageId][GameState.waveIndex][i]);
                        }
                        break;
                }
                break;
            case 2:
                switch (GameState.stageId) {
                    case 0:
                        // Mode 2 sceneProps are indexed only by stageId, not by wave, so every call
                        // rebuilds the same set.
                        this.sceneProps = new GameObject[GameState.propSpawnsMode2[GameState.stageId].length];

                        for (int i = 0; i < this.sceneProps.length; i++) {
                            this.sceneProps[i] = new GameObject(GameState.propSpawnsMode2[GameState.stageId][i]);
                        }
                        break;
                    case 10:
                    case 11:
                    case 15:
                        loadTargets();
                        break;
                }
                break;
        }

        // Orbs with gridY past 290 or gridX past 210 are set to hidden 1, the same state a
        // collected orb gets in handleKey. handleKey skips hidden 1, so an off-area orb can never
        // be collected.
        if (GameState.mode == 1) {
            if (this.orbs != null) {
                for (int i = 0; i < this.orbs.length; i++) {
                    if (this.orbs[i].gridY > 290 && this.orbs[i].hidden != 1) {
                        this.orbs[i].hidden = 1;
                    }

                    if (this.orbs[i].gridX > 210 && this.orbs[i].hidden != 1) {
                        this.orbs[i].hidden = 1;
                    }
                }
            }
        }
    }

    /**
     * Creates exactly five GameObject targets from the first five entries of targetSpawns. updateWorld
     * and handleKey index targets[0], targets[1] and targets[2] directly, so the count must stay
     * at three or more.
     */
    public void loadTargets() {
        this.targets = new GameObject[5];

        for (int i = 0; i < this.targets.length; i++) {
            this.targets[i] = new GameObject(targetSpawns[i]);
        }
    }

    /**
     * Prepares a fresh attempt at the current mode and stageId. It resets resources, counters,
     * input flags and health, loads the spawn table the mode needs, prepares stage resources,
     * builds actors and props, sets the time limit, applies the current row's pacing from
     * GameCanvas.weaponStats and rebuilds ownedWeapons. The whole method does nothing when
     * GameCanvas.isCheck3Failed() returns true. Order matters: the spawn table must be read before
     * loadEnemies, and waveIndex must already be 0 when loadEnemies runs so that captives are
     * rebuilt.
     */
    public void initLevel() {
        if (GameCanvas.isCheck3Failed()) {

        } else {
            // Resets the resource table to its starting values. The new array also clears every
            // column-3 flag set by the exhaustion check in updateWorld.
            this.weaponAmmo = new int[][]{
                {4,3,1,0},
                {4,4,2,0},
                {4,5,3,0},
                {4,5,4,0},
                {6,6,4,0},
                {6,7,6,0},
                {6,9,9,0}
                };

            GameState.damageFlash = 0;
            GameState.waveIndex = 0;
            this.deadCount = 0;

            this.moveLeft = false;
            this.moveRight = false;
            this.moveUp = false;
            this.moveDown = false;
            
            // Health starts at 3 in every mode; the difficulty switch below overrides it for mode
            // 2.
            if (GameState.playerHealth != 3) {
                GameState.playerHealth = 3;
            }

            GameState.fireFlash = false;

            // Only modes 0 and 1 read spawn tables from resource files here; mode 2 uses the
            // spawnsMode2 tables already held in GameState. Every branch sets mapWidth to 240, the
            // screen width, so clampCamera limits worldX to 240 - 2 * scopeRadius.
            if (GameState.mode == 0) {
                GameState.enemySpawns = readSpawnTable("enemyPos_XL.dat");

                GameState.mapWidth = 240;
            } else if (GameState.mode == 1) {
                GameState.enemySpawnsRw = readSpawnTable("enemyPos_RW.dat");

                if (GameState.stageId == 2 || GameState.stageId == 0 || GameState.stageId == 9) {
                    GameState.mapWidth = 240;
                } else {
                    GameState.mapWidth = 240;
                }
            } else {
                if (GameState.stageId == 9 || GameState.stageId == 10 || GameState.stageId == 11 || GameState.stageId == 15) {
                    GameState.mapWidth = 240;
                } else {
                    GameState.mapWidth = 240;
                }
            }

            GameState.stageBonus = 0;
            this.comboCount = 0;
            this.headHits = 0;
            this.chainCount = 0;
            this.shots = 0;
            this.hits = 0;
            this.limbHits = 0;
            this.bossHits = 0;
            this.bodyHits = 0;
            this.armHits = 0;

            // Holds one flag per one-time prompt in mode 0 stages 13, 14, 15 and 16 to 19. The row
            // lengths 2, 2, 3 and 1 match the number of prompts updateWorld checks for each, and
            // resetting them here lets every prompt fire again on a new attempt.
            GameState.progressFlags = new byte[][]{{0,0},{0,0},{0,0,0},{0},{0},{0},{0}};

            // Stage resources are prepared before any Enemy or GameObject is constructed.
            GameGraphics.releaseImagesExcept(stageResources);
            GameGraphics.setScopeImage(scopeImage);

            loadEnemies();
            loadExtras();

            // The time limit comes from a per-mode table indexed by stageId. In mode 2 the
            // difficulty also sets health: difficulty 0 gives 5 health and timeEasy, 1 gives 3 and
            // timeMedium, and 2 gives 2 and timeHard. Any other difficulty leaves timeLeft as it
            // was.
            if (GameState.mode == 0) {
                GameState.timeLeft = GameState.levelTimes[GameState.stageId];
            } else if (GameState.mode == 1) {
                GameState.timeLeft = GameState.levelTimesRw[GameState.stageId];
            } else {
                switch (GameState.difficulty) {
                case 0:
                    GameState.playerHealth = 5;
                    GameState.timeLeft = GameState.timeEasy[GameState.stageId];
                    break;

                case 1:
                    GameState.playerHealth = 3;
                    GameState.timeLeft = GameState.timeMedium[GameState.stageId];
                    break;

                case 2:
                    GameState.playerHealth = 2;
                    GameState.timeLeft = GameState.timeHard[GameState.stageId];
                    break;

                }
            } 

            // Applies pacing values from the current weaponStats row. Column 3 sets steadiness,
            // which later selects the scope sway tier, and column 4 sets speedLevel, which selects
            // the movement ramp. cooldown starts at 0 so the first shot is available. This runs
            // always in mode 0, and in mode 1 only when GameCanvas.state is 1.
            if (GameCanvas.state == 1 || GameState.mode == 0) {
                if (GameState.mode == 2) {

                } else {
                    GameState.steadiness = GameCanvas.weaponStats[GameCanvas.weaponIndex][3];
                    GameState.speedLevel = GameCanvas.weaponStats[GameCanvas.weaponIndex][4];
                    GameState.cooldown = 0;
                }
            }

            // In mode 2 with GameCanvas.state 1, the current row's amount comes from
            // roundCounts[difficulty][stageId], split into batches of weaponStats[row][1]. With an
            // amount of 10 and a batch size of 4, 10 % 4 = 2, so column 0 becomes 2 and column 1
            // becomes 10 / 4 + 1 = 3, a total of 2 + 2 * 4 = 10. With 12 the remainder is 0, so
            // only column 1 is set to 3 and column 0 keeps its starting value.
            if (GameCanvas.state == 1 && GameState.mode == 2) {
                if (this.roundCounts[GameState.difficulty][GameState.stageId] % GameCanvas.weaponStats[GameCanvas.weaponIndex][1] == 0) {
                    this.weaponAmmo[GameCanvas.weaponIndex][1] = this.roundCounts[GameState.difficulty][GameState.stageId] / GameCanvas.weaponStats[GameCanvas.weaponIndex][1];
                } else {
                    this.weaponAmmo[GameCanvas.weaponIndex][0] = this.roundCounts[GameState.difficulty][GameState.stageId] % GameCanvas.weaponStats[GameCanvas.weaponIndex][1];
                    this.weaponAmmo[GameCanvas.weaponIndex][1] = this.roundCounts[GameState.difficulty][GameState.stageId] / GameCanvas.weaponStats[GameCanvas.weaponIndex][1] + 1;
                }

                GameState.steadiness = GameCanvas.weaponStats[GameCanvas.weaponIndex][3];
                GameState.speedLevel = GameCanvas.weaponStats[GameCanvas.weaponIndex][4];
                GameState.cooldown = 0;
            }

            // Rebuilds ownedWeapons in two passes: the first counts the entries of
            // GameCanvas.weaponOwned equal to 1, and the second records their indices in ascending order
            // as bytes.
            this.ownedWeapons = null;
            this.unlockedCount = 0;
            this.ownedWeaponCount = 0;

            for (byte i = 0; i < GameCanvas.weaponOwned.length; i++) {
                if (GameCanvas.weaponOwned[i] == 1) {
                    this.unlockedCount++;
                }
            }

            
            this.ownedWeapons = new byte[unlockedCount];

            for (byte i = 0; i < GameCanvas.weaponOwned.length; i++) {
                if (GameCanvas.weaponOwned[i] == 1) {
                    this.ownedWeapons[ownedWeaponCount] = i;
                    this.ownedWeaponCount++;
                }
            }
            // unlockedCount is zeroed so updateWorld can reuse it to count exhausted rows.
            this.unlockedCount = 0;
        }
        
    }

        /**
         * Draws the HUD, with every position offset by GameCanvas.viewX and viewY so it stays on
         * screen when the view moves. It shows the elapsed counter, stage score, a flashing hit
         * hint, time left, the round stack, the batch count, the column-2 count and health, plus a
         * row panel in help mode. It also counts hintTimer down, so it must be called once per
         * frame for the hint to expire.
         */
        public void drawHud() {
        GameGraphics.enqueueSprite(174, GameCanvas.viewX, GameCanvas.viewY, 20, (byte)0, 10);

        // Splits elapsedSeconds into three groups: value / 3600, then value % 3600 / 60, then
        // value % 60. For 3725 the groups are 1, 2 and 5. Image 147 is drawn between them.
        GameGraphics.drawNumber(150, GameState.elapsedSeconds / 3600, GameCanvas.viewX + 36, GameCanvas.viewY + 15, GameState.digitFrames, 1, 8, 2, 10);
        GameGraphics.enqueueSpriteRegion(147, GameCanvas.viewX + 42, GameCanvas.viewY + 6, 0, 0, 8, 10, 20, (byte)0, 10);
        GameGraphics.drawNumber(150, GameState.elapsedSeconds % 3600 / 60, GameCanvas.viewX + 60, GameCanvas.viewY + 15, GameState.digitFrames, 1, 8, 2, 10);
        GameGraphics.enqueueSpriteRegion(147, GameCanvas.viewX + 66, GameCanvas.viewY + 6, 0, 0, 8, 10, 20, (byte)0, 10);  
        GameGraphics.drawNumber(150, GameState.elapsedSeconds % 60, GameCanvas.viewX + 84, GameCanvas.viewY + 15, GameState.digitFrames, 1, 8, 2, 10); 

        GameGraphics.drawNumber(149, GameState.stageScore, GameCanvas.viewX + 165, GameCanvas.viewY + 15, GameState.digitFrames, 1, 8, 6, 10);

        // The hint shows only when hitValue, the sum of zone codes from the last shot, is 1 to 6,
        // using hintFrames[hitValue - 1]; a sum of 0, or 7 and above, shows nothing. hintTimer % 4
        // > 1 makes the overlay visible on two frames out of every four while the timer counts
        // down from the 12 a shot sets.
        if (GameState.hintTimer > 0 && GameState.hitValue > 0 && GameState.hitValue < 7) {
            GameState.hintTimer--;
            GameGraphics.enqueueSprite(169, GameCanvas.viewX + 30, GameCanvas.viewY + 17, 20, (byte)0, 10);

            if (GameState.hintTimer % 4 > 1) {
                GameGraphics.enqueueSpriteBytes(172, GameCanvas.viewX + 30 + 3 + hintFrames[GameState.hitValue - 1][0], GameCanvas.viewY + 17 + 1 + hintFrames[GameState.hitValue - 1][1], hintFrames[GameState.hitValue - 1], 20, (byte)0, 11);

            }
        }
        
        // timeLeft is shown as timeLeft / 100 in large digits and timeLeft % 100 in small digits,
        // so 1234 appears as 12 and 34.
        GameGraphics.drawNumber(148, GameState.timeLeft / 100, GameCanvas.viewX + 87 + 37, GameCanvas.viewY + 42, GameState.bigDigitFrames, 1, 16, 3, 10);
        GameGraphics.enqueueSpriteBytes(148, GameCanvas.viewX + 104 + 37, GameCanvas.viewY + 37, GameState.bigDigitFrames[10], 20, (byte)0, 10);
        GameGraphics.drawNumber(152, GameState.timeLeft % 100, GameCanvas.viewX + 120 + 37, GameCanvas.viewY + 42, GameState.digitFrames, 1, 8, 2, 10); 

        GameGraphics.enqueueSprite(127, GameCanvas.viewX, GameCanvas.viewY + 320, 36, (byte)0, 11);
        
        // The rounds left in the current batch are stacked 6 px apart. The stack has col0 - 1 -
        // cooldown entries and is shifted down by cooldown * 6, so while cooldown counts down
        // after a refill the stack grows back one entry per tick. Nothing is drawn once the usable
        // total reaches 0.
        if ((this.weaponAmmo[GameCanvas.weaponIndex][0] + (this.weaponAmmo[GameCanvas.weaponIndex][1] - 1) * GameCanvas.weaponStats[GameCanvas.weaponIndex][1]) > 0) {
            for (int i = 0; i < (this.weaponAmmo[GameCanvas.weaponIndex][0] - 1) - GameState.cooldown; i++) {
                GameGraphics.enqueueSpriteBytes(45, GameCanvas.viewX + 3, GameCanvas.viewY + (GameState.cooldown * 6) + 320 - 25 + i * 6, this.bulletFrames[1], 36, (byte)0, 11);
            }
        }

        // The chambered round is drawn only when cooldown is 0, and its frame and offset follow
        // reloadCounter. At 5 (ready) it uses bulletFrames[1] at the base position. Each step down
        // moves it 3 px left and 3 px up and advances the frame, reaching bulletFrames[6] at 0.
        if (GameState.cooldown == 0 && (this.weaponAmmo[GameCanvas.weaponIndex][0] + (this.weaponAmmo[GameCanvas.weaponIndex][1] - 1) * GameCanvas.weaponStats[GameCanvas.weaponIndex][1]) > 0) {
            GameGraphics.enqueueSpriteBytes(45, GameCanvas.viewX + 9 - (5 - GameState.reloadCounter) * 3, GameCanvas.viewY + 320 - 32 - (5 - GameState.reloadCounter) * 3, this.bulletFrames[6 - GameState.reloadCounter], 36, (byte)0, 11);
        }  

        // Shows the batch count as the usable total divided by the batch size; for col0 4, col1 3
        // and a batch size of 4 that is (4 + 8) / 4 = 3. Stages without a count, and the listed
        // stage and wave pairs, show image 177 instead. These are the same pairs for which
        // updateWorld never decrements column 1, so the number shown there would not change.
        if (GameState.mode == 1 && GameState.stageId != 0 && GameState.stageId != 3 && GameState.stageId != 9) {
            if (GameState.stageId == 1 ||
            GameState.stageId == 4 ||
            GameState.stageId == 5 ||
            GameState.stageId == 6 ||
            GameState.stageId == 7 ||
            (GameState.stageId == 2 && GameState.waveIndex != 7) ||
            (GameState.stageId == 8 && GameState.waveIndex != 8) ||
            (GameState.stageId == 10 && GameState.waveIndex != 4)) {

                GameGraphics.drawNumber(149, (this.weaponAmmo[GameCanvas.weaponIndex][0] + (this.weaponAmmo[GameCanvas.weaponIndex][1] - 1) * GameCanvas.weaponStats[GameCanvas.weaponIndex][1]) / GameCanvas.weaponStats[GameCanvas.weaponIndex][1], GameCanvas.viewX + 60, GameCanvas.viewY + 320 - 6, GameState.digitFrames, 1, 8, 0, 11);
            } else {
                GameGraphics.enqueueSprite(177, GameCanvas.viewX + 60, GameCanvas.viewY + 320 - 6, 36, (byte)0, 11);
            }
        } else {
            if (GameState.mode == 2 && GameState.stageId != 9 && GameState.stageId != 10 && GameState.stageId != 11 && GameState.stageId != 15) {
                if (GameState.stageId == 0 ||
                GameState.stageId == 1 ||
                GameState.stageId == 3 ||
                GameState.stageId == 4 ||
                GameState.stageId == 6 ||
                GameState.stageId == 7 ||
                GameState.stageId == 12 ||
                GameState.stageId == 13||
                GameState.stageId == 14 ||
                (GameState.stageId == 2 && GameState.waveIndex != 6)||
                (GameState.stageId == 5 && GameState.waveIndex != 6)||
                (GameState.stageId == 8 && GameState.waveIndex != 4)||
                (GameState.stageId == 16 && GameState.waveIndex != 5)) {
                
                    GameGraphics.drawNumber(149, (this.weaponAmmo[GameCanvas.weaponIndex][0] + (this.weaponAmmo[GameCanvas.weaponIndex][1] - 1) * GameCanvas.weaponStats[GameCanvas.weaponIndex][1]) / GameCanvas.weaponStats[GameCanvas.weaponIndex][1], GameCanvas.viewX + 60, GameCanvas.viewY + 320 - 6, GameState.digitFrames, 1, 8, 0, 11);
                } else {
                    
                    GameGraphics.enqueueSprite(177, GameCanvas.viewX + 60, GameCanvas.viewY + 320 - 6, 36, (byte)0, 11);
                }
            } else {
                GameGraphics.enqueueSprite(177, GameCanvas.viewX + 60, GameCanvas.viewY + 320 - 6, 36, (byte)0, 11);
            }
            
        }
        // Column 2 of the current row and playerHealth are drawn on every mode and stage.
        GameGraphics.drawNumber(149, this.weaponAmmo[GameCanvas.weaponIndex][2], GameCanvas.viewX + 109, GameCanvas.viewY + 320 - 6, GameState.digitFrames, 1, 8, 0, 11);
        GameGraphics.drawNumber(149, GameState.playerHealth, GameCanvas.viewX + 159, GameCanvas.viewY + 320 - 6, GameState.digitFrames, 1, 8, 0, 11);

        // Help mode draws a filled and an outlined 72 by 14 rectangle at the lower right, then a
        // 71 by 11 strip of image 123 at source y (weaponIndex + 1) * 11; row 0 uses y 11.
        if (GameState.helpMode) {
            GameGraphics.enqueueRectFilled((byte)1, GameCanvas.viewX + 240 - 72, GameCanvas.viewY + 320 - 22 - 15, 72, 14, true, 20, 0, 11);
            GameGraphics.enqueueRectFilled((byte)1, GameCanvas.viewX + 240 - 72, GameCanvas.viewY + 320 - 22 - 15, 72, 14, false, 20, 0xFFFF00, 11);
            GameGraphics.enqueueSpriteRegion(123, GameCanvas.viewX + 240 - 36, GameCanvas.viewY + 320 - 22 - 7, 0, (GameCanvas.weaponIndex + 1) * 11, 71, 11, 3, (byte)0, 11);
        }
    }

    /**
     * Draws the result frame for the queued outcome at the centre of the 240 by 320 view. A
     * negative pendingResult draws nothing, so wave changes queued with -1 show no overlay.
     */
    public void drawResultBanner() {
        if (GameState.pendingResult >= 0) {
            GameGraphics.enqueueSpriteShorts(160, GameCanvas.viewX + 120, GameCanvas.viewY + 160, resultFrames[GameState.pendingResult], 17, (byte)0, 1);
        }
    }

    /**
     * Composes an animated backdrop in backgroundGraphics, then copies backgroundImage to p_g at the
     * view offsets. The layers scroll at 2 px per frame with a 260 px period and at 6 px per frame
     * with an 88 px period. Each layer is drawn enough times to cover the 240 px width at any
     * phase.
     */
    public void drawBackground(Graphics p_g) {
        backgroundGraphics.setColor(0);
        backgroundGraphics.fillRect(0, 0, 240, 320);

        // Two copies 260 px apart give a seamless wrap. At frameCount 100, 200 % 260 = 200, so the
        // copies land at x 200 and x -60.
        GameGraphics.drawImageRegion(backgroundGraphics, GameGraphics.getImage(21), GameCanvas.frameCount * 2 % 260, 0, 0, 0, 260, 299, 20, 0);
        GameGraphics.drawImageRegion(backgroundGraphics, GameGraphics.getImage(21), GameCanvas.frameCount * 2 % 260 - 260, 0, 0, 0, 260, 299, 20, 0);

        // Four 88 px tiles starting at phase - 88 span from at most -88 to 264, which always
        // covers the screen. drawScrollingLayer uses the same 6 px per frame phase, so its tiles
        // stay aligned with these.
        for (int i = 0; i < 4; i++) {
            GameGraphics.drawImageRegion(backgroundGraphics, GameGraphics.getImage(23), GameCanvas.frameCount * 6 % 88 - 88 + i * 88 + 36, 67, 0, 0, 10, 53, 20, 0);
            GameGraphics.drawImageRegion(backgroundGraphics, GameGraphics.getImage(22), GameCanvas.frameCount * 6 % 88 - 88 + i * 88, 116, 0, 0, 88, 183, 20, 0);
            GameGraphics.drawImageRegion(backgroundGraphics, GameGraphics.getImage(26), GameCanvas.frameCount * 6 % 88 - 88 + i * 88 + 11, 143, 0, 0, 14, 13, 20, 0);
        }
        
        // This element uses a 264 px period, three tiles' width, so at 6 px per frame it reappears
        // every 44 frames.
        GameGraphics.drawImageRegion(backgroundGraphics, GameGraphics.getImage(24), GameCanvas.frameCount * 6 % 264 - 88 + 53, 76, 0, 0, 12, 52, 20, 0);


        GameGraphics.drawImageRegion(p_g, backgroundImage, GameCanvas.viewX + 0, GameCanvas.viewY + 0, GameCanvas.viewX, GameCanvas.viewY, 240, 320, 20, 0);
    }

    /**
     * Draws the magnified scope at (p_x, p_y). p_w is the radius, so the scope is a 2 * p_w
     * square, and p_h is the zoom divisor. Columns of the stage image are resampled into
     * scopeColumnsGraphics and rows of scopeColumnsImage into scopeImageGraphics, and a circular
     * mask is drawn row by row. The fire flash, a ring while GameCanvas.pendingState is odd, and
     * the crosshair follow. In help mode the zoom and mask are skipped and only a small blinking
     * marker is drawn.
     */
    public void drawScope(int p_x, int p_y, int p_w, int p_h) {
        int halfWidth;

        if (!GameState.helpMode) {
            if (GameState.mode == 1) {
                switch (GameState.stageId) {
                    case 0 :
                    case 3 :
                    case 9 :
                        // Column i of the scope samples source x = p_x + p_w - (p_w - i) / p_h,
                        // using integer division. With p_w 30 and p_h 2, i = 0 reads p_x + 15 and
                        // i = 60 reads p_x + 45, so 30 source columns fill 60 and the centre p_x +
                        // 30 stays fixed: a 2x zoom. With p_h 1 the copy is unscaled.
                        for (int i = 0; i < 2 * p_w; i++) {
                            GameGraphics.drawImageRegion(scopeColumnsGraphics, backgroundImage, i, 0, p_x + (p_w - (p_w - i) / p_h) - 0, p_y - 0, 1, 2 * p_w, 20, 0);
                        }
                        break;
                    case 1 :
                    case 2 :
                        // The zoom source must be the same image renderFrame drew as the
                        // background: stage 1 uses image 10 and stage 2 uses image 28, indexed by
                        // stageId - 1.
                        int[] arr = {10, 28};

                        for (int i = 0; i < 2 * p_w; i++) {
                            GameGraphics.drawImageRegion(scopeColumnsGraphics, GameGraphics.getImage(arr[GameState.stageId - 1]), i, 0, p_x + (p_w - (p_w - i) / p_h) - 0, p_y - 0, 1, 2 * p_w, 20, 0);
                        }
                        break;
                    case 4 :
                    case 5 :
                    case 6 :
                    case 7 :
                    case 8 :
                    case 10 :
                        // Indexed by stageId - 4, so stage 4 maps to image 29 and stage 10 to
                        // image 19. This is the same table renderFrame uses to draw these stages.
                        int[] arr1 = {29, 30, 13, 14, 15, -1, 19};

                        for (int i = 0; i < 2 * p_w; i++) {
                            GameGraphics.drawImageRegion(scopeColumnsGraphics, GameGraphics.getImage(arr1[GameState.stageId - 4]), i, 0, p_x + (p_w - (p_w - i) / p_h) - 0, p_y - 0, 1, 2 * p_w, 20, 0);
                        }
                        break;
                }
            } else {
                if (GameState.mode == 2) {
                    switch (GameState.stageId) {
                        case 0 :
                        case 1 :
                        case 2 :
                        case 3 :
                        case 4 :
                        case 5 :
                        case 6 :
                        case 7 :
                        case 8 :
                            // Mode 2 table stages read images 10 to 18 by stageId. Stages 9, 10,
                            // 11 and 15 zoom backgroundImage because renderFrame draws them with
                            // drawBackground, and stages 12 to 14 and 16 use the same images
                            // renderFrame draws for them.
                            int[] arr2 = {10, 11, 12, 13, 14, 15, 16, 17, 18};

                            for (int i = 0; i < 2 * p_w; i++) {
                                GameGraphics.drawImageRegion(scopeColumnsGraphics, GameGraphics.getImage(arr2[GameState.stageId]), i, 0, p_x + (p_w - (p_w - i) / p_h) - 0, p_y - 0, 1, 2 * p_w, 20, 0);
                            }
                            break;
                        case 9 :
                        case 10 :
                        case 11 :
                        case 15 :
                            for (int i = 0; i < 2 * p_w; i++) {
                                GameGraphics.drawImageRegion(scopeColumnsGraphics, backgroundImage, i, 0, p_x + (p_w - (p_w - i) / p_h) - 0, p_y - 0, 1, 2 * p_w, 20, 0);
                            }
                            break;
                        case 12 :
                        case 13 :
                        case 14 :
                            int[] arr4 = {27, 28, 29};

                            for (int i = 0; i < 2 * p_w; i++) {
                                GameGraphics.drawImageRegion(scopeColumnsGraphics, GameGraphics.getImage(arr4[GameState.stageId - 12]), i, 0, p_x + (p_w - (p_w - i) / p_h) - 0, p_y - 0, 1, 2 * p_w, 20, 0);
                            }
                            break;
                        case 16 :
                            for (int i = 0; i < 2 * p_w; i++) {
                                GameGraphics.drawImageRegion(scopeColumnsGraphics, GameGraphics.getImage(19), i, 0, p_x + (p_w - (p_w - i) / p_h) - 0, p_y - 0, 1, 2 * p_w, 20, 0);
                            }
                            break;
                    }
                } else {
                    // Mode 0 always zooms backgroundImage, which renderFrame fills from image 20
                    // just before calling here.
                    for (int i = 0; i < 2 * p_w; i++) {
                        GameGraphics.drawImageRegion(scopeColumnsGraphics, backgroundImage, i, 0, p_x + (p_w - (p_w - i) / p_h) - 0, p_y - 0, 1, 2 * p_w, 20, 0);
                    }
                }
            }

            // Rows are resampled with the same formula, source y = p_w - (p_w - i) / p_h, which
            // completes the zoom in both directions.
            for (int i = 0; i < 2 * p_w; i++) {
                GameGraphics.drawImageRegion(scopeImageGraphics, scopeColumnsImage, 0, i, 0, p_w - (p_w - i) / p_h, p_w * 2, 1, 20, 0); 
            }

            // Draws the circular mask. At row i the half-width is GameGraphics.sqrtInt(p_w * p_w - (p_w -
            // i) * (p_w - i)), and a strip of twice that width, centred on p_x + p_w, is copied
            // from image 44. For p_w 30 the strip is 0 px wide at row 0, 36 px at row 6 (the
            // square root of 324 is 18) and 60 px at row 30.
            for (int i = 0; i < 2 * p_w; i++) {
                halfWidth = GameGraphics.sqrtInt(p_w * p_w - (p_w - i) * (p_w - i));
                GameGraphics.enqueueSpriteRegion(44, p_x + p_w - (halfWidth), p_y + i, p_w - (halfWidth), i, 2 * (halfWidth), 1, 20, (byte)0, 1);
            }
        }

        // A shot sets fireFlash and resetMoveFlags clears it; while it is set, the flash is drawn
        // over the scope.
        if (GameState.fireFlash && !GameState.helpMode) {
            GameGraphics.enqueueSpriteRegion(164, p_x, p_y, 0, 0, GameState.helpMode ? 34 : 61, GameState.helpMode ? 34 : 61, 20, (byte)0, 4);
        }

        if (!GameState.helpMode) {
            // A ring is drawn on every frame in which GameCanvas.pendingState is odd. handleKey sets
            // that value to 6 when a target is hit.
            if (GameCanvas.pendingState % 2 == 1) {
                GameGraphics.enqueueRectStyled((byte)2, p_x, p_y, 60, 60, 0, 360, true, 20, 0xFFFF96, 4);
            }
        }

        // The crosshair depends on help mode. Normally it is image 163, 73 by 73, offset -6 px. In
        // help mode it is image 166, alternating every four frames between a 26 px region at
        // offset 17 and a 20 px region from source (26, 3) at offset 20, which makes it blink.
        GameGraphics.enqueueSpriteRegion(GameState.helpMode ? 166 : 163, p_x + (GameState.helpMode ? (GameCanvas.frameCount % 8 > 3) ? 20 : 17 : -6), p_y + (GameState.helpMode ? (GameCanvas.frameCount % 8 > 3) ? 20 : 17 : -6), (GameCanvas.frameCount % 8 > 3 && GameState.helpMode) ? 26 : 0, (GameCanvas.frameCount % 8 > 3 && GameState.helpMode) ? 3 : 0, GameState.helpMode ? ((GameCanvas.frameCount % 8 > 3) ? 20 : 26) : 73, GameState.helpMode ? ((GameCanvas.frameCount % 8 > 3) ? 20 : 26) : 73, 20, (byte)0, 4);
    }

    /**
     * Draws three tiles of image 25 at y 101, using the same 6 px per frame and 88 px phase as
     * drawBackground so they move in step. renderFrame calls this after painting enemies, which
     * puts the tiles in front of them.
     */
    public void drawScrollingLayer(Graphics p_g) {
        for (int i = 0; i < 3; i++) {
            GameGraphics.enqueueSprite(25, GameCanvas.frameCount * 6 % 88 - 88 + i * 88 + 2, 101, 20, (byte)0, 0);
        }
    }

    /**
     * Draws one frame and also drives timed state: it counts down headshotTimer, bannerTimer,
     * transitionTimer and damageFlash, applies the health loss of a damage flash, and calls
     * GameCanvas.setScreen when a transition ends. In modes 1 and 2, while transitionTimer is positive
     * it draws only the result overlay and returns. Otherwise it clears the screen and draws the
     * stage background, the scope, the HUD and the actors, calling checkHit on each actor just
     * before paint.
     */
    public void renderFrame(Graphics p_graphics) {
        if (--GameState.headshotTimer > 0 && GameState.headshotFrame <= 4) {
            GameGraphics.enqueueSpriteShorts(43, GameCanvas.viewX + 120, GameCanvas.viewY + 160, GameState.headshotFrames[GameState.headshotFrame], 3, (byte)0, 1000);
            GameState.headshotFrame++;
        }

        if (--GameState.bannerTimer > 0) {
            GameGraphics.enqueueSprite(176, GameCanvas.viewX + 120, GameCanvas.viewY + 160, 3, (byte)0, 1000);
        }

        // Enemies of kinds 21 to 24 get a bar at the right edge. Its filled height is health * 5
        // and it starts 100 - health * 5 into the 100 px bar, so health 20 fills it and health 15
        // shows 75 px. Image 42 supplies a 30 px portrait chosen by kind - 21.
        if (this.enemies != null) {
            for (int i = 0; i < this.enemies.length; i++) {
                if (this.enemies[i].kind == 21 || this.enemies[i].kind == 22 || this.enemies[i].kind == 23 || this.enemies[i].kind == 24) {
                    GameGraphics.enqueueSprite(40, GameCanvas.viewX + 240, GameCanvas.viewY + 22, 24, (byte)1, 0);
                    GameGraphics.enqueueSpriteRegion(41, GameCanvas.viewX + 240 - 3, GameCanvas.viewY + 22 + 104, 0, 100 - this.enemies[i].health * 5, 6, this.enemies[i].health * 5, 40, (byte)1, 0);
                    GameGraphics.enqueueSpriteRegion(42, GameCanvas.viewX + 240 - 11, GameCanvas.viewY + 22 + 3, (this.enemies[i].kind - 21) * 30, 0, 30, 30, 24, (byte)1, 0);
                }
            }
        }
        

        // Mode 0 draws image 20 into backgroundGraphics and copies backgroundImage to the screen. It
        // skips the scope while GameCanvas.state is 12 or 24, and hit-checks and paints only enemies on
        // rows 109, 121 and 139; an enemy at any other posY is neither. It returns after the HUD,
        // so the mode 1 and mode 2 code below never runs for mode 0.
        if (GameState.mode == 0) {
            GameGraphics.drawImageRegion(backgroundGraphics, GameGraphics.getImage(20), 0, 0, 0, 0, 240, 320, 20, 0);
            GameGraphics.drawImageRegion(p_graphics, backgroundImage, GameCanvas.viewX + 0, GameCanvas.viewY + 0, GameCanvas.viewX, GameCanvas.viewY, 240, 320, 20, 0);

            if (GameCanvas.state != 12 && GameCanvas.state != 24) {
                drawScope(GameState.worldX + 0, GameState.worldY + 0, GameState.scopeRadius, GameState.scopeZoom);
            }

            // A queued outcome, such as a time-out, is shown until transitionTimer runs out;
            // handleKey ignores keys until then.
            if (GameState.transitionTimer > 0) {
                GameState.transitionTimer--;

                drawResultBanner();
            }

            for (int i = 0; i < this.enemies.length; i++) {
                switch (this.enemies[i].posY) {
                    case 109:
                        this.enemies[i].checkHit();
                        this.enemies[i].paint(scopeImageGraphics);
                        break;
                    case 121:
                        this.enemies[i].checkHit();
                        this.enemies[i].paint(scopeImageGraphics);
                        break;
                    case 139:
                        this.enemies[i].checkHit();
                        this.enemies[i].paint(scopeImageGraphics);
                        break;
                }
            }

            drawHud();
            return;
        }

        if (GameState.mode == 1) {
            // A damage flash runs damageFlash down from 18. Image 131 appears at the scope on the
            // first two frames, and the side panels take flashFrames through flashFrameOrder[(18 -
            // damageFlash) % 6], giving frames 0, 0, 1, 1, 2, 2 and repeating. Values above 18
            // only count down, without drawing.
            if (GameState.damageFlash > 0) {
                if (GameState.damageFlash <= 18) {

                    if (GameState.damageFlash == 18 || GameState.damageFlash == 17) {
                        GameGraphics.enqueueSprite(131, GameState.worldX, GameState.worldY, 20, (byte)0, 100);
                    }

                    byte[] flashFrameOrder = {0, 0, 1, 1, 2, 2};
                    GameGraphics.enqueueSpriteShorts(126, GameCanvas.viewX, GameCanvas.viewY, GameState.flashFrames[flashFrameOrder[(18 - GameState.damageFlash) % flashFrameOrder.length]], 20, (byte)0, 100);
                    GameGraphics.enqueueSpriteShorts(126, GameCanvas.viewX + 120, GameCanvas.viewY, GameState.flashFrames[flashFrameOrder[(18 - GameState.damageFlash) % flashFrameOrder.length]], 20, (byte)1, 100);
                }

                GameState.damageFlash--;

                // Health is taken exactly once per flash, on the call where damageFlash falls from
                // 18 to 17.
                if (GameState.damageFlash == 17) {
                    GameState.playerHealth--;
                }
            }
            
            // Each stage branch first checks transitionTimer. While it runs, only the result
            // overlay is drawn and the method returns; when it reaches 0 with result 4 or 5, the
            // screen changes. Stages 9, 4 and 6 go to screen 12 and the others go to screen 1.
            switch (GameState.stageId) {
                case 0 :
                case 9 :
                    if (GameState.transitionTimer > 0) {
                        GameState.transitionTimer--;

                        drawResultBanner();

                            if (GameState.transitionTimer == 0 && (GameState.pendingResult == 4 || GameState.pendingResult == 5)) {
                                if (GameState.stageId == 9) {
                                    GameCanvas.setScreen((byte)12);
                                } else {
                                    GameCanvas.setScreen((byte)1);
                                }

                            }
                            return;
                    } else {
                        GameGraphics.fillScreen(p_graphics, 0);
                        drawBackground(p_graphics);

                        if (GameCanvas.state != 24) {
                            drawScope(GameState.worldX + 0, GameState.worldY + 0, GameState.scopeRadius, GameState.scopeZoom);
                        }

                        drawHud();

                        // Targets drift. Every 40 frames each gets a new velocity driftX =
                        // randomInt(2) - 1, and past x -20 or 230 it is reversed to +2 or -2. A
                        // target in state 1 is forced to +4 last, overriding the bounce, so it
                        // always runs off to the right. updateWorld ends the stage once every
                        // target has gridX of 290 or more; a hit target at x 230 gets there in
                        // (290 - 230) / 4 = 15 frames.
                        for (int i = 0; i < targets.length; i++) {
                            if ((GameCanvas.frameCount) % 40 == 0 ) {
                                targets[i].driftX = GameGraphics.randomInt(2) - 1;
                            }

                            targets[i].gridX += targets[i].driftX;

                            if (targets[i].gridX < -20) {
                                targets[i].driftX = 2;
                            } else if (targets[i].gridX > 230) {
                                targets[i].driftX = -2;
                            }

                            if (targets[i].state == 1) {
                                targets[i].driftX = 4;
                            }

                            targets[i].draw();
                            targets[i].paint(scopeImageGraphics);
                        }

                        // updateWorld positions the three extra enemies relative to the targets;
                        // here they are only hit-checked and painted.
                        for (int i = 0; i < this.extraEnemies.length; i++) {
                            this.extraEnemies[i].checkHit();
                            this.extraEnemies[i].paint(scopeImageGraphics);
                        }
                    }
                    break;
                case 1 :
                case 2:
                    // Stages 1 and 2 draw image 10 or 28 directly, then the scope, the HUD and the
                    // actors. The captive and prop loops run only when enemies is non-null and
                    // need both arrays to exist: loadEnemies builds captives for these stages at
                    // wave 0, and loadExtras builds sceneProps on every call.
                    if (GameState.transitionTimer > 0) {
                        GameState.transitionTimer--;

                        drawResultBanner();

                        if (GameState.transitionTimer == 0 && (GameState.pendingResult == 4 || GameState.pendingResult == 5)) {
                            GameCanvas.setScreen((byte)1);
                        }

                        return;
                    } else {
                        GameGraphics.fillScreen(p_graphics, 0);


                        if (GameState.stageId == 1) {
                            GameGraphics.drawImageRegion(p_graphics, GameGraphics.getImage(10), 0, 0, GameCanvas.viewX, GameCanvas.viewY, 240, 320, 20, 0);
                        } else if (GameState.stageId == 2) {
                            GameGraphics.drawImageRegion(p_graphics, GameGraphics.getImage(28), 0, 0, GameCanvas.viewX, GameCanvas.viewY, 240, 320, 20, 0);

                        }

                        drawScope(GameState.worldX + 0, GameState.worldY + 0, GameState.scopeRadius, GameState.scopeZoom);

                        drawHud();

                        if (this.enemies != null) {
                            for (int i = 0; i < this.enemies.length; i++) {

                                this.enemies[i].checkHit();
                                this.enemies[i].paint(scopeImageGraphics);
                            }

                            for (int i = 0; i < this.captives.length; i++) {
                                this.captives[i].checkHit();
                                this.captives[i].paint(scopeImageGraphics);
                            }

                            for (int i = 0; i < this.sceneProps.length; i++) {
                                this.sceneProps[i].draw();
                                this.sceneProps[i].paint(scopeImageGraphics);
                            }
                        }

                        break;
                    }

                // Stage 3 draws the animated background, paints its fixed pair of enemies, and
                // finally draws the scrolling layer in front of them.
                case 3 :
                    if (GameState.transitionTimer > 0) {
                        GameState.transitionTimer--;

                        drawResultBanner();


                        if (GameState.transitionTimer == 0 && (GameState.pendingResult == 4 || GameState.pendingResult == 5)) {
                            GameCanvas.setScreen((byte)1);
                        }

                        return;
                    } else {
                        GameGraphics.fillScreen(p_graphics, 0);
                        drawBackground(p_graphics);
                        drawScope(GameState.worldX + 0, GameState.worldY + 0, GameState.scopeRadius, GameState.scopeZoom);
                        drawHud();
                        this.enemies[0].checkHit();
                        this.enemies[0].paint(scopeImageGraphics);

                        this.enemies[1].checkHit();
                        this.enemies[1].paint(scopeImageGraphics);

                        drawScrollingLayer(p_graphics);

                    }
                    break;
                case 4 :
                case 5 :
                case 6: 
                case 7 :
                case 8:
                case 10:
                    // Stages 4 to 8 and 10 use the image table indexed by stageId - 4, the same
                    // table drawScope uses. Only stages 6, 7 and 8 paint captives.
                    if (GameState.transitionTimer > 0) {
                        GameState.transitionTimer--;

                        drawResultBanner();

                        if (GameState.transitionTimer == 0 && (GameState.pendingResult == 4 || GameState.pendingResult == 5)) {
                            if (GameState.stageId == 4) {
                                GameCanvas.setScreen((byte)12);
                            } else if (GameState.stageId == 10) {
                                GameCanvas.setScreen((byte)1);
                            } else if (GameState.stageId == 6) {
                                GameCanvas.setScreen((byte)12);
                            } else {
                                GameCanvas.setScreen((byte)1);
                            }
                            
                        }
                        return;
                    } else {
                        GameGraphics.fillScreen(p_graphics, 0);


                        int[] arr = {29, 30, 13, 14, 15, -1, 19};

                        GameGraphics.drawImageRegion(p_graphics, GameGraphics.getImage(arr[GameState.stageId - 4]), 0, 0, GameCanvas.viewX, GameCanvas.viewY, 240, 320, 20, 0);

                        drawScope(GameState.worldX + 0, GameState.worldY + 0, GameState.scopeRadius, GameState.scopeZoom);

                        drawHud();

                        if (this.enemies != null) {
                            for (int i = 0; i < this.enemies.length; i++) {

                                this.enemies[i].checkHit();
                                this.enemies[i].paint(scopeImageGraphics);
                            }
                        }

                        if (GameState.stageId == 6 || GameState.stageId == 7 || GameState.stageId == 8) {
                            if (this.captives != null) {
                                for (int i = 0; i < this.captives.length; i++) {
                                    this.captives[i].checkHit();
                                    this.captives[i].paint(scopeImageGraphics);
                                }
                            }
                        }
                        break;
                    }
                // updateWorld reaches this branch after stage 10 by advancing stageId to 11 and
                // queuing result 3 for 40 ticks. It draws only the overlay and opens screen 2 when
                // the timer ends, whatever the result.
                case 11:
                    if (GameState.transitionTimer > 0) {
                        GameState.transitionTimer--;
                        drawResultBanner();

                        if (GameState.transitionTimer == 0) {
                            GameCanvas.setScreen((byte)2);
                        }
                    }
                    break;
            }

            // Orbs are drawn over all other actors whenever orbs is non-null.
            if (this.orbs != null) {
                for (int i = 0; i < this.orbs.length; i++) {
                    this.orbs[i].draw();
                    this.orbs[i].paint(scopeImageGraphics);
                }
                return;
            }

        } else {
            // Mode 2 ends a transition according to its result: 0, 1, 2 and 5 go to screen 1, 3
            // goes to screen 22, and -1, a wave change, simply resumes play.
            if (GameState.transitionTimer > 0) {
                GameState.transitionTimer--;

                drawResultBanner();

                if (GameState.transitionTimer == 0 && (GameState.pendingResult == 0 || GameState.pendingResult == 1 || GameState.pendingResult == 2 || GameState.pendingResult == 5)) {
                    GameCanvas.setScreen((byte)1);
                }

                if (GameState.transitionTimer == 0 && GameState.pendingResult == 3) {
                    GameCanvas.setScreen((byte)22);
                }
                return;
            } else {

                // In mode 2 the HUD is drawn before the stage image, whereas mode 1 draws it
                // after.
                GameGraphics.fillScreen(p_graphics, 0);

                drawHud();

                switch (GameState.stageId) {
                    case 0 :
                    case 1 :
                    case 2 :
                    case 3 :
                    case 4 :
                    case 5 :
                    case 6 :
                    case 7 :
                    case 8 :
                        int[] arr = {10, 11, 12, 13, 14, 15, 16, 17, 18};

                        GameGraphics.drawImageRegion(p_graphics, GameGraphics.getImage(arr[GameState.stageId]), 0, 0, GameCanvas.viewX, GameCanvas.viewY, 240, 320, 20, 0);

                        if (GameCanvas.state != 24) {
                            drawScope(GameState.worldX + 0, GameState.worldY + 0, GameState.scopeRadius, GameState.scopeZoom);
                        }
                        break;
                    case 9 :
                    case 10:
                    case 11 :
                    case 15:
                        // Stage 9 shares the animated background with stages 10, 11 and 15 but
                        // draws the scrolling layer instead of targets. Its enemies are painted by
                        // the common loop below.
                        if (GameState.stageId == 9) {
                            drawBackground(p_graphics);

                            if (GameCanvas.state != 24) {
                                drawScope(GameState.worldX + 0, GameState.worldY + 0, GameState.scopeRadius, GameState.scopeZoom);
                            }

                            drawScrollingLayer(p_graphics);

                            break;
                        }

                        drawBackground(p_graphics);

                        if (GameCanvas.state != 24) {
                            drawScope(GameState.worldX + 0, GameState.worldY + 0, GameState.scopeRadius, GameState.scopeZoom);
                        }

                        // Target drift in mode 2 picks a new velocity every 70, 40 or 30 frames
                        // for difficulty 0, 1 or 2, with the wider step randomInt(4) - 2 on stage
                        // 11. The bounds and the state-1 run-off work as in mode 1.
                        for (int i = 0; i < targets.length; i++) {
                            switch (GameState.difficulty) {
                                case 0:
                                    if ((GameCanvas.frameCount) % 70 == 0 ) {
                                        if (GameState.stageId == 11) {
                                            targets[i].driftX = GameGraphics.randomInt(4) - 2;
                                        } else  {
                                            targets[i].driftX = GameGraphics.randomInt(2) - 1;
                                        }
                                    }
                                    break;
                                case 1 :
                                    if ((GameCanvas.frameCount) % 40 == 0 ) {
                                        if (GameState.stageId == 11) {
                                            targets[i].driftX = GameGraphics.randomInt(4) - 2;
                                        } else  {
                                            targets[i].driftX = GameGraphics.randomInt(2) - 1;
                                        }
                                    }
                                    break;
                                case 2:
                                    if ((GameCanvas.frameCount) % 30 == 0 ) {
                                        if (GameState.stageId == 11) {
                                            targets[i].driftX = GameGraphics.randomInt(4) - 2;
                                        } else  {
                                            targets[i].driftX = GameGraphics.randomInt(2) - 1;
                                        }
                                    }
                                    break;
                            }

                            targets[i].gridX += targets[i].driftX;

                            if (targets[i].gridX < -20) {
                                targets[i].driftX = 2;
                            } else if (targets[i].gridX > 230) {
                                targets[i].driftX = -2;
                            }

                            if (targets[i].state == 1) {
                                targets[i].driftX = 4;
                            }

                            targets[i].draw();
                            targets[i].paint(scopeImageGraphics);
                        }

                        for (int i = 0; i < this.extraEnemies.length; i++) {
                            this.extraEnemies[i].checkHit();
                            this.extraEnemies[i].paint(scopeImageGraphics);
                        }

                        break;

                    case 12 :
                    case 13 :
                    case 14 :
                        int[] imagesFromStage12 = {27, 28, 29};

                        GameGraphics.drawImageRegion(p_graphics, GameGraphics.getImage(imagesFromStage12[GameState.stageId - 12]), 0, 0, GameCanvas.viewX, GameCanvas.viewY, 240, 320, 20, 0);

                        if (GameCanvas.state != 24) {
                            drawScope(GameState.worldX + 0, GameState.worldY + 0, GameState.scopeRadius, GameState.scopeZoom);
                        }

                        break;
                    case 16 :
                        GameGraphics.drawImageRegion(p_graphics, GameGraphics.getImage(19), 0, 0, GameCanvas.viewX, GameCanvas.viewY, 240, 320, 20, 0);

                        if (GameCanvas.state != 24) {
                            drawScope(GameState.worldX + 0, GameState.worldY + 0, GameState.scopeRadius, GameState.scopeZoom);
                        }
                        break;
                }

                // Common actor pass for mode 2. Each array is skipped when null, so stages without
                // sceneProps or captives need no special case.
                if (this.enemies != null) {
                    for (int i = 0; i < this.enemies.length; i++) {
                        this.enemies[i].checkHit();
                        this.enemies[i].paint(scopeImageGraphics);
                    }
                }

                if (this.sceneProps != null) {
                    for (int i = 0; i < this.sceneProps.length; i++) {
                        this.sceneProps[i].draw();
                        this.sceneProps[i].paint(scopeImageGraphics);
                    }
                }

                if (this.captives != null) {
                    for (int i = 0; i < this.captives.length; i++) {
                        this.captives[i].checkHit();
                        this.captives[i].paint(scopeImageGraphics);
                    }
                }

                // Same damage flash as in mode 1, drawn after the actors so it covers them.
                if (GameState.damageFlash > 0) {
                    if (GameState.damageFlash <= 18) {

                        if (GameState.damageFlash == 18 || GameState.damageFlash == 17) {
                            GameGraphics.enqueueSprite(131, GameState.worldX, GameState.worldY, 20, (byte)0, 100);
                        }

                        byte[] flashFrameOrder = {0, 0, 1, 1, 2, 2};
                        GameGraphics.enqueueSpriteShorts(126, GameCanvas.viewX, GameCanvas.viewY, GameState.flashFrames[flashFrameOrder[(18 - GameState.damageFlash) % flashFrameOrder.length]], 20, (byte)0, 100);
                        GameGraphics.enqueueSpriteShorts(126, GameCanvas.viewX + 120, GameCanvas.viewY, GameState.flashFrames[flashFrameOrder[(18 - GameState.damageFlash) % flashFrameOrder.length]], 20, (byte)1, 100);
                    }

                    GameState.damageFlash--;

                    if (GameState.damageFlash == 17) {
                        GameState.playerHealth--;
                    }
                }
            }
        }
        
    }

    /**
     * Advances the game by one tick. In modes 1 and 2 it returns at once while a transition is
     * pending. Otherwise it may start a damage flash, applies scope sway, and runs the mode's
     * stage logic: kill counting, wave and stage progress, rewards and failure checks. It then
     * updates the elapsed counter, the reload cycle, any pending row switch, cooldown and scope
     * movement, and ends with clampCamera. Branches that return early after queuing a result also
     * skip the reload, movement and clamping for that tick.
     */
    public void updateWorld() {
        if (GameState.mode != 0) {
            if (GameState.transitionTimer > 0) {
                return;
            }
        } 

        // missStreak counts consecutive shots that hit nothing. Once it is above 1, every tick on
        // which GameGraphics.randomInt(20) returns 0 starts an 18-frame damage flash, which costs one
        // health in renderFrame.
        if (GameState.missStreak > 1 && GameGraphics.randomInt(20) == 0) {
            GameState.damageFlash = 18;
            GameState.missStreak = 0;
        }

        if (!GameState.helpMode && (GameState.mode == 0 || GameState.mode == 2 || (GameState.mode == 1 && GameState.stageId != 0 && GameState.stageId != 3 && GameState.stageId != 9))) {
            // Picks a scope sway tier with (99 - steadiness) / 10: steadiness 80 to 89 gives
            // tier 1, 70 to 79 tier 2 and 60 to 69 tier 3, while any other value gives no sway.
            // Tier 1 jitters worldX and worldY every GM.frameDelay / 20 frames, tier 2 every
            // GM.frameDelay / 15 and tier 3 every GM.frameDelay / 10. With steadiness 85, (99 -
            // 85) / 10 = 1.
            switch ((99 - GameState.steadiness) / 10) {
                case 1:
                    if (GameCanvas.frameCount % (GM.frameDelay / 20) == 0) {
                        GameState.worldX += GameGraphics.randomInt(2) - 1;
                        GameState.worldY += GameGraphics.randomInt(2) - 1;
                    }
                    break;
                case 2:
                    if (GameCanvas.frameCount % (GM.frameDelay / 15) == 0) {
                        GameState.worldX += GameGraphics.randomInt(2) - 1;
                        GameState.worldY += GameGraphics.randomInt(2) - 1;
                    }
                    break;
                case 3:
                    if (GameCanvas.frameCount % (GM.frameDelay / 10) == 0) {
                        GameState.worldX += GameGraphics.randomInt(2) - 1;
                        GameState.worldY += GameGraphics.randomInt(2) - 1;
                    }
                    break;
            }
        }

        // Mode 2: while promptTimer runs, the stage is frozen, and screen 24 opens when it reaches
        // 0.
        if (GameState.mode == 2) {
            if (GameState.promptTimer > 0) {
                GameState.promptTimer--;

                if (GameState.promptTimer == 0) {
                    GameCanvas.setScreen((byte)24);
                }
                return;
            }

            switch (GameState.stageId) {
                case 0:  
                case 1:
                case 2:
                case 3:
                case 4:
                case 5:
                case 6:
                case 7:
                case 8:
                case 12:
                case 13:
                case 14:
                case 16:
                    if (this.enemies != null) {
                        for (int j = 0; j < this.enemies.length; j++) {
                            // A dead enemy (hidden 2 or 4) is counted once and then marked 15, so
                            // deadCount reaches enemies.length exactly when the whole wave is
                            // down.
                            if (this.enemies[j].hidden == 2 || this.enemies[j].hidden == 4) {
                                this.deadCount++;
                                this.enemies[j].hidden = 15;
                            }
                        }
                    }

                    // When a wave is complete, waveIndex moves on. Past the last wave of
                    // spawnsMode2, the stage pays coins by difficulty, advances stageId and queues
                    // result 2, or result 3 at a group boundary. Otherwise result -1 is queued for
                    // 2 ticks and the next wave's enemies are loaded, while captives and props are
                    // kept.
                    if (this.deadCount == this.enemies.length) {
                        this.deadCount = 0;
                        GameState.waveIndex++;

                        if (GameState.waveIndex >= GameState.spawnsMode2[GameState.stageId].length) {

                            switch (GameState.difficulty) {
                                case 0:
                                    GameCanvas.coins += GameState.coinsEasy[GameState.stageId];
                                    break;

                                case 1:
                                    GameCanvas.coins += GameState.coinsMedium[GameState.stageId];
                                    break;

                                case 2:
                                    GameCanvas.coins += GameState.coinsHard[GameState.stageId];
                                    break;

                            }

                            GameState.stageScore = 0;
                            GameState.stageId++;

                            // Group boundaries are stageId 3, 6, 9 and 17. chaptersCleared[(stageId -
                            // 1) / 3] marks the finished group, so 3 gives index 0, 6 gives 1 and
                            // 9 gives 2, and 17 sets index 4 directly. stageId and waveIndex then
                            // restart at 0, and result 3 leads to screen 22.
                            if (GameState.stageId == 3 || GameState.stageId == 6 || GameState.stageId == 9 || GameState.stageId == 17) {
                                if (GameState.stageId == 17) {
                                    GameCanvas.chaptersCleared[4] = 1;
                                } else {
                                    GameCanvas.chaptersCleared[(GameState.stageId - 1) / 3] = 1;
                                }

                                GameState.stageId = 0;
                                GameState.waveIndex = 0;
                                setPendingAction(20, 3);
                            } else {
                                setPendingAction(20, 2);
                            }
                        } else {
                            setPendingAction(2, -1);

                            loadEnemies();
                        }
                    } else {
                        // While the wave is still live, a usable total of 0 or less on the current
                        // row fails the stage with result 5.
                        if ((this.weaponAmmo[GameCanvas.weaponIndex][0] + (this.weaponAmmo[GameCanvas.weaponIndex][1] - 1) * GameCanvas.weaponStats[GameCanvas.weaponIndex][1]) <= 0) {
                            setPendingAction(20, 5);
                        }
                    }
                    break;
                case 9:
                    // Stage 9: enemies[0] wanders with a velocity redrawn every 40 or 70 frames,
                    // using a wider step on difficulty 2. It bounces back at x -20 and 230 and is
                    // kept in the y band 128 to 150. enemies[1] is carried at +12, -2 from it
                    // while hidden is 0, then moves on its own velocity. The stage ends when
                    // enemies[1].health falls to 0 or below.
                    switch (GameState.difficulty) {
                        case 0:
                            if (GameCanvas.frameCount % 40 == 0 ) {
                                this.enemies[0].velX = GameGraphics.randomInt(2) - 1;
                            }

                            if (GameCanvas.frameCount % 70 == 0 ) {
                                this.enemies[0].velY =  GameGraphics.randomInt(2) - 1;
                            }
                            break;
                        case 1:
                            if (GameCanvas.frameCount % 40 == 0 ) {
                                this.enemies[0].velX = GameGraphics.randomInt(2) - 1;
                            }

                            if (GameCanvas.frameCount % 40 == 0 ) {
                                this.enemies[0].velY =  GameGraphics.randomInt(2) - 1;
                            }
                            break;
                        case 2:
                            if (GameCanvas.frameCount % 40 == 0 ) {
                                this.enemies[0].velX = GameGraphics.randomInt(4) - 2;
                            }

                            if (GameCanvas.frameCount % 40 == 0 ) {
                                this.enemies[0].velY =  GameGraphics.randomInt(4) - 2;
                            }
                            break;

                    }

                    this.enemies[0].posX += this.enemies[0].velX;

                    if (this.enemies[0].posX < -20) {
                        this.enemies[0].velX = 2;
                    } else if (this.enemies[0].posX > 230) {
                        this.enemies[0].velX = -2;
                    }

                    this.enemies[0].posY += this.enemies[0].velY;

                    if (this.enemies[0].posY < 128) {
                        this.enemies[0].velY = 2;
                    } else if (this.enemies[0].posY > 150) {
                        this.enemies[0].velY = -2;
                    }

                    if (this.enemies[1].hidden == 0) {
                        this.enemies[1].posX = this.enemies[0].posX + 12;
                        this.enemies[1].posY = this.enemies[0].posY - 2;
                    } else {
                        this.enemies[1].posX += this.enemies[1].velX;
                        this.enemies[1].posY += this.enemies[1].velY;
                    }

                    if (this.enemies[1].health <= 0) {
                        switch (GameState.difficulty) {
                            case 0:
                                GameCanvas.coins += GameState.coinsEasy[GameState.stageId];
                                break;

                            case 1:
                                GameCanvas.coins += GameState.coinsMedium[GameState.stageId];
                                break;

                            case 2:
                                GameCanvas.coins += GameState.coinsHard[GameState.stageId];
                                break;

                        }

                        GameState.stageScore = 0;
                        GameState.stageId++;
                        
                        setPendingAction(20, 2);
                    }
                    break;
                case 10 :
                case 11 :
                case 15 :
                    // Mode 2 stages 10, 11 and 15 and mode 1 stages 0 and 9 share this logic. If
                    // targets[0] comes within 66 px of targets[1] while still unhit, the two are
                    // pushed apart with opposite velocities. The extra enemies are then pinned to
                    // targets[0] (two of them) and targets[2], and must be repositioned every tick
                    // because renderFrame moves the targets.
                    if (this.targets[0].gridX + 66 > this.targets[1].gridX && this.targets[0].state == 0) {
                        this.targets[0].driftX = -1;
                        this.targets[1].driftX = 1;
                    }
                    
                    this.extraEnemies[0].posX = this.targets[0].gridX + 32;
                    this.extraEnemies[0].posY = this.targets[0].gridY - 11;

                    this.extraEnemies[1].posX = this.targets[0].gridX + 43;
                    this.extraEnemies[1].posY = this.targets[0].gridY - 11;

                    this.extraEnemies[2].posX = this.targets[2].gridX + 28;
                    this.extraEnemies[2].posY = this.targets[2].gridY - 10;

                    if (this.extraEnemies[2].hidden == 2) {
                        this.extraEnemies[2].posY = this.targets[2].gridY - 6;
                    }

                    // The stage is finished when every target has gridX of 290 or more. Only hit
                    // targets get there, since unhit ones bounce back at 230. Coins then come from
                    // the difficulty table for this stageId.
                    boolean allFinished = true;

                    for (int i = 0; i < this.targets.length; i++) {
                        if (this.targets[i].gridX < 290) {
                            allFinished = false;
                        }
                    }

                    if (allFinished) {

                        switch (GameState.difficulty) {
                            case 0:
                                GameCanvas.coins += GameState.coinsEasy[GameState.stageId];
                                break;

                            case 1:
                                GameCanvas.coins += GameState.coinsMedium[GameState.stageId];
                                break;

                            case 2:
                                GameCanvas.coins += GameState.coinsHard[GameState.stageId];
                                break;

                        }

                        GameState.stageScore = 0;
                        GameState.stageId++;

                        // Reaching stageId 12 closes the group: chaptersCleared[(12 - 1) / 3], which
                        // is chaptersCleared[3], is set, and the mode restarts at stage 0 with result
                        // 3.
                        if (GameState.stageId == 12) {
                            GameCanvas.chaptersCleared[(GameState.stageId - 1) / 3] = 1;

                            GameState.stageId = 0;
                            GameState.waveIndex = 0;

                            setPendingAction(20, 3);
                        } else {

                            setPendingAction(20, 2);
                        }
                    }                            
                    break;
            }

            // Running out of time (timeLeft below 0) gives result 0, and health at 0 or below
            // gives result 1. Time is checked first, so a tick that ends both ways reports the
            // time-out.
            if (--GameState.timeLeft < 0) {
                setPendingAction(20, 0);

                return;
            } else {
                if (GameState.playerHealth <= 0) {
                        setPendingAction(20, 1);

                        return;
                    }
            }
        }
        else {
            // Mode 1 uses result 4 for a cleared stage and result 5 for any failure. A cleared
            // stage pays the accumulated stageScore as coins rather than a table value, and saves
            // progress through savedStages and GameCanvas.saveGame.
            if (GameState.mode == 1) {

                if (GameState.promptTimer > 0) {
                    GameState.promptTimer--;

                    if (GameState.promptTimer == 0) {
                        GameCanvas.setScreen((byte)24);
                    }

                    return;
                }

                switch (GameState.stageId) {
                    case 0 :
                    case 9 :
                        if (this.targets[0].gridX + 66 > this.targets[1].gridX && this.targets[0].state == 0) {
                            this.targets[0].driftX = -1;
                            this.targets[1].driftX = 1;
                        }
                        
                        this.extraEnemies[0].posX = this.targets[0].gridX + 32;
                        this.extraEnemies[0].posY = this.targets[0].gridY - 11;

                        this.extraEnemies[1].posX = this.targets[0].gridX + 43;
                        this.extraEnemies[1].posY = this.targets[0].gridY - 11;

                        this.extraEnemies[2].posX = this.targets[2].gridX + 28;
                        this.extraEnemies[2].posY = this.targets[2].gridY - 10;

                        if (this.extraEnemies[2].hidden == 2) {
                            this.extraEnemies[2].posY = this.targets[2].gridY - 6;
                        }

                        boolean allFinished = true;

                        for (int i = 0; i < this.targets.length; i++) {
                            if (this.targets[i].gridX < 290) {
                                allFinished = false;
                            }
                        }

                        // Once every target has run off, stageScore is paid as coins, and the
                        // advanced stageId is stored in savedStages and saved before result 4 is
                        // queued.
                        if (allFinished) {

                            GameCanvas.coins += GameState.stageScore;
                            GameState.stageScore = 0;
                            GameState.stageId++;
                            GameState.savedStages[GameState.mode] = GameState.stageId;

                            // A failing save is swallowed so the stage still completes.
                            try {GameCanvas.saveGame();} catch (Exception err) {}

                            setPendingAction(20, 4);
                        }

                        // Stages 0 and 9 fail on health only when it drops below 0, one step lower
                        // than the other mode 1 stages, which fail at 0.
                        if (--GameState.timeLeft < 0 || GameState.playerHealth < 0) {
                            setPendingAction(20, 5);

                            return;
                        }
                        break;
                    case 1:
                    case 2:
                        if (this.enemies != null) {
                            for (int j = 0; j < this.enemies.length; j++) {
                                if (this.enemies[j].hidden == 2 || this.enemies[j].hidden == 4) {
                                    this.deadCount++;
                                    this.enemies[j].hidden = 15;
                                }
                            }
                        }

                        // Stage 2 links captives to enemies by index: once enemies[k] is dead (15),
                        // captives[k] is set to 6 unless it is already at 2. Waves 0 and 2 to 5
                        // link only pair 0, wave 6 links pairs 0 to 2, and other waves leave
                        // captives alone.
                        if (GameState.stageId == 2) {
                            if (this.captives != null) {
                                switch (GameState.waveIndex) {
                                    case 0 : case 2 : case 3 : case 4 : case 5 :
                                        if (this.enemies[0].hidden == 15) {
                                            if (this.captives[0].hidden != 2) {
                                                this.captives[0].hidden = 6;
                                            }
                                        }
                                        break;
                                    case 6 :
                                        if (this.enemies[0].hidden == 15) {
                                            if (this.captives[0].hidden != 2) {
                                                this.captives[0].hidden = 6;
                                            }
                                        }

                                        if (this.enemies[1].hidden == 15) {
                                            if (this.captives[1].hidden != 2) {
                                                this.captives[1].hidden = 6;
                                            }
                                        }

                                        if (this.enemies[2].hidden == 15) {
                                            if (this.captives[2].hidden != 2) {
                                                this.captives[2].hidden = 6;
                                            }
                                        }
                                }
                            }
                        }

                        // Same wave flow as mode 2. Past the last enemySpawnsRw wave, the stage
                        // pays stageScore as coins, saves the advanced stageId and queues result
                        // 4.
                        if (this.deadCount == this.enemies.length) {
                            this.deadCount = 0;
                            GameState.waveIndex++;

                            if (GameState.waveIndex >= GameState.enemySpawnsRw[GameState.stageId].length) {

                                GameCanvas.coins += GameState.stageScore;
                                GameState.stageScore = 0;
                                GameState.stageId++;
                                GameState.savedStages[GameState.mode] = GameState.stageId;

                                try {GameCanvas.saveGame();} catch (Exception err) {}

                                setPendingAction(20, 4);
                            } else {

                                // Between waves, result -1 is queued for 2 ticks, and both actors
                                // and props are rebuilt for the new wave.
                                setPendingAction(2, -1);

                                loadEnemies();
                                loadExtras();

                                // Health is refilled to 3 on entering stage 1 wave 7.
                                if (GameState.stageId == 1 && GameState.waveIndex == 7) {
                                    GameState.playerHealth = 3;
                                }
                            }
                        } else {
                            // While the wave is live, each unlocked row whose usable total is 0 or
                            // less is counted once, using its column-3 flag as the guard. When
                            // every unlocked row has been counted, the stage fails with result 5.
                            // With ownedWeapons {0,2}, failure needs both row 0 and row 2 to be
                            // empty.
                            for (int k = 0; k < this.ownedWeapons.length; k++) {
                                if ((this.weaponAmmo[this.ownedWeapons[k]][0] + (this.weaponAmmo[this.ownedWeapons[k]][1] - 1) * GameCanvas.weaponStats[this.ownedWeapons[k]][1]) <= 0 &&
                                this.weaponAmmo[this.ownedWeapons[k]][3] == 0) {
                                    this.unlockedCount++;
                                    this.weaponAmmo[this.ownedWeapons[k]][3] = 1;
                                }
                            }

                            if (this.unlockedCount == this.ownedWeapons.length) {
                                setPendingAction(20, 5);
                            }
                        }

                        if (--GameState.timeLeft < 0 || GameState.playerHealth <= 0) {
                            setPendingAction(20, 5);

                            return;
                        }
                        break;
                    case 3 :
                        // Stage 3 moves its pair like mode 2 stage 9 on difficulty 0: enemies[0]
                        // stays in the x range -20 to 230 and the y band 128 to 150, and
                        // enemies[1] rides at +12, -2 until it is hit.
                        if (GameCanvas.frameCount % 40 == 0 ) {
                            this.enemies[0].velX = GameGraphics.randomInt(2) - 1;
                        }

                        if (GameCanvas.frameCount % 70 == 0 ) {
                            this.enemies[0].velY =  GameGraphics.randomInt(2) - 1;
                        }

                        this.enemies[0].posX += this.enemies[0].velX;

                        if (this.enemies[0].posX < -20) {
                            this.enemies[0].velX = 2;
                        } else if (this.enemies[0].posX > 230) {
                            this.enemies[0].velX = -2;
                        }

                        this.enemies[0].posY += this.enemies[0].velY;

                        if (this.enemies[0].posY < 128) {
                            this.enemies[0].velY = 2;
                        } else if (this.enemies[0].posY > 150) {
                            this.enemies[0].velY = -2;
                        }

                        if (this.enemies[1].hidden == 0) {
                            this.enemies[1].posX = this.enemies[0].posX + 12;
                            this.enemies[1].posY = this.enemies[0].posY - 2;
                        } else {
                            this.enemies[1].posX += this.enemies[1].velX;
                            this.enemies[1].posY += this.enemies[1].velY;
                        }

                        // After paying and saving, stage 3 calls initLevel before queuing result
                        // 4, so the next stage's actors, time and resources are set up immediately
                        // from the advanced stageId.
                        if (this.enemies[1].health <= 0) {
                            GameCanvas.coins += GameState.stageScore;
                            GameState.stageScore = 0;
                            GameState.stageId++;
                            GameState.savedStages[GameState.mode] = GameState.stageId;

                            try {GameCanvas.saveGame();} catch (Exception err) {}

                            initLevel();

                            setPendingAction(20, 4);
                        }

                        if (--GameState.timeLeft < 0 || GameState.playerHealth <= 0) {
                            setPendingAction(20, 5);

                            return;
                        }
                        break;
                    case 4:
                    case 5:
                    case 6:
                    case 7:
                    case 8:
                    case 10 :
                        if (this.enemies != null) {
                            for (int j = 0; j < this.enemies.length; j++) {
                                if (this.enemies[j].hidden == 2 || this.enemies[j].hidden == 4) {
                                    this.deadCount++;
                                    this.enemies[j].hidden = 15;
                                }
                            }
                        }

                        if (this.deadCount == this.enemies.length) {
                            this.deadCount = 0;
                            GameState.waveIndex++;

                            if (GameState.waveIndex >= GameState.enemySpawnsRw[GameState.stageId].length) {

                                GameCanvas.coins += GameState.stageScore;
                                GameState.stageScore = 0;
                                GameState.stageId++;

                                // Finishing stage 10 makes stageId 11. That branch does not save;
                                // it queues result 3 for 40 ticks, and renderFrame's stage 11
                                // branch then opens screen 2.
                                if (GameState.stageId >= 11) {
                                    setPendingAction(40, 3);

                                    GameState.waveIndex = 0;
                                } else {
                                    GameState.savedStages[GameState.mode] = GameState.stageId;

                                    try {GameCanvas.saveGame();} catch (Exception err) {}

                                    setPendingAction(20, 4);
                                }
                            } else {

                                setPendingAction(2, -1);

                                loadEnemies();
                                loadExtras();

                                // Health refills to 3 on entering stage 8 wave 8 and stage 10 wave
                                // 4, the same waves in which the batch count stays fixed.
                                if (GameState.stageId == 8 && GameState.waveIndex == 8) {
                                    GameState.playerHealth = 3;
                                }

                                if (GameState.stageId == 10 && GameState.waveIndex == 4) {
                                    GameState.playerHealth = 3;
                                }
                            }
                        } else {
                            for (int k = 0; k < this.ownedWeapons.length; k++) {
                                if ((this.weaponAmmo[this.ownedWeapons[k]][0] + (this.weaponAmmo[this.ownedWeapons[k]][1] - 1) * GameCanvas.weaponStats[this.ownedWeapons[k]][1]) <= 0 &&
                                this.weaponAmmo[this.ownedWeapons[k]][3] == 0) {
                                    this.unlockedCount++;
                                    this.weaponAmmo[this.ownedWeapons[k]][3] = 1;
                                }
                            }

                            if (this.unlockedCount == this.ownedWeapons.length) {
                                setPendingAction(20, 5);
                            }
                        }

                        if (--GameState.timeLeft < 0 || GameState.playerHealth <= 0) {
                            setPendingAction(20, 5);

                            return;
                        }
                        break;
                }
            } else {
                // Mode 0: briefingTimer and promptTimer each freeze the stage while they count down, and
                // open screen 12 or screen 24 when they reach 0. briefingTimer is checked first.
                if (GameState.briefingTimer > 0) {
                    GameState.briefingTimer--;

                    if (GameState.briefingTimer == 0) {
                        GameCanvas.setScreen((byte)12);
                    }

                    return;
                }

                if (GameState.promptTimer > 0) {
                    GameState.promptTimer--;

                    if (GameState.promptTimer == 0) {
                        GameCanvas.setScreen((byte)24);
                    }

                    return;
                }

                // Handles each enemy every tick. A hidden-2 enemy is counted as dead once by
                // switching it to 15. An enemy with flag 1 patrols, type counts down to trigger
                // enterState(8) at 0, and while gridY is 1 exitTimer counts down to trigger
                // enterState(11) and clear gridY.
                for (int i = 0; i < this.enemies.length; i++) {
                    if (this.enemies[i].hidden == 2) {
                        this.deadCount++;

                        this.enemies[i].hidden = 15;
                    }

                    // Patrolling enemies walk between row-dependent bounds: posY 139 uses x 41 to
                    // 183, posY 121 uses 68 to 161, and any other row uses 82 to 149. moveDir 0
                    // walks left by speed and 1 walks right, and reaching a bound flips moveDir.
                    if (this.enemies[i].flag == 1) {
                        if (this.enemies[i].moveDir == 0) {
                            if (this.enemies[i].posY == 139) {
                                if (this.enemies[i].posX > 41) {
                                    this.enemies[i].posX -= this.enemies[i].speed;
                                } else {
                                    this.enemies[i].moveDir = 1;
                                }
                            } else {
                                if (this.enemies[i].posY == 121) {
                                    if (this.enemies[i].posX > 68) {
                                        this.enemies[i].posX -= this.enemies[i].speed;
                                    } else {
                                        this.enemies[i].moveDir = 1;
                                    }
                                } else {
                                    if (this.enemies[i].posX > 82) {
                                        this.enemies[i].posX -= this.enemies[i].speed;
                                    } else {
                                        this.enemies[i].moveDir = 1;
                                    }
                                }
                            }
                        }
                        else {
                            if (this.enemies[i].posY == 139) {
                                if (this.enemies[i].posX < 183) {
                                    this.enemies[i].posX += this.enemies[i].speed;
                                } else {
                                    this.enemies[i].moveDir = 0;
                                }
                            } else {
                                if (this.enemies[i].posY == 121) {
                                    if (this.enemies[i].posX < 161) {
                                        this.enemies[i].posX += this.enemies[i].speed;
                                    } else {
                                        this.enemies[i].moveDir = 0;
                                    }
                                } else {
                                    if (this.enemies[i].posX < 149) {
                                        this.enemies[i].posX += this.enemies[i].speed;
                                    } else {
                                        this.enemies[i].moveDir = 0;
                                    }
                                }
                            }
                        }
                    }

                    // enterState(8) fires only on the tick type reaches exactly 0; type keeps
                    // decreasing after that.
                    this.enemies[i].type--;

                    if (this.enemies[i].type == 0) {
                        this.enemies[i].enterState((byte)8);
                    }

                    if (this.enemies[i].gridY == 1) {
                        this.enemies[i].exitTimer--;

                        if (this.enemies[i].exitTimer < 0) {
                            this.enemies[i].enterState((byte)11);
                            this.enemies[i].gridY = 0;
                        }
                    }
                }

                // Stages 13 to 19 pause for a prompt once per attempt at fixed waves. promptTimer 2
                // opens screen 24 after two ticks, and the progressFlags entry stops the prompt
                // repeating. Stages 16 to 19 share progressFlags[3][0].
                switch (GameState.stageId) {
                    case 13 :
                        if (GameState.waveIndex == 0) {
                            if (GameState.progressFlags[0][0] == 0) {
                                GameState.promptTimer = 2;
                                GameState.progressFlags[0][0] = 1;
                            }
                        }

                        if (GameState.waveIndex == 8) {
                            if (GameState.progressFlags[0][1] == 0) {
                                GameState.promptTimer = 2;
                                GameState.progressFlags[0][1] = 1;
                            }
                        }
                        break;
                    case 14 :
                        if (GameState.waveIndex == 0) {
                            if (GameState.progressFlags[1][0] == 0) {
                                GameState.promptTimer = 2;
                                GameState.progressFlags[1][0] = 1;
                            }
                        }

                        if (GameState.waveIndex == 8) {
                            if (GameState.progressFlags[1][1] == 0) {
                                GameState.promptTimer = 2;
                                GameState.progressFlags[1][1] = 1;
                            }
                        }
                        break;
                    case 15 :
                        if (GameState.waveIndex == 0) {
                            if (GameState.progressFlags[2][0] == 0) {
                                GameState.promptTimer = 2;

                                GameState.progressFlags[2][0] = 1;
                            }
                        }

                        if (GameState.waveIndex == 5) {
                            if (GameState.progressFlags[2][1] == 0) {
                                GameState.promptTimer = 2;
                                
                                GameState.progressFlags[2][1] = 1;
                            }
                        }

                        if (GameState.waveIndex == 8) {
                            if (GameState.progressFlags[2][2] == 0) {
                                GameState.promptTimer = 2;

                                GameState.progressFlags[2][2] = 1;
                            }
                        }
                        break;
                    case 16 :
                    case 17 :
                    case 18 :
                    case 19 :
                        if (GameState.waveIndex == 0) {
                            if (GameState.progressFlags[3][0] == 0) {
                                GameState.promptTimer = 2;

                                GameState.progressFlags[3][0] = 1;
                            }
                        }
                        break;
                }

                // Handles a completed wave in mode 0. After the last wave, the level summary is
                // written to GameCanvas.resultValues, the stage reward is paid once if the stage's
                // requirement is met, stageId advances only in that case, and screen 15 is shown.
                // Otherwise the next wave is loaded.
                if (this.deadCount == this.enemies.length) {
                    this.deadCount = 0;
                    GameState.waveIndex++;

                    if (GameState.waveIndex >= GameState.enemySpawns[GameState.stageId].length) {
                        GameCanvas.resultValues[0] = GameState.stageBonus;
                        GameCanvas.resultValues[1] = this.shots;
                        GameCanvas.resultValues[2] = this.hits;
                        // Percentages use Math.max(1, ...) so a level with no shots or no hits
                        // gives 0 instead of dividing by zero; 15 hits from 20 shots gives 1500 /
                        // 20 = 75.
                        GameCanvas.resultValues[3] = (100 * this.hits) / Math.max(1, this.shots); 
                        GameCanvas.resultValues[4] = this.headHits;
                        GameCanvas.resultValues[5] = (100 * this.headHits)/ (Math.max(1, this.hits));
                        GameCanvas.resultValues[6] = this.limbHits;
                        GameCanvas.resultValues[7] = (100 * this.limbHits) / Math.max(1, this.hits);
                        // Times are stored in units of 100 ticks: resultValues[8] holds the limit and
                        // resultValues[9] the time used, (limit - timeLeft) / 100.
                        GameCanvas.resultValues[8] = GameState.levelTimes[GameState.stageId] / 100;
                        GameCanvas.resultValues[9] = (GameState.levelTimes[GameState.stageId] - GameState.timeLeft) / 100;

                        // resultValues[10] scales the sum of boss, body and arm hits as a percentage
                        // of 7 on stage 13 and of 20 elsewhere. For example, 5 such hits on stage
                        // 13 give 500 / 7 = 71, and the value can exceed 100.
                        if (GameState.stageId == 13) {
                            GameCanvas.resultValues[10] = ((this.bossHits + this.bodyHits + this.armHits) * 100) / 7;
                        } else {
                            GameCanvas.resultValues[10] = ((this.bossHits + this.bodyHits + this.armHits) * 100) / 20;
                        }
                        
                        // Requirements by stage: 0 to 9 have none; 10, 11 and 12 need accuracy
                        // resultValues[3] of 60, 70 and 80; 13, 14 and 15 need resultValues[10] of 60,
                        // 70 and 80; 16, 17 and 18 need the zone-1 share resultValues[5] of 40, 50
                        // and 60; and 19 needs accuracy 60. Setting stageRewards[s][1] to 1 stops
                        // the coins being paid twice, and the game is saved whenever the
                        // requirement passes.
                        switch (GameState.stageId) {
                            case 0 :
                            case 1 :
                            case 2 :
                            case 3 :
                            case 4 :
                            case 5 :
                            case 6 :
                            case 7 :
                            case 8 :
                            case 9 :
                                if (GameState.stageRewards[GameState.stageId][1] != 1) {
                                    GameCanvas.coins += GameState.stageRewards[GameState.stageId][0];

                                    GameState.stageRewards[GameState.stageId][1] = 1;
                                }

                                try {GameCanvas.saveGame();} catch (Exception err) {}

                                GameState.stageId++;
                                break;
                            case 10 :
                                if (GameCanvas.resultValues[3] >= 60) {
                                    if (GameState.stageRewards[GameState.stageId][1] != 1) {
                                        GameCanvas.coins += GameState.stageRewards[GameState.stageId][0];

                                        GameState.stageRewards[GameState.stageId][1] = 1;
                                    }

                                    try {GameCanvas.saveGame();} catch (Exception err) {}

                                    GameState.stageId++;
                                }
                                break;
                            case 11 :
                                if (GameCanvas.resultValues[3] >= 70) {
                                    if (GameState.stageRewards[GameState.stageId][1] != 1) {
                                        GameCanvas.coins += GameState.stageRewards[GameState.stageId][0];

                                        GameState.stageRewards[GameState.stageId][1] = 1;
                                    }

                                    try {GameCanvas.saveGame();} catch (Exception err) {}

                                    GameState.stageId++;
                                }
                                break;
                            case 12 :
                                if (GameCanvas.resultValues[3] >= 80) {
                                    if (GameState.stageRewards[GameState.stageId][1] != 1) {
                                        GameCanvas.coins += GameState.stageRewards[GameState.stageId][0];

                                        GameState.stageRewards[GameState.stageId][1] = 1;
                                    }

                                    try {GameCanvas.saveGame();} catch (Exception err) {}

                                    GameState.stageId++;
                                }
                                break;
                            case 13 :
                                if (GameCanvas.resultValues[10] >= 60) {
                                    if (GameState.stageRewards[GameState.stageId][1] != 1) {
                                        GameCanvas.coins += GameState.stageRewards[GameState.stageId][0];

                                        GameState.stageRewards[GameState.stageId][1] = 1;
                                    }

                                    try {GameCanvas.saveGame();} catch (Exception err) {}

                                    GameState.stageId++;
                                }
                                break;
                            case 14 :
                                if (GameCanvas.resultValues[10] >= 70) {
                                    if (GameState.stageRewards[GameState.stageId][1] != 1) {
                                        GameCanvas.coins += GameState.stageRewards[GameState.stageId][0];

                                        GameState.stageRewards[GameState.stageId][1] = 1;
                                    }

                                    try {GameCanvas.saveGame();} catch (Exception err) {}

                                    GameState.stageId++;
                                }
                                break;
                            case 15 :
                                if (GameCanvas.resultValues[10] >= 80) {
                                    if (GameState.stageRewards[GameState.stageId][1] != 1) {
                                        GameCanvas.coins += GameState.stageRewards[GameState.stageId][0];

                                        GameState.stageRewards[GameState.stageId][1] = 1;
                                    }

                                    try {GameCanvas.saveGame();} catch (Exception err) {}

                                    GameState.stageId++;
                                }
                                break;
                            case 16 :
                                if (GameCanvas.resultValues[5] >= 40) {
                                    if (GameState.stageRewards[GameState.stageId][1] != 1) {
                                        GameCanvas.coins += GameState.stageRewards[GameState.stageId][0];

                                        GameState.stageRewards[GameState.stageId][1] = 1;
                                    }

                                    try {GameCanvas.saveGame();} catch (Exception err) {}

                                    GameState.stageId++;
                                }
                                break;
                            case 17 :
                                if (GameCanvas.resultValues[5] >= 50) {
                                    if (GameState.stageRewards[GameState.stageId][1] != 1) {
                                        GameCanvas.coins += GameState.stageRewards[GameState.stageId][0];

                                        GameState.stageRewards[GameState.stageId][1] = 1;
                                    }

                                    try {GameCanvas.saveGame();} catch (Exception err) {}

                                    GameState.stageId++;
                                }
                                break;
                            case 18 :
                                if (GameCanvas.resultValues[5] >= 60) {
                                    if (GameState.stageRewards[GameState.stageId][1] != 1) {
                                        GameCanvas.coins += GameState.stageRewards[GameState.stageId][0];

                                        GameState.stageRewards[GameState.stageId][1] = 1;
                                    }

                                    try {GameCanvas.saveGame();} catch (Exception err) {}

                                    GameState.stageId++;
                                }
                                break;
                            case 19 :
                                if (GameCanvas.resultValues[3] >= 40) {
                                    if (GameCanvas.resultValues[3] >= 60) {
                                        if (GameState.stageRewards[GameState.stageId][1] != 1) {
                                            GameCanvas.coins += GameState.stageRewards[GameState.stageId][0];

                                            GameState.stageRewards[GameState.stageId][1] = 1;
                                        }

                                        try {GameCanvas.saveGame();} catch (Exception err) {}

                                        GameState.stageId++;
                                    }
                                }
                                break;
                        }

                        // Screen 15 is shown whether or not the requirement passed; a failed
                        // requirement simply leaves stageId unchanged.
                        GameCanvas.setScreen((byte)15);

                    } else {

                        loadEnemies();

                        // On stage 13, loading wave 5 also moves waveIndex to the end of the
                        // table, so the wave just loaded is the last one played. Its completion
                        // increments waveIndex past the length and ends the level.
                        if (GameState.stageId == 13) {
                            if (GameState.waveIndex == 5) {
                                GameState.waveIndex = GameState.enemySpawns[GameState.stageId].length;
                            }
                        }
                    }
                }

                // A mode 0 time-out restarts the stage: the limit is restored, result 0 is queued,
                // waveIndex and deadCount return to 0 and its enemies are reloaded. Otherwise the
                // displayed stageScore mirrors the accumulated stageBonus.
                if (--GameState.timeLeft < 0) {
                    GameState.timeLeft = GameState.levelTimes[GameState.stageId];
                    setPendingAction(20, 0);

                    GameState.waveIndex = 0;
                    this.deadCount = 0;

                    loadEnemies();

                    return;
                } else {
                    GameState.stageScore = GameState.stageBonus;
                }
            }
        }

        // elapsedSeconds advances on ticks where timeLeft is a multiple of 10, which is once every
        // 10 ticks while timeLeft counts down by one per tick.
        if (GameState.timeLeft % 10 == 0) {
            GameState.elapsedSeconds++;
        }

        // Runs the reload cycle. A shot sets reloadCounter to 4, each tick lowers it, and after 0
        // it wraps to 5 (ready) and takes one from column 0. A shot therefore costs one unit and
        // five ticks (4, 3, 2, 1, 0) before the next shot, while a reloadCounter of 5 is idle and
        // left alone.
        if (GameState.reloadCounter < 5) {
            GameState.reloadCounter--;

            if (GameState.reloadCounter < 0) {
                GameState.reloadCounter = 5;

                this.weaponAmmo[GameCanvas.weaponIndex][0]--;

                // When column 0 reaches 0 and a batch remains, column 0 is refilled to the batch
                // size and cooldown starts from weaponStats column 5. Column 1 is decremented only
                // on stages that show a batch count; elsewhere, and in mode 0, the refill costs
                // nothing. For a row at {1,3} with batch size 4, the shot leaves {0,3}, which
                // refills to {4,2}.
                if (this.weaponAmmo[GameCanvas.weaponIndex][0] - 1 < 0 && this.weaponAmmo[GameCanvas.weaponIndex][1] > 0) {
                    if (GameState.mode == 1 && GameState.stageId != 0 && GameState.stageId != 3 && GameState.stageId != 9) {
                        if (GameState.stageId == 1 ||
                        GameState.stageId == 4 ||
                        GameState.stageId == 5 ||
                        GameState.stageId == 6 ||
                        GameState.stageId == 7 ||
                        (GameState.stageId == 2 && GameState.waveIndex != 7) ||
                        (GameState.stageId == 8 && GameState.waveIndex != 8) ||
                        (GameState.stageId == 10 && GameState.waveIndex != 4)) {

                            this.weaponAmmo[GameCanvas.weaponIndex][1]--;
                        }
                    } else if (GameState.mode == 2 && GameState.stageId != 9 && GameState.stageId != 10 && GameState.stageId != 11 && GameState.stageId != 15) {
                        if (GameState.stageId == 0 ||
                        GameState.stageId == 1 ||
                        GameState.stageId == 3 ||
                        GameState.stageId == 4 ||
                        GameState.stageId == 6 ||
                        GameState.stageId == 7 ||
                        GameState.stageId == 12 ||
                        GameState.stageId == 13 ||
                        GameState.stageId == 14 ||
                        (GameState.stageId == 2 && GameState.waveIndex != 6) ||
                        (GameState.stageId == 5 && GameState.waveIndex != 6) ||
                        (GameState.stageId == 8 && GameState.waveIndex != 4) ||
                        (GameState.stageId == 16 && GameState.waveIndex != 5)) {

                            this.weaponAmmo[GameCanvas.weaponIndex][1]--;
                        }
                    }

                    this.weaponAmmo[GameCanvas.weaponIndex][0] = GameCanvas.weaponStats[GameCanvas.weaponIndex][1];
                    GameState.cooldown = GameCanvas.weaponStats[GameCanvas.weaponIndex][5];
                }
            }
        }

        // Performs the row switch. GameCanvas.weaponIndex moves to the smallest unlocked row above it,
        // or back to row 0 when it is the highest unlocked row, and that row's steadiness and
        // speedLevel are applied with cooldown cleared. With ownedWeapons {0,2,3}, row 2 goes to
        // 3 and row 3 goes to 0.
        if (this.weaponSwitchPending) {
            for (byte i = 0; i < this.ownedWeapons.length; i++) {
                if (this.ownedWeapons[i] != GameCanvas.weaponIndex) {
                    if (GameCanvas.weaponIndex == this.ownedWeapons[this.ownedWeapons.length - 1]) {
                        GameCanvas.weaponIndex = 0;

                        this.weaponSwitchPending = false;

                        GameState.steadiness = GameCanvas.weaponStats[GameCanvas.weaponIndex][3];
                        GameState.speedLevel = GameCanvas.weaponStats[GameCanvas.weaponIndex][4];
                        GameState.cooldown = 0;

                        break;
                    } else {
                        if (this.ownedWeapons[i] > GameCanvas.weaponIndex) {
                            GameCanvas.weaponIndex = this.ownedWeapons[i];

                            this.weaponSwitchPending = false;

                            GameState.steadiness = GameCanvas.weaponStats[GameCanvas.weaponIndex][3];
                            GameState.speedLevel = GameCanvas.weaponStats[GameCanvas.weaponIndex][4];
                            GameState.cooldown = 0;

                            break;
                        }
                    }
                }
            }
            
        }

        if (GameState.cooldown > 0) {
            GameState.cooldown--;
        }

        // Held direction keys accelerate the scope, with moveTimer counting ticks of movement to
        // pick the step. In help mode the step is 4 below 5 ticks, 6 from 5 to 9, 10 from 10 to
        // 19, and 16 otherwise. Out of help mode, speedLevel below 5, from 5 to 9, and 10 or more
        // select ramps that end at 4, 7 and 8 px per tick.
        if (this.moveLeft || this.moveRight || this.moveUp || this.moveDown) {
            this.moveTimer++;

            if (GameState.helpMode) {
                if (this.moveTimer < 5) {
                    this.moveStep = 4;
                } else if (this.moveTimer >=5 && this.moveTimer < 10) {
                    this.moveStep = 6;
                } else if (this.moveTimer >= 10 && this.moveTimer < 20) {
                    this.moveStep = 10;
                } else {
                    this.moveStep = 16;
                }
            } else {
                if (GameState.speedLevel < 5) {
                    if (this.moveTimer < 10) {
                        this.moveStep = 1;
                    } else if (this.moveTimer >= 10 && this.moveTimer < 15) {
                        this.moveStep = 2;
                    } else {
                        this.moveStep = 4;
                    }
                } else if (GameState.speedLevel >= 5 && GameState.speedLevel < 10){
                    if (this.moveTimer < 8) {
                        this.moveStep = 1;
                    } else if (this.moveTimer >= 8 && this.moveTimer < 13) {
                        this.moveStep = 2;
                    } else if (this.moveTimer >= 13 && this.moveTimer < 18) {
                        this.moveStep = 5;
                    } else {
                        this.moveStep = 7;
                    }
                } else {
                    if (this.moveTimer < 5) {
                        this.moveStep = 1;
                    } else if (this.moveTimer >= 5 && this.moveTimer < 10) {
                        this.moveStep = 2;
                    } else if (this.moveTimer >= 10 && this.moveTimer < 15) {
                        this.moveStep = 6;
                    } else {
                        this.moveStep = 8;
                    }
                }
            }
        }

        // Opposite flags set together cancel, since both steps are applied.
        if (this.moveLeft) {
            GameState.worldX -= this.moveStep;
        }

        if (this.moveRight) {
            GameState.worldX += this.moveStep;
        }

        if (this.moveUp) {
            GameState.worldY -= this.moveStep;
        }

        if (this.moveDown) {
            GameState.worldY += this.moveStep;
        }

        // Clamping runs after the sway and movement above, and it also corrects the jump made by
        // key 35 on the next tick.
        clampCamera();
    }

    /**
     * Queues an outcome. For p_timer ticks, updateWorld pauses in modes 1 and 2, handleKey ignores
     * input and renderFrame shows the overlay for p_result; renderFrame then changes screen
     * according to the result. A second call before expiry overwrites the first.
     */
    public void setPendingAction(int p_timer, int p_result) {
        GameState.transitionTimer = p_timer;
        GameState.pendingResult = p_result;
    }

    /**
     * Keeps the scope box, a square of side 2 * scopeRadius at (worldX, worldY), inside the map,
     * then scrolls the 240 by 320 view at GameCanvas.viewX and viewY just enough to contain it.
     * With mapWidth 240 and scopeRadius 30, worldX is held within 0 to 180. Both axes use
     * scopeRadius because the box is square.
     */
    public void clampCamera() {
        if (GameState.worldX < 0) {
            GameState.worldX = 0;
        }

        if (GameState.mapWidth - GameState.worldX < 2 * GameState.scopeRadius) {
            GameState.worldX = GameState.mapWidth - 2 * GameState.scopeRadius;
        }

        if (GameState.worldY < 0) {
            GameState.worldY = 0;
        }

        if (GameState.mapHeight - GameState.worldY < 2 * GameState.scopeRadius) {
            GameState.worldY = GameState.mapHeight - 2 * GameState.scopeRadius;
        }

        // The view moves only when the box crosses its edge. For example, a box bottom edge at 330
        // with viewY at 0 moves viewY to 10.
        if (GameState.worldX < GameCanvas.viewX) {
            GameCanvas.viewX = GameState.worldX;
        }

        if (GameState.worldX + 2 * GameState.scopeRadius > GameCanvas.viewX + 240) {
            GameCanvas.viewX = GameState.worldX - 240 + 2 * GameState.scopeRadius;
        }

        if (GameState.worldY < GameCanvas.viewY) {
            GameCanvas.viewY = GameState.worldY;
        }

        if (GameState.worldY + 2 * GameState.scopeRadius > GameCanvas.viewY + 320) {
            GameCanvas.viewY = GameState.worldY - 320 + 2 * GameState.scopeRadius; 
        }
    }

    /**
     * Handles a key press only while no transition is pending. Keys 52, 54, 50 and 56 (MIDP
     * KEY_NUM4, NUM6, NUM2 and NUM8) and -3, -4, -1 and -2 set direction flags. 48 (KEY_NUM0)
     * toggles help mode, 53 (KEY_NUM5) or -5 fires, 35 (KEY_POUND) jumps the scope to an enemy,
     * and 42 (KEY_STAR) requests a row switch.
     */
    public void handleKey(int key) {
        if (GameState.transitionTimer > 0) {
            return;
        }

        switch (key) {
            case -3 :
            case 52 :
                this.moveLeft = true;
                break;
            case -4 :
            case 54 :
                this.moveRight = true;
                break;
            case -1 :
            case 50 :
                this.moveUp = true;
                break;
            case -2 :
            case 56 :
                this.moveDown = true;
                break;
            case 48:
                GameState.helpMode = !GameState.helpMode;
                break;
            case -5 :
            case 53 :
                // Firing with an empty usable total returns at once, before any shot state
                // changes.
                if ((this.weaponAmmo[GameCanvas.weaponIndex][0] + (this.weaponAmmo[GameCanvas.weaponIndex][1] - 1) * GameCanvas.weaponStats[GameCanvas.weaponIndex][1]) <= 0) {
                    return;
                }

                // A shot needs the reload cycle idle (5), no cooldown and help mode off. It starts
                // the reload cycle, the 12-frame hint and the fire flash. checkProximity zone
                // codes are 0 for a miss and 1 to 7 for a hit: zone 1 costs 5 health, zone 2 costs
                // 2, and zones 3 to 6 cost 1.
                if (GameState.reloadCounter == 5 && GameState.cooldown == 0 && !GameState.helpMode) {
                    GameState.reloadCounter = 4;
                    GameState.hintTimer = 12;
                    GameState.fireFlash = true;

                    int hit = 0;

                    // Mode 0 counts every shot and scores only enemies whose hidden is 0, adding
                    // to stageBonus: zone 1 adds 30, zone 2 adds 20 and zones 3 to 6 add 10, while
                    // zone 7 takes 200 from timeLeft and shows the banner.
                    if (GameState.mode == 0) {
                        this.shots++;

                        for (int i = 0; i < this.enemies.length; i++) {
                            hit = this.enemies[i].checkProximity();

                            if (hit > 0 && this.enemies[i].hidden == 0) {
                                this.hits++;

                                // Kinds 21 to 23 take health damage by zone and switch to hidden
                                // 14, or to 3 when health is already 0 or below. Any other kind
                                // switches straight to 11. A kind 21 enemy at 20 health is left at
                                // 15 after a zone 1 hit.
                                if (this.enemies[i].kind == 21 || this.enemies[i].kind == 22 || this.enemies[i].kind == 23) {
                                    if (this.enemies[i].health <= 0) {
                                        this.enemies[i].hidden = 3;
                                    } else {
                                        switch (hit) {
                                            case 1:
                                                this.enemies[i].health -= 5;
                                                break;
                                            case 2:
                                                this.enemies[i].health -= 2;
                                                break;
                                            case 3:
                                                this.enemies[i].health -= 1;
                                                break;
                                            case 4:
                                                this.enemies[i].health -= 1;
                                                break;
                                            case 5:
                                                this.enemies[i].health -= 1;
                                                break;
                                            case 6:
                                                this.enemies[i].health -= 1;
                                                break;
                                            case 7:
                                                GameCanvas.showMessage("Хит заложников, на 30 секунд");

                                                startWaitTimer();
                                                break;
                                        }

                                        this.enemies[i].hidden = 14;
                                    }
                                } else {
                                    this.enemies[i].hidden = 11;
                                }

                                switch (hit) {
                                    case 1:
                                        GameCanvas.showMessage("Убийства в голову! 30 минут");
                                        GameState.stageBonus += 30;

                                        startHeadshotEffect();

                                        this.headHits++;

                                        // These are statistics for the summary. Zone 1 always
                                        // counts headHits, and on stage 15 from wave 8 it also
                                        // counts bossHits. Zone 2 counts bodyHits on stages 13 and
                                        // 14 before wave 8, and on stage 15 before wave 5.
                                        if (GameState.stageId == 15 && GameState.waveIndex >= 8) {
                                            this.bossHits++;
                                        }
                                        break;

                                    case 2:
                                        GameCanvas.showMessage("Хит тела! 20");
                                        GameState.stageBonus += 20;

                                        if (GameState.stageId == 13 || GameState.stageId == 14) {
                                            if (GameState.waveIndex < 8) {
                                                this.bodyHits++;
                                            }
                                        }

                                        if (GameState.stageId == 15) {
                                            if (GameState.waveIndex < 5) {
                                                this.bodyHits++;
                                            }
                                        }
                                        break;

                                    case 3:
                                        GameCanvas.showMessage("Хит левой рукой! 10");
                                        GameState.stageBonus += 10;
                                        break;

                                    case 4:
                                        GameCanvas.showMessage("Хит правой руке! 10");
                                        GameState.stageBonus += 10;
                                        break;

                                    case 5:
                                        GameCanvas.showMessage("Хит левую ногу! 10");
                                        GameState.stageBonus += 10;
                                        break;

                                    case 6:
                                        GameCanvas.showMessage("Хит правую ногу! 10");
                                        GameState.stageBonus += 10;
                                        break;

                                    case 7:
                                        GameCanvas.showMessage("Хит в заложники, на 2 секунды");
                                        GameState.timeLeft -= 200;

                                        startWaitTimer();
                                        break;
                                }

                                // Zones 3 to 6 count limbHits, and armHits on stages 13 and 14 from wave 8, and
                                // on stage 15 in waves 5 to 7. On stage 15, bodyHits, armHits and
                                // bossHits therefore each cover a different range of waves.
                                if (hit == 3 || hit == 4 || hit == 5 || hit == 6) {
                                    this.limbHits++;

                                    if (GameState.stageId == 13 || GameState.stageId == 14) {
                                        if (GameState.waveIndex >= 8) {
                                            this.armHits++;
                                        }
                                    }

                                    if (GameState.stageId == 15) {
                                        if (GameState.waveIndex > 4 && GameState.waveIndex < 8) {
                                            this.armHits++;
                                        }
                                    }
                                }
                            }
                        }
                    } else if (GameState.mode == 1) {
                        // Mode 1 tests orbs with checkHit rather than checkProximity, and any hit
                        // on a live orb sets hitValue to 7, which hides the HUD hint. Frame 0
                        // gives one health up to a cap of 3, frame 4 adds one batch to column 1,
                        // and frame 8 adds 500 to timeLeft; each marks the orb hidden 1 so it pays
                        // only once. Orbs of other frames stay live.
                        if (this.orbs != null) {
                            int[] hits = new int[this.orbs.length];

                            for (int i = 0; i < hits.length; i++) {
                                hits[i] = this.orbs[i].checkHit();

                                if (hits[i] > 0 && this.orbs[i].hidden != 1) {
                                    GameState.hitValue = 7;

                                    switch (this.orbs[i].frame) {
                                        case 0:
                                            if (GameState.playerHealth < 3) {
                                                GameState.playerHealth++;
                                            }

                                            this.orbs[i].hidden = 1;
                                            break;

                                        case 4:
                                            this.weaponAmmo[GameCanvas.weaponIndex][1]++;

                                            this.orbs[i].hidden = 1;
                                            break;

                                        case 8:
                                            GameState.timeLeft += 500;

                                            this.orbs[i].hidden = 1;
                                            break;
                                    }
                                }
                            }
                        }

                        switch (GameState.stageId) {
                            case 0:
                            case 9:
                                for (int i = 0; i < this.targets.length; i++) {
                                    // A target can be hit only in state 0. The hit sets state 1,
                                    // which makes it run off to the right, sets GameCanvas.pendingState
                                    // to 6 for the ring in drawScope, and knocks off (hidden 11)
                                    // any extra enemies riding on it that are still at hidden 0.
                                    if (this.targets[i].state == 0 && this.targets[i].checkProximity() > 0) {
                                        this.targets[i].state = 1;
                                        GameCanvas.pendingState = 6;

                                        GameCanvas.showMessage("Не найдено ни одного врага лидеров!");

                                        if (i == 0) {
                                            if (this.extraEnemies[0].hidden == 0) {
                                                this.extraEnemies[0].hidden = 11;
                                            }

                                            if (this.extraEnemies[1].hidden == 0) {
                                                this.extraEnemies[1].hidden = 11;
                                            }                                            
                                        }

                                        if (i == 2) {
                                            if (this.extraEnemies[2].hidden == 0) {
                                                this.extraEnemies[2].hidden = 11;
                                            }
                                        }
                                        
                                    }
                                }

                                // Extra enemies not at hidden 2 are scored by zone, 300, 200 or
                                // 100, and the points go to both stageScore and GameCanvas.coins. Only
                                // hidden 2 keeps an extra enemy out of this check.
                                for (int i = 0; i < this.extraEnemies.length; i++) {
                                    if (this.extraEnemies[i].hidden != 2) {
                                        hit = this.extraEnemies[i].checkProximity();

                                        if (hit > 0) {
                                            this.extraEnemies[i].hidden = 11;

                                            switch (hit) {
                                                case 1:
                                                    GameCanvas.showMessage("Убийства! 300 баллов");

                                                    GameState.stageScore += 300;

                                                    GameCanvas.coins += 300;

                                                    startHeadshotEffect();
                                                    break;

                                                case 2:
                                                    GameCanvas.showMessage("Хит тела! 200 баллов");

                                                    GameState.stageScore += 200;
                                                    GameCanvas.coins += 200;
                                                    break;

                                                case 3:
                                                    GameCanvas.showMessage("Хит левой рукой! 100");

                                                    GameState.stageScore += 100;
                                                    GameCanvas.coins += 100;
                                                    break;

                                                case 4:
                                                    GameCanvas.showMessage("Хит правой руке! 100");

                                                    GameState.stageScore += 100;
                                                    GameCanvas.coins += 100;
                                                    break;

                                                case 5:
                                                    GameCanvas.showMessage("Хит левую ногу! 100");

                                                    GameState.stageScore += 100;
                                                    GameCanvas.coins += 100;
                                                    break;

                                                case 6:
                                                    GameCanvas.showMessage("Хит правую ногу! 100");

                                                    GameState.stageScore += 100;
                                                    GameCanvas.coins += 100;
                                                    break;

                                                
                                            }
                                        }
                                    }
                                }
                                
                                break;
                            case 1:
                            case 2:
                            case 3:
                            case 4:
                            case 5:
                            case 6:
                            case 7:
                            case 8:
                            case 10:
                                // hitValue is rebuilt as the sum of all zone codes from this shot;
                                // the HUD hint uses it, and it drives missStreak.
                                GameState.hitValue = 0;

                                int[] hits = new int[this.enemies.length];

                                for (int i = 0; i < hits.length; i++) {
                                    hits[i] = this.enemies[i].checkProximity();

                                    if (hits[i] > 0) {
                                        // Kinds 21 to 23 lose health by zone and switch to 14, or
                                        // to 3 at 0 health. Kind 24 is left to the block below so
                                        // it is damaged only once. Every other kind loses one
                                        // health and switches to 11.
                                        if (this.enemies[i].kind == 21 || this.enemies[i].kind == 22 || this.enemies[i].kind == 23 || this.enemies[i].kind == 24) {
                                            if (this.enemies[i].kind != 24) {
                                                if (this.enemies[i].health <= 0) {
                                                    this.enemies[i].hidden = 3;
                                                } else {
                                                    switch (hits[i]) {
                                                        case 1:
                                                            this.enemies[i].health -= 5;
                                                            break;
                                                        case 2:
                                                            this.enemies[i].health -= 2;
                                                            break;
                                                        case 3:
                                                            this.enemies[i].health -= 1;
                                                            break;
                                                        case 4:
                                                            this.enemies[i].health -= 1;
                                                            break;
                                                        case 5:
                                                            this.enemies[i].health -= 1;
                                                            break;
                                                        case 6:
                                                            this.enemies[i].health -= 1;
                                                            break;
                                                    }

                                                    this.enemies[i].hidden = 14;
                                                }
                                            }
                                        } else {
                                            this.enemies[i].health -= 1;
                                            this.enemies[i].hidden = 11;
                                        }
                                    }

                                    // Score and coins are added for every enemy that reports a
                                    // zone this shot.
                                    switch (hits[i]) {
                                        case 1:
                                            GameCanvas.showMessage("Убийства! 300 баллов");

                                            GameState.stageScore += 300;

                                            GameCanvas.coins += 300;

                                            startHeadshotEffect();
                                            break;

                                        case 2:
                                            GameCanvas.showMessage("Хит тела! 200 баллов");

                                            GameState.stageScore += 200;
                                            GameCanvas.coins += 200;
                                            break;

                                        case 3:
                                            GameCanvas.showMessage("Хит левой рукой! 100");

                                            GameState.stageScore += 100;
                                            GameCanvas.coins += 100;
                                            break;

                                        case 4:
                                            GameCanvas.showMessage("Хит правой руке! 100");

                                            GameState.stageScore += 100;
                                            GameCanvas.coins += 100;
                                            break;

                                        case 5:
                                            GameCanvas.showMessage("Хит левую ногу! 100");

                                            GameState.stageScore += 100;
                                            GameCanvas.coins += 100;
                                            break;

                                        case 6:
                                            GameCanvas.showMessage("Хит правую ногу! 100");

                                            GameState.stageScore += 100;
                                            GameCanvas.coins += 100;
                                            break;
                                    }

                                    // Kind 24 tallies zones 3 and 4 in armHitCounts[0] and
                                    // armHitCounts[1], takes zone damage, switches to hidden 12,
                                    // flips facing when GameGraphics.randomInt(2) returns 0, and
                                    // resets stateTicks. At 0 health or below it switches to 3
                                    // instead.
                                    if (hits[i] > 0 && this.enemies[i].kind == 24) {
                                        switch (hits[i]) {
                                            case 3:
                                                this.enemies[i].armHitCounts[0]++;
                                                break;
                                            case 4:
                                                this.enemies[i].armHitCounts[1]++;
                                                break;
                                        }

                                        if (this.enemies[i].health <= 0) {
                                            this.enemies[i].hidden = 3;
                                        } else {
                                            switch (hits[i]) {
                                                case 1:
                                                    this.enemies[i].health -= 5;
                                                    break;
                                                case 2:
                                                    this.enemies[i].health -= 2;
                                                    break;
                                                case 3:
                                                    this.enemies[i].health -= 1;
                                                    break;
                                                case 4:
                                                    this.enemies[i].health -= 1;
                                                    break;
                                                case 5:
                                                    this.enemies[i].health -= 1;
                                                    break;
                                                case 6:
                                                    this.enemies[i].health -= 1;
                                                    break;
                                            }

                                            this.enemies[i].hidden = 12;

                                            if (GameGraphics.randomInt(2) == 0) {
                                                this.enemies[i].flipped = !this.enemies[i].flipped;
                                            }

                                            this.enemies[i].stateTicks = 0;
                                        }
                                    }

                                    GameState.hitValue += hits[i];
                                }

                                // A shot whose zones sum to 0 raises missStreak, and any hit
                                // resets it.
                                if (GameState.hitValue == 0) {
                                    GameState.missStreak++;
                                } else {
                                    GameState.missStreak = 0;
                                }

                                // Hitting a captive costs 300 stageScore, floored at 0, shows the
                                // banner and switches the captive to hidden 3. Coins already paid
                                // are not taken back.
                                if (this.captives != null) {
                                    hits = new int[this.captives.length];

                                    for (int i = 0; i < hits.length; i++) {
                                        hits[i] = this.captives[i].checkProximity();

                                        if (hits[i] > 0) {
                                            GameCanvas.showMessage("Случайная травма! По 300 баллов");

                                            GameState.stageScore -= 300;

                                            if (GameState.stageScore < 0) {
                                                GameState.stageScore = 0;
                                            }

                                            startWaitTimer();
                                            this.captives[i].hidden = 3;
                                        }
                                    }
                                }
                                break;
                        }
                    } else {
                        // Mode 2 tests captives before enemies, and a captive hit only shows the
                        // banner, with no score penalty.
                        GameState.hitValue = 0;
                        
                        if (this.captives != null) {
                            int[] hits = new int[this.captives.length];

                            for (int i = 0; i < hits.length; i++) {
                                hits[i] = this.captives[i].checkProximity();

                                if (hits[i] > 0) {
                                    GameCanvas.showMessage("Случайных травм!");

                                    startWaitTimer();
                                    this.captives[i].hidden = 3;
                                }
                            }
                        }
                        
                        // Uses the same enemy damage and scoring as mode 1 stages 1 to 10, applied
                        // here to the mode 2 table stages and stage 9.
                        switch (GameState.stageId) {
                            case 0 :
                            case 1 :
                            case 2 :
                            case 3 :
                            case 4 :
                            case 5 :
                            case 6 :
                            case 7 :
                            case 8 :
                            case 9 :
                            case 12 :
                            case 13 :
                            case 14 :
                            case 16 :
                                int[] hits = new int[this.enemies.length];

                                for (int i = 0; i < hits.length; i++) {
                                    hits[i] = this.enemies[i].checkProximity();

                                    if (hits[i] > 0) {
                                        if (this.enemies[i].kind == 21 || this.enemies[i].kind == 22 || this.enemies[i].kind == 23 || this.enemies[i].kind == 24) {
                                            if (this.enemies[i].kind != 24) {
                                                if (this.enemies[i].health <= 0) {
                                                    this.enemies[i].hidden = 3;
                                                } else {
                                                    switch (hits[i]) {
                                                        case 1:
                                                            this.enemies[i].health -= 5;
                                                            break;
                                                        case 2:
                                                            this.enemies[i].health -= 2;
                                                            break;
                                                        case 3:
                                                            this.enemies[i].health -= 1;
                                                            break;
                                                        case 4:
                                                            this.enemies[i].health -= 1;
                                                            break;
                                                        case 5:
                                                            this.enemies[i].health -= 1;
                                                            break;
                                                        case 6:
                                                            this.enemies[i].health -= 1;
                                                            break;
                                                    }

                                                    this.enemies[i].hidden = 14;
                                                }
                                            }
                                        } else {
                                            this.enemies[i].health -= 1;
                                            this.enemies[i].hidden = 11;
                                        }
                                    }

                                    switch (hits[i]) {
                                        case 1:
                                            GameCanvas.showMessage("Убийства! 300 баллов");

                                            GameState.stageScore += 300;

                                            GameCanvas.coins += 300;

                                            startHeadshotEffect();
                                            break;

                                        case 2:
                                            GameCanvas.showMessage("Хит тела! 200 баллов");

                                            GameState.stageScore += 200;
                                            GameCanvas.coins += 200;
                                            break;

                                        case 3:
                                            GameCanvas.showMessage("Хит левой рукой! 100");

                                            GameState.stageScore += 100;
                                            GameCanvas.coins += 100;
                                            break;

                                        case 4:
                                            GameCanvas.showMessage("Хит правой руке! 100");

                                            GameState.stageScore += 100;
                                            GameCanvas.coins += 100;
                                            break;

                                        case 5:
                                            GameCanvas.showMessage("Хит левую ногу! 100");

                                            GameState.stageScore += 100;
                                            GameCanvas.coins += 100;
                                            break;

                                        case 6:
                                            GameCanvas.showMessage("Хит правую ногу! 100");

                                            GameState.stageScore += 100;
                                            GameCanvas.coins += 100;
                                            break;

                                        
                                    }

                                    if (hits[i] > 0 && this.enemies[i].kind == 24) {
                                        switch (hits[i]) {
                                            case 3:
                                                this.enemies[i].armHitCounts[0]++;
                                                break;
                                            case 4:
                                                this.enemies[i].armHitCounts[1]++;
                                                break;
                                        }

                                        if (this.enemies[i].health <= 0) {
                                            this.enemies[i].hidden = 3;
                                        } else {
                                            switch (hits[i]) {
                                                case 1:
                                                    this.enemies[i].health -= 5;
                                                    break;
                                                case 2:
                                                    this.enemies[i].health -= 2;
                                                    break;
                                                case 3:
                                                    this.enemies[i].health -= 1;
                                                    break;
                                                case 4:
                                                    this.enemies[i].health -= 1;
                                                    break;
                                                case 5:
                                                    this.enemies[i].health -= 1;
                                                    break;
                                                case 6:
                                                    this.enemies[i].health -= 1;
                                                    break;
                                            }

                                            this.enemies[i].hidden = 12;

                                            if (GameGraphics.randomInt(2) == 0) {
                                                this.enemies[i].flipped = !this.enemies[i].flipped;
                                            }

                                            this.enemies[i].stateTicks = 0;
                                        }
                                    }

                                    GameState.hitValue += hits[i];
                                }

                                if (GameState.hitValue == 0) {
                                    GameState.missStreak++;
                                } else {
                                    GameState.missStreak = 0;
                                }
                                break;
                            case 10 :
                            case 11 :
                            case 15 :
                                // Same target and extra-enemy handling as mode 1 stages 0 and 9,
                                // except that no message is shown on a target hit.
                                for (int i = 0; i < this.targets.length; i++) {
                                    if (this.targets[i].state == 0 && this.targets[i].checkProximity() > 0) {
                                        this.targets[i].state = 1;
                                        GameCanvas.pendingState = 6;

                                        if (i == 0) {
                                            if (this.extraEnemies[0].hidden == 0) {
                                                this.extraEnemies[0].hidden = 11;
                                            }

                                            if (this.extraEnemies[1].hidden == 0) {
                                                this.extraEnemies[1].hidden = 11;
                                            }                                            
                                        }

                                        if (i == 2) {
                                            if (this.extraEnemies[2].hidden == 0) {
                                                this.extraEnemies[2].hidden = 11;
                                            }
                                        }
                                        
                                    }
                                }

                                for (int i = 0; i < this.extraEnemies.length; i++) {
                                    if (this.extraEnemies[i].hidden != 2) {
                                        hit = this.extraEnemies[i].checkProximity();

                                        if (hit > 0) {
                                            this.extraEnemies[i].hidden = 11;

                                            switch (hit) {
                                                case 1:
                                                    GameCanvas.showMessage("Убийства! 300 баллов");

                                                    GameState.stageScore += 300;

                                                    GameCanvas.coins += 300;

                                                    startHeadshotEffect();
                                                    break;

                                                case 2:
                                                    GameCanvas.showMessage("Хит тела! 200 баллов");

                                                    GameState.stageScore += 200;
                                                    GameCanvas.coins += 200;
                                                    break;

                                                case 3:
                                                    GameCanvas.showMessage("Хит левой рукой! 100");

                                                    GameState.stageScore += 100;
                                                    GameCanvas.coins += 100;
                                                    break;

                                                case 4:
                                                    GameCanvas.showMessage("Хит правой руке! 100");

                                                    GameState.stageScore += 100;
                                                    GameCanvas.coins += 100;
                                                    break;

                                                case 5:
                                                    GameCanvas.showMessage("Хит левую ногу! 100");

                                                    GameState.stageScore += 100;
                                                    GameCanvas.coins += 100;
                                                    break;

                                                case 6:
                                                    GameCanvas.showMessage("Хит правую ногу! 100");

                                                    GameState.stageScore += 100;
                                                    GameCanvas.coins += 100;
                                                    break;

                                                
                                            }
                                        }
                                    }
                                }
                                break;
                        }
                    }
                }

                break;
            // In modes 1 and 2, key 35 spends one unit of column 2 and moves the scope box onto an
            // enemy with hidden 0. Because the loop keeps overwriting, the last such enemy in the
            // array wins. For posX 100 and scopeRadius 30, worldX becomes 73 and the box centre
            // lands at 103. The unit is spent even when no enemy is live.
            case 35:
                if (GameState.mode == 1 || GameState.mode == 2) {
                    if (this.enemies != null) {
                        if (this.weaponAmmo[GameCanvas.weaponIndex][2] > 0) {
                            if (!GameState.helpMode) {
                                this.weaponAmmo[GameCanvas.weaponIndex][2]--;

                                for (int i = 0; i < this.enemies.length; i++) {
                                    if (this.enemies[i].hidden == 0) {
                                        GameState.worldX = this.enemies[i].posX - GameState.scopeRadius + 3;
                                        GameState.worldY = this.enemies[i].posY - GameState.scopeRadius -5;
                                    }
                                }
                            }
                        }
                    }
                }
                break;
            // Key 42 only arms the switch, and updateWorld performs it on its next tick. The key
            // is ignored in mode 2 and while a reload or cooldown is in progress.
            case 42 :
                if (GameState.mode == 0 || GameState.mode == 1) {
                    if (GameState.reloadCounter == 5 && GameState.cooldown == 0) {
                        this.weaponSwitchPending = true;
                    }
                }
                break;
        }
    }

    /**
     * Stops scope movement and restarts acceleration by zeroing moveTimer and all four direction
     * flags, and clears the fire flash.
     */
    public void resetMoveFlags() {
        this.moveTimer = 0; 
        this.moveLeft = false;
        this.moveRight = false;
        this.moveUp = false;
        this.moveDown = false;

        GameState.fireFlash = false;
    }
}

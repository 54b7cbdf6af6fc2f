/*
 * The play state that LevelCanvas runs and GameCanvas reads. Static fields hold the current mode,
 * stage and wave, the timers, health and score, the scope box, the weapon state and the per-stage
 * tables of the three modes; instance fields hold the actors of the running wave, the move flags,
 * the hit counters and the images the scope is composed in. Mode 0 and mode 1 read their enemy
 * waves from the resource files enemyPos_XL.dat and enemyPos_RW.dat through readSpawnTable; mode 2
 * keeps its waves in the tables below.
 */
import java.io.IOException;
import java.io.InputStream;
import java.util.Vector;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * An enemy record is {kind, posX, posY} or {kind, posX, posY, flag, speed, type, gridY,
 * exitTimer}; a prop record is {id, gridX, gridY, frame, hidden}, the GameObject layout.
 */
public class GameState {

    // Current mode (0 levels, 1 story, 2 chapters), stage, wave and mode 2 difficulty (0 to 2).
    static int mode;
    static int stageId;
    static int waveIndex;
    static int difficulty;

    // Stage reached in each mode; savedStages[1] is saved and resumed by "continue".
    static int[] savedStages = {0, 0, 0};

    /**
     * Timers counted down once per tick. transitionTimer holds an outcome on screen, promptTimer and
     * briefingTimer freeze the stage and then open screen 24 or 12.
     */
    static int transitionTimer;
    static int pendingResult = -1;
    static int promptTimer;
    static int briefingTimer;
    static int bannerTimer;
    static int headshotTimer;
    static int headshotFrame;
    static int hintTimer;
    static int damageFlash;

    static int playerHealth = 3;
    static int timeLeft;
    static int elapsedSeconds;
    static int stageScore;
    static int stageBonus;
    static int hitValue;
    static int missStreak;
    static boolean fireFlash;
    static boolean helpMode;
    static boolean hasItem;
    static byte[][] progressFlags;

    /**
     * The scope box: its top-left corner worldX, worldY on the 240 by 320 map, its radius
     * scopeRadius and its zoom scopeZoom. Its centre is the crosshair.
     */
    static int worldX = 90;
    static int worldY = 130;
    static int scopeRadius = 30;
    static int scopeZoom = 4;
    static int mapWidth = 240;
    static int mapHeight = 320;

    // Weapon state: reloadCounter 5 is ready, and a shot runs it down from 4 to 0.
    static int reloadCounter = 5;
    static int cooldown;
    static int steadiness;
    static int speedLevel;

    // Digit rectangles of images 148 to 152, drawn by drawNumber: 8 by 10, and 11 by 16 for the
    // large ones, whose entry 10 is the separator.
    static byte[][] digitFrames = {{0, 0, 8, 10}, {8, 0, 8, 10}, {16, 0, 8, 10}, {24, 0, 8, 10}, {32, 0, 8, 10},
            {40, 0, 8, 10}, {48, 0, 8, 10}, {56, 0, 8, 10}, {64, 0, 8, 10}, {72, 0, 8, 10}};
    static byte[][] bigDigitFrames = {{0, 0, 11, 16}, {11, 0, 11, 16}, {22, 0, 11, 16}, {33, 0, 11, 16}, {44, 0, 11, 16},
            {55, 0, 11, 16}, {66, 0, 11, 16}, {77, 0, 11, 16}, {88, 0, 11, 16}, {99, 0, 11, 16}, {110, 0, 11, 16}};
    // The five head-shot frames (image 43) and the three of the damage flash (image 126).
    static short[][] headshotFrames = {{0, 0, 40, 40}, {40, 0, 40, 40}, {80, 0, 40, 40}, {120, 0, 40, 40}, {160, 0, 40, 40}};
    static short[][] flashFrames = {{0, 0, 120, 320}, {120, 0, 120, 320}, {240, 0, 120, 320}};
    // The hit zones 1 to 6 on the 14 by 26 figure of image 172: head, body, arms and legs.
    static byte[][] hintFrames = {{4, 0, 6, 6}, {3, 6, 8, 10}, {0, 6, 3, 10}, {11, 6, 3, 10}, {3, 16, 4, 10}, {7, 16, 4, 10}};
    // One 160 by 30 banner of image 160 for each result 0 to 5.
    static short[][] resultFrames = {{0, 0, 160, 30}, {0, 30, 160, 30}, {0, 60, 160, 30}, {0, 90, 160, 30},
            {0, 120, 160, 30}, {0, 150, 160, 30}};
    // Rounds of image 45; entries 1 to 6 follow reloadCounter 5 down to 0.
    byte[][] bulletFrames = {{0, 0, 6, 12}, {6, 0, 6, 12}, {12, 0, 6, 12}, {18, 0, 6, 12}, {24, 0, 6, 12},
            {30, 0, 6, 12}, {36, 0, 6, 12}};

    /**
     * Mode 0: 20 stages. Waves come from enemyPos_XL.dat; stageRewards holds {coins, passed} per
     * stage and is saved.
     */
    static int[][][][] enemySpawns;
    static int[] levelTimes = {3000, 3000, 3000, 3000, 3000, 3000, 3000, 3000, 3000, 3000,
            3000, 3000, 3000, 3000, 4000, 4000, 3000, 3000, 3000, 3000};
    static int[][] stageRewards = {{500, 0}, {1000, 0}, {1500, 0}, {2000, 0}, {2500, 0}, {3000, 0}, {3500, 0},
            {4000, 0}, {4500, 0}, {5000, 0}, {5500, 0}, {6000, 0}, {6500, 0}, {7000, 0}, {7500, 0}, {8000, 0},
            {8500, 0}, {9000, 0}, {9500, 0}, {10000, 0}};

    /**
     * Mode 1: 11 stages. Waves come from enemyPos_RW.dat; stages 0 and 9 are the car chase, 3
     * the fixed pair. captiveSpawns are the hostages, propSpawns the props and orbSpawns the
     * orbs of each wave (frame 0 health, 4 rounds, 8 time). Stage 2 pairs each wave's hostages
     * with its first enemies, and the last waves of stages 2, 8 and 10 are a boss's.
     */
    static int[][][][] enemySpawnsRw;
    static int[] levelTimesRw = {3000, 3000, 3000, 3000, 3000, 3000, 3000, 3000, 3000, 3000, 3000};
    static int[][][][] captiveSpawns = {{}, {{{19, 110, 100}}}, {{{20, 44, 230}}, {}, {{25, 124, 70}}, {{19, 94, 160}},
            {{20, 164, 120}}, {{26, 54, 270}}, {{19, 74, 100}, {25, 134, 190}, {20, 184, 260}}, {}}, {}, {}, {},
            {{{19, 170, 240}}}, {{{26, 60, 120}}}, {{{20, 130, 270}}}, {}, {}};
    static int[][][] propSpawns = {{}, {{0, 150, 300, 2, 0}}, {{0, 20, 300, 3, 0}}, {}, {}, {}, {}, {}, {}, {}, {}};
    static int[][][][] orbSpawns = {{}, {{{6, 190, 60, 0, 0}}, {{6, 30, 280, 4, 0}}, {{6, 100, 50, 8, 0}}, {{6, 180, 280, 4, 0}},
            {{6, 40, 60, 0, 0}}, {{6, 190, 200, 4, 0}}, {{6, 120, 40, 8, 0}}, {{6, 30, 150, 0, 0}}},
            {{{6, 100, 50, 8, 0}}, {{6, 180, 280, 0, 0}}, {{6, 30, 60, 4, 0}}, {{6, 190, 100, 8, 0}}, {{6, 60, 280, 0, 0}},
            {{6, 150, 40, 4, 0}}, {{6, 100, 280, 0, 0}}, {{6, 30, 200, 8, 0}}},
            {}, {{{6, 40, 60, 4, 0}}, {{6, 190, 200, 8, 0}}}, {{{6, 120, 40, 0, 0}}, {{6, 30, 150, 4, 0}}},
            {{{6, 190, 90, 8, 0}}, {{6, 60, 40, 0, 0}}}, {{{6, 40, 280, 4, 0}}, {{6, 150, 50, 8, 0}}},
            {{{6, 190, 150, 0, 0}}, {{6, 90, 280, 4, 0}}, {{6, 30, 60, 8, 0}}, {{6, 190, 40, 4, 0}}, {{6, 60, 280, 0, 0}},
            {{6, 120, 40, 4, 0}}, {{6, 190, 250, 8, 0}}, {{6, 40, 290, 4, 0}}, {{6, 150, 60, 0, 0}}},
            {}, {{{6, 30, 60, 8, 0}}, {{6, 190, 270, 0, 0}}, {{6, 100, 40, 4, 0}}, {{6, 60, 220, 8, 0}}, {{6, 180, 160, 0, 0}}}};
    // The five cars of the chase stages.
    int[][] targetSpawns = {{1, 0, 150, 0, 0}, {2, 80, 180, 0, 0}, {3, 160, 210, 0, 0}, {4, 40, 240, 0, 0}, {5, 120, 280, 0, 0}};

    /**
     * Mode 2: 17 stages in five chapters (0-2, 3-5, 6-8, 9-11, 12-16). Stage 9 is the fixed pair,
     * 10, 11 and 15 the car chase, the others waves from spawnsMode2. Time, coins and rounds
     * (roundCounts) follow the difficulty. The last waves of stages 2, 5, 8 and 16, which end
     * chapters, are a boss's.
     */
    static int[][][][] spawnsMode2 = {
            {{{0, 60, 200}, {1, 150, 230}}, {{2, 90, 150}, {3, 170, 260}}},
            {{{4, 50, 180}, {5, 140, 210}}, {{6, 80, 250}, {7, 180, 170}}},
            {{{8, 100, 120}, {9, 40, 230}}, {{10, 160, 200}}, {{11, 70, 280}, {12, 130, 90}}, {{0, 180, 160}}, {{1, 50, 140}},
                    {{2, 120, 250}}, {{23, 100, 200}}},
            {{{12, 120, 160}, {0, 190, 240}}, {{1, 40, 110}, {2, 140, 270}}},
            {{{3, 80, 220}, {4, 170, 130}}, {{5, 50, 260}, {6, 130, 190}}},
            {{{7, 110, 240}, {8, 30, 150}}, {{9, 180, 220}}, {{10, 90, 120}, {11, 160, 280}}, {{12, 40, 200}}, {{0, 130, 90}},
                    {{1, 70, 260}}, {{22, 110, 170}}},
            {{{11, 60, 270}, {12, 150, 140}}, {{0, 100, 210}, {1, 190, 280}}},
            {{{2, 40, 190}, {3, 120, 250}}, {{4, 170, 100}, {5, 70, 230}}},
            {{{6, 140, 180}, {7, 50, 120}}, {{8, 90, 250}}, {{9, 170, 110}, {10, 40, 220}}, {{11, 120, 150}}, {{21, 100, 240}}},
            {}, {}, {},
            {{{8, 80, 140}, {9, 160, 260}}, {{10, 40, 210}, {11, 130, 170}}},
            {{{12, 190, 230}, {0, 60, 110}}, {{1, 110, 280}, {2, 30, 160}}},
            {{{3, 150, 120}, {4, 90, 250}}, {{22, 120, 220}}},
            {},
            {{{5, 40, 140}, {6, 180, 240}}, {{7, 30, 280}}, {{8, 120, 100}, {9, 70, 200}}, {{10, 160, 170}}, {{11, 50, 250}},
                    {{24, 100, 220}}}};
    static int[][][][] captiveSpawnsMode2 = {{{}}, {{{19, 110, 110}}}, {{}}, {{}}, {{{25, 40, 280}}}, {{}}, {{}},
            {{{26, 190, 150}}}, {{}}, {}, {}, {}, {{}}, {{}}, {{}}, {}, {{}}};
    static int[][][] propSpawnsMode2 = {{{0, 20, 300, 2, 0}}, {}, {}, {}, {}, {}, {}, {}, {}, {}, {}, {}, {}, {}, {}, {}, {}};
    static int[] timeEasy = {4000, 4000, 4000, 4000, 4000, 4000, 4000, 4000, 4000, 4000, 4000, 4000, 4000, 4000, 4000, 4000, 4000};
    static int[] timeMedium = {3000, 3000, 3000, 3000, 3000, 3000, 3000, 3000, 3000, 3000, 3000, 3000, 3000, 3000, 3000, 3000, 3000};
    static int[] timeHard = {2000, 2000, 2000, 2000, 2000, 2000, 2000, 2000, 2000, 2000, 2000, 2000, 2000, 2000, 2000, 2000, 2000};
    static int[] coinsEasy = {500, 500, 500, 500, 500, 500, 500, 500, 500, 500, 500, 500, 500, 500, 500, 500, 500};
    static int[] coinsMedium = {1000, 1000, 1000, 1000, 1000, 1000, 1000, 1000, 1000, 1000, 1000, 1000, 1000, 1000, 1000, 1000, 1000};
    static int[] coinsHard = {2000, 2000, 2000, 2000, 2000, 2000, 2000, 2000, 2000, 2000, 2000, 2000, 2000, 2000, 2000, 2000, 2000};
    int[][] roundCounts = {{24, 24, 24, 24, 24, 24, 24, 24, 24, 24, 24, 24, 24, 24, 24, 24, 24},
            {16, 16, 16, 16, 16, 16, 16, 16, 16, 16, 16, 16, 16, 16, 16, 16, 16},
            {12, 12, 12, 12, 12, 12, 12, 12, 12, 12, 12, 12, 12, 12, 12, 12, 12}};

    // The actors of the running wave.
    Enemy[] enemies;
    Enemy[] extraEnemies;
    Enemy[] captives;
    GameObject[] targets;
    GameObject[] sceneProps;
    GameObject[] orbs;

    boolean moveLeft;
    boolean moveRight;
    boolean moveUp;
    boolean moveDown;
    int moveStep;
    int moveTimer;

    // Counters of the running stage; mode 0 writes them to the results list.
    int deadCount;
    int shots;
    int hits;
    int headHits;
    int limbHits;
    int bodyHits;
    int armHits;
    int bossHits;
    int comboCount;
    int chainCount;

    // Images kept in the cache when a stage is prepared.
    int[] stageResources = {44};

    /**
     * The stage is composed in backgroundImage, scope columns are resampled into
     * scopeColumnsImage and its rows into scopeImage, which initLevel registers as image 44 for the
     * scope mask.
     */
    Image backgroundImage;
    Graphics backgroundGraphics;
    Image scopeColumnsImage;
    Graphics scopeColumnsGraphics;
    Image scopeImage;
    Graphics scopeImageGraphics;

    public GameState() {
        this.backgroundImage = Image.createImage(240, 320);
        this.backgroundGraphics = this.backgroundImage.getGraphics();
        this.scopeColumnsImage = Image.createImage(2 * GameState.scopeRadius, 2 * GameState.scopeRadius);
        this.scopeColumnsGraphics = this.scopeColumnsImage.getGraphics();
        this.scopeImage = Image.createImage(2 * GameState.scopeRadius, 2 * GameState.scopeRadius);
        this.scopeImageGraphics = this.scopeImage.getGraphics();
    }

    /**
     * Reads a wave table from a resource: one line a stage, '-' for a stage without waves, waves
     * split by '|', records by ';' and values by ','. Lines starting with '#' are comments.
     */
    public static int[][][][] readSpawnTable(String p_name) {
        StringBuffer text = new StringBuffer();
        try {
            InputStream stream = GameState.class.getResourceAsStream("/" + p_name);
            int c;
            while ((c = stream.read()) != -1) {
                text.append((char)c);
            }
            stream.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
        String[] lines = split(text.toString(), '\n');
        Vector stages = new Vector();

        for (int i = 0; i < lines.length; i++) {
            String line = lines[i].trim();

            if (line.length() > 0 && line.charAt(0) != '#') {
                stages.addElement(line);
            }
        }

        int[][][][] table = new int[stages.size()][][][];

        for (int s = 0; s < table.length; s++) {
            String line = (String)stages.elementAt(s);
            String[] waves = line.equals("-") ? new String[0] : split(line, '|');
            table[s] = new int[waves.length][][];

            for (int w = 0; w < waves.length; w++) {
                String[] records = split(waves[w], ';');
                table[s][w] = new int[records.length][];

                for (int r = 0; r < records.length; r++) {
                    String[] values = split(records[r], ',');
                    table[s][w][r] = new int[values.length];

                    for (int v = 0; v < values.length; v++) {
                        table[s][w][r][v] = Integer.parseInt(values[v].trim());
                    }
                }
            }
        }

        return table;
    }

    private static String[] split(String p_text, char p_separator) {
        Vector parts = new Vector();
        int start = 0;

        for (int i = 0; i <= p_text.length(); i++) {
            if (i == p_text.length() || p_text.charAt(i) == p_separator) {
                parts.addElement(p_text.substring(start, i));
                start = i + 1;
            }
        }

        String[] out = new String[parts.size()];
        parts.copyInto(out);
        return out;
    }
}

/*
 * Holds the game's shared state on a full-screen canvas: screen and key constants, status codes,
 * menu and level progress, shop values, option flags, fonts and colours. Most of it is static, so
 * every caller reads and writes the same values rather than a per-object copy. The static
 * initializer sets every default once, when the class loads, and then fills the data buffer from a
 * jar resource, so code that reads data or the defaults relies on class loading having finished.
 * The two static methods pass work on to the Assets object held in assets, and do nothing until
 * that field has been set elsewhere.
 */
import java.io.InputStream;
import java.util.Random;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Image;
import javax.microedition.midlet.MIDlet;
import javax.microedition.rms.RecordStore;

/**
 * Instance fields hold per-object buffers, cursors and counters, while progress, options and score
 * live in static fields that every instance shares.
 */
public final class GameCanvas
extends Canvas
implements Runnable {
    /**
     * Fixed logical screen size in pixels, 240 wide by 320 tall. These are constants, so they do
     * not follow the size the device canvas reports.
     */
    public static final int SCREEN_WIDTH = 240;
    public static final int SCREEN_HEIGHT = 320;
    /**
     * STATE_ROOT and STATE_PLAY both hold 0, so a test against either one matches the same state
     * value.
     */
    public static final int STATE_ROOT = 0;
    public static final int STATE_PLAY = 0;
    public static int offsetX2;
    public static int offsetY2;
    /**
     * Fonts are created once in the static initializer and shared by all drawing code. Their real
     * sizes are set by the getFont arguments there, not by the field names.
     */
    protected static final Font menuFont;
    protected static final Font smallFont;
    protected static final Font largeFont;
    /**
     * Negative key codes keep the directional, soft and fire keys apart from the positive
     * character codes that number and symbol keys produce, such as HASH_KEY_CODE.
     */
    public static final int KEY_UP = -1;
    public static final int KEY_DOWN = -2;
    public static final int KEY_LEFT = -3;
    public static final int KEY_RIGHT = -4;
    public static final int KEY_SOFT_LEFT = -6;
    public static final int KEY_SOFT_RIGHT = -7;
    public static final int KEY_FIRE = -5;
    public static final int KEY_CLEAR = -11;
    public static final int KEY_BACK = -8;
    /**
     * 35 is the character code of '#', the same value that Canvas.KEY_POUND holds.
     */
    public static final byte HASH_KEY_CODE = 35;
    /**
     * Codes for the state byte. The numbering has a gap at 13, and both state and prevMode start
     * at STATUS_NONE (-1) until something assigns a screen.
     */
    protected static final byte STATUS_NONE = -1;
    protected static final byte STATUS_ACTIVE = 1;
    protected static final byte SCREEN_MENU = 2;
    protected static final byte STATUS_OVER = 3;
    protected static final byte STATUS_4 = 4;
    protected static final byte STATUS_5 = 5;
    protected static final byte STATUS_6 = 6;
    protected static final byte SCREEN_RESULTS = 7;
    protected static final byte STATUS_8 = 8;
    protected static final byte STATUS_9 = 9;
    protected static final byte STATUS_10 = 10;
    protected static final byte STATUS_11 = 11;
    protected static final byte STATUS_12 = 12;
    protected static final byte STATUS_14 = 14;
    protected static final byte STATUS_15 = 15;
    protected static final byte STATUS_16 = 16;
    protected static final byte STATUS_17 = 17;
    protected static final byte STATUS_18 = 18;
    protected static final byte STATUS_19 = 19;
    protected static final byte STATUS_20 = 20;
    protected static final byte SCREEN_CREDITS = 21;
    protected static final byte STATE_LEVEL_SELECT = 22;
    protected static final byte STATUS_23 = 23;
    protected static final byte STATUS_24 = 24;
    protected static final byte STATUS_25 = 25;
    protected static final byte STATUS_26 = 26;
    /**
     * state is the current status code and prevMode a second code of the same kind. Both are set
     * to -1 in the static initializer.
     */
    static byte state;
    static byte prevMode;
    static int cursor;
    static int selectedIndex;
    static int tickCount;
    public static int frameCount;
    public static int kills;
    public static int hits;
    public static boolean paused2;
    LevelCanvas menu;
    static Assets assets;
    int level;
    static byte[] levelOpened;
    static byte[] armorUnlocks;
    byte[] saveBuffer;
    /**
     * Seven rows of seven ints, matching the seven entries of levelOpened and armorUnlocks, so one
     * index can select a row here and an entry there. Column 0 rises from 0 in row 0 to 500000 in
     * the last row.
     */
    public static int[][] costTable;
    /**
     * coins starts at 2000, which is below every nonzero value in column 0 of costTable; the
     * smallest of those is 5000, in row 1.
     */
    public static int coins;
    int[] levelBonus;
    static GameCanvas instance;
    /**
     * Eight colours packed as 0xRRGGBB ints, the form that Graphics.setColor(int) accepts.
     */
    protected static final int[] palette;
    Random random;
    static int animFrame;
    String[] labels;
    String[] hints;
    String[][] hitMessages;
    static int cursorOffset;
    static int pendingState;
    static int stage;
    byte[][] digitFrames;
    byte[][] frameData;
    int[] ammoCounts;
    int[][] iconSprites;
    String[] hintText;
    int loadingTextIndex;
    /**
     * Display strings kept as fixed arrays with one element per screen line, so the number of
     * lines is the array length.
     */
    private static final String[] aboutLines;
    public static final String[] aboutText;
    private int counter;
    /**
     * All four option flags default to true; gameOver starts false.
     */
    static boolean musicOn;
    static boolean vibrateOn;
    static boolean paused;
    static boolean sfxOn;
    static boolean gameOver;
    /**
     * Three bytes, set to {0, 4, 4} by default.
     */
    public static byte[] keyMap;
    public static int currentLevel;
    public static byte[] soundTable;
    static boolean initialized;
    static RecordStore recordStore;
    byte difficulty;
    int health;
    int[][] grid;
    byte[][] charRects;
    byte[][] audioData;
    int delayTicks;
    public static byte[] configBytes;
    int[] counters;
    String[] labels2;
    /**
     * Eleven ints, all zero at class load.
     */
    static int[] levelData;
    int page;
    public static int bestScore;
    public static boolean messageActive;
    static String cachedText;
    public static byte difficulty2;
    /**
     * Starts at -1, which is outside the 0-based range of the seven-entry progress arrays.
     */
    public static byte lastLevel;
    private static String[] stringTable;
    private static byte[] data;
    private int loadingIndex = 0;
    private int frameDelay;
    private long targetTime;
    private static long elapsedTime;
    private static MIDlet midlet;
    private Image logoImage;
    private byte headerByte = 2;
    /**
     * One slot for each of the 256 possible byte values, allocated when the object is built.
     */
    private final byte[] rc4State = new byte[256];
    private int cursorX;
    private int cursorY;
    private int offsetX;
    private int offsetY;
    private int sha2;
    private int height;
    private int count;
    private long byteCount;
    private int bufferLen;
    private byte[] blockBuffer;
    private int[] words;
    private static int dataOffset;
    private static int xorKey0 = 1333439271;
    private static long xorKey1 = -1634563036;
    private static int xorKey2 = 19526;
    private static long xorKey3 = 1258532238;
    private static int xorKey4 = -108680866;
    private static long xorKey5 = -314904471;
    private static int xorKey6 = -719476307;
    private static long xorKey7 = 3172464;
    private static int xorKey8 = 831618647;
    private static long xorKey9 = -1882539868;
    private static int xorKey10 = -1042405006;
    private static long xorKey11 = 3172464;
    private static int xorKey12 = 3173050;
    private static long xorKey13 = -667551207;
    private static int xorKey14 = -128543763;
    private static long xorKey15 = -1464659359;
    private static int xorKey16 = 1331572579;
    private static long xorKey17 = -126577053;
    private static int xorKey18 = 19526;
    private static long xorKey19 = 831618647;

    static {
        // Both buffers are allocated before the resource read, so the read has a fixed 1925-byte
        // target and stringTable has 20 empty slots.
        stringTable = new String[20];
        data = new byte[1925];
        dataOffset = 0;
        offsetX2 = 0;
        offsetY2 = 0;
        // In MIDP, size 8 is Font.SIZE_SMALL, 0 is SIZE_MEDIUM and 16 is SIZE_LARGE; face 0 is
        // FACE_SYSTEM and style 0 is STYLE_PLAIN. That makes smallFont the medium size and
        // menuFont the smallest.
        menuFont = Font.getFont(0, 0, 8);
        smallFont = Font.getFont(0, 0, 0);
        largeFont = Font.getFont(0, 0, 16);
        state = -1;
        prevMode = -1;
        cursor = 0;
        selectedIndex = 0;
        tickCount = 0;
        frameCount = 0;
        kills = 0;
        hits = 0;
        paused2 = false;
        // Only index 0 starts at 1 in both progress arrays; the other six start at 0.
        levelOpened = new byte[]{1, 0, 0, 0, 0, 0, 0};
        armorUnlocks = new byte[]{1, 0, 0, 0, 0, 0, 0};
        // Each row keeps the same seven-column layout. For example, row 1 holds 5000 in column 0
        // and 30 in column 5.
        costTable = new int[][]{{0, 4, 3, 68, 2, 40, 1}, {5000, 4, 4, 72, 2, 30, 2}, {18000, 4, 5, 78, 4, 30, 3},
                {40000, 4, 5, 82, 6, 30, 4}, {85000, 6, 6, 85, 8, 20, 4}, {150000, 6, 7, 89, 8, 10, 6},
                {500000, 6, 9, 99, 10, 10, 9}};
        // Default balance, reapplied every time the class loads.
        coins = 2000;
        // The values are kept as decimal ints, and each one fits in 24 bits, so it packs a single
        // RGB colour.
        palette = new int[]{3809798, 11708813, 4722688, 15128960, 4722688, 16774839, 1644825, 8355711};
        animFrame = 0;
        cursorOffset = -5;
        pendingState = 0;
        stage = 0;
        // aboutText is public so other classes can page through it; aboutLines is private to this
        // class.
        aboutLines = new String[]{"\u0412\u0435\u0440\u0441\u0438\u044f: V1.0",
                "\u041c\u043e\u0434\u043c\u0435\u0439\u043a\u0435\u0440 Ironclad",
                "\u041c\u043e\u0434 \u043d\u0430 Sniper: Ghost Warrior",
                "\u041e\u0440\u0438\u0433\u0438\u043d\u0430\u043b Ultimate Sniper",
                "\u041c\u043e\u0434 \u0434\u043b\u044f ", "\u0442\u0435\u043b\u0435\u0444\u043e\u043d\u043e\u0432"};
        aboutText = new String[]{"\u041e\u043f\u0438\u0441\u0430\u043d\u0438\u0435 \u0438\u0433\u0440\u044b:",
                "\u0413\u043e\u0441\u0443\u0434\u0430\u0440\u0441\u0442\u0432\u0435\u043d\u043d\u044b\u0439 \u043f\u0435\u0440\u0435\u0432\u043e\u0440\u043e\u0442 ",
                "\u0432 \u043c\u0430\u043b\u0435\u043d\u044c\u043a\u043e\u043c \u043e\u0441\u0442\u0440\u043e\u0432\u043d\u043e\u043c \u0433\u043e\u0441\u0443\u0434\u0430\u0440\u0441\u0442\u0432\u0435 \u043f\u0443\u0433\u0430\u0435\u0442",
                "\u043e\u0431\u0435\u0440\u043d\u0443\u0442\u044c\u0441\u044f \u043c\u0438\u0440\u043e\u0432\u044b\u043c ",
                "\u043a\u043e\u043b\u043b\u0430\u043f\u0441\u043e\u043c.  \u041c\u0435\u0441\u0442\u043d\u044b\u0435 ",
                "\u0432\u043e\u0435\u043d\u043d\u044b\u0435 \u043e\u0442\u043a\u0440\u044b\u043b\u0438  ",
                "\u0448\u0430\u0445\u0442\u0443 \u043f\u043e \u0434\u043e\u0431\u044b\u0447\u0435 \u0443\u0440\u0430\u043d\u0430",
                "\u0438 \u0433\u043e\u0442\u043e\u0432\u044b \u043f\u0435\u0440\u0435\u0434\u0430\u0442\u044c  \u0435\u0433\u043e \u0432 \u0440\u0443\u043a\u0438 ",
                "\u0438\u043d\u0442\u0435\u0440\u043d\u0430\u0446\u0438\u043e\u043d\u0430\u043b\u044c\u043d\u044b\u0445 ",
                "\u0442\u0435\u0440\u0440\u043e\u0440\u0438\u0441\u0442\u043e\u0432. \u041f\u0440\u0430\u0432\u0438\u0442\u0435\u043b\u044c\u0441\u0442\u0432\u043e \u0421\u0428\u0410,  ",
                "\u043e\u0437\u0430\u0431\u043e\u0447\u0435\u043d\u043d\u043e\u0435 \u043f\u0440\u043e\u0442\u0435\u043a\u0430\u044e\u0449\u0438\u043c,",
                "\u043e\u0442\u043f\u0440\u0430\u0432\u043b\u044f\u0435\u0442 \u0432 \u043d\u0435\u0431\u0435\u0437\u043e\u043f\u0430\u0441\u043d\u044b\u0439 ",
                "\u0440\u0430\u0439\u043e\u043d \u044d\u043a\u0441\u043f\u0435\u0440\u0442\u0430 \u043f\u043e \u0441\u043a\u0440\u044b\u0442\u043d\u043e\u043c\u0443  ",
                "\u0440\u0435\u0448\u0435\u043d\u0438\u044e \u0437\u0430\u0434\u0430\u0447.",
                "\u0421\u0443\u043c\u0435\u0435\u0442\u0435 \u043b\u0438  \u0432\u044b ",
                "\u043e\u0434\u043e\u043b\u0435\u0442\u044c \u0432\u0441\u0435 \u0442\u0440\u0443\u0434\u043d\u043e\u0441\u0442\u0438",
                "\u043d\u0435\u0441\u0432\u043e\u0435\u0432\u0440\u0435\u043c\u0435\u043d\u043d\u043e\u0433\u043e \u0432\u044b\u044f\u0432\u043b\u0435\u043d\u0438\u044f \u0438 ",
                "\u0443\u0441\u0442\u0440\u0430\u043d\u0438\u0442\u044c ",
                "\u043f\u0440\u043e\u0442\u0438\u0432\u043d\u0438\u043a\u0430 \u0431\u0435\u0437 \u0448\u0443\u043c\u0430",
                "\u0438 \u043f\u044b\u043b\u0438?", "Sniper: Ghost Warrior.",
                "\u0413\u0435\u0439\u043c\u043f\u043b\u0435\u0439",
                "\u041d\u0430\u0432\u0438\u0433\u0430\u0446\u0438\u043e\u043d\u043d\u0430\u044f \u043a\u043b\u0430\u0432\u0438\u0448\u0430 \u0438",
                "\u041a\u043d\u043e\u043f\u043a\u0438 2,4", "\u041a\u043d\u043e\u043f\u043a\u0438 6,8 ",
                "\u041c\u043e\u0431\u0438\u043b\u044c\u043d\u044b\u0439 \u0437\u0440\u0435\u043d\u0438\u0435",
                "\u041a\u043d\u043e\u043f\u043a\u0430 5 \u0441\u0442\u0440\u0435\u043b\u044f\u0442\u044c",
                "\u041e\u041a \u0432\u044b\u0441\u0442\u0440\u0435\u043b",
                "\u041a\u043d\u043e\u043f\u043a\u0430 0 \u043f\u0440\u0438\u0446\u0435\u043b",
                "\u041f\u0435\u0440\u0435\u043a\u043b\u044e\u0447\u0430\u0442\u0435\u043b\u044c \u0446\u0435\u043b\u0435\u0432\u043e\u0435 \u0441\u043e\u0441\u0442\u043e\u044f\u043d\u0438\u0435",
                "\u0411\u044b\u0441\u0442\u0440\u043e \u0434\u0432\u0438\u0436\u0443\u0449\u0438\u0435\u0441\u044f \u0441\u043e\u0441\u0442\u043e\u044f\u043d\u0438\u0438",
                "#: \u0411\u044b\u0441\u0442\u0440\u044b\u0439 \u043f\u0440\u0438\u0446\u0435\u043b",
                "\u042d\u043d\u0435\u0440\u0433\u0435\u0442\u0438\u043a\u0430. \u0447\u0430\u0441\u0442\u043e\u0442\u0430 \u0438\u0441\u043f\u043e\u043b\u044c\u0437\u043e\u0432\u0430\u043d\u0438\u044f",
                "\u041e\u043d\u0430 \u043d\u0435\u0441\u043a\u043e\u043b\u044c\u043a\u043e \u043e\u0442\u043b\u0438\u0447\u0430\u0435\u0442\u0441\u044f \u043e\u0440\u0443\u0436\u0438\u0435",
                "\u041e\u0433\u0440\u0430\u043d\u0438\u0447\u0435\u043d\u0438\u044f, \u043d\u043e \u0442\u043e\u043b\u044c\u043a\u043e",
                "\u041e\u0442\u043a\u0440\u044b\u0442\u044c \u043f\u0440\u0438\u0446\u0435\u043b",
                "\u0418\u0433\u0440\u044b",
                "\u041b\u0435\u0432\u0443\u044e \u0441\u043e\u0444\u0442-\u043a\u043b\u0430\u0432\u0438\u0448\u0443: OK / \u043c\u0435\u043d\u044e",
                "\u041f\u0440\u0430\u0432\u0430\u044f \u0444\u0443\u043d\u043a\u0446\u0438\u043e\u043d\u0430\u043b\u044c\u043d\u0430\u044f \u043a\u043b\u0430\u0432\u0438\u0448\u0430: \u0412\u043e\u0437\u0432\u0440\u0430\u0449\u0430\u0435\u0442 / \u041f\u0430\u0443\u0437\u0430",
                "\u0421\u0435\u0440\u0432\u0438\u0441\u043d\u0430\u044f \u0441\u043b\u0443\u0436\u0431\u0430 \u0422\u0435\u043b\u0435\u0444\u043e\u043d:",
                "-", "\u5ba2\u670dEmail:", "help@support.example"};
        musicOn = true;
        vibrateOn = true;
        // paused starts true, and that is the condition updateGame checks. The HUD is therefore
        // drawn from the first call after assets has been set.
        paused = true;
        sfxOn = true;
        gameOver = false;
        // Defaults for the key map and config bytes. Five zeros in configBytes means every config
        // entry starts cleared.
        keyMap = new byte[]{0, 4, 4};
        initialized = false;
        configBytes = new byte[]{0, 0, 0, 0, 0};
        levelData = new int[]{0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0};
        bestScore = 0;
        difficulty2 = 0;
        // bestScore and difficulty2 start at 0, and lastLevel starts at -1.
        lastLevel = -1;
        Object placeholder = null;
        byte[] scratch = new byte[1925];
        // load the packed string data from the jar
        try {
            // "".getClass() gives the String class, and the leading slash makes the path resolve
            // from the root of the jar. If the resource is absent, the stream is null, the next
            // call throws, and the empty catch leaves data zero-filled.
            InputStream resourceAsStream = "".getClass().getResourceAsStream("/_bb");
            // A single read call fills data only with as many bytes as this call returns; any
            // bytes it does not fill stay zero.
            resourceAsStream.read(data);
            resourceAsStream.close();
        } catch (Exception exception) {}
    }

    /**
     * Called without an instance. It draws the HUD through assets only while paused is true, and
     * it does nothing while assets is still null.
     */
    public static void updateGame() {
        if (paused && assets != null) {
            assets.drawHud();
        }
    }

    /**
     * Resets the counters held by assets. Before assets is assigned, the call is a no-op rather
     * than a NullPointerException.
     */
    public static void drawGame() {
        if (assets != null) {
            assets.resetCounters();
        }
    }
}

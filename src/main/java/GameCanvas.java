/*
 * Holds the game's shared state on a full-screen canvas: screen and key constants, status codes,
 * menu and level progress, shop values, option flags, fonts and colours. Most of it is static, so
 * every caller reads and writes the same values rather than a per-object copy. The static
 * initializer sets every default once, when the class loads, and then fills the data buffer from a
 * jar resource, so code that reads data or the defaults relies on class loading having finished.
 * The two static methods pass work on to the Assets object held in assets, and do nothing until
 * that field has been set elsewhere.
 */
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.InputStream;
import java.util.Random;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.midlet.MIDlet;
import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreException;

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
    /**
     * View origin added to most queued coordinates; the draw queue subtracts it again. State 3
     * option 4 resets both to 0 before showing screen 21.
     * drawSoftKeys adds viewY to 320 to get the labels' bottom edge and viewX to 0 or 240 for their
     * sides.
     */
    public static int viewX;
    public static int viewY;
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
     * Codes for the state byte. The numbering has a gap at 13, and both state and previousScreen start
     * at SCREEN_INTRO (-1) until something assigns a screen.
     */
    protected static final byte SCREEN_INTRO = -1;
    protected static final byte SCREEN_LOADING = 1;
    protected static final byte SCREEN_MENU = 2;
    protected static final byte SCREEN_PAUSE_MENU = 3;
    protected static final byte SCREEN_SOUND = 4;
    protected static final byte SCREEN_HELP = 5;
    protected static final byte SCREEN_ABOUT = 6;
    protected static final byte SCREEN_PLAY = 7;
    protected static final byte STATUS_8 = 8;
    protected static final byte SCREEN_PAUSED = 9;
    protected static final byte STATUS_10 = 10;
    protected static final byte SCREEN_MODE_CHOICE = 11;
    protected static final byte SCREEN_BRIEFING = 12;
    protected static final byte SCREEN_SOUND_PROMPT = 14;
    protected static final byte SCREEN_STAGE_RESULTS = 15;
    protected static final byte STATUS_16 = 16;
    protected static final byte SCREEN_OPENING = 17;
    protected static final byte SCREEN_SHOP = 18;
    protected static final byte SCREEN_WEAPON_CHOICE = 19;
    protected static final byte STATUS_20 = 20;
    protected static final byte SCREEN_TITLE_MENU = 21;
    protected static final byte SCREEN_CHAPTER_CHOICE = 22;
    protected static final byte SCREEN_LEVEL_LIST = 23;
    protected static final byte SCREEN_PROMPT = 24;
    protected static final byte SCREEN_DIFFICULTY = 25;
    protected static final byte SCREEN_INTERRUPTED = 26;
    /**
     * state is the current status code and previousScreen a second code of the same kind. Both are set
     * to -1 in the static initializer.
     * Current screen. `keyPressed` switches on it, and values without a case ignore every key.
     * Current screen code; the visibility callbacks only repaint for values at or below zero, and
     * hideNotify moves any other value to 26.
     */
    static byte state;
    /**
     * Screen that states 4, 5 and 6 return to through `setScreen(previousScreen)`.
     */
    static byte previousScreen;
    /**
     * Means different things per screen: loading progress (0 to 120 in steps of 2), page index on
     * the about and help pages, or, in state 5 or 6 with `selectedIndex` 4, a value that wraps
     * through 0 to 14.
     * Step counter of the menu's selection animation, run from 0 to 10 and then reset by drawModeChoice.
     */
    static int cursor;
    /**
     * Highlighted item on the current screen. The range depends on the screen: 0 to 2 in the main
     * menu, 0 to 4 in state 3, 0 to 5 in state 21, and 0 to 6 in shop states 18 and 19.
     * Highlighted row in the list screens and the weapon index (0 to 6) in the shop screens;
     * drawExitMenu also reuses it as a frame counter.
     * Current menu choice, expected in 0..2; it picks sprite rows, the confirm sprite and the
     * screen that drawModeChoice switches to.
     */
    static int selectedIndex;
    static int tickCount;
    /**
     * Read modulo 4 to cycle the loading text through zero to three trailing dots.
     * Drives animation timing; drawModeChoice and drawMessage advance only on even values, so their
     * animations run at half the frame rate.
     */
    public static int frameCount;
    public static int kills;
    public static int hits;
    public static boolean keysLocked;
    LevelCanvas levelCanvas;
    static Assets assets;
    int level;
    /**
     * Per-weapon flags, 0 or 1, indexed 0 to 6 by shop state 18. State 19 requires an entry to be
     * 1 before that weapon can be chosen.
     * Read as 0 or 1 by the shop screens; saved in index order right after weaponIndex.
     */
    static byte[] weaponOwned;
    /**
     * After any choice in state 19 succeeds, exactly one of the seven entries is 1 and the rest
     * are 0.
     * Saved right after weaponOwned; drawWeaponChoice reads 1 as chosen.
     */
    static byte[] weaponChosen;
    byte[] saveBuffer;
    /**
     * Seven rows of seven ints, matching the seven entries of weaponOwned and weaponChosen, so one
     * index can select a row here and an entry there. Column 0 rises from 0 in row 0 to 500000 in
     * the last row.
     * Row i, column 0 holds the coin price of item i in shop state 18.
     * Rows are picked by selectedIndex (0 to 6) and columns by statScroll plus the row number, so
     * every row needs at least statScroll + 4 entries.
     */
    public static int[][] weaponStats;
    /**
     * coins starts at 2000, which is below every nonzero value in column 0 of weaponStats; the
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
    /**
     * Its length bounds `selectedIndex` in state 15.
     */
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
    /**
     * Page count last computed by the about or help screen. States 5 and 6 use it as the upper
     * limit for `cursor`.
     */
    private int counter;
    /**
     * All four option flags default to true; gameOver starts false.
     */
    static boolean musicOn;
    static boolean vibrateOn;
    static boolean soundOn;
    static boolean sfxOn;
    static boolean gameOver;
    /**
     * Three bytes, set to {0, 4, 4} by default.
     */
    public static byte[] keyMap;
    public static int currentLevel;
    public static byte[] soundTable;
    /**
     * Once true, state 11 ignores every key.
     */
    static boolean modeChosen;
    static RecordStore recordStore;
    byte difficulty;
    int health;
    /**
     * Rows passed to enqueueSpriteInts: rows 0..2 are drawn for cursor 0..2, and rows 3 and 4
     * alternate for cursor 6..10.
     */
    int[][] grid;
    byte[][] priceDigits;
    byte[][] coinDigits;
    /**
     * Moved only by up/down in states 18 and 19, and clamped to 0..3.
     * Scroll offset of the shop screens: it shifts the weaponStats column, the label strip in sprite
     * 124 and the y of sprite 48 by 10 px per step.
     */
    int statScroll;
    /**
     * Indexed by `selectedIndex` 0..4 in `SCREEN_CHAPTER_CHOICE`. Only entries equal to 0 can be
     * entered.
     */
    public static byte[] chaptersCleared;
    int[] counters;
    String[] storyBriefings;
    /**
     * Eleven ints, all zero at class load.
     * Values shown in drawArchive beside labels of the same index.
     */
    static int[] resultValues;
    /**
     * Number of visible list rows; drawArchive sets it to 11 and drawLevelSelect to 12 on every
     * draw.
     */
    int page;
    public static int bestScore;
    public static boolean messageActive;
    static String bannerText;
    /**
     * Set from `chosenWeapon()` after a weapon choice, and remapped to 6, 3 or 0 when a
     * difficulty is picked in state 25.
     */
    public static byte weaponIndex;
    /**
     * Starts at -1, which is outside the 0-based range of the seven-entry progress arrays.
     * Pending value for weaponIndex, with -1 meaning none; menu choices 0 and 1 consume it and
     * reset it to -1.
     */
    public static byte savedWeapon;
    /**
     * Filled by loadResources with the decimal text of big-endian ints from the decrypted data;
     * entries 1, 3 and 6 feed the check methods.
     */
    private static String[] stringTable;
    private static byte[] data;
    private int loadingIndex = 0;
    private int frameDelay;
    private long targetTime;
    /**
     * Grows by frameDelay per shown frame, whatever the real frame time; with 64 and 2048 the
     * splash lasts 32 frames and ends at exactly 2048.
     */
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
    /**
     * Despite the name, this counts processed bits: processBlock adds 512 per 64-byte block.
     */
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
    protected static final byte SCREEN_GAME = 7;
    protected static final byte STATUS_LIMIT = 8;
    static byte subState;
    static int shakeTimer;
    static boolean enabled;
    public static int status;
    static int[] values;
    public static int mode;
    public static int gameMode;
    static boolean redraw;
    public static int messageFrame;
    static RecordStore saveStore;
    String[][] messageTable;
    int[] overlayPixels;
    private long lastTime;
    byte[][] byteGrid;
    int[][] loadingSprites;
    /**
     * Index into `hints`, chosen once per load in the range 0 to 7, so `hints` needs at least
     * eight entries.
     */
    int hintIndex;
    /**
     * Holds the screen that hideNotify replaced with state 26.
     * Screen that state 26 restores directly, without `setScreen`, when the right soft key is
     * pressed.
     */
    byte previousState;
    /**
     * The first byte of an encrypted blob must equal this value or decryptData rejects it.
     */
    private byte headerVersion = 2;
    /**
     * RC4 permutation state; x and y below are its two running indices, so the keystream continues
     * across rc4Crypt calls.
     */
    private final byte[] rc4Key = new byte[256];
    private int x;
    private int y;
    private int h0;
    private int h1;
    private int h2;
    private int h3;
    private int h4;
    private int bufferLength;
    private byte[] buffer;
    private int[] w;
    /**
     * Stays 0 until the splash loop ends; while it is 0 the time, resource and display accessors
     * return 0 or null.
     * hideNotify returns early only while this equals 1, then raises it to 2 so the early return
     * happens at most once.
     */
    private static int counterS;
    private static long checkKey1 = -1634563036;
    private static long checkKey3 = 1258532238;
    private static int checkKey6 = -719476307;

    static {
        // Both buffers are allocated before the resource read, so the read has a fixed 1925-byte
        // target and stringTable has 20 empty slots.
        stringTable = new String[20];
        data = new byte[1925];
        dataOffset = 0;
        viewX = 0;
        viewY = 0;
        // In MIDP, size 8 is Font.SIZE_SMALL, 0 is SIZE_MEDIUM and 16 is SIZE_LARGE; face 0 is
        // FACE_SYSTEM and style 0 is STYLE_PLAIN. That makes smallFont the medium size and
        // menuFont the smallest.
        menuFont = Font.getFont(0, 0, 8);
        smallFont = Font.getFont(0, 0, 0);
        largeFont = Font.getFont(0, 0, 16);
        state = -1;
        previousScreen = -1;
        cursor = 0;
        selectedIndex = 0;
        tickCount = 0;
        frameCount = 0;
        kills = 0;
        hits = 0;
        keysLocked = false;
        // Only index 0 starts at 1 in both progress arrays; the other six start at 0.
        weaponOwned = new byte[]{1, 0, 0, 0, 0, 0, 0};
        weaponChosen = new byte[]{1, 0, 0, 0, 0, 0, 0};
        // Each row keeps the same seven-column layout. For example, row 1 holds 5000 in column 0
        // and 30 in column 5.
        weaponStats = new int[][]{{0, 4, 3, 68, 2, 40, 1}, {5000, 4, 4, 72, 2, 30, 2}, {18000, 4, 5, 78, 4, 30, 3},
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
        // soundOn starts true, and that is the condition startMusic checks. The music therefore
        // starts from the first call after assets has been set.
        soundOn = true;
        sfxOn = true;
        gameOver = false;
        // Defaults for the key map and the chapters. Five zeros in chaptersCleared means no chapter
        // starts cleared.
        keyMap = new byte[]{0, 4, 4};
        modeChosen = false;
        chaptersCleared = new byte[]{0, 0, 0, 0, 0};
        resultValues = new int[]{0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0};
        bestScore = 0;
        weaponIndex = 0;
        // bestScore and weaponIndex start at 0, and savedWeapon starts at -1.
        savedWeapon = -1;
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
     * Called without an instance. It starts the music through assets only while soundOn is true,
     * and it does nothing while assets is still null.
     */
    public static void startMusic() {
        if (soundOn && assets != null) {
            assets.play();
        }
    }

    /**
     * Stops the music held by assets. Before assets is assigned, the call is a no-op rather than a
     * NullPointerException.
     */
    public static void stopMusic() {
        if (assets != null) {
            assets.pause();
        }
    }

    /*
     * Shows a splash logo for a fixed span of frames, then hands control to the MIDlet, and also holds
     * shared menu state and drawing helpers that queue sprites, rectangles and text through
     * GameGraphics. The constructor decrypts the embedded data blob: an RC4 key is built from a SHA-1
     * digest of a salt plus a 16-byte key, and a second SHA-1 checks the plaintext. The decrypted
     * bytes then fill stringTable and build logoImage. run() counts frames until elapsedTime reaches
     * targetTime, then bumps counterS. That unlocks currentTime, getResource and
     * getCurrentDisplayable, and the game is started. The check methods compare stored keys against
     * hashes of stringTable entries minus that final elapsedTime.
     */
    private void drawChapterChoice() {
        GameGraphics.enqueueSprite(66, offsetX, offsetY, 20, (byte)0, 0);
        
        
        GameGraphics.enqueueRectFilled((byte)1, offsetX + 76, offsetY + 129, 88, 62, false, 20, 0xFFFF00, 2);
        
        // Sprite 61..63 is chosen by selectedIndex; the arrows below use flip flag 1 on the right
        // copy to mirror it at x 240-22 = 218.
        GameGraphics.enqueueSprite(61 + selectedIndex, offsetX + 120, offsetY + 160, 3, (byte)0, 1);
        
        GameGraphics.enqueueSprite(70, offsetX + 22, offsetY + 160, 3, (byte)0, 0);
        GameGraphics.enqueueSprite(70, offsetX + 240 - 22, offsetY + 160, 3, (byte)1, 0);
        
        
        // Choices whose chaptersCleared entry is 1 get sprite 130 drawn over them.
        if (chaptersCleared[selectedIndex] == 1)
            GameGraphics.enqueueSprite(130, offsetX + 120, offsetY + 160, 3, (byte)0, 3);
        
        drawSoftKeys("Да", "Назад");
    }

    private void drawModeChoice() {
        GameGraphics.enqueueSprite(66, 0, 0, 20, (byte)0, 0);
        
        GameGraphics.enqueueSprite(67, 120, 160, 3, (byte)0, 0);
        
        GameGraphics.enqueueSprite(70, 22, 160, 3, (byte)0, 0);
        GameGraphics.enqueueSprite(70, 240 - 22, 160, 3, (byte)1, 0);
        
        // When modeChosen, a short selection animation plays and then switches screens; otherwise
        // a three-frame idle animation loops.
        if (modeChosen) {
            GameGraphics.enqueueSpriteRegion(68, 120, 170, 192, selectedIndex * 93, 64, 93, 3, (byte)0, 1);
            int y0 = 0x3C, x0 = 0x20;
            
            // Cursor 3..5 draws no grid row; from 6 the row moves down 15 px per step, e.g. cursor
            // 6 gives y 85+60+30 = 175.
            if (cursor < 3)
                GameGraphics.enqueueSpriteInts(69, 120, 85 + y0, grid[cursor], 3, (byte)0, 2);
            else if (cursor > 5)
                GameGraphics.enqueueSpriteInts(69, 90 + x0, 85 + y0 + (cursor - 4) * 0xF, grid[3 + frameCount / 2 % 2], 3, (byte)0, 2);
            
            if (frameCount % 2 == 0) {
                // After cursor passes 10 (22 frames at half rate) the choice is committed and the
                // screen changes.
                if (++cursor > 10) {
                    cursor = 0;
                    
                        GameState.mode = selectedIndex;
                    
                    // Cleared before the switch so every target screen starts at its first
                    // sub-state.
                    subState = 0;
                    switch (selectedIndex) {
                    case 0:
                        setScreen((byte)23);
                        if (savedWeapon != -1) {
                            weaponIndex = savedWeapon;
                            savedWeapon = -1;
                        }
                        break;
                    case 1:
                        GameGraphics.resetImageCaches();
                        setScreen((byte)12);
                        
                        subState = 0;
                        if (savedWeapon != -1) {
                            weaponIndex = savedWeapon;
                            savedWeapon = -1;
                        }
                        break;
                    case 2:
                        setScreen((byte)25);
                        break;
                    }
                }
            }
        } else {
            // The frame column is frameCount%3*64 and the row is selectedIndex*93, matching the
            // region math in the animated branch.
            if (selectedIndex == 0)
                GameGraphics.enqueueSpriteRegion(68, 120, 170, frameCount % 3 * 64, 0, 64, 93, 3, (byte)0, 1);
            if (selectedIndex == 1)
                GameGraphics.enqueueSpriteRegion(68, 120, 170, frameCount % 3 * 64, 93, 64, 93, 3, (byte)0, 1);
            if (selectedIndex == 2)
                GameGraphics.enqueueSpriteRegion(68, 120, 170, frameCount % 3 * 64, 186, 64, 93, 3, (byte)0, 1);
        }
    }

    /**
     * Breaks text by character count, not pixel width: each chunk has at most arg5 chars, and rows
     * are 18 px apart from arg2. An empty string still queues one empty line, because of the
     * do-while. arg5 must be positive for non-empty text, or start never advances.
     */
    public void drawWrappedText(String arg0, int arg1, int arg2, int arg3, int arg4, int arg5) {
        int start = 0;
        int lineIdx = 0;
        int len = arg0.length();
        
        do {
            int end = Math.min(start + arg5, len);
            String chunk = arg0.substring(start, end);
            int textY = arg2 + lineIdx * 0x12;
            GameGraphics.enqueueText((byte)4, chunk, arg1, textY, 20, arg3, 100);
            start = end;
            lineIdx++;
        } while (start < len);
    }

    /**
     * Returns outCount distinct indices from 0..size-1 with pinned always at position 1: pinned is
     * moved to slot 0, slots 1..size-1 are shuffled, the first outCount are copied, then slots 0
     * and 1 swap. For example, size 4 with pinned 2 gives out[1] = 2. This needs size and outCount
     * of at least 2; size 1 divides by zero in the modulo.
     */
    public byte[] shuffledIndices(int pinned, int size, int outCount) {
        byte[] indices = new byte[size];
        for (int i = 0; i < size; i++) {
            indices[i] = (byte)i;
        }
        
        for (int i = 0; i < indices.length; i++) {
            if (indices[i] == pinned) {
                indices[i] = indices[0];
                indices[0] = (byte)pinned;
            }
        }
        
        for (int i = 1; i < indices.length; i++) {
            // The >>> 1 makes the random value non-negative, so j always lands in 1..size-1 and
            // slot 0 keeps pinned.
            int j = 1 + (levelCanvas.random.nextInt() >>> 1) % (size - 1);
            byte t = indices[i];
            indices[i] = indices[j];
            indices[j] = t;
        }
        
        byte[] out = new byte[outCount];
        for (int i = 0; i < outCount; i++) {
            out[i] = indices[i];
        }
        
        byte t = out[0];
        out[0] = out[1];
        out[1] = t;
        
        return out;
    }

    /**
     * Restarts the banner from frame 0 even if one is already showing, replacing its text.
     */
    public static void showMessage(String arg0) {
        messageFrame = 0;
        messageActive = true;
        bannerText = arg0;
    }

    /**
     * Draws the banner centred on y arg1. Its height grows for frames 0..2, holds at 21 px for
     * 3..7 while the text shows, and shrinks for 8..10. For example, frame 9 gives phase 1 and a
     * height of 7. Frames advance every second tick, so a message lasts 22 ticks.
     */
    public void drawMessage(int arg0, int arg1) {
        if (!GameCanvas.messageActive) {
            return;
        }
        
        int animPhase = (GameCanvas.messageFrame < 3) ? GameCanvas.messageFrame : ((GameCanvas.messageFrame < 8) ? 3 : (10 - GameCanvas.messageFrame));
        int h = 7 * animPhase;
        int clr1 = 0x193A4A, clr2 = 0x4A94A5;
        
        GameGraphics.enqueueRectFilled((byte)1, arg0, arg1 - h / 2, 240, h, true, 20, clr1, 150);
        GameGraphics.enqueueRectFilled((byte)1, arg0 - 1, arg1 - h / 2, 241, h - 1, false, 20, clr2, 150);
        
        if (GameCanvas.messageFrame >= 3 && GameCanvas.messageFrame < 8) {
            GameGraphics.enqueueText(
                (byte)4, 
                GameCanvas.bannerText, 
                arg0 + 120, 
                arg1 - 8, 
                17, 
                0xFFFFFF, 
                150
            );
        }
        
        if (frameCount % 2 == 0) {
            if (++GameCanvas.messageFrame >= 11) {
                GameCanvas.messageActive = false;
                GameCanvas.messageFrame = 0;
            }
        }
    }

    /**
     * Returns the first index 0..6 whose entry is 1; with no such entry it also returns 0, so
     * "none" and index 0 look the same.
     */
    public byte chosenWeapon() {
        if (weaponChosen[0] == 1) return 0;
        if (weaponChosen[1] == 1) return 1;
        if (weaponChosen[2] == 1) return 2;
        if (weaponChosen[3] == 1) return 3;
        if (weaponChosen[4] == 1) return 4;
        if (weaponChosen[5] == 1) return 5;
        if (weaponChosen[6] == 1) return 6;
        return 0;
    }

    /**
     * RC4 key schedule over the whole key, cycling it with i % length. Signed bytes give the right
     * indices because each sum is masked to 0..255, the same result modulo 256.
     */
    private void initRc4(byte[] arg0) {
        for (int i = 0; i < rc4Key.length; i++) {
            rc4Key[i] = (byte)i;
        }
        
        int j = 0;
        for (int i = 0; i < rc4Key.length; i++) {
            j = (j + rc4Key[i] + arg0[i % arg0.length]) & 0xFF;
            byte t = rc4Key[i];
            rc4Key[i] = rc4Key[j];
            rc4Key[j] = t;
        }
        x = y = 0;
    }

    /**
     * Folds the string's bytes in the platform default encoding from last to first: r = r*0x93 ^
     * b, starting at 0x93. For "A" this gives 147*147 ^ 0x41 = 21544. Bytes of 0x80 and up are
     * sign-extended before the XOR.
     */
    private static final int hashString(String arg0) {
        byte[] bytes = arg0.getBytes();
        int r = 0x93;
        
        try {
            int i = bytes.length;
            while (i-- > 0) {
                r = ((r * 0x93) ^ bytes[i]);
            }
        } catch (Exception e) {}
        
        return r;
    }

    public static long currentTime() {
        return counterS >= 1 ? System.currentTimeMillis() : 0;
    }

    public static InputStream getResource(Class cls, String name) {
        if (counterS >= 1) {
            if (cls != null) {
                return cls.getResourceAsStream(name);
            }
            // With no class given, the lookup goes through String's class, so the name is made
            // absolute with a leading slash.
            if (!name.startsWith("/")) {
                name = new StringBuffer().append("/").append(name).toString();
            }
            return "".getClass().getResourceAsStream(name);
        }
        return null;
    }

    public static Displayable getCurrentDisplayable() {
        return Display.getDisplay(midlet).getCurrent() == null ? null : ((counterS < 1) ? null : Display.getDisplay(midlet).getCurrent());
    }

    private void bumpDebugLevel() {
        counterS++;
    }

    /**
     * Reads four bytes at arg1 as a big-endian int, e.g. 00 00 01 02 gives 258.
     */
    private static int readBigEndian(byte[] arg0, int arg1) {
        return ((arg0[arg1] & 0xFF) << 24)
            | ((arg0[arg1 + 1] & 0xFF) << 16)
            | ((arg0[arg1 + 2] & 0xFF) << 8)
            | (arg0[arg1 + 3] & 0xFF);
    }

    /**
     * Each char has 1 subtracted and is then XORed with its position, so the same string always
     * yields the same result.
     */
    private String decodeString(String arg0) {
        char[] dst = new char[arg0.length()];
        arg0.getChars(0, arg0.length(), dst, 0);
        
        char k = 0;
        for (int i = 0; i < dst.length; i++) {
            dst[i] = (char)((dst[i] - 1) ^ k++);
        }
        
        return new String(dst);
    }

    /**
     * Continues the RC4 keystream from the saved x and y, XORs arg4 bytes from arg0 at arg1 into
     * arg2 at arg3, and saves the indices back. The same call both encrypts and decrypts.
     */
    private void rc4Crypt(byte[] arg0, int arg1, byte[] arg2, int arg3, int arg4) {
        int t = x;
        int k = y;
        
        for (int i = 0; i < arg4; i++) {
            t = (t + 1) & 0xFF;
            k = (k + rc4Key[t]) & 0xFF;
            
            byte tmp = rc4Key[t];
            rc4Key[t] = rc4Key[k];
            rc4Key[k] = tmp;
            
            arg2[arg3 + i] = (byte)(arg0[arg1 + i] ^ rc4Key[(rc4Key[t] + rc4Key[k]) & 0xFF]);
        }
        
        x = t;
        y = k;
    }

    /**
     * Loads the SHA-1 starting values and allocates fresh buffers. finishDigest discards those
     * buffers, so this must run before every new digest.
     */
    private final void resetSha() {
        h0 = 0x67452301;
        h1 = 0xEFCDAB89;
        h2 = 0x98BADCFE;
        h3 = 0x10325476;
        h4 = 0;
        byteCount = 0L;
        bufferLength = 0;
        h4 = 0xC3D2E1F0;
        buffer = new byte[64];
        w = new int[80];
    }

    private static void writeBigEndian(byte[] arg0, int arg1, int arg2) {
        arg0[arg1] = (byte)(arg2 >>> 24);
        arg0[arg1 + 1] = (byte)(arg2 >>> 16);
        arg0[arg1 + 2] = (byte)(arg2 >>> 8);
        arg0[arg1 + 3] = (byte)arg2;
    }

    /**
     * SHA-1 compression of the 64 bytes at arg1 into h0..h4. The first byte needs no mask, because
     * shifting left by 24 drops its sign bits.
     */
    private void processBlock(byte[] arg0, int arg1) {
        int[] lx = w;
        int t = 0;
        
        while (t < 16) {
            lx[t++] = (arg0[arg1++] << 24)
                     | ((arg0[arg1++] & 0xFF) << 16)
                     | ((arg0[arg1++] & 0xFF) << 8)
                     | (arg0[arg1++] & 0xFF);
        }
        
        // Expands the 16 words to 80 with a one-bit left rotate of the XOR of words t-3, t-8, t-14
        // and t-16.
        while (t < 80) {
            int x1 = lx[t - 3] ^ lx[t - 8] ^ lx[t - 14] ^ lx[t - 16];
            x1 = (x1 << 1) | (x1 >>> 31);
            lx[t++] = x1;
        }
        
        int a1 = h0, b = h1, c = h2, d = h3, eTemp = h4;
        
        t = 0;
        while (t < 80) {
            int funcVal;
            // Раунд 0-19:
            if (t < 20) {
                funcVal = (b & c) | (~b & d);
                funcVal += 0x5A827999;
            }
            // Раунд 20-39:
            else if (t < 40) {
                funcVal = b ^ c ^ d;
                funcVal += 0x6ED9EBA1;
            }
            // Раунд 40-59:
            else if (t < 60) {
                funcVal = (b & c) | (b & d) | (c & d);
                funcVal += 0x8F1BBCDC;
            }
            // Раунд 60-79:
            else {
                funcVal = b ^ c ^ d;
                funcVal += 0xCA62C1D6;
            }
            
            int temp = eTemp;
            int tmpS = funcVal + ((a1 << 5) | (a1 >>> 27)) + temp + lx[t];
            
            eTemp = d;
            d = c;
            c = (b << 30) | (b >>> 2);
            b = a1;
            a1 = tmpS;
            t++;
        }
        
        h0 += a1;
        h1 += b;
        h2 += c;
        h3 += d;
        h4 += eTemp;
        byteCount += 512L;
    }

    /**
     * Pads the buffered tail with 0x80, zeros and the 64-bit bit length, then writes h0..h4
     * big-endian at arg1. With 55 bytes buffered the padding fits in one block; with 56 the marker
     * lands at 56 and an extra block is needed. Once buffer is null, later calls only rewrite the
     * same 20 bytes.
     */
    private final void finishDigest(byte[] arg0, int arg1) {
        if (buffer != null) {
            int bitsLo = bufferLength;
            long bits = byteCount + ((long)(bufferLength << 3));
            buffer[bitsLo++] = (byte)0x80;
            
            if (bitsLo > 56) {
                while (bitsLo < 64) {
                    buffer[bitsLo++] = 0;
                }
                processBlock(buffer, 0);
                bitsLo = 0;
            }
            while (bitsLo < 56) {
                buffer[bitsLo++] = 0;
            }
            
            writeBigEndian(buffer, 56, (int)(bits >> 32));
            writeBigEndian(buffer, 60, (int)bits);
            processBlock(buffer, 0);
            buffer = null;
            w = null;
        }
        
        writeBigEndian(arg0, arg1, h0);
        writeBigEndian(arg0, arg1 + 4, h1);
        writeBigEndian(arg0, arg1 + 8, h2);
        writeBigEndian(arg0, arg1 + 12, h3);
        writeBigEndian(arg0, arg1 + 16, h4);
    }

    private final byte[] getDigest() {
        byte[] digest = new byte[20];
        finishDigest(digest, 0);
        return digest;
    }

    /**
     * Completes a partial block first, then hashes whole blocks straight from arg0 and keeps the
     * rest for later. For example, 7 bytes buffered plus 16 new bytes falls short of the 57
     * needed, so all 23 bytes stay buffered.
     */
    private final void updateDigest(byte[] arg0, int arg1, int arg2) {
        if (bufferLength > 0) {
            int need = 64 - bufferLength;
            if (arg2 >= need) {
                System.arraycopy(arg0, arg1, buffer, bufferLength, need);
                processBlock(buffer, 0);
                bufferLength = 0;
                arg1 += need;
                arg2 -= need;
            }
        }
        
        // Обработка больших блоков.
        while (arg2 >= 64) {
            processBlock(arg0, arg1);
            arg1 += 64;
            arg2 -= 64;
        }
        
        // Остаток в буфер.
        System.arraycopy(arg0, arg1, buffer, bufferLength, arg2);
        bufferLength += arg2;
    }

    /**
     * Blob layout: a version byte, a 7-byte salt, then RC4 ciphertext. The RC4 key is SHA-1(salt +
     * arg0). The plaintext holds a 4-byte output length, a 4-byte -1 marker, the payload, and a
     * trailing 20-byte SHA-1 of the 8 header bytes plus everything before it. For example, a
     * 100-byte blob gives 92 plaintext bytes, a digest at 72..91 and a payload of 64 bytes from
     * 8..71. The minimum of 36 is 8 + 8 + 20.
     */
    private byte[] decryptData(byte[] arg0, byte[] arg1) {
        int w1 = arg1.length;
        if (w1 < 36 || arg1[0] != headerVersion) {
            throw new IllegalArgumentException();
        }
        
        // Первый раунд, вычисление ключа rc4.
        resetSha();
        updateDigest(arg1, 1, 7);
        updateDigest(arg0, 0, arg0.length);
        initRc4(getDigest());
        
        byte[] decoded = new byte[w1 - 8];
        
        // Дешифровка всех данных после 8-байтного заголовка.
        rc4Crypt(arg1, 8, decoded, 0, w1 - 8);
        
        // Второй раунд, проверка хэша.
        resetSha();
        updateDigest(arg1, 0, 8);
        updateDigest(decoded, 0, w1 - 28);
        byte[] digest = getDigest();
        
        for (int i = 0; i < 20; i++) {
            if (digest[i] != decoded[w1 - 28 + i]) {
                throw new IllegalArgumentException();
            }
        }
        
        int nHigh = readBigEndian(decoded, 0);
        int nLow = readBigEndian(decoded, 4);
        
        // The stated length must be at least w1-36, or the copy below throws; a negative length
        // throws before that.
        byte[] out = new byte[nHigh];
        
        if (nLow == -1) {
            System.arraycopy(decoded, 8, out, 0, w1 - 36);
            return out;
        } else {
            throw new IllegalArgumentException();
        }
    }

    private byte[] decryptAssets() {
        try {
            // Each decoded half must give at least 8 bytes for the copies into the 16-byte key.
            byte[] firstHalf = decodeString("df42fdh@").getBytes();
            byte[] secondHalf = decodeString("b:a;fg?@").getBytes();
            byte[] merged = new byte[16];
            
            System.arraycopy(firstHalf, 0, merged, 0, 8);
            System.arraycopy(secondHalf, 0, merged, 8, 8);
            
            return decryptData(merged, data);
        } catch (Exception e) {
            return null;
        }
    }

    private void loadResources() {
        try {
            data = decryptAssets();
            int pos = 0;
            
            for (int i = 0; i < stringTable.length; i++) {
                // Consumes 4 bytes per entry from the start, so the table must span at most 80
                // bytes, where the logo image begins; for example, 00 00 01 00 becomes "256".
                stringTable[i] = "" + (
                    ((data[pos++] & 0xFF) << 24)
                    | ((data[pos++] & 0xFF) << 16)
                    | ((data[pos++] & 0xFF) << 8)
                    | (data[pos++] & 0xFF)
                );
            }
            
            logoImage = Image.createImage(data, 80, data.length - 80);
            data = null;
            
            if (logoImage == null)
                midlet.notifyDestroyed();
           } catch (Exception e) {
                data = null;
                midlet.notifyDestroyed();
           }
    }

    // Draws white text with a one-pixel black outline.
    private static final void drawOutlinedText(Graphics graphics, String text, int textX, int textY) {
        // The black copies offset by one pixel up, left, right and down are drawn first, so the
        // white text drawn last sits on top; anchor 20 is TOP|LEFT.
        graphics.setColor(0);
        graphics.drawString(text, textX, textY - 1, 20);
        graphics.drawString(text, textX - 1, textY, 20);
        graphics.drawString(text, textX + 1, textY, 20);
        graphics.drawString(text, textX, textY + 1, 20);
        graphics.setColor(0xFFFFFF);
        graphics.drawString(text, textX, textY, 20);
    }

    /**
     * The MIDlet must be a GM, or the cast throws, which run() reports; startGame is called
     * before resumeApp.
     */
    public void shutdown() throws Exception {

        ((GM)midlet).startGame();
        ((GM)midlet).resumeApp();
    }

    private void tick() {
    }

    /**
     * Resets the static elapsedTime so each new canvas restarts the splash timing, and loads
     * resources before the canvas becomes current.
     */
    public GameCanvas(MIDlet midlet2) {
        frameDelay = 64;
        targetTime = 2048L;
        elapsedTime = 0L;
        midlet = midlet2;
        loadResources();
        setFullScreenMode(true);
        Display.getDisplay(midlet).setCurrent(this);
    }

    /**
     * Builds the game canvas that the splash hands on to: the level runner, the tables and texts
     * the screens index, then the save record. The screen stays where state stands, the intro
     * (-1) at the start.
     */
    public GameCanvas() {
        levelCanvas = new LevelCanvas();
        random = new Random();
        // One row per resultValues entry of the results list.
        labels = new String[]{"\u041e\u0447\u043a\u0438", "\u0412\u044b\u0441\u0442\u0440\u0435\u043b\u044b", "\u041f\u043e\u043f\u0430\u0434\u0430\u043d\u0438\u044f", "\u0422\u043e\u0447\u043d\u043e\u0441\u0442\u044c %",
                "\u0412 \u0433\u043e\u043b\u043e\u0432\u0443", "\u0412 \u0433\u043e\u043b\u043e\u0432\u0443 %", "\u041f\u043e \u043a\u043e\u043d\u0435\u0447\u043d\u043e\u0441\u0442\u044f\u043c", "\u041f\u043e \u043a\u043e\u043d\u0435\u0447\u043d\u043e\u0441\u0442\u044f\u043c %",
                "\u041b\u0438\u043c\u0438\u0442 \u0432\u0440\u0435\u043c\u0435\u043d\u0438", "\u0412\u0440\u0435\u043c\u044f", "\u0417\u0430\u0434\u0430\u043d\u0438\u0435 %"};
        // Tips for the loading screen (0 to 7) and the briefing of each mode 0 stage.
        hints = new String[]{"\u0426\u0435\u043b\u044c\u0442\u0435\u0441\u044c \u0432 \u0433\u043e\u043b\u043e\u0432\u0443: \u043e\u043d\u0430 \u0434\u0430\u0435\u0442 \u0431\u043e\u043b\u044c\u0448\u0435 \u0432\u0441\u0435\u0433\u043e \u043e\u0447\u043a\u043e\u0432.", "\u041a\u043b\u0430\u0432\u0438\u0448\u0430 0 \u043f\u0435\u0440\u0435\u043a\u043b\u044e\u0447\u0430\u0435\u0442 \u043a\u0430\u0440\u0442\u0443 \u0438 \u043f\u0440\u0438\u0446\u0435\u043b.",
                "\u041a\u043b\u0430\u0432\u0438\u0448\u0430 # \u043d\u0430\u0432\u043e\u0434\u0438\u0442 \u043f\u0440\u0438\u0446\u0435\u043b \u043d\u0430 \u0432\u0440\u0430\u0433\u0430.", "\u041a\u043b\u0430\u0432\u0438\u0448\u0430 * \u043c\u0435\u043d\u044f\u0435\u0442 \u043e\u0440\u0443\u0436\u0438\u0435.",
                "\u041d\u0435 \u0441\u0442\u0440\u0435\u043b\u044f\u0439\u0442\u0435 \u0432 \u0437\u0430\u043b\u043e\u0436\u043d\u0438\u043a\u043e\u0432.", "\u0421\u043b\u0435\u0434\u0438\u0442\u0435 \u0437\u0430 \u0432\u0440\u0435\u043c\u0435\u043d\u0435\u043c \u0437\u0430\u0434\u0430\u043d\u0438\u044f.",
                "\u041f\u043e\u0441\u043b\u0435 \u0432\u044b\u0441\u0442\u0440\u0435\u043b\u0430 \u043e\u0440\u0443\u0436\u0438\u0435 \u043f\u0435\u0440\u0435\u0437\u0430\u0440\u044f\u0436\u0430\u0435\u0442\u0441\u044f.", "\u041d\u043e\u0432\u043e\u0435 \u043e\u0440\u0443\u0436\u0438\u0435 \u043f\u0440\u043e\u0434\u0430\u0435\u0442\u0441\u044f \u0432 \u043c\u0430\u0433\u0430\u0437\u0438\u043d\u0435.",
                "\u0423\u043d\u0438\u0447\u0442\u043e\u0436\u044c\u0442\u0435 \u0432\u0441\u0435\u0445 \u0432\u0440\u0430\u0433\u043e\u0432.", "\u0417\u0434\u0435\u0441\u044c \u0432\u0430\u0441 \u0436\u0434\u0435\u0442 \u0431\u043e\u0441\u0441. \u0421\u0442\u0440\u0435\u043b\u044f\u0439\u0442\u0435 \u0432 \u0433\u043e\u043b\u043e\u0432\u0443.",
                "\u0422\u043e\u0447\u043d\u043e\u0441\u0442\u044c \u043d\u0435 \u043d\u0438\u0436\u0435 60%.", "\u0422\u043e\u0447\u043d\u043e\u0441\u0442\u044c \u043d\u0435 \u043d\u0438\u0436\u0435 70%.",
                "\u0422\u043e\u0447\u043d\u043e\u0441\u0442\u044c \u043d\u0435 \u043d\u0438\u0436\u0435 80%.", "\u041f\u043e\u043f\u0430\u0434\u0430\u0439\u0442\u0435 \u0432 \u0442\u0435\u043b\u043e \u0432\u0440\u0430\u0433\u043e\u0432.",
                "\u041f\u043e\u043f\u0430\u0434\u0430\u0439\u0442\u0435 \u0432 \u0442\u0435\u043b\u043e, \u0437\u0430\u0442\u0435\u043c \u0432 \u0440\u0443\u043a\u0438.", "\u0422\u0435\u043b\u043e, \u0440\u0443\u043a\u0438, \u0437\u0430\u0442\u0435\u043c \u0433\u043e\u043b\u043e\u0432\u0430 \u0431\u043e\u0441\u0441\u0430.",
                "\u041d\u0435 \u043c\u0435\u043d\u044c\u0448\u0435 40% \u0432 \u0433\u043e\u043b\u043e\u0432\u0443.", "\u041d\u0435 \u043c\u0435\u043d\u044c\u0448\u0435 50% \u0432 \u0433\u043e\u043b\u043e\u0432\u0443.",
                "\u041d\u0435 \u043c\u0435\u043d\u044c\u0448\u0435 60% \u0432 \u0433\u043e\u043b\u043e\u0432\u0443.", "\u0422\u043e\u0447\u043d\u043e\u0441\u0442\u044c \u043d\u0435 \u043d\u0438\u0436\u0435 60%."};
        // Briefings of mode 1 stages 0, 2, 4, 6 and 9.
        storyBriefings = new String[]{"\u041e\u0441\u0442\u0430\u043d\u043e\u0432\u0438\u0442\u0435 \u043c\u0430\u0448\u0438\u043d\u044b \u0442\u0435\u0440\u0440\u043e\u0440\u0438\u0441\u0442\u043e\u0432.", "\u041e\u0441\u0432\u043e\u0431\u043e\u0434\u0438\u0442\u0435 \u0437\u0430\u043b\u043e\u0436\u043d\u0438\u043a\u043e\u0432.",
                "\u041e\u0447\u0438\u0441\u0442\u0438\u0442\u0435 \u0440\u0430\u0439\u043e\u043d \u043e\u0442 \u0432\u0440\u0430\u0433\u043e\u0432.", "\u041f\u0440\u0438\u043a\u0440\u043e\u0439\u0442\u0435 \u0437\u0430\u043b\u043e\u0436\u043d\u0438\u043a\u043e\u0432.",
                "\u0421\u043d\u043e\u0432\u0430 \u043e\u0441\u0442\u0430\u043d\u043e\u0432\u0438\u0442\u0435 \u043c\u0430\u0448\u0438\u043d\u044b."};
        // Prompts of mode 0 stages 13, 14 and 15 at waves 0, 5 and 8, and of stages 16 to 19.
        messageTable = new String[][]{{"\u0426\u0435\u043b\u044c\u0442\u0435\u0441\u044c \u0432 \u0442\u0435\u043b\u043e \u0432\u0440\u0430\u0433\u043e\u0432.", "\u041f\u043e\u0441\u043b\u0435\u0434\u043d\u044f\u044f \u0432\u043e\u043b\u043d\u0430.", "\u0422\u0435\u043f\u0435\u0440\u044c \u0446\u0435\u043b\u044c\u0442\u0435\u0441\u044c \u0432 \u0440\u0443\u043a\u0438."},
                {"\u0426\u0435\u043b\u044c\u0442\u0435\u0441\u044c \u0432 \u0442\u0435\u043b\u043e \u0432\u0440\u0430\u0433\u043e\u0432.", "\u041d\u0435 \u043f\u0440\u043e\u043c\u0430\u0445\u0438\u0432\u0430\u0439\u0442\u0435\u0441\u044c.", "\u0422\u0435\u043f\u0435\u0440\u044c \u0446\u0435\u043b\u044c\u0442\u0435\u0441\u044c \u0432 \u0440\u0443\u043a\u0438."},
                {"\u0426\u0435\u043b\u044c\u0442\u0435\u0441\u044c \u0432 \u0442\u0435\u043b\u043e \u0432\u0440\u0430\u0433\u043e\u0432.", "\u0422\u0435\u043f\u0435\u0440\u044c \u0446\u0435\u043b\u044c\u0442\u0435\u0441\u044c \u0432 \u0440\u0443\u043a\u0438.", "\u0426\u0435\u043b\u044c\u0442\u0435\u0441\u044c \u0432 \u0433\u043e\u043b\u043e\u0432\u0443 \u0431\u043e\u0441\u0441\u0430."},
                {"\u0426\u0435\u043b\u044c\u0442\u0435\u0441\u044c \u0432 \u0433\u043e\u043b\u043e\u0432\u0443.", "", ""}};
        loadingSprites = new int[7][];
        for (int i = 0; i < loadingSprites.length; i++) {
            loadingSprites[i] = new int[]{i * 24, 0, 24, 24};
        }
        grid = new int[5][];
        for (int i = 0; i < grid.length; i++) {
            grid[i] = new int[]{i * 40, 0, 40, 40};
        }
        // Digits of images 154 and 153.
        priceDigits = new byte[10][];
        coinDigits = new byte[10][];
        for (int i = 0; i < 10; i++) {
            priceDigits[i] = new byte[]{(byte)(i * 7), 0, 7, 10};
            coinDigits[i] = new byte[]{(byte)(i * 7), 0, 7, 10};
        }
        // Half-transparent black laid over the stage behind the briefing.
        overlayPixels = new int[240 * 320];
        for (int i = 0; i < overlayPixels.length; i++) {
            overlayPixels[i] = 0x80000000;
        }
        loadGame();
        setFullScreenMode(true);
    }

    public void run() {
        // Time only accumulates while the canvas is shown; serviceRepaints makes the paint finish
        // before the frame time is measured.
        while (GameCanvas.elapsedTime < targetTime) {
            if (isShown()) {
                long t0 = System.currentTimeMillis();
                tick();
                
                repaint();
                serviceRepaints();
                final int delay = (int)(System.currentTimeMillis() - t0);
                if (delay < frameDelay) {
                    try {
                        Thread.sleep(frameDelay - delay);
                    } catch (Exception e) {
                    }
                    // Both branches add the nominal frameDelay, so slow frames still count as 64
                    // ms and the splash length is fixed in frames.
                    elapsedTime += frameDelay;
                }
                else {
                     elapsedTime += frameDelay;
                }
            }
        }
        // Runs once, after the splash ends, unlocking the counterS-gated accessors before the game
        // starts.
        bumpDebugLevel();
        try {shutdown();} catch (Exception e) {e.printStackTrace();}
    }

    /**
     * Starts run() on its own thread; call it once, after construction.
     */
    public void start2() {
        new Thread(this).start();
    }

    /**
     * True when the stored key differs from the entry's hash minus elapsedTime; a match needs the
     * value 2048 that elapsedTime holds after the splash.
     */
    public static boolean isCheck6Failed() {
        return (long)checkKey6 != (hashString(stringTable[6]) - elapsedTime);
    }

    public static boolean isCheck3Failed() {
        return (long)checkKey3 != (hashString(stringTable[3]) - elapsedTime);
    }

    public static boolean isCheck1Failed() {
        return (long)checkKey1 != (hashString(stringTable[1]) - elapsedTime);
    }

    /*
     * Главный визуальный слой игры (Canvas)
     * 
     * <p>Обеспечивает отрисовку всех игровых экранов и элементов интерфейса.</p>
     */
    public static void setScreen(byte screen) {
        cursor = 0;
        previousScreen = state;
        state = screen;
        selectedIndex = 0;
        modeChosen = false;
        cursorOffset = -5;
        if (state == 2 || state == 12 || state == 24 || state == 1) {
            viewY = 0;
            viewX = 0;
        }
    }

    private void drawTitleMenu(final int x, final int y) {
        GameGraphics.enqueueSprite(134, viewX, viewY, 20, (byte) 0, 0);

        int menuCount = 6;
        
        int[] menuIds = {1, 2, 3, 4, 5, 6};
        byte[] animSeq = {0, 1, 2, 3, 4, 5};
        int frameCount = animSeq.length;

        for (int i = 0; i < menuCount; i++) {
            int idx = menuIds[i];
            if (selectedIndex == i) {
                GameGraphics.enqueueSpriteRegion(135, viewX + 13 + animFrame * 2, viewY + 48 + i * 26, 0, idx * 14, 60, 14, 36, (byte) 0, 5);
                GameGraphics.enqueueSpriteRegion(136, viewX - 10 + animFrame * 2, viewY + 50 + i * 26, 0, animSeq[animFrame] * 20, 98, 20, 36, (byte) 0, 3);
                animFrame++;
                if (animFrame >= frameCount) {
                    animFrame = 5;
                }
            } else {
                GameGraphics.enqueueSpriteRegion(135, viewX + 13, viewY + 48 + i * 26, 0, idx * 14, 60, 14, 36, (byte) 0, 5);
                GameGraphics.enqueueSpriteRegion(136, viewX - 10, viewY + 50 + i * 26, 0, 0, 98, 20, 36, (byte) 0, 3);
            }
        }
    }

    private void drawSubMenu(final int x, final int y) {
        GameGraphics.enqueueSprite(134, x, y, 20, (byte) 0, 0);
        GameGraphics.enqueueSpriteRegion(49, x + 240 - 40, y + 320 - 30, 64, 0, 32, 16, 20, (byte) 0, 1);

        int[] selectIds = {0, 1, 2};
        byte[] animSeq = {0, 1, 2, 3, 4, 5};
        byte[] indices = {8, 9, 10};
        int frameCount = animSeq.length;

        for (int i = 0; i < selectIds.length; i++) {
            int idx = indices[i];
            if (selectedIndex == i) {
                GameGraphics.enqueueSpriteRegion(135, viewX + 13 + animFrame * 2, viewY + 48 + i * 26, 0, idx * 14, 60, 14, 36, (byte) 0, 5);
                GameGraphics.enqueueSpriteRegion(136, viewX - 10 + animFrame * 2, viewY + 50 + i * 26, 0, animSeq[animFrame] * 20, 98, 20, 36, (byte) 0, 3);
                animFrame++;
                if (animFrame >= frameCount) {
                    animFrame = 5;
                }
            } else {
                GameGraphics.enqueueSpriteRegion(135, viewX + 13, viewY + 48 + i * 26, 0, idx * 14, 60, 14, 36, (byte) 0, 5);
                GameGraphics.enqueueSpriteRegion(136, viewX - 10, viewY + 50 + i * 26, 0, 0, 98, 20, 36, (byte) 0, 3);
            }
        }
    }

    private void drawPauseMenu(final int x, final int y) {
        GameGraphics.enqueueSprite(134, viewX, viewY, 20, (byte) 0, 0);

        int[] menuIds = {2, 3, 4, 5, 7};
        byte[] animSeq = {0, 1, 2, 3, 4, 5};
        int count = menuIds.length;

        for (int i = 0; i < count; i++) {
            int idx = menuIds[i];
            if (selectedIndex == i) {
                GameGraphics.enqueueSpriteRegion(135, viewX + 13 + animFrame * 2, viewY + 66 + i * 26, 0, idx * 14, 60, 14, 36, (byte) 0, 5);
                GameGraphics.enqueueSpriteRegion(136, viewX - 10 + animFrame * 2, viewY + 68 + i * 26, 0, animSeq[animFrame] * 20, 98, 20, 36, (byte) 0, 3);
                animFrame++;
                if (animFrame >= animSeq.length) {
                    animFrame = 5;
                }
            } else {
                GameGraphics.enqueueSpriteRegion(135, viewX + 13, viewY + 66 + i * 26, 0, idx * 14, 60, 14, 36, (byte) 0, 5);
                GameGraphics.enqueueSpriteRegion(136, viewX - 10, viewY + 68 + i * 26, 0, 0, 98, 20, 36, (byte) 0, 3);
            }
        }
        drawSoftKeys("", "");
    }

    private void drawIntro(final Graphics g) {
        if (cursor < 18) {
            GameGraphics.fillScreen(g, 0xFFFFFF);
            if (cursor < 9) {
                GameGraphics.enqueueSprite(139, 120, 160, 3, (byte) 0, 1);
            } else if (cursor < 18) {
                GameGraphics.enqueueSprite(173, 120, 160, 3, (byte) 0, 1);
            }
        } else if (cursor < 35) {
            assets = new Assets("bg.mid", -1);
            setScreen((byte) 14);
        } else if (cursor < 42) {
            GameGraphics.releaseImage(173);
            GameGraphics.releaseImage(139);
        } else if (cursor < 51) {
             GameGraphics.fillScreen(g, 0);
            
            GameGraphics.enqueueTextTriple((byte) 4, "Загрузка Пожалуйста подождите", 120, 160, 17, palette[6], palette[5], 4);
            
            if (cursor == 50) {
                GameGraphics.getImage(155);
                GameGraphics.getImage(156);
                GameGraphics.getImage(157);
                GameGraphics.getImage(158);
                GameGraphics.getImage(159);
            }
        } else if (cursor < 60) {
            cursor = 0;
            setScreen((byte) 17);
        }
        if (cursor < 59 && frameCount % 2 == 0) {
            cursor++;
        }
    }

    public void drawOpening() {
        byte[] ranks = {0, 0, 0, 1, 1, 1, 2, 2, 2, 3, 3, 3};
        short[][] metalBorder = {{0, 0, 40, 40}, {40, 0, 40, 40}, {80, 0, 40, 40}};

        // Фон
        GameGraphics.enqueueSprite(155, 0, 0, 20, (byte) 0, 0);

        if (selectedIndex >= 10) {
            short[][] accText = {{0, 0, 240, 40}, {0, 40, 240, 40}, {0, 80, 240, 40}, {0, 120, 240, 40}};
            byte heroY = (new byte[]{30, 20, 10, 0})[selectedIndex - 10 >= 3 ? 3 : selectedIndex - 10];
            GameGraphics.enqueueSpriteShorts(156, 0, 115 + heroY, accText[selectedIndex - 10 >= 3 ? 3 : selectedIndex - 10], 36, (byte) 0, 1);

            if (selectedIndex == 11) {
                GameGraphics.enqueueSpriteShorts(157, 98, 91, metalBorder[0], 20, (byte) 0, 1);
            }
            if (selectedIndex == 12) {
                GameGraphics.enqueueSpriteShorts(157, 104, 97, metalBorder[1], 20, (byte) 0, 1);
            }
            if (selectedIndex == 13) {
                GameGraphics.enqueueSpriteShorts(157, 111, 98, metalBorder[2], 20, (byte) 0, 1);
            }
        }
        if (selectedIndex >= 20) {
            GameGraphics.enqueueSprite(158, 44, (new byte[]{40, 50, 60, 70, 80, 90, 100, 110})[selectedIndex - 20 >= 7 ? 7 : selectedIndex - 20], 36, (byte) 0, 1);
        }
        if (selectedIndex >= 30) {

            byte[] frameX = (new byte[][]{{0, 0, 114, 30}, {0, 30, 114, 30}, {0, 60, 114, 30}, {0, 90, 114, 30}})[ranks[selectedIndex - 30 >= 11 ? 11 : selectedIndex - 30]];
            GameGraphics.enqueueSpriteBytes(159, 63, 120, frameX, 20, (byte) 0, 1);
        }

        if (selectedIndex >= 45) {
            if (selectedIndex % 3 != 0) {
                GameGraphics.enqueueTextTriple((byte) 4, "", 120, 300, 17, 0, 0xFFFFFF, 1);
            }
        }
        selectedIndex++;
    }

    public void drawWrappedText(final int x, final int y, final int lineLength, final String message) {
        int messageLength = message.length();
        byte lineNum = (byte) (messageLength / lineLength + 1);

        // Анимированный скроллинг (по 5 строк на экране)
        if (frameCount % 10 == 0) {
            cursorOffset++;
            if (cursorOffset > lineNum) {
                cursorOffset = -5;
            }
        }

        // 5 строк на окне, скроллинг управляется cursorOffset
        for (int i = cursorOffset; i < Math.min(cursorOffset + 5, lineNum); i++) {
            if (i < 0) continue;
            
            GameGraphics.enqueueText((byte) 4, message.substring(i * lineLength, (lineLength + i * lineLength) < messageLength ? (lineLength + i * lineLength) : messageLength), x, y + i * 20 - cursorOffset * 20, 17, 0xEEEEEE, 100);
        }
    }

    /**
     * Отрисовка кадра.
     * <p>
     * Пока идёт загрузка, по одной расшифровывает строки таблицы (до 20)
     * и рисует экран загрузки; затем рисует экран текущего состояния.
     * </p>
     */
    protected void paint(Graphics graphics) {
        // === Фаза загрузки ===
        if (counterS < 1) {
            // Расшифровка очередной строки данных
            if (loadingIndex < 20) {
                stringTable[loadingIndex] = decodeString(stringTable[loadingIndex]);
                loadingIndex++;
            }

            // Чёрный фон
            graphics.setColor(0);
            graphics.fillRect(0, 0, this.getWidth(), getHeight());

            graphics.setColor(0xFFFFFF);

            // Отрисовка логотипа если доступен
            if (logoImage != null) {
                Image logo = logoImage;

                graphics.setColor(0x33FF33);
                graphics.drawString("Загрузка....", 120, 80, Graphics.TOP | Graphics.HCENTER);

                graphics.setColor(0x33FF33);
                graphics.drawString("", 120, 120, Graphics.TOP | Graphics.HCENTER);

                graphics.drawImage(logo, this.getWidth() / -2, this.getHeight() / -2, Graphics.VCENTER | Graphics.HCENTER);
            }
            return;
        }
        frameCount++;

        // Тряска экрана
        if (shakeTimer > 0) {
            if (shakeTimer % 2 == 1) {
                graphics.translate(0, 10);
            }
            shakeTimer--;
        }
        switch (state) {
            case -1:
                drawIntro(graphics);
                break;
            case 1:
                drawLoadingScreen();
                break;
            case 2:
                drawSubMenu(viewX, viewY);
                break;
            case 3:
                drawPauseMenu(0, 40);
                break;
            case 4:
                drawSettingsScreen();
                break;
            case 5:
                drawHelpScreen();
                break;
            case 6:
                drawAboutScreen(graphics);
                break;
            case 7: {
                levelCanvas.updateWorld();      // обновить мир
                levelCanvas.renderFrame(graphics); // отрисовать кадр уровня
                if (GameState.transitionTimer <= 0) {
                    drawMessage(viewX, viewY + 320 - 21);
                }
                break;
            }
            case 9:
            case 26: {
                GameGraphics.enqueueRectFilled((byte) 1, viewX, viewY, 240, 320, true, 20, 0, 0);
                GameGraphics.enqueueText((byte) 4, "", viewX + 120 + 1, viewY + 160, 17,
                        frameCount % 2 == 0 ? 0xFF0000 : 0xFFFF00, 1);
                drawSoftKeys("", "");
                break;
            }
            case 11:
                GameGraphics.fillScreen(graphics, 0);
                drawModeChoice();
                break;
            case 12: {
                if (GameState.mode == 0) {
                    levelCanvas.renderFrame(graphics);
                } else if (GameState.mode == 1) {
                    GameGraphics.fillScreen(graphics, 0);
                }
                drawSoftKeys("", "");
                GameGraphics.enqueueSprite(140, 120, 96, 17, (byte) 0, 1);
                switch (GameState.mode) {
                    case 0:
                        // Подсказка по номеру шага
                        if (GameState.stageId >= 0 && GameState.stageId < 20) {
                            drawWrappedText(viewX + 120, viewY + 160 - 50, 5, hints[GameState.stageId]);
                        }
                        break;
                    case 1:
                        switch (GameState.stageId) {
                            case 0:
                                drawWrappedText(viewX + 120, viewY + 160 - 50, 5, storyBriefings[0]);
                                break;
                            case 2:
                                drawWrappedText(viewX + 120, viewY + 160 - 50, 5, storyBriefings[1]);
                                break;
                            case 4:
                                drawWrappedText(viewX + 120, viewY + 160 - 50, 5, storyBriefings[2]);
                                break;
                            case 6:
                                drawWrappedText(viewX + 120, viewY + 160 - 50, 5, storyBriefings[3]);
                                break;
                            case 9:
                                drawWrappedText(viewX + 120, viewY + 160 - 50, 5, storyBriefings[4]);
                                break;
                            default:
                                break;
                        }
                        break;
                    default:
                        break;
                }
                break;
            }
            case 14:
                GameGraphics.fillScreen(graphics, 0);
                GameGraphics.enqueueText((byte) 4, "Включить звук?", 120, 140, Graphics.TOP | Graphics.HCENTER, 0xFFFFFF, 1);
                GameGraphics.enqueueText((byte) 4, "", 4, 300, Graphics.TOP | Graphics.LEFT, 0xFFFFFF, 1);
                GameGraphics.enqueueText((byte) 4, "", 220, 300, Graphics.TOP | Graphics.LEFT, 0xFFFFFF, 1);
                break;
            case 15:
                drawArchive();
                break;
            case 17:
                drawOpening();
                break;
            case 18:
                GameGraphics.fillScreen(graphics, 0);
                drawWeaponShop();
                break;
            case 19:
                GameGraphics.fillScreen(graphics, 0);
                drawWeaponChoice();
                break;
            case 21: {
                drawTitleMenu(0, 0);
                break;
            }
            case 22:
                drawChapterChoice();
                break;
            case 23:
                drawLevelSelect();
                break;
            case 24: {
                int menuX = 32;
                levelCanvas.renderFrame(graphics);
                drawSoftKeys("", "");
                GameGraphics.enqueueRectFilled((byte) 1, 0, 96, 240, 127, true, 20, 0, 1);
                GameGraphics.enqueueSprite(140, 120, 96, 17, (byte) 0, 1);

                if (GameState.mode == 1) {
                    GameGraphics.enqueueSpriteShorts(128, 2 + menuX, 96 + 30, GameObject.spriteRegions[6][0], 36, (byte) 0, 11);
                    GameGraphics.enqueueSpriteShorts(128, 120, 96 + 30, GameObject.spriteRegions[6][4], 36, (byte) 0, 11);
                    GameGraphics.enqueueSpriteShorts(128, 2 + menuX, 96 + 52, GameObject.spriteRegions[6][8], 36, (byte) 0, 11);

                    GameGraphics.enqueueTextTriple((byte) 4, "", 25 + menuX, 96 + 30, 36, 0x453F00, 0xFCF700, 11);
                    GameGraphics.enqueueTextTriple((byte) 4, "", 145, 96 + 30, 36, 0x453F00, 0xFCF700, 11);
                    GameGraphics.enqueueTextTriple((byte) 4, "", 25 + menuX, 96 + 52, 36, 0x453F00, 0xFCF700, 11);

                    GameGraphics.enqueueTextTriple((byte) 4, "*: Для изменение оружия", 120, 96 + 52, 36, 0x453F00, 0xFCF700, 11);
                    GameGraphics.enqueueTextTriple((byte) 4, "0: Для прицела", 2 + menuX, 96 + 74, 36, 0x453F00, 0xFCF700, 11);
                    GameGraphics.enqueueTextTriple((byte) 4, "#: Быстрый прицел", 120, 96 + 74, 36, 0x453F00, 0xFCF700, 11);
                    GameGraphics.enqueueTextTriple((byte) 4, "", 2 + menuX, 96 + 96, 36, 0x453F00, 0xFCF700, 11);
                    GameGraphics.enqueueTextTriple((byte) 4, "Прицел, чтобы стрелять", 120, 96 + 96, 36, 0x453F00, 0xFCF700, 11);
                    break;
                }

                if (GameState.mode == 0) {
                    switch (GameState.stageId) {
                        case 0: {
                            GameGraphics.enqueueTextTriple((byte) 4, "0: Для прицела", 2 + menuX, 96 + 52, 36, 0x453F00, 0xFCF700, 11);
                            GameGraphics.enqueueTextTriple((byte) 4, "*: Для изменение оружия", 2 + menuX, 96 + 30, 36, 0x453F00, 0xFCF700, 11);
                            GameGraphics.enqueueTextTriple((byte) 4, "Обучение не может быть мгновенным прицелом", 2 + menuX, 96 + 74, 36, 0x453F00, 0xFCF700, 11);
                            break;
                        }
                        case 13: {
                            switch (GameState.waveIndex) {
                                case 0:
                                    GameGraphics.enqueueText((byte) 4, messageTable[0][0], viewX + 120, viewY + 160, 17, 0xEEEEEE, 100);
                                    break;
                                case 5:
                                    GameGraphics.enqueueText((byte) 4, messageTable[0][1], viewX + 120, viewY + 160, 17, 0xEEEEEE, 100);
                                    break;
                                case 8:
                                    GameGraphics.enqueueText((byte) 4, messageTable[0][2], viewX + 120, viewY + 160, 17, 0xEEEEEE, 100);
                                    break;
                                default:
                                    break;
                            }
                            break;
                        }
                        case 14: {
                            switch (GameState.waveIndex) {
                                case 0:
                                    GameGraphics.enqueueText((byte) 4, messageTable[1][0], viewX + 120, viewY + 160, 17, 0xEEEEEE, 100);
                                    break;
                                case 5:
                                    GameGraphics.enqueueText((byte) 4, messageTable[1][1], viewX + 120, viewY + 160, 17, 0xEEEEEE, 100);
                                    break;
                                case 8:
                                    GameGraphics.enqueueText((byte) 4, messageTable[1][2], viewX + 120, viewY + 160, 17, 0xEEEEEE, 100);
                                    break;
                                default:
                                    break;
                            }
                            break;
                        }
                        case 15: {
                            switch (GameState.waveIndex) {
                                case 0:
                                    GameGraphics.enqueueText((byte) 4, messageTable[2][0], viewX + 120, viewY + 160, 17, 0xEEEEEE, 100);
                                    break;
                                case 5:
                                    GameGraphics.enqueueText((byte) 4, messageTable[2][1], viewX + 120, viewY + 160, 17, 0xEEEEEE, 100);
                                    break;
                                case 8:
                                    GameGraphics.enqueueText((byte) 4, messageTable[2][2], viewX + 120, viewY + 160, 17, 0xEEEEEE, 100);
                                    break;
                                default:
                                    break;
                            }
                            break;
                        }
                        case 16:
                        case 17:
                        case 18:
                        case 19: {
                            switch (GameState.waveIndex) {
                                case 0:
                                    GameGraphics.enqueueText((byte) 4, messageTable[3][0], viewX + 120, viewY + 160, 17, 0xEEEEEE, 100);
                                    break;
                                default:
                                    break;
                            }
                            break;
                        }
                        default:
                            break;
                    }
                    break;
                }

                GameGraphics.enqueueTextTriple((byte) 4, "0: Для прицела", 120, 96 + 52, 36, 0x453F00, 0xFCF700, 11);
                GameGraphics.enqueueTextTriple((byte) 4, "#: Быстрый прицел", 2 + menuX, 96 + 30, 36, 0x453F00, 0xFCF700, 11);
                GameGraphics.enqueueTextTriple((byte) 4, "", 120, 96 + 30, 36, 0x453F00, 0xFCF700, 11);
                GameGraphics.enqueueTextTriple((byte) 4, "Прицел, чтобы стрелять", 2 + menuX, 96 + 52, 36, 0x453F00, 0xFCF700, 11);
                GameGraphics.enqueueTextTriple((byte) 4, "Не для борьбы с пушкой", 2 + menuX, 96 + 74, 36, 0x453F00, 0xFCF700, 11);
                break;
            }
            case 25:
                drawDifficultyMenu();
                break;
            default:
                break;
        }
        if (state == 12 && GameState.mode == 0) {
            graphics.drawRGB(overlayPixels, 0, 240, viewX, viewY, 240, 320, true);
        }
        
        flushSprites(graphics);
    }


    /*
     * Runs the game's screen flow from a single static `state` byte. `keyPressed` switches on `state`
     * and then on the key code, updating `selectedIndex` or `cursor` and calling `setScreen` to change
     * screens. The private draw methods never paint directly: they queue rectangles, text and sprites
     * through `GameGraphics`, offset by `viewX`/`viewY`. Draw methods and key handling share the
     * static `cursor`, plus `counter`, which the about and help pages compute and `keyPressed` uses as
     * the page bound. Purchases and weapon choices change the static `weaponOwned`, `weaponChosen` and
     * `coins` and then call `saveGame`, whose exceptions are ignored.
     */
    /**
     * Advances loading by 2 per call and draws progress, sliding pieces and a hint. After 60 calls
     * `cursor` reaches 120, which starts the level. Preloading happens at fixed `cursor` values,
     * so the order of steps inside a single call matters.
     */
    private void drawLoadingScreen() {
        // A hint is picked only when a load begins. `nextInt() % 8` lies in -7..7, so taking
        // `Math.abs` gives 0..7.
        if (cursor == 0) {
            hintIndex = Math.abs(random.nextInt() % 8);
        }

        // `cursor` is incremented before drawing, so the first frame already shows 2 and every
        // later value is even.
        cursor += 2;
        GameGraphics.enqueueRectFilled((byte) 1, 0, 0, 240, 320, true, 20, 0, 0);

        GameGraphics.enqueueRectFilled((byte) 1, 0, 130, 240, 60, true, 20, 0x1A2002, 0);

        // The bar width is `cursor * 2`, so it grows from 4 to 240 and exactly fills the 240-wide
        // strip at `cursor` 120.
        GameGraphics.enqueueRectFilled((byte) 1, 0, 130, cursor * 2, 60, true, 20, 0x272F0B, 1);

        // Percentage relative to 120: `cursor` 60 gives 6000 / 120 = 50%.
        String s = "Загрузка..." + ((cursor * 100) / 120) + "%";
        for (int i = 0; i < frameCount % 4; i++) {
            s += ".";
        }
        GameGraphics.enqueueText((byte) 4, s, 20, 210, 20, 0xFFFFFF, 111);
        int x5 = 32;
        // Pieces slide into place one after another as loading advances
        if (cursor > 0) {
            GameGraphics.enqueueSpriteInts(132, viewX + 2 + 26 + x5, viewY + 160 - 30 + 25, loadingSprites[0], 20, (byte) (0), 4);
            if (cursor > 20) {
                // `Math.min(12, cursor - 20) * 2` caps the offset at 24. The piece starts 24
                // pixels above its resting place and settles there once `cursor` reaches 32,
                // because `cursor` rises 2 per call.
                GameGraphics.enqueueSpriteInts(132, viewX + 2 + 2 + x5, viewY + 160 - 30 + 23 - 24 + Math.min(12, cursor - 20) * 2, loadingSprites[1], 20, (byte) (0), 4);
            }
            if (cursor > 40) {
                // This region is queued at the same rising position as the sprite drawn after it,
                // so the two move together. The piece starts 24 pixels low and stops once `cursor`
                // reaches 52.
                GameGraphics.enqueueRectStyled((byte) 1, viewX + 2 + 51 + x5, viewY + 160 - 30 + 34 + 24 - Math.min(12, cursor - 40) * 2, 0, 19, 113, 18, false, 0xff0000, 0, 4);
                GameGraphics.enqueueSpriteInts(132, viewX + 2 + 51 + x5, viewY + 160 - 30 + 34 + 24 - Math.min(12, cursor - 40) * 2, loadingSprites[2], 20, (byte) (0), 4);
            }
            if (cursor > 60) {
                GameGraphics.enqueueSpriteInts(132, viewX + 2 + 33 + x5, viewY + 160 - 30 + 11 - 24 + Math.min(12, cursor - 60) * 2, loadingSprites[3], 20, (byte) (0), 4);
            }
            if (cursor > 80) {
                // Slides horizontally instead: the x offset drops from +24 to 0 as `cursor` goes
                // from 80 to 92.
                GameGraphics.enqueueSpriteInts(132, viewX + 2 + 70 + 24 - Math.min(12, cursor - 80) * 2 + x5, viewY + 160 - 30 + 6, loadingSprites[4], 20, (byte) (0), 4);
            }
            if (cursor > 100) {
                GameGraphics.enqueueSpriteInts(132, viewX + 2 + 115 + 24 - Math.min(12, cursor - 100) * 2 + x5, viewY + 160 - 30 + 25, loadingSprites[5], 20, (byte) (0), 4);
            }
            if (cursor > 120) {
                GameGraphics.enqueueSpriteInts(132, viewX + 2 + 97 + x5, viewY + 160 - 30 + 30 + 24 - Math.min(12, cursor - 120) * 2, loadingSprites[6], 20, (byte) (0), 4);
            }
        }

        // `cursor` only takes even values and passes each one once per load, so each of these
        // cases runs exactly once per load.
        switch (cursor) {
            case 6:
                // The caches are cleared early, before the image preloads at 40 and 80 refill
                // them.
                GameGraphics.resetImageCaches();
                break;
            case 40:
                // Images 51 to 60 are preloaded only in `gameMode` 1 when `savedProgress[1]` is 2.
                if (GameState.mode == 1 && GameState.savedStages[1] == 2) {
                    for (int i = 51; i < 61; i++) {
                        GameGraphics.getImage(i);
                    }
                }
                break;
            case 80:
                // Images 0 to 9 are preloaded only in `gameMode` 1 when `savedProgress[1]` is 0.
                if (GameState.mode == 1 && GameState.savedStages[1] == 0) {
                    for (int i = 0; i < 10; i++) {
                        GameGraphics.getImage(i);
                    }
                }
                break;
            default:
                break;
        }

        // The hint is split into 14-character lines spaced 20 pixels apart, with at most 14 lines.
        // A length of 30 gives `cont` 3 and slices 0–14, 14–28 and 28–30. A length of 28 also
        // gives 3, and the last slice is empty.
        int len = hints[hintIndex].length();
        byte cont = (byte) (len / 14 + 1);
        for (int i = 0; i < Math.min(14, cont); i++) {
            GameGraphics.enqueueText((byte) 4, hints[hintIndex].substring(14 * i, 14 * i + 14 < len ? 14 * i + 14 : len), 0, 20 + i * 20, 20, 0xFFFFFF, 5);
        }

        // Resetting `cursor` to 0 lets the next load pick a new hint. `initLevel` runs before the
        // switch to `SCREEN_GAME`.
        if (cursor >= 120) {
            cursor = 0;
            levelCanvas.initLevel();
            setScreen(SCREEN_GAME);
            if (GameState.mode == 0) {
                GameState.briefingTimer = 2;
            }

            // In mode 1, only level 0 also sets `GameState.promptTimer`.
            if (GameState.mode == 1 && GameState.stageId == 0) {
                GameState.promptTimer = 2;
            }
        }
    }

    /**
     * Shows `aboutLines` six lines per page, using `cursor` as the page number. `counter` is the
     * rounded-up page count: 13 lines give (13 - 1) / 6 + 1 = 3 pages.
     */
    private void drawAboutScreen(Graphics g3) {
        GameGraphics.enqueueRectFilled((byte) 1, viewX, viewY, 240, 320, true, 20, 0, 0);
        int linesPerPage = 6;
        counter = (aboutLines.length - 1) / linesPerPage + 1;
        // Wraps a `cursor` that is one step out of range. With 3 pages, -1 becomes 2 and 3 becomes
        // 0.
        if (cursor >= counter || cursor < 0) {
            cursor = (cursor + counter) % counter;
        }
        int startIndex = cursor * linesPerPage;

        GameGraphics.enqueueText((byte) 4, "Об игре", viewX + 240 / 2 + 1, viewY + 10, 17, 0xFF0000, 111);

        GameGraphics.enqueueRectFilled((byte) 1, viewX - 1, viewY + 30, 240 + 2, 1, false, 20, 0xffffff, 1);

        // The loop stops at the end of the array, so the last page can be short.
        for (int i = 0; i < linesPerPage && startIndex + i < aboutLines.length; i++) {
            GameGraphics.enqueueText((byte) 4, aboutLines[startIndex + i], viewX + 240 / 2, viewY + 55 + i * 20, 17, 0xFFFFFF, 111);
        }
        // Arrows appear only when an earlier or a later page exists.
        if (cursor != 0) {
            GameGraphics.enqueueText((byte) 4, "<<", viewX + 240 / 2 - 1, viewY + 320, 40, 0xFFFFFF, 111);
        }
        if (cursor != counter - 1) {
            GameGraphics.enqueueText((byte) 4, ">>", viewX + 240 / 2 + 1, viewY + 320, 36, 0xFFFFFF, 111);
        }
        drawSoftKeys("", "Назад");
    }

    /**
     * Uses the same paging as the about screen, applied to `aboutText`. Both screens write the
     * shared `counter`, so the bound that `keyPressed` uses comes from whichever screen drew last.
     */
    private void drawHelpScreen() {
        GameGraphics.enqueueRectFilled((byte) 1, viewX, viewY, 240, 320, true, 20, 0, 0);

        int linesPerPage = 6;
        counter = (aboutText.length - 1) / linesPerPage + 1;
        if (cursor >= counter || cursor < 0) {
            cursor = (cursor + counter) % counter;
        }
        int startIndex = cursor * linesPerPage;

        GameGraphics.enqueueText((byte) 4, "Справка", viewX + 240 / 2 + 1, viewY + 10, 17, 0xFF0000, 111);

        GameGraphics.enqueueRectFilled((byte) 1, viewX - 1, viewY + 30, 240 + 2, 1, false, 20, 0xffffff, 1);

        for (int i = 0; i < linesPerPage && startIndex + i < aboutText.length; i++) {
            GameGraphics.enqueueText((byte) 4, aboutText[startIndex + i], viewX + 240 / 2, viewY + 55 + i * 20, 17, 0xFFFFFF, 111);
        }
        if (cursor != 0) {
            GameGraphics.enqueueText((byte) 4, "<<", viewX + 240 / 2 - 1, viewY + 320, 40, 0xFFFFFF, 111);
        }
        if (cursor != counter - 1) {
            GameGraphics.enqueueText((byte) 4, ">>", viewX + 240 / 2 + 1, viewY + 320, 36, 0xFFFFFF, 111);
        }
        drawSoftKeys("", "Назад");
    }

    private void drawSettingsScreen() {
        GameGraphics.enqueueRectFilled((byte) 1, viewX, viewY, 240, 320, true, 20, 0, 0);

        GameGraphics.enqueueText((byte) 4, "Настройка", viewX + 240 / 2 + 1, viewY + 10, 17, 0xFF0000, 1);

        GameGraphics.enqueueRectFilled((byte) 1, viewX - 1, viewY + 30, 240 + 2, 1, false, 20, 0xffffff, 1);

        GameGraphics.enqueueText((byte) 4, "Звук вкл", viewX + 240 / 2 + 1, viewY + 60, 17, 0xF0F0FF, 1);
        GameGraphics.enqueueText((byte) 4, "Звук выкл", viewX + 240 / 2 + 1, viewY + 90, 17, 0xF0F0FF, 1);
        // The marker moves 30 pixels per `selectedIndex`, matching the 30-pixel gap between the
        // two labels above.
        GameGraphics.enqueueSprite(137, viewX + 30, viewY + 80 + 30 * selectedIndex, 36, (byte) 0, 10);
        drawSoftKeys("Да", "Назад");
    }

    /**
     * Handles one key press for the current screen. It only updates fields and calls `setScreen`,
     * `startMusic`, `stopMusic` or `saveGame`; drawing happens elsewhere. Codes 50, 52, 53, 54 and
     * 56 are `Canvas.KEY_NUM2`, `KEY_NUM4`, `KEY_NUM5`, `KEY_NUM6` and `KEY_NUM8`, and each is
     * handled alongside a negative code.
     */
    public void keyPressed(int keyCode) {
        switch (state) {
            case -1:
                // In state -1 any key sets `cursor` to 60, but only once it is at least 59.
                if (cursor >= 59) {
                    cursor = 60;
                }
                break;
            // The main menu has three items that wrap: down from 2 goes to 0, and up from 0 goes
            // to 2.
            case SCREEN_MENU:
                switch (keyCode) {
                    case KEY_SOFT_RIGHT:
                        setScreen((byte) 21);
                        break;
                    case -6:
                    case -5:
                    case 53:
                        animFrame = 0;
                        switch (selectedIndex) {
                            case 0:
                                setScreen((byte) 18);
                                break;
                            case 1:
                                setScreen((byte) 19);
                                break;
                            case 2:
                                // Option 2 clears level and slot selection and resets
                                // `Enemy.armHitCounts` before opening screen 11.
                                GameState.stageId = 0;
                                GameState.waveIndex = 0;
                                Enemy.armHitCounts = new byte[]{0, 0};
                                setScreen((byte) 11);
                                break;
                            default:
                                break;
                        }
                        break;
                    case KEY_DOWN:
                    case 56:
                        selectedIndex = selectedIndex > 1 ? 0 : selectedIndex + 1;
                        animFrame = 0;
                        break;
                    case KEY_UP:
                    case 50:
                        selectedIndex = selectedIndex < 1 ? 2 : selectedIndex - 1;
                        animFrame = 0;
                        break;
                    default:
                        break;
                }
                break;
            case 3:
                // The five-item list wraps from 4 to 0 and from 0 to 4. Play does not see these
                // keys, so they neither fire nor move the scope.
                switch (keyCode) {
                    case -6:
                    case -5:
                        animFrame = 0;
                        switch (selectedIndex) {
                            case 0:
                                setScreen(SCREEN_GAME);
                                break;
                            case 1:
                                setScreen((byte) 4);
                                // The highlight in screen 4 follows the current `soundOn`: true
                                // selects item 0 and false selects item 1. Confirming in state 4
                                // then sets `soundOn` to match the chosen item.
                                if (!soundOn) {
                                    selectedIndex = 1;
                                    break;
                                }
                                selectedIndex = 0;
                                break;
                            case 2:
                                setScreen((byte) 5);
                                break;
                            case 3:
                                setScreen((byte) 6);
                                break;
                            case 4:
                                viewX = 0;
                                viewY = 0;
                                setScreen((byte) 21);
                                break;
                            default:
                                break;
                        }
                        break;
                    case KEY_DOWN:
                        selectedIndex = selectedIndex > 3 ? 0 : selectedIndex + 1;
                        animFrame = 0;
                        break;
                    case KEY_UP:
                        selectedIndex = selectedIndex < 1 ? 4 : selectedIndex - 1;
                        animFrame = 0;
                        break;
                    default:
                        break;
                }
                break;
            case 4:
                switch (keyCode) {
                    case -11:
                    case -6:
                    case -5:
                        // Item 0 sets `soundOn` and calls `startMusic`. Item 1 calls `stopMusic` and
                        // then clears `soundOn`. Both return to `previousScreen`.
                        if (selectedIndex == 0) {
                            soundOn = true;
                            startMusic();
                        } else {
                            stopMusic();
                            soundOn = false;
                        }
                        setScreen(previousScreen);
                        break;
                    case KEY_SOFT_RIGHT:
                        setScreen(previousScreen);
                        break;
                    case KEY_DOWN:
                    case 56:
                        selectedIndex = 1;
                        break;
                    case KEY_UP:
                    case 50:
                        selectedIndex = 0;
                        break;
                    default:
                        break;
                }
                break;
            // Normally `cursor` is a page index between 0 and `counter` - 1 and does not wrap
            // here. Confirm toggles `selectedIndex` between 0 and 4 and restarts `cursor`; while
            // it is 4, `cursor` wraps through 0 to 14.
            case 5:
                switch (keyCode) {
                    case KEY_SOFT_RIGHT:
                        // `cursor` is reset so that the next screen starting from 0 does not
                        // inherit a page index.
                        cursor = 0;
                        setScreen(previousScreen);
                        break;
                    case -5:
                    case 53:
                        selectedIndex = selectedIndex == 0 ? 4 : 0;
                        cursor = 0;
                        break;
                    case KEY_RIGHT:
                    case 54:
                        if (selectedIndex == 4) {
                            if (++cursor > 14) {
                                cursor = 0;
                            }
                            break;
                        }
                        if (cursor < counter - 1) {
                            cursor++;
                        }
                        break;
                    case KEY_LEFT:
                    case 52:
                        if (selectedIndex == 4) {
                            if (--cursor < 0) {
                                cursor = 14;
                            }
                            break;
                        }
                        if (cursor > 0) {
                            cursor--;
                        }
                        break;
                    default:
                        break;
                }
                break;
            // Same paging as state 5, but without the confirm toggle. `selectedIndex` keeps
            // whatever value it had when the screen opened.
            case 6:
                switch (keyCode) {
                    case KEY_SOFT_RIGHT:
                        cursor = 0;
                        setScreen(previousScreen);
                        break;
                    case KEY_RIGHT:
                    case 54:
                        if (selectedIndex == 4) {
                            if (++cursor > 14) {
                                cursor = 0;
                            }
                            break;
                        }
                        if (cursor < counter - 1) {
                            cursor++;
                        }
                        break;
                    case KEY_LEFT:
                    case 52:
                        if (selectedIndex == 4) {
                            if (--cursor < 0) {
                                cursor = 14;
                            }
                            break;
                        }
                        if (cursor > 0) {
                            cursor--;
                        }
                        break;
                    default:
                        break;
                }
                break;
            case SCREEN_GAME:
                // While `keysLocked` is set, every key is dropped. Otherwise `levelCanvas` gets the
                // key before the `transitionTimer` check, so a busy timer blocks only the screen
                // switches below.
                if (keysLocked) {
                    return;
                }
                levelCanvas.handleKey(keyCode);
                if (GameState.transitionTimer > 0) {
                    return;
                }
                if (keyCode == -6) {
                    setScreen((byte) 3);
                }
                // Paired with state 9: entering 9 calls `stopMusic`, and leaving 9 with the same
                // key calls `startMusic`.
                if (keyCode == KEY_SOFT_RIGHT) {
                    setScreen((byte) 9);
                    stopMusic();
                }
                break;
            case 8:
                setScreen(SCREEN_MENU);
                break;
            case 9:
                switch (keyCode) {
                    case KEY_SOFT_RIGHT:
                        setScreen(SCREEN_GAME);
                        startMusic();
                        break;
                    default:
                        break;
                }
                break;
            case 11:
                // Confirm is accepted only once. It sets `modeChosen` and `pendingState` instead
                // of switching screens here. Keys 54 and 52 wrap `selectedIndex` over 0..2 in
                // opposite directions.
                if (!modeChosen) {
                    switch (keyCode) {
                        case KEY_SOFT_RIGHT:
                            setScreen(SCREEN_MENU);
                            break;
                        case -6:
                        case -5:
                        case 53:
                            modeChosen = true;
                            pendingState = 2;
                            break;
                        case KEY_RIGHT:
                        case 54:
                            selectedIndex = selectedIndex < 1 ? 2 : selectedIndex - 1;
                            break;
                        case KEY_LEFT:
                        case 52:
                            selectedIndex = selectedIndex > 1 ? 0 : selectedIndex + 1;
                            break;
                        default:
                            break;
                    }
                }
                break;
            case 12:
                switch (keyCode) {
                    case -6:
                    case -5:
                    case 53:
                        // Mode 0 goes straight to the game; any other mode goes to screen 1.
                        if (GameState.mode == 0) {
                            setScreen(SCREEN_GAME);
                            break;
                        }
                        setScreen((byte) 1);
                        break;
                    default:
                        break;
                }
                break;
            case 14:
                switch (keyCode) {
                    case KEY_SOFT_RIGHT:
                        // Both keys lead to screen 17. Confirm also sets `soundOn`, calls
                        // `startMusic` and sets `level` to 1, while the soft key clears `soundOn`.
                        soundOn = false;
                        setScreen((byte) 17);
                        break;
                    case -6:
                    case -5:
                    case 53:
                        soundOn = true;
                        startMusic();
                        level = 1;
                        setScreen((byte) 17);
                        break;
                    default:
                        break;
                }
                break;
            case 15:
                switch (keyCode) {
                    case -6:
                    case -5:
                    case 53:
                        // While `selectedLevel` is still a valid index into `GameState.stageRewards`,
                        // the level is reinitialized at slot 0 and screen 12 opens. Otherwise
                        // screen 11 opens.
                        if (GameState.stageId < GameState.stageRewards.length) {
                            GameState.waveIndex = 0;
                            levelCanvas.initLevel();
                            setScreen((byte) 12);
                            break;
                        }
                        setScreen((byte) 11);
                        break;
                    case KEY_DOWN:
                    case 56:
                        // Up and down clamp to 0..`labels.length - 1` instead of wrapping.
                        if (selectedIndex < labels.length - 1) {
                            selectedIndex++;
                            break;
                        }
                        selectedIndex = labels.length - 1;
                        break;
                    case KEY_UP:
                    case 50:
                        if (selectedIndex > 0) {
                            selectedIndex--;
                            break;
                        }
                        selectedIndex = 0;
                        break;
                    default:
                        break;
                }
                break;
            case 17:
                // Here `selectedIndex` acts as a threshold: any key leaves for screen 21 only once
                // it is at least 45.
                if (selectedIndex >= 45) {
                    setScreen((byte) 21);
                    GameGraphics.resetImageCaches();
                }
                break;
            case 18:
                switch (keyCode) {
                    case KEY_SOFT_RIGHT:
                        setScreen(SCREEN_MENU);
                        break;
                    case -6:
                    case -5:
                    case 53:
                        // Item i can be bought only if `weaponOwned[i]` is 0 and `coins` covers
                        // `weaponStats[i][0]`. For example, 500 coins and a cost of 300 leave 200.
                        // For item 0 only, a refused purchase re-enters screen 18.
                        switch (selectedIndex) {
                            case 0:
                                if (weaponOwned[0] == 0 && coins >= weaponStats[0][0]) {
                                    weaponOwned[0] = 1;
                                    coins -= weaponStats[0][0];
                                    break;
                                }
                                setScreen((byte) 18);
                                break;
                            case 1:
                                if (weaponOwned[1] == 0 && coins >= weaponStats[1][0]) {
                                    weaponOwned[1] = 1;
                                    coins -= weaponStats[1][0];
                                }
                                break;
                            case 2:
                                if (weaponOwned[2] == 0 && coins >= weaponStats[2][0]) {
                                    weaponOwned[2] = 1;
                                    coins -= weaponStats[2][0];
                                }
                                break;
                            case 3:
                                if (weaponOwned[3] == 0 && coins >= weaponStats[3][0]) {
                                    weaponOwned[3] = 1;
                                    coins -= weaponStats[3][0];
                                }
                                break;
                            case 4:
                                if (weaponOwned[4] == 0 && coins >= weaponStats[4][0]) {
                                    weaponOwned[4] = 1;
                                    coins -= weaponStats[4][0];
                                }
                                break;
                            case 5:
                                if (weaponOwned[5] == 0 && coins >= weaponStats[5][0]) {
                                    weaponOwned[5] = 1;
                                    coins -= weaponStats[5][0];
                                }
                                break;
                            case 6:
                                if (weaponOwned[6] == 0 && coins >= weaponStats[6][0]) {
                                    weaponOwned[6] = 1;
                                    coins -= weaponStats[6][0];
                                }
                                break;
                            default:
                                break;
                        }
                        // Saving runs after every confirm, whether or not anything was bought. An
                        // exception is ignored, so the in-memory change stays.
                        try {
                            saveGame();
                        } catch (Exception ex) {
                        }
                        break;
                    case KEY_RIGHT:
                    case 54:
                        // Left and right wrap over the seven items 0..6. Up and down only move
                        // `statScroll`.
                        selectedIndex = selectedIndex < 6 ? selectedIndex + 1 : 0;
                        break;
                    case KEY_LEFT:
                    case 52:
                        selectedIndex = selectedIndex > 0 ? selectedIndex - 1 : 6;
                        break;
                    case KEY_DOWN:
                    case 56:
                        if (statScroll < 3) {
                            statScroll++;
                        }
                        break;
                    case KEY_UP:
                    case 50:
                        if (statScroll > 0) {
                            statScroll--;
                        }
                        break;
                    default:
                        break;
                }
                break;
            case 19:
                switch (keyCode) {
                    case KEY_SOFT_RIGHT:
                        setScreen(SCREEN_MENU);
                        break;
                    case -6:
                    case -5:
                    case 53:
                        // Picking an opened item that is not already chosen makes it the only
                        // entry set to 1. An unopened or already-chosen item leaves `weaponChosen`
                        // unchanged.
                        switch (selectedIndex) {
                            case 0:
                                if (weaponChosen[0] == 0 && weaponOwned[0] == 1) {
                                    weaponChosen[0] = 1;
                                    weaponChosen[1] = 0;
                                    weaponChosen[2] = 0;
                                    weaponChosen[3] = 0;
                                    weaponChosen[4] = 0;
                                    weaponChosen[5] = 0;
                                    weaponChosen[6] = 0;
                                }
                                break;
                            case 1:
                                if (weaponChosen[1] == 0 && weaponOwned[1] == 1) {
                                    weaponChosen[1] = 1;
                                    weaponChosen[0] = 0;
                                    weaponChosen[2] = 0;
                                    weaponChosen[3] = 0;
                                    weaponChosen[4] = 0;
                                    weaponChosen[5] = 0;
                                    weaponChosen[6] = 0;
                                }
                                break;
                            case 2:
                                if (weaponChosen[2] == 0 && weaponOwned[2] == 1) {
                                    weaponChosen[2] = 1;
                                    weaponChosen[0] = 0;
                                    weaponChosen[1] = 0;
                                    weaponChosen[3] = 0;
                                    weaponChosen[4] = 0;
                                    weaponChosen[5] = 0;
                                    weaponChosen[6] = 0;
                                }
                                break;
                            case 3:
                                if (weaponChosen[3] == 0 && weaponOwned[3] == 1) {
                                    weaponChosen[3] = 1;
                                    weaponChosen[0] = 0;
                                    weaponChosen[1] = 0;
                                    weaponChosen[2] = 0;
                                    weaponChosen[4] = 0;
                                    weaponChosen[5] = 0;
                                    weaponChosen[6] = 0;
                                }
                                break;
                            case 4:
                                if (weaponChosen[4] == 0 && weaponOwned[4] == 1) {
                                    weaponChosen[4] = 1;
                                    weaponChosen[0] = 0;
                                    weaponChosen[1] = 0;
                                    weaponChosen[2] = 0;
                                    weaponChosen[3] = 0;
                                    weaponChosen[5] = 0;
                                    weaponChosen[6] = 0;
                                }
                                break;
                            case 5:
                                if (weaponChosen[5] == 0 && weaponOwned[5] == 1) {
                                    weaponChosen[5] = 1;
                                    weaponChosen[0] = 0;
                                    weaponChosen[1] = 0;
                                    weaponChosen[2] = 0;
                                    weaponChosen[3] = 0;
                                    weaponChosen[4] = 0;
                                    weaponChosen[6] = 0;
                                }
                                break;
                            case 6:
                                if (weaponChosen[6] == 0 && weaponOwned[6] == 1) {
                                    weaponChosen[6] = 1;
                                    weaponChosen[0] = 0;
                                    weaponChosen[1] = 0;
                                    weaponChosen[2] = 0;
                                    weaponChosen[3] = 0;
                                    weaponChosen[4] = 0;
                                    weaponChosen[5] = 0;
                                }
                                break;
                            default:
                                break;
                        }
                        // `weaponIndex` is refreshed and the game saved even when the selection
                        // changed nothing.
                        weaponIndex = chosenWeapon();
                        try {
                            saveGame();
                        } catch (Exception ex) {
                        }
                        break;
                    case KEY_RIGHT:
                    case 54:
                        selectedIndex = selectedIndex < 6 ? selectedIndex + 1 : 0;
                        break;
                    case KEY_LEFT:
                    case 52:
                        selectedIndex = selectedIndex > 0 ? selectedIndex - 1 : 6;
                        break;
                    case KEY_DOWN:
                    case 56:
                        if (statScroll < 3) {
                            statScroll++;
                        }
                        break;
                    case KEY_UP:
                    case 50:
                        if (statScroll > 0) {
                            statScroll--;
                        }
                        break;
                    default:
                        break;
                }
                break;
            case 21:
                switch (keyCode) {
                    case -6:
                    case -5:
                    case 53:
                        animFrame = 0;
                        // Option 0 clears level, slot and difficulty before the main menu. Option
                        // 1 switches to mode 1 and resumes at `savedStages[1]`. Option 5 calls
                        // `GM.exitApp()`.
                        switch (selectedIndex) {
                            case 0:
                                GameState.stageId = 0;
                                GameState.waveIndex = 0;
                                GameState.difficulty = 0;
                                setScreen(SCREEN_MENU);
                                break;
                            case 1:
                                GameState.mode = 1;
                                GameState.stageId = GameState.savedStages[1];
                                setScreen((byte) 1);
                                break;
                            case 2:
                                setScreen((byte) 4);
                                // Same `soundOn`-based preselection as option 1 of state 3.
                                if (!soundOn) {
                                    selectedIndex = 1;
                                    break;
                                }
                                selectedIndex = 0;
                                break;
                            case 3:
                                setScreen((byte) 5);
                                break;
                            case 4:
                                setScreen((byte) 6);
                                break;
                            case 5:
                                GM.exitApp();
                                break;
                            default:
                                break;
                        }
                        break;
                    case KEY_DOWN:
                    case 56:
                        // Six options that wrap over 0..5.
                        selectedIndex = selectedIndex > 4 ? 0 : selectedIndex + 1;
                        animFrame = 0;
                        break;
                    case KEY_UP:
                    case 50:
                        selectedIndex = selectedIndex < 1 ? 5 : selectedIndex - 1;
                        animFrame = 0;
                        break;
                    default:
                        break;
                }
                break;
            case SCREEN_CHAPTER_CHOICE:
                switch (keyCode) {
                    case KEY_SOFT_RIGHT:
                        setScreen((byte) 25);
                        break;
                    case -6:
                    case -5:
                    case 53:
                        // Only entries whose `chaptersCleared` value is 0 can be entered. Each entry
                        // starts at level `selectedIndex * 3`, so entry 2 starts level 6.
                        if (chaptersCleared[selectedIndex] == 0) {
                            GameGraphics.resetImageCaches();
                            GameState.stageId = selectedIndex * 3;
                            setScreen((byte) 1);
                            GameState.promptTimer = 2;
                        }
                        break;
                    case KEY_RIGHT:
                    case 54:
                        // Left and right wrap over five entries, 0..4.
                        selectedIndex = selectedIndex > 3 ? 0 : selectedIndex + 1;
                        break;
                    case KEY_LEFT:
                    case 52:
                        selectedIndex = selectedIndex < 1 ? 4 : selectedIndex - 1;
                        break;
                    default:
                        break;
                }
                break;
            case 23:
                switch (keyCode) {
                    case KEY_SOFT_RIGHT:
                        setScreen((byte) 11);
                        break;
                    case -6:
                    case -5:
                    case 53:
                        // Entry 0 is always open and also sets `nextState` to 2. Entry i > 0 opens
                        // only when `levels[i - 1][1]` is 1, meaning the previous level is marked.
                        if (selectedIndex == 0) {
                            GameGraphics.resetImageCaches();
                            GameState.stageId = selectedIndex;
                            setScreen((byte) 1);
                            GameState.promptTimer = 2;
                            break;
                        }
                        if (GameState.stageRewards[selectedIndex - 1][1] == 1) {
                            GameGraphics.resetImageCaches();
                            GameState.stageId = selectedIndex;
                            setScreen((byte) 1);
                        }
                        break;
                    case KEY_DOWN:
                    case 56:
                        // Clamped to 0..`levels.length - 1` rather than wrapped.
                        if (selectedIndex < GameState.stageRewards.length - 1) {
                            selectedIndex++;
                            break;
                        }
                        selectedIndex = GameState.stageRewards.length - 1;
                        break;
                    case KEY_UP:
                    case 50:
                        if (selectedIndex > 0) {
                            selectedIndex--;
                            break;
                        }
                        selectedIndex = 0;
                        break;
                    default:
                        break;
                }
                break;
            case 24:
                switch (keyCode) {
                    case -6:
                    case -5:
                    case 53:
                        setScreen(SCREEN_GAME);
                        break;
                    default:
                        break;
                }
                break;
            case 25:
                switch (keyCode) {
                    case KEY_SOFT_RIGHT:
                        setScreen((byte) 11);
                        break;
                    case -6:
                    case -5:
                    case 53:
                        GameState.difficulty = selectedIndex;
                        // The previous `weaponIndex` is kept in `savedWeapon` before being
                        // overwritten. A difficulty outside 0..2 leaves `weaponIndex` as it
                        // was.
                        savedWeapon = weaponIndex;
                        // Each difficulty maps to its own value of weaponIndex
                        switch (GameState.difficulty) {
                            case 0:
                                weaponIndex = 6;
                                break;
                            case 1:
                                weaponIndex = 3;
                                break;
                            case 2:
                                weaponIndex = 0;
                                break;
                            default:
                                break;
                        }
                        setScreen(SCREEN_CHAPTER_CHOICE);
                        break;
                    case KEY_DOWN:
                    case 56:
                        // Three difficulties that wrap over 0..2.
                        selectedIndex = selectedIndex > 1 ? 0 : selectedIndex + 1;
                        break;
                    case KEY_UP:
                    case 50:
                        selectedIndex = selectedIndex < 1 ? 2 : selectedIndex - 1;
                        break;
                    default:
                        break;
                }
                break;
            case 26:
                switch (keyCode) {
                    case KEY_SOFT_RIGHT:
                        // `startMusic` runs before `state` is assigned from `previousState` directly,
                        // bypassing `setScreen`.
                        startMusic();
                        state = previousState;
                        break;
                    default:
                        break;
                }
                break;
            default:
                break;
        }
    }

    /*
     * Persists game progress in a record store, reacts to the canvas being shown or hidden, and builds
     * the menu screens by passing sprite, text and number draw calls to GameGraphics. flushSprites
     * sorts the pending entries of GameGraphics.drawOrder by cmdLayer and draws them in that order.
     * Static fields are shared by every screen: state chooses the screen and selectedIndex the
     * highlighted entry. weaponOwned, weaponChosen, coins, weaponIndex and GameState.stageRewards/progress
     * together form the saved progress. saveGame writes fields in a fixed order, and loadGame must
     * read them back in exactly that order. All layouts assume a 240 by 320 area.
     */
    /**
     * Only state 7 reacts to key release, clearing the menu's movement flags so held-key movement
     * stops.
     */
    public void keyReleased(int keyCode) {
        if (state == 7) {
            levelCanvas.resetMoveFlags();
        }
    }

    /**
     * Entries are drawn from drawOrder[0] up to queuedCount - 1 after sorting, so lower cmdLayer
     * values are drawn first and end up underneath. Setting queuedCount to 0 afterwards empties the
     * queue for the next frame; old entries are simply overwritten.
     */
    private void flushSprites(Graphics g) {
        sortSprites();

        for (int i = 0; i < GameGraphics.queuedCount; i++) {
            GameGraphics.drawCommand(g, GameGraphics.drawOrder[i]);
        }
        GameGraphics.queuedCount = 0;
    }

    /**
     * Left text is anchored bottom-left at viewX and right text bottom-right at viewX + 240,
     * both on the bottom edge at viewY + 320, so with zero offsets they sit in the two bottom
     * corners of the screen.
     */
    public void drawSoftKeys(String left, String right) {
        int y = viewY + 320;

        GameGraphics.enqueueTextTriple((byte) 4, left, viewX, y, Graphics.BOTTOM | Graphics.LEFT, 0x453F00, 0xFCF700, 100);
        GameGraphics.enqueueTextTriple((byte) 4, right, viewX + 240, y, Graphics.BOTTOM | Graphics.RIGHT, 0x453F00, 0xFCF700, 100);
    }

    /**
     * Insertion sort of drawOrder[0..queuedCount) by ascending cmdLayer of the command each entry
     * points to. Only strict less-than comparisons are used, so equal keys keep their enqueue
     * order. Example: entries a, b, c with keys 1, 0, 1 become b, a, c; c stays put because 1 is
     * not less than a's 1.
     */
    private void sortSprites() {
        // simple insertion sort by cmdLayer
        for (int i = 1; i < GameGraphics.queuedCount; i++) {
            // An entry already no smaller than its predecessor is left in place, so an already
            // sorted queue costs one comparison per entry.
            if (GameGraphics.cmdLayer[GameGraphics.drawOrder[i]] < GameGraphics.cmdLayer[GameGraphics.drawOrder[i - 1]]) {
                int tmp = GameGraphics.drawOrder[i];
                int j = i - 1;
                // The first shift needs no test because the if above already showed the entry
                // belongs before i - 1; the loop then keeps shifting while the previous key is
                // larger, leaving j one slot before the insertion point, or at -1.
                do {
                    GameGraphics.drawOrder[j + 1] = GameGraphics.drawOrder[j];
                } while (--j >= 0 && GameGraphics.cmdLayer[tmp] < GameGraphics.cmdLayer[GameGraphics.drawOrder[j]]);
                GameGraphics.drawOrder[j + 1] = tmp;
            }
        }

    }

    /**
     * Removes the whole "save" store so the next openSaveRecord starts empty; the exception it
     * throws when no store exists yet, as on a first save, is only printed.
     */
    private static void deleteSaveRecord() {
        try {
            RecordStore.deleteRecordStore("save");
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Creates the store if it is missing; any failure is swallowed and saveStore keeps its previous
     * value.
     */
    private static void openSaveRecord() {
        try {
            saveStore = RecordStore.openRecordStore("save", true);
        } catch (Exception e) {
        }
    }

    /**
     * Record layout: one int for every GameState.stageRewards cell, row by row, then progress[1], coins,
     * a byte for weaponIndex (low 8 bits), one byte per weaponOwned entry and one per weaponChosen
     * entry. Example: with levels 3 by 2 and 7-entry flag arrays the record is 6*4 + 4 + 4 + 1 + 7
     * + 7 = 47 bytes.
     */
    public static void saveGame() throws Exception {

        // Deleting before reopening makes the record added below the first in a new store, which
        // in MIDP gets ID 1, the ID that loadGame reads.
        deleteSaveRecord();
        openSaveRecord();
        ByteArrayOutputStream oStream = new ByteArrayOutputStream();
        DataOutputStream oData = new DataOutputStream(oStream);

        for (int i = 0; i < GameState.stageRewards.length; i++) {
            for (int j = 0; j < GameState.stageRewards[i].length; j++) {
                oData.writeInt(GameState.stageRewards[i][j]);
            }
        }
        oData.writeInt(GameState.savedStages[1]);
        oData.writeInt(coins);
        oData.writeByte(weaponIndex);
        for (int i = 0; i < weaponOwned.length; i++) {
            oData.writeByte(weaponOwned[i]);
        }
        for (int i = 0; i < weaponChosen.length; i++) {
            oData.writeByte(weaponChosen[i]);
        }
        // The array is taken before closing the streams; DataOutputStream writes straight through
        // to the byte stream, so every field is already in it.
        byte[] bufferData = oStream.toByteArray();
        //write data
        try {
            saveStore.addRecord(bufferData, 0, bufferData.length);
        } finally {
            //close streams
            oStream.close();
            oData.close();
            // Closing pairs with the open in openSaveRecord, even when the add fails, so every save
            // reopens the store from scratch.
            saveStore.closeRecordStore();
        }
    }

    /**
     * Reads record 1 field by field in the same order saveGame wrote it, so levels dimensions and
     * flag array lengths must match those used when saving. Returns true only after every field is
     * read. Any failure, such as no store, no record 1 or a record too short (EOFException), lands
     * in the catch and returns false; fields read before the failure keep their new values.
     */
    public boolean loadGame() {
        openSaveRecord();
        try {
            // The record's bytes are parsed in memory, so nothing touches the store again until it
            // is closed.
            ByteArrayInputStream baiStream = new ByteArrayInputStream(saveStore.getRecord(1));
            DataInputStream diData = new DataInputStream(baiStream);

            for (int i = 0; i < GameState.stageRewards.length; i++) {
                for (int j = 0; j < GameState.stageRewards[i].length; j++) {
                    GameState.stageRewards[i][j] = diData.readInt();
                }
            }
            GameState.savedStages[1] = diData.readInt();
            coins = diData.readInt();
            weaponIndex = diData.readByte();
            for (int i = 0; i < weaponOwned.length; i++) {
                weaponOwned[i] = diData.readByte();
            }
            for (int i = 0; i < weaponChosen.length; i++) {
                weaponChosen[i] = diData.readByte();
            }
            //close streams
            baiStream.close();
            diData.close();
            saveStore.closeRecordStore();
            return true;
        } catch (Exception e) {
            //reset progress
            GameState.savedStages[1] = 0;

            // Closing is attempted even on failure so the open count from openSaveRecord is
            // released; a failure to close is ignored.
            try {
                saveStore.closeRecordStore();
            } catch (RecordStoreException ex) {
            }
            e.printStackTrace();
            return false;
        }
    }

    /**
     * For states at or below zero it only repaints. For any other state it calls assets.stop()
     * when soundOn is set and assets exists, then repaints.
     */
    public void showNotify() {
        if (state <= 0 && state != 26) {
            repaint();
            return;
        }
        if (soundOn && assets != null) {
            assets.stop();
        }

        repaint();
    }

    /**
     * Called when the canvas leaves the screen. Apart from the one-time skip and the states at or
     * below zero, it stops the music when soundOn is set and parks play in state 26, remembering
     * the old state in previousState.
     */
    public void hideNotify() {
        // the first call after start is skipped
        if (counterS == 1) {
            counterS++;
            return;
        }
        if (state <= 0 && state != 26) {
            repaint();
            return;
        }
        if (soundOn && assets != null) {
            assets.stop();
        }
        // remember the interrupted state and switch to state 26
        if (state != 26) {
            // The guard keeps a second hide while already in 26 from overwriting previousState
            // with 26, which would lose the screen to return to.
            previousState = state;
            state = 26;
        }
        repaint();
    }

    /**
     * Fills the screen black and queues one centred line at y 60. Each call adds 1 to
     * selectedIndex and calls GM.exitApp once it passes 10, so starting from 0 the app exits on
     * the eleventh call.
     */
    private void drawExitMenu(Graphics g) {
        String[] lines = {"\u0412\u044b\u0445\u043e\u0434"};

        g.setFont(menuFont);
        fillBackground(g, 0);
        g.setFont(menuFont);
        for (int i = 0; i < lines.length; i++) {
            GameGraphics.enqueueText((byte) 4, lines[i], 240 / 2, 60 + i * 20, Graphics.TOP | Graphics.HCENTER, 0xFFFFFF, 1);
        }

        selectedIndex += 1;

        if (selectedIndex > 10) {
            GM.exitApp();
        }
    }

    /**
     * Paints the full 240 by 320 area straight onto g, not through the GameGraphics queue.
     */
    public static void fillBackground(Graphics g, int color) {
        g.setColor(color);
        g.fillRect(0, 0, 240, 320);
    }

    /**
     * Shop screen for weapon selectedIndex (0 to 6). It shows four rows, each a label strip from
     * sprite 124 at y 125 + 16i with the cost weaponStats[selectedIndex][statScroll + i] at its
     * right, then a lock indicator and the coin count. Any other selectedIndex falls to the
     * default case and shows labels only.
     */
    private void drawWeaponShop() {

        int offsetX = 32;

        GameGraphics.enqueueSprite(66, 0, 0, 20, (byte) 0, 0);
        GameGraphics.enqueueSpriteRegion(175, 120, 15, 0, 0, 37, 13, 3, (byte) 0, 1);
        GameGraphics.enqueueSprite(46, 120, 5, 17, (byte) 0, 0);
        GameGraphics.enqueueSprite(116 + selectedIndex, 120, 56, 3, (byte) 0, 1);
        // Source y of an 11-px strip in sprite 123: weapon 0 gives 11 and weapon 2 gives 33, so the
        // band at y 0 is never used here.
        int nameBandY = (selectedIndex + 1) * 11;
        GameGraphics.enqueueSpriteRegion(123, 120, 97, 0, nameBandY, 71, 11, 3, (byte) 0, 1);
        GameGraphics.enqueueSprite(70, 3, 50, 20, (byte) 0, 0);
        GameGraphics.enqueueSprite(70, 217, 50, 20, (byte) 1, 0);
        GameGraphics.enqueueSprite(47, 0 + offsetX, 115, 20, (byte) 0, 0);
        // Sprite 48 moves down 10 px per statScroll step; statScroll 2 puts it at y 157.
        GameGraphics.enqueueSprite(48, (153) + offsetX, 137 + (statScroll * 10), 20, (byte) 0, 1);

        for (int i = 0; i < 4; i++) {
            // Source y (statScroll + i) * 12 picks a 12-px band of sprite 124; statScroll 1 and
            // row 2 give y 36, matching the weaponStats column used for that row.
            GameGraphics.enqueueSpriteRegion(124, 10 + offsetX, 125 + (i * 16), 0, (statScroll + i) * 12, 48, 12, 20, (byte) 0, 1);
            // The cases differ only in the index used; weaponOwned 0 picks the 32 by 16 region of
            // sprite 49, and any other value picks the 37 by 13 region of sprite 50.
            switch (selectedIndex) {
                case 0:
                    GameGraphics.drawNumber(154, weaponStats[0][statScroll + i], 115 + offsetX, 125 + (i * 16) + 12, priceDigits, 1, 6, 0, 1);

                    if (weaponOwned[0] == 0) {
                        GameGraphics.enqueueSpriteRegion(49, 8 + offsetX, 190, 0, 0, 32, 16, 20, (byte) 0, 1);
                    } else {
                        GameGraphics.enqueueSpriteRegion(50, 8 + offsetX, 192, 0, 0, 37, 13, 20, (byte) 0, 1);
                    }
                    break;
                case 1:

                    GameGraphics.drawNumber(154, weaponStats[1][statScroll + i], 115 + offsetX, 125 + (i * 16) + 12, priceDigits, 1, 6, 0, 1);

                    if (weaponOwned[1] == 0) {
                        GameGraphics.enqueueSpriteRegion(49, 8 + offsetX, 190, 0, 0, 32, 16, 20, (byte) 0, 1);
                    } else {
                        GameGraphics.enqueueSpriteRegion(50, 8 + offsetX, 192, 0, 0, 37, 13, 20, (byte) 0, 1);
                    }
                    break;
                case 2:
                    GameGraphics.drawNumber(154, weaponStats[2][statScroll + i], 115 + offsetX, 125 + (i * 16) + 12, priceDigits, 1, 6, 0, 1);

                    if (weaponOwned[2] == 0) {
                        GameGraphics.enqueueSpriteRegion(49, 8 + offsetX, 190, 0, 0, 32, 16, 20, (byte) 0, 1);
                    } else {
                        GameGraphics.enqueueSpriteRegion(50, 8 + offsetX, 192, 0, 0, 37, 13, 20, (byte) 0, 1);
                    }
                    break;
                case 3:
                    GameGraphics.drawNumber(154, weaponStats[3][statScroll + i], 115 + offsetX, 125 + (i * 16) + 12, priceDigits, 1, 6, 0, 1);

                    if (weaponOwned[3] == 0) {
                        GameGraphics.enqueueSpriteRegion(49, 8 + offsetX, 190, 0, 0, 32, 16, 20, (byte) 0, 1);
                    } else {
                        GameGraphics.enqueueSpriteRegion(50, 8 + offsetX, 192, 0, 0, 37, 13, 20, (byte) 0, 1);
                    }
                    break;
                case 4:
                    GameGraphics.drawNumber(154, weaponStats[4][statScroll + i], 115 + offsetX, 125 + (i * 16) + 12, priceDigits, 1, 6, 0, 1);

                    if (weaponOwned[4] == 0) {
                        GameGraphics.enqueueSpriteRegion(49, 8 + offsetX, 190, 0, 0, 32, 16, 20, (byte) 0, 1);
                    } else {
                        GameGraphics.enqueueSpriteRegion(50, 8 + offsetX, 192, 0, 0, 37, 13, 20, (byte) 0, 1);
                    }
                    break;
                case 5:
                    GameGraphics.drawNumber(154, weaponStats[5][statScroll + i], 115 + offsetX, 125 + (i * 16) + 12, priceDigits, 1, 6, 0, 1);

                    if (weaponOwned[5] == 0) {
                        GameGraphics.enqueueSpriteRegion(49, 8 + offsetX, 190, 0, 0, 32, 16, 20, (byte) 0, 1);
                    } else {
                        GameGraphics.enqueueSpriteRegion(50, 8 + offsetX, 192, 0, 0, 37, 13, 20, (byte) 0, 1);
                    }
                    break;
                case 6:
                    GameGraphics.drawNumber(154, weaponStats[6][statScroll + i], 115 + offsetX, 125 + (i * 16) + 12, priceDigits, 1, 6, 0, 1);

                    if (weaponOwned[6] == 0) {
                        GameGraphics.enqueueSpriteRegion(49, 8 + offsetX, 190, 0, 0, 32, 16, 20, (byte) 0, 1);
                    } else {
                        GameGraphics.enqueueSpriteRegion(50, 8 + offsetX, 192, 0, 0, 37, 13, 20, (byte) 0, 1);
                    }
                    break;
                default:
                    break;
            }
        }
        GameGraphics.enqueueSpriteRegion(49, 200, 290, 64, 0, 32, 16, 20, (byte) 0, 1);
        GameGraphics.enqueueSpriteRegion(138, 80 + offsetX, 192, 0, 0, 25, 13, 20, (byte) 0, 1);
        // Coins are drawn with sprite 153 and the coinDigits rectangles, unlike the costs, which
        // use sprite 154 and priceDigits.
        GameGraphics.drawNumber(153, coins, 156 + offsetX, 203, coinDigits, 0, 7, 0, 1);
    }

    /**
     * Variant of the shop screen that takes the second 13-px band (source y 13) of sprite 175 and
     * shows only rows 1 to 3. Each label is placed at y 110 + 19i and each cost at 110 + 18i + 12;
     * row 1 gives 129 and 140. The status art at y 192 follows the flags: weaponChosen 1 shows
     * band y 13 of sprite 50, and an owned weapon not yet chosen shows band y 0 of sprite 50
     * plus the region at x 32 of sprite 49. A weapon not owned shows none of them.
     */
    private void drawWeaponChoice() {

        int offsetX = 32;

        GameGraphics.enqueueSprite(66, 0, 0, 20, (byte) 0, 0);
        GameGraphics.enqueueSpriteRegion(175, 120, 15, 0, 13, 37, 13, 3, (byte) 0, 1);
        GameGraphics.enqueueSprite(46, 120, 5, 17, (byte) 0, 0);
        GameGraphics.enqueueSprite(116 + selectedIndex, 120, 56, 3, (byte) 0, 1);
        int nameBandY = (selectedIndex + 1) * 11;

        GameGraphics.enqueueSpriteRegion(123, 120, 97, 0, nameBandY, 71, 11, 3, (byte) 0, 1);
        GameGraphics.enqueueSprite(70, 3, 50, 20, (byte) 0, 0);
        GameGraphics.enqueueSprite(70, 217, 50, 20, (byte) 1, 0);
        GameGraphics.enqueueSprite(47, 0 + offsetX, 115, 20, (byte) 0, 0);
        GameGraphics.enqueueSprite(48, (153) + offsetX, 137 + (statScroll * 10), 20, (byte) 0, 1);

        for (int i = 1; i < 4; i++) {
            GameGraphics.enqueueSpriteRegion(124, 10 + offsetX, 110 + (i * 19), 0, (statScroll + i) * 12, 48, 12, 20, (byte) 0, 1);

            switch (selectedIndex) {
                case 0:
                    GameGraphics.drawNumber(154, weaponStats[0][statScroll + i], 115 + offsetX, 110 + (i * 18) + 12, priceDigits, 1, 6, 0, 1);

                    if (weaponOwned[0] == 1 && weaponChosen[0] == 0) {
                        GameGraphics.enqueueSpriteRegion(50, 101 + offsetX, 192, 0, 0, 37, 13, 20, (byte) 0, 1);
                    }
                    if (weaponChosen[0] == 1) {
                        GameGraphics.enqueueSpriteRegion(50, 101 + offsetX, 192, 0, 13, 37, 13, 20, (byte) 0, 1);
                    }
                    if (weaponChosen[0] == 0 && weaponOwned[0] == 1) {
                        GameGraphics.enqueueSpriteRegion(49, 8 + offsetX, 190, 32, 0, 32, 16, 20, (byte) 0, 1);
                    }
                    break;
                case 1:

                    GameGraphics.drawNumber(154, weaponStats[1][statScroll + i], 115 + offsetX, 110 + (i * 18) + 12, priceDigits, 1, 6, 0, 1);

                    if (weaponOwned[1] == 1 && weaponChosen[1] == 0) {
                        GameGraphics.enqueueSpriteRegion(50, 101 + offsetX, 192, 0, 0, 37, 13, 20, (byte) 0, 1);
                    }
                    if (weaponChosen[1] == 1) {
                        GameGraphics.enqueueSpriteRegion(50, 101 + offsetX, 192, 0, 13, 37, 13, 20, (byte) 0, 1);
                    }
                    if (weaponChosen[1] == 0 && weaponOwned[1] == 1) {
                        GameGraphics.enqueueSpriteRegion(49, 8 + offsetX, 190, 32, 0, 32, 16, 20, (byte) 0, 1);
                    }
                    break;
                case 2:
                    GameGraphics.drawNumber(154, weaponStats[2][statScroll + i], 115 + offsetX, 110 + (i * 18) + 12, priceDigits, 1, 6, 0, 1);

                    if (weaponOwned[2] == 1 && weaponChosen[2] == 0) {
                        GameGraphics.enqueueSpriteRegion(50, 101 + offsetX, 192, 0, 0, 37, 13, 20, (byte) 0, 1);
                    }
                    if (weaponChosen[2] == 1) {
                        GameGraphics.enqueueSpriteRegion(50, 101 + offsetX, 192, 0, 13, 37, 13, 20, (byte) 0, 1);
                    }
                    if (weaponChosen[2] == 0 && weaponOwned[2] == 1) {
                        GameGraphics.enqueueSpriteRegion(49, 8 + offsetX, 190, 32, 0, 32, 16, 20, (byte) 0, 1);
                    }
                    break;
                case 3:
                    GameGraphics.drawNumber(154, weaponStats[3][statScroll + i], 115 + offsetX, 110 + (i * 18) + 12, priceDigits, 1, 6, 0, 1);

                    if (weaponOwned[3] == 1 && weaponChosen[3] == 0) {
                        GameGraphics.enqueueSpriteRegion(50, 101 + offsetX, 192, 0, 0, 37, 13, 20, (byte) 0, 1);
                    }
                    if (weaponChosen[3] == 1) {
                        GameGraphics.enqueueSpriteRegion(50, 101 + offsetX, 192, 0, 13, 37, 13, 20, (byte) 0, 1);
                    }
                    if (weaponChosen[3] == 0 && weaponOwned[3] == 1) {
                        GameGraphics.enqueueSpriteRegion(49, 8 + offsetX, 190, 32, 0, 32, 16, 20, (byte) 0, 1);
                    }
                    break;
                case 4:
                    GameGraphics.drawNumber(154, weaponStats[4][statScroll + i], 115 + offsetX, 110 + (i * 18) + 12, priceDigits, 1, 6, 0, 1);

                    if (weaponOwned[4] == 1 && weaponChosen[4] == 0) {
                        GameGraphics.enqueueSpriteRegion(50, 101 + offsetX, 192, 0, 0, 37, 13, 20, (byte) 0, 1);
                    }
                    if (weaponChosen[4] == 1) {
                        GameGraphics.enqueueSpriteRegion(50, 101 + offsetX, 192, 0, 13, 37, 13, 20, (byte) 0, 1);
                    }
                    if (weaponChosen[4] == 0 && weaponOwned[4] == 1) {
                        GameGraphics.enqueueSpriteRegion(49, 8 + offsetX, 190, 32, 0, 32, 16, 20, (byte) 0, 1);
                    }
                    break;
                case 5:
                    GameGraphics.drawNumber(154, weaponStats[5][statScroll + i], 115 + offsetX, 110 + (i * 18) + 12, priceDigits, 1, 6, 0, 1);

                    if (weaponOwned[5] == 1 && weaponChosen[5] == 0) {
                        GameGraphics.enqueueSpriteRegion(50, 101 + offsetX, 192, 0, 0, 37, 13, 20, (byte) 0, 1);
                    }
                    if (weaponChosen[5] == 1) {
                        GameGraphics.enqueueSpriteRegion(50, 101 + offsetX, 192, 0, 13, 37, 13, 20, (byte) 0, 1);
                    }
                    if (weaponChosen[5] == 0 && weaponOwned[5] == 1) {
                        GameGraphics.enqueueSpriteRegion(49, 8 + offsetX, 190, 32, 0, 32, 16, 20, (byte) 0, 1);
                    }
                    break;
                case 6:
                    GameGraphics.drawNumber(154, weaponStats[6][statScroll + i], 115 + offsetX, 110 + (i * 18) + 12, priceDigits, 1, 6, 0, 1);

                    if (weaponOwned[6] == 1 && weaponChosen[6] == 0) {
                        GameGraphics.enqueueSpriteRegion(50, 101 + offsetX, 192, 0, 0, 37, 13, 20, (byte) 0, 1);
                    }
                    if (weaponChosen[6] == 1) {
                        GameGraphics.enqueueSpriteRegion(50, 101 + offsetX, 192, 0, 13, 37, 13, 20, (byte) 0, 1);
                    }
                    if (weaponChosen[6] == 0 && weaponOwned[6] == 1) {
                        GameGraphics.enqueueSpriteRegion(49, 8 + offsetX, 190, 32, 0, 32, 16, 20, (byte) 0, 1);
                    }
                    break;
                default:
                    break;
            }

        }
        // This trailing region at x 64 of sprite 49 is queued whatever the selection.
        GameGraphics.enqueueSpriteRegion(49, 200, 290, 64, 0, 32, 16, 20, (byte) 0, 1);

    }

    /**
     * Scrolling list of labels with their resultValues values, 11 rows from y 22 at 22 px spacing.
     * While selectedIndex is below 11 the first 11 entries show and the selected one is
     * highlighted. Past that, the window shifts so the selection stays in the last row: entry i +
     * selectedIndex - 10. Example: selectedIndex 13 shows entries 3 to 13 with 13 highlighted.
     * labels and resultValues need at least 11 entries.
     */
    private void drawArchive() {

        page = 11;
        GameGraphics.enqueueSprite(66, 0, 0, 20, (byte) 0, 0);
        GameGraphics.enqueueText((byte) 4, "\u0413\u043e\u0441\u0443\u0434\u0430\u0440\u0441\u0442\u0432\u0435\u043d\u043d\u044b\u0439 \u0430\u0440\u0445\u0438\u0432", 120, 0, Graphics.TOP | Graphics.HCENTER, 0xFFFFFF, 1);

        // The "v" marker at the bottom shows only while entries remain below the selection.
        if (selectedIndex < labels.length - 1) {
            GameGraphics.enqueueText((byte) 4, "v", 240 / 2, 320, Graphics.BOTTOM | Graphics.HCENTER, 0xFFFFFF, 1);
        }
        for (int i = 0; i < page; i++) {

            if (selectedIndex < page) {
                GameGraphics.enqueueText((byte) 4, labels[i], 0, 22 + i * 22, Graphics.TOP | Graphics.LEFT, selectedIndex == i ? 0x39F3C1 : 0xFFFFFF, 1);
                GameGraphics.enqueueText((byte) 4, "" + resultValues[i], 200, 22 + i * 22, Graphics.TOP | Graphics.HCENTER, selectedIndex == i ? 0x39F3C1 : 0xFFFFFF, 1);

            } else {

                GameGraphics.enqueueText((byte) 4, labels[i + selectedIndex - (page - 1)], 0, 22 + i * 22, Graphics.TOP | Graphics.LEFT, i == page - 1 ? 0x39F3C1 : 0xFFFFFF, 1);

                if (GameState.stageId == 13 || GameState.stageId == 14 || GameState.stageId == 15) {
                    GameGraphics.enqueueText((byte) 4, "" + resultValues[i + selectedIndex - (page - 1)], 200, 22 + i * 22, Graphics.TOP | Graphics.HCENTER, i == page - 1 ? 0x39F3C1 : 0xFFFFFF, 1);

                } else {
                    // In the scrolled view entry 10 shows "-" instead of its value unless
                    // GameState.stageId is 13, 14 or 15.
                    if (i + selectedIndex - (page - 1) == 10) {
                        GameGraphics.enqueueText((byte) 4, "-", 200, 22 + i * 22, Graphics.TOP | Graphics.HCENTER, i == page - 1 ? 0x39F3C1 : 0xFFFFFF, 1);
                    } else {
                        GameGraphics.enqueueText((byte) 4, "" + resultValues[i + selectedIndex - (page - 1)], 200, 22 + i * 22, Graphics.TOP | Graphics.HCENTER, i == page - 1 ? 0x39F3C1 : 0xFFFFFF, 1);
                    }
                }
            }

        }
    }

    /**
     * Level list with 12 visible rows under a header, starting at y 44 with 22 px spacing; each
     * row shows a 1-based level number, a status word and levels[n][0] in the right column. Level
     * 1 is never shown closed. A later level n is closed while levels[n - 1][1] is 0, passed when
     * its own levels[n][1] is 1, and open otherwise.
     */
    private void drawLevelSelect() {
        page = 12;
        GameGraphics.enqueueSprite(66, 0, 0, 20, (byte) 0, 0);
        GameGraphics.enqueueText((byte) 4, "\u0412\u044b\u0431\u0435\u0440\u0438\u0442\u0435 \u0443\u0440\u043e\u0432\u0435\u043d\u044c", 120, 0, Graphics.TOP | Graphics.HCENTER, 0xFFFFFF, 1);
        GameGraphics.enqueueText((byte) 4, "\u0423\u0440\u043e\u0432\u0435\u043d\u044c", 40, 22, Graphics.TOP | Graphics.HCENTER, 0xFFFFFF, 1);
        GameGraphics.enqueueText((byte) 4, "\u041d\u0430\u0433\u0440\u0430\u0434\u044b", 200, 22, Graphics.TOP | Graphics.HCENTER, 0xFFFFFF, 1);

        for (int i = 0; i < page; i++) {

            // Unscrolled view: row i is level i and is highlighted when it equals selectedIndex.
            if (selectedIndex < page) {

                if (i == 0) {

                    if (GameState.stageRewards[i][1] == 1) {
                        GameGraphics.enqueueText((byte) 4, "\u0423\u0440\u043e\u0432\u0435\u043d\u044c" + (i + 1) + "\u041f\u0440\u043e\u0439\u0434\u0435\u043d\u043e", 0, 44 + i * 22, Graphics.TOP | Graphics.LEFT, selectedIndex == i ? 0x39F3C1 : 0xFFFFFF, 1);
                    } else {
                        GameGraphics.enqueueText((byte) 4, "\u0423\u0440\u043e\u0432\u0435\u043d\u044c" + (i + 1) + "\u041e\u0442\u043a\u0440\u044b\u0442\u043e", 0, 44 + i * 22, Graphics.TOP | Graphics.LEFT, selectedIndex == i ? 0x39F3C1 : 0xFFFFFF, 1);
                    }
                } else {

                    if (GameState.stageRewards[i - 1][1] == 0) {
                        GameGraphics.enqueueText((byte) 4, "\u0423\u0440\u043e\u0432\u0435\u043d\u044c" + (i + 1) + "\u0417\u0430\u043a\u0440\u044b\u0442\u043e", 0, 44 + i * 22, Graphics.TOP | Graphics.LEFT, selectedIndex == i ? 0x39F3C1 : 0xFFFFFF, 1);

                    } else {

                        if (GameState.stageRewards[i][1] == 1) {
                            GameGraphics.enqueueText((byte) 4, "\u0423\u0440\u043e\u0432\u0435\u043d\u044c" + (i + 1) + "\u041f\u0440\u043e\u0439\u0434\u0435\u043d\u043e", 0, 44 + i * 22, Graphics.TOP | Graphics.LEFT, selectedIndex == i ? 0x39F3C1 : 0xFFFFFF, 1);
                        } else {
                            GameGraphics.enqueueText((byte) 4, "\u0423\u0440\u043e\u0432\u0435\u043d\u044c" + (i + 1) + "\u041e\u0442\u043a\u0440\u044b\u0442\u043e", 0, 44 + i * 22, Graphics.TOP | Graphics.LEFT, selectedIndex == i ? 0x39F3C1 : 0xFFFFFF, 1);
                        }
                    }
                }
                GameGraphics.enqueueText((byte) 4, "" + GameState.stageRewards[i][0], 200, 44 + i * 22, Graphics.TOP | Graphics.HCENTER, selectedIndex == i ? 0x39F3C1 : 0xFFFFFF, 1);

            } else {

                // Scrolled view: offset is selectedIndex - 11, at least 1 here, so i + offset - 1
                // never goes below 0. Example: selectedIndex 14 gives offset 3, so row 0 shows
                // level 4 and checks levels[2][1], and the last row is the selection.
                if (GameState.stageRewards[i + (selectedIndex - (page - 1)) - 1][1] == 0) {
                    GameGraphics.enqueueText((byte) 4, "\u0423\u0440\u043e\u0432\u0435\u043d\u044c" + (i + 1 + (selectedIndex - (page - 1))) + "\u0417\u0430\u043a\u0440\u044b\u0442\u043e", 0, 44 + i * 22, Graphics.TOP | Graphics.LEFT, i == page - 1 ? 0x39F3C1 : 0xFFFFFF, 1);

                } else {
                    if (GameState.stageRewards[i + (selectedIndex - (page - 1))][1] == 1) {
                        GameGraphics.enqueueText((byte) 4, "\u0423\u0440\u043e\u0432\u0435\u043d\u044c" + (i + 1 + (selectedIndex - (page - 1))) + "\u041f\u0440\u043e\u0439\u0434\u0435\u043d\u043e", 0, 44 + i * 22, Graphics.TOP | Graphics.LEFT, i == page - 1 ? 0x39F3C1 : 0xFFFFFF, 1);

                    } else {
                        GameGraphics.enqueueText((byte) 4, "\u0423\u0440\u043e\u0432\u0435\u043d\u044c" + (i + 1 + (selectedIndex - (page - 1))) + "\u041e\u0442\u043a\u0440\u044b\u0442\u043e", 0, 44 + i * 22, Graphics.TOP | Graphics.LEFT, i == page - 1 ? 0x39F3C1 : 0xFFFFFF, 1);

                    }
                }

                GameGraphics.enqueueText((byte) 4, "" + GameState.stageRewards[i + (selectedIndex - (page - 1))][0], 200, 44 + i * 22, Graphics.TOP | Graphics.HCENTER, i == page - 1 ? 0x39F3C1 : 0xFFFFFF, 1);
            }

        }

        // The "v" marker shows while levels remain below the selection.
        if (selectedIndex < GameState.stageRewards.length - 1) {
            GameGraphics.enqueueText((byte) 4, "v", 240 / 2, 320, Graphics.BOTTOM | Graphics.HCENTER, 0xFFFFFF, 1);
        }

        drawSoftKeys("\u0414\u0430", "\u041d\u0430\u0437\u0430\u0434");
    }

    /**
     * Three options at y 60, 90 and 120, 30 px apart. The marker sprite moves 30 px per step of
     * selectedIndex, so values 0, 1 and 2 put it at y 80, 110 and 140.
     */
    private void drawDifficultyMenu() {

        GameGraphics.enqueueSprite(66, 0, 0, 20, (byte) 0, 0);

        GameGraphics.enqueueText((byte) 4, "\u041b\u0435\u0433\u043a\u0438\u0439", 121, 60, Graphics.TOP | Graphics.HCENTER, 0xF0F0FF, 1);
        GameGraphics.enqueueText((byte) 4, "\u0421\u0440\u0435\u0434\u043d\u0438\u0439", 121, 90, Graphics.TOP | Graphics.HCENTER, 0xF0F0FF, 1);
        GameGraphics.enqueueText((byte) 4, "\u0421\u043b\u043e\u0436\u043d\u044b\u0439", 121, 120, Graphics.TOP | Graphics.HCENTER, 0xF0F0FF, 1);

        // selection marker next to the chosen difficulty
        GameGraphics.enqueueSprite(0x89, 30, 80 + selectedIndex * 30, 36, (byte) 0, 10);

        drawSoftKeys("\u0414\u0430", "\u041d\u0430\u0437\u0430\u0434");
    }
}

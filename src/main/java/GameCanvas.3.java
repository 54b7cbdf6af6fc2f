/*
 * Runs the game's screen flow from a single static `state` byte. `keyPressed` switches on `state`
 * and then on the key code, updating `selectedIndex` or `cursor` and calling `setScreen` to change
 * screens. The private draw methods never paint directly: they queue rectangles, text and sprites
 * through `GameGraphics`, offset by `offsetX2`/`offsetY2`. Draw methods and key handling share the
 * static `cursor`, plus `counter`, which the about and help pages compute and `keyPressed` uses as
 * the page bound. Purchases and armor choices change the static `levelOpened`, `armorUnlocks` and
 * `coins` and then call `saveGame`, whose exceptions are ignored.
 */
import java.util.Random;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;

public final class GameCanvas extends Canvas implements Runnable {

    public static final int KEY_DOWN = -2;
    public static final int KEY_SOFT_RIGHT = -7;
    public static final int KEY_BACK = -8;
    protected static final byte SCREEN_MENU = 2;
    protected static final byte SCREEN_GAME = 7;
    protected static final byte STATE_LEVEL_SELECT = 22;
    /**
     * Current screen. `keyPressed` switches on it, and values without a case ignore every key.
     */
    static byte state;
    /**
     * Screen that states 4, 5 and 6 return to through `setScreen(prevMode)`.
     */
    static byte prevMode;
    /**
     * Means different things per screen: loading progress (0 to 120 in steps of 2), page index on
     * the about and help pages, or, in state 5 or 6 with `selectedIndex` 4, a value that wraps
     * through 0 to 14.
     */
    static int cursor;
    /**
     * Highlighted item on the current screen. The range depends on the screen: 0 to 2 in the main
     * menu, 0 to 4 in state 3, 0 to 5 in state 21, and 0 to 6 in shop states 18 and 19.
     */
    static int selectedIndex;
    /**
     * Read modulo 4 to cycle the loading text through zero to three trailing dots.
     */
    public static int frameCount;
    public static boolean paused2;
    LevelCanvas menu;
    static Assets assets;
    int level;
    /**
     * Per-item flags, 0 or 1, indexed 0 to 6 by shop state 18. State 19 requires an entry to be 1
     * before that armor can be chosen.
     */
    static byte[] levelOpened;
    /**
     * After any choice in state 19 succeeds, exactly one of the seven entries is 1 and the rest
     * are 0.
     */
    static byte[] armorUnlocks;
    /**
     * Row i, column 0 holds the coin price of item i in shop state 18.
     */
    public static int[][] costTable;
    public static int coins;
    Random random;
    static int animFrame;
    static int pendingState;
    byte[][] byteGrid;
    int[][] loadingSprites;
    String[] hints;
    /**
     * Index into `hints`, chosen once per load in the range 0 to 7, so `hints` needs at least
     * eight entries.
     */
    int hintIndex;
    private static final String[] aboutLines;
    public static final String[] aboutText;
    /**
     * Page count last computed by the about or help screen. States 5 and 6 use it as the upper
     * limit for `cursor`.
     */
    private int counter;
    static boolean musicOn;
    static boolean pause;
    public static int currentLevel;
    /**
     * Once true, state 11 ignores every key.
     */
    static boolean initialized;
    /**
     * Screen that state 26 restores directly, without `setScreen`, when the right soft key is
     * pressed.
     */
    byte difficulty;
    /**
     * Moved only by up/down in states 18 and 19, and clamped to 0..3.
     */
    int delayTicks;
    /**
     * Indexed by `selectedIndex` 0..4 in `STATE_LEVEL_SELECT`. Only entries equal to 0 can be
     * entered.
     */
    public static byte[] configBytes;
    /**
     * Its length bounds `selectedIndex` in state 15.
     */
    String[] labels;
    static int[] levelData;
    /**
     * Screen origin added to most queued coordinates. State 3 option 4 resets both offsets to 0
     * before showing screen 21.
     */
    public static int offsetX2;
    public static int offsetY2;
    /**
     * Set from `getActiveFlag()` after an armor choice, and remapped to 6, 3 or 0 when a
     * difficulty is picked in state 25.
     */
    public static byte difficulty2;
    public static byte lastLevel;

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
            GameGraphics.enqueueSpriteInts(132, offsetX2 + 2 + 26 + x5, offsetY2 + 160 - 30 + 25, loadingSprites[0], 20, (byte) (0), 4);
            if (cursor > 20) {
                // `Math.min(12, cursor - 20) * 2` caps the offset at 24. The piece starts 24
                // pixels above its resting place and settles there once `cursor` reaches 32,
                // because `cursor` rises 2 per call.
                GameGraphics.enqueueSpriteInts(132, offsetX2 + 2 + 2 + x5, offsetY2 + 160 - 30 + 23 - 24 + Math.min(12, cursor - 20) * 2, loadingSprites[1], 20, (byte) (0), 4);
            }
            if (cursor > 40) {
                // This region is queued at the same rising position as the sprite drawn after it,
                // so the two move together. The piece starts 24 pixels low and stops once `cursor`
                // reaches 52.
                GameGraphics.enqueueRegion((byte) 1, offsetX2 + 2 + 51 + x5, offsetY2 + 160 - 30 + 34 + 24 - Math.min(12, cursor - 40) * 2, 0, 19, 113, 18, false, 0xff0000, 0, 4);
                GameGraphics.enqueueSpriteInts(132, offsetX2 + 2 + 51 + x5, offsetY2 + 160 - 30 + 34 + 24 - Math.min(12, cursor - 40) * 2, loadingSprites[2], 20, (byte) (0), 4);
            }
            if (cursor > 60) {
                GameGraphics.enqueueSpriteInts(132, offsetX2 + 2 + 33 + x5, offsetY2 + 160 - 30 + 11 - 24 + Math.min(12, cursor - 60) * 2, loadingSprites[3], 20, (byte) (0), 4);
            }
            if (cursor > 80) {
                // Slides horizontally instead: the x offset drops from +24 to 0 as `cursor` goes
                // from 80 to 92.
                GameGraphics.enqueueSpriteInts(132, offsetX2 + 2 + 70 + 24 - Math.min(12, cursor - 80) * 2 + x5, offsetY2 + 160 - 30 + 6, loadingSprites[4], 20, (byte) (0), 4);
            }
            if (cursor > 100) {
                GameGraphics.enqueueSpriteInts(132, offsetX2 + 2 + 115 + 24 - Math.min(12, cursor - 100) * 2 + x5, offsetY2 + 160 - 30 + 25, loadingSprites[5], 20, (byte) (0), 4);
            }
            if (cursor > 120) {
                GameGraphics.enqueueSpriteInts(132, offsetX2 + 2 + 97 + x5, offsetY2 + 160 - 30 + 30 + 24 - Math.min(12, cursor - 120) * 2, loadingSprites[6], 20, (byte) (0), 4);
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
                if (GameState.gameMode == 1 && GameState.savedProgress[1] == 2) {
                    for (int i = 51; i < 61; i++) {
                        GameGraphics.getImage(i);
                    }
                }
                break;
            case 80:
                // Images 0 to 9 are preloaded only in `gameMode` 1 when `savedProgress[1]` is 0.
                if (GameState.gameMode == 1 && GameState.savedProgress[1] == 0) {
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
            menu.initLevel();
            setScreen(SCREEN_GAME);
            if (GameState.gameMode == 0) {
                GameState.nextIndex = 2;
            }

            // In mode 1, only level 0 also sets `GameState.nextState`.
            if (GameState.gameMode == 1 && GameState.selectedLevel == 0) {
                GameState.nextState = 2;
            }
        }
    }

    /**
     * Shows `aboutLines` six lines per page, using `cursor` as the page number. `counter` is the
     * rounded-up page count: 13 lines give (13 - 1) / 6 + 1 = 3 pages.
     */
    private void drawAboutScreen(Graphics g3) {
        GameGraphics.enqueueRectFilled((byte) 1, offsetX2, offsetY2, 240, 320, true, 20, 0, 0);
        int linesPerPage = 6;
        counter = (aboutLines.length - 1) / linesPerPage + 1;
        // Wraps a `cursor` that is one step out of range. With 3 pages, -1 becomes 2 and 3 becomes
        // 0.
        if (cursor >= counter || cursor < 0) {
            cursor = (cursor + counter) % counter;
        }
        int startIndex = cursor * linesPerPage;

        GameGraphics.enqueueText((byte) 4, "Об игре", offsetX2 + 240 / 2 + 1, offsetY2 + 10, 17, 0xFF0000, 111);

        GameGraphics.enqueueRectFilled((byte) 1, offsetX2 - 1, offsetY2 + 30, 240 + 2, 1, false, 20, 0xffffff, 1);

        // The loop stops at the end of the array, so the last page can be short.
        for (int i = 0; i < linesPerPage && startIndex + i < aboutLines.length; i++) {
            GameGraphics.enqueueText((byte) 4, aboutLines[startIndex + i], offsetX2 + 240 / 2, offsetY2 + 55 + i * 20, 17, 0xFFFFFF, 111);
        }
        // Arrows appear only when an earlier or a later page exists.
        if (cursor != 0) {
            GameGraphics.enqueueText((byte) 4, "<<", offsetX2 + 240 / 2 - 1, offsetY2 + 320, 40, 0xFFFFFF, 111);
        }
        if (cursor != counter - 1) {
            GameGraphics.enqueueText((byte) 4, ">>", offsetX2 + 240 / 2 + 1, offsetY2 + 320, 36, 0xFFFFFF, 111);
        }
        drawSoftKeys("", "Назад");
    }

    /**
     * Uses the same paging as the about screen, applied to `aboutText`. Both screens write the
     * shared `counter`, so the bound that `keyPressed` uses comes from whichever screen drew last.
     */
    private void drawHelpScreen() {
        GameGraphics.enqueueRectFilled((byte) 1, offsetX2, offsetY2, 240, 320, true, 20, 0, 0);

        int linesPerPage = 6;
        counter = (aboutText.length - 1) / linesPerPage + 1;
        if (cursor >= counter || cursor < 0) {
            cursor = (cursor + counter) % counter;
        }
        int startIndex = cursor * linesPerPage;

        GameGraphics.enqueueText((byte) 4, "Справка", offsetX2 + 240 / 2 + 1, offsetY2 + 10, 17, 0xFF0000, 111);

        GameGraphics.enqueueRectFilled((byte) 1, offsetX2 - 1, offsetY2 + 30, 240 + 2, 1, false, 20, 0xffffff, 1);

        for (int i = 0; i < linesPerPage && startIndex + i < aboutText.length; i++) {
            GameGraphics.enqueueText((byte) 4, aboutText[startIndex + i], offsetX2 + 240 / 2, offsetY2 + 55 + i * 20, 17, 0xFFFFFF, 111);
        }
        if (cursor != 0) {
            GameGraphics.enqueueText((byte) 4, "<<", offsetX2 + 240 / 2 - 1, offsetY2 + 320, 40, 0xFFFFFF, 111);
        }
        if (cursor != counter - 1) {
            GameGraphics.enqueueText((byte) 4, ">>", offsetX2 + 240 / 2 + 1, offsetY2 + 320, 36, 0xFFFFFF, 111);
        }
        drawSoftKeys("", "Назад");
    }

    private void drawSettingsScreen() {
        GameGraphics.enqueueRectFilled((byte) 1, offsetX2, offsetY2, 240, 320, true, 20, 0, 0);

        GameGraphics.enqueueText((byte) 4, "Настройка", offsetX2 + 240 / 2 + 1, offsetY2 + 10, 17, 0xFF0000, 1);

        GameGraphics.enqueueRectFilled((byte) 1, offsetX2 - 1, offsetY2 + 30, 240 + 2, 1, false, 20, 0xffffff, 1);

        GameGraphics.enqueueText((byte) 4, "Звук вкл", offsetX2 + 240 / 2 + 1, offsetY2 + 60, 17, 0xF0F0FF, 1);
        GameGraphics.enqueueText((byte) 4, "Звук выкл", offsetX2 + 240 / 2 + 1, offsetY2 + 90, 17, 0xF0F0FF, 1);
        // The marker moves 30 pixels per `selectedIndex`, matching the 30-pixel gap between the
        // two labels above.
        GameGraphics.enqueueSprite(137, offsetX2 + 30, offsetY2 + 80 + 30 * selectedIndex, 36, (byte) 0, 10);
        drawSoftKeys("Да", "Назад");
    }

    /**
     * Handles one key press for the current screen. It only updates fields and calls `setScreen`,
     * `updateGame`, `drawGame` or `saveGame`; drawing happens elsewhere. Codes 50, 52, 53, 54 and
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
                                // `Enemy.spawnData` before opening screen 11.
                                GameState.selectedLevel = 0;
                                GameState.selectedSlot = 0;
                                Enemy.spawnData = new byte[]{0, 0};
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
                    case -1:
                    case 50:
                        selectedIndex = selectedIndex < 1 ? 2 : selectedIndex - 1;
                        animFrame = 0;
                        break;
                    default:
                        break;
                }
                break;
            case 3:
                // `menu` sees the key before this menu's own five-item handling. The list wraps
                // from 4 to 0 and from 0 to 4.
                menu.handleKey(keyCode);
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
                                // The highlight in screen 4 follows the current `pause`: true
                                // selects item 0 and false selects item 1. Confirming in state 4
                                // then sets `pause` to match the chosen item.
                                if (!pause) {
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
                                offsetX2 = 0;
                                offsetY2 = 0;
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
                    case -1:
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
                        // Item 0 sets `pause` and calls `updateGame`. Item 1 calls `drawGame` and
                        // then clears `pause`. Both return to `prevMode`.
                        if (selectedIndex == 0) {
                            pause = true;
                            updateGame();
                        } else {
                            drawGame();
                            pause = false;
                        }
                        setScreen(prevMode);
                        break;
                    case KEY_SOFT_RIGHT:
                        setScreen(prevMode);
                        break;
                    case KEY_DOWN:
                    case 56:
                        selectedIndex = 1;
                        break;
                    case -1:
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
                        setScreen(prevMode);
                        break;
                    case -5:
                    case 53:
                        selectedIndex = selectedIndex == 0 ? 4 : 0;
                        cursor = 0;
                        break;
                    case -4:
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
                    case -3:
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
                        setScreen(prevMode);
                        break;
                    case -4:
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
                    case -3:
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
                // While `paused2` is set, every key is dropped. Otherwise `menu` gets the key
                // before the `busyTimer` check, so a busy timer blocks only the screen switches
                // below.
                if (paused2) {
                    return;
                }
                menu.handleKey(keyCode);
                if (GameState.busyTimer > 0) {
                    return;
                }
                if (keyCode == -6) {
                    setScreen((byte) 3);
                }
                // Paired with state 9: entering 9 calls `drawGame`, and leaving 9 with the same
                // key calls `updateGame`.
                if (keyCode == KEY_SOFT_RIGHT) {
                    setScreen((byte) 9);
                    drawGame();
                }
                break;
            case 8:
                setScreen(SCREEN_MENU);
                break;
            case 9:
                switch (keyCode) {
                    case KEY_SOFT_RIGHT:
                        setScreen(SCREEN_GAME);
                        updateGame();
                        break;
                    default:
                        break;
                }
                break;
            case 11:
                // Confirm is accepted only once. It sets `initialized` and `pendingState` instead
                // of switching screens here. Keys 54 and 52 wrap `selectedIndex` over 0..2 in
                // opposite directions.
                if (!initialized) {
                    switch (keyCode) {
                        case KEY_SOFT_RIGHT:
                            setScreen(SCREEN_MENU);
                            break;
                        case -6:
                        case -5:
                        case 53:
                            initialized = true;
                            pendingState = 2;
                            break;
                        case -4:
                        case 54:
                            selectedIndex = selectedIndex < 1 ? 2 : selectedIndex - 1;
                            break;
                        case -3:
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
                        if (GameState.gameMode == 0) {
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
                        // Both keys lead to screen 17. Confirm also sets `pause`, calls
                        // `updateGame` and sets `level` to 1, while the soft key clears `pause`.
                        pause = false;
                        setScreen((byte) 17);
                        break;
                    case -6:
                    case -5:
                    case 53:
                        pause = true;
                        updateGame();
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
                        // While `selectedLevel` is still a valid index into `GameState.levels`,
                        // the level is reinitialized at slot 0 and screen 12 opens. Otherwise
                        // screen 11 opens.
                        if (GameState.selectedLevel < GameState.levels.length) {
                            GameState.selectedSlot = 0;
                            menu.initLevel();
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
                    case -1:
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
                        // Item i can be bought only if `levelOpened[i]` is 0 and `coins` covers
                        // `costTable[i][0]`. For example, 500 coins and a cost of 300 leave 200.
                        // For item 0 only, a refused purchase re-enters screen 18.
                        switch (selectedIndex) {
                            case 0:
                                if (levelOpened[0] == 0 && coins >= costTable[0][0]) {
                                    levelOpened[0] = 1;
                                    coins -= costTable[0][0];
                                    break;
                                }
                                setScreen((byte) 18);
                                break;
                            case 1:
                                if (levelOpened[1] == 0 && coins >= costTable[1][0]) {
                                    levelOpened[1] = 1;
                                    coins -= costTable[1][0];
                                }
                                break;
                            case 2:
                                if (levelOpened[2] == 0 && coins >= costTable[2][0]) {
                                    levelOpened[2] = 1;
                                    coins -= costTable[2][0];
                                }
                                break;
                            case 3:
                                if (levelOpened[3] == 0 && coins >= costTable[3][0]) {
                                    levelOpened[3] = 1;
                                    coins -= costTable[3][0];
                                }
                                break;
                            case 4:
                                if (levelOpened[4] == 0 && coins >= costTable[4][0]) {
                                    levelOpened[4] = 1;
                                    coins -= costTable[4][0];
                                }
                                break;
                            case 5:
                                if (levelOpened[5] == 0 && coins >= costTable[5][0]) {
                                    levelOpened[5] = 1;
                                    coins -= costTable[5][0];
                                }
                                break;
                            case 6:
                                if (levelOpened[6] == 0 && coins >= costTable[6][0]) {
                                    levelOpened[6] = 1;
                                    coins -= costTable[6][0];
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
                    case -4:
                    case 54:
                        // Left and right wrap over the seven items 0..6. Up and down only move
                        // `delayTicks`.
                        selectedIndex = selectedIndex < 6 ? selectedIndex + 1 : 0;
                        break;
                    case -3:
                    case 52:
                        selectedIndex = selectedIndex > 0 ? selectedIndex - 1 : 6;
                        break;
                    case KEY_DOWN:
                    case 56:
                        if (delayTicks < 3) {
                            delayTicks++;
                        }
                        break;
                    case -1:
                    case 50:
                        if (delayTicks > 0) {
                            delayTicks--;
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
                        // entry set to 1. An unopened or already-chosen item leaves `armorUnlocks`
                        // unchanged.
                        switch (selectedIndex) {
                            case 0:
                                if (armorUnlocks[0] == 0 && levelOpened[0] == 1) {
                                    armorUnlocks[0] = 1;
                                    armorUnlocks[1] = 0;
                                    armorUnlocks[2] = 0;
                                    armorUnlocks[3] = 0;
                                    armorUnlocks[4] = 0;
                                    armorUnlocks[5] = 0;
                                    armorUnlocks[6] = 0;
                                }
                                break;
                            case 1:
                                if (armorUnlocks[1] == 0 && levelOpened[1] == 1) {
                                    armorUnlocks[1] = 1;
                                    armorUnlocks[0] = 0;
                                    armorUnlocks[2] = 0;
                                    armorUnlocks[3] = 0;
                                    armorUnlocks[4] = 0;
                                    armorUnlocks[5] = 0;
                                    armorUnlocks[6] = 0;
                                }
                                break;
                            case 2:
                                if (armorUnlocks[2] == 0 && levelOpened[2] == 1) {
                                    armorUnlocks[2] = 1;
                                    armorUnlocks[0] = 0;
                                    armorUnlocks[1] = 0;
                                    armorUnlocks[3] = 0;
                                    armorUnlocks[4] = 0;
                                    armorUnlocks[5] = 0;
                                    armorUnlocks[6] = 0;
                                }
                                break;
                            case 3:
                                if (armorUnlocks[3] == 0 && levelOpened[3] == 1) {
                                    armorUnlocks[3] = 1;
                                    armorUnlocks[0] = 0;
                                    armorUnlocks[1] = 0;
                                    armorUnlocks[2] = 0;
                                    armorUnlocks[4] = 0;
                                    armorUnlocks[5] = 0;
                                    armorUnlocks[6] = 0;
                                }
                                break;
                            case 4:
                                if (armorUnlocks[4] == 0 && levelOpened[4] == 1) {
                                    armorUnlocks[4] = 1;
                                    armorUnlocks[0] = 0;
                                    armorUnlocks[1] = 0;
                                    armorUnlocks[2] = 0;
                                    armorUnlocks[3] = 0;
                                    armorUnlocks[5] = 0;
                                    armorUnlocks[6] = 0;
                                }
                                break;
                            case 5:
                                if (armorUnlocks[5] == 0 && levelOpened[5] == 1) {
                                    armorUnlocks[5] = 1;
                                    armorUnlocks[0] = 0;
                                    armorUnlocks[1] = 0;
                                    armorUnlocks[2] = 0;
                                    armorUnlocks[3] = 0;
                                    armorUnlocks[4] = 0;
                                    armorUnlocks[6] = 0;
                                }
                                break;
                            case 6:
                                if (armorUnlocks[6] == 0 && levelOpened[6] == 1) {
                                    armorUnlocks[6] = 1;
                                    armorUnlocks[0] = 0;
                                    armorUnlocks[1] = 0;
                                    armorUnlocks[2] = 0;
                                    armorUnlocks[3] = 0;
                                    armorUnlocks[4] = 0;
                                    armorUnlocks[5] = 0;
                                }
                                break;
                            default:
                                break;
                        }
                        // `difficulty2` is refreshed and the game saved even when the selection
                        // changed nothing.
                        difficulty2 = getActiveFlag();
                        try {
                            saveGame();
                        } catch (Exception ex) {
                        }
                        break;
                    case -4:
                    case 54:
                        selectedIndex = selectedIndex < 6 ? selectedIndex + 1 : 0;
                        break;
                    case -3:
                    case 52:
                        selectedIndex = selectedIndex > 0 ? selectedIndex - 1 : 6;
                        break;
                    case KEY_DOWN:
                    case 56:
                        if (delayTicks < 3) {
                            delayTicks++;
                        }
                        break;
                    case -1:
                    case 50:
                        if (delayTicks > 0) {
                            delayTicks--;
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
                        // 1 switches to mode 1 and resumes at `savedProgress[1]`. Option 5 calls
                        // `GM.quit()`.
                        switch (selectedIndex) {
                            case 0:
                                GameState.selectedLevel = 0;
                                GameState.selectedSlot = 0;
                                GameState.gameDifficulty = 0;
                                setScreen(SCREEN_MENU);
                                break;
                            case 1:
                                GameState.gameMode = 1;
                                GameState.selectedLevel = GameState.savedProgress[1];
                                setScreen((byte) 1);
                                break;
                            case 2:
                                setScreen((byte) 4);
                                // Same `pause`-based preselection as option 1 of state 3.
                                if (!pause) {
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
                                GM.quit();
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
                    case -1:
                    case 50:
                        selectedIndex = selectedIndex < 1 ? 5 : selectedIndex - 1;
                        animFrame = 0;
                        break;
                    default:
                        break;
                }
                break;
            case STATE_LEVEL_SELECT:
                switch (keyCode) {
                    case KEY_SOFT_RIGHT:
                        setScreen((byte) 25);
                        break;
                    case -6:
                    case -5:
                    case 53:
                        // Only entries whose `configBytes` value is 0 can be entered. Each entry
                        // starts at level `selectedIndex * 3`, so entry 2 starts level 6.
                        if (configBytes[selectedIndex] == 0) {
                            GameGraphics.resetImageCaches();
                            GameState.selectedLevel = selectedIndex * 3;
                            setScreen((byte) 1);
                            GameState.nextState = 2;
                        }
                        break;
                    case -4:
                    case 54:
                        // Left and right wrap over five entries, 0..4.
                        selectedIndex = selectedIndex > 3 ? 0 : selectedIndex + 1;
                        break;
                    case -3:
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
                            GameState.selectedLevel = selectedIndex;
                            setScreen((byte) 1);
                            GameState.nextState = 2;
                            break;
                        }
                        if (GameState.levels[selectedIndex - 1][1] == 1) {
                            GameGraphics.resetImageCaches();
                            GameState.selectedLevel = selectedIndex;
                            setScreen((byte) 1);
                        }
                        break;
                    case KEY_DOWN:
                    case 56:
                        // Clamped to 0..`levels.length - 1` rather than wrapped.
                        if (selectedIndex < GameState.levels.length - 1) {
                            selectedIndex++;
                            break;
                        }
                        selectedIndex = GameState.levels.length - 1;
                        break;
                    case -1:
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
                        GameState.gameDifficulty = selectedIndex;
                        // The previous `difficulty2` is kept in `lastLevel` before being
                        // overwritten. A `gameDifficulty` outside 0..2 leaves `difficulty2` as it
                        // was.
                        lastLevel = difficulty2;
                        // Each difficulty maps to its own value of difficulty2
                        switch (GameState.gameDifficulty) {
                            case 0:
                                difficulty2 = 6;
                                break;
                            case 1:
                                difficulty2 = 3;
                                break;
                            case 2:
                                difficulty2 = 0;
                                break;
                            default:
                                break;
                        }
                        setScreen(STATE_LEVEL_SELECT);
                        break;
                    case KEY_DOWN:
                    case 56:
                        // Three difficulties that wrap over 0..2.
                        selectedIndex = selectedIndex > 1 ? 0 : selectedIndex + 1;
                        break;
                    case -1:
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
                        // `updateGame` runs before `state` is assigned from `difficulty` directly,
                        // bypassing `setScreen`.
                        updateGame();
                        state = difficulty;
                        break;
                    default:
                        break;
                }
                break;
            default:
                break;
        }
    }
}

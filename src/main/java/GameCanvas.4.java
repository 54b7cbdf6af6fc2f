/*
 * Persists game progress in a record store, reacts to the canvas being shown or hidden, and builds
 * the menu screens by passing sprite, text and number draw calls to GameGraphics. flushSprites
 * sorts the pending entries of GameGraphics.drawOrder by cmdDuration and draws them in that order.
 * Static fields are shared by every screen: state chooses the screen and selectedIndex the
 * highlighted entry. levelOpened, armorUnlocks, coins, difficulty2 and GameState.levels/progress
 * together form the saved progress. saveGame writes fields in a fixed order, and loadGame must
 * read them back in exactly that order. All layouts assume a 240 by 320 area.
 */
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.util.Random;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreException;

public final class GameCanvas extends Canvas implements Runnable {

    /**
     * Origin for the soft-key labels only; drawSoftKeys adds offsetY2 to 320 to get their bottom
     * edge and offsetX2 to 0 or 240 for their sides.
     */
    public static int offsetX2;
    public static int offsetY2;
    protected static final Font menuFont = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_MEDIUM);
    public static final int KEY_CLEAR = -11;
    protected static final byte STATUS_LIMIT = 8;
    /**
     * Current screen code; the visibility callbacks only repaint for values at or below zero, and
     * hideNotify moves any other value to 26.
     */
    static byte state;
    /**
     * Highlighted row in the list screens and the world index (0 to 6) in the map screens;
     * drawExitMenu also reuses it as a frame counter.
     */
    static int selectedIndex;
    Menu menu;
    static Assets assets;
    /**
     * One byte per world, read as 0 or 1 by the map screens; saved in index order right after
     * difficulty2.
     */
    static byte[] levelOpened;
    /**
     * One byte per world, saved right after levelOpened; drawLevelStars reads 1 as unlocked.
     */
    static byte[] armorUnlocks;
    /**
     * Rows are picked by selectedIndex (0 to 6) and columns by delayTicks plus the row number, so
     * every row needs at least delayTicks + 4 entries.
     */
    public static int[][] costTable;
    public static int coins;
    Random random;
    private int counter;
    static boolean musicOn;
    static boolean paused;
    public static int mode;
    static boolean redraw;
    static RecordStore rmsW;
    /**
     * Holds the screen that hideNotify replaced with state 26.
     */
    byte previousState;
    byte[][] charRects;
    byte[][] audioData;
    /**
     * Scroll offset of the map screens: it shifts the costTable column, the label strip in sprite
     * 124 and the y of sprite 48 by 10 px per step.
     */
    int delayTicks;
    String[] labels;
    /**
     * Values shown in drawArchive beside labels of the same index.
     */
    static int[] levelData;
    /**
     * Number of visible list rows; drawArchive sets it to 11 and drawLevelSelect to 12 on every
     * draw.
     */
    int page;
    public static byte difficulty2;
    /**
     * hideNotify returns early only while this equals 1, then raises it to 2 so the early return
     * happens at most once.
     */
    private static int counterS;

    /**
     * Only state 7 reacts to key release, clearing the menu's movement flags so held-key movement
     * stops.
     */
    public void keyReleased(int keyCode) {
        if (state == 7) {
            menu.resetMoveFlags();
        }
    }

    /**
     * Entries are drawn from drawOrder[0] up to drawHead - 1 after sorting, so lower cmdDuration
     * values are drawn first and end up underneath. Setting drawHead to 0 afterwards empties the
     * queue for the next frame; old entries are simply overwritten.
     */
    private void flushSprites(Graphics g) {
        sortSprites();

        for (int i = 0; i < GameGraphics.drawHead; i++) {
            GameGraphics.drawCommand(g, GameGraphics.drawOrder[i]);
        }
        GameGraphics.drawHead = 0;
    }

    /**
     * Left text is anchored bottom-left at offsetX2 and right text bottom-right at offsetX2 + 240,
     * both on the bottom edge at offsetY2 + 320, so with zero offsets they sit in the two bottom
     * corners of the screen.
     */
    public void drawSoftKeys(String left, String right) {
        int y = offsetY2 + 320;

        GameGraphics.enqueueTextTriple((byte) 4, left, offsetX2, y, Graphics.BOTTOM | Graphics.LEFT, 0x453F00, 0xFCF700, 100);
        GameGraphics.enqueueTextTriple((byte) 4, right, offsetX2 + 240, y, Graphics.BOTTOM | Graphics.RIGHT, 0x453F00, 0xFCF700, 100);
    }

    /**
     * Insertion sort of drawOrder[0..drawHead) by ascending cmdDuration of the command each entry
     * points to. Only strict less-than comparisons are used, so equal keys keep their enqueue
     * order. Example: entries a, b, c with keys 1, 0, 1 become b, a, c; c stays put because 1 is
     * not less than a's 1.
     */
    private void sortSprites() {
        // simple insertion sort by cmdDuration
        for (int i = 1; i < GameGraphics.drawHead; i++) {
            // An entry already no smaller than its predecessor is left in place, so an already
            // sorted queue costs one comparison per entry.
            if (GameGraphics.cmdDuration[GameGraphics.drawOrder[i]] < GameGraphics.cmdDuration[GameGraphics.drawOrder[i - 1]]) {
                int tmp = GameGraphics.drawOrder[i];
                int j = i - 1;
                // The first shift needs no test because the if above already showed the entry
                // belongs before i - 1; the loop then keeps shifting while the previous key is
                // larger, leaving j one slot before the insertion point, or at -1.
                do {
                    GameGraphics.drawOrder[j + 1] = GameGraphics.drawOrder[j];
                } while (--j >= 0 && GameGraphics.cmdDuration[tmp] < GameGraphics.cmdDuration[GameGraphics.drawOrder[j]]);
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
     * Creates the store if it is missing; any failure is swallowed and rmsW keeps its previous
     * value.
     */
    private static void openSaveRecord() {
        try {
            rmsW = RecordStore.openRecordStore("save", true);
        } catch (Exception e) {
        }
    }

    /**
     * Record layout: one int for every GameState.levels cell, row by row, then progress[1], coins,
     * a byte for difficulty2 (low 8 bits), one byte per levelOpened entry and one per armorUnlocks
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

        for (int i = 0; i < GameState.levels.length; i++) {
            for (int j = 0; j < GameState.levels[i].length; j++) {
                oData.writeInt(GameState.levels[i][j]);
            }
        }
        oData.writeInt(GameState.progress[1]);
        oData.writeInt(coins);
        oData.writeByte(difficulty2);
        for (int i = 0; i < levelOpened.length; i++) {
            oData.writeByte(levelOpened[i]);
        }
        for (int i = 0; i < armorUnlocks.length; i++) {
            oData.writeByte(armorUnlocks[i]);
        }
        // The array is taken before closing the streams; DataOutputStream writes straight through
        // to the byte stream, so every field is already in it.
        byte[] bufferData = oStream.toByteArray();
        //write data
        rmsW.addRecord(bufferData, 0, bufferData.length);
        //close streams
        oStream.close();
        oData.close();
        // Closing pairs with the open in openSaveRecord, so every save reopens the store from
        // scratch.
        rmsW.closeRecordStore();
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
            ByteArrayInputStream baiStream = new ByteArrayInputStream(rmsW.getRecord(1));
            DataInputStream diData = new DataInputStream(baiStream);

            for (int i = 0; i < GameState.levels.length; i++) {
                for (int j = 0; j < GameState.levels[i].length; j++) {
                    GameState.levels[i][j] = diData.readInt();
                }
            }
            GameState.progress[1] = diData.readInt();
            coins = diData.readInt();
            difficulty2 = diData.readByte();
            for (int i = 0; i < levelOpened.length; i++) {
                levelOpened[i] = diData.readByte();
            }
            for (int i = 0; i < armorUnlocks.length; i++) {
                armorUnlocks[i] = diData.readByte();
            }
            //close streams
            baiStream.close();
            diData.close();
            rmsW.closeRecordStore();
            return true;
        } catch (Exception e) {
            //reset progress
            GameState.progress[1] = 0;

            // Closing is attempted even on failure so the open count from openSaveRecord is
            // released; a failure to close is ignored.
            try {
                rmsW.closeRecordStore();
            } catch (RecordStoreException ex) {
            }
            e.printStackTrace();
            return false;
        }
    }

    /**
     * For states at or below zero it only repaints. For any other state it calls assets.reset()
     * when paused and assets exists, then repaints.
     */
    public void showNotify() {
        if (state <= 0 && state != 26) {
            repaint();
            return;
        }
        if (paused && assets != null) {
            assets.reset();
        }

        repaint();
    }

    /**
     * Called when the canvas leaves the screen. Apart from the one-time skip and the states at or
     * below zero, it resets assets when paused and parks play in state 26, remembering the old
     * state in previousState.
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
        if (paused && assets != null) {
            assets.reset();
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
     * World screen for world selectedIndex (0 to 6). It shows four rows, each a label strip from
     * sprite 124 at y 125 + 16i with the cost costTable[selectedIndex][delayTicks + i] at its
     * right, then a lock indicator and the coin count. Any other selectedIndex falls to the
     * default case and shows labels only.
     */
    private void drawWorldMap() {

        int offsetX = 32;

        GameGraphics.enqueueSprite(66, 0, 0, 20, (byte) 0, 0);
        GameGraphics.enqueueSpriteRegion(175, 120, 15, 0, 0, 37, 13, 3, (byte) 0, 1);
        GameGraphics.enqueueSprite(46, 120, 5, 17, (byte) 0, 0);
        GameGraphics.enqueueSprite(116 + selectedIndex, 120, 56, 3, (byte) 0, 1);
        // Source y of an 11-px strip in sprite 123: world 0 gives 11 and world 2 gives 33, so the
        // band at y 0 is never used here.
        int ddd = (selectedIndex + 1) * 11;
        GameGraphics.enqueueSpriteRegion(123, 120, 97, 0, ddd, 71, 11, 3, (byte) 0, 1);
        GameGraphics.enqueueSprite(70, 3, 50, 20, (byte) 0, 0);
        GameGraphics.enqueueSprite(70, 217, 50, 20, (byte) 1, 0);
        GameGraphics.enqueueSprite(47, 0 + offsetX, 115, 20, (byte) 0, 0);
        // Sprite 48 moves down 10 px per delayTicks step; delayTicks 2 puts it at y 157.
        GameGraphics.enqueueSprite(48, (153) + offsetX, 137 + (delayTicks * 10), 20, (byte) 0, 1);

        for (int i = 0; i < 4; i++) {
            // Source y (delayTicks + i) * 12 picks a 12-px band of sprite 124; delayTicks 1 and
            // row 2 give y 36, matching the costTable column used for that row.
            GameGraphics.enqueueSpriteRegion(124, 10 + offsetX, 125 + (i * 16), 0, (delayTicks + i) * 12, 48, 12, 20, (byte) 0, 1);
            // The cases differ only in the index used; levelOpened 0 picks the 32 by 16 region of
            // sprite 49, and any other value picks the 37 by 13 region of sprite 50.
            switch (selectedIndex) {
                case 0:
                    GameGraphics.drawNumber(154, costTable[0][delayTicks + i], 115 + offsetX, 125 + (i * 16) + 12, charRects, 1, 6, 0, 1);

                    if (levelOpened[0] == 0) {
                        GameGraphics.enqueueSpriteRegion(49, 8 + offsetX, 190, 0, 0, 32, 16, 20, (byte) 0, 1);
                    } else {
                        GameGraphics.enqueueSpriteRegion(50, 8 + offsetX, 192, 0, 0, 37, 13, 20, (byte) 0, 1);
                    }
                    break;
                case 1:

                    GameGraphics.drawNumber(154, costTable[1][delayTicks + i], 115 + offsetX, 125 + (i * 16) + 12, charRects, 1, 6, 0, 1);

                    if (levelOpened[1] == 0) {
                        GameGraphics.enqueueSpriteRegion(49, 8 + offsetX, 190, 0, 0, 32, 16, 20, (byte) 0, 1);
                    } else {
                        GameGraphics.enqueueSpriteRegion(50, 8 + offsetX, 192, 0, 0, 37, 13, 20, (byte) 0, 1);
                    }
                    break;
                case 2:
                    GameGraphics.drawNumber(154, costTable[2][delayTicks + i], 115 + offsetX, 125 + (i * 16) + 12, charRects, 1, 6, 0, 1);

                    if (levelOpened[2] == 0) {
                        GameGraphics.enqueueSpriteRegion(49, 8 + offsetX, 190, 0, 0, 32, 16, 20, (byte) 0, 1);
                    } else {
                        GameGraphics.enqueueSpriteRegion(50, 8 + offsetX, 192, 0, 0, 37, 13, 20, (byte) 0, 1);
                    }
                    break;
                case 3:
                    GameGraphics.drawNumber(154, costTable[3][delayTicks + i], 115 + offsetX, 125 + (i * 16) + 12, charRects, 1, 6, 0, 1);

                    if (levelOpened[3] == 0) {
                        GameGraphics.enqueueSpriteRegion(49, 8 + offsetX, 190, 0, 0, 32, 16, 20, (byte) 0, 1);
                    } else {
                        GameGraphics.enqueueSpriteRegion(50, 8 + offsetX, 192, 0, 0, 37, 13, 20, (byte) 0, 1);
                    }
                    break;
                case 4:
                    GameGraphics.drawNumber(154, costTable[4][delayTicks + i], 115 + offsetX, 125 + (i * 16) + 12, charRects, 1, 6, 0, 1);

                    if (levelOpened[4] == 0) {
                        GameGraphics.enqueueSpriteRegion(49, 8 + offsetX, 190, 0, 0, 32, 16, 20, (byte) 0, 1);
                    } else {
                        GameGraphics.enqueueSpriteRegion(50, 8 + offsetX, 192, 0, 0, 37, 13, 20, (byte) 0, 1);
                    }
                    break;
                case 5:
                    GameGraphics.drawNumber(154, costTable[5][delayTicks + i], 115 + offsetX, 125 + (i * 16) + 12, charRects, 1, 6, 0, 1);

                    if (levelOpened[5] == 0) {
                        GameGraphics.enqueueSpriteRegion(49, 8 + offsetX, 190, 0, 0, 32, 16, 20, (byte) 0, 1);
                    } else {
                        GameGraphics.enqueueSpriteRegion(50, 8 + offsetX, 192, 0, 0, 37, 13, 20, (byte) 0, 1);
                    }
                    break;
                case 6:
                    GameGraphics.drawNumber(154, costTable[6][delayTicks + i], 115 + offsetX, 125 + (i * 16) + 12, charRects, 1, 6, 0, 1);

                    if (levelOpened[6] == 0) {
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
        // Coins are drawn with sprite 153 and the audioData rectangles, unlike the costs, which
        // use sprite 154 and charRects.
        GameGraphics.drawNumber(153, coins, 156 + offsetX, 203, audioData, 0, 7, 0, 1);
    }

    /**
     * Variant of the world screen that takes the second 13-px band (source y 13) of sprite 175 and
     * shows only rows 1 to 3. Each label is placed at y 110 + 19i and each cost at 110 + 18i + 12;
     * row 1 gives 129 and 140. The status art at y 192 follows the flags: armorUnlocks 1 shows
     * band y 13 of sprite 50, and an opened world not yet unlocked shows band y 0 of sprite 50
     * plus the region at x 32 of sprite 49. An unopened world shows none of them.
     */
    private void drawLevelStars() {

        int offsetX = 32;

        GameGraphics.enqueueSprite(66, 0, 0, 20, (byte) 0, 0);
        GameGraphics.enqueueSpriteRegion(175, 120, 15, 0, 13, 37, 13, 3, (byte) 0, 1);
        GameGraphics.enqueueSprite(46, 120, 5, 17, (byte) 0, 0);
        GameGraphics.enqueueSprite(116 + selectedIndex, 120, 56, 3, (byte) 0, 1);
        int ddd = (selectedIndex + 1) * 11;

        GameGraphics.enqueueSpriteRegion(123, 120, 97, 0, ddd, 71, 11, 3, (byte) 0, 1);
        GameGraphics.enqueueSprite(70, 3, 50, 20, (byte) 0, 0);
        GameGraphics.enqueueSprite(70, 217, 50, 20, (byte) 1, 0);
        GameGraphics.enqueueSprite(47, 0 + offsetX, 115, 20, (byte) 0, 0);
        GameGraphics.enqueueSprite(48, (153) + offsetX, 137 + (delayTicks * 10), 20, (byte) 0, 1);

        for (int i = 1; i < 4; i++) {
            GameGraphics.enqueueSpriteRegion(124, 10 + offsetX, 110 + (i * 19), 0, (delayTicks + i) * 12, 48, 12, 20, (byte) 0, 1);

            switch (selectedIndex) {
                case 0:
                    GameGraphics.drawNumber(154, costTable[0][delayTicks + i], 115 + offsetX, 110 + (i * 18) + 12, charRects, 1, 6, 0, 1);

                    if (levelOpened[0] == 1 && armorUnlocks[0] == 0) {
                        GameGraphics.enqueueSpriteRegion(50, 101 + offsetX, 192, 0, 0, 37, 13, 20, (byte) 0, 1);
                    }
                    if (armorUnlocks[0] == 1) {
                        GameGraphics.enqueueSpriteRegion(50, 101 + offsetX, 192, 0, 13, 37, 13, 20, (byte) 0, 1);
                    }
                    if (armorUnlocks[0] == 0 && levelOpened[0] == 1) {
                        GameGraphics.enqueueSpriteRegion(49, 8 + offsetX, 190, 32, 0, 32, 16, 20, (byte) 0, 1);
                    }
                    break;
                case 1:

                    GameGraphics.drawNumber(154, costTable[1][delayTicks + i], 115 + offsetX, 110 + (i * 18) + 12, charRects, 1, 6, 0, 1);

                    if (levelOpened[1] == 1 && armorUnlocks[1] == 0) {
                        GameGraphics.enqueueSpriteRegion(50, 101 + offsetX, 192, 0, 0, 37, 13, 20, (byte) 0, 1);
                    }
                    if (armorUnlocks[1] == 1) {
                        GameGraphics.enqueueSpriteRegion(50, 101 + offsetX, 192, 0, 13, 37, 13, 20, (byte) 0, 1);
                    }
                    if (armorUnlocks[1] == 0 && levelOpened[1] == 1) {
                        GameGraphics.enqueueSpriteRegion(49, 8 + offsetX, 190, 32, 0, 32, 16, 20, (byte) 0, 1);
                    }
                    break;
                case 2:
                    GameGraphics.drawNumber(154, costTable[2][delayTicks + i], 115 + offsetX, 110 + (i * 18) + 12, charRects, 1, 6, 0, 1);

                    if (levelOpened[2] == 1 && armorUnlocks[2] == 0) {
                        GameGraphics.enqueueSpriteRegion(50, 101 + offsetX, 192, 0, 0, 37, 13, 20, (byte) 0, 1);
                    }
                    if (armorUnlocks[2] == 1) {
                        GameGraphics.enqueueSpriteRegion(50, 101 + offsetX, 192, 0, 13, 37, 13, 20, (byte) 0, 1);
                    }
                    if (armorUnlocks[2] == 0 && levelOpened[2] == 1) {
                        GameGraphics.enqueueSpriteRegion(49, 8 + offsetX, 190, 32, 0, 32, 16, 20, (byte) 0, 1);
                    }
                    break;
                case 3:
                    GameGraphics.drawNumber(154, costTable[3][delayTicks + i], 115 + offsetX, 110 + (i * 18) + 12, charRects, 1, 6, 0, 1);

                    if (levelOpened[3] == 1 && armorUnlocks[3] == 0) {
                        GameGraphics.enqueueSpriteRegion(50, 101 + offsetX, 192, 0, 0, 37, 13, 20, (byte) 0, 1);
                    }
                    if (armorUnlocks[3] == 1) {
                        GameGraphics.enqueueSpriteRegion(50, 101 + offsetX, 192, 0, 13, 37, 13, 20, (byte) 0, 1);
                    }
                    if (armorUnlocks[3] == 0 && levelOpened[3] == 1) {
                        GameGraphics.enqueueSpriteRegion(49, 8 + offsetX, 190, 32, 0, 32, 16, 20, (byte) 0, 1);
                    }
                    break;
                case 4:
                    GameGraphics.drawNumber(154, costTable[4][delayTicks + i], 115 + offsetX, 110 + (i * 18) + 12, charRects, 1, 6, 0, 1);

                    if (levelOpened[4] == 1 && armorUnlocks[4] == 0) {
                        GameGraphics.enqueueSpriteRegion(50, 101 + offsetX, 192, 0, 0, 37, 13, 20, (byte) 0, 1);
                    }
                    if (armorUnlocks[4] == 1) {
                        GameGraphics.enqueueSpriteRegion(50, 101 + offsetX, 192, 0, 13, 37, 13, 20, (byte) 0, 1);
                    }
                    if (armorUnlocks[4] == 0 && levelOpened[4] == 1) {
                        GameGraphics.enqueueSpriteRegion(49, 8 + offsetX, 190, 32, 0, 32, 16, 20, (byte) 0, 1);
                    }
                    break;
                case 5:
                    GameGraphics.drawNumber(154, costTable[5][delayTicks + i], 115 + offsetX, 110 + (i * 18) + 12, charRects, 1, 6, 0, 1);

                    if (levelOpened[5] == 1 && armorUnlocks[5] == 0) {
                        GameGraphics.enqueueSpriteRegion(50, 101 + offsetX, 192, 0, 0, 37, 13, 20, (byte) 0, 1);
                    }
                    if (armorUnlocks[5] == 1) {
                        GameGraphics.enqueueSpriteRegion(50, 101 + offsetX, 192, 0, 13, 37, 13, 20, (byte) 0, 1);
                    }
                    if (armorUnlocks[5] == 0 && levelOpened[5] == 1) {
                        GameGraphics.enqueueSpriteRegion(49, 8 + offsetX, 190, 32, 0, 32, 16, 20, (byte) 0, 1);
                    }
                    break;
                case 6:
                    GameGraphics.drawNumber(154, costTable[6][delayTicks + i], 115 + offsetX, 110 + (i * 18) + 12, charRects, 1, 6, 0, 1);

                    if (levelOpened[6] == 1 && armorUnlocks[6] == 0) {
                        GameGraphics.enqueueSpriteRegion(50, 101 + offsetX, 192, 0, 0, 37, 13, 20, (byte) 0, 1);
                    }
                    if (armorUnlocks[6] == 1) {
                        GameGraphics.enqueueSpriteRegion(50, 101 + offsetX, 192, 0, 13, 37, 13, 20, (byte) 0, 1);
                    }
                    if (armorUnlocks[6] == 0 && levelOpened[6] == 1) {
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
     * Scrolling list of labels with their levelData values, 11 rows from y 22 at 22 px spacing.
     * While selectedIndex is below 11 the first 11 entries show and the selected one is
     * highlighted. Past that, the window shifts so the selection stays in the last row: entry i +
     * selectedIndex - 10. Example: selectedIndex 13 shows entries 3 to 13 with 13 highlighted.
     * labels and levelData need at least 11 entries.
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
                GameGraphics.enqueueText((byte) 4, "" + levelData[i], 200, 22 + i * 22, Graphics.TOP | Graphics.HCENTER, selectedIndex == i ? 0x39F3C1 : 0xFFFFFF, 1);

            } else {

                GameGraphics.enqueueText((byte) 4, labels[i + selectedIndex - (page - 1)], 0, 22 + i * 22, Graphics.TOP | Graphics.LEFT, i == page - 1 ? 0x39F3C1 : 0xFFFFFF, 1);

                if (GameState.kind == 13 || GameState.kind == 14 || GameState.kind == 15) {
                    GameGraphics.enqueueText((byte) 4, "" + levelData[i + selectedIndex - (page - 1)], 200, 22 + i * 22, Graphics.TOP | Graphics.HCENTER, i == page - 1 ? 0x39F3C1 : 0xFFFFFF, 1);

                } else {
                    // In the scrolled view entry 10 shows "-" instead of its value unless
                    // GameState.kind is 13, 14 or 15.
                    if (i + selectedIndex - (page - 1) == 10) {
                        GameGraphics.enqueueText((byte) 4, "-", 200, 22 + i * 22, Graphics.TOP | Graphics.HCENTER, i == page - 1 ? 0x39F3C1 : 0xFFFFFF, 1);
                    } else {
                        GameGraphics.enqueueText((byte) 4, "" + levelData[i + selectedIndex - (page - 1)], 200, 22 + i * 22, Graphics.TOP | Graphics.HCENTER, i == page - 1 ? 0x39F3C1 : 0xFFFFFF, 1);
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

                    if (GameState.levels[i][1] == 1) {
                        GameGraphics.enqueueText((byte) 4, "\u0423\u0440\u043e\u0432\u0435\u043d\u044c" + (i + 1) + "\u041f\u0440\u043e\u0439\u0434\u0435\u043d\u043e", 0, 44 + i * 22, Graphics.TOP | Graphics.LEFT, selectedIndex == i ? 0x39F3C1 : 0xFFFFFF, 1);
                    } else {
                        GameGraphics.enqueueText((byte) 4, "\u0423\u0440\u043e\u0432\u0435\u043d\u044c" + (i + 1) + "\u041e\u0442\u043a\u0440\u044b\u0442\u043e", 0, 44 + i * 22, Graphics.TOP | Graphics.LEFT, selectedIndex == i ? 0x39F3C1 : 0xFFFFFF, 1);
                    }
                } else {

                    if (GameState.levels[i - 1][1] == 0) {
                        GameGraphics.enqueueText((byte) 4, "\u0423\u0440\u043e\u0432\u0435\u043d\u044c" + (i + 1) + "\u0417\u0430\u043a\u0440\u044b\u0442\u043e", 0, 44 + i * 22, Graphics.TOP | Graphics.LEFT, selectedIndex == i ? 0x39F3C1 : 0xFFFFFF, 1);

                    } else {

                        if (GameState.levels[i][1] == 1) {
                            GameGraphics.enqueueText((byte) 4, "\u0423\u0440\u043e\u0432\u0435\u043d\u044c" + (i + 1) + "\u041f\u0440\u043e\u0439\u0434\u0435\u043d\u043e", 0, 44 + i * 22, Graphics.TOP | Graphics.LEFT, selectedIndex == i ? 0x39F3C1 : 0xFFFFFF, 1);
                        } else {
                            GameGraphics.enqueueText((byte) 4, "\u0423\u0440\u043e\u0432\u0435\u043d\u044c" + (i + 1) + "\u041e\u0442\u043a\u0440\u044b\u0442\u043e", 0, 44 + i * 22, Graphics.TOP | Graphics.LEFT, selectedIndex == i ? 0x39F3C1 : 0xFFFFFF, 1);
                        }
                    }
                }
                GameGraphics.enqueueText((byte) 4, "" + GameState.levels[i][0], 200, 44 + i * 22, Graphics.TOP | Graphics.HCENTER, selectedIndex == i ? 0x39F3C1 : 0xFFFFFF, 1);

            } else {

                // Scrolled view: offset is selectedIndex - 11, at least 1 here, so i + offset - 1
                // never goes below 0. Example: selectedIndex 14 gives offset 3, so row 0 shows
                // level 4 and checks levels[2][1], and the last row is the selection.
                if (GameState.levels[i + (selectedIndex - (page - 1)) - 1][1] == 0) {
                    GameGraphics.enqueueText((byte) 4, "\u0423\u0440\u043e\u0432\u0435\u043d\u044c" + (i + 1 + (selectedIndex - (page - 1))) + "\u0417\u0430\u043a\u0440\u044b\u0442\u043e", 0, 44 + i * 22, Graphics.TOP | Graphics.LEFT, i == page - 1 ? 0x39F3C1 : 0xFFFFFF, 1);

                } else {
                    if (GameState.levels[i + (selectedIndex - (page - 1))][1] == 1) {
                        GameGraphics.enqueueText((byte) 4, "\u0423\u0440\u043e\u0432\u0435\u043d\u044c" + (i + 1 + (selectedIndex - (page - 1))) + "\u041f\u0440\u043e\u0439\u0434\u0435\u043d\u043e", 0, 44 + i * 22, Graphics.TOP | Graphics.LEFT, i == page - 1 ? 0x39F3C1 : 0xFFFFFF, 1);

                    } else {
                        GameGraphics.enqueueText((byte) 4, "\u0423\u0440\u043e\u0432\u0435\u043d\u044c" + (i + 1 + (selectedIndex - (page - 1))) + "\u041e\u0442\u043a\u0440\u044b\u0442\u043e", 0, 44 + i * 22, Graphics.TOP | Graphics.LEFT, i == page - 1 ? 0x39F3C1 : 0xFFFFFF, 1);

                    }
                }

                GameGraphics.enqueueText((byte) 4, "" + GameState.levels[i + (selectedIndex - (page - 1))][0], 200, 44 + i * 22, Graphics.TOP | Graphics.HCENTER, i == page - 1 ? 0x39F3C1 : 0xFFFFFF, 1);
            }

        }

        // The "v" marker shows while levels remain below the selection.
        if (selectedIndex < GameState.levels.length - 1) {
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

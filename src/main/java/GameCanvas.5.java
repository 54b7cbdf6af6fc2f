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
import java.io.InputStream;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.midlet.MIDlet;

public final class GameCanvas extends Canvas implements Runnable {
    public static int offsetX;
    public static int offsetY;
    static byte subState;
    /**
     * Step counter of the menu's selection animation, run from 0 to 10 and then reset by drawMenu.
     */
    static int cursor;
    /**
     * Current menu choice, expected in 0..2; it picks sprite rows, the confirm sprite and the
     * screen that drawMenu switches to.
     */
    static int selectedIndex;
    /**
     * Drives animation timing; drawMenu and drawMessage advance only on even values, so their
     * animations run at half the frame rate.
     */
    public static int frameCount;
    LevelCanvas menu;
    static GameRandom random;
    int level;
    static byte[] armorUnlocks;
    private int mode;
    public static int gameMode;
    static boolean initialized;
    /**
     * Rows passed to enqueueSpriteInts: rows 0..2 are drawn for cursor 0..2, and rows 3 and 4
     * alternate for cursor 6..10.
     */
    int[][] grid;
    public static byte[] configBytes;
    public static int messageFrame;
    public static boolean messageActive;
    static String cachedText;
    public static byte difficulty2;
    /**
     * Pending value for difficulty2, with -1 meaning none; menu choices 0 and 1 consume it and
     * reset it to -1.
     */
    public static byte lastLevel;
    /**
     * Filled by loadResources with the decimal text of big-endian ints from the decrypted data;
     * entries 1, 3 and 6 feed the check methods.
     */
    private static String[] stringTable;
    private static byte[] data;
    private int frameDelay;
    private long targetTime;
    /**
     * Grows by frameDelay per shown frame, whatever the real frame time; with 64 and 2048 the
     * splash lasts 32 frames and ends at exactly 2048.
     */
    private static long elapsedTime;
    private static MIDlet midlet;
    private Image logoImage;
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
    /**
     * Despite the name, this counts processed bits: processBlock adds 512 per 64-byte block.
     */
    private long byteCount;
    private int bufferLength;
    private byte[] buffer;
    private int[] w;
    /**
     * Stays 0 until the splash loop ends; while it is 0 the time, resource and display accessors
     * return 0 or null.
     */
    private static int counterS;
    private static long checkKey1 = -1634563036;
    private static long checkKey3 = 1258532238;
    private static int checkKey6 = -719476307;

    private void drawConfirmScreen() {
        GameGraphics.enqueueSprite(66, offsetX, offsetY, 20, (byte)0, 0);
        
        
        GameGraphics.enqueueRectFilled((byte)1, offsetX + 76, offsetY + 129, 88, 62, false, 20, 0xFFFF00, 2);
        
        // Sprite 61..63 is chosen by selectedIndex; the arrows below use flip flag 1 on the right
        // copy to mirror it at x 240-22 = 218.
        GameGraphics.enqueueSprite(61 + selectedIndex, offsetX + 120, offsetY + 160, 3, (byte)0, 1);
        
        GameGraphics.enqueueSprite(70, offsetX + 22, offsetY + 160, 3, (byte)0, 0);
        GameGraphics.enqueueSprite(70, offsetX + 240 - 22, offsetY + 160, 3, (byte)1, 0);
        
        
        // Choices whose configBytes entry is 1 get sprite 130 drawn over them.
        if (configBytes[selectedIndex] == 1)
            GameGraphics.enqueueSprite(130, offsetX + 120, offsetY + 160, 3, (byte)0, 3);
        
        drawSoftKeys("Да", "Назад");
    }

    private void drawMenu() {
        GameGraphics.enqueueSprite(66, 0, 0, 20, (byte)0, 0);
        
        GameGraphics.enqueueSprite(67, 120, 160, 3, (byte)0, 0);
        
        GameGraphics.enqueueSprite(70, 22, 160, 3, (byte)0, 0);
        GameGraphics.enqueueSprite(70, 240 - 22, 160, 3, (byte)1, 0);
        
        // When initialized, a short selection animation plays and then switches screens; otherwise
        // a three-frame idle animation loops.
        if (initialized) {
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
                    
                        GameState.selected = selectedIndex;
                    LevelCanvas currentMenu = this.menu;
                    
                    // Cleared before the switch so every target screen starts at its first
                    // sub-state.
                    GameState.subState = 0;
                    switch (selectedIndex) {
                    case 0:
                        setScreen((byte)23);
                        if (lastLevel != -1) {
                            difficulty2 = lastLevel;
                            lastLevel = -1;
                        }
                        break;
                    case 1:
                        GameGraphics.resetImageCaches();
                        setScreen((byte)12);
                        
                        GameState.subState = 0;
                        if (lastLevel != -1) {
                            difficulty2 = lastLevel;
                            lastLevel = -1;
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
            int j = 1 + (menu.random.nextInt() >>> 1) % (size - 1);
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
        cachedText = arg0;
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
                GameCanvas.cachedText, 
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
    public byte getActiveFlag() {
        if (armorUnlocks[0] == 1) return 0;
        if (armorUnlocks[1] == 1) return 1;
        if (armorUnlocks[2] == 1) return 2;
        if (armorUnlocks[3] == 1) return 3;
        if (armorUnlocks[4] == 1) return 4;
        if (armorUnlocks[5] == 1) return 5;
        if (armorUnlocks[6] == 1) return 6;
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
    private static final void DrawEffect(Graphics graphics, String text, int textX, int textY) {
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
     * The MIDlet must be a GM, or the cast throws, which run() swallows; startGame is called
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
        try {shutdown();} catch (Exception e) {}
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
}

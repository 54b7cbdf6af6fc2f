import java.util.Random;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Главный визуальный слой игры (Canvas)
 * 
 * <p>Обеспечивает отрисовку всех игровых экранов и элементов интерфейса.</p>
 */
public final class GameCanvas extends Canvas implements Runnable {

    public static int offsetX2;
    public static int offsetY2;

    // --- Constants ---
    public static final int KEY_DOWN = -2;
    public static final int KEY_SOFT_RIGHT = -7;
    protected static final byte SCREEN_MENU = 2;
    protected static final byte SCREEN_RESULTS = 7;
    protected static final byte SCREEN_CREDITS = 21;

    // --- State ---
    static byte state;
    static byte prevMode;
    static int cursor;
    static int selectedIndex;
    public static int frameCount;
    LevelCanvas menu;
    static Assets assets;
    protected static final int[] palette;
    Random random;
    static int animFrame;
    String[] labels2;
    String[] hints;
    String[][] messageTable;
    static int cursorOffset;
    static int shakeTimer;
    int[] overlayPixels;
    private static final String[] MENU_LABELS;
    private int counter;
    static boolean enabled;
    public static int status;
    static boolean initialized;
    byte[][] grid;
    static int[] values;
    private static String[] stringTable;
    private int loadingIndex = 0;
    private Image logoImage;
    private long lastTime;
    private static int loadStage;

    public static void setScreen(byte screen) {
        cursor = 0;
        prevMode = state;
        state = screen;
        selectedIndex = 0;
        initialized = false;
        cursorOffset = -5;
        if (state == 2 || state == 12 || state == 24 || state == 1) {
            offsetY2 = 0;
            offsetX2 = 0;
        }
    }

    private void drawMenuItems(final int x, final int y) {
        GameGraphics.enqueueSprite(134, offsetX2, offsetY2, 20, (byte) 0, 0);

        int menuCount = 6;
        
        int[] menuIds = {1, 2, 3, 4, 5, 6};
        byte[] animSeq = {};
        int frameCount = animSeq.length;

        for (int i = 0; i < menuCount; i++) {
            int idx = menuIds[i];
            if (selectedIndex == i) {
                GameGraphics.enqueueSpriteRegion(135, offsetX2 + 13 + animFrame * 2, offsetY2 + 48 + i * 26, 0, idx * 14, 60, 14, 36, (byte) 0, 5);
                GameGraphics.enqueueSpriteRegion(136, offsetX2 - 10 + animFrame * 2, offsetY2 + 50 + i * 26, 0, animSeq[animFrame] * 20, 98, 20, 36, (byte) 0, 3);
                animFrame++;
                if (animFrame >= frameCount) {
                    animFrame = 5;
                }
            } else {
                GameGraphics.enqueueSpriteRegion(135, offsetX2 + 13, offsetY2 + 48 + i * 26, 0, idx * 14, 60, 14, 36, (byte) 0, 5);
                GameGraphics.enqueueSpriteRegion(136, offsetX2 - 10, offsetY2 + 50 + i * 26, 0, 0, 98, 20, 36, (byte) 0, 3);
            }
        }
    }

    private void drawSubMenu(final int x, final int y) {
        GameGraphics.enqueueSprite(134, x, y, 20, (byte) 0, 0);
        GameGraphics.enqueueSpriteRegion(49, x + 240 - 40, y + 320 - 30, 64, 0, 32, 16, 20, (byte) 0, 1);

        int[] selectIds = {0, 1, 2};
        byte[] animSeq = {};
        byte[] indices = {8, 9, 10};
        int frameCount = animSeq.length;

        for (int i = 0; i < selectIds.length; i++) {
            int idx = indices[i];
            if (selectedIndex == i) {
                GameGraphics.enqueueSpriteRegion(135, offsetX2 + 13 + animFrame * 2, offsetY2 + 48 + i * 26, 0, idx * 14, 60, 14, 36, (byte) 0, 5);
                GameGraphics.enqueueSpriteRegion(136, offsetX2 - 10 + animFrame * 2, offsetY2 + 50 + i * 26, 0, animSeq[animFrame] * 20, 98, 20, 36, (byte) 0, 3);
                animFrame++;
                if (animFrame >= frameCount) {
                    animFrame = 5;
                }
            } else {
                GameGraphics.enqueueSpriteRegion(135, offsetX2 + 13, offsetY2 + 48 + i * 26, 0, idx * 14, 60, 14, 36, (byte) 0, 5);
                GameGraphics.enqueueSpriteRegion(136, offsetX2 - 10, offsetY2 + 50 + i * 26, 0, 0, 98, 20, 36, (byte) 0, 3);
            }
        }
    }

    private void drawMainMenu(final int x, final int y) {
        GameGraphics.enqueueSprite(134, offsetX2, offsetY2, 20, (byte) 0, 0);

        int[] menuIds = {};
        byte[] animSeq = {};
        int count = menuIds.length;

        for (int i = 0; i < count; i++) {
            int idx = menuIds[i];
            if (selectedIndex == i) {
                GameGraphics.enqueueSpriteRegion(135, offsetX2 + 13 + animFrame * 2, offsetY2 + 66 + i * 26, 0, idx * 14, 60, 14, 36, (byte) 0, 5);
                GameGraphics.enqueueSpriteRegion(136, offsetX2 - 10 + animFrame * 2, offsetY2 + 68 + i * 26, 0, animSeq[animFrame] * 20, 98, 20, 36, (byte) 0, 3);
                animFrame++;
                if (animFrame >= animSeq.length) {
                    animFrame = 5;
                }
            } else {
                GameGraphics.enqueueSpriteRegion(135, offsetX2 + 13, offsetY2 + 66 + i * 26, 0, idx * 14, 60, 14, 36, (byte) 0, 5);
                GameGraphics.enqueueSpriteRegion(136, offsetX2 - 10, offsetY2 + 68 + i * 26, 0, 0, 98, 20, 36, (byte) 0, 3);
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
            
            if (cursor == 52) {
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

    public void drawSummary() {
        byte[] ranks = {0, 0, 0, 1, 1, 1, 2, 2, 2, 3, 3, 3};
        short[][] metalBorder = {};

        // Фон
        GameGraphics.enqueueSprite(155, 0, 0, 20, (byte) 0, 0);

        if (selectedIndex >= 10) {
            short[][] accText = {};
            byte heroY = (new byte[]{})[selectedIndex - 10 >= 3 ? 3 : selectedIndex - 10];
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
            GameGraphics.enqueueSprite(158, 44, (new byte[]{})[selectedIndex - 20 >= 7 ? 7 : selectedIndex - 20], 36, (byte) 0, 1);
        }
        if (selectedIndex >= 30) {

            byte[] frameX = (new byte[][]{})[ranks[selectedIndex - 30 >= 11 ? 11 : selectedIndex - 30]];
            GameGraphics.enqueueSpriteBytes(159, 63, 120, frameX, 20, (byte) 0, 1);
        }

        if (selectedIndex >= 45) {
            if (selectedIndex % 3 != 0) {
                GameGraphics.enqueueTextTriple((byte) 4, "", 120, 300, 17, 0, 0xFFFFFF, 1);
            }
        }
        selectedIndex++;
    }

    public void drawWrappedText(final int x, final int y, final int break_length, final String message) {
        int numOfLine = message.length();
        byte lineNum = (byte) (numOfLine / break_length + 1);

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
            
            GameGraphics.enqueueText((byte) 4, message.substring(i * break_length, (break_length + i * break_length) < numOfLine ? (break_length + i * break_length) : numOfLine), x, y + i * 20 - cursorOffset * 20, 17, 0xEEEEEE, 100);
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
        if (loadStage < 1) {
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
                drawStartScreen();
                break;
            case 2:
                drawSubMenu(offsetX2, offsetY2);
                break;
            case 3:
                drawMainMenu(0, 40);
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
                menu.updateWorld();      // обновить мир
                menu.renderFrame(graphics); // отрисовать кадр уровня
                if (GameState.timer <= 0) {
                    drawMessage(offsetX2, offsetY2 + 320 - 21);
                }
                break;
            }
            case 9:
            case 26: {
                GameGraphics.enqueueRectFilled((byte) 1, offsetX2, offsetY2, 240, 320, true, 20, 0, 0);
                GameGraphics.enqueueText((byte) 4, "", offsetX2 + 120 + 1, offsetY2 + 160, 17,
                        frameCount % 2 == 0 ? 0xFF0000 : 0xFFFF00, 1);
                drawSoftKeys("", "");
                break;
            }
            case 11:
                GameGraphics.fillScreen(graphics, 0);
                drawArchive();
                break;
            case 12: {
                if (GameState.subMode == 0) {
                    menu.renderFrame(graphics);
                } else if (GameState.subMode == 1) {
                    GameGraphics.fillScreen(graphics, 0);
                }
                drawSoftKeys("", "");
                GameGraphics.enqueueSprite(140, 120, 96, 17, (byte) 0, 1);
                switch (GameState.subMode) {
                    case 0:
                        // Подсказка по номеру шага
                        if (GameState.subIndex >= 0 && GameState.subIndex < 20) {
                            drawWrappedText(offsetX2 + 120, offsetY2 + 160 - 50, 5, hints[GameState.subIndex]);
                        }
                        break;
                    case 1:
                        switch (GameState.subIndex) {
                            case 0:
                                drawWrappedText(offsetX2 + 120, offsetY2 + 160 - 50, 5, labels2[0]);
                                break;
                            case 2:
                                drawWrappedText(offsetX2 + 120, offsetY2 + 160 - 50, 5, labels2[1]);
                                break;
                            case 4:
                                drawWrappedText(offsetX2 + 120, offsetY2 + 160 - 50, 5, labels2[2]);
                                break;
                            case 6:
                                drawWrappedText(offsetX2 + 120, offsetY2 + 160 - 50, 5, labels2[3]);
                                break;
                            case 9:
                                drawWrappedText(offsetX2 + 120, offsetY2 + 160 - 50, 5, labels2[4]);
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
                drawLevelSelect();
                break;
            case 17:
                drawSummary();
                break;
            case 18:
                GameGraphics.fillScreen(graphics, 0);
                drawMenu();
                break;
            case 19:
                GameGraphics.fillScreen(graphics, 0);
                drawLevelStars();
                break;
            case 21: {
                drawMenuItems(0, 0);
                break;
            }
            case 22:
                drawExtras();
                break;
            case 23:
                drawInfo();
                break;
            case 24: {
                int menuX = 32;
                menu.renderFrame(graphics);
                drawSoftKeys("", "");
                GameGraphics.enqueueRectFilled((byte) 1, 0, 96, 240, 127, true, 20, 0, 1);
                GameGraphics.enqueueSprite(140, 120, 96, 17, (byte) 0, 1);

                if (GameState.subMode == 1) {
                    GameGraphics.enqueueSpriteShorts(128, 2 + menuX, 96 + 30, GameObject.frameRects[6][0], 36, (byte) 0, 11);
                    GameGraphics.enqueueSpriteShorts(128, 120, 96 + 30, GameObject.frameRects[6][4], 36, (byte) 0, 11);
                    GameGraphics.enqueueSpriteShorts(128, 2 + menuX, 96 + 52, GameObject.frameRects[6][8], 36, (byte) 0, 11);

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

                if (GameState.subMode == 0) {
                    switch (GameState.subIndex) {
                        case 0: {
                            GameGraphics.enqueueTextTriple((byte) 4, "0: Для прицела", 2 + menuX, 96 + 52, 36, 0x453F00, 0xFCF700, 11);
                            GameGraphics.enqueueTextTriple((byte) 4, "*: Для изменение оружия", 2 + menuX, 96 + 30, 36, 0x453F00, 0xFCF700, 11);
                            GameGraphics.enqueueTextTriple((byte) 4, "Обучение не может быть мгновенным прицелом", 2 + menuX, 96 + 74, 36, 0x453F00, 0xFCF700, 11);
                            break;
                        }
                        case 13: {
                            switch (GameState.keyIndex) {
                                case 0:
                                    GameGraphics.enqueueText((byte) 4, messageTable[0][0], offsetX2 + 120, offsetY2 + 160, 17, 0xEEEEEE, 100);
                                    break;
                                case 5:
                                    GameGraphics.enqueueText((byte) 4, messageTable[0][1], offsetX2 + 120, offsetY2 + 160, 17, 0xEEEEEE, 100);
                                    break;
                                case 8:
                                    GameGraphics.enqueueText((byte) 4, messageTable[0][2], offsetX2 + 120, offsetY2 + 160, 17, 0xEEEEEE, 100);
                                    break;
                                default:
                                    break;
                            }
                            break;
                        }
                        case 14: {
                            switch (GameState.keyIndex) {
                                case 0:
                                    GameGraphics.enqueueText((byte) 4, messageTable[1][0], offsetX2 + 120, offsetY2 + 160, 17, 0xEEEEEE, 100);
                                    break;
                                case 5:
                                    GameGraphics.enqueueText((byte) 4, messageTable[1][1], offsetX2 + 120, offsetY2 + 160, 17, 0xEEEEEE, 100);
                                    break;
                                case 8:
                                    GameGraphics.enqueueText((byte) 4, messageTable[1][2], offsetX2 + 120, offsetY2 + 160, 17, 0xEEEEEE, 100);
                                    break;
                                default:
                                    break;
                            }
                            break;
                        }
                        case 15: {
                            switch (GameState.keyIndex) {
                                case 0:
                                    GameGraphics.enqueueText((byte) 4, messageTable[2][0], offsetX2 + 120, offsetY2 + 160, 17, 0xEEEEEE, 100);
                                    break;
                                case 5:
                                    GameGraphics.enqueueText((byte) 4, messageTable[2][1], offsetX2 + 120, offsetY2 + 160, 17, 0xEEEEEE, 100);
                                    break;
                                case 8:
                                    GameGraphics.enqueueText((byte) 4, messageTable[2][2], offsetX2 + 120, offsetY2 + 160, 17, 0xEEEEEE, 100);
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
                            switch (GameState.keyIndex) {
                                case 0:
                                    GameGraphics.enqueueText((byte) 4, messageTable[3][0], offsetX2 + 120, offsetY2 + 160, 17, 0xEEEEEE, 100);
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
                drawDifficulty();
                break;
            default:
                break;
        }
        if (state == 12 && GameState.subMode == 0) {
            graphics.drawRGB(overlayPixels, 0, 240, offsetX2, offsetY2, 240, 320, true);
        }
        
        flushSprites(graphics);
    }

}

/*
 * Loads, caches and draws the game's images on a 240x320 screen through MIDP Graphics. Images are
 * found by the numeric ids below, which are positions in imageNames, and are loaded lazily into
 * imageCache. Sub-images cut from a sheet by loadSplitImages go into two pages in pagedImages, and
 * must be loaded before any id of 180 or more is drawn. Drawing can be deferred: the enqueue
 * methods fill one slot of the parallel cmd arrays and record it in drawOrder, and drawCommand
 * later replays a slot, shifted by the GameCanvas camera. Fixed-point sine, integer square root,
 * overlap tests, image scaling, recursive sorting steps and random numbers are kept here as static
 * helpers.
 */
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.util.Random;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.Sprite;

public final class GameGraphics
{
  /**
   * Shared generator behind randomInt, so every caller draws from one sequence.
   */
  public static Random random = new Random();

  /**
   * Ids below 180 are served from imageCache and ids of 180 or more from pagedImages, at page
   * id/180. getPagedImage and drawSpriteRegion use the literal 180 rather than this field, so
   * changing the field alone changes nothing.
   */
  public static final int PAGE_SIZE = 180;

  /**
   * The position of each name is its image id, and the image is loaded from /images/<name>.png.
   * The constants below must stay equal to these positions, so inserting a name shifts every later
   * id.
   */
  public static final String[] imageNames = { "badcar1", "badcar1_s", "badcar2", "badcar2_s", "badcar3", "badcar3_s", "badcar4", "badcar4_s",
    "badcar5", "badcar5_s", "bg00", "bg01", "bg02", "bg03", "bg04", "bg05", "bg06", "bg07", "bg08", "bg09", "bg10",
    "bg11", "bg12", "bg13", "bg14", "bg15", "bg16", "bg17", "bg18", "bg19", "bg20", "bg21", "boss0", "boss0_s", "boss1", "boss1_s",
    "boss2", "boss2_s", "boss3", "boss3_s", "bossui0", "bossui1", "bossui2", "bt", "buffer", "bullet", "buy_equip",
    "buy_equip1", "buy_equip2", "buy_equip_back", "buy_equip_money", "car1", "car1_s", "car2", "car2_s", "car3", "car3_s", "car4", "car4_s", "car5", "car5_s",
    "choosecj00", "choosecj01", "choosecj02", "choosecj03", "choosecj04", "choosemode", "choosemode1", "choosemode2", "choosemode3",
    "choosemode4", "ef1", "ef2", "ef3", "ef4", "ef4_s", "enemy1", "enemy1_s", "enemy2", "enemy2_s", "enemy34", "enemy34_s", "enemyg01", "enemyg01_s", "enemyg02", "enemyg02_s", 
    "enemyg03", "enemyg03_s", "enemyg04", "enemyg04_s", "enemyg05", "enemyg05_s", "enemyg06", "enemyg06_s", "enemyg07", "enemyg07_s", "enemyg08", "enemyg08_s", "enemyg09", "enemyg09_s", 
    "enemyg10", "enemyg10_s", "enemyg11", "enemyg11_s", "enemyg12", "enemyg12_s", "enemyg30", "enemyg30_s", 
    "enemyg31", "enemyg31_s", "enemyg32", "enemyg32_s", "enemyg33", "enemyg33_s", "grade", 
    "gt", "gun1", "gun2", 
    "gun3", "gun4", "gun5", "gun6", "gun7", "gunname", "guntext", "hp", "hurt", "interface", "item", "item_s", "kill", "lh", 
    "lode", "mark", "menubg", "menuchar", "menuchar_bg", "menurim", "money", "monternet", "noterim", "npc0", "npc0_s", "npc1", "npc1_s", "npc2", "npc2_s", 
    "num", "num0", "num1", "num2", "num3", "num4", "nummoney", "numprice", "openbg", "opendan", "opensui", "openword1", 
    "openword2", "pause", "ph1", "ph2", "point", "point1", "point2", "pointmove", "police", "police_s", "pos", "prop1", "prop1_s", "score", "sp", "time", "weaponstore", "ws", 
    "wx" };

  /**
   * Each constant is an index into imageNames and imageCache, such as BG00 = 10 for "bg00".
   */
  public static final byte BADCAR1 = 0;
  public static final byte BADCAR1_S = 1;
  public static final byte BADCAR2 = 2;
  public static final byte BADCAR2_S = 3;
  public static final byte BADCAR3 = 4;
  public static final byte BADCAR3_S = 5;
  public static final byte BADCAR4 = 6;
  public static final byte BADCAR4_S = 7;
  public static final byte BADCAR5 = 8;
  public static final byte BADCAR5_S = 9;
  public static final byte BG00 = 10;
  public static final byte BG01 = 11;
  public static final byte BG02 = 12;
  public static final byte BG03 = 13;
  public static final byte BG04 = 14;
  public static final byte BG05 = 15;
  public static final byte BG06 = 16;
  public static final byte BG07 = 17;
  public static final byte BG08 = 18;
  public static final byte BG09 = 19;
  public static final byte BG10 = 20;
  public static final byte BG11 = 21;
  public static final byte BG12 = 22;
  public static final byte BG13 = 23;
  public static final byte BG14 = 24;
  public static final byte BG15 = 25;
  public static final byte BG16 = 26;
  public static final byte BG17 = 27;
  public static final byte BG18 = 28;
  public static final byte BG19 = 29;
  public static final byte BG20 = 30;
  public static final byte BG21 = 31;
  public static final byte BOSS0 = 32;
  public static final byte BOSS0_S = 33;
  public static final byte BOSS1 = 34;
  public static final byte BOSS1_S = 35;
  public static final byte BOSS2 = 36;
  public static final byte BOSS2_S = 37;
  public static final byte BOSS3 = 38;
  public static final byte BOSS3_S = 39;
  public static final byte BOSSUI0 = 40;
  public static final byte BOSSUI1 = 41;
  public static final byte BOSSUI2 = 42;
  public static final byte BT = 43;
  public static final byte BUFFER = 44;
  public static final byte BULLET = 45;
  public static final byte BUY_EQUIP = 46;
  public static final byte BUY_EQUIP1 = 47;
  public static final byte BUY_EQUIP2 = 48;
  public static final byte BUY_EQUIP_BACK = 49;
  public static final byte BUY_EQUIP_MONEY = 50;
  public static final byte CAR1 = 51;
  public static final byte CAR1_S = 52;
  public static final byte CAR2 = 53;
  public static final byte CAR2_S = 54;
  public static final byte CAR3 = 55;
  public static final byte CAR3_S = 56;
  public static final byte CAR4 = 57;
  public static final byte CAR4_S = 58;
  public static final byte CAR5 = 59;
  public static final byte CAR5_S = 60;
  public static final byte CHOOSECJ00 = 61;
  public static final byte CHOOSECJ01 = 62;
  public static final byte CHOOSECJ02 = 63;
  public static final byte CHOOSECJ03 = 64;
  public static final byte CHOOSECJ04 = 65;
  public static final byte CHOOSEMODE = 66;
  public static final byte CHOOSEMODE1 = 67;
  public static final byte CHOOSEMODE2 = 68;
  public static final byte CHOOSEMODE3 = 69;
  public static final byte CHOOSEMODE4 = 70;
  public static final byte EF1 = 71;
  public static final byte EF2 = 72;
  public static final byte EF3 = 73;
  public static final byte EF4 = 74;
  public static final byte EF4_S = 75;
  public static final byte ENEMY1 = 76;
  public static final byte ENEMY1_S = 77;
  public static final byte ENEMY2 = 78;
  public static final byte ENEMY2_S = 79;
  public static final byte ENEMY34 = 80;
  public static final byte ENEMY34_S = 81;
  public static final byte ENEMYG01 = 82;
  public static final byte ENEMYG01_S = 83;
  public static final byte ENEMYG02 = 84;
  public static final byte ENEMYG02_S = 85;
  public static final byte ENEMYG03 = 86;
  public static final byte ENEMYG03_S = 87;
  public static final byte ENEMYG04 = 88;
  public static final byte ENEMYG04_S = 89;
  public static final byte ENEMYG05 = 90;
  public static final byte ENEMYG05_S = 91;
  public static final byte ENEMYG06 = 92;
  public static final byte ENEMYG06_S = 93;
  public static final byte ENEMYG07 = 94;
  public static final byte ENEMYG07_S = 95;
  public static final byte ENEMYG08 = 96;
  public static final byte ENEMYG08_S = 97;
  public static final byte ENEMYG09 = 98;
  public static final byte ENEMYG09_S = 99;
  public static final byte ENEMYG10 = 100;
  public static final byte ENEMYG10_S = 101;
  public static final byte ENEMYG11 = 102;
  public static final byte ENEMYG11_S = 103;
  public static final byte ENEMYG12 = 104;
  public static final byte ENEMYG12_S = 105;
  public static final byte ENEMYG30 = 106;
  public static final byte ENEMYG30_S = 107;
  public static final byte ENEMYG31 = 108;
  public static final byte ENEMYG31_S = 109;
  public static final byte ENEMYG32 = 110;
  public static final byte ENEMYG32_S = 111;
  public static final byte ENEMYG33 = 112;
  public static final byte ENEMYG33_S = 113;
  public static final byte GRADE = 114;
  public static final byte GT = 115;
  public static final byte GUN1 = 116;
  public static final byte GUN2 = 117;
  public static final byte GUN3 = 118;
  public static final byte GUN4 = 119;
  public static final byte GUN5 = 120;
  public static final byte GUN6 = 121;
  public static final byte GUN7 = 122;
  public static final byte GUNNAME = 123;
  public static final byte GUNTEXT = 124;
  public static final byte HP = 125;
  public static final byte HURT = 126;
  public static final byte INTERFACE = 127;
  /**
   * From 128 on the ids are declared short because a byte only reaches 127.
   */
  public static final short ITEM = 128;
  public static final short ITEM_S = 129;
  public static final short KILL = 130;
  public static final short LH = 131;
  public static final short LODE = 132;
  public static final short MARK = 133;
  public static final short MENUBG = 134;
  public static final short MENUCHAR = 135;
  public static final short MENUCHAR_BG = 136;
  public static final short MENURIM = 137;
  public static final short MONEY = 138;
  public static final short MONTERNET = 139;
  public static final short NOTERIM = 140;
  public static final short NPC0 = 141;
  public static final short NPC0_S = 142;
  public static final short NPC1 = 143;
  public static final short NPC1_S = 144;
  public static final short NPC2 = 145;
  public static final short NPC2_S = 146;
  public static final short NUM = 147;
  public static final short NUM0 = 148;
  public static final short NUM1 = 149;
  public static final short NUM2 = 150;
  public static final short NUM3 = 151;
  public static final short NUM4 = 152;
  public static final short NUMMONEY = 153;
  public static final short NUMPRICE = 154;
  public static final short OPENBG = 155;
  public static final short OPENDAN = 156;
  public static final short OPENSUI = 157;
  public static final short OPENWORD1 = 158;
  public static final short OPENWORD2 = 159;
  public static final short PAUSE = 160;
  public static final short PH1 = 161;
  public static final short PH2 = 162;
  public static final short POINT = 163;
  public static final short POINT1 = 164;
  public static final short POINT2 = 165;
  public static final short POINTMOVE = 166;
  public static final short POLICE = 167;
  public static final short POLICE_S = 168;
  public static final short POS = 169;
  public static final short PROP1 = 170;
  public static final short PROP1_S = 171;
  public static final short SCORE = 172;
  public static final short SP = 173;
  public static final short TIME = 174;
  public static final short WEAPONSTORE = 175;
  public static final short WS = 176;
  public static final short WX = 177;
  /**
   * Anchor combinations for Graphics drawing. drawCommand compares against ANCHOR_TOP_LEFT to
   * decide whether a shape's y is its top edge.
   */
  public static final int ANCHOR_TOP_LEFT = Graphics.TOP | Graphics.LEFT;
  public static final int ANCHOR_TOP_RIGHT = Graphics.TOP | Graphics.RIGHT;
  public static final int ANCHOR_BOTTOM_RIGHT = Graphics.BOTTOM | Graphics.RIGHT;
  public static final int ANCHOR_BOTTOM_LEFT = Graphics.BOTTOM | Graphics.LEFT;
  public static final int ANCHOR_TOP_HCENTER = Graphics.TOP | Graphics.HCENTER;
  public static final int ANCHOR_BOTTOM_HCENTER = Graphics.BOTTOM | Graphics.HCENTER;
  public static final int ANCHOR_CENTER = Graphics.HCENTER | Graphics.VCENTER;
  /**
   * Single-bit values, so they can be OR-ed together and tested separately.
   */
  public static final byte FLAG_1 = 1;
  public static final byte FLAG_2 = 2;
  public static final byte FLAG_4 = 4;
  public static final byte FLAG_8 = 8;

  /**
   * One slot per name. A slot is null until getImage loads it, and null again after releaseImage
   * or resetImageCaches.
   */
  private static Image[] imageCache = new Image[imageNames.length];
  /**
   * Two pages of sub-images. Each page is null until loadSplitImages fills it.
   */
  private static Image[][] pagedImages = new Image[2][];

  public static final byte TYPE_0 = 0;
  public static final byte TYPE_1 = 1;
  public static final byte TYPE_2 = 2;
  public static final byte TYPE_3 = 3;
  public static final byte TYPE_4 = 4;
  public static final byte TYPE_5 = 5;
  public static final byte TYPE_6 = 6;

  /**
   * Copied to the front of every image that loadDatImage rebuilds, ahead of the chunk headers.
   */
  private static final byte[] pngSignature = { -119, 80, 78, 71, 13, 10, 26, 10 };

  /**
   * Fills the slot of BUFFER (44) with an image made elsewhere, so getImage returns it instead of
   * loading the "buffer" file. After releaseImage(44), getImage loads the file instead.
   */
  public static void setScopeImage(Image p_image)
  {
    imageCache[44] = p_image;
  }

  /**
   * Loads on first use and keeps the result. If loadImage fails it returns null, the slot stays
   * null and the next call tries again. An id outside 0..177 throws
   * ArrayIndexOutOfBoundsException.
   */
  public static Image getImage(int p_index)
  {
    Image p_image = imageCache[p_index];
    if (p_image == null) {
      imageCache[p_index] = loadImage(imageNames[p_index]);
      p_image = imageCache[p_index];
    }
    return p_image;
  }

  /**
   * Splits the id into page and offset; for example id 185 gives page 1, offset 5. The page must
   * have been filled by loadSplitImages, or the lookup throws NullPointerException.
   */
  public static Image getPagedImage(int p_index)
  {
    int page = p_index / 180;
    int offset = p_index % 180;
    return pagedImages[page][offset];
  }

  // Rebuilds a PNG from the shared chunk header table (0.dat) and the image's chunk data file.
  public static Image loadDatImage(int p_index)
  {
    // Data files are numbered from 1 because 0.dat is the header table, so image 0 reads 1.dat and
    // image 3 reads 4.dat.
    byte[] tmp_dat = readResource(new StringBuffer().append("/images/").append(Integer.toString(p_index + 1)).append(".dat").toString());
    DataInputStream tmp_dis = new DataInputStream("".getClass().getResourceAsStream("/images/0.dat"));
    // Each image has a 40-byte record in 0.dat: five 8-byte chunk headers, each a 4-byte length
    // followed by a 4-byte type.
    byte[] tmp_header = new byte[40];
    try {
      // Moves to this image's record, for example 120 bytes in for p_index 3.
      tmp_dis.skip(p_index * 40);
      for (int i = 0; i < 40; i++)
        tmp_header[i] = tmp_dis.readByte();
      tmp_dis.close();
    } catch (IOException ex) {
      ex.printStackTrace();
    }
    // The 48 extra bytes are the 8-byte signature plus the five 8-byte headers. The chunk payloads
    // and checksums all come from the data file.
    byte[] tmp_data = new byte[tmp_dat.length + 48];
    for (int i = 0; i < 8; i++)
      tmp_data[i] = pngSignature[i];
    int outPos = 8;
    int srcPos = 0;
    // The five chunks are rebuilt in order. Each header is copied, then that chunk's bytes are
    // taken in turn from the data file, and srcPos and outPos advance together.
    for (int i = 0; i < 5; i++) {
      for (int j = 0; j < 8; j++)
        tmp_data[j + outPos] = tmp_header[(j + i * 8)];
      outPos += 8;
      // The stored length plus 4 covers the 4-byte checksum after the chunk data; a header length
      // of 13 copies 17 bytes.
      int len = readBytesInt(tmp_header, i * 8, 4) + 4;
      int type = readBytesInt(tmp_header, i * 8 + 4, 4);
      // 1229278788 is the "IDAT" chunk type
      if ((len != 4) || (type == 1229278788)) {
        // A zero-length chunk that is not IDAT copies nothing and does not advance outPos, so
        // nothing is written after its header.
        for (int j = 0; j < len; j++)
          tmp_data[(j + outPos)] = tmp_dat[(j + srcPos)];
        srcPos += len;
        outPos += len;
      }
    }
    // Decodes the rebuilt bytes. Image.createImage throws IllegalArgumentException if they do not
    // form a valid image.
    return Image.createImage(tmp_data, 0, tmp_data.length);
  }

  /**
   * Reads p_size bytes as an unsigned big-endian number; bytes 0,0,0,13 give 13. Above 4 bytes the
   * high bytes shift out of the int.
   */
  public static int readBytesInt(byte[] p_bytes, int p_offset, int p_size)
  {
    int tmp_result = 0;
    for (int i = p_size - 1; i >= 0; i--) {
      int tmp_v = p_bytes[(p_offset + i)] & 0xFF;
      tmp_result |= tmp_v << 8 * (p_size - 1 - i);
    }
    return tmp_result;
  }

  /**
   * Copies the whole resource through a 2048-byte buffer until read returns -1 or 0. On
   * IOException it prints the trace and returns null, or returns what was set before the failure.
   */
  public static byte[] readResource(String p_name)
  {
    byte[] tmp_bytes = null;
    try {
      DataInputStream tmp_dis = new DataInputStream("".getClass().getResourceAsStream(p_name));
      ByteArrayOutputStream tmp_baos = new ByteArrayOutputStream();
      byte[] tmp_data = new byte[2048];
      int tmp_len = -1;
      while ((tmp_len = tmp_dis.read(tmp_data)) > 0)
        tmp_baos.write(tmp_data, 0, tmp_len);
      tmp_bytes = tmp_baos.toByteArray();
      tmp_baos.flush();
      tmp_baos.close();
      tmp_dis.close();
    }
    catch (IOException ex)
    {
      ex.printStackTrace();
    }
    return tmp_bytes;
  }

  /**
   * Returns null when the image cannot be created, after printing its name, so callers of getImage
   * can receive null.
   */
  public static Image loadImage(String imgName)
  {
    Image img = null;
    try {
      img = Image.createImage(new StringBuffer().append("/images/").append(imgName).append(".png").toString());
    } catch (Exception e) {
      System.out.println(new StringBuffer().append("imgName:").append(imgName).toString());
      e.printStackTrace();
    }
    return img;
  }

  /**
   * Only drops the cached reference. A later getImage reloads the image from its file.
   */
  public static void releaseImage(int p_index)
  {
    imageCache[p_index] = null;
  }

  /**
   * Paints the fixed 240x320 area in one colour, limited by whatever clip the Graphics already
   * has.
   */
  public static void fillScreen(Graphics p_g, int p_color)
  {
    p_g.setColor(p_color);
    p_g.fillRect(0, 0, 240, 320);
  }

  /**
   * Each row of p_image is {x, y, w, h} inside sheet p_index, and each row becomes one
   * untransformed sub-image in page p_nextP at the same position. The coordinates are signed
   * bytes, so they must lie in 0..127. getImage loads the sheet if needed, and the sheet is
   * dropped from the cache once it has been cut up.
   */
  public static void loadSplitImages(int p_index, byte[][] p_image, int p_nextP)
  {
    pagedImages[p_nextP] = new Image[p_image.length];
    for (int i = 0; i < p_image.length; i++)
      pagedImages[p_nextP][i] = Image.createImage(getImage(p_index), p_image[i][0], p_image[i][1], p_image[i][2], p_image[i][3], 0);
    releaseImage(p_index);
  }

  /**
   * Replaces both caches with empty arrays, so every image and page must be loaded again.
   * System.gc() is only a request to the collector.
   */
  public static void resetImageCaches()
  {
    imageCache = null;
    pagedImages = null;
    imageCache = new Image[imageNames.length];
    pagedImages = new Image[2][];
    System.gc();
  }

  /**
   * Releases every cached image whose id is not listed in p_noRel. Duplicate ids in the list are
   * harmless, and an empty list releases everything.
   */
  public static void releaseImagesExcept(int[] p_noRel)
  {
    for (int i = 0; i < imageCache.length; i++) {
      boolean tmp_b = true;
      for (int j = 0; j < p_noRel.length; j++)
        if (p_noRel[j] == i) {
          tmp_b = false;
          break;
        }
      if (tmp_b)
        releaseImage(i);
    }
  }

  public static void releaseAllImages() {
    for (int i = 0; i < imageCache.length; i++)
      releaseImage(i);
  }

  /**
   * Same rule for the two pages: a page not listed in p_noRel is set to null, so it must be filled
   * again before ids at 180 or more are drawn.
   */
  public static void releasePagesExcept(int[] p_noRel)
  {
    for (int i = 0; i < pagedImages.length; i++) {
      boolean tmp_b = true;
      for (int j = 0; j < p_noRel.length; j++)
        if (p_noRel[j] == i) {
          tmp_b = false;
          break;
        }
      if (tmp_b)
        pagedImages[i] = null;
    }
  }

  /**
   * getSpriteFrame uses pages of 200, as the literal 200.
   */
  public static final int SPRITE_PAGE_SIZE = 200;
  /**
   * Command type codes, matching the cases in drawCommand. The sprite enqueue methods always store
   * 5.
   */
  public static final byte CMD_ROUND_RECT = 0;
  public static final byte CMD_RECT = 1;
  public static final byte CMD_ARC = 2;
  public static final byte CMD_LINE = 3;
  public static final byte CMD_TEXT = 4;
  public static final byte CMD_IMAGE = 5;
  /**
   * Equals the literal 800 used for the length of every slot array below.
   */
  public static final int MAX_DRAW_COMMANDS = 800;

  /**
   * The draw queue is a ring of 800 command slots. nextSlot is the next slot to write and wraps
   * to 0 at 800. drawOrder lists the slots in the order they were queued.
   */
  static int nextSlot = 0;
  public static int[] drawOrder = new int[800];
  /**
   * queuedCount is not wrapped here, so queuing more than 800 commands before it is reset elsewhere
   * overflows drawOrder.
   */
  public static short queuedCount = 0;
  /**
   * Source rectangle inside the image for sprite commands. drawSpriteRegion clamps it to the
   * image's bounds.
   */
  static short[] spriteSrcX = new short[800];
  static short[] spriteSrcY = new short[800];
  static short[] spriteSrcW = new short[800];
  static short[] spriteSrcH = new short[800];
  /**
   * World position of the command. drawCommand subtracts the camera from it.
   */
  static short[] cmdX = new short[800];
  static short[] cmdY = new short[800];
  /**
   * Width and height for shapes. For line commands these hold the end point in world coordinates.
   */
  static short[] cmdW = new short[800];
  static short[] cmdH = new short[800];
  /**
   * Corner arc sizes for rounded rectangles, or the start angle and arc angle in degrees for arc
   * commands.
   */
  static short[] cmdArcW = new short[800];
  static short[] cmdArcH = new short[800];
  /**
   * Stored for each command, but drawCommand does not read it; draw order comes from the order in
   * which slots are replayed.
   */
  static short[] cmdLayer = new short[800];
  /**
   * Image id passed on to drawSpriteRegion, so ids of 180 or more refer to pages.
   */
  static short[] cmdImageIndex = new short[800];
  static int[] cmdAnchor = new int[800];
  static byte[] cmdTransform = new byte[800];
  static boolean[] cmdFilled = new boolean[800];
  static int[] cmdColor = new int[800];
  /**
   * Set for text commands and cleared by drawCommand once drawn.
   */
  static String[] cmdText = new String[800];
  static byte[] cmdType = new byte[800];

  // sin(0..90 degrees) scaled by 65536
  private static final int[] sinTable = {
    0, 1143, 2287, 3429, 4571, 5711, 6850, 7986, 9120, 10252, 
    11380, 12504, 13625, 14742, 15854, 16961, 18064, 19160, 20251, 21336, 
    22414, 23486, 24550, 25606, 26655, 27696, 28729, 29752, 30767, 31772, 
    32767, 33753, 34728, 35693, 36647, 37589, 38521, 39440, 40347, 41243, 
    42125, 42995, 43852, 44695, 45525, 46340, 47142, 47929, 48702, 49460, 
    50203, 50931, 51643, 52339, 53019, 53683, 54331, 54963, 55577, 56175, 
    56755, 57319, 57864, 58393, 58903, 59395, 59870, 60326, 60763, 61183, 
    61583, 61965, 62328, 62672, 62997, 63302, 63589, 63856, 64103, 64331, 
    64540, 64729, 64898, 65047, 65176, 65286, 65376, 65446, 65496, 65526, 
    65536 };

  /**
   * Treats y as the bottom edge, with the top at y - h. Every comparison is inclusive, so
   * rectangles that only touch count as overlapping: (0,10,5,10) and (5,20,5,10) give true because
   * 5 <= 0 + 5 and 10 <= 10.
   */
  public static boolean rectsOverlap(int x1, int y1, int w1, int h1, int x2, int y2, int w2, int h2)
  {
    int top1 = y1 - h1;
    int top2 = y2 - h2;
    return (x1 <= x2 + w2) && (x2 <= x1 + w1) && (top1 <= top2 + h2) && (top2 <= top1 + h1);
  }

  /**
   * Strict comparisons, so points on the border are outside: (0,5) against the rectangle
   * (0,0,10,10) gives false.
   */
  public static boolean pointInRect(int px, int py, int rx, int ry, int rw, int rh)
  {
    return (px > rx) && (px < rx + rw) && (py > ry) && (py < ry + rh);
  }

  /**
   * Always uses GameCanvas.menuFont and leaves that font and the colour set on g.
   */
  public static void drawText(Graphics g, String text, int x, int y, int anchor, int color)
  {
    g.setFont(GameCanvas.menuFont);
    g.setColor(color);
    g.drawString(text, x, y, anchor);
  }

  private static void pushDrawCommand()
  {
    // The write slot is recorded before nextSlot moves on. Because of this, a caller must fill
    // the arrays at the old nextSlot before calling here.
    drawOrder[(queuedCount++)] = nextSlot;
    nextSlot += 1;
    if (nextSlot == 800)
      nextSlot = 0;
  }

  /**
   * idx is a slot index, such as an entry of drawOrder. The slot's fields must have been set by
   * one of the enqueue methods.
   */
  public static void drawCommand(Graphics g, int idx)
  {
    // Queued coordinates are in world space and become screen space by subtracting the camera. For
    // example, x=300 with viewX=200 draws at 100.
    int x = cmdX[idx] - GameCanvas.viewX;
    int y = cmdY[idx] - GameCanvas.viewY;
    switch (cmdType[idx]) {
    case 0:
      // Shape cases reset the clip to the full screen, so a clip left by earlier drawing does not
      // cut the shape. Line, text and sprite commands draw under whatever clip is set.
      g.setClip(0, 0, 240, 320);
      int y0 = y;
      // Any anchor other than top-left is taken as bottom-anchored, and horizontal anchor bits are
      // ignored. With y = 100 and h = 20, the shape's top is drawn at 80.
      if (cmdAnchor[idx] != ANCHOR_TOP_LEFT)
        y0 -= cmdH[idx];
      g.setColor(cmdColor[idx]);
      if (cmdFilled[idx])
        g.fillRoundRect(x, y0, cmdW[idx], cmdH[idx], cmdArcW[idx], cmdArcH[idx]);
      else
        g.drawRoundRect(x, y0, cmdW[idx], cmdH[idx], cmdArcW[idx], cmdArcH[idx]);
      break;
    // cmdArcW and cmdArcH are passed as the start angle and the arc angle, as Graphics.fillArc and
    // drawArc take them.
    case 2:
      g.setClip(0, 0, 240, 320);
      int y1 = y;
      if (cmdAnchor[idx] != ANCHOR_TOP_LEFT)
        y1 -= cmdH[idx];

      g.setColor(cmdColor[idx]);
      if (cmdFilled[idx])
        g.fillArc(x, y1, cmdW[idx], cmdH[idx], cmdArcW[idx], cmdArcH[idx]);
      else
        g.drawArc(x, y1, cmdW[idx], cmdH[idx], cmdArcW[idx], cmdArcH[idx]);
      break;
    case 1:
      g.setClip(0, 0, 240, 320);
      int y2 = y;
      if (cmdAnchor[idx] != ANCHOR_TOP_LEFT)
        y2 -= cmdH[idx];

      g.setColor(cmdColor[idx]);
      if (cmdFilled[idx])
        g.fillRect(x, y2, cmdW[idx], cmdH[idx]);
      else
        g.drawRect(x, y2, cmdW[idx], cmdH[idx]);
      break;
    case 3:
      g.setColor(cmdColor[idx]);
      // Both end points are shifted by the camera, because cmdW and cmdH hold a second world point
      // rather than a size.
      g.drawLine(cmdX[idx] - GameCanvas.viewX, cmdY[idx] - GameCanvas.viewY, cmdW[idx] - GameCanvas.viewX, cmdH[idx] - GameCanvas.viewY);
      break;
    case 4:
      drawText(g, cmdText[idx], x, y, cmdAnchor[idx], cmdColor[idx]);
      // Releases the string so the slot no longer refers to it once it has been drawn.
      cmdText[idx] = null;
      break;
    // Sprite coordinates are passed already shifted by the camera, and the anchor is used as
    // stored.
    case 5:
      // For sprite commands, cmdTransform is the transform code (0..6) for drawSpriteRegion.
      drawSpriteRegion(g, cmdImageIndex[idx], x, y, spriteSrcX[idx], spriteSrcY[idx], spriteSrcW[idx], spriteSrcH[idx], cmdAnchor[idx], cmdTransform[idx]);
    }
  }

  /**
   * commandType is stored as given, so it should be 4 (CMD_TEXT) for drawCommand to treat the slot
   * as text. Coordinates are cast to short and wrap outside -32768..32767.
   */
  public static void enqueueText(byte commandType, String text, int x, int y, int anchor, int color, int drawLayer)
  {
    cmdText[nextSlot] = text;
    cmdType[nextSlot] = commandType;
    cmdX[nextSlot] = (short)x;
    cmdY[nextSlot] = (short)y;
    cmdAnchor[nextSlot] = anchor;
    cmdColor[nextSlot] = color;
    cmdLayer[nextSlot] = (short)drawLayer;
    pushDrawCommand();
  }

  /**
   * Sets every shape field, including the arc values and the fill flag, so it suits rounded
   * rectangles (0) and arcs (2).
   */
  public static void enqueueRectStyled(byte commandType, int x, int y, int w, int h, int arcW, int arcH, boolean filled, int anchor, int color, int drawLayer)
  {
    if (alwaysVisible(x, y, w, h, anchor)) {
      cmdType[nextSlot] = commandType;
      cmdX[nextSlot] = (short)x;
      cmdY[nextSlot] = (short)y;
      cmdW[nextSlot] = (short)w;
      cmdH[nextSlot] = (short)h;
      cmdArcW[nextSlot] = (short)arcW;
      cmdArcH[nextSlot] = (short)arcH;
      cmdFilled[nextSlot] = filled;
      cmdAnchor[nextSlot] = anchor;
      cmdColor[nextSlot] = color;
      cmdLayer[nextSlot] = (short)drawLayer;
      pushDrawCommand();
    }
  }

  /**
   * Returns true for every input, so every guard that calls it passes and nothing is culled.
   */
  public static final boolean alwaysVisible(int p_x, int p_y, int p_width, int p_height, int p_anchor)
  {
    return true;
  }

  /**
   * cmdFilled, cmdArcW and cmdArcH are not written here, so drawCommand uses whatever values that
   * slot last held.
   */
  public static void enqueueRect(byte p_commandType, int p_x, int p_y, int p_width, int p_height, int p_anchor, int p_color, int p_layer)
  {
    if (alwaysVisible(p_x, p_y, p_width, p_height, p_anchor)) {
      cmdType[nextSlot] = p_commandType;
      cmdX[nextSlot] = (short)p_x;
      cmdY[nextSlot] = (short)p_y;
      cmdW[nextSlot] = (short)p_width;
      cmdH[nextSlot] = (short)p_height;
      cmdAnchor[nextSlot] = p_anchor;
      cmdColor[nextSlot] = p_color;
      cmdLayer[nextSlot] = (short)p_layer;
      pushDrawCommand();
    }
  }

  /**
   * Same as enqueueRect but also sets cmdFilled. For CMD_LINE, p_width and p_height are the end
   * point.
   */
  public static void enqueueRectFilled(byte p_commandType, int p_x, int p_y, int p_width, int p_height, boolean p_filled, int p_anchor, int p_color, int p_layer)
  {
    if (alwaysVisible(p_x, p_y, p_width, p_height, p_anchor)) {
      cmdType[nextSlot] = p_commandType;
      cmdX[nextSlot] = (short)p_x;
      cmdY[nextSlot] = (short)p_y;
      cmdW[nextSlot] = (short)p_width;
      cmdH[nextSlot] = (short)p_height;
      cmdFilled[nextSlot] = p_filled;
      cmdAnchor[nextSlot] = p_anchor;
      cmdColor[nextSlot] = p_color;
      cmdLayer[nextSlot] = (short)p_layer;
      pushDrawCommand();
    }
  }

  /**
   * A negative p_index is measured through image -1 - p_index, so -1 measures image 0, but the
   * slot stores p_index unchanged. The source rectangle covers the whole image, and measuring it
   * loads the image now if it is not cached.
   */
  public static void enqueueSprite(int p_index, int p_x, int p_y, int p_anchor, byte p_transform, int p_layer)
  {
    if (alwaysVisible(p_x, p_y, p_index < 0 ? getImage(-1 - p_index).getWidth() : getImage(p_index).getWidth(), p_index < 0 ? getImage(-1 - p_index).getHeight() : getImage(p_index).getHeight(), p_anchor)) {
      cmdImageIndex[nextSlot] = (short)p_index;
      cmdX[nextSlot] = (short)p_x;
      cmdY[nextSlot] = (short)p_y;
      spriteSrcX[nextSlot] = 0;
      spriteSrcY[nextSlot] = 0;
      spriteSrcW[nextSlot] = (short)(p_index < 0 ? getImage(-1 - p_index).getWidth() : getImage(p_index).getWidth());
      spriteSrcH[nextSlot] = (short)(p_index < 0 ? getImage(-1 - p_index).getHeight() : getImage(p_index).getHeight());
      cmdAnchor[nextSlot] = p_anchor;
      cmdTransform[nextSlot] = p_transform;
      cmdLayer[nextSlot] = (short)p_layer;
      cmdType[nextSlot] = 5;
      pushDrawCommand();
    }
  }

  /**
   * Queues an explicit source rectangle. The size is checked only through alwaysVisible and is
   * clamped when drawn.
   */
  public static void enqueueSpriteRegion(int p_index, int p_x, int p_y, int p_srcX, int p_srcY, int p_srcW, int p_srcH, int p_anchor, byte p_transform, int p_layer)
  {
    if (alwaysVisible(p_x, p_y, p_srcW, p_srcH, p_anchor)) {
      cmdImageIndex[nextSlot] = (short)p_index;
      cmdX[nextSlot] = (short)p_x;
      cmdY[nextSlot] = (short)p_y;
      spriteSrcX[nextSlot] = (short)p_srcX;
      spriteSrcY[nextSlot] = (short)p_srcY;
      spriteSrcW[nextSlot] = (short)p_srcW;
      spriteSrcH[nextSlot] = (short)p_srcH;
      cmdAnchor[nextSlot] = p_anchor;
      cmdTransform[nextSlot] = p_transform;
      cmdLayer[nextSlot] = (short)p_layer;
      cmdType[nextSlot] = 5;
      pushDrawCommand();
    }
  }

  /**
   * p_srcRect is {x, y, w, h} as signed bytes, so each value must lie in 0..127, and a longer
   * array is fine.
   */
  public static void enqueueSpriteBytes(int p_index, int p_x, int p_y, byte[] p_srcRect, int p_anchor, byte p_transform, int p_layer)
  {
    if (alwaysVisible(p_x, p_y, p_srcRect[2], p_srcRect[3], p_anchor)) {
      cmdImageIndex[nextSlot] = (short)p_index;
      cmdX[nextSlot] = (short)p_x;
      cmdY[nextSlot] = (short)p_y;
      spriteSrcX[nextSlot] = p_srcRect[0];
      spriteSrcY[nextSlot] = p_srcRect[1];
      spriteSrcW[nextSlot] = p_srcRect[2];
      spriteSrcH[nextSlot] = p_srcRect[3];
      cmdAnchor[nextSlot] = p_anchor;
      cmdTransform[nextSlot] = p_transform;
      cmdLayer[nextSlot] = (short)p_layer;
      cmdType[nextSlot] = 5;
      pushDrawCommand();
    }
  }

  /**
   * Same as enqueueSpriteBytes, with the rectangle stored as shorts without a cast.
   */
  public static void enqueueSpriteShorts(int p_index, int p_x, int p_y, short[] p_srcRect, int p_anchor, byte p_transform, int p_layer)
  {
    if (alwaysVisible(p_x, p_y, p_srcRect[2], p_srcRect[3], p_anchor)) {
      cmdImageIndex[nextSlot] = (short)p_index;
      cmdX[nextSlot] = (short)p_x;
      cmdY[nextSlot] = (short)p_y;
      spriteSrcX[nextSlot] = p_srcRect[0];
      spriteSrcY[nextSlot] = p_srcRect[1];
      spriteSrcW[nextSlot] = p_srcRect[2];
      spriteSrcH[nextSlot] = p_srcRect[3];
      cmdAnchor[nextSlot] = p_anchor;
      cmdTransform[nextSlot] = p_transform;
      cmdLayer[nextSlot] = (short)p_layer;
      cmdType[nextSlot] = 5;
      pushDrawCommand();
    }
  }

  /**
   * Same layout, with each int cast to short, so values outside the short range wrap.
   */
  public static void enqueueSpriteInts(int p_index, int p_x, int p_y, int[] p_srcRect, int p_anchor, byte p_transform, int p_layer)
  {
    if (alwaysVisible(p_x, p_y, p_srcRect[2], p_srcRect[3], p_anchor)) {
      cmdImageIndex[nextSlot] = (short)p_index;
      cmdX[nextSlot] = (short)p_x;
      cmdY[nextSlot] = (short)p_y;
      spriteSrcX[nextSlot] = (short)p_srcRect[0];
      spriteSrcY[nextSlot] = (short)p_srcRect[1];
      spriteSrcW[nextSlot] = (short)p_srcRect[2];
      spriteSrcH[nextSlot] = (short)p_srcRect[3];
      cmdAnchor[nextSlot] = p_anchor;
      cmdTransform[nextSlot] = p_transform;
      cmdLayer[nextSlot] = (short)p_layer;
      cmdType[nextSlot] = 5;
      pushDrawCommand();
    }
  }

  /**
   * Queues three copies of the text: two shadow copies in shadowColor offset by (+1,0) and
   * (+1,+1), then the main copy in textColor at (x,y). The shadows are queued first so they
   * end up underneath.
   */
  public static void enqueueTextTriple(byte commandType, String text, int x, int y, int anchor, int shadowColor, int textColor, int drawLayer)
  {
    int offset = 1;
    cmdText[nextSlot] = text;
    cmdType[nextSlot] = commandType;
    cmdX[nextSlot] = (short)(x + offset);
    cmdY[nextSlot] = (short)y;
    cmdAnchor[nextSlot] = anchor;
    cmdColor[nextSlot] = shadowColor;
    cmdLayer[nextSlot] = (short)drawLayer;
    pushDrawCommand();
    cmdText[nextSlot] = text;
    cmdType[nextSlot] = commandType;
    cmdX[nextSlot] = (short)(x + offset);
    cmdY[nextSlot] = (short)(y + offset);
    cmdAnchor[nextSlot] = anchor;
    cmdColor[nextSlot] = shadowColor;
    cmdLayer[nextSlot] = (short)drawLayer;
    pushDrawCommand();
    cmdText[nextSlot] = text;
    cmdType[nextSlot] = commandType;
    cmdX[nextSlot] = (short)x;
    cmdY[nextSlot] = (short)y;
    cmdAnchor[nextSlot] = anchor;
    cmdColor[nextSlot] = textColor;
    cmdLayer[nextSlot] = (short)drawLayer;
    pushDrawCommand();
  }

  /**
   * Draws at once rather than queueing. Ids of 180 or more come from pagedImages and lower ids
   * from the lazy cache, which may load the image during drawing.
   */
  public static void drawSpriteRegion(Graphics pGraphics, int imageIndex, int destX, int destY, int regionX, int regionY, int regionWidth, int regionHeight, int anchor, int transform)
  {
    Image sprite = imageIndex >= 180 ? getPagedImage(imageIndex) : getImage(imageIndex);
    if (alwaysVisible(destX, destY, regionWidth, regionHeight, anchor)) {
      int spriteTransform = Sprite.TRANS_NONE;

      // Maps the stored transform code to a Sprite constant. Codes outside 1..6 keep TRANS_NONE.
      switch (transform) {
      case 1:
        spriteTransform = Sprite.TRANS_MIRROR;
        break;
      case 2:
        spriteTransform = Sprite.TRANS_MIRROR_ROT180;
        break;
      case 3:
        spriteTransform = Sprite.TRANS_ROT180;
        break;
      case 4:
        spriteTransform = Sprite.TRANS_ROT90;
        break;
      case 5:
        spriteTransform = Sprite.TRANS_ROT180;
        break;
      case 6:
        spriteTransform = Sprite.TRANS_ROT270;
      }

      // A negative origin or a non-positive size draws nothing. The check comes before clamping,
      // so only the far edges are trimmed.
      if ((regionWidth <= 0) || (regionHeight <= 0) || (regionX < 0) || (regionY < 0)) {
        return;
      }

      // Trims the region to the image's edge; for an image 50 wide, regionX 40 with width 20
      // becomes width 10.
      if (regionX + regionWidth > sprite.getWidth()) {
        regionWidth = sprite.getWidth() - regionX;
      }
      if (regionY + regionHeight > sprite.getHeight()) {
        regionHeight = sprite.getHeight() - regionY;
      }

      pGraphics.drawRegion(sprite, regionX, regionY, regionWidth, regionHeight, spriteTransform, destX, destY, anchor);
    }
  }

  /**
   * Same transform mapping and clamping as drawSpriteRegion, but for an Image the caller supplies,
   * so no cache lookup happens.
   */
  public static void drawImageRegion(Graphics pGraphics, Image pImage, int destX, int destY, int regionX, int regionY, int regionWidth, int regionHeight, int anchor, int transform)
  {
    if (alwaysVisible(destX, destY, regionWidth, regionHeight, anchor)) {
      int spriteTransform = Sprite.TRANS_NONE;

      switch (transform) {
      case 1:
        spriteTransform = Sprite.TRANS_MIRROR;
        break;
      case 2:
        spriteTransform = Sprite.TRANS_MIRROR_ROT180;
        break;
      case 3:
        spriteTransform = Sprite.TRANS_ROT180;
        break;
      case 4:
        spriteTransform = Sprite.TRANS_ROT90;
        break;
      case 5:
        spriteTransform = Sprite.TRANS_ROT180;
        break;
      case 6:
        spriteTransform = Sprite.TRANS_ROT270;
      }

      if ((regionWidth <= 0) || (regionHeight <= 0) || (regionX < 0) || (regionY < 0)) {
        return;
      }

      if (regionX + regionWidth > pImage.getWidth()) {
        regionWidth = pImage.getWidth() - regionX;
      }
      if (regionY + regionHeight > pImage.getHeight()) {
        regionHeight = pImage.getHeight() - regionY;
      }

      pGraphics.drawRegion(pImage, regionX, regionY, regionWidth, regionHeight, spriteTransform, destX, destY, anchor);
    }
  }

  /**
   * Adds 256 to negative values, so a short holding a byte value reads as 0..255: -56 becomes 200
   * and -1 becomes 255.
   */
  public static int toUnsigned(short p_v)
  {
    int tmp = p_v;
    if (p_v < 0)
      tmp += 256;
    return tmp;
  }

  /**
   * p_list holds 5-byte records: a frame index into p_src, an x offset, a y offset, a mirrored x
   * offset, and a transform code. Each p_src row is {x, y, w, h}, read as unsigned. With p_trans
   * the mirrored offset is used and the code is XOR-ed with 1, so 0 and 1 swap and 2 and 3 swap;
   * the record {2,-10,5,4,0} then draws frame 2 at p_x + 4 with code 1. Frames are drawn at once,
   * anchored bottom-left.
   */
  public static void drawSpriteList(Graphics p_g, byte p_imgName, int p_x, int p_y, boolean p_trans, short[][] p_src, byte[] p_list)
  {
    for (int i = 0; i < p_list.length; i += 5) {
      int tmp_index = toUnsigned(p_list[i]);
      drawImageRegion(p_g, getImage(p_imgName), p_x + p_list[(i + (p_trans ? 3 : 1))], p_y + p_list[(i + 2)], toUnsigned(p_src[tmp_index][0]), 
        toUnsigned(p_src[tmp_index][1]), toUnsigned(p_src[tmp_index][2]), toUnsigned(p_src[tmp_index][3]), 
        ANCHOR_BOTTOM_LEFT, p_trans ? p_list[(i + 4)] ^ 0x1 : p_list[(i + 4)]);
    }
  }

  /**
   * Splits the id with a page size of 200, so id 205 gives page 1, offset 5. p_sub is not read.
   */
  public static Image getSpriteFrame(int p_index, int p_sub)
  {
    int page = p_index / 200;
    int offset = p_index % 200;
    return pagedImages[page][offset];
  }

  /**
   * Nearest-neighbour scaling in two passes, columns then rows, with 16.16 fixed-point steps. For
   * w = 100 and dW = 50, step is 131072 (2.0) and s starts at 65536, so output column 0 takes
   * source column 1, column 1 takes source column 3, and so on. The result is a new mutable image,
   * which MIDP creates opaque, so transparency is lost. A dW or dH of 0 throws
   * ArithmeticException.
   */
  public static Image scaleImage(Image img, int dW, int dH)
  {
    int w = img.getWidth();
    int h = img.getHeight();

    Image tmp_tmpImg = Image.createImage(dW, h);
    Graphics tmp_g = tmp_tmpImg.getGraphics();

    int step = (w << 16) / dW;
    int s = step / 2;
    for (int i = 0; i < dW; i++) {
      tmp_g.setClip(i, 0, 1, h);
      // The one-pixel clip at column i, together with the shift by s>>16, copies exactly source
      // column s>>16 into column i.
      tmp_g.drawImage(img, i - (s >> 16), 0, ANCHOR_TOP_LEFT);
      s += step;
    }

    Image tmp_tmpImg2 = Image.createImage(dW, dH);
    Graphics tmp_g2 = tmp_tmpImg2.getGraphics();
    step = (h << 16) / dH;
    s = step / 2;
    for (int i = 0; i < dH; i++) {
      tmp_g2.setClip(0, i, dW, 1);
      // The same trick on rows, taken from the width-scaled intermediate image.
      tmp_g2.drawImage(tmp_tmpImg, 0, i - (s >> 16), ANCHOR_TOP_LEFT);
      s += step;
    }

    return tmp_tmpImg2;
  }

  /**
   * Sorts rows ascending by their first element when called as bubbleStep2D(0, true, arr), just as
   * bubbleStep does for an int array. Rows are exchanged by content through swapArrays, so each
   * row must be at least as long as the row it is swapped with.
   */
  public static void bubbleStep2D(int p_index, boolean p_left, int[][] p_arr)
  {
    if (p_left) {
      if (p_index + 1 >= p_arr.length)
        return;
      if (p_arr[p_index][0] > p_arr[(p_index + 1)][0]) {
        swapArrays(p_arr[p_index], p_arr[(p_index + 1)]);
        bubbleStep2D(p_index, false, p_arr);
      }
      bubbleStep2D(p_index + 1, true, p_arr);
    } else {
      if (p_index - 1 < 0)
        return;
      if (p_arr[p_index][0] < p_arr[(p_index - 1)][0]) {
        swapArrays(p_arr[p_index], p_arr[(p_index - 1)]);
        bubbleStep2D(p_index - 1, false, p_arr);
      }
    }
  }

  /**
   * Called with (0, true, arr), it walks right and sinks each out-of-order element left until it
   * is in place, so the whole array ends up sorted ascending. For {3,1,2}: index 0 swaps to
   * {1,3,2}, and index 1 swaps to {1,2,3}. Equal values are never swapped, so their order stays
   * the same, and recursion depth grows with the array's length.
   */
  public static void bubbleStep(int p_index, boolean p_left, int[] p_arr)
  {
    if (p_left) {
      if (p_index + 1 >= p_arr.length)
        return;
      if (p_arr[p_index] > p_arr[(p_index + 1)]) {
        int tmp = p_arr[p_index];
        p_arr[p_index] = p_arr[(p_index + 1)];
        p_arr[(p_index + 1)] = tmp;
        bubbleStep(p_index, false, p_arr);
      }
      bubbleStep(p_index + 1, true, p_arr);
    } else {
      if (p_index - 1 < 0)
        return;
      if (p_arr[p_index] < p_arr[(p_index - 1)]) {
        int tmp = p_arr[p_index];
        p_arr[p_index] = p_arr[(p_index - 1)];
        p_arr[(p_index - 1)] = tmp;
        bubbleStep(p_index - 1, false, p_arr);
      }
    }
  }

  /**
   * Copies p_t into p_d for p_d.length elements. The destination comes first, and p_t must be at
   * least as long.
   */
  public static void copyBytes(byte[] p_d, byte[] p_t)
  {
    for (int i = 0; i < p_d.length; i++)
      p_d[i] = p_t[i];
  }

  /**
   * Exchanges the contents element by element over p_d.length, so both arrays keep their identity
   * and swap their values.
   */
  public static void swapArrays(int[] p_d, int[] p_t)
  {
    for (int i = 0; i < p_d.length; i++) {
      int tmp = p_t[i];
      p_t[i] = p_d[i];
      p_d[i] = tmp;
    }
  }

  /**
   * Adding 3600 makes angles down to -3600 fold into 0..359. The four quadrants then mirror the
   * table, so -30 becomes 330 and gives -sinTable[30] = -32767, about -0.5 in 16.16. Angles below
   * -3600 leave a negative remainder and index outside the table.
   */
  public static int sinFixed(int p_degree)
  {
    int tmp_deg = p_degree + 3600;
    tmp_deg %= 360;
    if (tmp_deg <= 90)
      return sinTable[tmp_deg];
    if (tmp_deg <= 180)
      return sinTable[(180 - tmp_deg)];
    if (tmp_deg <= 270)
      return -sinTable[(tmp_deg - 180)];

    return -sinTable[(360 - tmp_deg)];
  }

  /**
   * Queues digits from right to left. The ones digit is drawn at p_x, and each higher digit is
   * placed p_digitWidth (or that digit's own width if p_digitWidth is 0) plus p_spacing further
   * left. p_minDigits is the minimum digit count, padded with zeros. Negative values draw as 0.
   */
  public static void drawNumber(int p_imageIndex, int p_value, int p_x, int p_y, byte[][] p_digits, int p_spacing, int p_digitWidth, int p_minDigits, int p_layer)
  {
    if (p_value < 0) p_value = 0;
    // p_layer is the digits' draw layer, not an anchor.
    enqueueSpriteBytes(p_imageIndex, p_x, p_y, p_digits[(p_value % 10)], ANCHOR_BOTTOM_LEFT, (byte)0, p_layer);
    // p_minDigits is decremented before the test, so the value 7 with p_minDigits 3 draws 7, 0, 0,
    // and 0 with p_minDigits 1 draws a single 0. The width of the next digit comes from index 2 of
    // its rectangle.
    p_minDigits--; if ((p_minDigits > 0) || (p_value / 10 > 0))
      drawNumber(p_imageIndex, p_value / 10, p_x - (p_digitWidth == 0 ? p_digits[(p_value / 10 % 10)][2] : p_digitWidth) - p_spacing, p_y, p_digits, p_spacing, p_digitWidth, p_minDigits, p_layer);
  }

  /**
   * Newton's method for the integer square root of p_var*10000, divided by 100, which is the
   * integer square root of p_var. For example, p_var=324 gives 18 and p_var=2 gives 1. The first
   * guess is the scaled value itself, never below the root. p_var above about 214748 overflows the
   * multiplication.
   */
  public static final int sqrtInt(int p_var)
  {
    if (p_var > 0) {
      int scale = 10000;
      p_var *= scale;
      int curr = p_var;
      int prev = 0;
      do
      {
        prev = curr;

        // Each step averages the estimate with p_var / curr. The loop stops at the first estimate
        // that does not decrease, and prev holds the floor of the root.
        curr += p_var / curr;
        curr >>= 1;
      }while (curr < prev);
      return prev / 100;
    }
    return 0;
  }

  /**
   * Returns a value in 0..p_max when p_max is not negative; p_max 3 gives 0, 1, 2 or 3.
   */
  public static int randomInt (int p_max) { return Math.abs(random.nextInt()) % (p_max + 1); }

}

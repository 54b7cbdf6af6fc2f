/*
 * Holds one scene object and draws it in two ways. draw enqueues quarter-scaled regions for the
 * small map through GameGraphics, while paint draws full-size regions at a camera-relative, zoomed
 * screen position. paint stores that position in screenX and screenY, and checkProximity and
 * checkHit test the stored values, so paint must run first in a frame for the tests to see current
 * coordinates. Both tests measure from the point (scopeRadius, scopeRadius), which paint's
 * transform keeps fixed. State 1 switches drawing to region row 1; other states draw the region
 * chosen by frame.
 */
import javax.microedition.lcdui.Graphics;

/**
 * A placeable scene object. objectId selects the row in drawIds, hitImageIds, spriteRegions and
 * overlayOffsets, and id minus one selects the row in hotspots. Ids 1 to 5 work with every table.
 * Id 6 has no overlay and no hotspot, and the paths that need them skip it.
 */
public final class GameObject {
   int objectId;
   int state = 0;
   int frame = 0;
   int hidden = 0;
   int gridX;
   int gridY;
   int screenX;
   int screenY;
   int type;
   int overlayState;
   int isActive = 0;
   // x velocity of a moving car, added to gridX each frame
   int driftX;
   byte[] keyImageBuf;
   int[] drawIds;
   int[] hitImageIds;

   /**
    * Reads id, grid x, grid y, frame and hidden from values[0] to values[4].
    */
   public GameObject(int[] values) {
      this.drawIds = new int[]{171, 52, 54, 56, 58, 60, 129};
      this.hitImageIds = new int[]{171, 1, 3, 5, 7, 9};
      this.objectId = values[0];
      this.gridX = values[1];
      this.gridY = values[2];
      this.frame = values[3];
      this.hidden = values[4];
   }

   /**
    * Unlike the constructor, index 3 is state and index 4 is frame, and hidden is left unchanged.
    */
   public void setStateArray(int[] values) {
      this.objectId = values[0];
      this.gridX = values[1];
      this.gridY = values[2];
      this.state = values[3];
      this.frame = values[4];
   }

   public void setState(byte state) {
      this.state = state;
   }

   public void draw() {
      // State 1 draws the hit image at region row 1, with x, y, width and height each divided by 4
      // for the map scale; for example, id 1's {0, 0, 156, 60} becomes {0, 0, 39, 15}. Id 6 is
      // kept out because hitImageIds has no index 6.
      if (this.objectId > 0 && this.state == 1 && this.objectId != 6) {
         GameGraphics.enqueueSpriteRegion(this.hitImageIds[this.objectId], this.gridX + 0, this.gridY + 0, spriteRegions[this.objectId][1][0] / 4, spriteRegions[this.objectId][1][1] / 4, spriteRegions[this.objectId][1][2] / 4, spriteRegions[this.objectId][1][3] / 4, 36, (byte)0, 0);
         // frameCount % 4 picks one of four overlay regions, so the overlay cycles every four
         // frames, shifted right by the id's overlayOffsets entry and up 2 pixels.
         GameGraphics.enqueueSpriteRegion(75, this.gridX + 0 + overlayOffsets[this.objectId], this.gridY + 0 - 2, overlayFrames[GameCanvas.frameCount % 4][0] / 4, overlayFrames[GameCanvas.frameCount % 4][1] / 4, overlayFrames[GameCanvas.frameCount % 4][2] / 4, overlayFrames[GameCanvas.frameCount % 4][3] / 4, 36, (byte)0, 0);
      } else {
         // hidden only stops this branch; a hidden object in state 1 is still drawn above.
         if (this.hidden == 1) {
            return;
         }

         // While GameState.hasItem is set, id 6 gets sprite 115 above its region, lifted 0, 1 or 2
         // pixels by frameCount % 3 so it bobs.
         if (this.objectId == 6 && GameState.hasItem) {
            GameGraphics.enqueueSprite(115, this.gridX + 0 - 2, this.gridY - 2 - GameCanvas.frameCount % 3 + 0, 36, (byte)0, 1);
         }

         // frame must be a valid row index for this id; ids 1 to 5 have only indexes 0 and 1.
         GameGraphics.enqueueSpriteRegion(this.drawIds[this.objectId], this.gridX + 0, this.gridY + 0, spriteRegions[this.objectId][this.frame][0] / 4, spriteRegions[this.objectId][this.frame][1] / 4, spriteRegions[this.objectId][this.frame][2] / 4, spriteRegions[this.objectId][this.frame][3] / 4, 36, (byte)0, 0);
      }
   }

   public int checkProximity() {
      if (this.objectId != 0 && this.objectId != 6) {
         // The hotspot is offset from the region's top-left, found as screenY minus the region
         // height, and a squared distance of at most 36 means within 6 pixels. Example: id 2,
         // frame 0, screen (-25, 80), radius 60 gives dx = -25 + 89 - 60 = 4 and dy = 80 - 52 + 33
         // - 60 = 1, so 16 + 1 = 17 returns 1.
         int dx = this.screenX + hotspots[this.objectId - 1][0] - GameState.scopeRadius;
         int dy = this.screenY - spriteRegions[this.objectId][this.frame][3] + hotspots[this.objectId - 1][1] - GameState.scopeRadius;
         if (dx * dx + dy * dy <= 36) {
            return 1;
         }
      }

      return 0;
   }

   public int checkHit() {
      if (this.hidden == 1) {
         return 0;
      } else if (GameGraphics.pointInRect(GameState.scopeRadius, GameState.scopeRadius, this.screenX, this.screenY - spriteRegions[this.objectId][1][3], spriteRegions[this.objectId][1][2], spriteRegions[this.objectId][1][3])) {
         return 1;
      }

      return 0;
   }

   public void paint(Graphics graphics) {
      // grid position relative to the camera, scaled around the origin
      this.screenX = (this.gridX - GameState.worldX - GameState.scopeRadius) * GameState.scopeZoom + GameState.scopeRadius;
      this.screenY = (this.gridY - GameState.worldY - GameState.scopeRadius) * GameState.scopeZoom + GameState.scopeRadius;
      if (this.objectId > 0 && this.state == 1 && this.objectId != 6) {
         // The tables hold the small map images; one id less is the full-size image.
         GameGraphics.drawImageRegion(graphics, GameGraphics.getImage(this.hitImageIds[this.objectId] - 1), this.screenX, this.screenY, spriteRegions[this.objectId][1][0], spriteRegions[this.objectId][1][1], spriteRegions[this.objectId][1][2], spriteRegions[this.objectId][1][3], 36, 0);
      } else {
         if (this.hidden == 1) {
            return;
         }

         GameGraphics.drawImageRegion(graphics, GameGraphics.getImage(this.drawIds[this.objectId] - 1), this.screenX, this.screenY, spriteRegions[this.objectId][this.frame][0], spriteRegions[this.objectId][this.frame][1], spriteRegions[this.objectId][this.frame][2], spriteRegions[this.objectId][this.frame][3], 36, 0);
         if (this.objectId > 0 && this.objectId != 6) {
            graphics.setColor(65280);
            // Every fourth frame a green disc 10 pixels wide is drawn centred on the hotspot, the
            // same point checkProximity measures against.
            if (GameCanvas.frameCount % 4 == 0) {
               graphics.fillArc(this.screenX + hotspots[this.objectId - 1][0] - 5, this.screenY - spriteRegions[this.objectId][this.frame][3] + hotspots[this.objectId - 1][1] - 5, 10, 10, 0, 360);
            }
         }

         // On even frames, ids 1 to 5 draw two equal-sized patches of the sheet over each other's
         // places. For example, id 1 draws the 16x16 patch at source x 12 at offset 114 and the
         // patch at 114 at offset 12, so the two areas swap every other frame.
         switch (this.objectId) {
            case 1:
               if (GameCanvas.frameCount % 2 == 0) {
                  GameGraphics.drawImageRegion(graphics, GameGraphics.getImage(this.drawIds[this.objectId] - 1), this.screenX + 114, this.screenY - 6, 12, 42, 16, 16, 36, 0);
                  GameGraphics.drawImageRegion(graphics, GameGraphics.getImage(this.drawIds[this.objectId] - 1), this.screenX + 12, this.screenY - 6, 114, 42, 16, 16, 36, 0);
               }
               break;
            case 2:
               if (GameCanvas.frameCount % 2 == 0) {
                  GameGraphics.drawImageRegion(graphics, GameGraphics.getImage(this.drawIds[this.objectId] - 1), this.screenX + 100, this.screenY - 4, 18, 33, 15, 15, 36, 0);
                  GameGraphics.drawImageRegion(graphics, GameGraphics.getImage(this.drawIds[this.objectId] - 1), this.screenX + 18, this.screenY - 4, 100, 33, 15, 15, 36, 0);
               }
               break;
            case 3:
               if (GameCanvas.frameCount % 2 == 0) {
                  GameGraphics.drawImageRegion(graphics, GameGraphics.getImage(this.drawIds[this.objectId] - 1), this.screenX + 165, this.screenY - 3, 19, 33, 16, 16, 36, 0);
                  GameGraphics.drawImageRegion(graphics, GameGraphics.getImage(this.drawIds[this.objectId] - 1), this.screenX + 19, this.screenY - 3, 165, 33, 16, 16, 36, 0);
               }
               break;
            case 4:
               if (GameCanvas.frameCount % 2 == 0) {
                  GameGraphics.drawImageRegion(graphics, GameGraphics.getImage(this.drawIds[this.objectId] - 1), this.screenX + 99, this.screenY - 3, 17, 30, 17, 19, 36, 0);
                  GameGraphics.drawImageRegion(graphics, GameGraphics.getImage(this.drawIds[this.objectId] - 1), this.screenX + 17, this.screenY - 3, 99, 30, 17, 19, 36, 0);
               }
               break;
            case 5:
               if (GameCanvas.frameCount % 2 == 0) {
                  GameGraphics.drawImageRegion(graphics, GameGraphics.getImage(this.drawIds[this.objectId] - 1), this.screenX + 167, this.screenY - 6, 27, 105, 19, 18, 36, 0);
                  GameGraphics.drawImageRegion(graphics, GameGraphics.getImage(this.drawIds[this.objectId] - 1), this.screenX + 27, this.screenY - 6, 167, 105, 19, 18, 36, 0);
                  // Id 5 also draws the patch from source x 167 at offset 204, so it shows in a
                  // third place.
                  GameGraphics.drawImageRegion(graphics, GameGraphics.getImage(this.drawIds[this.objectId] - 1), this.screenX + 204, this.screenY - 6, 167, 105, 19, 18, 36, 0);
               }
               break;
            default:
               break;
         }

      }
   }

   /**
    * Each row is x, y, width and height in full-size pixels, and draw divides each value by 4.
    */
   static int[][] overlayFrames = new int[][]{{0, 0, 221, 179}, {220, 4, 241, 175}, {1, 181, 220, 178}, {221, 190, 251, 170}};
   static int[] overlayOffsets = new int[]{0, 26, 20, 40, 22, 13};
   /**
    * Offsets from a region's top-left corner in full-size pixels, indexed by id minus one.
    */
   static int[][] hotspots = new int[][]{{137, 31}, {89, 33}, {184, 28}, {89, 33}, {83, 107}};
   /**
    * Row 0 holds seven regions and row 6 twelve, while rows 1 to 5 hold two each, and state 1
    * always uses index 1.
    */
   public static short[][][] spriteRegions = new short[][][]{{{0, 0, 125, 54}, {125, 11, 100, 35}, {0, 55, 73, 115}, {74, 54, 42, 60}, {130, 54, 41, 60}, {177, 54, 22, 42}, {77, 114, 120, 85}}, {{0, 0, 152, 64}, {0, 0, 156, 60}}, {{0, 0, 136, 52}, {0, 0, 140, 56}}, {{0, 0, 216, 52}, {0, 0, 224, 60}}, {{0, 0, 136, 52}, {0, 0, 140, 56}}, {{0, 0, 264, 128}, {0, 0, 260, 96}}, {{1, 1, 20, 20}, {23, 1, 20, 20}, {45, 1, 20, 20}, {67, 1, 20, 20}, {1, 23, 20, 20}, {23, 23, 20, 20}, {45, 23, 20, 20}, {67, 23, 20, 20}, {1, 45, 20, 20}, {23, 45, 20, 20}, {45, 45, 20, 20}, {67, 45, 20, 20}}};
}

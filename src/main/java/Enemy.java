import javax.microedition.lcdui.Graphics;

/**
 * A person on the map: an enemy, a boss (kinds 21 to 24) or a hostage. posX, posY is the left end
 * of its feet on the 240 by 320 map, and it stands WIDTH by HEIGHT map pixels. hidden is its state:
 * 0 live, 11 hit, 14 and 12 a boss flinching, 3 a killed boss or a hit hostage, 8 taking cover,
 * 2 dead and 4 a dead boss, which LevelCanvas counts and turns into 15, and 6 a freed hostage.
 * checkHit plays each passing state for STATE_FRAMES frames and then moves it on.
 */
public final class Enemy {
   static final int WIDTH = 12;
   static final int HEIGHT = 28;
   static final int STATE_FRAMES = 6;

   /**
    * Image of each kind in the scope; the next image is its small version for the map. Kinds 19,
    * 20, 25 and 26 are hostages.
    */
   static final int[] images = new int[]{76, 78, 80, 82, 84, 86, 88, 90, 92, 94, 96, 98, 100, 102, 104, 106, 108, 110, 112, 141, 143, 32, 34, 36, 38, 145, 167};

   // Hits of kind 24 on the left and the right arm.
   static byte[] armHitCounts = new byte[]{0, 0};

   int kind;
   int posX;
   int posY;
   int health;
   int hidden = 0;
   int velX;
   int velY;
   boolean flipped;
   int moveDir;
   int speed;
   int flag;
   int type;
   int gridY;
   int exitTimer;
   // Frames spent in the current state.
   int stateTicks;

   public Enemy(int kind) {
      this.kind = kind;
      this.health = kind >= 21 && kind <= 24 ? 20 : 1;
   }

   /**
    * Layout is {kind, posX, posY} or {kind, posX, posY, flag, speed, type, gridY, exitTimer}.
    */
   public Enemy(int[] values) {
      this(values[0]);
      this.posX = values[1];
      this.posY = values[2];
      if (values.length > 3) {
         this.flag = values[3];
         this.speed = values[4];
         this.type = values[5];
         this.gridY = values[6];
         this.exitTimer = values[7];
      }
   }

   public void enterState(byte state) {
      this.hidden = state;
      this.stateTicks = 0;
   }

   /**
    * Moves a passing state on once it has been shown for STATE_FRAMES frames, then queues the small
    * image on the map unless the enemy is dead.
    */
   public void checkHit() {
      switch (this.hidden) {
         case 3:
         case 4:
         case 8:
         case 11:
         case 12:
         case 14:
            if (++this.stateTicks >= STATE_FRAMES) {
               if (this.hidden == 8 || this.hidden == 12 || this.hidden == 14) {
                  this.enterState((byte)0);
               } else if (this.hidden == 3 && this.kind >= 21 && this.kind <= 24) {
                  this.enterState((byte)4);
               } else {
                  this.enterState((byte)2);
               }
            }
            break;
         default:
            break;
      }

      if (this.isShown()) {
         GameGraphics.enqueueSprite(images[this.kind] + 1, this.posX, this.posY, 36, (byte)(this.flipped ? 1 : 0), 0);
      }
   }

   /**
    * Draws the enemy into the scope with the mapping of GameObject.paint.
    */
   public void paint(Graphics graphics) {
      if (this.isShown()) {
         int screenX = (this.posX - GameState.worldX - GameState.scopeRadius) * GameState.scopeZoom + GameState.scopeRadius;
         int screenY = (this.posY - GameState.worldY - GameState.scopeRadius) * GameState.scopeZoom + GameState.scopeRadius;
         GameGraphics.drawImageRegion(graphics, GameGraphics.getImage(images[this.kind]), screenX, screenY, 0, 0, WIDTH * 4, HEIGHT * 4, 36, this.flipped ? 1 : 0);
      }
   }

   /**
    * The zone under the crosshair, the centre of the scope box: 0 none, 1 head, 2 body, 3 and 4
    * the left and right arm, 5 and 6 the left and right leg, 7 a hostage. Only a live enemy can be
    * hit.
    */
   public int checkProximity() {
      if (this.hidden != 0) {
         return 0;
      }

      int dx = GameState.worldX + GameState.scopeRadius - this.posX;
      int dy = this.posY - (GameState.worldY + GameState.scopeRadius);
      if (dx < 0 || dx >= WIDTH || dy <= 0 || dy > HEIGHT) {
         return 0;
      }

      if (this.kind == 19 || this.kind == 20 || this.kind == 25 || this.kind == 26) {
         return 7;
      } else if (dy > 22) {
         return 1;
      } else if (dy > 12) {
         return dx < 3 ? 3 : (dx >= 9 ? 4 : 2);
      }

      return dx < 6 ? 5 : 6;
   }

   private boolean isShown() {
      return this.hidden != 2 && this.hidden != 4 && this.hidden != 15;
   }
}

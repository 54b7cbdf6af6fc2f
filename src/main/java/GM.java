/*
 * Runs the MIDlet's frame loop. The first startApp builds a GameCanvas and calls its start2, and
 * later starts go to resumeGame. initGame publishes the instance, shows the canvas and starts a
 * thread whose run method repaints every frameDelay milliseconds. The static instance field is the
 * shared state: exitApp clears it, and that ends the loop.
 */
import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

public class GM extends MIDlet implements Runnable {
   static GM instance;
   public static int startCount = 0;

   public void startApp() {
      // startCount keeps the canvas from being built again when the platform calls startApp after
      // a pause.
      if (startCount == 0) {
         (new GameCanvas(this)).start2();
         ++startCount;
      } else {
         this.resumeGame();
      }
   }

   public void pauseApp() {
   }

   public void destroyApp(boolean unconditional) {
   }

   public static void exitApp() {
      instance.destroyApp(true);
      instance.notifyDestroyed();
      instance = null;
   }

   // delay between frames in milliseconds
   static short frameDelay = 70;
   static int tickCount = 0;
   static int status;
   int counter;
   long lastTime;
   GameCanvas canvas;
   Thread thread;

   /**
    * tickCount advances once per frame only while the canvas state is 7. Any exception from the
    * sleep or repaint is swallowed so the loop keeps running. The frame in progress still finishes
    * after exitApp.
    */
   public void run() {
      do {
         try {
            if (GameCanvas.state == 7) {
               ++tickCount;
            }

            Thread.sleep(frameDelay);
            this.canvas.repaint();
         } catch (Exception e) {
            ;
         }
      } while(instance != null);
   }

   public void initGame() {
      this.canvas = new GameCanvas();
      // exitApp reads instance and clears it, which ends the loop, so it must be set before the
      // loop thread starts.
      instance = this;
      this.thread = new Thread(this);
      Display.getDisplay(this).setCurrent(this.canvas);
      this.thread.start();
   }

   public void resumeGame() {
   }

   public void startGame() {
      this.initGame();
   }

   public void resumeApp() {
      this.resumeGame();
   }
}

import java.lang.reflect.Field;

/**
 * For trying the screens in MicroEmulator behind the protection: instead of the splash, which
 * needs the missing /_bb resource, it marks the splash as over the way GameCanvas.run() leaves it
 * and starts the game canvas. Run it with org.microemu.app.Main and the test class path.
 */
public class TryGM extends GM {
    public void startApp() {
        if (startCount++ == 0) {
            try {
                Field counterS = GameCanvas.class.getDeclaredField("counterS");
                counterS.setAccessible(true);
                counterS.setInt(null, 1);
            } catch (Exception e) {
                throw new RuntimeException(e);
            }
            startGame();
        }
    }
}

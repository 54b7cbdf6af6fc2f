import java.io.InputStream;

import javax.microedition.media.Manager;
import javax.microedition.media.Player;

/**
 * The background music: one MIDI resource played through javax.microedition.media. Without a
 * sound device the player cannot be made, and every call then does nothing.
 */
public class Assets {
    private Player player;

    /**
     * Opens the resource name (without the leading slash) and sets how often it plays; -1 loops
     * it for ever.
     */
    public Assets(String name, int loopCount) {
        try {
            InputStream stream = Assets.class.getResourceAsStream("/" + name);
            this.player = Manager.createPlayer(stream, "audio/midi");
            this.player.realize();
            this.player.setLoopCount(loopCount);
        } catch (Exception e) {
            this.player = null;
        }
    }

    // Starts the music.
    public void play() {
        try {
            if (this.player != null) {
                this.player.start();
            }
        } catch (Exception e) {
        }
    }

    // Stops the music where it is.
    public void pause() {
        try {
            if (this.player != null) {
                this.player.stop();
            }
        } catch (Exception e) {
        }
    }

    // Stops the music and rewinds it to the start.
    public void stop() {
        try {
            if (this.player != null) {
                this.player.stop();
                this.player.setMediaTime(0);
            }
        } catch (Exception e) {
        }
    }
}

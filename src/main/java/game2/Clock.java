package game2;

import javax.microedition.media.Manager;
import javax.microedition.media.Player;

import unnamed.Launcher;

/**
 * Plays the game's sounds, one at a time, for GameCanvas.soundCommand. Sound id n is the resource
 * "/s0_" + n + ".wav": the menu music 1, the sound-on preview 2, and 100 to 114 for the jingles,
 * effects and world music. Id 0 only stops what is playing.
 */
public class Clock {

    private static Player player;
    // Id of the sound started last, 0 once stopped
    private static int state;

    /**
     * Returns 1 when a sound can be played, 0 when not.
     */
    public static int detect() {
        try {
            Player p = Manager.createPlayer(Launcher.getResourceAsStream(Clock.class, "/s0_1.wav"), "audio/x-wav");
            // The player is realized only to prove a sound can be decoded, and it is closed at
            // once.
            p.realize();
            p.close();
            return 1;
        } catch (Exception e) {
            return 0;
        }
    }

    /**
     * Stops the sound playing and starts sound id, played loop times.
     */
    public static void start(int id, int loop) {
        // Stopping first keeps a single sound and resets state to 0, even when id is 0 or less.
        stop();
        if (id <= 0) {
            return;
        }
        try {
            player = Manager.createPlayer(Launcher.getResourceAsStream(Clock.class, "/s0_" + id + ".wav"), "audio/x-wav");
            // 1, the default, plays the sound once
            if (loop != 1) {
                // A loop of -1 repeats until stopped. setLoopCount rejects 0, which leaves no
                // sound.
                player.setLoopCount(loop);
            }
            player.start();
            // state changes only once start has succeeded.
            state = id;
        } catch (Exception e) {
            player = null;
        }
    }

    public static void stop() {
        if (player != null) {
            try {
                // stop can throw, and close still runs afterwards.
                player.stop();
            } catch (Exception e) {
            }
            player.close();
            player = null;
        }
        state = 0;
    }

    public static int getState() {
        return state;
    }

    // Sounds play at full volume
    public static int getLevel() {
        return 100;
    }
}

package game2;

import java.util.TimerTask;

import unnamed.Launcher;

/**
 * Runs the game on the midlet's Timer: one frame every GameMidlet.frameDelay ms, then the sound,
 * vibration and exit requests the frame left on the canvas.
 */
public class GameTicker extends TimerTask {

    private GameMidlet midlet;
    public GameCanvas canvas;

    public GameTicker(GameMidlet midlet) {
        this.midlet = midlet;
    }

    public void run() {
        // The canvas is assigned only after scheduling, so the first ticks may find none.
        if (canvas == null) {
            return;
        }
        long now = System.currentTimeMillis();
        // The timer may fire more often than frameDelay, and early ticks are skipped.
        if (now - midlet.lastFrameTime < GameMidlet.frameDelay) {
            return;
        }
        // frameTime is the real time since the last frame, which can exceed frameDelay.
        midlet.frameTime = now - midlet.lastFrameTime;
        midlet.lastFrameTime = now;
        GameMidlet.counter++;

        // A demo game (started through onInput) lasts 60 seconds of play in state 1. Time spent in
        // any other state, such as the level intro or the pause, moves the start on, so it does
        // not count. At the limit the demo ends as on game over.
        if (canvas.inputPending) {
            if (canvas.menuState != 1) {
                // Example: 20 s of play, 5 s of intro and then more play reaches the limit 65 s
                // after the start.
                GameMidlet.setLastInputTime(midlet, GameMidlet.getLastInputTime(midlet) + midlet.frameTime);
            } else if (now - GameMidlet.getLastInputTime(midlet) >= 60000) {
                canvas.inputPending = false;
                canvas.checkDemo();
                canvas.nextScreen = 32;
            }
        }

        // The frame runs before the requests are handled, so requests it makes are served on this
        // same tick.
        GameCanvas.flushFrame();

        // Sound request: an id above 0 is played once and cleared.
        if (canvas.soundRequest > 0) {
            canvas.soundCommand(1, canvas.soundRequest, 1);
            canvas.soundRequest = 0;
        }
        // Vibration request: vibratePulses pulses of 100 ms, if vibration is on.
        if (canvas.vibratePulses > 0) {
            if (canvas.vibrationOn != 0) {
                // vibrate takes milliseconds: 3 pulses give 300 ms.
                GameMidlet.display.vibrate(canvas.vibratePulses * 100);
            }
            canvas.vibratePulses = 0;
        }
        // Exit request: stop the sound, then end the suite, which destroys the game.
        if (canvas.exitRequest != 0) {
            canvas.soundCommand(4, 0, 0);
            Launcher.notifyDestroyed();
        }
    }
}

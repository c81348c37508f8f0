/*
 * Ties a game canvas and a timer-driven ticker into the MIDlet lifecycle. oldInit builds this
 * state and starts the ticker; it must run before startApp, pauseApp or destroyApp, since they use
 * display, canvas and timer. startApp shows the canvas once, commands go to the canvas, and
 * onInput records when input arrived.
 */
package game2;

import java.util.Timer;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;

import unnamed.Launcher;
import unnamed.MIDletInterface;

public class GameMidlet implements MIDletInterface, CommandListener {

    public static GameMidlet instance;
    public static Display display;
    public GameCanvas canvas;
    private GameTicker ticker;
    private Timer timer;
    public int started;
    public int mode;
    public long frameTime;
    public long lastFrameTime;
    public static long frameDelay = 60;
    public static int counter = 0;
    private long lastInputTime;
    public long timeOffset;

    public void oldInit() {
        mode = 0;
        started = 0;
        frameTime = 0;

        timer = new Timer();
        ticker = new GameTicker(this);

        display = Launcher.getDisplay(this);
        instance = this;

        canvas = new GameCanvas();
        canvas.initialize();

        // Runs the ticker at once, then every 10 ms on the timer's own thread.
        timer.schedule(ticker, 0, 10);
        ticker.canvas = canvas;
    }

    public void startApp() {
        // The started flag makes later startApp calls, such as after a pause, leave the current
        // screen alone.
        if (started != 0) {
            return;
        }
        started = 1;
        display.setCurrent(canvas);
    }

    public void pauseApp() {
        canvas.pause();
    }

    public void destroyApp(boolean unconditional) {
        timer.cancel();
    }

    public void commandAction(Command c, Displayable d) {
        int code = c.getCommandType();
        // Other command types fall through and do nothing.
        if (code == Command.OK) {
            canvas.goBack();
        }
        if (code == Command.EXIT) {
            canvas.handleCommand(canvas.exitCommand);
        }
    }

    public final void onInput() {
        lastInputTime = System.currentTimeMillis();
        // Records the wall-clock time and flags pending input for the canvas.
        canvas.inputPending = true;
    }

    // Accessors for the private input timestamp, used from other classes
    public static long getLastInputTime(GameMidlet midlet) {
        return midlet.lastInputTime;
    }

    public static long setLastInputTime(GameMidlet midlet, long lastInputTime) {
        // Returns the stored value so the write can be used inside an expression.
        midlet.lastInputTime = lastInputTime;
        return lastInputTime;
    }
}

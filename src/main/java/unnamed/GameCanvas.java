/*
 * Drives GameCanvas2 from the platform canvas. A thread started by the constructor repaints about
 * ten times a second, and each paint passes the set of keys currently held to the engine before
 * the engine draws. Key presses and releases set and clear one bit each in the static keyMask, so
 * the engine sees held keys rather than single events. resetKeys clears every bit, and hideNotify
 * pauses the engine.
 */
package unnamed;

import cat.platform.j2me.MainLet;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;

public final class GameCanvas
        extends Canvas
        implements Runnable {
    private GameCanvas2 engine;
    /**
     * Static, so the held keys are shared by every instance and cleared by resetKeys.
     */
    private static int keyMask;

    public GameCanvas() {
        // The engine builds the zone with MainLet.mc as its way back, so it must be set first.
        MainLet.mc = this;
        this.engine = new GameCanvas2();
        this.setFullScreenMode(true);
        new Thread(this).start();
    }

    protected final void paint(Graphics g) {
        this.engine.keyPressed(keyMask);
        this.engine.paint(g);
    }

    /**
     * Aims at one repaint per 100 ms by sleeping for what is left of the interval, at least 1 ms;
     * repaint only queues a paint, so the measured time is short and the sleep is usually close to
     * 100 ms.
     */
    public final void run() {
        long lastTime;
        while (true) {
            lastTime = System.currentTimeMillis();
            this.repaint();
            long now = System.currentTimeMillis();
            try {
                long sleepTime = 100L - (now - lastTime);
                if (sleepTime < 1L) {
                    sleepTime = 1L;
                }

                Thread.sleep(sleepTime);
            } catch (Exception e) {
            }
        }
    }

    public final void keyPressed(int keyCode) {
        keyMask |= keyToMask(keyCode);
    }

    public final void keyReleased(int keyCode) {
        keyMask &= ~keyToMask(keyCode);
    }

    /**
     * Gives each known key its own bit: codes -1 to -7 take bits 1 to 64, digits 1 to 9 take 128
     * to 32768, then 0, # and * follow. Any other code gives 0, so pressing or releasing it
     * changes nothing.
     */
    private static int keyToMask(int code) {
        switch (code) {
            case -7:
                return 64;
            case -6:
                return 32;
            case -5:
                return 16;
            case -4:
                return 8;
            case -3:
                return 4;
            case -2:
                return 2;
            case -1:
                return 1;
            case '0':
                return 65536;
            case '1':
                return 128;
            case '2':
                return 256;
            case '3':
                return 512;
            case '4':
                return 1024;
            case '5':
                return 2048;
            case '6':
                return 4096;
            case '7':
                return 8192;
            case '8':
                return 16384;
            case '9':
                return 32768;
            case '*':
                return 262144;
            case '#':
                return 131072;
            default:
                return 0;
        }
    }

    public final void hideNotify() {
        this.engine.pause();
    }

    public final void showNotify() {
        super.showNotify();
    }

    public static void resetKeys() {
        keyMask = 0;
    }
}

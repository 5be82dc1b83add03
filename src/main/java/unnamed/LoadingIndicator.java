/*
 * Animated gear with a Cancel soft-key bar, shown while a request runs. start resets the counters
 * and schedules a SpinnerTask on a new Timer, which reads and advances this object's state through
 * the static accessors. stop cancels both and notifies the listener. paint draws one 28-pixel
 * frame of the gear strip, and only while running.
 */
package unnamed;

import java.util.Timer;
import java.util.TimerTask;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class LoadingIndicator {
    private int width;
    private int height;
    /**
     * A horizontal strip of frames, each 28 pixels wide, chosen by frameIndex.
     */
    private static Image gearImage = GameUtils.loadImage("/gear.png");
    private int frameIndex = 0;
    private int progress = 0;
    private int scrollOffset = 0;
    private int iconX = 0;
    private int iconY = 0;
    private int tickCount = 0;
    private ScreenCallback listener;
    private SoftKeyBar cancelButton;
    private Timer timer = null;
    private TimerTask timerTask = null;
    public boolean running = false;
    private boolean animating = true;

    /**
     * Call setSize first: the Cancel bar takes width and height at the first start and is kept
     * until stop clears it while a listener is set.
     */
    public final synchronized void start() {
        if (this.cancelButton == null) {
            this.cancelButton = new SoftKeyBar(this.width, this.height, "Cancel");
        }
        this.animating = true;
        this.progress = 0;
        this.scrollOffset = 0;
        this.tickCount = 0;
        this.running = true;
        this.timer = new Timer();
        this.timerTask = new SpinnerTask(this);
        // First tick comes after 10 ms, then every 30 ms. Each start creates a new Timer, so pair
        // every start with stop. Both are synchronized: a failed request's sender thread may stop
        // the indicator while the event thread is still starting it.
        this.timer.schedule(this.timerTask, 10L, 30L);
    }

    /**
     * Also works when never started: with no timer it only resets the flags and, if a listener is
     * set, clears the bar and calls onStopped.
     */
    public final synchronized void stop() {
        this.progress = 100;
        this.animating = false;
        this.running = false;
        if (this.timer != null) {
            this.timerTask.cancel();
            this.timer.cancel();
            this.timer = null;
        }
        this.timerTask = null;
        if (this.listener != null) {
            this.cancelButton = null;
            this.listener.onStopped();
        }
    }

    public final void paint(Graphics g) {
        if (this.running) {
            if (this.cancelButton != null) {
                this.cancelButton.paint(g);
            }
            if (this.animating) {
                // Clips to one frame and shifts the strip left; frameIndex 3 draws the strip at
                // iconX - 84, so only its fourth frame shows.
                g.setClip(this.iconX, this.iconY, 28, gearImage.getHeight());
                g.drawImage(gearImage, this.iconX - (this.frameIndex * 28), this.iconY, 0);
            }
        }
    }

    public final void setListener(ScreenCallback callback) {
        // Stops any run first, so an old listener gets onStopped before it is replaced.
        stop();
        this.listener = callback;
    }

    public final void setSize(int width, int height) {
        this.width = width;
        this.height = height;
        // Example: 240 by 320 puts the icon at 108, 304.
        this.iconX = (width / 2) - 12;
        this.iconY = height - 16;
    }

    static boolean isAnimating(LoadingIndicator indicator) {
        return indicator.animating;
    }

    static int setFrameIndex(LoadingIndicator indicator, int frameIndex) {
        indicator.frameIndex = frameIndex;
        return frameIndex;
    }

    static int nextTickCount(LoadingIndicator indicator) {
        // Returns the count before it is incremented.
        return indicator.tickCount++;
    }

    static int getScrollOffset(LoadingIndicator indicator) {
        return indicator.scrollOffset;
    }

    static int getProgress(LoadingIndicator indicator) {
        return indicator.progress;
    }

    static int advanceScrollOffset(LoadingIndicator indicator, int step) {
        return indicator.scrollOffset += 10;
    }

    static ScreenCallback getListener(LoadingIndicator indicator) {
        return indicator.listener;
    }
}

package unnamed;

import java.util.Timer;
import java.util.TimerTask;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Timer-driven gear spinner with a Cancel bar. GearSpinnerTask drives it through the static accessors
 * below.
 */
public final class GearAnimation {

    private static Image gearImage;
    private int frame;
    private int limit;
    private int offset;
    private int gearX;
    private int gearY;
    private int tickCount;
    private Timer timer;
    private TimerTask tickTask;
    public boolean running;
    private boolean visible;
    private ScreenCallback callback;
    private int width;
    private int height;
    private SoftKeyBar cancelButton;

    static {
        // The sprite strip is loaded once and shared by all instances. Frames are 39 pixels wide.
        gearImage = GameUtils.loadImage("/gear.png");
    }

    public GearAnimation() {
        frame = 0;
        limit = 0;
        offset = 0;
        gearX = 0;
        gearY = 0;
        tickCount = 0;
        timer = null;
        tickTask = null;
        running = false;
        visible = true;
    }

    /**
     * The Cancel bar is built only once, from width and height, so setScreenSize must come before
     * the first start. Ticks then run every 30 ms after a 10 ms delay.
     */
    public final void start() {
        if (cancelButton == null) {
            cancelButton = new SoftKeyBar(width, height, "Cancel");
        }

        visible = true;
        limit = 0;
        offset = 0;
        tickCount = 0;
        running = true;
        timer = new Timer();
        tickTask = new GearSpinnerTask(this);
        timer.schedule(tickTask, 10L, 30L);
    }

    /**
     * The callback runs on every stop, even when nothing is running, and the Cancel bar is dropped
     * so the next start rebuilds it.
     */
    public final void stop() {
        limit = 100;
        visible = false;
        running = false;
        if (timer != null) {
            tickTask.cancel();
            timer.cancel();
            timer = null;
        }

        tickTask = null;
        if (callback != null) {
            cancelButton = null;
            callback.onStopped();
        }
    }

    public final void paint(Graphics g) {
        if (running) {
            if (cancelButton != null) {
                cancelButton.paint(g);
            }

            if (visible) {
                // Clips to one 39-pixel frame and shifts the strip left by frame * 39. Frame 2 is
                // drawn at gearX - 78.
                g.setClip(gearX, gearY, 39, gearImage.getHeight());
                g.drawImage(gearImage, gearX - frame * 39, gearY, 0);
            }

        }
    }

    /**
     * Stopping first ends any running timer and fires the previous callback before it is replaced.
     */
    public final void setCallback(ScreenCallback c) {
        stop();
        callback = c;
    }

    public final void setScreenSize(int w, int h) {
        width = w;
        height = h;
        // The gear sits 12 pixels left of centre and 30 pixels above the bottom edge.
        gearX = w / 2 - 12;
        gearY = h - 30;
    }

    // Method Names:isVisible
    // Parameters  :None
    // Description :return true if visible.
    static boolean isVisible(GearAnimation instance) {
        return instance.visible;
    }

    // Method Names:setFrame
    // Parameters  :frame
    // Description :Set the current frame.
    static int setFrame(GearAnimation instance, int frame) {
        instance.frame = frame;
        return frame;
    }

    // Method Names:nextTick
    // Parameters  :None
    // Description :Increment the tick count, returning its previous value.
    static int nextTick(GearAnimation instance) {
        return instance.tickCount++;
    }

    // Method Names:getOffset
    // Parameters  :None
    // Description :return the offset of the rotation.
    static int getOffset(GearAnimation instance) {
        return instance.offset;
    }

    // Method Names:getLimit
    // Parameters  :None
    // Description :return the rotation limit.
    static int getLimit(GearAnimation instance) {
        return instance.limit;
    }

    // Method Names:advanceOffset
    // Parameters  :curOffset (unused)
    // Description :Increase the rotation offset by 10.
    static int advanceOffset(GearAnimation instance, int curOffset) {
        return instance.offset += 10;
    }

    // Method Names:getCallback
    // Parameters  :None
    // Description :return the callback of the underlying animation.
    static ScreenCallback getCallback(GearAnimation instance) {
        return instance.callback;
    }
}

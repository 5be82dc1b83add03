/*
 * A timer task that steps a gear animation on each run. While visible it cycles the frame through
 * 0 to 2; otherwise it advances the offset by 10 toward the limit, stops once the limit exceeds
 * 100, and refreshes the callback while running.
 */
package unnamed;

import java.util.TimerTask;

final class GearSpinnerTask extends TimerTask {
    private final GearAnimation clock;
    
    GearSpinnerTask(GearAnimation clock) {
        super();
        this.clock = clock;
    }
    
    public final void run() {
        if (GearAnimation.isVisible(clock)) {
            // The modulo keeps the frame within 0 to 2; a tick of 7 gives frame 1.
            GearAnimation.setFrame(clock, GearAnimation.nextTick(clock) % 3);
        } else {
            if (GearAnimation.getOffset(clock) < GearAnimation.getLimit(clock)) {
                GearAnimation.advanceOffset(clock, 10);
            }
            if (GearAnimation.getLimit(clock) > 100) {
                clock.stop();
            }
        }
        
        if (clock.running) {
            GearAnimation.getCallback(clock).refresh();
        }
    }
}

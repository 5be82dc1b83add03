/*
 * Timer task that sleeps 100 ms on the timer thread and then calls the screen's onRepeat,
 * discarding any exception either step throws.
 */
package unnamed;

import java.util.TimerTask;

public final class DelayedTask extends TimerTask {

    private GameScreen screen;
    
    public DelayedTask(GameScreen gs) {
        screen = gs;
    }

    public final void run() {
        try {
            Thread.sleep(100);
            screen.onRepeat();
        } catch(Exception e) {
            e.getMessage();
        }
    }
    
}

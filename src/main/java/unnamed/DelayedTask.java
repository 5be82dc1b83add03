package unnamed;

import java.util.TimerTask;

public final class DelayedTask extends TimerTask {

    private GameScreen server;
    
    public DelayedTask(GameScreen gs) {
        server = gs;
    }

    /**
     * Runs on the Timer thread: waits 100 ms, then ticks the screen. Any exception is swallowed.
     */
    public final void run() {
        try {
            Thread.sleep(100);
            server.onRepeat();
        } catch(Exception e) {
            e.getMessage();
        }
    }
    
}

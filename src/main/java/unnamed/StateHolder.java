/*
 * Holds a game list and a timer task, both null initially.
 */
package unnamed;

import java.util.TimerTask;

public final class StateHolder {
    private GameList gameState = null;
    private TimerTask heartbeatTask = null;
}

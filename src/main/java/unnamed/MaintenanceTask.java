/*
 * Timer task that, on each run, asks the server connection to check the local player's inbox and
 * then advances the shared request counter that the garbage-collection check below reads.
 */
package unnamed;

import java.util.TimerTask;

final class MaintenanceTask extends TimerTask {

    MaintenanceTask(ServerConnection serverconnection) { }

    public final void run() {
        ServerConnection.getInstance().checkInbox(LudoGame.getInstance().getLocalPlayerName());
        ServerConnection.nextRequestId();
        // collect garbage every 20 requests
        if(ServerConnection.currentRequestId() % 20 == 0) {
            System.gc();
        }
    }
}

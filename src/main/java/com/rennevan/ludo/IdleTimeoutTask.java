/*
 * Runs as a TimerTask for a LudoGameController, reading its last-activity time through static
 * accessors on each run. Once idle, it also nulls the controller's timer reference, because a
 * cancelled Timer cannot schedule again and a later keep-alive needs a new Timer.
 */
package com.rennevan.ludo;

import java.util.TimerTask;

final class IdleTimeoutTask extends TimerTask {
    
    private final LudoGameController mainFrame;
    
    IdleTimeoutTask(LudoGameController mainFrame) {
        this.mainFrame = mainFrame;
    }

    public final void run() {
        this.checkIdleTimeout();
    }
    
    // Drops the pending items and stops the timer after ten seconds without activity.
    private void checkIdleTimeout() {
        if (System.currentTimeMillis() - LudoGameController.getLastActivityTime(this.mainFrame) >= 10000L) {
            this.mainFrame.getItems().removeAllElements();
            LudoGameController.getKeepAliveTimer(this.mainFrame).cancel();
            LudoGameController.clearKeepAliveTimer(this.mainFrame, null);
        }
    }
}

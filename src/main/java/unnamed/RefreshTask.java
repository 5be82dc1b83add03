package unnamed;

import java.util.TimerTask;

/**
 * Sends the available games when the timer expires.
 */
final class RefreshTask extends TimerTask {

	private final GameConnection timer;


	RefreshTask(GameConnection timer) {
		this.timer = timer;
	}


	/**
	 * Sends the available games and stops the connection
	 * if it is still in its initial state.
	 */
	public final void run() {
		// Sends only while the connection is still in state 0, then stops it.
		if (timer.state == 0) {
			GameMessenger.getInstance().sendKickOutResponse(LudoGame.getInstance().getSessionId(), timer.availableGames);
			timer.stop();
		}
	}
}

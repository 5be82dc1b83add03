package unnamed;

import java.util.TimerTask;

/**
 * Sends the available games when the timer expires.
 */
final class TimeoutTask extends TimerTask {

	private final GameConnection connection;


	TimeoutTask(GameConnection connection) {
		this.connection = connection;
	}


	/**
	 * Sends the available games and stops the connection
	 * if it is still in its initial state.
	 */
	public final void run() {
		// Sends only while the connection is still in state 0, then stops it.
		if (connection.state == 0) {
			GameMessenger.getInstance().sendKickOutResponse(LudoGame.getInstance().getSessionId(), connection.availableGames);
			connection.stop();
		}
	}
}

package unnamed;

import java.util.TimerTask;

/**
 * Sends the kick-out response for the player who asked for the games when the timer expires.
 */
final class TimeoutTask extends TimerTask {

	private final GameConnection connection;


	TimeoutTask(GameConnection connection) {
		this.connection = connection;
	}


	/**
	 * Sends the kick-out response and stops the connection
	 * if it is still in its initial state.
	 */
	public final void run() {
		// Sends only while the connection is still in state 0, then stops it.
		if (connection.state == 0) {
			GameMessenger.getInstance().sendKickOutResponse(LudoGame.getInstance().getSessionId(), connection.requesterName);
			connection.stop();
		}
	}
}

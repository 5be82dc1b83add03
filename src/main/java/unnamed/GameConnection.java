/*
 * Runs one peer's message loop: while running, and while state is not 0, it asks BluetoothServer
 * for a message, handles it and then sleeps 3 seconds. Messages are split on '='. INBOX trims the
 * inbox, GETAVAILABLEGAMES answers with the server's game list or, in state 2, kicks the requester
 * out and stops, and every other command goes to GameMessenger. The constructor creates the thread
 * without starting it, and stop ends the loop and removes this connection from the server.
 */
package unnamed;

import java.util.Timer;
import java.util.TimerTask;
import java.util.Vector;

import javax.bluetooth.L2CAPConnection;

public final class GameConnection implements Runnable {

	L2CAPConnection connection = null;
	public int state = 1;
	private boolean running = true;
	public Vector inbox = new Vector();
	public String requesterName = "";
	Thread thread;
	String playerName;
	String gameId;
	public int messageCount = 0;
	private Timer timer = null;
	private TimerTask timeoutTask = null;

	public GameConnection( L2CAPConnection conn, String aPlayerName, String gameId ) {
		thread = new Thread( this );
		connection = conn;
		playerName = aPlayerName;
		this.gameId = gameId;

	}

	/**
	 * Dropping the Timer lets a later startTimeout schedule a fresh countdown.
	 */
	public final void cancelTimeout() {
		if ( timer != null ) {
			timer.cancel();
			timer = null;
			timeoutTask = null;
		}
	}

	public final void stop() {
		running = false;
		BluetoothServer.getInstance().removeConnection( this );
	}

	/**
	 * Schedules TimeoutTask once, 300000 ms (5 minutes) later. Further calls do not restart the
	 * countdown until cancelTimeout is called.
	 */
	public final void startTimeout() {
		try {
			if ( timer == null ) {
				timer = new Timer();
				timeoutTask = new TimeoutTask( this );
				timer.schedule( timeoutTask, 300000 );

			}
		}
		catch ( Exception e ) {
		}
	}

	public final void run() {
		while ( running ) {
			try {
				if ( state != 0 ) {
					String message = BluetoothServer.getInstance().readMessage( this, 100 );

					// A reply of "0" is skipped without processing.
					if ( !message.equals( "0" ) ) {
						java.util.Vector parts = SoftKeyBar.split( message, "=", false );

						if ( parts != null && parts.size() > 0 ) {
							String command = ( String ) parts.elementAt( 0 );

							if ( command.equalsIgnoreCase( "INBOX" ) ) {
								try {
									int vRead = Integer.parseInt( parts.
											elementAt( 1 ).toString() );

									// drop messages the peer has already read
									while ( inbox.size() > messageCount - vRead ) {
										inbox.removeElementAt( 0 );
									}

									BluetoothServer.getInstance().flushQueue( this );
								}
								catch ( Exception e ) {
								}
							}

							// INBOX does not match here, so after trimming it also falls through
							// to the else branch and reaches GameMessenger.
							if ( command.equalsIgnoreCase( "GETAVAILABLEGAMES" ) ) {
								String str = message;
								str += "=";

								parts = SoftKeyBar.split( str, "=", false );
								String playerName = parts.elementAt( 1 ).toString();
								requesterName = playerName;

								if ( state == 2 ) {
									GameMessenger messenger = GameMessenger.getInstance();
									messenger.listener.showInfo( "Info", "Availalble game request on reconnect" );
									LudoGame.getInstance();
									String appID = LudoGame.getSessionId();
									messenger.sendKickOutResponse( appID, playerName );
									stop();
									// break leaves the while loop, so this thread ends right after
									// stop.
									break;
								}
								else {
									BluetoothServer.getInstance().queueAndSend( this, BluetoothServer.getInstance().getAvailableGamesMessage() );
								}
							}
							else {
								LudoGame.getInstance();
								LudoGame.setGameMode( 3 );

								// A message such as MOVE=2=5 becomes "MOVE 2 5 " before
								// processResponse.
								message = message.replace( '=', ' ' );

								if ( message.startsWith( "GAMESTATEUPDATED" ) ||
										message.startsWith( "POSTSCORE" ) ) {
									GameMessenger.getInstance().suppressEcho = true;
								}
								GameMessenger.getInstance().processResponse( message + " ", this );
							}
						}
					}
				}

				// An exception anywhere above skips this sleep, so the loop retries at once.
				Thread.sleep( 3000 );
			}
			catch ( Exception e ) {
			}
		}

	}
}

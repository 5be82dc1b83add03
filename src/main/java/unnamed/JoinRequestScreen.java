/*
 * Shows a join request as the wrapped message "<name> wants to join the game." over a background
 * bar, with Approve and Reject soft keys. Both the keys (setMode) and taps in the bottom bar
 * (moveTo) call navigator.sendJoinReply with the same game id and player name. Mode -6 and a tap
 * at the left edge pass navigator.getCurrentPlayer(). Mode -7 and a tap at the right edge pass the
 * connection given to setConnection.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import com.rennevan.ludo.LudoGameController;

public final class JoinRequestScreen implements Drawable {

	private BitmapFont font;
	private LudoCanvas canvas;
	private SoftKeyBar buttons;
	private Image backgroundImage;
	private String[] messageLines;
	private String playerName;
	private String joinMessage;
	private String gameId;
	private LudoGameController navigator;
	/**
	 * Stays null until setConnection is called, and is passed as it stands for -7 and right-edge
	 * taps.
	 */
	private GameConnection connection;

	public JoinRequestScreen( LudoGameController nav, LudoCanvas aCanvas, String aPlayerName, String aGameId ) {
		navigator = nav;
		canvas = aCanvas;
		playerName = aPlayerName;
		gameId = aGameId;
		backgroundImage = GameUtils.createBar( 213,
				GameUtils.loadImage( "/login_left.png" ),
				GameUtils.loadImage( "/login_repeat.png" ) );

		font = BitmapFont.getSmallBold();

		StringBuffer message = new StringBuffer();
		message.append( playerName ).append( " wants to join the game. " );
		joinMessage = message.toString();

		// Text is wrapped to the background width minus 8, matching the 8 px inset between bgX 14
		// and messageX 22.
		WordWrapEnumerator wr = new WordWrapEnumerator( font,
				joinMessage,
				backgroundImage.getWidth() - 8 );
		messageLines = wr.splitLines();
		buttons = new SoftKeyBar( canvas.getWidth(), canvas.getHeight(), "Approve", "Reject" );
	}

	public final void setConnection( GameConnection aConn ) {
		connection = aConn;
	}

	public final void paint( Graphics g ) {
		final int top = GameUtils.createBottomBar( canvas.getWidth() ).getHeight();
		g.setColor( 15724527 );
		g.fillRect( 0, top, canvas.getWidth(), canvas.getHeight() );

		buttons.drawBar( g, 0, 0 );

		int bgX = 14,
				bgY = 110;

		g.drawImage( backgroundImage,
				bgX, bgY,
				Graphics.LEFT | Graphics.TOP );

		int messageX = 22,
				messageY = 125;

		for ( int i = 0; i < messageLines.length; i++ ) {
			font.setRow( 0 );
			font.drawString( messageLines[i], messageX, messageY, g );
			// Each line sits charHeight+2 below the one before, starting at y 125, which is 15 px
			// below the background's top.
			messageY += ( font.getCharHeight() + 2 );
		}

		buttons.setY( canvas.getHeight() );
		buttons.paint( g );
	}

	public final void select( int i ) {
	}

	public final void setMode( int mode ) {
		if ( mode == -6 ) {
			buttons.setRightPressed( true );
			navigator.sendJoinReply( gameId, playerName, navigator.getCurrentPlayer() );
		}

		if ( mode == -7 ) {
			buttons.pressed = true;
			navigator.sendJoinReply( gameId, playerName, connection );

		}
	}

	public final String getPlayerName() {
		return playerName;
	}

	public final void setSize( int i, int j ) {

	}

	public final void moveTo( int x, int y ) {

		if ( y > canvas.getHeight() -
				GameUtils.createBottomBar( canvas.getWidth() ).getHeight() ) {
			// Only the outer sixths of the bottom bar react; on a 240 px wide canvas that means x
			// above 200 or below 40.
			if ( x > 5 * canvas.getWidth() / 6 ) {
				buttons.pressed = true;
				navigator.sendJoinReply( gameId, playerName, connection );
			}
			else if ( x < canvas.getWidth() / 6 ) {
				buttons.setRightPressed( true );
				navigator.sendJoinReply( gameId, playerName, navigator.getCurrentPlayer() );

			}
		}
	}

}

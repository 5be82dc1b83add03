/*
 * Shows Bluetooth service results as a selectable list of device addresses and starts pairing with
 * the chosen one. onResults stores the result Vector and picks the next screen, and paint and the
 * key and touch handlers all read that list and selectedIndex, so onResults must run before any of
 * them. Picking a row calls BluetoothManager.startSession and shows the "Pairing" message.
 * onFinished then sends a GETAVAILABLEGAMES request carrying the local player's name over the
 * current peer connection.
 */
package unnamed;

import java.util.Vector;

import javax.bluetooth.L2CAPConnection;
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;

import com.rennevan.ludo.LudoGameController;

public final class DeviceListScreen implements ResultCallback, Drawable {
	private Vector devices;
	/**
	 * paint reuses this as its loop variable, so after a repaint it holds the last listed device,
	 * not the highlighted one.
	 */
	private BtServiceInfo selectedDevice;
	private SoftKeyBar menuBar;
	private String title;
	private LudoGameController navigator;
	/**
	 * Index into devices of the highlighted row, starting at 0. setMode keeps it within 0..size-1,
	 * and moveTo only accepts a new index below devices.size().
	 */
	private int selectedIndex;
	private LudoCanvas canvas;

	public DeviceListScreen( LudoGameController nav, LudoCanvas c ) {
		canvas = c;
		navigator = nav;
		selectedIndex = 0;
		menuBar = new SoftKeyBar( canvas.getWidth(), canvas.getHeight(), "Menu", "Back" );
		title = "Discovered Devices";
	}

	public final void paint( Graphics g ) {
		int y = 30;

		g.setColor( 15724527 );
		g.fillRect( 0, 0, g.getClipWidth(), g.getClipHeight() );

		menuBar.drawBar( g, 0, 0 );

		// Canvases taller than 250 px get the large bold title font; the small title is drawn 2 px
		// lower.
		if ( canvas.getHeight() > 250 ) {
			BitmapFont.getLargeBold().setRow( 0 );
			BitmapFont.getLargeBold().drawString( title, 4, 4, g );

		}
		else {
			BitmapFont.getSmallBold().setRow( 0 );
			BitmapFont.getSmallBold().drawString( title, 4, 6, g );
		}

		for ( int i = 0; i < devices.size(); i++ ) {
			selectedDevice = ( BtServiceInfo ) devices.elementAt( i );

			// The highlight band starts 7 px above the text and is charHeight+12 tall; with a char
			// height of 10 and y 30 it covers 23 to 45.
			if ( i == selectedIndex ) {
				g.setColor( 5092692 );
				g.fillRect( 0, y - 7, canvas.getWidth(), BitmapFont.getSmallBold().getCharHeight() + 12 );

				BitmapFont.getSmallBold().setRow( 0 );
				BitmapFont.getSmallBold().drawString( selectedDevice.address, 20, y, g );

			}
			else {
				g.setColor( 255, 255, 255 );
				BitmapFont.getSmallBold().setRow( 0 );
				BitmapFont.getSmallBold().drawString( selectedDevice.address, 20, y, g );

			}
			// Rows advance by charHeight+15, so with a char height of 10 they sit at y 30, 55 and
			// 80. moveTo uses the same row height to map taps to rows.
			y += ( ( BitmapFont.getSmallBold().getCharHeight() + 15 ) );
		}

		menuBar.paint( g );
	}

	public final void setMode( int mode ) {
		// -7 or -11 shows the notice, and -6 or -5 opens the menu. Up or down at either end of
		// the list does nothing and does not repaint.
		while ( mode != -7 && mode != -11 ) {
			if ( mode != -6 && mode != -5 ) {
				switch ( canvas.getGameAction( mode ) ) {
					case Canvas.UP:
						if ( selectedIndex > 0 ) {
							selectedIndex--;
							canvas.refresh();
							return;
						}
						break;

					case Canvas.DOWN:
						if ( selectedIndex < devices.size() - 1 ) {
							selectedIndex++;
							canvas.refresh();
							return;
						}
						break;

					case Canvas.FIRE:
						// fire acts like the left soft key
						mode = -6;
						continue;

					default:
						break;
				}
				return;
			}
			canvas.showOpenMenuAlt();
			return;
		}
		canvas.showNotice();
	}

	public final void select( int i ) {

	}

	public final void onSoftKey( int key ) {

		// Key 1 pairs with the highlighted device and key 2 opens help for this screen; any other
		// value does nothing.
		switch ( key ) {
			case 1:
				BluetoothManager.getInstance().startSession( ( BtServiceInfo )
						devices.elementAt( selectedIndex ) );
				navigator.showGameMessage( 6, "Pairing" );
				break;

			case 2:
				HelpScreen helpScreen = canvas.getHelpScreen();
				helpScreen.loadHelpFor( this );
				navigator.showGameScreen();
				break;

		}
		return;
	}

	public final void onResults( Vector results ) {
		// The same Vector is kept, not a copy, so later changes to it show up in this list.
		devices = results;

		if ( devices.size() > 0 ) {
			canvas.showWaitingTurn();
		}
		else {
			navigator.showInfoList();
		}
	}

	public final void onFinished() {
		GameMessenger messenger = GameMessenger.getInstance();
		String name = GameUtils.lastMessage;

		LudoGameController nav = navigator;
		LudoGame.getInstance().setLocalPlayerName( name );

		StringBuffer msg = new StringBuffer();
		// The name comes from GameUtils.lastMessage and is also stored as the local player name;
		// with a name of P1 the message is GETAVAILABLEGAMES=P1.
		msg.append( "GETAVAILABLEGAMES" ).append( '=' ).append( name );

		// The messenger's listener is switched to the navigator before the request goes out.
		messenger.listener = nav;
		BluetoothManager.getInstance().sendMessage( ( L2CAPConnection ) BluetoothManager.getInstance().currentPeer.connection, msg.toString() );

	}

	public final void setSize( int i, int j ) {

	}

	/**
	 * In the bottom bar, the left sixth opens the menu and the right sixth shows the notice; the
	 * middle does nothing.
	 */
	public final void moveTo( int x, int y ) {
		if ( y > canvas.getHeight() - GameUtils.createBottomBar( canvas.getWidth() ).getHeight() ) {
			if ( x < canvas.getWidth() / 6 )
				canvas.showOpenMenuAlt();
			else if ( x > 5 * canvas.getWidth() / 6 )
				canvas.showNotice();
			return;
		}
		else if ( y >= menuBar.getHeight() ) {
			// Taps are made relative to the area below the top bar, and computeRatio maps them to
			// a row index using the same row height as paint.
			y -= menuBar.getHeight();
			int height = BitmapFont.getSmallBold().getCharHeight() + 15;
			int newIndex = LudoGameController.computeRatio( x, y,
					canvas.getWidth(), canvas.getHeight(),
					height, height,
					selectedIndex, true );
			// Tapping the row that is already highlighted pairs with it, as soft key 1 does.
			// Tapping another listed row only moves the highlight, and an index past the end is
			// ignored.
			if ( newIndex == selectedIndex ) {
				menuBar.pressed = true;
				BluetoothManager.getInstance().startSession( ( BtServiceInfo ) devices.elementAt( selectedIndex ) );
				navigator.showGameMessage( 6, "Pairing" );
			}
			else if ( newIndex < devices.size() ) {
				selectedIndex = newIndex;
				canvas.refresh();
			}
		}
	}
}

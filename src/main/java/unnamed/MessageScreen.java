package unnamed;

import com.rennevan.ludo.GameMidlet;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * 
 * Screen showing a titled message with an optional Ok button.
 */
public final class MessageScreen implements Screen{

	/** The GameMIDlet */
	private GameMidlet midlet;
	/** The canvas */
	
	private GameCanvas canvas;

	/** The message to be displayed */
	private String message;

	/** The broken down message lines */
	private String[] messageLines;


	/** The font container */
	private Fonts font;

	/** The buttons */
	private MenuBar buttons;

	private Image loginIcon;

	private Image alertIcon;

	private int alertIconWidth;

	private String title;

	// hides the ok button on the message screen if required.
	private boolean showOkButton = true;

	// Constructor.

	/**
	 * Creates a message screen with an Ok button.
	 * 
	 * @param midlet
	 *            The main game midlet.
	 * @param canvas
	 *            The game canvas.
	 */
	public MessageScreen(final GameMidlet midlet, final GameCanvas canvas,
			final String title, final String message) {
		this.midlet = midlet;
		this.canvas = canvas;
		this.message = message;
		this.title = title;
		// init must run after the fields are set, because it wraps message and reads showOkButton.
		init();
	}
	public MessageScreen(final GameMidlet midlet, final GameCanvas canvas,
			final String title, final String message,boolean isOk) {
		this.midlet = midlet;
		this.canvas = canvas;
		this.message = message;
		this.title = title;
		// When false, the bar is built with no labels.
		showOkButton = isOk;
		init();
	}
	/**
	 * Initialize data.
	 */
	private void init() {
		loginIcon = GameResources.loadImage("/login.png");
		alertIcon = GameResources.loadImage("/alert_icon.png");
		alertIconWidth = alertIcon.getWidth();
		font = Fonts.getSmallFont();
		TextWrapper tw = new TextWrapper(font, message,
				GameResources.screenWidth - 100);
		messageLines = tw.getLines();

		// Creates the buttons
		if (showOkButton)
			buttons = new MenuBar(canvas.getWidth(), canvas.getHeight(), "Ok", null);
		else buttons = new MenuBar(canvas.getWidth(), canvas.getHeight(), null, null);
		buttons.layout();
		
	}

	
	/**
	 * Paint the screen.
	 * 
	 * @param g
	 *            The graphics object.
	 */
	public final void paint(final Graphics g) {
		
		
		// The background is filled from the bottom bar's height down.
		int offset = GameResources.createBottomBar(canvas.getWidth())
				.getHeight();
		g.setColor(0xEFEFEF);
		g.fillRect(0, offset, canvas.getWidth(), canvas.getHeight());
		//draw log in icon
		g.drawImage(loginIcon, (canvas.getWidth() - loginIcon.getWidth()) / 2,
				(canvas.getHeight() - loginIcon.getHeight()) / 2,
				Graphics.LEFT | Graphics.TOP);
		
		//draws the alert icon
		g.drawImage(alertIcon, (canvas.getWidth() - alertIconWidth) / 2,
				(canvas.getHeight() - loginIcon.getHeight()) / 2 + 20,
				Graphics.LEFT | Graphics.TOP);
		//draw log menu bar
		buttons.drawBar(g, 0, 0);
		// Canvases taller than 250 px get the large title font.
		if(canvas.getHeight()>250){
			Fonts.getLargeFont().setStyle(0);
			Fonts.getLargeFont().drawString(title, 4,  4,g);
		} else{
			Fonts.getSmallFont().setStyle(0);
			Fonts.getSmallFont().drawString(title, 4,  4,g);
			
		}
		
		
		font.setStyle(0);
		int noOfLine = messageLines.length;
		// Text starts 25 px below the alert icon, which sits 20 px below the top of the login
		// icon.
		int initialDrawPos = (canvas.getHeight() - loginIcon.getHeight()) / 2 + alertIcon.getHeight() + 25;
	
		for (int lineCount = 0; lineCount < noOfLine; lineCount++) {
			font.drawString(messageLines[lineCount], (canvas.getWidth() - (font
					.stringWidth(messageLines[lineCount]))) / 2, initialDrawPos, g);
			initialDrawPos += (font.getHeight() + 2);
		}

		buttons.paint(g);
	}

	/**
	 * User pressed a key.
	 * 
	 * @param keyCode
	 *            The key-code.
	 */
	public final void keyPressed(final int keyCode) {

	}

	/**
	 * User pressed on the screen.
	 * 
	 * @param x
	 *            The x position of the press.
	 * @param y
	 *            The y position of the press.
	 */
	public final void pointerPressed(final int x, final int y) {
		int offset = GameResources.createBottomBar(canvas.getWidth())	.getHeight();
		// Only a tap in the bottom bar's leftmost sixth closes the screen. This check ignores
		// showOkButton.
		if (y > canvas.getHeight() - offset) {
			
			if (x < canvas.getWidth() / 6) {
				// The message is closed and chat hidden before the refresh, so the redraw shows
				// neither.
				midlet.closeMessage();
				canvas.setShowChat(false);
				canvas.refreshScreen();
			} 

		}
	}

	/**
	 * User dragged on the screen.
	 * 
	 * @param x
	 *            The x position of the press.
	 * @param y
	 *            The y position of the press.
	 */
	public final void pointerDragged(final int x, final int y) {

	}

	/**
	 * User released a pointer press.
	 * 
	 * @param x
	 *            The x position of the press.
	 * @param y
	 *            The y position of the press.
	 */
	public final void pointerReleased(final int x, final int y) {

	}

}

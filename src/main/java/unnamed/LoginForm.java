/*
 * Drives the login screen drawn on the shared GameCanvas in one of two modes chosen by
 * GameResources.skipDelay: when it is set, only a name is asked for and a Bluetooth warning is
 * shown; otherwise both a login and a password are required. Text is typed into two system
 * TextBoxes. Tapping a field row selects it, tapping the selected row again opens its TextBox
 * through proceed, and that box's OK command returns to the canvas. connect validates the fields,
 * then either starts a server login through ServerConnection and opens the main menu, or shows the
 * game status panel.
 */
package unnamed;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.TextBox;
import javax.microedition.lcdui.TextField;

import com.rennevan.ludo.GameMidlet;

public final class LoginForm implements CommandListener, MenuListener
{
	private TextBox nameBox;
	private TextBox passwordBox;
	/**
	 * At most one of the two flags is set by the pointer and reset logic; the constructor and
	 * reset both start with the name field selected.
	 */
	private boolean nameSelected;
	private boolean passwordSelected;
	private MenuBar softKeys; 
	private GameMidlet mainFrame;
	private GameCanvas canvas;
	/**
	 * Width of the tappable input area that starts at x 132, so a tap counts only for x strictly
	 * between 132 and 282.
	 */
	private static int inputWidth = 150; 
	
	private String bluetoothWarning = "Please make sure that bluetooth connection of this device is turned ON";
	/**
	 * Built once in the constructor by wrapping bluetoothWarning to the screen width minus 15, and
	 * painted only in name-only mode.
	 */
	private String[] warningLines = null;

	
	public LoginForm (GameMidlet aMidlet, GameCanvas aCanvas)
	{
		canvas = aCanvas;
		mainFrame = aMidlet;
		GameResources.loadImage("/login.png");
		// In name-only mode the box is titled for a player name, otherwise for a login; both boxes
		// cap input at 15 characters.
		if (GameResources.skipDelay)
		{
			nameBox = new TextBox("Enter Name", "", 15, TextField.ANY);
		}
		else
		{
			nameBox = new TextBox("Enter Login", "", 15, TextField.ANY);
		}
		nameBox.addCommand(new Command("OK", Command.OK, 1));
		nameBox.setCommandListener(this);
		
		passwordBox = new TextBox("Enter Password", "", 15, TextField.PASSWORD);
		passwordBox.addCommand(new Command("OK", Command.OK, 1));
		passwordBox.setCommandListener(this);
		nameSelected = true;
		
		mainFrame.getScreenManager().setScreen(canvas);
		// The soft key bar is sized from the canvas and starts with "Menu" on the left and "Back"
		// on the right, a label that pointerPressed checks.
		softKeys = new MenuBar(canvas.getWidth(), canvas.getHeight(), "Menu", "Back");
		
		TextWrapper wrapper = new TextWrapper(Fonts.textFont(), bluetoothWarning, GameResources.screenWidth - 15);
		warningLines = wrapper.wrap();

	}

	public final void paint(Graphics g)
	{
		int y;
		// Drawing starts at the top of the soft key bar. The light grey fill covers everything
		// from there down, and in name-only mode the warning lines are stacked from that row
		// downward, each one font height plus 2 pixels below the previous line.
		y = softKeys.getTop();
		g.setColor(0x00EFEFEF);
		g.fillRect(0, y, GameResources.screenWidth, GameResources.screenHeight);
		if (GameResources.skipDelay)
		{
			Fonts.titleFont().setColor(0);
			Fonts.titleFont().drawText("Player Information", 135, 240, g);
		}
		else
		{
			Fonts.titleFont().setColor(0);
			Fonts.titleFont().drawText("Member Login", 160, 240, g);
		}
		
		Fonts.inputFont().setColor(0);
		Fonts.inputFont().drawText("User Name:", 60, 290, g);
		if (!GameResources.skipDelay)
		{
			Fonts.inputFont().drawText("Password:", 60, 340, g);
		}

		// The selection bars and text inputs sit on the rows at y 275 and 325, matching the hit
		// bands that pointerPressed tests.
		UiImages.drawSelectionBar(g, 132, 275, 8, nameSelected);
		UiImages.drawTextInput(g, 132, 275, nameBox.getString(), nameSelected, false);
		
		if (!GameResources.skipDelay)
		{
			UiImages.drawSelectionBar(g, 132, 325, 8, passwordSelected);
			UiImages.drawTextInput(g, 132, 325, passwordBox.getString(), passwordSelected, true); 
		}
		else
		{
			for (int i = 0; i < warningLines.length; i++)
			{
				Fonts.textFont().setColor(0);
				Fonts.textFont().drawText(warningLines[i], 5, y, g);
				y = y + Fonts.textFont().getHeight() + 2;
			}
		}
		
		softKeys.paint(g);
		
		
		// The screen manager paints last, so anything it draws lies over the form and the soft
		// keys.
		mainFrame.getScreenManager().paint(g);
	}

	public final void keyPressed(int aKey)
	{
		
	}
	
	/**
	 * Switches the display to the TextBox of the selected field; if neither field is selected,
	 * nothing happens.
	 */
	private void proceed()
	{
		if (nameSelected) 
		{
			mainFrame.show (nameBox);
		}
		else if (passwordSelected)
		{
			mainFrame.show (passwordBox);
		}
	}
	
	public final void setMode(int aMode)
	{
	}
	
	/**
	 * Runs its checks in order and stops at the first failure with an error dialog. First, the
	 * required fields must be non-blank after trimming: both in login mode, only the name
	 * otherwise. Second, neither field may contain a space after its first character.
	 */
	private void connect()
	{
		boolean cancel = false;
		if (!GameResources.skipDelay)
		{
			if ((nameBox.getString().trim().length() <= 0) || (passwordBox.getString().trim().length() <= 0))
			{
				cancel = true;
				mainFrame.showError("", "Please enter login and password before connecting");
			}
		}
		else 
		{
			if (nameBox.getString().trim().length() <= 0)
			{
				cancel = true;
				mainFrame.showError("", "Please enter your name before connecting");
			}
		}
			
		
		if (!cancel)
		{
			if ((nameBox.getString().indexOf(" ") > 0) || (passwordBox.getString().indexOf(" ") > 0))
			{
				cancel = true;
				mainFrame.showError("", "Login or Password should not contain spaces");
			}
		}
		
		if (!cancel)
		{
			// The trimmed name goes to GameResources.statusText and, in login mode, the trimmed
			// password to GameResources.lastError; loginState is reset to 0, and these two values
			// are then passed to loginPlayer.
			GameResources.statusText = nameBox.getString().trim();
			if (!GameResources.skipDelay)
			{
				GameResources.lastError = passwordBox.getString().trim();
				GameResources.loginState = 0;
				ServerConnection.getInstance().loginPlayer(GameResources.statusText, GameResources.lastError, mainFrame);
				mainFrame.openMainMenu();				
			}
			else
			{
				// Name-only mode stores the name as typed, without trimming, replacing the trimmed
				// value set above.
				GameResources.statusText = nameBox.getString();
				canvas.showGameStatusPanelNow();
			}
			canvas.refreshScreen();
			System.gc();

		}
		
	}

	/**
	 * Each box has only the OK command, so any command from either box returns to the canvas; the
	 * typed text stays in the box, and paint and connect read it back from there.
	 */
	public final void commandAction(Command aCommand, Displayable aDisplay)
	{
		if (aDisplay == nameBox)
		{
			mainFrame.show (canvas);
		}
		else if (aDisplay == passwordBox)
		{
			mainFrame.show (canvas);
		}
	}
	
	/**
	 * Clears both boxes and selects the name field, so the next visit starts empty.
	 */
	public final void reset()
	{
		nameBox.setString("");
		passwordBox.setString("");
		nameSelected = true;
		passwordSelected = false;		
	}

	/**
	 * Key 1 loads help for this form into the canvas's main panel and then opens help; key 2
	 * attempts to connect.
	 */
	public final void onKeyRepeated(int aKey)
	{
		switch (aKey)
		{
			case 1:
				HelpScreen helpScreen = canvas.getMainPanel();
				helpScreen.loadHelpFor(this);
				mainFrame.openHelp();
				break;
				
			case 2:
				connect();
				break;
				
			default: break;
		}
	}

	/**
	 * Example: in login mode with the name selected, a tap at (200, 350) selects the password
	 * field and repaints, and a second tap there opens the password TextBox.
	 */
	public final void pointerPressed(int x,int y)
	{
		if ((x > 132) && (x < 132 + inputWidth))
		{
			if ((y > 275) && (y < 325))
			{
				if (!nameSelected)
				{
					nameSelected = true;
					passwordSelected = false;
					canvas.refreshScreen();
				}
				else
				{
					if (nameSelected)
					{
						proceed();
					}
				}
			}
			else if ((!GameResources.skipDelay) && (y > 325) && (y < 375))
			{
				if (!passwordSelected)
				{
					nameSelected = false;
					passwordSelected = true;
					canvas.refreshScreen();
				}
				else
				{
					if (passwordSelected)
					{
						proceed();
					}
				}

			}
		}

		// The bottom band is as tall as the bar that GameResources builds for the canvas width;
		// its left sixth and right sixth act as the two soft keys, and taps between them do
		// nothing.
		if (y > canvas.getHeight() - GameResources.createBottomBar(canvas.getWidth()).getHeight())
		{
			if (x < canvas.getWidth()/6)
			{
				// While the left label is "Menu", as set in the constructor, the left key goes
				// home; any other label makes it connect instead.
				if (!"Menu".equalsIgnoreCase(softKeys.getLeftLabel()))
				{
					connect();
				}
				else
				{
					this.mainFrame.goHome();
				}
			}
			else if (x > 5*canvas.getWidth()/6)
			{
				// The right key swaps the menu panel for the counter panel and clears the midlet's
				// history vector before repainting.
				canvas.setShowMenuPanel(false);
				canvas.setShowCounterPanel(true);
				mainFrame.getHistory().removeAllElements();
				canvas.refreshScreen();
			}
		}
	}
	
	public final void pointerDragged(int x,int y) {}
	
	public final void pointerReleased(int x,int y) {}
	
}

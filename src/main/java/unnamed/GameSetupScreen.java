package unnamed;

import java.util.Date;
import java.util.Vector;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.TextBox;

import com.rennevan.ludo.GameMidlet;

/**
 * Handles screen and functionality for setting up a new game.
 */
public final class GameSetupScreen implements CommandListener, MenuListener {

    private Image loginImage;


    private Image startButtonImage;
   
    /** Text field for either the player's or game's name. */
    private TextBox nameBox;

   
    /** Index of the currently selected color */
    private int selectedColorIndex;
    
    /**
     * Shared by all instances and written only by menu action 2, just before it submits.
     */
    public static String lastTimestamp="";

    /** Available color codes */
    private int[] colorCodes = {
        2, 0, 3, 1
    };

    /** Whether the user is entering the name or selecting the color */
    private boolean nameSelected = true;
    /**
     * The tap handlers always set exactly one of nameSelected and colorSelected.
     */
    private boolean colorSelected = false;

    /** Screen mode: 0 player information, 1 network game, 2 Bluetooth game */
    private int mode;

    /** Title and label for the text box */
    private String title, label;

    private MenuBar menuBar;
    /** Reference to the midlet that holds this screen */
    private GameMidlet midlet;
    private GameCanvas canvas;

    /**
     * Constructor
     *
     * @param _midlet The midlet holding this object
     * @param _canvas The canvas this screen is drawn on
     * @param _m Not used
     */
    public GameSetupScreen(GameMidlet _midlet, GameCanvas _canvas, int _m) {
        midlet = _midlet;
        canvas = _canvas;
        // Sets the title and label that paint() draws; the constructor's mode argument is not
        // used.
        setMode(0);

         loginImage = GameResources.loadImage("/login.png");
         startButtonImage = GameResources.loadImage("/startBtn.png");
        // Text box for player/game name
        if (GameResources.skipDelay) {
            // With skipDelay the box asks for a game name, matching the Bluetooth title setMode()
            // forces then.
            nameBox = new TextBox("Enter Game Name", "", 8, 0);
        } else {
            nameBox = new TextBox("Enter Name", "", 8, 0);
        }
        // The box holds at most 8 characters. OK only returns the display to the canvas; the text
        // stays in nameBox.
        nameBox.addCommand(new Command("OK", Command.OK, 1));
        nameBox.setCommandListener(this);

        // Show the screen for setting up the game
        midlet.getScreenManager().show(canvas);

        // Default to the first color
        selectedColorIndex = 0;

        // Prepare menu options
        menuBar = new MenuBar(canvas.getWidth(), canvas.getHeight(), "Menu", "Back");
    }

    /** Draws the setup screen */
    public final void paint(Graphics g) {
        int menubarheight = menuBar.getHeight();
       
        g.setColor(0xefefef);
        int maxScreenHeight = GameResources.screenHeight;
        int maxScreenWidth = GameResources.screenWidth;
        // The background starts below the menu bar and uses the global screen size, not the canvas
        // size.
        g.fillRect(0, menubarheight,maxScreenWidth,maxScreenHeight);
        // Centred horizontally and raised 50 px above the vertical centre.
        g.drawImage(loginImage,
                (canvas.getWidth() - loginImage.getWidth()) / 2,
                (canvas.getHeight() - loginImage.getHeight()) / 2 - 50,
                Graphics.TOP | Graphics.LEFT);

        Fonts.getTitleFont().setStyle(0);
        Fonts.getTitleFont().drawString(title, 135, 190, g);
        Fonts.getTextFont().setStyle(0);
        Fonts.getTextFont().drawString(label, 45, 230, g);

        // Label for the colors
        Fonts.getTextFont().setStyle(0);
        Fonts.getTextFont().drawString("Choose a castle color:", 45, 305, g);

        // Draw colors
        g.setColor(0xff0000);
        // Swatches are 30 px wide on a 35 px pitch starting at x=173, drawn red, yellow, green,
        // blue. Swatch i sends colorCodes[i], so red sends 2 and blue sends 1.
        g.fillRect(173, 300, 30, 30);
        g.setColor(0xffff00);
        g.fillRect(208, 300, 30, 30);
        g.setColor(0x00ff00);
        g.fillRect(243, 300, 30, 30);
        g.setColor(0x0000ff);
        g.fillRect(278, 300, 30, 30);

        // The start button's y uses the login image height, not its own. pointerPressed() tests
        // the same rectangle, so change both together.
        g.drawImage(startButtonImage,
                (canvas.getWidth() - startButtonImage.getWidth()) / 2,
                canvas.getHeight() - (loginImage.getHeight()/2 )-50,
                Graphics.TOP | Graphics.LEFT);

        // Draw ribbon to indicate choice
        UiImages.drawSelectionBar(g, 160, 220, 8, nameSelected);

        // Draw text box for player/game name
        UiImages.drawTextInput(g, 165, 220, nameBox.getString(), true, false);

        // Draw surrounding box around selected color
        int colorSelectionXPos = 173 + 35 * selectedColorIndex;
        g.setColor(0x808080);
        // The outline sits one pixel outside the swatch, e.g. index 2 covers x 242..273.
        g.drawRect(colorSelectionXPos - 1, 299, 31, 31);

        // Painted last so they cover the form.
        menuBar.paint(g);
        midlet.getScreenManager().paint(g);
    }

    /** Key presses are not handled on this screen */
    public final void keyPressed(int key) {
    }

    

    /** Proceed to the next screen */
    private void submitSelection() {
        // Mode 0 stores the trimmed name with no empty check; modes 1 and 2 send the name
        // untrimmed.
        if (mode == 0) {

            midlet.setPlayerInfo(colorCodes[selectedColorIndex],
                    nameBox.getString().trim());

        } else if (mode == 1) {
            // Start a networked game
            if (nameBox.getString().length() <= 0) {
                midlet.showMessage("", "Please enter a valid game name before proceeding");
                return;
            }
            if (nameBox.getString().indexOf(" ") >= 0) {
                midlet.showMessage("", "Please enter a game name without spaces in it");
                return;
            }
            GameMidlet tempMidlet = midlet;
            String testUserName = GameSession.getInstance().getUserName();
            String gamename = nameBox.getString();
            int color =  colorCodes[selectedColorIndex];
            ServerConnection.getInstance().requestNewGame(testUserName, gamename, color, tempMidlet);
            midlet.showNextScreen();
            

        } else if (mode == 2) {
            // Start a BT game
            if (nameBox.getString().length() <= 0) {
                midlet.showMessage("", "Please enter a valid game name before proceeding");
            } else {
                midlet.setState(1, "1"); // Setup a new game
                GameSession.getInstance().setStatusText(GameResources.statusText);
                // The server is started before startGame() is called on it. The messenger's
                // listener is set to the midlet before the next screen shows, so incoming messages
                // reach it.
                BluetoothServer.getInstance().start(); // Start the server
                
                BluetoothServer.getInstance().startGame(GameSession.getInstance().getUserName(), nameBox.getString(),(colorCodes[selectedColorIndex]) );
               
                
                 GameMessenger.getInstance().listener = midlet;            
                
                midlet.showNextScreen();
            }
        }
    }

    /** Set the screen mode */
    public final void setMode(int _m) {
        mode = _m;
        // skipDelay overrides the mode and always gives the Bluetooth texts. Mode 2 without it
        // keeps the previous title and label.
        if (GameResources.skipDelay) {
            title = "New Bluetooth Game";
            label = "Game Name:";
        } else if (mode == 0) {
            title = "Player Information";
            label = "Player Name:";

        } else if (mode == 1) {
            title = "New Network Game";
            label = "Game Name:";
        }
    }


    /** Handles a tap on the screen */
    public final void pointerPressed(int x, int y) {

        // Has the click happened in the region of the bottom bar?
        if (y > canvas.getHeight() - GameResources.createBottomBar(canvas.getWidth()).getHeight()) {
            // Left soft key?
            if (x < canvas.getWidth() / 6) {
                // A left soft key labelled Menu goes back; any other label submits.
                if ("Menu".equalsIgnoreCase(menuBar.getLeftLabel())) {
                    midlet.goBack();
                } else {
                    submitSelection();
                }
                // Right soft key?
            } else if (x > 5 * canvas.getWidth() / 6) {

                // Show the dashboard
                if (mode == 1){

                    // Network mode shows the dashboard; other modes hide all panels and show only
                    // the counter panel.
                    canvas.showDashBoardNow();
                    canvas.refreshScreen();
                } else { // Show the counter panel
                    canvas.hideAllPanels();
                    canvas.setShowCounterPanel(true);
                    canvas.refreshScreen();
                }//end if
            }//end if
        

        // Is the tap over the text box?
        } else if (y > 220 && y < 252) {
            // The text box hit area is y 221..251, x 161..309. The first tap only focuses it and
            // the second opens the TextBox.
            if (x > 160 && x < 310) {
                if (nameSelected) {
                    midlet.showDisplayable(nameBox);
                    
                } else {
                    nameSelected = true;
                    colorSelected = false;
                    canvas.refreshScreen();
                   

                }//end if
            }//end if

        // A color was selected?
        } else if (y > 300 && y < 335) {
            if (x > 160 && x < 300) {
                // The first tap on the colour row only moves focus there. The next tap picks index
                // (x - 173) / 35, e.g. x=250 gives 2. Taps from 161 to 299 give 0 to 3, so the
                // index stays within colorCodes.
                if (colorSelected) {
                    // Select the right color according to the X-Position
                    selectedColorIndex = (x - 173) / 35;
                    canvas.refreshScreen();
                } else {
                    nameSelected = false;
                    colorSelected = true;
                    canvas.refreshScreen();
                }
            }//end if

        }

        // Start button?
        else if ((y > (canvas.getHeight() - (loginImage.getHeight() / 2) - 50)) && y< ((canvas.getHeight() - (loginImage.getHeight() / 2) - 50) + startButtonImage.getHeight()) && ((x > (canvas.getWidth() - startButtonImage.getWidth()) / 2) && x < ((canvas.getWidth() - startButtonImage.getWidth()) / 2) + startButtonImage.getWidth())) {
            // This hit area is the rectangle paint() draws the start button in.
            submitSelection(); 
        }
    }

    public final void pointerDragged(int x, int y){
    }

    public final void pointerReleased(int x, int y){
    }
    
    /** Returns to the canvas when the name has been entered */
    public final void commandAction(Command c, Displayable d) {
        // The player is done with entering his name
        if (d instanceof TextBox) {
            midlet.showDisplayable(canvas);
        }//end if
    }

    /** Clears the name and selects the first color */
    public final void reset() {
        // Mode and the name/colour focus are left as they are.
        nameBox.setString("");
        selectedColorIndex = 0;
    }

    /** Handles an action from the menu bar */
    public final void onMenuAction(int action) {
        switch (action) {
            case 1:
                canvas.getMainPanel().show(this);
                midlet.returnToMenu();
                break;

            case 2:
            {
                // Rebuilds lastTimestamp from the space-separated fields of the current date, then
                // submits.
                Date now = new Date();
                Vector stringTokens =  MenuBar.split(now.toString(), " " , false);
                lastTimestamp = "";
                for (int i = 0; i < stringTokens.size(); i++) {
                    Object string = stringTokens.elementAt(i);
                    lastTimestamp +=   string.toString() + "." ;
                }

                submitSelection();
                break;
            }//end case

        }//end switch

    }//end onMenuAction()
    
}//end class

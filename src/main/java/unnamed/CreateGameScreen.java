package unnamed;

import java.util.Date;
import java.util.Vector;

import com.rennevan.ludo.LudoGameController;
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.TextBox;
import javax.microedition.lcdui.TextField;

/**
 * Screen on which the local player enters a name and chooses a castle color for a new game.
 */
public final class CreateGameScreen implements CommandListener, GameScreenListener {
    //type of game
    private int gameType;
    //color selection for player
    private int selectedColor;
    /**
     * Maps the swatch index, painted left to right at x = 150 + 15 * i, to the color code that is
     * passed on. For example, selectedColor 2 (third swatch, x 180) sends code 3.
     */
    private int[] colorCodes = new int[]{2, 0, 3, 1};

    //hint message about the bluetooth connection
    private String bluetoothHint = "Please make sure that bluetooth connection of this device is turned ON";
    //flag indicating that which option is currently in focus
    private boolean nameFocused = true;
    /**
     * Each row takes focus on the first tap in moveTo, and a second tap on the focused row acts on
     * it.
     */
    private boolean colorFocused;

    //images and text fields
    private Image leftImage;
    private TextBox nameField;
    //label, title and heading texts
    private String label;
    private String title;
    private String heading;

    //parent canvas
    private LudoCanvas canvas;
    private SoftKeyBar softKeys;
    private LudoGameController controller;
    public static String dateText = "";

    /**
     * Creates the screen where the local player selects colour and name.
     * The gameType argument is not used; the screen starts with type 0.
     */
    public CreateGameScreen(LudoGameController controller, LudoCanvas canvas, int gameType) {
        this.controller = controller;
        this.canvas = canvas;
        // setGameType also fills heading, title and label, which paint draws, so it must run
        // before the first paint.
        setGameType(0);
        //load left image
        this.leftImage = GameUtils.createBar(213, GameUtils.loadImage("/login_left.png"), GameUtils.loadImage("/login_repeat.png"));
        //create text field for game name
        this.nameField = new TextBox("Enter Name", "", 15, TextField.ANY);
        // The name is limited to 15 characters by this box, and any command from it returns to the
        // canvas in commandAction.
        nameField.addCommand(new Command("OK", Command.OK, 1));
        nameField.setCommandListener(this);

        controller.getProgressIndicator().setListener(this.canvas);
        selectedColor = 0;
        //break lines
        WordWrapEnumerator wne = new WordWrapEnumerator(BitmapFont.current, bluetoothHint, GameUtils.screenWidth - 10);
        wne.splitLines();
        softKeys = new SoftKeyBar(canvas.getWidth(), canvas.getHeight(), "Menu", "Back");
    }

    /**
     * Renders screen on given graphics object.
     *
     * @param g Graphics object for creating this screen
     */
    public final void paint(Graphics g) {
        //draw bg
        g.setColor(0xefefef);
        // The bottom bar image is built here only to read its height. The fill starts that far
        // down.
        g.fillRect(0, GameUtils.createBottomBar(canvas.getWidth()).getHeight(), g.getClipWidth(), g.getClipHeight());

        //draw left image
        g.drawImage(leftImage, 14, 110, Graphics.TOP | Graphics.LEFT);

        //draw heading
        BitmapFont.getHeading().setRow(0);
        // Centred horizontally using the heading font's measured width.
        BitmapFont.getHeading().drawString(heading, (canvas.getWidth() - BitmapFont.getHeading().stringWidth(heading)) / 2, 3, g);

        //draw title
        BitmapFont.getHeading().setRow(0);
        BitmapFont.getHeading().drawString(title, 100, 122, g);

        //draw label
        BitmapFont.getSmall().setRow(0);
        BitmapFont.getSmall().drawString(label, 25, 145, g);

        //draw colour choices
        BitmapFont.getSmall().setRow(0);
        BitmapFont.getSmall().drawString("Choose a castle color:", 25, 168, g);

        // The swatch order here must match colorCodes and the 15-pixel step used by the focus mark
        // and by moveTo.
        g.setColor(255, 0, 0);
        g.fillRect(150, 168, 11, 11);
        g.setColor(0xffff00);
        g.fillRect(165, 168, 11, 11);
        g.setColor(0, 255, 0);
        g.fillRect(180, 168, 11, 11);
        g.setColor(0, 0, 255);
        g.fillRect(195, 168, 11, 11);

        //draw text field bg & text
        GameImages.drawTextFieldBackground(g, 92, 139, 13);
        GameImages.drawTextField(g, 92, 139, nameField.getString(), true, false);

        //mark the selected colour
        int currentX;
        // Example: selectedColor 3 gives x 195, so the 12x12 outline drawn from 194,167 surrounds
        // the 11x11 swatch.
        currentX = 150 + selectedColor * 15;
        g.setColor(128, 128, 128);
        g.drawRect(currentX - 1, 167, 12, 12);

        //draw soft key bar
        softKeys.paint(g);
        //draw progress
        controller.getProgressIndicator().paint(g);
    }

    public final void select(int mode) {
    }

    /**
     * Called when a key is pressed.
     *
     * @param mode key code of the pressed key
     */
    public final void setMode(int mode) {
        // -7: right soft key, -6: left soft key, -11: back key
        if (this.controller.getProgressIndicator().running && mode == -7) {
            // While progress is active, the right soft key pauses it instead of leaving the
            // screen. Only the bottom 21-pixel strip is repainted.
            controller.trackName("NEWGAMESTARTED");
            controller.pauseProgress();
            System.gc();
            // repaint the bottom bar
            canvas.repaint(0, canvas.getHeight() - 21, canvas.getWidth(), 21);
            canvas.serviceRepaints();
        } else if (mode == -6) {
            // The left soft key opens the menu while its label reads Menu, and submits otherwise.
            if ("Menu".equalsIgnoreCase(softKeys.getLeftLabel())) {
                canvas.showCreateMenu();
            } else {
                submit();
            }
        }
        else if (mode == -7 || mode == -11) {
            // The back target depends on type: 1 goes to the dashboard, 2 to the Bluetooth menu, and any
            // other type to the main menu.
            if (gameType == 1) {
                canvas.showDashboardScreen();
                canvas.refresh();
            } else {
                if (gameType == 2) {
                    canvas.hideAllScreens();
                    canvas.setReplayVisible(true);
                    canvas.refresh();
                } else {
                    canvas.hideAllScreens();
                    canvas.setDiceVisible(true);
                    canvas.refresh();
                }
            }
        }
        else if (mode > 49 && mode < 58) {
            // Codes 50 to 57 (keys '2' to '9') append SoftKeyBar.keyLabel's text to the trimmed
            // name and then open the text box.
            String choice = SoftKeyBar.keyLabel(mode);
            String s = nameField.getString().trim() + choice;
            nameField.setString(s);
            controller.showScreen(nameField);
        }
        else {
            int action = canvas.getGameAction(mode);
            switch (action) {
                case Canvas.LEFT:
                    // selectedColor stays within 0..3, the bounds of colorCodes.
                    if (selectedColor > 0) {
                        selectedColor--;
                        // The area from x 149 to 208 covers every swatch outline, so the old mark
                        // is erased as well.
                        canvas.repaint(149, 167, 60, 13);
                        canvas.serviceRepaints();
                    }
                    break;
                case Canvas.RIGHT:
                    if (selectedColor < 3) {
                        selectedColor++;
                        canvas.repaint(149, 167, 60, 13);
                        canvas.serviceRepaints();
                    }
                    break;
                case Canvas.FIRE:
                    controller.showScreen(nameField);
                    break;
            }
        }
    }

    private void submit() {
        // Type 0 does no name check, so the trimmed name goes to createGame as it is, even when
        // empty.
        if (gameType == 0) {
            controller.createGame(colorCodes[selectedColor], nameField.getString().trim());
        } else if (gameType == 1) {
            // These checks and the request use the untrimmed text.
            if (nameField.getString().length() <= 0) {
                controller.showPopup("", "Please enter a valid game name before proceeding");
                return;
            }
            if (nameField.getString().indexOf(" ") >= 0) {
                controller.showPopup("", "Please enter a game name without spaces in it");
                return;
            }
            LudoGameController c = controller;
            String playerName = LudoGame.getInstance().getLocalPlayerName();
            String gameName = nameField.getString();
            int color = colorCodes[selectedColor];
            ServerConnection.getInstance().requestNewGame(playerName, gameName, color, c);
            // Progress resumes once the request is sent. The right soft key in setMode pauses it
            // again.
            controller.resumeProgress();
        } else if (gameType == 2) {
            if (nameField.getString().length() <= 0) {
                controller.showPopup("", "Please enter a valid game name before proceeding");
                return;
            }
            if (nameField.getString().indexOf(" ") >= 0) {
                controller.showPopup("", "Please enter a game name without spaces in it");
                return;
            }
            // The order here is kept: the player name is read from GameUtils.lastMessage after
            // showGameMessage, the server starts before the game is announced, and the messenger
            // listener is set last.
            controller.showGameMessage(1, "1");
            String localPlayerName = GameUtils.lastMessage;
            LudoGame.getInstance().setLocalPlayerName(localPlayerName);
            BluetoothServer.getInstance().startServer();
            BluetoothServer.getInstance().startNewGame(LudoGame.getInstance().getLocalPlayerName(), nameField.getString(), colorCodes[selectedColor]);
            GameMessenger gameMessenger = GameMessenger.getInstance();
            gameMessenger.listener = controller;
        }
    }

    /**
     * Sets the current type of game and updates the texts shown on this screen.
     *
     * @param gameType type of game to create
     */
    public final void setGameType(int gameType) {
        this.gameType = gameType;
        this.heading = "Create New Game";
        // When this flag is set, every type shows the Bluetooth texts. Type 2 without the flag
        // keeps the texts from the previous call.
        if (GameUtils.exitAfterDispatch) {
            this.title = "New Bluetooth Game";
            this.label = "Game Name:";
        } else {
            if (this.gameType == 0) {
                this.title = "Player Information";
                this.label = "Player Name:";
            } else if (this.gameType == 1) {
                this.title = "New Network Game";
                this.label = "Game Name:";
            }
        }
    }

    /**
     * Handles commands posted by the native text box.
     */
    public final void commandAction(Command command, Displayable displayable) {
        // The typed text stays in nameField, where paint and submit read it.
        if (displayable instanceof TextBox) {
            controller.showScreen(canvas);
        }
    }

    public final void reset() {
        // The game type and the focus flags are not changed.
        nameField.setString("");
        selectedColor = 0;
    }

    public final void handleSoftKey(int key) {
        switch (key) {
            // Key 2 opens help for this screen, and key 1 submits.
            case 2:
            {
                HelpScreen helpScreen = canvas.getHelpScreen();
                helpScreen.loadHelpFor(this);
                controller.showGameScreen();
                break;
            }
            case 1: {
                Date dt = new Date();
                String date = dt.toString();
                dateText = date;
                Vector v = SoftKeyBar.split(date, " ", false);
                dateText = "";
                for (int i = 0; i < v.size(); i++) {
                    dateText += v.elementAt(i).toString() + ".";
                }

                submit();
                break;
            }
            default:
                break;
        }
    }

    public final void moveTo(int x, int y) {
        // A touch inside the bottom bar works like the soft keys: the left sixth acts as the left
        // key and the right sixth as back.
        if (y > canvas.getHeight() - GameUtils.createBottomBar(canvas.getWidth()).getHeight()) {
            if (x < canvas.getWidth() / 6) {
                if ("Menu".equalsIgnoreCase(softKeys.getLeftLabel())) {
                    canvas.showCreateMenu();
                } else {
                    submit();
                }
            } else if (x > 5 * canvas.getWidth() / 6) {
                // Here type 1 goes to the dashboard and every other type to the main menu.
                if (gameType == 1) {
                    canvas.showDashboardScreen();
                    canvas.refresh();
                } else {
                    canvas.hideAllScreens();
                    canvas.setDiceVisible(true);
                    canvas.refresh();
                }
            }
        } else if (y > 134 && y < 164) {

            // Name row: the first tap focuses it, and a tap while it is focused opens the text
            // box.
            if (x > 92) {
                if (nameFocused) {
                    controller.showScreen(nameField);
                    return;
                }
                nameFocused = true;
                colorFocused = false;
                canvas.refresh();
            }

        } else if (y > 163 && y < 183) {
            if (x > 150 && x < 210) {
                if (colorFocused) {
                    // x 151..209 maps to 0..3. For example, (181 - 150) / 15 = 2. A tap in a gap
                    // between swatches selects the swatch to its left.
                    selectedColor = (x - 150) / 15;
                    new StringBuffer().append("currentcastle color:::::::::::::").append(selectedColor).toString();
                    canvas.refresh();
                } else {
                    nameFocused = false;
                    colorFocused = true;
                    canvas.refresh();
                }
            }
        }
    }

    public final void setSize(int width, int height) {
    }
}

/*
 * Draws and drives the login form on the game canvas in one of two modes, picked by
 * GameUtils.exitAfterDispatch: a name-only form with a wrapped Bluetooth notice, or a login and
 * password form. Key codes reach setMode, touches reach moveTo and soft-key menu choices reach
 * handleSoftKey. Each of them either moves the focus between the two fields or opens the focused
 * field's native TextBox. Text is typed into those boxes and read back with getString, both when
 * painting and when attemptLogin validates it and passes it on to ServerConnection or, in
 * name-only mode, to the canvas notice.
 */
package unnamed;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.TextBox;
import javax.microedition.lcdui.TextField;

import com.rennevan.ludo.LudoGameController;

public final class LoginScreen implements CommandListener, GameScreenListener {

    private TextBox loginBox;
    private TextBox passwordBox;
    /**
     * Every handler that changes focus sets one of these flags and clears the other, so exactly
     * one field is drawn as active. submitCurrentField opens the box of that field.
     */
    private boolean	editingLogin;
    private boolean editingPassword;

    private SoftKeyBar			softKeys;

    private LudoGameController		game;

    private LudoCanvas			canvas;

    private String	bluetoothMessage	= "Please make sure that bluetooth connection of this device is turned ON";
    private String[] messageLines	= null;


    public LoginScreen(LudoGameController lController, LudoCanvas lCanvas) {
        this.canvas = lCanvas;
        this.game = lController;

        GameUtils.createBar(213, GameUtils.loadImage("/login_left.png"), GameUtils.loadImage("/login_repeat.png"));

        // Name-only mode limits the name to 15 characters, while login mode allows 150. Both boxes
        // send OK to commandAction.
        if (GameUtils.exitAfterDispatch) {
            this.loginBox = new TextBox("Enter Name", "", 15, TextField.ANY);
        } else {
            this.loginBox = new TextBox("Enter Login", "", 150, TextField.ANY);
        }
        loginBox.addCommand(new Command("OK", Command.OK, 1));
        this.loginBox.setCommandListener(this);
        this.passwordBox = new TextBox("Enter Password", "", 15, TextField.PASSWORD | TextField.ANY);
        passwordBox.addCommand(new Command("OK", Command.OK, 1));
        this.passwordBox.setCommandListener(this);

        this.editingLogin = true;
        this.game.getProgressIndicator().setListener(this.canvas);

        softKeys = new SoftKeyBar(canvas.getWidth(), canvas.getHeight(), "Menu", "Back");

        // The notice is wrapped once here, to the screen width minus 15, so paint only draws the
        // prepared lines.
        WordWrapEnumerator messageWrapper = new WordWrapEnumerator(BitmapFont.getLargeBold(),
                bluetoothMessage, GameUtils.screenWidth - 15);
        this.messageLines = messageWrapper.splitLines();
    }

    public final void paint(Graphics g) {
        // The bottom bar's height is used as a top offset. The background is filled from there,
        // and in name-only mode the notice lines start there too, each one lower by the character
        // height plus 2.
        int y = GameUtils.createBottomBar(canvas.getWidth()).getHeight();
        
        g.setColor(0xEFEFEF);
        g.fillRect(0, y, canvas.getWidth(),	canvas.getHeight());

        BitmapFont.getHeading().setRow(0);
        if (GameUtils.exitAfterDispatch) {
            BitmapFont.getHeading().drawString("Player Information", 100, 122, g);
        } else {
            BitmapFont.getHeading().drawString("Member Login", 130, 122, g);
        }

        BitmapFont.getSmall().setRow(0);
        BitmapFont.getSmall().drawString("User Name:", 25, 145, g);
        if (!GameUtils.exitAfterDispatch) {
            BitmapFont.getSmall().drawString("Password:", 25, 173, g);
        }

        // Both fields start at x 82, with tops at 139 and 167; moveTo hit-tests the same bands.
        GameImages.drawTextFieldBackground(g, 82, 139, 15);
        GameImages.drawTextField(g, 82, 139, loginBox.getString(), editingLogin, false);
        if (!GameUtils.exitAfterDispatch) {
            GameImages.drawTextFieldBackground(g, 82, 167, 15);
            GameImages.drawTextField(g, 82, 167, passwordBox.getString(), editingPassword, true);
        } else {
            for (int i = 0; i < messageLines.length; i++) {
                BitmapFont.getLargeBold().setRow(0);
                BitmapFont.getLargeBold().drawString(messageLines[i], 5, y, g);
                y += BitmapFont.getLargeBold().getCharHeight() + 2;
            }
        }

        softKeys.paint(g);

        this.game.getProgressIndicator().paint(g);
    }

    public final void select(int itemIndex) {
    }

    /**
     * Takes raw key codes. -6 opens the login menu while the left label is Menu, -7 and -11 leave
     * the form, and 50 to 57 append SoftKeyBar.keyLabel to the focused field. Any other code goes
     * through getGameAction.
     */
    public final void setMode(int index) {
        // the right soft key cancels a login that is still in progress
        if(!GameUtils.exitAfterDispatch && game.getProgressIndicator().running && index == -7){
        	game.trackName("LOGINRESPONSE");
        	game.pauseProgress();
        	System.gc();
        	// Only the 21-pixel strip at the bottom is repainted, and serviceRepaints draws it
        	// before the method returns.
        	canvas.repaint(0, canvas.getHeight() - 21, canvas.getWidth(), 21);
        	canvas.serviceRepaints();
        	return;
        }
        if (index == -6) {
            if ("Menu".equalsIgnoreCase(this.softKeys.getLeftLabel())) {
                this.canvas.showLoginMenu();
            }
        } else if (index == -7 || index == -11) {
        	canvas.setStatusVisible(false);
        	canvas.setDiceVisible(true);
        	if (!GameUtils.exitAfterDispatch) {
        	  this.game.getItems().removeAllElements();
        	}
        	this.canvas.refresh();
        } else if (index > 49 && index < 58 ) {
            String c =  SoftKeyBar.keyLabel(index);
            
            if (editingLogin) {
                // The label is appended to the trimmed text, and the TextBox then opens so the
                // user can go on editing.
                String s = loginBox.getString().trim()+c;
                loginBox.setString(s);
            } else if (editingPassword) {
                String s = passwordBox.getString().trim()+c;
                passwordBox.setString(s);
            }
            submitCurrentField();
        } else {
            switch (this.canvas.getGameAction(index)) {
                // In name-only mode UP falls through to DOWN and DOWN falls through to FIRE, so
                // both arrows open the name box instead of moving the focus.
                case Canvas.UP:
                    if (!GameUtils.exitAfterDispatch) {
                        editingLogin = true;
                        editingPassword = false;
                        canvas.refresh();
                        break;
                    }
                case Canvas.DOWN:
                    if (!GameUtils.exitAfterDispatch) {
                        editingLogin = false;
                        editingPassword = true;
                        canvas.refresh();
                        break;
                    }
                case Canvas.FIRE:
                    this.submitCurrentField();
                    break;
                default:
            }
        }
    }

    private void submitCurrentField() {
        if (editingLogin) {
            this.game.showScreen(loginBox);
        } else if (editingPassword) {
            this.game.showScreen(passwordBox);
        }
    }

    /**
     * Stops at the first failed check and shows a popup for it: empty fields first, then a space
     * that indexOf finds past position 0. In login mode, the trimmed login and password go to
     * GameUtils.lastMessage and GameUtils.pendingUrl, sessionCount is reset to 0, loginPlayer is
     * called and progress is resumed. In name-only mode, the untrimmed name overwrites lastMessage
     * and the notice is shown.
     */
    private void attemptLogin() {
        boolean hasError = false;
        if (!GameUtils.exitAfterDispatch) {
            if (loginBox.getString().trim().length() <= 0 || passwordBox.getString().trim().length() <= 0) {
                game.showPopup("", "Please enter login and password before connecting");
                hasError = true;
            }
        } else {
            if (loginBox.getString().trim().length() <= 0) {
                game.showPopup("", "Please enter your name before connecting");
                hasError = true;
            }
        }
        if (!hasError) {
            if (loginBox.getString().indexOf(" ") > 0 || passwordBox.getString().indexOf(" ") > 0) {
                game.showPopup("", "Login or Password should not contain spaces");
                hasError = true;
            }
            if (!hasError) {
                GameUtils.lastMessage = loginBox.getString().trim();
                
                if (!GameUtils.exitAfterDispatch) {
                    GameUtils.pendingUrl = passwordBox.getString().trim();
                    GameUtils.sessionCount = 0;
                    ServerConnection.getInstance().loginPlayer(
                            GameUtils.lastMessage, GameUtils.pendingUrl, game);
                    this.game.resumeProgress();
                } else {
                    GameUtils.lastMessage = loginBox.getString();
                    this.canvas.showNotice();
                }
                this.canvas.refresh();
                System.gc();
            }
        }
    }

    /**
     * OK in either box returns to the canvas. The text stays in the box, where paint and
     * attemptLogin read it.
     */
    public final void commandAction(Command command, Displayable screen) {
        if (screen == loginBox) {
            game.showScreen(canvas);
        } else if (screen == passwordBox) {
            game.showScreen(canvas);
        }
    }

    public final void reset() {
        loginBox.setString("");
        passwordBox.setString("");
        editingLogin = true;
        editingPassword = false;
    }

    public final void setGameType(int x) {
    }
    
    /**
     * Choice 1 submits the form; choice 2 loads the help for this screen and shows the game
     * screen.
     */
    public final void handleSoftKey(int itemIndex) {
        switch (itemIndex) {
            case 1:
                attemptLogin();
                return;
            case 2:
                HelpScreen helpScreen = this.canvas.getHelpScreen();
                helpScreen.loadHelpFor(this);
                this.game.showGameScreen();
                return;
            default:
        }
    }
    /**
     * Right of x 82, y from 140 to 166 hits the login field and y from 168 to 196 hits the
     * password field, which counts only in login mode. A first tap focuses a field, and a tap on
     * the focused field opens its box. In the bottom bar, the left sixth submits the form, or
     * opens the login menu when the left label is Menu. The right sixth leaves the form and
     * empties the items in either mode. For example, on a 240-pixel canvas these zones are x below
     * 40 and x above 200.
     */
    public final void moveTo(int x,int y) {
    	if (x > 82) {
    		if (y > 139 && y < 167) {
    			if (!editingLogin) {
    		        editingLogin = true;
    		        editingPassword = false;
    		        canvas.refresh();
    		        return;
    			} else if (editingLogin) {
    		        submitCurrentField();
    			}
    		} else if (!GameUtils.exitAfterDispatch) {
    			if (y > 167 && y < 197) {
        			if (!editingPassword) {
        				editingLogin = false;
        				editingPassword = true;
        				canvas.refresh();
        				return;
        			} else if (editingPassword) {
        				submitCurrentField();
        			}
    			}
    		}
    	}
    	
    	if (y > canvas.getHeight() - GameUtils.createBottomBar(canvas.getWidth()).getHeight()) {
    		if (x < canvas.getWidth()/6) {
    			if (!"Menu".equalsIgnoreCase(softKeys.getLeftLabel())) {
    				attemptLogin();
                } else {
                    canvas.showLoginMenu();
                }
    		} else if (x > 5*canvas.getWidth()/6) {
	  	  		canvas.setStatusVisible(false);
	  	  		canvas.setDiceVisible(true);
            	game.getItems().removeAllElements();
                canvas.refresh();
    		}
        } 
    }
    public final void setSize(int w, int h) {
    }
}

/*
 * Sign-up form painted on a LudoCanvas and backed by five TextBoxes: user name, email, password,
 * confirmation and cell number. Keys and taps move the focus between rows or open the focused
 * TextBox as the full-screen editor. Its OK command brings the canvas back, and paint reads the
 * text straight from the TextBoxes. Soft key 1 validates the fields and sends them through
 * ServerConnection while the progress indicator runs; key code -7 either pauses that request or
 * leaves the form.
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

public final class  SignUpScreen implements CommandListener, GameScreenListener{
    private LudoGameController game;
    private LudoCanvas canvas;
    private TextBox[] fields;
    private String[] labels = {"Enter User Name", "Enter Email Address", "Enter Password", "Confirm Password", "Enter Cell Number"};
    private int focus;
    private SoftKeyBar menu;

    public SignUpScreen(LudoGameController game, LudoCanvas canvas) {
        this.canvas = canvas;
        this.game = game;
        buildFields();
    }

    private void buildFields() {
        this.fields = new TextBox[5];
        int i = 0;
        while (i < this.fields.length) {
            // Each box allows 15 characters of any kind until changed below, and uses this screen
            // as its command listener.
            this.fields[i] = new TextBox(this.labels[i], "", 15, TextField.ANY);
            this.fields[i].addCommand(new Command("OK", Command.OK, 1));
            this.fields[i].setCommandListener(this);
            i++;
        }
        // 65536 is TextField.PASSWORD for both password boxes, 3 is TextField.PHONENUMBER for the
        // cell number, and the email box is allowed 80 characters.
        this.fields[2].setConstraints(65536);
        this.fields[3].setConstraints(65536);
        this.fields[4].setConstraints(3);
        this.fields[1].setMaxSize(80);
        this.focus = 0;
        this.game.getProgressIndicator().setListener(this.canvas);
        this.menu = new SoftKeyBar(this.canvas.getWidth(), this.canvas.getHeight(), "Menu", "Back");
    }

    public final void paint(Graphics g) {
        // The fill starts below a band the height of the bottom bar. Each label's y is its field
        // row's y plus 5.
        int y = GameUtils.createBottomBar(this.canvas.getWidth()).getHeight();
        g.setColor(15724527);
        g.fillRect(0, y, this.canvas.getWidth(), this.canvas.getHeight());
        BitmapFont.getHeading().setRow(0);
        BitmapFont.getHeading().drawString("Sign Up/ New User", 105, 79, g);
        BitmapFont.getSmall().setRow(0);
        BitmapFont.getSmall().drawString("User  Name :", 36, 111, g);
        BitmapFont.getSmall().drawString("E-mail :", 60, 136, g);
        BitmapFont.getSmall().drawString("Password :", 38, 161, g);
        BitmapFont.getSmall().drawString("Conf. Pass :", 37, 186, g);
        BitmapFont.getSmall().drawString("Cell   Number :", 30, 211, g);
        // Rows start at y 106 and are 25 px apart. moveTo uses the same numbers, 106 to
        // 231 for five fields, to hit-test.
        int fieldY = 106;
        int i = 0;
        while (i < this.fields.length) {
            boolean focused = i == this.focus;
            // Both password rows are drawn with the secure flag set.
            boolean secure = i == 2 || i == 3;
            GameImages.drawTextFieldBackground(g, 95, fieldY, 12);
            GameImages.drawTextField(g, 95, fieldY, this.fields[i].getString(), focused, secure);
            i++;
            fieldY += 25;
        }
        this.menu.paint(g);
        // The indicator is drawn last, over the form and the menu bar.
        this.game.getProgressIndicator().paint(g);
    }

    public final void select(int keyCode) {
    }

    public final void setMode(int keyCode) {
        // The progress check comes first, so -7 during a request pauses the progress instead of
        // leaving. Only the bottom 21 px strip is then repainted.
        if (this.game.getProgressIndicator().running && keyCode == -7) {
            this.game.trackName("REGISTERATIONRESPONSE");
            this.game.pauseProgress();
            System.gc();
            this.canvas.repaint(0, this.canvas.getHeight() - 21, this.canvas.getWidth(), 21);
            this.canvas.serviceRepaints();
        } else if (keyCode == -6) {
            // -6 opens the register menu only while the left label reads Menu.
            if ("Menu".equalsIgnoreCase(this.menu.getLeftLabel())) {
                this.canvas.showRegisterMenu();
            }
        } else if (keyCode == -7 || keyCode == -11) {
            this.canvas.setDetailsVisible(false);
            this.canvas.setDiceVisible(true);
            this.game.getItems().removeAllElements();
            this.canvas.refresh();
        } else if (keyCode <= 49 || keyCode >= 58) {
            switch (this.canvas.getGameAction(keyCode)) {
                case Canvas.UP:
                    if (this.focus > 0) {
                        this.focus--;
                        this.canvas.refresh();
                        return;
                    }
                    return;
                case Canvas.DOWN:
                    if (this.focus < 4) {
                        this.focus++;
                        this.canvas.refresh();
                        return;
                    }
                    return;
                case Canvas.FIRE:
                    this.game.showScreen(this.fields[this.focus]);
                    return;
                default:
                    return;
            }
        } else {
            String digit = SoftKeyBar.keyLabel(keyCode);
            try {
                // The key's label is appended to the trimmed text. The editor then opens whether
                // or not the text changed.
                this.fields[this.focus].setString(new StringBuffer().append(this.fields[this.focus].getString().trim()).append(digit).toString());
            } catch (IllegalArgumentException e) {
                // numeric-only field rejected the key label; append the plain digit instead
                try {
                this.fields[this.focus].setString(new StringBuffer().append(this.fields[this.focus].getString().trim()).append(keyCode == 50 ? "2" : keyCode == 51 ? "3" : keyCode == 52 ? "4" : keyCode == 53 ? "5" : keyCode == 54 ? "6" : keyCode == 55 ? "7" : keyCode == 56 ? "8" : keyCode == 57 ? "9" : "").toString());
                } catch (IllegalArgumentException full) {
                    // the field is full; the editor opens with its text as it is
                }
            }
            this.game.showScreen(this.fields[this.focus]);
        }
    }

    public final void moveTo(int x, int y) {
        new StringBuffer().append("x: ").append(x).append("y: ").append(y).toString();
        // The field band is y 106 to 231, both ends excluded. Outside it only taps within the
        // bottom bar's height count: the left sixth of the width opens the menu, the right sixth
        // leaves the form.
        if (y <= 106 || y >= 106 + (25 * this.fields.length)) {
            if (y > this.canvas.getHeight() - GameUtils.createBottomBar(this.canvas.getWidth()).getHeight()) {
                if (x < this.canvas.getWidth() / 6) {
                    if ("Menu".equalsIgnoreCase(this.menu.getLeftLabel())) {
                        this.canvas.showRegisterMenu();
                    }
                } else if (x > (5 * this.canvas.getWidth()) / 6) {
                    this.canvas.setDetailsVisible(false);
                    this.canvas.setDiceVisible(true);
                    this.game.getItems().removeAllElements();
                    this.canvas.refresh();
                }
            }
        } else if (x > 95) {
            // computeRatio gets the tap's offset into the band and the 25 px row size. Tapping the
            // row already focused opens its editor; any other row just takes focus.
            int index = LudoGameController.computeRatio(x, y - 106, this.canvas.getWidth(), this.canvas.getHeight(), 25, 25, this.focus, true);
            if (index == this.focus) {
                this.game.showScreen(this.fields[this.focus]);
            } else {
                this.focus = index;
                this.canvas.refresh();
            }
        }
    }

    public final void setSize(int x, int y) {
    }

    public final void setGameType(int keyCode) {
    }

    public final void handleSoftKey(int softKeyType) {
        switch (softKeyType) {
            case 1:
                // ok turns true once a check fails, and each later check runs only while it is
                // false, so just the first failure shows a popup.
                boolean ok = false;
                int i = 0;
                while (true) {
                    if (i < this.fields.length) {
                        if (this.fields[i].getString().trim().length() > 0) {
                            i++;
                        } else {
                            ok = true;
                            this.game.showPopup("", "All fields are mandatory, Please fill them before connecting");
                            break;
                        }
                    } else {
                        break;
                    }
                }
                // An email with no '@' fails; the address is not otherwise checked.
                if (!ok && this.fields[1].getString().indexOf("@") == -1) {
                    ok = true;
                    this.game.showPopup("", "Please enter a valid email address before connecting");
                }
                if (!ok) {
                    int field = 0;
                    while (true) {
                        if (field < this.fields.length) {
                            // Raw, untrimmed text is searched, and a space counts only after index
                            // 0, so a trailing space fails but a single leading one passes.
                            if (this.fields[field].getString().indexOf(" ") > 0) {
                                ok = true;
                                this.game.showPopup("", "Please enter your data without spaces.");
                                break;
                            }
                            field++;
                        } else {
                            break;
                        }
                    }
                }
                // The passwords are compared untrimmed, while the values sent below are trimmed.
                if (!ok && !this.fields[2].getString().equals(this.fields[3].getString())) {
                    ok = true;
                    this.game.showPopup("", "Passwords do not match.");
                }
                if (!ok) {
                    String userName = this.fields[0].getString().trim();
                    String password = this.fields[2].getString().trim();
                    String cellNumber = this.fields[4].getString().trim();
                    String email = this.fields[1].getString().trim();
                    // sessionCount is zeroed before registering, and resumeProgress runs once
                    // registerUser has been called, so the indicator starts for the request.
                    GameUtils.sessionCount = 0;
                    ServerConnection.getInstance().registerUser(userName, password, cellNumber, email, this.game);
                    this.game.resumeProgress();
                    this.canvas.refresh();
                    System.gc();
                    return;
                }
                return;
            case 2:
                HelpScreen helpScreen = this.canvas.getHelpScreen();
                // Help is loaded for this screen before the game screen is shown.
                helpScreen.loadHelpFor(this);
                this.game.showGameScreen();
                return;
            default:
                return;
        }
    }

    public final void commandAction(Command arg0, Displayable arg1) {
        // Any command from any TextBox returns to the canvas; the typed text stays in the box.
        if (arg1 instanceof TextBox) {
            this.game.showScreen(this.canvas);
        }
    }

    public final void reset() {
        // Empties every field and puts focus back on the user name row.
        int i = 0;
        while (i < this.fields.length) {
            this.fields[i].setString("");
            i++;
        }
        this.focus = 0;
    }
}

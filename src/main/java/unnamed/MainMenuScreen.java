/*
 * Draws the main menu and turns key presses and screen taps into selection changes or actions. The
 * item list and its y positions depend on whether settings report a saved game: seven items
 * starting with "Saved Game" if so, six otherwise. activateSelection maps the selected index onto
 * the seven-item list and dispatches to the controller or canvas. The right soft key, or a tap at
 * the bottom right, toggles an exit prompt that changes the soft-key labels and makes the left
 * soft key exit.
 */
package unnamed;

import com.rennevan.ludo.LudoGameController;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class MainMenuScreen implements Drawable {
    private SoftKeyBar softKeys;
    private Image singlePlayerIcon;
    private Image multiPlayerIcon;
    private Image optionsIcon;
    private Image backgroundImage;
    /**
     * Points at one of the two arrays; updateMenuItems must run again when the saved-game state
     * changes so the list and positions match.
     */
    private String[] menuItems = null;
    private String[] guestMenuItems = {"New Game", "I am a New Player", "I have an Account", "Bluetooth Game", "How to Play", "Help"};
    private boolean exitPrompt;
    private String[] accountMenuItems = {"Saved Game", "New Game", "I am a New Player", "I have an Account", "Bluetooth Game", "How to Play", "Help"};
    /**
     * Holds coordinate pairs per item; paint uses the odd entries as y values.
     */
    private int[] itemPositions;
    /**
     * Index into menuItems, drawn highlighted by paint and moved with wrap-around by setMode.
     */
    private int selectedIndex;
    private LudoGameController owner;
    private LudoCanvas canvas;

    public MainMenuScreen(LudoGameController owner, LudoCanvas canvas) {
        this.canvas = canvas;
        this.owner = owner;

        this.singlePlayerIcon = GameUtils.loadImage("/single_player.png");
        this.multiPlayerIcon = GameUtils.loadImage("/multi_player.png");
        this.optionsIcon = GameUtils.loadImage("/options.png");
        this.backgroundImage = GameUtils.loadImage("/ludo_bg_menu.jpg");

        this.softKeys = new SoftKeyBar(GameUtils.screenWidth, GameUtils.screenHeight, "About", "Exit");

        this.selectedIndex = 0;

        updateMenuItems();
    }

    public final void updateMenuItems() {
        if (GameUtils.getSettings().hasSavedGame()) {
            itemPositions = PointTables.largePoints;
            menuItems = accountMenuItems;
        } else {
            itemPositions = PointTables.smallPoints;
            menuItems = guestMenuItems;
        }
    }

    @Override
    public final void paint(Graphics g) {
        // The clip area is filled before the background, so any part the image doesn't cover is
        // still painted.
        g.setColor(15724527);
        g.fillRect(0, 0, g.getClipWidth(), g.getClipHeight());
        g.drawImage(this.backgroundImage, 0, 0, 0);
        // On screens narrower than 200 pixels the background is drawn again 15 pixels lower, and
        // the items use the small bold font instead of the main menu font.
        if (GameUtils.screenWidth < 200) {
            g.drawImage(this.backgroundImage, 0, 15, 0);
        }
        g.drawImage(this.singlePlayerIcon, PointTables.menuPoints[0], PointTables.menuPoints[1], Graphics.TOP | Graphics.LEFT);
        g.drawImage(this.multiPlayerIcon, PointTables.menuPoints[2], PointTables.menuPoints[3], Graphics.TOP | Graphics.LEFT);
        g.drawImage(this.optionsIcon, PointTables.menuPoints[4], PointTables.menuPoints[5], Graphics.TOP | Graphics.LEFT);

        if (GameUtils.screenWidth < 200) {
            BitmapFont f = BitmapFont.getSmallBold();
            f.setRow(0);
            // Each item is centered on the canvas width; p steps by 2, so itemPositions[p + 1] is
            // that item's y, e.g. itemPositions[5] for the third item.
            for (int i = 0, p = 0; i < this.menuItems.length; i++, p += 2) {
                f.drawString(this.menuItems[i], (this.canvas.getWidth() - f.stringWidth(this.menuItems[i])) / 2, this.itemPositions[p + 1], g);
            }
        } else {
            BitmapFont f = BitmapFont.getMainMenu();
            f.setRow(0);
            for (int i = 0, p = 0; i < this.menuItems.length; i++, p += 2) {
                f.drawString(this.menuItems[i], (this.canvas.getWidth() - f.stringWidth(this.menuItems[i])) / 2, this.itemPositions[p + 1], g);
            }
        }

        // The selected item is redrawn on top in font row 2 at the same spot, which marks it as
        // highlighted; selectedIndex << 1 gives the same pair index as p.
        if (GameUtils.screenWidth < 200) {
            BitmapFont.getSmallBold().setRow(2);
            BitmapFont.getSmallBold().drawString(this.menuItems[this.selectedIndex], (this.canvas.getWidth() - BitmapFont.getSmallBold().stringWidth(this.menuItems[this.selectedIndex])) / 2, this.itemPositions[(this.selectedIndex << 1) + 1], g);
        } else {
            BitmapFont.getMainMenu().setRow(2);
            BitmapFont.getMainMenu().drawString(this.menuItems[this.selectedIndex], (this.canvas.getWidth() - BitmapFont.getMainMenu().stringWidth(this.menuItems[this.selectedIndex])) / 2, this.itemPositions[(this.selectedIndex << 1) + 1], g);
        }

        // The labels follow the prompt: "Yes"/"No" while it is open, "About"/"Exit" otherwise,
        // with a new bar made on every paint.
        if (this.exitPrompt) {
            this.softKeys = new SoftKeyBar(GameUtils.screenWidth, GameUtils.screenHeight, "Yes", "No");
            BoardView.getInstance().drawMessageDialog(g, "Are you sure you want to exit Ludo.", 4);
        } else {
            this.softKeys = new SoftKeyBar(GameUtils.screenWidth, GameUtils.screenHeight, "About", "Exit");
        }
        this.softKeys.paint(g);
    }

    /**
     * Does nothing; key codes are processed in setMode.
     */
    public final void select(int keyCode) {
    }

    /**
     * Key -6 exits when the prompt is open and otherwise shows the lobby; -7 and -11 toggle the
     * prompt and return. Other keys go through getGameAction: FIRE activates the selection, and UP
     * and DOWN move it.
     */
    public final void setMode(int keyCode) {
        if (keyCode == -6) {
            if (this.exitPrompt) {
                LudoGameController.exitApp();
                return;
            }
            this.canvas.showLobby();
        }

        if (keyCode == -7 || keyCode == -11) {
            this.exitPrompt = !this.exitPrompt;
            this.canvas.refresh();
            return;
        }

        int action = this.canvas.getGameAction(keyCode);
        switch (action) {
            case Canvas.FIRE:
                activateSelection();
                return;
            case Canvas.UP:
                if (this.selectedIndex > 0) {
                    this.selectedIndex--;
                    this.canvas.refresh();
                } else if (this.selectedIndex == 0) {
                    // UP at the first item jumps to the last, e.g. from 0 to 5 on the six-item
                    // list.
                    this.selectedIndex = this.menuItems.length - 1;
                    this.canvas.refresh();
                }
                return;
            case Canvas.DOWN:
                if (this.selectedIndex < this.menuItems.length - 1) {
                    this.selectedIndex++;
                    this.canvas.refresh();
                } else if (this.selectedIndex == this.menuItems.length - 1) {
                    // DOWN at the last item goes back to 0.
                    this.selectedIndex = 0;
                    this.canvas.refresh();
                }
                return;
            default:
                return;
        }
    }

    /**
     * Clears exitAfterDispatch, then maps the selection onto the seven-item list: "New Game" is
     * index 0 without a saved game and becomes 1, the same as with one. Then 0 calls checkRestore
     * after a 500 ms pause, 1 opens the lobby, 2 the details screen, 3 the status screen, 4 the
     * status screen with exitAfterDispatch set, 5 calls showEntry with this screen, and 6 loads
     * help for this screen and shows the game screen.
     */
    private void activateSelection() {
        GameUtils.exitAfterDispatch = false;
        int i = this.selectedIndex;
        // without a saved game the "Saved Game" entry is missing, so shift to the full list's index
        if (!GameUtils.getSettings().hasSavedGame()) {
            i++;
        }
        switch (i) {
            case 0:
                try {
                    Thread.sleep(500L);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                this.owner.checkRestore();
                return;
            case 1:
                this.owner.showLobby();
                return;
            case 2:
                this.canvas.showDetailsScreen();
                return;
            case 3:
                this.canvas.showStatusScreen();
                return;
            case 4:
                GameUtils.exitAfterDispatch = true;
                this.canvas.showStatusScreen();
                return;
            case 5:
                this.owner.showEntry(this);
                return;
            case 6:
                HelpScreen helpScreen = this.canvas.getHelpScreen();
                helpScreen.loadHelpFor(this);
                this.owner.showGameScreen();
                return;
            default:
                return;
        }
    }

    /**
     * In the bottom-bar strip the left sixth acts like key -6, the right sixth like -7 and the
     * middle does nothing. Above it, taps are ignored outside x 69 to 280, above smallPoints[1],
     * or more than two large-bold character heights plus 16 pixels below the last largePoints y.
     */
    public final void moveTo(int x, int y) {
        // A bottom bar is built on each call only to read its height.
        if (y > this.canvas.getHeight() - GameUtils.createBottomBar(this.canvas.getWidth()).getHeight()) {
            if (x < this.canvas.getWidth() / 6) {
                if (this.exitPrompt) {
                    LudoGameController.exitApp();
                    return;
                }
                this.canvas.showLobby();
                return;
            }
            if (x > (5 * this.canvas.getWidth()) / 6) {
                this.exitPrompt = !this.exitPrompt;
                this.canvas.refresh();
                return;
            }
            return;
        }
        if (x < 69 || x > 280) {
            return;
        }
        if (y < PointTables.smallPoints[1]) {
            return;
        }
        if (y > PointTables.largePoints[PointTables.largePoints.length - 1] + (2 * (BitmapFont.getLargeBold().getCharHeight() + 8))) {
            return;
        }
        // Each row is a band starting at a largePoints y and one large-bold character height plus
        // 2 pixels tall; a tap on an unselected row selects it and repaints, and a tap on the
        // selected row activates it.
        if (y > PointTables.largePoints[1] && y < PointTables.largePoints[1] + BitmapFont.getLargeBold().getCharHeight() + 2) {
            if (this.selectedIndex == 0) {
                activateSelection();
                return;
            } else {
                this.selectedIndex = 0;
                this.canvas.refresh();
                return;
            }
        }
        // The band at largePoints[3] is matched only with a saved game. Without one, the bands
        // from largePoints[5] on select one index lower to fit the list without "Saved Game": a
        // tap at largePoints[5] selects 2 with a saved game and 1 without.
        if (GameUtils.getSettings().hasSavedGame() && y > PointTables.largePoints[3] && y < PointTables.largePoints[3] + BitmapFont.getLargeBold().getCharHeight() + 2) {
            if (this.selectedIndex == 1) {
                activateSelection();
                return;
            } else {
                this.selectedIndex = 1;
                this.canvas.refresh();
                return;
            }
        }
        if (y > PointTables.largePoints[5] && y < PointTables.largePoints[5] + BitmapFont.getLargeBold().getCharHeight() + 2) {
            if (GameUtils.getSettings().hasSavedGame()) {
                if (this.selectedIndex == 2) {
                    activateSelection();
                    return;
                } else {
                    this.selectedIndex = 2;
                    this.canvas.refresh();
                    return;
                }
            }
            if (this.selectedIndex == 1) {
                activateSelection();
                return;
            } else {
                this.selectedIndex = 1;
                this.canvas.refresh();
                return;
            }
        }
        if (y > PointTables.largePoints[7] && y < PointTables.largePoints[7] + BitmapFont.getLargeBold().getCharHeight() + 2) {
            if (GameUtils.getSettings().hasSavedGame()) {
                if (this.selectedIndex == 3) {
                    activateSelection();
                    return;
                } else {
                    this.selectedIndex = 3;
                    this.canvas.refresh();
                    return;
                }
            }
            if (this.selectedIndex == 2) {
                activateSelection();
                return;
            } else {
                this.selectedIndex = 2;
                this.canvas.refresh();
                return;
            }
        }
        if (y > PointTables.largePoints[9] && y < PointTables.largePoints[9] + BitmapFont.getLargeBold().getCharHeight() + 2) {
            if (GameUtils.getSettings().hasSavedGame()) {
                if (this.selectedIndex == 4) {
                    activateSelection();
                    return;
                } else {
                    this.selectedIndex = 4;
                    this.canvas.refresh();
                    return;
                }
            }
            if (this.selectedIndex == 3) {
                activateSelection();
                return;
            } else {
                this.selectedIndex = 3;
                this.canvas.refresh();
                return;
            }
        }
        if (y > PointTables.largePoints[11] && y < PointTables.largePoints[11] + BitmapFont.getLargeBold().getCharHeight() + 2) {
            if (GameUtils.getSettings().hasSavedGame()) {
                if (this.selectedIndex == 5) {
                    activateSelection();
                    return;
                } else {
                    this.selectedIndex = 5;
                    this.canvas.refresh();
                    return;
                }
            }
            if (this.selectedIndex == 4) {
                activateSelection();
                return;
            } else {
                this.selectedIndex = 4;
                this.canvas.refresh();
                return;
            }
        }
        if (y > PointTables.largePoints[13] && y < PointTables.largePoints[13] + BitmapFont.getLargeBold().getCharHeight() + 2) {
            if (GameUtils.getSettings().hasSavedGame()) {
                if (this.selectedIndex == 6) {
                    activateSelection();
                    return;
                } else {
                    this.selectedIndex = 6;
                    this.canvas.refresh();
                    return;
                }
            }
            if (this.selectedIndex == 5) {
                activateSelection();
                return;
            } else {
                this.selectedIndex = 5;
                this.canvas.refresh();
                return;
            }
        }
    }

    /**
     * Empty; paint works from GameUtils.screenWidth and the canvas size at drawing time.
     */
    public final void setSize(int width, int height) {
    }
}

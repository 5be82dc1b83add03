/*
 * Draws the main menu and turns taps into menu actions. The item list depends on whether SaveGame
 * reports a save: the save list puts "Saved Game" first and reads y positions from a different
 * table. Painting shows the background, three icons and centred items, then redraws the selected
 * item in style 2 and, when exit confirmation is on, a Yes/No alert. Tapping a row selects it, and
 * tapping the selected row again runs activateSelection, which maps the index to an action. Key
 * presses are ignored.
 */
package unnamed;

import com.rennevan.ludo.GameMidlet;
import com.rennevan.ludo.LudoMIDlet;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class MainMenu implements Screen {

    private Image singlePlayerIcon, multiPlayerIcon, optionsIcon, backgroundImage;
    private String[] activeItems = null;

    private String[] newPlayerItems = { "New Game", "I am a New Player", "I have an Account", "Bluetooth Game", "Help View", "How to Play", "About", "EXIT" };
    private String[] savedGameItems = { "Saved Game", "New Game", "I am a New Player", "I have an Account", "Bluetooth Game", "Help View", "How to Play", "About", "EXIT" };
    private boolean exitConfirmShown;
    /**
     * Item i is drawn at itemY[2 * i + 1], so only the odd entries are read.
     */
    private int[] itemY;
    /**
     * Index into activeItems; refreshItems leaves it unchanged when it swaps the list.
     */
    private int selectedIndex;
    private GameMidlet midlet;
    private GameCanvas canvas;

    public MainMenu(GameMidlet midlet, GameCanvas canvas) {
        this.canvas = canvas;
        this.midlet = midlet;
        singlePlayerIcon = GameResources.loadImage("/single_player.png");
        multiPlayerIcon = GameResources.loadImage("/multi_player.png");
        optionsIcon = GameResources.loadImage("/options.png");
        backgroundImage = GameResources.loadImage("/menu_bg.jpg");
        selectedIndex = 0;
        refreshItems();
    }

    /**
     * Must run again whenever the save state changes, or the drawn list and the index shift in
     * activateSelection disagree.
     */
    public final void refreshItems() {
        if (GameResources.getNetworkManager().hasSave()) {
            itemY = PathCoordinates.pathPointsAlt;
            activeItems = savedGameItems;
        } else {
            itemY = PathCoordinates.pathPoints;
            activeItems = newPlayerItems;
        }
    }

    public final void paint(Graphics g) {
        int barHeight = GameResources.getBarHeight();
        g.setColor(0xEFEFEF);
        // Fills the light grey backdrop below the top bar before the background image is drawn
        // over it.
        g.fillRect(0, barHeight, GameResources.screenWidth, GameResources.screenHeight);
        g.drawImage(backgroundImage, 0, 0, 0);
        // Icons are centred horizontally, 30 pixels above startPoints 1, 3 and 5.
        g.drawImage(singlePlayerIcon, (canvas.getWidth() - singlePlayerIcon.getWidth()) / 2, PathCoordinates.startPoints[1] - 30, 20);
        g.drawImage(multiPlayerIcon, (canvas.getWidth() - multiPlayerIcon.getWidth()) / 2, PathCoordinates.startPoints[3] - 30, 20);
        g.drawImage(optionsIcon, (canvas.getWidth() - optionsIcon.getWidth()) / 2, PathCoordinates.startPoints[5] - 30, 20);
        Fonts.getInstance().setStyle(0);
        int i = 0;
        int j = 0;
        // i walks the items while j steps by two through the y table. For example, i = 2 gives j =
        // 4, so the item is drawn at itemY[5].
        while (i < activeItems.length) {
            Fonts.getInstance().drawString(activeItems[i], (canvas.getWidth() - Fonts.getInstance().stringWidth(activeItems[i])) / 2, itemY[j + 1], g);
            i++;
            j += 2;
        }

        // Style 2 redraws only the selected item over its normal drawing; selectedIndex << 1 gives
        // the same odd slot as the loop.
        Fonts.getInstance().setStyle(2);
        Fonts.getInstance().drawString(activeItems[selectedIndex], (canvas.getWidth() - Fonts.getInstance().stringWidth(activeItems[selectedIndex])) / 2, itemY[(selectedIndex << 1) + 1], g);
        if (exitConfirmShown) {
            // The Yes/No bar is rebuilt on every paint while the confirmation is shown.
            MenuBar yesNo = new MenuBar(GameResources.screenWidth, GameResources.screenHeight, "Yes", "No");
            BoardView.getInstance().drawAlert(g, "Are you sure you want to exit Ludo.", 4);
            yesNo.paint(g);
        }
    }

    public final void keyPressed(int key) {

    }

    private void activateSelection() {
        // Cleared each time so that only case 4 leaves it true.
        GameResources.skipDelay = false;
        int index = selectedIndex;
        // Without a saved game the "Saved Game" entry is missing, so the indices shift by one.
        if (!GameResources.getNetworkManager().hasSave()) {
            index++;
        }

        // The cases follow the saved-game list. With a save, index 8 is "EXIT"; without one,
        // "EXIT" is at 7, and the shift also makes it 8, so case 8 handles exit confirmation in
        // both lists.
        switch (index) {
            case 0:
                try {
                    // Blocks the calling thread for half a second before starting the game; an
                    // interruption is printed and the game still starts.
                    Thread.sleep(500L);
                } catch (Exception e) {
                    e.printStackTrace();
                }

                midlet.startNewGame();
                return;
            case 1:
                midlet.startNewPlayer();
                return;
            case 2:
                canvas.showPanelBNow();
                return;
            case 3:
                canvas.showMenuPanelNow();
                return;
            case 4:
                // Cases 3 and 4 open the same panel and differ only by this flag, which is set
                // before the panel is shown.
                GameResources.skipDelay = true;
                canvas.showMenuPanelNow();
                return;
            case 5:
                // The help panel is given this menu before it is shown.
                HelpScreen helpScreen = canvas.getMainPanel();
                helpScreen.loadHelpFor(this);
                midlet.showHelp();
                return;
            case 6:
                midlet.showAbout(this);
                return;
            case 7:
                midlet.exitGame();
                return;
            case 8:
                // Toggles the confirmation and repaints; the Yes and No taps are handled in
                // pointerPressed.
                exitConfirmShown = !exitConfirmShown;
                canvas.refreshScreen();
                break;
        }
    }

    public final void pointerPressed(int x, int y) {
        // A tap inside the bottom bar's height counts as a soft-key tap. The bar image is rebuilt
        // on each tap just to read its height.
        if (y > canvas.getHeight() - GameResources.createBottomBar(canvas.getWidth()).getHeight()) {
            // The left sixth of the bar is "Yes". It quits only while the confirmation is shown,
            // after ending the session, clearing the turn, closing and resetting the server
            // connection, and resetting the log form.
            if (x < canvas.getWidth() / 6) {
                if (exitConfirmShown) {
                    GameSession.endSession();
                    BossTurn.clearInstance();
                    ServerConnection.getInstance().close();
                    ServerConnection.reset();
                    LogForm.resetInstance();
                    LudoMIDlet.quitApp();
                    return;
                }
            } else if (x > 5 * canvas.getWidth() / 6 && exitConfirmShown) {
                exitConfirmShown = !exitConfirmShown;
                canvas.refreshScreen();
                return;
            }
            return;
        }
        // While the confirmation is open, taps above the bar are ignored.
        if (exitConfirmShown) {
            return;
        } else if (x >= 69 && x <= 280 && y >= PathCoordinates.pathPoints[1] && y <= PathCoordinates.pathPointsAlt[PathCoordinates.pathPointsAlt.length - 1] + 2 * (Fonts.getInstance().getHeight() + 8)) {
            // Rows are matched against the odd pathPointsAlt entries whatever the save state is,
            // and each row is the font height plus 2 tall. The first row always maps to index 0.
            if (y > PathCoordinates.pathPointsAlt[1] && y < PathCoordinates.pathPointsAlt[1] + Fonts.getInstance().getHeight() + 2) {
                if (selectedIndex == 0) {
                    activateSelection();
                    return;
                }
                selectedIndex = 0;
                canvas.refreshScreen();
                return;
            } else if (GameResources.getNetworkManager().hasSave() && y > PathCoordinates.pathPointsAlt[3] && y < PathCoordinates.pathPointsAlt[3] + Fonts.getInstance().getHeight() + 2) {
                if (selectedIndex == 1) {
                    activateSelection();
                    return;
                }
                selectedIndex = 1;
                canvas.refreshScreen();
                return;
            } else if (y > PathCoordinates.pathPointsAlt[5] && y < PathCoordinates.pathPointsAlt[5] + Fonts.getInstance().getHeight() + 2) {
                // From the third row on, row k maps to index k with a save and to k - 1 without.
                // For example, the row at pathPointsAlt[5] gives index 2 or 1.
                if (GameResources.getNetworkManager().hasSave()) {
                    if (selectedIndex == 2) {
                        activateSelection();
                        return;
                    }
                    selectedIndex = 2;
                    canvas.refreshScreen();
                    return;
                }
                if (selectedIndex == 1) {
                    activateSelection();
                    return;
                }
                selectedIndex = 1;
                canvas.refreshScreen();
                return;
            } else if (y > PathCoordinates.pathPointsAlt[7] && y < PathCoordinates.pathPointsAlt[7] + Fonts.getInstance().getHeight() + 2) {
                if (GameResources.getNetworkManager().hasSave()) {
                    if (selectedIndex == 3) {
                        activateSelection();
                        return;
                    }
                    selectedIndex = 3;
                    canvas.refreshScreen();
                    return;
                }            
                if (selectedIndex == 2) {
                    activateSelection();
                    return;
                }
                selectedIndex = 2;
                canvas.refreshScreen();
                return;
            } else if (y > PathCoordinates.pathPointsAlt[9] && y < PathCoordinates.pathPointsAlt[9] + Fonts.getInstance().getHeight() + 2) {
                if (GameResources.getNetworkManager().hasSave()) {
                    if (selectedIndex == 4) {
                        activateSelection();
                        return;
                    }
                    selectedIndex = 4;
                    canvas.refreshScreen();
                    return;
                }
                if (selectedIndex == 3) {
                    activateSelection();
                    return;
                }
                selectedIndex = 3;
                canvas.refreshScreen();
                return;
            } else if (y > PathCoordinates.pathPointsAlt[11] && y < PathCoordinates.pathPointsAlt[11] + Fonts.getInstance().getHeight() + 2) {
                if (GameResources.getNetworkManager().hasSave()) {
                    if (selectedIndex == 5) {
                        activateSelection();
                        return;
                    }
                    selectedIndex = 5;
                    canvas.refreshScreen();
                    return;
                }
                if (selectedIndex == 4) {
                    activateSelection();
                    return;
                }
                selectedIndex = 4;
                canvas.refreshScreen();
                return;
            } else if (y > PathCoordinates.pathPointsAlt[13] && y < PathCoordinates.pathPointsAlt[13] + Fonts.getInstance().getHeight() + 2) {
                if (GameResources.getNetworkManager().hasSave()) {
                    if (selectedIndex == 6) {
                        activateSelection();
                        return;
                    }
                    selectedIndex = 6;
                    canvas.refreshScreen();
                    return;
                }
                if (selectedIndex == 5) {
                    activateSelection();
                    return;
                }
                selectedIndex = 5;
                canvas.refreshScreen();
                return;
            } else if (y > PathCoordinates.pathPointsAlt[15] && y < PathCoordinates.pathPointsAlt[15] + Fonts.getInstance().getHeight() + 2) {
                if (GameResources.getNetworkManager().hasSave()) {
                    if (selectedIndex == 7) {
                        activateSelection();
                        return;
                    }
                    selectedIndex = 7;
                    canvas.refreshScreen();
                    return;
                }
                if (selectedIndex == 6) {
                    activateSelection();
                    return;
                }
                selectedIndex = 6;
                canvas.refreshScreen();
                return;
            } else if (y > PathCoordinates.pathPointsAlt[17] && y < PathCoordinates.pathPointsAlt[17] + Fonts.getInstance().getHeight() + 2) {
                if (GameResources.getNetworkManager().hasSave()) {
                    if (selectedIndex == 8) {
                        activateSelection();
                        return;
                    }
                    selectedIndex = 8;
                    canvas.refreshScreen();
                    return;
                }
                if (selectedIndex == 7) {
                    activateSelection();
                    return;
                }
                selectedIndex = 7;
                canvas.refreshScreen();
                return;
            }
        }
    }

    public final void pointerDragged(int x, int y) {
    }

    public final void pointerReleased(int x, int y) {
    }
}

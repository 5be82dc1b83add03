/*
 * Acts as the single full-screen canvas that decides which of many screen objects is drawn and
 * which one receives input. Each screen is paired with a boolean flag. paint walks the flags in a
 * fixed order and draws every flagged screen, so later ones land on top, while the pointer
 * handlers give each event only to the first flagged screen in their own priority order. Most show
 * methods clear every flag through hideAllPanels, set one, and often build a fresh screen; the
 * menu-bar and chat methods instead raise their flag on top of whatever is already shown.
 * initPanels must run before any of the eight screens it builds are shown or receive events,
 * because nothing else creates them.
 */
package unnamed;

import java.io.IOException;

import com.rennevan.ludo.GameMidlet;
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Main canvas of the application. It holds all screens and passes
 * painting, key and pointer events to the ones currently shown.
 */
public final class GameCanvas extends Canvas implements ScreenCallback {
    /**
     * Visibility flags read by paint and the pointer handlers; hideAllPanels clears every one of
     * them, and several may be true at once when a menu bar or chat sits over another screen.
     */
    private boolean showSplash = false;
    private boolean showMainPanel = false;
    private boolean showBoardPanel = false;
    private boolean showCounterPanel = false;
    private boolean showMenuPanel = false;
    private boolean showPanelB = false;
    private boolean showPanelC = false;
    private boolean showDashBoard = false;
    private boolean showMyGames = false;
    private boolean showClosedGames = false;
    private boolean showGameDescription = false;
    private boolean showGameInfo = false;
    private boolean showKickout = false;
    private boolean showChat = false;
    private boolean showDialog = false;
    private boolean showStatus = false;
    private boolean showTurnPanel = false;
    private boolean showMenuBar = false;
    private boolean showOverlay = false;
    private boolean showPanelT = false;
    private boolean showGameStatus = false;
    private boolean showResultPanel = false;
    /**
     * Screens paired with the flags above. The ones built in initPanels live as long as the
     * canvas; the rest stay null until a show method builds them, and most of those are replaced
     * by a new object on each show call.
     */
    private Screen mainPanel;
    private Screen boardPanel;
    private Screen counterPanel;
    private MenuListener menuPanel;
    private MenuListener panelB;
    private MenuListener panelC;
    private MenuListener dashBoard;
    private MenuListener myGames;
    private MenuListener closedGames;
    private MenuListener gameDescription;
    private MenuListener gameInfoPanel;
    private Screen kickoutPanel;
    private Screen chatPanel;
    private Screen dialogPanel;
    private Screen statusPanel;
    private Screen turnPanel;
    private MenuList menuBar;
    private Screen overlayPanel;
    private Screen gameStatusPanel;
    public BluetoothDevicesScreen resultPanel;
    /**
     * While set, the next left-soft-key release or bottom-left tap only clears this flag and is
     * otherwise swallowed.
     */
    private boolean dismissOnBack;
    private GameMidlet context;
    /**
     * Y of the most recent press, kept so pointerDragged can compare it with the bottom bar height
     * and pass it on.
     */
    private int lastPointerY = 0;

    public GameCanvas(GameMidlet context) {
        this.context = context;
    }

    /**
     * Builds the eight long-lived screens, each given this canvas as its callback; any show, paint
     * or pointer path touching them before this call meets a null field.
     */
    public final void initPanels() {
        setFullScreenMode(true);
        mainPanel = new HelpScreen(context, this);
        boardPanel = new AboutScreen(context, this);
        counterPanel = new MainMenu(context, this);
        menuPanel = new LoginForm(context, this);
        panelB = new SignUpScreen(context, this);
        panelC = new GameSetupScreen(context, this, 0);
        gameStatusPanel = new BluetoothMenu(context, this);
        resultPanel = new BluetoothDevicesScreen(context, this);
    }

    public final HelpScreen getMainPanel() {
    	return (HelpScreen) mainPanel;
    }

    /**
     * Shows the result screen alone and blocks until it has been painted.
     */
    public final void showResultPanelNow() {
        hideAllPanels();
        showResultPanel = true;
        refreshScreen();
    }

    public final void showGameStatusPanelNow() {
        hideAllPanels();
        showGameStatus = true;
        refreshScreen();
    }

    /**
     * Draws every flagged screen in the order below. A screen preceded by drawBackground first
     * wipes the clip to white, hiding anything painted before it in the same pass; a screen
     * without it draws over what is already there.
     */
    protected final void paint(Graphics graphics) {
        setFullScreenMode(true);
        // The splash image is reloaded and rescaled to the current screen size each time this flag
        // is set.
        if (showSplash) {
            Image splash = null;
            try {
                Image source = Image.createImage("/splash.jpg");
                splash = source;
                int width = getWidth();
                int height = getHeight();
                int sourceWidth = source.getWidth();
                int sourceHeight = source.getHeight();
                // stretch to the screen size, first the columns, then the rows
                // (16.16 fixed point steps)
                Image wide = Image.createImage(width, sourceHeight);
                Graphics wideGraphics = wide.getGraphics();
                // Nearest-neighbour scaling with 16.16 fixed-point steps: for a 240-wide source on
                // a 320-wide screen, step is 240*65536/320 = 49152 (0.75), and pos starts at 24576
                // (0.5), so targets 0,1,2,3 take source columns 0,1,1,2.
                int step = (sourceWidth << 16) / width;
                int pos = step / 2;
                for (int x = 0; x < width; x++) {
                    wideGraphics.setClip(x, 0, 1, sourceHeight);
                    // The one-pixel clip keeps only column x, and shifting the whole source left
                    // by pos>>16 puts exactly that source column under it.
                    wideGraphics.drawImage(source, x - (pos >> 16), 0, Graphics.TOP | Graphics.LEFT);
                    pos += step;
                }
                Image scaled = Image.createImage(width, height);
                Graphics scaledGraphics = scaled.getGraphics();
                // Same pass along the other axis, using the column-stretched image as its source
                // so the result has the full screen size.
                step = (sourceHeight << 16) / height;
                pos = step / 2;
                for (int y = 0; y < height; y++) {
                    scaledGraphics.setClip(0, y, width, 1);
                    scaledGraphics.drawImage(wide, 0, y - (pos >> 16), Graphics.TOP | Graphics.LEFT);
                    pos += step;
                }
                splash = scaled;
            } catch (IOException ex) {
                ex.printStackTrace();
            }
            graphics.drawImage(splash, 0, 0, Graphics.TOP | Graphics.LEFT);
            // Records the screen size in shared statics; pointerReleased later tests taps against
            // GameResources.screenHeight.
            GameResources.screenWidth = getWidth();
            GameResources.screenHeight = getHeight();
            // Cleared so that only the next repaint shows the splash; later repaints skip the load
            // and scaling.
            showSplash = false;
        }

        if (showBoardPanel) {
            drawBackground(graphics);
            boardPanel.paint(graphics);
        }

        if (showGameStatus) {
            drawBackground(graphics);
            gameStatusPanel.paint(graphics);
        }

        if (showResultPanel) {
            drawBackground(graphics);
            resultPanel.paint(graphics);
        }

        // The main menu refreshes its items on every repaint, before it is drawn.
        if (showCounterPanel) {
            drawBackground(graphics);
            ((MainMenu) counterPanel).refreshItems();
            counterPanel.paint(graphics);
        }

        // Board screen paints without a background, so it must cover the area it needs itself.
        if (showTurnPanel) {
            turnPanel.paint(graphics);
        }

        // Overlay screen is created on its first paint and reused after that.
        if (showOverlay) {
            if (overlayPanel == null) {
                overlayPanel = new DestinationStatusScreen(context);
            }
            drawBackground(graphics);
            overlayPanel.paint(graphics);
        }

        // This screen comes from a shared MessageLog instance rather than from a field of the
        // canvas.
        if (showPanelT) {
            drawBackground(graphics);
            MessageLog.getInstance(context, this).paint(graphics);
        }

        if (showMenuPanel) {
            drawBackground(graphics);
            menuPanel.paint(graphics);
        }

        if (showPanelB) {
            drawBackground(graphics);
            panelB.paint(graphics);
        }

        if (showPanelC) {
            drawBackground(graphics);
            panelC.paint(graphics);
        }

        if (showDialog) {
            drawBackground(graphics);
            dialogPanel.paint(graphics);
        }

        // From here to the end, every screen except mainPanel paints without a background, drawing
        // over what earlier flags left.
        if (showStatus) {
            statusPanel.paint(graphics);
        }

        if (showDashBoard) {
            dashBoard.paint(graphics);
        }

        if (showMyGames) {
            myGames.paint(graphics);
        }

        if (showClosedGames) {
            closedGames.paint(graphics);
        }

        if (showKickout) {
            kickoutPanel.paint(graphics);
        }

        if (showMainPanel) {
            drawBackground(graphics);
            mainPanel.paint(graphics);
        }

        // Menu bar is drawn after mainPanel, so it overlays it when both flags are set.
        if (showMenuBar) {
            menuBar.paint(graphics);
        }

        if (showChat) {
            chatPanel.paint(graphics);
        }

        // Drawn last, so these two appear above everything else that is flagged.
        if (showGameDescription) {
            gameDescription.paint(graphics);
        }

        if (showGameInfo) {
            gameInfoPanel.paint(graphics);
        }
    }

    /**
     * Setters only flip a flag; none of them repaints, so callers must call refreshScreen for the
     * change to appear.
     */
    public final void setShowSplash(boolean showSplash) {
        this.showSplash = showSplash;
    }

    public final void setShowMainPanel(boolean showMainPanel) {
        this.showMainPanel = showMainPanel;
    }

    public final void setShowBoardPanel(boolean showBoardPanel) {
        this.showBoardPanel = showBoardPanel;
    }

    public final void setShowCounterPanel(boolean showCounterPanel) {
        this.showCounterPanel = showCounterPanel;
    }

    public final void setShowMenuPanel(boolean showMenuPanel) {
        this.showMenuPanel = showMenuPanel;
    }

    public final void setShowPanelB(boolean showPanelB) {
        this.showPanelB = showPanelB;
    }

    public final void setShowPanelC(boolean showPanelC) {
        this.showPanelC = showPanelC;
    }

    public final void setShowDashBoard(boolean showDashBoard) {
        this.showDashBoard = showDashBoard;
    }

    public final void setShowMyGames(boolean showMyGames) {
        this.showMyGames = showMyGames;
    }

    public final void setShowClosedGames(boolean showClosedGames) {
        this.showClosedGames = showClosedGames;
    }

    public final void setShowGameInfo(boolean showGameInfo) {
        this.showGameInfo = showGameInfo;
    }

    public final void setShowChat(boolean showChat) {
        this.showChat = showChat;
    }

    public final void setShowTurnPanel(boolean showTurnPanel) {
        this.showTurnPanel = showTurnPanel;
    }

    public final void setShowMenuBar(boolean showMenuBar) {
        this.showMenuBar = showMenuBar;
    }

    public final void setShowOverlay(boolean showOverlay) {
        this.showOverlay = showOverlay;
    }

    public final void setDismissOnBack(boolean dismissOnBack) {
        this.dismissOnBack = dismissOnBack;
    }

    public final void setShowGameStatus(boolean value) {
        showGameStatus = value;
    }

    /**
     * Getters report the current flag without side effects.
     */
    public final boolean isShowMainPanel() {
        return showMainPanel;
    }

    public final boolean isShowMenuPanel() {
        return showMenuPanel;
    }

    public final boolean isShowPanelB() {
        return showPanelB;
    }

    public final boolean isShowPanelC() {
        return showPanelC;
    }

    public final boolean isShowDashBoard() {
        return showDashBoard;
    }

    public final boolean isShowMyGames() {
        return showMyGames;
    }

    public final boolean isShowClosedGames() {
        return showClosedGames;
    }

    public final boolean isShowDialog() {
        return showDialog;
    }

    public final boolean isShowTurnPanel() {
        return showTurnPanel;
    }

    public final boolean isShowMenuBar() {
        return showMenuBar;
    }

    public final boolean isShowGameStatus() {
        return showGameStatus;
    }

    /**
     * A left-soft-key release while dismissOnBack is set is consumed here; other keys, or this key
     * with the flag clear, fall through.
     */
    public final void keyReleased(int action) {
        // -6: left soft key
        if (action == -6) {
            if (dismissOnBack) {
                dismissOnBack = false;
                return;
            }
        }
        // Key input reaches only the board screen, and only while mainPanel is not also shown.
        if (showTurnPanel && !showMainPanel) {
            turnPanel.keyPressed(action);
        }
    }

    /**
     * Presses are ignored; all key handling happens on release.
     */
    public final void keyPressed(int action) {
    }
    
    /**
     * Hands the press to the first flagged screen in this priority order and stops there, so a
     * chat window swallows presses meant for screens beneath it.
     */
    public final void pointerPressed(int x, int y) {
        lastPointerY = y;
        if (showChat) {
        	chatPanel.pointerPressed(x, y);
            return;
        }

        // mainPanel gives way to the menu bar when both are shown, letting the later menuBar check
        // take the press.
        if (showMainPanel && !showMenuBar) {
        	mainPanel.pointerPressed(x, y);
            return;
        }

        if (showBoardPanel) {
        	boardPanel.pointerPressed(x, y);
            return;
        }

        // The menu bar uses its own onPointerPressed entry rather than the Screen method.
        if (showMenuBar) {
            menuBar.onPointerPressed(x, y);
            return;
        }

        if (showTurnPanel) {
        	turnPanel.pointerPressed(x, y);
            return;
        }

        if (showCounterPanel) {
        	counterPanel.pointerPressed(x, y);
            return;
        }

        if (showMenuPanel) {
        	menuPanel.pointerPressed(x, y);
            return;
        }

        if (showPanelB) {
        	panelB.pointerPressed(x, y);
            return;
        }

        if (showPanelC) {
        	panelC.pointerPressed(x, y);
            return;
        }

        if (showDashBoard) {
        	dashBoard.pointerPressed(x, y);
            return;
        }

        if (showMyGames) {
        	myGames.pointerPressed(x, y);
            return;
        }

        if (showClosedGames) {
        	closedGames.pointerPressed(x, y);
            return;
        }


        if (showGameDescription) {
        	gameDescription.pointerPressed(x, y);
            return;
        }

        if (showKickout) {
        	kickoutPanel.pointerPressed(x, y);
            return;
        }

        if (showDialog) {
        	dialogPanel.pointerPressed(x, y);
            return;
        }

        if (showStatus) {
        	statusPanel.pointerPressed(x, y);
            return;
        }

        if (showOverlay) {
        	overlayPanel.pointerPressed(x, y);
            return;
        }

        if (showGameStatus) {
        	gameStatusPanel.pointerPressed(x, y);
            return;
        }

        if (showResultPanel) {
        	resultPanel.pointerPressed(x, y);
            return;
        }

        // Last in line; a press with no matching flag is dropped.
        if (showGameInfo) {
        	gameInfoPanel.pointerPressed(x, y);
        }
    }

    /**
     * Release handling first tests the bottom bar's left sixth: with screenHeight 320, bar height
     * 40 and width 240, a release at y > 280 and x < 40 only clears dismissOnBack and is not
     * forwarded.
     */
    public final void pointerReleased(int x, int y) {
        // release on the left part of the bottom bar
        if (y > GameResources.screenHeight -
            GameResources.getBarHeight() &&
            x < this.getWidth() / 6) {

            if (dismissOnBack) {
                dismissOnBack = false;
            }
            return;
        }

        // The release is forwarded to the chosen screen's pointerDragged handler.
        if (showChat) {
        	chatPanel.pointerDragged(x, y);
            return;
        }

        // mainPanel receives releases only while the board screen is not also shown.
        if (showMainPanel && !showTurnPanel) {
        	mainPanel.pointerDragged(x, y);
            return;
        }

        // While the menu bar is shown, no release reaches the screens below this point; only chat
        // and mainPanel above can still get one.
        if (!showMenuBar) {
            if (showTurnPanel && !showMainPanel) {
            	turnPanel.pointerDragged(x, y);
                return;
            }

            if (showCounterPanel) {
            	counterPanel.pointerDragged(x, y);
                return;
            }

            if (showMenuPanel) {
            	menuPanel.pointerDragged(x, y);
                return;
            }

            if (showPanelB) {
            	panelB.pointerDragged(x, y);
                return;
            }

            if (showPanelC) {
            	panelC.pointerDragged(x, y);
                return;
            }

            if (showDashBoard) {
            	dashBoard.pointerDragged(x, y);
                return;
            }

            if (showMyGames) {
            	myGames.pointerDragged(x, y);
                return;
            }

            if (showClosedGames) {
            	closedGames.pointerDragged(x, y);
                return;
            }

            if (showKickout) {
            	kickoutPanel.pointerDragged(x, y);
                return;
            }

            if (showDialog) {
            	dialogPanel.pointerDragged(x, y);
                return;
            }

            if (showStatus) {
            	statusPanel.pointerDragged(x, y);
                return;
            }

            if (showOverlay) {
            	overlayPanel.pointerDragged(x, y);
                return;
            }

            if (showGameInfo) {
            	gameInfoPanel.pointerDragged(x, y);
            }
        }
    }

    /**
     * Acts only when the press began below the bottom bar's height measured from the top, and
     * always targets mainPanel, whichever screen is shown.
     */
    protected final void pointerDragged(int x, int y) {
    	if(lastPointerY>GameResources.createBottomBar(this.getWidth()).getHeight())
    	{
    		 	// Passes the current y first and the press y second to mainPanel's
    		 	// pointerReleased.
    		 	mainPanel.pointerReleased(y,lastPointerY);
		    }
    }

    /**
     * Fills the clip size from the origin with white, then draws the top bar at the top-left
     * corner.
     */
    private void drawBackground(Graphics g) {
        g.setColor(255, 255, 255);
        g.fillRect(0, 0, g.getClipWidth(), g.getClipHeight());
        // Anchor 20 is Graphics.TOP | Graphics.LEFT.
        g.drawImage(GameResources.createTopBar(getWidth()), 0, 0, 20);
    }

    /**
     * serviceRepaints blocks until the queued paint has run, so flag changes made before this call
     * are on screen when it returns.
     */
    public final void refreshScreen() {
    	repaint();
    	serviceRepaints();    	
    }

    /**
     * Clears every visibility flag, splash included, but keeps the screen objects and their state.
     */
    public final void hideAllPanels() 
	{
		showSplash = false;
		showMainPanel = false;
		showBoardPanel = false;
		showCounterPanel = false;
		showMenuPanel = false;
		showPanelB = false;
		showPanelC = false;
		showDashBoard = false;
		showMyGames = false;
		showClosedGames = false;
		showGameDescription = false;
		showGameInfo = false;
		showKickout = false;
		showChat = false;
		showDialog = false;
		showStatus = false;
		showTurnPanel = false;
		showMenuBar = false;
		showOverlay = false;
		showGameStatus = false;
		showResultPanel = false;
		showPanelT = false;
	}

    /**
     * Resets the setup screen before switching its mode, so the new mode starts from a fresh
     * state.
     */
    public final void updatePanelC(int mode) {
        panelC.reset();
        panelC.setMode(mode);
    }

    /**
     * The login form is reset each time it is shown, before it becomes visible.
     */
    public final void showMenuPanelNow() {
        hideAllPanels();
        menuPanel.reset();
        this.showMenuPanel = true;
        refreshScreen();
    }

    public final void showPanelBNow() {
        hideAllPanels();
        panelB.reset();
        this.showPanelB = true;
        refreshScreen();
    }

    /**
     * Builds the board screen only on the first call and reuses it afterwards, so board state
     * survives switches to other screens until removeTurnPanel drops it.
     */
    public final void showTurnPanelNow() {
        boolean firstTime = false;
        if (turnPanel == null) {
            firstTime = true;
            turnPanel = new BoardScreen(context, this);
        }
        hideAllPanels();
        this.showTurnPanel = true;
        if (firstTime) {
            // The notice is raised only on first creation, and only when the session state is 2.
            if (GameSession.getSession().getState() == 2) {
                context.showNotice("",
                    "Action has started. First turn belongs to owner",false);
            }
            showChat = false;
            showTurnPanel = true;
        }
        refreshScreen();
    }

    /**
     * A new list is built on every call from the context's game list; nothing is repainted, so
     * callers must call refreshScreen.
     */
    public final void showDashBoardNow() {
        dashBoard = new GameListMenu(context,
            this,
            "Dash Board",
            context.gameList);
        // Mode 2 is applied after construction.
        dashBoard.setMode(2);
        hideAllPanels();
        this.showDashBoard = true;
    }

    /**
     * Shares the dashBoard slot and flag with showDashBoardNow, passing mode 1 through the
     * constructor; it does not repaint.
     */
    public final void showAvailableGames(GameListModel m) {
        dashBoard = new GameListMenu(context,
            this,
            "Available Games",
            m,
            1);
        hideAllPanels();
        this.showDashBoard = true;
    }

    /**
     * Builds a fresh saved-games list in mode 2; showDetailsMenu later reads this object, so it
     * must run first.
     */
    public final void showMyGamesList(GameListModel m) {
        myGames = new SavedGamesScreen(context,
            this,
            "My Games",
            m,
            2);
        hideAllPanels();
        this.showMyGames = true;
    }

    /**
     * Same screen type as My Games but mode 3, held in its own field and flag.
     */
    public final void showClosedGamesList(GameListModel m) {
        closedGames = new SavedGamesScreen(context,
            this,
            "Closed Games",
            m,
            3);
        hideAllPanels();
        this.showClosedGames = true;
    }

    /**
     * Null until showMyGamesList has run.
     */
    public final SavedGamesScreen getMyGames() {
        return (SavedGamesScreen) myGames;
    }

    public final SavedGamesScreen getClosedGames() {
        return (SavedGamesScreen) closedGames;
    }

    public final BluetoothMenu getGameStatusPanel() {
        return (BluetoothMenu) gameStatusPanel;
    }

    /**
     * The caller's mode goes to the constructor, and setMode(1) is then applied regardless of it.
     */
    public final void showGameDescriptionPanel(GameInfo info, int mode) {
        gameDescription = new GameInfoScreen(context,
            this,
            "Game Description",
            info,
            mode);
        gameDescription.setMode(1);
        hideAllPanels();
        this.showGameDescription = true;
        refreshScreen();
    }

    /**
     * The returning screen is handed to the new DemoScreen, which is shown alone after its mode is
     * set to 0.
     */
    public final void showGameInfoPanel(int mode, Screen returning) {
        gameInfoPanel = new DemoScreen(context,this,returning);
        gameInfoPanel.setMode(0);
        hideAllPanels();
        this.showGameInfo = true;
        refreshScreen();
    }

    /**
     * Passes the board screen on to the kickout screen and shows it alone, without repainting.
     */
    public final void showKickoutPanel(String[] players, BoardScreen turnPanel) {
        kickoutPanel = new KickoutScreen(context,
            this,
            "Kickout Player",
            players,
            turnPanel);
        hideAllPanels();
        this.showKickout = true;
    }

    /**
     * Other flags stay set, so the message is painted over the current screen and takes all
     * pointer presses and releases until its flag is cleared.
     */
    public final void showChatPanel(String title, String msg) {
        chatPanel = new MessageScreen(context,
            this,
            title,
            msg);
        showChat = true;
        refreshScreen();
    }

    /**
     * Same as showChatPanel, with the extra flag passed on to the message screen.
     */
    public final void showChatPanelWithFlag(String title, String msg, boolean positive) {
        chatPanel = new MessageScreen(context,
            this,
            title,
            msg,
            positive);
        showChat = true;
        refreshScreen();
    }

    /**
     * Replaces the dialog and shows it alone; callers must repaint.
     */
    public final void showDialogPanel(String title, String msg) {
        dialogPanel = new DialogScreen(context,
            this,
            title,
            msg);
        hideAllPanels();
        showDialog = true;
    }

    public final DialogScreen getDialogPanel() {
        return (DialogScreen) dialogPanel;
    }

    public final boolean isShowChatPanel() {
        return showChat;
    }

    /**
     * The wait screen's animation starts before it becomes visible, and no repaint is forced here.
     */
    public final void showStatusPanel(int type, String msg) {
        statusPanel = new WaitScreen(context, this, type, msg);
        ((WaitScreen) statusPanel).startAnimation();
        hideAllPanels();
        this.showStatus = true;
    }

    /**
     * Dropping the board screen makes the next showTurnPanelNow build a new one and check for the
     * start notice again.
     */
    public final void removeTurnPanel() {
        showTurnPanel = false;
        turnPanel = null;
    }

    /**
     * Raises the menu bar over the current screen without hiding anything. Its y is height minus
     * bottom bar height minus 40 (5 << 3): with height 320 and a 40-pixel bar the menu sits at
     * 240.
     */
    public final void showMainMenu() {
        this.showMenuBar = true;
        menuBar = new MenuList(this,
            context,
            "Menu",
            0x4DB554,
            0,
            0x00FFFFFF, 0,
            this.getHeight() -
            GameResources.createBottomBar(this.getWidth()).getHeight() -
            ((5) << (3)),
            5);
        // Game actions are added only while the session is in state 2 and not finished: the host
        // gets Save Game, Kickout and Terminate, and anyone else gets Leave.
        if (GameSession.getSession().getState() == 2 &&
            !GameSession.getSession().isFinished()) {
            if (GameSession.getSession().isHost()) {
                menuBar.addItem(new MenuItem("Save Game",
                    3,
                    3,
                    false),
                null);
                menuBar.addItem(new MenuItem("Kickout",
                    2,
                    2,
                    false),
                null);
                menuBar.addItem(new MenuItem("Terminate",
                    4,
                    4,
                    false),
                null);
            } else {
                menuBar.addItem(new MenuItem("Leave",
                    5,
                    5,
                    false),
                null);
            }
        }
        // These three items are added in every case, after any game actions.
        menuBar.addItem(new MenuItem("Game Status",
            6,
            6,
            false),
        null);
        menuBar.addItem(new MenuItem("Help", 1, 1, false), null);
        menuBar.addItem(new MenuItem("How to Play",7,7, false), null);
        // Labels are built once all items are added, then the menu is activated and painted.
        menuBar.buildDisplayLabels();
        menuBar.setActive(true);
        refreshScreen();
    }
    
    /**
     * Requires showMyGamesList to have run, since it casts and queries myGames. Details is always
     * the first item.
     */
    public final void showDetailsMenu() {
        this.showMenuBar = true;
        menuBar = new MenuList(this,
            context,
            "Menu",
            0x4DB554,
            0,
            0x00FFFFFF, 0,
            this.getHeight() -
            GameResources.createBottomBar(this.getWidth()).getHeight() -
            ((5) << (3)),
            5);	    	  
        	menuBar.addItem(new MenuItem("Details", 1, 1, false), null);
        // Resume items are offered only when the My Games list is not in mode 3.
        if (((SavedGamesScreen)myGames).getMode() != 3) {
        	// Joined game with status 3 gets Resume with id 2, and the method finishes the menu
        	// and returns early.
        	if (((SavedGamesScreen)myGames).isJoined() && ((SavedGamesScreen)myGames).getSelectedGame().status==3) {
                menuBar.addItem(new MenuItem("Resume", 2, 2, false), null);
        		menuBar.buildDisplayLabels();
        		menuBar.setActive(true);      	    
        		refreshScreen();
        		return;
        	}
        	
        	// A game that is not joined and has status 4 gets Resume with id 3, then falls through
        	// to the shared finishing steps.
        	if (!((SavedGamesScreen)myGames).isJoined() && ((SavedGamesScreen)myGames).getSelectedGame().status==4) {
	            menuBar.addItem(new MenuItem("Resume", 3, 3, false), null);
        	}
        	
        }
    	menuBar.buildDisplayLabels();
    	menuBar.setActive(true);      	    
    	refreshScreen();
	}    


    /**
     * Two-item overlay menu with Create as id 2 and Help as id 1.
     */
    public final void showCreateMenu() {
        this.showMenuBar = true;
        menuBar = new MenuList(this,
            context,
            "Menu",
            0x4DB554,
            0,
            0x00FFFFFF, 0,
            this.getHeight() -
            GameResources.createBottomBar(this.getWidth()).getHeight() -
            ((5) << (3)),
            5);
        menuBar.addItem(new MenuItem("Create", 2, 2, false), null);
        menuBar.addItem(new MenuItem("Help", 1, 1, false), null);

        menuBar.buildDisplayLabels();
        menuBar.setActive(true);
        refreshScreen();
    }

    /**
     * Login takes id 2 and Help id 1, in the same position as the create menu.
     */
    public final void showLoginMenu() {
        this.showMenuBar = true;
        menuBar = new MenuList(this,
            context,
            "Menu",
            0x4DB554,
            0,
            0x00FFFFFF, 0,
            this.getHeight() -
            GameResources.createBottomBar(this.getWidth()).getHeight() -
            ((5) << (3)),
            5);
        menuBar.addItem(new MenuItem("Login", 2, 2, false), null);
        menuBar.addItem(new MenuItem("Help", 1, 1, false), null);
        menuBar.buildDisplayLabels();
        menuBar.setActive(true);
        refreshScreen();
    }

    /**
     * Register takes id 2 and Help id 1.
     */
    public final void showRegisterMenu() {
        this.showMenuBar = true;
        menuBar = new MenuList(this,
            context,
            "Menu",
            0x4DB554,
            0,
            0x00FFFFFF, 0,
            this.getHeight() -
            GameResources.createBottomBar(this.getWidth()).getHeight() -
            ((5) << (3)),
            5);
        menuBar.addItem(new MenuItem("Register", 2, 2, false), null);
        menuBar.addItem(new MenuItem("Help", 1, 1, false), null);
        menuBar.buildDisplayLabels();
        menuBar.setActive(true);
        refreshScreen();
    }

    /**
     * Join takes id 2 and Details id 1.
     */
    public final void showJoinMenu() {
        this.showMenuBar = true;
        menuBar = new MenuList(this,
            context,
            "Menu",
            0x4DB554,
            0,
            0x00FFFFFF, 0,
            this.getHeight() -
            GameResources.createBottomBar(this.getWidth()).getHeight() -
            ((5) << (3)),
            5);
            menuBar.addItem(new MenuItem("Join", 2, 2, false), null);
        menuBar.addItem(new MenuItem("Details", 1, 1, false), null);
        menuBar.buildDisplayLabels();
        menuBar.setActive(true);
        refreshScreen();
    }
    
    /**
     * Open takes id 1 and Help id 2, the reverse of the menus above.
     */
    public final void showOpenMenu() {
        this.showMenuBar = true;
        menuBar = new MenuList(this,
            context,
            "Menu",
            0x4DB554,
            0,
            0x00FFFFFF, 0,
            this.getHeight() -
            GameResources.createBottomBar(this.getWidth()).getHeight() -
            ((5) << (3)),
            5);
        
            menuBar.addItem(new MenuItem("Open", 1, 1, false), null);
            menuBar.addItem(new MenuItem("Help", 2, 2, false), null);
        menuBar.buildDisplayLabels();
        menuBar.setActive(true);
        refreshScreen();
    }

    /**
     * Builds the same menu as showOpenMenu: Open as id 1 and Help as id 2.
     */
    public final void showHelpOpenMenu() {
        this.showMenuBar = true;
        menuBar = new MenuList(this,
            context,
            "Menu",
            0x4DB554,
            0,
            0x00FFFFFF, 0,
            this.getHeight() -
            GameResources.createBottomBar(this.getWidth()).getHeight() -
            ((5) << (3)),
            5);
        menuBar.addItem(new MenuItem("Open", 1, 1, false), null);
        menuBar.addItem(new MenuItem("Help", 2, 2, false), null);
        menuBar.buildDisplayLabels();
        menuBar.setActive(true);
        refreshScreen();
    }    
    
    /**
     * The getters cast the stored screens to their concrete types; the board and dashboard getters
     * return null until their show methods have run.
     */
    public final BoardScreen getTurnPanel() {
    	return (BoardScreen)turnPanel;
    }
    
    public final GameListMenu getDashBoard() {
    	return (GameListMenu)dashBoard;
    }
    
    public final GameSetupScreen getPanelC() {
    	return (GameSetupScreen)panelC;
    }
    
    public final SignUpScreen getPanelB() {
    	return (SignUpScreen)panelB;
    }
    
    public final LoginForm getMenuPanel() {
    	return (LoginForm)menuPanel;
    }
}

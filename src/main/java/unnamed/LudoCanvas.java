/*
 * Hosts every screen of the game on one full-screen canvas and switches among them with boolean
 * visibility flags, one per screen object. Most show methods call hideAllScreens, then build or
 * reset the target screen and set its flag, and many then call refresh. The menu and message
 * methods instead set their flag on top of the current screen, so they act as overlays. paint
 * draws every screen whose flag is set in a fixed order, later ones on top, while keyPressed,
 * pointerPressed and pointerReleased each pass an event to just the first visible screen in their
 * own priority order. initScreens must run before any paint or input reaches the screens it
 * creates, because the constructor only stores the controller.
 */
package unnamed;

import java.io.IOException;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import com.rennevan.ludo.LudoGameController;

public final class LudoCanvas extends Canvas implements ScreenCallback {
    /**
     * Each show flag pairs with a screen field below. Several can be true at once: paint draws all
     * of them, but input goes only to the first one in each handler's order.
     */
    private boolean showSplash = false;
    private boolean showArrow = false;
    private boolean showBoard = false;
    private boolean showLobby = false;
    private boolean showDice = false;
    private boolean showStatus = false;
    private boolean showDetails = false;
    private boolean showTurn = false;
    private boolean showDashboard = false;
    private boolean showMyGames = false;
    private boolean showClosedGames = false;
    private boolean showGameDescription = false;
    private boolean showPlayerChoice = false;
    private boolean showKickout = false;
    private boolean showMessage = false;
    private boolean showChat = false;
    private boolean showProgress = false;
    private boolean showAction = false;
    private boolean showMenu = false;
    private boolean showLoading = false;
    private boolean showTextPanel = false;
    private boolean showReplay = false;
    private boolean showToolbar = false;
    /**
     * Holds the HelpScreen built in initScreens; getHelpScreen and pointerDragged cast it back to
     * that type.
     */
    private Drawable boardScreen;

    private Drawable lobbyScreen;
    private Drawable diceScreen;
    private GameScreenListener loginScreen;
    private GameScreenListener detailsScreen;
    private GameScreenListener turnScreen;
    private GameScreenListener dashboardScreen;
    private GameScreenListener myGamesScreen;
    private GameScreenListener closedGamesScreen;
    private GameScreenListener gameDescriptionScreen;
    private GameScreenListener playerChoiceScreen;
    private Drawable kickoutScreen;
    private Drawable messageBox;
    private Drawable chatPanel;
    private Drawable progressScreen;
    private Drawable actionScreen;
    /**
     * Rebuilt from scratch by every menu method, so the items of an earlier menu never carry over.
     */
    private MenuScreen menuScreen;
    private Drawable loadingScreen;
    private Drawable replayScreen;
    /**
     * Holds the screen shown by showWaitingTurn; public, unlike the other screen fields.
     */
    public DeviceListScreen deviceListScreen;
    /**
     * Set through setBackPressed and cleared either by the left soft key in keyReleased or by a
     * release in the bottom-left corner in pointerReleased.
     */
    private boolean backPressed;
    private LudoGameController controller;

    /**
     * Only stores the controller. No screen exists until initScreens runs.
     */
    public LudoCanvas(LudoGameController ludoGameController) {
        controller = ludoGameController;
    }

    /**
     * Creates the screens that live for the whole canvas. The list, game, progress, message and
     * menu screens are built later, on demand, by their show methods. Each screen gets this canvas
     * so it can call back into it.
     */
    public final void initScreens() {
        setFullScreenMode(true);

        boardScreen = new HelpScreen(controller, this);
        lobbyScreen = new AboutScreen(controller, this);

        diceScreen = new MainMenuScreen(controller, this);
        loginScreen = new LoginScreen(controller, this);
        detailsScreen = new SignUpScreen(controller, this);

        // Builds the create-game screen with game type 0; setTurnStep later resets it and sets
        // another type.
        turnScreen = new CreateGameScreen(controller, this, 0);

        replayScreen = new BluetoothMenuScreen(controller, this);
        deviceListScreen = new DeviceListScreen(controller, this);
    }

    public final HelpScreen getHelpScreen() {
        return (HelpScreen) boardScreen;
    }

    /**
     * Shows the device list screen alone; it is drawn in paint under the showToolbar flag.
     */
    public final void showWaitingTurn() {
        hideAllScreens();

        showToolbar = true;
        refresh();
    }

    /**
     * Shows the Bluetooth menu alone; it is drawn in paint under the showReplay flag.
     */
    public final void showNotice() {
        hideAllScreens();

        setReplayVisible(true);
        refresh();
    }

    /**
     * Draws every screen whose flag is set, in the order written here. A screen later in the
     * method covers earlier ones, so the menu covers the board and the message box covers the
     * menu. Screens that start with drawBackground wipe anything drawn before them, while the
     * others draw straight over the current picture.
     */
    protected final void paint(Graphics graphics) {
        // Full-screen mode is set again on each paint, not just in initScreens.
        setFullScreenMode(true);
        // The splash image is loaded and scaled to the current canvas size on each paint that sees
        // the flag. The flag is then cleared at the end of the block, so it is drawn at most once
        // per setSplashVisible(true).
        if (showSplash) {
            setFullScreenMode(true);
            Image splash = null;
            try {
                splash = Image.createImage("/splash.jpg");
                splash = MenuItem.scaleImage(splash, getWidth(),
                        getHeight());
            } catch (IOException ioException) {
                ioException.printStackTrace();
            }

            graphics.drawImage(splash, 0, 0, Graphics.TOP | Graphics.LEFT);
            // Stores the canvas size in GameUtils. pointerReleased reads screenHeight, which holds
            // getHeight() here, as the bottom edge for the back-corner test. The values are only
            // set once the splash or arrow has been painted.
            GameUtils.screenWidth = getWidth();
            GameUtils.screenHeight = getHeight();
            setSplashVisible(false);
        }

        // Works like the splash block with /arrow.jpg. hideAllScreens never clears showArrow, so
        // only this block turns it off.
        if (showArrow) {
            setFullScreenMode(true);
            Image arrow = null;
            try {
                arrow = Image.createImage("/arrow.jpg");
                arrow = MenuItem.scaleImage(arrow, getWidth(),
                        getHeight());
            } catch (IOException ioException) {
                ioException.printStackTrace();
            }

            // Also records the canvas size in GameUtils, as the splash block does, so either image
            // can be the one that first sets it.
            graphics.drawImage(arrow, 0, 0, Graphics.TOP | Graphics.LEFT);
            GameUtils.screenWidth = getWidth();
            GameUtils.screenHeight = getHeight();
            setArrowVisible(false);
        }

        if (showLobby) {
            drawBackground(graphics);

            lobbyScreen.paint(graphics);
        }
        if (showReplay) {
            drawBackground(graphics);

            replayScreen.paint(graphics);
        }
        if (showToolbar) {
            drawBackground(graphics);

            deviceListScreen.paint(graphics);
        }

        if (showDice) {
            drawBackground(graphics);

            ((MainMenuScreen) diceScreen).updateMenuItems();
            diceScreen.paint(graphics);
        }

        // The game screen paints with no background, so it relies on drawing its whole area
        // itself.
        if (showAction) actionScreen.paint(graphics);

        if (showLoading) {
            // Built lazily on the first paint that needs it, and then kept.
            if (loadingScreen == null) loadingScreen = new DestinationStatusScreen(controller);

            drawBackground(graphics);
            loadingScreen.paint(graphics);
        }

        if (showTextPanel) {
            drawBackground(graphics);

            TextPanel.getInstance(controller, this).paint(graphics);
        }

        if (showStatus) {
            drawBackground(graphics);

            loginScreen.paint(graphics);
        }

        if (showDetails) {
            drawBackground(graphics);

            detailsScreen.paint(graphics);
        }
        if (showTurn) {
            drawBackground(graphics);

            turnScreen.paint(graphics);
        }
        if (showChat) {
            drawBackground(graphics);

            chatPanel.paint(graphics);
        }

        // From here to the kickout screen, overlays paint with no background of their own.
        if (showProgress) progressScreen.paint(graphics);

        if (showDashboard) dashboardScreen.paint(graphics);

        if (showMyGames) myGamesScreen.paint(graphics);

        if (showClosedGames) closedGamesScreen.paint(graphics);

        if (showKickout) kickoutScreen.paint(graphics);

        if (showBoard) {
            drawBackground(graphics);

            boardScreen.paint(graphics);
        }
        // The menu is drawn after every base screen, so it shows on top of whichever screen is
        // visible.
        if (showMenu) menuScreen.paint(graphics);

        if (showMessage) messageBox.paint(graphics);

        if (showGameDescription) {
            gameDescriptionScreen
                            .paint(graphics);
        }
        // The null check lets the flag be set before showPlayerChoice has built the screen,
        // without failing.
        if (showPlayerChoice) {
            if (playerChoiceScreen != null) playerChoiceScreen.paint(graphics);
        }
    }

    /**
     * The visibility setters only flip a flag. Nothing repaints until refresh, onStopped or a
     * system repaint.
     */
    public final void setSplashVisible(boolean b) {
        showSplash = b;
    }

    public final void setArrowVisible(boolean b) {
        showArrow = b;
    }

    public final void setBoardVisible(boolean b) {
        showBoard = b;
    }

    public final void setDiceVisible(boolean b) {
        showDice = b;
    }

    public final void setStatusVisible(boolean b) {
        showStatus = b;
    }

    public final void setDetailsVisible(boolean b) {
        showDetails = b;
    }

    public final void setTurnVisible(boolean b) {
        showTurn = b;
    }

    public final void setDashboardVisible(boolean b) {
        showDashboard = b;
    }

    public final void setMyGamesVisible(boolean b) {
        showMyGames = b;
    }

    public final void setClosedGamesVisible(boolean b) {
        showClosedGames = b;
    }

    public final void setPlayerChoiceVisible(boolean b) {
        showPlayerChoice = b;
    }

    public final void setMessageVisible(boolean b) {
        showMessage = b;
    }

    public final void setActionVisible(boolean b) {
        showAction = b;
    }

    public final void setMenuVisible(boolean b) {
        showMenu = b;
    }

    public final void setLoadingVisible(boolean b) {
        showLoading = b;
    }

    /**
     * Read by keyReleased and pointerReleased, which both clear it on a back action.
     */
    public final void setBackPressed(boolean flag) {
        backPressed = flag;
    }

    public final void setReplayVisible(boolean b) {
        showReplay = b;
    }

    public final boolean isBoardVisible() {
        return showBoard;
    }

    public final boolean isStatusVisible() {
        return showStatus;
    }

    public final boolean isDetailsVisible() {
        return showDetails;
    }

    public final boolean isTurnVisible() {
        return showTurn;
    }

    public final boolean isDashboardVisible() {
        return showDashboard;
    }

    public final boolean isMyGamesVisible() {
        return showMyGames;
    }

    public final boolean isClosedGamesVisible() {
        return showClosedGames;
    }

    public final boolean isReplayVisible() {
        return showReplay;
    }

    public final boolean isToolbarVisible() {
        return showToolbar;
    }

    public final boolean isChatVisible() {
        return showChat;
    }

    public final boolean isProgressVisible() {
        return showProgress;
    }

    public final boolean isActionVisible() {
        return showAction;
    }

    public final boolean isMenuVisible() {
        return showMenu;
    }

    public final boolean isLobbyShown() {
        return showLobby;
    }

    public final boolean isPlayerChoiceVisible() {
        return showPlayerChoice;
    }

    /**
     * The left soft key only clears backPressed when it is set. Any other release goes to the game
     * screen's select, but only while the game screen is visible and the board is not.
     */
    public final void keyReleased(int keyCode) {
        // debug text is built but never used
        new StringBuffer().append("keyCode ").append(keyCode)
                        .append(" popup ").append(showMenu).toString();
        // -6 is the left soft key
        if (keyCode == -6 &&
                        backPressed)
            setBackPressed(false);
        else if (showAction & !showBoard) actionScreen.select(keyCode);
    }

    /**
     * Routes a key press to the first visible screen in this order, then stops. The message box
     * wins over everything, so an alert stacked on the game takes its keys. The board takes keys
     * only while no menu is open, so an open menu over the board gets them. Example: with
     * showAction and showMenu both true, the menu gets the key and the game screen gets none.
     */
    public final void keyPressed(int keyCode) {

        if (showMessage) {
            messageBox.setMode(keyCode);
            return;
        }

        if (showBoard & !showMenu) {
            boardScreen.setMode(keyCode);
            return;
        }

        if (showLobby) {
            lobbyScreen.setMode(keyCode);
            return;
        }

        if (showMenu) {
            menuScreen.handleCommand(keyCode);
            return;
        }

        if (showToolbar) {
            deviceListScreen.setMode(keyCode);
            return;
        }

        if (showReplay) {
            replayScreen.setMode(keyCode);
            return;
        }

        if (showAction) {
            actionScreen.setMode(keyCode);
            return;
        }

        if (showDice) {
            diceScreen.setMode(keyCode);
            return;
        }

        if (showStatus) {
            loginScreen.setMode(keyCode);
            return;
        }

        if (showDetails) {
            detailsScreen.setMode(keyCode);
            return;
        }

        if (showTurn) {
            turnScreen.setMode(keyCode);
            return;
        }

        if (showDashboard) {
            dashboardScreen.setMode(keyCode);
            return;
        }

        if (showMyGames) {
            myGamesScreen.setMode(keyCode);
            return;
        }

        if (showClosedGames) {
            closedGamesScreen.setMode(keyCode);
            return;
        }

        if (showKickout) {
            kickoutScreen.setMode(keyCode);
            return;
        }

        if (showChat) {
            chatPanel.setMode(keyCode);
            return;
        }

        if (showProgress) {
            progressScreen.setMode(keyCode);
            return;
        }

        if (showLoading) {
            loadingScreen.setMode(keyCode);
            return;
        }

        if (showGameDescription) {
            gameDescriptionScreen
                            .setMode(keyCode);
            return;
        }

        // The player-choice screen is last, so it only gets keys when no other flag is set.
        if (showPlayerChoice)
            playerChoiceScreen.setMode(keyCode);
    }

    /**
     * Clears the clip area to white and draws the top bar, sized to the canvas width, at the
     * top-left corner. Screens drawn after it start from a blank page with a header.
     */
    private void drawBackground(Graphics graphics) {
        graphics.setColor(0xffffff);
        graphics.fillRect(0, 0, graphics.getClipWidth(), graphics
                        .getClipHeight());

        final Image topBar = GameUtils.createTopBar(getWidth());
        graphics.drawImage(topBar, 0, 0, Graphics.TOP | Graphics.LEFT);
    }

    /**
     * repaint alone only queues a paint. serviceRepaints blocks until that paint has run, so the
     * flags set just before a refresh are on screen when it returns.
     */
    public final void refresh() {
        repaint();
        serviceRepaints();
    }

    /**
     * Queues a repaint without waiting for it, unlike refresh.
     */
    public final void onStopped() {
        repaint();
    }

    /**
     * Clears every visibility flag except showArrow, and leaves all screen objects and backPressed
     * as they are. A later show method can then turn on exactly one screen.
     */
    public final void hideAllScreens() {
        setSplashVisible(false);
        setBoardVisible(false);
        showLobby = false;
        setDiceVisible(false);
        setStatusVisible(false);
        setDetailsVisible(false);
        setTurnVisible(false);
        setDashboardVisible(false);
        setMyGamesVisible(false);
        setClosedGamesVisible(false);
        showGameDescription = false;
        setPlayerChoiceVisible(false);
        showKickout = false;
        setMessageVisible(false);
        showChat = false;
        showProgress = false;
        setActionVisible(false);
        setMenuVisible(false);
        setLoadingVisible(false);
        setReplayVisible(false);
        showToolbar = false;

        showTextPanel = false;
    }

    /**
     * Resets the create-game screen before giving it the new game type, so earlier input does not
     * carry into the new mode.
     */
    public final void setTurnStep(int i) {
        turnScreen.reset();
        turnScreen.setGameType(i);
    }

    /**
     * The login screen is reset each time it is shown, so fields from an earlier visit are cleared
     * before it paints.
     */
    public final void showStatusScreen() {
        hideAllScreens();

        loginScreen.reset();

        setStatusVisible(true);
        refresh();
    }

    /**
     * Resets the sign-up screen the same way before showing it.
     */
    public final void showDetailsScreen() {
        hideAllScreens();

        detailsScreen.reset();

        setDetailsVisible(true);
        refresh();
    }

    public final void showLobby() {
        hideAllScreens();

        showLobby = true;
        refresh();
    }

    /**
     * Builds the game screen only if none exists, either on first use or after clearActionScreen.
     * Only on that first build does it run the start sequence: in game mode 2 it shows a confirm
     * saying the owner moves first, then calls controller.sleepSeconds(4). It then sets
     * showMessage false and showAction true again, so the board view, not the confirm, is visible
     * at the refresh. When the screen already exists, the method just makes it the only visible
     * screen.
     */
    public final void showBoardScreen() {
        boolean created = false;
        if(actionScreen==null)
        {
            created = true;
            actionScreen=new GameScreen(controller, this);
        }
        hideAllScreens();

        setActionVisible(true);
        if(created)
        {
            LudoGame.getInstance();
            if(LudoGame.getGameMode()==2)
            {
                controller.showConfirm("", "Action has started. First turn belongs to owner",false);
            }
            controller.sleepSeconds(4);
            showMessage = false;
            showAction = true;
        }
        refresh();
    }

    /**
     * Builds a new text menu from controller.menuItems on every call and gives it game type 2. No
     * repaint is requested, so it appears at the next repaint.
     */
    public final void showDashboardScreen() {
        dashboardScreen = new TextMenuScreen(
                        controller, this, "Dash Board",
                        controller.menuItems);

        dashboardScreen.setGameType(2);

        hideAllScreens();
        setDashboardVisible(true);
    }

    /**
     * Uses the same dashboardScreen slot as showDashboardScreen, so getGamesList returns whichever
     * of the two lists was built last. This one takes the given game list and mode 1, and also
     * skips the repaint.
     */
    public final void showAvailableGames(GameList gameList) {
        dashboardScreen = new TextMenuScreen(
                        controller, this, "Available Games",
                        gameList,
                        1);

        hideAllScreens();

        setDashboardVisible(true);
    }

    /**
     * A new list screen with mode 2 replaces the previous one on each call, so its selection
     * starts fresh. showDetailsMenu reads its mode and selected record.
     */
    public final void showMyGames(GameList gameList) {
        myGamesScreen = new GameListScreen(controller,
                        this,
                        "My Games",
                        gameList,
                        2);

        hideAllScreens();
        setMyGamesVisible(true);
    }

    /**
     * Same as showMyGames but with mode 3 and its own slot, so both lists can exist at once.
     */
    public final void showClosedGames(GameList gameList) {
        closedGamesScreen = new GameListScreen(controller,
                        this,
                        "Closed Games",
                        gameList,
                        3);


        hideAllScreens();

        setClosedGamesVisible(true);
    }

    public final GameListScreen getMyGamesScreen() {
        return (GameListScreen) myGamesScreen;
    }

    public final GameListScreen getClosedGamesScreen() {
        return (GameListScreen) closedGamesScreen;
    }

    public final BluetoothMenuScreen getBluetoothMenu() {
        return (BluetoothMenuScreen) replayScreen;
    }

    /**
     * Builds a details screen for one record with game type 1, then shows it alone and repaints at
     * once.
     */
    public final void showGameDescription(GameInfo record, int i) {
        gameDescriptionScreen = new GameDetailsScreen(controller, this,
                        "Game Description", record, i);

        gameDescriptionScreen.setGameType(1);
        hideAllScreens();
        showGameDescription = true;
        refresh();
    }

    /**
     * Wraps the given screen in a new HowToPlayScreen with game type 0 and shows it alone. The
     * mode argument is not read here.
     */
    public final void showPlayerChoice(int mode, Drawable screen) {
        playerChoiceScreen = new HowToPlayScreen(controller, this, screen);

        playerChoiceScreen.setGameType(0);
        hideAllScreens();
        setPlayerChoiceVisible(true);
        refresh();
    }

    /**
     * Builds a kickout list from the given player names, tied to the running game screen, and
     * shows it alone without repainting.
     */
    public final void showKickout(String[] players, GameScreen gameScreen) {
        kickoutScreen = new KickoutScreen(controller, this,
                        "Kickout Player", players, gameScreen);

        hideAllScreens();
        showKickout = true;
    }

    /**
     * Does not call hideAllScreens. The alert is drawn over the current screens and takes their
     * key and pointer input until its flag is cleared.
     */
    public final void showMessage(String message, String messageType) {
        messageBox = new AlertScreen(controller,
                        this,
                        message,
                        messageType);

        setMessageVisible(true);
        refresh();
    }

    /**
     * Same overlay behaviour as the other showMessage; this form passes a title, text and a
     * two-button choice to the alert.
     */
    public final void showMessage(String title, String text, boolean twoButtons) {
        messageBox = new AlertScreen(controller,
                        this,
                        title,
                        text, twoButtons);

        setMessageVisible(true);
        refresh();
    }

    /**
     * Builds the join-request screen and attaches the connection before showing it, so the screen
     * has its connection as soon as it becomes visible. No repaint is requested here.
     */
    public final void showChoice(String title, String menuText,
                                GameConnection gameConnection
) {
        chatPanel = new JoinRequestScreen(controller,
                        this, title,
                        menuText);

        ((JoinRequestScreen) chatPanel)
                        .setConnection(gameConnection);

        hideAllScreens();
        showChat = true;
    }

    /**
     * Valid only after showChoice, since chatPanel is set nowhere else.
     */
    public final JoinRequestScreen getJoinRequestScreen() {
        return (JoinRequestScreen) chatPanel;
    }

    public final boolean isMessageShownFlag() {
        return showMessage;
    }

    /**
     * Starts the wait screen's timer as soon as it is built, before the other screens are hidden.
     * The given range and message go to the wait screen. No repaint is requested here.
     */
    public final void showProgress(int range, String message) {
        progressScreen = new WaitScreen(
                        controller,
                        this,
                        range,
                        message);

        ((WaitScreen) progressScreen)
                        .startTimer();

        hideAllScreens();
        showProgress = true;
    }

    /**
     * Clearing the reference makes the next showBoardScreen build a new game screen and run its
     * start sequence again.
     */
    public final void clearActionScreen() {
        showAction = false;
        actionScreen = null;
    }

    /**
     * Opens the in-game menu over the current screens without hiding them. Its height is the
     * canvas height less 20 and 28, so 320 gives 272. In game mode 2 with the turn not ended, the
     * owner gets Save Game (3), Kickout (2) and Terminate (4), and any other player gets Leave
     * (5). Game Status (6), Help (1) and How to Play (7) are always added. Reconcile (8) is added
     * only in mode 3 with the turn not ended, for a player who is not the owner.
     */
    public final void showGameMenu() {
        showMenu = true;
        menuScreen =
                        new MenuScreen(this,
                                        controller,
                                        "Menu",
                                        0x4DB554,
                                        0x000000,
                                        0xFFFFFF,
                                        0x000000,
                                        getHeight() - 20 - 28,
                                        5);

        LudoGame.getInstance();
        if (LudoGame.getGameMode() == 2
                        && !LudoGame.getInstance().isTurnEnded()) {
            if (LudoGame.getInstance()
                            .isLocalPlayerOwner()) {

                menuScreen.addItem(new MenuItem(
                                "Save Game",
                                3,
                                3, false),  null);

                menuScreen.addItem(new MenuItem(
                                "Kickout",
                                2,
                                2, false),  null);

                menuScreen.addItem(new MenuItem(
                                "Terminate",
                                4,
                                4, false),  null);
            } else {

                menuScreen.addItem(new MenuItem(
                                "Leave",
                                5,
                                5,
                                false),  null);
            }
        }

        menuScreen.addItem(new MenuItem(
                        "Game Status",
                        6,
                        6, false),  null);

        menuScreen.addItem(new MenuItem(
                        "Help",
                        1,
                        1, false),  null);

        menuScreen.addItem(new MenuItem(
                        "How to Play",
                        7,
                        7, false),  null);

        LudoGame.getInstance();
        if (LudoGame.getGameMode() == 3
                        && !LudoGame.getInstance().isTurnEnded()
                        && !LudoGame.getInstance().isLocalPlayerOwner()) {

            menuScreen.addItem(new MenuItem(
                            "Reconcile",
                            8,
                            8, false),  null);
        }

        // Labels are laid out only after all items are added, and the menu is opened after that,
        // so the open menu reflects the full item list.
        menuScreen.layoutLabels();
        menuScreen.setOpen(true);

        refresh();
    }


    /**
     * Needs myGamesScreen to exist and have a selected record. Details (1) is always added. If the
     * list's mode is not 3, a host whose record has stateCode 3 gets Resume with id 2 and the
     * method returns early. Otherwise a non-host whose record has stateCode 4 gets Resume with id
     * 3. Example: a host with stateCode 4 gets only Details.
     */
    public final void showDetailsMenu() {
        showMenu = true;
        menuScreen =
                        new MenuScreen(this,
                                        controller,
                                        "Menu",
                                        0x4DB554,
                                        0x000000,
                                        0xFFFFFF,
                                        0x000000,
                                        getHeight() - 20 - 28,
                                        5);


        menuScreen.addItem(new MenuItem(
                        "Details", 1,
                        1, false),  null);

        if (((GameListScreen) myGamesScreen).getMode()
                        != 3) {

            if (((GameListScreen) myGamesScreen)
                            .isSelectedHost()
                            && ((GameListScreen) myGamesScreen)
                            .getSelectedRecord()
                            .stateCode == 3) {

                menuScreen.addItem(new MenuItem(
                                "Resume", 2,
                                2,
                                false),  null);

                // The early return repeats the layout, open and refresh steps so the host case
                // ends the same way as the shared tail.
                menuScreen.layoutLabels();
                menuScreen.setOpen(true);
                refresh();
                return;
            }

            if (!((GameListScreen) myGamesScreen)
                            .isSelectedHost()
                            && ((GameListScreen) myGamesScreen)
                            .getSelectedRecord()
                            .stateCode == 4) {

                menuScreen.addItem(new MenuItem(
                                "Resume", 3,
                                3,
                                false),  null);
            }
        }
        menuScreen.layoutLabels();
        menuScreen.setOpen(true);
        refresh();
    }

    /**
     * One-item menu with Details (1), built with the same size and colours as the other menus.
     */
    public final void showSplitMenu() {
        showMenu = true;
        menuScreen =
                        new MenuScreen(this,
                                        controller,
                                        "Menu",
                                        0x4DB554,
                                        0x000000,
                                        0xFFFFFF,
                                        0x000000,
                                        getHeight() - 20 - 28,
                                        5);

        menuScreen.addItem(new MenuItem(
                                "Details",
                                1,
                                1,
                                false),  null);

        menuScreen.layoutLabels();
        menuScreen.setOpen(true);
        refresh();
    }

    /**
     * Create (1) and Help (2). Any handler that tells items apart sees these ids, so changing them
     * changes which action runs.
     */
    public final void showCreateMenu() {
        showMenu = true;
        menuScreen =
                        new MenuScreen(this,
                                        controller,
                                        "Menu",
                                        0x4DB554,
                                        0x000000,
                                        0xFFFFFF,
                                        0x000000,
                                        getHeight() - 20 - 28,
                                        5);

        menuScreen.addItem(new MenuItem(
                        "Create", 1,
                        1, false),  null);

        menuScreen.addItem(new MenuItem(
                        "Help", 2,
                        2, false),  null);

        menuScreen.layoutLabels();
        menuScreen.setOpen(true);
        refresh();
    }

    /**
     * Login (1) and Help (2), laid out and opened at once.
     */
    public final void showLoginMenu() {
        showMenu = true;
        menuScreen =
                        new MenuScreen(this,
                                        controller,
                                        "Menu",
                                        0x4DB554,
                                        0x000000,
                                        0xFFFFFF,
                                        0x000000,
                                        getHeight() - 20 - 28,
                                        5);


        menuScreen.addItem(new MenuItem(
                        "Login", 1,
                        1, false),  null);

        menuScreen.addItem(new MenuItem(
                        "Help", 2,
                        2, false),  null);

        menuScreen.layoutLabels();
        menuScreen.setOpen(true);
        refresh();
    }

    /**
     * Register (1) and Help (2).
     */
    public final void showRegisterMenu() {
        showMenu = true;
        menuScreen =
                        new MenuScreen(this,
                                        controller,
                                        "Menu",
                                        0x4DB554,
                                        0x000000,
                                        0xFFFFFF,
                                        0x000000,
                                        getHeight() - 20 - 28,
                                        5);

        menuScreen.addItem(new MenuItem(
                        "Register", 1,
                        1, false),  null);

        menuScreen.addItem(new MenuItem(
                        "Help", 2,
                        2, false),  null);

        menuScreen.layoutLabels();
        menuScreen.setOpen(true);
        refresh();
    }

    /**
     * Join (1) and Details (2).
     */
    public final void showJoinMenu() {
        showMenu = true;
        menuScreen =
                        new MenuScreen(this,
                                        controller,
                                        "Menu",
                                        0x4DB554,
                                        0x000000,
                                        0xFFFFFF,
                                        0x000000,
                                        getHeight() - 20 - 28,
                                        5);

        menuScreen.addItem(new MenuItem(
                                "Join", 1,
                                1,
                                false),  null);

        menuScreen.addItem(new MenuItem(
                                "Details", 2,
                                2,
                                false),  null);

        menuScreen.layoutLabels();
        menuScreen.setOpen(true);
        refresh();
    }

    /**
     * Open (1) and Help (2).
     */
    public final void showOpenMenu() {
        showMenu = true;
        menuScreen =
                        new MenuScreen(this,
                                        controller,
                                        "Menu",
                                        0x4DB554,
                                        0x000000,
                                        0xFFFFFF,
                                        0x000000,
                                        getHeight() - 20 - 28,
                                        5);

        menuScreen.addItem(new MenuItem(
                                "Open", 1,
                                1,
                                false),  null);

        menuScreen.addItem(new MenuItem(
                        "Help", 2,
                        2, false),  null);

        menuScreen.layoutLabels();
        menuScreen.setOpen(true);
        refresh();
    }


    /**
     * Builds the same two items as showOpenMenu, Open (1) and Help (2), with the same size and
     * colours.
     */
    public final void showOpenMenuAlt() {
        showMenu = true;
        menuScreen = new MenuScreen(this,
                        controller, "Menu", 0x4DB554,
                        0x000000, 0xFFFFFF, 0x000000,
                        getHeight() - 20 - 28,
                        5);


        menuScreen.addItem(new MenuItem(
                                "Open", 1,
                                1,
                                false),  null);

        menuScreen.addItem(new MenuItem(
                                "Help", 2,
                                2,
                                false),  null);

        menuScreen.layoutLabels();
        menuScreen.setOpen(true);
        refresh();
    }

    /**
     * Returns null after clearActionScreen, or before the first showBoardScreen.
     */
    public final GameScreen getGameScreen() {
        return (GameScreen) actionScreen;
    }



    /**
     * Returns whichever text menu showDashboardScreen or showAvailableGames built last. The cast
     * fails if neither has run.
     */
    public final TextMenuScreen getGamesList() {
        return (TextMenuScreen) dashboardScreen;
    }


    public final CreateGameScreen getCreateGame() {
        return (CreateGameScreen) turnScreen;
    }



    public final SignUpScreen getSignUpScreen() {
        return (SignUpScreen) detailsScreen;
    }

    public final LoginScreen getLoginScreen() {
        return (LoginScreen) loginScreen;
    }

    /**
     * Drops the wait screen so the next showProgress builds a new one. The showProgress flag is
     * left unchanged.
     */
    public final void clearProgressScreen() {
        progressScreen = null;
    }

    /**
     * The y of the last press. pointerDragged compares it with the bottom bar height.
     */
    private int pressedY=0;

    /**
     * Records the press position, then passes the press to the first visible screen. The order
     * differs from keyPressed: the game screen comes before the replay and toolbar screens, which
     * are last apart from the player choice. An open menu takes the pointer only after the
     * message, an uncovered board and the lobby.
     */
    public final void pointerPressed(int x,int y) {
        pressedY=y;
        if(showMessage)
        {
            messageBox.moveTo(x,y);
            return;
        }
        if (showBoard & !showMenu) {
            boardScreen.moveTo(x,y);
            return;
        }

        if (showLobby) {
            lobbyScreen.moveTo(x,y);
            return;
        }

        if (showMenu) {
            // The menu takes the pointer through handlePointer, not moveTo as the other screens
            // do.
            menuScreen.handlePointer(x,y);
            return;
        }

        if (showAction) {
            actionScreen.moveTo(x,y);
            return;
        }

        if (showDice) {
            diceScreen.moveTo(x,y);
            return;
        }

        if (showStatus) {
            loginScreen.moveTo(x,y);
            return;
        }

        if (showDetails) {
            detailsScreen.moveTo(x,y);
            return;
        }

        if (showTurn) {
            turnScreen.moveTo(x,y);
            return;
        }

        if (showDashboard) {
            dashboardScreen.moveTo(x,y);
            return;
        }

        if (showMyGames) {
            myGamesScreen.moveTo(x,y);
            return;
        }

        if (showClosedGames) {
            closedGamesScreen.moveTo(x,y);
            return;
        }

        if (showGameDescription) {
            gameDescriptionScreen.moveTo(x,y);
            return;
        }

        if (showKickout) {
            kickoutScreen.moveTo(x,y);
            return;
        }

        if (showChat) {
            chatPanel.moveTo(x,y);
            return;
        }

        if (showProgress) {
            progressScreen.moveTo(x,y);
            return;
        }

        if (showLoading) {
            loadingScreen.moveTo(x,y);
            return;
        }

        if (showReplay) {
            replayScreen.moveTo(x,y);
            return;
        }

        if (showToolbar) {
            deviceListScreen.moveTo(x,y);
            return;
        }

        if (showPlayerChoice)
        {

            playerChoiceScreen.moveTo(x,y);
        }
    }

    /**
     * A release in the bottom-left corner is taken as the back key and is never forwarded, even
     * when backPressed is already false. For example, with a width of 240 the corner is x < 40.
     * With screenHeight 320 and a bar height of 30 it is y > 290. Outside the corner, releases are
     * routed like presses. The open menu swallows them, and the closed games, description, replay
     * and toolbar screens get none.
     */
    public final void pointerReleased(int x,int y) {
        // release in the bottom-left corner of the bottom bar acts as the back key
        if(y>GameUtils.screenHeight-GameUtils.getBarHeight() && x<getWidth()/6)
        {
            if(backPressed){
                setBackPressed(false);
            }
            return;
        }
        // An alert overlay takes releases ahead of every other screen, matching pointerPressed.
        if(showMessage)
        {
            messageBox.setSize(x,y);
            return;
        }

        // Here the board takes the release only while the game screen is hidden, a different test
        // from the press, which checks the menu.
        if (showBoard & !showAction) {
            boardScreen.setSize(x,y);
            return;
        }

        // An open menu swallows the release, so no screen below it sees one.
        if (showMenu) return;

        // The game screen takes the release only while the board is hidden, so the two never both
        // get it.
        if (showAction & !showBoard) {
            actionScreen.setSize(x,y);
            return;
        }

        if (showDice) {
            diceScreen.setSize(x,y);
            return;
        }

        if (showStatus) {
            loginScreen.setSize(x,y);
            return;
        }

        if (showDetails) {
            detailsScreen.setSize(x,y);
            return;
        }

        if (showTurn) {
            turnScreen.setSize(x,y);
            return;
        }

        if (showDashboard) {
            dashboardScreen.setSize(x,y);
            return;
        }

        if (showMyGames) {
            myGamesScreen.setSize(x,y);
            return;
        }

        if (showKickout) {
            kickoutScreen.setSize(x,y);
            return;
        }

        if (showChat) {
            chatPanel.setSize(x,y);
            return;
        }

        if (showProgress) {
            progressScreen.setSize(x,y);
            return;
        }

        if (showLoading) {
            loadingScreen.setSize(x,y);
            return;
        }

        if (showPlayerChoice)
        {
            playerChoiceScreen.setSize(x,y);
        }
    }

    /**
     * Forwards drags to the help screen, whatever screen is visible, and only when the press began
     * below the bottom bar's height. Example: with a bar 30 pixels high, a press at y = 25 is
     * ignored and one at y = 60 is forwarded. The help screen gets the current y and the press y,
     * in that order.
     */
    public final void pointerDragged(int x,int y) {
        if(pressedY>GameUtils.createBottomBar(getWidth()).getHeight() ) {
            ((HelpScreen) boardScreen).pointerDragged(y,pressedY);
        }
    }
}

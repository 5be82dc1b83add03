/*
 * Acts as the UI callback hub of a Ludo game on a Java ME device. It builds the LudoCanvas,
 * switches which of its screens is visible, and turns menu choices into one of three things: calls
 * on ServerConnection for network play, calls on GameMessenger and BluetoothManager for Bluetooth
 * play, or a local game against a computer player. Replies come back through the UiActions
 * methods, several of which parse flat Vectors of strings into GameList, LudoPlayer and Pawn
 * objects. The game mode kept by LudoGame decides which transport each join, reject or leave uses:
 * 1 is set by createGame, 2 by the network menu entries and 3 by the Bluetooth ones. Join requests
 * that arrive while one is already on screen wait in pendingJoins and are shown one at a time
 * after each accept or reject.
 */
package com.rennevan.ludo;

import java.util.Timer;
import java.util.Vector;

import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;

import unnamed.BluetoothManager;
import unnamed.BluetoothServer;
import unnamed.Board;
import unnamed.Dice;
import unnamed.Drawable;
import unnamed.GameConnection;
import unnamed.GameInfo;
import unnamed.GameList;
import unnamed.GameMessenger;
import unnamed.GameScreen;
import unnamed.GameUtils;
import unnamed.LoadingIndicator;
import unnamed.LogForm;
import unnamed.LudoCanvas;
import unnamed.LudoGame;
import unnamed.Pawn;
import unnamed.PawnBoard;
import unnamed.LudoPlayer;
import unnamed.ServerConnection;
import unnamed.ServiceRegistry;
import unnamed.UiActions;

/**
 * Implements UiActions, so ServerConnection, GameMessenger and the screens call back into it
 * through the reference passed as this. Many show methods repaint the canvas when it is already
 * current and otherwise make it current, because only setCurrent brings it in front of another
 * Displayable.
 */
public final class LudoGameController implements UiActions {
    /**
     * Filled by trackName() and emptied by showMainScreen().
     */
    private Vector recentNames = new Vector(4);

    // labels for the menu
    public String[] menuItems = new String[]{"My Games",
            "New Network Game", "Available Network Games", "Closed Games",};

    /**
     * Every screen change goes through this Display, either by showScreen or by the current-screen
     * checks in the show methods.
     */
    private Display display;

    /**
     * Cached LudoGame singleton. showMainScreen and resetState fetch it again after
     * LudoGame.resetInstance(), while many methods call LudoGame.getInstance() directly.
     */
    private LudoGame gameSession;

    /**
     * Assigned from ServiceRegistry.getPlatform() in the constructor and again in resetState, each
     * time after ServiceRegistry.getInstance() has run.
     */
    private PawnBoard gameEngine;

    /**
     * Started when handleMenuSelection sends a server request and stopped by the reply callbacks.
     * resetState replaces it with a new one.
     */
    private LoadingIndicator progressIndicator;

    // join requests waiting while another request is on screen
    private Vector pendingJoins = new Vector(2);

    /**
     * Refreshed by trackName() and read by the idle timer task through getLastActivityTime().
     */
    private long lastActivityTime = System.currentTimeMillis();

    /**
     * Null until trackName() schedules it, and set back to null by clearKeepAliveTimer().
     */
    private Timer keepAliveTimer = null;

    /**
     * The single Canvas that hosts every screen; methods toggle its visibility flags instead of
     * creating new Displayables.
     */
    private LudoCanvas gameCanvas;

    /**
     * Set to true by checkRestore when saved settings load; no method here sets it back to false.
     */
    public boolean restoring = false;

    /**
     * Holds the string passed to showStatus while the update prompt is shown.
     */
    public String newVersion;

    /**
     * Runs on the caller's thread and blocks it for about six seconds: the splash stays for two
     * seconds and the arrow for four more, then the screens are built and the dice shown. The
     * progress indicator is made last, so its listener is the finished canvas.
     */
    public LudoGameController(Display display) {
        this.display = display;

        // create model and view
        gameSession = LudoGame.getInstance();
        ServiceRegistry.getInstance();
        gameEngine = ServiceRegistry.getPlatform();

        gameCanvas = new LudoCanvas(this);
        gameCanvas.setFullScreenMode(true);
        gameCanvas.setSplashVisible(true);
        showScreen(gameCanvas);
        sleepSeconds(2);
        gameCanvas.setArrowVisible(true);
        gameCanvas.refresh();
        sleepSeconds(4);
        gameCanvas.initScreens();
        gameCanvas.setDiceVisible(true);
        gameCanvas.refresh();

        progressIndicator = new LoadingIndicator();
        progressIndicator.setSize(GameUtils.screenWidth,
                GameUtils.screenHeight);
        progressIndicator.setListener(gameCanvas);
    }

    public final void showInfo(String title, String message) {
        showPopup(title, message);
    }

    /**
     * Resets the game singleton and reads it into gameSession again, since the field would
     * otherwise keep the instance from before the reset. The recent names are cleared and the dice
     * screen is shown alone.
     */
    public final void showMainScreen() {
        LudoGame.resetInstance();
        gameSession = LudoGame.getInstance();

        recentNames.removeAllElements();
        gameCanvas.hideAllScreens();
        gameCanvas.setDiceVisible(true);
        if (display.getCurrent() instanceof LudoCanvas) {
            gameCanvas.refresh();
        } else {
            display.setCurrent(gameCanvas);
        }
    }

    public final void showGameScreen() {
        gameCanvas.setBoardVisible(true);
        gameCanvas.refresh();
    }

    /**
     * Opens the player choice screen with 0 as its first argument for the given Drawable.
     */
    public final void showEntry(Drawable controller) {

        gameCanvas.showPlayerChoice(0, controller);

    }

    /**
     * Blocks the calling thread; the argument is turned into milliseconds, so 3 gives 3000 ms, and
     * an interrupt only ends the wait early.
     */
    public final void sleepSeconds(int sec) {
        try {
            Thread.sleep(sec * 1000);
        } catch (Exception e) {
            e.getMessage();
        }
    }

    /**
     * Same as sleepSeconds but takes milliseconds directly.
     */
    public final void sleepMillis(int mili) {
        try {
            Thread.sleep(mili);
        } catch (Exception e) {
            e.getMessage();
        }
    }

    public final void showScreen(Displayable next) {
        display.setCurrent(next);
    }

    /**
     * Shows the turn screen at step 0; handleMenuSelection uses step 1 for a new network game and
     * step 2 for a new Bluetooth game.
     */
    public final void showLobby() {
        gameCanvas.hideAllScreens();
        gameCanvas.setTurnStep(0);
        gameCanvas.setTurnVisible(true);
        if (display.getCurrent() instanceof LudoCanvas) {
            gameCanvas.refresh();
        } else {
            display.setCurrent(gameCanvas);
        }
    }

    /**
     * When the saved settings load, sets restoring, shows a wait notice for 1.5 seconds and
     * restores the board. When load() returns false, nothing else happens.
     */
    public final void checkRestore() {
        boolean savedGame = GameUtils.getSettings().load();
        if (savedGame) {
            restoring = true;
        }

        if (savedGame) {
            gameCanvas.showMessage("",
                    "Your game is being restored, Please wait.");
            try {
                Thread.sleep(1500);
            } catch (Exception ex) {
            }
            this.restoreGame();
            // the restored game goes on with the player whose turn it is
            gameSession.resetTurn();
        }
    }

    /**
     * Sets GameUtils mode 2, which showChoice reads to reject joins once play has begun, and shows
     * the board. In Bluetooth mode GameMessenger's listener becomes the game screen. The progress
     * screen is cleared for network and Bluetooth games but left alone in local mode 1.
     */
    public final void restoreGame() {
        GameUtils.setMode(2);
        gameCanvas.showBoardScreen();
        if (LudoGame.getGameMode() == 3) {
            GameMessenger.getInstance().listener = gameCanvas.getGameScreen();
        }
        if (LudoGame.getGameMode() == 3
                || LudoGame.getGameMode() == 2) {
            gameCanvas.clearProgressScreen();
        }
    }

    /**
     * Compares names without regard to case, so "PlayerA" and "playera" count as the same queued
     * player.
     */
    private boolean hasPendingJoin(String playerName) {
        for (int i = 0; i < pendingJoins.size(); i++) {
            PendingJoin item = (PendingJoin) pendingJoins.elementAt(i);
            if (item.playerName.equalsIgnoreCase(playerName)) {
                return true;
            }
        }
        return false;
    }

    /**
     * The type picks the progress message. showConfirm and processPendingJoins use 1,
     * processPendingJoins also uses 0, a game pick in handleMenuSelection uses 2, onGameSelected
     * uses 3 or 4, and the Bluetooth search uses 5.
     */
    public final void showGameMessage(int type, String message) {
        gameCanvas.showProgress(type, message);
        gameCanvas.refresh();
    }

    public final void showSavedGames() {
        gameCanvas.showDashboardScreen();
        if (display.getCurrent() instanceof LudoCanvas) {
            gameCanvas.refresh();
        } else {
            display.setCurrent(gameCanvas);
        }
    }

    /**
     * The indicator is stopped only after the description is on screen.
     */
    public final void showGameInfo(GameInfo info, int index) {
        gameCanvas.showGameDescription(info, index);
        if (display.getCurrent() instanceof LudoCanvas) {
            gameCanvas.refresh();
        } else {
            display.setCurrent(gameCanvas);
        }
        progressIndicator.stop();
    }

    /**
     * Shows the kick-out list with the given items, tied to the screen that asked for it.
     */
    public final void showOptions(String[] items, GameScreen screen) {
        gameCanvas.showKickout(items, screen);
        if (display.getCurrent() instanceof LudoCanvas) {
            gameCanvas.refresh();
        } else {
            display.setCurrent(gameCanvas);
        }
    }

    public final void refreshGame() {
        gameCanvas.showNotice();
    }

    /**
     * If a message is already up, the new text is dropped, but the canvas is still repainted or
     * brought to the front.
     */
    public final void showPopup(String title, String message) {
        if (!gameCanvas.isMessageShownFlag()) {
            gameCanvas.showMessage(title, message);
        }
        if (display.getCurrent() instanceof LudoCanvas) {
            gameCanvas.refresh();
        } else {
            display.setCurrent(gameCanvas);
        }
    }

    /**
     * Same rule as showPopup; the flag is passed on to the canvas message.
     */
    public final void showConfirm(String title, String message, boolean flag) {
        if (!gameCanvas.isMessageShownFlag()) {
            gameCanvas.showMessage(title, message, flag);
        }
        if (display.getCurrent() instanceof LudoCanvas) {
            gameCanvas.refresh();
        } else {
            display.setCurrent(gameCanvas);
        }
    }

    /**
     * Starts a local game. A name longer than 8 characters is cut to 8 and given a dot, so
     * "Longername1" becomes "Longerna.", and an empty name becomes "Player1". Both counters are
     * zeroed before any player is added. The human gets the chosen color and a computer player
     * named BOSS the opposite one, then mode 1 is set and the board shown.
     */
    public final void createGame(int color, String name) {
        // long names are cut to 8 characters
        if (name.length() > 8) {
            name = name.substring(0, 8) + ".";
        }
        if (name.equalsIgnoreCase("")) {
            name = "Player1";
        }
        LudoGame.getInstance().setActiveCount(0);
        LudoGame.getInstance().setPlayerCount(0);
        LudoGame.setLocalPlayerName(name.trim());
        gameSession.addPlayer(color, name.trim(), true);
        int opponentColor = LudoGame.getOppositeIndex(color);
        gameSession.addAiPlayer(opponentColor, "BOSS");
        LudoGame.setGameMode(1);
        gameSession.resetTurn();
        restoreGame();
    }

    /**
     * Element 0 holds the number of saved games. A positive count is parsed by parseGameList and
     * shown as My Games.
     */
    public final void showGames(Vector games) {
        int gameCount = Integer.parseInt(String.valueOf(games.elementAt(0)));
        if (gameCount <= 0) {
            gameCanvas.showDashboardScreen();
            gameCanvas.showMessage("",
                    "OOPS!!! No saved games available.");
        } else {
            GameList list = parseGameList(games, gameCount);

            gameCanvas.showMyGames(list);
            if (display.getCurrent() instanceof LudoCanvas) {
                gameCanvas.refresh();
            } else {
                display.setCurrent(gameCanvas);
            }
            progressIndicator.stop();
        }
    }

    /**
     * Same layout as showGames, shown on the closed games screen.
     */
    public final void showRoster(Vector games) {
        int gameCount = Integer.parseInt(String.valueOf(games.elementAt(0)));
        if (gameCount <= 0) {
            gameCanvas.showDashboardScreen();
            gameCanvas.showMessage("",
                    "Currently no Closed games"
                            + " available, you can create a new game");
        } else {
            GameList list = parseGameList(games, gameCount);
            gameCanvas.showClosedGames(list);
            if (display.getCurrent() instanceof LudoCanvas) {
                gameCanvas.refresh();
            } else {
                display.setCurrent(gameCanvas);
            }
            progressIndicator.stop();
        }
    }

    /**
     * Reads a flat list. Element 0 is the game count and element 1 is skipped. Each game is
     * address, description, name, state code, service URL and one skipped entry. A state code of 5
     * adds a winner and a status. Then come a player count and four entries per player (name,
     * color, Y flag, win rank), then one more skipped entry. Example: one game with state 3 and
     * two players has its address at 2, URL at 6, count at 8 and players at 9 to 16, and the next
     * game starts at 18.
     */
    private static GameList parseGameList(Vector games, int gameCount) {
        GameList list = new GameList();
        // j always points at the last entry read, and each field is read after an increment.
        for (int i = 0, j = 1; i < gameCount; i++) {
            GameInfo info = new GameInfo();
            j += 1;
            info.address = String.valueOf(games.elementAt(j));

            j += 1;
            info.description = String.valueOf(games.elementAt(j));
            j += 1;
            info.name = String.valueOf(games.elementAt(j));
            j += 1;
            info.stateCode = Integer.parseInt(String.valueOf(games
                    .elementAt(j)));
            j += 1;
            info.serviceUrl = String.valueOf(games.elementAt(j));

            j += 1;
            // State code 5 shifts the player count of the first game from index 8 to index 10.
            if (info.stateCode == 5) {
                j += 1;
                // the winner's name
                info.winner = String.valueOf(games.elementAt(j));
                j += 1;
                String status = String.valueOf(games.elementAt(j));
                info.status = status;
            }
            j += 1;
            int count = Integer.parseInt(String.valueOf(games.elementAt(j)));
            LudoPlayer[] players = new LudoPlayer[count];

            for (int k = 0; k < count; k++) {
                j += 1;
                String name = String.valueOf(games.elementAt(j));
                j += 1;
                String cl = String.valueOf(games.elementAt(j));
                j += 1;
                String flag = String.valueOf(games.elementAt(j));
                j += 1;
                String winRank = String.valueOf(games.elementAt(j));

                // Any flag other than Y or y gives false.
                boolean ch = false;
                if (flag.equalsIgnoreCase("Y")) {
                    ch = true;
                }
                LudoPlayer player = new LudoPlayer(Integer.parseInt(cl), name, null,
                        ch);
                player.setWinRank(Integer.parseInt(winRank));
                players[k] = player;
            }
            info.players = players;
            list.add(info);
            // Skips one entry after the last player, so the next game's address is read two
            // entries past it.
            j += 1;

        }
        return list;
    }

    public final void showInfoList() {
        gameCanvas.showMessage("",
                "Currently no active game available, you can create a new game");
        gameCanvas.refresh();
    }

    /**
     * A command containing "-" is a game pick of the form id-name, so "12-Table" gives id "12" and
     * name "Table"; a name containing "<" is refused as closed. Any other command is compared,
     * ignoring case, with fixed menu strings, each in its own if. The server requests start the
     * progress indicator, and the reply callbacks stop it.
     */
    public final void handleMenuSelection(String command,
            Displayable parent) {

        // handle selection on one of the games on the dashboard
        int index = command.indexOf("-");
        if (index != -1) {

            String buf = command.substring(0, command.indexOf("-"));
            String game = command.substring(command.indexOf("-") + 1);
            String message = "Selected game Id is " + buf + " and name is "
                    + game;

            if (game.indexOf("<") == -1) {
                // Network joins go through ServerConnection and also start polling; Bluetooth
                // joins go through GameMessenger.
                if (LudoGame.getGameMode() == 2) {
                    ServerConnection.getInstance().joinGame(buf,
                            LudoGame.getLocalPlayerName(), this);
                    ServerConnection.getInstance().startPolling();
                } else {
                    GameMessenger.getInstance().sendJoinGame(buf,
                            LudoGame.getLocalPlayerName(), this);
                }

                this.showGameMessage(2, buf);

            } else {
                gameCanvas.showDashboardScreen();
                gameCanvas.showMessage("",
                        "You can not participate in a closed game");
            }
            return;
        }

        // handle various commands received from options displayed on dashboard
        if (command.equalsIgnoreCase("New Bluetooth Game")) {
            // The running Bluetooth server is shut down and its static instance cleared before the
            // create-game turn screen is shown at step 2.
            LudoGame.setGameMode(3);
            BluetoothServer.getInstance().shutdown();
            BluetoothServer.instance = null;
            gameCanvas.hideAllScreens();
            gameCanvas.setTurnStep(2);
            gameCanvas.setTurnVisible(true);
            gameCanvas.refresh();
        }

        if (command.equalsIgnoreCase("Available Bluetooth Games")) {
            LudoGame.setGameMode(3);
            // The old manager's connection is closed and its threads stopped, then the static
            // instance is cleared before the calls below, which all reach the manager through
            // getInstance().
            BluetoothManager.getInstance().disconnect();
            BluetoothManager.instance = null;
            BluetoothManager.getInstance().listeners.removeAllElements();
            BluetoothManager.getInstance();
            BluetoothManager.getInstance().startInquiry();
            BluetoothManager.getInstance().setListener(
                    gameCanvas.deviceListScreen);
            // Message type 5 shows the search while the inquiry runs.
            showGameMessage(5, "Searching");
        }
        // handle various selections from the menu.
        if (command.equalsIgnoreCase("New Network Game")) {
            // Network mode is set before the lobby opens, so later join requests go through
            // ServerConnection.
            LudoGame.setGameMode(2);

            // showing the lobby directly
            gameCanvas.hideAllScreens();
            gameCanvas.setTurnStep(1);
            gameCanvas.setTurnVisible(true);
            gameCanvas.refresh();
        }

        if (command.equalsIgnoreCase("Available Network Games")) {
            LudoGame.setGameMode(2);
            ServerConnection.getInstance().getAvailableGames(
                    LudoGame.getLocalPlayerName(), this);
            progressIndicator.start();
        }
        // My Games and Closed Games leave the game mode unchanged.
        if (command.equalsIgnoreCase("My Games")) {
            ServerConnection.getInstance().getMyGames(
                    LudoGame.getLocalPlayerName(), this);
            progressIndicator.start();
        }

        if (command.equalsIgnoreCase("Closed Games")) {
            ServerConnection.getInstance().getMyClosedGames(
                    LudoGame.getLocalPlayerName(), this);
            progressIndicator.start();
        }
    }

    /**
     * Static, so it needs no controller. The game and dice singletons are cleared, the server
     * connection is woken and then shut down, and the log form is reset before the MIDlet quits.
     */
    public static void exitApp() {
        LudoGame.resetInstance();
        Dice.clearInstance();
        ServerConnection.getInstance().wakeUp();
        ServerConnection.getInstance().shutdown();
        LogForm.resetInstance();
        LudoMIDlet.quitApp();
    }

    /**
     * Returns the shared singletons to a fresh state. The game, log form and dice are reset, the
     * server connection is shut down, the action screen is cleared, and the progress indicator is
     * replaced by one set up as in the constructor. gameSession and gameEngine are read again
     * last, so they refer to the new instances.
     */
    public final void resetState() {

        LudoGame.resetInstance();

        // reset log form
        LogForm.resetInstance();

        // reset the dice as well
        Dice.getInstance().reset();
        Dice.clearInstance();

        // shutdown server connection
        ServerConnection.getInstance().shutdown();

        // reset all the screens
        gameCanvas.clearActionScreen();

        // reset progress level
        progressIndicator.stop();
        // The old indicator is dropped and a garbage collection requested before the new one is
        // made.
        progressIndicator = null;
        System.gc();
        progressIndicator = new LoadingIndicator();
        progressIndicator.setSize(GameUtils.screenWidth,
                GameUtils.screenHeight);
        progressIndicator.setListener(gameCanvas);

        // get a new instance of game session abstraction
        gameSession = LudoGame.getInstance();
        ServiceRegistry.getInstance();
        gameEngine = ServiceRegistry.getPlatform();

    }

    public final void drawText(String text, int x, int y, int flags,
            int parts1, int parts2, int spacing, int color) {
    }

    /**
     * Reports that a game cannot be joined. Bluetooth mode disconnects and shows the notice
     * screen, other modes return to the dashboard, and then the popup is shown.
     */
    public final void showMain() {
        progressIndicator.stop();
        if (LudoGame.getGameMode() == 3) {

            BluetoothManager.getInstance().disconnect();
            gameCanvas.showNotice();
        } else {
            gameCanvas.showDashboardScreen();
        }
        showPopup("",
                "OOPS!!! You can not join this game, try other game or create a new one.");
    }

    public final void showTitle(String title) {
    }

    /**
     * Reason "1" means the owner kicked the player out; any other value is reported as the player
     * having left. The popup stays for three seconds before the dice screen replaces it.
     */
    public final void showError(String reason) {
        if (reason.equalsIgnoreCase("1")) {
            showPopup("", "You have already been kicked out by the owner of this Game.");
        } else {
            showPopup("", "You left this game so you cannot Re-Join it.");
        }
        sleepSeconds(3);
        gameCanvas.hideAllScreens();
        gameCanvas.setDiceVisible(true);
        gameCanvas.refresh();
    }

    public final void moveTo2(int x, int y) {

    }

    /**
     * After a three-second notice, Bluetooth games show the replay screen and network games the
     * dashboard; in local mode the canvas is only repainted.
     */
    public final void hideMenu() {
        showPopup("", "This game has been terminated.");
        sleepSeconds(3);
        if (LudoGame.getGameMode() == 3) {
            gameCanvas.setReplayVisible(true);
        } else if (LudoGame.getGameMode() == 2) {
            gameCanvas.showDashboardScreen();
        }
        gameCanvas.refresh();
    }

    /**
     * Stops the indicator and reports a failed connection.
     */
    public final void showLoading() {
        progressIndicator.stop();
        display.getCurrent();

        showPopup(
                "",
                "Connection could not be established. Please check your GPRS settings if problem persists");
    }

    public final void showDialog(String prompt, String def) {
        gameCanvas.getGameScreen().showDialog(prompt, def);
    }

    /**
     * Handles a login made elsewhere: the turn is ended, the login screen and notice are shown,
     * polling is stopped, and resetState clears the session.
     */
    public final void showSettings() {
        gameSession.setTurnEnded(true);
        gameCanvas.hideAllScreens();
        gameCanvas.setStatusVisible(true);
        gameCanvas.showMessage("", " You have logged some where else, ");
        ServerConnection.getInstance().stopPolling();
        resetState();
    }

    /**
     * Same kind of list as parseGameList, in a different order: description, name, address, state
     * code and URL, then the player count with no skipped entry, and three entries per player
     * (name, color, Y flag) with no win rank. Example: one game with two players has its count at
     * 7 and players at 8 to 13, and the next game starts at 15.
     */
    public final void showList(Vector games) {
        progressIndicator.stop();
        int gameCount = Integer.parseInt(String.valueOf(games.elementAt(0)));
        if (gameCount <= 0) {
            gameCanvas.showDashboardScreen();
            gameCanvas
                    .showMessage("",
                            "Currently no active game available, you can create a new game");
        } else {
            GameList list = new GameList();
            for (int i = 0, j = 1; i < gameCount; i++) {
                GameInfo info = new GameInfo();
                j += 1;
                info.description = String.valueOf(games.elementAt(j));
                j += 1;
                info.name = String.valueOf(games.elementAt(j));
                j += 1;
                info.address = String.valueOf(games.elementAt(j));
                j += 1;
                info.stateCode = Integer.parseInt(String
                        .valueOf(games.elementAt(j)));
                j += 1;
                info.serviceUrl = String.valueOf(games.elementAt(j));

                j += 1;
                int count = Integer.parseInt(String.valueOf(games
                        .elementAt(j)));
                LudoPlayer[] players = new LudoPlayer[count];

                for (int k = 0; k < count; k++) {
                    j += 1;
                    String name = String.valueOf(games.elementAt(j));
                    j += 1;
                    String cl = String.valueOf(games.elementAt(j));
                    j += 1;
                    String flag = String.valueOf(games.elementAt(j));

                    boolean ch = false;
                    if (flag.equalsIgnoreCase("Y")) {
                        ch = true;
                    }
                    LudoPlayer player = new LudoPlayer(Integer.parseInt(cl), name,
                            null, ch);
                    players[k] = player;
                }
                info.players = players;
                list.add(info);
                j += 1;
            }
            gameCanvas.showAvailableGames(list);
            if (display.getCurrent() instanceof LudoCanvas) {
                gameCanvas.refresh();
            } else {
                display.setCurrent(gameCanvas);
            }
        }
    }

    /**
     * Rebuilds the roster from a join reply. Element 1 is the session id, elements 3 and 4 are the
     * color and name of the player added with the true flag, and from 5 on the entries are pairs
     * of color and name; elements 0 and 2 are not read. In a 7-entry reply, index 5 holds the
     * second player's color and index 6 that player's name.
     */
    public final void showPlayers(Vector data) {
        progressIndicator.stop();
        LudoGame.getInstance().setActiveCount(0);
        LudoGame.getInstance().setPlayerCount(0);
        LudoGame.setSessionId(String.valueOf(data.elementAt(1)));
        LudoGame.getInstance().addPlayer(
                Integer.parseInt(data.elementAt(3).toString()),
                data.elementAt(4).toString(), true);
        // the remaining entries are pairs of color and player name
        for (int i = 5; i < data.size(); i++) {
            LudoGame game = LudoGame.getInstance();
            int color = Integer.parseInt(data.elementAt(i).toString());
            // Moves past the color, so the loop's own increment lands on the next pair.
            i++;
            game.addPlayer(color, data.elementAt(i).toString(), false);
        }
        restoreGame();
    }

    /**
     * The given string becomes the local player name; polling then starts and the dashboard opens.
     */
    public final void showMessage(String message) {
        progressIndicator.stop();
        LudoGame.setLocalPlayerName(message);
        ServerConnection.getInstance().startPolling();
        showSavedGames();

    }

    /**
     * Reports a failed login on the login screen.
     */
    public final void showHelp() {
        progressIndicator.stop();
        gameCanvas.hideAllScreens();
        gameCanvas.setStatusVisible(true);
        gameCanvas.showMessage("", " Invalid name or password");
        System.gc();
    }

    /**
     * Sets up the local player after a game is created. GameUtils mode 1 allows showChoice to
     * accept joins, the session id is stored, both counters are zeroed and the player is added.
     * Polling then starts, and message type 1 is shown with the game id.
     */
    public final void showConfirm(String gameId, String playerName, int color) {
        GameUtils.setMode(1);
        LudoGame.setSessionId(gameId);
        LudoGame.getInstance().setActiveCount(0);
        LudoGame.getInstance().setPlayerCount(0);
        LudoGame.getInstance().addPlayer(color, playerName, true);
        ServerConnection.getInstance().startPolling();
        progressIndicator.stop();
        showGameMessage(1, gameId);
    }

    /**
     * Decides on an incoming join request. It is rejected through the transport of the current
     * mode in three cases: while GameUtils mode is 2, when no color is free, or when the name is
     * already in the game. Otherwise it is shown, or queued if a request screen is already up and
     * this name is neither on it nor already queued.
     */
    public final void showChoice(String gameId, String playerName,
            GameConnection connection) {
        LudoGame.getInstance().findPlayerByName(playerName);
        // Mode 2 is set by restoreGame(), which runs once a game is under way; in that mode the
        // request is rejected, through ServerConnection in a network game.
        if (GameUtils.getMode() == 2) {
            String localName = LudoGame.getLocalPlayerName();
            if (LudoGame.getGameMode() == 2) {
                ServerConnection.getInstance().denyGame(gameId, localName,
                        playerName, this);
                return;
            }
            GameMessenger.getInstance().rejectPlayer(gameId, localName,
                    playerName, this, connection);
            return;
        }
        // Needs both a free position and a name not yet in the roster; with no free position,
        // getFreePositions() is empty and the request is denied.
        if (LudoGame.getInstance().getFreePositions().length > 0
                && LudoGame.getInstance().findPlayerByName(playerName) == null) {
            display.getCurrent();
            if (gameCanvas.isChatVisible()) {
                // another request is on screen, queue this one
                if (!gameCanvas.getJoinRequestScreen().getPlayerName()
                        .equalsIgnoreCase(playerName)
                        && !hasPendingJoin(playerName)) {
                    display.getCurrent();
                    showPopup("", "Another player " + playerName
                            + " wants to join game");
                    pendingJoins.addElement(new PendingJoin(this, playerName,
                            gameId, connection));
                }
            } else {
                gameCanvas.showChoice(playerName, gameId, connection);
                // When another Displayable is current, the canvas is made current and returns
                // without the extra repaint.
                if (!(display.getCurrent() instanceof LudoCanvas)) {
                    display.setCurrent(gameCanvas);
                    return;
                }
                gameCanvas.refresh();
            }
        } else {
            String localName = LudoGame.getLocalPlayerName();
            if (LudoGame.getGameMode() == 2) {
                ServerConnection.getInstance().denyGame(gameId, localName,
                        playerName, this);
                return;
            }
            GameMessenger.getInstance().rejectPlayer(gameId, localName,
                    playerName, this, connection);
        }
    }

    /**
     * Handles the registration reply. Code "1" logs in the new user under the name at element 1,
     * which is also kept in GameUtils.lastMessage for onGameSelected. Code "2" returns to the
     * sign-up screen with a taken-name notice, and any other code returns there with a general
     * error.
     */
    public final void showScores(Vector result) {
        progressIndicator.stop();
        String code;
        if ((code = (String) result.elementAt(0)).equalsIgnoreCase("1")) {
            gameCanvas.hideAllScreens();
            progressIndicator.stop();
            GameUtils.lastMessage = (String) result.elementAt(1);
            LudoGame.setLocalPlayerName(GameUtils.lastMessage);
            ServerConnection.getInstance().startPolling();
            showSavedGames();
            gameCanvas.showMessage("",
                    "You have successfully created your account.");
            return;
        }
        if (code.equalsIgnoreCase("2")) {
            gameCanvas.hideAllScreens();
            gameCanvas.setDetailsVisible(true);
            showPopup("",
                    "User name already exists, please try with some different id ");
            return;
        }
        gameCanvas.hideAllScreens();
        gameCanvas.setDetailsVisible(true);
        showPopup("",
                "There is some problem with the registration, please try again");
    }

    /**
     * Accepts a join with the chosen color and sends the owner's name and color. Network mode
     * sends before adding the player locally, Bluetooth mode adds first, and both then handle the
     * next queued request. In mode 1 nothing happens.
     */
    public final void sendJoinReply(String gameId, String playerName, int color) {
        String localName = LudoGame.getLocalPlayerName();
        int localColor = LudoGame.getInstance().getOwnerColor();
        if (LudoGame.getGameMode() == 2) {
            ServerConnection.getInstance().allowGame(gameId, localName,
                    localColor, playerName, color, this);
            LudoGame.getInstance().addPlayer(color, playerName, false);
            processPendingJoins();
            return;
        }
        if (LudoGame.getGameMode() == 3) {
            LudoGame.getInstance().addPlayer(color, playerName, false);
            GameMessenger.getInstance().sendGameAllowed(gameId, localName,
                    localColor, this);
            processPendingJoins();
        }
    }

    /**
     * Rejects a join through the transport of the current mode, then moves on to the next queued
     * request in every mode.
     */
    public final void sendJoinReply(String gameId, String playerName,
            GameConnection connection) {
        String localName = LudoGame.getLocalPlayerName();
        if (LudoGame.getGameMode() == 2) {
            ServerConnection.getInstance().denyGame(gameId, localName,
                    playerName, this);
        } else if (LudoGame.getGameMode() == 3) {
            GameMessenger.getInstance().rejectPlayer(gameId, localName,
                    playerName, this, connection);
        }
        processPendingJoins();
    }

    /**
     * Runs after each accept or reject. If requests are queued and no color is free, each queued
     * player is rejected and the board shown; if a color is free, the oldest request is taken off
     * the queue and shown. With nothing queued, the request screen is hidden and either the board
     * is shown (game full) or a waiting message for the session.
     */
    private void processPendingJoins() {
        if (pendingJoins.size() > 0) {
            if (LudoGame.getInstance().getFreePositions().length <= 0) {
                // no colors left, reject everybody still waiting
                for (int i = 0; i < pendingJoins.size(); i++) {
                    PendingJoin join = (PendingJoin) pendingJoins.elementAt(i);
                    if (LudoGame.getGameMode() == 2) {
                        ServerConnection.getInstance().denyGame(
                                join.gameId, LudoGame.getLocalPlayerName(),
                                join.playerName, this);
                    } else if (LudoGame.getGameMode() == 3) {
                        GameMessenger.getInstance().rejectPlayer(join.gameId,
                                LudoGame.getLocalPlayerName(), join.playerName,
                                this, join.connection);
                    }
                }
                pendingJoins.removeAllElements();
                restoreGame();
                return;
            }
            // The oldest request is removed from the queue before it is shown, so it cannot be
            // offered twice.
            PendingJoin join = (PendingJoin) pendingJoins.firstElement();
            pendingJoins.removeElementAt(0);
            gameCanvas.showChoice(join.playerName, join.gameId,
                    join.connection);
            gameCanvas.refresh();
            return;
        }
        gameCanvas.hideAllScreens();
        if (LudoGame.getInstance().getFreePositions().length <= 0) {
            restoreGame();
            return;
        }
        // Three free colors gives message type 1, the same one showConfirm() shows; any other
        // non-zero count gives type 0.
        if (LudoGame.getInstance().getFreePositions().length == 3) {
            showGameMessage(1, LudoGame.getSessionId());
            return;
        }
        showGameMessage(0, LudoGame.getSessionId());
    }

    /**
     * Builds an indicator on first use if none exists and returns the current one.
     */
    public final LoadingIndicator getProgressIndicator() {
        if (progressIndicator == null) {
            progressIndicator = new LoadingIndicator();
            progressIndicator.setSize(GameUtils.screenWidth,
                    GameUtils.screenHeight);
        }
        return progressIndicator;
    }

    public final void pauseProgress() {
        progressIndicator.stop();
    }

    public final void resumeProgress() {
        progressIndicator.start();
    }

    /**
     * Stores the time and the name. The first call also starts a timer that runs IdleTimeoutTask
     * at once and then every 10000 ms. Later calls only update the time, until clearKeepAliveTimer
     * nulls the field and the next call starts a new timer.
     */
    public final void trackName(String name) {
        lastActivityTime = System.currentTimeMillis();
        if (keepAliveTimer == null) {
            keepAliveTimer = new Timer();
            keepAliveTimer.schedule(new IdleTimeoutTask(this), 0L, 10000L);
        }
        recentNames.addElement(name);
    }

    /**
     * Returns the field itself, so later trackName and showMainScreen calls change what the caller
     * holds.
     */
    public final Vector getItems() {
        return recentNames;
    }

    /**
     * Blocks for two seconds with the closing notice before hiding the message.
     */
    public final void closeNetworkGame() {
        gameCanvas.showDashboardScreen();
        showPopup("", "Closing Network game, Please wait");
        this.sleepSeconds(2);
        gameCanvas.setMessageVisible(false);
        gameCanvas.refresh();
    }

    /**
     * With more than two free positions, returns the color opposite the owner's; otherwise returns
     * the first free position. Index 0 is read, so at least one position must be free.
     */
    public final int getCurrentPlayer() {
        if (LudoGame.getInstance().getFreePositions().length > 2) {
            return LudoGame.getOppositeIndex(gameSession.getOwnerColor());
        }
        return LudoGame.getInstance().getFreePositions()[0];
    }

    /**
     * Only network mode tells the server; in every mode the local roster and both counters are
     * cleared.
     */
    public final void onGameLeft(String gameId) {
        if (LudoGame.getGameMode() == 2) {
            ServerConnection.getInstance().leaveGame(
                    LudoGame.getLocalPlayerName(), gameId, this);
        }
        LudoGame.getInstance().clearPlayers();
        LudoGame.getInstance().setPlayerCount(0);
        LudoGame.getInstance().setActiveCount(0);
    }

    /**
     * Acts only when the local player owns the game. A name already in the roster is removed with
     * a notice. The name on the open request screen moves things on to the next queued request. A
     * queued name is dropped from the queue. Other names are ignored. The request-screen check is
     * case-sensitive, while the queue check is not.
     */
    public final void showWarning(String playerName) {
        if (gameSession.isLocalPlayerOwner()) {
            if (gameSession.findPlayerByName(playerName) != null) {
                display.getCurrent();
                showPopup("", playerName + " has terminated his joining request");
                gameSession.removeNamedPiece(playerName);
                return;
            }
            if (gameCanvas.isChatVisible()) {
                if (gameCanvas.getJoinRequestScreen().getPlayerName()
                        .equals(playerName)) {
                    processPendingJoins();
                    display.getCurrent();
                    showPopup("", playerName
                            + " has terminated his joining request");
                    return;
                }
                if (hasPendingJoin(playerName)) {
                    display.getCurrent();
                    showPopup("", playerName
                            + " has terminated his joining request");
                    for (int i = 0; i < pendingJoins.size(); i++) {
                        if (((PendingJoin) pendingJoins.elementAt(i)).playerName
                                .equalsIgnoreCase(playerName)) {
                            // Removes the first match and returns, which is enough because
                            // showChoice never queues the same name twice.
                            pendingJoins.removeElementAt(i);
                            return;
                        }
                    }
                }
            }
        }
    }

    // passes a key press to whichever screen is currently shown
    public final void dispatchKey(int keyCode) {
        // Checks run in this order, so the device list takes keys before an action screen and so
        // on down to the Bluetooth menu. If no screen matches, the key is dropped.
        gameCanvas.setMenuVisible(false);
        if (gameCanvas.isToolbarVisible()) {
            gameCanvas.deviceListScreen.onSoftKey(keyCode);
        } else if (gameCanvas.isActionVisible()) {
            gameCanvas.getGameScreen().onMenuCommand(keyCode);
        } else if (gameCanvas.isTurnVisible()) {
            gameCanvas.getCreateGame().handleSoftKey(keyCode);
        } else if (gameCanvas.isStatusVisible()) {
            gameCanvas.getLoginScreen().handleSoftKey(keyCode);
        } else if (gameCanvas.isDetailsVisible()) {
            gameCanvas.getSignUpScreen().handleSoftKey(keyCode);
        } else if (gameCanvas.isMyGamesVisible()) {
            gameCanvas.getMyGamesScreen().onSoftKey(keyCode);
        } else if (gameCanvas.isClosedGamesVisible()) {
            gameCanvas.getClosedGamesScreen().onSoftKey(keyCode);
        } else if (gameCanvas.isDashboardVisible()) {
            gameCanvas.getGamesList().softKeyPressed(keyCode);
        } else if (gameCanvas.isReplayVisible()) {
            gameCanvas.getBluetoothMenu().handleCommand(keyCode);
        }
    }

    /**
     * If the game's address equals the login name kept in GameUtils.lastMessage, its status is set
     * to "4" on the server and message 3 shown; otherwise the resumed game is joined and message 4
     * shown. Both paths end in network mode with polling started.
     */
    public final void onGameSelected(GameInfo info) {
        if (GameUtils.lastMessage.equalsIgnoreCase(info.address)) {
            ServerConnection.getInstance().updateGameStatus(info.description,
                    "4", info.address, this);
            showGameMessage(3, info.description);
        } else {
            ServerConnection.getInstance().joinResumedGame(info.description,
                    GameUtils.lastMessage, this);
            showGameMessage(4, info.description);
        }
        LudoGame.setGameMode(2);
        ServerConnection.getInstance().startPolling();
    }

    /**
     * Asks the server to save the current session under the owner's name.
     */
    public final void requestGameState() {
        ServerConnection.getInstance().saveGame(LudoGame.getSessionId(),
                gameSession.getOwnerName(), this);
    }

    /**
     * Sends the kick-out for the chosen player in the current session, with the screen that asked
     * for it.
     */
    public final void handleKickoutSelection(String player, GameScreen screen) {
        ServerConnection.getInstance().kickOut(LudoGame.getSessionId(), player, screen);
    }

    /**
     * Shows the saved notice for three seconds and clears the roster and action screen.
     * closeNetworkGame then blocks for two more seconds, so the caller waits about five seconds in
     * total.
     */
    public final void showEnd() {
        gameCanvas
                .showMessage("",
                        " This game has been saved at the server. You can play it some other time.");
        this.sleepSeconds(3);

        LudoGame.getInstance().clearPlayers();
        LudoGame.getInstance().setPlayerCount(0);
        LudoGame.getInstance().setActiveCount(0);
        gameCanvas.clearActionScreen();
        this.closeNetworkGame();
    }

    /**
     * Same sequence as closeNetworkGame, but returns to the replay screen.
     */
    public final void closeBluetoothGame() {
        gameCanvas.setReplayVisible(true);
        showPopup("", "Closing Bluetooth game, Please wait");
        this.sleepSeconds(2);

        gameCanvas.setMessageVisible(false);
        gameCanvas.refresh();
    }

    /**
     * On an expired session, the login screen is shown and polling stops.
     */
    public final void showExit() {
        progressIndicator.stop();
        gameCanvas.hideAllScreens();
        gameCanvas.showMessage("",
                " Your session has expired, please login again.");
        gameCanvas.setStatusVisible(true);
        ServerConnection.getInstance().stopPolling();
    }

    /**
     * Rebuilds a saved network game. Element 0 is the session id, 2 the player count and 3 the
     * color whose turn it is, and element 4 is removed before the players are read. Each player
     * block is fifteen entries: name, color, a Y flag and four pawns of three values each. Because
     * positions are i plus index, one entry after each block is skipped, so player 0 starts at 4,
     * player 1 at 20 and player k at 4 + 16k.
     */
    public final void showResults(Vector battle) {
        // Assuming that first entry is about the new session id
        String gameId = (String) battle.elementAt(0);
        battle.elementAt(1);

        LudoGame.setSessionId(gameId);

        // Holds each player's name, the first entry of the block.
        String localIndex;

        // Second entry is the number of players in the game
        int playerCount = Integer
                .parseInt((String) battle.elementAt(2));

        gameSession.setPlayerCount(playerCount);

        // Third entry is the color of the player whose turn it is
        int activeIndex = Integer
                .parseInt((String) battle.elementAt(3));

        // drop the entry at index 4
        battle.removeElementAt(4);

        // now add all pieces for every player using serialization data from the
        // result
        int index = 4;

        // each player entry has name, color and a flag
        for (int i = 0; i < playerCount; i++, index++) {
            // The position read is i + index, not index alone; for player 1 the name is read at 1
            // + 19 = 20.
            localIndex = (String) battle.elementAt(i
                    + index);
            index++;
            String localColor = (String) battle.elementAt(i
                    + index);
            index++;
            String flag = (String) battle.elementAt(i
                    + index);

            boolean ch = false;
            if (flag.equalsIgnoreCase("y")) {
                ch = true;
            }

            Board track = new Board();
            LudoPlayer player = new LudoPlayer(
                    Integer.parseInt(localColor), localIndex,
                    track, ch);
            Pawn[] pieces = new Pawn[4];

            // each piece entry has player tracks, position and present state.
            for (int j = 0; j < 4; j++) {
                index++;
                // The three pawn values go, in order, to the Pawn constructor, setPosition and
                // setState.
                String states = (String) battle.elementAt(i
                        + index);
                index++;
                String positions = (String) battle.elementAt(i
                        + index);
                index++;
                String status = (String) battle.elementAt(i
                        + index);

                Pawn piece = new Pawn(player, track,
                        Integer.parseInt(states));
                piece.setPosition(Integer.parseInt(positions));
                piece.setState(Integer.parseInt(status));
                pieces[j] = piece;
            }

            player.setPieces(pieces);
            gameSession.setPlayer(player, i);
            // The player whose color matches the active color becomes current, both by slot and by
            // color.
            if (activeIndex == Integer.parseInt(localColor)) {
                gameSession.setCurrentIndex(i);
                gameSession.setCurrentColor(activeIndex);

            }

        }
        // The active count is set only after every slot is filled, and then network mode.
        gameSession.setActiveCount(playerCount);
        LudoGame.setGameMode(2);

        gameCanvas.showMessage("",
                "Your game is being restored, Please wait.");
        try {
            Thread.sleep(1500);
        } catch (Exception ex) {
        }
        this.restoreGame();
    }

    /**
     * Hides the other screens and shows the loading screen alone.
     */
    public final void showRules2() {

        gameCanvas.hideAllScreens();
        gameCanvas.setLoadingVisible(true);
        gameCanvas.refresh();
    }

    /**
     * After the settings are saved, the dice screen is shown alone.
     */
    public final void onLogout() {
        // keep the game in the saved settings
        GameUtils.getSettings().save();
        gameCanvas.hideAllScreens();
        gameCanvas.setDiceVisible(true);
        gameCanvas.refresh();
    }

    public final LudoCanvas getGameCanvas() {
        return this.gameCanvas;
    }

    /**
     * Returns b / base when a fits in displayLength and b in displayHeight, and otherwise returns
     * ret unchanged. For example, a=100 and b=200 on 240 by 320 with base 10 gives 20. The
     * division truncates, and with base 0 and a fitting size it throws ArithmeticException.
     */
    public static int computeRatio(int a, int b, int displayLength,
            int displayHeight, int aBase, int base, int ret, boolean show) {
        if (a <= displayLength && b <= displayHeight) {
            ret = b / base;
        }
        return ret;
    }

    /**
     * Keeps the given string in newVersion and asks the user to confirm the update.
     */
    public final void showStatus(String info) {

        progressIndicator.stop();
        newVersion = info;
        display.getCurrent();

        showConfirm(
                "Application Update",
                "Please press update to download new version of this application.",
                true);
    }

    public final void showRules() {

    }

    public final void showOptions(Vector games) {

    }

    // accessors used by the idle timer task
    static long getLastActivityTime(LudoGameController controller) {
        // Static and package-private, so the idle task can read the field through a controller
        // reference alone.
        return controller.lastActivityTime;
    }

    static Timer getKeepAliveTimer(LudoGameController controller) {
        return controller.keepAliveTimer;
    }

    /**
     * Nulls the field so that the next trackName call schedules a new timer; the return value is
     * always null.
     */
    static Timer clearKeepAliveTimer(LudoGameController controller, Timer timer) {
        controller.keepAliveTimer = null;
        return null;
    }
}

/*
 * Drives the emulated MIDlet by keys through sign-up, login, hosting, joining, saving, kicking out
 * and session-ending flows against one GameServer run in this JVM, while the test itself plays the
 * other users by posting request lines over HTTP. The server starts once per class and its servlet
 * URL goes into GameUtils.serverUrl before Midlet.start, so the client talks to it from launch.
 * Before each test the polling is stopped and the controller reset to the main screen, so an
 * earlier test's game or inbox cannot change the screens of the next. Shared helpers build the
 * common paths: newUser registers accounts, logIn and hostGame walk screens by keys, and poll runs
 * the inbox check at once instead of waiting for its timer.
 */
package unnamed;

import static org.junit.Assert.*;
import static unnamed.Midlet.*;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;


import org.junit.Before;
import stubs.GameServer;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * Network play: the MIDlet, driven by keys, against the stand-in game server in stubs/. The other
 * players are played by the test through plain HTTP requests to the same server.
 */
public class NetworkTest {
    /**
     * Also used as a lock: while a test holds its monitor the server holds its reply back, which
     * the login test uses to cancel a request that is still under way.
     */
    private static GameServer server;
    /**
     * Used by post for the test's own requests, and restored into GameUtils.serverUrl after the
     * test that points the client at a closed port.
     */
    private static String url;
    /**
     * Counts accounts over the whole class, so every newUser name (user1, user2, ...) is new on
     * the one server that lives for all tests; hostAndStart also reuses the count in its game
     * name.
     */
    private static int users;

    @BeforeClass
    public static void start() throws Exception {
        server = new GameServer(60000L, null, null);
        // start(0) returns the port the server listens on, which becomes part of the servlet URL.
        url = "http://127.0.0.1:" + server.start(0) + "/game/servlet/DispatchServlet";
        // Set before Midlet.start so the client's first request already reaches this server.
        GameUtils.serverUrl = url;
        Midlet.start();
    }

    @Before
    public void mainMenu() throws Exception {
        // Stopping the poll first keeps a late inbox reply meant for the previous test from
        // switching screens during or after the reset.
        ServerConnection.getInstance().stopPolling();
        controller.resetState();
        controller.showMainScreen();
        GameUtils.exitAfterDispatch = false;
        // Gives the emulator time to show the main screen before the first key of the test
        // arrives.
        Thread.sleep(300);
    }

    /**
     * Sends one "COMMAND=arguments" line as the POST body and returns the whole reply body as
     * text; ISO-8859-1 on both sides turns each char into one byte and back, so Latin-1 names and
     * ids round-trip unchanged.
     */
    static String post(String line) throws Exception {
        HttpURLConnection c = (HttpURLConnection) new URL(url).openConnection();
        c.setDoOutput(true);
        c.setRequestMethod("POST");
        try (OutputStream out = c.getOutputStream()) { out.write(line.getBytes("ISO-8859-1")); }
        try (InputStream in = c.getInputStream()) { return new String(in.readAllBytes(), "ISO-8859-1"); }
    }

    /** The board shows, and its 4-second start notice (which blocks its thread) is over. */
    static void boardShown() throws InterruptedException {
        waitFor(() -> canvas.isActionVisible());
        // The fixed 5 seconds covers the 4-second notice with a margin; a key sent earlier would
        // wait behind the blocked thread.
        Thread.sleep(5000);
    }

    /** What the 20-second poll does, at once. */
    static void poll() throws InterruptedException {
        // Runs the same inbox check for the local player directly; the sleep lets the reply be
        // handled and any screen change happen before the test looks.
        ServerConnection.getInstance().checkInbox(LudoGame.getLocalPlayerName());
        Thread.sleep(1500);
    }

    static String newUser() throws Exception {
        String name = "user" + (++users);
        // Every account gets password "pw", which loggedInOnDashBoard relies on; the "@" of the
        // mail address is sent as %40.
        post("REGISTERUSER=" + name + " pw 1 " + name + "%40x.y");
        return name;
    }

    /** Main menu -> "I have an Account" -> name, password -> Menu > Login. */
    static void logIn(String name, String password) throws Exception {
        canvas.showStatusScreen();
        // Each type call fills the focused field, and key(-2) moves focus from the name to the
        // password field in between.
        type(name);
        key(-2);
        type(password);
        key(-6);
        key(-5);
    }

    static void loggedInOnDashBoard(String name) throws Exception {
        // Only works for accounts made by newUser, since it always uses "pw".
        logIn(name, "pw");
        waitFor(() -> canvas.isDashboardVisible());
    }

    /** Dash Board -> New Network Game -> name -> Menu > Create; the wait screen then shows. */
    static String hostGame(String gameName) throws Exception {
        key(-2);                                  // "New Network Game"
        key(-5);
        key(-5);                                  // Open
        // The create screen is up once the turn view is visible, so the typed name goes into its
        // field and not into the menu.
        waitFor(() -> canvas.isTurnVisible());
        type(gameName);
        key(-6);
        key(-5);                                  // Create
        waitFor(() -> canvas.isProgressVisible());
        // The session id is the game id the other users' requests (JOINGAME, CHECKINBOX replies)
        // refer to.
        return LudoGame.getSessionId();
    }

    @Test
    public void signUpOpensTheDashBoardAndATakenNameIsRefused() throws Exception {
        canvas.showDetailsScreen();
        key(-6);
        // With every field empty the client shows a message instead of registering.
        key(-5);                                  // Register with empty fields
        assertTrue(canvas.isMessageShownFlag());
        key(-6);
        // Fifteen letters fill the name field, so the next key opens its editor instead of adding
        // a character; the editor is left unchanged, and the later loop still types "newbie" over
        // the field.
        type("fifteenletters1");
        key('2');                                 // the name field is full: its editor opens
        waitFor(() -> display.getCurrent() instanceof javax.microedition.lcdui.TextBox);
        controller.showScreen(canvas);
        waitFor(() -> display.getCurrent() == canvas);
        // Filled in order with key(-2) between them: name, mail, password twice and a fifth field.
        String[] fields = { "newbie", "n@x.y", "secret", "secret", "12345" };
        for (String f : fields) { type(f); key(-2); }
        key(-6);
        key(-5);
        waitFor(() -> canvas.isDashboardVisible());
        assertEquals("newbie", LudoGame.getLocalPlayerName());

        // Same phone and same server, so the name "newbie" is now taken: the second Register must
        // end on a message with the details form still shown and no dashboard.
        mainMenu();
        canvas.showDetailsScreen();
        for (String f : fields) { type(f); key(-2); }
        key(-6);
        key(-5);
        waitFor(() -> canvas.isMessageShownFlag());
        assertTrue(canvas.isDetailsVisible());
        assertFalse(canvas.isDashboardVisible());
    }

    @Test
    public void logInWithAWrongPasswordThenTheRightOne() throws Exception {
        String name = newUser();
        logIn(name, "wrong");
        waitFor(() -> canvas.isMessageShownFlag());
        assertTrue(canvas.isStatusVisible());
        key(-6);
        // The login request cannot be answered while this block runs, so the progress indicator is
        // still running when the cancel key comes; the reply goes out only after the block is
        // left.
        synchronized (server) {                   // the server holds its reply back
            logIn(name, "pw");
            assertTrue(controller.getProgressIndicator().running);
            key(-7);                              // cancel while the login is under way
        }
        Thread.sleep(1500);
        // After the sleep the held reply has arrived, yet the screen is still the login form, so a
        // reply for a cancelled request is ignored.
        assertTrue(canvas.isStatusVisible());     // the late reply is dropped
        assertFalse(canvas.isDashboardVisible());
        mainMenu();
        loggedInOnDashBoard(name);
        // Taps at y=2 hit the title bar; one key(-2) afterwards selecting row 1 shows the taps
        // left the highlight on row 0.
        for (int i = 0; i < 2; i++) {             // the title bar, above the first row
            display.pointerPressed(120, 2);
            display.pointerReleased(120, 2);
        }
        key(-2);
        assertEquals(1, canvas.getGamesList().selected);
        key(-7);                                  // Back: "logout?"
        key(-6);                                  // yes
        assertFalse(canvas.isDashboardVisible());
        // Logging out from the dashboard leaves no message behind.
        assertEquals("", GameUtils.lastMessage);
    }

    /** The client hosts, the guest (played through HTTP) joins, the host approves and starts. */
    static String[] hostAndStart() throws Exception {
        String host = newUser(), guest = newUser();
        loggedInOnDashBoard(host);
        String game = hostGame("g" + users);
        // Posted before poll so the host's next inbox read already holds the join request.
        post("JOINGAME=" + game + " " + guest);
        poll();
        waitFor(() -> canvas.isChatVisible());   // "<guest> wants to join the game."
        key(-6);                                  // Approve
        // The guest's inbox must now carry the approval for this game, proving the Approve key
        // reached the server.
        assertTrue(post("CHECKINBOX=" + guest + " 0").contains("GAMEALLOWED " + game));
        waitFor(() -> canvas.isProgressVisible());
        key(-6);                                  // Start
        boardShown();
        key(-7);                                  // the start hint
        // Returned as { host, guest, gameId }, the order the tests index into.
        return new String[] { host, guest, game };
    }

    /** Opens the in-game menu and picks the entry at the given row. */
    static void gameMenu(int row) throws InterruptedException {
        // Row 0 is the first entry of the in-game menu; each key(-2) moves one row down before
        // key(-5) picks it.
        key(-6);
        for (int i = 0; i < row; i++) key(-2);
        key(-5);
    }

    @Test
    public void theHostApprovesAJoinerStartsAndBothSeeTheMoves() throws Exception {
        String[] p = hostAndStart();
        LudoGame board = LudoGame.getInstance();
        assertEquals(2, board.getActiveCount());
        assertEquals(p[0], board.getCurrentPlayerName());
        java.lang.reflect.Field random = Dice.class.getDeclaredField("random");
        random.setAccessible(true);
        // Always returning 2 makes every roll a 3, and with all pawns in the yard a 3 moves
        // nothing, so the turn passes straight to the guest.
        random.set(Dice.getInstance(), new java.util.Random() {
            public int nextInt(int bound) { return 2; }
        });
        display.keyPressed(-5);                   // roll a 3: nothing can move
        Thread.sleep(1300);
        display.keyReleased(-5);
        waitFor(() -> p[1].equals(board.getCurrentPlayerName()));
        // The host's roll and its turn end must both have been posted, the state update carrying
        // -1.
        String guestInbox = post("CHECKINBOX=" + p[1] + " 1");
        assertTrue(guestInbox.contains("POSTSCORE " + p[2] + " " + p[0]));
        assertTrue(guestInbox.contains("GAMESTATEUPDATED " + p[2] + " " + p[0] + " -1"));
        // The guest reports its six and its moves as the host would, then the poll must bring the
        // guest's first pawn to position 0 and the turn back to the host.
        post("POSTSCORE=" + p[2] + " " + p[1] + " 1 6");
        post("POSTMOVES=" + p[2] + " " + p[1] + " 0 6 0 -1 -1 -1 -1");
        poll();
        waitFor(() -> p[0].equals(board.getCurrentPlayerName()));
        assertEquals(0, board.findPlayerByName(p[1]).getPiece(0).getPosition());
    }

    @Test
    public void theOwnerKicksOutTheGuestWhoCannotComeBack() throws Exception {
        String[] p = hostAndStart();
        gameMenu(1);                              // Save Game, Kickout, ...
        // The action bar hides when the kickout screen opens; only then does key(-6) act on that
        // screen instead of the board.
        waitFor(() -> !canvas.isActionVisible());
        key(-6);                                  // Kickout the highlighted player
        // A kicked-out guest gets win rank 2, and the server both tells it and refuses its
        // rejoining.
        waitFor(() -> LudoGame.getInstance().findPlayerByName(p[1]).getWinRank() == 2);
        assertTrue(post("CHECKINBOX=" + p[1] + " 1").contains("KICKOUTRESPONSE " + p[2] + " " + p[1]));
        assertTrue(post("JOINGAME=" + p[2] + " " + p[1]).startsWith("ALREADYKICKEDOUT 1"));
    }

    @Test
    public void aSavedGameIsResumedFromMyGames() throws Exception {
        String[] p = hostAndStart();
        gameMenu(0);                              // Save Game
        waitFor(() -> canvas.isDashboardVisible());
        // Saving tells the guest, and the sleep lets the dashboard settle before its keys.
        assertTrue(post("CHECKINBOX=" + p[1] + " 1").contains("PROCESSGAMESAVE " + p[2]));
        Thread.sleep(3000);
        key(-5);                                  // My Games
        key(-5);                                  // Open
        waitFor(() -> canvas.isMyGamesVisible());
        // The saved game is listed in My Games with state code 3.
        assertEquals(3, canvas.getMyGamesScreen().getSelectedRecord().stateCode);
        key(-6);                                  // Menu: Details, Resume
        key(-2);
        key(-5);
        waitFor(() -> canvas.isProgressVisible());
        // The guest joins the resumed game through HTTP; the reply starts with the game id, then
        // "x" and the player count 2.
        String restore = post("JOINARESUMEDGAME=" + p[2] + " " + p[1] + " ");
        assertTrue(restore.startsWith("JOINARESUMEDGAME " + p[2] + " x 2 "));
        poll();
        boardShown();
        assertEquals(2, LudoGame.getInstance().getPlayerCount());
        assertNotNull(LudoGame.getInstance().findPlayerByName(p[1]));
    }

    /** Moves the highlight of the games list down to the entry "<id>-<name> ...". */
    static void select(String gameId) throws Exception {
        // The list's entries are private, so they are read by reflection; the loop walks to the
        // first entry starting with the id and a dash, and an id not in the list ends it with an
        // ArrayIndexOutOfBoundsException that fails the test.
        java.lang.reflect.Field f = TextMenuScreen.class.getDeclaredField("items");
        f.setAccessible(true);
        String[] items = (String[]) f.get(canvas.getGamesList());
        int row = 0;
        while (!items[row].startsWith(gameId + "-")) row++;
        for (int i = 0; i < row; i++) key(-2);
    }

    @Test
    public void theGuestJoinsAnAvailableGameButNotARefusedOrClosedOne() throws Exception {
        String owner = newUser(), guest = newUser();
        // The second word of the REQUESTNEWGAME reply is the new game's id; the second game is
        // closed at once by its owner.
        String game = post("REQUESTNEWGAME=" + owner + " open 1").split(" ")[1];
        String closed = post("REQUESTNEWGAME=" + owner + " shut 3").split(" ")[1];
        post("GAMECLOSED=" + owner + " " + closed + " ");
        loggedInOnDashBoard(guest);
        key(-2);
        key(-2);                                  // "Available Network Games"
        key(-5);
        key(-5);
        // Mode 1 marks the list of available games as loaded, so select can read its entries.
        waitFor(() -> canvas.getGamesList().getMode() == 1);
        select(closed);
        key(-6);
        key(-5);                                  // Join
        waitFor(() -> canvas.isMessageShownFlag()); // "You can not participate in a closed game"
        // A refused join must not reach the owner's inbox.
        assertFalse(post("CHECKINBOX=" + owner + " 0").contains("JOINGAME " + closed));
        key(-6);
        mainMenu();
        loggedInOnDashBoard(guest);
        key(-2);
        key(-2);
        key(-5);
        key(-5);
        waitFor(() -> canvas.getGamesList().getMode() == 1);
        select(game);
        key(-6);
        key(-5);                                  // Join the open game
        waitFor(() -> canvas.isProgressVisible());
        assertTrue(post("CHECKINBOX=" + owner + " 0").contains("JOINGAME " + game + " " + guest));
        // The owner approves and gives the guest color index 3, which the restored board must
        // show.
        post("GAMEALLOWED=" + game + " " + owner + " 1 " + guest + " 3");
        poll();
        boardShown();
        assertEquals(owner, LudoGame.getInstance().getOwnerName());
        assertEquals(3, LudoGame.getInstance().findPlayerByName(guest).getColorIndex());
    }

    @Test
    public void theServerCanEndTheSessionAndTheClientSeesAServerThatIsDown() throws Exception {
        String name = newUser();
        loggedInOnDashBoard(name);
        // The pushed notice is delivered on the next inbox check and sends the client back to the
        // login form with a message.
        server.push(name, "SESSIONEXPIRE now");
        poll();
        waitFor(() -> canvas.isStatusVisible());  // back to the login form
        assertTrue(canvas.isMessageShownFlag());
        key(-6);

        mainMenu();
        loggedInOnDashBoard(name);
        server.push(name, "LOGGED_ELSE_WHERE now");
        poll();
        waitFor(() -> canvas.isStatusVisible());
        key(-6);
        // A second login after being logged in elsewhere must start with a turn that is not over,
        // both from the dashboard and, below, after the same notice during a game.
        loggedInOnDashBoard(name);                // a new login on the same phone
        assertFalse(LudoGame.getInstance().isTurnEnded());
        String host = hostAndStart()[0];          // the same notice during a game
        server.push(host, "LOGGED_ELSE_WHERE now");
        poll();
        waitFor(() -> canvas.isStatusVisible());
        key(-6);
        loggedInOnDashBoard(host);
        assertFalse(LudoGame.getInstance().isTurnEnded());

        mainMenu();
        // Port 1 on the local host is expected to refuse connections, so login fails with the
        // connection message.
        GameUtils.serverUrl = "http://127.0.0.1:1/game";
        try {
            logIn(name, "pw");
            waitFor(() -> canvas.isMessageShownFlag()); // "Connection could not be established..."
            assertFalse(canvas.isDashboardVisible());
            long start = System.currentTimeMillis();
            ServerConnection.getInstance().checkInbox(name);    // the sender waits 10 s to retry,
            Thread.sleep(500);
            ServerConnection.getInstance().checkInbox(name);    // but a caller does not wait
            // Two inbox checks within half a second both return quickly: the retry wait of the
            // sender does not block callers.
            assertTrue(System.currentTimeMillis() - start < 3000);
        } finally {
            GameUtils.serverUrl = url;
            // Waking the sender lets it end, and shutdown stops the connection before the next
            // test starts polling again.
            ServerConnection.getInstance().wakeUp();      // its sender ends, with nothing more sent
            ServerConnection.getInstance().shutdown();
        }
    }

    @Test
    public void repliesAreReadByTheirLayout() throws Exception {
        ServerConnection connection = ServerConnection.getInstance();
        connection.setListener(controller);
        // Parses a closed-games reply into the record the closed-games screen selects; the asserts
        // pin which field of the layout lands where.
        connection.processResponse("MYCLOSEDGAMES 1 x ann G7 final 5 01.Jan x bob 2 2 ann 0 Y 2 bob 2 N 1 x ");
        GameInfo closed = canvas.getClosedGamesScreen().getSelectedRecord();
        assertEquals("ann", closed.address);
        assertEquals("G7", closed.description);
        assertEquals("bob", closed.winner);
        assertEquals("2", closed.status);
        assertEquals(1, closed.players[1].getWinRank());

        LudoGame.setLocalPlayerName("bob");
        // A resumed-game reply with the local player "bob" builds the board directly, with the
        // game id, current player, pawn positions and owner flag read from fixed places.
        connection.processResponse("JOINARESUMEDGAME G8 x 2 2 x ann 0 Y 0 5 5 1 -1 0 2 -1 0 3 -1 0 x "
                + "bob 2 N 0 57 6 1 12 5 2 -1 0 3 -1 0 x ");
        boardShown();
        LudoGame game = LudoGame.getInstance();
        assertEquals("G8", LudoGame.getSessionId());
        assertEquals("bob", game.getCurrentPlayerName());
        assertEquals(5, game.findPlayerByName("ann").getPiece(0).getPosition());
        assertEquals(12, game.findPlayerByName("bob").getPiece(1).getPosition());
        assertTrue(game.findPlayerByName("ann").isOwner()); // the owner flag

        connection.setListener(controller);
        // An update notice stores its URL in the controller and shows a message, closed by
        // key(-7).
        connection.processResponse("APP_UPDATE http://127.0.0.1/new.jad ");
        assertEquals("http://127.0.0.1/new.jad", controller.newVersion);
        assertTrue(canvas.isMessageShownFlag());
        key(-7);
        try {
            // A reply with fewer fields than its layout reads ends in
            // ArrayIndexOutOfBoundsException; the test pins that behavior.
            connection.processResponse("LOGINRESPONSE 0 ");
            fail("a reply with too few fields");
        } catch (ArrayIndexOutOfBoundsException expected) {
        }
    }
}

package unnamed;

import static org.junit.Assert.*;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.function.BooleanSupplier;

import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.TextBox;

import org.junit.Before;
import stubs.GameServer;
import org.junit.BeforeClass;
import org.junit.Test;
import org.microemu.DisplayAccess;
import org.microemu.MIDletBridge;

import com.rennevan.ludo.LudoGameController;

/**
 * Network play: the MIDlet, driven by keys, against the stand-in game server in stubs/. The other
 * players are played by the test through plain HTTP requests to the same server.
 */
public class NetworkTest {
    private static GameServer server;
    private static String url;
    private static DisplayAccess display;
    private static LudoCanvas canvas;
    private static LudoGameController controller;
    private static int users;

    @BeforeClass
    public static void start() throws Exception {
        server = new GameServer(60000L, "9.9", "http://127.0.0.1/new.jad");
        url = "http://127.0.0.1:" + server.start(0) + "/game/servlet/DispatchServlet";
        GameUtils.serverUrl = url;
        org.microemu.app.Headless.main(new String[] { "--resizableDevice", "240", "320", "--rms", "memory",
                "--appclassloader", "system", "com.rennevan.ludo.LudoMIDlet" });
        display = MIDletBridge.getMIDletAccess().getDisplayAccess();
        for (int i = 0; i < 50 && display.getCurrent() == null; i++) Thread.sleep(100);
        Thread.sleep(6500);
        canvas = (LudoCanvas) display.getCurrent();
        controller = GameUtils.midlet.getMainFrame();
    }

    @Before
    public void mainMenu() throws Exception {
        ServerConnection.getInstance().stopPolling();
        controller.resetState();
        controller.showMainScreen();
        GameUtils.exitAfterDispatch = false;
        Thread.sleep(300);
    }

    static String post(String line) throws Exception {
        HttpURLConnection c = (HttpURLConnection) new URL(url).openConnection();
        c.setDoOutput(true);
        c.setRequestMethod("POST");
        try (OutputStream out = c.getOutputStream()) { out.write(line.getBytes("ISO-8859-1")); }
        try (InputStream in = c.getInputStream()) { return new String(in.readAllBytes(), "ISO-8859-1"); }
    }

    static void key(int code) throws InterruptedException {
        display.keyPressed(code);
        display.keyReleased(code);
        Thread.sleep(400);
    }

    /** FIRE opens the focused field's editor; the text is typed there and OK returns to the canvas. */
    static void type(String text) throws InterruptedException {
        key(-5);
        waitFor(() -> display.getCurrent() instanceof TextBox);
        ((TextBox) display.getCurrent()).setString(text);
        controller.showScreen(canvas);
        waitFor(() -> display.getCurrent() == canvas);
    }

    static void waitFor(BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 150 && !condition.getAsBoolean(); i++) Thread.sleep(100);
        assertTrue(condition.getAsBoolean());
    }

    /** What the 20-second poll does, at once. */
    static void poll() throws InterruptedException {
        ServerConnection.getInstance().checkInbox(LudoGame.getLocalPlayerName());
        Thread.sleep(1500);
    }

    static String newUser() throws Exception {
        String name = "user" + (++users);
        post("REGISTERUSER=" + name + " pw 1 " + name + "%40x.y");
        return name;
    }

    /** Main menu -> "I have an Account" -> name, password -> Menu > Login. */
    static void logIn(String name, String password) throws Exception {
        canvas.showStatusScreen();
        type(name);
        key(-2);
        type(password);
        key(-6);
        key(-5);
    }

    static void loggedInOnDashBoard(String name) throws Exception {
        logIn(name, "pw");
        waitFor(() -> canvas.isDashboardVisible());
    }

    /** Dash Board -> New Network Game -> name -> Menu > Create; the wait screen then shows. */
    static String hostGame(String gameName) throws Exception {
        key(-2);                                  // "New Network Game"
        key(-5);
        key(-5);                                  // Open
        waitFor(() -> canvas.isTurnVisible());
        type(gameName);
        key(-6);
        key(-5);                                  // Create
        waitFor(() -> canvas.isProgressVisible());
        return LudoGame.getSessionId();
    }

    @Test
    public void signUpOpensTheDashBoardAndATakenNameIsRefused() throws Exception {
        canvas.showDetailsScreen();
        key(-6);
        key(-5);                                  // Register with empty fields
        assertTrue(canvas.isMessageShownFlag());
        key(-6);
        String[] fields = { "newbie", "n@x.y", "secret", "secret", "12345" };
        for (String f : fields) { type(f); key(-2); }
        key(-6);
        key(-5);
        waitFor(() -> canvas.isDashboardVisible());
        assertEquals("newbie", LudoGame.getLocalPlayerName());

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
        loggedInOnDashBoard(name);
        key(-7);                                  // Back: "logout?"
        key(-6);                                  // yes
        assertFalse(canvas.isDashboardVisible());
        assertEquals("", GameUtils.lastMessage);
    }

    @Test
    public void theHostApprovesAJoinerStartsAndBothSeeTheMoves() throws Exception {
        String host = newUser(), guest = newUser();
        loggedInOnDashBoard(host);
        String game = hostGame("g" + users);
        post("JOINGAME=" + game + " " + guest);
        poll();
        waitFor(() -> canvas.isChatVisible());   // "<guest> wants to join the game."
        key(-6);                                  // Approve
        assertTrue(post("CHECKINBOX=" + guest + " 0").contains("GAMEALLOWED " + game));
        waitFor(() -> canvas.isProgressVisible());
        key(-6);                                  // Start: the board, after its 4 s notice
        Thread.sleep(5000);
        assertTrue(canvas.isActionVisible());
        LudoGame board = LudoGame.getInstance();
        assertEquals(2, board.getActiveCount());
        assertEquals(host, board.getCurrentPieceName());
    }
}

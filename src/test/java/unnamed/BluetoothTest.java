package unnamed;

import static org.junit.Assert.*;
import static unnamed.Midlet.*;



import org.junit.AfterClass;
import org.junit.FixMethodOrder;
import org.junit.runners.MethodSorters;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * Bluetooth play on BlueCove's emulated stack. The MIDlet is one phone, on the JVM's stack; the
 * test thread is the other phone, on a stack of its own, speaking the game's L2CAP messages.
 */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class BluetoothTest {

    private static String[] radio;
    private static Process phone;
    private static java.io.PrintWriter toPhone;
    private static final java.util.concurrent.BlockingQueue<String> fromPhone = new java.util.concurrent.LinkedBlockingQueue<>();

    @BeforeClass
    public static void start() throws Exception {
        int port;
        try (java.net.ServerSocket free = new java.net.ServerSocket(0)) { port = free.getLocalPort(); }
        String[] radio = { "-Dbluecove.stack=emulator", "-Dbluecove.emu.rmiRegistryHost=localhost",
                "-Dbluecove.emu.rmiRegistryPort=" + port, "-Djava.rmi.server.hostname=127.0.0.1" };
        for (String p : radio) System.setProperty(p.substring(2, p.indexOf('=')), p.substring(p.indexOf('=') + 1));
        System.setProperty("bluecove.emulator.properties", "src/test/resources/bluecove.emulator.properties");
        com.intel.bluetooth.emu.EmuServer.main(new String[] { "--port", String.valueOf(port) });
        Midlet.start();
        BluetoothTest.radio = radio;
    }

    /** The other phone, in a JVM of its own. The emulator keeps a phone's links after its JVM ends, so one phone serves both tests, the joining one first. */
    private static void startPhone() throws Exception {
        java.util.List<String> command = new java.util.ArrayList<>(java.util.List.of("java"));
        command.addAll(java.util.List.of(radio));
        command.addAll(java.util.List.of("-cp", System.getProperty("java.class.path"), "unnamed.OtherPhone"));
        phone = new ProcessBuilder(command).redirectError(ProcessBuilder.Redirect.INHERIT).start();
        toPhone = new java.io.PrintWriter(phone.getOutputStream(), true);
        java.io.BufferedReader answers = new java.io.BufferedReader(new java.io.InputStreamReader(phone.getInputStream()));
        Thread reader = new Thread(() -> {
            try {
                for (String line; (line = answers.readLine()) != null; ) fromPhone.add(line);
            } catch (java.io.IOException e) {
            }
        });
        reader.setDaemon(true);
        reader.start();
    }

    @AfterClass
    public static void stopPhone() {
        phone.destroy();
    }

    /** Sends a command to the other phone and returns its answer line. */
    static String phone(String command) throws Exception {
        toPhone.println(command);
        return answer();
    }

    /** The guest polls for missed messages every 15 s, so a poll may come first. */
    static String receiveAfterPolls() throws Exception {
        String got = phone("receive");
        for (int i = 0; i < 3 && got.startsWith("got INBOX="); i++) got = phone("receive");
        return got;
    }

    static String answer() throws InterruptedException {
        return fromPhone.poll(30, java.util.concurrent.TimeUnit.SECONDS);
    }

    @Before
    public void bluetoothMenu() throws Exception {
        if (phone == null) startPhone();
        BluetoothServer.getInstance().shutdown();   // a game hosted before is over
        controller.resetState();
        controller.showMainScreen();
        GameUtils.exitAfterDispatch = true;         // main menu -> "Bluetooth Game"
        canvas.showStatusScreen();
        type("alice");
        key(-6);
        key(-5);                                    // Login: the name is enough
        waitFor(() -> canvas.isReplayVisible());
    }

    @Test
    public void bHostListsItsGameApprovesTheGuestAndTheyPlay() throws Exception {
        key(-1);                                    // up from "Available Bluetooth Games"
        key(-5);
        key(-5);                                    // Open "New Bluetooth Game"
        waitFor(() -> canvas.isTurnVisible());
        type("btgame");
        key(-6);
        key(-5);                                    // Create
        waitFor(() -> canvas.isProgressVisible());

        assertEquals("done join", phone("join"));
        phone("send GETAVAILABLEGAMES=bob");
        String list = phone("receive");
        assertTrue(list, list.startsWith("got GETAVAILABLEGAMES 1 game= 0 btgame alice 1 "));
        assertTrue(list, list.endsWith(" 1 alice 2 Y 1 "));
        phone("send JOINGAME=0 bob");
        waitFor(() -> canvas.isChatVisible());     // "bob wants to join the game."
        key(-6);                                    // Approve
        assertEquals("got GAMEALLOWED 0 0 2 alice 0 bob 2 ", phone("receive"));
        waitFor(() -> canvas.isProgressVisible());
        key(-6);                                    // Start
        waitFor(() -> canvas.isActionVisible());
        Thread.sleep(5000);
        LudoGame board = LudoGame.getInstance();
        assertEquals(2, board.getActiveCount());

        phone("send POSTSCORE=0 bob 1 6");
        assertEquals("got POSTSCORE 0 bob 1 6 3 ", phone("receive")); // relayed to every guest, numbered
        phone("send GAMESTATEUPDATED=0 bob 0 6 0 -1 -1 -1 -1");
        waitFor(() -> board.findPlayerByName("bob").getPiece(0).getPosition() == 0);
    }

    /** From the Bluetooth menu: search, pair with the other phone, join its game and see the board. */
    static LudoGame joinCarolsGame() throws Exception {
        key(-5);
        key(-5);
        waitFor(() -> canvas.isToolbarVisible());  // the device list
        key(-5);
        key(-5);                                    // Open: pair with the highlighted device
        assertEquals("done host", answer());
        assertEquals("got GETAVAILABLEGAMES=alice", phone("receive"));
        phone("send GETAVAILABLEGAMES 1 game= 0 duel carol 1 today 1 carol 1 Y 1 ");
        waitFor(() -> canvas.isDashboardVisible()); // "0-duel (1/4)"
        key(-6);
        key(-5);                                    // Join
        assertEquals("got JOINGAME=0 alice", phone("receive"));
        phone("send GAMEALLOWED 0 0 1 carol 3 alice 2 ");
        waitFor(() -> canvas.isActionVisible());
        Thread.sleep(5000);
        return LudoGame.getInstance();
    }

    @Test
    public void aGuestFindsNoGameThenJoinsTheHostsGameLeavesAndJoinsAgain() throws Exception {
        key(-2);
        key(-5);
        key(-5);                                    // Open "Available Bluetooth Games"
        waitFor(() -> canvas.isMessageShownFlag()); // no phone offers a game yet
        key(-6);

        assertEquals("ready", phone("host"));
        bluetoothMenu();                            // the menu keeps its highlighted row
        joinCarolsGame();
        key(-7);                                    // the start hint
        key(-7);                                    // Quit, and confirm: alice leaves
        key(-6);
        assertEquals("got USERLEFT=alice 0 ", receiveAfterPolls());
        waitFor(() -> canvas.isReplayVisible());    // the Bluetooth menu
        assertEquals("ready", phone("host"));       // carol keeps the old link and hosts again
        LudoGame board = joinCarolsGame();          // a new search finds her game
        assertEquals("carol", board.getOwnerName());
        assertEquals(3, board.findPlayerByName("alice").getColorIndex());
        phone("send GAMESTATEUPDATED 0 carol 0 6 0 -1 -1 -1 -1 3 ");
        waitFor(() -> board.findPlayerByName("carol").getPiece(0).getPosition() == 0);
        assertEquals("alice", board.getCurrentPlayerName());
        key(-7);                                    // the start hint and "Its your turn now."
        key(-6);                                    // Game Status, Help, How to Play, Reconcile
        key(-2);
        key(-2);
        key(-2);
        key(-5);
        assertEquals("got RECONCILE=alice 0 ", receiveAfterPolls());
        phone("send PROCESSGAMERECONCILE 2 1 carol 1 y 0 10 5 1 -1 0 2 -1 0 3 -1 0 "
                + "alice 3 n 0 -1 0 1 -1 0 2 -1 0 3 -1 0 4 ");
        waitFor(() -> board.findPlayerByName("carol").getPiece(0).getPosition() == 10);
        assertEquals("carol", board.getCurrentPlayerName());
        phone("send GAMECLOSED carol 0 5 ");         // the owner ends the game
        waitFor(() -> !BluetoothManager.getInstance().connected);
        Thread.sleep(4000);
        assertTrue(canvas.isMessageShownFlag());    // "This game has been terminated."
        assertTrue(canvas.isReplayVisible());       // over the Bluetooth menu
        key(-6);
        phone("close");
    }
}

/*
 * Runs the Bluetooth host side of a game. startServer clears the shared player list and starts a
 * thread that makes the device discoverable, opens an L2CAP notifier and accepts links until
 * shutdown sets the stop flag. Each accepted link either revives a listed GameConnection whose
 * name and id match the caller, becomes a new registered GameConnection with its own thread, or in
 * mode 2 is refused with a numbered message. queueAndSend numbers outgoing text and keeps it in
 * the connection's inbox so flushQueue can resend it, while sendMessage and readMessage do the raw
 * L2CAP transfer.
 */
package unnamed;

import java.io.IOException;
import java.util.Vector;

import javax.bluetooth.BluetoothStateException;
import javax.bluetooth.DiscoveryAgent;
import javax.bluetooth.L2CAPConnection;
import javax.bluetooth.L2CAPConnectionNotifier;
import javax.bluetooth.LocalDevice;
import javax.bluetooth.RemoteDevice;
import javax.bluetooth.UUID;
import javax.microedition.io.Connection;
import javax.microedition.io.Connector;

public final class BluetoothServer implements Runnable {
    private LocalDevice localDevice;
    /**
     * Holds the L2CAPConnectionNotifier opened in run; shutdown closes it to end the accept loop.
     */
    private Connection serverConnection;
    /**
     * Written by shutdown and read by the accept loop between accepts; once true the loop ends
     * after the current acceptAndOpen returns.
     */
    private boolean stopped;
    private Thread acceptThread;
    /**
     * Shared by every connection of the host: filled by handleConnection, searched there for
     * reconnects, emptied by startServer and shrunk through removeConnection.
     */
    public static Vector connectedPlayers;
    private UUID serviceUuid;
    public static BluetoothServer instance;
    /**
     * Set by startNewGame and sent as the second field after "game=" in getAvailableGamesMessage.
     */
    private String playerName;

    static {
        connectedPlayers = new Vector();
    }

    private BluetoothServer() {
        this.serviceUuid = new UUID("739f79a68d64c1093b820e674510b90a", false);
        this.playerName = "";
    }

    /**
     * Creates the server on the first call; later calls return the same object.
     */
    public static BluetoothServer getInstance() {
        if (instance == null) {
            instance = new BluetoothServer();
        }
        return instance;
    }

    /**
     * The list is cleared before the thread starts, so players from an earlier run can't be
     * matched as reconnects.
     */
    public final void startServer() {
        connectedPlayers.removeAllElements();
        GameMessenger.getInstance().isServer = true;
        acceptThread = new Thread(this);
        acceptThread.start();
    }

    @Override
    public final void run() {
        boolean opened = false;
        try {
            this.localDevice = LocalDevice.getLocalDevice();
            // General inquiry access, so devices doing a normal inquiry can see this one while the
            // service is open.
            this.localDevice.setDiscoverable(DiscoveryAgent.GIAC);

            StringBuffer sb = new StringBuffer();
            sb.append("btl2cap://");
            sb.append("localhost");
            sb.append(':');
            sb.append(this.serviceUuid.toString());
            sb.append(";authorize=false");
            // the L2CAP default MTU; without it an emulated stack leaves the accepted
            // connections' transmit MTU at -1 and sendMessage drops every message
            sb.append(";TransmitMTU=672");
            String str = sb.toString();

            this.serverConnection = Connector.open(str);
            opened = true;
        } catch (Exception e) {
        }

        // Any failure, from getting the local device to opening the URL, leaves opened false and
        // ends the thread with no error shown and nothing accepting.
        if (!opened) {
            return;
        }

        while (!this.stopped) {
            L2CAPConnection acceptAndOpen;
            try {
                // Blocks until a client connects; an IOException becomes null and the loop tries
                // again while stopped is false.
                acceptAndOpen = ((L2CAPConnectionNotifier) this.serverConnection).acceptAndOpen();
            } catch (IOException e2) {
                acceptAndOpen = null;
            }
            if (acceptAndOpen != null) {
                handleConnection(acceptAndOpen);
            }
        }
    }

    /**
     * An IOException from getting the remote device or its name ends handling silently, with the
     * link neither registered nor answered.
     */
    private void handleConnection(L2CAPConnection newConn) {
        try {
            RemoteDevice remote = RemoteDevice.getRemoteDevice(newConn);

            // Reconnect check: the caller's friendly name followed by its address is compared with
            // each entry's playerName followed by gameId. Example: name "Ann" and address
            // "001122334455" give "Ann001122334455"; an entry whose fields join to the same text
            // is set to state 2, takes the new link and has its timeout cancelled, and no new
            // thread starts.
            for (int index = 0; index < connectedPlayers.size(); ++index) {
                GameConnection game = (GameConnection) connectedPlayers.elementAt(index);

                StringBuffer nameAddrBuf = new StringBuffer();
                // getFriendlyName(false) lets the stack return a cached name instead of asking the
                // remote device again.
                nameAddrBuf.append(remote.getFriendlyName(false));
                nameAddrBuf.append(remote.getBluetoothAddress());
                String nameAddr = nameAddrBuf.toString();

                StringBuffer gameIdBuf = new StringBuffer();
                gameIdBuf.append(game.playerName);
                gameIdBuf.append(game.gameId);
                String gameId = gameIdBuf.toString();

                if (nameAddr.equals(gameId)) {
                    game.state = 2;
                    game.connection = newConn;
                    game.cancelTimeout();
                    return;
                }
            }

            // In mode 2 the caller is answered with a numbered "GAMENOTALLOWED 0 0 0 " and is
            // neither registered nor started.
            if (GameUtils.getMode() != 2) {
                // A new player is added to connectedPlayers before its thread starts.
                GameConnection conn = new GameConnection(newConn, remote.getFriendlyName(false), remote.getBluetoothAddress());
                connectedPlayers.addElement(conn);
                conn.thread.start();
            } else {
                // This GameConnection only carries the link and counter for queueAndSend; it is
                // not added to the list and its thread is not started.
                GameConnection conn = new GameConnection(newConn, remote.getFriendlyName(false), remote.getBluetoothAddress());
                StringBuffer sb = new StringBuffer();
                sb.append("GAMENOTALLOWED ");
                sb.append("0");
                sb.append(" ");
                sb.append("0");
                sb.append(" ");
                sb.append("0");
                sb.append(" ");
                // queueAndSend appends the next message number, e.g. "GAMENOTALLOWED 0 0 0 1 "
                // when the counter was 0.
                queueAndSend(conn, sb.toString());
            }
        } catch (IOException e) {
        }
    }

    public static void removeConnection(GameConnection gameConnection) {
        connectedPlayers.removeElement(gameConnection);
    }

    /**
     * The counter is incremented before use, so a counter of 4 turns "MOVE 3 " into "MOVE 3 5 ".
     * The numbered text goes into inbox before sending so flushQueue can repeat it; the send
     * result is ignored here.
     */
    public final void queueAndSend(GameConnection gameConnection, String str) {
        gameConnection.messageCount++;

        int messageCount = gameConnection.messageCount;

        StringBuffer sb = new StringBuffer();
        sb.append(str);
        sb.append(messageCount);
        sb.append(' ');
        String numbered = sb.toString();

        gameConnection.inbox.addElement(numbered);
        sendMessage(gameConnection, numbered);
    }

    /**
     * Resends every stored message in order without removing any. Each gets up to three attempts
     * with one-second pauses; if the third fails the rest of the queue is skipped. size is read
     * once, so messages added during a flush wait for the next call. Synchronized so two flushes
     * on this server don't interleave.
     */
    public final synchronized void flushQueue(GameConnection gameConnection) {
        int size = gameConnection.inbox.size();
        for (int index = 0; index < size; ++index) {
            String str = gameConnection.inbox.elementAt(index).toString();
            if (!sendMessage(gameConnection, str)) {
                try {
                    Thread.sleep(1000L);
                } catch (Exception e) {
                }

                if (!sendMessage(gameConnection, str)) {
                    try {
                        Thread.sleep(1000L);
                    } catch (Exception e) {
                    }

                    if (!sendMessage(gameConnection, str)) {
                        return;
                    }
                }
            }
        }
    }

    /**
     * Sets up a host-side game: mode 1, which lets handleConnection accept players, session id
     * "0", game mode 3, active and player counts reset to 0, then the local player added with the
     * given color and true as the third argument.
     */
    public final void startNewGame(String localPlayerName, String playerName, int color) {
        GameUtils.setMode(1);
        this.playerName = playerName;

        String sessionId = "0";

        LudoGame.getInstance();
        LudoGame.setLocalPlayerName(localPlayerName);

        LudoGame.getInstance();
        LudoGame.setGameMode(3);

        LudoGame.getInstance();
        LudoGame.setSessionId(sessionId);

        LudoGame.getInstance().setActiveCount(0);
        LudoGame.getInstance().setPlayerCount(0);

        LudoGame.getInstance().addPlayer(color, localPlayerName, true);
    }

    /**
     * Gives "GETAVAILABLEGAMES 1 game= <session> <playerName> <local name> <mode> <date>
     * <playerCount> ". Then comes "<name> <color> Y " for each of the first playerCount players, with
     * "N " instead of "Y " for a player that is not the owner.
     */
    public final String getAvailableGamesMessage() {
        StringBuffer sb = new StringBuffer();
        sb.append("GETAVAILABLEGAMES");
        sb.append(" ");
        sb.append("1");
        sb.append(" ");
        sb.append("game");
        sb.append("= ");

        LudoGame.getInstance();
        sb.append(LudoGame.getSessionId());
        sb.append(" ");
        sb.append(this.playerName);
        sb.append(" ");

        LudoGame.getInstance();
        sb.append(LudoGame.getLocalPlayerName());
        sb.append(" ");
        sb.append(GameUtils.getMode());
        sb.append(" ");
        sb.append(CreateGameScreen.dateText);
        sb.append(" ");
        // The player count ends the header and also bounds the row loop, so array entries past it
        // are left out.
        sb.append(LudoGame.getInstance().getPlayerCount());
        sb.append(" ");
        String header = sb.toString();

        LudoPlayer[] players = LudoGame.getInstance().getPlayers();
        String rows = "";
        // Example: one owner "Ann" with color index 2 gives the row "Ann 2 Y ".
        for (int index = 0; index < LudoGame.getInstance().getPlayerCount(); ++index) {
            LudoPlayer player = players[index];
            StringBuffer rowBuf = new StringBuffer();
            rowBuf.append(rows);
            rowBuf.append(player.getName());
            rowBuf.append(" ");
            rowBuf.append(player.getColorIndex());
            rowBuf.append(" ");
            String row = rowBuf.toString();
            if (player.isOwner()) {
                StringBuffer yBuf = new StringBuffer();
                yBuf.append(row);
                yBuf.append("Y ");
                rows = yBuf.toString();
            } else {
                StringBuffer nBuf = new StringBuffer();
                nBuf.append(row);
                nBuf.append("N ");
                rows = nBuf.toString();
            }
        }

        StringBuffer outputBuf = new StringBuffer();
        outputBuf.append(header);
        outputBuf.append(rows);
        return outputBuf.toString();
    }

    /**
     * stopped is set before the notifier is closed, so when the blocked acceptAndOpen fails the
     * loop sees the flag and exits, letting the join at the end return.
     */
    public final void shutdown() {
        this.stopped = true;

        int size = connectedPlayers.size();
        for (int index = 0; index < size; ++index) {
            GameConnection gameConnection = (GameConnection) connectedPlayers.elementAt(0);
            gameConnection.stop();
        }

        if (this.localDevice != null) {
            try {
                // Discoverability is turned off before the notifier closes.
                this.localDevice.setDiscoverable(DiscoveryAgent.NOT_DISCOVERABLE);
            } catch (BluetoothStateException be) {
                be.printStackTrace();
            }
        }

        if (this.serverConnection != null) {
            try {
                this.serverConnection.close();
            } catch (IOException ioe) {
                // Silently ignore
            }
        }

        try {
            if (this.acceptThread != null) {
                // Waits for the accept thread to leave run, which depends on the notifier having
                // been closed above.
                this.acceptThread.join();
            }
        } catch (InterruptedException ie) {
            // Silently ignore
        }
    }

    /**
     * Returns false only on IOException. A message longer than the link's transmit MTU is not sent
     * yet still reports true, so queueAndSend and flushQueue count it as delivered; with MTU 672,
     * a 700-byte string is skipped. getBytes uses the platform default encoding, so the check
     * counts bytes, not characters.
     */
    private static boolean sendMessage(GameConnection gameConnection, String str) {
        L2CAPConnection conn = gameConnection.connection;
        try {
            byte[] bytes = str.getBytes();
            int MTU = conn.getTransmitMTU();
            if (bytes.length > MTU) {
                StringBuffer errbuf = new StringBuffer();
                errbuf.append("sendMessage: message too long (");
                errbuf.append(bytes.length);
                errbuf.append(" bytes): ");
                errbuf.append(str);
            } else {
                conn.send(bytes);
                StringBuffer sentbuf = new StringBuffer();
                sentbuf.append("sendMessage: sent ");
                sentbuf.append(str);
                sentbuf.append(", length = ");
                sentbuf.append(bytes.length);
                sentbuf.append(", data = ");
                sentbuf.append(bytes);
                sentbuf.append(", MTU = ");
                sentbuf.append(MTU);
            }
            return true;
        } catch (IOException e) {
            return false;
        }
    }

    /**
     * Pauses 100 ms, then blocks in receive until a packet arrives, reading into a buffer sized to
     * the receive MTU and decoding only the bytes received. On IOException the connection is set
     * to state 0, its timeout starts, and "0" is returned in place of a message, so callers must
     * read "0" as a failed read.
     */
    public final String readMessage(GameConnection gameConnection, int timeout) {
        L2CAPConnection conn = gameConnection.connection;
        try {
            // fixed pause before reading; the timeout argument is not used
            int delay = 100;
            if (delay > 0) {
                try {
                    Thread.sleep(delay);
                } catch (InterruptedException e) {
                }
            }

            int MTU = conn.getReceiveMTU();
            byte[] buf = new byte[MTU];
            int received = conn.receive(buf);
            String message = new String(buf, 0, received);

            StringBuffer rdbuf = new StringBuffer();
            rdbuf.append("readMessage: received ");
            rdbuf.append(message);
            rdbuf.append(", length = ");
            rdbuf.append(received);
            rdbuf.append(", data = ");
            rdbuf.append(buf);
            rdbuf.append(", MTU = ");
            rdbuf.append(MTU);

            return message;
        } catch (IOException ioerr) {
            StringBuffer errbuf = new StringBuffer();
            errbuf.append("readMessage: IOException: ");
            errbuf.append(ioerr.getMessage());
            gameConnection.state = 0;
            gameConnection.startTimeout();
            return "0";
        }
    }
}

package unnamed;

import java.util.Vector;

import javax.bluetooth.L2CAPConnection;

// Reads and dispatches the messages a client sends to the Bluetooth server
public final class ConnectionReader implements Runnable {
    private final BluetoothServer session;


    private L2CAPConnection connection;


    public ConnectionReader(BluetoothServer session, L2CAPConnection connection) {
        this.session = session;
        this.connection = null;

        // The connection is assigned before start(), so run() never sees the null set above.
        Thread read_thread = new Thread(this);
        this.connection = connection;
        read_thread.start();

    }//end ctor

    public final void run() {
        String message;


        while (BluetoothServer.isRunning(this.session)) {
            try {
                // Any exception, including a bad number field, is swallowed and the loop retries
                // while the server runs.
                message = Bluetooth.receiveMessage(connection, 100);

                // A message of "0" ends this reader.
                if (message.equals("0")) break;

                Vector stringTokens;
                if ((stringTokens = MenuBar.split(message, "=", false)) != null && stringTokens.size() > 0) {
                    String request = (String) stringTokens.elementAt(0);

                    if (request.equalsIgnoreCase("GETAVAILABLEGAMES")) {
                        Bluetooth.sendMessage(this.connection, BluetoothServer.buildAvailableGamesRequest(session));
                    } else {
                        GameSession.getInstance().setState(3);
                        // Clients send "COMMAND=args". Every '=' becomes a space so
                        // handleResponse() can split on spaces.
                        message = message.replace('=', ' ');

                        // Updates and scores from a client are relayed to the other clients
                        if (message.startsWith("GAMESTATEUPDATED") || message.startsWith("POSTSCORE")) {
                            // Set before dispatch so the host relays this client's update to all
                            // clients.
                            GameMessenger.getInstance().suppressEcho = true;
                        }
                        //if there is a new message, send it to the messenger to deal with
                        GameMessenger.getInstance().handleResponse(message + " ");
                    }
                }//end if

                Thread.sleep(3000);

            }//end try
            catch (Exception x) {
                // Errors are ignored and reading goes on
            }//end catch()
        }//end while
    }//end run()

}//end class

/*
 * Builds and routes the text messages of a Bluetooth Ludo game and hands received ones to a shared
 * UiActions listener. Each send method writes a command word and space-separated fields. When
 * isServer is set, the text is queued to every connection in BluetoothServer.connectedPlayers;
 * otherwise it goes over the current peer's L2CAP connection. processResponse and
 * processLocalResponse split incoming text and choose a listener call from the first field. The
 * suppressEcho flag links the two sides: received moves and scores are relayed through sendMoves
 * or sendScore, which clear the flag so the relayed copy is not applied again.
 */
package unnamed;

import java.util.Vector;

import javax.bluetooth.L2CAPConnection;
import javax.bluetooth.UUID;

public final class GameMessenger {
    /**
     * A single space ends each outgoing field and is also used to split incoming text. Server
     * messages put it after the command word as well, while client messages put an equals sign
     * there instead.
     */
    private char separator;
    /**
     * Chooses the route for every send method. True broadcasts to all connected players through
     * BluetoothServer, and false sends to BluetoothManager.currentPeer. The constructor sets it to
     * false.
     */
    public boolean isServer;
    /**
     * Shared instance, created on demand by getInstance. The constructor is public, so other
     * instances can still be made.
     */
    private static GameMessenger instance;
    /**
     * Receives every dispatched response. Most send methods overwrite it with their argument, even
     * when that is null; leaveGame and cancelJoinRequest keep the old one on null. Both response
     * handlers call getItems on it before anything else, so it must be set before any message is
     * handled.
     */
    public UiActions listener;
    //when set, a received update is relayed to the clients and the relayed copy is not processed again
    public boolean suppressEcho;


    /**
     * Creates the instance on the first call and returns that same one on every later call.
     */
    public static GameMessenger getInstance() {
        if (instance == null) {
            instance = new GameMessenger();
        }
        return instance;
    }

    /**
     * Starts in client mode, with echo relaying off and a space as separator.
     */
    public GameMessenger() {
        new UUID(0x0003);
        new UUID(0x0100);
        isServer = false;
        separator = ' ';
        suppressEcho = false;
    }

    /**
     * Fields after the command: sessionId, playerName, scoreIndex and roll, each followed by the
     * separator. The listener is replaced even when null is passed. A client needs
     * manager.currentPeer to be set.
     */
    public final void sendScore(String sessionId, String playerName, int scoreIndex, int roll, UiActions listener) {
        StringBuffer message = new StringBuffer();
        // The command word ends in a space on the server and in '=' on a client. For example, a
        // server score for session s1, player P1, index 2 and roll 6 reads "POSTSCORE s1 P1 2 6 ",
        // with a trailing space.
        if (isServer) {
            message.append("POSTSCORE ");
        } else {
            message.append("POSTSCORE=");
        }
        message.append(sessionId).append(separator);
        message.append(playerName).append(separator);
        message.append(scoreIndex).append(separator);
        message.append(roll).append(separator);
        this.listener = listener;
        // When connectedPlayers is null on a server, neither branch runs and nothing is sent.
        // Otherwise each connected player gets its own queued copy of the same text.
        if (isServer && BluetoothServer.connectedPlayers != null) {
            for (int u = 0; u < BluetoothServer.connectedPlayers.size(); u++) {
                GameConnection playerConnection = (GameConnection) BluetoothServer.connectedPlayers.elementAt(u);
                    BluetoothServer.getInstance().queueAndSend(playerConnection, message.toString());
            }
        } else if (!isServer) {
            BluetoothManager manager = BluetoothManager.getInstance();
            BtServiceInfo peer = manager.currentPeer;
            L2CAPConnection clientConnection = (L2CAPConnection) peer.connection;
            manager.sendMessage(clientConnection, message.toString());
        }
    }

    /**
     * Announces that a game has ended, with the date text and game name as fields. Receivers
     * handle GAMECLOSED by calling hideMenu. The listener is replaced even when null is passed.
     */
    public final void closeGame(String dateText,String gameName, UiActions listener){
        StringBuffer message = new StringBuffer();
        if (isServer) {
            message.append("GAMECLOSED ");
        } else {
            message.append("GAMECLOSED=");
        }
        message.append(dateText).append(separator);
        message.append(gameName).append(separator);
        this.listener = listener;
        if (isServer && BluetoothServer.connectedPlayers != null) {
            for (int u = 0; u < BluetoothServer.connectedPlayers.size(); u++) {
                GameConnection playerConnection = (GameConnection) BluetoothServer.connectedPlayers.elementAt(u);

                BluetoothServer.getInstance().queueAndSend(playerConnection, message.toString());
            }
        } else if (!isServer) {
            BluetoothManager manager = BluetoothManager.getInstance();
            BtServiceInfo peer = manager.currentPeer;
            L2CAPConnection clientConnection = (L2CAPConnection) peer.connection;
            manager.sendMessage(clientConnection, message.toString());
        }
    }

    /**
     * Announces that a player left a game. Unlike sendScore, a null listener leaves the current
     * one in place. processResponse calls this when it receives USERLEFT, so a server forwards a
     * client's departure to all connected players.
     */
    public final void leaveGame(String gamedate, String playerName, UiActions listener) {
        StringBuffer message = new StringBuffer();
        if (isServer) {
            message.append("USERLEFT ");
        } else {
            message.append("USERLEFT=");
        }
        message.append(gamedate).append(separator);
        message.append(playerName).append(separator);
        if(listener!=null){
            this.listener = listener;            
        }
        if (isServer && BluetoothServer.connectedPlayers != null) {
            for (int u = 0; u < BluetoothServer.connectedPlayers.size(); u++) {
                GameConnection playerConnection = (GameConnection) BluetoothServer.connectedPlayers.elementAt(u);

                BluetoothServer.getInstance().queueAndSend(playerConnection, message.toString());
            }
        } else if (!isServer) {
            BluetoothManager manager = BluetoothManager.getInstance();
            BtServiceInfo peer = manager.currentPeer;
            L2CAPConnection clientConnection = (L2CAPConnection) peer.connection;
            manager.sendMessage(clientConnection, message.toString());
        }
    }

    /**
     * Always uses a space after the command word, whatever the role, and handles the message
     * locally as well as sending it. processResponse runs first with no connection. A server then
     * broadcasts the text, while a client passes it to processLocalResponse and sends nothing. The
     * listener is not changed here.
     */
    public final void sendKickOutResponse(String date, String from) {
        StringBuffer message = new StringBuffer();
        message.append("KICKOUTRESPONSE ");
        message.append(date).append(separator);
        message.append(from).append(separator);


        processResponse(message.toString(), null);
        if (isServer && BluetoothServer.connectedPlayers != null) {
            for (int u = 0; u < BluetoothServer.connectedPlayers.size(); u++) {
                GameConnection playerConnection = (GameConnection) BluetoothServer.connectedPlayers.elementAt(u);

                BluetoothServer.getInstance().queueAndSend(playerConnection, message.toString());
            }
        } else if (!isServer) {
            processLocalResponse(message.toString());
        }
    }

    /**
     * Sends one move as GAMESTATEUPDATED with nine fields: date, teamCode, from, to, upFlag, next,
     * killCount, killedOne and turnNo. The listener is replaced even when null is passed.
     */
    public final void sendMoves(String date, String teamCode, int from, int to, int upFlag, int next, int killCount, int killedOne, int turnNo, UiActions listener) {
        StringBuffer message = new StringBuffer();
        if (isServer) {
            message.append("GAMESTATEUPDATED ");
        } else {
            message.append("GAMESTATEUPDATED=");
        }
        message.append(date).append(separator);
        message.append(teamCode).append(separator);
        message.append(from).append(separator);
        message.append(to).append(separator);
        message.append(upFlag).append(separator);
        message.append(next).append(separator);
        message.append(killCount).append(separator);
        message.append(killedOne).append(separator);
        message.append(turnNo).append(separator);
        this.listener = listener;
        String msgStr = message.toString();
        // A server applies its own move through processResponse before broadcasting it. When
        // suppressEcho is set, the move came in through processResponse and was already applied,
        // so the local handling is skipped and the flag is cleared; only one call is skipped this
        // way.
        if (isServer) {
            if (suppressEcho) {
                suppressEcho = false;
            } else {
                processResponse(msgStr, null);
            }
        }
        if (isServer && BluetoothServer.connectedPlayers != null) {
            for (int u = 0; u < BluetoothServer.connectedPlayers.size(); u++) {
                GameConnection playerConnection = (GameConnection) BluetoothServer.connectedPlayers.elementAt(u);

                BluetoothServer.getInstance().queueAndSend(playerConnection, message.toString());
            }
        } else if (!isServer) {
            BluetoothManager manager = BluetoothManager.getInstance();
            BtServiceInfo peer = manager.currentPeer;
            L2CAPConnection clientConnection = (L2CAPConnection) peer.connection;
            manager.sendMessage(clientConnection, message.toString());
        }
    }


    /**
     * Builds JOINGAME=, the date, a separator and the sender, with no trailing separator. It
     * always goes to currentPeer, whatever isServer says. processResponse hands both fields and
     * the sending connection to showChoice.
     */
    public final void sendJoinGame(String date, String from, UiActions listener) {
        StringBuffer message = new StringBuffer();
        message.append("JOINGAME=");
        message.append(date).append(separator);
        message.append(from);
        this.listener = listener;
        BluetoothManager manager = BluetoothManager.getInstance();
        manager.sendMessage((L2CAPConnection) manager.currentPeer.connection, message.toString());
    }

    /**
     * Sends only to the given client: it queues GAMENOTALLOWED with date, sender and reason, then
     * stops that connection. Receivers need at least four fields and then call showMain.
     */
    public final void rejectPlayer(String date, String from, String reason, UiActions listener, GameConnection client) {
        StringBuffer message = new StringBuffer();
        message.append("GAMENOTALLOWED ").append(date).append(separator);
        message.append(from).append(separator);
        message.append(reason).append(separator);
        this.listener = listener;
        GameConnection playerConnection = client;
        BluetoothServer.getInstance().queueAndSend(playerConnection, message.toString());
        playerConnection.stop();
    }

    /**
     * Layout: date, 0, gameType, from, then one color-index/name pair per player starting at index
     * 1. For example, playerCount 3 adds two pairs. Nothing is sent on a client.
     */
    public final void sendGameAllowed(String date, String from, int gameType, UiActions listener) {
        StringBuffer message = new StringBuffer();
        message.append("GAMEALLOWED ");
        message.append(date).append(separator);
        message.append(0).append(separator);
        message.append(gameType + "").append(separator);
        message.append(from).append(separator);
        LudoPlayer[] listOfPlayers = LudoGame.getInstance().getPlayers();
        // Starts at index 1, so element 0 of getPlayers is not listed. The bound comes from
        // getPlayerCount, not from the array length.
        for (int k = 1; k < LudoGame.getInstance().getPlayerCount(); k++) {
            LudoPlayer player = listOfPlayers[k];
            message.append(player.getColorIndex() + "").append(separator);
            message.append(player.getName()).append(separator);
        }
        this.listener = listener;
        if (isServer && BluetoothServer.connectedPlayers != null) {
            for (int u = 0; u < BluetoothServer.connectedPlayers.size(); u++) {
                GameConnection playerConnection = (GameConnection) BluetoothServer.connectedPlayers.elementAt(u);

                BluetoothServer.getInstance().queueAndSend(playerConnection, message.toString());

            }
        }
    }

    /**
     * Broadcasts a message the caller has already built, then also passes it to processResponse
     * with no connection. On a client this only replaces the listener.
     */
    public final void sendReconcile(StringBuffer message, UiActions listener) {
        this.listener = listener;
        if (isServer && BluetoothServer.connectedPlayers != null) {
            for (int u = 0; u < BluetoothServer.connectedPlayers.size(); u++) {
                GameConnection playerConnection = (GameConnection) BluetoothServer.connectedPlayers.elementAt(u);

                BluetoothServer.getInstance().queueAndSend(playerConnection, message.toString());

            }

            processResponse(message.toString(), null);
        }

    }

    /**
     * Handles a message received by the server, or one built locally; gc is the sending connection
     * and is used only for JOINGAME. The first field, compared without regard to case, selects the
     * listener call, and unknown commands are ignored.
     */
    public final void processResponse(String response, GameConnection gc) {
		String ceName;//current element name
		Vector message = SoftKeyBar.split(response, separator + "", false);
		if (message.size() == 0) {
			return;
		}
		ceName = (String)message.elementAt(0);		
		// A command found in the listener's items counts as a cancelled request. That single entry
		// is removed and this message is dropped, so the next message with the same command is
		// handled normally.
		if (listener.getItems() != null && listener.getItems().size() > 0 && listener.getItems().contains(ceName)) {
			ServiceRegistry.getInstance();
			ServiceRegistry.getPlatform();
			new StringBuffer().append("Ignoring response of cancelled request ").append(ceName).toString();
			listener.getItems().removeElement(ceName);
			ServiceRegistry.getInstance();
			ServiceRegistry.getPlatform();
			new StringBuffer().append("Canceled request size ").append(listener.getItems().size()).toString();
			return;
		}

		if (ceName.equalsIgnoreCase("500")) {
			listener.showLoading();
		} else if (ceName.equalsIgnoreCase("PROCESSGAMERECONCILE")) {
			listener.showOptions(message);
		} else if (ceName.equalsIgnoreCase("RECONCILE")) {
			listener.showRules();
		} else if (ceName.equalsIgnoreCase("INBOX")) {
			// nothing to do
		} else if (ceName.equalsIgnoreCase("GAMESTATEUPDATED")) {
			// Needs at least ten fields, with fields 3 through 9 numeric; otherwise the update is
			// ignored before any parse can throw.
			if (!hasIntFields(message, 3, 9)) {
				return;
			}
			String dieValue = (String) message.elementAt(9);
			int next = Integer.parseInt(dieValue);
			// The last field decides whose turn follows. -1 moves on through nextPlayerIndex from
			// the current color, and any other value keeps the current color. For example, a
			// received turnNo of 4 passes getCurrentColor as next.
			if (next == -1) {
				next = LudoGame.getInstance().nextPlayerIndex(LudoGame.getInstance().getCurrentColor());
			} else {
				next = LudoGame.getInstance().getCurrentColor();
			}

			// Passes fields 2 to 8, teamCode through killedOne, in order; field 1, the date, is
			// not used here.
			listener.drawText((String) message.elementAt(2),Integer.parseInt((String) message.elementAt(3)),Integer.parseInt((String) message.elementAt(4)),Integer.parseInt((String) message.elementAt(5)),Integer.parseInt((String) message.elementAt(6)),Integer.parseInt((String) message.elementAt(7)),Integer.parseInt((String) message.elementAt(8)),next);

			// Relay: sendMoves clears suppressEcho, so this copy is not applied twice.
			if (suppressEcho) {
				// Relays the raw field 9 rather than the computed next, so each receiver makes its
				// own turn choice.
				sendMoves((String) message.elementAt(1),(String) message.elementAt(2),Integer.parseInt((String) message.elementAt(3)), Integer.parseInt((String) message.elementAt(4)), Integer.parseInt((String) message.elementAt(5)),Integer.parseInt((String) message.elementAt(6)), Integer.parseInt((String) message.elementAt(7)), Integer.parseInt((String) message.elementAt(8)), Integer.parseInt((String) message.elementAt(9)), listener);
			}

		} else if (ceName.equalsIgnoreCase("USERLEFT")) {
			// Needs a name in field 2. The notice is shown and then sent on through leaveGame,
			// which keeps the current listener.
			if (message.size() > 2 && message.elementAt(2).toString() != null) {
				listener.showDialog(message.elementAt(1).toString(), message.elementAt(2).toString());
				leaveGame(message.elementAt(1).toString(), message.elementAt(2).toString(), listener);
			}
		} else if (ceName.equalsIgnoreCase("POSTSCORE")) {
			// Scores named after the local player are skipped, comparing without regard to case;
			// fields 3 and 4 must be numeric.
			if (hasIntFields(message, 3, 4) && !message.elementAt(2).toString().equalsIgnoreCase(LudoGame.getInstance().getLocalPlayerName())) {
				listener.moveTo2(Integer.parseInt((String)message.elementAt(3)), Integer.parseInt((String) message.elementAt(4)));
				// The flag is cleared before sendScore, so each received score is relayed at most
				// once.
				if (suppressEcho) {
					suppressEcho = false;
					sendScore((String) message.elementAt(1),(String) message.elementAt(2),Integer.parseInt((String) message.elementAt(3)), Integer.parseInt((String) message.elementAt(4)), listener);
				}
			}
		} else if (ceName.equalsIgnoreCase("NEWGAMESTARTED")) {
			// Needs at least four fields, with field 3 numeric.
			if (!hasIntFields(message, 3, 3)) {
				return;
			}
			listener.showConfirm((String)message.elementAt(1),(String) message.elementAt(2),Integer.parseInt((String) message.elementAt(3)));
		} else if (ceName.equalsIgnoreCase("GAMEALLOWED")) {
			// The whole split message, command word included, goes to showPlayers without a size
			// check.
			listener.showPlayers(message);
		} else if (ceName.equalsIgnoreCase("GAMENOTALLOWED")) {
			// Fields 1 to 3 must exist, but only showMain is called.
			if (message.size() < 4) {
				return;
			}
			message.elementAt(1);
			message.elementAt(2);
			message.elementAt(3);
			listener.showMain();
		} else if (ceName.equalsIgnoreCase("JOINGAME")) {
			if (message.size() < 3) {
				return;
			}
			listener.showChoice((String) message.elementAt(1),(String) message.elementAt(2), gc);
		} else if (ceName.equalsIgnoreCase("KICKOUTRESPONSE")) {
			if (message.size() < 3) {
				return;
			}
			message.elementAt(1).toString();
			// Only field 2, the sender, is shown, through showTitle.
			listener.showTitle(message.elementAt(2).toString());
		} else if (ceName.equalsIgnoreCase("GAMECLOSED")) {
			listener.hideMenu();
		}
    }

    /**
     * Handles a message received by a client. Unlike processResponse, it drops the last split
     * element before dispatch and never relays. It also handles GETAVAILABLEGAMES and
     * PARTICIPENT_LEFT.
     */
    public final void processLocalResponse(String response) {
		String ceName;//current element name
		Vector message = SoftKeyBar.split(response, separator + "", false);
		if (message.size() == 0) {
			return;
		}
		ceName = (String)message.elementAt(0);
        // The removal happens before the field checks, so every size test counts one element
        // fewer. For example, GAMESTATEUPDATED needs eleven split elements here to keep indices 3
        // to 9.
        message.removeElementAt(message.size() - 1);

		if (listener.getItems() != null && listener.getItems().size() > 0 && listener.getItems().contains(ceName)) {
			ServiceRegistry.getInstance();
			ServiceRegistry.getPlatform();
			new StringBuffer().append("Ignoring response of cancelled request ").append(ceName).toString();
			listener.getItems().removeElement(ceName);
			ServiceRegistry.getInstance();
			ServiceRegistry.getPlatform();
			new StringBuffer().append("Canceled request size ").append(listener.getItems().size()).toString();
			return;
		}
		if (ceName.equalsIgnoreCase("500")) {
			listener.showLoading();
		} else if (ceName.equalsIgnoreCase("GAMESTATEUPDATED")) {
			if (!hasIntFields(message, 3, 9)) {
				return;
			}
			String dieValue = (String) message.elementAt(9);
			int next = Integer.parseInt(dieValue);
			if (next == -1) {
				next = LudoGame.getInstance().nextPlayerIndex(LudoGame.getInstance().getCurrentColor());
			} else {
				next = LudoGame.getInstance().getCurrentColor();
			}


			listener.drawText((String) message.elementAt(2),Integer.parseInt((String) message.elementAt(3)),Integer.parseInt((String) message.elementAt(4)),Integer.parseInt((String) message.elementAt(5)),Integer.parseInt((String) message.elementAt(6)),Integer.parseInt((String) message.elementAt(7)),Integer.parseInt((String) message.elementAt(8)),next);
		} else if (ceName.equalsIgnoreCase("POSTSCORE")) {
			if (hasIntFields(message, 3, 4) && !message.elementAt(2).toString().equalsIgnoreCase(LudoGame.getInstance().getLocalPlayerName())) {
				listener.moveTo2(Integer.parseInt((String)message.elementAt(3)), Integer.parseInt((String) message.elementAt(4)));
			}
		} else if (ceName.equalsIgnoreCase("NEWGAMESTARTED")) {
			if (!hasIntFields(message, 3, 3)) {
				return;
			}
			listener.showConfirm((String)message.elementAt(1),(String) message.elementAt(2),Integer.parseInt((String) message.elementAt(3)));
		} else if (ceName.equalsIgnoreCase("GETAVAILABLEGAMES")) {
			// The command word is removed, so showList receives only the listed entries.
			message.removeElementAt(0);
			listener.showList(message);
		} else if (ceName.equalsIgnoreCase("GAMEALLOWED")) {
			// Shown only when the local player's name appears anywhere in the raw text, as a plain
			// substring.
			if (response.indexOf(LudoGame.getInstance().getLocalPlayerName()) != -1) {
				listener.showPlayers(message);
			}
		} else if (ceName.equalsIgnoreCase("GAMENOTALLOWED")) {
			if (message.size() < 4) {
				return;
			}
			message.elementAt(1);
			message.elementAt(2);
			message.elementAt(3);
			listener.showMain();
		} else if (ceName.equalsIgnoreCase("JOINGAME")) {
			if (message.size() < 3) {
				return;
			}
			// No sending connection is known on this side, so null is passed.
			listener.showChoice((String) message.elementAt(1),(String) message.elementAt(2), null);
		} else if (ceName.equalsIgnoreCase("KICKOUTRESPONSE")) {
			if (message.size() < 3) {
				return;
			}
			message.elementAt(1).toString();
			listener.showTitle(message.elementAt(2).toString());
		} else if (ceName.equalsIgnoreCase("GAMECLOSED")) {
			listener.hideMenu();
		} else if (ceName.equalsIgnoreCase("USERLEFT")) {
			// Only shows the notice; unlike processResponse, it does not send it on.
			if (message.size() > 2 && message.elementAt(2).toString() != null) {
				listener.showDialog(message.elementAt(1).toString(), message.elementAt(2).toString());
				
			}
		} else if (ceName.equalsIgnoreCase("PARTICIPENT_LEFT")) {
			// Needs field 1, which is passed to showWarning.
			if (message.size() < 2) {
				return;
			}
			listener.showWarning(message.elementAt(1).toString());
			
		} else if (ceName.equalsIgnoreCase("PROCESSGAMERECONCILE")) {
			// No size check here; the whole trimmed vector goes to showOptions.
			listener.showOptions(message);
		}
	}


    // Returns true if the message has fields up to index last and those from first to last are integers.
    private static boolean hasIntFields(Vector message, int first, int last) {
        // For example, first 3 and last 9 need at least ten elements. Any field in that range that
        // is not an integer gives false instead of an exception.
        if (message.size() <= last) {
            return false;
        }
        for (int i = first; i <= last; i++) {
            try {
                Integer.parseInt((String) message.elementAt(i));
            } catch (NumberFormatException e) {
                return false;
            }
        }
        return true;
    }

    // Sends a reconcile request over the current peer connection.
    public final void cancelJoinRequest(String date, String gameName, UiActions listener) {
        StringBuffer message = new StringBuffer();
        // Writes RECONCILE=, then the date and game name, each followed by a separator. It always
        // goes to currentPeer, whatever isServer says.
        message.append("RECONCILE=");
        message.append(date).append(separator);
        message.append(gameName).append(separator);

        // A null listener keeps the current one, as in leaveGame.
        if(listener!=null){
            this.listener = listener;
        }
        BluetoothManager manager = BluetoothManager.getInstance();
        manager.sendMessage((L2CAPConnection) manager.currentPeer.connection, message.toString());
    }
}

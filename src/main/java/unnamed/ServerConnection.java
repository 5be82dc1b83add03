/*
 * Builds text requests for a networked board game, queues them for a background sender, and hands
 * the server's space-separated replies to a UI callback. Each public request method URL-encodes
 * its string arguments, joins the fields with a single space after a "COMMAND=" prefix, stores the
 * given callback in the shared listener field, and adds the string to requestQueue under its lock.
 * The constructor starts a RequestSender built with this connection, and package-level static
 * accessors expose the queue, the closed flag, the URL and the last request. processResponse
 * treats the first token of a reply as its status and calls one UiActions method for it, so the
 * callback set most recently receives every reply, including replies to earlier requests. Some
 * replies start more work: a SAVEGAME reply makes processGameSave queue the full piece state, and
 * a GAMECLOSED reply stops polling. In game mode 2, startPolling runs a MaintenanceTask every 20
 * seconds until stopPolling or shutdown cancels it.
 */
package unnamed;

import java.io.UnsupportedEncodingException;
import java.util.Timer;
import java.util.TimerTask;
import java.util.Vector;

/// <summary>
/// Class that summarizes all communication with the server.
/// </summary>
public final class ServerConnection {
    /**
     * Created lazily by getInstance. stopPolling and shutdown clear it, so the next getInstance
     * builds a new connection, which starts another sender.
     */
    private static ServerConnection _instance;

    /**
     * A single space between fields. processResponse also splits replies on spaces.
     */
    private char separator = ' ';
    /**
     * Holds pending request strings. It is also the lock and wait/notify monitor that enqueue and
     * wakeUp share.
     */
    private Vector requestQueue = new Vector();
    /**
     * Only wakeUp sets this, and no shown code resets it. Once it is true, enqueue refuses every
     * new request and returns false.
     */
    private boolean closed = false;
    /**
     * Starts empty and changes only through setLastRequest.
     */
    private String lastRequest = "";
    /**
     * Non-null only while polling. startPolling checks it for null so that it never schedules a
     * second task.
     */
    private TimerTask pollTask = null;
    private Timer pollTimer = null;
    /**
     * Copied once from GameUtils.serverUrl in the constructor, so a later change there reaches
     * only a new instance.
     */
    private String serverUrl;
    /**
     * The reply callback. Every request method except checkInbox overwrites it, and
     * processResponse drops replies while it is null.
     */
    public UiActions listener;

    /**
     * Static, so ids keep counting across instances after _instance is replaced.
     */
    private static int requestCounter = 0;

    // Singleton
    public static ServerConnection getInstance() {
        // Builds a connection on first use, or again after stopPolling or shutdown has cleared
        // _instance.
        if (_instance == null) {
            _instance = new ServerConnection();
        }
        return _instance;
    }

    /**
     * Replaces the reply callback without queuing anything.
     */
    public final void setListener(final UiActions listener) {
        this.listener = listener;
    }

    /**
     * Private, so instances come only from getInstance.
     */
    private ServerConnection() {

        // Assign the URL to which the request will be posted

        serverUrl = GameUtils.serverUrl;
        new StringBuffer().append("Resources.URL:::::::::::::::>").append(GameUtils.serverUrl).toString();

        ServiceRegistry.getInstance();
        ServiceRegistry.getPlatform();

        new StringBuffer().append("Server is listening at ").append(serverUrl).toString();

        // Started as the last step, after serverUrl and every field initializer are assigned. The
        // sender is handed this connection.
        RequestSender worker = new RequestSender(this);
        worker.start();
    }

    /**
     * Queues a request that posts a player's score to the server.
     */
    public final void postScore(String sid, String user, int scoreIndex, int roll,
                                UiActions listener) {
        new StringBuffer().append("posting score on server: user is =============> ").append(user).toString();

        // Wire form is "POSTSCORE=" then the encoded sid and user, then both ints as decimals. For
        // example, scoreIndex 1 and roll 6 give "POSTSCORE=<sid> <user> 1 6".
        StringBuffer request = new StringBuffer();

        try {
            request.append("POSTSCORE=").append(UrlEncoder.encode(sid, "utf-8")).append(
                    separator).append(UrlEncoder.encode(user, "utf-8")).append(separator).append(
                    scoreIndex).append(separator).append(roll);
            // The callback is stored only after both encodings succeed. If an
            // UnsupportedEncodingException is thrown, nothing is queued and the previous callback
            // stays in place. The other request methods follow the same order.
            this.listener = listener;
            enqueue(request.toString());
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
    }

    /**
     * Queues a request that posts the current move to the server.
     */
    public final void postMoves(String sid, String user, int currMovablePiece, int currentY,
                                int targetY, int targetY2, int nextPieceIndex, int nextX, int nextY,
                                UiActions listener) {
        try {
            new StringBuffer().append("posting current move on server: user is =============> ").append(user).toString();
            StringBuffer request = new StringBuffer();

            // Fields after the prefix are sid, user and then the seven ints in parameter order.
            // For example, currMovablePiece 2, currentY 10, targetY 14, targetY2 18,
            // nextPieceIndex 0, nextX 3 and nextY 5 give "POSTMOVES=<sid> <user> 2 10 14 18 0 3
            // 5".
            request.append("POSTMOVES=").append(UrlEncoder.encode(sid, "utf-8")).append(
                    separator).append(UrlEncoder.encode(user, "utf-8")).append(separator).append(
                    currMovablePiece).append(separator).append(currentY).append(separator).append(
                    targetY).append(separator).append(targetY2).append(separator).append(nextPieceIndex).append(
                    separator).append(nextX).append(separator).append(nextY);
            this.listener = listener;

            enqueue(request.toString());
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
    }// end-method

    public final void saveGame(String sid, String owner, UiActions listener) {
        try {
            new StringBuffer().append("posting score on server: owner is =============> ").append(owner).toString();
            StringBuffer request = new StringBuffer();
            // Sends only the session id and owner. The server's SAVEGAME reply then triggers
            // processGameSave, which sends the actual piece state.
            request.append("SAVEGAME=").append(UrlEncoder.encode(sid, "utf-8")).append(
                    separator).append(UrlEncoder.encode(owner, "utf-8"));
            this.listener = listener;

            enqueue(request.toString());

        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
    }

    // Sends the state of every player's pieces so the game can be saved
    private void processGameSave(UiActions listener) {
        // Reached only from the SAVEGAME branch of processResponse, which passes the current
        // callback.
        try {
            LudoGame game = LudoGame.getInstance();
            int playerCount = game.getPlayerCount();

            StringBuffer request = new StringBuffer();
            // The header is the session id, the owner name and the player count, each followed by
            // a separator, so the player records follow directly.
            request.append("PROCESSGAMESAVE=").append(
                    UrlEncoder.encode(LudoGame.getSessionId(), "utf-8")).append(separator).append(
                    UrlEncoder.encode(game.getOwnerName(), "utf-8")).append(separator).append(
                    playerCount).append(separator);

            // playerCount comes from getPlayerCount and indexes getPlayers(), so it must not exceed
            // that array's length.
            for (int pl = 0; pl < playerCount; pl++) {
                // The number of records sent is playerCount, not the length of the array that
                // getPlayers returns.
                LudoPlayer p = game.getPlayers()[pl];
                request.append(UrlEncoder.encode(p.getName(), "utf-8")).append(separator).append(
                        p.getColorIndex()).append(separator);

                // Each pawn adds its position and its state, each followed by a separator, so the
                // string ends in a space. For example, two players with four pawns each give 3 + 2
                // × (2 + 4 × 2) = 23 fields.
                Pawn[] pl_pieces = p.getPieces();
                for (int i = 0; i < pl_pieces.length; i++) {
                    Pawn piece = pl_pieces[i];
                    request.append(piece.getPosition()).append(separator).append(piece.getState()).append(
                            separator);

                }
            }
            this.listener = listener;
            enqueue(request.toString());
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
    }

    /**
     * Queues a request that registers a new user.
     */
    public final void registerUser(String userName, String password, String cellNumber,
                                   String email, UiActions listener) {
        new StringBuffer().append("new user is going to be registered: userName is =============> ").append(userName).toString();

        StringBuffer request = new StringBuffer();
        try {
            // Four encoded fields. Java charset names ignore case, so "UTF-8" and "utf-8" select
            // the same encoding.
            request.append("REGISTERUSER=").append(
                    UrlEncoder.encode(userName, "UTF-8")).append(separator).append(
                    UrlEncoder.encode(password, "UTF-8")).append(separator).append(UrlEncoder.encode(cellNumber, "UTF-8")).append(
                    separator).append(UrlEncoder.encode(email, "UTF-8"));
            // The broad catch swallows any exception, so a failed encoding queues nothing and
            // leaves the old callback in place.
            this.listener = listener;

            enqueue(request.toString());

        } catch (Exception e) {
        }
    }

    /**
     * Queues a request for a new game.
     */
    public final void requestNewGame(String host, String hostName, int point,
                                     UiActions listener) {
        new StringBuffer().append(host).append(" has requested a new game =============> ").append(hostName).toString();

        StringBuffer request = new StringBuffer();

        try {
            // point goes in as a decimal string. For example, point 50 gives
            // "REQUESTNEWGAME=<host> <hostName> 50".
            request.append("REQUESTNEWGAME=").append(
                    UrlEncoder.encode(host, "UTF-8")).append(separator).append(
                    UrlEncoder.encode(hostName, "UTF-8")).append(separator).append(
                    String.valueOf(point));
            this.listener = listener;

            enqueue(request.toString());
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
    }

    /**
     * Sends an http request  .
     */
    public final void getAvailableGames(String host, UiActions listener) {
        new StringBuffer().append(host).append(" has requested for any games available =============> ").toString();
        try {
            StringBuffer request = new StringBuffer();

            // A single-field request. The GETAVAILABLEGAMES reply has its status token removed
            // before the rest reaches showList.
            request.append("GETAVAILABLEGAMES=").append(UrlEncoder.encode(host, "UTF-8"));
            this.listener = listener;

            enqueue(request.toString());

        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
    }

    /**
     * Sends an http request .
     */
    public final void getMyGames(String host, UiActions listener) {
        try {
            new StringBuffer().append(host).append(" has requested his games =============").toString();

            StringBuffer request = new StringBuffer();
            // The MYGAMES reply reaches showGames without its status token.
            request.append("MYGAMES=").append(UrlEncoder.encode(host, "UTF-8"));
            this.listener = listener;

            enqueue(request.toString());

        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
    }

    /**
     * Sends an http request
     */
    public final void getMyClosedGames(String host, UiActions listener) {
        try {
            new StringBuffer().append(host).append(" has requested for his closed games ============= ").toString();

            StringBuffer request = new StringBuffer();
            // The MYCLOSEDGAMES reply reaches showRoster without its status token.
            request.append("MYCLOSEDGAMES=").append(UrlEncoder.encode(host, "UTF-8"));
            this.listener = listener;

            enqueue(request.toString());

        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
    }

    /**
     * Sends an http request
     */
    public final void updateGameStatus(String host, String status, String gameId, UiActions listener) {

        new StringBuffer().append(gameId).append(" has requested to resume his saved game ============= ").toString();

        try {
            StringBuffer request = new StringBuffer();
            // Field order is host, gameId, status, which differs from the parameter order. status
            // is appended as given, and the string ends with a separator. The UPDATEGAMESTATUS
            // reply calls no callback method.
            request.append("UPDATEGAMESTATUS=").append(
                    UrlEncoder.encode(host, "UTF-8")).append(separator).append(
                    UrlEncoder.encode(gameId, "UTF-8")).append(separator).append(status).append(
                    separator);
            this.listener = listener;

            enqueue(request.toString());
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
    }

    /**
     * Sends an http request to resume a saved game
     */
    public final void joinResumedGame(String gameId, String owner,
                                      UiActions listener) {
        try {
            new StringBuffer().append(owner).append(" has requested to resume game =============> ").append(gameId).toString();

            StringBuffer request = new StringBuffer();

            // Ends with a trailing separator. The JOINARESUMEDGAME reply reaches showResults
            // without its status token.
            request.append("JOINARESUMEDGAME=").append(
                    UrlEncoder.encode(gameId, "utf-8")).append(separator).append(
                    UrlEncoder.encode(owner, "utf-8")).append(separator);
            this.listener = listener;

            enqueue(request.toString());
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
    }

    /**
     * Sends an http request to join a game
     */
    public final void joinGame(String host, String hostName, UiActions listener) {

        try {
            new StringBuffer().append(hostName).append(" wants to join game =============> ").append(host).toString();

            StringBuffer request = new StringBuffer();

            // Encoded host, then encoded hostName, with no trailing separator. The JOINGAME reply
            // calls showChoice.
            request.append("JOINGAME=").append(
                    UrlEncoder.encode(host, "UTF-8")).append(separator).append(
                    UrlEncoder.encode(hostName, "UTF-8"));

            this.listener = listener;

            enqueue(request.toString());

        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }

    }

    /**
     * Sends an http request to cancel a join request
     */
    public final void cancelJoinRequest(String host, String hostName, UiActions listener) {
        try {
            new StringBuffer().append(hostName).append(" has cancelled his join request ============= ").toString();

            StringBuffer request = new StringBuffer();

            // Same two-field layout as joinGame, under its own prefix.
            request.append("CANCEL_JOIN_REQUEST=").append(
                    UrlEncoder.encode(host, "UTF-8")).append(separator).append(
                    UrlEncoder.encode(hostName, "UTF-8"));
            this.listener = listener;

            enqueue(request.toString());

        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
    }

    /**
     * Sends an http request that allows a participant to play the game
     */
    public final void allowGame(String host, String hostName, int point, String participentName,
                                int position, UiActions listener) {
        try {
            new StringBuffer().append(participentName).append(" has been allowed to play the game ============= ").toString();

            StringBuffer request = new StringBuffer();
            // Five fields: host, hostName, point, participant name and position. Names are encoded
            // and ints go in as decimal strings, so point 50 and position 2 end the string with
            // "50 <participentName> 2".
            request.append("GAMEALLOWED=").append(
                    UrlEncoder.encode(host, "UTF-8")).append(separator).append(
                    UrlEncoder.encode(hostName, "UTF-8")).append(separator).append(
                    String.valueOf(point)).append(separator).append(
                    UrlEncoder.encode(participentName, "UTF-8")).append(separator).append(
                    String.valueOf(position));

            this.listener = listener;

            enqueue(request.toString());
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
    }

    /**
     * Sends an http request that denies a participant the game
     */
    public final void denyGame(String host, String hostName, String participentName,
                               UiActions listener) {
        try {

            new StringBuffer().append(hostName).append(" has requested for his closed games ============= ").toString();

            StringBuffer request = new StringBuffer();
            // Three encoded fields. A GAMENOTALLOWED reply ends in showMain.
            request.append("GAMENOTALLOWED=").append(
                    UrlEncoder.encode(host, "UTF-8")).append(separator).append(
                    UrlEncoder.encode(hostName, "UTF-8")).append(separator).append(
                    UrlEncoder.encode(participentName, "UTF-8"));

            this.listener = listener;

            enqueue(request.toString());

        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
    }

    public final void loginPlayer(String userName, String pwrd, UiActions listener) {

        StringBuffer request = new StringBuffer();
        try {
            new StringBuffer().append(userName).append(" logging in ============= ").toString();

            // Encoded user name and password plus a trailing separator. The LOGINRESPONSE reply
            // calls showMessage when its second token is "1" and showHelp otherwise.
            request.append("LOGINPLAYER=").append(
                    UrlEncoder.encode(userName, "utf-8")).append(separator).append(
                    UrlEncoder.encode(pwrd, "utf-8")).append(separator);

            // The broad catch swallows every exception, so a failure here queues nothing.
            this.listener = listener;

            enqueue(request.toString());

        } catch (Exception e) {
        }
    }

    /**
     * Sends an http request to close this game
     */
    public final void closeGame(String key, String host, UiActions listener) {
        try {
            new StringBuffer().append("this game is being closed by owner =============> ").append(key).toString();
            StringBuffer request = new StringBuffer();

            // Key, then host, each followed by a separator. The GAMECLOSED reply stops polling and
            // hides the menu.
            request.append("GAMECLOSED=").append(UrlEncoder.encode(key, "UTF-8")).append(
                    separator).append(UrlEncoder.encode(host, "UTF-8")).append(separator);
            this.listener = listener;

            enqueue(request.toString());
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
    }

    /**
     * Sends an http request to let the server know that U want to
     * leave this game
     */
    public final void leaveGame(String key, String host, UiActions listener) {
        try {
            new StringBuffer().append(key).append(" wants to leave this game ============= ").toString();
            StringBuffer request = new StringBuffer();

            // Same layout as closeGame under the USERLEFT prefix.
            request.append("USERLEFT=").append(UrlEncoder.encode(key, "UTF-8")).append(
                    separator).append(UrlEncoder.encode(host, "UTF-8")).append(separator);
            this.listener = listener;

            enqueue(request.toString());

        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
    }

    // Checks the inbox on the server
    public final void checkInbox(String sessionId) {

        /*
        * If already a request is in queue, return
        */
        if (requestQueue.size() > 0)
            return;
        // Adds GameUtils.sessionCount as a second field. The callback is not changed, so inbox
        // replies go to the callback set by the last request.
        try {
            StringBuffer request = new StringBuffer();
            request.append("CHECKINBOX=").append(
                    UrlEncoder.encode(sessionId, "UTF-8")).append(" ").append(GameUtils.sessionCount);

            enqueue(request.toString());

        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
    }

    /**
     * Sends an http request to kick a player out of this game
     */
    public final void kickOut(String key, String host, UiActions listener) {

        try {
            new StringBuffer().append(host).append(" is being kicked out from this game ============= ").toString();

            StringBuffer request = new StringBuffer();
            // Same key/host layout as closeGame. KICKOUTRESPONSE and ALREADYKICKEDOUT replies
            // reach showTitle and showError.
            request.append("KICKOUT=").append(UrlEncoder.encode(key, "UTF-8")).append(
                    separator).append(UrlEncoder.encode(host, "UTF-8")).append(separator);
            this.listener = listener;

            enqueue(request.toString());

        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
    }

    /**
     * Takes one reply string. A string holding several replies joined by "####" is split and each
     * part is handled in turn; otherwise the first space-separated token picks the branch. Token
     * counts are not checked, so a reply shorter than its branch expects throws from elementAt,
     * and a non-numeric field throws NumberFormatException.
     */
    public final void processResponse(String allResponse) {
        String host, hostName, playerName, playerStatus, sessionId;

        /*
                * If the response holds several responses, process each one
                */
        if (allResponse.indexOf("####") != -1) {
            Vector tokens = SoftKeyBar.split(allResponse, "####", false);
            for (int i = 0; i < tokens.size(); i++) {
                new StringBuffer().append("response ").append(tokens.elementAt(i)).toString();
            }
            for (int i = 0; i < tokens.size(); i++) {
                String response = (String) tokens.elementAt(i);
                // A trailing space is appended to each part before recursing. The parts run in
                // order on the calling thread, with a 500 ms pause after each.
                processResponse(response + " ");
                try {
                    Thread.sleep(500);
                } catch (Exception e) {
                    e.printStackTrace();
                    // Runs only if the sleep throws, for example when the thread is interrupted.
                    GameUtils.midlet.getMainFrame().getGameCanvas().repaint();
                }
            }
            // The combined string has no status of its own, so nothing more is done with it.
            return;
        }
        Vector tokens = SoftKeyBar.split(allResponse, " ", false);
        // The status is token 0. For example, "LOGINRESPONSE 1 hello" gives status LOGINRESPONSE
        // with its arguments at indexes 1 and 2.
        String status = (String) tokens.elementAt(0);
        new StringBuffer().append("Processing response from server....... number of tokens ").append(tokens.size()).toString();
        for (int i = 1; i < tokens.size(); i++) {
            new StringBuffer().append((String) tokens.elementAt(i)).append("\t\t").toString();
        }
        new StringBuffer().append("================================ <::Parameters end for command::> ").append(status).append(" ================================").toString();

        // ignore the response if the listener has cancelled this request
        if (listener != null && listener.getItems() != null && listener.getItems().size() > 0 && listener.getItems().contains(status)) {
            ServiceRegistry.getInstance();
            ServiceRegistry.getPlatform();
            new StringBuffer().append("Ignoring response of cancelled request ").append(status).toString();

            // Only this status is cleared; other cancelled requests stay listed.
            listener.getItems().removeElement(status);

            ServiceRegistry.getInstance();
            ServiceRegistry.getPlatform();
            new StringBuffer().append("Canceled request size ").append(listener.getItems().size()).toString();

            GameUtils.midlet.getMainFrame().getGameCanvas().repaint();
            return;
        }

        // Without a registered callback, a reply is dropped once it has passed the cancel check.
        if (listener == null) {
            return;
        }

        // Statuses compare case-insensitively. A status that matches no branch is ignored.
        if (status.equalsIgnoreCase("500")) {
            listener.showLoading();
        } else if (status.equalsIgnoreCase("APP_UPDATE")) {
            listener.showStatus((String) tokens.elementAt(1));
        } else if (status.equalsIgnoreCase("GAMESTATEUPDATED")) { // A game's state has been updated
            // Needs at least ten tokens: the session id, the current player name, and then seven
            // integers at indexes 3 to 9, which are passed to drawText in order.
            sessionId = (String) tokens.elementAt(1);
            String currentPlayerName = (String) tokens.elementAt(2);
            int homeY1State = Integer.parseInt((String) tokens.elementAt(3));
            int homeY2State = Integer.parseInt((String) tokens.elementAt(4));
            int homeY3State = Integer.parseInt((String) tokens.elementAt(5));
            int homeY4State = Integer.parseInt((String) tokens.elementAt(6));
            int homeN1State = Integer.parseInt((String) tokens.elementAt(7));
            int homeN2State = Integer.parseInt((String) tokens.elementAt(8));
            int homeN3State = Integer.parseInt((String) tokens.elementAt(9));
            listener.drawText(currentPlayerName, homeY1State, homeY2State, homeY3State, homeY4State, homeN1State, homeN2State, homeN3State);

        } else if (status.equalsIgnoreCase("POSTSCORE")) {
            // Token 2 names the moving player. Replies that name the local player are skipped, so
            // only other players' moves reach moveTo2.
            String moveCharacter = tokens.elementAt(2).toString();
            LudoGame.getInstance();
            if (moveCharacter.equalsIgnoreCase(LudoGame.getLocalPlayerName()))
                return;
            int currentY = Integer.parseInt((String) tokens.elementAt(3));
            int targetY = Integer.parseInt((String) tokens.elementAt(4));
            listener.moveTo2(currentY, targetY);
        } else if (status.equalsIgnoreCase("NEWGAMESTARTED")) {
            String hostPlayer = (String) tokens.elementAt(1);
            String partiPlayer = (String) tokens.elementAt(2);
            // hostScore must parse as an int, or the reply throws before showConfirm is called.
            int hostScore = Integer.parseInt((String) tokens.elementAt(3));
            listener.showConfirm(hostPlayer, partiPlayer, hostScore);

        } else if (status.equalsIgnoreCase("GETAVAILABLEGAMES")) {
            // Removing the status leaves only the payload for showList. GAMEALLOWED, by contrast,
            // passes the full vector with its status token.
            tokens.removeElementAt(0);
            listener.showList(tokens);

        } else if (status.equalsIgnoreCase("GAMEALLOWED")) {
            listener.showPlayers(tokens);
        } else if (status.equalsIgnoreCase("GAMENOTALLOWED")) {
            playerName = (String) tokens.elementAt(1);
            playerStatus = (String) tokens.elementAt(2);
            String remark = (String) tokens.elementAt(3);
            listener.showMain();
        } else if (status.equalsIgnoreCase("LOGINRESPONSE")) {
            String result = (String) tokens.elementAt(1);
            if (result.equals("1"))       // ok -- login successfully
            {
                listener.showMessage((String) tokens.elementAt(2));
            } else
            // this means login is unsuccessfull
            {
                tokens.elementAt(2);
                listener.showHelp();
            }

        } else if (status.equalsIgnoreCase("JOINGAME")) {
            host = (String) tokens.elementAt(1);
            hostName = (String) tokens.elementAt(2);
            // The third argument to showChoice is always null in this branch.
            GameConnection message = null;
            listener.showChoice(host, hostName, message);
        } else if (status.equalsIgnoreCase("KICKOUTRESPONSE")) {
            tokens.elementAt(1).toString();
            listener.showTitle(tokens.elementAt(2).toString());
        } else if (status.equalsIgnoreCase("ALREADYKICKEDOUT")) {
            listener.showError(tokens.elementAt(1).toString());
        } else if (status.equalsIgnoreCase("GAMECLOSED")) // if some player closed his game
        {
            // In mode 2, stopPolling also clears the singleton, but this object goes on to call
            // hideMenu for the current reply.
            stopPolling();
            listener.hideMenu();
        } else if (status.equalsIgnoreCase("USERLEFT")) {
            sessionId = tokens.elementAt(2).toString();

            if (sessionId.equals(null))
            {
                return;
            }
            // Token 1 is the leaving player, and token 2 is passed to showDialog as its second
            // argument.
            playerName = tokens.elementAt(1).toString(); // player leaving off the game
            listener.showDialog(playerName, tokens.elementAt(2).toString());
        } else if (status.equalsIgnoreCase("REGISTERATIONRESPONSE")) { // result of a user registration
            tokens.removeElementAt(0);
            listener.showScores(tokens);
        } else if (status.equalsIgnoreCase("PARTICIPENT_LEFT")) {
            new StringBuffer().append("listener is: ").append(this.listener).toString();
            listener.showWarning(tokens.elementAt(1).toString());
        } else if (status.equalsIgnoreCase("LOGGED_ELSE_WHERE")) {
            listener.showSettings();
        } else if (status.equalsIgnoreCase("SAVEGAME")) {
            // Starts the second save step, which queues PROCESSGAMESAVE. That reply ends in
            // showEnd.
            processGameSave(listener);
        } else if (status.equalsIgnoreCase("PROCESSGAMESAVE")) {
            listener.showEnd();
        } else if (status.equalsIgnoreCase("MYGAMES")) {
            tokens.removeElementAt(0);
            listener.showGames(tokens);
        } else if (status.equalsIgnoreCase("MYCLOSEDGAMES")) {
            tokens.removeElementAt(0);
            listener.showRoster(tokens);
        } else if (status.equalsIgnoreCase("UPDATEGAMESTATUS")) {
            // The status token is removed, but no callback method runs for this reply.
            tokens.removeElementAt(0);
        } else if (status.equalsIgnoreCase("JOINARESUMEDGAME")) {
            tokens.removeElementAt(0);
            listener.showResults(tokens);
        } else if (status.equalsIgnoreCase("SESSIONEXPIRE")) {
            listener.showExit();
        }
    }

    /**
     * Acts only in game mode 2 and only while no task is scheduled, so repeated calls keep a
     * single timer. The first run starts with zero delay.
     */
    public final void startPolling() {
        LudoGame.getInstance();
        if (LudoGame.getGameMode() == 2 && pollTask == null) {
            pollTimer = new Timer();
            pollTask = new MaintenanceTask(this);
            // repeat it every 20 seconds
            pollTimer.schedule(pollTask, 0, 20000);
        }
    }

    /**
     * Cancels the timer and clears the singleton only in mode 2 with a live timer. System.gc runs
     * in every case.
     */
    public final void stopPolling() {
        LudoGame.getInstance();
        if (LudoGame.getGameMode() == 2) {
            if (pollTimer != null) {
                pollTimer.cancel();
                pollTimer = null;
                pollTask = null;
                _instance = null;
            }
        }
        System.gc();
    }

    /**
     * Unlike stopPolling, this ignores the game mode, cancels any timer and always leaves
     * _instance null.
     */
    public final void shutdown() {
        if (pollTimer != null) {
            pollTimer.cancel();
            pollTimer = null;
            pollTask = null;
            _instance = null;
        }
        if (_instance != null) {
            _instance = null;
        }
    }

    /**
     * Returns false without queuing once wakeUp has run. notify wakes one thread waiting on the
     * queue. None of the request methods check the result.
     */
    private boolean enqueue(Object request) {
        new StringBuffer().append("parameters are =============> ").append(request.toString()).toString();

        synchronized (requestQueue) {

            if (!closed) {
                requestQueue.addElement(request);
                requestQueue.notify();
            } else {
                return false;
            }

        }
        return true;
    }

    /**
     * Sets closed under the queue lock and notifies one waiter so it can see the flag. From then
     * on, every enqueue is refused.
     */
    public final void wakeUp() {
        synchronized (requestQueue) {
            closed = true;
            requestQueue.notify();
        }
    }

    /**
     * These static accessors take the connection explicitly and give package code access to its
     * private state.
     */
    static boolean isClosed(ServerConnection connection) {
        return connection.closed;
    }

    static Vector getRequestQueue(ServerConnection connection) {
        return connection.requestQueue;
    }

    /**
     * Returns its argument so the call can be used inline.
     */
    static String setLastRequest(ServerConnection connection, String request) {
        connection.lastRequest = request;
        return request;
    }

    static String getServerUrl(ServerConnection connection) {
        return connection.serverUrl;
    }

    static String getLastRequest(ServerConnection connection) {
        return connection.lastRequest;
    }

    /**
     * Post-increment returns the current value and then advances. Starting from zero, the first
     * call returns 0 and leaves the counter at 1.
     */
    static int nextRequestId() {
        return requestCounter++;
    }

    /**
     * Reads without advancing, so it equals the id the next nextRequestId call will return.
     */
    static int currentRequestId() {
        return requestCounter;
    }

}// end-server-connection

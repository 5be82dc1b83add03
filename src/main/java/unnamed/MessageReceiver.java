/*
 * A background thread that, while the shared session stays active, polls its L2CAP link and turns
 * each non-empty message into a call on the GameMessenger listener. A message is split on spaces,
 * and its first token is the request name that picks the branch. Request names the listener lists
 * in getEntries() are dropped instead of handled. There is a three-second pause between polls, so
 * messages are taken one at a time at that pace.
 */
package unnamed;

import java.util.Vector;

import javax.bluetooth.L2CAPConnection;

// can automatically handle incoming requests in the background
final class MessageReceiver extends Thread {
    /**
     * Shared with other code; each pass rereads session.active and session.link.connection, so
     * clearing active ends the loop after the current pause.
     */
    private final BluetoothManager session;
    
    MessageReceiver(BluetoothManager session) {
        super();
        this.session = session;
    }
    
    public final void run() {
        String response = "";
        
        // A message that cannot be parsed is skipped; any other exception ends this thread.
        try {
            
            // Passed as the wait argument of every receive call.
            int NO_RESPONSE_DELAY = 100;
            
            
            while (session.active) {
                response = Bluetooth.receiveMessage((L2CAPConnection) session.link.connection , NO_RESPONSE_DELAY);
                
                // An empty string means nothing arrived, so dispatch is skipped but the pause
                // still happens.
                if (!response.equals("")) {
                    try {
          GameMessenger messenger = GameMessenger.getInstance();
               String __response = response;
               
                
                GameMessenger __objMessenger = messenger;
                
                Vector stringTokens;
                String request;
                
                stringTokens = MenuBar.split(__response, " ", false);
                
                // An empty token list makes this throw an index exception, which the inner catch
                // skips like any other malformed message.
                request = (String) stringTokens.elementAt(0);
                
                // A listed request name means a cancelled request: its response is ignored and one
                // copy of the name is removed, so only the first later response with that name is
                // dropped.
                if (__objMessenger.listener.getEntries() != null && __objMessenger.listener.getEntries().size() > 0
                        && __objMessenger.listener.getEntries().contains(request)) {
                        AppContext.getInstance();
                        GameState mySettings = AppContext.getSettings();
                        String logData = "Ignoring response of cancelled request " + request;
                        
                        __objMessenger.listener.getEntries().removeElement((String) request);
                        AppContext.getInstance();
                        mySettings = AppContext.getSettings();
                        logData = "Canceled request size " + __objMessenger.listener.getEntries().size();
                        
                    } else if (request.equalsIgnoreCase("500")) {
                        __objMessenger.listener.hideDialog();
                        
                    } else if (request.equalsIgnoreCase("GAMESTATEUPDATED")) {
                        
                        // Token 9 picks the player number: a positive value uses the opponent
                        // number as is, while zero or less maps it through resolvePlayer. Tokens 2
                        // to 9 are read, so a message needs at least ten tokens or it is skipped.
                        int opponent = Integer.parseInt((String) stringTokens.elementAt(9));
                        int myNo = 0;
                        
                        if (opponent > 0) {
                            myNo = GameSession.getInstance().getOpponentNo();
                        } else {
                            myNo = GameSession.resolvePlayer(GameSession.getInstance().getOpponentNo());
                        }
                        // tell the listener to take action
                        __objMessenger.listener.drawRow((String) stringTokens.elementAt(2), Integer.parseInt((String) stringTokens.elementAt(3)), Integer.parseInt((String) stringTokens.elementAt(4)), Integer.parseInt((String) stringTokens.elementAt(5)), Integer.parseInt((String) stringTokens.elementAt(6)), Integer.parseInt((String) stringTokens.elementAt(7)), Integer.parseInt((String) stringTokens.elementAt(8)), myNo);
                        
                    } else if (request.equalsIgnoreCase("POSTSCORE")) {
                        // A score posted under this user's own name is ignored; otherwise tokens 3
                        // and 4 go to setScroll.
                        if (!stringTokens.elementAt(2).toString().equalsIgnoreCase(GameSession.getInstance().getUserName())) {
                            __objMessenger.listener.setScroll(Integer.parseInt((String) stringTokens.elementAt(3)), Integer.parseInt((String) stringTokens.elementAt(4)));
                            
                        }
                    } else if (request.equalsIgnoreCase("NEWGAMESTARTED")) {
                        __objMessenger.listener.addItem((String) stringTokens.elementAt(1), (String) stringTokens.elementAt(2), Integer.parseInt((String) stringTokens.elementAt(3)));
                    } else if (request.equalsIgnoreCase("GETAVAILABLEGAMES")) {
                        // Removes the request name so setNames receives only the remaining tokens.
                        stringTokens.removeElementAt(0);
                        __objMessenger.listener.setNames(stringTokens);
                    } else if (request.equalsIgnoreCase("GAMEALLOWED")) {
                        // The name is searched for in the whole response text, so it also matches
                        // inside a longer token.
                        if (__response.indexOf(GameSession.getInstance().getUserName()) != -1) {
                            __objMessenger.listener.setScores(stringTokens);
                        }
                    } else if (request.equalsIgnoreCase("GAMENOTALLOWED")) {
                        __objMessenger.listener.showMenu();
                    } else if (request.equalsIgnoreCase("JOINGAME")) {
                        __objMessenger.listener.setPair((String) stringTokens.elementAt(1), (String) stringTokens.elementAt(2));
                    } else if (request.equalsIgnoreCase("KICKOUTRESPONSE")) {
                        __objMessenger.listener.showHint(stringTokens.elementAt(2).toString());
                    } else if (request.equalsIgnoreCase("GAMECLOSED")) {
                        __objMessenger.listener.refresh();
                    } else if (request.equalsIgnoreCase("USERLEFT")) {
                        String leftPlayerName = stringTokens.elementAt(2).toString();
                        if (!leftPlayerName.equals(null)) {
                            __objMessenger.listener.showMessage(stringTokens.elementAt(1).toString(), stringTokens.elementAt(2).toString());
                        }
                    } else if (request.equalsIgnoreCase("PARTICIPENT_LEFT")) {
                        __objMessenger.listener.setStatus(stringTokens.elementAt(1).toString());
                    }
                    } catch (RuntimeException parseError) {
                    }
                }//end if
                // An interrupt during this pause ends the thread through the outer catch.
                Thread.sleep(3000);
            }
            
        } catch (InterruptedException e){
        } catch (Exception ex) {
        }
    }
}

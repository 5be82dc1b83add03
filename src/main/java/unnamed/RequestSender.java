/*
 * Background thread that takes request strings one at a time from ServerConnection's queue, POSTs
 * each as form data to the server URL and passes replies of ten or more characters to
 * processResponse. It shares that queue with its owner and locks the queue object while waiting
 * and dequeuing, so code that adds a request must notify on the same object to wake a waiting
 * sender. A failed send puts the request back at the head of the queue and sets retryDelay, which
 * shows the loading indicator and makes the next pass sleep 10 s first. The loop ends once the
 * owner reports closed.
 */
package unnamed;

import java.io.InputStream;
import java.io.OutputStream;

import javax.microedition.io.Connector;
import javax.microedition.io.HttpConnection;

final class RequestSender extends Thread {

    RequestSender(ServerConnection sc) {
        owner = sc;
        retryDelay = false;
    }

    public final void run() { // sends queued requests and hands the responses back
		while(!ServerConnection.isClosed(owner)) {
			String s = null;
			// After a failed or non-200 attempt, sleeps 10 s before the next send, outside the
			// queue lock.
			if(retryDelay) {
				try {
					Thread.sleep(10000L);
				} catch(InterruptedException interruptedexception1) {
					interruptedexception1.printStackTrace();
				}
				retryDelay = false;
			}
			synchronized(ServerConnection.getRequestQueue(owner)) {
                // The check runs in a loop because wait can also return through an interrupt with
                // nothing queued; isClosed is rechecked so a wake-up after close leaves the loop
                // instead of waiting again.
                while(ServerConnection.getRequestQueue(owner).size() <= 0 && !ServerConnection.isClosed(owner)) {
					try {
						ServerConnection.getRequestQueue(owner).wait();
					} catch(InterruptedException interruptedexception) {
						interruptedexception.printStackTrace();
                        GameUtils.midlet.getMainFrame().pauseProgress();
					}
				}
				if(ServerConnection.getRequestQueue(owner).size() > 0)  {
					s = ServerConnection.getRequestQueue(owner).elementAt(0).toString();
                    // Stored before removal so the catch block below can put this same string back
                    // if the send fails.
                    ServerConnection.setLastRequest(owner, s);
                    ServerConnection.getRequestQueue(owner).removeElementAt(0);
					
				}
			}
			if(s != null) {
				byte body[] = s.getBytes();
				HttpConnection connection = null;
				InputStream inputstream = null;
				OutputStream outputstream = null;
				StringBuffer reply = null;
				try {
					// The true flag asks for timeout exceptions, which land in the catch block and
					// lead to a requeue and a delayed retry.
					connection = (HttpConnection)Connector.open(ServerConnection.getServerUrl(owner), Connector.READ_WRITE, true);
					connection.setRequestMethod("POST");
					connection.setRequestProperty("User-Agent", "ExampleLudo/MIDP 2.0");
					connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
					connection.setRequestProperty("Content-Length", String.valueOf(body.length));
					connection.setRequestProperty("Cache-Control", "no-transform");
					connection.setRequestProperty("Content-Language", "en-US");
					connection.setRequestProperty("Accept", "application/octet-stream");
					connection.setRequestProperty("Connection", "close");
					connection.setRequestProperty("ver", GameUtils.getMidletVersion());
					
					outputstream = connection.openOutputStream();
					outputstream.write(body);
					// Reading the response code completes the request, so the headers read next
					// come from the server's reply.
					int i = connection.getResponseCode();
					try {
						// A lastCommandIndex header that parses and is not -1 updates
						// GameUtils.sessionCount; a missing or non-numeric header throws inside
						// this try and is ignored.
						String lastCommandIndex = connection.getHeaderField("lastCommandIndex");
						int j = Integer.parseInt(lastCommandIndex);
						String s2 = "Request count ::::::::::::::::::::::::" + j;
						if (j != -1) {
                            GameUtils.sessionCount = j;
                        }
					} catch(Exception e) {
					}
					// A non-200 reply is delayed but not requeued. Setting retryDelay also keeps
					// the null reply from being read below.
					if(i != 200) {
                        retryDelay = true;
                    } else {
						inputstream = connection.openInputStream();
						reply = new StringBuffer();
						// Each byte read becomes one char, so the body is taken as single-byte
						// text until end of stream.
						int k;
						while((k = inputstream.read()) != -1) 
							reply.append((char)k);
					}
				} catch(Exception exception) {
                    ServiceRegistry.getInstance();
                    ServiceRegistry.getPlatform();
					exception.getMessage();
					// put the failed request back at the head of the queue, except logins and registrations
					if(ServerConnection.getLastRequest(owner) != null && !ServerConnection.getLastRequest(owner).equals("") &&
                            !ServerConnection.getLastRequest(owner).startsWith("LOGINPLAYER") &&
                            !ServerConnection.getLastRequest(owner).startsWith("REGISTERUSER")) {
                        // Inserting at index 0 sends it again before any request queued in the
                        // meantime; lastRequest is then cleared to an empty string.
                        ServerConnection.getRequestQueue(owner).insertElementAt(ServerConnection.getLastRequest(owner), 0);
						ServerConnection.setLastRequest(owner, "");
					}
                    exception.printStackTrace();
					retryDelay = true;
				} finally {
					// Each close has its own try, so a failure closing one stream does not skip
					// the others.
					if(connection != null) {
						try {
							connection.close();
						} catch(Exception e) {
                            GameUtils.midlet.getMainFrame().pauseProgress();
						}
					}
					if(inputstream != null) {
						try {
							inputstream.close();
						} catch(Exception e) {
                            GameUtils.midlet.getMainFrame().pauseProgress();
						}
					}
					if(outputstream != null) {
						try {
							outputstream.close();
						} catch(Exception e) {
                            GameUtils.midlet.getMainFrame().pauseProgress();
						}
                    }
				}
				// After a failure only the loading indicator is shown; a successful reply shorter
				// than 10 characters is dropped unprocessed.
				if(retryDelay) {
                    owner.listener.showLoading();
                } else if(reply.toString().length() >= 10) {
					owner.processResponse(reply.toString());
				}
			}
		} 
    }

    private final ServerConnection owner;
    private boolean retryDelay;

}

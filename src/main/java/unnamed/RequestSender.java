package unnamed;

import java.io.InputStream;
import java.io.OutputStream;

import javax.microedition.io.Connector;
import javax.microedition.io.HttpConnection;

/**
 * Worker thread that takes queued request strings one at a time and POSTs each to the server URL
 * until the connection is closed.
 */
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
			// The queue is both the lock and the wait monitor. Whoever adds a request or closes
			// the connection must notify on it, or this loop stays waiting.
			synchronized(ServerConnection.getResponseQueue(owner)) {
                while(ServerConnection.getResponseQueue(owner).size() <= 0 && !ServerConnection.isClosed(owner)) {
					try {
						ServerConnection.getResponseQueue(owner).wait();
					} catch(InterruptedException interruptedexception) {
						interruptedexception.printStackTrace();
                        GameUtils.midlet.getMainFrame().pauseProgress();
					}
				}
				if(ServerConnection.getResponseQueue(owner).size() > 0)  {
					// The request is kept as the last one sent so the failure path can put it
					// back.
					s = ServerConnection.getResponseQueue(owner).elementAt(0).toString();
                    ServerConnection.setLastResponse(owner, s);
                    ServerConnection.getResponseQueue(owner).removeElementAt(0);
					
				}
			}
			if(s != null) {
				// Content-Length comes from this same byte array, so the header always matches
				// what is written.
				byte abyte0[] = s.getBytes();
				HttpConnection httpconnection = null;
				InputStream inputstream = null;
				OutputStream outputstream = null;
				StringBuffer stringbuffer = null;
				try {
					httpconnection = (HttpConnection)Connector.open(ServerConnection.getServerUrl(owner), Connector.READ_WRITE, true);
					httpconnection.setRequestMethod("POST");
					httpconnection.setRequestProperty("User-Agent", "ExampleLudo/MIDP 2.0");
					httpconnection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
					httpconnection.setRequestProperty("Content-Length", String.valueOf(abyte0.length));
					httpconnection.setRequestProperty("Cache-Control", "no-transform");
					httpconnection.setRequestProperty("Content-Language", "en-US");
					httpconnection.setRequestProperty("Accept", "application/octet-stream");
					httpconnection.setRequestProperty("Connection", "close");
					httpconnection.setRequestProperty("ver", GameUtils.getMidletVersion());
					
					outputstream = httpconnection.openOutputStream();
					outputstream.write(abyte0);
					int i = httpconnection.getResponseCode();
					try {
						// The server's command index. A missing or non-numeric header is ignored,
						// and -1 leaves sessionCount unchanged.
						String lastCommandIndex = httpconnection.getHeaderField("lastCommandIndex");
						int j = Integer.parseInt(lastCommandIndex);
						String s2 = "Request count ::::::::::::::::::::::::" + j;
						if (j != -1) {
                            GameUtils.sessionCount = j;
                        }
					} catch(Exception e) {
					}
					// A non-200 reply is delayed but not requeued. Setting retryDelay also keeps
					// the null stringbuffer from being read below.
					if(i != 200) {
                        retryDelay = true;
                    } else {
						inputstream = httpconnection.openInputStream();
						stringbuffer = new StringBuffer();
						int k;
						while((k = inputstream.read()) != -1) 
							stringbuffer.append((char)k);
					}
				} catch(Exception exception) {
                    ServiceRegistry.getInstance();
                    ServiceRegistry.getPlatform();
					exception.getMessage();
					// put the failed request back at the head of the queue, except logins and registrations
					if(ServerConnection.getLastResponse(owner) != null && !ServerConnection.getLastResponse(owner).equals("") &&
                            !ServerConnection.getLastResponse(owner).startsWith("LOGINPLAYER") &&
                            !ServerConnection.getLastResponse(owner).startsWith("REGISTERUSER")) {
                        // Cleared after requeueing so a later failure cannot insert the same
                        // request twice.
                        ServerConnection.getResponseQueue(owner).insertElementAt(ServerConnection.getLastResponse(owner), 0);
						ServerConnection.setLastResponse(owner, "");
					}
                    exception.printStackTrace();
					retryDelay = true;
				} finally {
					if(httpconnection != null) {
						try {
							httpconnection.close();
						} catch(Exception exception4) {
                            GameUtils.midlet.getMainFrame().pauseProgress();
						}
					}
					if(inputstream != null) {
						try {
							inputstream.close();
						} catch(Exception exception5) {
                            GameUtils.midlet.getMainFrame().pauseProgress();
						}
					}
					if(outputstream != null) {
						try {
							outputstream.close();
						} catch(Exception exception6) {
                            GameUtils.midlet.getMainFrame().pauseProgress();
						}
                    }
				}
				// Replies shorter than 10 characters are dropped without processing.
				if(retryDelay) {
                    owner.listener.showLoading();
                } else if(stringbuffer.toString().length() >= 10) {
					owner.processResponse(stringbuffer.toString());
				}
			}
		} 
    }

    private final ServerConnection owner;
    private boolean retryDelay;

}

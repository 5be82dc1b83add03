/*
 * Waits for a peer connection, notifies the session listener, then polls the peer every three
 * seconds for a message. A message is passed to the game messenger only when its last
 * space-separated field is a number above the session counter, which is then raised to that
 * number. As a result, repeated or older messages are dropped. Any failure while the session is
 * not stopped marks it disconnected and waits again.
 */
package unnamed;

import java.util.Vector;

import javax.bluetooth.L2CAPConnection;

final class ReceiverThread extends Thread {
	private final BluetoothManager session;

	ReceiverThread(BluetoothManager session) {
		this.session = session;
	}

	public final void run() {
		session.waitForConnection();
		BluetoothManager.getListener(session).onFinished();
		while (session.connected && !session.stopped) {
			try {
				String message;
				if (!(message = session.readMessage(
						(L2CAPConnection) session.currentPeer.connection, 100))
						.equals("")) {
					Vector fields;
					String lastField = (String) (fields = SoftKeyBar.split(
							message, " ", false)).elementAt(fields.size() - 1);
					try {
						int value;
						// For example, with the counter at 5, a message ending in "7" is processed
						// and sets the counter to 7; a later message ending in "7" or "6" is
						// ignored.
						if ((value = Integer.parseInt(lastField)) > BluetoothManager
								.getCounter(session)) {
							BluetoothManager.setCounter(session, value);
							GameMessenger.getInstance().processLocalResponse(message);
						}
					} catch (Exception e) {
						Exception error = e;
						e.printStackTrace();
					}
				}
				Thread.sleep(3000L);
			} catch (Exception e) {
				Exception error = e;
				e.printStackTrace();
				if (!session.stopped) {
					BluetoothManager.getInstance().connected = false;
					BluetoothManager.getInstance().waitForConnection();
				}
			}
		}
	}
}

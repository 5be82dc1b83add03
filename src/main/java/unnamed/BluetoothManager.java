package unnamed;

import java.io.IOException;
import java.util.Timer;
import java.util.Vector;

import javax.bluetooth.BluetoothStateException;
import javax.bluetooth.DiscoveryAgent;
import javax.bluetooth.L2CAPConnection;
import javax.bluetooth.LocalDevice;
import javax.bluetooth.RemoteDevice;
import javax.bluetooth.ServiceRecord;
import javax.bluetooth.UUID;
import javax.microedition.io.Connection;
import javax.microedition.io.Connector;

/**
 * The device, service and known-device lists are static, so every instance shares them.
 */
public final class BluetoothManager {
	private UUID serviceUuid = new UUID("739f79a68d64c1093b820e674510b90a",
			false);
	Timer timer = new Timer();
	Object lock = new Object();
	public static Vector devices = new Vector();
	public static Vector serviceRecords = new Vector();
	public Vector listeners = new Vector();
	public static Vector knownDevices = new Vector();
	private int inquiryAccessCode;
	private UUID[] searchUuids = null;
	private LocalDevice localDevice;
	private DiscoveryAgent discoveryAgent;
	// the listener the running inquiry was started with; only it can cancel that inquiry
	private DeviceDiscoveryListener inquiryListener;
	public static BluetoothManager instance;

	/*
	 * This attribute is used to store the listener for Bluetooth connection
	 * events.
	 */
	private ResultCallback gameListener;

	public static BluetoothManager getInstance() {
		if (instance == null) {
			instance = new BluetoothManager();
		}

		return instance;
	}

	public final void setListener(final ResultCallback listener) {
		this.gameListener = listener;
	}

	/**
	 * Creating a manager resets the messenger's isServer flag.
	 */
	public BluetoothManager() {
		final GameMessenger messenger = GameMessenger.getInstance();
		messenger.isServer = false;

		inquiryAccessCode = DiscoveryAgent.GIAC;
		searchUuids = new UUID[] { serviceUuid };
	}

	public final void cancelInquiry() {
		try {
			if (discoveryAgent != null) {
				// cancels any active bluetooth inquiry

				discoveryAgent.cancelInquiry(inquiryListener);
			}
		} catch (Exception e) {
		}

	}

	public final void cancelServiceSearch() {
		try {
			if (discoveryAgent != null) {
				// cancels any active service search
				discoveryAgent.cancelServiceSearch(transactionId);
			}
		} catch (Exception e) {
		}

	}

	/**
	 * Begins a Bluetooth inquiry, or device discovery, in order to detect
	 * Bluetooth-enabled devices.
	 */
	public final void startInquiry() {
		// The lists are cleared before the new inquiry starts, so results from an earlier inquiry
		// are not mixed in. This device is also made discoverable, so peers can find it.
		try {
			// establishes a new inquiry, reset the various device/service
			// lists and searching
			devices.removeAllElements();
			serviceRecords.removeAllElements();
			knownDevices.removeAllElements();
			localDevice = LocalDevice.getLocalDevice();
			localDevice.setDiscoverable(inquiryAccessCode);
			discoveryAgent = localDevice.getDiscoveryAgent();
			inquiryListener = new DeviceDiscoveryListener(this);
			discoveryAgent.startInquiry(inquiryAccessCode, inquiryListener);
		} catch (BluetoothStateException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Searches the given device for the game service and waits until the
	 * search has finished. Makes use of the DeviceDiscoveryListener.
	 */
	public final void searchServices(RemoteDevice remDev) {
		try {
			// Blocks the caller until lock is notified or the thread is interrupted. The search
			// starts under lock, so its notify cannot come before the wait.
			synchronized (lock) {
			transactionId = discoveryAgent.searchServices(null, searchUuids, remDev,
					new DeviceDiscoveryListener(this));
				try {

					lock.wait();
				} catch (InterruptedException e) {
				}
				// finished the full service discovery.
			}
		} catch (BluetoothStateException e) {
			return;
		} catch (IOException e) {
			return;
		}
	}

	public BtServiceInfo currentPeer;
	public boolean connected = false;
	public boolean stopped = false; // Set when the sending and receiving threads are directed
							// to stop

	public final void startSession(BtServiceInfo peerUuid) {
		currentPeer = peerUuid;
		// stopped is cleared before the threads start, so they do not exit at once.
		stopped = false;
		new ReceiverThread(this).start();
		new InboxPoller(this).start();


	}

	public final void stopSession() {

        // Only raises the flag for the session threads; the connection stays open until
        // disconnect.
        stopped = true;

	}

	public final void waitForConnection() {
		long timeout = 0;

        while (!connected && !stopped) {
            if (!connectTo(currentPeer.record)) {
                try {
                    // The counter grows only by 5000 per failed attempt; time spent inside
                    // connectTo is not counted. The 37th failure reaches 185000 ms and stops the
                    // loop, after 36 sleeps.
                    timeout += 5000; // inquiry;search and connect could together take quite a whlie.

                    if (timeout <= 3 * 60 * 1000) { // give up after 3 minutes
                        Thread.sleep(5000);
                    }
                    else {
                    	stopped = true;
                        return;
                    }
                }
                catch (Exception err) {
                }
            }
        }		
	}

	/*
	 * Connects to the service described by the given record and sends any
	 * queued messages.
	 */
	private boolean connectTo(ServiceRecord connectionRecord) {
		try {
			// Asks for no authentication and no encryption, and does not require the master role.
			String connectionURL = connectionRecord.getConnectionURL(
					ServiceRecord.NOAUTHENTICATE_NOENCRYPT, false);
			Connection con = Connector.open(connectionURL);
			currentPeer.connection = con; // keep reference to L2CAPConnection
            connected = true;
            // The size is read once and each pass takes the head of the queue. A message that
            // fails again is appended at the tail and is not retried in this same pass.
            int outboxSize = outbox.size();

            if (outboxSize > 0) {
                for (int j = 0; j < outboxSize; ++j) {
                    String elemAt = outbox.elementAt(0).toString();
                    outbox.removeElementAt(0);
                    sendMessage((L2CAPConnection) currentPeer.connection, elemAt);

                    try {
                        // Waits 20 ms between queued messages.
                        Thread.sleep(20);
                    } catch (Exception e) {
                    }
                }
            }			
			return true;
		} catch (Exception e) {
		}
		return false;
	}

    public final void disconnect() {
		// Disconnecting discards all queued messages. A null currentPeer is absorbed by the catch.
		stopped           = true;
		connected        = false;
		outbox.removeAllElements();

		try {
			if (currentPeer.connection != null) {
				currentPeer.connection.close();
				currentPeer.connection = null;
			}
		} catch (Exception e) {
		}
	}

	private int counter = 0;
	int transactionId;

	/*
	 * Waits briefly, then receives one packet from the opponent.
	 * 
	 * @returns The received message.
	 */
	public final String readMessage(L2CAPConnection conn, int timeout) throws IOException {
		final int delay = 100;
		if (delay > 0) {
			try {
				Thread.sleep(delay);
			} catch (InterruptedException e) {
			}
		}

		// The buffer is sized to the receive MTU so one whole packet fits.
		final int MTU = conn.getReceiveMTU();
		final byte[] data = new byte[MTU];
        final int length = conn.receive(data);
        // Decoded with the platform default charset, the same one getBytes uses when sending.
        final String msg = new String(data, 0, length);
        new StringBuffer().append("readMessage: received ").append(msg).append(", length = ").append(length)
                .append(", data = ").append(data).append(", MTU = ").append(MTU).toString();

		return msg;
	}

	/*
	 * Sends messages to opponent. Messages that fail to send are queued.
	 * 
	 * @param msg Message to be sent.
	 */
	public final void sendMessage(final L2CAPConnection conn, String msg) {
		try {
			final byte[] data = msg.getBytes();
			final int mtu = conn.getTransmitMTU();
			// A message longer than the transmit MTU is dropped; only an IOException puts a
			// message in the queue.
			if (data.length <= mtu) {
				conn.send(data);
				new StringBuffer().append("sendMessage: sent ").append(msg).append(", length = ").append(data.length)
						.append(", data = ").append(data).append(", MTU = ").append(mtu).toString();
			} else {
				new StringBuffer().append("sendMessage: message too long (").append(data.length).append(" bytes): ")
						.append(msg).toString();
			}
		} catch (IOException e) {
			outbox.addElement(msg);
			new StringBuffer().append("sendMessage: IOException: ").append(e.getMessage()).toString();
		}
	}

	/*
	 * Messages that could not be sent; they are resent after connecting.
	 */
	private Vector outbox = new Vector();

	static BtServiceInfo findDevice(BluetoothManager m, String j2meUuid) {
		for (int i = 0; i < knownDevices.size(); i++) {
			BtServiceInfo msi = (BtServiceInfo) knownDevices.elementAt(i);

			if (msi.address == j2meUuid) { // the same UUID-string instance
				return msi;
			}
		}

		return null;
	}

	static ResultCallback getListener(BluetoothManager m) {
		return m.gameListener;
	}

	static int getCounter(BluetoothManager m) {
		return m.counter;
	}

	static int setCounter(BluetoothManager m, int n) {
		return m.counter = n;
	}
}

package unnamed;

import java.util.TimerTask;

import javax.bluetooth.RemoteDevice;

final class DeviceScanTask extends TimerTask {

	private final BluetoothManager discovery;

	DeviceScanTask( BluetoothManager manager ) {
		discovery = manager;
	}

	/**
	 * Starts a service search on every known device, in list order.
	 */
	public final void run() {
		for ( int i = 0; i < BluetoothManager.devices.size(); i++ ) {
			RemoteDevice dev = ( RemoteDevice ) BluetoothManager.devices.
					elementAt( i );
			discovery.searchServices( dev );
		}
		// no device offers the game: the list reports that no game is available
		if ( BluetoothManager.knownDevices.size() == 0 ) {
			BluetoothManager.getListener( discovery ).onResults( BluetoothManager.knownDevices );
		}

	}
}

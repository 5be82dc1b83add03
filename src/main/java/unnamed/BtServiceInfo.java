/*
 * Pairs a service record with the service-name argument, stored as address; connection stays null
 * until a caller sets it.
 */
package unnamed;

import javax.bluetooth.RemoteDevice;
import javax.bluetooth.ServiceRecord;
import javax.microedition.io.Connection;

/**
 * A record corresponding to a service being offered.
 */
public final class BtServiceInfo {

	public ServiceRecord record;
	public String address;
	public Connection connection;


	public BtServiceInfo(int devicCount, ServiceRecord record, int transId, RemoteDevice device, String serviceName) {
		this.record = record;
		this.address = serviceName;
	}
}

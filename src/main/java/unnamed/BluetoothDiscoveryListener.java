/*
 * Gathers Bluetooth discovery results for BluetoothManager. Each device found is added once to the
 * shared static devices vector, and its class goes at the same index in deviceClasses. When the
 * inquiry ends, a ServiceSearchTask is scheduled 100 ms later. Service records are kept once per
 * friendly name. When the search ends, the result handler gets the collected ServiceInfo list only
 * on success, and every thread waiting on the manager's lock is woken.
 */
package unnamed;

import java.io.IOException;

import javax.bluetooth.DeviceClass;
import javax.bluetooth.DiscoveryListener;
import javax.bluetooth.RemoteDevice;
import javax.bluetooth.ServiceRecord;

final class BluetoothDiscoveryListener implements DiscoveryListener {

    private final BluetoothManager discovery;

    BluetoothDiscoveryListener(BluetoothManager discover) {
        discovery = discover;
    }

    public final void deviceDiscovered(RemoteDevice bluetoothDevice, DeviceClass deviceClass) {
        try {
            bluetoothDevice.getFriendlyName(false);
        } catch (IOException e) {
        }
        HandheldApi.describeServiceClasses(deviceClass);
        // indexOf compares by equals, so a device reported twice by one inquiry is stored once,
        // and devices and deviceClasses stay parallel.
        if (BluetoothManager.devices.indexOf(bluetoothDevice) == -1) {
            BluetoothManager.devices.addElement(bluetoothDevice);
            BluetoothManager.deviceClasses.addElement(deviceClass);
        }
    }

    public final void inquiryCompleted(int stateChange) {
        discovery.scheduler.schedule(new ServiceSearchTask(discovery), 100L);
    }

    public final void servicesDiscovered(int transitionId, ServiceRecord[] serviceRecord) {
        for (int i = 0; i < serviceRecord.length; i++) {
            ServiceRecord record = serviceRecord[i];
            HandheldApi.dumpAttributes(record);
            RemoteDevice device = record.getHostDevice();
            try {
                // A name lookup that throws IOException drops this record and the loop moves on to
                // the next one.
                String addr = device.getFriendlyName(false);
                ServiceInfo sRecord;

                // Records are de-duplicated by friendly name, so two services from one device give
                // one entry only.
                if ((sRecord = BluetoothManager.findServiceInfo(discovery, addr)) == null) {
                    discovery.serviceRecords.addElement(record);
                    // The index passed is the position of the record just appended to
                    // serviceRecords, tying the ServiceInfo to that record.
                    ServiceInfo serviceInfo = new ServiceInfo(transitionId, record, discovery.serviceRecords.size() - 1, device, addr);
                    BluetoothManager.serviceInfos.addElement(serviceInfo);
                }
            } catch (IOException e) {
            }
        }
    }

    public final void serviceSearchCompleted(int stateChange, int responseCode) {
        // 1 is DiscoveryListener.SERVICE_SEARCH_COMPLETED, so termination, errors, no records
        // found and an unreachable device all skip the handler.
        if (responseCode == 1) {
            (BluetoothManager.getResultHandler(discovery)).handleServices(BluetoothManager.serviceInfos);
        }

        // The notify runs whatever the response code is, so a waiter never blocks after a failed
        // search.
        synchronized (discovery.lock) {
            discovery.lock.notifyAll();
        }
    }
}

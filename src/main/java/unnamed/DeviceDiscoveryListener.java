/*
 * Receives JSR-82 discovery callbacks and fills the shared static lists on BluetoothManager.
 * Device inquiry appends each new remote device, and when inquiry ends a DeviceScanTask is
 * scheduled on the manager's timer 100 ms later. Service search results become BtServiceInfo
 * entries. The end of a search reports the results and wakes threads waiting on the manager's
 * lock.
 */
package unnamed;

import java.io.IOException;

import javax.bluetooth.DeviceClass;
import javax.bluetooth.DiscoveryListener;
import javax.bluetooth.RemoteDevice;
import javax.bluetooth.ServiceRecord;

final class DeviceDiscoveryListener implements DiscoveryListener {
    private final BluetoothManager manager;

    DeviceDiscoveryListener(BluetoothManager manager) {
        this.manager = manager;
    }

    @Override // javax.bluetooth.DiscoveryListener
    public final void deviceDiscovered(RemoteDevice btDevice, DeviceClass cod) {
        // devices and serviceRecords stay index-aligned: a new device and its DeviceClass are
        // appended together, and a repeat device adds to neither.
        if (BluetoothManager.devices.indexOf(btDevice) == -1) {
            BluetoothManager.devices.addElement(btDevice);
            BluetoothManager.serviceRecords.addElement(cod);
        }
    }

    @Override // javax.bluetooth.DiscoveryListener
    public final void inquiryCompleted(int discType) {
        this.manager.timer.schedule(new DeviceScanTask(this.manager), 100L);
    }

    @Override // javax.bluetooth.DiscoveryListener
    public final void servicesDiscovered(int transID, ServiceRecord[] servRecord) {
        this.manager.transactionId = transID;
        for (int i = 0; i < servRecord.length; i++) {
            ServiceRecord sr = servRecord[i];
            RemoteDevice btDevice = sr.getHostDevice();
            try {
                String friendlyName = btDevice.getFriendlyName(false);
                if (BluetoothManager.findDevice(this.manager, friendlyName) == null) {
                    this.manager.listeners.addElement(sr);
                    // The record was just appended, so size() - 1 is its index in listeners.
                    BtServiceInfo serviceInfo = new BtServiceInfo(transID, sr, this.manager.listeners.size() - 1, btDevice, friendlyName);
                    BluetoothManager.knownDevices.addElement(serviceInfo);
                }
            } catch (IOException e) {
                // device name could not be read; skip this record
            }
        }
    }

    @Override // javax.bluetooth.DiscoveryListener
    public final void serviceSearchCompleted(int transID, int respCode) {
        if (respCode == 1) {
            ResultCallback listener = BluetoothManager.getListener(this.manager);
            listener.onResults(BluetoothManager.knownDevices);
        }
        // Waiters are woken whatever respCode is, not only on success (1), so a failed or ended
        // search does not leave them waiting.
        synchronized (this.manager.lock) {
            this.manager.lock.notifyAll();
        }
    }
}

/*
 * Background thread that, while the session is connected, sends "INBOX=<counter>=" to the current
 * peer's L2CAP link every 15 seconds and otherwise just sleeps 15 seconds. The stopped flag is
 * checked once per pass, so the thread can outlive a stop by up to 15 seconds.
 */
package unnamed;

import javax.bluetooth.L2CAPConnection;

final class InboxPoller extends Thread {
    private final BluetoothManager session;

    InboxPoller(BluetoothManager session) {
        this.session = session;
    }

    @Override
    public final void run() {
        while (!this.session.stopped) {
            if (!this.session.connected) {
                try {
                    Thread.sleep(15000L);
                } catch (Exception e) {
                }
            } else {
                int counter = BluetoothManager.getCounter(this.session);
                StringBuffer sb = new StringBuffer();
                sb.append("INBOX=");
                sb.append(counter);
                sb.append('=');
                this.session.sendMessage((L2CAPConnection) this.session.currentPeer.connection, sb.toString());
                try {
                    Thread.sleep(15000L);
                } catch (Exception e2) {
                }
            }
        }
    }
}

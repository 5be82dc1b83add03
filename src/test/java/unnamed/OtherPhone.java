package unnamed;

import java.io.BufferedReader;
import java.io.InputStreamReader;

import javax.bluetooth.DiscoveryAgent;
import javax.bluetooth.L2CAPConnection;
import javax.bluetooth.L2CAPConnectionNotifier;
import javax.bluetooth.LocalDevice;
import javax.bluetooth.ServiceRecord;
import javax.bluetooth.UUID;
import javax.microedition.io.Connector;

/**
 * The second phone of BluetoothTest, in a JVM of its own on BlueCove's emulated stack. It reads
 * commands from stdin and answers on stdout: "host" or "join" opens the game's L2CAP link as the
 * serving or the joining side, "send TEXT" sends one packet, "receive" prints the next one,
 * "close" ends the link.
 */
public class OtherPhone {
    public static void main(String[] args) throws Exception {
        UUID game = new UUID("739f79a68d64c1093b820e674510b90a", false);
        BufferedReader in = new BufferedReader(new InputStreamReader(System.in));
        L2CAPConnection link = null;
        L2CAPConnectionNotifier notifier = null;
        String line;
        while ((line = in.readLine()) != null) {
            if (line.equals("host")) {
                LocalDevice.getLocalDevice().setDiscoverable(DiscoveryAgent.GIAC);
                if (notifier == null) notifier = (L2CAPConnectionNotifier) Connector.open(
                        "btl2cap://localhost:" + game + ";authorize=false;TransmitMTU=672");
                System.out.println("ready");
                L2CAPConnection next = notifier.acceptAndOpen();
                if (link != null) link.close();   // the last link stays open until a new one comes
                link = next;
            } else if (line.equals("join")) {
                link = (L2CAPConnection) Connector.open(LocalDevice.getLocalDevice().getDiscoveryAgent()
                        .selectService(game, ServiceRecord.NOAUTHENTICATE_NOENCRYPT, false));
            } else if (line.equals("close")) {
                link.close();
            } else if (line.startsWith("send ")) {
                link.send(line.substring(5).getBytes());
            } else if (line.equals("receive")) {
                byte[] b = new byte[link.getReceiveMTU()];
                System.out.println("got " + new String(b, 0, link.receive(b)));
                continue;
            }
            System.out.println("done " + line);
        }
    }
}

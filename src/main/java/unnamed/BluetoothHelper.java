/*
 * Helpers for Bluetooth L2CAP messaging and discovery status text. sendMessage stores its argument
 * in the shared static lastSent, then sends the string's bytes only if they fit the connection's
 * transmit MTU. receiveMessage pauses, reads one packet into a string and, on an I/O failure, acts
 * on the server or client side depending on GameMessenger.isServer. serviceSearchMessage and
 * inquiryMessage turn DiscoveryListener result codes into short text, and dumpServiceRecord walks
 * every attribute of a service record, recursing into nested elements.
 */
package unnamed;

import java.io.IOException;
import java.util.Enumeration;

import javax.bluetooth.DataElement;
import javax.bluetooth.DiscoveryListener;
import javax.bluetooth.L2CAPConnection;
import javax.bluetooth.ServiceRecord;

/**
 * This class has various functions to help the processing of bluetooth
 * connections and messages sent and received. Presently, it is also used
 * for dumping a service record.
 */
public final class BluetoothHelper
{
    /**
     * Set at the start of every sendMessage call, before the size check and the send, so it holds
     * the string even when nothing was sent.
     */
    public static String lastSent = "";

    
    /**
     * Constructor.
     */
    private BluetoothHelper()
    {
        // not used
    }

    /**
     * Passes each attribute value the record reports to dumpElement, starting with an empty
     * indent.
     */
    public static void dumpServiceRecord(ServiceRecord rec)
    {
        int[] ids = rec.getAttributeIDs();

        for (int i = 0; i < ids.length; i++)
        {
            DataElement e = rec.getAttributeValue(ids[i]);

            dumpElement(e, ids[i], "");
        }
    }

    private static void dumpElement(DataElement elem, int attrID, String indent)
    {
        DataElement e;
        // The data type picks how the value is read: DATSEQ and DATALT hold an Enumeration of
        // child elements, handled recursively with the indent grown by two spaces. Integer types
        // that fit a long use getLong, and UUID, STRING and URL use getValue. The 64-bit unsigned
        // and 128-bit types arrive as byte arrays.
        int type = elem.getDataType();

        switch (type)
        {
            case DataElement.DATSEQ:
            case DataElement.DATALT:
                Enumeration en = (Enumeration) elem.getValue();

                while (en.hasMoreElements())
                {
                    e = (DataElement) en.nextElement();
                    dumpElement(e, attrID, indent + "  ");
                }
                break;

            case DataElement.U_INT_1:
            case DataElement.U_INT_2:
            case DataElement.U_INT_4:
            case DataElement.INT_1:
            case DataElement.INT_2:
            case DataElement.INT_4:
            case DataElement.INT_8:
                elem.getLong();
                break;

            case DataElement.UUID:
                elem.getValue();
                break;

            case DataElement.U_INT_8:
            case DataElement.U_INT_16:
            case DataElement.INT_16:
                byte[] byteVal = (byte[]) elem.getValue();
                String strHex = "";

                for (int i = 0; i < byteVal.length; i++)
                {
                    // Integer.toHexString sign-extends a byte and adds no zero padding, so byte -1
                    // gives "ffffffff" and byte 10 gives "a".
                    strHex += Integer.toHexString(byteVal[i]);
                }
                break;

            case DataElement.STRING:
            case DataElement.URL:
                elem.getValue();
                break;

            case DataElement.BOOL:
                elem.getBoolean();
                break;

            default:
                break;
        }
    }


    /**
     * Message for a service search response code.
     *
     * @param transID response code
     * @return message, or null for an unknown code
     */
    public static String serviceSearchMessage(final int transID)
    {
        // Stays null when no constant matches; the if chain means the first equal constant decides
        // the text.
        String strMessage = null;

        if (transID == DiscoveryListener.SERVICE_SEARCH_DEVICE_NOT_REACHABLE)
        {
            strMessage = "Device not reachable";
        }
        else if (transID == DiscoveryListener.SERVICE_SEARCH_NO_RECORDS)
        {
            strMessage = "Service not available";
        }
        else if (transID == DiscoveryListener.SERVICE_SEARCH_COMPLETED)
        {
            strMessage = "Service search completed";
        }
        else if (transID == DiscoveryListener.SERVICE_SEARCH_TERMINATED)
        {
            strMessage = "Service search terminated";
        }
        else if (transID == DiscoveryListener.SERVICE_SEARCH_ERROR)
        {
            strMessage = "Service search error";
        }
        return strMessage;
    }


    /**
     * Message for an inquiry result code.
     *
     * @param discType inquiry result code
     * @return message, or null for an unknown code
     */
    public static String inquiryMessage(final int discType)
    {
        String strMessage = null;

        if (discType == DiscoveryListener.INQUIRY_COMPLETED)
        {
            strMessage = "Inquiry completed";
        }
        else if (discType == DiscoveryListener.INQUIRY_TERMINATED)
        {
            strMessage = "Inquiry terminated";
        }
        else if (discType == DiscoveryListener.INQUIRY_ERROR)
        {
            strMessage = "Inquiry error";
        }
        return strMessage;
    }

    /**
     * Send a message if it fits into the transmit MTU.
     *
     * @param connection connection to send on
     * @param str message
     */
    public static void sendMessage(final L2CAPConnection connection, final String str)
    {
        lastSent = str;

        try
        {
            // getBytes uses the platform default charset, so a character that encodes to several
            // bytes counts as several bytes against the MTU.
            byte[] bytes = str.getBytes();
            int maxSize = connection.getTransmitMTU();

            // A message longer than the MTU is not split: nothing is sent and the caller gets no
            // signal.
            if (bytes.length <= maxSize)
            {
                connection.send(bytes);
            }
        }
        catch (IOException e)
        {
            GameMessenger.getInstance();
        }
    }

    public static String receiveMessage(final L2CAPConnection connection, final int unit)
    {
        String strReceive = null;
        int numBytesRead = 0;

        try
        {
            // Each receive waits 100 ms first; an interrupt only ends the wait early and the read
            // still happens.
            int nap = 100;

            if (nap > 0)
            {
                try
                {
                    Thread.sleep(nap);
                }
                catch (InterruptedException e2)
                {
                }
            }
            // The buffer is sized to the receive MTU because one L2CAP receive delivers at most
            // one packet; only the numBytesRead bytes are decoded, using the default charset.
            byte[] connData = new byte[connection.getReceiveMTU()];

            numBytesRead = connection.receive(connData);

            strReceive = new String(connData, 0, numBytesRead);
        }
        catch (IOException e)
        {
            // On the server the dead connection is dropped from BluetoothServer.connectedPlayers
            // and "0" is returned. On a client, BluetoothManager is marked disconnected,
            // waitForConnection is called, and null is returned because strReceive was never set.
            if (GameMessenger.getInstance().isServer)
            {
                BluetoothServer.connectedPlayers.removeElement(connection);
                return "0";
            }
            else
            {
                BluetoothManager.getInstance().connected = false;
                BluetoothManager.getInstance().waitForConnection();
            }
        }

        return strReceive;
    }
}
